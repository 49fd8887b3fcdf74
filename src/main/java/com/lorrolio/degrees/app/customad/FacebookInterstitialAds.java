/*
 * Serves Facebook Audience Network interstitials through AdMob custom event mediation. The request
 * creates the ad, maps its displayed, dismissed, error and loaded callbacks onto the mediation
 * listener, and loads it; showInterstitial and destroy use the same stored ad afterwards.
 */
package com.lorrolio.degrees.app.customad;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.lorrolio.degrees.app.R;

public class FacebookInterstitialAds implements CustomEventInterstitial
{
	private InterstitialAd adInterstitial;

	@Override
	public void requestInterstitialAd(final CustomEventInterstitialListener customEventInterstitialListener,
			final Activity activity, String s, String s1, MediationAdRequest mediationAdRequest, Object o)
	{
		AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
		
		// The placement ID is read from a string resource on the requesting activity.
		adInterstitial = new InterstitialAd(activity, activity.getString(R.string.facebook_id_interstial_ad));

		adInterstitial.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				customEventInterstitialListener.onPresentScreen();
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				customEventInterstitialListener.onDismissScreen();
			}

			@Override
			public void onError(Ad ad, AdError error) {
				customEventInterstitialListener.onFailedToReceiveAd();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				customEventInterstitialListener.onReceivedAd();
			}

			// Clicks are not forwarded to mediation.
			@Override
			public void onAdClicked(Ad ad) {
			}
		});

		adInterstitial.loadAd();
	}

	/**
	 * Shows only an ad that has finished loading; before that the call does nothing.
	 */
	@Override
	public void showInterstitial() {
		if(adInterstitial.isAdLoaded())
			adInterstitial.show();
	}

	/**
	 * Relies on requestInterstitialAd having created adInterstitial.
	 */
	@Override
	public void destroy() {
		adInterstitial.destroy();
	}
}
