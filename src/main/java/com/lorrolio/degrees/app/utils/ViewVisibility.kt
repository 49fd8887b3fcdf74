package com.lorrolio.degrees.app.utils

import android.view.View

/**
 * Visibility changes of the newer screens.
 */
object ViewVisibility {

    /**
     * Hides the view and frees its place in the layout.
     */
    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }
}
