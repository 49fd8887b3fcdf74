/*
 * Stand-in for the SponsorPay advertiser SDK (com.sponsorpay): the install referrer goes to no ad
 * network here, so the broadcast is accepted and dropped.
 */
package com.sponsorpay.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
