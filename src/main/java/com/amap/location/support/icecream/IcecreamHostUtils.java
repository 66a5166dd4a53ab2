package com.amap.location.support.icecream;

import android.util.Log;

/**
 * Hands signals to the host that embeds the SDK; there is no host here, so each signal is logged.
 */
public class IcecreamHostUtils {

    /**
     * data appears through its toString; type and updated are written as given.
     */
    public static void sendSignal(long type, Object data, boolean updated) {
        Log.i("IcecreamHost", "signal " + type + " updated=" + updated + ": " + data);
    }
}
