/*
 * Shows the signed-in player's multiplayer matches in a list or grid, starts new challenges, and
 * keeps a local content-provider copy of the matches in step with Parse cloud functions. On each
 * resume it first rebuilds Match objects from the local store on a background thread and hands
 * them to the UI thread through mHandler, which refills the shared matches list. It then calls
 * listMatch, whose result SaveMatchesTask writes to the store before starting another local
 * refresh. Taps send a match to turn submission, a new game or its results, and every join,
 * create, submit or delete call updates the store and then refreshes. Broadcast receivers set
 * flags that onResumeFragments turns into dialogs.
 */
package com.lorrolio.degrees.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolio.degrees.app.adapter.MatchesAdapter;
import com.lorrolio.degrees.app.database.MatchDB;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.dialog.GeneralDialog;
import com.lorrolio.degrees.app.dialog.LimitChallengeDialog;
import com.lorrolio.degrees.app.dialog.RankEvolutionDialog;
import com.lorrolio.degrees.app.model.EventAdNetwork;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.ShareManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.multi.Match;
import com.lorrolio.degrees.app.model.multi.Player;
import com.lorrolio.degrees.app.model.multi.Turn;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Typefaces;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The waiting-dialog, error, crouton, share and store-dialog helpers called below are not declared
 * in this class, so they come from InappActivity or its ancestors.
 */
public class HomeMultiActivity extends InappActivity {
    /**
     * Request code used by settingsMultiOnClick and checked again in onActivityResult; only the
     * equality of the two matters, not the value.
     */
    static final int SETTINGS_MULTI_REQUEST = 194;
    private GeneralDialog logoutDialog;
    private EditText searchEt;
    /**
     * Tag used both to show the logout dialog and to find it again in onResume, so that a dialog
     * restored by the fragment manager gets its buttons rewired to the current activity.
     */
    public static final String TAG_LOGOUT_DIALOG = "logout_dialog";
    /**
     * Non-premium players may start a challenge only while fewer than this many matches are
     * unfinished. With 7 unfinished matches the random, friends, latest-opponent and search
     * actions go ahead; with 8, each shows the limit dialog instead.
     */
    public static final int LIMIT_MATCH_NO_PREMIUM = 8;
    private boolean isTwoLists = false;
    /**
     * Number of loaded matches that are not completed, recomputed by every refreshListMatchThread
     * run; it stays 0 until the first refresh finishes, so the limit cannot block before then.
     */
    private int countCurrentMatch = 0;

    /**
     * Backing list shared by the adapter and both click handlers; its contents are replaced only
     * on the UI thread by updateUIListMatch. It is created only when a user is logged in, so
     * onDestroy uses null to tell whether the popup receivers were registered.
     */
    private List<Match> matches;

    private MatchesAdapter matchesAdapter;
    private MatchesAdapter matchesResultAdapter;

    private ListView matchesLV;

    /**
     * Registered in onResume and unregistered in onPause, so refresh broadcasts act only while the
     * screen is in front. Only a result_refresh extra equal to -1 reloads the list; a missing key
     * reads as 0 and is ignored.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int resultValue = extras.getInt("result_refresh");
                if (resultValue == -1) {
                    refreshListMatchThread();
                }
            }
        }
    };

    /*******************************************************************/
    //                                                                 //
    //                     Handler                                     //
    //                                                                 //
    /*******************************************************************/

    private Handler mHandler;

    /*******************************************************************/
    //                                                                 //
    //                     LIFECYCLE METHODS                           //
    //                                                                 //
    /*******************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a Parse user, logout clears local data and finishes; UI setup and receiver
        // registration are skipped, which leaves matches null.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser == null) {
            logout();
        } else {
            // Wrapped as a synchronized list because SaveMatchesTask copies it from a background
            // thread while the UI thread clears and refills it.
            matches = Collections.synchronizedList(new ArrayList<Match>());

            initUI();

            initAdBanners();

            // Created on the UI thread here, so runnables posted by updateUIListMatch run on the
            // thread that owns the views and the adapter.
            mHandler = new Handler();

            // register broadcast receiver
            registerReceiver(deltaPopupReceiver, new IntentFilter("com.lorrolio.degrees.app.delta.receiver"));
            // Unlike refreshReceiver, these two stay registered until onDestroy, so broadcasts
            // received while the activity is paused still set their flags for onResumeFragments.
            registerReceiver(storeCoinsPopupReceiver, new IntentFilter("com.lorrolio.degrees.app.store_coins.receiver"));
        }
    }

    /**
     * The layout may hold a ListView (lb_match), a GridView (gridview) or both; each is wired only
     * if present, and both use the single matchesAdapter.
     */
    private void initUI() {
        setContentView(R.layout.home_multi);

        matchesLV = (ListView) findViewById(R.id.lb_match);
        searchEt = (EditText) findViewById(R.id.search_et);
        searchEt.setTypeface(Typefaces.get(this, "fonts/Bryant Bold.otf"));

        // The keyboard's Done action runs the same search as the search button; returning false
        // lets the editor's default handling of the action continue.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchOnClick(v);
                }

