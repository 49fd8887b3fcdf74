/*
 * Stand-in for AdColony 2.x (com.jirbo.adcolony): callbacks of one shown ad. See AdColony.
 */
package com.jirbo.adcolony;

public interface AdColonyAdListener {

    void onAdColonyAdStarted(AdColonyAd ad);

    /** Called once per show(), whether or not a video played (see AdColonyAd.shown()). */
    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
