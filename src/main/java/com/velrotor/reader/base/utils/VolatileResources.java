package com.velrotor.reader.base.utils;

import android.content.Context;
import android.content.res.Resources;

import com.velrotor.reader.base.AppResources;

/**
 * The resources reached through Application.getVR(), with the Android Resources behind them.
 */
public class VolatileResources extends AppResources {

    public VolatileResources(Context context) {
        super(context);
    }

    public Resources getAndroidResources() {
        // Hands callers the Android Resources that AppResources holds.
        return resources();
    }
}
