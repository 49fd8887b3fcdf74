package com.lorrolio.degrees.app.ui

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.widget.ImageView
import com.lorrolio.degrees.app.AdBaseActivity

/**
 * Effects of the no-pin screen.
 */
object ViewEffects {

    /**
     * The gift beats gently; a tap plays the screen's rewarded video, whose reward is pins.
     */
    @JvmStatic
    fun setupGiftImage(giftImage: ImageView, activity: AdBaseActivity) {
        ObjectAnimator.ofPropertyValuesHolder(
            giftImage,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f)
        ).apply {
            duration = 600L
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            start()
        }
        giftImage.setOnClickListener { activity.showRewardedVideo() }
    }
}
