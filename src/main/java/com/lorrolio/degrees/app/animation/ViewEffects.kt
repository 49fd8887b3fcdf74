/*
 * Both effects run on the view's own animators. animateClick chains an 80 ms shrink to an 80 ms
 * restore through withEndAction. animateChest starts an endless rotation and ties it to the
 * chest's attach state.
 */
package com.lorrolio.degrees.app.animation

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView

/**
 * Effects of the shop.
 */
object ViewEffects {

    /**
     * A tapped view shrinks a little and comes back.
     */
    @JvmStatic
    fun animateClick(view: View) {
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80L)
            .withEndAction { view.animate().scaleX(1f).scaleY(1f).setDuration(80L).start() }
            .start()
    }

    /**
     * The premium chest rocks from side to side, over and over.
     */
    @JvmStatic
    fun animateChest(chest: ImageView, context: Context) {
        val animator = ObjectAnimator.ofFloat(chest, "rotation", 0f, -8f, 8f, -8f, 0f).apply {
            // One back-and-forth cycle lasts twice the platform's long animation time.
            duration = context.resources.getInteger(android.R.integer.config_longAnimTime) * 2L
            repeatCount = ValueAnimator.INFINITE
            start()
        }
        // A detach cancels the endless animator so it stops running off screen; after cancel
        // isStarted is false, so a reattach starts it again.
        chest.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (!animator.isStarted) animator.start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                animator.cancel()
            }
        })
    }
}
