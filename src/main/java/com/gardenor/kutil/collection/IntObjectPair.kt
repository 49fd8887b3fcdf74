/*
 * Pairs a primitive int with an object, with data-class equality and copying.
 */
package com.gardenor.kutil.collection

data class IntObjectPair<T>(val first: Int, val second: T)
