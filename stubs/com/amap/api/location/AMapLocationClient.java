// Stand-in for GaoDe's (AMap) location SDK client. It reaches no server: startLocation() answers
// later, on the main thread, from the device's own most accurate last known fix (LocationManager),
// with an address from android.location.Geocoder when the option asks for one and the geocoder
// has one. It answers error 1 when the device has no fix, and error 2 when the fix is a mock
// location and the option turns mock locations off. A client made before privacy consent throws.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class AMapLocationClient {
    private static final String TAG = "AMapLocation";
    private static boolean sPrivacyShown;
    private static boolean sPrivacyAgreed;
    private final Context mContext;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        Log.i(TAG, "updatePrivacyShow " + isContains + " " + isShow);
        sPrivacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        Log.i(TAG, "updatePrivacyAgree " + isAgree);
        sPrivacyAgreed = isAgree;
    }

    public AMapLocationClient(Context context) throws Exception {
        if (!sPrivacyShown || !sPrivacyAgreed) throw new Exception("privacy consent not given (updatePrivacyShow/updatePrivacyAgree)");
        mContext = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /** Releases the client: it answers no more. */
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        mListener = null;
    }

    public void startLocation() {
        Log.i(TAG, "startLocation");
        // This stub answers once for each call; the AMap SDK by default keeps locating at an
        // interval until stopLocation.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Location fix = null;
                LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                for (String provider : manager.getAllProviders()) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (fix == null || location.getAccuracy() < fix.getAccuracy())) fix = location;
                }
                AMapLocation result;
                if (fix == null) {
                    result = new AMapLocation(new Location("none"), 1, "no location fix on the device");
                } else if (fix.isFromMockProvider() && !mOption.mMockEnable) {
                    result = new AMapLocation(new Location("none"), 2, "mock location refused");
                } else {
                    result = new AMapLocation(fix, 0, "success");
                    if (mOption.mNeedAddress) {
                        try {
                            List<Address> addresses = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                                result.mAddress = addresses.get(0).getAddressLine(0);
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "geocoder: " + e);
                        }
                    }
                }
                Log.i(TAG, "answer " + result.getErrorCode() + " " + result.getErrorInfo() + " " + result.getLatitude() + "," + result.getLongitude());
                if (mListener != null) mListener.onLocationChanged(result);
            }
        });
    }
}
