/*
 * Reads and writes sparse arrays on a Parcel as an int count followed by that many key-value
 * pairs, with -1 standing for a null array. Each read function must run at the same position as
 * its matching write, because the pairs are read back in the order they were written.
 */
package com.gardenor.kutil.parcel

import android.annotation.TargetApi
import android.os.Build
import android.os.Parcel
import android.util.LongSparseArray
import android.util.SparseIntArray
import android.util.SparseLongArray

fun Parcel.readSparseIntArray(): SparseIntArray? {
    // A negative count, as written for null, makes takeIf yield null, so the call returns null;
    // for example, the data 2, 4, 10, 6, 20 gives 4→10 and 6→20.
    return readInt().takeIf { it >= 0 }?.let { size ->
        SparseIntArray(size).apply {
            repeat(size) {
                put(readInt(), readInt())
            }
        }
    }
}

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
fun Parcel.readSparseLongArray(): SparseLongArray? {
    return readInt().takeIf { it >= 0 }?.let { size ->
        SparseLongArray(size).apply {
            repeat(size) {
                put(readInt(), readLong())
            }
        }
    }
}

private inline fun <reified T> Parcel.readLongSparseArray(): LongSparseArray<T>? {
    return readInt().takeIf { it >= 0 }?.let { size ->
        LongSparseArray<T>(size).apply {
            repeat(size) {
                // readValue uses T's class loader, which must be able to load the stored value's
                // class, and the result is cast to T.
                put(readLong(), readValue(T::class.java.classLoader) as T)
            }
        }
    }
}

fun Parcel.writeSparseIntArray(array: SparseIntArray?) {
    if (array == null) {
        writeInt(-1)
    } else {
        writeInt(array.size())
        repeat(array.size()) {
            val key = array.keyAt(it)
            val value = array.valueAt(it)
            writeInt(key)
            writeInt(value)
        }
    }
}

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
fun Parcel.writeSparseLongArray(array: SparseLongArray?) {
    if (array == null) {
        writeInt(-1)
    } else {
        writeInt(array.size())
        repeat(array.size()) {
            val key = array.keyAt(it)
            val value = array.valueAt(it)
            writeInt(key)
            writeLong(value)
        }
    }
}

fun Parcel.writeLongSparseArray(array: LongSparseArray<*>?) {
    if (array == null) {
        writeInt(-1)
    } else {
        writeInt(array.size())
        repeat(array.size()) {
            val key = array.keyAt(it)
            val value = array.valueAt(it)
            writeLong(key)
            // writeValue records each value's type along with it, which lets readValue restore the
            // value on the reading side.
            writeValue(value)
        }
    }
}
