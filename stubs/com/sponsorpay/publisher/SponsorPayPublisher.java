/*
 * Stand-in for the SponsorPay publisher SDK (com.sponsorpay), not served by any registry. A plain
 * offer wall with no offers (OfferWallActivity), so its currency server never has coins to credit.
 */
package com.sponsorpay.publisher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccesfulResponse;

public class SponsorPayPublisher {

    public static Intent getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen) {
        return new Intent(context, OfferWallActivity.class);
    }

    /** Accepted; no coins are ever credited here, so there is never a notification to show. */
    public static void displayNotificationForSuccessfullCoinRequest(boolean display) {
    }

    /** Answers on the main thread with the coins earned since the last request: none. */
    public static void requestNewCoins(Context context, final SPCurrencyServerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onSPCurrencyDeltaReceived(new SPCurrencyServerSuccesfulResponse(0));
            }
        });
    }
}
