package com.syvetor.business.net.webviewcache;

import android.webkit.MimeTypeMap;

public class UrlUtils {

    /** 缓存 key：去掉 query 和 fragment 的 url */
    public static String a(String url) {
        return url.split("[?#]", 2)[0];
    }

    /** 由扩展名得到的 mime type */
    public static String b(String url) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
    }
}
