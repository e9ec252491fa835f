/*
 * Helpers around WebView requests: the CookieManager cookie for a URL, whether an active network
 * is connected, and flattening multi-valued headers into one string each.
 */
package com.syvetor.business.net.webviewcache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheHeaderUtils {

    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Map<String, String> joinHeaderValues(Map<String, List<String>> headers) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // Values are joined with commas, so [a, b] becomes "a,b" and an empty list becomes "".
            result.put(entry.getKey(), TextUtils.join(",", entry.getValue()));
        }
        return result;
    }
}
