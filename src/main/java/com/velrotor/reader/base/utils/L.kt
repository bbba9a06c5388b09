/*
 * Thin pass-throughs to android.util.Log, one per level, each handing the tag and message on
 * unchanged.
 */
package com.velrotor.reader.base.utils

import android.util.Log

/**
 * The reader's log.
 */
object L {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
