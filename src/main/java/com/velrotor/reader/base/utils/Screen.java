/*
 * Answers layout questions about the device: whether the app resources mark it as a tablet, and
 * whether the current configuration is landscape.
 */
package com.velrotor.reader.base.utils;

import android.content.res.Configuration;

import com.velrotor.reader.base.ContextHolder;

public final class Screen {
    private Screen() {
    }

    private static Configuration configuration() {
        return ContextHolder.getInstance().getContext().getResources().getConfiguration();
    }

    public static boolean isBigScreen() {
        return ContextHolder.getInstance().getAppResources().isTablet();
    }

    /**
     * The configuration is fetched on each call, so the answer follows rotation.
     */
    public static boolean isInLandscape() {
        return configuration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
