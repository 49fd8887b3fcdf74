/*
 * Provides Kotlin property delegates that read and write one key in Android shared preferences.
 * Each delegate gets a Context from the owning object through a supplied function, resolves the
 * preferences once and keeps them for later accesses. A companion cache hands out the
 * SharedPreferences for each file name. Subclasses supply the typed read and write through the two
 * abstract extension functions. Factory functions build delegates for a fixed Context, or for
 * Fragment and View owners.
 */
package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import androidx.fragment.app.Fragment
import com.gardenor.kutil.collection.ContextualSimpleCache
import kotlin.reflect.KProperty

/**
 * CC is contravariant, so a delegate declared for a supertype owner can also serve properties on
 * its subtypes.
 */
abstract class SharedPrefDelegate<in CC, T>(
    private val contextContainerMethod: CC.() -> Context?,
    private val prefFileName: String? = null,
    protected val key: String,
    protected val defaultValue: T
) {

    companion object {
        // A null file name selects the default shared preferences
        private val PREFS_CACHE = ContextualSimpleCache<String?, SharedPreferences>(creator = { context, fileName ->
            if (fileName == null) {
                PreferenceManager.getDefaultSharedPreferences(context)
            } else {
                // MODE_PRIVATE keeps the named file readable only by the calling app.
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            }
        })
    }

    /**
     * Once set, this is never cleared, so later accesses ignore the context of whichever thisRef
     * is passed.
     */
    private var cachedPrefs: SharedPreferences? = null

    /**
     * The lock on the delegate instance keeps concurrent first accesses from running the check and
     * the assignment at the same time.
     */
    @Synchronized
    private fun getSharedPrefs(thisRef: CC): SharedPreferences? {
        // If the context function returns null, this stays null and the lookup is retried on the
        // next access, so a not-yet-attached owner does not fix a failed result.
        if (cachedPrefs == null) {
            cachedPrefs = thisRef.contextContainerMethod()?.let {
                PREFS_CACHE[it, prefFileName]
            }
        }
        return cachedPrefs
    }

    /**
     * The default is returned both when no context is available and when the subclass read yields
     * null. For example, a detached fragment reads back defaultValue.
     */
    open operator fun getValue(thisRef: CC, property: KProperty<*>): T =
        getSharedPrefs(thisRef)?.getValue() ?: defaultValue

    open operator fun setValue(thisRef: CC, property: KProperty<*>, value: T) {
        // With no context the write is silently dropped.
        getSharedPrefs(thisRef)?.setValue(value)
    }

    abstract fun SharedPreferences.getValue(): T?
    abstract fun SharedPreferences.setValue(value: T?)
}

/**
 * Context variants capture the given context in a lambda, so the owner type T is unconstrained.
 */
fun <T : Any> stringPref(context: Context, key: String, default: String? = null, name: String? = null) =
    StringPrefDelegate<T>({ context }, name, key, default)

fun <T : Any> stringSetPref(context: Context, key: String, defaultValue: Set<String> = setOf(), name: String? = null) =
    StringSetPrefDelegate<T>({ context }, name, key, defaultValue)

fun <T : Any> intPref(context: Context, key: String, default: Int = 0, name: String? = null) =
    IntPrefDelegate<T>({ context }, name, key, default)

fun <T : Any> longPref(context: Context, key: String, default: Long = 0L, name: String? = null) =
    LongPrefDelegate<T>({ context }, name, key, default)

fun <T : Any> floatPref(context: Context, key: String, default: Float = 0f, name: String? = null) =
    FloatPrefDelegate<T>({ context }, name, key, default)

fun <T : Any> boolPref(context: Context, key: String, default: Boolean = false, name: String? = null) =
    BooleanPrefDelegate<T>({ context }, name, key, default)

/**
 * Fragment variants read the owner's context at first access, and Fragment::getContext returns
 * null before the fragment is attached.
 */
fun stringPref(fragment: Fragment, key: String, default: String? = null, name: String? = null) =
    StringPrefDelegate<Fragment>(Fragment::getContext, name, key, default)

fun stringSetPref(fragment: Fragment, key: String, defaultValue: Set<String> = setOf(), name: String? = null) =
    StringSetPrefDelegate<Fragment>(Fragment::getContext, name, key, defaultValue)

fun intPref(fragment: Fragment, key: String, default: Int = 0, name: String? = null) =
    IntPrefDelegate<Fragment>(Fragment::getContext, name, key, default)

fun longPref(fragment: Fragment, key: String, default: Long = 0L, name: String? = null) =
    LongPrefDelegate<Fragment>(Fragment::getContext, name, key, default)

fun floatPref(fragment: Fragment, key: String, default: Float = 0f, name: String? = null) =
    FloatPrefDelegate<Fragment>(Fragment::getContext, name, key, default)

fun boolPref(fragment: Fragment, key: String, default: Boolean = false, name: String? = null) =
    BooleanPrefDelegate<Fragment>(Fragment::getContext, name, key, default)

/**
 * View variants take the context from the owning view at first access.
 */
fun stringPref(view: View, key: String, default: String? = null, name: String? = null) =
    StringPrefDelegate<View>(View::getContext, name, key, default)

fun stringSetPref(view: View, key: String, defaultValue: Set<String> = setOf(), name: String? = null) =
    StringSetPrefDelegate<View>(View::getContext, name, key, defaultValue)

fun intPref(view: View, key: String, default: Int = 0, name: String? = null) =
    IntPrefDelegate<View>(View::getContext, name, key, default)

fun longPref(view: View, key: String, default: Long = 0L, name: String? = null) =
    LongPrefDelegate<View>(View::getContext, name, key, default)

fun floatPref(view: View, key: String, default: Float = 0f, name: String? = null) =
    FloatPrefDelegate<View>(View::getContext, name, key, default)

fun boolPref(view: View, key: String, default: Boolean = false, name: String? = null) =
    BooleanPrefDelegate<View>(View::getContext, name, key, default)
