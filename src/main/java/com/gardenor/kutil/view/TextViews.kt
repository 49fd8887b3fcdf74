/*
 * Measures the text of a TextView and styles one substring of it. countLines and measureTextHeight
 * use the view's current layout when it has one. Otherwise they build a throwaway StaticLayout at
 * the given width, copying the view's paint, line spacing, font padding and alignment.
 * measureTextWidth skips layout and measures the text as one line with the paint. Each span setter
 * replaces the text with fullText as a spannable buffer and styles the first match of subText.
 */
package com.gardenor.kutil.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.StaticLayout
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView

/**
 * Returns 0 for empty text; width matters only when the view has no layout yet, for example before
 * its first layout pass.
 */
fun TextView.countLines(width: Int): Int {
    if (text == null || text.isEmpty()) {
        return 0
    }
    return (layout ?: createDummyLayout(this, width))?.lineCount ?: 0
}

/**
 * The layout is used only for measuring; width is the wrap width in pixels, and the view's padding
 * is not subtracted from it.
 */
private fun createDummyLayout(view: TextView, width: Int): Layout? {
    if (view.text == null || view.text.isEmpty()) {
        return null
    }

    // textAlignment needs API 17, so older versions fall back to normal alignment.
    val align =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) getLayoutAlignment(view)
        else Layout.Alignment.ALIGN_NORMAL

    // StaticLayout.Builder exists from API 23; earlier versions pass the same values to the
    // deprecated constructor.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        StaticLayout.Builder
            .obtain(view.text, 0, view.text.length, view.paint, width)
            .setAlignment(align)
            .setLineSpacing(view.lineSpacingExtra, view.lineSpacingMultiplier)
            .setIncludePad(view.includeFontPadding)
            .build()
    } else {
        @Suppress("DEPRECATION")
        StaticLayout(
            /* source = */ view.text,
            /* paint = */ view.paint,
            /* width = */ width,
            /* align = */ align,
            /* spacingmult = */ view.lineSpacingMultiplier,
            /* spacingadd = */ view.lineSpacingExtra,
            /* includepad = */ view.includeFontPadding
        )
    }
}

@SuppressLint("RtlHardcoded")
@TargetApi(17)
private fun getLayoutAlignment(view: TextView): Layout.Alignment {
    // NORMAL and OPPOSITE follow the text direction, so start maps to NORMAL and end to OPPOSITE.
    return when (view.textAlignment) {
        View.TEXT_ALIGNMENT_GRAVITY -> {
            // The mask keeps only the horizontal bits, so Gravity.CENTER reduces to
            // CENTER_HORIZONTAL and gives ALIGN_CENTER.
            when (view.gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.CENTER_HORIZONTAL -> Layout.Alignment.ALIGN_CENTER
                Gravity.LEFT, Gravity.START -> Layout.Alignment.ALIGN_NORMAL
                Gravity.RIGHT, Gravity.END -> Layout.Alignment.ALIGN_OPPOSITE
                else -> Layout.Alignment.ALIGN_NORMAL
            }
        }
        View.TEXT_ALIGNMENT_CENTER -> Layout.Alignment.ALIGN_CENTER
        View.TEXT_ALIGNMENT_TEXT_START -> Layout.Alignment.ALIGN_NORMAL
        View.TEXT_ALIGNMENT_TEXT_END -> Layout.Alignment.ALIGN_OPPOSITE
        View.TEXT_ALIGNMENT_VIEW_START -> Layout.Alignment.ALIGN_NORMAL
        View.TEXT_ALIGNMENT_VIEW_END -> Layout.Alignment.ALIGN_OPPOSITE
        else -> Layout.Alignment.ALIGN_NORMAL
    }
}

fun TextView.measureTextHeight(width: Int): Int {
    if (text == null || text.isEmpty()) {
        return 0
    }
    // The height includes font padding when includeFontPadding is true.
    return (layout ?: createDummyLayout(this, width))?.height ?: 0
}

fun TextView.measureTextWidth(): Int {
    if (text == null || text.isEmpty()) {
        return 0
    }
    // Adds left and right padding to the one-line text width; for example, 120.7 px of text with
    // 16 px padding on each side gives 120 + 32 = 152.
    return paint.measureText(text, 0, length()).toInt() + paddingLeft + paddingRight
}

fun TextView.setBoldText(fullText: String, subText: String) =
    setSubtextSpan(fullText, subText, StyleSpan(Typeface.BOLD))

fun TextView.setColoredText (fullText: String, subText: String, color: Int) =
    setSubtextSpan(fullText, subText, ForegroundColorSpan(color))

fun TextView.setItalicText (fullText: String, subText: String) =
    setSubtextSpan(fullText, subText, StyleSpan(Typeface.ITALIC))

/**
 * Only the first match of subText is styled, and nothing is styled when subText is absent.
 */
private fun TextView.setSubtextSpan(fullText: String, subText: String, span: Any) : Spannable {
    setText(fullText, TextView.BufferType.SPANNABLE)
    val spannable = text as Spannable
    val index = fullText.indexOf(subText)
    if (index >= 0) {
        // With EXCLUSIVE_EXCLUSIVE, text inserted later at either edge of the range does not take
        // the span.
        spannable.setSpan(span, index , index + subText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
}

/**
 * Because dip is false, size is in pixels.
 */
fun TextView.setTextSize(fullText: String, subText: String, size: Int) =
    setSubtextSpan(fullText, subText, AbsoluteSizeSpan(size, false))
