// Stand-in for GaoDe's (AMap) location SDK listener: receives the client's answer.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
