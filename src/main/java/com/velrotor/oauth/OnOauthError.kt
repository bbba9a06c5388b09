package com.velrotor.oauth

import androidx.lifecycle.MutableLiveData

/**
 * The outcome of the last OAuth authenticate call; the OAuth log-in screen shows a failed one as a
 * dialog when it opens.
 */
object OnOauthError {
    /**
     * Holds only the latest outcome; a new value replaces the old one.
     */
    val listenerObject = MutableLiveData<OauthError>()
}
