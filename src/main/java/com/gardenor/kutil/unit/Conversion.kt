package com.gardenor.kutil.unit

import android.content.Context

/**
 * Convert Dp to Pixel
 */
fun Context.dpToPx(dp: Float): Int {
    val scale = resources.displayMetrics.density
    return (dp * scale).toInt()
}

/**
 * Convert Pixel to Dp
 */
fun Context.pxToDp(px : Int) : Float {
    return px / resources.displayMetrics.density
}

/**
 * Return Pixel to Sp
 */
fun Context.pxToSp(px : Int) : Float {
    return px / resources.displayMetrics.scaledDensity
}

/**
 * Convert Sp to Pixel
 */
fun Context.spToPx(sp: Float): Int {
    val density = resources.displayMetrics.scaledDensity
    return (sp * density).toInt()
}
