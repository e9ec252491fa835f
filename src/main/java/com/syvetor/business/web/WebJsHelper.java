/*
 * Runs a JavaScript string in a WebView and discards its result.
 */
package com.syvetor.business.web;

import android.webkit.WebView;

public class WebJsHelper {

    public static void callJs(WebView webView, String js) {
        webView.evaluateJavascript(js, null);
    }
}
