package com.velrotor.reader;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.utilities.ActivityUtility;

/**
 * The app's start screen: shows the splash image, asks once for the notification permission
 * (Android 13 and later) and opens the main screen, the activity named by the main_activity_class
 * setting. While an update is forced the store button is the way on. Apps override
 * doneWithSplash to decide when the splash ends.
 */
public class SplashScreenActivity extends BaseActivity {
    /**
     * Only identifies this request's answer in onRequestPermissionsResult.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST = 1301;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // Wired before the splash, so the button works whenever the layout shows it.
        findViewById(R.id.splash_open_play_store_button).setOnClickListener(this::openAppInGooglePlay);
        loadAndShowSplash();
        // An app that must be updated first does not ask for anything else.
        if (!isUpdateForced()) {
            askForNotificationPermission();
        }
    }

    /**
     * Shows the splash image, then hands over to doneWithSplash.
     */
    public void loadAndShowSplash() {
        ImageView splash = findViewById(R.id.splash);
        splash.setImageResource(R.drawable.splash_image);
        splash.setVisibility(View.VISIBLE);
        // Runs right after the image is set; an override decides how long the splash stays.
        doneWithSplash();
    }

    /**
     * The splash has been shown: by default the main screen follows.
     */
    public void doneWithSplash() {
        openMainActivity();
        // finish() ends the activity after onCreate returns, so onCreate's remaining steps still
        // run.
        finish();
    }

    /**
     * Opens the main screen by its class name.
     */
    public void openMainActivity() {
        ActivityUtility.startMainActivity(this);
    }

    /**
     * Opens this app's page in the Play Store app, or on the store's web site without that app.
     */
    public void openAppInGooglePlay(View view) {
        String id = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /**
     * @return true when the settings force an update that this device can install
     */
    protected boolean isUpdateForced() {
        VolatileResources vr = Application.getVR();
        // Both must hold: e.g. with force_update on and a minimum of 26, a device on SDK 30 is
        // forced, one on SDK 24 is not.
        return vr.getBoolean(R.bool.force_update)
                && Build.VERSION.SDK_INT >= vr.getInteger(R.integer.force_update_min_sdk_of_new_app);
    }

    /**
     * Asks once for the notification permission. Where there is nothing to ask (before Android 13,
     * or already granted) the prompt counts as shown at once; otherwise when the user answered.
     */
    private void askForNotificationPermission() {
        AppPrefs prefs = getAppPrefs();
        // Once marked shown, the prompt never comes again, whatever the user answered.
        if (prefs.getAndroid13runtimeNotificationPermissionShown()) {
            return;
        }
        // Before SDK 33 there is no runtime notification permission to ask for.
        if (Build.VERSION.SDK_INT < 33
                || checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            prefs.setAndroid13runtimeNotificationPermissionShown(true);
        } else {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == NOTIFICATION_PERMISSION_REQUEST) {
            // Marked shown whether granted or denied, so the user is asked only once.
            getAppPrefs().setAndroid13runtimeNotificationPermissionShown(true);
        }
    }
}
