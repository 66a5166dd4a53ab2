/*
 * Passes the SDK's warning, info and debug log calls straight to android.util.Log.
 */
package com.amap.location.support.log;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log.
 */
public class ALLog {

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void i(String tag, String msg, boolean upload) {
        Log.i(tag, msg);
    }

    /**
     * Debug entries carry only the throwable, under the fixed tag ALLog with an empty message.
     */
    public static void d(Throwable t) {
        Log.d("ALLog", "", t);
    }
}
