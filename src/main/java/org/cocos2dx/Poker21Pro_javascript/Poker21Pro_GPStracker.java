/*
 * Gets the device position in one of three ways and passes it to the JavaScript side of a
 * Cocos2d-x game by evaluating script on the GL thread. A singleton stores which way was last
 * asked for in getLocationType. When permission is missing, the request asks for it and returns;
 * the permission callbacks later read that type to retry the same request or to report
 * NoPermission. The LocationManager path registers one listener on the GPS and network providers
 * and sets a five-second fallback on a UI-thread Handler, and whichever runs first cancels the
 * other and sends "lat,lng". The two SDK paths each build a one-shot client and send a JSON object
 * or an error object to a separate script callback.
 */
package org.cocos2dx.Poker21Pro_javascript;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Lint's missing-permission warning is turned off for the whole class, because permission is
 * checked through Poker21Pro_hasLocationPermission and not at each location call.
 */
@SuppressLint("MissingPermission")
public class Poker21Pro_GPStracker {
    private LocationManager Poker21Pro_mLocationManager;
    private Poker21Pro_PermissionHelper Poker21Pro_mPermissionHelper;
    /**
     * Both of these are requested together, and Poker21Pro_hasLocationPermission needs both to be
     * granted.
     */
    private static final String[] MULTI_PERMISSIONS = { "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private Cocos2dxActivity Poker21Pro_activity;
    private static Poker21Pro_GPStracker Poker21Pro_mInstance;
    /**
     * Static and read only by the permission callbacks, so it must be set before a permission
     * request starts. With 0 (no request yet), neither callback does anything.
     */
    private static int getLocationType = 0; // 0：NoUse，1：LocationManager，2：BaiduSdk，3：GaoDeSdk
    /**
     * mHandler and mRunnable are non-null together while a LocationManager request is pending.
     * They are set and cleared on the UI thread, and while either is set Poker21Pro_updateLocation
     * refuses to start again.
     */
    private Handler mHandler = null;
    private Runnable mRunnable = null;

    /**
     * Takes the activity from Cocos2dxActivity.getContext(), so the first getInstance call must
     * come after that activity exists. The privacy-consent calls run once here, before either SDK
     * client is ever built.
     */
    private Poker21Pro_GPStracker() {
        Poker21Pro_activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        Poker21Pro_mPermissionHelper = Poker21Pro_PermissionHelper.getInstance(Poker21Pro_activity);
        Poker21Pro_mLocationManager = (LocationManager)Poker21Pro_activity.getSystemService(Context.LOCATION_SERVICE);
        AMapLocationClient.updatePrivacyShow(Poker21Pro_activity,true,true);
        AMapLocationClient.updatePrivacyAgree(Poker21Pro_activity,true);
        LocationClient.setAgreePrivacy(true);
    }

    /**
     * One listener is shared by the GPS and network providers, so the first fix from either one
     * ends the request.
     */
    private LocationListener Poker21Pro_mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_mLocationListener - onLocationChanged", true);
            // Uses Java's double-to-string form: latitude 31.2 and longitude 121.5 give
            // "31.2,121.5".
            String gpsData = location.getLatitude() + "," + location.getLongitude();
            Poker21Pro_responseGpsDataResult(gpsData);
            // Because the same listener is registered on both providers, this one call stops both,
            // so a later fix cannot send a second answer.
            Poker21Pro_mLocationManager.removeUpdates(Poker21Pro_mLocationListener);
            if(mHandler != null && mRunnable != null) {
                // The fallback is cancelled on the UI thread, the thread where the pending fields
                // are set and the Handler's looper runs.
                Poker21Pro_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(mRunnable);
                        mRunnable = null;
                        mHandler = null;
                    }
                });
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_mLocationListener - onStatusChanged", true);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_mLocationListener - onProviderEnabled", true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_mLocationListener - onProviderDisabled", true);
            // Turning off either provider ends the whole request and cancels the fallback, so this
            // path sends no result to script.
            Poker21Pro_mLocationManager.removeUpdates(Poker21Pro_mLocationListener);
            Poker21Pro_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mHandler != null && mRunnable != null) {
                        mHandler.removeCallbacks(mRunnable);
                        mRunnable = null;
                        mHandler = null;
                    }
                }
            });
        }
    };

    /**
     * The value is put raw inside a double-quoted JS string; the callers send "lat,lng", "0.0,0.0"
     * or "NoPermission". The script is run on the GL thread, and the if-guard means nothing
     * happens when no onGetGpsData handler is set.
     */
    private void Poker21Pro_responseGpsDataResult(final String gpsData) {
        Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_responseGpsDataResult: " + gpsData, true);
        Poker21Pro_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String callListenerStr = "if (PlatformInterface.onGetGpsData) { PlatformInterface.onGetGpsData(\"" + gpsData + "\");}";
                Cocos2dxJavascriptJavaBridge.evalString(callListenerStr);
            }
        });
    }

    /**
     * Turns the object into a JSON string and hands it to the String overload, which does the
     * quoting.
     */
    private void Poker21Pro_responseForGetLocationBySdk( JSONObject data) {
        Poker21Pro_responseForGetLocationBySdk(data.toString());
    }

    /**
     * Double quotes are turned into single quotes, then the text is written as an escaped JS string
     * literal. For example, {"a":1} arrives as {'a':1}.
     */
    private void Poker21Pro_responseForGetLocationBySdk(final String data) {
        Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_responseForGetLocationBySdk: " + data);
        Poker21Pro_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String callListenerStr = "if (PlatformInterface.onGetLocationBySdkResponse) { PlatformInterface.onGetLocationBySdkResponse(" + JSONObject.quote(data.replaceAll("\"", "'")) + ");}";
                Cocos2dxJavascriptJavaBridge.evalString(callListenerStr);
            }
        });
    }

    /**
     * Creates the single instance on first call. After that, every caller shares its fields and
     * the static request type.
     */
    @NonNull
    public static Poker21Pro_GPStracker getInstance() {
        if (Poker21Pro_mInstance == null) {
            Poker21Pro_mInstance = new Poker21Pro_GPStracker();
        }
        return Poker21Pro_mInstance;
    }

    /**
     * Looks at the last known fix of every provider and keeps the one with the smallest accuracy
     * radius. For example, GPS at 20 m and network at 150 m gives the GPS fix, and on a tie the
     * provider seen first is kept. Returns null when no provider has a fix. If an exception
     * occurs, it is logged and the best fix found so far is returned.
     */
    public Location Poker21Pro_getLastRecordLocation() {
        Location returnLocation = null;
        try {
            List<String> providerList = this.Poker21Pro_mLocationManager.getAllProviders();
            for (String provider : providerList) {
                Location location = this.Poker21Pro_mLocationManager.getLastKnownLocation(provider);
                if(location != null) {
                    if(returnLocation == null) {
                        returnLocation = location;
                    } else if (location.getAccuracy() < returnLocation.getAccuracy()) {
                        returnLocation = location;
                    }
                }
            }
        } catch (Exception e) {
            Poker21Pro_Utils.Poker21Pro_logError("[Poker21Pro Log]:Poker21Pro_getLocation exception: " + e.getMessage());
            e.printStackTrace();
        }

        return returnLocation;
    }

    /**
     * Sets type 3 before the permission check, so that Poker21Pro_onLocationPermissionGranted can
     * run this same path again after the user grants access.
     */
    public void Poker21Pro_getLocationByAMapSdk() {
        try {
            getLocationType = 3;
            if (false == Poker21Pro_hasLocationPermission()) {
                Poker21Pro_requestLocationPermission();
                return;
            }

            AMapLocationClient locationClient = new AMapLocationClient(Poker21Pro_activity);
            AMapLocationClientOption option = new AMapLocationClientOption();
            // One high-accuracy fix with address lookup, no cached result, mock locations refused,
            // and an 8000 ms network timeout.
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setOnceLocation(true);
            option.setOnceLocationLatest(true);
            option.setNeedAddress(true);
            option.setMockEnable(false);
            option.setHttpTimeOut(8000);
            option.setLocationCacheEnable(false);
            locationClient.setLocationOption(option);
            AMapLocationListener locationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("resultfrom", "GaoDe");
                        // Error code 0 means success. For any other code, only the code and its
                        // text are sent, with no coordinates.
                        if (aMapLocation.getErrorCode() == 0) {
                            result.put("latitude", aMapLocation.getLatitude());
                            result.put("longitude", aMapLocation.getLongitude());
                            result.put("address", aMapLocation.getAddress());
                        } else {
                            result.put("errorcode", aMapLocation.getErrorCode());
                            result.put("errorinfo", aMapLocation.getErrorInfo());
                        }
                        Poker21Pro_responseForGetLocationBySdk(result);
                    } catch(Exception e) {
                        // Built by hand in single quotes to match the form that
                        // Poker21Pro_responseForGetLocationBySdk gives the JSON replies.
                        String result = "{'errormsg':'onLocationChanged-Exception:" + e.getMessage() + "', 'latitude':'" + aMapLocation.getLatitude() + "', 'location':'" + aMapLocation.getLongitude() + "'}";
                        Poker21Pro_responseForGetLocationBySdk(result);
                    }
                    // The one-shot client is done after its result.
                    locationClient.onDestroy();
                }
            };
            locationClient.setLocationListener(locationListener);
            locationClient.startLocation();
        } catch (Exception e) {
            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_getLocationByAMapSdk - Exception: " + e.getMessage(), true);
            e.printStackTrace();
            String result = "{'errormsg':'getLocationByAMapSdk-Exception:" + e.getMessage() + "'}";
            Poker21Pro_responseForGetLocationBySdk(result);
        }
    }

    public void Poker21Pro_getLocationBySdk() {
        try {
            // Type 2 is stored before the permission check so the grant callback retries this
            // path.
            getLocationType = 2;
            if (false == Poker21Pro_hasLocationPermission()) {
                Poker21Pro_requestLocationPermission();
                return;
            }

            // Unlike the GaoDe path, no one-shot option is set; the client is stopped and
            // unregistered after its first result.
            LocationClient locationClient = new LocationClient(Poker21Pro_activity);
            BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("resultfrom", "BaiDu");
                        result.put("latitude", bdLocation.getLatitude());
                        result.put("longitude", bdLocation.getLongitude());
                        result.put("longitude", bdLocation.getLongitude());
                        result.put("address", bdLocation.getAddrStr());
                        Poker21Pro_responseForGetLocationBySdk(result);
                    } catch(JSONException e) {
                        e.printStackTrace();
                        String result = "{'errormsg':'OnReceiveLocation-Exception:" + e.getMessage() + "', 'latitude':'" + bdLocation.getLatitude() + "', 'location':'" + bdLocation.getLongitude() + "'}";
                        Poker21Pro_responseForGetLocationBySdk(result);
                    }
                    locationClient.unRegisterLocationListener(this);
                    locationClient.stop();
                }
            };
            // The listener is registered before start() so that the first result is not missed.
            locationClient.registerLocationListener(locationListener);
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            locationClient.setLocOption(option);
            locationClient.start();
        } catch (Exception e) {
            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:getLocationBySdk - Exception: " + e.getMessage(), true);
            e.printStackTrace();
            String result = "{'errormsg':'getLocationBySdk-Exception:" + e.getMessage() + "'}";
            Poker21Pro_responseForGetLocationBySdk(result);
        }
    }

    /**
     * Needs both fine and coarse permission. If only coarse is granted this returns false, and the
     * request paths ask for permission again.
     */
    public boolean Poker21Pro_hasLocationPermission() {
        return (ContextCompat.checkSelfPermission(this.Poker21Pro_activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this.Poker21Pro_activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Only the GPS provider is checked, so a device with only network location turned on is sent
     * to the settings screen.
     */
    public boolean Poker21Pro_isGpsOpen() {
        return this.Poker21Pro_mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Type 1 sends "NoPermission" to onGetGpsData, and type 2 sends {'errormsg':'NoPermission'} to
     * the SDK callback. Any other type sends nothing.
     */
    public void Poker21Pro_onLocationPermissionDeclined() {
        Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_onLocationPermissionDeclined, getLocationType=" + getLocationType, true);
        switch (getLocationType) {
            case 1:
                Poker21Pro_responseGpsDataResult("NoPermission");
                break;
            case 2:
                try {
                    JSONObject result = new JSONObject();
                    result.put("errormsg", "NoPermission");
                    Poker21Pro_responseForGetLocationBySdk(result);
                } catch(JSONException e) {
                    throw new RuntimeException(e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * When GPS is off, this only opens settings and does not retry, so the request has to be
     * started again. Otherwise it runs again the path stored in getLocationType, and type 0 does
     * nothing.
     */
    public void Poker21Pro_onLocationPermissionGranted() {
        boolean isGpsOpen = Poker21Pro_isGpsOpen();
        Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_onLocationPermissionGranted  isGpsOpen=" + isGpsOpen, true);
        if (!isGpsOpen) {
            Poker21Pro_openGpsSetting();
        } else {
            switch (getLocationType) {
                case 1:
                    Poker21Pro_updateLocation();
                    break;
                case 2:
                    Poker21Pro_getLocationBySdk();
                    break;
                case 3:
                    Poker21Pro_getLocationByAMapSdk();
                    break;
            }
        }
    }

    /**
     * Opens the system location settings and returns right away. Nothing here learns when the user
     * comes back.
     */
    public void Poker21Pro_openGpsSetting() {
        if (!Poker21Pro_isGpsOpen()) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            Poker21Pro_activity.startActivity(intent);
            return;
        }
    }

    /**
     * Checks in this order: store type 1, make sure GPS is on, make sure permission is held, then
     * register for updates. Each check that fails returns without sending anything to script.
     */
    public void Poker21Pro_requestGPSData() {
        try {
            getLocationType = 1;
            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_requestGPSData", true);
            if (!Poker21Pro_isGpsOpen()) {
                Poker21Pro_openGpsSetting();
                return;
            }

            if (false == Poker21Pro_hasLocationPermission()) {
                Poker21Pro_requestLocationPermission();
                return;
            }

            Poker21Pro_updateLocation();
        } catch (Exception e) {
            e.printStackTrace();
            Poker21Pro_Utils.Poker21Pro_logError("[Poker21Pro Log]:Poker21Pro_requestGPSData exception: " + e.getMessage(), true);
        }
    }

    public void Poker21Pro_requestLocationPermission() {
        Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_requestLocationPermission", true);
        this.Poker21Pro_mPermissionHelper.Poker21Pro_request(MULTI_PERMISSIONS);
    }

    /**
     * Runs on the UI thread, so the new Handler uses the main looper and the fallback runs on the
     * same thread as the listener's cleanup.
     */
    public void Poker21Pro_updateLocation() {
        Poker21Pro_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A second call while one is pending only logs and returns. The caller then
                    // gets its answer from the first request.
                    if (mHandler != null || mRunnable != null) {
                        Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_updateLocation not complete!", true);
                        return;
                    }
                    mHandler = new Handler();
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Cleared first so a new request can start even if this fallback
                                // returns early; the listener is dropped so a later fix sends no
                                // second answer.
                                mRunnable = null;
                                mHandler = null;
                                Poker21Pro_mLocationManager.removeUpdates(Poker21Pro_mLocationListener);
                                String gpsData = "";
                                // Checked again because GPS or permission may have changed during
                                // the five seconds. If either fails, the fallback returns without
                                // sending anything.
                                if (false == Poker21Pro_isGpsOpen()) {
                                    Poker21Pro_openGpsSetting();
                                    return;
                                }

                                if (false == Poker21Pro_hasLocationPermission()) {
                                    Poker21Pro_requestLocationPermission();
                                    return;
                                }
                                // If no live fix arrived in time, the best last-known fix is sent
                                // instead.
                                Location location = Poker21Pro_getLastRecordLocation();
                                if (location != null) {
                                    Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Runnable return getLastRecordLocation", true);
                                    gpsData = location.getLatitude() + "," + location.getLongitude();
                                    Poker21Pro_responseGpsDataResult(gpsData);
                                } else {
                                    Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Runnable return empty location", true);
                                    // With no fix at all, script receives "0.0,0.0" and not an
                                    // error.
                                    gpsData = 0.0d + "," + 0.0d;
                                    Poker21Pro_responseGpsDataResult(gpsData);
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                                String gpsData = 0.0d + "," + 0.0d;
                                Poker21Pro_responseGpsDataResult(gpsData);
                            }
                        }
                    };
                    // The timer starts before registration, so if a registration below throws, the
                    // fallback still answers after 5000 ms.
                    mHandler.postDelayed(mRunnable, 5000);

                    Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Poker21Pro_updateLocation", true);
                    // Clears any earlier registration so this listener starts from none.
                    Poker21Pro_mLocationManager.removeUpdates(Poker21Pro_mLocationListener);
                    // A minimum time and distance of 0 report the first fix as soon as it arrives.
                    Poker21Pro_mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Poker21Pro_mLocationListener);
                    Poker21Pro_mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Poker21Pro_mLocationListener);
                } catch (Exception e) {
                    Poker21Pro_Utils.Poker21Pro_logError("[Poker21Pro Log]:Poker21Pro_updateLocation exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
}
