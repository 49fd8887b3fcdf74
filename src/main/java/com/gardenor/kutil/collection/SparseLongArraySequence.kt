/*
 * Presents a SparseLongArray as a Sequence of int key and long value pairs in index order, reading
 * keyAt and valueAt at an index that moves forward on each step.
 */
package com.gardenor.kutil.collection

import android.util.SparseLongArray
import java.util.ConcurrentModificationException

internal class SparseLongArraySequence(private val array: SparseLongArray) : Sequence<IntLongPair> {
	private inner class SparseArrayIterator : Iterator<IntLongPair> {
		private var index = 0
		private val size = array.size()

		override fun hasNext(): Boolean = size > index

		override fun next(): IntLongPair {
			// This compares against the size captured when the iterator was made, so edits that
			// keep the same size are not detected.
			if (array.size() != size) {
				throw ConcurrentModificationException()
			}
			return (array.keyAt(index) to array.valueAt(index)).also { index++ }
		}
	}
	override fun iterator(): Iterator<IntLongPair> = SparseArrayIterator()
}
