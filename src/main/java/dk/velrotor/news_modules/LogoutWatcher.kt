package dk.velrotor.news_modules

import androidx.lifecycle.MutableLiveData

/**
 * Tells the open screens that the user signed out.
 */
object LogoutWatcher {
    /**
     * Holds no value until first set; an observer that becomes active gets the latest value.
     */
    val userLoggedOut = MutableLiveData<Boolean>()
}
