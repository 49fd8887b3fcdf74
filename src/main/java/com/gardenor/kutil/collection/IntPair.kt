package com.gardenor.kutil.collection

/**
 * Holds an Int key and a Int value that are not boxed, unlike Pair<Int, Int>.
 */
data class IntPair(val first: Int, val second: Int)
