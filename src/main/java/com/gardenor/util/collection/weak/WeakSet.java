/*
 * Keeps a set whose elements are held weakly: they are the keys of a WeakHashMap, each mapped to
 * true, and the set view is that map's key set. An element no longer strongly reachable elsewhere
 * drops out once the garbage collector clears it. Each method locks on the instance itself, so
 * single calls from different threads do not overlap.
 */
package com.gardenor.util.collection.weak;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class WeakSet<E> extends AbstractSet<E> {

    /**
     * Locking on this instance means callers that synchronize on the set share the same monitor.
     */
    private final Object mutex = this;

    private Map<E,Boolean> mBackingMap;
    /**
     * The key set is a live view of the map, so a change through either field is seen by the
     * other.
     */
    private Set<E> mBackingSet;

    public WeakSet(){
        mBackingMap = new WeakHashMap<>();
        mBackingSet =  mBackingMap.keySet();
    }

    public WeakSet(int size){
        mBackingMap = new WeakHashMap<>(size);
        mBackingSet =  mBackingMap.keySet();
    }


    @Override
    public boolean add(E e) {
        synchronized (mutex){
            // put returns the previous value, which is null only when the key was absent. Example:
            // add(a) gives true, and a second add(a) gives false.
            return mBackingMap.put(e, true) == null;
        }
    }

    @Override
    public void clear() {
        synchronized (mutex){
            mBackingMap.clear();
        }
    }

    @Override
    public boolean contains(Object o) {
        synchronized (mutex){
            return mBackingSet.contains(o);
        }
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        synchronized (mutex){
            return mBackingSet.containsAll(collection);
        }
    }

    @Override
    public boolean equals(Object object) {
        synchronized (mutex){
            // Equality and hash follow the key set's, so this set equals any set holding the same
            // elements.
            return mBackingSet.equals(object);
        }
    }

    @Override
    public int hashCode() {
        synchronized (mutex){
            return mBackingSet.hashCode();
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (mutex){
            return mBackingMap.isEmpty();
        }
    }

    @Override
    public Iterator<E> iterator() {
        // The lock covers each hasNext, next or remove call on its own, not the whole walk.
        final Iterator<E> backingIterator = mBackingSet.iterator();
        return new Iterator<E>() {
            @Override
            public boolean hasNext() {
                synchronized (mutex){
                    return backingIterator.hasNext();
                }
            }

            @Override
            public E next() {
                synchronized (mutex){
                    return backingIterator.next();
                }
            }

            @Override
            public void remove() {
                synchronized (mutex){
                    backingIterator.remove();
                }
            }
        };
    }

    @Override
    public boolean remove(Object o) {
        synchronized (mutex){
            // Every key maps to true, so a non-null previous value means the element was present.
            return mBackingMap.remove(o) != null;
        }
    }


    @Override
    public boolean retainAll(Collection<?> collection) {
        synchronized (mutex){
            return mBackingSet.retainAll(collection);
        }
    }

    @Override
    public int size() {
        synchronized (mutex){
            // Counts map entries; an entry whose key was collected leaves the count once the map
            // clears it.
            return mBackingMap.size();
        }
    }

    @Override
    public Object[] toArray() {
        synchronized (mutex){
            return mBackingSet.toArray();
        }
    }

    @Override
    public String toString() {
        synchronized (mutex){
            return mBackingSet.toString();
        }
    }

    @Override
    public <T> T[] toArray(T[] array) {
        synchronized (mutex){
            return mBackingSet.toArray(array);
        }
    }
}
