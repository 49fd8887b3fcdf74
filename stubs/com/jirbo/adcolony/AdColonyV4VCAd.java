/*
 * Stand-in for AdColony 2.x (com.jirbo.adcolony): a rewarded ("value for value") video of one
 * zone. show() plays the zone's ready video, if there is one, and reports it watched. See AdColony.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {

    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Started, reward and attempt-finished callbacks when a video was ready; otherwise only
     * attempt-finished, with shown() false.
     */
    public void show() {
        shown = AdColony.takeVideo(zoneId);
        final AdColonyAdListener adListener = listener;
        if (shown) {
            if (adListener != null) {
                AdColony.post(new Runnable() {
                    public void run() {
                        adListener.onAdColonyAdStarted(AdColonyV4VCAd.this);
                    }
                });
            }
            AdColony.notifyReward(new AdColonyV4VCReward(true));
        }
        if (adListener != null) {
            AdColony.post(new Runnable() {
                public void run() {
                    adListener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
                }
            });
        }
    }
}
