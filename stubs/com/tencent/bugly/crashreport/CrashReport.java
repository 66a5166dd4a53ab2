// Stand-in for the Bugly crash report SDK (its servers cannot be reached here): it records through
// android.util.Log what it is given; user data put in goes with every later report.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static final Map<String, String> userData = new TreeMap<>();

    public static void initCrashReport(Context context, String appId) {
        userData.clear();
        Log.i(TAG, "initCrashReport appId=" + appId + " package=" + context.getPackageName());
    }

    public static void putUserData(String key, String value) {
        userData.put(key, value);
        Log.i(TAG, "putUserData " + key + "=" + value);
    }

    public static void postException(int category, String type, String message, String stack) {
        Log.i(TAG, "postException category=" + category + " type=" + type + " message=" + message
                + " stack=" + stack + " userData=" + userData);
    }
}
