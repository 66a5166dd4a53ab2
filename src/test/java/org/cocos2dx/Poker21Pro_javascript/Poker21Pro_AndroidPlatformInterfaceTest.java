/*
 * Checks the platform bridge that the script calls through Poker21Pro_AndroidPlatformInterface. It
 * covers launch and push data taken from intents, device facts, the network type and signal level,
 * settings screens, a dialog, and messages sent back to the script. Most tests start
 * Poker21Pro_AppActivity through start(), which first clears the static launch and notification
 * data, because that data outlives an activity. Messages to the script are read from the
 * "Cocos2dxJsBridge" log and compared as exact JavaScript text.
 */
package org.cocos2dx.Poker21Pro_javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class Poker21Pro_AndroidPlatformInterfaceTest {
    /**
     * A link in the app's scheme with two query parameters, used to check how launch parameters
     * and notification info are parsed.
     */
    private static final String LINK = "your-url-scheme://open?room=12&seat=3";

    private Poker21Pro_AppActivity start(Intent intent) {
        // The class name is set so the given intent is the one delivered to the activity.
        intent.setClassName(RuntimeEnvironment.getApplication(), Poker21Pro_AppActivity.class.getName());
        Poker21Pro_AppActivity activity = Robolectric.buildActivity(Poker21Pro_AppActivity.class, intent).setup().get();
        // Runs work that startup posted to the main looper, so the test sees init's full effect.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Poker21Pro_AppActivity start() {
        // Clears data that a previous test's launch could have left in the static fields.
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_clearLaunchParms();
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_clearRemoteNotificationInfo();
        return start(new Intent(Intent.ACTION_MAIN));
    }

    private static List<String> script() {
        // Messages to the script are sent through posted work, so the looper is idled before
        // reading the log.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("Cocos2dxJsBridge").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Builds the exact script text: the callback's ordinal as a number, the given argument quoted
     * as-is, then three empty strings. Nothing is escaped, so the argument must contain no quotes.
     */
    private static String message(CallbackType type, String a) {
        return "if (PlatformInterface.onNativeMessage) { PlatformInterface.onNativeMessage(" + type.ordinal()
                + ", \"" + a + "\", \"\", \"\", \"\");}";
    }

    @Test
    public void startRunsInitToItsEnd() {
        Poker21Pro_AppActivity activity = start();
        assertEquals(activity, Poker21Pro_AndroidPlatformInterface.Poker21Pro_getContext());
        // Init registers a battery receiver, which deviceFacts relies on.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)));
        // The scheme-link step of init ran and logged under the Poker21Pro tag.
        assertTrue(ShadowLog.getLogsForTag("Poker21Pro").stream().anyMatch(l -> l.msg.startsWith("[InitSchemeUrl]")));
        // A plain MAIN launch leaves the launch parameters empty.
        assertEquals("", Poker21Pro_AndroidPlatformInterface.Poker21Pro_getLaunchParms());
    }

    @Test
    public void urlSchemeLinkAndPushExtraGiveLaunchParameters() throws Exception {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        // The link's whole query string is kept as the launch parameters.
        assertEquals("room=12&seat=3", Poker21Pro_AndroidPlatformInterface.Poker21Pro_getLaunchParms());
        // The same query is also stored as a JSON object, one string entry per parameter.
        JSONObject info = new JSONObject(Poker21Pro_AndroidPlatformInterface.Poker21Pro_getRemoteNotificationInfo());
        assertEquals("12", info.getString("room"));
        assertEquals("3", info.getString("seat"));

        Poker21Pro_AndroidPlatformInterface.Poker21Pro_clearRemoteNotificationInfo();
        // A new intent replaces the notification info, but the launch parameters still hold the
        // first launch's query.
        Poker21Pro_AndroidPlatformInterface.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("your-url-scheme://open?table=7")));
        assertEquals("7", new JSONObject(Poker21Pro_AndroidPlatformInterface.Poker21Pro_getRemoteNotificationInfo()).getString("table"));
        assertEquals("room=12&seat=3", Poker21Pro_AndroidPlatformInterface.Poker21Pro_getLaunchParms());
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_clearLaunchParms();
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_clearRemoteNotificationInfo();
        assertEquals("", Poker21Pro_AndroidPlatformInterface.Poker21Pro_getLaunchParms());
        assertEquals("", Poker21Pro_AndroidPlatformInterface.Poker21Pro_getRemoteNotificationInfo());

        // Launch parameters were cleared above, so the empty result shows a link in another scheme
        // is not taken.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("other://open?room=1")));
        assertEquals("", Poker21Pro_AndroidPlatformInterface.Poker21Pro_getLaunchParms());

        // Cleared so the value checked below can only come from the intent extra.
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_clearRemoteNotificationInfo();
        // The push extra is stored verbatim as the notification info, not parsed.
        start(new Intent(Intent.ACTION_MAIN).putExtra("cn.jpush.android.EXTRA", "{\"msg\":\"hi\"}"));
        assertEquals("{\"msg\":\"hi\"}", Poker21Pro_AndroidPlatformInterface.Poker21Pro_getRemoteNotificationInfo());
    }

    @Test
    public void deviceFacts() {
        Poker21Pro_AppActivity activity = start();
        // level 37 out of scale 50 gives 37 / 50 * 100 = 74 percent.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(74f, Poker21Pro_AndroidPlatformInterface.Poker21Pro_getCurBatteryPercent(), 0f);
        // The time is two-digit hours and minutes, such as 09:05.
        assertTrue(Poker21Pro_AndroidPlatformInterface.Poker21Pro_getCurrentTime().matches("\\d\\d:\\d\\d"));
        assertEquals(Build.VERSION.SDK_INT, Poker21Pro_AndroidPlatformInterface.Poker21Pro_getAndroidVersion());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), Poker21Pro_AndroidPlatformInterface.Poker21Pro_getSdRoot());
        File data = new File(Poker21Pro_AndroidPlatformInterface.Poker21Pro_getSdDataPath());
        assertEquals(activity.getExternalFilesDir(null), data);
        // The data path is the app's external files directory, and it exists by the time it is
        // returned.
        assertTrue(data.isDirectory());

        Poker21Pro_AndroidPlatformInterface.Poker21Pro_vibrate(120);
        assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void networkTypeSignalAndVpn() {
        Poker21Pro_AppActivity activity = start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the type is "none" and the level is -1.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", Poker21Pro_AndroidPlatformInterface.Poker21Pro_getNetworkType());
        assertEquals(-1, Poker21Pro_AndroidPlatformInterface.Poker21Pro_getNetworkSignalLevel());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-50);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("wifi", Poker21Pro_AndroidPlatformInterface.Poker21Pro_getNetworkType());
        // On Wi-Fi the level comes from the connection RSSI spread over five levels.
        assertEquals(WifiManager.calculateSignalLevel(-50, 5), Poker21Pro_AndroidPlatformInterface.Poker21Pro_getNetworkSignalLevel());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setSignalStrength(Shadow.newInstanceOf(SignalStrength.class));
        assertEquals("mobile", Poker21Pro_AndroidPlatformInterface.Poker21Pro_getNetworkType());
        assertEquals(0, Poker21Pro_AndroidPlatformInterface.Poker21Pro_getNetworkSignalLevel());

        // The check starts false, before any VPN network exists.
        assertFalse(Poker21Pro_AndroidPlatformInterface.Poker21Pro_isVpnActive());
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // 42 is only the id of this simulated network.
        android.net.Network network = ShadowNetwork.newInstance(42);
        shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        // The VPN transport on the added network's capabilities is what turns the result true.
        shadowOf(cm).setNetworkCapabilities(network, vpn);
        assertTrue(Poker21Pro_AndroidPlatformInterface.Poker21Pro_isVpnActive());
    }

    @Test
    public void settingsScreensAndDialog() {
        Poker21Pro_AppActivity activity = start();
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_openSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent opens the app's own details page through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_openGpsSettings();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        Poker21Pro_AndroidPlatformInterface.Poker21Pro_showPlatformDialog("Table closed");
        // The dialog is shown through posted work, so the looper is idled before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Table closed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backAndPushNotificationsReachTheScript() {
        Poker21Pro_AppActivity activity = start();
        // The back press reaches the script as its callback with an empty argument.
        activity.onBackPressed();
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_onClickPushNotificationInGame("room=5");
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_onReceivePushedNotificationInGame("bonus");
        List<String> got = script();
        assertTrue(got.contains(message(CallbackType.Poker21Pro_OnBackPressed, "")));
        assertTrue(got.contains(message(CallbackType.Poker21Pro_OnClickPushNotificationInGame, "room=5")));
        assertTrue(got.contains(message(CallbackType.Poker21Pro_OnReceivePushedNotificationInGame, "bonus")));
    }

    @Test
    public void eventTextReachesTheScriptAsASafeLiteral() {
        start();
        // No desk t"1\ exists, so the helper answers with error role_no_desk and the name as the
        // third argument.
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_agoraSetClientRole("t\"1\\\n", 1);
        // In the script text the quote becomes \", the backslash \\ and the newline \n, so the
        // name stays one string literal.
        assertTrue(script().contains("if (PlatformInterface.onNativeMessage) { PlatformInterface.onNativeMessage(101, "
                + "\"error\", \"role_no_desk\", \"t\\\"1\\\\\\n\", \"\");}"));
    }
}
