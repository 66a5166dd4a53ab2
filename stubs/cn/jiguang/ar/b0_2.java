// Stand-in for the JPush SDK's renamed helper that makes a notification channel (a push service that cannot be
// reached here).
package cn.jiguang.ar;

import android.app.NotificationChannel;

public class b0_2 {
    public static NotificationChannel a(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
