/*
 * Connects the Cocos2d-x game's script side to Android services through one static API. It covers
 * Facebook login, Google Play purchases, JPush and Firebase push setup, analytics, sharing,
 * location, device and network queries, permissions and the Agora helper, and it also takes the
 * lifecycle hooks the activity forwards. Poker21Pro_init must run first with the activity, because
 * most methods read the stored activity, and the billing client, Facebook callback manager and
 * battery receiver are created there. Results that arrive later, such as login and purchases, go
 * back to the game through Poker21Pro_Utils.Poker21Pro_sendMsgToJs with a CallbackType ordinal.
 * Launch and deep-link data are kept in two static strings that the game reads and clears through
 * getter and clear pairs.
 */
package org.cocos2dx.Poker21Pro_javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import io.agora.rtc2.RtcEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("MissingPermission")
public class Poker21Pro_AndroidPlatformInterface {
    /**
     * Query string of the deep link that opened the app with the configured URL scheme. It is
     * empty when there was none and is reset to empty by Poker21Pro_clearLaunchParms.
     */
    public static String Poker21Pro_launchParms = "";
    /**
     * Holds the JPush extra from the launch intent or the JSON built by InitSchemeUrl. When the
     * intent carries a data URI, InitSchemeUrl is written later and so replaces the JPush value.
     */
    public static String Poker21Pro_remoteNotificationInfo = "";

    /**
     * Set by Poker21Pro_init. The methods here that need a Context or Activity read this field, so
     * calling them before init fails with a NullPointerException.
     */
    public static Cocos2dxActivity Poker21Pro_activity = null;
    private static BillingClient Poker21Pro_mBillingClient;
    private static BroadcastReceiver Poker21Pro_batteryReceiver;
    private static FirebaseAnalytics Poker21Pro_mFirebaseAnalytics;
    private static CallbackManager Poker21Pro_callbackManager;
    private static AppEventsLogger Poker21Pro_faceBookEvent;
    /**
     * Both helpers exist from class load, and onActivityResult forwards every result to them.
     */
    private static Poker21Pro_ImagePicker Poker21Pro_imagePicker = new Poker21Pro_ImagePicker();
    private static Poker21Pro_Capture Poker21Pro_capture = new Poker21Pro_Capture();

    /**
     * Holds the whole-number battery percent (0 to 100) once the receiver has fired. Callers get
     * the 1.0f start value until the first broadcast arrives.
     */
    private static float Poker21Pro_curBatteryPercent = 1.0f;

