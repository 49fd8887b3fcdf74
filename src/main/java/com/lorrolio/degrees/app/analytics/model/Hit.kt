package com.lorrolio.degrees.app.analytics.model

/**
 * One logged hit: the message with the app and device it comes from. In JSON (HitJsonAdapter)
 * only deviceId may be null.
 */
data class Hit(
    val type: String,
    val version: String,
    val appName: String,
    val deviceId: String?,
    val os: String,
    val message: Message
)
