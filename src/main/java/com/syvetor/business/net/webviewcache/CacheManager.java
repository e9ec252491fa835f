/*
 * Process-wide singleton for the host's per-key store under files/<cacheKey>: it opens, as a
 * stream, the file the lookup returns for a URL in that folder, and it can empty the folder. init
 * must come before any call made with a key set, because getCacheKeyDir reads the context.
 * CacheLogger reads context and logEnabled directly.
 */
package com.syvetor.business.net.webviewcache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * cacheKey 对应的缓存：宿主把文件按 host/path 放在 files/cacheKey 目录下
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    Context context;
    boolean logEnabled;
    private String cacheKey;

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public CacheManager init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public CacheManager setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public InputStream getInputStream(String url) {
        if (cacheKey == null) {
            return null;
        }
        File file = ren.yale.android.cachewebviewlib.d.a().a(getCacheKeyDir(), url);
        try {
            // A null file, or a file that is gone before it can be opened, gives null, the same
            // result as having no key.
            return file == null ? null : new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void release() {
        context = null;
        // Clearing cacheKey as well makes the key checks return early, so getCacheKeyDir is never
        // reached with the null context.
        cacheKey = null;
    }

    public void clearCache() {
        if (cacheKey != null) {
            CacheCleaner.deleteFiles(getCacheKeyDir().getAbsolutePath(), false);
        }
    }

    private File getCacheKeyDir() {
        return new File(context.getFilesDir(), cacheKey);
    }
}
