package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences

class StringSetPrefDelegate<in CC : Any>(
        contextContainerMethod: (CC) -> Context,
        prefsName: String? = null,
        key: String,
        defaultValue: Set<String> = emptySet()
) : SharedPrefDelegate<CC, Set<String>>(contextContainerMethod, prefsName, key, defaultValue) {

    /**
     * Returns defaultValue when the key is absent. The returned set must not be modified.
     */
    override fun getValue(prefs: SharedPreferences): Set<String> = prefs.getStringSet(key, defaultValue)

    /**
     * Writes asynchronously through apply().
     */
    override fun setValue(prefs: SharedPreferences, value: Set<String>) = prefs.edit().putStringSet(key, value).apply()
}
