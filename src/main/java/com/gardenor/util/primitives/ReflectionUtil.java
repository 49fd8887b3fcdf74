package com.gardenor.util.primitives;

import android.util.Log;

import androidx.collection.ArrayMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

/**
 * Utility methods which make reflection easier.
 * 
 */
public final class ReflectionUtil {

	private static final String TAG = "ReflectionUtils";

	/**
	 * These maps are private and only touched from the static synchronized methods below, so every
	 * access holds the class lock.
	 */
	private static final Map<String, Class<?>> CLASS_CACHE = new ArrayMap<String, Class<?>>();

	private static final Map<SubClassInfo, Class<?>> SUBCLASS_CACHE = new ArrayMap<SubClassInfo, Class<?>>();

	private static final Map<FieldInfo, Field> FIELD_CACHE = new ArrayMap<FieldInfo, Field>();

	private static final Map<MethodInfo, Method> METHOD_CACHE = new ArrayMap<MethodInfo, Method>();

	/**
	 * Private constructor to prevent from instanciation.
	 */
	private ReflectionUtil() {
		// Nothing to do
	}

	/**
	 * Get the class specified by {@code className}.
	 * 
	 * @param className
	 *            The class name to find.
	 * @return Class or null if it could not be found.
	 */
	@SuppressWarnings( "unchecked" )
	public static synchronized <T> Class<T> getClass( final String className ) {
		// A cache hit skips Class.forName. Failed lookups are not cached, so a missing class is
		// looked up and logged again on every call.
		Class<T> clazz = (Class<T>)CLASS_CACHE.get( className );

		if( clazz == null ) {
			try {
				// Unchecked cast: T is not checked against the loaded class.
				clazz = (Class<T>)Class.forName( className );
				CLASS_CACHE.put( className, clazz );
			} catch( final ClassNotFoundException e ) {
				Log.w( TAG, new ReflectionException( e ) );
			}
		}
		return clazz;
	}

	/**
	 * Use reflection to find a Field in a Class by its name. Field is not returned unless it is declared in the specified Class.
	 * 
	 * @param clazz
	 *            The Class which is expected to have a Field with the specified name declared.
	 * @param fieldName
	 *            The desired Field's name.
	 * @return The Field, or null, if no Field was found.
	 */
	public static synchronized Field getField( final Class<?> clazz, final String fieldName ) {
		// clazz and fieldName must be non-null, because FieldInfo.hashCode dereferences both.
		final FieldInfo key = new FieldInfo( clazz, fieldName );
		Field field = FIELD_CACHE.get( key );

		if( field == null ) {
			try {
				// getDeclaredField only sees fields declared on clazz itself, not inherited ones.
				field = clazz.getDeclaredField( fieldName );
				// The field is made accessible before caching, so every caller can read private
				// fields through the cached Field.
				field.setAccessible( true );
				FIELD_CACHE.put( key, field );
			} catch( final NoSuchFieldException e ) {
				Log.w( TAG, new ReflectionException( e ) );
			}
		}
		return field;
	}

	/**
	 * Use reflection to find a Method in a Class by its name. Method is not returned unless it is declared in the specified Class.
	 * 
	 * @param clazz
	 *            The Class which is expected to have a Method with the specified name declared.
	 * @param methodName
	 *            The desired Method's name.
	 * @param parameters
	 *            Method parameters
	 * @return The Method, or null, if no Method was found.
	 */
	public static synchronized Method getMethod( final Class<?> clazz, final String methodName,
			final Class<?>... parameters ) {
		// Parameter arrays are compared by content, so a new varargs array on each call still hits
		// the cache.
		final MethodInfo key = new MethodInfo( clazz, methodName, parameters );
		Method method = METHOD_CACHE.get( key );

		if( method == null ) {
			try {
				method = clazz.getDeclaredMethod( methodName, parameters );
				// Unlike getField, the method is not made accessible. Callers invoking a
				// non-public method must do that themselves.
				METHOD_CACHE.put( key, method );
			} catch( final NoSuchMethodException e ) {
				// Can be thrown by getDeclaredMethod
				Log.w( TAG, new ReflectionException( e ) );
			}
		}
		return method;
	}

