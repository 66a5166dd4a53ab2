// Stand-in for GaoDe's (AMap) location SDK client options. The stand-in reads whether an address
// is wanted and whether mock locations are allowed; the other settings are only logged.
package com.amap.api.location;

import android.util.Log;

public class AMapLocationClientOption {
    private static final String TAG = "AMapLocation";
    boolean mNeedAddress;
    boolean mMockEnable = true;

    public enum AMapLocationMode { Hight_Accuracy }

    /**
     * Only logged here; AMap's option keeps the mode and locates with it.
     */
    public void setLocationMode(AMapLocationMode mode) {
        Log.i(TAG, "setLocationMode " + mode);
    }

    public void setOnceLocation(boolean once) {
        Log.i(TAG, "setOnceLocation " + once);
    }

    public void setOnceLocationLatest(boolean latest) {
        Log.i(TAG, "setOnceLocationLatest " + latest);
    }

    public void setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
    }

    public void setMockEnable(boolean mockEnable) {
        mMockEnable = mockEnable;
    }

    public void setHttpTimeOut(long timeOut) {
        Log.i(TAG, "setHttpTimeOut " + timeOut);
    }

    public void setLocationCacheEnable(boolean enable) {
        Log.i(TAG, "setLocationCacheEnable " + enable);
    }
}
