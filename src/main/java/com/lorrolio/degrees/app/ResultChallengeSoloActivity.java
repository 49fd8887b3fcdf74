/*
 * Shows the outcome of a finished solo challenge. It reads the SoloChallenge from the launching
 * intent or from saved state, then reveals each figure and its dropped pin as a row in a ListView.
 * FillListViewTask feeds the rows one per second, or all at once after skipCorrection is set. For
 * each row, setResultDetails updates the shared running score and setThermometer then turns that
 * score into a mercury animation and a thermometer image. indexScroll counts rows already handed
 * out and is saved, so a recreated screen rebuilds those rows instantly and resumes from there.
 * Once every row is shown, setFooter moves the score panel into the list footer together with a
 * win or lose panel.
 */
package com.lorrolio.degrees.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolio.degrees.app.adapter.ResultChallengeSoloAdapter;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.game.Challenge;
import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.model.game.SoloChallenge;
import com.lorrolio.degrees.app.model.ui.ResultItem;
import com.lorrolio.degrees.app.utils.MyLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * display the final results
 */
public class ResultChallengeSoloActivity extends InappActivity {

    /**
     * Log management
     */
    protected static final String TAG = "ResultChallengeSoloActivity";

    /**
     * Model
     */
    private SoloChallenge soloChallenge;
    /**
     * Rows shown so far and the adapter's backing list; after a restore its size equals
     * indexScroll, and it then grows by one in each onProgressUpdate.
     */
    private ArrayList<ResultItem> listResultItem;

    /**
     * UI
     */
    private ListView resultLv;
    private TextView goalDetailsTv;
    private TextView resultDetailsTv;
    /**
     * Blank spacer added as the list header, so list position 0 is the header and item positions
     * are shifted by one.
     */
    private View headerView;
    /**
     * Spacer footer while rows are revealed; setFooter removes it and builds a new footer holding
     * the result panels.
     */
    private RelativeLayout footerView;
    private ResultChallengeSoloAdapter resultChallengeSoloAdapter;
    /**
     * Running score whose meaning depends on the challenge type: the sum of pin degrees for type
     * 1, the count of level 5 pins for type 3, the current streak of level 5 pins for type 2. It
     * is not saved; replaying restored rows rebuilds it.
     */
    private int currentResult = 0;
    /**
     * Fill fraction from the previous setThermometer call; it is the start scale of the next
     * mercury animation and tells whether the band changed. It starts at 0.
     */
    private float oldPercentThermometer;

    private ImageView thermometerIv;
    private View bgRedMercure;

