/*
 * Wraps an existing Handler on the same Looper and passes each message to its dispatchMessage,
 * printing and dropping any WindowManager.BadTokenException so the exception never leaves the
 * message loop.
 */
package com.syvetor.base.toast;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

/**
 * 代理 Toast 的 Handler：消息交给原 Handler 处理，窗口 token 失效时吞掉异常，避免崩溃
 */
public class HandlerProxy extends Handler {

    private final Handler origin;

    public HandlerProxy(Handler origin) {
        super(origin.getLooper());
        this.origin = origin;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            origin.dispatchMessage(msg);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }
}
