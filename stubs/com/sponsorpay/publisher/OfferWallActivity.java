/*
 * Stand-in for the SponsorPay offer wall screen (com.sponsorpay): it has no offers to list.
 */
package com.sponsorpay.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class OfferWallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("No offers available.");
        setContentView(message);
    }
}
