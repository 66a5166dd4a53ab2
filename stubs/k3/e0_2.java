// Stand-in for Facebook's renamed login manager (a sign-in service that cannot be reached here). l() starts the
// login screen (LOGIN_ACTION) for a result; its answer comes back through the activity result handed to the
// callback manager: OK with EXTRA_TOKEN and EXTRA_USER_ID (EXTRA_EXPIRES optional, ms) is a success and that
// token becomes the current one, a cancelled result a cancel, anything else an error.
package k3;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;

import f2.j_2;
import f2.l_2;
import f2.o_2;

import java.util.ArrayList;
import java.util.Collection;

public class e0_2 {
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES = "expires";
    public static final int REQUEST_CODE = 0x4c31;
    private static final String TAG = "LoginManager";
    private static final e0_2 instance = new e0_2();

    public static e0_2 i() {
        return instance;
    }

    public void q(j_2 callbackManager, l_2<g0_2> callback) {
        callbackManager.b(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            Log.i(TAG, "login result " + resultCode + " token=" + token);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.a();
            } else if (resultCode == Activity.RESULT_OK && token != null) {
                AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID),
                        data.getLongExtra(EXTRA_EXPIRES, Long.MAX_VALUE));
                AccessToken.setCurrentAccessToken(accessToken);
                callback.b(new g0_2(accessToken));
            } else {
                callback.c(new o_2("login failed: result " + resultCode + " without a token"));
            }
        });
    }

    public void l(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logIn " + permissions);
        activity.startActivityForResult(new Intent(LOGIN_ACTION)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void m() {
        Log.i(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}
