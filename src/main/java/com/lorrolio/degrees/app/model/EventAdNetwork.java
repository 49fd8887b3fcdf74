/*
 * Reports one-time milestones to the Facebook and AdWords SDKs. Each method reads a counter or
 * flag from NFDApp's default preferences before logging, so an event is sent only while that value
 * allows it. Afterwards the method writes the value back with commit(), a synchronous write.
 */
package com.lorrolio.degrees.app.model;

import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.lorrolio.degrees.app.NFDApp;

public class EventAdNetwork {

	public static void makeTwoMultiChallenge() {
		// The counter only grows while it is below 2. The events fire on the call that raises it
		// from 1 to 2, and later calls find it at 2 and do nothing.
		if (NFDApp.prefsDefault.getInt("count_challenge", 0) < 2) {
			NFDApp.editorDefault
					.putInt(
							"count_challenge",
							NFDApp.prefsDefault.getInt("count_challenge",
									0) + 1).commit();

			if (NFDApp.prefsDefault.getInt("count_challenge", 0) == 2) {

				// Facebook
				AppEventsLogger logger = AppEventsLogger.newLogger(NFDApp.getInstance());
				Bundle bundle = new Bundle();
				bundle.putString("fb_content_id", "multi_2_matches");
				bundle.putString("fb_success", "1");
				logger.logEvent("fb_mobile_tutorial_completion", bundle);

				// Google Adwords
				AdWordsConversionReporter.reportWithConversionId(
						NFDApp.getInstance().getApplicationContext(),
						"YOUR_ADWORDS_CONVERSION_ID",
						"YOUR_ADWORDS_CONVERSION_LABEL", "0.00", true);

			}
		}
	}

	public static void joinLevel95() {
		// The flag is set only after the event is logged, so an exception in logging leaves it
		// unset and the event is tried again on the next call.
		if (!NFDApp.prefsDefault.getBoolean(
				"joinLevel95Done", false)) {

			// Facebook
			AppEventsLogger logger = AppEventsLogger.newLogger(NFDApp.getInstance());
			Bundle bundle = new Bundle();
			bundle.putString("fb_level", "95");
			logger.logEvent("fb_mobile_level_achieved", bundle);

			NFDApp.editorDefault
					.putBoolean("joinLevel95Done", true).commit();
		}
	}

	public static void becomePremium() {
		// This uses the same one-time flag pattern as joinLevel95, with its own preference key.
		if (!NFDApp.prefsDefault.getBoolean(
				"becomePremiumAdNetwork", false)) {

			// Facebook
			AppEventsLogger logger = AppEventsLogger.newLogger(NFDApp.getInstance());
			Bundle bundle = new Bundle();
			bundle.putInt("fb_num_items", 1);
			bundle.putString("fb_content_id",
					InappManager.PREMIUM_INAPP_ID);
			logger.logEvent("fb_mobile_purchase", bundle);

			NFDApp.editorDefault
					.putBoolean("becomePremiumAdNetwork", true)
					.commit();
		}
	}

}
