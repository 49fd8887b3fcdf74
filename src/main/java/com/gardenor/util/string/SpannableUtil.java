package com.gardenor.util.string;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import androidx.core.content.ContextCompat;

/**
 * A utility class for {@link Spannable}
 */
public class SpannableUtil {

    private SpannableUtil() {
    }

    /**
     * The generic method for add a span to a text to a delimited start and stop part of text
     * @param generic_text : the text
     * @param span : the span
     * @param start : the startIndex of span
     * @param stop : the stopIndex of span
     * @return a {@link Spannable} object, otherwise {@code null} if the original text is {@code null}.
     */
    private static Spannable addSpan(CharSequence generic_text, Object span, int start, int stop) {
        // Text that is already Spannable is modified in place and returned. Any other text is
        // copied into a new SpannableString.
        if (generic_text != null) {
            Spannable spannable;
            if (generic_text instanceof Spannable) {
                spannable = (Spannable) generic_text;
            } else {
                spannable = new SpannableString(generic_text);
            }
            // start and stop must lie within the text, with start not after stop, or setSpan
            // throws.
            spannable.setSpan(span, start, stop, 0);
            return spannable;
        }

        return null;
    }

    /**
     * stop is exclusive: bold("Hello", 0, 2) bolds only "He".
     */
    public static Spannable bold(CharSequence generic_text, int start, int stop) {
        return addSpan(generic_text, new StyleSpan(Typeface.BOLD), start, stop);
    }

    public static Spannable strikeThrough(CharSequence generic_text, int start, int stop) {
        return addSpan(generic_text, new StrikethroughSpan(), start, stop);
    }

    public static Spannable underline(CharSequence generic_text, int start, int stop) {
        return addSpan(generic_text, new UnderlineSpan(), start, stop);
    }

    public static Spannable italic(CharSequence generic_text, int start, int stop) {
        return addSpan(generic_text, new StyleSpan(Typeface.ITALIC), start, stop);
    }

    public static Spannable color(CharSequence generic_text, int color, int start, int stop) {
        return addSpan(generic_text, new ForegroundColorSpan(color), start, stop);
    }

    public static Spannable bold(CharSequence generic_text) {
        // These whole-text overloads read length() first, so a null text throws instead of
        // returning null.
        return bold(generic_text, 0, generic_text.length());
    }

    public static Spannable strikeThrough(CharSequence generic_text) {
        return strikeThrough(generic_text, 0, generic_text.length());
    }

    public static Spannable underline(CharSequence generic_text) {
        return underline(generic_text, 0, generic_text.length());
    }

    public static Spannable italic(CharSequence generic_text) {
        return italic(generic_text, 0, generic_text.length());
    }

    public static Spannable color(CharSequence generic_text, int color) {
        return color(generic_text, color, 0, generic_text.length());
    }

    public static Spannable color(Context context, CharSequence generic_text, int color, int start, int stop) {
        // Here color is a color resource id, resolved through the context before the span is
        // built.
        return color(generic_text, ContextCompat.getColor(context, color), start, stop);
    }

    public static Spannable color(Context context, CharSequence generic_text, int color) {
        return color(context, generic_text, color, 0, generic_text.length());
    }

}
