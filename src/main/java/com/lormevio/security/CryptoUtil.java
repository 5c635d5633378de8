/*
 * Encrypts text with AES and PKCS5 padding under one fixed key and returns it as Base64. decrypt
 * undoes both steps in reverse order. Both go through run, which builds a new Cipher on every
 * call.
 */
package com.lormevio.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of account fields that the server expects: AES under the key both sides share, as
 * Base64 text.
 */
public class CryptoUtil {
    /**
     * AES accepts only 16, 24 or 32 byte keys, so changing the length of this string's UTF-8 bytes
     * makes every call fail.
     */
    private static final SecretKeySpec KEY = new SecretKeySpec("lormevio.fund.16".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String text) {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text) {
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // A wrong key or damaged ciphertext during decrypt arrives here and is rethrown
            // unchecked. Callers therefore see IllegalArgumentException for bad ciphertext, and
            // the Base64 decoder raises the same type for bad Base64.
            throw new IllegalArgumentException(e);
        }
    }
}
