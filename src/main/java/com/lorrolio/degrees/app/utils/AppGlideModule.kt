package com.lorrolio.degrees.app.utils

/**
 * The application's Glide module.
 */
class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
