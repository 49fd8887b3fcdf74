/*
 * Wraps a packed ARGB int and converts it to and from channels, color resources, hex strings and
 * HSV; every operation returns a new instance.
 */
package com.gardenor.kutil.colors

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

data class SimpleColor(val value: Int) {
	/**
	 * Alpha defaults to 0xff, which is fully opaque.
	 */
	constructor(alpha: Int = 0xff, red: Int, green: Int, blue: Int) : this(Color.argb(alpha, red, green, blue))

	constructor(context: Context, @ColorRes colorRes: Int) : this(ContextCompat.getColor(context, colorRes))

	constructor(value: String) : this(parse(value))

	val red get() = Color.red(value)

	val green get() = Color.green(value)

	val blue get() = Color.blue(value)

	val alpha get() = Color.alpha(value)

	fun adjustAlpha(factor: Float): SimpleColor {
		// Scales the current alpha and rounds it, so alpha 200 with factor 0.5 gives 100.
		val newColor = ColorUtils.setAlphaComponent(value, Math.round(alpha * factor))
		return SimpleColor(newColor)
	}

	/**
	 * Each RGB channel is scaled and then truncated, while alpha is kept, so red 201 times 0.5
	 * becomes 100.
	 */
	fun multiply(factor: Double) = SimpleColor(alpha, (red * factor).toInt(), (green * factor).toInt(), (blue * factor).toInt())

	/**
	 * Snaps each channel to the nearest multiple of 51. For example, red 130 gives 130*5/255 =
	 * 2.55, which rounds to 3, giving 153. Alpha is not passed, so the result is opaque.
	 */
	fun getClosestWebsafeColor(): SimpleColor {
		val websafeRed = Math.round(red * 5 / 255f) * 51
		val websafeGreen = Math.round(green * 5 / 255f) * 51
		val websafeBlue = Math.round(blue * 5 / 255f) * 51
		return SimpleColor(red = websafeRed, green = websafeGreen, blue = websafeBlue)
	}

	fun toHSV(): FloatArray {
		val hsv = FloatArray(3)
		Color.colorToHSV(value, hsv)
		return hsv
	}

	companion object {
		fun fromHSV(hue: Float, saturation: Float, value: Float, alpha: Int = 0xff): SimpleColor =
			SimpleColor(Color.HSVToColor(alpha, floatArrayOf(hue, saturation, value)))

		/**
		 * Strips one leading '#' and reads the rest as hex. Six digits get alpha forced to ff, so
		 * "336699" becomes 0xff336699. Eight digits are read as AARRGGBB, and any other length
		 * throws.
		 */
		@JvmStatic
		fun parse(value: String): Int {
			if (value.isEmpty()) throw IllegalArgumentException("Unknown color")
			return value.let {
				it.removePrefix("#")
			}.let {
				val longValue = it.length.toLong()
				it.toLong(16).let {
					when (longValue) {
						6L ->  it or 0x00000000ff000000L
						8L -> it
						else -> throw IllegalArgumentException("Unknown color")
					}
				}
			}.toInt()
		}
	}
}
