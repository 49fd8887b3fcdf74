/*
 * Memoizes values per key, computing missing ones with the creator and keeping only non-null
 * results; initial entries with null values are skipped.
 */
package com.gardenor.kutil.collection

import androidx.collection.ArrayMap

class SimpleCache<K, V>(initialValues: Map<K, V> = emptyMap(),
                        private val synchronized: Boolean = false,
                        private val creator: (K) -> V?) {
    private val map = (if (synchronized) initialValues.size.let { size -> ArrayMap<K, V>(size).toConcurrent() } else ArrayMap<K, V>(initialValues.size)).apply {
        initialValues.forEach { (key, value) ->
            value?.apply {
                put(key, value)
            }
        }
    }

    private fun internalGet(key: K) = map[key] ?: creator(key)?.also { map[key] = it }

    /**
     * In synchronized mode the lookup and the creation share the map's lock, so two threads can't
     * both create the same key.
     */
    operator fun get(key: K) = if (synchronized) synchronized(map) { internalGet(key) } else internalGet(key)
}
