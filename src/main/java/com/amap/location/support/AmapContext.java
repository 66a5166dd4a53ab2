package com.amap.location.support;

import android.content.Context;

/**
 * Holds the Android context that the SDK works with; the embedding app sets it once.
 */
public class AmapContext {
    /**
     * Null until setContext runs; nothing here guards against calls made before that.
     */
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Object getContext() {
        return context;
    }
}
