package com.gardenor.kutil.primitives

import android.util.Log
import com.gardenor.kutil.collection.SimpleCache
import java.lang.reflect.Field
import java.lang.reflect.Method

private const val TAG = "ReflectionUtil"

/**
 * Get the class from the cache.
 */
@Synchronized
fun <T> getCachedClass(className: String) = CLASS_CACHE[className] as? Class<T>

/**
 * Get the field from the cache.
 */
@Synchronized
fun Class<*>.getCachedField(fieldName: String) =
    FIELD_CACHE[FieldInfo(this, fieldName)]

/**
 * Get the method from the cache.
 */
@Synchronized
fun Class<*>.getCachedMethod(methodName: String, vararg parameterTypes: Class<*>) =
    METHOD_CACHE[MethodInfo(this, methodName, parameterTypes)]

/**
 * Get the subclass from the cache.
 */
fun <T> Class<*>.getCachedSubclass(subClassSimpleName: String) =
    SUBCLASS_CACHE[SubClassInfo(this, subClassSimpleName)] as? Class<T>

/**
 * Cache for fields.
 */
private val FIELD_CACHE = SimpleCache<FieldInfo, Field> { (clazz, fieldName) ->
    try {
        // Only fields declared on this exact class are found, not inherited ones. Access checks
        // are lifted once here, so a cached private field can be read directly.
        clazz.getDeclaredField(fieldName).apply {
            isAccessible = true
        }
    } catch (e: NoSuchFieldException) {
        Log.w(TAG, e)
        null
    }
}

/**
 * Cache for classes.
 */
private val CLASS_CACHE = SimpleCache<String, Class<*>> { className ->
    try {
        // Loading through forName also initializes the class.
        Class.forName(className)
    } catch (e: ClassNotFoundException) {
        Log.w(TAG, e)
        null
    }
}

/**
 * Cache for methods.
 */
private val METHOD_CACHE = SimpleCache<MethodInfo, Method> { (clazz, methodName, methodParameters) ->
    try {
        // The spread passes the stored array as the varargs. As with fields, only methods declared
        // on this class are found.
        clazz.getDeclaredMethod(methodName, *methodParameters).apply {
            isAccessible = true
        }
    } catch (e: NoSuchMethodException) {
        Log.w(TAG, e)
        null
    }
}

/**
 * Cache for subclasses.
 */
private val SUBCLASS_CACHE = SimpleCache<SubClassInfo, Class<*>> { (clazz, subclassSimpleName) ->
    clazz.declaredClasses.firstOrNull { it.simpleName == subclassSimpleName }
}
