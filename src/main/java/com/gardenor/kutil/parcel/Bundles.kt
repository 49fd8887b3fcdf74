/*
 * Packs values into an Android Bundle and stores sparse arrays in it as two parallel entries.
 * bundleOf picks a typed put call for each pair from the value's runtime type and throws
 * IllegalArgumentException for anything it cannot place. Each put extension splits a sparse array
 * into a key array under key + KEYS_SUFFIX and a value array under key + VALUES_SUFFIX. The
 * matching get extension reads both arrays back and rebuilds the sparse array by index, so a
 * getter only works on keys written by its matching put.
 */
package com.gardenor.kutil.parcel

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.LongSparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.util.SparseLongArray
import java.io.Serializable

/**
 * When a key is repeated, the later pair overwrites the earlier one, since each put replaces the
 * Bundle entry under that key.
 */
fun bundleOf(vararg params: Pair<String, Any?>): Bundle {
    return Bundle().apply {
        params.forEach { (key, value) ->
            when (value) {
                // The cast picks the Serializable overload, so a null value still creates the key
                // and containsKey reports it.
                null -> putSerializable(key, null as Serializable?)
                is Boolean -> putBoolean(key, value)
                is Byte -> putByte(key, value)
                is Char -> putChar(key, value)
                is Short -> putShort(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Double -> putDouble(key, value)
                is String -> putString(key, value)
                is CharSequence -> putCharSequence(key, value)
                is Parcelable -> putParcelable(key, value)
                is BooleanArray -> putBooleanArray(key, value)
                is ByteArray -> putByteArray(key, value)
                is CharArray -> putCharArray(key, value)
                is DoubleArray -> putDoubleArray(key, value)
                is FloatArray -> putFloatArray(key, value)
                is IntArray -> putIntArray(key, value)
                is LongArray -> putLongArray(key, value)
                is ShortArray -> putShortArray(key, value)
                is Bundle -> putBundle(key, value)
                is Serializable -> putSerializable(key, value)
                is Array<*> -> {
                    when {
                        value.isArrayOf<Parcelable>() -> putParcelableArray(key, value as Array<Parcelable>)
                        value.isArrayOf<CharSequence>() -> putCharSequenceArray(key, value as Array<CharSequence>)
                        value.isArrayOf<String>() -> putStringArray(key, value as Array<String>)
                        else -> throw IllegalArgumentException("Unsupported bundle component (${value.javaClass})")
                    }
                }
                else -> throw IllegalArgumentException("Unsupported bundle component (${value.javaClass})")
            }
        }
    }
}

/**
 * A sparse array stored under "k" occupies "k__keys" and "k__values"; both arrays have the same
 * length, and entry i of one pairs with entry i of the other.
 */
const val VALUES_SUFFIX = "__values"
const val KEYS_SUFFIX = "__keys"

@Suppress("UNCHECKED_CAST")
fun <T : Parcelable> Bundle.getLongSparseArray(key: String): LongSparseArray<T>? {
    // Returns null unless both halves are present, and also when either stored array is null or of
    // the wrong type; the values array must be at least as long as keys, or indexing throws.
    if (!containsKey(key + KEYS_SUFFIX)) return null
    if (!containsKey(key + VALUES_SUFFIX)) return null
    val keys = getLongArray(key + KEYS_SUFFIX)
    val values = getParcelableArray(key + VALUES_SUFFIX)
    if (keys != null && values != null) {
        return LongSparseArray<T>(keys.size).apply {
            repeat(keys.size) {
                // as? T turns any element that is not a T into a null value rather than failing.
                put(keys[it], values[it] as? T)
            }
        }
    } else {
        return null
    }
}

/**
 * Rebuilds with capacity keys.size; for example, keys [3, 9] and values [true, false] give 3→true
 * and 9→false.
 */
fun Bundle.getSparseBooleanArray(key: String): SparseBooleanArray? {
    if (!containsKey(key + KEYS_SUFFIX)) return null
    if (!containsKey(key + VALUES_SUFFIX)) return null
    val keys = getIntArray(key + KEYS_SUFFIX)
    val values = getBooleanArray(key + VALUES_SUFFIX)
    if (keys != null && values != null) {
        return SparseBooleanArray(keys.size).apply {
            repeat(keys.size) {
                put(keys[it], values[it])
            }
        }
    } else {
        return null
    }
}

/**
 * Same scheme with int values; a missing half or a null array gives null rather than an empty
 * array.
 */
fun Bundle.getSparseIntArray(key: String): SparseIntArray? {
    if (!containsKey(key + KEYS_SUFFIX)) return null
    if (!containsKey(key + VALUES_SUFFIX)) return null
    val keys = getIntArray(key + KEYS_SUFFIX)
    val values = getIntArray(key + VALUES_SUFFIX)
    if (keys != null && values != null) {
        return SparseIntArray(keys.size).apply {
            repeat(keys.size) {
                put(keys[it], values[it])
            }
        }
    } else {
        return null
    }
}

/**
 * Keys are ints and values are longs, matching putSparseLongArray; the annotation marks the API
 * level that SparseLongArray needs.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
fun Bundle.getSparseLongArray(key: String): SparseLongArray? {
    if (!containsKey(key + KEYS_SUFFIX)) return null
    if (!containsKey(key + VALUES_SUFFIX)) return null
    val keys = getIntArray(key + KEYS_SUFFIX)
    val values = getLongArray(key + VALUES_SUFFIX)
    if (keys != null && values != null) {
        return SparseLongArray(keys.size).apply {
            repeat(keys.size) {
                put(keys[it], values[it])
            }
        }
    } else {
        return null
    }
}

/**
 * Copies entries in index order, which keyAt keeps ascending, into parallel arrays; a null array
 * writes nothing, so an older pair under the same key is left in place.
 */
private fun <T : Parcelable> Bundle.putLongSparseArray(key: String, array: LongSparseArray<T>?) {
    if (array != null) {
        val keys = LongArray(array.size())
        val values = arrayOfNulls<Parcelable>(array.size())
        repeat(array.size()) {
            val key = array.keyAt(it)
            val value = array.valueAt(it)
            keys[it] = key
            values[it] = value
        }
        putLongArray(key + KEYS_SUFFIX, keys)
        putParcelableArray(key + VALUES_SUFFIX, values)
    }
}

/**
 * For example, {2→true, 7→false} is stored as keys [2, 7] and values [true, false].
 */
fun Bundle.putSparseBooleanArray(key: String, array: SparseBooleanArray?) {
    if (array != null) {
        val keys = IntArray(array.size())
        val values = BooleanArray(array.size())
        repeat(array.size()) {
            val key = array.keyAt(it)
            val value = array.valueAt(it)
            keys[it] = key
            values[it] = value
        }
        putIntArray(key + KEYS_SUFFIX, keys)
        putBooleanArray(key + VALUES_SUFFIX, values)
    }
}

/**
 * A null array writes nothing, so getSparseIntArray returns null unless earlier entries exist.
 */
fun Bundle.putSparseIntArray(key: String, array: SparseIntArray?) {
    if (array != null) {
        val keys = IntArray(array.size())
        val values = IntArray(array.size())
        repeat(array.size()) {
            val key = array.keyAt(it)
            val value = array.valueAt(it)
            keys[it] = key
            values[it] = value
        }
        putIntArray(key + KEYS_SUFFIX, keys)
        putIntArray(key + VALUES_SUFFIX, values)
    }
}

/**
 * Keys go into an int array and values into a long array, the types that getSparseLongArray reads
 * back.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
fun Bundle.putSparseLongArray(key: String, array: SparseLongArray?) {
    if (array != null) {
        val keys = IntArray(array.size())
        val values = LongArray(array.size())
        repeat(array.size()) {
            val key = array.keyAt(it)
            val value = array.valueAt(it)
            keys[it] = key
            values[it] = value
        }
        putIntArray(key + KEYS_SUFFIX, keys)
        putLongArray(key + VALUES_SUFFIX, values)
    }
}
