/*
 * Drives the location and permission calls of the platform interface through a Robolectric-built
 * activity, then checks the script lines the bridge logs under the Cocos2dxJsBridge tag. Each test
 * starts from a fresh activity, with the GPS tracker singleton cleared and both providers enabled.
 * Permission prompts are answered by answer(), fixes are pushed with simulateLocation or
 * setLastKnownLocation, and the main looper is idled so posted callbacks and timed fallbacks run
 * before scripts() reads the log. The shadowed geocoder gives every point the same two-line
 * address, which the SDK answers must carry escaped.
 */
package org.cocos2dx.Poker21Pro_javascript;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Installs AddressGeocoder in place of Geocoder for every test in the class, so address lookups
 * give a fixed answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Poker21Pro_LocationTest.AddressGeocoder.class)
public class Poker21Pro_LocationTest {
    /**
     * Two permission names kept as plain strings. CAMERA is requested directly; AUDIO only probes
     * the permanent-refusal check.
     */
    private static final String CAMERA = "android.permission.CAMERA", AUDIO = "android.permission.RECORD_AUDIO";
    private Poker21Pro_AppActivity activity;
    /**
     * Shadow of the activity's LocationManager, which tests use to toggle providers and to feed
     * fixes.
     */
    private ShadowLocationManager locations;

