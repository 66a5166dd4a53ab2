package com.amap.location.support.bean.wifi;

/**
 * One access point, seen in a scan or as the connection; time is in milliseconds since boot.
 */
public class AmapWifi {
    /**
     * rssi is in dBm and frequency in MHz, as the platform reports them.
     */
    public String bssid;
    public String ssid;
    public int rssi;
    public int frequency;
    public long time;

    @Override
    public String toString() {
        return "AmapWifi{bssid=" + bssid + ", ssid=" + ssid + ", rssi=" + rssi + ", frequency=" + frequency + ", time=" + time + "}";
    }
}
