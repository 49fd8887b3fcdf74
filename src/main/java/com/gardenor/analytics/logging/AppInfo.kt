/*
 * Describes the running app for log payloads: the version as versionName#versionCode, the app
 * label and the ANDROID_ID device id. The Context constructor fills all three, so versionName 1.2
 * with versionCode 12 gives "1.2#12".
 */
package com.gardenor.analytics.logging

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.gardenor.kutil.application.applicationName
import com.gardenor.kutil.application.packageInfo

data class AppInfo(
    val version: String,
    val appName: String,
    val deviceId: String?
) {
    @SuppressLint("HardwareIds")
    constructor(context: Context) : this(
        version = context.packageInfo.run { versionName + "#" + versionCode },
        appName = context.applicationName,
        deviceId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (se: SecurityException) {
            null
        }
    )
}
