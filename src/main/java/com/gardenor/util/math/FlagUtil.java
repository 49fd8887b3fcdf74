package com.gardenor.util.math;

/**
 *
 * Manage a flag (int) with a simple basic typical operation like <b>mValue |= myEntry</b> <br/>
 * Usage:<br/>
 * <code>int mValue = FlagUtil.addFlags(mValue, EXCERPT_FLAG); </code>
 *
 */
public class FlagUtil {

    /**
     * With no extra flags the value comes back unchanged; the int argument is never modified in
     * place, so callers must assign the result.
     */
    public static int addFlags(int flag, int... flags) {
        for (int f : flags)
            flag |= f;
        return flag;
    }

    /**
     * Clears the given bits. Example: 0b0111 with 0b0010 gives 0b0101.
     */
    public static int removeFlags(int flag, int... flags) {
        for (int f : flags)
            flag &= ~f;
        return flag;
    }

    /**
     * Flips the given bits, so applying the same mask twice restores the original value.
     */
    public static int toggleFlags(int flag, int... flags) {
        for (int f : flags)
            flag ^= f;
        return flag;
    }

    /**
     * True only when every bit of flag is set in totalFlag. Example: 0b0110 contains 0b0100 but
     * not 0b1100. A flag of 0 always matches.
     */
    public static boolean containsFlag(int totalFlag, int flag) {
        return (totalFlag & flag) == (flag);
    }
}
