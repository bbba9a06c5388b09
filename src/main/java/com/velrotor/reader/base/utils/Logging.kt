package com.velrotor.reader.base.utils

import android.util.Log

/**
 * Logs under the tag given, or under the simple class name of the object given.
 */
object Logging {
    /**
     * A String is used as the tag itself; any other object gives its class's simple name.
     */
    private fun tag(tag: Any): String = tag as? String ?: tag.javaClass.simpleName

    fun debug(tag: Any, message: String) {
        Log.d(tag(tag), message)
    }

    fun error(tag: Any, message: String, error: Throwable) {
        Log.e(tag(tag), message, error)
    }
}
