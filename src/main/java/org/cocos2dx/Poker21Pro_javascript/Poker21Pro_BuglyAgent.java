package org.cocos2dx.Poker21Pro_javascript;

import com.tencent.bugly.crashreport.CrashReport;

/** The bridge's wrapper of the Bugly crash report SDK: starts it and hands it the script's errors and extra info. */
public class Poker21Pro_BuglyAgent {
    public static void Poker21Pro_initSDK(String appId) {
        // Needs Poker21Pro_init to have run, since it takes the bridge's context.
        CrashReport.initCrashReport(Poker21Pro_AndroidPlatformInterface.Poker21Pro_getContext(), appId);
    }

    public static void Poker21Pro_postException(int category, String type, String message, String stack) {
        CrashReport.postException(category, type, message, stack);
    }

    public static void Poker21Pro_setBuglyExtInfo(String key, String value) {
        // The pair is attached to later crash reports.
        CrashReport.putUserData(key, value);
    }
}
