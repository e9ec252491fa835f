/*
 * Swaps the Handler held inside a Toast's internal object for a HandlerProxy that wraps the
 * original. Both fields are found by reflection once, when the class loads; after that, any Toast
 * can be passed to hookHandler.
 */
package com.syvetor.base.toast;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.syvetor.vipgift.StringDecoder;

import java.lang.reflect.Field;

/**
 * @Description: 对 Toast 内部的 Handler 进行 Hook
 */
public class Api25Toast extends Toast {

    private static Field tnField;
    private static Field handlerField;

    public Api25Toast(Context context) {
        super(context);
    }

    static {
        try {
            //通过反射获取Toast的私有变量TN，以及TN中的Handler字段
            tnField = Toast.class.getDeclaredField(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
            handlerField.setAccessible(true);
        }catch (Exception e){
            //ignore
        }
    }

    /**
     * If the static lookup failed, tnField is null and the first get throws. The catch absorbs
     * that and the toast is left unchanged, because the set call is the last step.
     */
    public static void hookHandler(Toast toast) {
        try {
            Object tn = tnField.get(toast);
            Handler originHandler = (Handler) handlerField.get(tn);
            handlerField.set(tn, new HandlerProxy(originHandler));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
