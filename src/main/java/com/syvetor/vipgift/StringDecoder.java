/*
 * Decodes data as UTF-8 text and returns it; malformed byte sequences become replacement
 * characters, as the String constructor with a Charset does.
 */
package com.syvetor.vipgift;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's string decoder: it applies no key and gives the bytes back as they
 * are, as text. The code's hidden strings therefore stay hidden (empty, as every call passes
 * empty arrays), and what needs a hidden name does not find it.
 */
public class StringDecoder {

    public static String decode(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
