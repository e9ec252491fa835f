package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * Stand-in for the caching-WebView library's interceptor interface (no served build has these
 * names): the methods that MyWebViewCacheInterceptor implements.
 */
public interface h {

    WebResourceResponse a(WebResourceRequest request);

    WebResourceResponse a(String url);

    void a(WebView webView, String url);

    void a(String url, String userAgent);

    void a(String url, Map<String, String> headers, String userAgent);

    void a(WebView webView, String url, Map<String, String> headers);

    void a();

    void a(boolean force);

    InputStream b(String url);

    void b();

    File c();
}
