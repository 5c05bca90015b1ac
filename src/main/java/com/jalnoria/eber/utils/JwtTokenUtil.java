/*
 * Builds short-lived HS256 tokens: createToken signs a token with subject "secureToken" that
 * expires ten seconds after creation. It carries a "key" claim from generateKeyHash, which is the
 * hex SHA-256 of the current ten-second time bucket joined to a fixed string.
 */
package com.jalnoria.eber.utils;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public abstract class JwtTokenUtil {

    private static String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();

        for (byte aByte : bytes) {
            // Masking gives 0 to 255 and single digits get a leading zero, so 0x0A becomes "0a"
            // and 32 digest bytes give 64 characters.
            String hex = Integer.toHexString(0xFF & aByte);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }

        return hexString.toString();
    }

    private static String generateKeyHash() throws NoSuchAlgorithmException {
        // The key changes every ten seconds
        long currentTime = System.currentTimeMillis() / 10000;
        String baseKey = currentTime + "-YOUR_JWT_SECRET";
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        final byte[] hashBytes = digest.digest(baseKey.getBytes());
        return toHexString(hashBytes);
    }

    public static String createToken() throws NoSuchAlgorithmException {
        String generatedKey = generateKeyHash();
        // The expiry counts ten seconds from now, not from the bucket start, so a token can
        // outlive its bucket.
        Date expiresAt = new Date(System.currentTimeMillis() + 10000);
        JwtBuilder jwtBuilder = Jwts.builder()
                .setSubject("secureToken")
                .setExpiration(expiresAt)
                .claim("key", generatedKey)
                .signWith(SignatureAlgorithm.HS256, "YOUR_JWT_SECRET".getBytes());
        return jwtBuilder.compact();
    }
}
