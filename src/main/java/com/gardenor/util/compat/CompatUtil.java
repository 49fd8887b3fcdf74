package com.gardenor.util.compat;

import com.gardenor.kutil.compat.CompatKt;

import java.io.File;

public final class CompatUtil {

    private CompatUtil() {}

    /**
     * Available bytes on the file system holding file; 0 for a null file.
     */
    public static long getAvailableSpace(File file) {
        return CompatKt.getAvailableSpace(file);
    }
}
