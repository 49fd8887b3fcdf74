/*
 * Stand-in for the Chartboost 3.x SDK (com.chartboost.sdk): the callbacks an app gives it. The
 * stand-in (see Chartboost) has no More Apps page, so it calls none of the MoreApps ones.
 */
package com.chartboost.sdk;

public interface ChartboostDelegate {

    boolean shouldDisplayInterstitial(String location);

    boolean shouldRequestInterstitial(String location);

    boolean shouldRequestInterstitialsInFirstSession();

    boolean shouldDisplayLoadingViewForMoreApps();

    boolean shouldRequestMoreApps();

    boolean shouldDisplayMoreApps();

    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location);

    void didShowInterstitial(String location);

    void didDismissInterstitial(String location);

    void didCloseInterstitial(String location);

    void didClickInterstitial(String location);

    void didFailToLoadUrl(String url);

    void didCacheMoreApps();

    void didFailToLoadMoreApps();

    void didShowMoreApps();

    void didDismissMoreApps();

    void didCloseMoreApps();

    void didClickMoreApps();
}
