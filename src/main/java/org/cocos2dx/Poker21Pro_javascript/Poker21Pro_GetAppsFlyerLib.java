/*
 * Wraps the AppsFlyer SDK behind a lazily created singleton. It reads the device's AppsFlyer ID,
 * starts the SDK, and logs an in-app event whose values arrive as a JSON string. Each call uses
 * AppsFlyerLib.getInstance() with the application context, and failures are written to the log
 * instead of being thrown.
 */
package org.cocos2dx.Poker21Pro_javascript;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class Poker21Pro_GetAppsFlyerLib {
    private static Poker21Pro_GetAppsFlyerLib Poker21Pro_mInstance;

        @NonNull
        public static Poker21Pro_GetAppsFlyerLib getInstance() {
            if (Poker21Pro_mInstance == null) {
                Poker21Pro_mInstance = new Poker21Pro_GetAppsFlyerLib();
            }
            return Poker21Pro_mInstance;
        }
        /**
         * Each call also turns on SDK debug logging, then returns the SDK's ID for this install.
         */
        public String getAppsFlyerID(Context context)
        {
            AppsFlyerLib.getInstance().setDebugLog(true);
            return AppsFlyerLib.getInstance().getAppsFlyerUID(context.getApplicationContext());
        }
        /**
         * A null context is logged and ignored. init is called first and start second, both with
         * the same key, and their results are only logged.
         */
        public void startInit(Context context) {
        if (context == null) {
            Log.e("AppsFlyer", "Context cannot be null");
            return;
        }

        Context appContext = context.getApplicationContext();
        try {
            // A null conversion listener means no attribution data comes back through this call.
            AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, appContext);
            AppsFlyerLib.getInstance().start(appContext, "YOUR_APPSFLYER_DEV_KEY", new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("AppsFlyer", "SDK initialized successfully");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e("AppsFlyer", "Initialization failed: " + errorCode + " - " + errorMessage);
                }
            });
        } catch (Exception e) {
            Log.e("AppsFlyer", "Exception during initialization: " + e.getMessage());
        }
    }
        /**
         * Gson parses the JSON into a map, and JSON numbers become Double, so {"price":9} is sent
         * as 9.0. A null or empty string gives a null map, which is passed on unchanged. Any
         * exception, including one from logEvent, is logged as a parse failure.
         */
        public void trackPurchase(Context context, String eventName, String jsonEventValue) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, Object>>(){}.getType();
                Map<String, Object> eventValues = gson.fromJson(jsonEventValue, type);

                AppsFlyerLib.getInstance().logEvent(
                        context.getApplicationContext(),
                        eventName,
                        eventValues,
                        new AppsFlyerRequestListener() {
                            @Override
                            public void onSuccess() {
                                Log.i("AppsFlyer", "Purchase tracked successfully: " + eventName);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e("AppsFlyer", "Error tracking purchase (" + errorCode + "): " + errorMessage);
                            }
                        }
                );
            } catch (Exception e) {
                Log.e("AppsFlyer", "Failed to parse event data: " + e.getMessage());
            }
        }

}
