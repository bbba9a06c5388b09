package com.velrotor.reader.base.network;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.utils.Replace;

/**
 * Fills the app's placeholders in URLs from the config: [PLATFORM] and [APP_ID].
 */
public final class URLHelper {
    private URLHelper() {
    }

    /**
     * APP_ID gets the app's package name; PLATFORM always gets "android".
     */
    public static Replace enrichUrl(Replace url) {
        return url.replaceOptional("PLATFORM", "android")
                .replaceOptional("APP_ID", ContextHolder.getInstance().getContext().getPackageName());
    }

    public static String enrichUrl(String url) {
        return enrichUrl(Replace.in(url)).format().toString();
    }
}