                return false;
            }
        });

        // The adapter wraps the same list object as matches, so clear/addAll followed by
        // notifyDataSetChanged is enough to redraw; assigning a new list to matches would leave
        // the adapter on the old one.
        matchesAdapter = new MatchesAdapter(this, R.layout.item_match, matches);

        if (matchesLV != null) {
            // Two padding views are used as header and footer to add top and bottom space to the
            // list.
            FrameLayout paddingView = new FrameLayout(this);
            // Header height comes from the margin_border_screen dimension; the footer below copies
            // these layout params so top and bottom spacing match.
            paddingView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) this.getResources().getDimension(R.dimen.margin_border_screen)));
            matchesLV.addHeaderView(paddingView);
            FrameLayout footerPaddingView = new FrameLayout(this);
            footerPaddingView.setLayoutParams(new AbsListView.LayoutParams(paddingView.getLayoutParams()));
            matchesLV.addFooterView(footerPaddingView);

            // Header and footer are added before setAdapter, the order older Android versions
            // require for ListView header views.
            matchesLV.setAdapter(matchesAdapter);

            matchesLV.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list has a padding header view at position 0, so adapter positions are
                    // shifted by one. Presses on the header or footer are ignored.
                    if (position < 1 || position > matches.size()) return true;
                    // Only a match without a pending turn can enter delete mode; the next tap on
                    // it clears the flag again. Returning true consumes the long press so no click
                    // follows it.
                    MyLog.d("onItemLongClick", "position : " + (position - 1));
                    if (TextUtils.isEmpty(matches.get(position - 1).getPendingTurn())) {
                        matches.get(position - 1).setDeleteEnable(true);
                        matchesAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
            });

            matchesLV.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap on the first match arrives as position 1 and is read as index 0;
                    // header and footer taps fall outside 1..size and are dropped.
                    if (position < 1 || position > matches.size()) return;
                    Log.d("onItemClick", "position : " + (position - 1) + " - " + matches.get(position - 1).getObjectId());
                    SoundManager.getInstance().playIngameMenuButton();

                    int pos = position - 1;
                    // Order matters: a match in delete mode only leaves it, a pending turn is
                    // submitted before any other action, then a playable match starts a game, then
                    // a completed one opens results; a match that fits none of these does nothing.
                    if (matches.get(pos).isDeleteEnable()) {
                        matches.get(pos).setDeleteEnable(false);
                        matchesAdapter.notifyDataSetChanged();
                    } else if (!TextUtils.isEmpty(matches.get(pos).getPendingTurn())) {
                        submitMatch(matches.get(pos));
                    } else if (matches.get(pos).canPlay() && TextUtils.isEmpty(matches.get(pos).getPendingTurn())) {
                        launchGame(matches.get(pos));
                    } else if (matches.get(pos).isCompleted()) {
                        goToResult(matches.get(pos));
                    }
                }
            });

            // Any touch on the list hides the search panel; returning false lets scrolling and
            // item clicks carry on.
            matchesLV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissSearchView();
                    return false;
                }
            });
        }

        GridView gridview = (GridView) findViewById(R.id.gridview);
        if (gridview != null) {
            gridview.setAdapter(matchesAdapter);

            gridview.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    MyLog.d("onItemLongClick", "position : " + (position - 1));
                    // The grid has no header views, so grid positions are used directly as indices
                    // into matches.
                    if (TextUtils.isEmpty(matches.get(position).getPendingTurn())) {
                        matches.get(position).setDeleteEnable(true);
                        matchesAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
            });

            gridview.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MyLog.d("onItemClick", "position : " + position + " - " + matches.get(position).getObjectId());
                    SoundManager.getInstance().playIngameMenuButton();
                    // Same order of checks as the list: leave delete mode, submit a pending turn,
                    // play, or show results.
                    if (matches.get(position).isDeleteEnable()) {
                        matches.get(position).setDeleteEnable(false);
                        matchesAdapter.notifyDataSetChanged();
                    } else if (!TextUtils.isEmpty(matches.get(position).getPendingTurn())) {
                        submitMatch(matches.get(position));
                    } else if (matches.get(position).canPlay() && TextUtils.isEmpty(matches.get(position).getPendingTurn())) {
                        launchGame(matches.get(position));
                    } else if (matches.get(position).isCompleted()) {
                        goToResult(matches.get(position));
                    }
                }
            });

            // As with the list, touching the grid hides the search panel without consuming the
            // event.
            gridview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissSearchView();
                    return false;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // The steps run in order: register the refresh receiver, show cached matches from the
        // store at once, rewire a restored logout dialog, and only then ask the server, whose
        // answer triggers a second refresh through SaveMatchesTask.
        super.onResume();

        // add receivers
        registerReceiver(refreshReceiver, new IntentFilter("com.lorrolio.degrees.app.refresh.receiver"));

        // refresh ui
        refreshListMatchThread();

        // A logout dialog restored after recreation is found here by tag; setLogoutCallback then
        // binds its buttons to this instance.
        logoutDialog = (GeneralDialog) getSupportFragmentManager().findFragmentByTag(TAG_LOGOUT_DIALOG);

        setLogoutCallback();

        requestListMatch();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; refresh broadcasts sent while paused are not
        // received, but the next onResume refreshes anyway.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister broadcast receivers, registered only when a user was logged in
        if (matches != null) {
            unregisterReceiver(deltaPopupReceiver);
            unregisterReceiver(storeCoinsPopupReceiver);
        }
    }

    /**
     * Opens the results screen for a match, passing its id and, when present, the opponents'
     * names.
     */
    private void goToResult(Match match) {
        Intent intent = new Intent(this, ResultChallengeMultiActivity.class);

        intent.putExtra("matchId", match.getObjectId());
        String opponentsName = match.getOpponentsNames();
        if (!TextUtils.isEmpty(opponentsName)) {
            intent.putExtra("opponentsName", match.getOpponentsNames());
        }

        startActivity(intent);
    }

    /**
     * Must run on the UI thread; it is reached only through the runnable posted in
     * updateUIListMatch. The empty-state label is shown exactly when the adapter reports zero
     * items.
     */
    private void refreshUIListMatch() {
        matchesAdapter.notifyDataSetChanged();

        View emptyMatches = findViewById(R.id.empty_match_tv);
        if (matchesAdapter.getCount() == 0) {
            emptyMatches.setVisibility(View.VISIBLE);
        } else {
            emptyMatches.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the opponent search panel if it is showing; called on list or grid touch and after a
     * match is created.
     */
    private void dismissSearchView() {
        View parent = findViewById(R.id.rl_search_opponent);
        if (parent.getVisibility() != View.GONE) {
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the game screen with the match id, the optional opponents' names and isStart set to
     * true.
     */
    private void launchGame(Match match) {
        Intent intent = new Intent(this, StartEndMultiActivity.class);

        intent.putExtra("matchId", match.getObjectId());
        String opponentsName = match.getOpponentsNames();
        if (!TextUtils.isEmpty(opponentsName)) {
            intent.putExtra("opponentsName", match.getOpponentsNames());
        }
        intent.putExtra("isStart", true);

        startActivity(intent);
    }

    /*******************************************************************/
    //                                                                 //
    //                     CALLBACKS                                   //
    //                                                                 //
    /*******************************************************************/

    public void setLogoutCallback() {
        // Does nothing when no logout dialog exists. No dismisses the dialog with
        // dismissAllowingStateLoss; Yes runs logout.
        if (logoutDialog != null) {
            GeneralDialog.ButtonDialogCallback callback = new GeneralDialog.ButtonDialogCallback() {
                @Override
                public void negativeButtonOnClick(String dialogTag) {
                    logoutDialog.dismissAllowingStateLoss();
                }

                @Override
                public void positiveButtonOnClick(String dialogTag) {
                    logout();
                }
            };

            logoutDialog.setButtonDialogCallback(callback);
        }
    }

    /*******************************************************************/
    //                                                                 //
    //                     ACTIONS                                     //
    //                                                                 //
    /*******************************************************************/

    private void logout() {
        // Logs out of Parse, then clears the local store through three provider URIs called with
        // no selection, so each delete is not limited to one match.
        ParseUser.logOut();
        getContentResolver().delete(Uri.parse(GameProvider.CONTENT_URI + "/matchRemove"), null, null);
        getContentResolver().delete(Uri.parse(GameProvider.CONTENT_URI + "/playerRemove"), null, null);
        getContentResolver().delete(Uri.parse(GameProvider.CONTENT_URI + "/gameDataRemove"), null, null);

        // Preference keys starting with cache_stats_r_ are first gathered into a separate list and
        // removed afterwards, so the map being iterated is never edited during the loop.
        Map<String, ?> map = NFDApp.prefsDefault.getAll();
        ArrayList<String> listKeyToDelete = new ArrayList<String>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getKey().startsWith("cache_stats_r_")) {
                listKeyToDelete.add(entry.getKey());
            }
        }

        for (String s : listKeyToDelete) {
            NFDApp.editorDefault.remove(s);
        }
        // commit writes the removals synchronously before the activity finishes.
        NFDApp.editorDefault.commit();

        finish();
    }

    /**
     * Passes the current unfinished-match count to the limit dialog.
     */
    private void displayLimitChallengeDialog(int countCurrentMatch) {
        LimitChallengeDialog dialog = LimitChallengeDialog.newInstance(countCurrentMatch);
        dialog.show(getSupportFragmentManager(), "limit_challenge_dialog");
    }

    /*******************************************************************/
    //                                                                 //
    //                     BUTTON ONCLICK                              //
    //                                                                 //
    /*******************************************************************/

    public void logoutOnClick(View v) {
        SoundManager.getInstance().playIngameMenuButton();

        // Logout confirmation with an empty title and a message formatted with the current
        // username; the negative button is No and the positive one is Yes.
        logoutDialog = GeneralDialog.newInstance(
                "",
                getString(R.string.multi_logout_popup_format, ParseUser.getCurrentUser().getUsername()),
                getString(R.string.common_btn_no),
                getString(R.string.common_btn_yes),
                true,
                true,
                null);

        // The callback is attached before show, so a tap on Yes reaches logout.
        setLogoutCallback();
        logoutDialog.show(getSupportFragmentManager(), TAG_LOGOUT_DIALOG);
    }

    public void settingsMultiOnClick(View v) {
        Intent intent = new Intent(this, SettingsMultiActivity.class);
        startActivityForResult(intent, SETTINGS_MULTI_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the settings screen are handled: 200 shows a success crouton, 201
        // closes this screen, and any other code is ignored.
        if (requestCode == SETTINGS_MULTI_REQUEST) {
            if (resultCode == 200) {
                showCustomCroutonInfo(getString(R.string.settings_changes_succeeded_lbl));
            } else if (resultCode == 201) {
                finish();
            }
        }
    }

    public void randomNewChallengeOnClick(View v) {
        SoundManager.getInstance().playIngameMenuButton();

        boolean premium = PlayerManager.isPremium();

        // Premium players are never limited; others pass only while countCurrentMatch is below
        // LIMIT_MATCH_NO_PREMIUM.
        if (premium || countCurrentMatch < LIMIT_MATCH_NO_PREMIUM) {
            requestJoinMatch();
        } else {
            displayLimitChallengeDialog(countCurrentMatch);
        }
    }

    public void facebookNewChallengeOnClick(View v) {
        MyLog.d("InappActivity", "facebookNewChallengeOnClick");
        SoundManager.getInstance().playIngameMenuButton();

        boolean premium = PlayerManager.isPremium();

        if (premium || countCurrentMatch < LIMIT_MATCH_NO_PREMIUM) {
            Intent intent = new Intent(this, MultiFbFriendsActivity.class);
            startActivity(intent);
        } else {
            displayLimitChallengeDialog(countCurrentMatch);
        }
    }

    /**
     * Only toggles the search panel and is not limited; the limit is checked when the search
     * itself runs.
     */
    public void pseudoNewChallengeOnClick(View v) {
        MyLog.d("InappActivity", "pseudoNewChallengeOnClick");
        SoundManager.getInstance().playIngameMenuButton();

        View parent = findViewById(R.id.rl_search_opponent);
        if (parent.getVisibility() == View.GONE) {
            parent.setVisibility(View.VISIBLE);
        } else {
            parent.setVisibility(View.GONE);
        }
    }

    public void latestOpponentNewChallengeOnClick(View v) {
        MyLog.d("InappActivity", "latestOpponentNewChallengeOnClick");
        SoundManager.getInstance().playIngameMenuButton();

        boolean premium = PlayerManager.isPremium();

        if (premium || countCurrentMatch < LIMIT_MATCH_NO_PREMIUM) {
            Intent intent = new Intent(this, MultiLastOpponentActivity.class);
            startActivity(intent);
        } else {
            displayLimitChallengeDialog(countCurrentMatch);
        }
    }

    public void googleNewChallengeOnClick(View v) {
        SoundManager.getInstance().playIngameMenuButton();

        // Sharing actions only post the player's username through ShareManager bundles and are not
        // subject to the match limit.
        Bundle bundle = ShareManager.getGooglePlusSharePseudoBundle(ParseUser.getCurrentUser().getUsername());
        shareOnGooglePlus(bundle);
    }

    public void twitterNewChallengeOnClick(View v) {
        SoundManager.getInstance().playIngameMenuButton();

        Bundle bundle = ShareManager.getTwitterSharePseudoBundle(ParseUser.getCurrentUser().getUsername());
        showTwitterDialog(bundle);
    }

    public void searchOnClick(View v) {
        SoundManager.getInstance().playIngameMenuButton();

        boolean premium = PlayerManager.isPremium();

        if (premium || countCurrentMatch < LIMIT_MATCH_NO_PREMIUM) {
            // The entry is trimmed and lowercased; empty input does nothing. A name equal to the
            // player's own, ignoring case, shows an alert instead of creating a match, and any
            // other name goes to requestCreateMatch with type 0.
            String opponentPseudoEmail = searchEt.getText().toString().trim();
            if (!TextUtils.isEmpty(opponentPseudoEmail)) {
                opponentPseudoEmail = opponentPseudoEmail.toLowerCase();
                if (opponentPseudoEmail.equalsIgnoreCase(ParseUser.getCurrentUser().getUsername())) {
                    Crouton.makeText(this, getString(R.string.multi_search_notice_player), Style.ALERT).show();
                } else {
                    requestCreateMatch(opponentPseudoEmail, 0);
                }
            }
        } else {
            displayLimitChallengeDialog(countCurrentMatch);
        }
    }

    /**
     * Sends the nudge through the nudgeMatch cloud function and shows a crouton when the call
     * succeeds. The local nudgeAt stamp and the refresh below run straight away, whatever the
     * callback later reports.
     */
    public void nudgeOnClick(String matchId){
        SoundManager.getInstance().playIngameMenuButton();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("matchId", matchId);
        ParseCloud.callFunctionInBackground("nudgeMatch", params, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean object, ParseException e) {
                MyLog.d("PARSE_CLOUD", "done");
                if (e == null) {
                    showCustomCroutonInfo(getString(R.string.multi_nudge_succeed));
                } else {
                    MyLog.d("PARSE_CLOUD", e.getMessage());
                    errorWsManager(e);
                }
            }
        });

        ContentValues values = new ContentValues(1);
        // nudgeAt is stored as local device time in the yyyy-MM-dd HH:mm:ss pattern and matched to
        // its row by _idMatch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        String time = sdf.format(c.getTime());
        values.put("nudgeAt", time);
        getContentResolver().update(Uri.parse(GameProvider.CONTENT_URI + "/matchUpdate"),
                values, "_idMatch=?", new String[] {matchId});

        refreshListMatchThread();
    }

    /**
     * A match that can still be played first gets a submitMatch call with the fixed turn string
     * {"t":1} and a score of 0. The delete request is sent from that callback whether or not the
     * submit failed. A match that cannot be played is deleted straight away.
     */
    public void deleteOnClick(final Match match) {
        SoundManager.getInstance().playIngameMenuButton();

        if (match.canPlay()) {
            showWaitingDialog();

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("matchId", match.getObjectId());
            params.put("turn", "{\"t\":1}");
            params.put("score", 0);
            params.put("referenceId", SettingsManager.getReferenceIdLeaderboard());
            ParseCloud.callFunctionInBackground("submitMatch", params, new FunctionCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    ArrayList<String> listId = new ArrayList<String>();
                    listId.add(match.getObjectId());
                    requestDeleteMatch(listId , true);
                    dismissWaitingDialog();
                }
            });
        } else {
            ArrayList<String> listId = new ArrayList<String>();
            listId.add(match.getObjectId());
            requestDeleteMatch(listId, true);
        }
    }

    /*******************************************************************/
    //                                                                 //
    //                  REQUEST METHODS                                //
    //                                                                 //
    /*******************************************************************/

    private void requestJoinMatch() {
        // Asks the server to pair the player with an opponent. The player's score from
        // StatsActivity is mapped linearly onto a latitude from -90 to 90 and sent as a geo-point
        // threshold.
        showWaitingDialog();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("version", 7);
        params.put("localeId", SettingsManager.getIdLocalizationSelected());

        int userStats = StatsActivity.getEloScoreCurrentUser();
        // For example, a score of 1200 gives a ratio of 0.012 and a latitude of -90 + 0.012 * 180
        // = -87.84; 0 gives -90 and 100000 gives 90. The float division keeps the fraction that
        // integer division would drop.
        float ratio = (float) userStats / 100000;
        double minHangle = -90 + ratio * 180;

        Map<String, ParseGeoPoint> segmentOptions = new Hashtable<String, ParseGeoPoint>(1);
        segmentOptions.put("threshold", new ParseGeoPoint(minHangle, 0));

        params.put("segmentType", 6);
        params.put("segmentOptions", segmentOptions);

        MyLog.d("InappActivity", "eloScore: " + userStats + " - latitude: " + minHangle);

        // On success the returned match is parsed, stored locally and opened at once; on failure
        // errorWsManager handles the exception. The waiting dialog is dismissed in both cases.
        ParseCloud.callFunctionInBackground("joinMatch", params, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                MyLog.d("PARSE_CLOUD", "done");
                if (e == null) {
                    Match match = new Match();
                    match.parse(object);
                    MatchDB.insertMatch(HomeMultiActivity.this, match);
                    launchGame(match);
                } else {
                    MyLog.d("PARSE_CLOUD", e.getMessage());
                    errorWsManager(e);
                }

                dismissWaitingDialog();
            }
        });
    }

    /**
     * Creates a match against a named opponent, sent as playerId together with the given type. On
     * success the search field is cleared and the panel hidden before the new match is stored and
     * opened.
     */
    private void requestCreateMatch(String opponent, int state) {
        showWaitingDialog();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("version", 7);
        params.put("localeId", SettingsManager.getIdLocalizationSelected());
        params.put("playerId", opponent);
        params.put("type", state);
        ParseCloud.callFunctionInBackground("createMatch", params, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                MyLog.d("PARSE_CLOUD", "done");
                if (e == null) {
                    searchEt.setText("");
                    dismissSearchView();
                    Match match = new Match();
                    match.parse(object);
                    MatchDB.insertMatch(HomeMultiActivity.this, match);
                    launchGame(match);
                } else {
                    MyLog.d("PARSE_CLOUD", e.getMessage());
                    errorWsManager(e);
                }
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Fetches the player's matches without a waiting dialog; errors are only logged, so the cached
     * list stays on screen. A successful list goes to SaveMatchesTask so that parsing and database
     * writes run off the UI thread.
     */
    private void requestListMatch() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("version", 7);
        params.put("localeId", SettingsManager.getIdLocalizationSelected());

        ParseCloud.callFunctionInBackground("listMatch", params, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> listMatch, ParseException e) {
                MyLog.d("PARSE_CLOUD", "done");
                if (e == null) {
                    SaveMatchesTask saveMatchesTask = new SaveMatchesTask();
                    saveMatchesTask.execute(listMatch);

                    MyLog.d("PARSE_CLOUD", "o.size() : " + listMatch.size());
                } else {
                    MyLog.d("PARSE_CLOUD", e.getMessage());
                }

            }
        });
    }

    private class SaveMatchesTask extends AsyncTask<ArrayList<ParseObject>, Void, Void> {

        @Override
        protected Void doInBackground(ArrayList<ParseObject>... arrayLists) {
            // add matches to the list only if !match.isHaveNullPlayer
            ArrayList<Match> listMatch = new ArrayList<Match>(arrayLists[0].size());
            for (ParseObject o : arrayLists[0]) {
                Match match = new Match();
                match.parse(o);
                // A match with a null player is not kept; its local row is deleted instead.
                if (!match.isHaveNullPlayer()) {
                    listMatch.add(match);
                } else {
                    getContentResolver().delete(Uri.parse(GameProvider.CONTENT_URI + "/matchRemove"),
                            "_idMatch=?", new String[]{match.getObjectId()});
                }
            }

            // All valid matches are written in one call before the pruning below, so pruning
            // compares against what was just saved.
            MatchDB.insertMatchList(HomeMultiActivity.this, listMatch);

            // remove every deleted match from server
            if (matches != null) {
                // Any match on screen that is missing from the server list, judged by Match.equals
                // through contains, has its local row removed. The loop walks a copy of matches,
                // so the UI thread can change the shared list meanwhile.
                for (Match m : new ArrayList<Match>(matches)) {
                    if (!listMatch.contains(m)) {
                        getContentResolver().delete(Uri.parse(GameProvider.CONTENT_URI + "/matchRemove"),
                                "_idMatch=?", new String[]{m.getObjectId()});
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the writes; the refresh re-reads the store so the screen
            // shows the saved server state.
            super.onPostExecute(aVoid);

            MyLog.d("PARSE_CLOUD", "onPostExecute");
            // refresh match list
            refreshListMatchThread();
        }
    }

    /**
     * Sends every id in one deleteMatch call. A true result deletes each local row and refreshes;
     * a false result changes nothing. Error code 4205 is handled like success, any other code goes
     * to errorWsManager, and waitingDialog decides whether a dialog is shown and dismissed.
     */
    private void requestDeleteMatch(final ArrayList<String> matchIds, final boolean waitingDialog) {
        MyLog.d("InappActivity", "[deleteMatch] deleteMatch");
        if (waitingDialog) {
            showWaitingDialog();
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("matchId", matchIds);

        ParseCloud.callFunctionInBackground("deleteMatch", params, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean object, ParseException e) {
                if (e == null) {
                    if (object) {
                        // remove list element and refresh UI
                        for(String idMatch:matchIds) {
                            getContentResolver().delete(Uri.parse(GameProvider.CONTENT_URI + "/matchRemove"),
                                    "_idMatch=?", new String[]{idMatch});
                        }

                        refreshListMatchThread();
                    }
                } else {
                    MyLog.d("PARSE_CLOUD", e.getMessage());
                    try {
                        // The error message is parsed as JSON with a code field. A message that is
                        // not JSON only prints a stack trace, and a JSON message without code
                        // shows nothing to the user.
                        final JSONObject jsonObject = new JSONObject(e.getMessage());
                        if (jsonObject.has("code")) {
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 4205:
                                    for(String idMatch:matchIds){
                                        getContentResolver().delete(Uri.parse(GameProvider.CONTENT_URI + "/matchRemove"),
                                                "_idMatch=?", new String[]{idMatch});
                                    }

                                    refreshListMatchThread();
                                    break;
                                default:
                                    errorWsManager(e);
                                    break;
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                if (waitingDialog) {
                    dismissWaitingDialog();
                }
            }
        });
    }

    /**
     * Sends the match's stored pending turn. The score is not stored separately but recomputed by
     * parsing that turn JSON into a Turn and taking its total.
     */
    public void submitMatch(final Match match) {
        showWaitingDialog();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("matchId", match.getObjectId());
        params.put("turn", match.getPendingTurn());
        Turn t = new Turn();
        t.parseTurnDataJsonStr(match.getPendingTurn());
        params.put("score", t.getTotalScore());
        params.put("referenceId", SettingsManager.getReferenceIdLeaderboard());

        ParseCloud.callFunctionInBackground("submitMatch", params, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                MyLog.d("PARSE_CLOUD", "done");
                if (e == null) {
                    // On success the returned match is stored with no pending turn, and a
                    // completed match goes straight to the results screen while any other match
                    // refreshes the list.
                    EventAdNetwork.makeTwoMultiChallenge();

                    MyLog.d("PARSE_CLOUD", "no error");
                    final Match m = new Match();
                    m.parse(object);
                    // The pending turn is cleared both on the object and by the explicit update
                    // that sets pendingTurns to an empty string; TextUtils.isEmpty treats that
                    // empty string like null, so the tap handler no longer offers a submit.
                    m.setPendingTurn(null);
                    MatchDB.insertMatch(HomeMultiActivity.this, m);

                    ContentValues values = new ContentValues(1);
                    values.put("pendingTurns", "");
                    getContentResolver().update(Uri.parse(GameProvider.CONTENT_URI + "/matchUpdate"),
                            values, "_idMatch = ?", new String[]{m.getObjectId()});

                    if (m.isCompleted()) {
                        Intent intent = new Intent(HomeMultiActivity.this, ResultChallengeMultiActivity.class);

                        intent.putExtra("matchId", m.getObjectId());
                        String opponentsName = m.getOpponentsNames();
                        if (!TextUtils.isEmpty(opponentsName)) {
                            intent.putExtra("opponentsName", opponentsName);
                        }

                        startActivity(intent);
                    } else {
                        refreshListMatchThread();
                    }
                } else {
                    try {
                        final JSONObject jsonObject = new JSONObject(e.getMessage());
                        if (jsonObject.has("code")) {
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                // Code 4205 drops the match from the local store and refreshes.
                                case 4205:
                                    getContentResolver().delete(Uri.parse(GameProvider.CONTENT_URI + "/matchRemove"),
                                            "_idMatch=?", new String[]{match.getObjectId()});
                                    refreshListMatchThread();
                                    break;
                                case 4206:
                                // Codes 4206 and 4208 throw away the local pending turn, then
                                // fetch the Match afresh with its players and gameData included,
                                // store it and route it as a success would. A failed fetch is
                                // silently ignored.
                                case 4208:

                                    match.setPendingTurn(null);

                                    ContentValues values = new ContentValues(1);
                                    values.put("pendingTurns", "");
                                    getContentResolver().update(Uri.parse(GameProvider.CONTENT_URI + "/matchUpdate"),
                                            values, "_idMatch = ?", new String[]{match.getObjectId()});

                                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Match");
                                    query.include("players");
                                    query.include("gameData");
                                    query.getInBackground(match.getObjectId(), new GetCallback<ParseObject>() {
                                        @Override
                                        public void done(ParseObject object, ParseException e) {
                                            if (e == null) {
                                                Match m = new Match();
                                                m.parse(object);
                                                MatchDB.insertMatch(NFDApp.getInstance(), m);

                                                if (m.isCompleted()) {
                                                    Intent intent = new Intent(HomeMultiActivity.this, ResultChallengeMultiActivity.class);

                                                    intent.putExtra("matchId", m.getObjectId());
                                                    String opponentsName = m.getOpponentsNames();
                                                    if (!TextUtils.isEmpty(opponentsName)) {
                                                        intent.putExtra("opponentsName", opponentsName);
                                                    }

                                                    startActivity(intent);
                                                } else {
                                                    refreshListMatchThread();
                                                }
                                            }
                                        }
                                    });
                                    break;
                                default:
                                    errorWsManager(e);
                                    break;
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Runs after every outcome, including before the nested Match fetch for codes 4206
                // and 4208 has finished.
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Each call starts a new thread that reads the matchesGet URI, which returns one row per
     * match-player pair. Rows of the same match must be adjacent: a new Match starts whenever
     * _idMatch changes. Rows (A,p1), (A,p2), (B,p3) therefore give match A with players p1 and p2
     * and match B with p3.
     */
    private void refreshListMatchThread() {
        Thread refreshListMatchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ContentResolver contentResolver = getContentResolver();
                Uri uri = Uri.parse(GameProvider.CONTENT_URI + "/matchesGet");
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                MyLog.d("PARSE_CLOUD", "cursor.getCount() : " + cursor.getCount());
                Match match = null;
                ArrayList<Match> matchList = new ArrayList<Match>();
                ArrayList<String> deleteMatch = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    // The first row gets an empty Match to compare against; the id check below
                    // then builds a populated Match as soon as the row's id differs from it.
                    if (match == null) {
                        match = new Match();
                    }

                    // check if it is the same match to add players
                    if (!cursor.getString(cursor.getColumnIndexOrThrow("_idMatch")).equalsIgnoreCase(match.getObjectId())) {
                        match = new Match();
                        match.setObjectId(cursor.getString(cursor.getColumnIndexOrThrow("_idMatch")));
                        match.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
                        match.setLocaleId(cursor.getInt(cursor.getColumnIndexOrThrow("localeId")));
                        match.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                        match.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updatedAt")));
                        match.setNudgeAt(cursor.getString(cursor.getColumnIndexOrThrow("nudgeAt")));
                        // Match fields and its single game-data zone come only from the first row
                        // of each match; later rows of the same match add only players.
                        match.addGameDataZone(cursor.getString(cursor.getColumnIndexOrThrow("idGameData")),
                                cursor.getInt(cursor.getColumnIndexOrThrow("idFigure")),
                                cursor.getInt(cursor.getColumnIndexOrThrow("idZone")));
                        match.setTurnWithJsonStr(cursor.getString(cursor.getColumnIndexOrThrow("turns")));
                        match.setPendingTurn(cursor.getString(cursor.getColumnIndexOrThrow("pendingTurns")));
                        match.setSlot(cursor.getInt(cursor.getColumnIndexOrThrow("slot")));
                        match.setAlreadySee(cursor.getInt(cursor.getColumnIndexOrThrow("alreadySee")) == 1);

                        // A match for which Is30DayLater is true is deleted locally and queued for
                        // server deletion; it still collects players from its later rows but is
                        // never shown.
                        if (!match.Is30DayLater()) {
                            matchList.add(match);
                        } else {
                            getContentResolver().delete(Uri.parse(GameProvider.CONTENT_URI + "/matchRemove"),
                                    "_idMatch=?", new String[]{match.getObjectId()});
                            deleteMatch.add(match.getObjectId());
                        }
                        MyLog.d("InappActivity", "match id : " + match.getObjectId() + " - match state : " + match.getState() + " - have pending turn : " + !TextUtils.isEmpty(match.getPendingTurn()));
                    }

                    Player player = new Player();
                    player.setObjectId(cursor.getString(cursor.getColumnIndexOrThrow("_idPlayer")));
                    player.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
                    player.setFbId(cursor.getString(cursor.getColumnIndexOrThrow("fbId")));

                    match.addPlayer(player);
                }
                cursor.close();

                if (deleteMatch != null && deleteMatch.size() > 0) {
                    // Expired ids go to the server in one deleteMatch call without a waiting
                    // dialog; its callback arrives later.
                    requestDeleteMatch(deleteMatch, false);
                }

                // update the count on current matches to limit number challenge
                countCurrentMatch = 0;
                for (Match m : matchList) {
                    if (!m.isCompleted()) {
                        countCurrentMatch++;
                    }
                }

                // Sorting uses Match's natural ordering, so display order depends on its
                // compareTo.
                Collections.sort(matchList);
                updateUIListMatch(matchList);
            }
        });

        refreshListMatchThread.start();
    }

    /**
     * Posts the swap to mHandler, so the adapter's list is cleared and refilled only on the UI
     * thread. Each refresh passes in a newly built list, so that list is shared with no other
     * thread.
     */
    private void updateUIListMatch(final ArrayList<Match> matchList) {
        Runnable syncSizeRunnable = new Runnable() {
            @Override
            public void run() {
                matches.clear();
                matches.addAll(matchList);

                refreshUIListMatch();
            }
        };

        mHandler.post(syncSizeRunnable);
    }


    @Override
    public void backOnClick(View v) {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (shouldUpRecreateTask(this)) {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as backOnClick, but outside the notification case the default back behaviour
        // runs.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (shouldUpRecreateTask(this)) {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True only when the launching intent's action is the package name followed by
     * .Intent.FROM_NOTIFICATION; a missing action gives false.
     */
    private final boolean shouldUpRecreateTask(Activity sourceActivity) {
        String action = sourceActivity.getIntent().getAction();
        return action != null && action.equals(getPackageName() + ".Intent.FROM_NOTIFICATION");
    }

    /*******************************************************************/
    //                                                                 //
    //          BROADCAST POPUP RANK and STORE COINS                   //
    //                                                                 //
    /*******************************************************************/

    private boolean mShowRankEvolutionDialog = false;
    /**
     * Rank change from the latest delta broadcast. While it is nonzero and the flag is set,
     * onResumeFragments shows the rank dialog once, then clears both.
     */
    private int mDelta;

    /**
     * Records the delta from result_delta and sets the dialog flag only for a nonzero value. The
     * dialog itself is shown later in onResumeFragments, after the fragment state has been
     * restored.
     */
    private BroadcastReceiver deltaPopupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.d("InappActivity", "deltaPopupReceiver");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mDelta = extras.getInt("result_delta");
                MyLog.d("InappActivity", "delta: " + mDelta);
                if (mDelta != 0) {
                    mShowRankEvolutionDialog = true;
                }
            }
        }
    };

    /**
     * Set by storeCoinsPopupReceiver and consumed by the next onResumeFragments.
     */
    private boolean mStoreCoinsDialog = false;
    private BroadcastReceiver storeCoinsPopupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the request; any extras on the intent are ignored.
            mStoreCoinsDialog = true;
        }
    };

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The store dialog takes priority. If both flags are set, this resume shows only the store
        // dialog, and the rank dialog stays pending until a later resume.
        if (mStoreCoinsDialog) {
            showStoreCoinsDialog(true);
            mStoreCoinsDialog = false;
        } else if (mShowRankEvolutionDialog && mDelta != 0) {
            mShowRankEvolutionDialog = false;
            RankEvolutionDialog dialog = RankEvolutionDialog.newInstance(mDelta, false);
            dialog.show(getSupportFragmentManager(), "rank_evolution_dialog");
            mDelta = 0;
        }
    }
}
