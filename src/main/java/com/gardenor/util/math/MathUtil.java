/*
 * Returns the largest or smallest of two or more primitive values, with one overload each for int,
 * long, float and double. Each overload folds its optional extra values into Math.max or Math.min
 * of the first two arguments.
 */
package com.gardenor.util.math;

public final class MathUtil {
    private MathUtil() { }

    /**
     * Example: max(3, 7, 5, 9) starts at 7; then 5 keeps 7 and 9 raises it to 9.
     */
    public static int max(int a, int b, int... tail) {
        int max = Math.max(a, b);
        // The varargs array is null only if a caller passes an explicit null, and then the result
        // is just the larger of a and b.
        if (tail != null) {
            for (int o : tail) {
                max = Math.max(o, max);
            }
        }
        return max;
    }

    public static long max(long a, long b, long... tail) {
        long max = Math.max(a, b);
        if (tail != null) {
            for (long o : tail) {
                max = Math.max(o, max);
            }
        }
        return max;
    }

    public static float max(float a, float b, float... tail) {
        float max = Math.max(a, b);
        if (tail != null) {
            for (float o : tail) {
                max = Math.max(o, max);
            }
        }
        return max;
    }

    public static double max(double a, double b, double... tail) {
        double max = Math.max(a, b);
        if (tail != null) {
            for (double o : tail) {
                max = Math.max(o, max);
            }
        }
        return max;
    }

    public static int min(int a, int b, int... tail) {
        int min = Math.min(a, b);
        if (tail != null) {
            for (int o : tail) {
                min = Math.min(o, min);
            }
        }
        return min;
    }

    public static long min(long a, long b, long... tail) {
        long min = Math.min(a, b);
        if (tail != null) {
            for (long o : tail) {
                min = Math.min(o, min);
            }
        }
        return min;
    }

    public static float min(float a, float b, float... tail) {
        float min = Math.min(a, b);
        if (tail != null) {
            for (float o : tail) {
                min = Math.min(o, min);
            }
        }
        return min;
    }

    /**
     * As in the float and double max overloads, any NaN argument makes the result NaN, because
     * Math.min returns NaN when either input is NaN.
     */
    public static double min(double a, double b, double... tail) {
        double min = Math.min(a, b);
        if (tail != null) {
            for (double o : tail) {
                min = Math.min(o, min);
            }
        }
        return min;
    }
}
