/*
 * Stores a set of strings as a preference through SharedPrefDelegate, returning defaultValue,
 * which is empty unless given, when the key is absent, and saving asynchronously with apply().
 */
package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences

class StringSetPrefDelegate<in CC : Any>(
        contextContainerMethod: CC.() -> Context?,
        prefsName: String? = null,
        key: String,
        defaultValue: Set<String> = emptySet()
) : SharedPrefDelegate<CC, Set<String>>(contextContainerMethod, prefsName, key, defaultValue) {

    override fun SharedPreferences.getValue(): Set<String>? = getStringSet(key, defaultValue)

    override fun SharedPreferences.setValue(value: Set<String>?) = edit().putStringSet(key, value).apply()
}
