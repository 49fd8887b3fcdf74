/*
 * Stand-in for the SponsorPay publisher SDK (com.sponsorpay): a coin request's answer.
 */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccesfulResponse {

    private final double deltaOfCoins;

    public SPCurrencyServerSuccesfulResponse(double deltaOfCoins) {
        this.deltaOfCoins = deltaOfCoins;
    }

    /** Coins earned since the previous request. */
    public double getDeltaOfCoins() {
        return deltaOfCoins;
    }
}
