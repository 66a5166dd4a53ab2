/*
 * Starts the app activity fresh for each test and idles the main looper. Each test then calls the
 * platform interface and checks the outcome through log lines under each service's tag, toasts,
 * started activities, the current access token or notification channels. The script side is seen
 * as messages on the Cocos2dxJsBridge tag, which js() rebuilds exactly for the login callback.
 * login() follows the order the sign-in flow needs: start it, take the started screen, feed its
 * result to onActivityResult, idle, then read the single script line.
 */
package org.cocos2dx.Poker21Pro_javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Pay, sign-in, analytics, push, attribution and crash report jobs, through the bridge after the app starts. */
@RunWith(RobolectricTestRunner.class)
public class Poker21Pro_ServicesTest {
    private Poker21Pro_AppActivity activity;

    @Before
    public void start() {
        // Idling after setup lets start-up work posted to the main looper log what the token, push
        // and attribution tests check.
        activity = Robolectric.buildActivity(Poker21Pro_AppActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Messages for one tag in logged order; tests pick the tag each service logs under.
     */
    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    /**
     * Exact text of an onNativeMessage call with four quoted arguments, e.g. js(LOGIN, "2", "",
     * "", "") is the cancel answer.
     */
    private static String js(int type, String a, String b, String c, String d) {
        return "if (PlatformInterface.onNativeMessage) { PlatformInterface.onNativeMessage(" + type + ", \"" + a
                + "\", \"" + b + "\", \"" + c + "\", \"" + d + "\");}";
    }

    /**
     * The script learns the callback kind from this ordinal, sent as the first argument.
     */
    private static final int LOGIN = CallbackType.Poker21Pro_OnThirdLogin.ordinal();

    @Test
    public void googlePayUnpaidToastsAndTellsScriptNothing() {
        // Without a paid purchase set up, the payment fails: the user sees a toast and the script
        // gets no message.
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_googlePay("gems_100");
        idle();
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertTrue(logs("Cocos2dxJsBridge").isEmpty());
    }

    @Test
    public void googlePayPaidSendsProductOrderAndPackage() {
        // Marks the next purchase as paid so the billing flow completes.
        BillingClient.setNextPurchasePaid();
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_googlePay("gems_100");
        idle();
        List<String> msgs = logs("Cocos2dxJsBridge");
        assertEquals(1, msgs.size());
        // One message: type 1, success, the product id, an order id of GPA. followed by hex digits
        // and dashes, and the app's package name.
        assertTrue(msgs.get(0), msgs.get(0).matches(".*onNativeMessage\\(1, \"success\", \"gems_100\", \"GPA\\.[-0-9a-f]+\", \""
                + activity.getPackageName() + "\"\\);}"));
        // A paid purchase shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Starts the login (the screen must be started for a result) and answers it; returns what the script got. */
    private String login(int resultCode, Intent data) {
        // Clearing the log makes the single-message check count only this login's answer.
        ShadowLog.clear();
        // Type "2" starts the LoginManager screen for a result; type "1", tested below, starts
        // none.
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_thirdLogin("2");
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_ACTION, screen.intent.getAction());
        // The result goes straight to the activity under the started screen's request code, which
        // is how it reaches the login callback.
        activity.onActivityResult(screen.requestCode, resultCode, data);
        idle();
        List<String> msgs = logs("Cocos2dxJsBridge");
        assertEquals(1, msgs.size());
        return msgs.get(0);
    }

    private static Intent token(String token, String userId) {
        // Result extras shaped like the login screen's reply: a token and a user id.
        return new Intent().putExtra(LoginManager.EXTRA_TOKEN, token).putExtra(LoginManager.EXTRA_USER_ID, userId);
    }

    @Test
    public void thirdLoginSendsProfileOrCancelOrError() throws Exception {
        // Profile the graph request returns for u1. The script answer keeps id, name and picture
        // and drops the email.
        GraphRequest.putProfile("u1", new JSONObject("{\"id\":\"u1\",\"name\":\"Ann\",\"picture\":\"p.png\",\"email\":\"a@b\"}"));
        assertEquals(js(LOGIN, "2", "{'id':'u1','name':'Ann','picture':'p.png'}", "", ""), login(Activity.RESULT_OK, token("t1", "u1")));
        // Cancel gives an empty first field. A result with no token, or with a token for a user
        // that has no profile, gives error.
        assertEquals(js(LOGIN, "2", "", "", ""), login(Activity.RESULT_CANCELED, null));
        assertEquals(js(LOGIN, "2", "error", "", ""), login(Activity.RESULT_OK, new Intent()));
        assertEquals(js(LOGIN, "2", "error", "", ""), login(Activity.RESULT_OK, token("t2", "nobody")));

        ShadowLog.clear();
        // Type "1" starts no screen and sends the script nothing.
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_thirdLogin("1");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(logs("Cocos2dxJsBridge").isEmpty());
    }

    @Test
    public void thirdLogoutEndsTheLogin() {
        login(Activity.RESULT_OK, token("t1", "u1"));
        // A successful login sets the current access token, and logout with the same type clears
        // it.
        assertEquals("t1", AccessToken.getCurrentAccessToken().getToken());
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_thirdLogout("2");
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void analyticsEventsReachFirebaseOrFacebookWithGoodPairsOnly() {
        // Type "1" logs to Firebase and "2" to Facebook's event logger. Params are
        // semicolon-separated key=value pairs, and a pair without exactly one '=' is dropped: bad
        // and a=b=c vanish, while level and score remain in order.
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_sendAnalysisEvent("1", "level_up", "level=3;bad;a=b=c;score=9");
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_sendAnalysisEvent("2", "buy", "item=gem");
        assertEquals(List.of("logEvent level_up {level=3, score=9}"), logs("FirebaseAnalytics"));
        assertTrue(logs("AppEventsLogger").contains("logEvent buy {item=gem}"));
    }

    @Test
    public void fcmTokenIsFetchedAndLoggedAtStart() {
        // Start-up logs the messaging token under the app tag; the pattern expects 36 characters
        // of hex and dashes.
        assertTrue(String.join("\n", logs("Poker21Pro")).matches("(?s).*Firebase Token = [-0-9a-f]{36}.*"));
    }

    @Test
    public void jpushIdsAndNotificationChannelAfterStart() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        // The UUID call reads the device's ANDROID_ID setting as it is now, and start-up has
        // already given a registration id.
        assertEquals("dev42", Poker21Pro_AndroidPlatformInterface.Poker21Pro_getJPushUUID());
        assertFalse(Poker21Pro_AndroidPlatformInterface.Poker21Pro_getJPushRegistrationID().isEmpty());

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Start-up creates this channel at high importance inside its group, and the group carries
        // the display name checked below.
        NotificationChannel channel = nm.getNotificationChannel("Poker21Pro_NotificationChannel");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("Poker21Pro_Notification_Group", channel.getGroup());
        assertEquals("Poker21Pro_Notification", nm.getNotificationChannelGroup(channel.getGroup()).getName());
    }

    @Test
    public void exceptionsAndExtInfoReachCrashReporter() {
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_setBuglyExtInfo("uid", "7");
        // Ext info set earlier is attached as userData to the next exception report, logged with
        // category 5 and with the type, message and stack as given.
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_postException("TypeError", "x is undefined", "at main.js:1");
        List<String> reports = logs("CrashReport");
        assertEquals("postException category=5 type=TypeError message=x is undefined stack=at main.js:1 userData={uid=7}",
                reports.get(reports.size() - 1));
    }

    @Test
    public void appsFlyerStartIdAndPurchases() {
        // Start-up initialises the attribution SDK. startInit(null) logs a null-context error
        // instead of throwing, and an id is available for the activity.
        assertTrue(logs("AppsFlyer").contains("SDK initialized successfully"));
        Poker21Pro_GetAppsFlyerLib af = Poker21Pro_GetAppsFlyerLib.getInstance();
        af.startInit(null);
        assertTrue(logs("AppsFlyer").contains("Context cannot be null"));
        assertFalse(af.getAppsFlyerID(activity).isEmpty());

        ShadowLog.clear();
        // Event data is parsed as JSON. Valid data becomes one logged event with its fields and a
        // tracked message; unparsable data logs a parse failure and no event.
        af.trackPurchase(activity, "purchase", "{\"revenue\":1.5,\"currency\":\"USD\"}");
        af.trackPurchase(activity, "purchase", "{bad");
        idle();
        assertEquals(List.of("logEvent purchase {revenue=1.5, currency=USD}"), logs("AppsFlyerLib"));
        assertTrue(logs("AppsFlyer").contains("Purchase tracked successfully: purchase"));
        assertTrue(String.join("\n", logs("AppsFlyer")).contains("Failed to parse event data"));
    }
}
