/*
 * Stand-in for AdWords conversion tracking (com.google.ads.conversiontracking): the install
 * referrer goes to no ad back end here, so the broadcast is accepted and dropped.
 */
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
