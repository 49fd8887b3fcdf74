package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences

/**
 * A missing key reads as defaultValue, which is false unless given.
 */
class BooleanPrefDelegate <CC : Any> (
        contextContainerMethod : CC.() -> Context?,
        prefsName: String? = null,
        key: String,
        defaultValue: Boolean = false)
    : SharedPrefDelegate<Boolean, CC>(contextContainerMethod, prefsName, key, defaultValue)
{

    override fun getValue(prefs: SharedPreferences) : Boolean =
            prefs.getBoolean(key, defaultValue)


    override fun setValue(prefs: SharedPreferences, value: Boolean){
        // apply() writes to disk asynchronously; reads see the new value immediately.
        prefs.edit().putBoolean(key, value).apply()
    }
}
