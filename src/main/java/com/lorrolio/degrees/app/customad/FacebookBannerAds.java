/*
 * Serves Facebook Audience Network banners through AdMob custom event mediation: a request builds
 * an AdView, forwards its load, error and click callbacks to the mediation listener, and starts
 * loading.
 */
package com.lorrolio.degrees.app.customad;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.lorrolio.degrees.app.R;

public class FacebookBannerAds implements CustomEventBanner
{
	private AdView adView;
	@Override
	public void requestBannerAd(final CustomEventBannerListener customEventBannerListener,
			final Activity activity, String s, String s1, AdSize adSize, MediationAdRequest mediationAdRequest, Object o)
	{
		AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

		// The placement ID comes from a string resource, and the size is always 320x50 whatever
		// adSize mediation asked for.
		adView = new AdView(activity, activity.getString(R.string.facebook_id_banner_ad), com.facebook.ads.AdSize.BANNER_320_50);

		adView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				customEventBannerListener.onFailedToReceiveAd();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				customEventBannerListener.onReceivedAd(adView);
			}

			@Override
			public void onAdClicked(Ad ad) {
				customEventBannerListener.onClick();
			}
		});
		adView.loadAd();
	}

	/**
	 * adView is only set by requestBannerAd, so destroy relies on a request having run first.
	 */
	@Override
	public void destroy() {
		adView.destroy();
	}
}
