package com;

import java.nio.charset.StandardCharsets;

/**
 * Hidden strings stay hidden: decode returns the given bytes as text, unchanged, and does not use
 * the key. Every hidden string of the app is therefore the empty string.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(byte[] data, String key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
