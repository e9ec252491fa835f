/*
 * Opens okhttp's disk-cached response body for a URL: the file named by Cache.key of the parsed
 * URL plus ".1" inside cacheDir.
 */
package com.syvetor.business.net.webviewcache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import okhttp3.Cache;
import okhttp3.HttpUrl;

public class CacheFileReader {

    /** okhttp 磁盘缓存中 url 的响应体（文件 key.1），没有时返回 null */
    public static InputStream openCachedBody(File cacheDir, String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // Unparsable or non-http(s) strings give null here, just as a missing file does below.
        if (httpUrl == null) {
            return null;
        }
        try {
            return new FileInputStream(new File(cacheDir, Cache.key(httpUrl) + ".1"));
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
