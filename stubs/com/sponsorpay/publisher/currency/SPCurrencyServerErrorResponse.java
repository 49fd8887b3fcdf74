/*
 * Stand-in for the SponsorPay publisher SDK (com.sponsorpay): a failed coin request. The stand-in
 * never fails one.
 */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {
}
