/*
 * Finds installed apps that can send mail or SMS, and walks a context's wrapper chain to reach its
 * hosting activity.
 */
package com.gardenor.kutil.context

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.gardenor.kutil.application.getOpeningActivities

fun Context.getMailPackages(): List<String> {
	val intent = Intent(Intent.ACTION_SENDTO).apply {
		// Resolves ACTION_SENDTO on a mailto URI with an encoded address plus subject and body,
		// then returns the package of each matching activity.
		val send = Uri.encode("test@example.com") + "?subject=test&body=test"
		data = Uri.parse("mailto:$send")
	}
	return getOpeningActivities(intent).map { it.activityInfo.packageName }
}

fun Context.getSmsPackages(): List<String> {
	val intent = Intent(Intent.ACTION_SENDTO).apply {
		data = Uri.parse("sms:")
	}
	return getOpeningActivities(intent).map { it.activityInfo.packageName }
}

/**
 * Recursively unwraps ContextWrapper base contexts until it finds an Activity. It returns null for
 * a context that is not a wrapper, or for a wrapper that is its own base.
 */
@Suppress("NON_TAIL_RECURSIVE_CALL")
fun Context?.toActivity(): Activity? = when (this) {
	null -> null
	is Activity -> this
	else -> (this as? ContextWrapper)?.let {
		if (it.baseContext != this) it.baseContext.toActivity() else null
	}
}

/**
 * Uses the same walk as toActivity, but stops only at an AppCompatActivity.
 */
@Suppress("NON_TAIL_RECURSIVE_CALL")
fun Context?.toAppCompatActivity(): AppCompatActivity? = when (this) {
	null -> null
	is AppCompatActivity -> this
	else -> (this as? ContextWrapper)?.let {
		if (it.baseContext != this) it.baseContext.toAppCompatActivity() else null
	}
}
