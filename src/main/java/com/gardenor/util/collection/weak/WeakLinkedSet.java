/*
 * Shows the live elements of a WeakCollection as a set: each read builds, under the shared mutex,
 * a LinkedHashSet of referents not yet collected, so a duplicate keeps only its first position.
 */
package com.gardenor.util.collection.weak;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

// TODO tests
public class WeakLinkedSet<E> extends WeakCollection<E> implements Set<E>{

    private Set<E> toLinkedSet(){
        synchronized(mMutex) {
            Set<E> realList = new LinkedHashSet<>();
            for (Entry<E> entry : mBackingList) {
                if(entry != null && entry.get() != null){
                    realList.add(entry.get());
                }
            }
            return realList;
        }
    }

    /**
     * Iterates a snapshot, so later additions or collections do not show, and removal through it
     * touches only the copy.
     */
    public Iterator<E> iterator() {
        return toLinkedSet().iterator();
    }

    public int size() {
        return toLinkedSet().size();
    }

    public Object[] toArray() {
        return toLinkedSet().toArray();
    }

    public String toString() {
        return toLinkedSet().toString();
    }

    public <T> T[] toArray(T[] array) {
        return toLinkedSet().toArray(array);
    }
}
