package com.velrotor.reader.receivers;

import android.content.Context;

import com.velrotor.reader.base.ContextHolder;

/**
 * The device's registration with the cloud messaging service, as its receiver stored it. This
 * build registers with no push service, so none is stored and the id is empty.
 */
public final class CloudMessagingUtilities {
    /**
     * Never instantiated; the class holds only static members.
     */
    private CloudMessagingUtilities() {
    }

    /**
     * Returns an empty string when no registration id was ever stored.
     */
    public static String getRegistrationId() {
        return ContextHolder.getInstance().getContext()
                .getSharedPreferences("cloud_messaging", Context.MODE_PRIVATE)
                .getString("registration_id", "");
    }
}