    /**
     * Process
     */
    private int indexScroll;
    /**
     * When true, rows are added without the one second pause, marked as already animated and not
     * scrolled to; it is saved across recreation.
     */
    private boolean skipCorrection = false;
    /**
     * Longest streak of level 5 pins reached so far, used only for type 2; it is never reset, so a
     * later miss cannot lower it.
     */
    private int bestCorrectAnswerInARow = 0;
    /**
     * Kept so onDestroy can cancel the running reveal.
     */
    private FillListViewTask fillListViewTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_challenge_solo);

        initAdBanners();

        RelativeLayout adsRl = (RelativeLayout) findViewById(R.id.adsRelativeLayout);
        if (adsRl != null) {
            adsRl.setBackgroundColor(getResources().getColor(R.color.grey_3));
        }

        // The intent extra wins over saved state; the saved copy is used only when the intent has
        // none. Code below dereferences soloChallenge without a check, so one of these sources
        // must supply it.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("soloChallenge")) {
            soloChallenge = (SoloChallenge) getIntent().getExtras().get("soloChallenge");
            MyLog.d(TAG, "soloChallenge result : "+ soloChallenge.getResult());
        }

        if (savedInstanceState != null) {
            if (soloChallenge == null) {
                if (savedInstanceState.containsKey("soloChallenge")) {
                    soloChallenge = (SoloChallenge) savedInstanceState.get("soloChallenge");
                }
            }
            if (savedInstanceState.containsKey("indexScroll")) {
                indexScroll = savedInstanceState.getInt("indexScroll");
            }
            if (savedInstanceState.containsKey("skipCorrection")) {
                skipCorrection = savedInstanceState.getBoolean("skipCorrection");
            }
        }

        resultLv = (ListView) findViewById(R.id.lv_results);
        goalDetailsTv = (TextView) findViewById(R.id.tv_obj_details);
        resultDetailsTv = (TextView) findViewById(R.id.tv_result_details);
        thermometerIv = (ImageView) findViewById(R.id.thermometerIv);
        if (thermometerIv != null) {
            // The starting image name ends with the player's lezard state number.
            thermometerIv.setImageResource(getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_start_%d", PlayerManager.getStateLezard()), "drawable", getPackageName()));
        }

        listResultItem = new ArrayList<ResultItem>(soloChallenge.getFigures().size());
        // Restore the items already displayed
        for (int i = 0; i < indexScroll; i++) {
            // Row i pairs figure i with pin i, so the dropped pins list must be at least as long
            // as the figures list.
            ResultItem resultItem = new ResultItem((Figure) soloChallenge.getFigures().get(i), (Pin) soloChallenge.getPinsDropped().get(i), soloChallenge.getId());
            // Restored rows are flagged as animated so the adapter does not replay them.
            resultItem.setAnimDone(true);
            listResultItem.add(resultItem);
            // Replaying score and thermometer per row, in the original order, rebuilds
            // currentResult, the streak and the image; for type 1 with restored pins of 3 and 4
            // degrees, currentResult ends at 7.
            setResultDetails(resultItem);
            setThermometer();
        }
        resultChallengeSoloAdapter = new ResultChallengeSoloAdapter(this, R.layout.item_result_challenge_solo, listResultItem);
        // Every row was already shown before recreation, so no task starts and the footer is built
        // at once without scrolling.
        if (indexScroll == soloChallenge.getFigures().size()) {
            resultChallengeSoloAdapter.setAnimEnd(true);
            setFooter(false);
        }


        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            TextView objTv = (TextView) findViewById(R.id.tv_obj);
            TextView resultTv = (TextView) findViewById(R.id.tv_result);

            objTv.setText(getString(R.string.challenge_footer_goal_lbl) + " :");
            resultTv.setText(getString(R.string.challenge_footer_result_lbl) + " :");
        }

        // Header
        headerView = new View(this);
        headerView.setLayoutParams(new AbsListView.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.margin_7)));
        resultLv.addHeaderView(headerView);

        // Footer
        footerView = new RelativeLayout(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.margin_4)));
        resultLv.addFooterView(footerView);
        // end Footer
        resultLv.setAdapter(resultChallengeSoloAdapter);
        resultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignore clicks on the header and footer views
                if (position < 1 || position > resultChallengeSoloAdapter.getCount()) {
                    return;
                }
                Intent detailsIntent = new Intent(ResultChallengeSoloActivity.this, ResultChallengeSoloDetailsActivity.class);
                // The clicked position counts the header, so position 1 opens adapter item 0; the
                // raw position is still passed on as an extra.
                detailsIntent.putExtra("figure", ((com.lorrolio.degrees.app.model.ui.ResultItem) (resultChallengeSoloAdapter.getItem(position - 1))).getFigure());
                detailsIntent.putExtra("pin", ((com.lorrolio.degrees.app.model.ui.ResultItem) (resultChallengeSoloAdapter.getItem(position - 1))).getPin());
                detailsIntent.putExtra("position", position);
                startActivity(detailsIntent);
            }
        });

        if (indexScroll < soloChallenge.getFigures().size()) {
            // Posted so the scroll runs after the list has laid out its restored rows.
            resultLv.post(new Runnable() {
                @Override
                public void run() {
                    resultLv.smoothScrollToPosition(listResultItem.size());
                }
            });
            Handler handler = new Handler();
            // The Handler is created on the main thread in onCreate, so the task is started from
            // there after a 250 ms delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fillListViewTask = new FillListViewTask();
                    fillListViewTask.execute();
                }
            }, 250);
        }

        setGoalDetails();
        // A null item only refreshes the text; for type 2 it takes the miss branch, so the streak
        // resets to 0 while bestCorrectAnswerInARow keeps its restored value.
        setResultDetails(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (soloChallenge != null) {
            outState.putParcelable("soloChallenge", soloChallenge);
        }
        outState.putInt("indexScroll", indexScroll);
        outState.putBoolean("skipCorrection", skipCorrection);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and reloads the challenge only when neither the intent nor onCreate
        // supplied one.
        super.onRestoreInstanceState(savedInstanceState);

        if (soloChallenge == null) {
            if (savedInstanceState.containsKey("soloChallenge")) {
                soloChallenge = (SoloChallenge) savedInstanceState.get("soloChallenge");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated screen starts its own task from the saved indexScroll.
        if (fillListViewTask != null) {
            fillListViewTask.cancel(true);
        }
    }

    /**
     * Set the views related to the goal
     */
    private void setGoalDetails() {
        if (soloChallenge != null) {
            // Type 1 uses a plain string and a smaller font; types 2 and 3 use plural strings with
            // getValue as both quantity and format argument. Any other type leaves the text as
            // laid out.
            if (soloChallenge.getChallengeType() == 1) {
                goalDetailsTv.setText(getString(R.string.lbl_start_challenge_solo_goal_1, soloChallenge.getValue()));
                goalDetailsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_14));
            } else if (soloChallenge.getChallengeType() == 2) {
                goalDetailsTv.setText(getResources().getQuantityString(R.plurals.lbl_start_challenge_solo_goal_3_a, soloChallenge.getValue(), soloChallenge.getValue()));
            }
            else if (soloChallenge.getChallengeType() == 3) {
                goalDetailsTv.setText(getResources().getQuantityString(R.plurals.lbl_start_challenge_solo_goal_2_a, soloChallenge.getValue(), soloChallenge.getValue()));
            }
        }
    }

    /**
     * Set the view related to the result
     *
     * @param resultItem
     */
    private void setResultDetails(ResultItem resultItem) {
        if (soloChallenge != null) {
            if (soloChallenge.getChallengeType() == 1) {
                if ((resultItem != null) && (resultItem.getPin() != null)) {
                    // Type 1 adds the pin's degrees; a row with no pin adds nothing.
                    currentResult += resultItem.getPin().getDegrees();
                }
                resultDetailsTv.setText(getString(R.string.lbl_start_challenge_solo_goal_1, currentResult));
                resultDetailsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_14));
            } else if (soloChallenge.getChallengeType() == 3) {
                // Type 3 counts only pins whose degrees level is 5.
                if ((resultItem != null) && (resultItem.getPin() != null) && (resultItem.getPin().getDegreesLevel() == 5)) {
                    currentResult++;
                }
                resultDetailsTv.setText(getResources().getQuantityString(R.plurals.lbl_start_challenge_solo_goal_2_a, currentResult, currentResult));
            } else if (soloChallenge.getChallengeType() == 2) {
                // Type 2 tracks a streak. With a goal of 3 and levels 5, 5, 5, 2, currentResult
                // goes 1, 2, 3, then 0, but best is 3 and meets the goal, so the text stays at 3.
                // With a goal of 4, the text drops to 0 after the miss.
                if ((resultItem != null) && (resultItem.getPin() != null) && (resultItem.getPin().getDegreesLevel() == 5)) {
                    currentResult++;
                    if (currentResult > bestCorrectAnswerInARow) {
                        bestCorrectAnswerInARow = currentResult;
                    }
                    if (bestCorrectAnswerInARow >= soloChallenge.getValue()) {
                        resultDetailsTv.setText(getResources().getQuantityString(R.plurals.lbl_start_challenge_solo_goal_3_a, bestCorrectAnswerInARow, bestCorrectAnswerInARow));
                    } else {
                        resultDetailsTv.setText(getResources().getQuantityString(R.plurals.lbl_start_challenge_solo_goal_3_a, currentResult, currentResult));
                    }
                } else {
                    // Any row without a level 5 pin, including a null item, breaks the streak.
                    currentResult = 0;

                    if (bestCorrectAnswerInARow >= soloChallenge.getValue()) {
                        resultDetailsTv.setText(getResources().getQuantityString(R.plurals.lbl_start_challenge_solo_goal_3_a, bestCorrectAnswerInARow, bestCorrectAnswerInARow));
                    } else {
                        resultDetailsTv.setText(getResources().getQuantityString(R.plurals.lbl_start_challenge_solo_goal_3_a, currentResult, currentResult));
                    }
                }
            }
        }
    }

    /**
     * Update the thermometer image and mercury level according to the current result
     */
    private void setThermometer() {
        // Reads currentResult and bestCorrectAnswerInARow, so setResultDetails must run first for
        // the same row.
        float percent = 0;
        try {
            // The mercury view is not looked up in onCreate, so both views are fetched on first
            // use.
            if (thermometerIv == null) {
                thermometerIv = (ImageView) findViewById(R.id.thermometerIv);
            }
            if (bgRedMercure == null) {
                bgRedMercure = findViewById(R.id.bgRed);
            }

            if (thermometerIv != null && bgRedMercure != null) {
                // Animate the mercury according to the results
                if (soloChallenge != null) {
                    if ((soloChallenge.getChallengeType() == 2) && (bestCorrectAnswerInARow >= soloChallenge.getValue())) {
                        // Once a type 2 goal is reached, the best streak drives the level, so a
                        // later miss does not drain the mercury.
                        percent = (float) bestCorrectAnswerInARow / (float) soloChallenge.getValue();
                    } else {
                        percent = (float) currentResult / (float) soloChallenge.getValue();
                    }
                }
                // For example, type 1 with a goal of 20 and a result of 7 gives 0.35, the warm
                // band; results above the goal are held at a full tube.
                if (percent > 1) {
                    percent = 1;
                }
                // The animation scales only vertically, from the old fraction to the new one,
                // pivoting on the bottom edge so the mercury rises or falls from its base;
                // fillAfter keeps the final height.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, oldPercentThermometer, percent, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                scaleAnimation.setDuration(400);
                scaleAnimation.setFillAfter(true);
                bgRedMercure.startAnimation(scaleAnimation);

                int stateLezard;
                // On a win the image number is one below the stored state.
                if ((soloChallenge != null) && (soloChallenge.getResult() == Challenge.ChallengeResult.WIN)) {
                    stateLezard = PlayerManager.getStateLezard() - 1;
                }
                else {
                    stateLezard = PlayerManager.getStateLezard();
                }

                // A computed state of 0 is raised to 1.
                if (stateLezard == 0) {
                    stateLezard = 1;
                }

                MyLog.d(TAG, "stateLezard : "+ stateLezard + " - percent : "+ percent + " - oldPercentThermometer : "+ oldPercentThermometer );


                String resourceName = "";

                // The image is swapped only when percent enters a band different from the previous
                // one, so the same drawable is not reloaded on every item.
                if (percent >= 0.0F && percent < 0.25F && !((oldPercentThermometer >= 0.0F) && (oldPercentThermometer < 0.25F))) {
                    // update state lezard ov_thermometre_cold_
                    resourceName = String.format(Locale.US, "ov_thermometre_cold_%d", stateLezard);
                    thermometerIv.setImageResource(getResources().getIdentifier(resourceName, "drawable", getPackageName()));
                }
                else if (percent >= 0.25F && percent < 0.5F && !((oldPercentThermometer >= 0.25F) && (oldPercentThermometer < 0.5F))) {
                    // ov_thermometre_warm_
                    resourceName = String.format(Locale.US, "ov_thermometre_warm_%d", stateLezard);
                    thermometerIv.setImageResource(getResources().getIdentifier(resourceName, "drawable", getPackageName()));
                }
                else if (percent >= 0.5F && percent < 0.75F && !((oldPercentThermometer >= 0.5F) && (oldPercentThermometer < 0.75F))) {
                    // ov_thermometre_hot_
                    resourceName = String.format(Locale.US, "ov_thermometre_hot_%d", stateLezard);
                    thermometerIv.setImageResource(getResources().getIdentifier(resourceName, "drawable", getPackageName()));
                }
                else if (percent >= 0.75F && percent < 1.0F && !((oldPercentThermometer >= 0.75F) && (oldPercentThermometer < 1.0F))) {
                    // ov_thermometre_burning_
                    resourceName = String.format(Locale.US, "ov_thermometre_burning_%d", stateLezard);
                    thermometerIv.setImageResource(getResources().getIdentifier(resourceName, "drawable", getPackageName()));
                }
                else if (percent == 1.0F && oldPercentThermometer != 1.0F) {
                    // ov_thermometre_find_
                    resourceName = String.format(Locale.US, "ov_thermometre_find_%d", stateLezard);
                    thermometerIv.setImageResource(getResources().getIdentifier(resourceName, "drawable", getPackageName()));
                }
                MyLog.d(TAG, "resourceName : "+ resourceName);
            }
        }
        catch (OutOfMemoryError oome) {
            oome.printStackTrace();
            System.gc();
        }
        finally {
            // Recorded even when the views are missing or loading failed, so the next animation
            // starts from this value.
            oldPercentThermometer = percent;
        }
    }
    /**
     * Continue the level
     *
     * @param v
     */
    public void continueOnClick(View v) {
        // Opens the solo game screen and closes this results screen.
        SoundManager.getInstance().playIngameMenuButton();

        Intent gameSoloIntent = new Intent(this, GameSoloActivity.class);
        startActivity(gameSoloIntent);
        finish();
    }

    /**
     * Restart a challenge level
     *
     * @param v
     */
    public void restartOnClick(View v) {
        SoundManager.getInstance().playIngameMenuButton();

        // Starts the challenge again, sends the start event and closes this screen.
        Intent gameChallengeSoloIntent = new Intent(this, GameChallengeSoloActivity.class);
        startActivity(gameChallengeSoloIntent);
        ParseManager.sendStandaloneEventStartSoloChallenge();
        finish();
    }

    /**
     * Skip the correction of the challenge
     *
     * @param v
     */
    public void skypCorrectionOnClick(View v) {
        SoundManager.getInstance().playIngameMenuButton();
        // The running task reads this flag on its next loop pass, so the remaining rows arrive at
        // once, already marked as animated.
        skipCorrection = true;
    }

    public void shareOnClick(View v) {
        showShareDialog(5);
    }

    /**
     * Set the footer of the list
     *
     * @param scrollToEnd
     */
    private void setFooter(boolean scrollToEnd) {
        // Remove the view of the score in order to move it in the footer
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        // The score panel is detached from the root before being added to the footer, because a
        // view can have only one parent; it then scrolls with the list.
        View resultView = findViewById(R.id.rl_result_global);
        root.removeView(resultView);

        // Footer
        resultLv.removeFooterView(footerView);
        footerView = new RelativeLayout(this);
        footerView.setLayoutParams(
                new AbsListView.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

        // Set layout parameter of view which will be added to footer. Note: It is different from Footer layout parameter
        resultView.setBackgroundColor(getResources().getColor(R.color.grey_3));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, (int) getResources().getDimension(R.dimen.margin_4), 0, (int) getResources().getDimension(R.dimen.margin_4));
        resultView.setLayoutParams(lp);

        footerView.addView(resultView);
        View lezardView = getLayoutInflater().inflate(R.layout.view_solo_challenge_final_result, null);

        ImageView lezardIv = (ImageView) (lezardView.findViewById(R.id.iv_lezard));
        TextView bubbleLezardTv = (TextView) (lezardView.findViewById(R.id.tv_text_end));
        Button continueBtn = (Button) (lezardView.findViewById(R.id.bt_continue));
        Button button = (Button) (lezardView.findViewById(R.id.bt_restart));
        TextView rewardTv = (TextView) (lezardView.findViewById(R.id.tv_reward));
        if (soloChallenge != null) {
            if (soloChallenge.getResult() == Challenge.ChallengeResult.WIN) {
                bubbleLezardTv.setText(getString(R.string.challenge_result_win_message));
                // Capped at 10
                int stateLezard = PlayerManager.getStateLezard();
                if (stateLezard > 10) {
                    stateLezard = 10;
                }
                lezardIv.setImageResource(getResources().getIdentifier(String.format(Locale.US, "ov_attitude_normal_%d", stateLezard), "drawable", getPackageName()));

                // Check if the reward has already been given to the player
                if (!PlayerManager.isChallengeSoloReward(soloChallenge.getOrder())) {
                    // Show and credit the reward of 10 coins
                    rewardTv.setText(getString(R.string.common_pfx_add_format, GameManager.REWARD_COINS_VALUE_SOLO_CHALLENGE));
                    PlayerManager.creditCoins(GameManager.REWARD_COINS_VALUE_SOLO_CHALLENGE);
                    rewardTv.setVisibility(View.VISIBLE);
                    PlayerManager.setChallengeSoloReward(soloChallenge.getOrder());
                }
            } else if (soloChallenge.getResult() == Challenge.ChallengeResult.LOSE) {
                bubbleLezardTv.setText(getString(R.string.challenge_result_lost_message));
                // Hide the continue button if this challenge has never been won
                if (PlayerManager.isChallengeSoloWin(soloChallenge.getOrder())) {
                    continueBtn.setVisibility(View.VISIBLE);
                } else {
                    continueBtn.setVisibility(View.GONE);
                }
                // Capped at 10
                int stateLezard = PlayerManager.getStateLezard();
                if (stateLezard > 10) {
                    stateLezard = 10;
                }

                lezardIv.setImageResource(getResources().getIdentifier(String.format(Locale.US, "ov_attitude_triste_%d", stateLezard), "drawable", getPackageName()));
            }
        }

        // Set layout parameter which is added to footer. Note: It is different from Item layout parameter.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The lezard panel sits below the moved score panel.
        lp1.addRule(RelativeLayout.BELOW, R.id.rl_result_global);
        lp1.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.margin_7));
        lezardView.setLayoutParams(lp1);

        footerView.addView(lezardView);
        resultLv.addFooterView(footerView);
        // Size plus one counts the header, so this scrolls past the last row onto the footer; it
        // is skipped when the player chose to skip the correction.
        if (scrollToEnd && !skipCorrection) {
            resultLv.post(new Runnable() {
                @Override
                public void run() {
                    resultLv.smoothScrollToPosition(listResultItem.size() + 1);
                }
            });
        }

        // Place the list above the ads banner and clear the banner background
        RelativeLayout.LayoutParams lpListView = (RelativeLayout.LayoutParams) resultLv.getLayoutParams();
        // The finished list is anchored above the ads banner, and the banner loses the grey
        // background set in onCreate.
        lpListView.addRule(RelativeLayout.ABOVE, R.id.adsRelativeLayout);
        resultLv.setLayoutParams(lpListView);
        RelativeLayout adsRl = (RelativeLayout) findViewById(R.id.adsRelativeLayout);
        if (adsRl != null) {
            adsRl.setBackgroundColor(0x00000000);
        }
    }

    // AsyncTask
    class FillListViewTask extends AsyncTask<Void, ResultItem, Void> {
        /**
         * The list is disabled during the reveal so taps cannot open details; onPostExecute
         * enables it again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            resultLv.setEnabled(false);
            resultLv.setClickable(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Resumes from the saved count and stops early when cancelled.
            for (int i = indexScroll; i < soloChallenge.getFigures().size() && !isCancelled(); i++) {
                ResultItem resultItem = new ResultItem((Figure) soloChallenge.getFigures().get(i), (Pin) soloChallenge.getPinsDropped().get(i), soloChallenge.getId());
                resultItem.setAnimDone(skipCorrection);
                // The row is handed to the UI thread; indexScroll advances here so saved state
                // records how many rows were queued.
                publishProgress(resultItem);
                indexScroll++;

                if (!skipCorrection) {
                    try {
                        // Paces rows one second apart unless skipped; cancel(true) from onDestroy
                        // interrupts this sleep, and the loop check then sees the cancellation.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ResultItem... values) {
            super.onProgressUpdate(values);
            // If the pin is in the sweet spot, then play the sound level completed. Else play and a sound for an incorrect pin
            if ((values[0].getPin() != null) && (values[0].getPin().getDegreesLevel() == 5)) {
                SoundManager.getInstance().playIngameLevelCompletedChallengeSolo();
            } else {
                SoundManager.getInstance().playIngameValidateButton2();
            }

            // Adds the row, then updates the score and the thermometer, in that order, because the
            // thermometer reads the score.
            listResultItem.add(values[0]);
            setResultDetails(values[0]);
            setThermometer();

            resultChallengeSoloAdapter.notifyDataSetChanged();
            // Keeps the newest row in view unless the correction was skipped.
            if (!skipCorrection) {
                resultLv.post(new Runnable() {
                    @Override
                    public void run() {
                        resultLv.smoothScrollToPosition(listResultItem.size());
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            resultChallengeSoloAdapter.setAnimEnd(true);
            resultChallengeSoloAdapter.notifyDataSetChanged();
            setFooter(true);
            resultLv.setEnabled(true);
            resultLv.setClickable(true);
        }
    }
}
