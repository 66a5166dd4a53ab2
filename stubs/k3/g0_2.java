// Stand-in for Facebook's renamed login result (a sign-in service that cannot be reached here); a() is its token.
package k3;

import com.facebook.AccessToken;

public class g0_2 {
    private final AccessToken accessToken;

    g0_2(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken a() {
        return accessToken;
    }
}
