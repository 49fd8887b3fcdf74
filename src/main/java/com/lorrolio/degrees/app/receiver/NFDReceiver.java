/*
 * Fans each broadcast it receives out to three library receivers in turn: SponsorPay's install
 * referrer receiver, Google Analytics campaign tracking and the Google ads conversion-tracking
 * install receiver. Each one gets the same context and intent.
 */
package com.lorrolio.degrees.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.ads.conversiontracking.InstallReceiver;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.sponsorpay.advertiser.InstallReferrerReceiver;

public class NFDReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null) {
          if (TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {
          } else if (TextUtils.equals(action, "com.ubikod.capptain.intent.action.APPID_GOT")) {
          }
        }

        // A NullPointerException from the first receiver is caught and printed so the other two
        // still receive the intent; any other exception propagates and stops the chain.
        try {
          InstallReferrerReceiver spInstallReferrerReceiver = new InstallReferrerReceiver();
          spInstallReferrerReceiver.onReceive(context, intent);
        } catch (NullPointerException e) {
          e.printStackTrace();
        }

        // Each receiver is a new instance whose onReceive is called directly rather than through
        // the system.
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(context, intent);

        InstallReceiver installReceiver = new InstallReceiver();
        installReceiver.onReceive(context, intent);
    }
}
