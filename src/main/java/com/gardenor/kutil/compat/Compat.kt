/*
 * Wraps framework calls that changed across API levels, calling the newer method when SDK_INT
 * allows it and a hand-written equivalent otherwise.
 */
package com.gardenor.kutil.compat

import android.os.Build
import android.os.StatFs
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

fun SpannableStringBuilder.appendCompat(text: CharSequence, what: Any, flags: Int) : SpannableStringBuilder {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		return append(text, what, flags)
	}
	// Records the old length so that the span covers exactly the appended text.
	val start = length
	append(text)
	setSpan(what, start, length, flags)
	return this
}

fun fromHtmlCompat(source: String?): Spanned {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
	}
	return Html.fromHtml(source)
}

/**
 * Shared counter for the id path used before API 17, starting at 1.
 */
private val nextGeneratedId = AtomicInteger(1)
fun generateViewIdCompat(): Int {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		return View.generateViewId()
	}
	// In this compare-and-set loop, if another thread changed the counter between get and set, the
	// loop retries, so each caller gets a distinct id.
	while (true) {
		val result = nextGeneratedId.get()
		var newValue = result + 1
		if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
		if (nextGeneratedId.compareAndSet(result, newValue)) {
			return result
		}
	}
}

/**
 * Returns free bytes as block size times available blocks, and returns 0 for a null file.
 */
fun getAvailableSpace(file: File?): Long {
	if (file == null) {
		return 0
	}
	val stats = StatFs(file.absolutePath)
	val blockSize: Long
	val count: Long
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		blockSize = stats.blockSizeLong
		count = stats.availableBlocksLong
	} else {
		blockSize = stats.blockSize.toLong()
		count = stats.availableBlocks.toLong()
	}
	return blockSize * count
}

/**
 * Before API 17, setting a rule's anchor to 0 clears that rule.
 */
fun RelativeLayout.LayoutParams.removeRuleCompat(rule: Int) {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		removeRule(rule)
	else
		addRule(rule, 0)
}

/**
 * Uses the overload that takes a context below API 23.
 */
@Suppress("DEPRECATION")
fun TextView.setCompatTextAppearance(resId: Int) {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		setTextAppearance(resId)
	} else {
		setTextAppearance(context, resId)
	}
}
