package com.gardenor.kutil.collection

/**
 * Holds an Int key and a Long value that are not boxed, unlike Pair<Int, Long>.
 */
data class IntLongPair(val first: Int, val second: Long)
