package com.gardenor.util.collection.weak;

import com.gardenor.util.collection.AbstractIterator;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Wraps a collection of type [E] with weak references which are garbage collected
 */
public class WeakCollection<E> implements Collection<E>, Cloneable {

    /**
     * The mutex used to ensure modification of collection is done one-at-time.
     */
    protected final Object mMutex = this;

    /**
     * The underlying list.
     */
    protected List<Entry<E>> mBackingList;

    /**
     * The reference queue used to detect collected elements.
     */
    private ReferenceQueue<E> mReferenceQueue;

    /**
     * Number of values cleared after the last {@link #poll()}.
     */
    private int mClearedValues;

    /**
     * Creates a new empty [WeakCollection]
     */
    public WeakCollection() {
        // Elements are held only through Entry weak references. A collected element leaves a stale
        // entry until poll() nulls its slot; null slots are compacted lazily, and every read skips
        // them.
        mBackingList = new ArrayList<>();
        mReferenceQueue = new ReferenceQueue<>();
    }

    /**
     * Creates a new instance of [WeakCollection] filled with the provided [collection].
     *
     * @param collection The collection to add to this weak collection.
     */
    public WeakCollection(Collection<E> collection) {
        // A null collection throws NullPointerException with this message. Capacity is sized to
        // the input.
        mBackingList = new ArrayList<>(Objects.requireNonNull(collection, "collection cannot be null").size());
        mReferenceQueue = new ReferenceQueue<>();
        // No poll() is needed: the queue is still empty during construction.
        addAllImpl(collection);
    }

    /**
     * Creates a new [WeakCollection] with initial capacity set to the provided [capacity]
     *
     * @param capacity The initial capacity of the list used internally.
     */
    public WeakCollection(int capacity) {
        mBackingList = new ArrayList<>(capacity);
        mReferenceQueue = new ReferenceQueue<>();
    }

    /**
     * WARNING - be aware that caller needs to poll this object and lock after.
     */
    private boolean addAllImpl(Collection<? extends E> c) {
        // The caller must poll() first; this method only appends.
        boolean changed = false;
        if (c != null) {
            for (E element : c) {
                changed |= addImpl(element);
            }
        }
        return changed;
    }

    /**
     * Adds the provided [element] to this collection
     * WARNING Does not `poll` before.
     */
    private boolean addImpl(E e) {
        synchronized (mMutex) {
            final int insertionPosition;
            // Null elements are rejected with false, so a null in the list always means an emptied
            // slot.
            if (e != null) {
                // The new entry records the slot it is about to occupy. poll() uses this index to
                // find the entry when its referent is collected.
                insertionPosition = mBackingList.size();
                mBackingList.add(new Entry<E>(e, mReferenceQueue, insertionPosition));
                return true;
            }
            return false;
        }
    }

    /**
     * Gets the current list of [E] targeted by this weak collection
     */
    private List<E> toRealList() {
        synchronized (mMutex) {
            List<E> realList = new ArrayList<>();
            for (Entry<E> entry : mBackingList) {
                // Skips emptied slots and entries whose referent has already been collected.
                E value = entry == null ? null : entry.get();
                if (value != null) {
                    realList.add(value);
                }
            }
            return realList;
        }
    }

    /**
     * Add the element to the collection.
     *
     * @param element the element to add to this collection
     * @return True is the element has been successfully added to the collection
     */
    public boolean add(E element) {
        //Prior to mutation, clear references from collected objects
        poll();
        return addImpl(element);
    }

    /**
     * Adds all element of the provided collection to this collection.
     *
     * @param collection the collection whose elements are to be added to this collection
     * @return {@code True} if at least one element has been added to this collection
     */
    public boolean addAll(Collection<? extends E> collection) {
        //Prior to mutation, clear references from collected objects
        poll();
        return addAllImpl(collection);
    }

    /**
     * Removes all elements from this collection
     */
    public void clear() {
        synchronized (mMutex) {
            mBackingList.clear();
            // Drains pending references so that entries from the old list are never looked up by
            // index in the new, shorter list.
            while(mReferenceQueue.poll() != null){}
        }
    }

