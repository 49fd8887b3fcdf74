/*
 * Stand-in for the Chartboost 3.x SDK (com.chartboost.sdk), not served by any registry. A plain ad
 * stand-in holding one blank interstitial: caching always succeeds, and showing it reports it
 * shown and then dismissed at once. Delegate callbacks arrive on the main thread.
 */
package com.chartboost.sdk;

import android.os.Handler;
import android.os.Looper;

public class Chartboost {

    private static final String LOCATION = "Default";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ChartboostDelegate delegate;
    private boolean interstitialCached;

    public void setDelegate(ChartboostDelegate delegate) {
        this.delegate = delegate;
    }

    public void cacheInterstitial() {
        mainHandler.post(new Runnable() {
            public void run() {
                if (delegate != null && !delegate.shouldRequestInterstitial(LOCATION)) {
                    return;
                }
                interstitialCached = true;
                if (delegate != null) {
                    delegate.didCacheInterstitial(LOCATION);
                }
            }
        });
    }

    public boolean hasCachedInterstitial() {
        return interstitialCached;
    }

    public void showInterstitial() {
        mainHandler.post(new Runnable() {
            public void run() {
                if (!interstitialCached) {
                    if (delegate != null) {
                        delegate.didFailToLoadInterstitial(LOCATION);
                    }
                    return;
                }
                if (delegate != null && !delegate.shouldDisplayInterstitial(LOCATION)) {
                    return;
                }
                interstitialCached = false;
                if (delegate != null) {
                    delegate.didShowInterstitial(LOCATION);
                    delegate.didDismissInterstitial(LOCATION);
                    delegate.didCloseInterstitial(LOCATION);
                }
            }
        });
    }
}
