package com.gardenor.kutil.view

import android.view.View
import android.view.ViewGroup
import java.util.ConcurrentModificationException
import java.util.NoSuchElementException

/**
 * A [Sequence] of views from a [ViewGroup] children
 *
 * i.e:
 *  val viewGroup: ViewGroup = ......
 *  viewGroup.children.map {
 *      child ->
 *          // Operations
 *  }
 */
internal class ViewChildrenSequence(private val viewGroup: ViewGroup) : Sequence<View> {

    override fun iterator(): Iterator<View> = ViewIterator(viewGroup)

    /**
     * An iterator that iterates through all the children of the given [ViewGroup]
     */
    private class ViewIterator(private val viewGroup: ViewGroup) : Iterator<View> {
        private val count: Int = viewGroup.childCount
        private var index = 0

        private fun checkCount() {
            if (count != viewGroup.childCount) {
                throw ConcurrentModificationException()
            }
        }

        override fun hasNext(): Boolean{
            checkCount()
            return index < count
        }

        override fun next(): View {
            if (hasNext().not()) throw NoSuchElementException()

            return viewGroup[index++]
        }
    }
}
