package ren.yale.android.cachewebviewlib;

/**
 * Stand-in for the caching-WebView library's url filter: false means the url is not cached.
 */
public interface f {

    boolean a(String url);
}
