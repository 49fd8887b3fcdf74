/*
 * Runs the timed solo challenge screen. It waits for the first layout pass to measure the room
 * left for the map, then asks the game manager for figures. Each shown figure gets a countdown
 * whose remaining time lives in saveTime, and timestampStopCounter records when it was stopped, so
 * pausing or recreating the activity resumes the timer with the real elapsed time taken off. When
 * a countdown ends, the current target is validated, or an empty pin is recorded and the next
 * figure is loaded. A dice joker spends coins to drop suggestion pins on random areas. Loader 1
 * reads saved level progress and feeds loader 3, which loads the challenge figures, and endGame
 * hands the result to the result screen.
 */
package com.lorrolio.degrees.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrolio.degrees.app.customview.GameView;
import com.lorrolio.degrees.app.customview.TitleZoneSvgView;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.game.Challenge;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.model.geometry.Point;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameChallengeSoloActivity extends GameActivity {

    protected static final String TAG = "GameChallengeSoloActivity";

    protected TitleZoneSvgView targetZoneNameTextView;
    protected ImageButton jokerDiceBtn;
    protected ImageButton jokerCompassBtn;
    protected ProgressBar timerProgressBar;
    protected CounterGame counterGame;
    protected View rootView;
    protected long saveTime;
    /**
     * Runs the delayed joker shake, and its pending callbacks are removed whenever a new figure
     * starts or the screen ends.
     */
    private Handler mJokerHandler;

    protected static final String STATE_SAVE_TIME = "saveTime";
    protected static final String STATE_TIMESTAMP_STOP_COUNTER = "timestampStopCounter";
    /**
     * Zero means no stop is pending, and startCounterGame then treats any saved time as expired.
     */
    protected long timestampStopCounter; // timestamp current time when stop counter
    /**
     * Stays false until onGlobalLayout has measured the map area, and showFigure does nothing
     * before then.
     */
    protected boolean measureIsSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        saveTime = 0;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_SAVE_TIME)) {
                saveTime = savedInstanceState.getLong(STATE_SAVE_TIME);
            }

            if (savedInstanceState.containsKey(STATE_TIMESTAMP_STOP_COUNTER)) {
                timestampStopCounter = savedInstanceState.getLong(STATE_TIMESTAMP_STOP_COUNTER);
            }
        }

        timerProgressBar = (ProgressBar) findViewById(R.id.timerProgressBar);
        // The bar works in thousandths of the full figure time, which is the scale that
        // CounterGame.onTick writes.
        timerProgressBar.setMax(1000);
        timerProgressBar.setProgress(1000);

        targetZoneNameTextView = (TitleZoneSvgView) findViewById(R.id.targetZoneNameTextView);
        mLoadingView = findViewById(R.id.loading_spinner);
        gameView = (GameView) findViewById(R.id.gameView);
        gameView.setSvgViewCallbacks(mSvgCallback);

        mCoinsTv = (TextView) findViewById(R.id.tv_coins);
        jokerCompassBtn = (ImageButton) findViewById(R.id.ib_compass_joker);
        jokerDiceBtn = (ImageButton) findViewById(R.id.ib_dice_joker);
        rootView = findViewById(R.id.rootView);

        //compute svg dims
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // The map size depends on where the surrounding views end up, so it can only be computed
        // after layout, in onGlobalLayout.
        vto.addOnGlobalLayoutListener(this);

        mJokerHandler = new Handler();
    }

    @Override
    public void onGlobalLayout() {
        // compute the dimension and position of the zone in which we can place the svg image
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            View jokerLayout = findViewById(R.id.ll_jokers);
            // Returning early keeps the listener registered, so a later layout pass tries again.
            if (jokerLayout == null || targetZoneNameTextView == null) {
                return;
            }

            // In portrait the map fills the full screen width and the vertical gap between the
            // bottom of the zone title and the top of the joker row.
            svgHeightAvailable = jokerLayout.getTop() - targetZoneNameTextView.getBottom();
            svgWidthAvailable = widthScreen;
            initSvgPositionX = 0;
            initSvgPositionY = targetZoneNameTextView.getBottom();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View targetZone = findViewById(R.id.targetZoneNameTextView);
            View validateFrameLayout = findViewById(R.id.validateFrameLayout);

            if (targetZone == null || validateFrameLayout == null) {
                return;
            }

            // In landscape the map sits between the right edge of the timer bar and the left edge
            // of the validate frame, with a border margin under the title.
            svgHeightAvailable = validateFrameLayout.getBottom() - targetZone.getBottom() - (int) getResources().getDimension(R.dimen.margin_border_screen);
            svgWidthAvailable = validateFrameLayout.getLeft() - timerProgressBar.getRight();
            initSvgPositionX = timerProgressBar.getRight();
            initSvgPositionY = targetZone.getBottom() + (int) getResources().getDimension(R.dimen.margin_border_screen);
        }

        ViewTreeObserver obs = rootView.getViewTreeObserver();
        // removeOnGlobalLayoutListener exists only from API 16, and older releases use the older
        // method name. Removing the listener makes the measurement and the first figure request
        // happen once.
        if(Build.VERSION.SDK_INT >= 16){
            obs.removeOnGlobalLayoutListener(this);
        }else{
            obs.removeGlobalOnLayoutListener(this);
        }

        measureIsSet = true;
        // The first figure is requested only now, so it is drawn into the measured area.
        mGameManager.nextFigure();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here records the stop time, which onResume uses to take the time spent away off
        // the remaining time.
        stopCounterGame();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        outState.putLong(STATE_SAVE_TIME, saveTime);
        outState.putLong(STATE_TIMESTAMP_STOP_COUNTER, timestampStopCounter);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_SAVE_TIME)) {
                saveTime = savedInstanceState.getLong(STATE_SAVE_TIME);
            }

            if (savedInstanceState.containsKey(STATE_TIMESTAMP_STOP_COUNTER)) {
                timestampStopCounter = savedInstanceState.getLong(STATE_TIMESTAMP_STOP_COUNTER);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer resumes only if time was left and a figure is on screen.
        if (saveTime > 0 && figureIsShowing) {
            startCounterGame(true);
        }
        updateCoins();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These are the level-progress and challenge loaders created in onCreateLoader.
        getSupportLoaderManager().destroyLoader(1);
        getSupportLoaderManager().destroyLoader(3);
        // Cancels any pending joker shake so it cannot run after the activity is gone.
        mJokerHandler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void showTargetAreaName(String targetAreaName) {
        if (targetZoneNameTextView.getVisibility() != View.VISIBLE) {
            targetZoneNameTextView.setVisibility(View.VISIBLE);
        }
        targetZoneNameTextView.setText(getString(R.string.common_lbl_quote, mGameManager.getTargetZoneName()));
        targetZoneNameTextView.setLevelsParam(mGameManager.getIndexChallengeSolo(), 0);
    }

    @Override
    protected void showFigure() {
        // Before measurement the figure cannot be placed, and onGlobalLayout requests it later.
        if (measureIsSet == true) {
            disableJokersBtn();
            gameView.setEnabled(true);
            super.showFigure();
            // Clearing earlier callbacks leaves just one shake pending, 6000 ms after this figure
            // appears.
            mJokerHandler.removeCallbacksAndMessages(null);
            mJokerHandler.postDelayed(shakeJokerRunnable , 6000);
        }
    }

    Runnable shakeJokerRunnable = new Runnable() {
        @Override
        public void run() {
            // The shake is shown only if the dice joker can still be used for this figure.
            if (mGameManager.canUseJokerDiceForChallenge()) {
                AnimationSet animSet = new AnimationSet(true);
                animSet.setFillEnabled(true);
                // Wobbles the button between -10 and 10 degrees around its centre, 50 ms a swing,
                // repeated back and forth.
                RotateAnimation rotate = new RotateAnimation(-10, 10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setRepeatCount(10);
                rotate.setRepeatMode(Animation.REVERSE);
                rotate.setDuration(50);
                animSet.addAnimation(rotate);
                // Lifts the button by a tenth of its own height, 100 ms a move, repeated back and
                // forth alongside the wobble.
                TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -.1f);
                transAnim.setRepeatCount(5);
                transAnim.setRepeatMode(Animation.REVERSE);
                transAnim.setDuration(100);
                animSet.addAnimation(transAnim);
                SoundManager.getInstance().playIngameShakeJoker();
                jokerDiceBtn.startAnimation(animSet);
            }
        }
    };

    @Override
    protected void startCounterGame(boolean fromOnResume) {
        long startTime;
        // A positive saveTime means a countdown was interrupted. When resuming, the time since the
        // stop is subtracted. For example, 8000 ms left and a stop 3000 ms ago resumes at 5000 ms.
        if (saveTime > 0) {
            long timeElapse = Utils.getUnixTimestampMillis() - timestampStopCounter;
            if (fromOnResume) {
                if (timestampStopCounter > 0 && timeElapse < saveTime) {
                    saveTime -= timeElapse;
                } else {
                    // If no stop time was recorded or the whole remainder has passed, the timer
                    // restarts at 1 ms, so it finishes almost at once and runs the timeout path.
                    saveTime = 1;
                }
            }

            startTime = saveTime;
        } else {
            // With nothing saved, a fresh figure gets the full time.
            startTime = Challenge.TIME_PER_FIGURE;
        }

        timestampStopCounter = 0;

        // With animations disabled the bar updates every 250 ms. Otherwise it ticks every
        // millisecond so the bar moves smoothly.
        if (NFDApp.prefsDefault.getBoolean("animation_disable_prefs", false)) {
            counterGame = new CounterGame(startTime, 250);
        } else {
            counterGame = new CounterGame(startTime, 1);
        }

        counterGame.start();
    }

    private void stopCounterGame() {
        if (counterGame != null) {
            // The stop time is recorded only when a timer was actually running.
            timestampStopCounter = Utils.getUnixTimestampMillis();
            counterGame.cancel();
        }
        counterGame = null;
    }

    private void finishCounterGame() {
        if (counterGame != null) {
            counterGame.cancel();
            // Calling onFinish directly runs the timeout path at once: validate the current target
            // or record an empty pin and move on.
            counterGame.onFinish();
        }
    }

    @Override
    public void coinsOnClick(View v) {
    }


    @Override
    public boolean validateOnClick(View v) {
        boolean pinAdded = false;

        if (mGameManager.canValidatePinChallenge()) {
            if (super.validateOnClick(v)) {
                Pin pinValidate = mGameManager.getLastPinValidate();
                if (pinValidate != null) {
                    pinAdded = true;
                    if (counterGame != null) {
                        counterGame.cancel();
                    }

                    disableView(jokerDiceBtn);

                }
            }
        }
        return pinAdded;
    }

    protected void saveStateGame(boolean isOnStop) {
        //EMPTY
    }

    public void jokerCompassOnClick(View v) {
    }

    public boolean jokerDiceOnClick(View v) {
        boolean inScreen = false;
        // Needs both a usable dice joker for this figure and enough coins for its price.
        if (mGameManager.canUseJokerDiceForChallenge() && PlayerManager.canChargeCoins(GameManager.PRICE_JOKER_DICE)) {
            mGameManager.useJokerDice(false);


            // start remove all the pins added by user
            MyLog.d("GameMultiActivity", "jokerDiceOnClick --> mGameManager.removeTarget()");
            // The player's own target is removed before the suggestions are placed.
            mGameManager.removeTarget();
            // end remove
            int maxLimit = getMaximumNumberOfAvailableAreas(pointerDegreesProxy, 6);
            // Random.nextInt requires a positive bound, so a count of zero is raised to one.
            if (maxLimit == 0) {
                maxLimit = 1;
            }
            Random rand = new Random();
            // Picks between one and maxLimit suggestions. For example, a limit of 6 gives 1 to 6.
            int numDice = rand.nextInt(maxLimit) + 1;

            // start get random area, should be different from previous area if area will be changed
            List<Point> randomAreaCentroid = null;
            // The last validated pin's coordinates are passed so the random areas can avoid it,
            // and -1, -1 is passed when no pin exists.
            if (mGameManager.getLastPinValidate() != null) {
                randomAreaCentroid = getRandomAreaCentroidsWithValidity(pointerDegreesProxy, mGameManager.getTargetZoneIds(), numDice, mGameManager.getLastPinValidate().getX(), mGameManager.getLastPinValidate().getY());
            } else {
                randomAreaCentroid = getRandomAreaCentroidsWithValidity(pointerDegreesProxy, mGameManager.getTargetZoneIds(), numDice, -1, -1);
            }
            // end get random area


            // start get random pin among the area
            List<Pin> pinsDice = new ArrayList<>(randomAreaCentroid.size());
            for (Point p : randomAreaCentroid) {
                // Each centroid becomes a suggestion pin at the current map scale and keeps the
                // centroid's correct flag.
                pinsDice.add(mGameManager.addDiceSuggestion((float) p.getX(), (float) p.getY(), gameView.getmScaleFactor(), p.isCorrect()));
            }
            // end get random pin among the area

            gameView.addPinsDiceView(pinsDice);

            updateCoins();
            inScreen = true;
            // The dice joker is locked after one use on this figure.
            disableView(jokerDiceBtn);
        }

        return inScreen;
    }

    protected void showPinsShopDialog() {
        // inutile
    }

    protected void updateJokersBtn() {
        if (!mGameManager.canUseJokerCompass()) {
            disableView(jokerCompassBtn);
        } else {
            enableView(jokerCompassBtn);
        }
        if (!mGameManager.canUseJokerDiceForChallenge()) {
            disableView(jokerDiceBtn);
        } else {
            enableView(jokerDiceBtn);
        }
    }

    protected void disableJokersBtn() {
        disableView(jokerCompassBtn);
        disableView(jokerDiceBtn);
    }

    protected void disableView(View view) {
        // ImageButtons are greyed through their image and other views through their background.
        // LightingColorFilter multiplies each channel by 0xCC/0xFF (about 80 percent) and adds 1,
        // and alpha 200 makes the view partly transparent.
        if (view instanceof ImageButton && ((ImageButton) view).getDrawable() != null) {
            ((ImageButton) view).getDrawable().setColorFilter(new LightingColorFilter(0xFFCCCCCC, 1));
            ((ImageButton) view).getDrawable().setAlpha(200);
        } else if (view.getBackground() != null) {
            view.getBackground().setColorFilter(new LightingColorFilter(0xFFCCCCCC, 1));
            view.getBackground().setAlpha(200);
        }

        view.setEnabled(false);
    }

    protected void enableView(View view) {
        // Reverses disableView: the filter is cleared, alpha goes back to fully opaque and the
        // view is enabled again.
        if (view instanceof ImageButton && ((ImageButton) view).getDrawable() != null) {
            ((ImageButton) view).getDrawable().clearColorFilter();
            ((ImageButton) view).getDrawable().setAlpha(255);
        } else if (view.getBackground() != null) {
            view.getBackground().clearColorFilter();
            view.getBackground().setAlpha(255);
        }

        view.setEnabled(true);
    }

    protected void onPinAnimationEnd() {
        // After a 750 ms pause the countdown is ended through its finish path, which leads to the
        // next figure, and the bar is refilled for it.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                finishCounterGame();
                timerProgressBar.setProgress(1000);
            }
        }, 750);
    }

    protected void validateJokerDiceSuggestion(Pin pinJokerDiceSuggestion) {
        // The validate sound depends on PlayerManager.canPlay.
        if (PlayerManager.canPlay())
        {
            SoundManager.getInstance().playIngameValidateButton2();
        }
        else
        {
            SoundManager.getInstance().playIngameValidateButton4();
        }

        mGameManager.validateJokerDiceSuggestion(pinJokerDiceSuggestion);
        gameView.setEnabled(false);

        if (counterGame != null) {
            // The timer is cancelled so the timeout cannot also fire for this figure.
            counterGame.cancel();
        }
    }

    @Override
    protected void endGame() {
        Intent resultChallengeSoloIntent = new Intent(this, ResultChallengeSoloActivity.class);
        // The finished challenge goes to the result screen as an extra, and this activity closes
        // with any pending shake cancelled.
        resultChallengeSoloIntent.putExtra("soloChallenge", mGameManager.getSoloChallenge());
        startActivity(resultChallengeSoloIntent);
        mJokerHandler.removeCallbacksAndMessages(null);
        finish();
        // A win is recorded under the challenge's order number.
        if (mGameManager.getResultChallengeSolo() == Challenge.ChallengeResult.WIN) {
            PlayerManager.setChallengeSoloWin(mGameManager.getSoloChallenge().getOrder());
        }
    }

    @Override
    public GameManager.GameMode getGameMode() {
        return GameManager.GameMode.MODE_CHALLENGE_SOLO;
    }

    @Override
    protected void onTargetDropped(boolean isDiceSuggestion) {
        // Keep empty
    }


    public class CounterGame extends CountDownTimer {


        public CounterGame(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //update timer below map
            int percent = (int) ((millisUntilFinished * 1000) / Challenge.TIME_PER_FIGURE);
            timerProgressBar.setProgress(percent);
            // Storing the remaining time on every tick is what lets a pause resume where it
            // stopped.
            saveTime = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            // Clearing both values makes the next figure start with full time.
            saveTime = 0;
            timestampStopCounter = 0;
            timerProgressBar.setProgress(0);
            // A placed target that has not been played yet is validated as the player's answer.
            // Otherwise the figure counts as an empty pin and play moves on.
            if (mGameManager.getCurrentTarget() != null && !mGameManager.figureMultiAlreadyPlay()) {
                validateOnClick(null);
            } else {
                mGameManager.addNullPinSoloChallenge();
                nextFigure();
            }
        }
    }

    /**
     * Load Next figure
    */
    public void nextFigure() {
        // The order matters: the timer is stopped and figureIsShowing cleared before the level
        // advances and the target is removed, and only then is the next figure requested.
        deleteDegreesProxy();
        stopCounterGame();
        figureIsShowing = false;
        mGameManager.nextLevel();
        mGameManager.removeTarget();
        mGameManager.nextFigure();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        Uri uri;
        CursorLoader cursorLoader;

        switch (loaderID) {
            case 1:
                // Loader 1 reads the saved level progress, and its result starts loader 3.
                uri = Uri.parse(GameProvider.CONTENT_URI + "/levelProgressionSaveGet");
                cursorLoader = new CursorLoader(this, uri, null, null, null, null);
                break;
            case 3:
                // Loader 3 needs a bundle and takes numLevel from it, defaulting to 0.
                int numLevel = 0;
                if (bundle.containsKey("numLevel")) {
                    numLevel = bundle.getInt("numLevel");
                }

                uri = Uri.parse(GameProvider.CONTENT_URI + "/soloChallengeGet");
                // Integer division turns the level into a challenge index. For example, with a
                // step of 10, level 25 gives index 2. The selected localisation id is the other
                // query argument.
                cursorLoader = new CursorLoader(this, uri, null, null, new String[]{String.valueOf(SettingsManager.getIdLocalizationSelected()), String.valueOf(numLevel / StartChallengeSoloActivity.STEP_CHALLENGE_LEVEL)}, null);
                break;
            default:
                throw new UnsupportedOperationException("loaderID unknown");
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case 1:
                int numLevel = 0;
                // An empty result keeps level 0, so the challenge query then uses level 1.
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        numLevel = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
                    }
                }

                Bundle args = new Bundle();
                args.putInt("numLevel", numLevel + 1);
                // restartLoader is used so loader 3 runs again with these new arguments even if it
                // already exists.
                getSupportLoaderManager().restartLoader(3, args, this);
                break;
            case 3:
                // The loaded challenge figures go to the game manager, which supplies later
                // nextFigure calls.
                mGameManager.fillFiguresForGameMode(cursor, null);
                break;
            default:
                throw new UnsupportedOperationException("loaderID unknown");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

}
