package org.cocos2dx.Poker21Pro_javascript;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;
import java.util.List;

/**
 * Asks Android for permissions and hands the answer on: location answers go to
 * Poker21Pro_GPStracker, capture (camera/microphone) answers to Poker21Pro_AgoraRtcHelper.
 * The request code carries what was asked (bit 1: location, bit 2: capture), so an answer that
 * comes back empty (request cancelled) still reaches the part that asked.
 */
public class Poker21Pro_PermissionHelper {
    /**
     * The low two bits are kept clear for the flags below: location and capture gives 0x2103,
     * location only 0x2101.
     */
    private static final int Poker21Pro_REQUEST_CODE = 0x2100;
    private static final int Poker21Pro_LOCATION = 1;
    private static final int Poker21Pro_CAPTURE = 2;
    private static final List<String> Poker21Pro_LOCATION_PERMISSIONS = Arrays.asList(
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
    private static final List<String> Poker21Pro_CAPTURE_PERMISSIONS = Arrays.asList(
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    private final Activity Poker21Pro_activity;

    private Poker21Pro_PermissionHelper(Activity activity) {
        Poker21Pro_activity = activity;
    }

    /** The helper keeps no state of its own, so each call gets one bound to the given activity. */
    public static Poker21Pro_PermissionHelper getInstance(Activity activity) {
        return new Poker21Pro_PermissionHelper(activity);
    }

    /**
     * Permissions in neither list still go out, under the bare code 0x2100, and their answer is
     * handed to no one.
     */
    public void Poker21Pro_request(String[] permissions) {
        int requestCode = Poker21Pro_REQUEST_CODE;
        for (String permission : permissions) {
            if (Poker21Pro_LOCATION_PERMISSIONS.contains(permission)) requestCode |= Poker21Pro_LOCATION;
            if (Poker21Pro_CAPTURE_PERMISSIONS.contains(permission)) requestCode |= Poker21Pro_CAPTURE;
        }
        Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_request " + Arrays.toString(permissions), true);
        ActivityCompat.requestPermissions(Poker21Pro_activity, permissions, requestCode);
    }

    public void Poker21Pro_onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Masks off the two flag bits; any other request code does not belong to this helper.
        if ((requestCode & ~(Poker21Pro_LOCATION | Poker21Pro_CAPTURE)) != Poker21Pro_REQUEST_CODE) {
            return;
        }
        if ((requestCode & Poker21Pro_LOCATION) != 0) {
            // Granted only when every location permission in the answer is granted; an empty
            // answer counts as declined.
            boolean granted = false;
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (Poker21Pro_LOCATION_PERMISSIONS.contains(permissions[i])) {
                    granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    if (!granted) break;
                }
            }
            if (granted) {
                Poker21Pro_GPStracker.getInstance().Poker21Pro_onLocationPermissionGranted();
            } else {
                Poker21Pro_GPStracker.getInstance().Poker21Pro_onLocationPermissionDeclined();
            }
        }
        // The capture answer goes on only when an Agora helper exists.
        if ((requestCode & Poker21Pro_CAPTURE) != 0 && Poker21Pro_AgoraRtcHelper.hasInstance()) {
            Poker21Pro_AgoraRtcHelper.get(Poker21Pro_activity).onCapturePermissionResult();
        }
    }
}
