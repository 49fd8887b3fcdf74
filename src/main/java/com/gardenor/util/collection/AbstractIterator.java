package com.gardenor.util.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator whose subclass only computes the next element, or calls {@link #endOfData()} when
 * there is none left. Removal is not supported.
 */
public abstract class AbstractIterator<E> implements Iterator<E> {

    private static final int NOT_READY = 0, READY = 1, DONE = 2;

    private int mState = NOT_READY;
    private E mNext;

    /**
     * The next element, or the result of {@link #endOfData()} at the end.
     */
    protected abstract E computeNext();

    /**
     * Marks the end of the iteration; computeNext returns its result.
     */
    protected final E endOfData() {
        mState = DONE;
        return null;
    }

    @Override
    public final boolean hasNext() {
        if (mState == NOT_READY) {
            mNext = computeNext();
            if (mState != DONE) mState = READY;
        }
        return mState == READY;
    }

    @Override
    public final E next() {
        if (!hasNext()) throw new NoSuchElementException();
        mState = NOT_READY;
        E next = mNext;
        mNext = null;
        return next;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
