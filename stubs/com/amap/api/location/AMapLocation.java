// Stand-in for GaoDe's (AMap) location SDK result: a device fix with the geocoder's address, or
// an error code (0 means success) and text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int mErrorCode;
    private final String mErrorInfo;
    String mAddress;

    AMapLocation(Location fix, int errorCode, String errorInfo) {
        super(fix);
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public String getAddress() {
        return mAddress;
    }
}
