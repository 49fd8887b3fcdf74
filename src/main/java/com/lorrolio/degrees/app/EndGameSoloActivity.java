/*
 * Shows the end-of-solo-game screen, with a character image picked by the player's current solo
 * state, and click handlers for closing, challenging a friend, mailing a proposal, sharing and
 * following the studio's social accounts. Each handler hands off to a helper from the parent
 * activity or to another app, and the screen keeps no state of its own.
 */
package com.lorrolio.degrees.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.utils.Utils;

public class EndGameSoloActivity extends ParentActivity {

    private static final String TAG = "EndGameSoloActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_solo_game);

        // get level/state progression from solo mode (for Lezard animation)
        ImageView lezardIv = (ImageView) findViewById(R.id.lezard_iv);
        // The state number is appended to a drawable name, so state 2 gives
        // "ov_attitude_normal_2". A drawable with that name must exist for every state value that
        // can be returned.
        int currentResourceSoloAttitude = PlayerManager.getStateLezard();
        // Set attitude
        lezardIv.setImageResource(getResources().getIdentifier("ov_attitude_normal_" + currentResourceSoloAttitude, "drawable", getPackageName()));
    }

    @Override
    public String getTagActivity() {
        return TAG;
    }

    public void closeOnClick(View v) {
        finish();
    }

    public void multiOnClick(View v) {
        challengeFriendOnClick();
    }

    public void proposeOnClick(View v) {
        shareByMail(getString(R.string.variables_contact_email_address), getString(R.string.proposition_email_subject), getString(R.string.proposition_email_body), null);
    }

    public void shareOnClick(View v) {
        showShareDialog(3);
    }

    /**
     * The social page opens in its native app when that app is installed and in a browser
     * otherwise. The achievement is unlocked in both cases.
     */
    public void facebookOnClick(View v) {
        if (Utils.isAppInstalled("com.facebook.katana") == false) {
            String uri = "https://www.facebook.com/examplestudio";
            Intent openInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            openInBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openInBrowser);
        } else {
            String uri = "fb://page/0000000000000000";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }

        unlockAchievement(NFDApp.getInstance().getString(R.string.achievement_thumbs_up));
        return;
    }

    public void twitterOnClick(View v) {
        String twitterAccount = getString(R.string.variables_twitter_account);
        // The stored account name may begin with "@", which is stripped first, so "@name" becomes
        // "name".
        if (twitterAccount.startsWith("@")) {
            twitterAccount = twitterAccount.substring(1, twitterAccount.length());
        }

        followAccount(twitterAccount);
    }
}
