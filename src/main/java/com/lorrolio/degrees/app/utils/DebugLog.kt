package com.lorrolio.degrees.app.utils

/**
 * Debug logging of the newer screens, handed on to MyLog (silent unless MyLog.DEBUG_ENABLE).
 */
object DebugLog {

    @JvmStatic
    fun log(tag: String, message: String) {
        MyLog.d(tag, message)
    }
}
