/*
 * Reports whether the app holds one permission, checking it through the Android context stored in
 * AmapContext.
 */
package com.amap.location.signal.impl.b;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.amap.location.support.AmapContext;

/**
 * Checks the app's permissions against the SDK's context.
 */
public class PermissionUtil {

    public static boolean hasPermission(String permission) {
        // Only PERMISSION_GRANTED counts as held; any other result gives false.
        return ContextCompat.checkSelfPermission((Context) AmapContext.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
