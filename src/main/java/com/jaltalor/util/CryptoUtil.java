/*
 * Turns text into Base64 cipher text and back for the config exchange: both directions build the
 * same cipher through cipher, which sizes key and iv with block. encrypt wraps any cipher failure
 * in an IllegalStateException, while decrypt lets GeneralSecurityException reach the caller.
 */
package com.jaltalor.util;

import com.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The config server's scheme: AES/CBC/PKCS5Padding, key and iv as UTF-8 bytes zero-padded (or cut)
 * to 16, the cipher text as Base64.
 */
public final class CryptoUtil {
    public final static String key = StringDecoder.decode(new byte[]{}, "");

    private CryptoUtil() {
    }

    public static String encrypt(String data, String key, String iv) throws UnsupportedEncodingException {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes("UTF-8")));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String data, String key, String iv) throws GeneralSecurityException, UnsupportedEncodingException {
        // trim drops surrounding whitespace, such as a trailing newline in a response body, which
        // the basic Base64 decoder would reject as outside its alphabet.
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getDecoder().decode(data.trim())), "UTF-8");
    }

    private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(block(key), "AES"), new IvParameterSpec(block(iv)));
        return cipher;
    }

    private static byte[] block(String text) throws UnsupportedEncodingException {
        // copyOf keeps the first 16 bytes or appends zeros: a 5-byte key becomes those 5 bytes
        // plus 11 zeros, and a 20-byte key loses its last 4.
        return Arrays.copyOf(text.getBytes("UTF-8"), 16);
    }
}
