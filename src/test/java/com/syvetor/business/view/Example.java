/*
 * One Robolectric run that exercises each feature the way a host would and prints what it sees. It
 * covers a hooked toast, the memory helpers, and two fetches of one page through the WebView cache
 * from a local MockWebServer. It also covers the game loading bar's start and stop, and an action
 * bar with one clicked button.
 */
package com.syvetor.business.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.webkit.WebResourceResponse;

import com.syvetor.base.toast.Api25Toast;
import com.syvetor.business.crashreport.MemoryUtil;
import com.syvetor.business.net.webviewcache.MyWebViewCacheInterceptor;
import com.syvetor.business.web.actionbarbutton.data.ActionBarButtonBean;
import com.syvetor.business.web.actionbarbutton.data.ActionBarButtonList;
import com.syvetor.business.web.actionbarbutton.view.ActionBarButtonController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Okio;
import ren.yale.android.cachewebviewlib.h;

/** The host's part for each job, run by `mvn -B test -Dtest=Example`. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Api25Toast toast = new Api25Toast(activity);
        toast.setText("hello");
        Api25Toast.hookHandler(toast);
        toast.show();
        System.out.println("toast shown (the hook's hidden field names find nothing, as printed above)");

        System.out.println("memory report: " + new MemoryUtil(activity).describeMemory());
        MemoryUtil.clearInputMethodLeak(activity);
        System.out.println("input-method leak cleared");

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<p>game</p>").setHeader("Cache-Control", "max-age=60"));
        // Port 0 lets the system pick a free loopback port, and server.url then includes it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/game.html").toString();
        h cache = new MyWebViewCacheInterceptor.Builder(activity)
                .setCacheDirectory(new File(activity.getCacheDir(), "web")).setShowToast(false).build();
        // The same URL is fetched twice; the hit count printed after each fetch shows whether the
        // second one was answered without the server.
        for (int i = 1; i <= 2; i++) {
            WebResourceResponse response = cache.a(url);
            System.out.println("resource fetch " + i + ": " + response.getStatusCode() + " " + response.getMimeType() + " "
                    + Okio.buffer(Okio.source(response.getData())).readUtf8() + ", server hits " + server.getRequestCount());
        }
        BaseWebView webView = new BaseWebView(activity);
        cache.a(webView, url);
        System.out.println("web view loaded " + webView.getUrl());
        System.out.println("cached body: " + Okio.buffer(Okio.source(cache.b(url))).readUtf8());
        cache.a();
        System.out.println("cache cleared, its folder holds " + cache.c().list().length + " files");
        cache.b();
        server.shutdown();

        // With the choreographer paused, animation frames do not move the looper clock, so only
        // idleFor advances time.
        ShadowChoreographer.setPaused(true);
        GameLoadingProgressBar bar = new GameLoadingProgressBar(activity);
        activity.setContentView(bar);
        // The bar was built in code rather than inflated from a layout, so onFinishInflate is
        // called by hand to start it.
        bar.onFinishInflate();
        // One second of looper time lets the bar's posted work run before its mask animation is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("progress bar loading, mask fills over "
                + bar.findViewById(com.syvetor.business.R.id.progress_content_mask_v).getAnimation().getDuration() + " ms");
        bar.stopLoading();
        System.out.println("progress bar stopped");

        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        ActionBarButtonController controller = new ActionBarButtonController(activity);
        controller.bindButtons(new ActionBarButtonList(false, Arrays.asList(
                new ActionBarButtonBean(1, "Help", "", "help()", true))), container, webView);
        // The container's only child is that button; clicking it should leave help() as the web
        // view's last evaluated script.
        container.getChildAt(0).performClick();
        System.out.println("action bar: " + container.getChildCount() + " button, click ran: "
                + shadowOf(webView).getLastEvaluatedJavascript());
        controller.release();
    }
}
