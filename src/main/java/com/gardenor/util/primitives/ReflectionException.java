package com.gardenor.util.primitives;

/**
 * A failed reflective lookup, wrapping its cause.
 */
public class ReflectionException extends Exception {

    public ReflectionException(Throwable cause) {
        super(cause);
    }
}
