/*
 * Decrypts Base64 RSA ciphertext with a private key using Hutool's RSA. The public key is passed
 * as null because only decryption is done.
 */
package com.norteMex.utils;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

/**
 * RSA 工具类
 */
public class RsaUtils {

    /**
     * 用私钥（Base64 PKCS#8）解密 Base64 密文
     */
    public static String decryptByPrivateKey(String privateKeyText, String text) {
        return new RSA(privateKeyText, null).decryptStr(text, KeyType.PrivateKey);
    }
}
