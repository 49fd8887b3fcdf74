/*
 * Memoizes values per key, building a missing value with the creator from the caller's Context and
 * key, then keeping it for later lookups.
 */
package com.gardenor.kutil.collection

import android.content.Context
import androidx.collection.ArrayMap

class ContextualSimpleCache<K, V>(
        initialValues: Map<K, V> = emptyMap(),
        private val synchronized: Boolean = false,
        private val creator: (Context, K) -> V) {
    private val map = (if (synchronized) initialValues.size.let { size -> ArrayMap<K, V>(size).toConcurrent() } else ArrayMap<K, V>(initialValues.size))
            .apply { putAll(initialValues) }

    /**
     * A null creator result is not stored, so the creator runs again on the next lookup of that
     * key.
     */
    private fun Context.internalGet(key: K) = map[key] ?: creator(this, key)?.also { map[key] = it }

    operator fun get(context: Context, key: K) = if (synchronized) synchronized(map) { context.internalGet(key) } else context.internalGet(key)
}
