package com.gardenor.util.parcel;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

/**
 * Utility for Bundle.
 * 
 * 
 */
public final class BundleUtil {

	/**
	 * SUFFIX for sparse array keys store
	 */
	private static final String KEYS_SUFFIX = "__keys";

	/**
	 * SUFFIX for sparse array values store
	 */
	private static final String VALUES_SUFFIX = "__values";

	/**
	 * Private constructor
	 */
	private BundleUtil() {
		// Private constructor to prevent from instanciation.
	}

	/**
	 * Retrieve a SparseArray of Parcelable
	 * <p/>
	 * Use {@link ParcelUtil#readSparseArray(android.os.Parcel, ClassLoader)} instead.
	 * 
	 * @param bundle
	 *            source bundle
	 * @param key
	 *            key
	 * @return SparseArray
	 */
	@Deprecated
	public static <T extends Parcelable> SparseArray<T> getSparseArray( final Bundle bundle,
			final String key ) {
		// Returns null, not an empty array, when bundle or key is null, when either stored array
		// is missing, or when their lengths differ.
		SparseArray<T> result = null;
		if( bundle != null && key != null ) {
			// Both arrays are read under derived names: key "ids" reads "ids__keys" and
			// "ids__values", the names putSparseArray writes.
			final int[] keys = bundle.getIntArray( key + KEYS_SUFFIX );
			final Parcelable[] values = bundle.getParcelableArray( key + VALUES_SUFFIX );
			if( keys != null && values != null && keys.length == values.length ) {
				result = new SparseArray<T>( keys.length );
				final int maxIndex = keys.length;
				for( int index = 0; index < maxIndex; index++ ) {
					// Unchecked cast: an element of another Parcelable type is stored as is and
					// only fails with ClassCastException where the caller uses it as T.
					@SuppressWarnings( "unchecked" )
					final T value = (T)values[index];
					result.put( keys[index], value );
				}
			}
		}
		return result;
	}

	/**
	 * Retrieve a SparseBooleanArray from a bundle.
	 * 
	 * @param bundle
	 *            source bundle
	 * @param key
	 *            key
	 * @return SparseBooleanArray
	 */
	public static SparseBooleanArray getSparseBooleanArray( final Bundle bundle, final String key ) {
		// Same null rules as getSparseArray: a missing or mismatched pair of arrays gives null.
		SparseBooleanArray result = null;
		if( bundle != null && key != null ) {
			// Keys and values are paired by position, so entry i maps keys[i] to values[i].
			final int[] keys = bundle.getIntArray( key + KEYS_SUFFIX );
			final boolean[] values = bundle.getBooleanArray( key + VALUES_SUFFIX );
			if( keys != null && values != null && keys.length == values.length ) {
				result = new SparseBooleanArray( keys.length );
				final int maxIndex = keys.length;
				for( int index = 0; index < maxIndex; index++ ) {
					result.put( keys[index], values[index] );
				}
			}
		}
		return result;
	}

	/**
	 * Retrieve a SparseIntArray from a bundle.
	 * 
	 * @param bundle
	 *            source bundle
	 * @param key
	 *            key
	 * @return SparseIntArray
	 */
	public static SparseIntArray getSparseIntArray( final Bundle bundle, final String key ) {
		// Same null rules: a missing or mismatched pair of arrays gives null.
		SparseIntArray result = null;
		if( bundle != null && key != null ) {
			final int[] keys = bundle.getIntArray( key + KEYS_SUFFIX );
			final int[] values = bundle.getIntArray( key + VALUES_SUFFIX );
			if( keys != null && values != null && keys.length == values.length ) {
				result = new SparseIntArray( keys.length );
				final int maxIndex = keys.length;
				for( int index = 0; index < maxIndex; index++ ) {
					result.put( keys[index], values[index] );
				}
			}
		}
		return result;
	}

	/**
	 * Retrieve a SparseLongArray from a bundle.
	 * 
	 * @param bundle
	 *            source bundle
	 * @param key
	 *            key
	 * @return SparseLongArray
	 */
	@TargetApi( Build.VERSION_CODES.JELLY_BEAN_MR2 )
	public static SparseLongArray getSparseLongArray( final Bundle bundle, final String key ) {
		// Only call on API 18 and above, where SparseLongArray exists.
		SparseLongArray result = null;
		if( bundle != null && key != null ) {
			final int[] keys = bundle.getIntArray( key + KEYS_SUFFIX );
			final long[] values = bundle.getLongArray( key + VALUES_SUFFIX );
			if( keys != null && values != null && keys.length == values.length ) {
				result = new SparseLongArray( keys.length );
				final int maxIndex = keys.length;
				for( int index = 0; index < maxIndex; index++ ) {
					result.put( keys[index], values[index] );
				}
			}
		}
		return result;
	}

