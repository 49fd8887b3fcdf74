package com.gardenor.kutil.thread

import android.os.Handler
import android.os.Looper
import android.view.View

private val mainHandler by lazy {
    Handler(Looper.getMainLooper())
}

/**
 * Convenience extension for [View.postDelayed]
 */
fun View.postDelayed(delayMillis: Long, action: () -> Unit): Boolean = postDelayed(
    /* action = */ Runnable { action() },
    /* delayMillis = */ delayMillis
)

/**
 * Runs [body] on Main Thread. If it is already called from Main Thread, it runs the body synchronously
 */
fun postInMainThread(body: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) body() else mainHandler.post{ body() }
}
