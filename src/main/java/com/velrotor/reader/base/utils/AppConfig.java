package com.velrotor.reader.base.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app config from the asset app_config.json: the navigation (kiosks and tabs) and the
 * settings. Loaded by the Application at start.
 */
public final class AppConfig {
    /**
     * Null until load has run, so getConfig also returns null before then.
     */
    public static Config config;

    private AppConfig() {
    }

    public static Config getConfig() {
        return config;
    }

    public static void load(Context context) {
        try (InputStream in = context.getAssets().open("app_config.json")) {
            // The buffer is sized by available(), and the loop fills it because a single read may
            // return fewer bytes than asked for.
            byte[] bytes = new byte[in.available()];
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            config = new Config(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            // Any read or parse failure becomes an unchecked exception, so the app does not start
            // without a config.
            throw new IllegalStateException("app_config.json cannot be read", e);
        }
    }

    public static final class Config {
        private final JSONObject settings;
        private final Navigation navigation;

        Config(JSONObject json) {
            // A missing settings object becomes an empty one, so getSettings never returns null.
            settings = json.optJSONObject("settings") != null ? json.optJSONObject("settings") : new JSONObject();
            navigation = new Navigation(json.optJSONObject("navigation"));
        }

        public JSONObject getSettings() {
            return settings;
        }

        public Navigation getNavigation() {
            return navigation;
        }
    }

    public static final class Navigation {
        private final JSONArray tabs;
        private final JSONArray applications;

        Navigation(JSONObject json) {
            // A missing navigation, tabs or applications entry becomes an empty array, so getTabs
            // never returns null.
            tabs = json == null || json.optJSONArray("tabs") == null ? new JSONArray() : json.optJSONArray("tabs");
            applications = json == null || json.optJSONArray("applications") == null
                    ? new JSONArray() : json.optJSONArray("applications");
        }

        /**
         * @return the tabs of the other application with this id (opened by an app switch), or null
         */
        public JSONArray getApplicationTabs(String id) {
            for (int i = 0; i < applications.length(); i++) {
                JSONObject application = applications.optJSONObject(i);
                if (application != null && application.optString("id").equals(id)) {
                    // The first application with the id wins. This is null when that application
                    // has no tabs array.
                    return application.optJSONArray("tabs");
                }
            }
            return null;
        }

        /**
         * @return every tab of the navigation, kiosks included
         */
        public JSONArray getTabs() {
            return tabs;
        }

        /**
         * @return the kiosk tab with the given id, or null
         */
        public JSONObject getKiosk(String id) {
            for (int i = 0; i < tabs.length(); i++) {
                JSONObject tab = tabs.optJSONObject(i);
                // The id must not be null. Both the type and the id must match exactly.
                if (tab != null && "kiosk".equals(tab.optString("type")) && id.equals(tab.optString("id"))) {
                    return tab;
                }
            }
            return null;
        }

        /**
         * @return the kiosk the user chose, else the first kiosk of the navigation
         */
        public JSONObject getSelectedKiosk() {
            // When the navigation has no kiosk at all, no tab matches and this returns null.
            return getKiosk(UserConfig.getSelectedKiosk());
        }
    }
}
