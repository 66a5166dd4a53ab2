/*
 * Looks up the platform WifiManager through the application context of the Context stored in
 * AmapContext.
 */
package com.amap.location.signal.impl.b;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.amap.location.support.AmapContext;

/**
 * Gives the platform WifiManager of the SDK's context.
 */
public class WifiManagerProvider {

    public static WifiManager getWifiManager() {
        // getApplicationContext is used so the service lookup does not depend on which kind of
        // context was stored.
        return (WifiManager) ((Context) AmapContext.getContext()).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
