package com.gardenor.util.primitives;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * Utility for primitives : int, long, double, etc.<br>
 */
public final class PrimitiveUtil {

    /**
     * Private constructor.
     */
    private PrimitiveUtil() {
        // Private constructor to prevent from instanciation.
    }

    /**
     * Compares the two specified {@code int} values. The sign of the value returned is the same as that of
     * <code>((Integer) i1).{@linkplain Integer#compareTo(Integer) compareTo}(i2)</code>. In other words, the
     * result will be negative if i1 is less than i2, positive if i1 is greater than i2, or zero if they are
     * equal.
     */
    public static int compare(final int left, final int right) {
        // Integer.compare(int, int) is only available from API 19, so older devices use the inline
        // comparison. Both give the same sign.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return left < right ? -1 : left == right ? 0 : 1;
        } else {
            // Kept in a separate method so @TargetApi covers only this call.
            return compareKK(left, right);
        }
    }

    /**
     * compare int with {@link Integer#compare(int, int)}.
     * 
     * @param left
     *            left
     * @param right
     *            right
     * @return compare result
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int compareKK(final int left, final int right) {
        return Integer.compare(left, right);
    }

    /**
     * Checks if {@code array} contains {@code target}.
     * 
     * @param array
     *            an array of {@code int} values, possibly empty
     * @param target
     *            a primitive {@code int} value
     * @return {@code true} if {@code array[i] == target} for some value of {@code i}
     */
    public static boolean contains(final int[] array, final int target) {
        // A null array throws NullPointerException through indexOf.
        return indexOf(array, target) != -1;
    }

    /**
     * Returns the index of the first appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code int} values, possibly empty
     * @param target
     *            a primitive {@code int} value
     * @return the least index {@code i} for which {@code array[i] == target}, or {@code -1} if no such index
     *         exists.
     */
    public static int indexOf(final int[] array, final int target) {
        // Searches the whole array. A null array throws NullPointerException on array.length.
        return indexOf(array, target, 0, array.length);
    }

    /**
     * Returns a fixed-size list backed by the specified array, similar to {@link Arrays#asList(Object[])}. The
     * list supports {@link List#set(int, Object)}, but any attempt to set a value to {@code null} will result
     * in a {@link NullPointerException}.
     * <p/>
     * The returned list maintains the values, but not the identities, of {@code Integer} objects written to or
     * read from it. For example, whether {@code list.get(0) == list.get(0)} is true for the returned list
     * depends on whether the original array elements (corresponding to each {@code Integer}) were in the range
     * [-128, 127].
     * <p/>
     * The returned list is serializable.
     * 
     * @param backingArray
     *            the array to back the list
     * @return a list view of the array
     */
    public static List<Integer> asList(final int... backingArray) {
        // A null varargs array, as from asList((int[]) null), gives an empty list instead of
        // failing.
        if (backingArray == null) {
            return new IntArrayAsList(new int[0]);
        }
        // The array is wrapped, not copied: set() writes into backingArray, and later changes to
        // the array show in the list.
        return new IntArrayAsList(backingArray);
    }

    /**
     * Returns a {@code int} array containing the same values as {@code collection}.
     * 
     * @param collection
     *            a collection of {@link Number} instances
     * @return a array containing the same values as {@code collection}
     * @deprecated Use {@link #toIntArray(java.util.Collection)}.
     */
    @Deprecated
    public static int[] toArray(final Collection<? extends Number> collection) {
        return toIntArray(collection);
    }

    /* ************************************ */
    /* *********** TO PRIMITIVE ************* */
    /* ************************************ */
    /**
     * Returns a {@code double} array containing the same values as {@code collection}.
     * 
     * @param collection
     *            a collection of {@link Number} instances
     * @return a array containing the same values as {@code collection}
     */
    public static double[] toDoubleArray(final Collection<? extends Number> collection) {
        // A null collection returns null. An empty one gives a zero-length array.
        if (collection != null) {
            // The loop follows the collection's iteration order. A null element throws
            // NullPointerException when its value is taken.
            final Object[] objects = collection.toArray();
            final int size = objects.length;
            final double[] result = new double[size];
            for (int index = 0; index < size; index++) {
                result[index] = ((Number)objects[index]).doubleValue();
            }
            return result;
        }
        return null;
    }

    /**
     * Returns a {@code float} array containing the same values as {@code collection}.
     * 
     * @param collection
     *            a collection of {@link Number} instances
     * @return a array containing the same values as {@code collection}
     */
    public static float[] toFloatArray(final Collection<? extends Number> collection) {
        if (collection != null) {
            final Object[] objects = collection.toArray();
            final int size = objects.length;
            final float[] result = new float[size];
            for (int index = 0; index < size; index++) {
                // floatValue may round: a Double 0.1 becomes the nearest float, not exactly 0.1.
                result[index] = ((Number)objects[index]).floatValue();
            }
            return result;
        }
        return null;
    }

    /**
     * Returns a {@code int} array containing the same values as {@code collection}.
     * 
     * @param collection
     *            a collection of {@link Number} instances
     * @return a array containing the same values as {@code collection}
     */
    public static int[] toIntArray(final Collection<? extends Number> collection) {
        if (collection != null) {
            final Object[] objects = collection.toArray();
            final int size = objects.length;
            final int[] result = new int[size];
            for (int index = 0; index < size; index++) {
                // intValue narrows: Double 2.9 gives 2, and Long 4294967297L gives 1, its low 32
                // bits.
                result[index] = ((Number)objects[index]).intValue();
            }
            return result;
        }
        return null;
    }

    /**
     * Returns a {@code long} array containing the same values as {@code collection}.
     * 
     * @param collection
     *            a collection of {@link Number} instances
     * @return a array containing the same values as {@code collection}
     */
    public static long[] toLongArray(final Collection<? extends Number> collection) {
        if (collection != null) {
            final Object[] objects = collection.toArray();
            final int size = objects.length;
            final long[] result = new long[size];
            for (int index = 0; index < size; index++) {
                // longValue on a Double truncates toward zero, so -2.7 gives -2.
                result[index] = ((Number)objects[index]).longValue();
            }
            return result;
        }
        return null;
    }

    /**
     * Checks if {@code array} contains {@code target}.
     * 
     * @param array
     *            an array of {@code long} values, possibly empty
     * @param target
     *            a primitive {@code long} value
     * @return {@code true} if {@code array[i] == target} for some value of {@code i}
     */
    public static boolean contains(final long[] array, final long target) {
        return indexOf(array, target) != -1;
    }

    /**
     * Returns the index of the first appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code long} values, possibly empty
     * @param target
     *            a primitive {@code long} value
     * @return the least index {@code i} for which {@code array[i] == target}, or {@code -1} if no such index
     *         exists.
     */
    public static int indexOf(final long[] array, final long target) {
        return indexOf(array, target, 0, array.length);
    }

    /**
     * Checks if {@code array} contains {@code target}.
     * 
     * @param array
     *            an array of {@code double} values, possibly empty
     * @param target
     *            a primitive {@code double} value
     * @return {@code true} if {@code array[i] == target} for some value of {@code i}
     */
    public static boolean contains(final double[] array, final double target) {
        // Uses ==, so NaN is never found, and 0.0 matches -0.0.
        return indexOf(array, target) != -1;
    }

    /**
     * Returns the index of the first appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code double} values, possibly empty
     * @param target
     *            a primitive {@code double} value
     * @return the least index {@code i} for which {@code array[i] == target}, or {@code -1} if no such index
     *         exists.
     */
    public static int indexOf(final double[] array, final double target) {
        return indexOf(array, target, 0, array.length);
    }

    /**
     * Checks if {@code array} contains {@code target}.
     * 
     * @param array
     *            an array of {@code float} values, possibly empty
     * @param target
     *            a primitive {@code float} value
     * @return {@code true} if {@code array[i] == target} for some value of {@code i}
     */
    public static boolean contains(final float[] array, final float target) {
        // Uses ==, so NaN is never found, and 0.0f matches -0.0f.
        return indexOf(array, target) != -1;
    }

    /**
     * Returns the index of the first appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code float} values, possibly empty
     * @param target
     *            a primitive {@code float} value
     * @return the least index {@code i} for which {@code array[i] == target}, or {@code -1} if no such index
     *         exists.
     */
    public static int indexOf(final float[] array, final float target) {
        return indexOf(array, target, 0, array.length);
    }

    /**
     * Checks if {@code array} contains {@code target}.
     * 
     * @param array
     *            an array of {@code T} values, possibly empty
     * @param target
     *            a {@code T} value
     * @return {@code true} if {@code array[i]} equals {@code target} for some value of {@code i}
     */
    public static <T> boolean contains(final T[] array, final T target) {
        // Elements are compared with ObjectUtil.equals, not ==. A null array throws
        // NullPointerException.
        return indexOf(array, target) != -1;
    }

    /**
     * Returns the index of the first appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code int} values, possibly empty
     * @param target
     *            a primitive {@code int} value
     * @param start
     *            index to start searching (inclusive)
     * @param end
     *            index to stop searching (exclusive)
     * @return the least index {@code i} for which {@code array[i] == target}, or {@code -1} if no such index
     *         exists.
     */
    private static int indexOf(final int[] array, final int target, final int start, final int end) {
        // start is inclusive and end exclusive. end must not exceed array.length, or
        // ArrayIndexOutOfBoundsException is thrown. When start >= end, -1 is returned.
        for (int index = start; index < end; index++) {
            if (array[index] == target) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the last appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code int} values, possibly empty
     * @param target
     *            a primitive {@code int} value
     * @param start
     *            index to start searching (inclusive)
     * @param end
     *            index to stop searching (exclusive)
     * @return the greatest index {@code i} for which {@code array[i] == target}, or {@code -1} if no such
     *         index exists.
     */
    private static int lastIndexOf(final int[] array, final int target, final int start, final int end) {
        // Scans from end - 1 down to start, so the first hit is the greatest matching index.
        for (int index = end - 1; index >= start; index--) {
            if (array[index] == target) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code long} values, possibly empty
     * @param target
     *            a primitive {@code long} value
     * @param start
     *            index to start searching (inclusive)
     * @param end
     *            index to stop searching (exclusive)
     * @return the least index {@code i} for which {@code array[i] == target}, or {@code -1} if no such index
     *         exists.
     */
    private static int indexOf(final long[] array, final long target, final int start, final int end) {
        for (int index = start; index < end; index++) {
            if (array[index] == target) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the last appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code long} values, possibly empty
     * @param target
     *            a primitive {@code long} value
     * @param start
     *            index to start searching (inclusive)
     * @param end
     *            index to stop searching (exclusive)
     * @return the greatest index {@code i} for which {@code array[i] == target}, or {@code -1} if no such
     *         index exists.
     */
    private static int lastIndexOf(final long[] array, final long target, final int start, final int end) {
        // Same backward scan as the int version, returning the greatest matching index in [start,
        // end).
        for (int index = end - 1; index >= start; index--) {
            if (array[index] == target) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the last appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code double} values, possibly empty
     * @param target
     *            a primitive {@code double} value
     * @param start
     *            index to start searching (inclusive)
     * @param end
     *            index to stop searching (exclusive)
     * @return the greatest index {@code i} for which {@code array[i] == target}, or {@code -1} if no such
     *         index exists.
     */
    private static int lastIndexOf(final double[] array, final double target, final int start, final int end) {
        // Uses ==, so NaN is never found, and 0.0 matches -0.0.
        for (int index = end - 1; index >= start; index--) {
            if (array[index] == target) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the last appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code float} values, possibly empty
     * @param target
     *            a primitive {@code float} value
     * @param start
     *            index to start searching (inclusive)
     * @param end
     *            index to stop searching (exclusive)
     * @return the greatest index {@code i} for which {@code array[i] == target}, or {@code -1} if no such
     *         index exists.
     */
    private static int lastIndexOf(final float[] array, final float target, final int start, final int end) {
        // Uses ==, so NaN is never found, and 0.0f matches -0.0f.
        for (int index = end - 1; index >= start; index--) {
            if (array[index] == target) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Searches backwards over the given range for {@code target}.
     * 
     * @param array
     *            an array of {@code T} values, possibly empty
     * @param target
     *            a {@code T} value
     * @param start
     *            index to start searching (inclusive)
     * @param end
     *            index to stop searching (exclusive)
     * @return the greatest index of the range where {@code array} holds {@code target}, or {@code -1}.
     */
    private static <T> int lastIndexOf(final T[] array, final T target, final int start, final int end) {
        for (int index = end - 1; index >= start; index--) {
            if (ObjectUtil.equals(array[index], target)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code double} values, possibly empty
     * @param target
     *            a primitive {@code double} value
     * @param start
     *            index to start searching (inclusive)
     * @param end
     *            index to stop searching (exclusive)
     * @return the least index {@code i} for which {@code array[i] == target}, or {@code -1} if no such index
     *         exists.
     */
    private static int indexOf(final double[] array, final double target, final int start, final int end) {
        // Uses ==, so NaN is never found, and 0.0 matches -0.0.
        for (int index = start; index < end; index++) {
            if (array[index] == target) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code float} values, possibly empty
     * @param target
     *            a primitive {@code float} value
     * @param start
     *            index to start searching (inclusive)
     * @param end
     *            index to stop searching (exclusive)
     * @return the least index {@code i} for which {@code array[i] == target}, or {@code -1} if no such index
     *         exists.
     */
    private static int indexOf(final float[] array, final float target, final int start, final int end) {
        // Uses ==, so NaN is never found, and 0.0f matches -0.0f.
        for (int index = start; index < end; index++) {
            if (array[index] == target) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code T} values, possibly empty
     * @param target
     *            a {@code T} value
     * @return the least index {@code i} for which {@code array[i]} equals {@code target}, or {@code -1} if no
     *         such index exists.
     */
    public static <T> int indexOf(final T[] array, final T target) {
        // A null array throws NullPointerException on array.length.
        return indexOf(array, target, 0, array.length);
    }

    /**
     * Returns the index of the first appearance of the value {@code target} in {@code array}.
     * 
     * @param array
     *            an array of {@code T} values, possibly empty
     * @param target
     *            a {@code T} value
     * @param start
     *            index to start searching (inclusive)
     * @param end
     *            index to stop searching (exclusive)
     * @return the least index {@code i} for which {@code array[i]} equals {@code target}, or {@code -1} if no
     *         such index exists.
     */
    private static <T> int indexOf(final T[] array, final T target, final int start, final int end) {
        for (int index = start; index < end; index++) {
            if (ObjectUtil.equals(array[index], target)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The List implementation which wraps an integer array.
     */
    private static class IntArrayAsList extends AbstractList<Integer> implements RandomAccess, Serializable {
        /**
         * The list covers array[start, end). The array is shared, so sublists, the parent list and
         * the caller's array all see each other's writes.
         */
        private static final long serialVersionUID = 0L;
        final int[] array;
        final int start;
        final int end;

        IntArrayAsList(final int[] array) {
            this(array, 0, array.length);
        }

        IntArrayAsList(final int[] array, final int start, final int end) {
            this.array = array;
            this.start = start;
            this.end = end;
        }

        @Override
        public int size() {
            // For example, start 2 and end 5 give a size of 3.
            return end - start;
        }

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public Integer get(final int index) {
            if (index < 0 || index >= size()) {
                throw new IndexOutOfBoundsException();
            }
            // List index 0 maps to array[start].
            return array[start + index];
        }

        @Override
        public boolean contains(final Object target) {
            // Non-Integer targets, null included, give false rather than throwing.
            return (target instanceof Integer)
                    && PrimitiveUtil.indexOf(array, ((Integer)target).intValue(), start, end) != -1;
        }

        @Override
        public int indexOf(final Object target) {
            if (target instanceof Integer) {
                final int i = PrimitiveUtil.indexOf(array, ((Integer)target).intValue(), start, end);
                if (i >= 0) {
                    // Converts the backing index to a list index: with start 2, a match at array
                    // index 5 is list index 3.
                    return i - start;
                }
            }
            return -1;
        }

        @Override
        public int lastIndexOf(final Object target) {
            if (target instanceof Integer) {
                final int i = PrimitiveUtil.lastIndexOf(array, ((Integer)target).intValue(), start, end);
                if (i >= 0) {
                    // Same conversion as indexOf, applied to the last match within [start, end).
                    return i - start;
                }
            }
            return -1;
        }

        @Override
        public Integer set(final int index, final Integer element) {
            if (index < 0 || index >= size()) {
                throw new IndexOutOfBoundsException();
            }
            final int oldValue = array[start + index];
            // Unboxing a null element throws NullPointerException before the array is changed.
            array[start + index] = element;
            return oldValue;
        }

        @Override
        public List<Integer> subList(final int fromIndex, final int toIndex) {
            // Equal bounds return the shared immutable empty list, which cannot be written
            // through.
            if (fromIndex == toIndex) {
                return Collections.emptyList();
            }
            // Offsets are relative to this view: with start 2, subList(1, 3) covers array[3] and
            // array[4].
            return new IntArrayAsList(array, start + fromIndex, start
                    + toIndex);
        }

        @Override
        public boolean equals(final Object object) {
            if (object == this) {
                return true;
            }
            // Fast path comparing primitives without boxing. Other lists fall back to
            // AbstractList's element-wise equals, so this list equals an ArrayList holding the
            // same Integers.
            if (object instanceof IntArrayAsList) {
                final IntArrayAsList that = (IntArrayAsList)object;
                final int size = size();
                if (that.size() != size) {
                    return false;
                }
                for (int i = 0; i < size; i++) {
                    if (array[start + i] != that.array[that.start + i]) {
                        return false;
                    }
                }
                return true;
            }
            return super.equals(object);
        }

        @Override
        public int hashCode() {
            int result = 1;
            for (int i = start; i < end; i++) {
                // Same formula as List.hashCode, because an Integer's hash is its value. For
                // example, [1, 2] gives 31 * (31 * 1 + 1) + 2 = 994, matching an ArrayList of the
                // same values.
                result = 31 * result + array[i];
            }
            return result;
        }

        @Override
        public String toString() {
            if (size() == 0) {
                return "[]";
            }
            // Initial capacity is a guess of five characters per element. The builder grows if the
            // text is longer.
            final StringBuilder builder = new StringBuilder(size() * 5);
            builder.append('[').append(array[start]);
            for (int i = start + 1; i < end; i++) {
                builder.append(", ").append(array[i]);
            }
            builder.append(']');
            return builder.toString();
        }
    }
}
