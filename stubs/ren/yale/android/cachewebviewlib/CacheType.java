package ren.yale.android.cachewebviewlib;

/**
 * Stand-in for the caching-WebView library's cache modes.
 */
public enum CacheType {
    FORCE, NORMAL
}
