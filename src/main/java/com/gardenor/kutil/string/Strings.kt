/*
 * Removes accent marks through NFD decomposition and counts substring occurrences.
 */
package com.gardenor.kutil.string

import java.text.Normalizer

var DIACRITIC_PATTERN = "\\p{InCombiningDiacriticalMarks}+".toRegex()

fun String.deemphasize() = Normalizer.normalize(this, Normalizer.Form.NFD).replace(DIACRITIC_PATTERN, "")

/**
 * Empty input gives 0. Otherwise the removed length is divided by the pattern length, e.g. "abab"
 * with "ab": (4 - 0) / 2 = 2.
 */
fun String.countOccurence(other: String) = if (isNotEmpty() && other.isNotEmpty()) (length - replace(other, "").length) / other.length else 0
