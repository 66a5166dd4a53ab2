/*
 * Builds a simulated Wi-Fi setup under Robolectric, reads it back through SystemWifiManager and
 * prints what comes out. The setup has one connected network, its DHCP data and two scan results.
 * A listener is then registered and a scan-results broadcast is sent, so the run also shows what
 * the listener receives. The run prints values and asserts nothing.
 */
package com.amap.location.signal.impl.a;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.amap.location.support.AmapContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SystemWifiExample {

    @Test
    public void run() throws Exception {
        var app = RuntimeEnvironment.getApplication();
        // Without fine location the manager's scan results come back empty, as
        // SystemWifiManagerTest shows, so the permission is granted before anything is read.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        var wifi = shadowOf(app.getSystemService(WifiManager.class));
        var info = ShadowWifiInfo.newInstance();
        var s = shadowOf(info);
        s.setSSID("CafeNet");
        s.setBSSID("02:1a:11:f0:00:01");
        s.setRssi(-48);
        s.setFrequency(5180);
        wifi.setConnectionInfo(info);
        var dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x2A01A8C0; // 192.168.1.42
        dhcp.gateway = dhcp.dns1 = 0x0101A8C0;
        dhcp.netmask = 0xFFFFFF;
        dhcp.leaseDuration = 86400;
        wifi.setDhcpInfo(dhcp);
        // The first result repeats the connected network's SSID, BSSID, level and frequency, and
        // the second is a different access point on another band.
        wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance("CafeNet", "02:1a:11:f0:00:01", "[WPA2]", -48, 5180),
                ShadowScanResult.newInstance("Hall", "02:1a:11:f0:00:02", "[ESS]", -71, 2412)));
        // The context is set before the manager is first used.
        AmapContext.setContext(app);
        var manager = new SystemWifiManager();
        System.out.println("connected: " + manager.getConnectionInfo());
        var d = manager.getDhcpInfo();
        System.out.printf("dhcp: ip %x gateway %x mask %x dns %x %x server %x lease %d%n", d.ipAddress, d.gateway, d.netmask, d.dns1, d.dns2, d.serverAddress, d.leaseDuration);
        System.out.println("scan results: " + manager.getScanResults());
        var got = new CountDownLatch(1);
        manager.addWifiChangedListener((list, updated) -> {
            System.out.println("listener got " + list + ", updated " + updated);
            got.countDown();
        }, null);
        // The intent carries no EXTRA_RESULTS_UPDATED extra, so the listener's updated flag shows
        // whatever default the manager applies.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The receiver runs on the main looper, which Robolectric only advances when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The listener may run off the main thread, so the latch waits up to five seconds for it;
        // the result of the wait is not checked.
        got.await(5, TimeUnit.SECONDS);
    }
}
