/*
 * Stores a nullable String preference through SharedPrefDelegate, reading key with defaultValue as
 * fallback and saving each write asynchronously through apply().
 */
package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences

class StringPrefDelegate<in CC : Any>(
        contextContainerMethod: CC.() -> Context?,
        prefsName: String? = null,
        key: String,
        defaultValue: String? = null)
    : SharedPrefDelegate<CC, String?>(contextContainerMethod, prefsName, key, defaultValue) {

    override fun SharedPreferences.getValue(): String? = getString(key, defaultValue)

    override fun SharedPreferences.setValue(value: String?) = edit().putString(key, value).apply()
}
