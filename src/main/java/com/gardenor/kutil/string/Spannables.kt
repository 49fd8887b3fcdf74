/*
 * Applies styling spans (bold, italic, underline, strikethrough, colour) to a range of a
 * CharSequence, defaulting to the whole text. Every function goes through addSpan, which reuses a
 * Spannable receiver, so chained calls stack their spans on one object.
 */
package com.gardenor.kutil.string

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun CharSequence.bold(start: Int = 0, end: Int = length): Spannable {
    return addSpan(StyleSpan(Typeface.BOLD), start, end)
}

fun CharSequence.italic(start: Int = 0, end: Int = length): Spannable {
    return addSpan(StyleSpan(Typeface.ITALIC), start, end)
}

fun CharSequence.underline(start: Int = 0, end: Int = length): Spannable {
    return addSpan(UnderlineSpan(), start, end)
}

fun CharSequence.strikethrough(start: Int = 0, end: Int = length): Spannable {
    return addSpan(StrikethroughSpan(), start, end)
}


fun CharSequence.color(color: Int, start: Int = 0, end: Int = length): Spannable {
    return addSpan(ForegroundColorSpan(color), start, end)
}

/**
 * Resolves the colour resource first, then delegates to the raw-colour overload.
 */
fun CharSequence.color(context: Context, @ColorRes color: Int, start: Int = 0, end: Int = length): Spannable {
    return color(ContextCompat.getColor(context, color), start, end)
}

private fun CharSequence.addSpan(span: Any, start: Int, end: Int): Spannable {
    val spannable: Spannable
    // A Spannable receiver is changed in place; any other text is copied into a new
    // SpannableString.
    if (this is Spannable) {
        spannable = this
    } else {
        spannable = SpannableString(this)
    }
    // Flags of 0 are passed, and a range outside the text is rejected by setSpan.
    spannable.setSpan(
        span,
        start,
        end,
        0
    )
    return spannable
}
