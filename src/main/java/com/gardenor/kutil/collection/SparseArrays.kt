/*
 * Extension functions that build Android sparse arrays from arrays, iterables and sequences, and
 * that walk, test and merge existing sparse arrays. Builders put one entry per element, so when a
 * key repeats, the last element's value wins. Every forEach delegates to the matching
 * forEachIndexed, which reads keyAt and valueAt for indices 0 until size(). The functions all, any
 * and addAll are built on forEach, and the infix to overloads create the typed pairs that
 * transforms return.
 */
package com.gardenor.kutil.collection

import android.util.LongSparseArray
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.util.SparseLongArray

/**
 * Presizes to the element count, then puts each pair's first as key and second as value; pairs 1
 * to "a" and 1 to "b" leave only key 1 mapped to "b".
 */
inline fun <T, V> Array<T>.sparseAssociate(transform: (T) -> IntObjectPair<V>): SparseArray<V> {
    val array = SparseArray<V>(this.size)
    for (element in this) {
        val pair = transform(element)
        array.put(pair.first, pair.second)
    }
    return array
}

inline fun <T, V> Array<T>.longSparseAssociate(transform: (T) -> LongObjectPair<V>): LongSparseArray<V> {
    val array = LongSparseArray<V>(size)
    for (element in this) {
        val pair = transform(element)
        array.put(pair.first, pair.second)
    }
    return array
}

/**
 * Iterable and Sequence sources have no known size, so the array starts at default capacity and
 * grows on put; inside apply, this@longSparseAssociate names the source because plain this is the
 * new array.
 */
inline fun <T, V> Iterable<T>.longSparseAssociate(transform: (T) -> LongObjectPair<V>): LongSparseArray<V> {
    return LongSparseArray<V>().apply {
        for (element in this@longSparseAssociate) {
            val pair = transform(element)
            put(pair.first, pair.second)
        }
    }
}

inline fun <T, V> Sequence<T>.longSparseAssociate(transform: (T) -> LongObjectPair<V>): LongSparseArray<V> {
    return LongSparseArray<V>().apply {
        for (element in this@longSparseAssociate) {
            val pair = transform(element)
            put(pair.first, pair.second)
        }
    }
}

/**
 * Declarations in this package outrank the standard library's default-imported generic to, so here
 * Int to value yields IntObjectPair instead of kotlin.Pair.
 */
inline infix fun <T> Int.to(value: T): IntObjectPair<T> = IntObjectPair(this, value)

inline infix fun <T> Long.to(value: T): LongObjectPair<T> = LongObjectPair(this, value)
/**
 * For Int receivers these non-generic overloads are more specific than the generic one, so 3 to 7L
 * builds IntLongPair, 3 to 7 builds IntPair and 3 to true builds IntBooleanPair.
 */
inline infix fun Int.to(value: Long): IntLongPair = IntLongPair(this, value)
inline infix fun Int.to(value: Int): IntPair = IntPair(this, value)
inline infix fun Int.to(value: Boolean): IntBooleanPair = IntBooleanPair(this, value)

/**
 * Being inline, this lets a return inside the caller's lambda leave the caller itself, which all
 * and any rely on.
 */
inline fun <T> SparseArray<T>.forEach(action: (key: Int, value: T) -> Unit) {
    forEachIndexed { _: Int, key: Int, value: T -> action(key, value) }
}

/**
 * Indices follow ascending key order because SparseArray keeps its keys sorted; the range end is
 * read from size() once, before the first action.
 */
inline fun <T> SparseArray<T>.forEachIndexed(action: (index: Int, key: Int, value: T) -> Unit) {
    for (i in 0 until this.size()) {
        val key = this.keyAt(i)
        val value = this.valueAt(i)
        action(i, key, value)
    }
}

fun <T> SparseArray<T>.asSequence(): Sequence<IntObjectPair<out T>> {
    return SparseArraySequence(this)
}

/**
 * The return false inside the inlined forEach lambda exits all at the first failing entry; an
 * empty array yields true without calling predicate.
 */
fun <T> SparseArray<T>.all(predicate: (key: Int, value: T) -> Boolean): Boolean {
    forEach { key, value ->
        if (!predicate(key, value)) {
            return false
        }
    }
    return true
}

/**
 * Returns true at the first match and false when nothing matches, including for an empty array.
 */
fun <T> SparseArray<T>.any(predicate: (key: Int, value: T) -> Boolean): Boolean {
    forEach { key, value ->
        if (predicate(key, value)) {
            return true
        }
    }
    return false
}

/**
 * Puts each entry of the argument into the receiver in ascending key order; a key present in both
 * ends up with the argument's value.
 */
fun <T> SparseArray<T>.addAll(array: SparseArray<out T>) {
    array.forEach { key, value ->
        put(key, value)
    }
}

/**
 * Long-keyed variant: the callback gets the 64-bit key while the index stays an Int.
 */
