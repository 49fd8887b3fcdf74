package com.gardenor.kutil.view

import android.view.View
import android.view.ViewGroup
import java.util.NoSuchElementException

/**
 * A [Sequence] that returns the whole tree of children views of [ViewGroup]
 */
internal class ViewChildrenRecursiveSequence(private val viewGroup: ViewGroup) : Sequence<View> {

    override fun iterator(): Iterator<View> = RecursiveViewIterator(viewGroup)

    /**
     * An iterator that iterates through all the views ot the given [ViewGroup] and all their children recursively .
     */
    private class RecursiveViewIterator(viewGroup: ViewGroup) : Iterator<View> {

        private val sequences = arrayListOf<Sequence<View>>()
        private var current: Iterator<View>

        init {
            current = viewGroup.children.iterator()
        }

        // Removes and returns the last element, throwing when the list is empty
        private inline fun <T> MutableList<T>.removeLast(): T {
            if (isEmpty()) throw NoSuchElementException()
            return removeAt(size - 1)
        }

        override fun hasNext(): Boolean {
            if (!current.hasNext() && sequences.isNotEmpty()) {
                current = sequences.removeLast().iterator()
            }
            return current.hasNext()
        }

        override fun next(): View {
            if (!hasNext()) throw NoSuchElementException()

            val next = current.next()
            if (next is ViewGroup && next.childCount > 0) {
                sequences += next.children
            }
            return next
        }
    }
}
