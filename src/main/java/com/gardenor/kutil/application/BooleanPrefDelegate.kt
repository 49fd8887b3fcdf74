/*
 * Binds a boolean SharedPreferences entry to a property through SharedPrefDelegate, reading key
 * with defaultValue as the fallback.
 */
package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences

class BooleanPrefDelegate <CC : Any> (
        contextContainerMethod : CC.() -> Context?,
        prefsName: String? = null,
        key: String,
        defaultValue: Boolean = false)
    : SharedPrefDelegate<CC, Boolean>(contextContainerMethod, prefsName, key, defaultValue)
{

    override fun SharedPreferences.getValue() : Boolean =
            getBoolean(key, defaultValue)


    override fun SharedPreferences.setValue(value: Boolean?){
        // A null value writes defaultValue instead of removing the key, and apply saves
        // asynchronously.
        edit().putBoolean(key, value ?: defaultValue).apply()
    }
}
