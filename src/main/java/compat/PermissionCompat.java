package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Permission check used by Poker21Pro_GPStracker; androidx.core does the work. */
public class PermissionCompat {
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
