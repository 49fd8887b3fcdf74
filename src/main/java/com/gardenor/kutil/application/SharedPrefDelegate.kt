package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.gardenor.kutil.collection.ContextualSimpleCache
import kotlin.reflect.KProperty

abstract class SharedPrefDelegate<in CC, T>(
    private val contextContainerMethod: CC.() -> Context?,
    private val prefFileName: String? = null,
    protected val key: String,
    protected val defaultValue: T
) {

    companion object {
        // A null file name selects the default shared preferences
        private val PREFS_CACHE = ContextualSimpleCache<String, SharedPreferences>(useApplicationContext = true, onNewItem = { context, fileName ->
            if (fileName == null) {
                PreferenceManager.getDefaultSharedPreferences(context)
            } else {
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            }
        })
    }

    /**
     * Filled on the first successful lookup and then reused for every thisRef, so later receivers'
     * contexts are never consulted.
     */
    private var cachedPrefs: SharedPreferences? = null

    @Synchronized
    private fun getSharedPrefs(thisRef: CC): SharedPreferences? {
        if (cachedPrefs == null) {
            // When the receiver yields no Context, nothing is cached and the lookup is retried on
            // the next access.
            cachedPrefs = thisRef.contextContainerMethod()?.let {
                PREFS_CACHE[it, prefFileName]
            }
        }
        return cachedPrefs
    }

    /**
     * A null read, or no preferences at all, yields defaultValue; writes without preferences are
     * dropped.
     */
    open operator fun getValue(thisRef: CC, property: KProperty<*>): T =
        getSharedPrefs(thisRef)?.getValue() ?: defaultValue

    open operator fun setValue(thisRef: CC, property: KProperty<*>, value: T) {
        getSharedPrefs(thisRef)?.setValue(value)
    }

    abstract fun SharedPreferences.getValue(): T?
    abstract fun SharedPreferences.setValue(value: T?)
}
