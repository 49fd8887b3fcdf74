package com.gardenor.util.colors;

import com.gardenor.kutil.colors.SimpleColor;

/**
 * Color operations on ARGB ints, done by {@link SimpleColor}.
 */
public final class ColorUtil {

    private ColorUtil() {}

    /**
     * Multiplies red, green and blue by factor, keeping alpha: 0.81 gives a darker shade.
     */
    public static int multiplyColor(int color, double factor) {
        return new SimpleColor(color).multiply(factor).getValue();
    }

    /**
     * Scales the alpha by factor.
     */
    public static int adjustAlpha(int color, float factor) {
        return new SimpleColor(color).adjustAlpha(factor).getValue();
    }

    /**
     * Snaps each channel to the nearest of the six websafe levels, opaque.
     */
    public static int getClosestWebsafeColor(int color) {
        return new SimpleColor(color).getClosestWebsafeColor().getValue();
    }

    /**
     * Parses "#rrggbb" or "#aarrggbb" (the '#' is optional).
     *
     * @throws IllegalArgumentException if color is null or not such a string
     */
    public static int parseColor(String color) {
        if (color == null) throw new IllegalArgumentException("Unknown color");
        return SimpleColor.parse(color);
    }
}
