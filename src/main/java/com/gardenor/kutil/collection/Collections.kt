package com.gardenor.kutil.collection

import java.util.Collections

/**
 * An empty call gives emptyList() and a single list is returned as the same instance, not copied.
 * Duplicates are kept.
 */
fun <T> concat(vararg lists: List<T>): List<T> = when (lists.size) {
    0 -> emptyList()
    1 -> lists[0]
    else -> {
        val result = ArrayList<T>()
        for (list in lists)
            result += list
        result
    }
}

/**
 * Wraps the array with asList() and does not copy it. For example, 5 elements with size 2 give
 * [[0,1],[2,3],[4]].
 */
fun <T> Array<T>.cut(size: Int): List<List<T>> = asList().cut(size)

/**
 * @return a list with unique elements
 */
fun <T> merge(vararg lists: List<T>): List<T> = when (lists.size) {
    0 -> emptyList()
    1 -> lists[0]
    else -> {
        // LinkedHashSet keeps the first occurrence of each element in input order. A single list
        // is returned as passed.
        val result = LinkedHashSet<T>()
        for (list in lists)
            result += list
        result.toList()
    }
}

/**
 * The wrapper locks only calls made through it. Iterating it still needs synchronized(wrapper),
 * and writes through the original collection bypass the lock.
 */
fun <T> Collection<T>.toConcurrent() = Collections.synchronizedCollection(this)

/**
 * Splits the list into consecutive chunks of [size] elements; the whole list is returned as a single chunk
 * when [size] is 0 or larger than the list.
 */
fun <T> List<T>.cut(size: Int): List<List<T>> =
        if (size == 0 || size > this.size) listOf(this) else
            withIndex()
                    .groupBy { (index, _) -> index / size }
                    .map { (_, indexes) -> indexes.map { (_, element) -> element } }

fun <T> List<T>.toConcurrent() = Collections.synchronizedList(this)

fun <T> Set<T>.toConcurrent() = Collections.synchronizedSet(this)

fun <K, V> MutableMap<K, V>.toConcurrent() = Collections.synchronizedMap(this)

/**
 * From a specific list, return an optimized list according to the list size and its elements.
 */
private fun <T> optimizeReadOnlyList(list: List<T>) = when (list.size) {
    0 -> emptyList()
    1 -> listOf(list[0])
    else -> list
}
