package com.gardenor.kutil.collection

/**
 * Holds an Int key and a Boolean value that are not boxed, unlike Pair<Int, Boolean>.
 */
data class IntBooleanPair(val first: Int, val second: Boolean)
