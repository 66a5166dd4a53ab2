// Stand-in for the AppsFlyer SDK's request listener (an ads service that cannot be reached here).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
