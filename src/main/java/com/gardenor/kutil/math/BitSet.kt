package com.gardenor.kutil.math

/**
 * A set of bit flags held in an Int.
 */
class BitSet(var value: Int) {

    fun add(vararg flags: Int) {
        flags.forEach { value = value or it }
    }

    fun remove(vararg flags: Int) {
        flags.forEach { value = value and it.inv() }
    }
}
