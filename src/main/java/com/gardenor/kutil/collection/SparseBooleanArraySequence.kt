/*
 * Iterates a SparseBooleanArray as a Sequence of IntBooleanPair, giving each iterator() call a
 * fresh cursor that starts at index 0.
 */
package com.gardenor.kutil.collection

import android.util.SparseBooleanArray
import java.util.ConcurrentModificationException

internal class SparseBooleanArraySequence(private val array: SparseBooleanArray) : Sequence<IntBooleanPair> {
    override fun iterator(): Iterator<IntBooleanPair> = SparseArrayIterator()

    private inner class SparseArrayIterator : Iterator<IntBooleanPair> {
        private var index = 0
        private val size = array.size()

        override fun hasNext(): Boolean = size > index

        override fun next(): IntBooleanPair {
            // Comparing against the size captured at creation detects insertions or removals made
            // between next calls.
            if (array.size() != size) {
                throw ConcurrentModificationException()
            }
            return (array.keyAt(index) to array.valueAt(index++))
        }
    }
}
