/*
 * Holds the active trackers and forwards each tracked event to every one of them in order.
 * setupTrackers adds the Snowplow tracker only when the user allowed tracking, and at most once.
 * clear empties the list; with no trackers, each track call does nothing.
 */
package com.velrotor.reader.base.tracking

import android.content.Context
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.preferences.AppPrefs

/**
 * The active trackers; each tracked action goes to all of them.
 */
object TrackingUtilities {
    private val trackers = mutableListOf<AbstractTracker>()

    /**
     * Returns a copy, so callers cannot change the active list.
     */
    fun getTrackers(): List<AbstractTracker> = trackers.toList()

    /**
     * Activates the trackers when the user allowed tracking.
     */
    fun setupTrackers(context: Context) {
        if (AppPrefs.instance().trackingEnabled && SnowPlowTrackingUtilities !in trackers) {
            trackers.add(SnowPlowTrackingUtilities)
        }
    }

    fun clear() {
        trackers.clear()
    }

    fun userLoginChanged() = trackers.forEach { it.userLoginChanged() }

    fun trackLogout() = trackers.forEach { it.trackLogout() }

    fun trackScreenOpening(screenName: String) = trackers.forEach { it.trackScreenOpening(screenName) }

    fun trackModuleInteraction(module: String, action: String) = trackers.forEach { it.trackModuleInteraction(module, action) }

    fun trackLogin(provisional: ProvisionalItem?, method: AbstractTracker.LoginMethod, success: Boolean) =
        trackers.forEach { it.trackLogin(provisional, method, success) }
}