inline fun <T> LongSparseArray<T>.forEach(action: (key: Long, value: T) -> Unit) {
    forEachIndexed { _: Int, key: Long, value: T -> action(key, value) }
}

inline fun <T> LongSparseArray<T>.forEachIndexed(action: (index: Int, key: Long, value: T) -> Unit) {
    for (i in 0 until this.size()) {
        val key = this.keyAt(i)
        val value = this.valueAt(i)
        action(i, key, value)
    }
}

fun <T> LongSparseArray<T>.asSequence(): Sequence<LongObjectPair<out T>> {
    return LongSparseArraySequence(this)
}

fun <T> LongSparseArray<T>.all(predicate: (key: Long, value: T) -> Boolean): Boolean {
    forEach { key, value ->
        if (!predicate(key, value)) {
            return false
        }
    }
    return true
}

fun <T> LongSparseArray<T>.any(predicate: (key: Long, value: T) -> Boolean): Boolean {
    forEach { key, value ->
        if (predicate(key, value)) {
            return true
        }
    }
    return false
}

fun <T> LongSparseArray<T>.addAll(array: LongSparseArray<out T>) {
    array.forEach { key, value ->
        put(key, value)
    }
}

/**
 * Stores each element under its selected key; keying listOf("a", "bb", "cc") by length maps 1 to
 * "a" and 2 to "cc", since "cc" overwrites "bb".
 */
inline fun <T> Iterable<T>.sparseAssociateBy(keySelector: (T) -> Int): SparseArray<T> {
    val array = SparseArray<T>()
    for (element in this) {
        array.put(keySelector(element), element)
    }
    return array
}

inline fun <T> Sequence<T>.sparseAssociateBy(keySelector: (T) -> Int): SparseArray<T> {
    val array = SparseArray<T>()
    for (element in this) {
        array.put(keySelector(element), element)
    }
    return array
}

/**
 * Capacity is the array length even though duplicate keys leave fewer entries.
 */
inline fun <T> Array<T>.sparseAssociateBy(keySelector: (T) -> Int): SparseArray<T> {
    val array = SparseArray<T>(size)
    for (element in this) {
        array.put(keySelector(element), element)
    }
    return array
}

inline fun <T> Iterable<T>.longSparseAssociateBy(keySelector: (T) -> Long): LongSparseArray<T> {
    val array = LongSparseArray<T>()
    for (element in this) {
        array.put(keySelector(element), element)
    }
    return array
}

inline fun <T> Sequence<T>.longSparseAssociateBy(keySelector: (T) -> Long): LongSparseArray<T> {
    val array = LongSparseArray<T>()
    for (element in this) {
        array.put(keySelector(element), element)
    }
    return array
}

inline fun <T> Array<T>.longSparseAssociateBy(keySelector: (T) -> Long): LongSparseArray<T> {
    val array = LongSparseArray<T>(size)
    for (element in this) {
        array.put(keySelector(element), element)
    }
    return array
}

/**
 * SparseBooleanArray, SparseIntArray and SparseLongArray are classes unrelated to SparseArray, so
 * each needs its own forEach; the keys stay Int and only the value type differs.
 */
inline fun SparseBooleanArray.forEach(action: (key: Int, value: Boolean) -> Unit) {
    forEachIndexed { _: Int, key: Int, value: Boolean -> action(key, value) }
}

inline fun SparseIntArray.forEach(action: (key: Int, value: Int) -> Unit) {
    forEachIndexed { _: Int, key: Int, value: Int -> action(key, value) }
}

inline fun SparseLongArray.forEach(action: (key: Int, value: Long) -> Unit) {
    forEachIndexed { _: Int, key: Int, value: Long -> action(key, value) }
}

inline fun SparseBooleanArray.forEachIndexed(action: (index: Int, key: Int, value: Boolean) -> Unit) {
    for (i in 0 until this.size()) {
        val key = this.keyAt(i)
        val value = this.valueAt(i)
        action(i, key, value)
    }
}

inline fun SparseIntArray.forEachIndexed(action: (index: Int, key: Int, value: Int) -> Unit) {
    for (i in 0 until this.size()) {
        val key = this.keyAt(i)
        val value = this.valueAt(i)
        action(i, key, value)
    }
}

inline fun SparseLongArray.forEachIndexed(action: (index: Int, key: Int, value: Long) -> Unit) {
    for (i in 0 until this.size()) {
        val key = this.keyAt(i)
        val value = this.valueAt(i)
        action(i, key, value)
    }
}

/**
 * The sequence's iterator throws ConcurrentModificationException from next if the array's size
 * changes after the iterator was created.
 */
fun SparseBooleanArray.asSequence(): Sequence<IntBooleanPair> {
    return SparseBooleanArraySequence(this)
}

fun SparseIntArray.asSequence(): Sequence<IntPair> {
    return SparseIntArraySequence(this)
}

