/*
 * Shared activity layer that every game screen extends. Each lifecycle callback is forwarded to
 * the Facebook UiLifecycleHelper. The screen in front records its name in NFDApp, so a delayed
 * runnable stops the music only if no other screen has resumed by then. In-app pushes are received
 * only while the screen is resumed. Share callbacks from ShareDialog pick a ShareManager bundle
 * for the share type and hand it to a network-specific sender, which starts an intent, a Facebook
 * web dialog or a background Twitter thread. Static AdColony listeners forward to the screen that
 * last ran onCreate or onResume, and Facebook app requests are cached as a JSON string in
 * preferences and pruned as each Graph delete completes.
 */
package com.lorrolio.degrees.app;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.lorrolio.degrees.app.adapter.FbRequestAdapter;
import com.lorrolio.degrees.app.dialog.NoPinDialog;
import com.lorrolio.degrees.app.dialog.ShareDialog;
import com.lorrolio.degrees.app.dialog.StoreCoinsDialog;
import com.lorrolio.degrees.app.dialog.StorePinsDialog;
import com.lorrolio.degrees.app.dialog.StorePremiumDialog;
import com.lorrolio.degrees.app.dialog.TweetDialog;
import com.lorrolio.degrees.app.dialog.VkDialog;
import com.lorrolio.degrees.app.dialog.WaitingInappDialog;
import com.lorrolio.degrees.app.model.AchievementsManager;
import com.lorrolio.degrees.app.model.AppRequestFb;
import com.lorrolio.degrees.app.model.IncentiveActionManager;
import com.lorrolio.degrees.app.model.PinsManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.ShareManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.StatsManager;
import com.lorrolio.degrees.app.model.app.InappItem;
import com.lorrolio.degrees.app.model.app.IncentiveAction;
import com.lorrolio.degrees.app.model.app.IncentiveActionFacebook;
import com.lorrolio.degrees.app.model.app.IncentiveActionTwitter;
import com.lorrolio.degrees.app.model.app.PremiumPack;
import com.lorrolio.degrees.app.receiver.ParseDataPush;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Utils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

/**
 * Base of every screen of the game: waiting dialogs and croutons, the share, store and no-pin
 * dialogs with their callbacks, Facebook app requests, Twitter/VK/Google+ shares, achievements,
 * video ads and the lifecycle bookkeeping that NFDApp and the music read.
 */
