/*
 * Starts Poker21Pro_AppActivity once and prints what the bridge and the script bridge log. It uses
 * a view intent when the link property is set and a MAIN intent otherwise. It then runs one second
 * of main-looper time, prints the launch parameters and remote notification info, and sends a back
 * press.
 */
package org.cocos2dx.Poker21Pro_javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here, and prints the log with what the script receives:
 * mvn -q test -Dtest=Poker21Pro_Launcher [-Dlink="your-url-scheme://open?room=12&seat=3"]
 */
@RunWith(RobolectricTestRunner.class)
public class Poker21Pro_Launcher {
    @Test
    public void start() {
        // Sends all Android log output to the console, including the messages the script receives.
        ShadowLog.stream = System.out;
        String link = System.getProperty("link", "");
        // With no link property given, the app starts the way a launcher icon would.
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClassName(RuntimeEnvironment.getApplication(), Poker21Pro_AppActivity.class.getName());
        Robolectric.buildActivity(Poker21Pro_AppActivity.class, intent).setup();
        // One second of looper time lets delayed startup work run, not just work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("launch params: " + Poker21Pro_AndroidPlatformInterface.Poker21Pro_getLaunchParms());
        System.out.println("remote notification info: " + Poker21Pro_AndroidPlatformInterface.Poker21Pro_getRemoteNotificationInfo());
        // The back press is sent straight to the bridge, and the idle that follows lets its
        // message to the script be logged.
        Poker21Pro_AndroidPlatformInterface.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
