package com.gardenor.kutil.compat

import java.io.File

/**
 * Available bytes on the file system holding this file.
 */
val File.availableSpace: Long
	get() = getAvailableSpace(this)
