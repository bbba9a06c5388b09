package com.velrotor.reader.base;

import android.content.Context;
import android.content.res.Resources;

/**
 * The resources reached through Application.getVR(), with the Android Resources behind them.
 */
public class VolatileResources extends AppResources {

    public VolatileResources(Context context) {
        super(context);
    }

    public Resources getAndroidResources() {
        return resources();
    }
}
