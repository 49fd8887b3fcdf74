package com.lorrolio.degrees.app

import com.lorrolio.degrees.app.model.InappManager
import com.lorrolio.degrees.app.model.PlayerManager
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos

/**
 * Base of the newer screens with a store and ads (NoPinActivity, ShopActivity): purchases go
 * through InappActivity, and a MoPub rewarded video gives pins.
 */
abstract class AdBaseActivity : InappActivity(), MoPubRewardedVideoListener {

    private val rewardedVideoId: String
        get() = getString(R.string.mopub_rewarded_video_id)

    /**
     * Sets up the ads of the screen: the banner place follows the premium status and a rewarded
     * video is prepared.
     */
    open fun initViews() {
        initAdBanners()
        loadRewardedVideo()
    }

    /**
     * initViews, under the name the shop calls it.
     */
    fun initScreen() {
        initViews()
    }

    /**
     * Brings the screen in line with the player's pins. The no-pin screen has no more reason to
     * stay once the player can play again.
     */
    open fun refreshPins() {
        updatePinsCounter()
        if (this is NoPinActivity && PlayerManager.canPlay()) {
            finish()
        }
    }

    open fun onCloseClicked() {
        finish()
    }

    /**
     * Buys premium through the store.
     */
    fun launchBillingFlow() {
        premiumPackInappButtonOnClick(InappManager.getPremiumPack())
    }

    /**
     * Plays the rewarded video if one is ready.
     */
    fun showRewardedVideo() {
        if (MoPubRewardedVideos.hasRewardedVideo(rewardedVideoId)) {
            MoPubRewardedVideos.showRewardedVideo(rewardedVideoId)
        }
    }

    private fun loadRewardedVideo() {
        MoPubRewardedVideos.setRewardedVideoListener(this)
        if (MoPub.isSdkInitialized()) {
            MoPubRewardedVideos.loadRewardedVideo(rewardedVideoId)
        } else {
            val unitId = rewardedVideoId
            MoPub.initializeSdk(this, SdkConfiguration.Builder(unitId).build()) {
                MoPubRewardedVideos.loadRewardedVideo(unitId)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // One listener for the whole app: the video's callbacks reach the screen in front.
        MoPubRewardedVideos.setRewardedVideoListener(this)
    }

    /**
     * A video watched to the end gives the pins of its reward.
     */
    override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
        if (reward.isSuccessful) {
            PlayerManager.addPin(reward.amount)
            refreshPins()
        }
    }

    override fun onRewardedVideoClosed(adUnitId: String) {
        // The next video is prepared.
        loadRewardedVideo()
    }

    override fun onRewardedVideoLoadSuccess(adUnitId: String) {
    }

    override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
    }

    override fun onRewardedVideoStarted(adUnitId: String) {
    }

    override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
    }

    override fun onRewardedVideoClicked(adUnitId: String) {
    }
}
