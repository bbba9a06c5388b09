package com.velrotor.reader.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.model.config.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's choice of kiosk and of a region within it.
 */
public final class UserConfig {
    private static final String PREF_NAME = "user_config";

    private UserConfig() {
    }

    private static SharedPreferences preferences() {
        return ContextHolder.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the id of the chosen kiosk, else of the first kiosk in the navigation
     */
    public static String getSelectedKiosk() {
        // A stored id is returned as it is, without checking it against the navigation.
        String selected = preferences().getString("selected_kiosk", null);
        if (selected != null) {
            return selected;
        }
        // Needs AppConfig.load to have run, or the config is null here.
        JSONArray tabs = AppConfig.getConfig().getNavigation().getTabs();
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tab = tabs.optJSONObject(i);
            if (tab != null && "kiosk".equals(tab.optString("type"))) {
                return tab.optString("id");
            }
        }
        // Reached only when the navigation has no kiosk tab.
        return "";
    }

    public static void setSelectedKiosk(String kioskId) {
        preferences().edit().putString("selected_kiosk", kioskId).apply();
    }

    /**
     * @return the id of the region chosen in the kiosk, 0 when none was chosen
     */
    public static int getSelectedRegion(String kioskId) {
        // One key per kiosk, e.g. "selected_region_" plus the kiosk id. Zero means none, so region
        // ids must be positive.
        return preferences().getInt("selected_region_" + kioskId, 0);
    }

    public static void setSelectedRegion(String kioskId, int regionId) {
        preferences().edit().putInt("selected_region_" + kioskId, regionId).apply();
    }

    /**
     * @return the publication titles of the kiosk: those of the chosen region when the kiosk has
     * one, else the kiosk's own
     */
    public static String[] getTitles(String kioskId) {
        // An unknown kiosk gives no titles.
        JSONObject kiosk = AppConfig.getConfig().getNavigation().getKiosk(kioskId);
        if (kiosk == null) {
            return new String[0];
        }
        JSONArray titles = kiosk.optJSONArray("titles");
        JSONArray regions = kiosk.optJSONArray("regions");
        int regionId = getSelectedRegion(kioskId);
        // With no regions or no chosen region, the kiosk's own titles are used.
        if (regions != null && regionId > 0) {
            for (int i = 0; i < regions.length(); i++) {
                JSONObject region = regions.optJSONObject(i);
                if (region != null && region.optInt("id") == regionId) {
                    // The loop does not stop at a match, so the last region with the id wins. A
                    // matching region without titles leaves titles null.
                    titles = region.optJSONArray("titles");
                }
            }
        }
        return JSONHelper.toStringArray(titles);
    }
}
