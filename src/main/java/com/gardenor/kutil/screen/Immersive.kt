/*
 * Switches an activity between immersive and normal display by editing the decor view's system UI
 * flags and the window's fullscreen flag. Each flag editor reads the current flags into a BitSet,
 * changes only its own bits and writes the value back, so unrelated flags survive. The combined
 * functions edit the system UI flags before the window flag.
 */
package com.gardenor.kutil.screen

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.gardenor.kutil.math.BitSet

fun Activity.setImmersiveMode(fullscreen: Boolean) {
    val decorView = window.decorView
    val uiFlags = BitSet(window.decorView.systemUiVisibility)
    uiFlags.add(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
            View.SYSTEM_UI_FLAG_FULLSCREEN)
    // Immersive flags exist only from KitKat. The sticky variant is chosen when fullscreen is
    // true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        uiFlags.add(
                if (fullscreen) View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                else View.SYSTEM_UI_FLAG_IMMERSIVE)
    }
    decorView.systemUiVisibility = uiFlags.value
}

fun Activity.setFullScreenMode() {
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

fun Activity.setImmersiveFullscreenMode(fullscreen: Boolean) {
    setImmersiveMode(fullscreen)
    setFullScreenMode()
}

fun Activity.unsetImmersiveMode() {
    val decorView = window.decorView
    val uiFlags = BitSet(window.decorView.systemUiVisibility)
    uiFlags.remove(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
            View.SYSTEM_UI_FLAG_FULLSCREEN)
    // Clears both immersive variants, since either one may have been set.
    if (Build.VERSION.SDK_INT >= 19) uiFlags.remove(View.SYSTEM_UI_FLAG_IMMERSIVE, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    decorView.systemUiVisibility = uiFlags.value
}

fun Activity.unsetFullScreenMode() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

fun Activity.unsetImmersiveFullscreenMode() {
    unsetImmersiveMode()
    unsetFullScreenMode()
}
