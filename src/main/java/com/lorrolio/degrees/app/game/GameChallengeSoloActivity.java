/*
 * Runs the timed solo challenge screen: a progression cursor loader yields the player's level, its
 * result starts a second loader for the challenge pins, and the game manager then drives play
 * through the base activity's hooks. A ChallengeTimer counts each round down from 10 seconds,
 * feeding the progress bar and remainingTime, and on expiry either submits a pending pin or
 * finishes the challenge and restarts. remainingTime and stopTimestamp are shared by the timer,
 * pause/resume and saved state, so an interrupted round resumes with its time left minus the time
 * away. Joker buttons are dimmed or restored as the game manager reports availability.
 */
package com.lorrolio.degrees.app.game;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.data.LevelPin;
import com.lorrolio.degrees.app.analytics.AnalyticsUtils;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.AdTracker;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.StateManager;
import com.lorrolio.degrees.app.model.game.ChallengeResult;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.resultChallenge.ResultChallengeSoloActivity;
import com.lorrolio.degrees.app.utils.LoaderGuard;
import com.lorrolio.degrees.app.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameChallengeSoloActivity extends BaseGameActivity
{
    //region members
    protected View             rootView;
    protected TextView         targetZoneNameView;
    protected ProgressBar      timerProgressBar;
    protected ChallengeTimer   timer;
    /**
     * Milliseconds left in the current round, refreshed on each tick; 0 means no round is running,
     * which makes startTimer begin a fresh 10000 ms countdown.
     */
    protected long             remainingTime;
    protected ImageButton      compassJokerButton;
    protected ImageButton      diceJokerButton;
    /**
     * Time the timer was last stopped by stopTimer; 0 means no pause was recorded, which the
     * restore path in startTimer treats as unusable.
     */
    protected long             stopTimestamp;
    /**
     * Set only in onGlobalLayout after the offsets are measured; onReady does nothing until it is
     * true.
     */
    protected boolean          layoutReady = false;
    private TextView         coinsTextView;

    private int                currentLevel;
    /**
     * Consulted when a loader is created and again before its cursor is handled in onLoadFinished.
     */
    private LoaderGuard loaderGuard = new LoaderGuard();
    //endregion

    //region private methods
    private void cancelTimer()
    {
        // cancel() alone does not run onFinish, so it is called explicitly: the round's time is
        // zeroed at once and the pending-pin or end-of-challenge logic runs immediately.
        if(this.timer != null)
        {
            this.timer.cancel();
            this.timer.onFinish();
        }
    }

    private void resetTimerProgress()
    {
        cancelTimer();
        // Runs after cancelTimer, so the bar refills to its full 1000 even though onFinish has
        // just set it to 0.
        this.timerProgressBar.setProgress(1000);
    }

    private void stopTimer()
    {
        if(this.timer != null)
        {
            // Recorded before cancelling so startTimer(true) can deduct the time spent away from
            // remainingTime.
            this.stopTimestamp = TimeUtils.currentTime();
            this.timer.cancel();
        }

        // Nulled even when no timer existed, so the null checks in onTargetSelected and
        // onPinChosen skip cancelling a stopped timer.
        this.timer = null;
    }
    //endregion

    //region protected methods
    @Override protected void onGameStart() {}
    @Override protected void onGameEnd(boolean success) {}
    @Override protected void onGameReset() {}

    @Override
    protected void dimView(View view)
    {
        // ImageButtons are tinted through their image drawable, other views or image-less buttons
        // through their background; the LTGRAY lighting filter darkens the colours and alpha 200
        // of 255 makes them partly transparent, while setEnabled(false) blocks clicks either way.
        if(view instanceof ImageButton && ((ImageButton) view).getDrawable() != null)
        {
            ((ImageButton) view).getDrawable().setColorFilter(new LightingColorFilter(Color.LTGRAY, 1));
            ((ImageButton) view).getDrawable().setAlpha(200);
        }
        else if(view.getBackground() != null)
        {
            view.getBackground().setColorFilter(new LightingColorFilter(Color.LTGRAY, 1));
            view.getBackground().setAlpha(200);
        }

        view.setEnabled(false);
    }

    @Override
    protected void undimView(View view)
    {
        if(view instanceof ImageButton && ((ImageButton) view).getDrawable() != null)
        {
            ((ImageButton) view).getDrawable().clearColorFilter();
            ((ImageButton) view).getDrawable().setAlpha(255);
        }
        else if(view.getBackground() != null)
        {
            view.getBackground().clearColorFilter();
            view.getBackground().setAlpha(255);
        }

        view.setEnabled(true);
    }

    @Override
    protected void goToResult()
    {
        // currentLevel is the progression level plus one, so subtracting 1 logs the level that was
        // stored before this challenge.
        AnalyticsUtils.logChallengeFinished(this, currentLevel - 1 , this.gameManager.getSoloChallenge());
        Intent i = new Intent(this, ResultChallengeSoloActivity.class);
        i.putExtra("soloChallenge", this.gameManager.getSoloChallenge());
        startActivity(i);
        this.finish();

        // The interstitial is requested after finish(), only for a winning result, keyed by the
        // challenge id.
        if(gameManager.getResult() == ChallengeResult.GameResult.WIN)
           PlayerManager.showInterstitial(this.gameManager.getSoloChallenge().getId());
    }

    @Override
    public GameManager.GameMode gameMode()
    {
        return GameManager.GameMode.MODE_CHALLENGE_SOLO;
    }

    @Override
    protected void onReady()
    {
        // A call arriving before the layout has been measured is ignored until onGlobalLayout sets
        // layoutReady.
        if(layoutReady)
        {
            disableJokers();
            gameView.setEnabled(true);
            super.onReady();
        }
    }

    @Override
    protected void showZoneName(String targetZoneName)
    {
        if(this.targetZoneNameView.getVisibility() != View.VISIBLE)
            this.targetZoneNameView.setVisibility(View.VISIBLE);
        // The text is taken from the game manager, not from the targetZoneName argument.
        this.targetZoneNameView.setText(this.gameManager.getZoneName(this));
    }

    @Override
    protected void startTimer(boolean restore)
    {
        long totalTime;

        // A positive remainingTime means a round was interrupted; otherwise a new round gets the
        // full 10000 ms.
        if(this.remainingTime > 0)
        {
            long pause = TimeUtils.currentTime() - this.stopTimestamp;

            if(restore)
            {
                // Example: 6000 ms left and 2000 ms away gives 4000 ms. Without a recorded stop
                // time, or if the pause outlasted the time left, 1 ms remains so the timer expires
                // almost at once and onFinish handles it.
                if(this.stopTimestamp > 0 && pause < this.remainingTime)
                    this.remainingTime -= pause;
                else
                    this.remainingTime = 1;
            }

            totalTime = this.remainingTime;
        }
        else
        {
            totalTime = 10000;
        }

        // Cleared so a later restore without a fresh stopTimer call is not charged for this pause
        // again.
        this.stopTimestamp = 0;

        // With animations disabled the bar updates every 250 ms; otherwise the 1 ms interval makes
        // it update almost continuously.
        if(NFDApp.preferences.getBoolean("animation_disable_prefs", false))
            this.timer = new ChallengeTimer(totalTime, 250);
        else
            this.timer = new ChallengeTimer(totalTime, 1);

        this.timer.start();
    }

    @Override
    protected void updateJokerButtons()
    {
        if(!this.gameManager.isCompassAvailable())
        {
            dimView(this.compassJokerButton);
        }
        else
        {
            undimView(this.compassJokerButton);
        }

        if(!this.gameManager.isDiceAvailable())
        {
            dimView(this.diceJokerButton);
        }
        else
        {
            undimView(this.diceJokerButton);
        }
    }

    @Override
    public boolean useDiceJoker(View view)
    {
        boolean rollDice = false;
        if(this.gameManager.isDiceAvailable())
        {
            // The joker is spent only when rollChance(80) returns true; on false nothing changes
            // and false is returned.
            rollDice = PlayerManager.rollChance(80);
            if(rollDice)
            {
                this.gameManager.setDiceJokerUsed(this, false);
                this.gameManager.resetJokerState();

                // A count of 0 would make Random.nextInt throw, so it is raised to 1; randomIndex
                // then lies in 1..diceNumber, e.g. 3 gives 1, 2 or 3.
                int diceNumber = this.levelRepository.getDiceCount(6);
                if(diceNumber == 0)
                {
                    diceNumber = 1;
                }
                Random generator = new Random();
                int randomIndex = generator.nextInt(diceNumber) + 1;

                List<LevelPin> levelPins;
                // With a pin already selected, the hint query also gets that pin's zone id;
                // otherwise pins are fetched by level and index alone.
                if(this.gameManager.getSelectedPin() != null) {
                    levelPins = this.levelRepository.getPinsWithHint(this.gameManager.getCurrentLevelId(), randomIndex, this.gameManager.getSelectedPin().getZoneId());
                } else {
                    levelPins = this.levelRepository.getPins(this.gameManager.getCurrentLevelId(),randomIndex);
                }

                List<Pin> pins = new ArrayList<>(levelPins.size());
                for (LevelPin pin : levelPins)
                {
                    // Each stored pin is rebuilt at the game view's current scale factor, and the
                    // new list replaces the view's pins.
                    Pin newPin = this.gameManager.createPin(pin.getX(), pin.getY(), gameView.getScaleFactor(), pin.getType());
                    pins.add(newPin);
                }
                this.gameView.setPins(pins);

                updateCoinsDisplay();

                dimView(this.diceJokerButton);
            }
        }

        return rollDice;
    }

    @Override
    protected void scheduleTimerReset()
    {
        // The 750 ms delay leaves the finished bar visible briefly before resetTimerProgress
        // cancels, runs onFinish and refills it.
        new Handler().postDelayed(this::resetTimerProgress, 750);
    }

    //endregion

    //region helper methods
    protected void disableJokers()
    {
        dimView(this.compassJokerButton);
        dimView(this.diceJokerButton);
    }

    //endregion

    //region Override
    @Override
    public boolean onTargetSelected(View w)
    {
        // The checks short-circuit in order, so super.onTargetSelected runs only for a selectable
        // target, and the timer is cancelled only when a pin ended up selected, so onFinish does
        // not fire for this round as well.
        if(this.gameManager.isTargetSelectable() && super.onTargetSelected(w) && this.gameManager.getSelectedPin() != null)
        {

            if(this.timer != null)
                this.timer.cancel();

            dimView(this.diceJokerButton);

            return true;
        }

        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // stopTimer records stopTimestamp, which onResume's startTimer(true) uses to deduct the
        // time away.
        stopTimer();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        // Both timer values are stored under the keys read back in onCreate and
        // onRestoreInstanceState.
        savedInstanceState.putLong("saveTime", this.remainingTime);
        savedInstanceState.putLong("timestampStopCounter", this.stopTimestamp);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onPinChosen(Pin chosenPin)
    {
        // A start is logged when an ad is ready and an end otherwise, before the choice reaches
        // the game manager.
        if(PlayerManager.isAdReady())
            AdTracker.getInstance().logStartAd();
        else
            AdTracker.getInstance().logEndAd();

        this.gameManager.setPinChoice(this, chosenPin);
        // Disabling the view and cancelling the timer stops further picks and keeps the countdown
        // from expiring over the chosen pin.
        this.gameView.setEnabled(false);

        if(this.timer != null)
            this.timer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);

        this.remainingTime = 0;

        if(savedInstanceState != null)
        {
            if(savedInstanceState.containsKey("saveTime"))
                this.remainingTime = savedInstanceState.getLong("saveTime");
            if(savedInstanceState.containsKey("timestampStopCounter"))
                this.stopTimestamp = savedInstanceState.getLong("timestampStopCounter");
        }

        this.timerProgressBar = this.findViewById(R.id.timerProgressBar);
        // Max 1000 matches the scaling onTick applies to the 10000 ms round.
        this.timerProgressBar.setMax(1000);
        this.timerProgressBar.setProgress(1000);

        this.targetZoneNameView = this.findViewById(R.id.targetZoneNameTextView);

        this.loadingSpinner = this.findViewById(R.id.loading_spinner);

        this.gameView = this.findViewById(R.id.gameView);
        this.gameView.setSvgViewCallbacks(this.svgCallbacks);

        this.compassJokerButton = this.findViewById(R.id.ib_compass_joker);

        this.diceJokerButton = this.findViewById(R.id.ib_dice_joker);

        this.coinsTextView = this.findViewById(R.id.coinNumberChallenge);

        this.findViewById(R.id.bgBlue).setVisibility(View.GONE);
        this.findViewById(R.id.bgRed).setVisibility(View.GONE);
        this.findViewById(R.id.thermoter_area).setVisibility(View.GONE);
        this.findViewById(R.id.thermometerIv).setVisibility(View.GONE);

        TextView coinText = this.findViewById(R.id.coinNumberChallenge);
        coinText.setText(String.valueOf(PlayerManager.getCoins()));

        disableJokers();

        this.rootView = this.findViewById(R.id.rootView);
        // Offsets that need measured positions are computed in onGlobalLayout once the tree is
        // laid out.
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // Ids 1 and 3 are the progression and challenge loaders built in onCreateLoader.
        loaderManager.destroyLoader(1);
        loaderManager.destroyLoader(3);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState.containsKey("saveTime"))
            this.remainingTime = savedInstanceState.getLong("saveTime");

        if(savedInstanceState.containsKey("timestampStopCounter"))
            this.stopTimestamp = savedInstanceState.getLong("timestampStopCounter");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Only a round in progress is resumed; 0 remainingTime or an unstarted game leaves the
        // timer stopped.
        if(this.remainingTime > 0 && gameStarted)
            startTimer(true);

        updateCoinsDisplay();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        CursorLoader cursorLoader;

        switch(id)
        {
            // level progression
            case 1:
                Uri progressionUri = Uri.parse(GameProvider.CONTENT_URI +"/levelProgressionSaveGet");

                cursorLoader = new CursorLoader(this,
                                                progressionUri,
                                                null,
                                                null,
                                                null,
                                                null);
                break;

            // challenge level
            case 3:

                // numLevel defaults to 0 when the bundle lacks it; the second selection argument
                // is numLevel integer-divided by 94, so 1 through 93 give 0 and 94 gives 1.
                int numLevel = 0;
                if(args.containsKey("numLevel"))
                    numLevel = args.getInt("numLevel");

                Uri uri = Uri.parse(GameProvider.CONTENT_URI +"/soloChallengeGet");

                cursorLoader = new CursorLoader(this,
                        uri,
                        null,
                        null,
                        new String[]{String.valueOf(StateManager.getStateId()),
                                String.valueOf(numLevel / 94)
                        },
                        null);
                break;

            default:
                // Only ids 1 and 3 are built here; any other id throws.
                throw new UnsupportedOperationException("loaderID unknown");
        }

        loaderGuard.begin(id, true);

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor result)
    {
        if(loaderGuard.shouldProcess(loader.getId(), true, false))
        {
            switch(loader.getId())
            {
                case 1:

                    int numLevel = 0;

                    // A null or empty cursor leaves numLevel at 0, so level 1 is requested from
                    // the challenge loader.
                    if(result!= null && result.getCount() > 0 && result.moveToFirst())
                        numLevel = result.getInt(result.getColumnIndexOrThrow("level"));

                    Bundle bundle = new Bundle();
                    bundle.putInt("numLevel", numLevel + 1);

                    currentLevel = numLevel + 1;

                    // The challenge loader is started only from the progression result, so pins
                    // load for the level just read.
                    LoaderManager.getInstance(this).initLoader(3, bundle, this);

                    break;

                case 3:
                    this.gameManager.loadPins(result, null);
                    break;

                default:
                    throw new UnsupportedOperationException("loaderID unknown");
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }

    @Override
    public void onGlobalLayout()
    {
        View mainLayout = this.findViewById(R.id.layoutInGameButtonChallenge);
        if(mainLayout != null && this.targetZoneNameView != null)
        {
            this.buttonOffset = mainLayout.getTop() - this.targetZoneNameView.getBottom();
            this.currentY = this.initialY;
            this.scrollOffset = 0;
            this.bottomY = this.targetZoneNameView.getBottom();

            // Removed before layoutReady is set so later layout passes do not recompute offsets or
            // reset the timer again.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            this.layoutReady = true;

            this.gameManager.resetTimer();
        }
    }

    public void restartGame()
    {
        // stopTimer records a stop time and drops the timer; the game, joker and timer state in
        // the game manager are then cleared for a new round.
        this.prepareRestart();

        stopTimer();

        // Clean up
        this.gameStarted = false;

        this.gameManager.resetGame();
        this.gameManager.resetJokerState();
        this.gameManager.resetTimer();
    }

    @Override
    public void updateCoinsDisplay()
    {
        this.coinsTextView.setText(String.valueOf(PlayerManager.getCoins()));
    }
   //endregion

    //region inner classes
    public class ChallengeTimer extends CountDownTimer
    {
        /**
         * CountDownTimer with an initial time and a tick interval
         *
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks
         */
        ChallengeTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            // Zeroing both marks the round over, so onResume does not restart the timer and the
            // next startTimer begins a fresh round.
            remainingTime = 0;
            stopTimestamp = 0;
            GameChallengeSoloActivity.this.timerProgressBar.setProgress(0);
            // A pin awaiting confirmation is submitted through onTargetSelected with a null view;
            // otherwise the challenge is finished and the game restarted.
            if (GameChallengeSoloActivity.this.gameManager.getPendingPin() != null) {
                GameChallengeSoloActivity.this.onTargetSelected(null);
            } else {
                GameChallengeSoloActivity.this.gameManager.finishChallenge();
                GameChallengeSoloActivity.this.restartGame();
            }
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Multiplying before dividing scales the time left to the bar's 0..1000 range for a
            // 10000 ms round: 7500 ms gives 750.
            int progress = (int)(((millisUntilFinished * 1000) / 10000));
            GameChallengeSoloActivity.this.timerProgressBar.setProgress( progress);
            // Kept current on each tick so pausing or saving state keeps the time left.
            GameChallengeSoloActivity.this.remainingTime = millisUntilFinished;
        }
    }
    //endregion
}
