package com.tencent.mmkv;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MMKV, whose served AAR carries a native library for devices only: it keeps the
 * values in memory for the life of the process.
 */
public class MMKV {

    private static final MMKV DEFAULT = new MMKV();

    private final Map<String, Long> longs = new HashMap<>();

    /**
     * Needs no prior initialize call here, unlike MMKV, which throws without one.
     */
    public static MMKV defaultMMKV() {
        return DEFAULT;
    }

    public long getLong(String key, long defaultValue) {
        Long value = longs.get(key);
        return value == null ? defaultValue : value;
    }

    public boolean putLong(String key, long value) {
        longs.put(key, value);
        return true;
    }
}
