package com.amap.location.signal.impl.b;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The one background thread on which signal work runs.
 */
public class SignalExecutor {
    /**
     * A single thread runs tasks one at a time in submit order; daemon, so it never holds the
     * process open.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SignalExecutor");
        thread.setDaemon(true);
        return thread;
    });

    public static Executor get() {
        return EXECUTOR;
    }
}
