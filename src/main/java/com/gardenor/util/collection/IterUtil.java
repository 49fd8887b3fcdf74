package com.gardenor.util.collection;

import android.annotation.TargetApi;
import android.os.Build;

import com.gardenor.util.primitives.ObjectUtil;

import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.Set;

/**
 * A set of utilities around iterables and arrays.
 */
public final class IterUtil {

    /**
     * Constant value that means that the searched object was not found.
     */
    public static final int OBJECT_NOT_FOUND = -1;

    /**
     * Used below KitKat, where Collections.emptyIterator is unavailable. remove() throws
     * IllegalStateException because next() can never succeed first.
     */
    private static final Iterator<?> EMPTY_ITERATOR = new Iterator<Object>() {

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public Object next() {
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new IllegalStateException();
        }
    };

    /**
     * One shared instance. add() is inherited from AbstractCollection and throws
     * UnsupportedOperationException, so this collection always stays empty.
     */
    private static final Collection<?> EMPTY_COLLECTION = new AbstractCollection<Object>() {

        @Override
        public Iterator<Object> iterator() {
            return emptyIterator();
        }

        @Override
        public int size() {
            return 0;
        }
    };

    private IterUtil() {
        // No instance allowed.
    }

    /**
     * Concatenates lists in a new list.
     *
     * @param list0 first list.
     * @param list1 second list.
     * @param others other lists.
     *
     * @param <T> the type of objects in the list.
     *
     * @return the concatenated list.
     */
    @SafeVarargs
    public static <T> List<T> concat(List<? extends T> list0, List<? extends T> list1, List<? extends T> ... others) {
        // Null list0 or list1 is skipped, but a null entry inside others is not and throws
        // NullPointerException. Order and duplicates are kept.
        List<T> finalList = new ArrayList<>();
        if (list0 != null) {
            finalList.addAll(list0);
        }
        if (list1 != null) {
            finalList.addAll(list1);
        }
        if (others != null) {
            for (List<? extends T> other : others) {
                finalList.addAll(other);
            }
        }
        return finalList;
    }

    /**
     * Checks if the array contains the given object.
     *
     * @param array The array.
     * @param object The object.
     *
     * @param <T> The type of object.
     *
     * @return {@code true} the array contains the object.
     */
    public static <T> boolean contains(T[] array, T object) {
        return indexOf(array, object) != OBJECT_NOT_FOUND;
    }

    /**
     * Returns an empty collection. It may be simplifies using this method that concatenates lists.
     *
     * @param <T> The type of collection.
     *
     * @return an empty collection.
     */
    public static <T> Collection<T> emptyCollection() {
        //noinspection unchecked
        return (Collection<T>) EMPTY_COLLECTION;
    }

