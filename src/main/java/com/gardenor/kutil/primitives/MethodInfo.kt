/*
 * Serves as the lookup key for the reflection method cache, made of a class, a method name and a
 * parameter-type array. Equality and hashing are overridden so that keys built from separate
 * arrays holding the same types find the same cached entry.
 */
package com.gardenor.kutil.primitives

/**
 * This class is used as a cache key for methods.
 */
internal data class MethodInfo(
    val clazz: Class<*>,
    val methodName: String,
    val methodParameters: Array<out Class<*>>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MethodInfo) return false

        if (clazz != other.clazz) return false
        if (methodName != other.methodName) return false
        // contentEquals compares the arrays element by element, since plain array equality
        // compares references and a fresh vararg array on each call would never match.
        if (!methodParameters.contentEquals(other.methodParameters)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = clazz.hashCode()
        result = 31 * result + methodName.hashCode()
        // contentHashCode keeps the hash consistent with the content-based equals above.
        result = 31 * result + methodParameters.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "MethodInfo(clazz=$clazz, methodName=$methodName, methodParameters=${methodParameters.contentToString()})"
    }
}
