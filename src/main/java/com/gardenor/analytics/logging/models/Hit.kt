package com.gardenor.analytics.logging.models

import android.os.Build
import com.gardenor.analytics.logging.Logging
import org.json.JSONObject

/**
 * One logged hit: the log type, the app and device from [Logging.APP_INFO], and the message.
 */
class Hit(private val logType: String) {

    @JvmField
    var message: Message? = null

    fun toJson(): String = JSONObject().apply {
        put("type", logType)
        put("version", Logging.APP_INFO.version)
        put("appName", Logging.APP_INFO.appName)
        putOpt("deviceId", Logging.APP_INFO.deviceId)
        put("os", "Android ${Build.VERSION.RELEASE}")
        putOpt("message", message?.toJsonObject())
    }.toString()
}
