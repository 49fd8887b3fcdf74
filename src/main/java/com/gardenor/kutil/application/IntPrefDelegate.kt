package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences

/**
 * A missing key reads as defaultValue, which is 0 unless given.
 */
class IntPrefDelegate <CC : Any> (
        contextContainerMethod : CC.() -> Context?,
        prefsName: String? = null,
        key: String,
        defaultValue: Int = 0)
    : SharedPrefDelegate<CC, Int>(contextContainerMethod, prefsName, key, defaultValue)
{

    override fun SharedPreferences.getValue() : Int =
            getInt(key, defaultValue)


    override fun SharedPreferences.setValue(value: Int?){
        edit().putInt(key, value ?: defaultValue).apply()
    }
}
