/*
 * Keeps one process-wide holder with the context passed to init, along with the AppResources and
 * VolatileResources built from that same context.
 */
package com.velrotor.reader.base;

import android.content.Context;

import com.velrotor.reader.base.utils.VolatileResources;

/**
 * Holds the application context and its resources; set up by the Application at start.
 */
public class ContextHolder {
    /**
     * Null until init runs, so callers of getInstance need init done first. Each init call
     * replaces it with a new holder.
     */
    public static ContextHolder instance;

    private final Context context;
    private final AppResources appResources;
    private final VolatileResources vlResources;

    public ContextHolder(Context context) {
        this.context = context;
        this.appResources = new AppResources(context);
        this.vlResources = new VolatileResources(context);
    }

    public static ContextHolder getInstance() {
        return instance;
    }

    public static ContextHolder init(Context context) {
        instance = new ContextHolder(context);
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public AppResources getAppResources() {
        return appResources;
    }

    public VolatileResources getVlResources() {
        return vlResources;
    }
}