fun SparseLongArray.asSequence(): Sequence<IntLongPair> {
    return SparseLongArraySequence(this)
}

/**
 * Short-circuits like the SparseArray version; an empty array returns true.
 */
fun SparseBooleanArray.all(predicate: (key: Int, value: Boolean) -> Boolean): Boolean {
    forEach { key, value ->
        if (!predicate(key, value)) {
            return false
        }
    }
    return true
}

fun SparseIntArray.all(predicate: (key: Int, value: Int) -> Boolean): Boolean {
    forEach { key, value ->
        if (!predicate(key, value)) {
            return false
        }
    }
    return true
}

fun SparseLongArray.all(predicate: (key: Int, value: Long) -> Boolean): Boolean {
    forEach { key, value ->
        if (!predicate(key, value)) {
            return false
        }
    }
    return true
}

fun SparseBooleanArray.any(predicate: (key: Int, value: Boolean) -> Boolean): Boolean {
    forEach { key, value ->
        if (predicate(key, value)) {
            return true
        }
    }
    return false
}

fun SparseIntArray.any(predicate: (key: Int, value: Int) -> Boolean): Boolean {
    forEach { key, value ->
        if (predicate(key, value)) {
            return true
        }
    }
    return false
}

fun SparseLongArray.any(predicate: (key: Int, value: Long) -> Boolean): Boolean {
    forEach { key, value ->
        if (predicate(key, value)) {
            return true
        }
    }
    return false
}

/**
 * For a key present in both arrays, the receiver ends up with the argument's Boolean.
 */
fun SparseBooleanArray.addAll(array: SparseBooleanArray) {
    array.forEach { key, value ->
        put(key, value)
    }
}

fun SparseIntArray.addAll(array: SparseIntArray) {
    array.forEach { key, value ->
        put(key, value)
    }
}

fun SparseLongArray.addAll(array: SparseLongArray) {
    array.forEach { key, value ->
        put(key, value)
    }
}

/**
 * The transform's first becomes the key and second the stored Boolean; repeated keys keep the last
 * value.
 */
inline fun <T> Iterable<T>.sparseAssociateToBooleanArray(transform: (T) -> IntBooleanPair): SparseBooleanArray {
    val array = SparseBooleanArray()
    for (element in this) {
        val pair = transform(element)
        array.put(pair.first, pair.second)
    }
    return array
}

/**
 * This is an Iterable overload of the sparseAssociate name, chosen by its receiver; a transform
 * returning 5 to 2 stores 2 under key 5.
 */
inline fun <T> Iterable<T>.sparseAssociate(transform: (T) -> IntPair): SparseIntArray {
    val array = SparseIntArray()
    for (element in this) {
        val pair = transform(element)
        array.put(pair.first, pair.second)
    }
    return array
}

inline fun <T> Iterable<T>.sparseAssociateToLongArray(transform: (T) -> IntLongPair): SparseLongArray {
    val array = SparseLongArray()
    for (element in this) {
        val pair = transform(element)
        array.put(pair.first, pair.second)
    }
    return array
}

inline fun <T> Sequence<T>.sparseAssociateToBooleanArray(transform: (T) -> IntBooleanPair): SparseBooleanArray {
    val array = SparseBooleanArray()
    for (element in this) {
        val pair = transform(element)
        array.put(pair.first, pair.second)
    }
    return array
}

inline fun <T> Sequence<T>.sparseAssociate(transform: (T) -> IntPair): SparseIntArray {
    val array = SparseIntArray()
    for (element in this) {
        val pair = transform(element)
        array.put(pair.first, pair.second)
    }
    return array
}

inline fun <T> Sequence<T>.sparseAssociateToLongArray(transform: (T) -> IntLongPair): SparseLongArray {
    val array = SparseLongArray()
    for (element in this) {
        val pair = transform(element)
        array.put(pair.first, pair.second)
    }
    return array
}

inline fun <T> Array<T>.sparseAssociateToBooleanArray(transform: (T) -> IntBooleanPair): SparseBooleanArray {
    val array = SparseBooleanArray(size)
    for (element in this) {
        val pair = transform(element)
        array.put(pair.first, pair.second)
    }
    return array
}

/**
 * Because Array.sparseAssociate already returns a SparseArray, the Array builder for
 * SparseIntArray takes the distinct name sparseAssociateToIntArray.
 */
inline fun <T> Array<T>.sparseAssociateToIntArray(transform: (T) -> IntPair): SparseIntArray {
    val array = SparseIntArray(size)
    for (element in this) {
        val pair = transform(element)
        array.put(pair.first, pair.second)
    }
    return array
}

inline fun <T> Array<T>.sparseAssociateToLongArray(transform: (T) -> IntLongPair): SparseLongArray {
    val array = SparseLongArray(size)
    for (element in this) {
        val pair = transform(element)
        array.put(pair.first, pair.second)
    }
    return array
}
