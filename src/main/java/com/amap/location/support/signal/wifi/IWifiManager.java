package com.amap.location.support.signal.wifi;

import com.amap.location.support.bean.wifi.AmapDhcpInfo;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.handler.AmapLooper;

import java.util.List;

/**
 * The wifi layer of the location SDK: the connection, DHCP info, scan results and scan-result updates.
 */
public interface IWifiManager {

    AmapWifi getConnectionInfo();

    String getConnectionMacAddress();

    AmapDhcpInfo getDhcpInfo();

    List<AmapWifi> getScanResults();

    int getWifiStandard();

    boolean isScanAlwaysAvailable();

    boolean isWifiEnabled();

    /**
     * Returns whether the scan request was accepted; results arrive through the listeners.
     */
    boolean startScan();

    /**
     * Returns whether the listener was added; its callbacks come on the given looper.
     */
    boolean addWifiChangedListener(AmapWifiListener amapWifiListener, AmapLooper amapLooper);

    boolean removeWifiChangedListener(AmapWifiListener amapWifiListener);

    boolean enableWifiAlwaysScan();
}
