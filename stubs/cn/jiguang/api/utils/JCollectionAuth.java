// Stand-in for the JPush SDK's data collection consent (a push service that cannot be reached here).
package cn.jiguang.api.utils;

import android.content.Context;
import android.util.Log;

public class JCollectionAuth {
    public static void setAuth(Context context, boolean auth) {
        Log.i("JCollectionAuth", "setAuth " + auth);
    }
}
