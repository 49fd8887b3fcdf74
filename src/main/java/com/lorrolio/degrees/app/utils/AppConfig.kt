package com.lorrolio.degrees.app.utils

import androidx.annotation.DrawableRes
import com.lorrolio.degrees.app.R

/**
 * Settings of this build of the app: the logo its splash shows.
 */
class AppConfig private constructor(@DrawableRes private val logo: Int) {

    @DrawableRes
    fun logoResource(): Int = logo

    companion object {
        private val INSTANCE = AppConfig(R.drawable.logo_home)

        @JvmStatic
        fun getInstance(): AppConfig? = INSTANCE
    }
}
