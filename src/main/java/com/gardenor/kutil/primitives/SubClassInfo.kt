package com.gardenor.kutil.primitives

/**
 * This class is used as a cache key for subclasses.
 */
internal data class SubClassInfo(
    val clazz: Class<*>,
    val subClassSimpleName: String
)
