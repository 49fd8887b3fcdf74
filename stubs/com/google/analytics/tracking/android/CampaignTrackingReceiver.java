/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): the install referrer
 * goes to no analytics back end here, so the broadcast is accepted and dropped.
 */
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
