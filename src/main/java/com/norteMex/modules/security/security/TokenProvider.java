/*
 * Issues and parses HMAC-signed JWTs whose subject is the username, using a key and a lifetime
 * taken from configuration.
 */
package com.norteMex.modules.security.security;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.io.Decoders;
import io.jsonwebtoken.security.Keys;

import java.security.Key;
import java.util.Date;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 令牌的签发与解析
 */
@Component
public class TokenProvider {

    public static final String TOKEN_PREFIX = "Bearer ";

    private final Key key;
    private final long validityMillis;

    public TokenProvider(@Value("${jwt.base64-secret}") String secret, @Value("${jwt.token-validity-in-seconds}") long validitySeconds) {
        // The secret is Base64 text, and hmacShaKeyFor rejects keys shorter than 256 bits.
        this.key = Keys.hmacShaKeyFor(Decoders.BASE64.decode(secret));
        // For example, 14400 seconds gives 14400000 ms.
        this.validityMillis = validitySeconds * 1000;
    }

    public String createToken(String username) {
        // The returned value starts with TOKEN_PREFIX, so callers must strip it before calling
        // getUsername.
        return TOKEN_PREFIX + Jwts.builder().setSubject(username)
                .setExpiration(new Date(System.currentTimeMillis() + validityMillis))
                .signWith(key).compact();
    }

    /**
     * 解析令牌得到用户名，令牌无效时抛出异常
     */
    public String getUsername(String token) {
        // Signature or expiry failures surface as JJWT runtime exceptions.
        return Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token).getBody().getSubject();
    }
}
