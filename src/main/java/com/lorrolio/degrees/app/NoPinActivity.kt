/*
 * Counts down until pins refill, then marks pins full and refreshes the pin display. The lazily
 * built PinTimer takes its duration from TimeUtils.remainingSeconds when start() first touches it
 * in onCreate, and it is cancelled in onDestroy. Each tick looks up the timer TextView and writes
 * the remaining time. Completing a rewarded video finishes the screen, and the home link restarts
 * MainActivity.
 */
package com.lorrolio.degrees.app

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import com.mopub.common.MoPubReward
import com.lorrolio.degrees.app.model.AdStatus
import com.lorrolio.degrees.app.model.TimeUtils
import com.lorrolio.degrees.app.ui.ViewEffects

/**
 * Activity shown when no pin is left, counting down until pins are full.
 */
class NoPinActivity : AdBaseActivity() {

    /**
     * Evaluated on first access, so the remaining time is read at start(). Seconds are scaled to
     * milliseconds, for example 90 s becomes 90000 ms.
     */
    private val countDownTimer by lazy {
        PinTimer(this, TimeUtils.remainingSeconds() * 1000L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_pin)
        initViews()

        countDownTimer.start()

        // Setup close button
        findViewById<ImageView>(R.id.closeImageNoPinActivity).setOnClickListener { onCloseClicked() }

        // Return to the main screen
        findViewById<TextView>(R.id.homeTextNoPinActivity).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            // Ends this activity and those below it in the task with the same affinity, so back
            // does not return here.
            finishAffinity()
        }
        val giftImage = findViewById<ImageView>(R.id.giftImageNoPinActivity)
        ViewEffects.setupGiftImage(giftImage, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further tick and finish callbacks from running against a destroyed activity.
        countDownTimer.cancel()
    }

    override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
        super.onRewardedVideoCompleted(adUnitIds, reward)
        finish()
    }

    /**
     * Ticks every 1000 ms for the given duration. Views are looked up on each callback, and a null
     * lookup skips the update.
     */
    private class PinTimer(private val activity: NoPinActivity, millis: Long):
        CountDownTimer(millis, 1000L) {
        override fun onFinish() {
            val pinTextView = activity.findViewById<TextView>(R.id.timerTextNoPinActivity)
            pinTextView?.setText(R.string.common_lbl_full)

            // Pin is ready
            AdStatus.setPinsFull(activity)
            // Pins are stored as full before refreshPins runs.
            activity.refreshPins()
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            val pinTextView = activity.findViewById<TextView>(R.id.timerTextNoPinActivity)

            pinTextView?.let {
                // Integer division drops the sub-second part, so 3725999 ms becomes 3725 seconds
                // before splitting.
                val (hours, minutes, seconds) = TimeUtils.splitSeconds((millisUntilFinished / 1000L).toInt())

                // Zero leading units are omitted. For example, 1 h 2 min 5 s shows 1:02:05, 2 min
                // 5 s shows 02:05, and 5 s shows 05.
                val text = if (hours > 0) {
                    String.format("%d:%02d:%02d", hours, minutes, seconds)
                } else if (minutes > 0) {
                    String.format("%02d:%02d", minutes, seconds)
                } else {
                    String.format("%02d", seconds)
                }

                it.text = text
            }
        }
    }

    companion object
}