	/**
	 * Use reflection to find a sub-class of a Class by its name.
	 * 
	 * @param clazz
	 *            The Class which is expected to have a subclass with the specified name.
	 * @param subClassSimpleName
	 *            The desired subclass's name.
	 * @return The subclass, or null, if no subclass was found.
	 */
	@SuppressWarnings( "unchecked" )
	public static synchronized <T> Class<T> getSubclass( final Class<?> clazz,
			final String subClassSimpleName ) {
		final SubClassInfo key = new SubClassInfo( clazz, subClassSimpleName );
		Class<T> subClass = (Class<T>)SUBCLASS_CACHE.get( key );

		if( subClass == null ) {
			Class<T> result = null;
			// Iterate on subclasses and compare to expected name.
			for( final Class<?> innerClass : clazz.getDeclaredClasses() ) {
				// When several declared classes share the simple name, the last match is kept.
				if( subClassSimpleName.equals( innerClass.getSimpleName() ) ) {
					result = (Class<T>)innerClass;
				}
			}
			subClass = result;
			// A miss stores null. Because get then returns null again, the scan repeats on the
			// next call.
			SUBCLASS_CACHE.put( key, subClass );
		}
		return subClass;
	}

	/**
	 * Private static class to represent information about Field.
	 */
	private static class FieldInfo {
		private Class<?> clazz;

		private String fieldName;

		/**
		 * Constructor
		 * 
		 * @param clazz
		 *            Class
		 * @param fieldName
		 *            field name
		 */
		public FieldInfo( final Class<?> clazz, final String fieldName ) {
			this.clazz = clazz;
			this.fieldName = fieldName;
		}

		@Override
		public boolean equals( final Object o ) {
			if( this == o ) {
				return true;
			}
			if( o == null || getClass() != o.getClass() ) {
				return false;
			}

			final FieldInfo fieldInfo = (FieldInfo)o;

			// clazz and fieldName are dereferenced here, so both must be non-null.
			if( !clazz.equals( fieldInfo.clazz ) ) {
				return false;
			}
			if( !fieldName.equals( fieldInfo.fieldName ) ) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			int result = clazz.hashCode();
			result = 31 * result + fieldName.hashCode();
			return result;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder( "FieldInfo{" );
			sb.append( "clazz=" ).append( clazz );
			sb.append( ", fieldName='" ).append( fieldName ).append( '\'' );
			sb.append( '}' );
			return sb.toString();
		}
	}

	/**
	 * Private static class to represent information about Method.
	 */
	private static class MethodInfo {
		private Class<?> clazz;

		private String methodName;

		private Class<?>[] methodParameters;

		/**
		 * Constructor.
		 * 
		 * @param clazz
		 *            Class
		 * @param methodName
		 *            method name
		 * @param methodParameters
		 *            method parameters
		 */
		public MethodInfo( final Class<?> clazz, final String methodName,
				final Class<?>[] methodParameters ) {
			this.clazz = clazz;
			this.methodName = methodName;
			this.methodParameters = methodParameters;
		}

		@Override
		public boolean equals( final Object o ) {
			if( this == o ) {
				return true;
			}
			if( o == null || getClass() != o.getClass() ) {
				return false;
			}

			final MethodInfo that = (MethodInfo)o;

			if( !clazz.equals( that.clazz ) ) {
				return false;
			}
			if( !methodName.equals( that.methodName ) ) {
				return false;
			}
			// Arrays.equals compares element by element and treats two null parameter arrays as
			// equal.
			if( !Arrays.equals( methodParameters, that.methodParameters ) ) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			int result = clazz.hashCode();
			result = 31 * result + methodName.hashCode();
			// Arrays.hashCode keeps the hash consistent with the content-based equals.
			result = 31 * result + Arrays.hashCode( methodParameters );
			return result;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder( "MethodInfo{" );
			sb.append( "clazz=" ).append( clazz );
			sb.append( ", methodName='" ).append( methodName ).append( '\'' );
			sb.append( ", methodParameters=" ).append( Arrays.toString( methodParameters ) );
			sb.append( '}' );
			return sb.toString();
		}
	}

	/**
	 * Private static class to represent information about subclass.
	 */
	private static class SubClassInfo {
		private Class<?> clazz;

		private String subClassSimpleName;

		/**
		 * Constructor
		 * 
		 * @param clazz
		 *            Class
		 * @param subClassSimpleName
		 *            subclass simplename
		 */
		public SubClassInfo( final Class<?> clazz, final String subClassSimpleName ) {
			this.clazz = clazz;
			this.subClassSimpleName = subClassSimpleName;
		}

		@Override
		public boolean equals( final Object o ) {
			if( this == o ) {
				return true;
			}
			if( o == null || getClass() != o.getClass() ) {
				return false;
			}

			final SubClassInfo that = (SubClassInfo)o;

			// Both fields must be non-null, since clazz and subClassSimpleName are dereferenced.
			return clazz.equals( that.clazz ) && subClassSimpleName.equals( that.subClassSimpleName );
		}

		@Override
		public int hashCode() {
			int result = clazz.hashCode();
			result = 31 * result + subClassSimpleName.hashCode();
			return result;
		}
	}

}
