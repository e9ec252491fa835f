/*
 * Collects memory figures for this process and formats them as text, and separately nulls a field
 * of the InputMethodManager held by an activity. The constructor resolves a method by reflection
 * that takes an int array, and stores it with the ActivityManager service and this process's pid.
 * getMemoryInfo invokes that method, and describeMemory formats the result together with Java
 * runtime and native heap sizes. clearInputMethodLeak is static and uses none of that state.
 */
package com.syvetor.business.crashreport;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.syvetor.vipgift.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MemoryUtil {

    /**
     * All three stay null if any constructor step throws, because the catch is silent.
     * getMemoryInfo then returns null, and so does describeMemory.
     */
    private Method getPssMethod = null;
    private ActivityManager activityManager = null;
    private int[] pids = null;

	public MemoryUtil(Context context)
	{
        try {
            activityManager = (ActivityManager) context
                    .getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // A one-element array, so the reflected call yields one MemoryInfo and index 0 in
            // getMemoryInfo is this process.
            pids = new int[] {android.os.Process.myPid()};

            Class<?> cls = Class.forName(StringDecoder.decode(new byte[]{}, new byte[]{}));

            // The method is declared on the class loaded just above but invoked on
            // activityManager. Unless activityManager is an instance of that class, invoke throws
            // and getMemoryInfo returns null.
            getPssMethod = cls.getDeclaredMethod(StringDecoder.decode(new byte[]{}, new byte[]{}), new Class[] {int[].class});
        } catch (Exception e) {
        }
	}

	private Debug.MemoryInfo getMemoryInfo() {
        if (getPssMethod != null) {
            try {
                // The cast expects a MemoryInfo array. A wrong type, an empty array or a failing
                // invocation is caught and falls through to return null.
                Debug.MemoryInfo[] memInfo = (Debug.MemoryInfo[]) getPssMethod.invoke(activityManager, new Object[] {pids});
                return memInfo[0];
            } catch (Exception e) {
            }
        }

        return null;
	}

	public String describeMemory() {
        Debug.MemoryInfo memInfo = getMemoryInfo();

		if(memInfo != null) {
            StringBuilder info = new StringBuilder();
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(memInfo.dalvikPss);
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(memInfo.dalvikSharedDirty);
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(memInfo.dalvikPrivateDirty);

            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(memInfo.nativePss);
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(memInfo.nativeSharedDirty);
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(memInfo.nativePrivateDirty);

            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(memInfo.otherPss);
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(memInfo.otherSharedDirty);
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(memInfo.otherPrivateDirty);
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));

            // totalMemory is the heap the VM has reserved so far, not its ceiling, and used memory
            // is total minus free. Example: 64 MiB total and 16 MiB free print 64.0 and 48.0.
            long max = Runtime.getRuntime().totalMemory();
            long free = Runtime.getRuntime().freeMemory();
            int kb = 1024;
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(1.0f * max / kb / kb);
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(1.0f * (max - free) / kb / kb);
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // free is divided by 1024 only once, so it is printed in KiB: 16 MiB free prints
            // 16384.0.
            info.append(1.0f * free / kb);
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));

            // Shifting right by 10 divides by 1024 and drops the remainder, so 1,500 bytes become
            // 1 KiB.
            long nativeSizeKb = Debug.getNativeHeapSize() >> 10;
            long nativeAllocatedKb = Debug.getNativeHeapAllocatedSize() >> 10;
            long nativeFreeKb = Debug.getNativeHeapFreeSize() >> 10;
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(nativeSizeKb);
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(nativeAllocatedKb);
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info.append(nativeFreeKb);
            info.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return info.toString();
        }
		return null;
	}

	public static void clearInputMethodLeak(Activity activity) {
        if (activity == null) {
            return;
        }

        // Loops i = 1 to 4, so at most four passes. Each pass fetches the service again, any
        // exception just moves on to the next pass, and the loop stops after the first pass that
        // gets as far as nulling the field.
        for (int i = 1; i != 5; ++i) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(StringDecoder.decode(
                        new byte[]{}, new byte[]{}));

                if (imm != null) {
                    Method method = InputMethodManager.class.getMethod(
                            StringDecoder.decode(new byte[]{}, new byte[]{}), IBinder.class);
                    if (method != null) {
                        // The method is looked up with getMethod, so it must be public and take
                        // one IBinder. It receives the decor view's window token.
                        method.invoke(imm, activity.getWindow().getDecorView().getWindowToken());
                    }

                    Field field = InputMethodManager.class.getDeclaredField(
                            StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (field != null) {
                        // The field comes from getDeclaredField and may be private. setAccessible
                        // allows it to be written, and setting it to null drops the reference the
                        // manager held.
                        field.setAccessible(true);
                        field.set(imm, null);
                        return;
                    }
                }

            } catch (Exception e) {
            }
        }

    }

}
