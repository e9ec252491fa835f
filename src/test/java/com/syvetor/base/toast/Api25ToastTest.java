/*
 * Robolectric checks of the toast helpers: a toast with a hooked handler must still show, the
 * memory helpers must run on a real activity without throwing, and HandlerProxy must deliver
 * messages while swallowing BadTokenException.
 */
package com.syvetor.base.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.syvetor.business.crashreport.MemoryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Api25ToastTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void hookedToastShows() {
        Api25Toast toast = new Api25Toast(activity);
        Api25Toast.hookHandler(toast);
        toast.show();
        // The latest toast that ShadowToast recorded must be this same instance, so show still
        // worked after hookHandler.
        assertSame(toast, ShadowToast.getLatestToast());
    }

    @Test
    public void memoryHelpersFindNoHiddenNames() {
        // describeMemory is expected to return null, and clearInputMethodLeak must accept both
        // null and an activity.
        assertNull(new MemoryUtil(activity).describeMemory());
        MemoryUtil.clearInputMethodLeak(null);
        MemoryUtil.clearInputMethodLeak(activity);
    }

    @Test
    public void handlerProxyDeliversAndSwallowsBadToken() {
        List<Integer> delivered = new ArrayList<>();
        Handler broken = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                throw new WindowManager.BadTokenException();
            }
        };
        Handler plain = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                delivered.add(msg.what);
            }
        };
        new HandlerProxy(broken).sendEmptyMessage(1);
        new HandlerProxy(plain).sendEmptyMessage(2);
        // Both proxies only enqueue their messages; idle() runs the main looper's pending
        // messages, and a BadTokenException that escaped would make it throw.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, delivered.size());
        // Only the plain handler's message, with what equal to 2, was recorded.
        assertEquals(2, (int) delivered.get(0));
    }
}
