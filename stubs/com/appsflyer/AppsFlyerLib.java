// Stand-in for the AppsFlyer attribution SDK (an ads service that cannot be reached here): it records through
// android.util.Log what it is given, and start and logEvent answer the listener's onSuccess later on the main
// thread. The UID is made once for this install and kept in the app's preferences.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getLeastSignificantBits();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void init(String devKey, Object conversionListener, Context context) {
        Log.i(TAG, "init devKey=" + devKey + " package=" + context.getPackageName());
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        Log.i(TAG, "start devKey=" + devKey + " package=" + context.getPackageName());
        // Always answers onSuccess and never onError, unlike the real SDK, which reports failures.
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }
}
