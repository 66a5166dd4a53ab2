package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Permission check used by Poker21Pro_AgoraRtcHelper; androidx.core does the work. */
public class PermissionChecker {
    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
