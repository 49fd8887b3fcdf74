/*
 * Exposes a LongSparseArray as a lazy sequence of key/value pairs, walking its slots in index
 * order, which LongSparseArray keeps sorted by key.
 */
package com.gardenor.kutil.collection

import android.util.LongSparseArray
import java.util.ConcurrentModificationException

internal class LongSparseArraySequence<T>(private val array: LongSparseArray<T>): Sequence<LongObjectPair<out T>> {
    override fun iterator(): Iterator<LongObjectPair<out T>> = SparseArrayIterator()

    private inner class SparseArrayIterator : Iterator<LongObjectPair<out T>> {
        private var index = 0
        // Size is captured when the iterator is created; only a later size change counts as
        // concurrent modification, not a replaced value.
        private val size = array.size()
        override fun hasNext() = size > index

        override fun next(): LongObjectPair<T> {
            if (array.size() != size)
                throw ConcurrentModificationException()
            return array.keyAt(index) to array.valueAt(index).also {
                index++
            }
        }
    }
}
