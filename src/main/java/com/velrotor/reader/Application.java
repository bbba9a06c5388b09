package com.velrotor.reader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.VolatileResources;

/**
 * The reader's Application: sets up the context holder and the shared resources at start.
 */
public class Application extends android.app.Application {
    public static Context appContext;
    public static VolatileResources vr;
    public static String versionName = "";
    public static int versionCode;

    public static Context getAppContext() {
        return appContext;
    }

    public static VolatileResources getVR() {
        return vr;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        vr = ContextHolder.init(this).getVlResources();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
    }
}
