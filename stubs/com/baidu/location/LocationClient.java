// Stand-in for Baidu's location SDK client. It reaches no server: start() answers later, on the
// main thread, from the device's own most accurate last known fix (LocationManager), with an
// address from android.location.Geocoder when the option asks for one and the geocoder has one;
// with no fix it answers 0.0,0.0 and no address. A client made before privacy consent throws.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Each start() posts one answer to the single registered listener, and stop() only logs rather
 * than stopping anything. With no fix, the answer is a bare Location at 0.0,0.0.
 */
public class LocationClient {
    private static final String TAG = "BaiduLocation";
    private static boolean sPrivacyAgreed;
    private final Context mContext;
    private BDAbstractLocationListener mListener;
    private LocationClientOption mOption = new LocationClientOption();

    public static void setAgreePrivacy(boolean agree) {
        Log.i(TAG, "setAgreePrivacy " + agree);
        sPrivacyAgreed = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!sPrivacyAgreed) throw new Exception("privacy consent not given (setAgreePrivacy)");
        mContext = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListener = listener;
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        if (mListener == listener) mListener = null;
    }

    public void stop() {
        Log.i(TAG, "stop");
    }

    public void setLocOption(LocationClientOption option) {
        Log.i(TAG, "setLocOption isNeedAddress=" + option.mIsNeedAddress);
        mOption = option;
    }

    public void start() {
        Log.i(TAG, "start");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Location fix = null;
                LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                for (String provider : manager.getAllProviders()) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (fix == null || location.getAccuracy() < fix.getAccuracy())) fix = location;
                }
                BDLocation result = new BDLocation(fix == null ? new Location("none") : fix);
                if (fix != null && mOption.mIsNeedAddress) {
                    try {
                        List<Address> addresses = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                            result.mAddrStr = addresses.get(0).getAddressLine(0);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "geocoder: " + e);
                    }
                }
                Log.i(TAG, "answer " + result.getLatitude() + "," + result.getLongitude() + " " + result.mAddrStr);
                if (mListener != null) mListener.onReceiveLocation(result);
            }
        });
    }
}
