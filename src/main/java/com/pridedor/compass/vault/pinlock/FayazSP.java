/*
 * Key and value are joined, key first, before hashing. For example, key "password" with value
 * "1234" hashes the text "password1234".
 */
package com.pridedor.compass.vault.pinlock;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The form a PIN is stored in: the SHA-256 of key + value, as lowercase hex. The same key and
 * value always give the same text, so a PIN is checked by encrypting it again and comparing.
 */
public class FayazSP {

    public static String encrypt(String key, String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((key + value).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x pads each byte to two lowercase digits, so 32 bytes always give 64
                // characters; -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
