package com.velrotor.reader.base.tracking

import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.preferences.UserPreferences

/**
 * A tracking service. TrackingUtilities hands every tracked action to each active tracker; a
 * tracker overrides what it sends.
 */
abstract class AbstractTracker {
    enum class LoginMethod { Subscription, Voucher }

    /** The logged-in user's id, null when logged out. */
    var userId: String? = null
    /**
     * Every tracker starts enabled; TrackingUtilities adds trackers only after the user allowed
     * tracking.
     */
    var trackingEnabled = true

    open fun userLoginChanged() {
        // "uid" comes from the user data saved at login, and is null once clearCredentials has
        // run.
        userId = UserPreferences.instance().getUserDataValue("uid")
    }

    /**
     * By default, reinitializing only reads the user id again.
     */
    open fun reinitialize() {
        userLoginChanged()
    }

    open fun enableTracking(enabled: Boolean) {
        trackingEnabled = enabled
    }

    open fun trackScreenOpening(screenName: String) {}

    open fun trackModuleInteraction(module: String, action: String) {}

    open fun trackLogin(provisional: ProvisionalItem?, method: LoginMethod, success: Boolean) {}

    open fun trackLogout() {}
}
