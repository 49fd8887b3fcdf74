/*
 * Presents a SparseIntArray as a Sequence of key/value pairs in index order, reading keyAt and
 * valueAt at an index that moves forward on each step.
 */
package com.gardenor.kutil.collection

import android.util.SparseIntArray
import java.util.ConcurrentModificationException

internal class SparseIntArraySequence(private val array: SparseIntArray) : Sequence<IntPair> {
	private inner class SparseArrayIterator : Iterator<IntPair> {
		private var index = 0
		private val size = array.size()

		override fun hasNext(): Boolean = size > index

		override fun next(): IntPair {
			// This only detects a change in size since the iterator was created.
			if (array.size() != size) {
				throw ConcurrentModificationException()
			}
			return (array.keyAt(index) to array.valueAt(index)).also { index++ }
		}
	}

	override fun iterator(): Iterator<IntPair> = SparseArrayIterator()
}
