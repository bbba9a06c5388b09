/*
 * Static helpers that read device facts from the Android framework: Build constants, display
 * metrics, screen-size configuration, the secure Android ID and permission state.
 * getDeviceParameterInfo gathers most of them, together with the stored device id and the app id
 * from the settings, into one DeviceParameterInfo. All numeric screen values are turned into
 * strings before being passed on.
 */
package com.prirovan.connector.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.prirovan.connector.sdk.datamodel.parameter.DeviceParameterInfo;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.model.UserModel;
import com.prirovan.connector.sdk.web.NetworkSecurity;

/**
 * Android specific implementation for device info util.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public final class DeviceDataUtil {

    public static final String ORIGIN = "app";

    private static final String PHONE = "smartphone";
    private static final String TABLET = "tablet";

    private DeviceDataUtil() {
    }

    // Screen width, height and DPI values are converted with String.valueOf, so DPI values keep
    // their float form, e.g. "420.0".
    public static DeviceParameterInfo getDeviceParameterInfo(Context context, C1ConnectorSettings settings,
                                                             UserModel userModel, String allowed,
                                                             String eventType) {
        // The device id comes from the UserModel, not from generateDeviceId, so whatever id the
        // model holds is what gets sent.
        String deviceId = userModel.getDeviceId();
        String deviceClass = generateDeviceClass(context);
        String deviceOs = generateOsType();
        String deviceOsVersion = generateAndroidVersion();
        String make = getDeviceName();
        String model = getDeviceDisplayName();
        String build = getDeviceVersion();
        String screenSizeX = String.valueOf(getScreenWidth(context));
        String screenSizeY = String.valueOf(getScreenHeight(context));
        String screenDpiX = String.valueOf(getScreenDpiX(context));
        String screenDpiY = String.valueOf(getScreenDpiY(context));
        String origin = ORIGIN;
        // The OS type string is passed both as the device OS and as a later OS argument of the
        // constructor.
        return new DeviceParameterInfo(allowed, settings.getAppId(),
                eventType, deviceId, deviceClass, deviceOs, make, model,
                build, deviceOs, deviceOsVersion, screenSizeX, screenSizeY,
                screenDpiX, screenDpiY, origin);
    }

    public static boolean hasPermission(Context context, DevicePermission devicePermission) {
        // checkCallingOrSelfPermission also counts permissions held by the calling process, not
        // only by this app.
        return context.checkCallingOrSelfPermission(devicePermission.getPermissionTag()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String generateDeviceId(Context context) {
        @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // A missing Android ID is replaced so that the MD5 helper always receives a string.
        if (androidId == null)
            androidId = "";

        return NetworkSecurity.generateMD5(androidId);
    }

    public static String generateOsType() {
        return "android";
    }

    // Returns the numeric API level, e.g. "33", unlike generateAndroidVersion, which returns the
    // release name string.
    public static String generateAndroidApiLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String generateAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String generateDeviceClass(Context context) {
        if (isTablet(context)) {
            return TABLET;
        } else {
            return PHONE;
        }
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }


    // Masking screenLayout leaves only the size class; LARGE and XLARGE both compare at or above
    // LARGE and count as tablets, while SMALL and NORMAL count as phones.
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // The physical pixels per inch along each axis, which may differ slightly between X and Y.
    public static float getScreenDpiX(Context context) {
        return context.getResources().getDisplayMetrics().xdpi;
    }

    public static float getScreenDpiY(Context context) {
        return context.getResources().getDisplayMetrics().ydpi;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceDisplayName() {
        return Build.MODEL;
    }

    // Build.DISPLAY is the build ID string shown to users, not a numeric version.
    public static String getDeviceVersion() {
        return Build.DISPLAY;
    }

    // Maps a permission to the manifest permission string that hasPermission checks.
    public enum DevicePermission {
        READ_PHONE("android.permission.READ_PHONE_STATE");

        private String mPermissionTag;

        DevicePermission(String tag) {
            this.mPermissionTag = tag;
        }

        public String getPermissionTag() {
            return this.mPermissionTag;
        }
    }
}
