// Stand-in for Facebook's renamed app events logger (an analytics service that cannot be reached here): it
// records through android.util.Log what it is given.
package g2;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class o_2 {
    private static final String TAG = "AppEventsLogger";

    public static void a(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public static o_2 d(Context context) {
        return new o_2();
    }

    public void c(String eventName, Bundle parameters) {
        Map<String, Object> values = new TreeMap<>();
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        Log.i(TAG, "logEvent " + eventName + " " + values);
    }
}
