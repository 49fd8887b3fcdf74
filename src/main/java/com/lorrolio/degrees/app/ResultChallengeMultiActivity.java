/*
 * Shows the figure-by-figure results of a finished two-player match, loaded from the local game
 * provider by the matchId extra. It reveals one figure row per second while two thermometers fill
 * with each player's running degrees. getMatch builds the Match and works out which turn belongs
 * to the current user. onCreate rebuilds any rows already revealed before a recreation, then
 * runnableAnimResultItem adds rows until every figure is shown, or all at once after a skip, and
 * hands over to displayFooter, which swaps a placeholder footer for final scores, the result and
 * premium stats. The first time a match is seen it awards pins, calls Parse Cloud functions and
 * marks the match as seen; Back and Next share an ad counter kept in default preferences.
 */
package com.lorrolio.degrees.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolio.degrees.app.adapter.ResultChallengeMultiAdapter;
import com.lorrolio.degrees.app.database.MatchDB;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.model.game.Zone;
import com.lorrolio.degrees.app.model.multi.Answer;
import com.lorrolio.degrees.app.model.multi.Match;
import com.lorrolio.degrees.app.model.multi.Turn;
import com.lorrolio.degrees.app.model.ui.ResultMultiItem;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Utils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Calls loadInterstitial, showInterstitialMulti, showStorePremiumView, the waiting and share
 * dialogs, errorWsManager and the mDelta field without declaring them, so they come from
 * InappActivity or its ancestors.
 */
public class ResultChallengeMultiActivity extends InappActivity {
    protected static final String TAG = "ResultChallengeMultiActivity";
    /**
     * Preference key for how many result screens were left without an interstitial;
     * canDisplayInterstitial compares it with COUNT_DISPLAY_RESULT_BEFORE_ADS.
     */
    private static final String COUNT_RESULT_DISPLAY = "count_result_display";
    /**
     * Preference key for a flag that makes the ad slot alternate between the coin-store prompt and
     * an interstitial; canDisplayIncentiveCoins clears it and the interstitial branch sets it
     * again.
     */
    private static final String IS_INCENTIVE_COINS = "is_incentive_coins";
    /**
     * With a threshold of 1, the counter goes 0 to 1 when a result screen is left, the next screen
     * counts as ad-eligible and resets it to 0, so every second result screen takes the ad path.
     */
    private static final int COUNT_DISPLAY_RESULT_BEFORE_ADS = 1;

    /**
     * Broadcast actions sent through the application instance; RESULT_DELTA is the extra key that
     * carries mDelta on DELTA_RECEIVER.
     */
    public static final String STORE_COINS_RECEIVER = "com.lorrolio.degrees.app.store_coins.receiver";
    public static final String DELTA_RECEIVER = "com.lorrolio.degrees.app.delta.receiver";
    public static final String RESULT_DELTA = "result_delta";
    /**
     * Created in onCreate only after the match has loaded; it runs the reveal ticks and the
     * delayed footer scroll, and onDestroy clears it.
     */
    private Handler handler;

    private String opponentsName;
    private Match match;
    private RelativeLayout footerView;
    private View headerView;
    private ListView resultLv;
    private View thermometersFooterView;
    private ArrayList<ResultMultiItem> listResultMultiItem;
    private ResultChallengeMultiAdapter resultChallengeMultiAdapter;
    /**
     * Once set by the skip button it stays true and is saved with the instance state, so a
     * recreated screen also finishes the reveal in one step.
     */
    private boolean skipCorrection = false;
    private String matchId;
    private TextView temperatureTv1;
    private TextView temperatureTv2;
    private TextView namePlayer1Tv;
    private TextView namePlayer2Tv;
    private View mercure1;
    private View mercure2;
    private ImageView thermometerIv1;
    private ImageView thermometerIv2;

    private int totalTemperatureCurrentPlayer = 0;
    private int totalTemperatureOpponent = 0;

    /**
     * Sum of GameManager.TARGET_TEMPERATURE over the figures revealed so far; it is the shared
     * denominator that turns both players' totals into thermometer fractions.
     */
    private int totalTemperature = 0;

    /**
     * Number of figure rows revealed so far, which is also the index of the next figure to reveal;
     * onCreate rebuilds exactly this many rows after a recreation.
     */
    private int indexScroll;

    /**
     * Fraction each mercury bar was last scaled to, used as the start of the next ScaleAnimation
     * so each bar grows from where it stopped.
     */
    private float oldPercentThermometer1 = 0;
    private float oldPercentThermometer2 = 0;

    /**
     * Defaults for the case where turn 0 belongs to the current user; getMatch swaps them when
     * turn 1 does.
     */
    int indexCurrentUser = 0;
    int indexOpponent = 1;

