// Stand-in for a renamed androidx.core compat helper (ContextCompat): checks whether a permission
// is granted, handing on to androidx.core's ContextCompat.checkSelfPermission.
package t;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class b_2 {
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
