package com.amap.location.signal.impl.b;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.SystemClock;

import com.amap.location.support.bean.wifi.AmapWifi;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the platform's wifi objects into AmapWifi beans; time is in milliseconds since boot.
 */
public class WifiConverter {

    /**
     * Null info gives null. time is when this conversion ran, not when the platform measured the
     * connection.
     */
    public static AmapWifi fromWifiInfo(WifiInfo info) {
        if (info == null) {
            return null;
        }
        AmapWifi wifi = new AmapWifi();
        wifi.bssid = info.getBSSID();
        // For example, "Home" in quotes becomes Home. The length check keeps a lone quote mark out
        // of the substring, which would throw.
        String ssid = info.getSSID();
        // The connection quotes its SSID; a scan result does not.
        wifi.ssid = ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
        wifi.rssi = info.getRssi();
        wifi.frequency = info.getFrequency();
        wifi.time = SystemClock.elapsedRealtime();
        return wifi;
    }

    /**
     * Null gives null, an empty list gives an empty list, and order follows the input. A timestamp
     * of 5,000,000 µs becomes time 5,000 ms.
     */
    public static List<AmapWifi> fromScanResults(List<ScanResult> results) {
        if (results == null) {
            return null;
        }
        List<AmapWifi> list = new ArrayList<>(results.size());
        for (ScanResult result : results) {
            AmapWifi wifi = new AmapWifi();
            wifi.bssid = result.BSSID;
            wifi.ssid = result.SSID;
            wifi.rssi = result.level;
            wifi.frequency = result.frequency;
            // ScanResult.timestamp is in microseconds since boot
            wifi.time = result.timestamp / 1000;
            list.add(wifi);
        }
        return list;
    }
}
