package com.gardenor.kutil.io

import android.content.Context
import java.io.File

/**
 * The directory, in the app cache, for files handed to other apps; created when missing.
 */
fun Context.getShareDir(): File = File(cacheDir, "share").apply { mkdirs() }
