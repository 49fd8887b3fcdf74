/*
 * Extension helpers for Android views that set layout size, find views by type among a view's
 * descendants or ancestors, index and iterate a group's children, and read or write margins and
 * single padding sides. Size and margin setters change the existing layout params and then assign
 * them back to the view. Type searches build on the recursiveChildren sequence and the parent
 * chain.
 */
package com.gardenor.kutil.view

import android.view.View
import android.view.ViewGroup

/**
 * Layout params must already be present; assigning them back makes the view apply the new size.
 */
fun View.setHeight(height: Int) {
    val params = layoutParams
    params.height = height
    layoutParams = params
}

fun View.setWidth(width: Int) {
    val params = layoutParams
    params.width = width
    layoutParams = params
}

/**
 * The receiver is tested first, then descendants through recursiveChildren, returning the first
 * match; a non-group that doesn't match yields null.
 */
inline fun <reified V : View> View.findViewByClass(): V? {
    if (this is V) return this

    if (this is ViewGroup) {
        return recursiveChildren.firstOrNull { it is V } as? V
    }

    return null
}

/**
 * A matching receiver comes first in the list, followed by matching descendants in
 * recursiveChildren order.
 */
inline fun <reified V : View> View.findViewsByClass(): List<V> {
    if (this is ViewGroup) {
        val result: MutableList<V> = mutableListOf()
        if (this is V) result += this
        recursiveChildren.filter { it is V }.mapNotNullTo(result) { it as? V }
        return result
    } else {
        return if (this is V) listOf(this) else emptyList()
    }
}

/**
 * The search starts at the receiver itself and stops with null once parent is not a View.
 */
fun <V : View> View.findFirstParentByClass(viewClass: Class<out V>): V? = when {
    viewClass.isInstance(this) -> viewClass.cast(this)
    else -> (parent as? View)?.findFirstParentByClass(viewClass)
}

operator fun ViewGroup.get(index: Int): View = getChildAt(index)

inline fun ViewGroup.forEach(action: (View) -> Unit) {
    for (i in 0 until childCount) {
        action(get(i))
    }
}

inline fun ViewGroup.firstOrNull(predicate: (View) -> Boolean): View? {
    for (i in 0 until childCount) {
        val view = get(i)
        if (predicate(view)) return view
    }
    return null
}

/**
 * indexOfChild returns -1 for anything but a direct child, so nested descendants don't count.
 */
operator fun ViewGroup.contains(child: View): Boolean = indexOfChild(child) != -1

val ViewGroup.children: Sequence<View>
    get() = ViewChildrenSequence(this)

val ViewGroup.recursiveChildren: Sequence<View>
    get() = ViewChildrenRecursiveSequence(this)

val View.leftMargin: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0

/**
 * With no MarginLayoutParams this does nothing, matching the getter's fallback to 0.
 */
inline fun View.setLeftMargin(leftMargin: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        this.leftMargin = leftMargin
    }?.let { layoutParams = it }
}

val View.topMargin: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

inline fun View.setTopMargin(topMargin: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        this.topMargin = topMargin
    }?.let { layoutParams = it }
}

val View.rightMargin: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

inline fun View.setRightMargin(rightMargin: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        this.rightMargin = rightMargin
    }?.let { layoutParams = it }
}

val View.bottomMargin: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

inline fun View.setBottomMargin(bottomMargin: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        this.bottomMargin = bottomMargin
    }?.let { layoutParams = it }
}

/**
 * The setter passes the other three current paddings back unchanged, so only this side moves.
 */
inline var View.leftPadding: Int
    get() = paddingLeft
    set(value) {
        setPadding(value, paddingTop, paddingRight, paddingBottom)
    }

inline var View.topPadding: Int
    get() = paddingTop
    set(value) {
        setPadding(paddingLeft, value, paddingRight, paddingBottom)
    }

inline var View.rightPadding: Int
    get() = paddingRight
    set(value) {
        setPadding(paddingLeft, paddingTop, value, paddingBottom)
    }

inline var View.bottomPadding: Int
    get() = paddingBottom
    set(value) {
        setPadding(paddingLeft, paddingTop, paddingRight, value)
    }