    /**
     * Order matters here: the activity is stored first because the battery receiver, billing
     * client, notification channel and JPush setup all read it.
     */
    public static void Poker21Pro_init(Cocos2dxActivity activity) {
        Poker21Pro_activity = activity;

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering here delivers the current
        // level right away instead of waiting for the next change.
        Poker21Pro_registerBatteryReceiver();

        Poker21Pro_mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        Poker21Pro_getFCMToken();

        // The callback manager must exist before any Facebook login starts. onActivityResult hands
        // the login screen's result to it, and it then calls one of the three methods below, each
        // of which replies with CallbackType.Poker21Pro_OnThirdLogin and "2" as the login type.
        Poker21Pro_callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(Poker21Pro_callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Poker21Pro_Utils.Poker21Pro_logDebug(
                                "[Poker21Pro Log]:FacebookCallback-onSuccess token=" + loginResult.getAccessToken().getToken() + " userId=" + loginResult.getAccessToken().getUserId());
                        Poker21Pro_getFaceBookInfoByToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:FacebookCallback-onCancel ");
                        // On cancel the info argument is empty, which keeps it distinct from the
                        // "error" string sent by onError.
                        Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnThirdLogin.ordinal(), "2", "", "", "");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Poker21Pro_Utils.Poker21Pro_logError("[Poker21Pro Log]:FacebookCallback-onError exception=" + exception.toString());
                        Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnThirdLogin.ordinal(), "2", "error", "", "");
                    }
                });
        AppEventsLogger.activateApp(activity.getApplication());
        Poker21Pro_faceBookEvent = AppEventsLogger.newLogger(activity);
        // Builds the billing client that Poker21Pro_googlePay checks for null, and installs the
        // listener that receives every purchase result.
        Poker21Pro_initGoolgePay();

        Poker21Pro_BuglyAgent.Poker21Pro_initSDK(activity.getString(R.string.bugly_app_id));

        final Intent intent = Poker21Pro_activity.getIntent();

        String action = intent.getAction();

        final Bundle bundle = intent.getExtras();
        // When a JPush notification tap launched the activity, the string form of its extra is
        // kept for the game.
        if(bundle != null) {
            Object jpushExtraData = bundle.get("cn.jpush.android.EXTRA");
            if(jpushExtraData != null) {
                Poker21Pro_AndroidPlatformInterface.Poker21Pro_remoteNotificationInfo = jpushExtraData.toString();
                Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:jpushExtraData = " + Poker21Pro_AndroidPlatformInterface.Poker21Pro_remoteNotificationInfo);
            }
        }

        /* 获取scheme中携带的参数 */
        String scheme = null;
        Uri data = null;
        // Only ACTION_VIEW intents whose scheme equals the url_scheme string resource set
        // launchParms. For example, a link with ?room=12&seat=3 stores room=12&seat=3.
        // Uri.getQuery returns null for a link without a query, and that null is stored as it is.
        if(Intent.ACTION_VIEW.equals(action)) {
            scheme = intent.getScheme();
            if (Poker21Pro_activity.getString(R.string.url_scheme).equals(scheme)) {
                data = intent.getData();

                if(data != null) {
                    Poker21Pro_AndroidPlatformInterface.Poker21Pro_launchParms = data.getQuery();
                }
            }
        }
        
        // On Android 8 and above a notification can only be shown through a channel, so the
        // channel is created before JPush is started below.
        Poker21Pro_initNotificationChannel();

        JPushInterface.setDebugMode(false);
        JPushInterface.init(Poker21Pro_activity);
        JCollectionAuth.setAuth(Poker21Pro_activity, true);
        // Runs last, so when the intent has a data URI its JSON replaces any JPush extra stored
        // above.
        InitSchemeUrl(intent);

    }

    /**
     * Asks Firebase Messaging for this device's registration token. The token is only logged; a
     * failure is logged and otherwise ignored.
     */
    private static void Poker21Pro_getFCMToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Poker21Pro_Utils.Poker21Pro_logError("[Poker21Pro Log]:Fetching FCM registration token failed");
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Firebase Token = " + token);
                    }
                });
    }

    /**
     * Sends a Graph "me" request for the token's user and reports the profile to the game. The
     * request runs asynchronously, and onCompleted fires later with the JSON object, or with null
     * when the request failed.
     */
    private static void Poker21Pro_getFaceBookInfoByToken(AccessToken accessToken) {
        // 官方 SDK 中提供了用于向 Facebook Graph API 发起请求的 GraphRequest 类
        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            if (object != null) {
                                // The whole profile goes to the game as one string with every
                                // double quote turned into a single quote, so {"id":"42"} arrives
                                // as {'id':'42'}.
                                String thirdLoginInfo = object.toString();
                                //将 JSONObject 中的"转换为'
                                thirdLoginInfo = thirdLoginInfo.replaceAll("\"", "\'");

                                Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:thirdLogin JSONObject " + thirdLoginInfo);
                                // These reads throw away their values. They throw JSONException
                                // when name, id or picture is missing, which sends "error" instead
                                // of an incomplete profile.
                                object.getString("name");
                                object.getString("id");
                                object.getString("picture");
                                Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnThirdLogin.ordinal(), "2", thirdLoginInfo, "", "");
                            } else {
                                Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnThirdLogin.ordinal(), "2", "error", "", "");
                            }
                        } catch (JSONException e) {
                            Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnThirdLogin.ordinal(), "2", "error", "", "");
                            e.printStackTrace();
                        }
                    }
                });

        // 参数“fields”设置想要获取得数据权限
        Bundle bundle = new Bundle();
        // The response contains only the fields named here, and name, id and picture must all come
        // back for the success path above.
        bundle.putString("fields", "id,name,gender,picture");
        graphRequest.setParameters(bundle);
        graphRequest.executeAsync();
    }

    public static Cocos2dxActivity Poker21Pro_getContext() {
        return Poker21Pro_activity;
    }

    public static void Poker21Pro_clearLaunchParms() {
        Poker21Pro_launchParms = "";
    }

    public static String Poker21Pro_getLaunchParms() {
        return Poker21Pro_launchParms;
    }

    public static void Poker21Pro_clearRemoteNotificationInfo() {
        Poker21Pro_remoteNotificationInfo = "";
    }

    public static String Poker21Pro_getRemoteNotificationInfo() {
        return Poker21Pro_remoteNotificationInfo;
    }
    
    public static String Poker21Pro_getJPushRegistrationID() {
        return JPushInterface.getRegistrationID(Poker21Pro_activity);
    }

    public static String Poker21Pro_getJPushUUID() {
        return JPushInterface.getUdid(Poker21Pro_activity);
    }

    /**
     * Local time in 24-hour form, for example "09:05" or "21:30".
     */
    public static String Poker21Pro_getCurrentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return simpleDateFormat.format(new Date());
    }

    /**
     * Opens this app's detail page in system settings, where the user can grant permissions that
     * were denied earlier.
     */
    public static void Poker21Pro_openSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", Poker21Pro_activity.getPackageName(), null);
        intent.setData(uri);
        Poker21Pro_activity.startActivity(intent);
    }

    /**
     * Returns true when the permission is not granted and Android would show no rationale for it.
     * That pair also holds for a permission that has never been requested, so this returns true in
     * that case as well.
     */
    public static boolean Poker21Pro_isPermissionDeniedPermanently(String permission) {
        Cocos2dxActivity activity = Poker21Pro_getContext();
        int hasPermission = ContextCompat.checkSelfPermission(activity, permission);
        return hasPermission != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Takes a JSON array of permission names, such as ["android.permission.CAMERA"], and passes
     * them to Poker21Pro_PermissionHelper in a single request. It returns true once the request is
     * issued and false if parsing or the request throws; the grant outcome is not reported here.
     */
    public static boolean Poker21Pro_requestPermissions(String permissionsJSON) {
        boolean result = false;
        try {
            JSONArray jsonArr = new JSONArray(permissionsJSON);
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < jsonArr.length(); i++) {
                list.add(jsonArr.getString(i));
            }
            Poker21Pro_PermissionHelper.getInstance(Poker21Pro_getContext())
                    .Poker21Pro_request(list.toArray(new String[list.size()]));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean Poker21Pro_isGpsOpen() {
        return Poker21Pro_GPStracker.getInstance().Poker21Pro_isGpsOpen();
    }

    public static void Poker21Pro_openGpsSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        Poker21Pro_activity.startActivity(intent);
    }

    public static void Poker21Pro_requestGPSData() {
        Poker21Pro_GPStracker.getInstance().Poker21Pro_requestGPSData();
    }

    public static void Poker21Pro_getLocationBySdk() {
        Poker21Pro_GPStracker.getInstance().Poker21Pro_getLocationBySdk();
    }

    public static void Poker21Pro_getLocationByAMapSdk() {
        Poker21Pro_GPStracker.getInstance().Poker21Pro_getLocationByAMapSdk();
    }

    /**
     * Formats the GPS tracker's last stored fix as "latitude,longitude", for example
     * "22.54,114.05". It returns an empty string when no fix has been recorded.
     */
    public static String Poker21Pro_getLastRecordLocation() {
        String locationStr = "";
        Location location = Poker21Pro_GPStracker.getInstance().Poker21Pro_getLastRecordLocation();
        if (null != location) {
            locationStr = location.getLatitude() + "," + location.getLongitude();
        }
        return locationStr;
    }

    public static int Poker21Pro_getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Checks every network the ConnectivityManager knows, not only the active one, and returns
     * true as soon as any of them has the VPN transport.
     */
    public static boolean Poker21Pro_isVpnActive() {
        ConnectivityManager cm = (ConnectivityManager) Poker21Pro_getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( cm != null ) {
            Network[] networks = cm.getAllNetworks();
            for (Network n : networks) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(n);
                if(nc != null){
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return true;
                }
            }
        }
        return false;
    }

    public static String Poker21Pro_getSdDataPath() {
        return Poker21Pro_Utils.Poker21Pro_getSdDataPath();
    }

    public static String Poker21Pro_getSdRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Adds an existing image file to the device's media store. A missing file is only logged, and
     * a path without any '/' is skipped without a message.
     */
    public static void Poker21Pro_addImageToPhoto(String path){
        File file = new File(path);
        if(!file.exists()){
            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:addImageToPhoto failed, file not exist: " + path);
            return;
        }
        try {
            int index = path.lastIndexOf("/");
            if(index != -1)
            {
                String fileName = path.substring(index + 1);

                // The text after the last slash becomes the image title, and the broadcast then
                // asks the media scanner to index the original file.
                MediaStore.Images.Media.insertImage(Poker21Pro_getContext().getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
                //通知图库扫描该文件
                Poker21Pro_getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    //文本分享
    public static void Poker21Pro_shareText(String platFormStr , String title, String desc){
        // An empty or null package shows the chooser with every app that accepts plain text. A
        // package name limits the share to that app.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if(null != platFormStr && !"".equals(platFormStr)){
            // 分享到指定平台:platFormStr为包名
            shareIntent.setPackage(platFormStr);
        }
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,title);
        //分享的内容
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
        Poker21Pro_getContext().startActivity(Intent.createChooser(shareIntent, "share"));
    }

    public static void Poker21Pro_shareImage(String platFormStr,String path, String title, String desc){
        File file=new File(path);
        if(!file.exists()){
            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:shareImage failed, file not exist ==>> path:"+path,true);
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if(null != platFormStr && !"".equals(platFormStr)){
            // 分享到指定平台:platFormStr为包名
            shareIntent.setPackage(platFormStr);
        }
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //表示该Intent将要启动一个新的task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //授予Uri读的权限
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//授予Uri写的权限
        }
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android 7 及以上使用 FileProvider
            String authority = Poker21Pro_activity.getPackageName() + ".fileProvider";
            uri = FileProvider.getUriForFile(
                    Poker21Pro_activity,
                    authority,
                    file);
        }else{
            uri = Uri.fromFile(file);
        }

        Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:shareImage ==>> path:"+path+", uri:"+uri.toString(),true);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri); //该Intent的数据流
        // An explicit grant is made only when a target package was named, because only then is the
        // receiving package known.
        if(null != platFormStr && !"".equals(platFormStr)){
            Poker21Pro_activity.grantUriPermission(platFormStr, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);//给一个包名，授予URI权限
        }
        Poker21Pro_getContext().startActivity(Intent.createChooser(shareIntent, "share"));
    }

    /**
     * Creates one high-importance channel inside its own group, with lights, vibration, the
     * default sound and no badge, and allows bubbles from Android 10. Below Android 8 nothing
     * happens, and any exception is printed and swallowed so init carries on.
     */
    private static void Poker21Pro_initNotificationChannel() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) Poker21Pro_activity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    //初始化分组
                    NotificationChannelGroup group = new NotificationChannelGroup("Poker21Pro_Notification_Group", "Poker21Pro_Notification");
                    notificationManager.createNotificationChannelGroup(group);

                    //初始化渠道
                    NotificationChannel channel = new NotificationChannel("Poker21Pro_NotificationChannel", "Poker21Pro_Notification", NotificationManager.IMPORTANCE_HIGH);
                    channel.setGroup("Poker21Pro_Notification_Group");
                    channel.enableLights(true);
                    channel.enableVibration(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        channel.setAllowBubbles(true);
                    }
                    channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    channel.setShowBadge(false);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports an error raised on the script side through Poker21Pro_BuglyAgent, passing a fixed
     * first argument.
     */
    public static void Poker21Pro_postException(String errorType, String errorMsg, String errorStack) {
        Poker21Pro_BuglyAgent.Poker21Pro_postException(5, errorType, errorMsg, errorStack);
    }

    public static void Poker21Pro_setBuglyExtInfo(String key, String value) {
        Poker21Pro_BuglyAgent.Poker21Pro_setBuglyExtInfo(key, value);
    }

    public static void Poker21Pro_capture() {
        Poker21Pro_capture.Poker21Pro_takeScreenShot();
    }

    protected static void Poker21Pro_registerBatteryReceiver() {
        Poker21Pro_batteryReceiver = new BatteryLevelReceiver();
        Poker21Pro_activity.registerReceiver(Poker21Pro_batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Setting the field to null afterwards makes a second call do nothing, instead of
     * unregistering the same receiver twice, which throws IllegalArgumentException.
     */
    protected static void Poker21Pro_unRegisterBatteryReceiver() {
        if (Poker21Pro_batteryReceiver != null) {
            Poker21Pro_activity.unregisterReceiver(Poker21Pro_batteryReceiver);
        }
        Poker21Pro_batteryReceiver = null;
    }

    public static float Poker21Pro_getCurBatteryPercent() {
        return Poker21Pro_curBatteryPercent;
    }

    /**
     * Runs cat on /proc/cpuinfo and returns its lines joined with no separator and in lower case.
     * For example, the lines "Processor : X" and "Features : Y" become "processor : xfeatures :
     * y". An IOException leaves the result empty.
     */
    public static String Poker21Pro_getCpuInfo() {
        String cpuInfo = "";
        try {
            String[] cmd = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder processBuilder = new ProcessBuilder(cmd);
            Process process = processBuilder.start();
            StringBuffer stringBuffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
            }
            reader.close();
            cpuInfo = stringBuffer.toString().toLowerCase();
        } catch (IOException e) {
        }
        return cpuInfo;
    }

    /**
     * Returns "mobile" or "wifi" for those connection types and "unknown" for any other connected
     * type. It returns "none" when there is no connected active network or no ConnectivityManager.
     */
    public static String Poker21Pro_getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Poker21Pro_getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return "none";
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) return "none";
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            default:
                return "unknown";
        }
    }

    /**
     * Returns a level from 0 to 4 for mobile or Wi-Fi. It returns -1 when offline, on any other
     * network type, or when the level cannot be read.
     */
    public static int Poker21Pro_getNetworkSignalLevel() {
        int signalLevel = -1;
        Context context = Poker21Pro_getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return signalLevel;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) return signalLevel;
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                signalLevel = Poker21Pro_getMobileSignalLevel(context);
                break;
            case ConnectivityManager.TYPE_WIFI:
                signalLevel =  Poker21Pro_getWifiSignalLevel(context);
                break;
        }

        return signalLevel;
    }

    /**
     * Below Android 9 this always returns -1. From Android 9 it reads the default data
     * subscription when that subscription is valid, so a dual-SIM device reports the SIM that
     * carries data, and it clamps the level into 0 to 4. Exceptions, such as a missing permission,
     * yield -1.
     */
    static private int Poker21Pro_getMobileSignalLevel(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) return -1;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int subId = SubscriptionManager.getDefaultDataSubscriptionId();
                if (SubscriptionManager.isValidSubscriptionId(subId)) {
                    telephonyManager = telephonyManager.createForSubscriptionId(subId);
                }
                SignalStrength signalStrength = telephonyManager.getSignalStrength();
                if (signalStrength == null) return -1;
                return Math.max(0, Math.min(4, signalStrength.getLevel()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * An RSSI of -127 or lower is treated as no reading. Otherwise the RSSI is sorted into five
     * levels from 0 to 4: -50 dBm gives 4 and -80 dBm gives 1.
     */
    static private int Poker21Pro_getWifiSignalLevel(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return -1;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) return -1;
        int rssi = wifiInfo.getRssi();
        if (rssi <= -127) return -1;
        return WifiManager.calculateSignalLevel(rssi, 5);
    }

    /**
     * Each call opens a fresh billing connection, then queries the id as a one-time in-app product
     * and launches the purchase sheet. The purchase result does not come back here; it goes to the
     * listener set in Poker21Pro_initGoolgePay. Connection or query failures are only logged, and
     * the game gets no callback for them.
     */
    public static void Poker21Pro_googlePay(String productId) {
        if(Poker21Pro_mBillingClient != null) {
            Poker21Pro_mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:connect google server successful", true);
                        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                        productList.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());

                        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();

                        Poker21Pro_mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                                new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                        Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:onProductDetailsResponse responseCode = " + billingResult.getResponseCode(), true);
                                        if(productDetailsList != null){
                                            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:productDetailsList.size = " + productDetailsList.size(), true);
                                        } else {
                                            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:productDetailsList = null", true);
                                        }
                                        // 0 is BillingResponseCode.OK. Every returned product goes
                                        // into one billing flow, and here that is the single
                                        // queried id.
                                        if (billingResult.getResponseCode() == 0 && productDetailsList != null) {
                                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                            for (ProductDetails productDetails : productDetailsList) {
                                                productDetailsParamsList.add(
                                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                .setProductDetails(productDetails)
                                                                .build()
                                                );
                                            }

                                            // Create the billing flow params
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();

                                            // Launch the billing flow
                                            Poker21Pro_mBillingClient.launchBillingFlow(Poker21Pro_activity, billingFlowParams);
                                        }
                                    }
                                });
                    } else {
                        Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:connect google server failed", true);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:disconnect with google server", true);
                }
            });
        } else {
            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:mBillingClient is null", true);
        }
    }

    /**
     * Builds the single billing client. On an OK update each purchase is consumed so the same
     * product can be bought again, and the game gets "success" or "fail" with the product ids
     * joined by Poker21Pro_arrayList2String, the order id and the package name. Any other response
     * code, including a user cancel, only logs and shows a "Payment failed" toast.
     */
    public static void Poker21Pro_initGoolgePay() {
        Poker21Pro_mBillingClient = BillingClient.newBuilder(Poker21Pro_activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:googlePay successful", true);
                            for (Purchase purchase : purchases) {
                                // Consume the purchase and report the result to the game
                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                Poker21Pro_mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                        // The consume result decides what is reported, so a
                                        // purchase that was paid for but could not be consumed
                                        // reaches the game as "fail".
                                        if (billingResult.getResponseCode() == 0) {
                                            Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnPayCallBack.ordinal(), "success",
                                                    Poker21Pro_Utils.Poker21Pro_arrayList2String(purchase.getProducts()), purchase.getOrderId(), purchase.getPackageName());
                                        } else {
                                            Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnPayCallBack.ordinal(), "fail",
                                                    Poker21Pro_Utils.Poker21Pro_arrayList2String(purchase.getProducts()), purchase.getOrderId(), purchase.getPackageName());
                                        }
                                    }
                                });
                            }

                        } else {
                            Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:googlePay failed, responseCode = " + billingResult.getResponseCode(), true);
                            Toast.makeText(Poker21Pro_activity, "Payment failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    /**
     * args is a list of key=value pairs separated by semicolons: "level=3;mode=pro" gives level→3
     * and mode→pro. A piece without exactly one '=', such as "flag" or "a=b=c", is dropped, and a
     * repeated key keeps its last value. Empty args produce an empty bundle. Type "1" logs to
     * Firebase, "2" to the Facebook logger, and any other type is ignored.
     */
    public static void Poker21Pro_sendAnalysisEvent(String type,String eventName,String args){
        Map<String ,String> params = new HashMap<>();

        String[] element = args.split(";");
        for (String string : element){
            String[] keyValue = string.split("=");
            if(null != keyValue){
                if(keyValue.length == 2){
                    params.put(keyValue[0], keyValue[1]);
                }
            }
        }

        if("1".equals(type)){
            //firebase
            if(Poker21Pro_mFirebaseAnalytics != null){
                Bundle itemsBundle = new Bundle();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    itemsBundle.putString(entry.getKey(), entry.getValue());
                }
                Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Firebase Analytics type=" + type + " eventName=" + eventName + " args=" + args);
                Poker21Pro_mFirebaseAnalytics.logEvent(eventName, itemsBundle);
            }
        }else if("2".equals(type)){
            //facebook
            if(Poker21Pro_faceBookEvent != null){
                Bundle itemsBundle = new Bundle();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    itemsBundle.putString(entry.getKey(), entry.getValue());
                }
                Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:Firebase Analytics type=" + type + " eventName=" + eventName + " args=" + args);
                Poker21Pro_faceBookEvent.logEvent(eventName, itemsBundle);
            }
        }
    }

    /**
     * A missing vibrator service or any other failure is printed and ignored.
     */
    public static void Poker21Pro_vibrate(int milliseconds) {
        try {
            Vibrator vibrator = (Vibrator)Poker21Pro_activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(milliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only type "2" is handled. After the logout, a current unexpired token is used directly.
     * Otherwise the Facebook login screen opens, and its result comes back through
     * onActivityResult to the callback registered in init. Any exception sends "error" to the
     * game.
     */
    public static void Poker21Pro_thirdLogin(String type) {
        if ("2".equals(type)) {
            try {
                Poker21Pro_Utils.Poker21Pro_logDebug("[Poker21Pro Log]:facebook login");
                LoginManager.getInstance().logOut();
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                if (isLoggedIn) {
                    Poker21Pro_getFaceBookInfoByToken(accessToken);
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(Poker21Pro_getContext(), Arrays.asList("public_profile"));
                }
            } catch (Exception e) {
                Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnThirdLogin.ordinal(), "2", "error", "", "");
            }
        }
    }

    public static void Poker21Pro_thirdLogout(String type) {
        if ("2".equals(type)) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Expects a JSON array of permission names. Null or empty input does nothing, and a parse
     * failure is printed and ignored.
     */
    public static void Poker21Pro_setMediaPermissions(String permissionJSON) {
        try {
            if(permissionJSON == null || permissionJSON.equals("")){
                return;
            }

            JSONArray jsonArr = new JSONArray(permissionJSON);
            String[] permissions = new String[jsonArr.length()];

            for (int i = 0; i < jsonArr.length(); i++) {
                permissions[i] = jsonArr.getString(i);
            }
            Poker21Pro_Utils.Poker21Pro_setMediaPermissions(permissions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the picker. Its result arrives later through onActivityResult, which forwards it to
     * Poker21Pro_imagePicker.
     */
    public static void Poker21Pro_imagePicker(boolean isCircle, int width, int height, int maxNumber, int camera) {
        Poker21Pro_imagePicker.Poker21Pro_showImagePickerView(isCircle, width, height, maxNumber, camera);
    }

    /**
     * A deep link that arrives while the activity is already running is parsed the same way as at
     * launch and replaces remoteNotificationInfo. launchParms is not touched on this path.
     */
    public static void onNewIntent(Intent intent) {
        InitSchemeUrl(intent);
    }

    /**
     * hasInstance is checked first, so resume and pause never go through get when no Agora helper
     * exists.
     */
    public static void onResume() { 
        if (Poker21Pro_AgoraRtcHelper.hasInstance()) {
            Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).onAppResume();
        }
    }
    public static void onPause() { 
        if (Poker21Pro_AgoraRtcHelper.hasInstance()) {
            Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).onAppPause();
        }
    }
    public static void onStart() {}
    public static void onRestart() {}
    public static void onStop() {}

    /**
     * Unregisters the battery receiver. Then, only if a helper already exists, calls
     * destroy(false) on it, while Poker21Pro_agoraDestroy passes true.
     */
    public static void onDestroy() {
        Poker21Pro_unRegisterBatteryReceiver();
        if (Poker21Pro_AgoraRtcHelper.hasInstance()) {
            Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).destroy(false);
        }
    }

    /**
     * Unlike the lifecycle hooks, this goes through get without checking hasInstance first.
     */
    public static boolean Poker21Pro_hasCameraMicPermission() {
        return Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).hasCapturePermissions();
    }
    /**
     * Puts every query parameter of the intent's data URI into one JSON object: ?room=12&seat=3
     * gives {"room":"12","seat":"3"}. A repeated name keeps its first value, because
     * getQueryParameter returns the first one. The scheme is not checked, a URI without a query
     * still stores "{}", and an intent without data leaves the field unchanged.
     */
    private static void InitSchemeUrl(Intent intent) {
        Uri uriData = intent.getData();
        Poker21Pro_Utils.Poker21Pro_logDebug("[InitSchemeUrl]:开始解析Url");

        if (uriData != null) {
            Set<String> set = uriData.getQueryParameterNames();
            JSONObject jsonObject = new JSONObject();
            try {
                for (String s : set) {
                    jsonObject.put(s, uriData.getQueryParameter(s));
                }
            } catch (JSONException e) {
                Poker21Pro_Utils.Poker21Pro_logError("[Poker21Pro Error]:InitSchemeUrl 构建 JSON 失败" + e);
            }
            Poker21Pro_AndroidPlatformInterface.Poker21Pro_remoteNotificationInfo = jsonObject.toString();
            Poker21Pro_Utils.Poker21Pro_logDebug("[InitSchemeUrl]:UrlJSON 为" + jsonObject.toString());
        }
    }

    /**
     * Computes 100 * level / scale in integer arithmetic before storing it as a float. For
     * example, level 45 of scale 50 gives 90.0, and missing extras default to 1 each, which gives
     * 100.
     */
    static class BatteryLevelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 1);
                int scale = intent.getIntExtra("scale", 1);
                Poker21Pro_AndroidPlatformInterface.Poker21Pro_curBatteryPercent = 100 * level / scale;
            }
        }
    }
    public static void Poker21Pro_agoraInit(final String appId) {
        Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).init(appId);
    }

    /**
     * Touching a static member of RtcEngine forces the class to load. If the Agora SDK is absent,
     * the resulting error is caught and false is returned.
     */
    public static boolean Poker21Pro_agoraSdkAvailable() {
        boolean result = false;
        try {
            int val = RtcEngine.a;
            result = true;
        } catch (Throwable ignored) { }

        return result;
    }

    /**
     * The helper takes encryption before channelName, so the two swap places on the way through.
     */
    public static void Poker21Pro_agoraJoinChannel(final String channelName, final String encryption, final int agoraUid, final int rdmAccountType) {
        Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).joinChannel(encryption, channelName, agoraUid, rdmAccountType);
    }

    public static void Poker21Pro_agoraLeaveChannel(final String channelName) {
        Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).leaveChannel(channelName);
    }

    public static void Poker21Pro_agoraSetClientRole(final String channelId, final int role) {
        Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).setClientRole(channelId, role);
    }

    public static void Poker21Pro_agoraRenewToken(final String channelName, final String encryption) {
        Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).renewToken(channelName, encryption);
    }

    public static void Poker21Pro_agoraSetAudioEnabled(boolean enabled) {
        Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).setAudioEnabled(enabled);
    }

    public static boolean Poker21Pro_agoraIsAudioEnabled() {
        return Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).isAudioEnabled();
    }

    public static void Poker21Pro_agoraSetVisibleChannel(final String channelName) {
        Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).setVisibleChannel(channelName);
    }

    public static void Poker21Pro_agoraSetFrameSize(final int width, final int height) {
        Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).setFrameSize(width, height);
    }

    /**
     * Returns whatever byte array the helper produces for that uid and expected size.
     */
    public static byte[] Poker21Pro_agoraTakeFrame(final int uid, final int expectedBytes) {
        return Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).takeFrame(uid, expectedBytes);
    }

    public static void Poker21Pro_agoraSetAudioRoutingMode(int mode) {
        Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).setAudioRoutingMode(mode);
    }

    public static void Poker21Pro_agoraRecoverVisibleMedia() {
        Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).recoverVisibleMedia();
    }

    public static void Poker21Pro_agoraForceRestartCapture() {
        Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).forceRestartCapture();
    }

    public static boolean Poker21Pro_agoraHasCapturePermissions() {
        return Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).hasCapturePermissions();
    }

    public static void Poker21Pro_requestCameraMicPermission() {
        Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).requestCapturePermissions();
    }

    public static void Poker21Pro_agoraDestroy() {
        Poker21Pro_AgoraRtcHelper.get(Poker21Pro_getContext()).destroy(true);
    }

    /**
     * Dialogs must be built on the UI thread, so the work is posted there. The single Confirm
     * button only dismisses the dialog, and no result goes back to the game.
     */
    public static void Poker21Pro_showPlatformDialog(final String message) {
        final Activity activity = Poker21Pro_getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Each of the three handlers receives every result. init must have run first, because the
     * Facebook callback manager is created there.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Poker21Pro_callbackManager.onActivityResult(requestCode, resultCode, data);
        Poker21Pro_imagePicker.Poker21Pro_onActivityResult(requestCode, resultCode, data);
        Poker21Pro_capture.Poker21Pro_onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 收到推送消息通知后点击跳转进游戏
     * @param message 跳转参数
     */
    public static void Poker21Pro_onClickPushNotificationInGame(String message){
        // Passes the notification's jump argument to the game as the first value, with the other
        // three left empty.
        Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnClickPushNotificationInGame.ordinal(), message, "","","");
    }

    /**
     *  收到推送消息通知(游戏里面)
     *  @param message 跳转参数
     */
    public static void Poker21Pro_onReceivePushedNotificationInGame(String message){
        // Forwards a notification received while the game is running to the game, with the message
        // as the first value.
        Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnReceivePushedNotificationInGame.ordinal(), message, "","","");
    }

    /**
     * 点击系统返回键调用,通知游戏
     */
    public static void onBackPressed(){
        // The game gets only the event type with empty values, and the back press is not handled
        // any further here.
        Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnBackPressed.ordinal(), "", "","","");
    }
}