    private static <T> Iterator<T> emptyIterator() {
        // The implementation is chosen at run time by API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return emptyIteratorKK();
        } else {
            return emptyIteratorBase();
        }
    }

    private static <T> Iterator<T> emptyIteratorBase() {
        //noinspection unchecked
        return (Iterator<T>) EMPTY_ITERATOR;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static <T> Iterator<T> emptyIteratorKK() {
        return Collections.emptyIterator();
    }

    /**
     * Gets the last element of a list.
     *
     * @param iterable The iterable.
     *
     * @param <T> The type of object to find.
     *
     * @return the last element or null.
     */
    public static <T> T getLast(final Iterable<T> iterable) {
        if (iterable == null) {
            return null;
        }

        // Speed-up if we know the object is a list.
        // Directly get the last element.
        if (iterable instanceof List && iterable instanceof RandomAccess) {
            List list = (List) iterable;
            if (!list.isEmpty()) {
                return (T) list.get(list.size() - 1);
            }
        }

        Iterator<T> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            T element = iterator.next();
            // Returns the element that has no successor. A null last element is indistinguishable
            // from an empty iterable.
            if (!iterator.hasNext()) { //NOSONAR This is not a one-iterator loop.
                return element;
            }
        }
        return null;
    }

    /**
     * Finds the index of an object within an array.
     *
     * @param array The array.
     * @param object The searched object.
     *
     * @param <T> The type of object to find.
     *
     * @return the index of the object <code>o</code>, or {@link #OBJECT_NOT_FOUND} if not found.
     */
    public static <T> int indexOf(T[] array, T object) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (ObjectUtil.equals(array[i], object)) {
                    return i;
                }
            }
        }
        return OBJECT_NOT_FOUND;
    }

    /**
     * Checks if the given iterable contains no object.
     *
     * @param iterable The iterable.
     *
     * @return <code>true</code> if not object can be obtain from iterable's iterator.
     *
     * @see Iterator#hasNext
     */
    public static boolean isEmpty(Iterable<?> iterable) {
        // Null counts as empty. A new iterator is created on each call.
        return iterable == null || !iterable.iterator().hasNext();
    }

    /**
     * Creates a list merging all objects from all lists.
     * Elements are uniques.
     *
     * @param list0 first list.
     * @param list1 second list.
     * @param others other lists.
     *
     * @param <T> the type of objects in the list.
     *
     * @return the merged list.
     */
    @SafeVarargs
    public static <T> List<T> merge(List<? extends T> list0, List<? extends T> list1, List<? extends T> ... others) {
        // Duplicates are removed by equals/hashCode, and the result does not keep input order. A
        // null entry in others throws NullPointerException.
        Set<T> finalSet = new HashSet<>();
        if (list0 != null) {
            finalSet.addAll(list0);
        }
        if (list1 != null) {
            finalSet.addAll(list1);
        }
        if (others != null) {
            for (List<? extends T> other : others) {
                finalSet.addAll(other);
            }
        }
        return new ArrayList<>(finalSet);
    }

    /**
     * Partitions the list into partitions of given size.
     *
     * @param list The list.
     * @param size The partition size.
     *
     * @param <T> The type of objects in the list.
     *
     * @return all partition inserted into a list of lists.
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        // A null list, size <= 0, or size >= list.size() returns one immutable partition holding
        // the list itself, which may be null. Example: 5 elements with size 2 give [a, b], [c, d],
        // [e].
        if (list == null || size <= 0 || size >= list.size()) {
            return Collections.singletonList(list);
        }

        List<List<T>> groups = new ArrayList<>();
        List<T> batch = new ArrayList<>();
        for (T element : list) {
            batch.add(element);
            if (batch.size() == size) {
                groups.add(batch);
                batch = new ArrayList<>();
            }
        }
        // Keeps the shorter trailing batch, e.g. [e] above.
        if (!batch.isEmpty()) {
            groups.add(batch);
        }
        return groups;
    }

    /**
     * Remove all null elements from the iterable.
     *
     * @param iterable The iterable.
     *
     * @param <T> the type of objects in the list.
     */
    public static <T> void removeNulls(Iterable<T> iterable) {
        if (iterable != null) {
            Iterator<T> it = iterable.iterator();
            while (it.hasNext()) {
                if (it.next() == null) {
                    // The iterator must support remove(); otherwise this throws
                    // UnsupportedOperationException on the first null.
                    it.remove();
                }
            }
        }
    }


    /**
     * Method to convert a {@link Collection} to an array (of any type).
     * <p/>
     * Use this method to avoid the default JVM behavior that creates array of Object only.
     *
     * @param collection The collection
     * @param type       an element of the destCls. Always use conversion instead of parent class (i.e. T_Impl would be better than T)
     * @param <S>        Parent type of destCls
     * @param <T>        Type of destCls
     *
     * @return a newly created array where each element is a copy of elements of [collection]
     */
    @SuppressWarnings("unchecked")
    public static <S, T extends S> S[] toArray(Collection<T> collection, Class<S> type) {
        if (collection == null) {
            return null;
        }

        // Snapshots the collection, so the result length matches the element count at this moment.
        Object[] origin = collection.toArray();
        // Creates an array of runtime type S, so the caller gets S[] rather than Object[]. The (T)
        // cast below is unchecked; an element not assignable to S fails here with
        // ArrayStoreException.
        S[] result = (S[]) Array.newInstance(type, origin.length);
        for (int i = 0; i < origin.length; i++) {
            result[i] = (T) origin[i];
        }

        return result;
    }

    /**
     * Checks if this array is null or empty.
     *
     * @param array The array to test.
     * @param <T> The content type.
     *
     * @return {@code true} if this array is null or empty.
     */
    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Checks if this array is null or empty.
     *
     * @param array The array to test.
     *
     * @return {@code true} if this array is null or empty.
     */
    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }
}
