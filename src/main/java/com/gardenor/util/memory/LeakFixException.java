package com.gardenor.util.memory;

/**
 * A leak fix that could not be applied, wrapping its cause.
 */
public class LeakFixException extends Exception {

    public LeakFixException(Throwable cause) {
        super(cause);
    }
}
