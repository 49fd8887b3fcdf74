/*
 * Publishes launcher shortcuts that open a URI, keeping dynamic shortcuts within four slots shared
 * with manifest shortcuts, and wraps enabling, disabling and pinning of shortcuts and widgets. A
 * new shortcut takes a numeric id from a process-wide counter, may evict the highest-ranked
 * dynamic shortcut, and launches an intent tagged with an extra that openedByShortcut reads back.
 * Calls needing newer platform APIs do nothing, or return -1 or false, on older devices.
 */
package com.gardenor.kutil.application

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.gardenor.util.R

/**
 * Last id handed out, shared across all contexts in the process; -1 means it has not yet been
 * seeded from the shortcut manager.
 */
private var shortcutIdCounter: Int = -1

private const val MAX_DISPLAYED_SHORTCUTS = 4

private fun getNextShortcutId(context: Context): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
    if (shortcutIdCounter == -1) {
        // Seeds once from the largest numeric dynamic shortcut id, where non-numeric ids count as
        // -1, so ids "3", "7" and "abc" give 8 next and no shortcuts give 0.
        context.shortcutManager
                .dynamicShortcuts
                .asSequence()
                .map { it.id.toIntOrNull() ?: -1 }
                .maxOrNull()
                .also { shortcutIdCounter = it ?: -1 }
    }
    // Returns 0 instead of overflowing once Int.MAX_VALUE is reached
    if (shortcutIdCounter == Int.MAX_VALUE) {
        // The counter stays at Int.MAX_VALUE, so later calls keep returning 0.
        0
    } else {
        ++shortcutIdCounter
    }
} else {
    -1
}

fun getDynamicShortcutIntent(uri: Uri): Intent = Intent(Intent.ACTION_VIEW, uri)
        .putExtra(EXTRA_FROM_APP_SHORTCUT, true)

fun ShortcutManager.getHistoricAppShortcutRank(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
    // Ids numbered by getNextShortcutId are excluded, so two dynamic shortcuts with non-numeric
    // ids give rank 2.
    dynamicShortcuts.count { !TextUtils.isDigitsOnly(it.id) }
} else {
    -1
}

fun Context.addDynamicShortcuts(uri: Uri, icon: Int, label: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Icon needs API 23, but the overload below also requires API 25, so nothing is added
        // before that.
        addDynamicShortcuts(uri, Icon.createWithResource(this, icon), label)
    }
}

fun Context.addDynamicShortcuts(uri: Uri, icon: Icon, shortcutTitle: String?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        val manifestShortcuts = shortcutManager.manifestShortcuts.size
        if (manifestShortcuts < MAX_DISPLAYED_SHORTCUTS) {
            val dynamicShortcuts = shortcutManager.dynamicShortcuts
            // A URI that already has a dynamic shortcut is not added again.
            if (!dynamicShortcuts.any { it.intent?.data == uri }) {
                val nextId = getNextShortcutId(this)
                // With all four slots full, for example one manifest plus three dynamic shortcuts,
                // the dynamic shortcut with the highest rank is removed first.
                if (manifestShortcuts + dynamicShortcuts.size == MAX_DISPLAYED_SHORTCUTS) {
                    if (dynamicShortcuts.size > 1) {
                        dynamicShortcuts.sortBy { it.rank }
                    }
                    shortcutManager.removeDynamicShortcuts(listOf(dynamicShortcuts.last().id))
                }
                val newShortcutTitle = shortcutTitle.takeUnless(String?::isNullOrEmpty) ?: getString(R.string.no_title)
                val shortcutInfo = ShortcutInfo.Builder(this, nextId.toString())
                        .setShortLabel(newShortcutTitle)
                        .setLongLabel(newShortcutTitle)
                        .setRank(shortcutManager.getHistoricAppShortcutRank())
                        .setIcon(icon)
                        .setIntent(getDynamicShortcutIntent(uri))
                        .build()
                shortcutManager.addDynamicShortcuts(listOf(shortcutInfo))
            }
        }
    }
}

fun Context.disableShortcut(shortcutId: String) = disableShortcuts(listOf(shortcutId))

fun Context.disableShortcuts(shortcutIds: List<String>) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        shortcutManager.disableShortcuts(shortcutIds)
    }
}

fun Context.enableShortcut(shortcutId: String) = enableShortcuts(listOf(shortcutId))

fun Context.enableShortcuts(shortcutIds: List<String>) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        shortcutManager.enableShortcuts(shortcutIds)
    }
}

fun Context.requestPinShortcut(shortcutId: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && shortcutManager.isRequestPinShortcutSupported) {
        // Only the id is set, and the broadcast carries the manager's result intent back once
        // pinning completes.
        val info = ShortcutInfo.Builder(this, shortcutId).build()
        val intent = PendingIntent.getBroadcast(this, 0, shortcutManager.createShortcutResultIntent(info), PendingIntent.FLAG_IMMUTABLE)
        shortcutManager.requestPinShortcut(info, intent.intentSender)
    }
}

private const val EXTRA_FROM_APP_SHORTCUT = "android_app_shortcut"

val Intent.openedByShortcut: Boolean get() = getBooleanExtra(EXTRA_FROM_APP_SHORTCUT, false)

/**
 * Asks the launcher to pin a widget whose provider is T; true only when pinning is supported and
 * the request is accepted.
 */
private inline fun <reified T> requestPinAddWidget(context: Context): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.appWidgetManager.let {
            return it.isRequestPinAppWidgetSupported
                    && it.requestPinAppWidget(ComponentName(context, T::class.java), null, null)
        }
    }
    return false
}