    /**
     * arrowIsUp mirrors the rotation of the skip button's arrow, footerIsDisplay is set once
     * displayFooter has run, and isAutoScroll marks scrolls started by the code so the scroll
     * listener does not flip the arrow during them.
     */
    boolean arrowIsUp;
    boolean footerIsDisplay;
    boolean isAutoScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad is loaded as the screen opens so it can be ready when onBackPressed or
        // nextOnClick calls showInterstitialMulti.
        if (canDisplayInterstitial()) {
            loadInterstitial();
        }
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("matchId")) {
                matchId = getIntent().getExtras().getString("matchId");
            }
            if (getIntent().getExtras().containsKey("opponentsName")) {
                opponentsName = getIntent().getExtras().getString("opponentsName");
            }
        }

        // Restores the reveal progress, the running totals and the arrow state written in
        // onSaveInstanceState; the match itself is not saved and is read again from the provider
        // below.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("indexScroll")) {
                indexScroll = savedInstanceState.getInt("indexScroll");
            }
            if (savedInstanceState.containsKey("skipCorrection")) {
                skipCorrection = savedInstanceState.getBoolean("skipCorrection");
            }
            if (savedInstanceState.containsKey("totalTemperatureCurrentPlayer")) {
                totalTemperatureCurrentPlayer = savedInstanceState.getInt("totalTemperatureCurrentPlayer");
            }
            if (savedInstanceState.containsKey("totalTemperatureOpponent")) {
                totalTemperatureOpponent = savedInstanceState.getInt("totalTemperatureOpponent");
            }
            if (savedInstanceState.containsKey("totalTemperature")) {
                totalTemperature = savedInstanceState.getInt("totalTemperature");
            }
            if (savedInstanceState.containsKey("oldPercentThermometer1")) {
                oldPercentThermometer1 = savedInstanceState.getFloat("oldPercentThermometer1");
            }
            if (savedInstanceState.containsKey("oldPercentThermometer2")) {
                oldPercentThermometer2 = savedInstanceState.getFloat("oldPercentThermometer2");
            }
            if (savedInstanceState.containsKey("isAutoScroll")) {
                isAutoScroll = savedInstanceState.getBoolean("isAutoScroll");
            }
            if (savedInstanceState.containsKey("footerIsDisplay")) {
                footerIsDisplay = savedInstanceState.getBoolean("footerIsDisplay");
            }
            if (savedInstanceState.containsKey("arrowIsUp")) {
                arrowIsUp = savedInstanceState.getBoolean("arrowIsUp");
            }
        }

        // Loads the match before any layout; getMatch calls finish when the match is missing or
        // has fewer than two turns, and returning here keeps the code below from dereferencing a
        // null match.
        getMatch();
        if (isFinishing()) return;

        // Retrieve layout
        setContentView(R.layout.activity_result_challenge_multi);
        initAdBanners();

        //ui
        resultLv = (ListView) findViewById(R.id.lv_results);
        thermometersFooterView = findViewById(R.id.rl_thermometer);
        temperatureTv1 = (TextView) findViewById(R.id.tv_temperature1);
        temperatureTv2 = (TextView) findViewById(R.id.tv_temperature2);
        namePlayer1Tv = (TextView) findViewById(R.id.namePlayer1_tv);
        namePlayer2Tv = (TextView) findViewById(R.id.namePlayer2_tv);
        mercure1 = findViewById(R.id.bgRed1);
        mercure2 = findViewById(R.id.bgRed2);
        thermometerIv1 = (ImageView) findViewById(R.id.thermometerIv1);
        thermometerIv2 = (ImageView) findViewById(R.id.thermometerIv2);
        // A zero-length rotation with fillAfter puts the restored arrow straight into its upward
        // position without a visible spin.
        if (arrowIsUp) {
            RotateAnimation arrowAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            arrowAnim.setFillAfter(true);
            arrowAnim.setDuration(0);
            ((ImageButton) findViewById(R.id.ib_skip_correction)).startAnimation(arrowAnim);
        }

        // Both readouts start as 0 degrees in the non-give-up colour; restored totals only show
        // again on the next reveal tick, which adds to them.
        setTemperatureTextView(0, temperatureTv1, 0, false);
        setTemperatureTextView(0, temperatureTv2, 0, false);
        // Thermometer 1 always shows the current user, so the lizard-age images are taken from
        // whichever turn belongs to that user; for a lizard age of 2 the drawable looked up is
        // ov_thermometre_start_2.
        if (match.getTurns().get(0).getPlayer().getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
            thermometerIv1.setImageResource(getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_start_%d", match.getTurns().get(0).getPlayerInfo().getLizardAge()), "drawable", getPackageName()));
            thermometerIv2.setImageResource(getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_start_%d", match.getTurns().get(1).getPlayerInfo().getLizardAge()), "drawable", getPackageName()));
        } else {
            thermometerIv1.setImageResource(getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_start_%d", match.getTurns().get(1).getPlayerInfo().getLizardAge()), "drawable", getPackageName()));
            thermometerIv2.setImageResource(getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_start_%d", match.getTurns().get(0).getPlayerInfo().getLizardAge()), "drawable", getPackageName()));
        }
        namePlayer1Tv.setText(Utils.capitalizeStr(ParseUser.getCurrentUser().getUsername()));
        namePlayer2Tv.setText(Utils.capitalizeStr(opponentsName));

        // Set header view
        headerView = new View(this);
        // The spacer header takes list position 0, which is why the click handler and setSelection
        // calls shift item positions by one.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.margin_7)));
        resultLv.addHeaderView(headerView);

        // Set placeholder footer view, replaced in displayFooter()
        footerView = new RelativeLayout(this);
        // A fixed-height empty footer holds bottom spacing during the reveal; displayFooter
        // removes this exact instance before adding the real footer.
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.margin_4)));
        resultLv.addFooterView(footerView);

        resultLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                Log.d("SCROLL_LV", "i : " + i);
                // A finger drag ends any code-started scroll, so onScroll starts tracking the
                // arrow again.
                if (i == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && isAutoScroll) {
                    isAutoScroll = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // After the footer is shown the arrow points up once the first visible row is past
                // half the list: with 10 items, a first visible position of 6 is above 10/2 = 5
                // and turns the arrow up, and scrolling back to position 5 or less turns it down.
                if (footerIsDisplay && !isAutoScroll && listResultMultiItem != null) {
                    ImageButton skipCorrectionIb = ((ImageButton) findViewById(R.id.ib_skip_correction));
                    int first = resultLv.getFirstVisiblePosition();
                    if (first > listResultMultiItem.size() / 2) {
                        if (!arrowIsUp) {
                            RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            anim.setFillAfter(true);
                            anim.setDuration(0);
                            skipCorrectionIb.startAnimation(anim);
                            arrowIsUp = true;
                        }
                    } else {
                        if (arrowIsUp) {
                            RotateAnimation anim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            anim.setFillAfter(true);
                            anim.setDuration(0);
                            skipCorrectionIb.startAnimation(anim);
                            arrowIsUp = false;
                        }
                    }
                }
            }
        });

        // Rebuilds the rows already revealed before a recreation, in figure order, with the same
        // answer-to-pin rules the reveal tick uses.
        listResultMultiItem = new ArrayList<>();
        for (int i = 0; i < indexScroll; i++) {
            Pin pinPlayer1 = null;
            Pin pinPlayer2 = null;

            // Current player may have fewer answers than figures
            if (i < match.getTurns().get(indexCurrentUser).getAnswers().size()) {
                Answer answer = match.getTurns().get(indexCurrentUser).getAnswers().get(i);

                if (answer != null) {
                    pinPlayer1 = new Pin(answer.getX(), answer.getY(), answer.getScale());
                    pinPlayer1.setDegrees(answer.getDegrees());
                }
            }

            // Opponent may have fewer answers than figures
            if (i < match.getTurns().get(indexOpponent).getAnswers().size()) {
                Answer answer = match.getTurns().get(indexOpponent).getAnswers().get(i);

                if (answer != null) {
                    pinPlayer2 = new Pin(answer.getX(), answer.getY(), answer.getScale());
                    pinPlayer2.setDegrees(answer.getDegrees());
                }
            }
            // Items are numbered from 1 and take the name of the figure's first zone, so every
            // figure needs at least one zone, which getMatch gives each figure it builds.
            ResultMultiItem resultMultiItem = new ResultMultiItem(i + 1, match.getFigures().get(i).getId(),
                    match.getFigures().get(i).getZones().get(0).getZoneName(),
                    match.getFigures().get(i), pinPlayer1, pinPlayer2);
            // Rebuilt rows are flagged as already animated so the adapter does not play their
            // reveal animation a second time.
            resultMultiItem.setAnimDone(true);
            listResultMultiItem.add(resultMultiItem);
        }

        resultChallengeMultiAdapter = new ResultChallengeMultiAdapter(this, R.layout.item_result_challenge_multi, listResultMultiItem);
        resultLv.setAdapter(resultChallengeMultiAdapter);
        resultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Ignore clicks on the header and footer views
                if (position < 1 || position > resultChallengeMultiAdapter.getCount()) return;
                Intent detailsIntent = new Intent(ResultChallengeMultiActivity.this, ResultChallengeMultiDetailsActivity.class);
                detailsIntent.putExtra("figure", ((ResultMultiItem) resultChallengeMultiAdapter.getItem(position - 1)).getFigure());
                detailsIntent.putExtra("pinPlayer1", ((ResultMultiItem) resultChallengeMultiAdapter.getItem(position - 1)).getPinPlayer1());
                detailsIntent.putExtra("pinPlayer2", ((ResultMultiItem) resultChallengeMultiAdapter.getItem(position - 1)).getPinPlayer2());
                detailsIntent.putExtra("ageLizardPlayer1", match.getTurns().get(indexCurrentUser).getPlayerInfo().getLizardAge());
                detailsIntent.putExtra("ageLizardPlayer2", match.getTurns().get(indexOpponent).getPlayerInfo().getLizardAge());
                detailsIntent.putExtra("usernamePlayer1", ParseUser.getCurrentUser().getUsername());
                detailsIntent.putExtra("usernamePlayer2", opponentsName);
                // The raw list position, header included, is what the details screen receives, not
                // the adapter index.
                detailsIntent.putExtra("position", position);
                startActivity(detailsIntent);
            }
        });

        handler = new Handler();

        // An incomplete list means the reveal is still running or was never started; a complete
        // one, for example after a recreation once the reveal had finished, goes straight to the
        // footer.
        if (listResultMultiItem.size() < match.getFigures().size()) {
            animResultItem();
        } else {
            displayFooter();
        }
        // Runs once per match: the alreadySee flag written below is read back by getMatch, so a
        // rotation or a later reopening awards no pins and repeats no cloud calls.
        if (!match.isAlreadySee()) {
            requestRankEvolution();
            if (match.currentUserResult() == Match.RESULT_WIN) {
                PlayerManager.addPin(Match.WIN_PINS);
            } else if (match.currentUserResult() == Match.RESULT_DRAW) {
                PlayerManager.addPin(Match.DRAW_PINS);
            } else if (match.currentUserResult() == Match.RESULT_LOSE) {
                PlayerManager.addPin(Match.LOSE_PINS);
            }
            endMatch();
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("alreadySee", 1);
            // Marks the match as seen in the provider, matching the row on _idMatch with this
            // screen's matchId.
            getContentResolver().update(Uri.parse(GameProvider.CONTENT_URI + "/matchUpdate"), contentValues, "_idMatch = ?", new String[]{matchId});
        }
    }

    /**
     * Behaves as the skip button: after the footer is shown it toggles between the top and the
     * last item and animates the arrow over 150 ms; before that it only flips the arrow up, at
     * once.
     */
    private void updateArrowScroll(boolean changeScrollPosition) {
        ImageButton skipCorrectionIb = ((ImageButton) findViewById(R.id.ib_skip_correction));
        if (footerIsDisplay) {
            resultLv.getFirstVisiblePosition();
            if (arrowIsUp) {
                if (changeScrollPosition) {
                    isAutoScroll = true;
                    // isAutoScroll is raised before the jump so the scroll listener does not
                    // rotate the arrow back while the list moves.
                    resultLv.setSelection(0);
                }
                RotateAnimation anim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setFillAfter(true);
                anim.setDuration(150);
                skipCorrectionIb.startAnimation(anim);
                arrowIsUp = false;
            } else {
                if (changeScrollPosition) {
                    isAutoScroll = true;
                    // With the header at position 0, position size() is the last figure row, which
                    // brings the footer into view.
                    resultLv.setSelection(listResultMultiItem.size());
                }
                RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setFillAfter(true);
                anim.setDuration(150);
                skipCorrectionIb.startAnimation(anim);
                arrowIsUp = true;
            }
        } else if (!arrowIsUp) {
            RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setFillAfter(true);
            anim.setDuration(0);
            skipCorrectionIb.startAnimation(anim);
            arrowIsUp = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending reveal ticks and the delayed footer scroll, so neither touches views
        // after destroy. There is no handler when onCreate closed the screen on a missing match.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Coming from a notification, the parent stack is rebuilt and started in place of the
        // normal back navigation; otherwise back behaves as usual.
        Intent upIntent = NavUtils.getParentActivityIntent(ResultChallengeMultiActivity.this);
        if (shouldUpRecreateTask(ResultChallengeMultiActivity.this)) {
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            TaskStackBuilder.create(ResultChallengeMultiActivity.this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntentWithParentStack(upIntent)
                            // Navigate up to the closest parent
                    .startActivities();
        } else {
            // This activity is part of this app's task, so simply
            // navigate up to the logical parent activity.
            super.onBackPressed();
        }
        // Ad slot on an eligible screen: a broadcast asks for the coin store when
        // canDisplayIncentiveCoins allows it, otherwise the interstitial shows and the incentive
        // flag is set again for next time; both reset the counter to 0.
        if (canDisplayInterstitial()) {
            if (canDisplayIncentiveCoins()) {
                Intent intentStoreCoins = new Intent(STORE_COINS_RECEIVER);
                NFDApp.getInstance().sendBroadcast(intentStoreCoins);
                NFDApp.editorDefault.putInt(COUNT_RESULT_DISPLAY, 0).commit();
            } else {
                NFDApp.editorDefault.putBoolean(IS_INCENTIVE_COINS, true).commit();
                NFDApp.editorDefault.putInt(COUNT_RESULT_DISPLAY, 0).commit();
                showInterstitialMulti();
            }
        } else {
            // A screen that is not yet eligible only counts itself, which makes the next result
            // screen eligible.
            NFDApp.editorDefault.putInt(COUNT_RESULT_DISPLAY, NFDApp.prefsDefault.getInt(COUNT_RESULT_DISPLAY, 0) + 1).commit();
        }
    }

    /**
     * Tells whether the activity was opened from a notification, in which case
     * the parent task has to be rebuilt when navigating up.
     */
    private final boolean shouldUpRecreateTask(Activity activity) {
        String action = activity.getIntent().getAction();
        // Matches the notification action in full, built as the package name followed by
        // .Intent.FROM_NOTIFICATION; an intent with no action returns false.
        return action != null && action.equals(getPackageName() + ".Intent.FROM_NOTIFICATION");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every key written here is read back by onCreate under the same name; renaming one on
        // only one side loses that value on recreation.
        outState.putInt("indexScroll", indexScroll);
        outState.putBoolean("skipCorrection", skipCorrection);
        outState.putInt("totalTemperatureCurrentPlayer", totalTemperatureCurrentPlayer);
        outState.putInt("totalTemperatureOpponent", totalTemperatureOpponent);
        outState.putInt("totalTemperature", totalTemperature);
        outState.putFloat("oldPercentThermometer1", oldPercentThermometer1);
        outState.putFloat("oldPercentThermometer2", oldPercentThermometer2);
        outState.putBoolean("arrowIsUp", arrowIsUp);
        outState.putBoolean("footerIsDisplay", footerIsDisplay);
        outState.putBoolean("isAutoScroll", isAutoScroll);
    }

    private void requestRankEvolution() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("referenceId", SettingsManager.getReferenceIdLeaderboard());
        params.put("userId", ParseUser.getCurrentUser().getObjectId());
        // Runs in the background; only a successful call sets mDelta, which nextOnClick
        // broadcasts, so if Next is pressed before the answer arrives the broadcast carries
        // whatever mDelta held before.
        ParseCloud.callFunctionInBackground("getRankEvolution", params, new FunctionCallback<Integer>() {
            @Override
            public void done(Integer resultInt, ParseException e) {
                if (e == null) {
                    mDelta = resultInt;
                }
            }
        });
    }

    private void getMatch() {
        // The matchId goes in as the only selection argument of the matchGet path; each returned
        // row carries the match columns together with one figure and one zone.
        Uri uri = Uri.parse(GameProvider.CONTENT_URI + "/matchGet");
        Cursor cursor = getContentResolver().query(uri, null, null, new String[]{matchId}, null);
        // The Match is built from the first row only; every row, the first included, then adds a
        // new Figure holding the single Zone of that row, so figure order follows the cursor
        // order.
        while (cursor.moveToNext()) {
            if (match == null) {
                match = new Match();
                match.setObjectId(cursor.getString(cursor.getColumnIndexOrThrow("_idMatch")));
                match.setTurnWithJsonStr(cursor.getString(cursor.getColumnIndexOrThrow("turns")));
                match.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                // The stored flag is an integer, and only 1 counts as seen.
                match.setAlreadySee(cursor.getInt(cursor.getColumnIndexOrThrow("alreadySee")) == 1 ? true : false);
            }
            Figure figure = new Figure(cursor.getInt(cursor.getColumnIndexOrThrow("idFigure")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("filename")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("coefficient")));
            Zone zone = new Zone(cursor.getInt(cursor.getColumnIndexOrThrow("idZone")), figure.getId());
            zone.addPolygonsFromStr(cursor.getString(cursor.getColumnIndexOrThrow("idInSvg")));
            figure.addZone(zone);
            match.addFigure(figure);
        }
        cursor.close();
        // With no rows, no decoded turns or fewer than two turns the screen closes; every later
        // step reads turns 0 and 1.
        if (match == null || match.getTurns() == null || match.getTurns().size() < 2) {
            finish();
        } else {
            // Player ids are compared without regard to case; when turn 1 belongs to the current
            // user the two indices swap, so indexCurrentUser always points at that user's turn.
            if (match.getTurns().get(1).getPlayer().getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
                indexOpponent = 0;
                indexCurrentUser = 1;
            }
        }
    }

    private void animResultItem() {
        // Clicks are turned off while rows are still being added; displayFooter turns them back
        // on.
        resultLv.setEnabled(false);
        resultLv.setClickable(false);
        // The first row appears after 250 ms and each later row 1 s after the one before.
        handler.postDelayed(runnableAnimResultItem, 250);
    }

    Runnable runnableAnimResultItem = new Runnable() {
        @Override
        public void run() {
            // Three cases: reveal one more figure, reveal all that remain after a skip, or, once
            // every figure is shown, build the footer.
            if (indexScroll < match.getFigures().size() && !skipCorrection) {
                Pin pinPlayer1 = null;
                Pin pinPlayer2 = null;

                // Current player may have fewer answers than figures
                if (indexScroll < match.getTurns().get(indexCurrentUser).getAnswers().size()) {
                    Answer answer = match.getTurns().get(indexCurrentUser).getAnswers().get(indexScroll);

                    if (answer != null) {
                        pinPlayer1 = new Pin(answer.getX(), answer.getY(), answer.getScale());
                        pinPlayer1.setDegrees(answer.getDegrees());
                    }
                }

                // Opponent may have fewer answers than figures
                if (indexScroll < match.getTurns().get(indexOpponent).getAnswers().size()) {
                    Answer answer = match.getTurns().get(indexOpponent).getAnswers().get(indexScroll);

                    if (answer != null) {
                        pinPlayer2 = new Pin(answer.getX(), answer.getY(), answer.getScale());
                        pinPlayer2.setDegrees(answer.getDegrees());
                    }
                }

                ResultMultiItem resultMultiItem = new ResultMultiItem(indexScroll + 1, match.getFigures().get(indexScroll).getId(),
                        match.getFigures().get(indexScroll).getZones().get(0).getZoneName(),
                        match.getFigures().get(indexScroll), pinPlayer1, pinPlayer2);
                // skipCorrection is false in this branch, so the adapter animates the new row.
                resultMultiItem.setAnimDone(skipCorrection);
                listResultMultiItem.add(resultMultiItem);
                resultChallengeMultiAdapter.notifyDataSetChanged();

                // Only a current-user answer that lands exactly on GameManager.TARGET_TEMPERATURE
                // plays the completion sound; a missing answer or any other value plays the plain
                // validate sound.
                if (pinPlayer1 != null && pinPlayer1.getDegrees() == GameManager.TARGET_TEMPERATURE) {
                    SoundManager.getInstance().playIngameLevelCompletedChallengeSolo();
                } else {
                    SoundManager.getInstance().playIngameValidateButton2();
                }

                // setTemperatures reads the answer at indexScroll, so it has to run before the
                // increment below or it would score the next figure instead of this one.
                setTemperatures();
                // Scrolling is posted so it runs after the list has laid out the row added by
                // notifyDataSetChanged.
                resultLv.post(new Runnable() {
                    @Override
                    public void run() {
                        resultLv.smoothScrollToPosition(listResultMultiItem.size());
                    }
                });

                indexScroll++;
                // The tick schedules itself again; it stops when the else branch runs
                // displayFooter, or when onDestroy removes it.
                handler.postDelayed(runnableAnimResultItem, 1000);
            } else if (indexScroll < match.getFigures().size() && skipCorrection) {
                for (int i = indexScroll; i < match.getFigures().size(); i++) {
                    Pin pinPlayer1 = null;
                    Pin pinPlayer2 = null;

                    // Current player may have fewer answers than figures
                    if (indexScroll < match.getTurns().get(indexCurrentUser).getAnswers().size()) {
                        Answer answer = match.getTurns().get(indexCurrentUser).getAnswers().get(indexScroll);

                        if (answer != null) {
                            pinPlayer1 = new Pin(answer.getX(), answer.getY(), answer.getScale());
                            pinPlayer1.setDegrees(answer.getDegrees());
                        }
                    }

                    // Opponent may have fewer answers than figures
                    if (indexScroll < match.getTurns().get(indexOpponent).getAnswers().size()) {
                        Answer answer = match.getTurns().get(indexOpponent).getAnswers().get(indexScroll);

                        if (answer != null) {
                            pinPlayer2 = new Pin(answer.getX(), answer.getY(), answer.getScale());
                            pinPlayer2.setDegrees(answer.getDegrees());
                        }
                    }

                    ResultMultiItem resultMultiItem = new ResultMultiItem(indexScroll + 1, match.getFigures().get(indexScroll).getId(),
                            match.getFigures().get(indexScroll).getZones().get(0).getZoneName(),
                            match.getFigures().get(indexScroll), pinPlayer1, pinPlayer2);
                    resultMultiItem.setAnimDone(skipCorrection);
                    listResultMultiItem.add(resultMultiItem);

                    indexScroll++;
                }
                // Rows added here are not notified to the adapter; the immediate tick that follows
                // falls into the footer branch, and displayFooter's notifyDataSetChanged shows
                // them.
                handler.post(runnableAnimResultItem);
            } else {
                displayFooter();
            }
        }
    };

    /**
     * Works out the two turn indices itself with the same rule as getMatch, then adds this
     * figure's degrees to each player's running total and redraws both thermometers.
     */
    private void setTemperatures() {
        int indexCurrentUser = 0;
        int indexOpponent = 1;

        if (match.getTurns().get(1).getPlayer().getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
            indexOpponent = 0;
            indexCurrentUser = 1;
        }

        // A player with fewer answers than figures, or a null answer, adds 0 for this figure,
        // while the denominator still grows.
        if (indexScroll < match.getTurns().get(indexCurrentUser).getAnswers().size() && match.getTurns().get(indexCurrentUser).getAnswers().get(indexScroll) != null) {
            MyLog.d(TAG, "passe add : " + match.getTurns().get(indexCurrentUser).getAnswers().get(indexScroll).getDegrees());
            totalTemperatureCurrentPlayer += match.getTurns().get(indexCurrentUser).getAnswers().get(indexScroll).getDegrees();
        } else {
            MyLog.d(TAG, "passe pas");
        }

        if (indexScroll < match.getTurns().get(indexOpponent).getAnswers().size() && match.getTurns().get(indexOpponent).getAnswers().get(indexScroll) != null) {
            totalTemperatureOpponent += match.getTurns().get(indexOpponent).getAnswers().get(indexScroll).getDegrees();
        }

        // Each revealed figure adds one full target to the denominator: after three figures it is
        // three times TARGET_TEMPERATURE, and a player who hit the target on every figure reaches
        // a fraction of 1.0.
        totalTemperature += GameManager.TARGET_TEMPERATURE;
        float percentTemperature1 = (float) totalTemperatureCurrentPlayer / (float) totalTemperature;
        setTemperatureTextView(percentTemperature1, temperatureTv1, totalTemperatureCurrentPlayer, match.getTurns().get(indexCurrentUser).isGiveUp());
        setAttitudeThermometer(percentTemperature1, thermometerIv1, match.getTurns().get(indexCurrentUser).getPlayerInfo().getLizardAge(), match.getTurns().get(indexCurrentUser).isGiveUp());

        // Scales only vertically, around the bottom edge of the bar, from the previous fraction to
        // the new one over 400 ms; fillAfter keeps the bar at the new height once the animation
        // ends.
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1f, oldPercentThermometer1, percentTemperature1, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnim.setDuration(400);
        scaleAnim.setFillAfter(true);
        mercure1.startAnimation(scaleAnim);
        oldPercentThermometer1 = percentTemperature1;

        float percentTemperature2 = (float) totalTemperatureOpponent / (float) totalTemperature;
        setTemperatureTextView(percentTemperature2, temperatureTv2, totalTemperatureOpponent, match.getTurns().get(indexOpponent).isGiveUp());
        setAttitudeThermometer(percentTemperature2, thermometerIv2, match.getTurns().get(indexOpponent).getPlayerInfo().getLizardAge(), match.getTurns().get(indexOpponent).isGiveUp());

        ScaleAnimation scaleAnim2 = new ScaleAnimation(1f, 1f, oldPercentThermometer2, percentTemperature2, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnim2.setDuration(400);
        scaleAnim2.setFillAfter(true);
        mercure2.startAnimation(scaleAnim2);
        oldPercentThermometer2 = percentTemperature2;
    }

    /**
     * A give-up shows a grey dash whatever the value; otherwise the colour follows the fraction,
     * 0.90 and up red, 0.64 up orange, 0.37 up yellow, below that blue: a fraction of 0.5 shows
     * yellow with the degrees from R.string.common_lbl_degrees.
     */
    private void setTemperatureTextView(float percentTemperature, TextView tv, int temperature, boolean giveUp) {
        // Set parameters for traficlight
        if (giveUp) {
            tv.setTextColor(getResources().getColor(R.color.text_grey_1));
            tv.setText("-");
        } else {
            if (percentTemperature >= 0.90) {
                tv.setTextColor(getResources().getColor(R.color.red_burning));
            } else if (percentTemperature >= 0.64) {
                tv.setTextColor(getResources().getColor(R.color.orange_hot));
            } else if (percentTemperature >= 0.37) {
                tv.setTextColor(getResources().getColor(R.color.yellow_warm));
            } else {
                tv.setTextColor(getResources().getColor(R.color.blue_cold));
            }
            tv.setText(getString(R.string.common_lbl_degrees, temperature));
        }
    }

    /**
     * Uses the same bands as the readout, with one more image at a fraction of 1.0 or more; a
     * give-up keeps the start image, and every drawable name ends with the lizard age.
     */
    private void setAttitudeThermometer(float percentTemperature, ImageView img, int lizardAge, boolean giveUp) {
        // Set parameters for traficlight
        if (giveUp) {
            int resId = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_start_%d", lizardAge), "drawable", getPackageName());
            img.setImageResource(resId);
        } else {
            int resId;
            if (percentTemperature >= 1f) {
                resId = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_find_%d", lizardAge), "drawable", getPackageName());
            } else if (percentTemperature >= 0.90) {
                resId = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_burning_%d", lizardAge), "drawable", getPackageName());
            } else if (percentTemperature >= 0.64) {
                resId = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_hot_%d", lizardAge), "drawable", getPackageName());
            } else if (percentTemperature >= 0.37) {
                resId = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_warm_%d", lizardAge), "drawable", getPackageName());
            } else {
                resId = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_cold_%d", lizardAge), "drawable", getPackageName());
            }
            img.setImageResource(resId);
        }
    }

    private void displayFooter() {
        // Setting this first lets the scroll listener and updateArrowScroll switch to top and
        // bottom navigation.
        footerIsDisplay = true;
        resultChallengeMultiAdapter.setAnimEnd(true);
        resultChallengeMultiAdapter.notifyDataSetChanged();

        resultLv.setEnabled(true);
        resultLv.setClickable(true);

        // The thermometer bar is hidden because the footer now shows the final totals.
        thermometersFooterView.setVisibility(View.GONE);

        // Replace placeholder footer with the results footer
        resultLv.removeFooterView(footerView);
        footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.include_footer_multi, null);

        TextView scorePlayer1Tv = (TextView) footerView.findViewById(R.id.score_total_player_1_tv);
        TextView scorePlayer2Tv = (TextView) footerView.findViewById(R.id.score_total_player_2_tv);
        TextView usernamePlayer1Tv = (TextView) footerView.findViewById(R.id.username_player_1_tv);
        TextView usernamePlayer2Tv = (TextView) footerView.findViewById(R.id.username_player_2_tv);

        // Local indices are worked out again with the same rule as getMatch, and they shadow the
        // fields inside this method.
        int indexCurrentUser = 0;
        int indexOpponent = 1;
        if (match.getTurns().get(1).getPlayer().getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
            indexOpponent = 0;
            indexCurrentUser = 1;
        }
        // Final scores are coloured as each total divided by 940: a total of 846 gives 846 / 940 =
        // 0.9, which shows red, and 600 gives about 0.64, which shows orange.
        setTemperatureTextView(((float) match.getTurns().get(indexCurrentUser).getTotalDegrees() / 940f), scorePlayer1Tv, match.getTurns().get(indexCurrentUser).getTotalDegrees(), match.getTurns().get(indexCurrentUser).isGiveUp());
        setTemperatureTextView(((float) match.getTurns().get(indexOpponent).getTotalDegrees() / 940f), scorePlayer2Tv, match.getTurns().get(indexOpponent).getTotalDegrees(), match.getTurns().get(indexOpponent).isGiveUp());
        usernamePlayer1Tv.setText(Utils.capitalizeStr(ParseUser.getCurrentUser().getUsername()));
        usernamePlayer2Tv.setText(Utils.capitalizeStr(opponentsName));

        ImageView lizard1Iv = ((ImageView) footerView.findViewById(R.id.lezard_player_1_im));
        ImageView lizard2Iv = ((ImageView) footerView.findViewById(R.id.lezard_player_2_im));
        TextView resultTv = (TextView) footerView.findViewById(R.id.result_tv);
        TextView pinWinTv = (TextView) footerView.findViewById(R.id.pins_win_tv);
        // The current user's result picks the title, its colour, the pins label and which lizard
        // looks sad; the labels +5, +3 and +1 are fixed strings here, not read from Match.
        if (match.currentUserResult() == Match.RESULT_WIN) {
            resultTv.setText(getString(R.string.multi_results_victory));
            resultTv.setTextColor(getResources().getColor(R.color.yellow_multi));
            pinWinTv.setText("+5");
            lizard1Iv.setImageResource(getResources().getIdentifier(String.format(Locale.US, "ov_attitude_normal_%d", match.getTurns().get(indexCurrentUser).getPlayerInfo().getLizardAge()), "drawable", getPackageName()));
            lizard2Iv.setImageResource(getResources().getIdentifier(String.format(Locale.US, "ov_attitude_triste_%d", match.getTurns().get(indexOpponent).getPlayerInfo().getLizardAge()), "drawable", getPackageName()));
        } else if (match.currentUserResult() == Match.RESULT_DRAW) {
            resultTv.setText(getString(R.string.multi_results_level));
            resultTv.setTextColor(getResources().getColor(R.color.orange_multi));
            pinWinTv.setText("+3");
            lizard1Iv.setImageResource(getResources().getIdentifier(String.format(Locale.US, "ov_attitude_normal_%d", match.getTurns().get(indexCurrentUser).getPlayerInfo().getLizardAge()), "drawable", getPackageName()));
            lizard2Iv.setImageResource(getResources().getIdentifier(String.format(Locale.US, "ov_attitude_normal_%d", match.getTurns().get(indexOpponent).getPlayerInfo().getLizardAge()), "drawable", getPackageName()));
            // Remove share button
            View shareLl = footerView.findViewById(R.id.share_ll);
            shareLl.setVisibility(View.GONE);
            // Change weight replay & next view
            View replayLl = footerView.findViewById(R.id.replay_ll);
            View nextLl = footerView.findViewById(R.id.next_ll);
            // With the share button gone, replay and next get equal weights of 1.5 so the two
            // remaining buttons share the row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
            replayLl.setLayoutParams(layoutParams);
            nextLl.setLayoutParams(layoutParams);
        } else if (match.currentUserResult() == Match.RESULT_LOSE) {
            resultTv.setText(getString(R.string.multi_results_defeat));
            resultTv.setTextColor(getResources().getColor(R.color.blue_multi_lose));
            pinWinTv.setText("+1");
            lizard1Iv.setImageResource(getResources().getIdentifier(String.format(Locale.US, "ov_attitude_triste_%d", match.getTurns().get(indexCurrentUser).getPlayerInfo().getLizardAge()), "drawable", getPackageName()));
            lizard2Iv.setImageResource(getResources().getIdentifier(String.format(Locale.US, "ov_attitude_normal_%d", match.getTurns().get(indexOpponent).getPlayerInfo().getLizardAge()), "drawable", getPackageName()));
            // Remove share button
            View shareLl = footerView.findViewById(R.id.share_ll);
            shareLl.setVisibility(View.GONE);
            // Change weight replay & next view
            View replayLl = footerView.findViewById(R.id.replay_ll);
            View nextLl = footerView.findViewById(R.id.next_ll);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
            replayLl.setLayoutParams(layoutParams);
            nextLl.setLayoutParams(layoutParams);
        }
        // Next button is always green, whatever the result
        View nextLl = footerView.findViewById(R.id.next_ll);
        nextLl.setBackgroundColor(getResources().getColor(R.color.green_multi));

        //Premium statistics
        if (PlayerManager.isPremium()) {
            // Average time
            View lockAverageTimePlayer1Iv = footerView.findViewById(R.id.lock_average_time_player_1_iv);
            View lockAverageTimePlayer2Iv = footerView.findViewById(R.id.lock_average_time_player_2_iv);

            TextView averageTimePlayer1Iv = (TextView) footerView.findViewById(R.id.average_time_player_1_tv);
            TextView averageTimePlayer2Iv = (TextView) footerView.findViewById(R.id.average_time_player_2_tv);

            lockAverageTimePlayer1Iv.setVisibility(View.GONE);
            lockAverageTimePlayer2Iv.setVisibility(View.GONE);

            // A player who gave up shows a dash in place of each statistic.
            if (match.getTurns().get(indexCurrentUser).isGiveUp()) {
                averageTimePlayer1Iv.setText("-");
            } else {
                averageTimePlayer1Iv.setText(String.valueOf(match.getTurns().get(indexCurrentUser).getPlayerInfo().getResponseTime()) + "s");
            }

            if (match.getTurns().get(indexOpponent).isGiveUp()) {
                averageTimePlayer2Iv.setText("-");
            } else {
                averageTimePlayer2Iv.setText(String.valueOf(match.getTurns().get(indexOpponent).getPlayerInfo().getResponseTime()) + "s");
            }

            // Jokers used
            View lockJokersUsedPlayer1Iv = footerView.findViewById(R.id.lock_jokers_used_player_1_iv);
            View lockJokersUsedPlayer2Iv = footerView.findViewById(R.id.lock_jokers_used_player_2_iv);

            TextView jokersUsedPlayer1Iv = (TextView) footerView.findViewById(R.id.jokers_used_player_1_tv);
            TextView jokersUsedPlayer2Iv = (TextView) footerView.findViewById(R.id.jokers_used_player_2_tv);

            lockJokersUsedPlayer1Iv.setVisibility(View.GONE);
            lockJokersUsedPlayer2Iv.setVisibility(View.GONE);

            if (match.getTurns().get(indexCurrentUser).isGiveUp()) {
                jokersUsedPlayer1Iv.setText("-");
            } else {
                jokersUsedPlayer1Iv.setText(String.valueOf(match.getTurns().get(indexCurrentUser).getPlayerInfo().getUsedJoker()));
            }

            if (match.getTurns().get(indexOpponent).isGiveUp()) {
                jokersUsedPlayer2Iv.setText("-");
            } else {
                jokersUsedPlayer2Iv.setText(String.valueOf(match.getTurns().get(indexOpponent).getPlayerInfo().getUsedJoker()));
            }

            // Average Temp
            View lockAverageTempPlayer1Iv = footerView.findViewById(R.id.lock_average_temp_player_1_iv);
            View lockAverageTempPlayer2Iv = footerView.findViewById(R.id.lock_average_temp_player_2_iv);

            TextView averageTempPlayer1Iv = (TextView) footerView.findViewById(R.id.average_temp_player_1_tv);
            TextView averageTempPlayer2Iv = (TextView) footerView.findViewById(R.id.average_temp_player_2_tv);

            lockAverageTempPlayer1Iv.setVisibility(View.GONE);
            lockAverageTempPlayer2Iv.setVisibility(View.GONE);

            if (match.getTurns().get(indexCurrentUser).isGiveUp()) {
                averageTempPlayer1Iv.setText("-");
            } else {
                averageTempPlayer1Iv.setText(String.valueOf(match.getTurns().get(indexCurrentUser).getPlayerInfo().getAverageDegrees()) + "\u00b0");
            }

            if (match.getTurns().get(indexOpponent).isGiveUp()) {
                averageTempPlayer2Iv.setText("-");
            } else {
                averageTempPlayer2Iv.setText(String.valueOf(match.getTurns().get(indexOpponent).getPlayerInfo().getAverageDegrees()) + "\u00b0");
            }
        }
        // The completed footer is added after every view in it has been filled in.
        resultLv.addFooterView(footerView);

        // ScrollListView to bottom after having added Footer
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Position size() is the last figure row because the header takes position 0, so
                // the newly added footer comes into view just below it.
                resultLv.setSelection(listResultMultiItem.size());
            }
        }, 50);
    }

    /**
     * Only a non-premium player is sent to the premium store; a premium player's tap does nothing.
     */
    public void premiumStatsMultiOnClick(View view) {
        if (!PlayerManager.isPremium()) {
            showStorePremiumView(null);
        }
    }

    /**
     * Tells the server the match has ended; the result and any error are ignored.
     */
    private void endMatch() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("matchId", matchId);
        ParseCloud.callFunctionInBackground("endMatch", params, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject o, ParseException e) {

            }
        });
    }

    /**
     * Starts a new match against the given player and waits for the server while a dialog is
     * shown; on success the match is saved in the local database before the game opens, and on
     * failure the error goes to errorWsManager.
     */
    private void requestCreateMatch(String opponentId, int type) {
        showWaitingDialog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("version", 7);
        params.put("localeId", SettingsManager.getIdLocalizationSelected());
        params.put("playerId", opponentId);
        params.put("type", type);
        ParseCloud.callFunctionInBackground("createMatch", params, new FunctionCallback<ParseObject>() {
            public void done(ParseObject result, ParseException e) {
                MyLog.d("PARSE_CLOUD", "done");
                if (e == null) {
                    Match match = new Match();
                    match.parse(result);
                    // launchGame reads the match back through its objectId, which is why the
                    // insert has to come first.
                    MatchDB.insertMatch(ResultChallengeMultiActivity.this, match);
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
     * Leaves this screen first, rebuilding the parent stack when it was opened from a
     * notification, and then opens StartEndMultiActivity on the new match.
     */
    private void launchGame(Match match) {
        dismissWaitingDialog();
        Intent upIntent = NavUtils.getParentActivityIntent(ResultChallengeMultiActivity.this);
        if (shouldUpRecreateTask(ResultChallengeMultiActivity.this)) {
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            TaskStackBuilder.create(ResultChallengeMultiActivity.this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntentWithParentStack(upIntent)
                            // Navigate up to the closest parent
                    .startActivities();
        } else {
            // This activity is part of this app's task, so simply
            // navigate up to the logical parent activity.
            finish();
        }
        // Start the new multiplayer match
        Intent startMultiIntent = new Intent(this, StartEndMultiActivity.class);
        startMultiIntent.putExtra("matchId", match.getObjectId());
        String opponentsName = match.getOpponentsNames();
        // The opponent name extra is left out when empty, so the receiving screen sees no extra in
        // place of an empty name.
        if (!TextUtils.isEmpty(opponentsName)) {
            startMultiIntent.putExtra("opponentsName", match.getOpponentsNames());
        }
        startMultiIntent.putExtra("isStart", true);
        startActivity(startMultiIntent);
    }

    /**
     * The flag is read by the next reveal tick, which then adds every remaining row at once; the
     * arrow call makes the same button navigate the list once the footer is shown.
     */
    public void skipCorrectionOnClick(View view) {
        SoundManager.getInstance().playIngameMenuButton();
        skipCorrection = true;
        updateArrowScroll(true);
    }

    /**
     * Asks for a rematch against the opponent's turn's player id, with match type 1.
     */
    public void replayOnClick(View view) {
        SoundManager.getInstance().playIngameMenuButton();
        MyLog.d(TAG, "replayOnClick");
        requestCreateMatch(match.getTurns().get(indexOpponent).getPlayer().getObjectId(), 1);
    }

    /**
     * Works out the indices locally, then passes the capitalised opponent name and both players'
     * total degrees to the share dialog.
     */
    public void shareOnClick(View view) {
        SoundManager.getInstance().playIngameMenuButton();
        int indexCurrentUser = 0;
        int indexOpponent = 1;

        if (match.getTurns().get(1).getPlayer().getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
            indexOpponent = 0;
            indexCurrentUser = 1;
        }
        showShareDialog(6, Utils.capitalizeStr(opponentsName), match.getTurns().get(indexCurrentUser).getTotalDegrees(), match.getTurns().get(indexOpponent).getTotalDegrees());
    }

    public void nextOnClick(View view) {
        SoundManager.getInstance().playIngameMenuButton();
        Intent intent = new Intent(DELTA_RECEIVER);
        // Sends the rank change obtained by requestRankEvolution to the receiver registered for
        // DELTA_RECEIVER before leaving.
        intent.putExtra(RESULT_DELTA, mDelta);
        MyLog.d("ResultChallengeMultiActivity", "delta mDelta: " + mDelta);
        NFDApp.getInstance().sendBroadcast(intent);
        Intent upIntent = NavUtils.getParentActivityIntent(ResultChallengeMultiActivity.this);
        if (shouldUpRecreateTask(ResultChallengeMultiActivity.this)) {
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            TaskStackBuilder.create(ResultChallengeMultiActivity.this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntentWithParentStack(upIntent)
                            // Navigate up to the closest parent
                    .startActivities();
        } else {
            // This activity is part of this app's task, so simply
            // navigate up to the logical parent activity.
            finish();
        }

        // Same ad slot and counter logic as onBackPressed, so leaving through either path counts
        // toward the same threshold.
        if (canDisplayInterstitial()) {
            if (canDisplayIncentiveCoins()) {
                Intent intentStoreCoins = new Intent(STORE_COINS_RECEIVER);
                NFDApp.getInstance().sendBroadcast(intentStoreCoins);
                NFDApp.editorDefault.putInt(COUNT_RESULT_DISPLAY, 0).commit();
            } else {
                NFDApp.editorDefault.putBoolean(IS_INCENTIVE_COINS, true).commit();
                NFDApp.editorDefault.putInt(COUNT_RESULT_DISPLAY, 0).commit();
                showInterstitialMulti();
            }
        } else {
            NFDApp.editorDefault.putInt(COUNT_RESULT_DISPLAY, NFDApp.prefsDefault.getInt(COUNT_RESULT_DISPLAY, 0) + 1).commit();
        }
    }

    /**
     * Reads the counter with 0 as its default, so a fresh install is not eligible on its first
     * result screen.
     */
    private boolean canDisplayInterstitial() {
        return NFDApp.prefsDefault.getInt(COUNT_RESULT_DISPLAY, 0) >= COUNT_DISPLAY_RESULT_BEFORE_ADS;
    }

    /**
     * Has a side effect: when it returns true it also clears the incentive flag, so the next
     * eligible screen gets the interstitial instead.
     */
    private boolean canDisplayIncentiveCoins() {
        boolean displayCoins = true;
        // The coin prompt needs fewer than 80 coins and the flag set, and the flag defaults to
        // true; with 50 coins the first eligible screen broadcasts the store prompt and clears the
        // flag, and the next one shows the interstitial, whose branch sets the flag back to true.
        if (!(PlayerManager.getCoins() < 80 && NFDApp.prefsDefault.getBoolean(IS_INCENTIVE_COINS, true))) {
            displayCoins = false;
        } else {
            NFDApp.editorDefault.putBoolean(IS_INCENTIVE_COINS, false).commit();
        }
        return displayCoins;
    }
}
