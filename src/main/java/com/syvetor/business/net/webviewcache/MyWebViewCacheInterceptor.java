/*
 * Intercepts WebView resource loads and answers them from an offline directory first, then a
 * key-based CacheManager store, then an OkHttp client with its own disk cache. The Builder
 * collects settings; the constructor copies them, builds the client and, when a cache key is set,
 * initialises CacheManager. The page-loading methods record the current URL, its cookie and the
 * user agent, and buildHeaders turns these into request headers for URL-only interception.
 * loadResponse returns null whenever the WebView should load the resource itself: NORMAL cache
 * type, an uncacheable URL, a 504 while offline, or a failure.
 */
package com.syvetor.business.net.webviewcache;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.syvetor.vipgift.StringDecoder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.f;
import ren.yale.android.cachewebviewlib.h;

public class MyWebViewCacheInterceptor implements h {

    /**
     * Name of the header added to network requests whose stripped URL passes config.g. Its value
     * is the current cache type's ordinal as text.
     */
    public static final String CACHE_TYPE_HEADER = StringDecoder.decode(new byte[]{}, new byte[]{});
    private File cacheDir;
    private File offlineDir;
    private long cacheSize;
    private CacheType cacheType;
    private OkHttpClient httpClient;
    /**
     * cookie, currentUrl and userAgent start empty and are overwritten by each successful
     * page-load call. buildHeaders leaves out any that are empty.
     */
    private String cookie = "";
    private String currentUrl = "";
    private String userAgent = "";
    private Context context;
    private boolean showToast;
    private ren.yale.android.cachewebviewlib.config.a config;
    private long connectTimeout;
    private String cacheKey = null;   //cacheKey不为null，代表使用CacheManager
    private long readTimeout;
    private boolean trustAllHosts = false;  //是否使用平台默认的host校验
    private SSLSocketFactory sslSocketFactory = null;
    private X509TrustManager trustManager = null;
    private f urlFilter;
    private Dns dns = null;
    private boolean logEnabled = false;   //日志开关

    /**
     * initHttpClient must run after the copying, because it reads cacheDir, cacheSize, both
     * timeouts, the TLS settings and dns.
     */
    public MyWebViewCacheInterceptor(Builder builder) {
        config = builder.config;
        cacheDir = builder.cacheDirectory;
        offlineDir = builder.offlineDir;
        cacheSize = builder.cacheSize;
        cacheType = builder.cacheType;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        context = builder.context;
        showToast = builder.showToast;
        cacheKey = builder.cacheKey;
        trustManager = builder.trustManager;
        sslSocketFactory = builder.sslSocketFactory;
        trustAllHosts = builder.trustAllHosts;
        urlFilter = builder.urlFilter;
        logEnabled = builder.logEnabled;
        dns = builder.dns;
        initHttpClient();
        if (hasCacheKey()) {
            // CacheManager is reached through getInstance, so every interceptor built with a cache
            // key calls init on it again with its own key and log flag.
            registerCache();
        }
    }

    private boolean hasOfflineDir() {
        return offlineDir != null;
    }

    private boolean hasCacheKey() {
        return cacheKey != null;
    }

    private void registerCache() {
        CacheManager.getInstance().init(context).setCacheKey(cacheKey).setLogEnabled(logEnabled);
    }

    private void initHttpClient() {
        Cache cache = new Cache(cacheDir, cacheSize);    //ok3 的缓存
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .addNetworkInterceptor(new CacheNetworkInterceptor());
        if (trustAllHosts) {
            builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
        // Custom TLS is applied only when both parts are present; the Builder already ignores a
        // pair with a null member.
        if (sslSocketFactory != null && trustManager != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }
        if (dns != null) {
            builder.dns(dns);
        }
        httpClient = builder.build();
    }


    @Override
    public WebResourceResponse a(WebResourceRequest request) {
        // Passes the WebView's own request headers instead of those from buildHeaders.
        return loadResponse(request.getUrl().toString(), request.getRequestHeaders());
    }

    /**
     * Returns a new mutable map on each call, which matters because loadResponse may add the
     * cache-type header to it.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (!TextUtils.isEmpty(cookie))
            headers.put(StringDecoder.decode(new byte[]{}, new byte[]{}), cookie);
        if (!TextUtils.isEmpty(currentUrl))
            headers.put(StringDecoder.decode(new byte[]{}, new byte[]{}), currentUrl);
        if (!TextUtils.isEmpty(userAgent))
            headers.put(StringDecoder.decode(new byte[]{}, new byte[]{}), userAgent);
        return headers;
    }

    @Override
    public WebResourceResponse a(String url) {
        return loadResponse(url, buildHeaders());
    }

    /**
     * Checks run in order: empty URL, a required prefix, the optional urlFilter, then config.d.
     * config.d sees the URL with query and fragment removed, so a.js?v=1 and a.js?v=2 are judged
     * alike.
     */
    private boolean isCacheable(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) return false;

        if (urlFilter != null && !urlFilter.a(url)) {
            return false;
        }

        url = UrlUtils.stripQueryAndFragment(url);
        if (TextUtils.isEmpty(url))
            return false;

        if (!config.d(url)) {
            return false;
        }

        return true;
    }

