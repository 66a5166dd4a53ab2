// Stand-in for a renamed androidx.core compat helper (ActivityCompat): tells whether the rationale
// for a permission should be shown, handing on to ActivityCompat.shouldShowRequestPermissionRationale.
package s;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class a_2 {
    public static boolean q(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
