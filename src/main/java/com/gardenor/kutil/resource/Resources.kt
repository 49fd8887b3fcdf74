/*
 * Looks up Android resources by name and wraps TypedArray access so that the array is recycled
 * once its block returns. Lookups by name fall back to 0 when nothing matches, so callers must
 * treat 0 as "not found".
 */
package com.gardenor.kutil.resource

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Log
import com.gardenor.kutil.primitives.getCachedField

fun Context.getAndroidViewDimen(identifier: String): Int {
    // Searches the framework's "android" package, not the app's. An unknown name yields 0, and
    // getDimensionPixelSize is then skipped.
    val resourceIdentifier = resources.getIdentifier(identifier, "dimen", "android")
    return if (resourceIdentifier == 0) 0 else resources.getDimensionPixelSize(resourceIdentifier)
}

private const val TAG = "ResourceUtil"

/**
 * Reads a static int field by reflection. Returns 0 when the field is absent or the read throws
 * IllegalAccessException.
 */
fun getResourceId(resourceClass: Class<*>, name: String): Int {
    var result = 0
    try {
        val field = resourceClass.getCachedField(name)
        if (field != null) result = field.getInt(null)
    } catch (e: IllegalAccessException) {
        Log.w(TAG, "Unable to find resource with name $name", e)
    }

    return result
}

fun Context.getResourceName(id: Int): String = resources.getResourceEntryName(id)

inline fun <R> TypedArray.use(block: (type: TypedArray) -> R): R {
    val result = block(this)
    recycle()
    return result
}

inline fun <R> Context.useStyledAttributes(set: AttributeSet?, attrs: IntArray, defStyleAttr: Int = 0, defStyleRes: Int = 0, block: (type: TypedArray) -> R): R = obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes).use(block)

inline fun <R> Resources.useTypedArray(arrayId: Int, block: (typedArray: TypedArray) -> R): R = obtainTypedArray(arrayId).use(block)
