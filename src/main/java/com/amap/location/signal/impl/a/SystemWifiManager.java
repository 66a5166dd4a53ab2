/*
 * Implements IWifiManager on top of the platform WifiManager obtained from WifiManagerProvider. It
 * converts connection info, DHCP data and scan results into the library's beans, and most failures
 * become a logged warning plus a null, false, zero or empty result. Scan results reach a listener
 * through a broadcast receiver registered on the app context for the SCAN_RESULTS action. Each
 * broadcast schedules a SignalExecutor task that reads the results again and forwards a non-empty
 * list. The volatile listener field is the state shared between the registration methods and that
 * task, so delivery starts only after addWifiChangedListener and stops once
 * removeWifiChangedListener clears it.
 */
package com.amap.location.signal.impl.a;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;

import com.amap.location.signal.impl.b.PermissionUtil;
import com.amap.location.signal.impl.b.SignalExecutor;
import com.amap.location.signal.impl.b.WifiConverter;
import com.amap.location.signal.impl.b.WifiManagerProvider;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.wifi.AmapDhcpInfo;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.icecream.IcecreamHostUtils;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.wifi.AmapWifiListener;
import com.amap.location.support.signal.wifi.IWifiManager;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemWifiManager implements IWifiManager {

    private static final String TAG = "syswifiprd";

    /**
     * Written by the add and remove methods and read from the executor task; volatile so the
     * background thread sees the latest value, including null after removal.
     */
    private volatile AmapWifiListener listener;

    /**
     * Any exception, including one thrown while converting, is logged and turned into null.
     */
    @Override
    public AmapWifi getConnectionInfo() {
        try {
            return WifiConverter.fromWifiInfo(WifiManagerProvider.getWifiManager().getConnectionInfo());
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
        }
        return null;
    }

    /**
     * Returns null on every call; no MAC address is read from the system.
     */
    @Override
    public String getConnectionMacAddress() {
        return null;
    }

    /**
     * Copies each DhcpInfo field into a new AmapDhcpInfo, and a null DhcpInfo gives null. Only
     * SecurityException is caught here, so other runtime exceptions reach the caller.
     */
    @Override
    public AmapDhcpInfo getDhcpInfo() {
        try {
            DhcpInfo dhcpInfo = WifiManagerProvider.getWifiManager().getDhcpInfo();
            if (dhcpInfo == null) {
                return null;
            }
            AmapDhcpInfo amapDhcpInfo = new AmapDhcpInfo();
            amapDhcpInfo.ipAddress = dhcpInfo.ipAddress;
            amapDhcpInfo.gateway = dhcpInfo.gateway;
            amapDhcpInfo.netmask = dhcpInfo.netmask;
            amapDhcpInfo.dns1 = dhcpInfo.dns1;
            amapDhcpInfo.dns2 = dhcpInfo.dns2;
            amapDhcpInfo.serverAddress = dhcpInfo.serverAddress;
            amapDhcpInfo.leaseDuration = dhcpInfo.leaseDuration;
            return amapDhcpInfo;
        } catch (SecurityException e) {
            ALLog.w(TAG, "", e);
            return null;
        }
    }

    @Override
    public List<AmapWifi> getScanResults() {
        // Missing fine location permission gives an empty list, while an exception below gives
        // null; the receiver task treats both as nothing to deliver.
        if (!PermissionUtil.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
            ALLog.i(TAG, "getScanResults: no loc permission", true);
            return new ArrayList<>();
        }
        try {
            long startMs = System.currentTimeMillis();
            List<ScanResult> scanResults = WifiManagerProvider.getWifiManager().getScanResults();
            long queriedMs = System.currentTimeMillis();
            List<AmapWifi> wifiList = WifiConverter.fromScanResults(scanResults);
            long convertedMs = System.currentTimeMillis();
            // record whether the system query and the conversion were slow
            UpTunnel.addCount(queriedMs - startMs > 300L ? 110161 : 110162);
            // Both thresholds are strict, so exactly 300 ms or 100 ms counts as fast. For example,
            // a 350 ms query picks 110161 and a 40 ms conversion picks 110164.
            UpTunnel.addCount(convertedMs - queriedMs > 100L ? 110163 : 110164);
            return wifiList;
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
        }
        return null;
    }

    /**
     * Returns 0 below Android R, where WifiInfo.getWifiStandard does not exist. It also returns 0
     * when there is no connection info or the call throws.
     */
    @Override
    public int getWifiStandard() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return 0;
            }
            WifiInfo connectionInfo = WifiManagerProvider.getWifiManager().getConnectionInfo();
            if (connectionInfo != null) {
                return connectionInfo.getWifiStandard();
            }
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
        }
        return 0;
    }

    /**
     * An exception maps to false, so false means either not available or not known.
     */
    @Override
    public boolean isScanAlwaysAvailable() {
        try {
            return WifiManagerProvider.getWifiManager().isScanAlwaysAvailable();
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
            return false;
        }
    }

    /**
     * An exception maps to false, so false covers both disabled and unreadable states.
     */
    @Override
    public boolean isWifiEnabled() {
        try {
            return WifiManagerProvider.getWifiManager().isWifiEnabled();
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
            return false;
        }
    }

    /**
     * Returns false when CHANGE_WIFI_STATE is not granted or the call throws; otherwise it returns
     * the system's answer on whether the scan request was accepted.
     */
    @Override
    public boolean startScan() {
        if (!PermissionUtil.hasPermission("android.permission.CHANGE_WIFI_STATE")) {
            ALLog.i(TAG, "startScan: no loc permission", true);
            return false;
        }
        try {
            return WifiManagerProvider.getWifiManager().startScan();
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
            return false;
        }
    }

    /**
     * Stores the listener before registering, so the field stays set even when registration throws
     * and false is returned. Results are later delivered from a SignalExecutor task.
     */
    @Override
    public boolean addWifiChangedListener(AmapWifiListener amapWifiListener, AmapLooper amapLooper) {
        this.listener = amapWifiListener;
        try {
            // From Android 14 the overload taking a flag is called with RECEIVER_EXPORTED; on
            // older releases the two-argument form is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ((Context)AmapContext.getContext()).registerReceiver(this.scanResultReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"), Context.RECEIVER_EXPORTED);
            } else {
                ((Context)AmapContext.getContext()).registerReceiver(this.scanResultReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
            }
            return true;
        } catch (Throwable th) {
            ALLog.w(TAG, "", th);
            return false;
        }
    }

    /**
     * Always returns true; unregistering a receiver that was never registered throws, which is
     * logged and ignored here. The listener is cleared, so a scan-results task still queued
     * sends nothing.
     */
    @Override
    public boolean removeWifiChangedListener(AmapWifiListener amapWifiListener) {
        this.listener = null;
        try {
            ((Context)AmapContext.getContext()).unregisterReceiver(this.scanResultReceiver);
        } catch (Throwable th) {
            ALLog.w(TAG, "", th);
        }
        return true;
    }

    /**
     * Single receiver instance that both add and remove refer to, so unregistering matches the
     * registration. onReceive does no Wi-Fi query itself; it reads the extras and hands the query
     * and delivery to SignalExecutor.
     */
    private BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "android.net.wifi.SCAN_RESULTS".equals(intent.getAction())) {
                // A missing extras bundle or a missing resultsUpdated key both count as true, so
                // only an explicit false from the system is passed on as false.
                final boolean resultsUpdated = intent.getExtras() == null ? true : intent.getExtras().getBoolean("resultsUpdated", true);
                SignalExecutor.get().execute(new Runnable() {

                    @Override
                    public void run() {
                        // Reads the results again through the permission-checked path, so missing
                        // permission yields an empty list and nothing is sent.
                        List<AmapWifi> scanResults = SystemWifiManager.this.getScanResults();
                        // Read once into a local so the null check and the callback use the same
                        // value, even if removal clears the field in between.
                        AmapWifiListener listener = SystemWifiManager.this.listener;
                        if (scanResults != null && scanResults.size() > 0 && listener != null) {
                            listener.onWifiInfoChanged(scanResults, resultsUpdated);
                            // Runs only after the listener callback, with the same list and flag.
                            IcecreamHostUtils.sendSignal(4L, scanResults, resultsUpdated);
                        }
                    }
                });
            }
        }
    };

    /**
     * Reads and writes Settings.Global through reflection. Returns true only when the setting read
     * as 0 and putInt reported success, so an already enabled setting returns false. A null from
     * getInt fails the int cast, and that exception or any other from the reflective calls is
     * caught and also gives false.
     */
    @Override
    public boolean enableWifiAlwaysScan() {
        try {
            ContentResolver contentResolver = ((Context)AmapContext.getContext()).getContentResolver();
            if (((int)ReflectUtils.invokeStaticMethod("android.provider.Settings$Global", "getInt", new Object[]{contentResolver, "wifi_scan_always_enabled"}, new Class[]{ContentResolver.class, String.class})) == 0) {
                if(Boolean.TRUE.equals(ReflectUtils.invokeStaticMethod("android.provider.Settings$Global", "putInt", new Object[]{contentResolver, "wifi_scan_always_enabled", 1}, new Class[]{ContentResolver.class, String.class, Integer.TYPE}))) return true;
            }
        } catch (Exception e) {
            ALLog.d(e);
        }
        return false;
    }
}
