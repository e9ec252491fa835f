/*
 * Reads CacheManager's shared fields on every call: logEnabled gates the LogUtils line, while the
 * toast depends only on showToast and a non-null context, so no toast is posted after
 * CacheManager.release; the toast is sent through MainThreadPoster.
 */
package com.syvetor.business.net.webviewcache;

import android.content.Context;
import android.widget.Toast;

import com.syvetor.business.utils.LogUtils;
import com.syvetor.business.utils.MainThreadPoster;

/**
 * 缓存日志：CacheManager 的日志开关打开时写日志，showToast 时在主线程弹出
 */
class CacheLogger {

    static void log(String message, boolean showToast) {
        CacheManager manager = CacheManager.getInstance();
        if (manager.logEnabled) {
            LogUtils.log(CacheLogger.class.getSimpleName(), message);
        }
        Context context = manager.context;
        if (showToast && context != null) {
            MainThreadPoster.post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        }
    }
}
