package com.sensorsdata.analytics.android.sdk;

import android.view.View;

import java.util.Map;

/**
 * Stand-in for an analytics service's auto-track hooks: it records and sends nothing.
 */
public class SensorsDataAutoTrackHelper {

    /**
     * Loads nothing in this stub, whereas the real hook still loads the url into the WebView.
     */
    public static void loadUrl2(View webView, String url) {
    }

    public static void loadUrl2(View webView, String url, Map<String, String> headers) {
    }

    public static void trackViewOnClick(View view) {
    }
}