    /** The device's geocoder knows one address for every point. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Main St\nFloor 2");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Resets the tracker's static singleton through reflection, so a tracker made in an
        // earlier test is not reused by this one.
        Field tracker = Poker21Pro_GPStracker.class.getDeclaredField("Poker21Pro_mInstance");
        tracker.setAccessible(true);
        tracker.set(null, null);
        // setup() takes the activity through create, start and resume, so the platform interface
        // calls below run against a resumed activity.
        activity = Robolectric.buildActivity(Poker21Pro_AppActivity.class).setup().get();
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // With both providers on, isGpsOpen starts true and requestGPSData goes for a fix instead
        // of opening settings, unless a test turns GPS off.
        locations.setProviderEnabled(GPS_PROVIDER, true);
        locations.setProviderEnabled(NETWORK_PROVIDER, true);
    }

    private List<String> scripts() {
        // Runs pending main-looper tasks first, so script posted to the main thread is logged
        // before the bridge tag's messages are read in order.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJsBridge")) scripts.add(item.msg);
        return scripts;
    }

    private String lastScript() {
        List<String> scripts = scripts();
        // Assumes at least one script was logged; an empty log throws IndexOutOfBoundsException
        // instead of failing an assertion.
        return scripts.get(scripts.size() - 1);
    }

    private static String gps(String data) {
        // Exact guarded call the bridge sends with GPS data, e.g. gps("1.5,2.5") gives if
        // (PlatformInterface.onGetGpsData) { PlatformInterface.onGetGpsData("1.5,2.5");}.
        return "if (PlatformInterface.onGetGpsData) { PlatformInterface.onGetGpsData(\"" + data + "\");}";
    }

    private static String sdk(String data) {
        // Same shape for SDK answers; the single-quoted JSON-like text is inserted unchanged
        // between the double quotes.
        return "if (PlatformInterface.onGetLocationBySdkResponse) { PlatformInterface.onGetLocationBySdkResponse(\"" + data + "\");}";
    }

    /** Answers the last permission request the way the system does after the user's choice. */
    private void answer(boolean granted) {
        // Answers whatever request was made last, so a test must trigger a request before calling
        // this.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting before the dispatch means a check made inside the result callback already sees
        // the permission held; a refusal leaves the grant state unchanged.
        if (granted) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, one entry per
        // requested name.
        Arrays.fill(results, granted ? 0 : -1);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The "@android:requestPermissions:" who string, together with the extras' names, makes
        // Activity route this as a permission answer to the code that asked, under its request
        // code.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /**
     * Fix stamped with the current time. Accuracy decides which of several last known fixes counts
     * as best, lower being better: network at 20 beats GPS at 50.
     */
    private static Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void requestsPermissionsAndTellsPermanentRefusal() {
        // A JSON array of one name returns true and starts a request for exactly that name.
        assertTrue(Poker21Pro_AndroidPlatformInterface.Poker21Pro_requestPermissions("[\"" + CAMERA + "\"]"));
        assertEquals(Arrays.asList(CAMERA), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answer(false);
        assertFalse(Poker21Pro_AndroidPlatformInterface.Poker21Pro_requestPermissions("[\"" + CAMERA));
        // The answer to the capture request reaches the voice helper.
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_requestCameraMicPermission();
        // Refusing the camera-and-microphone prompt ends in a script line carrying "perm_deny".
        answer(false);
        assertTrue(lastScript().contains("\"perm_deny\""));

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // A granted permission is not reported as permanently denied.
        assertFalse(Poker21Pro_AndroidPlatformInterface.Poker21Pro_isPermissionDeniedPermanently(CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        // For a permission not held, the answer follows the rationale flag. With a rationale to
        // show, the user can still be asked; without one, it counts as permanently denied.
        assertFalse(Poker21Pro_AndroidPlatformInterface.Poker21Pro_isPermissionDeniedPermanently(AUDIO));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, false);
        assertTrue(Poker21Pro_AndroidPlatformInterface.Poker21Pro_isPermissionDeniedPermanently(AUDIO));
    }

    @Test
    public void gpsOffOpensLocationSettings() {
        assertTrue(Poker21Pro_AndroidPlatformInterface.Poker21Pro_isGpsOpen());
        locations.setProviderEnabled(GPS_PROVIDER, false);
        // Only the GPS provider is turned off here; the network provider stays on, yet isGpsOpen
        // turns false.
        assertFalse(Poker21Pro_AndroidPlatformInterface.Poker21Pro_isGpsOpen());
        // With GPS off, requestGPSData opens the location source settings screen and sends the
        // script nothing.
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_requestGPSData();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, scripts().size());
    }

    @Test
    public void gpsDataAsksPermissionThenAnswersFirstFixOnce() {
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_requestGPSData();
        // A refusal is answered straight away with NoPermission.
        answer(false);
        assertEquals(Arrays.asList(gps("NoPermission")), scripts());
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_requestGPSData();
        answer(true);
        // Idling after the grant lets the location request be registered before the first fix is
        // simulated.
        shadowOf(Looper.getMainLooper()).idle();
        locations.simulateLocation(fix(GPS_PROVIDER, 1.5, 2.5, 10));
        shadowOf(Looper.getMainLooper()).idle();
        // A later, more accurate network fix follows. The six-second idle passes any fallback
        // timer, yet only the first fix is sent, and only once.
        locations.simulateLocation(fix(NETWORK_PROVIDER, 3, 4, 5));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(gps("NoPermission"), gps("1.5,2.5")), scripts());
    }

    @Test
    public void withoutFixAnswersBestCachedFixOrZero() {
        // Permissions granted up front, so requestGPSData skips the prompt.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        // With no last known fix on any provider, the record is an empty string.
        assertEquals("", Poker21Pro_AndroidPlatformInterface.Poker21Pro_getLastRecordLocation());
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_requestGPSData();
        // No fix arrives, so idling five seconds lets the fallback answer 0.0,0.0.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(gps("0.0,0.0"), lastScript());
        // A fix after the fallback's answer sends no second one.
        locations.simulateLocation(fix(GPS_PROVIDER, 1.5, 2.5, 100));
        assertEquals(Arrays.asList(gps("0.0,0.0")), scripts());

        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 1, 1, 50));
        locations.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 2, 2, 20));
        // Of the two cached fixes, the network one has the lower accuracy value (20 against 50),
        // so it is picked: 2.0,2.0.
        assertEquals("2.0,2.0", Poker21Pro_AndroidPlatformInterface.Poker21Pro_getLastRecordLocation());
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_requestGPSData();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // A new request's fallback now reports that best cached fix instead of zero.
        assertEquals(Arrays.asList(gps("0.0,0.0"), gps("2.0,2.0")), scripts());
    }

    @Test
    public void baiduAsksPermissionThenAnswersFixWithAddress() {
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_getLocationBySdk();
        answer(false);
        // Refusing the SDK request's prompt gives errormsg NoPermission as single-quoted JSON.
        assertEquals(sdk("{'errormsg':'NoPermission'}"), lastScript());
        // A cached fix set before the grant gives the SDK path something to report. Its answer
        // carries resultfrom BaiDu, the coordinates, and the geocoder's line with the newline
        // escaped.
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 1.5, 2.5, 10));
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_getLocationBySdk();
        answer(true);
        assertEquals(sdk("{'resultfrom':'BaiDu','latitude':1.5,'longitude':2.5,'address':'1 Main St\\\\nFloor 2'}"), lastScript());
    }

    @Test
    public void gaoDeAsksPermissionThenAnswersErrorOrFix() {
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_getLocationByAMapSdk();
        answer(true);
        String noFix = lastScript();
        // With no fix anywhere the GaoDe path still answers, with errorcode and errorinfo in place
        // of coordinates.
        assertTrue(noFix.contains("{'resultfrom':'GaoDe','errorcode':") && noFix.contains("'errorinfo':"));
        Location mock = fix(GPS_PROVIDER, 1.5, 2.5, 10);
        mock.setMock(true);
        // A fix flagged as mock is refused with an errorcode, so this path's option leaves mock
        // locations off.
        locations.setLastKnownLocation(GPS_PROVIDER, mock);
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_getLocationByAMapSdk();
        assertTrue(lastScript().contains("'errorcode':"));
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 1.5, 2.5, 10));
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_getLocationByAMapSdk();
        // The same fix without the mock flag is answered with coordinates and the geocoder's
        // address.
        assertEquals(sdk("{'resultfrom':'GaoDe','latitude':1.5,'longitude':2.5,'address':'1 Main St\\\\nFloor 2'}"), lastScript());
    }
}
