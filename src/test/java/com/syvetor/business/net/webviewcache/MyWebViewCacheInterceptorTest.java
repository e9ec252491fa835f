/*
 * Robolectric tests of the cache built by MyWebViewCacheInterceptor.Builder, run against a
 * MockWebServer. Each test builds a fresh instance with a disk cache folder, an offline folder and
 * the cache key "game", whose store is files/game. Helpers write files laid out as host/path,
 * enqueue bodies that are cacheable for 60 seconds, and build plain GET main-frame requests. The
 * server's request count shows whether a body came from the network or from local storage.
 */
package com.syvetor.business.net.webviewcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.syvetor.business.view.BaseWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Okio;
import ren.yale.android.cachewebviewlib.h;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewCacheInterceptorTest {

    /**
     * The rule starts the server before each test and shuts it down afterwards, so every test gets
     * a fresh queue and a request count that starts at zero.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final File cacheDir = new File(activity.getCacheDir(), "web");
    private final File offlineDir = new File(activity.getFilesDir(), "offline");
    /** The cache-key store of key "game", as the host lays it out. */
    private final File storeDir = new File(activity.getFilesDir(), "game");

    private MyWebViewCacheInterceptor.Builder builder() {
        return new MyWebViewCacheInterceptor.Builder(activity)
                .setCacheDirectory(cacheDir).setOfflineDir(offlineDir).setCacheKey("game").setShowToast(false);
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /** The url's file under a folder laid out as host/path, as the offline folder and the key store are. */
    private File put(File dir, String url, String body) throws IOException {
        // getHost leaves out the port, so a server url host:port/page.html is written to
        // dir/host/page.html.
        File file = new File(dir, Uri.parse(url).getHost() + Uri.parse(url).getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes());
        return file;
    }

    private void enqueueCacheable(String body) {
        // max-age=60 makes the response storable by okhttp's cache for one minute.
        server.enqueue(new MockResponse().setBody(body).setHeader("Cache-Control", "max-age=60"));
    }

    private static String read(InputStream in) throws IOException {
        return Okio.buffer(Okio.source(in)).readUtf8();
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void servesOfflineFolderKeyStoreAndNetworkThroughDiskCache() throws IOException {
        h cache = builder().build();
        enqueueCacheable("page");
        // The first request for page.html must reach the server, and the response is expected to
        // carry status 200, reason OK, a MIME type taken from the .html extension, and the
        // server's headers under lower-case names.
        WebResourceResponse first = cache.a(request(url("/page.html")));
        assertEquals("page", read(first.getData()));
        assertEquals(200, first.getStatusCode());
        assertEquals("OK", first.getReasonPhrase());
        assertEquals("text/html", first.getMimeType());
        assertEquals("max-age=60", first.getResponseHeaders().get("cache-control"));
        // The second request for the same page must be answered without the server, since the
        // count stays at 1.
        assertEquals("page", read(cache.a(url("/page.html")).getData()));
        assertEquals(1, server.getRequestCount());

        // Files placed in the offline folder and in the key store must be served without any
        // further server request.
        put(offlineDir, url("/offline.html"), "offline");
        assertEquals("offline", read(cache.a(url("/offline.html")).getData()));
        put(storeDir, url("/stored.html"), "stored");
        assertEquals("stored", read(cache.a(url("/stored.html")).getData()));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void loadsRecordUrlCookieAndUserAgent() throws IOException {
        h cache = builder().build();
        BaseWebView webView = new BaseWebView(activity);
        Map<String, String> headers = Collections.singletonMap("X-Host", "app");
        // Each overload gets a string that is not a URL; the web view must load nothing, and a
        // later request must still succeed.
        cache.a(webView, "not a url");
        cache.a(webView, "not a url", headers);
        cache.a("not a url", "agent");
        cache.a("not a url", headers, "agent");
        assertNull(shadowOf(webView).getLastLoadedUrl());
        enqueueCacheable("nothing recorded, no header sent");
        assertEquals(200, cache.a(url("/index.html")).getStatusCode());

        // A valid URL is loaded into the web view, and the extra headers must reach it unchanged.
        cache.a(webView, url("/index.html"));
        assertEquals(url("/index.html"), shadowOf(webView).getLastLoadedUrl());
        cache.a(webView, url("/game.html"), headers);
        assertEquals(headers, shadowOf(webView).getLastAdditionalHttpHeaders());
        // the recorded url, cookie and user agent go out as headers whose names are hidden: okhttp refuses them
        assertThrows(IllegalArgumentException.class, () -> cache.a(url("/index.html")));
        h other = builder().build();
        // A fresh instance that is handed a URL with a user agent fails the same way on its next
        // request.
        other.a(url("/index.html"), "agent");
        assertThrows(IllegalArgumentException.class, () -> other.a(url("/index.html")));
    }

    @Test
    public void readsClearsAndReleasesTheCache() throws IOException {
        h cache = builder().build();
        enqueueCacheable("cached");
        // The body is read to the end because okhttp's cache commits an entry only once the body
        // has been fully consumed.
        read(cache.a(url("/page.html")).getData());
        assertEquals("cached", read(cache.b(url("/page.html"))));
        assertEquals(cacheDir, cache.c());

        File stored = put(storeDir, url("/stored.html"), "stored");
        // After cache.a() the disk cache folder must hold no files, cache.b for page.html must
        // give null, and the key-store file must be deleted.
        cache.a();
        assertEquals(0, cacheDir.list().length);
        assertNull(cache.b(url("/page.html")));
        assertFalse(stored.exists());

        put(storeDir, url("/stored.html"), "stored");
        // Although the stored file is written again, after cache.b() the request must reach the
        // server and return the server's body.
        cache.b();
        enqueueCacheable("network");
        assertEquals("network", read(cache.a(url("/stored.html")).getData()));
    }

    @Test
    public void normalModeFilteredAndUncacheableUrlsGiveNull() {
        h cache = builder().build();
        // With false set, even a cacheable html page gives null; with true, an .mp4 URL still
        // gives null.
        cache.a(false);
        assertNull(cache.a(url("/page.html")));
        cache.a(true);
        assertNull(cache.a(url("/movie.mp4")));
        MyWebViewCacheInterceptor.Builder filtered = builder();
        // The filter rejects URLs containing "skip", so skip.html must give null, and none of
        // these cases may reach the server.
        filtered.setUrlFilter(url -> !url.contains("skip"));
        assertNull(filtered.build().a(url("/skip.html")));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void withoutNetworkOnlyCachedResourcesAreServed() throws IOException {
        h cache = builder().build();
        enqueueCacheable("page");
        read(cache.a(url("/page.html")).getData());
        // A null active network makes checks based on ConnectivityManager, such as
        // CacheHeaderUtils.isNetworkConnected, report no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, the page cached earlier is still served, while an uncached page gives null and
        // no new server request is made.
        assertEquals("page", read(cache.a(url("/page.html")).getData()));
        assertNull(cache.a(url("/other.html")));
        assertEquals(1, server.getRequestCount());
    }
}
