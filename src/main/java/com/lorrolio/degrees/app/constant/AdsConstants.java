/*
 * Gathers ad network identifiers as static constants, with an _AMAZON variant beside several IDs
 * so a second build can carry its own values.
 */
package com.lorrolio.degrees.app.constant;

public class AdsConstants {

	public static final String AD_BANNER_UNIT_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
	public static final String AD_INTERSTITAL_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	public static final String AD_INTERSTITAL_UNIT_ID_AMAZON = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_AMAZON";

	public static final int PLUS1_APP_ID 		= 0;

	public static final String SPONSORPAY_APP_ID 		= "YOUR_SPONSORPAY_APP_ID";
	public static final String SPONSORPAY_SECURITY_TOKEN= "YOUR_SPONSORPAY_SECURITY_TOKEN";
	
	/**
	 * The Chartboost app ID and signature form a pair; keep the _AMAZON pair below separate from
	 * this one.
	 */
	public final static String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID"; 
	public final static String CHARTBOOST_AP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";

	public final static String CHARTBOOST_APP_ID_AMAZON = "YOUR_CHARTBOOST_APP_ID_AMAZON";
	public final static String CHARTBOOST_AP_SIGNATURE_AMAZON = "YOUR_CHARTBOOST_APP_SIGNATURE_AMAZON";

}
