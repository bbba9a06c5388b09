package com.prirovan.connector.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * What the connector keeps about the user and this device, in its own preferences: the tickets and
 * session ids of the sign-in steps, the user id, the device id and the device's tracking id.
 */
public class UserModel {
    private static final String PREF_NAME = "c1_connector_user";
    private static final String LOGIN_TICKET = "login_ticket";
    private static final String SESSION_ID = "session_id";
    private static final String USER_ID = "user_id";
    private static final String SERVICE_TICKET = "service_ticket";
    private static final String SESSION_SERVICE_ID = "session_service_id";
    private static final String TRACKING_ID = "tracking_id";
    private static final String DEVICE_ID = "device_id";

    private final SharedPreferences preferences;

    public UserModel(Context context) {
        // Instances opened with the same name share one preferences object, so an instance need
        // not be kept.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // Missing keys read as "", never null; callers test isEmpty().
        return preferences.getString(key, "");
    }

    private void set(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so the next read
        // already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public String getLoginTicket() {
        return get(LOGIN_TICKET);
    }

    public void setLoginTicket(String loginTicket) {
        set(LOGIN_TICKET, loginTicket);
    }

    /** The global session's id. */
    public String getSessionId() {
        return get(SESSION_ID);
    }

    public void setSessionId(String sessionId) {
        set(SESSION_ID, sessionId);
    }

    public String getUserId() {
        return get(USER_ID);
    }

    public void setUserId(String userId) {
        set(USER_ID, userId);
    }

    public String getServiceTicket() {
        return get(SERVICE_TICKET);
    }

    public void setServiceTicket(String serviceTicket) {
        set(SERVICE_TICKET, serviceTicket);
    }

    public String getSessionServiceId() {
        return get(SESSION_SERVICE_ID);
    }

    public void setSessionServiceId(String sessionServiceId) {
        set(SESSION_SERVICE_ID, sessionServiceId);
    }

    public String getTrackingId() {
        return get(TRACKING_ID);
    }

    public void setTrackingId(String trackingId) {
        set(TRACKING_ID, trackingId);
    }

    /** This device's id, made once. */
    public String getDeviceId() {
        String id = get(DEVICE_ID);
        // Made on first use and kept from then on; clearSessions leaves it.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            set(DEVICE_ID, id);
        }
        return id;
    }

    /** Forgets the sessions once the global session ended; the device keeps its ids. */
    public void clearSessions() {
        // User id, tracking id and device id survive, so the device needs no new registration.
        preferences.edit().remove(LOGIN_TICKET).remove(SESSION_ID).remove(SERVICE_TICKET)
                .remove(SESSION_SERVICE_ID).apply();
    }
}
