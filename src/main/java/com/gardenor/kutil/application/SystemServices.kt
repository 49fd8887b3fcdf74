package com.gardenor.kutil.application

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.pm.ShortcutManager
import android.view.WindowManager
import androidx.annotation.RequiresApi

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * The launcher shortcut service exists from API 25 (N_MR1).
 */
val Context.shortcutManager: ShortcutManager
    @RequiresApi(25)
    get() = getSystemService(ShortcutManager::class.java)!!

val Context.appWidgetManager: AppWidgetManager
    get() = AppWidgetManager.getInstance(this)
