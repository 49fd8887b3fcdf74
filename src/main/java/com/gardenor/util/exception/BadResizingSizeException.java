package com.gardenor.util.exception;

/**
 * A bitmap could not be resized to the requested size.
 */
public class BadResizingSizeException extends Exception {

    public BadResizingSizeException(int srcWidth, int srcHeight, int newWidth, int newHeight) {
        super("Unable to resize " + srcWidth + "x" + srcHeight + " to " + newWidth + "x" + newHeight);
    }
}
