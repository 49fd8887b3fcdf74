package com.gardenor.util.primitives;

public final class ObjectUtil {

    private ObjectUtil() {}

    /**
     * Null-safe equality: two nulls are equal, null never equals an object.
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
