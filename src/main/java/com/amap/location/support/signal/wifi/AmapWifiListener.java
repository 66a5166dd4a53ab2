package com.amap.location.support.signal.wifi;

import com.amap.location.support.bean.wifi.AmapWifi;

import java.util.List;

/**
 * Receives new scan results; updated is false when the system says the results were not refreshed.
 */
public interface AmapWifiListener {

    /**
     * Called for each scan-results update with the whole converted list.
     */
    void onWifiInfoChanged(List<AmapWifi> wifiList, boolean updated);
}
