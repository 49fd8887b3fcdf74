/*
 * Int-keyed cache holding values through SoftReference, so the collector may clear them under
 * memory pressure; get returns null for absent or cleared entries, and cacheSize is only the
 * initial capacity.
 */
package com.lorrolio.degrees.app.utils;

import android.util.SparseArray;

import java.lang.ref.SoftReference;

/**
 * Class use for efficient cache
 */
public class EfficientCache<T> {

    private SparseArray<SoftReference<T>> mCache;

    public EfficientCache(int cacheSize) {
        mCache = new SparseArray<>(cacheSize);
    }

    public T get(int key) {
        SoftReference<T> softRef = mCache.get(key);
        return softRef == null ? null : softRef.get();
    }

    public void put(int key, T element) {
        mCache.put(key, new SoftReference<>(element));
    }
}
