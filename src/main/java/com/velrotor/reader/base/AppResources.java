/*
 * Wraps the context's Resources for lookups by id or name. It asks the context for its resources
 * on every call, and a subclass can change the source by overriding resources().
 */
package com.velrotor.reader.base;

import android.content.Context;
import android.content.res.Resources;

/**
 * The app's resources as the modules read them.
 */
public class AppResources {
    protected final Context context;

    public AppResources(Context context) {
        this.context = context;
    }

    protected Resources resources() {
        return context.getResources();
    }

    public String getString(int id) {
        return resources().getString(id);
    }

    public String getString(int id, Object... formatArgs) {
        return resources().getString(id, formatArgs);
    }

    public CharSequence getText(int id) {
        return resources().getText(id);
    }

    public boolean getBoolean(int id) {
        return resources().getBoolean(id);
    }

    public int getInteger(int id) {
        return resources().getInteger(id);
    }

    public String[] getStringArray(int id) {
        return resources().getStringArray(id);
    }

    /**
     * Returns 0 when no resource with that name and type exists.
     */
    public int getIdentifier(String name, String defType, String defPackage) {
        return resources().getIdentifier(name, defType, defPackage);
    }

    /**
     * Compares the smallest screen width in dp with 600: a 411 dp wide screen gives false, and an
     * 800 dp one gives true.
     */
    public boolean isTablet() {
        return resources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
