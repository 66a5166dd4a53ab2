/*
 * Checks SystemWifiManager against Robolectric's shadow WifiManager. Each test sets values on the
 * shadow, calls the manager and compares the converted AmapWifi or AmapDhcpInfo values with what
 * was set. Before each test, setUp installs one scan result and grants fine location and
 * change-Wi-Fi-state. Tests that deny permissions or swap results depend on setUp to put those
 * back. The listener test sends a scan broadcast and idles the main looper. It then waits for
 * SignalExecutor to run a marker task, so callbacks queued on that executor have finished before
 * anything is asserted.
 */
package com.amap.location.signal.impl.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.amap.location.signal.impl.b.SignalExecutor;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.wifi.AmapDhcpInfo;
import com.amap.location.support.bean.wifi.AmapWifi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SystemWifiManagerTest {
    /**
     * The two are only denied together, and then getScanResults is empty and startScan returns
     * false.
     */
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION", CHANGE = "android.permission.CHANGE_WIFI_STATE";
    private Application app;
    private ShadowWifiManager wifi;
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own manager and
     * no registered listener carries over.
     */
    private final SystemWifiManager manager = new SystemWifiManager();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AmapContext.setContext(app);
        wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        wifi.setScanResults(Collections.singletonList(ShadowScanResult.newInstance("home", "aa:bb:cc:dd:ee:01", "[WPA2]", -55, 2437)));
        shadowOf(app).grantPermissions(FINE, CHANGE);
    }

    /**
     * Removes the time entry so comparisons do not depend on when the result was converted; for
     * example "[X{a=1, time=-5}]" becomes "[X{a=1}]". A null list passes through as null.
     */
    private static String str(List<AmapWifi> list) {
        return list == null ? null : list.toString().replaceAll(", time=-?\\d+", "");
    }

    @Test
    public void connectionDhcpStandardAndStateComeFromTheSystem() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:01");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setFrequency(5180);
        // The standard is passed through as a plain number and read back unchanged by
        // getWifiStandard.
        info.setWifiStandard(6);
        wifi.setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // Each field gets a different value, so any two fields swapped during conversion would
        // break the array comparison.
        dhcp.ipAddress = 1; dhcp.gateway = 2; dhcp.netmask = 3; dhcp.dns1 = 4; dhcp.dns2 = 5; dhcp.serverAddress = 6; dhcp.leaseDuration = 7;
        wifi.setDhcpInfo(dhcp);
        wifi.setIsScanAlwaysAvailable(true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        // A single connection is wrapped in a list so it can go through str and lose its time
        // entry like scan results do.
        assertEquals("[AmapWifi{bssid=aa:bb:cc:dd:ee:01, ssid=home, rssi=-50, frequency=5180}]", str(Arrays.asList(manager.getConnectionInfo())));
        assertEquals(6, manager.getWifiStandard());
        AmapDhcpInfo d = manager.getDhcpInfo();
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7}, new int[]{d.ipAddress, d.gateway, d.netmask, d.dns1, d.dns2, d.serverAddress, d.leaseDuration});
        assertTrue(manager.isScanAlwaysAvailable());
        assertFalse(manager.isWifiEnabled());
    }

    @Test
    public void scanResultsAndStartScanNeedTheirPermissions() {
        // The one result from setUp is converted field by field; rssi -55 and frequency 2437 come
        // straight from the shadow.
        assertEquals("[AmapWifi{bssid=aa:bb:cc:dd:ee:01, ssid=home, rssi=-55, frequency=2437}]", str(manager.getScanResults()));
        assertTrue(manager.startScan());
        shadowOf(app).denyPermissions(FINE, CHANGE);
        assertEquals(0, manager.getScanResults().size());
        assertFalse(manager.startScan());
    }

    @Test
    public void listenerGetsConvertedResultsOfAScanBroadcastUntilRemoved() throws Exception {
        List<String> got = new ArrayList<>();
        // Each call records the converted list with the updated flag appended, so one string
        // captures both arguments.
        manager.addWifiChangedListener((list, updated) -> got.add(str(list) + updated), null);
        broadcast();
        // The flag is false because broadcast() puts EXTRA_RESULTS_UPDATED false in the intent.
        assertEquals(Collections.singletonList("[AmapWifi{bssid=aa:bb:cc:dd:ee:01, ssid=home, rssi=-55, frequency=2437}]false"), got);
        wifi.setScanResults(Collections.<ScanResult>emptyList());
        broadcast();
        // With an empty result list the listener is not called, so the count stays at one.
        assertEquals(1, got.size());
        setUp(); // results again: only the removal keeps them from the listener
        // The listener was added with a null second argument, and the same null is used to remove
        // it.
        manager.removeWifiChangedListener(null);
        broadcast();
        assertEquals(1, got.size());
    }

    private void broadcast() throws InterruptedException {
        // The results-updated extra is set explicitly so the listener's flag has a known value.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, false));
        // Runs the broadcast receiver, which only executes when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // SignalExecutor runs this marker task after work queued on it earlier, so when the latch
        // opens, a listener call handed to the executor has already run.
        SignalExecutor.get().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void enableWifiAlwaysScanTurnsItOnOnce() throws Exception {
        // The setting starts at 0 so the first call has something to turn on.
        Settings.Global.putInt(app.getContentResolver(), "wifi_scan_always_enabled", 0);
        assertTrue(manager.enableWifiAlwaysScan());
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "wifi_scan_always_enabled"));
        // The setting is already 1, so the second call changes nothing and reports false.
        assertFalse(manager.enableWifiAlwaysScan());
    }

    @Test
    public void gnssBuilderIsNewOnEachCall() {
        // Two calls must give two distinct builders, so a request being built is never shared.
        assertNotSame(GnssRequestFactory.newBuilder(), GnssRequestFactory.newBuilder());
    }
}
