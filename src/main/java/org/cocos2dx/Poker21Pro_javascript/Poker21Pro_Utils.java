/*
 * Shared helpers for the bridge: logging under one tag, messages to the script, and access to the
 * external files folder and the media permission list. A message becomes a call of
 * PlatformInterface.onNativeMessage with a type and four strings, evaluated on the engine's GL
 * thread. The two send methods differ only in how the strings are written into that call.
 */
package org.cocos2dx.Poker21Pro_javascript;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

public class Poker21Pro_Utils {
    private static final String TAG = "Poker21Pro";
    /**
     * Starts empty; the array passed to the setter is stored as given.
     */
    private static String[] Poker21Pro_mediaPermissions = new String[0];

    public static void Poker21Pro_logDebug(String msg) {
        Poker21Pro_logDebug(msg, false);
    }

    /** important messages are logged at info level, the others at debug level. */
    public static void Poker21Pro_logDebug(String msg, boolean important) {
        Log.println(important ? Log.INFO : Log.DEBUG, TAG, msg);
    }

    public static void Poker21Pro_logError(String msg) {
        Poker21Pro_logError(msg, false);
    }

    public static void Poker21Pro_logError(String msg, boolean important) {
        // Important errors use ASSERT, the highest log priority.
        Log.println(important ? Log.ASSERT : Log.ERROR, TAG, msg);
    }

    /** The strings go into double-quoted literals as given; callers turn " into ' first. */
    public static void Poker21Pro_sendMsgToJs(int type, String a, String b, String c, String d) {
        // Type 2 with "success", "/a.png", "", "" becomes the arguments 2, "success", "/a.png",
        // "", "".
        Poker21Pro_evalOnGLThread(type + ", \"" + a + "\", \"" + b + "\", \"" + c + "\", \"" + d + "\"");
    }

    /** Each string is written as an escaped string literal, so any text is safe. */
    public static void Poker21Pro_sendMsgToJsQuoted(int type, String a, String b, String c, String d) {
        // JSONObject.quote adds the quotes and escapes quotes, backslashes and control characters;
        // a null string becomes an empty literal.
        Poker21Pro_evalOnGLThread(type + ", " + JSONObject.quote(a) + ", " + JSONObject.quote(b) + ", "
                + JSONObject.quote(c) + ", " + JSONObject.quote(d));
    }

    private static void Poker21Pro_evalOnGLThread(String args) {
        // The check makes the call do nothing while the script has not yet defined
        // onNativeMessage.
        final String script = "if (PlatformInterface.onNativeMessage) { PlatformInterface.onNativeMessage(" + args + ");}";
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Evaluated on the GL thread, where Cocos2dx runs the script engine, so callers
                // may send from any thread.
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static String Poker21Pro_arrayList2String(List<String> list) {
        // A null list gives an empty string, as an empty list does.
        return list == null ? "" : String.join(",", list);
    }

    /** The app's own folder on external storage, made when missing. */
    public static String Poker21Pro_getSdDataPath() {
        // getExternalFilesDir returns null when shared storage is not available, and that gives an
        // empty string.
        File dir = Cocos2dxActivity.getContext().getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath();
    }

    public static void Poker21Pro_setMediaPermissions(String[] permissions) {
        Poker21Pro_mediaPermissions = permissions;
    }

    public static String[] Poker21Pro_getMediaPermissions() {
        return Poker21Pro_mediaPermissions;
    }
}