	/**
	 * Go through the Bundle contents.
	 * 
	 * @param bundle
	 *            Bundle
	 */
	public static void printInLogcat( final Bundle bundle ) {
		// Delegates with a fixed tag.
		printInLogcat( bundle, "Bundle print" );
	}

	/**
	 * Put a SparseArray of Parcelable in the given Bundle.
	 * <p/>
	 * Use {@link ParcelUtil#writeSparseArray(android.os.Parcel, int, android.util.SparseArray)} instead.
	 * 
	 * @param bundle
	 *            target bundle
	 * @param key
	 *            store key
	 * @param array
	 *            sparseArray of parcelable
	 */
	@Deprecated
	public static void putSparseArray( final Bundle bundle, final String key,
			final SparseArray<? extends Parcelable> array ) {
		// Does nothing if bundle, key or array is null. An empty array is stored as two empty
		// arrays and reads back as an empty sparse array, not null.
		if( bundle != null && key != null && array != null ) {
			final int size = array.size();
			final int[] keyList = new int[size];
			final Parcelable[] valueList = new Parcelable[size];
			// keyAt and valueAt walk entries in ascending key order, so the stored key array is
			// sorted.
			for( int index = 0; index < size; index++ ) {
				keyList[index] = array.keyAt( index );
				valueList[index] = array.valueAt( index );
			}
			// Overwrites any entries already stored under the two derived names.
			bundle.putIntArray( key + KEYS_SUFFIX, keyList );
			bundle.putParcelableArray( key + VALUES_SUFFIX, valueList );
		}
	}

	/**
	 * Go through the Bundle contents, writing each entry to logcat as "key : value".
	 * 
	 * @param bundle
	 *            Bundle
	 * @param tag
	 *            tag
	 */
	public static void printInLogcat( final Bundle bundle, final String tag ) {
		// bundle must be non-null, since keySet() is called on it directly.
		for( final String key : bundle.keySet() ) {
			final String value = key + " : " + bundle.get( key );
			Log.d( tag, value );
		}
	}

	/**
	 * Put a SparseBooleanArray in the given bundle.
	 * 
	 * @param bundle
	 *            target bundle
	 * @param key
	 *            store key
	 * @param array
	 *            sparseBooleanArray
	 */
	public static void putSparseArray( final Bundle bundle, final String key,
			final SparseBooleanArray array ) {
		// Same layout as the Parcelable variant: the keys go under key + "__keys" and the booleans
		// under key + "__values".
		if( bundle != null && key != null && array != null ) {
			final int size = array.size();
			final int[] keyList = new int[size];
			final boolean[] valueList = new boolean[size];
			for( int index = 0; index < size; index++ ) {
				keyList[index] = array.keyAt( index );
				valueList[index] = array.valueAt( index );
			}
			bundle.putIntArray( key + KEYS_SUFFIX, keyList );
			bundle.putBooleanArray( key + VALUES_SUFFIX, valueList );
		}
	}

	/**
	 * Put a SparseIntArray in the given bundle.
	 * 
	 * @param bundle
	 *            target bundle
	 * @param key
	 *            store key
	 * @param array
	 *            sparseIntArray
	 */
	public static void putSparseArray( final Bundle bundle, final String key,
			final SparseIntArray array ) {
		// Keys and values are both int arrays, under the two derived names.
		if( bundle != null && key != null && array != null ) {
			final int size = array.size();
			final int[] keyList = new int[size];
			final int[] valueList = new int[size];
			for( int index = 0; index < size; index++ ) {
				keyList[index] = array.keyAt( index );
				valueList[index] = array.valueAt( index );
			}
			bundle.putIntArray( key + KEYS_SUFFIX, keyList );
			bundle.putIntArray( key + VALUES_SUFFIX, valueList );
		}
	}

	/**
	 * Put a SparseLongArray in the given bundle.
	 * 
	 * @param bundle
	 *            target bundle
	 * @param key
	 *            store key
	 * @param array
	 *            sparseLongArray
	 */
	@TargetApi( Build.VERSION_CODES.JELLY_BEAN_MR2 )
	public static void putSparseArray( final Bundle bundle, final String key,
			final SparseLongArray array ) {
		// Only call on API 18 and above, where SparseLongArray exists.
		if( bundle != null && key != null && array != null ) {
			final int size = array.size();
			final int[] keyList = new int[size];
			final long[] valueList = new long[size];
			for( int index = 0; index < size; index++ ) {
				keyList[index] = array.keyAt( index );
				valueList[index] = array.valueAt( index );
			}
			bundle.putIntArray( key + KEYS_SUFFIX, keyList );
			bundle.putLongArray( key + VALUES_SUFFIX, valueList );
		}
	}

}
