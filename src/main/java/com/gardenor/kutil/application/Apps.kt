/*
 * Context extension helpers that read this package's metadata, classify the current launch, choose
 * a cache directory, resolve intents and open other apps or the Play Store. The launch
 * classification is computed once per process into APP_START. It also stores the current
 * versionCode under lastAppVersion in the default shared preferences, where the next process reads
 * it.
 */
package com.gardenor.kutil.application

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager
import androidx.core.content.ContextCompat
import androidx.core.os.EnvironmentCompat
import com.gardenor.kutil.compat.availableSpace
import java.io.File

/**
 * These are the results of appStart, and UNKNOWN also marks APP_START as not yet computed.
 */
const val UNKNOWN = -1
const val FIRST_TIME = 0
const val FIRST_TIME_VERSION = 1
const val NORMAL = 2
private const val LAST_APP_VERSION = "lastAppVersion"
private const val PACKAGE_NAME_PARAM = "id"
private const val REFERRER_PARAM = "referrer"

val Context.versionCode: Int
    get() = packageInfo.versionCode

val Context.packageInfo : PackageInfo
    get() = packageManager.getPackageInfo(packageName, 0)

val Context.longVersionCode: Long
    get() = packageInfo.longVersionCode

/**
 * Checks the permissions that this package requests in its manifest; a null permission array gives
 * false.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun Context.declaresPermission(permission: String) : Boolean =
        packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)?.requestedPermissions?.any{ it == permission } ?: false

/**
 * Picks the mounted external cache directory with the most free space, and a directory whose space
 * can't be read ranks last. When none qualifies, it returns the internal cacheDir, or null when
 * fallback is false.
 */
fun Context.findBestCacheDir(fallback: Boolean = true): File? =
        ContextCompat.getExternalCacheDirs(this).asSequence()
                .filterNotNull()
                .filter { EnvironmentCompat.getStorageState(it) == Environment.MEDIA_MOUNTED }
                .maxByOrNull {
                    try {
                        it.availableSpace
                    } catch (e: Exception) {
                        Long.MIN_VALUE
                    }
                } ?: if (fallback) this.cacheDir else null

val Context.appStart: Int
    get() {
        if (APP_START == UNKNOWN) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val lastVersion = prefs.getInt(LAST_APP_VERSION, -1)
            val currentVersion: Int = this.versionCode
            // Example: a stored 5 with a current 7 gives FIRST_TIME_VERSION. No stored value on a
            // never-updated install gives FIRST_TIME. No stored value after an update also gives
            // FIRST_TIME_VERSION, since -1 is below a positive versionCode.
            APP_START = when {
                lastVersion == -1 && isFirstInstall() -> FIRST_TIME
                lastVersion < currentVersion -> FIRST_TIME_VERSION
                else -> NORMAL
            }
            // The version is written after classification, so later reads in the same process
            // still return the cached result, not NORMAL.
            prefs.edit().putInt(LAST_APP_VERSION, currentVersion).apply()
        }
        return APP_START
    }

private var APP_START = UNKNOWN


val Context.applicationName : String
    get() = getString(applicationInfo.labelRes)

val Context.isFirstLaunch: Boolean
    get() = appStart == FIRST_TIME

/**
 * A null intent yields an empty list, so canOpen and isIntentAvailable return false for it.
 */
fun Context.getOpeningActivities(intent: Intent?): List<ResolveInfo> = intent?.let{
    packageManager.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY)
} ?: emptyList()

fun Context.canOpen(intent: Intent?) : Boolean = getOpeningActivities(intent).isNotEmpty()

fun Context.isIntentAvailable(intent: Intent?) : Boolean = getOpeningActivities(intent).isNotEmpty()


/**
 * Equal install and update times mean the app has not been updated since it was installed.
 */
fun Context.isFirstInstall(): Boolean =
        try {
            with(packageInfo) {
                firstInstallTime == lastUpdateTime
            }
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

fun Context.getVersionName(): String {
    return packageInfo.versionName!!
}

fun Context.isCurrentApp(packageName: String): Boolean {
    return this.packageName == packageName
}

fun Context.isAppInstalled(packageName: String): Boolean = try{
    packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null
} catch (ex: PackageManager.NameNotFoundException) {
    false
}

/**
 * Returns false when the package has no launch intent or no activity accepts it.
 */
fun Context.launchApp(packageName: String): Boolean = try {
    val intent = packageManager.getLaunchIntentForPackage(packageName)
    if (intent != null) {
        startActivity(intent)
        true
    } else
        false
} catch (e: ActivityNotFoundException) {
    false
}

// open PlayStore, falling back to the web page when no market app can handle it
fun Context.launchPlaystore(packageName: String, parameters: CampaignParameters? = null) {
    try {
        launchPlaystore(packageName, parameters, MARKET_URI)
    } catch (e: ActivityNotFoundException) {
        launchPlaystore(packageName, parameters, MARKET_WEB_URI)
    }
}

/**
 * appendQueryParameter encodes the referrer string, so its & and = separators stay inside the
 * single referrer value. A CampaignParameters with all fields null still adds an empty referrer.
 */
private fun Context.launchPlaystore(packageName: String, parameters: CampaignParameters?, uri: Uri) {
    val builder = uri.buildUpon().appendQueryParameter(PACKAGE_NAME_PARAM, packageName)
    parameters?.toParams()?.let {
        builder.appendQueryParameter(REFERRER_PARAM, it)
    }

    startActivity(Intent(Intent.ACTION_VIEW, builder.build()))
}

private val MARKET_URI = Uri.parse("market://details")
private val MARKET_WEB_URI = Uri.parse("https://play.google.com/store/apps/details")