    @Override
    public void a(WebView webview, String url) {
        // Invalid URLs are ignored: nothing is loaded and the recorded state stays as it was.
        if (!isValidUrl(url)) {
            return;
        }
        webview.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webview, url);
        // The current URL is read back from the WebView after loadUrl rather than taken from url,
        // and the cookie is then looked up for that value.
        currentUrl = webview.getUrl();
        cookie = CacheHeaderUtils.getCookie(currentUrl);
        userAgent = webview.getSettings().getUserAgentString();
    }

    boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    @Override
    public void a(String url, String userAgent) {
        if (!isValidUrl(url)) {
            return;
        }
        currentUrl = url;
        cookie = CacheHeaderUtils.getCookie(url);
        this.userAgent = userAgent;
    }

    @Override
    public void a(String url, Map<String, String> headers, String userAgent) {
        if (!isValidUrl(url)) {
            return;
        }
        currentUrl = url;
        cookie = CacheHeaderUtils.getCookie(url);
        this.userAgent = userAgent;
    }

    @Override
    public void a(WebView webview, String url, Map<String, String> headers) {
        if (!isValidUrl(url)) {
            return;
        }
        webview.loadUrl(url, headers);
        SensorsDataAutoTrackHelper.loadUrl2(webview, url, headers);
        currentUrl = webview.getUrl();
        cookie = CacheHeaderUtils.getCookie(currentUrl);
        userAgent = webview.getSettings().getUserAgentString();
    }

    @Override
    public void a() {
        // Deletes files under the OkHttp cache directory and clears the CacheManager store. The
        // offline directory is not touched.
        CacheCleaner.deleteFiles(cacheDir.getAbsolutePath(), false);

        CacheManager.getInstance().clearCache();
    }

    /**
     * FORCE lets loadResponse try to serve the request; NORMAL makes it return null at once, so
     * the WebView loads on its own.
     */
    @Override
    public void a(boolean force) {
        if (force) {
            cacheType = CacheType.FORCE;
        } else {
            cacheType = CacheType.NORMAL;
        }
    }

    @Override
    public InputStream b(String url) {
        // Reads from cacheDir only, not from the offline directory or the CacheManager store.
        return CacheFileReader.openCachedBody(cacheDir, url);
    }

    @Override
    public void b() {
        CacheManager.getInstance().release();
    }

    @Override
    public File c() {
        return cacheDir;
    }

    public void addHeaders(Request.Builder builder, Map<String, String> headers) {
        // A null map adds nothing. addHeader appends, so it does not replace headers already on
        // the builder.
        if (headers == null)
            return;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    private WebResourceResponse loadResponse(String url, Map<String, String> headers) {
        if (cacheType == CacheType.NORMAL) {
            return null;
        }
        if (!isCacheable(url)) {
            return null;
        }

        //先读离线包
        if (hasOfflineDir()) {
            // A non-null File means an offline copy exists for url. It is served with an empty
            // encoding and a MIME type derived from the URL, before any cache or network lookup.
            File file = ren.yale.android.cachewebviewlib.d.a().a(offlineDir, url);
            if (file != null) { //有离线包
                CacheLogger.log(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), url), showToast);
                String mimeType = UrlUtils.getMimeType(url);
                InputStream io = null;
                try {
                    io = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return new WebResourceResponse(mimeType, "", io);
            }
        }
        //再读cacheManger缓存
        if (hasCacheKey()) {
            // Reached only when there is no offline directory or no offline file. A null stream
            // falls through to the network request.
            InputStream io = CacheManager.getInstance().getInputStream(url);
            if (io != null) {
                CacheLogger.log(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), url), showToast);
                String mimeType = UrlUtils.getMimeType(url);
                return new WebResourceResponse(mimeType, "", io);
            }
        }
        //走okhttp3的网络请求
        try {
            Request.Builder builder = new Request.Builder()
                    .url(url);
            // The key drops query and fragment, so config.g decides on the bare URL while the
            // request itself keeps the full url.
            String key = UrlUtils.stripQueryAndFragment(url);

            if (config.g(key)) {
                // Writes into the caller's map: for URL-only calls that is the fresh buildHeaders
                // map, otherwise the WebView's request-header map.
                headers.put(CACHE_TYPE_HEADER, this.cacheType.ordinal() + "");
            }

            addHeaders(builder, headers);

            if (!CacheHeaderUtils.isNetworkConnected(context))   //没有网络时强制使用缓存
                builder.cacheControl(CacheControl.FORCE_CACHE);

            Response response = httpClient.newCall(builder.build()).execute();
            // cacheResponse is non-null when OkHttp answered from its cache, including a
            // conditional request the server confirmed.
            if (response.cacheResponse() != null) {
                CacheLogger.log(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), url), showToast);
            } else {
                CacheLogger.log(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), url), showToast);
            }

            String mimeType = UrlUtils.getMimeType(url);
            // The body stream becomes the WebView's data, so the response is left open for the
            // WebView to read.
            WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, "", response.body().byteStream());
            // With FORCE_CACHE and nothing cached, OkHttp answers 504 itself. Returning null hands
            // the load back to the WebView.
            if (response.code() == 504 && !CacheHeaderUtils.isNetworkConnected(context)) {   //缓存不可用，而且没有网络
                return null;
            }

            // API version >= 21
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String reasonPhrase = response.message();
                // setStatusCodeAndReasonPhrase rejects an empty reason phrase, so fallback text is
                // supplied when OkHttp has none, as with HTTP/2.
                if (TextUtils.isEmpty(reasonPhrase)) {
                    reasonPhrase = StringDecoder.decode(new byte[]{}, new byte[]{});
                }
                // The call throws for codes outside 100–299 and 400–599, such as 304 or a
                // redirect. In that case the response is closed and null lets the WebView fetch
                // the resource itself.
                try {
                    webResourceResponse.setStatusCodeAndReasonPhrase(response.code(), reasonPhrase);
                } catch(Exception e) {
                    response.close();
                    return null;
                }
                // Header values are joined into one string per name, because WebResourceResponse
                // takes a single value per header.
                webResourceResponse.setResponseHeaders(CacheHeaderUtils.joinHeaderValues(response.headers().toMultimap()));
            }
            return webResourceResponse;
        } catch (IOException e) {
            e.printStackTrace();
            CacheLogger.log(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), url, e.getMessage()), showToast);
            return null;
        }
    }

    //构建者
    public static class Builder {
        /**
         * Defaults are a 100 MiB cache (104,857,600 bytes), 20-second connect and read timeouts,
         * the FORCE cache type and toasts on.
         */
        private long cacheSize = 100 * 1024 * 1024;
        private long connectTimeout = 20;
        private long readTimeout = 20;
        private File cacheDirectory;
        private File offlineDir;
        private Context context;
        private boolean showToast = true;
        private ren.yale.android.cachewebviewlib.config.a config;
        private CacheType cacheType = CacheType.FORCE;
        private boolean trustAllHosts = false;
        private SSLSocketFactory sslSocketFactory = null;
        private X509TrustManager trustManager = null;
        private String cacheKey = null;
        private f urlFilter;
        private boolean logEnabled = false;
        private Dns dns = null;

        public Builder(Context context) {
            this.context = context;
            // The default cache directory is a subfolder of the app cache directory;
            // setCacheDirectory(null) keeps it.
            cacheDirectory = new File(context.getCacheDir().toString(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            config = new ren.yale.android.cachewebviewlib.config.a();
        }

        /**
         * Returns void, unlike most setters here, so it cannot be chained; setDns is the same.
         */
        public void setUrlFilter(f urlFilter) {
            this.urlFilter = urlFilter;
        }

        /**
         * 使用平台默认的host校验，用于https请求
         */
        public Builder trustAllHosts() {
            this.trustAllHosts = true;
            return this;
        }

        /**
         * 设置SSLSocketFactory和TrustManager
         */
        public Builder setSslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            if (sslSocketFactory == null || trustManager == null) {
                return this;
            }
            this.sslSocketFactory = sslSocketFactory;
            this.trustManager = trustManager;
            return this;
        }

        /**
         * 网络请求缓存目录
         *
         * @param directory 为null时使用默认目录
         */
        public Builder setCacheDirectory(File directory) {
            if (directory != null) {
                this.cacheDirectory = directory;
            }
            return this;
        }

        public Builder setOfflineDir(File directory) {
            if (directory != null) {
                this.offlineDir = directory;
            }
            return this;
        }

        /**
         * 缓存默认大小为100M
         */
        public Builder setCacheSize(long cacheSize) {
            // Sizes of 1024 bytes or less are ignored and the previous size is kept, so
            // setCacheSize(512) leaves 100 MiB.
            if (cacheSize > 1024) {
                this.cacheSize = cacheSize;
            }
            return this;
        }

        public Builder setReadTimeout(long readTimeout) {
            // Zero is accepted, and in OkHttp a zero timeout means no timeout. Negative values are
            // ignored.
            if (readTimeout >= 0) {
                this.readTimeout = readTimeout;
            }
            return this;
        }

        public Builder setConnectTimeout(long connectTimeout) {
            if (connectTimeout >= 0) {
                this.connectTimeout = connectTimeout;
            }
            return this;
        }

        public Builder setConfig(ren.yale.android.cachewebviewlib.config.a config) {
            if (config != null) {
                this.config = config;
            }
            return this;
        }

        public Builder setShowToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        /**
         * 使用cacheKey来进行缓存管理
         */
        public Builder setCacheKey(String cacheKey) {
            // null is ignored, so once a key is set it cannot be cleared through the Builder.
            if (cacheKey != null)
                this.cacheKey = cacheKey;
            return this;
        }

        public void setDns(Dns dns) {
            this.dns = dns;
        }

        public h build() {
            // Each call builds a new interceptor and OkHttp client from the current settings. With
            // a cache key set, it also calls init on CacheManager again.
            return new MyWebViewCacheInterceptor(this);
        }
    }

}
