/*
 * Pairs a primitive long with an object, with data-class equality and copying.
 */
package com.gardenor.kutil.collection

data class LongObjectPair<T>(val first: Long, val second: T)
