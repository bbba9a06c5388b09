package com.velrotor.reader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.utils.AppConfig;

/**
 * The reader's Application: sets up the context holder, the shared resources, the app config and
 * the log-in at start. Apps register their log-in provider in registerAuthProvider.
 */
public class Application extends android.app.Application {
    public static Context appContext;
    public static VolatileResources vr;
    public static String versionName = "";
    public static int versionCode;

    protected AuthenticateManager authenticateManager;

    public static Context getAppContext() {
        return appContext;
    }

    public static VolatileResources getVR() {
        return vr;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getAppContext() works for anything onCreate starts.
        appContext = this;
        // ContextHolder has to be ready before the connector's user or time preferences are
        // opened.
        vr = ContextHolder.init(this).getVlResources();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info versionName is "" and versionCode stays 0.
            versionName = "";
        }
        AppConfig.load(this);
        authenticateManager = CoreComponentWrapper.getCoreComponent(this).authManager();
        // Last, so an override can use authenticateManager and the loaded config.
        registerAuthProvider();
    }

    /**
     * Registers the app's log-in provider; the reader's standard one is the default.
     */
    public void registerAuthProvider() {
    }
}
