package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences

/**
 * A missing key reads as defaultValue, which is 0f unless given.
 */
class FloatPrefDelegate <CC : Any> (
        contextContainerMethod : CC.() -> Context?,
        prefsName: String? = null,
        key: String,
        defaultValue: Float = 0f)
    : SharedPrefDelegate<CC, Float>(contextContainerMethod, prefsName, key, defaultValue)
{

    override fun SharedPreferences.getValue() : Float =
            getFloat(key, defaultValue)


    override fun SharedPreferences.setValue(value: Float?){
        edit().putFloat(key, value ?: defaultValue).apply()
    }
}
