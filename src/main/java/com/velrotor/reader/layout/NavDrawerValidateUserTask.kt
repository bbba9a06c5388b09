package com.velrotor.reader.layout

import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import kotlinx.coroutines.launch

/**
 * Checks the saved log-in for a drawer item while the spinner shows: with access the item opens,
 * without it the item's no-access handling runs, a failure shows its message.
 */
class NavDrawerValidateUserTask(private val activity: BaseActivity, private val navDrawerItem: NavDrawerItemLayout) {
    fun execute() {
        // The spinner shows before the check, so the item cannot seem idle.
        activity.setSpinnerState(true)
        // The coroutine runs on the activity's lifecycle scope and main thread, so the item can
        // open screens.
        activity.lifecycleScope.launch {
            try {
                val response = GenericComponentWrapper.getGenericComponent(activity.application)
                    .authenticateManager().validateUserWithSavedCredentials()
                if (response.accessGranted) {
                    // The item opens only when the saved log-in grants access.
                    navDrawerItem.startActivity()
                } else {
                    navDrawerItem.handleValidationNoAccess()
                }
            } catch (e: Exception) {
                // Any failure of the check goes to the shared error handling.
                handleValidateUserError(e, activity, navDrawerItem)
            } finally {
                // The spinner is turned off on success and on failure alike.
                activity.setSpinnerState(false)
            }
        }
    }
}
