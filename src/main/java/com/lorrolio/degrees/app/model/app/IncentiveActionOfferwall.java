/*
 * Opens the SponsorPay offerwall when triggered and, on checkReward, asks the SponsorPay currency
 * server for the coins earned since the last request and adds them as pins. The two steps are not
 * linked in code: makeAction only records the click and starts the activity, and pins arrive only
 * when checkReward is called later.
 */
package com.lorrolio.degrees.app.model.app;

import android.content.Intent;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccesfulResponse;

public class IncentiveActionOfferwall extends IncentiveAction {

    public static final int SERVICE_SPONSORPAY = 1;

    public static final int DEFAULT_OFFERWALL_REQUEST_CODE = 101;

    private int service;

    public IncentiveActionOfferwall(String uniqueId, int reward, String title) {
        super(uniqueId, reward, title);
    }

    public IncentiveActionOfferwall(String uniqueId, int reward, String title,
            int service) {
        super(uniqueId, reward, title);
        this.service = service;
    }

    @Override
    public void makeAction(ParentActivity parentActivity) {
        super.saveActionIsClicked();

        // The application context is used instead of parentActivity, and the service field is not
        // consulted, so every instance opens the same offerwall.
        Intent intent = SponsorPayPublisher.getIntentForOfferWallActivity(NFDApp.getInstance(), true);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NFDApp.getInstance().startActivity(intent);
    }

    /*
     * @see
     * com.lorrolio.degrees.app.model.app.IncentiveAction#checkReward(com.
     * lorrolio.degrees.app.ParentActivity)
     */
    @Override
    public void checkReward(ParentActivity parentActivity) {

        // The request then completes without the SDK's own success notification.
        SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);

        SponsorPayPublisher.requestNewCoins(NFDApp.getInstance(), new SPCurrencyServerListener() {
            // Server errors are ignored, so no pins are added on failure.
            @Override
            public void onSPCurrencyServerError(
                    SPCurrencyServerErrorResponse response) {
            }

            @Override
            public void onSPCurrencyDeltaReceived(
                    SPCurrencyServerSuccesfulResponse response) {
                double deltaOfCoins = response.getDeltaOfCoins();
                // A delta of 0 or less adds nothing; the cast truncates, so a delta of 12.7 adds
                // 12 pins.
                if (deltaOfCoins > 0) {
                    PlayerManager.addPin((int) deltaOfCoins);
                }
            }
        });
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

}
