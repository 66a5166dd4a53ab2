/*
 * Forwards each lifecycle callback, new intents and activity results to
 * Poker21Pro_AndroidPlatformInterface, with the Cocos2dx superclass handling each one first except
 * Back. onCreate gives the platform bridge this activity before starting AppsFlyer. Permission
 * answers go to a Poker21Pro_PermissionHelper bound to this activity.
 */
package org.cocos2dx.Poker21Pro_javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The launcher activity: starts the platform bridge and hands it the activity's events. */
public class Poker21Pro_AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Poker21Pro_AndroidPlatformInterface.Poker21Pro_init(this);
        Poker21Pro_GetAppsFlyerLib.getInstance().startInit(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Poker21Pro_AndroidPlatformInterface.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Poker21Pro_AndroidPlatformInterface.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Poker21Pro_AndroidPlatformInterface.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Poker21Pro_AndroidPlatformInterface.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Poker21Pro_AndroidPlatformInterface.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Poker21Pro_AndroidPlatformInterface.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Poker21Pro_AndroidPlatformInterface.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Poker21Pro_AndroidPlatformInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not finish the activity by default; only
        // the bridge reacts to it.
        Poker21Pro_AndroidPlatformInterface.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A fresh helper is made for each answer because it keeps no state besides the activity;
        // the request code alone tells it what was asked.
        Poker21Pro_PermissionHelper.getInstance(this).Poker21Pro_onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
