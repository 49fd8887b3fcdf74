/*
 * Reports screen size, system bar heights, orientation and a density bucket for a Context. The
 * size comes from the physical display where the API allows it. The bar heights come from
 * framework dimension resources, which read as 0 when absent.
 */
package com.gardenor.kutil.screen

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.TypedValue
import com.gardenor.kutil.application.windowManager
import com.gardenor.kutil.resource.getAndroidViewDimen
import com.gardenor.util.R

val Context.screenWidth get() = screenSize.x

val Context.screenHeight get() = screenSize.y

val Context.screenSize: Point
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    get() {
        val point = Point()
        // From API 17 the real size includes the system bars. Older devices report only the usable
        // area, so both bar heights are added back, e.g. 1184 + 96 + 50 = 1330.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) windowManager.defaultDisplay.getRealSize(point)
        else {
            windowManager.defaultDisplay.getSize(point)
            point.y += navBarHeight
            point.y += statusBarHeight
        }
        return point
    }

val Context.navBarHeight get() = getAndroidViewDimen("navigation_bar_height")

val Context.biggestWidth get() = screenSize.let { Math.max(it.x, it.y) }

val Context.smallestWidth get() = screenSize.let { Math.min(it.x, it.y) }

val Context.statusBarHeight get() = getAndroidViewDimen("status_bar_height")

val Context.toolbarHeight
    get() = TypedValue().run {
        theme.resolveAttribute(R.attr.actionBarSize, this, true)
        TypedValue.complexToDimensionPixelSize(data, resources.displayMetrics)
    }

/**
 * Taken from the window's current visible display frame, so the result depends on the window's
 * state at call time.
 */
fun Activity.getStatusBarHeightWhenRendered() = Rect()
        .apply { window.decorView.getWindowVisibleDisplayFrame(this) }
        .top

const val LDPI = 0
const val MDPI = 1
const val HDPI = 2
const val XHDPI = 3
const val XXHDPI = 4
const val XXXHDPI = 5
const val TV = 6
const val DEFAULT = 7

/**
 * Maps exact densityDpi values onto the constants above, e.g. 420 gives XXHDPI. Any unlisted
 * value, such as 440, falls through to DEFAULT.
 */
val Context.densityType
    get() = resources.displayMetrics.densityDpi.let {
        when (it) {
            120 -> LDPI
            160 -> MDPI
            240 -> HDPI
            280, 320 -> XHDPI
            360, 400, 420, 480 -> XXHDPI
            560, 640 -> XXXHDPI
            213 -> TV
            else -> DEFAULT
        }
    }

val Context.density: Float get() = resources.displayMetrics.density

val Context.isPortrait get() = screenOrientation == Configuration.ORIENTATION_PORTRAIT

val Context.isLandscape get() = screenOrientation == Configuration.ORIENTATION_LANDSCAPE

val Context.screenOrientation get() = resources.configuration.orientation
