/*
 * Bridges Chartboost interstitials into AdMob custom event mediation. A request borrows the
 * Chartboost instance held by a ParentActivity, installs a delegate that turns Chartboost cache,
 * failure and dismiss callbacks into calls on the mediation listener, then starts caching.
 * showInterstitial uses the same stored instance, so it only acts after a request has set it and
 * an ad has cached.
 */
package com.lorrolio.degrees.app.customad;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.utils.MyLog;

public class ChartboostAds implements CustomEventInterstitial
{
	/**
	 * Chartboost instance owned by the activity; written by each request and read by
	 * showInterstitial.
	 */
	private Chartboost cb;

	@Override
	public void requestInterstitialAd(final CustomEventInterstitialListener customEventInterstitialListener,
			Activity activity, String s, String s1, MediationAdRequest mediationAdRequest, Object o)
	{
		if(activity instanceof ParentActivity)
		{
			cb 	= ((ParentActivity)activity).getCb();
			if(cb != null)
			{
				// The delegate is rebuilt per request so its callbacks report to that request's
				// listener; only interstitial events are forwarded, and the more-apps hooks stay
				// empty or return false.
				ChartboostDelegate cbDelegate = new ChartboostDelegate() 
				{
					@Override
					public boolean shouldDisplayInterstitial(String location) 
					{
						MyLog.d("CHARTBOOST", "shouldDisplayInterstitial");
						return true;
					}

					@Override
					public boolean shouldDisplayLoadingViewForMoreApps() 
					{
						return false;
					}

					@Override
					public boolean shouldRequestInterstitial(String location) 
					{
						MyLog.d("CHARTBOOST", "shouldRequestInterstitial");
						return true;
					}

					@Override
					public boolean shouldRequestMoreApps() 
					{
						return false;
					}

					@Override
					public boolean shouldDisplayMoreApps() 
					{
						return false;
					}

					@Override
					public void didFailToLoadMoreApps() 
					{
					}
					
					// Both URL and interstitial load failures are reported to mediation as no ad
					// received.
					@Override
					public void didFailToLoadUrl(String url) {
						customEventInterstitialListener.onFailedToReceiveAd();
					}

					@Override
					public void didFailToLoadInterstitial(String location) {
						customEventInterstitialListener.onFailedToReceiveAd();
					}

					
					@Override
					public void didDismissMoreApps() 
					{
					}

					// Dismiss, not close, is the callback mapped to onDismissScreen;
					// didCloseInterstitial below does nothing.
					@Override
					public void didDismissInterstitial(String location) 
					{
						customEventInterstitialListener.onDismissScreen();
					}

					@Override
					public void didCloseMoreApps() 
					{
					}

					@Override
					public void didCloseInterstitial(String location) 
					{
					}

					@Override
					public void didClickMoreApps() 
					{
					}

					@Override
					public void didClickInterstitial(String location) 
					{
					}

					@Override
					public void didCacheMoreApps() 
					{
					}

					// A cached interstitial is what mediation treats as a received ad, so
					// showInterstitial can expect it to be ready.
					@Override
					public void didCacheInterstitial(String location) 
					{
						MyLog.d("CHARTBOOST", "didCacheInterstitial");
						customEventInterstitialListener.onReceivedAd();
					}

					@Override
					public void didShowMoreApps() 
					{
					}

					@Override
					public void didShowInterstitial(String location) 
					{
					}

					@Override
					public boolean shouldRequestInterstitialsInFirstSession() {
						return true;
					} 
				};
				
				// The delegate must be set before caching so the cache result reaches this
				// listener.
				cb.setDelegate(cbDelegate);
				MyLog.d("CHARTBOOST", "cb cacheInterstitial");
				cb.cacheInterstitial();
			}
			else
			{
				// With no Chartboost instance there is nothing to load, so the failure is reported
				// at once.
				customEventInterstitialListener.onFailedToReceiveAd();	
			}			
		}		
	}
	/**
	 * Shows only when an interstitial is cached; otherwise the call does nothing.
	 */
	@Override
	public void showInterstitial() 
	{
		if(cb!=null)
		{
			if(cb.hasCachedInterstitial())
				cb.showInterstitial();	
		}
	}

	@Override
	public void destroy() 
	{
	}
}
