package com.gardenor.kutil.primitives

/**
 * This class is used as a cache key for fields.
 */
internal data class FieldInfo(
    val clazz: Class<*>,
    val fieldName: String
)
