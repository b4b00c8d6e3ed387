/*
 * Sends the id module's messages to Logcat under one fixed tag, at debug, warning or error level.
 */
package com.fenvabex.auid.utils

import android.util.Log

object AuidLog {
    private const val TAG = "fenvabex-auid"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun w(msg: String) {
        Log.w(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
