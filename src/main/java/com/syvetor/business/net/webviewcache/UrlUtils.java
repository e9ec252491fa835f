/*
 * String helpers that give the cache key and the MIME type of a URL.
 */
package com.syvetor.business.net.webviewcache;

import android.webkit.MimeTypeMap;

public class UrlUtils {

    /** 缓存 key：去掉 query 和 fragment 的 url */
    public static String stripQueryAndFragment(String url) {
        // Splits at the first ? or #, so a/b.js?v=1#top gives a/b.js; with no match the whole url
        // is returned.
        return url.split("[?#]", 2)[0];
    }

    /** 由扩展名得到的 mime type */
    public static String getMimeType(String url) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
    }
}
