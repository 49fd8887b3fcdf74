package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences

/**
 * A missing key reads as defaultValue, which is 0L unless given.
 */
class LongPrefDelegate <CC : Any> (
        contextContainerMethod : CC.() -> Context?,
        prefsName: String? = null,
        key: String,
        defaultValue: Long = 0L)
    : SharedPrefDelegate<CC, Long>(contextContainerMethod, prefsName, key, defaultValue)
{

    override fun SharedPreferences.getValue() : Long =
            getLong(key, defaultValue)


    override fun SharedPreferences.setValue(value: Long?){
        edit().putLong(key, value ?: defaultValue).apply()
    }
}
