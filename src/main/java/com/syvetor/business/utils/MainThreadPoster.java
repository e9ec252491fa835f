/*
 * Schedules Runnables on the main thread through one shared main-Looper Handler; post is
 * postDelayed with zero delay, and remove cancels that Runnable's pending posts.
 */
package com.syvetor.business.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void remove(Runnable runnable) {
        HANDLER.removeCallbacks(runnable);
    }
}
