// Stand-in for the JPush SDK's renamed helper that makes a notification channel group (a push service that
// cannot be reached here).
package cn.jpush.android.x;

import android.app.NotificationChannelGroup;

public class k_2 {
    public static NotificationChannelGroup a(String id, String name) {
        return new NotificationChannelGroup(id, name);
    }
}