public abstract class ParentActivity extends BaseGameActivity implements ShareDialog.ButtonShareCallback,
        NoPinDialog.ButtonNoPinDialogCallback, StoreCoinsDialog.ButtonCoinsPackDialogCallback,
        StorePinsDialog.ButtonPinsPackDialogCallback, StorePremiumDialog.ButtonPremiumPackDialogCallback,
        AdColonyAdListener, AdColonyV4VCListener, AdColonyAdAvailabilityListener {

    /**
     * Request codes for TwitterLogInActivity. onActivityResult matches them to resume the tweet or
     * the follow that needed the login. onActivityResult also forwards every code to super and to
     * the Facebook helper, so these codes should not clash with codes used there or by subclasses.
     */
    protected static final int RC_TWITTER_SHARE = 6001;
    protected static final int RC_TWITTER_FOLLOW = 6002;

    /**
     * Fragment-manager tags. The same strings are lookup keys for shown dialogs and keys in
     * waitingDialogs. The two waiting dialogs have distinct tags, so either can be dismissed
     * without closing the other.
     */
    private static final String TAG_WAITING_DIALOG = "waiting_dialog";
    private static final String TAG_WAITING_INAPP_DIALOG = "waiting_inapp_dialog";
    private static final String TAG_NO_PIN_DIALOG = "no_pin_dialog";
    private static final String TAG_SHARE_DIALOG = "share_dialog";
    private static final String TAG_STORE_COINS_DIALOG = "store_coins_dialog";
    private static final String TAG_STORE_PINS_DIALOG = "store_pins_dialog";
    private static final String TAG_STORE_PREMIUM_DIALOG = "store_premium_dialog";

    /** Facebook app requests, as last read from the Graph API ("data" array of me/apprequests). */
    private static final String PREF_FB_APP_REQUESTS = "fb_app_requests";
    /** Time a friend last gave pins, so each friend gives at most once a day. */
    private static final String PREF_FB_PINS_RECEIVED_FROM = "fb_pins_received_from_%s";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day, compared against the per-friend
     * timestamp in canReceivePins.
     */
    private static final long DELAY_BETWEEN_PINS_FROM_SAME_FRIEND = 24L * 60 * 60 * 1000;
    /** Time the music waits after a screen pauses before it stops, if no other screen resumed. */
    private static final long DELAY_STOP_MUSIC = 1000;

    /** Filled by the screens that show a coin counter (a button on the home, a text in game). */
    protected Button mCoinsButton;
    /**
     * updateCoins writes to whichever of the two is non-null, so a screen may set either one, both
     * or neither.
     */
    protected TextView mCoinsTv;

    /** A rewarded video is ready (AdColony, pins zone); the dialogs offer it then. */
    private static boolean adColonyVideoAvailable = false;
    /**
     * Static, so it covers the whole process. Only the first screen's onCreate calls initAdColony,
     * and the flag makes sure each static listener is added to AdColony only once.
     */
    private static boolean adColonyConfigured = false;
    /** The screen the player last came to, which the app-wide video callbacks reach. */
    private static WeakReference<ParentActivity> sCurrentActivity = new WeakReference<ParentActivity>(null);

    /** Registered once for the app, so a video's reward is given once, by the current screen. */
    private static final AdColonyV4VCListener V4VC_LISTENER = new AdColonyV4VCListener() {
        // Reads the weak reference at reward time. If no screen is referenced any more, the reward
        // is not passed on.
        @Override
        public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
            ParentActivity activity = sCurrentActivity.get();
            if (activity != null) {
                activity.onAdColonyV4VCReward(reward);
            }
        }
    };
    /**
     * Forwards to the current screen, whose instance method writes the static
     * adColonyVideoAvailable flag. The flag therefore changes only while some screen is still
     * referenced.
     */
    private static final AdColonyAdAvailabilityListener AVAILABILITY_LISTENER = new AdColonyAdAvailabilityListener() {
        @Override
        public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
            ParentActivity activity = sCurrentActivity.get();
            if (activity != null) {
                activity.onAdColonyAdAvailabilityChange(available, zoneId);
            }
        }
    };

    /**
     * Holds dialogs added with commitAllowingStateLoss. That commit runs later, so
     * findFragmentByTag returns null until then, and this map lets show and dismiss calls in
     * between still see the dialog. Entries are removed on dismiss.
     */
    private final HashMap<String, DialogFragment> waitingDialogs = new HashMap<String, DialogFragment>();
    /**
     * Created in onCreate and fed every lifecycle step below, so it can keep the Facebook session
     * in step with the screen.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * One Chartboost object per screen, handed out through getCb.
     */
    private Chartboost cb = new Chartboost();
    /**
     * Created with the activity, on the main thread. It posts stopMusicRunnable and cancels it.
     */
    private Handler mParentHandler = new Handler();

    /**
     * Runs DELAY_STOP_MUSIC after a pause. onResume sets the sound name and onPause clears it, so
     * an empty name means no screen resumed in the meantime. Example: screen A pauses at 0 ms and
     * screen B resumes at 300 ms, setting its name. A's runnable still runs at 1000 ms, because B
     * cancels only on its own handler, but it sees B's name and leaves the music playing.
     */
    private final Runnable stopMusicRunnable = new Runnable() {
        @Override
        public void run() {
            if (NFDApp.getInstance().getCurrentNameActivityForSound().length() == 0) {
                SoundManager.getInstance().stopMusic();
            }
        }
    };

    /** In-app pushes (ParseDataPush, while the app is in the foreground) show as a crouton. */
    private final BroadcastReceiver notifReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null or empty extra shows nothing.
            String message = intent.getStringExtra(ParseDataPush.RESULT_NOTIF);
            if (!TextUtils.isEmpty(message)) {
                showCustomCroutonInfo(message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps an active Facebook session (opened again from its cached token) for every screen.
        uiHelper = new UiLifecycleHelper(this, null);
        // The helper must get the saved state so the session survives the activity being
        // recreated.
        uiHelper.onCreate(savedInstanceState);
        // The newest screen becomes the target of the video callbacks even before its first
        // resume.
        sCurrentActivity = new WeakReference<ParentActivity>(this);
        // Only the first screen of the process configures AdColony; initAdColony then sets the
        // flag.
        if (!adColonyConfigured) {
            initAdColony();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Set again on resume, so going back to an earlier screen moves the video callbacks back
        // to it.
        sCurrentActivity = new WeakReference<ParentActivity>(this);
        // The foreground flag and both names are cleared again in onPause. Notification handling
        // and the music read them while this screen is in front.
        NFDApp.getInstance().setIsAppInForeground(true);
        NFDApp.getInstance().setCurrentNameActivityForNotif(getTagActivity());
        NFDApp.getInstance().setCurrentNameActivityForSound(getTagActivity());
        // Cancels the stop that this screen's own onPause posted, for example after a short
        // interruption such as a dialog from another app.
        mParentHandler.removeCallbacks(stopMusicRunnable);
        SoundManager.getInstance().startMusic(this, false);
        // From API 33 the flag form is available, and RECEIVER_NOT_EXPORTED takes broadcasts only
        // from this app. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(notifReceiver, new IntentFilter(ParseDataPush.NOTIF_RECEIVER), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notifReceiver, new IntentFilter(ParseDataPush.NOTIF_RECEIVER));
        }
        // Rewards the incentive actions done outside the app (an app installed, a page liked...).
        IncentiveActionManager.rewardIncentiveActionsClicked(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
        // Matches the registration in onResume. Every pause follows a resume, so the receiver is
        // always registered here.
        unregisterReceiver(notifReceiver);
        // An empty sound name is what stopMusicRunnable reads as "no screen in front".
        NFDApp.getInstance().setIsAppInForeground(false);
        NFDApp.getInstance().setCurrentNameActivityForNotif("");
        NFDApp.getInstance().setCurrentNameActivityForSound("");
        // The next screen of the game sets its name again within the delay and keeps the music.
        mParentHandler.postDelayed(stopMusicRunnable, DELAY_STOP_MUSIC);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // UiLifecycleHelper expects each lifecycle step in order to track the session; the same
        // holds for the forwarding in onDestroy and onSaveInstanceState.
        uiHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus is stored app-wide for code outside the activity.
        NFDApp.getInstance().setCurrentWindowsFocus(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook helper first, including the ones from its own login.
        uiHelper.onActivityResult(requestCode, resultCode, data);

        // Back from the Twitter login: the tweet or follow asked before the login goes on.
        if (resultCode == RESULT_OK && data != null) {
            // The result extras are read back as the tweet bundle that shareOnTwitter put in the
            // login intent. shareOnTwitter then finds the player logged in and sends the tweet.
            if (requestCode == RC_TWITTER_SHARE) {
                shareOnTwitter(data.getExtras());
            } else if (requestCode == RC_TWITTER_FOLLOW) {
                // The login result is expected to carry the "account" extra that followAccount put
                // in the login intent.
                followAccount(data.getStringExtra("account"));
            }
        }
    }

    /**
     * Name of the screen for NFDApp (music and notifications). Screens may give their own.
     */
    public String getTagActivity() {
        // The simple class name, for example "MainActivity". An override must not return an empty
        // string, because empty means "no screen in front" to stopMusicRunnable.
        return getClass().getSimpleName();
    }

    // ------------------------------------------------------------------------------------------
    // Play Games
    // ------------------------------------------------------------------------------------------

    /** MainActivity posts the achievements won while signed out, once its level is known. */
    @Override
    public void onSignInSucceeded() {
    }

    /**
     * Nothing to do: unlocks and steps are still recorded locally while signed out.
     */
    @Override
    public void onSignInFailed() {
    }

    /**
     * Unlocks at once when signed in; otherwise kept until the next sign-in.
     */
    public void unlockAchievement(String achievementId) {
        // Signed in, the achievement is marked both unlocked and posted. Signed out, it is only
        // marked unlocked. Unlocked but not posted is the pending state a later sign-in can post.
        if (isSignedIn()) {
            getGamesClient().unlockAchievement(achievementId);
            AchievementsManager.setAchievementUnlocked(achievementId);
            AchievementsManager.setAchievementPosted(achievementId);
        } else {
            AchievementsManager.setAchievementUnlocked(achievementId);
        }
    }

    /**
     * Posts the steps when signed in. Steps are counted by AchievementsManager, so while signed
     * out they simply stay pending.
     */
    public void incrementAchievement(String achievementId, int numSteps) {
        // Zero or negative steps are never sent, and the saved steps are then not erased.
        if (isSignedIn() && numSteps > 0) {
            getGamesClient().incrementAchievement(achievementId, numSteps);
            // Clears the stored step count once the steps are handed to the games client, so they
            // are not posted twice.
            AchievementsManager.achievementEraseStepsSave(achievementId);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Waiting dialogs and croutons
    // ------------------------------------------------------------------------------------------

    public void showWaitingDialog() {
        // The default message is the common loading string.
        showWaitingDialog(getString(R.string.common_lbl_loading));
    }

    public void showWaitingDialog(String message) {
        showProgressDialog(TAG_WAITING_DIALOG, message);
    }

    public void dismissWaitingDialog() {
        dismissDialogFragment(TAG_WAITING_DIALOG);
    }

    public void showWaitingInappDialog() {
        // A separate tag from the generic waiting dialog, so both can be up at once and each is
        // dismissed on its own.
        showProgressDialog(TAG_WAITING_INAPP_DIALOG, getString(R.string.common_lbl_loading));
    }

    public void dismissWaitingInappDialog() {
        dismissDialogFragment(TAG_WAITING_INAPP_DIALOG);
    }

    private void showProgressDialog(String tag, String message) {
        // Both the manager and the map are checked because the commit is asynchronous. Two calls
        // in a row: the first adds the tag to the map, and the second sees it there and adds no
        // second dialog.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null && !waitingDialogs.containsKey(tag)) {
            // Both kinds of waiting dialog are built as WaitingInappDialog; only the tag and the
            // message differ.
            DialogFragment dialog = WaitingInappDialog.newInstance(message);
            // The player waits: back does not close it.
            dialog.setCancelable(false);
            // commitAllowingStateLoss also works after onSaveInstanceState without throwing, but
            // the dialog is then not restored if the activity is recreated.
            getSupportFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
            // Kept, so that a dismiss coming before the dialog is added still finds it.
            waitingDialogs.put(tag, dialog);
        }
    }

    /**
     * Tolerates a dialog that is not shown and a state already saved.
     */
    private void dismissDialogFragment(String tag) {
        // Looks in the map first, then in the manager, which also finds a dialog this instance did
        // not add, such as one restored after recreation.
        Fragment fragment = waitingDialogs.remove(tag);
        if (fragment == null) {
            fragment = getSupportFragmentManager().findFragmentByTag(tag);
        }
        // The instanceof test also covers null, when no dialog with that tag exists.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public void showCustomCroutonError(String message) {
        // Crouton attaches to this activity's window: ALERT style for errors, INFO style in
        // showCustomCroutonInfo.
        Crouton.makeText(this, message, Style.ALERT).show();
    }

    public void showCustomCroutonInfo(String message) {
        Crouton.makeText(this, message, Style.INFO).show();
    }

    /**
     * Tells the player why a call to the game's server failed. The cloud functions put a JSON
     * {"code": ...} in the message; other errors carry a Parse code.
     */
    public void errorWsManager(ParseException e) {
        // A null exception shows nothing.
        if (e == null) {
            return;
        }
        // The Parse code is the default, and a "code" in a JSON message overrides it.
        int code = e.getCode();
        try {
            // A message that is not JSON, or is missing, fails to parse here and is caught below.
            // Example: the message {"code": X}, with X equal to ParseException.USERNAME_TAKEN,
            // shows the username-taken text whatever e.getCode() returns.
            JSONObject jsonObject = new JSONObject(e.getMessage());
            if (jsonObject.has("code")) {
                code = jsonObject.getInt("code");
            }
        } catch (Exception jsonException) {
            // a plain message: the Parse code stands
        }
        switch (code) {
            case ParseException.CONNECTION_FAILED:
                showCustomCroutonError(getString(R.string.common_connection_unavailable));
                break;
            case ParseException.USERNAME_TAKEN:
                showCustomCroutonError(getString(R.string.error_ws_username_taken));
                break;
            case ParseException.EMAIL_TAKEN:
                showCustomCroutonError(getString(R.string.error_ws_email_taken));
                break;
            case ParseException.OBJECT_NOT_FOUND:
                showCustomCroutonError(getString(R.string.error_ws_login_failed));
                break;
            // Any other code, including one from a cloud function that has no case here, gets the
            // generic error.
            default:
                showCustomCroutonError(getString(R.string.error_ws_default));
                break;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Multiplayer account
    // ------------------------------------------------------------------------------------------

    /**
     * Refreshes the cached rank of the player ("r", "t", "s" of the getUserStatistics function).
     */
    protected void requestRank() {
        // Only premium players with a logged-in Parse user ask for a rank; otherwise the cached
        // stats stay as they are.
        if (PlayerManager.isPremium() && ParseUser.getCurrentUser() != null) {
            HashMap<String, String> hashParams = new HashMap<String, String>();
            hashParams.put("referenceId", SettingsManager.getReferenceIdLeaderboard());
            hashParams.put("userId", ParseUser.getCurrentUser().getObjectId());
            ParseCloud.callFunctionInBackground("getUserStatistics", hashParams, new FunctionCallback<HashMap<String, Integer>>() {
                public void done(HashMap<String, Integer> returnedObj, ParseException e) {
                    if (e == null && returnedObj != null) {
                        // "t" is stored only together with "r", while "s" is stored on its own.
                        // "r" and "t" are kept as strings and "s" as an int, under the keys
                        // StatsActivity gives.
                        if (returnedObj.containsKey("r")) {
                            NFDApp.editorDefault.putString(StatsActivity.getPrefCacheStatsR(), String.valueOf(returnedObj.get("r"))).commit();
                            if (returnedObj.containsKey("t")) {
                                NFDApp.editorDefault.putString(StatsActivity.getPrefCacheStatsT(), String.valueOf(returnedObj.get("t"))).commit();
                            }
                        }
                        if (returnedObj.containsKey("s")) {
                            NFDApp.editorDefault.putInt(StatsActivity.getPrefCacheStatsS(), returnedObj.get("s")).commit();
                        }
                    }
                }
            });
        }
    }

    /**
     * Links the device to the player, so that pushes about the player's matches reach it.
     */
    public void saveLinkUserToInstallation(ParseUser user) {
        // Sets the installation's "user" field and saves in the background. No callback is
        // attached, so a failed save is not reported.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user", user);
        installation.saveInBackground();
    }

    // ------------------------------------------------------------------------------------------
    // Share
    // ------------------------------------------------------------------------------------------

    public void showShareDialog(int shareType) {
        // Every overload passes this activity as the dialog's callback, so the network the player
        // picks comes back to facebookShare, twitterShare and the other senders below.
        showShareDialog(ShareDialog.newInstance(shareType, this));
    }

    public void showShareDialog(int shareType, boolean fromIncentive) {
        showShareDialog(ShareDialog.newInstance(shareType, this, fromIncentive));
    }

    public void showShareDialog(int shareType, int figureId, String answer) {
        showShareDialog(ShareDialog.newInstance(shareType, figureId, answer, this));
    }

    public void showShareDialog(int shareType, int level, int figureId, String answer) {
        showShareDialog(ShareDialog.newInstance(shareType, level, figureId, answer, this));
    }

    public void showShareDialog(int shareType, String opponentName, int score1, int score2) {
        showShareDialog(ShareDialog.newInstance(shareType, opponentName, score1, score2, this));
    }

    public void showShareDialog(int shareType, String opponentName, String zoneName, int figureId) {
        showShareDialog(ShareDialog.newInstance(shareType, opponentName, zoneName, figureId, this));
    }

    private void showShareDialog(ShareDialog shareDialog) {
        shareDialog.show(getSupportFragmentManager(), TAG_SHARE_DIALOG);
    }

    @Override
    public void facebookShare(int shareType, Bundle arguments) {
        // Final so the runnable below can use it after the session opens.
        final Bundle bundle;
        // Reads the keys the matching ShareDialog factory is expected to store. A missing key
        // gives 0 from getInt and null from getString.
        switch (shareType) {
            case ShareDialog.SHARE_INGAME:
                bundle = ShareManager.getFacebookIngameBundle(arguments.getInt("figureId"), arguments.getString("response"));
                break;
            case ShareDialog.SHARE_LEVEL_WIN:
                bundle = ShareManager.getFacebookLevelEndBundle(arguments.getInt("level"), arguments.getInt("figureId"), arguments.getString("response"));
                break;
            case ShareDialog.SHARE_SOLO_END:
                bundle = ShareManager.getFacebookEndSoloBundle();
                break;
            case ShareDialog.SHARE_WIN_MULTI:
                bundle = ShareManager.getFacebookWinMultiBundle(arguments.getString("opponentName"), arguments.getInt("score1"), arguments.getInt("score2"));
                break;
            case ShareDialog.SHARE_MULTI_DETAIL:
                bundle = ShareManager.getFacebookDetailsMultiBundle(arguments.getString("opponentName"), arguments.getString("zoneName"), arguments.getInt("figureId"));
                break;
            // Any other share type gets the recommendation bundle.
            default:
                bundle = ShareManager.getFacebookRecommendationBundle();
                break;
        }
        // The feed dialog needs an open session. runWithFacebookSession may first show the
        // Facebook login and runs the block only once the session opens.
        runWithFacebookSession(new Runnable() {
            @Override
            public void run() {
                WebDialog feedDialog = new WebDialog.FeedDialogBuilder(ParentActivity.this, Session.getActiveSession())
                        .setName(bundle.getString("title"))
                        .setCaption(bundle.getString("caption"))
                        .setDescription(bundle.getString("description"))
                        .setLink(bundle.getString("urlLink"))
                        .setPicture(bundle.getString("urlPicture"))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                            @Override
                            public void onComplete(Bundle values, FacebookException error) {
                                // A post counts only when the dialog returns a post_id; a cancel
                                // or an error is not counted.
                                if (error == null && values != null && values.getString("post_id") != null) {
                                    StatsManager.addPictureSharedStats();
                                }
                            }
                        })
                        .build();
                feedDialog.show();
            }
        });
    }

    @Override
    public void vkShare(int shareType, Bundle arguments) {
        Bundle bundle;
        switch (shareType) {
            case ShareDialog.SHARE_INGAME:
                bundle = ShareManager.getVkIngameBundle(arguments.getInt("figureId"), arguments.getString("response"));
                break;
            case ShareDialog.SHARE_LEVEL_WIN:
                bundle = ShareManager.getVkLevelEndBundle(arguments.getInt("level"), arguments.getInt("figureId"), arguments.getString("response"));
                break;
            case ShareDialog.SHARE_SOLO_END:
                bundle = ShareManager.getVkIngameBundle();
                break;
            case ShareDialog.SHARE_WIN_MULTI:
                bundle = ShareManager.getVkWinMultiBundle(arguments.getString("opponentName"), arguments.getInt("score1"), arguments.getInt("score2"));
                break;
            case ShareDialog.SHARE_MULTI_DETAIL:
                bundle = ShareManager.getVkDetailsMultiBundle(arguments.getString("opponentName"), arguments.getString("zoneName"));
                break;
            default:
                bundle = ShareManager.getVkRecommendationBundle();
                break;
        }
        // VkDialog receives the prepared bundle. shareOnVk takes the same "message", "urlLink" and
        // "uriImg" keys.
        VkDialog.newInstance(bundle).show(getSupportFragmentManager(), "vk_dialog");
    }

    /**
     * Posts through the VK app when installed, else through VK's share page.
     */
    public void shareOnVk(Bundle bundle) {
        String message = bundle.getString("message");
        String urlLink = bundle.getString("urlLink");
        String uriImg = bundle.getString("uriImg");
        Intent intent;
        // With the VK app installed, the text goes through a send intent to that package.
        if (Utils.isAppInstalled("com.vkontakte.android")) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.vkontakte.android");
            // The link follows the message after a space: message "Hi" with link L gives "Hi L".
            // Without a link, the message alone is sent.
            intent.putExtra(Intent.EXTRA_TEXT, urlLink == null ? message : message + " " + urlLink);
            // The picture is attached only if the file exists; otherwise the intent is sent as
            // plain text.
            if (uriImg != null && new File(uriImg).exists()) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(uriImg)));
            } else {
                intent.setType("text/plain");
            }
        } else {
            // Without the app, the share page opens in a browser with the link and the title as
            // query parameters, which appendQueryParameter encodes.
            Uri.Builder builder = Uri.parse("https://vk.com/share.php").buildUpon();
            if (urlLink != null) {
                builder.appendQueryParameter("url", urlLink);
            }
            builder.appendQueryParameter("title", message);
            intent = new Intent(Intent.ACTION_VIEW, builder.build());
        }
        startActivitySafely(intent);
        // Counted once the intent is sent, without waiting for any result from the other app.
        StatsManager.addPictureSharedStats();
    }

    @Override
    public void twitterShare(int shareType, Bundle arguments) {
        Bundle bundle;
        switch (shareType) {
            case ShareDialog.SHARE_INGAME:
                bundle = ShareManager.getTwitterIngameBundle(arguments.getInt("figureId"), arguments.getString("response"));
                break;
            case ShareDialog.SHARE_LEVEL_WIN:
                bundle = ShareManager.getTwitterLevelEndBundle(arguments.getInt("level"), arguments.getInt("figureId"), arguments.getString("response"));
                break;
            case ShareDialog.SHARE_SOLO_END:
                bundle = ShareManager.getTwitterEndSoloBundle();
                break;
            case ShareDialog.SHARE_WIN_MULTI:
                bundle = ShareManager.getTwitterWinMultiBundle(arguments.getString("opponentName"), arguments.getInt("score1"), arguments.getInt("score2"));
                break;
            case ShareDialog.SHARE_MULTI_DETAIL:
                bundle = ShareManager.getTwitterDetailsMultiBundle(arguments.getString("opponentName"), arguments.getString("zoneName"), arguments.getInt("figureId"));
                break;
            default:
                bundle = ShareManager.getTwitterRecommendationBundle();
                break;
        }
        showTwitterDialog(bundle);
    }

    public void showTwitterDialog(Bundle bundle) {
        TweetDialog.newInstance(bundle).show(getSupportFragmentManager(), "tweet_dialog");
    }

    /**
     * Tweets "text" (with the picture "uriImg" if any), after the Twitter login if needed.
     */
    public void shareOnTwitter(final Bundle bundle) {
        // A null bundle or one without "text" ends here without any message.
        if (bundle == null || bundle.getString("text") == null) {
            return;
        }
        // When not logged in, the whole bundle rides in the login intent, and onActivityResult
        // calls this method again with it.
        if (!TwitterLogInActivity.isTwitterLoggedInAlready()) {
            Intent intent = new Intent(this, TwitterLogInActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, RC_TWITTER_SHARE);
            return;
        }
        // twitter4j calls block on the network, so they run on a new thread, and croutons go back
        // to the UI thread through showCroutonOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StatusUpdate statusUpdate = new StatusUpdate(bundle.getString("text"));
                    String uriImg = bundle.getString("uriImg");
                    // The picture is attached only if the file exists; otherwise a text-only tweet
                    // is sent.
                    if (uriImg != null && new File(uriImg).exists()) {
                        statusUpdate.setMedia(new File(uriImg));
                    }
                    TwitterLogInActivity.getTwitterObj().updateStatus(statusUpdate);
                    // Counted only after updateStatus returned without a TwitterException.
                    StatsManager.addPictureSharedStats();
                    showCroutonOnUiThread(getString(R.string.toast_info_tweet_sent), false);
                } catch (TwitterException e) {
                    e.printStackTrace();
                    showCroutonOnUiThread(getString(R.string.error_ws_default), true);
                }
            }
        }).start();
    }

    /**
     * Follows the account on Twitter, after the Twitter login if needed.
     */
    public void followAccount(final String account) {
        // A null account does nothing.
        if (account == null) {
            return;
        }
        if (!TwitterLogInActivity.isTwitterLoggedInAlready()) {
            Intent intent = new Intent(this, TwitterLogInActivity.class);
            intent.putExtra("account", account);
            startActivityForResult(intent, RC_TWITTER_FOLLOW);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TwitterLogInActivity.getTwitterObj().createFriendship(account);
                    // Following the account named in the code, compared case-insensitively, marks
                    // the Twitter follow incentive as done in the incentive preferences.
                    if ("94DegreesGame".equalsIgnoreCase(account)) {
                        NFDApp.editorIncentiveAction.putBoolean(IncentiveActionTwitter.FOLLOW_94_DEGREES_DONE, true).commit();
                    }
                    // The achievement call uses the games client and the crouton touches views, so
                    // both run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The follower achievement is unlocked for any account followed, not
                            // only the one checked above.
                            unlockAchievement(getString(R.string.achievement_follower));
                            showCustomCroutonInfo(getString(R.string.toast_info_twitter_followed, account));
                        }
                    });
                } catch (TwitterException e) {
                    e.printStackTrace();
                    showCroutonOnUiThread(getString(R.string.error_ws_default), true);
                }
            }
        }).start();
    }

    @Override
    public void instagramShare(int shareType, Bundle arguments) {
        Bundle bundle;
        switch (shareType) {
            case ShareDialog.SHARE_INGAME:
                // Instagram bundles need at most a figure id; only the picture file in "uriImg" is
                // used.
                bundle = ShareManager.getInstagramIngameBundle(arguments.getInt("figureId"));
                break;
            case ShareDialog.SHARE_LEVEL_WIN:
                bundle = ShareManager.getInstagramLevelEndBundle(arguments.getInt("figureId"));
                break;
            case ShareDialog.SHARE_SOLO_END:
                bundle = ShareManager.getInstagramEndSoloBundle();
                break;
            case ShareDialog.SHARE_WIN_MULTI:
                bundle = ShareManager.getInstagramWinMultiBundle();
                break;
            case ShareDialog.SHARE_MULTI_DETAIL:
                bundle = ShareManager.getInstagramDetailsMultiBundle();
                break;
            default:
                bundle = ShareManager.getInstagramRecommendationBundle();
                break;
        }
        // With Instagram installed, the picture is sent to it directly. Otherwise its store page
        // opens, and that case is not counted as a share.
        if (Utils.userHaveInstagram()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setPackage("com.instagram.android");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(bundle.getString("uriImg"))));
            startActivitySafely(intent);
            StatsManager.addPictureSharedStats();
        } else {
            startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));
        }
    }

    @Override
    public void googleShare(int shareType, Bundle arguments) {
        Bundle bundle;
        switch (shareType) {
            case ShareDialog.SHARE_INGAME:
                bundle = ShareManager.getGooglePlusIngameBundle(arguments.getInt("figureId"), arguments.getString("response"));
                break;
            case ShareDialog.SHARE_LEVEL_WIN:
                bundle = ShareManager.getGooglePlusLevelBundle(arguments.getInt("level"), arguments.getInt("figureId"), arguments.getString("response"));
                break;
            case ShareDialog.SHARE_SOLO_END:
                bundle = ShareManager.getGooglePlusEndSoloBundle();
                break;
            case ShareDialog.SHARE_WIN_MULTI:
                bundle = ShareManager.getGooglePlusWinMultiBundle(arguments.getString("opponentName"), arguments.getInt("score1"), arguments.getInt("score2"));
                break;
            case ShareDialog.SHARE_MULTI_DETAIL:
                bundle = ShareManager.getGooglePlusDetailsMultiBundle(arguments.getString("opponentName"), arguments.getString("zoneName"));
                break;
            default:
                bundle = ShareManager.getGooglePlusRecommendationBundle();
                break;
        }
        shareOnGooglePlus(bundle);
    }

    /**
     * Shares "title" (and the media store picture "uriImg" if any) through the Google+ app, or
     * any app that shares when it is missing.
     */
    public void shareOnGooglePlus(Bundle bundle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, bundle.getString("title"));
        String uriImg = bundle.getString("uriImg");
        if (uriImg != null) {
            intent.setType("image/*");
            // Parsed as a URI string as it stands, unlike the other senders that build a file URI
            // from a path.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriImg));
        } else {
            intent.setType("text/plain");
        }
        // Without the Google+ app, a chooser lets the player pick any app that takes the send
        // intent.
        if (Utils.isAppInstalled("com.google.android.apps.plus")) {
            intent.setPackage("com.google.android.apps.plus");
            startActivitySafely(intent);
        } else {
            startActivitySafely(Intent.createChooser(intent, getString(R.string.common_btn_share)));
        }
        // Counted in both branches, as soon as the intent is sent.
        StatsManager.addPictureSharedStats();
    }

    @Override
    public void mailShare(int shareType, Bundle arguments) {
        Bundle bundle;
        // There is no SHARE_INGAME case here, so an in-game share falls through to the
        // recommendation bundle; smsShare does the same.
        switch (shareType) {
            case ShareDialog.SHARE_LEVEL_WIN:
                bundle = ShareManager.getMailLevelEndBundle(arguments.getInt("level"), arguments.getInt("figureId"), arguments.getString("response"));
                break;
            case ShareDialog.SHARE_SOLO_END:
                bundle = ShareManager.getMailEndSoloBundle();
                break;
            case ShareDialog.SHARE_WIN_MULTI:
                bundle = ShareManager.getMailWinMultiBundle(arguments.getString("opponentName"), arguments.getInt("score1"), arguments.getInt("score2"));
                break;
            case ShareDialog.SHARE_MULTI_DETAIL:
                bundle = ShareManager.getMailDetailsMultiBundle(arguments.getString("opponentName"), arguments.getString("zoneName"), arguments.getInt("figureId"));
                break;
            default:
                bundle = ShareManager.getMailRecommendationBundle();
                break;
        }
        // An empty recipient leaves EXTRA_EMAIL out, and the player types the address.
        shareByMail("", bundle.getString("subject"), bundle.getString("message"), bundle.getString("uriImg"));
    }

    /**
     * Opens the mail app. The body is HTML; the attachment is a file path (or null).
     */
    public void shareByMail(String to, String subject, String message, String attachmentPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type asks for apps that handle mail.
        intent.setType("message/rfc822");
        if (!TextUtils.isEmpty(to)) {
            // EXTRA_EMAIL takes an array, here with a single address.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body is converted from HTML to styled text; a null message becomes an empty body.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message == null ? "" : message));
        // The picture-share stat is counted only when an existing file is attached.
        if (attachmentPath != null && new File(attachmentPath).exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachmentPath)));
            StatsManager.addPictureSharedStats();
        }
        // The chooser is titled with the subject.
        startActivitySafely(Intent.createChooser(intent, subject));
    }

    @Override
    public void smsShare(int shareType, Bundle arguments) {
        Bundle bundle;
        switch (shareType) {
            case ShareDialog.SHARE_LEVEL_WIN:
                bundle = ShareManager.getSMSLevelEndBundle(arguments.getInt("level"), arguments.getInt("figureId"), arguments.getString("response"));
                break;
            case ShareDialog.SHARE_SOLO_END:
                bundle = ShareManager.getSMSEndSoloBundle();
                break;
            case ShareDialog.SHARE_WIN_MULTI:
                bundle = ShareManager.getSMSWinMultiBundle(arguments.getString("opponentName"), arguments.getInt("score1"), arguments.getInt("score2"));
                break;
            case ShareDialog.SHARE_MULTI_DETAIL:
                bundle = ShareManager.getSMSDetailsMultiBundle(arguments.getString("opponentName"), arguments.getString("zoneName"), arguments.getInt("figureId"));
                break;
            default:
                bundle = ShareManager.getSMSRecommendationBundle();
                break;
        }
        // The smsto scheme with no number leaves the recipient to the player; the text goes in the
        // sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", bundle.getString("message"));
        startActivitySafely(intent);
        // Counted in the SMS stats, not in the picture stats.
        StatsManager.addShareBySmsStats();
    }

    // ------------------------------------------------------------------------------------------
    // Store page, Facebook page, contact
    // ------------------------------------------------------------------------------------------

    public void rateApp() {
        Uri uri;
        // The Amazon build opens its own store scheme; every other build opens the market scheme
        // for this package.
        if (NFDApp.IS_AMAZON_VERSION) {
            uri = Uri.parse("amzn://apps/android?p=" + getPackageName());
        } else {
            uri = Uri.parse("market://details?id=" + getPackageName());
        }
        // The achievement is unlocked only if some app opened the link. With no store app,
        // startActivitySafely returns false and no achievement is given.
        if (startActivitySafely(new Intent(Intent.ACTION_VIEW, uri))) {
            unlockAchievement(getString(R.string.achievement_satisfied));
        }
    }

    /**
     * Opens the Facebook page in the Facebook app, or in the browser.
     */
    public void likePageApp(String fbPageId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + fbPageId));
        // The short-circuit skips the app when it is not installed. If it is installed but fails
        // to start, the browser page opens too.
        if (!Utils.isAppInstalled("com.facebook.katana") || !startActivitySafely(intent)) {
            startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + fbPageId)));
        }
    }

    /**
     * Returns whether an app took the intent; only ActivityNotFoundException is caught.
     */
    private boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Used from the Twitter worker threads, since croutons must be shown on the UI thread.
     */
    private void showCroutonOnUiThread(final String message, final boolean isError) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isError) {
                    showCustomCroutonError(message);
                } else {
                    showCustomCroutonInfo(message);
                }
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Coins, pins and store dialogs
    // ------------------------------------------------------------------------------------------

    public void updateCoins() {
        updateCoins(String.valueOf(PlayerManager.getCoins()));
    }

    public void updateCoins(String text) {
        // Each counter is null-checked, so screens without one are unaffected.
        if (mCoinsButton != null) {
            mCoinsButton.setText(text);
        }
        if (mCoinsTv != null) {
            mCoinsTv.setText(text);
        }
    }

    /** Screens with a pin counter refresh it. */
    public void updatePinsCounter() {
    }

    /**
     * Shows the no-pin dialog when the player has no pin left, or when coming back from a store
     * opened from it.
     */
    public void showNoPinDialog(boolean backFromStore) {
        // backFromStore forces the dialog; otherwise it shows only when PlayerManager.canPlay() is
        // false. The tag lookup keeps an already-committed no-pin dialog from being stacked.
        if ((backFromStore || !PlayerManager.canPlay())
                && getSupportFragmentManager().findFragmentByTag(TAG_NO_PIN_DIALOG) == null) {
            // Passes the video flag as it is when the dialog is built.
            NoPinDialog.newInstance(this, adColonyVideoAvailable).show(getSupportFragmentManager(), TAG_NO_PIN_DIALOG);
        }
    }

    /**
     * A blank tag gives the premium store with a close button; a dialog tag gives one whose back
     * button reopens that dialog.
     */
    public void showStorePremiumView(String tag) {
        // The tag passes straight to StorePremiumDialog, which decides the close or back behaviour
        // from it.
        StorePremiumDialog.newInstance(tag, this).show(getSupportFragmentManager(), TAG_STORE_PREMIUM_DIALOG);
    }

    public void showStoreCoinsDialog(boolean isIncentive) {
        StoreCoinsDialog.newInstance(this, isIncentive, adColonyVideoAvailable).show(getSupportFragmentManager(), TAG_STORE_COINS_DIALOG);
    }

    public void pinsOnClick(View v) {
        SoundManager.getInstance().playIngameMenuButton();
        // With zero pins the no-pin path is taken, which still shows only if canPlay() is false.
        // Any other count opens the pins store.
        if (PlayerManager.getPins() == 0) {
            showNoPinDialog(false);
        } else {
            StorePinsDialog.newInstance(this, adColonyVideoAvailable).show(getSupportFragmentManager(), TAG_STORE_PINS_DIALOG);
        }
    }

    public void coinsOnClick(View v) {
        SoundManager.getInstance().playIngameMenuButton();
        showStoreCoinsDialog(false);
    }

    public void backOnClick(View v) {
        SoundManager.getInstance().playIngameCloseButton();
        // Closes the current screen after the close sound.
        finish();
    }

    @Override
    public void premiumNoPinOnClick(String dialogTag) {
        // The no-pin dialog closes before the premium store opens, and its tag goes along so the
        // store's back button can reopen it.
        dismissDialogFragment(TAG_NO_PIN_DIALOG);
        showStorePremiumView(dialogTag);
    }

    @Override
    public void morePinsOnClick() {
        dismissDialogFragment(TAG_NO_PIN_DIALOG);
        // The pins store opens with the current video flag, as in pinsOnClick.
        StorePinsDialog.newInstance(this, adColonyVideoAvailable).show(getSupportFragmentManager(), TAG_STORE_PINS_DIALOG);
    }

    /**
     * Out of pins, the player goes to the multiplayer: the home opens it, a game closes with the
     * result 2 that makes the home open it.
     */
    @Override
    public void challengeFriendOnClick() {
        dismissDialogFragment(TAG_NO_PIN_DIALOG);
        if (this instanceof MainActivity) {
            ((MainActivity) this).multiOnClick(null);
        } else {
            // Result code 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
            // tell this exit apart.
            setResult(2);
            finish();
        }
    }

    /** Purchases are made from the store screens (InappActivity). */
    @Override
    public void packInappButtonOnClick(InappItem inappItem) {
    }

    @Override
    public void premiumPackInappButtonOnClick(PremiumPack premiumPack) {
    }

    @Override
    public void incentiveActionOnClick(IncentiveAction incentiveAction) {
        // The action runs itself with this activity as context; rewards come back later through
        // rewardAction.
        incentiveAction.makeAction(this);
    }

    /**
     * The game content follows the localization: the home reloads the level of the new one.
     */
    public void refreshActivityAfterLocalizationChange() {
        // Only the home screen reloads; other screens ignore the change here.
        if (this instanceof MainActivity) {
            ((MainActivity) this).startLevelQuery();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Ads
    // ------------------------------------------------------------------------------------------

    /**
     * Prepares the rewarded videos of the pins zone; the no-pin and store dialogs offer a video
     * while one is ready.
     */
    public void initAdColony() {
        // configure runs on every call, with client options made of the app version and store, and
        // the pins zone id from resources.
        AdColony.configure(this, "version:" + Utils.getVersionNameApp() + ",store:google",
                getPackageName(), getString(R.string.zone_pins_id_adcolony));
        // The static listeners are added only once, even if this public method is called again.
        if (!adColonyConfigured) {
            adColonyConfigured = true;
            AdColony.addV4VCListener(V4VC_LISTENER);
            AdColony.addAdAvailabilityListener(AVAILABILITY_LISTENER);
        }
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
        // Changes for other zones are ignored.
        if (getString(R.string.zone_pins_id_adcolony).equals(zoneId)) {
            adColonyVideoAvailable = available;
        }
    }

    /**
     * A video watched to the end earns the reward of the video incentive the player chose.
     */
    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
        // The selected incentive is read when the reward arrives, not when the video started.
        IncentiveAction incentiveAction = IncentiveActionManager.getInstance().getIncentiveActionSelected();
        // Only a successful reward with a selected video-type incentive gives anything; every
        // other case is dropped.
        if (reward.success() && incentiveAction != null && incentiveAction.getType() == IncentiveAction.TYPE_VIDEO) {
            incentiveAction.rewardAction(this);
        }
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        // The music stopped for the video comes back.
        NFDApp.getInstance().setCurrentNameActivityForSound(getTagActivity());
        // Sets the sound name again first, so a pending stopMusicRunnable sees a screen in front.
        SoundManager.getInstance().startMusic(this, false);
    }

    public Chartboost getCb() {
        // Each screen returns its own instance.
        return cb;
    }

    // ------------------------------------------------------------------------------------------
    // Facebook app requests
    // ------------------------------------------------------------------------------------------

    private void runWithFacebookSession(final Runnable action) {
        // An open session runs the action at once. Otherwise openActiveSession may show the login
        // UI, since the second argument is true.
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            action.run();
        } else {
            Session.openActiveSession(this, true, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // The callback removes itself on the first opened state, so the action runs
                    // once. Failed or closed states never run it.
                    if (session.isOpened()) {
                        session.removeCallback(this);
                        action.run();
                    }
                }
            });
        }
    }

    /**
     * Reads the player's Facebook app requests, then calls onSynchronizeAppRequestFinished().
     */
    public void synchronizeAppRequests() {
        // Without an open session nothing is fetched, and onSynchronizeAppRequestFinished is not
        // called.
        Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            return;
        }
        new Request(session, "me/apprequests", null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // On an error, neither the store nor the hook is touched, so the previous cached
                // list stays.
                if (response.getError() == null && response.getGraphObject() != null) {
                    JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    // A response without a "data" array is stored as an empty array.
                    NFDApp.editorDefault.putString(PREF_FB_APP_REQUESTS, data == null ? "[]" : data.toString()).commit();
                    onSynchronizeAppRequestFinished();
                }
            }
        }).executeAsync();
    }

    /**
     * Hook for subclasses, called after a sync and after each delete below.
     */
    protected void onSynchronizeAppRequestFinished() {
    }

    /**
     * The stored requests, each one "send" (a friend gives pins) or "askfor" (a friend asks).
     */
    public ArrayList<AppRequestFb> parseAppRequests() {
        ArrayList<AppRequestFb> appRequestFbs = new ArrayList<AppRequestFb>();
        try {
            JSONArray data = new JSONArray(NFDApp.prefsDefault.getString(PREF_FB_APP_REQUESTS, "[]"));
            for (int i = 0; i < data.length(); i++) {
                JSONObject request = data.getJSONObject(i);
                // Requests without a sender, or whose "data" tag is neither send nor askfor
                // (compared case-insensitively), are skipped.
                JSONObject from = request.optJSONObject("from");
                String actionType = request.optString("data", "");
                if (from == null || !("send".equalsIgnoreCase(actionType) || "askfor".equalsIgnoreCase(actionType))) {
                    continue;
                }
                // A request without "id" throws here. The catch then ends the loop and returns the
                // requests read so far.
                appRequestFbs.add(new AppRequestFb(request.getString("id"), from.optString("id"),
                        from.optString("name"), actionType));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appRequestFbs;
    }

    /** Asks the player's friends for pins. */
    public void sendAskForRequestDialog() {
        // The "askfor" tag lets receivers see it as a request for pins. No recipients are preset,
        // so the player picks friends, and no listener is passed.
        sendRequestDialog(getString(R.string.request_askfor_pins_message), "askfor", null, null);
    }

    public void invitFriendsFacebookRequest() {
        // With zero invites and no incentive, only the invite stats are kept.
        invitFriendsFacebookRequest(0, null);
    }

    /**
     * Invites friends to the game; with an incentive, inviting at least the number it asks
     * rewards it.
     */
    public void invitFriendsFacebookRequest(final int invites, final IncentiveActionFacebook incentiveAction) {
        // The data tag is null, so parseAppRequests on the receiving side skips these plain
        // invitations.
        sendRequestDialog(getString(R.string.multi_facebook_request_message), null, null, new RequestSentListener() {
            @Override
            public void onRequestSent(int recipients) {
                StatsManager.addFriendInvitedStats(recipients);
                // With an incentive asking for 5 and 3 friends invited, it is not rewarded. With
                // invites 0, any completed send rewards it.
                if (incentiveAction != null && recipients >= invites) {
                    incentiveAction.rewardAction(ParentActivity.this);
                }
            }
        });
    }

    /**
     * A friend may give pins once a day.
     */
    public boolean canReceivePins(String fromFbId) {
        // One key per friend id. The default 0 means the friend never gave, so the check passes.
        long lastTime = NFDApp.prefsDefault.getLong(String.format(PREF_FB_PINS_RECEIVED_FROM, fromFbId), 0);
        // Example: last gift at time T and now T plus 23 hours. The difference is 82,800,000 ms,
        // below 86,400,000, so the result is false.
        return System.currentTimeMillis() - lastTime >= DELAY_BETWEEN_PINS_FROM_SAME_FRIEND;
    }

    /**
     * Takes the pins a friend gave (up to the full count), then deletes the request.
     */
    public void acceptSendRequest(final String requestId, String fromFbId, final FbRequestAdapter.CallBackFbAppRequest callback) {
        // The single request is wrapped into one-element lists and shares the batch path.
        ArrayList<String> requestIds = new ArrayList<String>(1);
        requestIds.add(requestId);
        ArrayList<String> fromIds = new ArrayList<String>(1);
        fromIds.add(fromFbId);
        acceptMultipleSendRequest(requestIds, fromIds, callback);
    }

    public void acceptMultipleSendRequest(ArrayList<String> requestIds, ArrayList<String> fromFbIds, FbRequestAdapter.CallBackFbAppRequest callback) {
        // Total pins given in this batch, for the crouton.
        int pinsReceived = 0;
        for (int i = 0; i < requestIds.size(); i++) {
            String fromFbId = fromFbIds.get(i);
            // The pin count is read again for each request, after the gifts earlier in the same
            // batch were added, so gifts stop once the default count is reached.
            if (canReceivePins(fromFbId) && PlayerManager.getPins() < PinsManager.getDefaultPins()) {
                PlayerManager.addPin(PinsManager.DEFAULT_PINS_SEND_BY_FACEBOOK);
                pinsReceived += PinsManager.DEFAULT_PINS_SEND_BY_FACEBOOK;
                // The friend's timestamp is written only when pins were actually given.
                NFDApp.editorDefault.putLong(String.format(PREF_FB_PINS_RECEIVED_FROM, fromFbId), System.currentTimeMillis()).commit();
            }
            // Each request is deleted whether or not it gave pins.
            deleteAppRequest(requestIds.get(i), true, callback);
        }
        // The counter and crouton update once for the whole batch, only if something was given.
        if (pinsReceived > 0) {
            updatePinsCounter();
            showCustomCroutonInfo(getString(R.string.toast_info_credit_pins_format, pinsReceived));
        }
    }

    /**
     * Sends pins back to the friend who asked, then deletes the request.
     */
    public void acceptAskForRequest(final String requestId, String fromFbId, final FbRequestAdapter.CallBackFbAppRequest callback) {
        ArrayList<String> requestIds = new ArrayList<String>(1);
        requestIds.add(requestId);
        ArrayList<String> toFbIds = new ArrayList<String>(1);
        toFbIds.add(fromFbId);
        acceptMultipleAskForRequest(requestIds, toFbIds, callback);
    }

    public void acceptMultipleAskForRequest(final ArrayList<String> requestIds, ArrayList<String> toFbIds, final FbRequestAdapter.CallBackFbAppRequest callback) {
        // An empty list opens no dialog.
        if (requestIds.isEmpty()) {
            return;
        }
        // One dialog sends pins to all askers at once, with their ids joined by commas and the
        // request tagged "send".
        sendRequestDialog(getString(R.string.request_send_pins_message), "send", TextUtils.join(",", toFbIds), new RequestSentListener() {
            @Override
            public void onRequestSent(int recipients) {
                // The ask requests are deleted only after the send completes; a cancel or an error
                // leaves them stored.
                for (String requestId : requestIds) {
                    deleteAppRequest(requestId, false, callback);
                }
            }
        });
    }

    /**
     * Receives the number of friends the request reached.
     */
    private interface RequestSentListener {
        void onRequestSent(int recipients);
    }

    /**
     * The data tag and the preset recipients are optional; null leaves them unset on the builder.
     */
    private void sendRequestDialog(final String message, final String data, final String to, final RequestSentListener listener) {
        runWithFacebookSession(new Runnable() {
            @Override
            public void run() {
                WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(ParentActivity.this, Session.getActiveSession())
                        .setMessage(message);
                if (data != null) {
                    builder.setData(data);
                }
                if (to != null) {
                    builder.setTo(to);
                }
                builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // No "request" id in the result means nothing was sent. A cancel is
                        // silent, and any other error shows a crouton.
                        if (error != null || values == null || values.getString("request") == null) {
                            if (error != null && !(error instanceof FacebookOperationCanceledException)) {
                                showCustomCroutonError(getString(R.string.error_ws_default));
                            }
                            return;
                        }
                        // The recipients come back as to[0], to[1]...
                        int recipients = 0;
                        // Counts the indexed keys until the first gap: with to[0] and to[1]
                        // present and to[2] missing, the count is 2.
                        while (values.containsKey("to[" + recipients + "]")) {
                            recipients++;
                        }
                        if (listener != null) {
                            listener.onRequestSent(recipients);
                        }
                    }
                });
                builder.build().show();
            }
        });
    }

    private void deleteAppRequest(final String requestId, final boolean isSend, final FbRequestAdapter.CallBackFbAppRequest callback) {
        // Without an open session the request stays stored and the callback is not called.
        Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            return;
        }
        // The Graph API deletes the request through its id with the DELETE method.
        new Request(session, requestId, null, HttpMethod.DELETE, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // The stored copy is removed and the callbacks run whatever the response holds, an
                // error included.
                removeStoredAppRequest(requestId);
                if (callback != null) {
                    // isSend picks which callback method hears about it: a gift taken or an ask
                    // answered.
                    if (isSend) {
                        callback.onSendForRequestCompleted(requestId);
                    } else {
                        callback.onAskForRequestCompleted(requestId);
                    }
                }
                onSynchronizeAppRequestFinished();
            }
        }).executeAsync();
    }

    private void removeStoredAppRequest(String requestId) {
        try {
            // Rebuilds the stored array without the entry whose id matches, compared
            // case-insensitively.
            JSONArray data = new JSONArray(NFDApp.prefsDefault.getString(PREF_FB_APP_REQUESTS, "[]"));
            JSONArray kept = new JSONArray();
            for (int i = 0; i < data.length(); i++) {
                if (!requestId.equalsIgnoreCase(data.getJSONObject(i).optString("id"))) {
                    kept.put(data.getJSONObject(i));
                }
            }
            NFDApp.editorDefault.putString(PREF_FB_APP_REQUESTS, kept.toString()).commit();
        } catch (JSONException e) {
            // If the stored string does not parse, it is left as it was.
            e.printStackTrace();
        }
    }
}
