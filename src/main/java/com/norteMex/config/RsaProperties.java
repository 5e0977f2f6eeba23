/*
 * Copies the configured private key into a static field when Spring calls the setter, so static
 * code can read it without injection.
 */
package com.norteMex.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * RSA 私钥配置
 */
@Component
public class RsaProperties {

    public static String privateKey;

    @Value("${rsa.private_key}")
    public void setPrivateKey(String privateKey) {
        RsaProperties.privateKey = privateKey;
    }
}