    /**
     * Returns [true] if this collection contains the specified element.
     *
     * @param element the element whose presence in this collection to be checked
     * @return [true] if there is an element that matches the provided [element] in this collection
     */
    public boolean contains(Object element) {
        synchronized (mMutex) {
            for (Entry<E> entry : mBackingList) {
                // equals is called on the stored element, so a null argument returns false.
                E value = entry == null ? null : entry.get();
                if (value != null && value.equals(element)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns [true] if all elements in the specified collection [elements] are
     * present in this collection.
     * @param elements the collection whose elements to match this collection elements to
     * @return [true] if each element in the specified collection [elements] is contains by this collection
     */
    public boolean containsAll(Collection<?> elements) {
        // Each contains() takes the lock separately, so the check as a whole is not atomic.
        for (Object element : elements) {
            if (!contains(element)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if this collection is empty
     *
     * @return [true] if there is no element contained in this collection
     */
    public boolean isEmpty() {
        synchronized (mMutex) {
            for (Entry<E> entry : mBackingList) {
                if (entry != null && entry.get() != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns an iterator over the elements contained in this collection.
     *
     * @return An iterator over the elements contained in this collection.
     */
    public Iterator<E> iterator() {
        // Created outside the lock. An add() or a compacting poll() during iteration structurally
        // changes mBackingList under this iterator.
        final Iterator<Entry<E>> backingIterator = mBackingList.iterator();
        return new AbstractIterator<E>() {
            @Override
            protected E computeNext() {
                // Loops past emptied slots and collected referents until a live element or the end
                // is found.
                while (true) {
                    synchronized (mMutex) {
                        if (!backingIterator.hasNext()) {
                            return endOfData();
                        }
                        Entry<E> reference = backingIterator.next();
                        E value = reference == null ? null : reference.get();
                        if (value != null) {
                            return value;
                        }
                    }
                }
            }
        };
    }

    /**
     * Iterate over [mReferenceQueue] to detect cleared references, then clears underlying list if needed.
     */
    protected void poll() {
        synchronized (mMutex) {
            Object cleared = null;
            while ((cleared = mReferenceQueue.poll()) != null) {
                Entry<E> entry = (Entry<E>) cleared;
                // Entries removed by remove/removeAll/retainAll keep their old index and can be
                // enqueued later, after compaction has moved another entry into that slot.
                if (entry.mIndex < mBackingList.size() && mBackingList.get(entry.mIndex) == entry) {
                    //Only clear the slot if it still holds this entry.
                    mBackingList.set(entry.mIndex, null);
                    mClearedValues++;
                }
            }

            // Clears the list if half of the reference reported being cleared.
            if (mClearedValues >= mBackingList.size() / 2) {
                int removedCount = 0;
                Iterator<Entry<E>> iterator = mBackingList.iterator();
                while (iterator.hasNext()) {
                    Entry<E> entry = iterator.next();
                    if (entry == null) {
                        iterator.remove();
                        removedCount++;
                    } else if (removedCount > 0) {
                        //The indexes of the following elements will be changed by the number of previous removed elements.
                        entry.mIndex -= removedCount;
                    }
                }
                mClearedValues = 0;
            }
        }
    }

    /**
     * Removes the first entry mapped to the provided element in this collection. If there is no entry mapped to this
     * element in this collection, nothing is removed.
     *
     * @param element the element to remove
     * @return {@code True} if an element has been removed from this collection
     */
    public boolean remove(Object element) {
        //Prior to mutation, clear references from collected objects
        poll();
        synchronized (mMutex) {
            for (int i = 0; i < mBackingList.size(); i++) {
                Entry<E> entry = mBackingList.get(i);
                E value = entry == null ? null : entry.get();
                if (value == null || !value.equals(element)) {
                    continue;
                }

                // Only the first match is emptied. It is counted in mClearedValues and is
                // removed only at the next compaction.
                mBackingList.set(i, null);
                mClearedValues++;
                return true;
            }
            return false;
        }
    }

    /**
     * Remove all elements of this collection that are present in the specified collection [elements]
     *
     * @param elements a collection of elements to remove from this collection
     *
     * @return {@code True} if at least one element of this collection has been removed.
     */
    public boolean removeAll(Collection<?> elements) {
        //Prior to mutation, clear references from collected objects
        poll();
        boolean changed = false;
        synchronized (mMutex) {
            for (int i = 0; i < mBackingList.size(); i++) {
                Entry<E> entry = mBackingList.get(i);
                E value = entry == null ? null : entry.get();
                if (value == null) {
                    continue;
                }

                // elements.contains runs while mMutex is held.
                if (!elements.contains(value)) {
                    continue;
                }

                mBackingList.set(i, null);
                mClearedValues++;
                changed = true;
            }
            return changed;
        }
    }

    /**
     * Retain all elements of this collection that are present in the specified collection [elements]
     *
     * @param elements a collection of elements to retain in this collection
     *
     * @return {@code True} if at least one element of this collection has been removed.
     */
    public boolean retainAll(Collection<?> elements) {
        //Prior to mutation, clear references from collected objects
        poll();
        boolean changed = false;
        synchronized (mMutex) {
            for (int i = 0; i < mBackingList.size(); i++) {
                Entry<E> entry = mBackingList.get(i);
                E value = entry == null ? null : entry.get();
                if (value == null) {
                    continue;
                }

                if (elements.contains(value)) {
                    continue;
                }

                mBackingList.set(i, null);
                mClearedValues++;
                changed = true;
            }
            return changed;
        }
    }

    /**
     * Returns the number of elements in this collection.
     *
     * @return the number of elements in this collection.
     */
    public int size() {
        // Counts live referents now; the result can shrink on the next call without any removal.
        return toRealList().size();
    }

    /**
     * Creates an array containing every elements contained in this collection.
     *
     * @return an array containing all of the elements contained in this collection
     */
    public Object[] toArray() {
        return toRealList().toArray();
    }

    /**
     * Returns a string representation of this collection.
     *
     * @return the string representation of this collection
     */
    public String toString() {
        return toRealList().toString();
    }

    /**
     * Creates an array containing every element contained in this collection, typed as the provided array.
     *
     * @param a the array to fill
     * @return an array containing all of the elements contained in this collection
     */
    public <T> T[] toArray(T[] a) {
        return toRealList().toArray(a);
    }

    /**
     * Subclass of [WeakReference] used to store the index of element in [mBackingList].
     *
     * <p>
     *     The index is used to set to null the reference on the [mBackingList].
     * </p>
     */
    protected static class Entry<E> extends WeakReference<E> {

        /**
         * Index of this entry in mBackingList, shifted down by poll() compaction.
         */
        private int mIndex;

        public Entry(E referent) {
            super(referent);
        }

        public Entry(E referent, ReferenceQueue<? super E> queue, int index) {
            super(referent, queue);
            mIndex = index;
        }

    }

}
