package com.gardenor.util.parcel;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

/**
 * Utility for Parcel.
 * 
 * 
 */
public final class ParcelUtil {
	/**
	 * Private constructor
	 */
	private ParcelUtil() {
		// Private constructor to prevent from instanciation.
	}

	/**
	 * Read a SparseArray of Parcelable from Parcel
	 * 
	 * @param in
	 *            parcel
	 * @param loader
	 *            classloader to use
	 * @return sparseArray
	 */
	@Deprecated
	public static <T extends Parcelable> SparseArray<T> readSparseArray( final Parcel in,
			final ClassLoader loader ) {
		// Reads the presence flag written by writeSparseArray. A value of 1 means a key array and
		// a value array follow. Any other value returns null, and nothing more is read.
		if( in == null || in.readInt() != 1 ) {
			return null;
		}
		// The read order must match the writer: flag, key array, then value array.
		final int[] keyList = in.createIntArray();
		// loader is used to resolve the Parcelable classes of the values.
		final Parcelable[] valueList = in.readParcelableArray( loader );
		final int size = keyList.length;
		final SparseArray<T> array = new SparseArray<T>( size );
		for( int index = 0; index < size; index++ ) {
			// Unchecked cast: a value of another type only fails where the caller uses it as T.
			@SuppressWarnings( "unchecked" )
			final T value = (T)valueList[index];
			array.put( keyList[index], value );
		}
		return array;
	}

	/**
	 * Read a SparseBooleanArray from Parcel
	 * 
	 * @param in
	 *            parcel
	 * @return sparseBooleanArray
	 */
	@Deprecated
	public static SparseBooleanArray readSparseBooleanArray( final Parcel in ) {
		// Pairs with writeSparseArray(Parcel, SparseBooleanArray).
		if( in == null || in.readInt() != 1 ) {
			return null;
		}
		final int[] keyList = in.createIntArray();
		final boolean[] valueList = in.createBooleanArray();
		final int size = keyList.length;
		final SparseBooleanArray array = new SparseBooleanArray( size );
		for( int index = 0; index < size; index++ ) {
			array.put( keyList[index], valueList[index] );
		}
		return array;
	}

	/**
	 * Read a SparseIntArray from Parcel
	 * 
	 * @param in
	 *            parcel
	 * @return sparseIntArray
	 */
	public static SparseIntArray readSparseIntArray( final Parcel in ) {
		// Pairs with writeSparseArray(Parcel, SparseIntArray). Both arrays are read with
		// createIntArray.
		if( in == null || in.readInt() != 1 ) {
			return null;
		}
		final int[] keyList = in.createIntArray();
		final int[] valueList = in.createIntArray();
		final int size = keyList.length;
		final SparseIntArray array = new SparseIntArray( size );
		for( int index = 0; index < size; index++ ) {
			array.put( keyList[index], valueList[index] );
		}
		return array;
	}

	/**
	 * Read a SparseLongArray from Parcel
	 * 
	 * @param in
	 *            parcel
	 * @return SparseLongArray
	 */
	@TargetApi( Build.VERSION_CODES.JELLY_BEAN_MR2 )
	public static SparseLongArray readSparseLongArray( final Parcel in ) {
		// Only call on API 18 and above, where SparseLongArray exists.
		if( in == null || in.readInt() != 1 ) {
			return null;
		}
		final int[] keyList = in.createIntArray();
		final long[] valueList = in.createLongArray();
		final int size = keyList.length;
		final SparseLongArray array = new SparseLongArray( size );
		for( int index = 0; index < size; index++ ) {
			array.put( keyList[index], valueList[index] );
		}
		return array;
	}

	/**
	 * Write a SparseArray of Parcelable to parcel
	 * 
	 * @param out
	 *            parcel
	 * @param flags
	 *            for parcel info
	 * @param array
	 *            sparse array
	 */
	@Deprecated
	public static void writeSparseArray( final Parcel out, final int flags,
			final SparseArray<? extends Parcelable> array ) {
		// With a null parcel nothing is written, not even the flag.
		if( out != null ) {
			// A null array is written as the single flag 0, so the reader returns null for it
			// rather than an empty array.
			if( array == null ) {
				out.writeInt( 0 );
			} else {
				out.writeInt( 1 );
				final int size = array.size();
				final int[] keyList = new int[size];
				final Parcelable[] valueList = new Parcelable[size];
				for( int index = 0; index < size; index++ ) {
					keyList[index] = array.keyAt( index );
					valueList[index] = array.valueAt( index );
				}
				out.writeIntArray( keyList );
				// flags is passed through to each value's writeToParcel.
				out.writeParcelableArray( valueList, flags );
			}
		}
	}

	/**
	 * Write a SparseBooleanArray to parcel
	 * 
	 * @param out
	 *            parcel
	 * @param array
	 *            sparse array
	 */
	@Deprecated
	public static void writeSparseArray( final Parcel out, final SparseBooleanArray array ) {
		if( out != null ) {
			if( array == null ) {
				out.writeInt( 0 );
			} else {
				out.writeInt( 1 );
				final int size = array.size();
				final int[] keyList = new int[size];
				final boolean[] valueList = new boolean[size];
				for( int index = 0; index < size; index++ ) {
					keyList[index] = array.keyAt( index );
					valueList[index] = array.valueAt( index );
				}
				out.writeIntArray( keyList );
				out.writeBooleanArray( valueList );
			}
		}
	}

	/**
	 * Write a SparseIntArray to parcel
	 * 
	 * @param out
	 *            parcel
	 * @param array
	 *            sparse array
	 */
	public static void writeSparseArray( final Parcel out, final SparseIntArray array ) {
		if( out != null ) {
			if( array == null ) {
				out.writeInt( 0 );
			} else {
				out.writeInt( 1 );
				final int size = array.size();
				final int[] keyList = new int[size];
				final int[] valueList = new int[size];
				for( int index = 0; index < size; index++ ) {
					keyList[index] = array.keyAt( index );
					valueList[index] = array.valueAt( index );
				}
				out.writeIntArray( keyList );
				out.writeIntArray( valueList );
			}
		}
	}

	/**
	 * Write a SparseLongArray to parcel
	 * 
	 * @param out
	 *            parcel
	 * @param array
	 *            sparse array
	 */
	@TargetApi( Build.VERSION_CODES.JELLY_BEAN_MR2 )
	public static void writeSparseArray( final Parcel out, final SparseLongArray array ) {
		if( out != null ) {
			if( array == null ) {
				out.writeInt( 0 );
			} else {
				out.writeInt( 1 );
				final int size = array.size();
				final int[] keyList = new int[size];
				final long[] valueList = new long[size];
				for( int index = 0; index < size; index++ ) {
					keyList[index] = array.keyAt( index );
					valueList[index] = array.valueAt( index );
				}
				out.writeIntArray( keyList );
				out.writeLongArray( valueList );
			}
		}
	}

}
