/*
 * Sends messages to android.util.Log at the chosen level; under Robolectric, tests read them back
 * through ShadowLog.
 */
package util

import android.util.Log

object Logger {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun error(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }
}
