/*
 * Runs the single-player guessing screen. The player drops pins on the game view, and each
 * validated pin is scored in degrees and a degrees level from 0 to 5. The activity turns that
 * score into a red background bar, a thermometer image, speech bubbles, heat dialogs, incentive
 * dialogs and the end-of-level transition. Saved progress is read through two chained cursor
 * loaders (id 1 reads the saved progression, id 2 loads the level from it) and written back
 * through the content provider on pause. The game starts only after the first global layout has
 * sized the game area, and one shared Handler drives every timed effect.
 */
package com.lorrolio.degrees.app.game;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.StartChallengeSoloActivity;
import com.lorrolio.degrees.app.analytics.AnalyticsUtils;
import com.lorrolio.degrees.app.data.LevelPin;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.dialog.ConfirmShowAnswerDialog;
import com.lorrolio.degrees.app.dialog.DiceRollDialog;
import com.lorrolio.degrees.app.dialog.HeatIndicatorDialog;
import com.lorrolio.degrees.app.dialog.NotEnoughCoinsDialog;
import com.lorrolio.degrees.app.dialog.TutorialDialog;
import com.lorrolio.degrees.app.model.AdStatus;
import com.lorrolio.degrees.app.model.AnalyticsTracker;
import com.lorrolio.degrees.app.model.GameEventLogger;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.GameState;
import com.lorrolio.degrees.app.model.IncentiveState;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.progression.ProgressionFragment;
import com.lorrolio.degrees.app.utils.DebugLog;
import com.lorrolio.degrees.app.utils.LoaderGuard;
import com.lorrolio.degrees.app.utils.ShareHelper;
import com.lorrolio.degrees.app.utils.ViewAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Game solo main activity
 */

@SuppressWarnings("deprecation")
public class GameSoloActivity extends BaseGameActivity
        implements NotEnoughCoinsDialog.NotEnoughCoinsDialogListener, DiceRollDialog.DiceRollDialogListener,
        TutorialDialog.TutorialDialogListener {
    /**
     * Degrees level (0–5) for which the heat logic last ran. handlePinDrop and updateSpeechBubble
     * compare against it; it is reset to 0 when a pin reaches level 5 and is kept across
     * recreation through the instance-state bundle.
     */
    private int lastDegreesLevel = 0;
    /**
     * Degrees of the previously validated pin. updateSpeechBubble subtracts it from the new
     * degrees to pick a cooled, steady or warmer text, and overwrites it on every call.
     */
    private int lastDegrees = 0;
    /**
     * Which joker shakes next: true for the compass, false for the dice. shakeRunnable flips it on
     * each tick so the two buttons take turns.
     */
    private boolean nextShakeLeft = false;
    /**
     * False until handlePinDrop has run once in this activity instance. That first call reads the
     * last dropped pin, and later calls read the current pin. It is saved under
     * "searchLastPinDropped".
     */
    private boolean lastPinDropped = false;
    /**
     * Vertical scale last applied to the red background. The next animation starts from it, so the
     * bar moves from where it stopped, and handlePinDrop compares it with the new scale to tell
     * cooling from warming.
     */
    private float lastPinScale;
    private View redBackground;
    /**
     * True only during the handlePinDrop call that reads the last dropped pin. It forces the heat
     * branch instead of an incentive and suppresses the heat dialog.
     */
    boolean pinSearchActive = false;
    private View availableSpaceView;
    private TextView speechBubbleText;
    private ImageView thermometerImage;
    /**
     * Persisted in the instance-state bundle; onCreate loads an interstitial only while this is
     * false.
     */
    private boolean loadInterstitialDone = false;

    private ConstraintLayout levelTransitionLayout;
    private ConstraintLayout topBarLayout;
    private ConstraintLayout ingameButtonsLayout;
    private TextView playerLevelText;
    private TextView coinCountText;
    private TextView rightAnswerText;
    private ImageView continueImage;

    /**
     * Static, so accumulated play time survives recreation of the activity. Elapsed time is added
     * in onPause and in showInterstitialIfNeeded, and the total returns to 0 when an interstitial
     * is dismissed.
     */
    private static long playedMillis;
    /**
     * Start of the play-time span currently being counted. It is reset after each accumulation so
     * no span is counted twice.
     */
    private long lastResumeTime;
    /**
     * Play time that must accumulate before showInterstitialIfNeeded shows an interstitial: 30 000
     * ms.
     */
    private final long timeLimitMillis = TimeUnit.SECONDS.toMillis(30);

    private NotEnoughCoinsDialog notEnoughCoinsDialog;
    private ConfirmShowAnswerDialog compassConfirmDialog;
    private ConfirmShowAnswerDialog diceConfirmDialog;
    private DiceRollDialog diceDialog;

    /**
     * Set by setProgressionPending and consumed in onResumeFragments, where fragment transactions
     * are committed once fragments are resumed.
     */
    private boolean progressionPending = false;

    private ImageButton validateButton;
    private ImageButton compassJokerButton;
    private ImageButton diceJokerButton;

    private TextView zoneNameText;
    private TextView pinsNumberText;

    /**
     * Serialized game read by loader 1 from the "gameSave" column. Loader 2 hands it to
     * loadLevelFromCursor so a level in progress is restored.
     */
    private String saveState;

    /**
     * onLoadFinished consults this to decide whether to handle a loader callback, and
     * onCreateLoader marks each id it creates.
     */
    private LoaderGuard loaderGate = new LoaderGuard();

    //region Constants
    private final int hintDelayMillis = 10000;
    //endregion

    private Handler handler;
    /**
     * Set on the first global layout, once the game area size is known; onLevelLoaded ignores any
     * level that finishes loading before then.
     */
    private boolean gameReady = false;

    /**
     * Sets result code 3, then closes the activity; it is reached only through the handler post in
     * onFinishRequested.
     */
    private void finishWithResult() {
        setResult(3);
        finish();
    }

    /**
     * Click target of the continue image on the level transition panel.
     */
    private void onContinueClicked(View view) {
        goToNextLevel();
    }

    //region Onglet 1 : game view
    Runnable shakeRunnable = new Runnable() {
        // Builds a ±10° rotation around the centre (50 ms per swing, repeated 10 times, reversing)
        // and an upward nudge of 10% of the view height (100 ms, repeated 5 times, reversing). It
        // plays them together on one joker, then reschedules itself every 10 s until callbacks are
        // removed.
        @Override
        public void run() {
            AnimationSet shakeVibrate = new AnimationSet(true);
            shakeVibrate.setFillEnabled(true);
            RotateAnimation rotateAnimation = new RotateAnimation(-10, 10, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(10);
            rotateAnimation.setRepeatMode(Animation.REVERSE);
            rotateAnimation.setDuration(50);
            shakeVibrate.addAnimation(rotateAnimation);

            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.1f);
            translateAnimation.setRepeatCount(5);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.setDuration(100);
            shakeVibrate.addAnimation(translateAnimation);

            // get the next button to vibrate state
            if (nextShakeLeft && !gameManager.isCompassJokerAvailable() && gameManager.isDiceJokerAvailable()) { // animate only the available joker
                nextShakeLeft = false;
            } else if (!nextShakeLeft && !gameManager.isDiceJokerAvailable() && gameManager.isCompassJokerAvailable()) {
                nextShakeLeft = true;
            }

            // display & vibrate the dice OR the compass
            if (gameManager.isCompassJokerAvailable() || gameManager.isDiceJokerAvailable()) {
                // After a shake the flag is flipped so the next tick picks the other button. When
                // neither joker is available nothing animates, but the runnable still reschedules.
                if (nextShakeLeft) {
                    nextShakeLeft = false;
                    AnalyticsTracker.getInstance().onJokerShake();
                    compassJokerButton.startAnimation(shakeVibrate);
                } else {
                    nextShakeLeft = true;
                    AnalyticsTracker.getInstance().onJokerShake();
                    diceJokerButton.startAnimation(shakeVibrate);
                }
            }

            // The loop continues until onPause clears the handler. onResume restarts it after 10
            // s, and onSearchStateChanged restarts it after 2 s.
            handler.postDelayed(this, 10000);
        }
    };

    /**
     * Pulses the validate button down to 80% around its centre, 300 ms each way, repeated 5 times
     * and reversing, then repeats every 5 s until stopValidateAnimation removes it.
     */
    Runnable scaleRunnable = new Runnable() {
        @Override
        public void run() {
            ScaleAnimation scingTransition = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,
                    0.5f);
            scingTransition.setRepeatCount(5);
            scingTransition.setRepeatMode(Animation.REVERSE);
            scingTransition.setDuration(300);

            validateButton.startAnimation(scingTransition);
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Picks the thermometer drawable by resource name, from the degrees level (start, cold, warm,
     * hot, burning, find) and the first-answers count capped at 10. Example: level 3 with a count
     * of 12 gives "ov_thermometre_hot_10". An OutOfMemoryError while decoding is caught and the
     * previous image stays.
     */
    private void showThermometer(int level) {
        try {
            int last1stAnswersDigit = AdStatus.getFirstAnswersCount();
            // The cap keeps the suffix at 10 or below, so counts above 10 all map to the "_10"
            // drawable of their level.
            if (last1stAnswersDigit > 10) {
                last1stAnswersDigit = 10;
            }
            int resId;
            switch (level) {
                case 0:
                    resId = getResources().getIdentifier(String.format(Locale.getDefault(), "ov_thermometre_start_%d", last1stAnswersDigit), "drawable", getPackageName());
                    break;
                case 1:
                    resId = getResources().getIdentifier(String.format(Locale.getDefault(), "ov_thermometre_cold_%d", last1stAnswersDigit), "drawable", getPackageName());
                    break;
                case 2:
                    resId = getResources().getIdentifier(String.format(Locale.getDefault(), "ov_thermometre_warm_%d", last1stAnswersDigit), "drawable", getPackageName());
                    break;
                case 3:
                    resId = getResources().getIdentifier(String.format(Locale.getDefault(), "ov_thermometre_hot_%d", last1stAnswersDigit), "drawable", getPackageName());
                    break;
                case 4:
                    resId = getResources().getIdentifier(String.format(Locale.getDefault(), "ov_thermometre_burning_%d", last1stAnswersDigit), "drawable", getPackageName());
                    break;
                case 5:
                    resId = getResources().getIdentifier(String.format(Locale.getDefault(), "ov_thermometre_find_%d", last1stAnswersDigit), "drawable", getPackageName());
                    break;
                default:
                    // A level outside 0–5 throws here. This exception is not covered by the
                    // OutOfMemoryError catch, so it reaches the caller, which is usually an
                    // animation-end callback.
                    throw new UnsupportedOperationException("Degrees level unknown");
            }

            thermometerImage.setImageResource(resId);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
    }

    @SuppressLint("SetTextI18n")
    private void showLevelTransition() {
        AnalyticsTracker.getInstance().onLevelCompleted();
        gameView.setTransitionHeight(levelTransitionLayout.getMeasuredHeight());
        topBarLayout.setVisibility(View.GONE);
        playerLevelText.setText(getString(R.string.Lvl_xx_achieved_text, gameManager.getLevel()));
        zoneNameText.setVisibility(View.GONE);
        ingameButtonsLayout.setVisibility(View.GONE);
        levelTransitionLayout.setVisibility(View.VISIBLE);
        // The message is fetched again for each check and for display. A null or empty message
        // hides the text view, so a stale message from an earlier level is never left showing.
        if (gameManager.getRightAnswerMessage(this) != null && !gameManager.getRightAnswerMessage(this).isEmpty()) {
            rightAnswerText.setText(getString(R.string.popup_level_lbl_messsage_info_format, gameManager.getRightAnswerMessage(this)));
            rightAnswerText.setVisibility(View.VISIBLE);
        } else {
            rightAnswerText.setVisibility(View.GONE);
        }
        coinCountText.setText("+" + 4);
        refreshViews();
        updateCoinCount();
        // Each transition replaces the previous listener, so only one continue handler is attached
        // at a time.
        continueImage.setOnClickListener(v -> GameSoloActivity.this.onContinueClicked(v));
    }

    private void showNotEnoughCoinsDialog() {
        // The dialog is shown under the tag "notEnoughCoinsDialog". onResume uses that tag to
        // re-attach the listener, and onDialogConfirmed uses it to dismiss the dialog and open the
        // shop.
        notEnoughCoinsDialog = NotEnoughCoinsDialog.newInstance(getString(R.string.popup_not_enough_coins_title),
                getString(R.string.popup_not_enough_coins_msg), "",
                getString(R.string.common_ok), false, true, false, GameSoloActivity.this);
        notEnoughCoinsDialog.show(getSupportFragmentManager(), "notEnoughCoinsDialog");
    }

    /**
     * Callers set the bubble's text and colour first. This plays the bubble animation with
     * fill-after and hides the text once the animation ends.
     */
    private void showSpeechBubble() {
        Animation speechBubbleAnim = AnimationUtils.loadAnimation(this, R.anim.bulle_animation_set);
        speechBubbleAnim.setFillAfter(true);
        speechBubbleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                speechBubbleText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        speechBubbleText.setAnimation(speechBubbleAnim);
        speechBubbleText.setVisibility(View.VISIBLE);
    }

    /**
     * Drops any pending pulse and stops the one running. A pin touch or dice suggestion ends the
     * "please validate" prompt this way until startValidateAnimation posts it again.
     */
    private void stopValidateAnimation() {
        handler.removeCallbacks(scaleRunnable);
        validateButton.clearAnimation();
    }

    @Override
    public void loadPinsForDegrees(int degrees) {
        List<LevelPin> levelPins;
        if (gameManager.getCurrentPin() != null) {
            levelPins = pinProvider.getCandidatePinsExcluding(gameManager.getLevelId(), degrees, gameManager.getCurrentPin().getId());
        } else {
            levelPins = pinProvider.getCandidatePins(gameManager.getLevelId(), degrees);
        }
        final List<Pin> copyCandidatePins = new ArrayList<>(levelPins.size());
        for (LevelPin itemPin : levelPins) {
            Pin pin = gameManager.createPin(itemPin.getX(), itemPin.getY(), gameView.getScaleFactor(), itemPin.getId());
            copyCandidatePins.add(pin);
        }

        gameView.showCandidatePins(copyCandidatePins);
    }
    //endregion

    //region Onglet 3 : joker
    private void useCompassJoker(boolean rewardAd) {
        AnalyticsTracker.getInstance().onCompassJokerUsed();
        gameManager.useCompassJoker(this, gameView.getScaleFactor(), rewardAd);
        gameView.showCompass(gameManager.getDroppedPins());
        GameEventLogger.logCompassJoker(rewardAd);
    }

    /**
     * joker dice
     */
    private void useDiceJoker(boolean rewardAd) {
        gameManager.useDiceJoker(this, rewardAd);

        gameManager.saveProgress();

        int maxNumber = pinProvider.getDiceMax(6);
        // Random.nextInt throws for a bound of 0, so a provider maximum of 0 is raised to 1. A
        // roll then ranges from 1 to maxNumber; with a maximum of 4, nextInt(4) gives 0–3 and the
        // +1 makes it 1–4.
        if (maxNumber == 0) {
            maxNumber = 1;
        }

        // Tagged "diceDialog" so onResume can find the dialog after recreation and re-attach this
        // activity as its listener.
        diceDialog = DiceRollDialog.newInstance(new Random().nextInt(maxNumber) + 1, this);
        diceDialog.show(getSupportFragmentManager(), "diceDialog");

        disableButton(diceJokerButton);

        GameEventLogger.logDiceJoker(rewardAd);
    }

    /**
     * Animates the red background bar to the pin's degrees, then, once the bar settles, updates
     * the thermometer and shows the level transition, a heat dialog or an incentive.
     * shouldShowGoodBadOrFind is true on level load and false on validation. shouldNotShowMsgApp
     * tells whether updateSpeechBubble already showed a bubble.
     */
    private void handlePinDrop(boolean shouldShowGoodBadOrFind, boolean shouldNotShowMsgApp) {
        boolean didSetPositiveAlpha = false;
        Pin currentPin;
        // The first call after creation reads the last dropped pin, marks the search as active and
        // sets lastPinDropped. Every later call reads the current pin.
        if (lastPinDropped) {
            currentPin = gameManager.getCurrentPin();
            pinSearchActive = false;
        } else {
            currentPin = gameManager.getLastDroppedPin();
            lastPinDropped = true;
            pinSearchActive = true;
        }
        Animation redBackgroundAnim;
        if (currentPin != null) {
            final int level = currentPin.getDegreesLevel();
            currentPin.isValidated();
            // The bar height is the degrees divided by 94, clamped to 0–1. Examples: 47 gives 0.5,
            // 100 gives 1.0, and -3 gives 0.
            final float newScale = currentPin.getDegrees() >= 94 ? 1.0f
                    : currentPin.getDegrees() <= 0 ? 0 : currentPin.getDegrees() / 94.0f;

            // Only Y is scaled, from the previous height to the new one. The pivot sits at the
            // bottom edge (relative Y 1), so the bar grows and shrinks upward from its base.
            redBackgroundAnim = new ScaleAnimation(1.0f, 1.0f, lastPinScale, newScale, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f);

            redBackgroundAnim.setDuration(400);
            redBackgroundAnim.setFillAfter(true);
            redBackgroundAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Show the red background if it is not visible
                    if (redBackground.getVisibility() != View.VISIBLE) {
                        redBackground.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showThermometer(level);

                    // Display level finished alert
                    if (level == 5) {
                        showLevelTransition();
                        enableButton(validateButton);
                        lastDegreesLevel = 0;
                        lastDegrees = 0;
                    } else if (IncentiveState.getIncentiveType(gameManager.getDroppedPins(), gameManager.getLevel(), gameManager.isCompassJokerAvailable(), gameManager.isDiceJokerAvailable()) == 0 || pinSearchActive || shouldShowGoodBadOrFind) {
                        // A heat dialog is added only for a new level, outside search or load
                        // calls, and only once per level across sessions. lastDegreesLevel still
                        // moves to the new level even when no dialog is shown.
                        if (level != lastDegreesLevel) {
                            // Show the heat indicator once per degrees level
                            if (!pinSearchActive && !shouldShowGoodBadOrFind && !AdStatus.isHeatLevelShown(level)) {
                                AdStatus.setHeatLevelShown(level);
                                heatIndicatorDialog = HeatIndicatorDialog.newInstance(level, false, gameManager.getHighestLevel());
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.add(heatIndicatorDialog, "dialog_heat_indicator");
                                transaction.commit();
                            }

                            lastDegreesLevel = level;
                        }
                    } else {
                        showIncentive(IncentiveState.getIncentiveType(gameManager.getDroppedPins(), gameManager.getLevel(), gameManager.isCompassJokerAvailable(), gameManager.isDiceJokerAvailable()));
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // apply the animation to the view
            redBackground.startAnimation(redBackgroundAnim);

            // Analytics are recorded only on validation. If a bubble was shown, that is what gets
            // logged; otherwise the move is classed by direction and by degree band (≤30, ≤60,
            // above). Example: previous scale 0.5, new pin at 38° gives 0.404, which is a cooling
            // move in the middle band. An equal scale counts as warming.
            if (!shouldShowGoodBadOrFind) {
                if (shouldNotShowMsgApp) {
                    AnalyticsTracker.getInstance().onSpeechBubbleShown();
                } else {
                    // if getting farther from the answer
                    if (lastPinScale > newScale) {
                        if (currentPin.getDegrees() <= 30) {
                            AnalyticsTracker.getInstance().onCooledCold();
                        } else if (currentPin.getDegrees() <= 60) {
                            AnalyticsTracker.getInstance().onCooledWarm();
                        } else {
                            AnalyticsTracker.getInstance().onCooledHot();
                        }
                    } else { // if getting closer to the answer
                        if (currentPin.getDegrees() <= 30) {
                            AnalyticsTracker.getInstance().onWarmedCold();
                        } else if (currentPin.getDegrees() <= 60) {
                            AnalyticsTracker.getInstance().onWarmedWarm();
                        } else {
                            AnalyticsTracker.getInstance().onWarmedHot();
                        }
                    }
                }
            }

            didSetPositiveAlpha = true;
            // Stored after the direction comparison above, so that comparison always sees the
            // previous height.
            lastPinScale = newScale;
        }

        // With no pin, the bar collapses to zero height instantly (0 ms). The red and blue
        // backgrounds are made visible and the thermometer shows its start image.
        if (!didSetPositiveAlpha) {
            lastPinScale = 0;
            redBackgroundAnim = new ScaleAnimation(1.0f, 1.0f, (float)0, 0f, Animation.RELATIVE_TO_SELF, (float)0,
                    Animation.RELATIVE_TO_SELF, 1f);
            redBackgroundAnim.setDuration(0);
            redBackgroundAnim.setFillAfter(true);
            redBackgroundAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //if the red background is not visible
                    if (redBackground.getVisibility() != View.VISIBLE) {
                        redBackground.setVisibility(View.VISIBLE);
                        findViewById(R.id.bgBlue).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            redBackground.startAnimation(redBackgroundAnim);

            showThermometer(0);
        }
    }
    //endregion

    /**
     * method inflating first progression fragment
     */
    public void showProgressionFragment() {
        if (!AdStatus.isZoneCompleted(10)) {
            int levelNumber = gameManager.getLevel();
            if (levelNumber == 0) {
                levelNumber = gameManager.getHighestLevel() + 1;
            }

            ProgressionFragment fragment = ProgressionFragment.newInstance(levelNumber);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container,
                    fragment, "progression_fragment");
            transaction.commit();

            // This is posted on the shared handler, and onPause clears every message on it.
            // onResume reposts the removal if the fragment is still attached.
            handler.postDelayed(this::removeProgressionFragment, 2500);
        }
    }

    /**
     * Defers showProgressionFragment to onResumeFragments, which makes it usable from points where
     * a fragment transaction should not be committed right away.
     */
    public void setProgressionPending() {
        progressionPending = true;
    }

    /**
     * level finished
     */
    public void onLevelFinished() {
        //increment playerLevel
        int levelPreviously = gameManager.getLevel();
        gameManager.incrementLevel();

        endLevel();

        levelRunning = false;

        gameManager.saveProgress();

        // A zone completes when the new level is a nonzero multiple of 94, no higher than 10×94,
        // and that zone is not yet marked completed. Example: 188 → zone 2. 1034 is 94×11, so it
        // just starts the next level.
        if (gameManager.getLevel() != 0 && (gameManager.getLevel() % 94 == 0) && (gameManager.getLevel() / 94 <= 10) && !AdStatus.isZoneCompleted(gameManager.getLevel() / 94)) {
            AnalyticsUtils.logZoneCompleted(GameSoloActivity.this, levelPreviously);
            // call activity start challenge
            Intent intent = new Intent(this, StartChallengeSoloActivity.class);
            startActivity(intent);
            finish();
        } else {
            gameManager.startLevel();
        }
    }

    //region overrides/implements
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores four flags, binds views and defers the game start to the first global layout.
        // It creates the handler, shows the first tutorial if due, and starts the ad loads.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_solo);

        // These keys match those written in onSaveInstanceState, and each is read only if present,
        // so missing keys keep the field defaults.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("searchLastPinDropped")) {
                lastPinDropped = savedInstanceState.getBoolean("searchLastPinDropped");
            }

            if (savedInstanceState.containsKey("lastDegreesLevel")) {
                lastDegreesLevel = savedInstanceState.getInt("lastDegreesLevel");
            }

            if (savedInstanceState.containsKey("lastDegrees")) {
                lastDegrees = savedInstanceState.getInt("lastDegrees");
            }

            if (savedInstanceState.containsKey("loadInterstitialOnCreateDone")) {
                loadInterstitialDone = savedInstanceState.getBoolean("loadInterstitialOnCreateDone");
            }
        }

        zoneNameText = findViewById(R.id.targetZoneNameTextView);
        validateButton = findViewById(R.id.ib_validate);
        compassJokerButton = findViewById(R.id.ib_compass_joker);
        diceJokerButton = findViewById(R.id.ib_dice_joker);
        loadingSpinner = findViewById(R.id.loading_spinner);
        redBackground = findViewById(R.id.bgRed);
        thermometerImage = findViewById(R.id.thermometerIv);
        speechBubbleText = findViewById(R.id.tv_bulle);
        gameView = findViewById(R.id.gameView);
        gameView.setSvgViewCallbacks(svgViewCallbacks);
        pinsNumberText = findViewById(R.id.pinsNumberTopBar);
        bannerView = findViewById(R.id.banner_view);

        levelTransitionLayout = findViewById(R.id.layoutLevelTransition);
        ingameButtonsLayout = findViewById(R.id.layoutIngameButtons);
        continueImage = findViewById(R.id.continueTransition);
        topBarLayout = findViewById(R.id.topBarMenuGameSolo);
        playerLevelText = findViewById(R.id.playerLevelTransition);
        coinCountText = findViewById(R.id.numberCoinLevelTransition);
        rightAnswerText = findViewById(R.id.rightAnswerLevelTransition);

        // Jokers stay disabled until a touch, a dice suggestion or updateJokerButtons enables
        // those that are available.
        disableJokers();

        ViewAnimator.startPulse(continueImage, 1.1f);
        ViewAnimator.startPulse(findViewById(R.id.viewBackgroundMessageTransition), 1.1f);

        availableSpaceView = findViewById(R.id.available_space);
        if (availableSpaceView != null) {
            // The actual start of the level happens in onGlobalLayout, because the game area
            // cannot be sized before layout.
            availableSpaceView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // in onCreate, so every posted runnable touches views on the UI thread.
        handler = new Handler();

        showFirstTutorial();

        // Load interstitial
        if (!loadInterstitialDone) {
            loadInterstitial();
        }

        //Load MoPub banner view
        loadBanner();
        loadRewardedVideo();

        // init thermometer
        thermometerImage.setImageResource(R.drawable.ov_thermometre_cold_1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        loaderManager.destroyLoader(1);
        loaderManager.destroyLoader(2);
    }

    @Override
    public void onGlobalLayout() {
        gameAreaX = (int) availableSpaceView.getX();
        gameAreaY = (int) availableSpaceView.getY();
        gameAreaWidth = availableSpaceView.getWidth();
        gameAreaHeight = (int) ((availableSpaceView.getHeight() - getResources().getDimensionPixelSize(R.dimen.height_ads)) * 0.9f);

        // Must be set before startLevel, because onLevelLoaded returns without doing anything
        // while it is false.
        gameReady = true;

        gameManager.startLevel();

        // Removing the listener after the first pass keeps startLevel from running again on later
        // layouts.
        if (availableSpaceView != null) {
            availableSpaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        super.onInterstitialDismissed(interstitial);

        playedMillis = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // save state
        saveStateGame(true);

        DebugLog.log("GameSoloActivity", "onPause removeCallBacks");

        handler.removeCallbacks(shakeRunnable);
        handler.removeCallbacks(scaleRunnable);
        // Removes every pending runnable and message on the handler, including queued
        // progression-fragment removals and finish requests.
        handler.removeCallbacksAndMessages(null);

        playedMillis += System.currentTimeMillis() - lastResumeTime;
    }

    @Override
    protected void onResume() {
        super.onResume();

        handler.postDelayed(shakeRunnable, 10000);
        refreshViews();
        updateCoinCount();

        compassConfirmDialog = (ConfirmShowAnswerDialog) getSupportFragmentManager().findFragmentByTag("confirmationJokerCompass");
        if (compassConfirmDialog != null) {
            compassConfirmDialog.setListener(this);
        }

        diceConfirmDialog = (ConfirmShowAnswerDialog) getSupportFragmentManager().findFragmentByTag("confirmationJokerDice");
        if (diceConfirmDialog != null) {
            diceConfirmDialog.setListener(this);
        }

        notEnoughCoinsDialog = (NotEnoughCoinsDialog) getSupportFragmentManager().findFragmentByTag("notEnoughCoinsDialog");
        if (notEnoughCoinsDialog != null) {
            notEnoughCoinsDialog.setListener(this);
        }

        diceDialog = (DiceRollDialog) getSupportFragmentManager().findFragmentByTag("diceDialog");
        if (diceDialog != null) {
            diceDialog.setListener(this);
        }

        // A progression fragment restored or left attached across a pause gets a new removal
        // scheduled, since onPause cleared the old one.
        if (getSupportFragmentManager().findFragmentByTag("progression_fragment") != null) {
            handler.postDelayed(this::removeProgressionFragment, 2500);
        }

        // Starts a new play-time span that onPause or showInterstitialIfNeeded will add to
        // playedMillis.
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        super.onRewardedVideoCompleted(adUnitIds, reward);
        updateCoinCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        final String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";

        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);

        outState.putBoolean("searchLastPinDropped", lastPinDropped);
        outState.putInt("lastDegreesLevel", lastDegreesLevel);
        outState.putInt("lastDegrees", lastDegrees);
        outState.putBoolean("loadInterstitialOnCreateDone", loadInterstitialDone);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the in-game layout and finishes the level. It then shows an interstitial if enough
     * time has been played, and otherwise preloads one. The progression fragment appears only when
     * neither a tutorial nor an interstitial was shown.
     */
    public void goToNextLevel() {
        AnalyticsTracker.getInstance().onEvent(13);
        topBarLayout.setVisibility(View.VISIBLE);
        ingameButtonsLayout.setVisibility(View.VISIBLE);
        levelTransitionLayout.setVisibility(View.GONE);
        onLevelFinished();
        // This also folds the elapsed time into playedMillis and restarts the span, even when
        // nothing is shown.
        boolean monetizationDone = showInterstitialIfNeeded();
        if (!monetizationDone) {
            loadInterstitial();
        }
        if (!showTutorialIfNeeded() && !monetizationDone) {
            DebugLog.log("GameSoloActivity", "1 - displayProgressionFragment");
            showProgressionFragment();
        }

        // By this point onLevelFinished has incremented the level, so the log records the new
        // level.
        GameEventLogger.logLevelContinue(gameManager.getLevel());
    }

    /**
     * display first tutorial popup
     */
    public void showFirstTutorial() {
        if (!IncentiveState.isFirstTutorialShown() && gameManager.getLevel() == 0 && gameManager.getDroppedPins().size() == 0) {
            new TutorialDialog().showDialog(this, 5, true, this, "tutoGameDialog");
            IncentiveState.setFirstTutorialShown();
        }
    }

    /**
     * display seconds tutorial popup
     */
    public boolean showSecondTutorial() {
        if (!IncentiveState.isSecondTutorialShown() && IncentiveState.isFirstTutorialShown() && gameManager.getLevel() == 5) {
            if (gameManager.getDroppedPins().size() == 0) {
                new TutorialDialog().showDialog(this, 6, true, this, "tutoGameDialog");
                IncentiveState.setSecondTutorialShown();
                return true;
            }
            return false;
        }

        return showThirdTutorial();
    }

    /**
     * show third tutorial
     */
    public boolean showThirdTutorial() {
        if (!IncentiveState.isThirdTutorialShown() && IncentiveState.isFirstTutorialShown() && IncentiveState.isSecondTutorialShown() &&
                (gameManager.getLevel() == 7) && gameManager.getDroppedPins().size() == 0) {
            new TutorialDialog().showDialog(this, 7, true, this, "tutoGameDialog");
            IncentiveState.setThirdTutorialShown();
            return true;
        }
        return false;
    }

    @Override
    protected void onFinishRequested() {
        handler.post(() -> {
            finishWithResult();
        });
    }

    /**
     * Starts the second → third tutorial chain; the result tells goToNextLevel whether to skip the
     * progression fragment.
     */
    public boolean showTutorialIfNeeded() {
        boolean has_shown_tuto = showSecondTutorial();

        return has_shown_tuto;
    }

    @Override
    public GameManager.GameMode getGameMode() {
        return GameManager.GameMode.MODE_SOLO;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        super.onBannerLoaded(banner);
        if (bannerView != null && bannerView.getVisibility() != View.VISIBLE) {
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        super.onBannerFailed(banner, errorCode);
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }
    //endregion

    @Override
    public boolean onGameViewTouch(View v) {
        if(!super.onGameViewTouch(v)){
            if(AdStatus.isHintEnabled()) {
                speechBubbleText.setText(getString(R.string.speech_bubble_lbl_no_target));
                speechBubbleText.setTextColor(getResources().getColor(R.color.text_grey_2));
                showSpeechBubble();
            }
            return false;
        }
        Pin pin = gameManager.getCurrentPin();
        if (pin != null) {
            stopValidateAnimation();
            updateCoinCount();
            if (!gameManager.isCompassJokerAvailable()) {
                disableButton(compassJokerButton);
            } else {
                enableButton(compassJokerButton);
            }
            if (pin.getDegreesLevel() == 5 && !pin.isValidated()) {
                disableButton(validateButton);
                disableJokers();
            }
            return true;
        }

        return false;
    }

    @Override
    protected void validatePin() {
        Pin p5 = gameManager.getCurrentPin();
        AnalyticsTracker.getInstance().onPinValidated();
        if (p5 != null) {
            handlePinDrop(false, updateSpeechBubble(p5.getDegreesLevel(), p5.getDegrees()));
        } else {
            Toast.makeText(this, "Sorry. An error occurred. Please try again.", Toast.LENGTH_LONG).show();
            Bundle infos = new Bundle();
            if (gameManager != null) {
                infos.putInt("level", gameManager.getLevel());
            }
            infos.putInt("localization", GameState.getLocalizationId());

            finish();
        }
    }

    @Override
    protected void startValidateAnimation() {
        // Start pulsing the validate button
        handler.postDelayed(scaleRunnable, 5000);
    }

    @Override
    protected void onGameOver() {
        showGameOver();
    }

    /**
     * Picks the bubble text from the level and the change since the last pin, and returns whether
     * a bubble was shown. Example: level 2, last 40, now 33 gives −7 ≤ −6, "you cooled". At level
     * 3 a diff of 2 gives "always hot". At level 4 any rise gives "burning". Level 1 always shows
     * "cold".
     */
    protected boolean updateSpeechBubble(int level, int currentDegrees) {
        // Shows only when no incentive is due, the degrees level was already reached and the pin is not the found one
        boolean speechBubbleShown = IncentiveState.getIncentiveType(gameManager.getDroppedPins(), gameManager.getLevel(), gameManager.isCompassJokerAvailable(), gameManager.isDiceJokerAvailable()) == 0 && (level == lastDegreesLevel || AdStatus.isHeatLevelShown(level)) && level != 5;

        if (speechBubbleShown) {
            // Level 0 matches no case, so if the condition above holds the bubble appears with
            // whatever text and colour it last had.
            switch (level) {
                case 1:
                    speechBubbleText.setText(getString(R.string.speech_bubble_lbl_always_cold));
                    speechBubbleText.setTextColor(getResources().getColor(R.color.blue_cold));

                    break;
                case 2:
                    // show speech bubble
                    int difSmall = currentDegrees - lastDegrees;
                    if (Math.abs(difSmall) < 6) {
                        speechBubbleText.setText(getString(R.string.speech_bubble_lbl_always_warm));
                    } else if (difSmall <= -6) {
                        speechBubbleText.setText(getString(R.string.speech_bubble_lbl_you_cooled));
                    } else if (difSmall >= 6) {
                        speechBubbleText.setText(getString(R.string.speech_bubble_lbl_getting_warmer));
                    }

                    speechBubbleText.setTextColor(getResources().getColor(R.color.yellow_warm));
                    break;

                case 3:
                    int dif = currentDegrees - lastDegrees;
                    if (Math.abs(dif) < 3) {
                        speechBubbleText.setText(getString(R.string.speech_bubble_lbl_always_hot));
                    } else if (dif <= -3) {
                        speechBubbleText.setText(getString(R.string.speech_bubble_lbl_you_cooled));
                    } else if (dif >= 3) {
                        speechBubbleText.setText(getString(R.string.speech_bubble_lbl_getting_warmer));
                    }
                    speechBubbleText.setTextColor(getResources().getColor(R.color.orange_hot));
                    break;
                case 4:
                    int diff = currentDegrees - lastDegrees;
                    if (diff == 0) {
                        speechBubbleText.setText(getString(R.string.speech_bubble_lbl_always_burning));
                    } else if (diff > 0) {
                        speechBubbleText.setText(getString(R.string.speech_bubble_lbl_you_are_burning));
                    } else {
                        speechBubbleText.setText(getString(R.string.speech_bubble_lbl_you_cooled));
                    }
                    speechBubbleText.setTextColor(getResources().getColor(R.color.red_burning));
                    break;
            }
            showSpeechBubble();
        }

        // Updates last degrees with current degrees
        lastDegrees = currentDegrees;
        return speechBubbleShown;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if (progressionPending) {
            progressionPending = false;
            showProgressionFragment();
        }
    }

    @Override
    protected void saveStateGame(boolean pause) {
        DebugLog.log("GameSoloActivity", "saveStateGame");

        ContentValues values;
        if (!pause) {
            values = new ContentValues(3);
        } else {
            values = new ContentValues(2);
        }
        values.put("idLocalization", GameState.getLocalizationId());

        if (!pause) {
            values.put("level", gameManager.getLevel());
            values.put("gameSave", "");
        } else {
            String save = gameManager.serialize();
            // A null or empty serialization leaves the gameSave column out of the update.
            if (save != null && !save.equals("") && save.length() > 0) {
                values.put("gameSave", save);
                DebugLog.log("GameSoloActivity", "saveStateGame : " + save);
            }
        }

        // Save the progression through the content provider
        getContentResolver().update(Uri.parse(GameProvider.URI + "/levelProgressionSaveInsertOrUpdate"), values, "idLocalization = ?", new String[]{String.valueOf(GameState.getLocalizationId())});
    }

    @Override
    protected boolean showInterstitialIfNeeded() {
        long currentTimeMillis = System.currentTimeMillis();
        playedMillis += currentTimeMillis - lastResumeTime;
        lastResumeTime = currentTimeMillis;

        boolean isMandatory = false;
        if (isInterstitialReady() && playedMillis >= timeLimitMillis) {
            interstitial.show();
            isMandatory = true;
        }
        return isMandatory;
    }

    /**
     * Used at creation, on level load and when a level-5 pin is placed; updateJokerButtons is the
     * counterpart that re-enables available jokers.
     */
    protected void disableJokers() {
        disableButton(compassJokerButton);
        disableButton(diceJokerButton);
    }

    @Override
    public boolean jokerDiceOnClick(View view) {
        // Display alert & log analytics
        AnalyticsTracker.getInstance().onJokerClicked();

        if (IncentiveState.isDiceIncentiveActive()) {
            showDiceIncentive();
        } else if (gameManager.isDiceJokerAvailable()) {
            diceConfirmDialog = (ConfirmShowAnswerDialog) getSupportFragmentManager().findFragmentByTag("confirmationJokerDice");
            if (diceConfirmDialog == null) {
                diceConfirmDialog = ConfirmShowAnswerDialog.newInstance(getString(R.string.game_solo_lbl_joker_dice_confirm_msg), 80, this);
                diceConfirmDialog.show(getSupportFragmentManager(), "confirmationJokerDice");
            }
        }

        return true;
    }

    @Override
    public void jokerCompassOnClick(View v) {
        AnalyticsTracker.getInstance().onJokerClicked();

        if (IncentiveState.isCompassIncentiveActive()) {
            showCompassIncentive();
        } else if (gameManager.isCompassJokerAvailable()) {
            compassConfirmDialog = ConfirmShowAnswerDialog.newInstance(getString(R.string.game_solo_lbl_joker_compas_confirm_msg), 60, this);
            compassConfirmDialog.show(getSupportFragmentManager(), "confirmationJokerCompass");
        }
    }

    @Override
    protected void showZoneName(String pOpponentPseudo) {
        // display zone name
        if (zoneNameText.getVisibility() != View.VISIBLE) {
            zoneNameText.setVisibility(View.VISIBLE);
        }
        zoneNameText.setText(getString(R.string.common_lbl_level, gameManager.getLevel()) + "  " + gameManager.getZoneName(this));
    }

    @Override
    public void finish() {
        AnalyticsUtils.logGameExit(this);
        super.finish();
    }

    @Override
    protected void updateJokerButtons() {
        if (!gameManager.isCompassJokerAvailable()) {
            disableButton(compassJokerButton);
        } else {
            enableButton(compassJokerButton);
        }
        if (!gameManager.isDiceJokerAvailable()) {
            disableButton(diceJokerButton);
        } else {
            enableButton(diceJokerButton);
        }
    }

    @Override
    protected void onLevelLoaded() {
        if (gameReady) {
            disableJokers();
            super.onLevelLoaded();
            handlePinDrop(true, false);
        }
    }

    @Override
    protected void validateJokerDiceSuggestion(Pin pin) {
        if (AdStatus.isHintEnabled()) {
            AnalyticsTracker.getInstance().onDiceSuggestionWithHint();
        } else {
            AnalyticsTracker.getInstance().onDiceSuggestionWithoutHint();
        }
        DebugLog.log("DICE_", "passe validateJokerDiceSuggestion");
        gameManager.validateDiceSuggestion(this, pin);

        stopValidateAnimation();

        updateCoinCount();

        if (!gameManager.isCompassJokerAvailable()) {
            disableButton(compassJokerButton);
        } else {
            enableButton(compassJokerButton);
        }
    }

    @Override
    public void onSearchStateChanged(int newState) {
        // call super method
        super.onSearchStateChanged(newState);

        if (newState != 5) {
            // start shaking the dice or the compass to encourage the use of jokers
            nextShakeLeft = true;
            handler.removeCallbacks(shakeRunnable);
            handler.postDelayed(shakeRunnable, 2000);
        } else {
            // level finished
            endLevel();
            levelRunning = false;
            gameManager.startLevel();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (!loaderGate.shouldHandle(loader.getId(), true, false)) {
            return;
        }

        // Unknown loader ids throw, matching onCreateLoader, which creates only ids 1 and 2.
        switch (loader.getId()) {
            case 2:
                gameManager.loadLevelFromCursor(cursor, saveState);
                return;

            case 1:
                int localizationId = 0;
                if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    localizationId = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
                    saveState = cursor.getString(cursor.getColumnIndexOrThrow("gameSave"));
                }

                Bundle args = new Bundle();
                args.putInt("numLevel", localizationId);
                LoaderManager.getInstance(GameSoloActivity.this).initLoader(2, args, this);
                return;

            default:
                throw new UnsupportedOperationException("loaderID unknown");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader curLoader;
        switch (id) {
            case 1: {
                Uri uri = Uri.parse(GameProvider.URI + "/levelProgressionSaveGet");
                curLoader = new CursorLoader(this, uri, null, null, null, null);
                break;
            }

            case 2: {
                int levelNumber = 0;
                if (args.containsKey("numLevel")) {
                    levelNumber = args.getInt("numLevel");
                }

                Uri uri = Uri.parse(GameProvider.URI + "/levelGetSolo");
                curLoader = new CursorLoader(this, uri, null, null, new String[]{String.valueOf(GameState.getLocalizationId()), String.valueOf(levelNumber)},
                        null);
                break;
            }

            default:
                throw new UnsupportedOperationException("loaderID unknown");
        }
        loaderGate.setState(id, true);
        return curLoader;
    }

    @Override
    public void onDialogConfirmed(String tag) {
        if (tag.equals("confirmationJokerCompass")) {
            if (compassConfirmDialog != null) {
                compassConfirmDialog.dismissAllowingStateLoss();
                if (AdStatus.spendCoins(60)) { // if enough coins
                    useCompassJoker(false);
                    onJokerUsed();
                    if (!gameManager.isCompassJokerAvailable()) {
                        disableButton(compassJokerButton);
                    } else {
                        enableButton(compassJokerButton);
                    }
                } else {
                    showNotEnoughCoinsDialog();
                }
            }
        } else if (tag.equals("confirmationJokerDice")) {
            if (diceConfirmDialog != null) {
                diceConfirmDialog.dismissAllowingStateLoss();
                if (AdStatus.spendCoins(80)) {
                    useDiceJoker(false);
                    onJokerUsed();
                } else {
                    showNotEnoughCoinsDialog();
                }
            }
        } else if (tag.equals("notEnoughCoinsDialog")) {
            if (notEnoughCoinsDialog != null) {
                notEnoughCoinsDialog.dismissAllowingStateLoss();
                openShop();
            }
        }
    }

    @Override
    public void onDialogDismissed(String tag) {
        if (tag.equals("confirmationJokerCompass")) {
            if (compassConfirmDialog != null) {
                compassConfirmDialog.dismissAllowingStateLoss();
            }
        } else if (tag.equals("confirmationJokerDice")) {
            if (diceConfirmDialog != null) {
                diceConfirmDialog.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    protected void loadBanner() {
        if (bannerView != null && !AdStatus.isAdFree()) {
            bannerView.setAdUnitId(getString(R.string.mopub_banner_id));
            bannerView.setBannerAdListener(this);
            bannerView.loadAd();
        }
    }

    @Override
    public void updateCoinCount() {
        pinsNumberText.setText(String.valueOf(AdStatus.getCoinCount()));
    }

    /**
     * Maps incentive types to dialogs: 4 and 7 to dice, 3 and 6 to compass, 2 to degrees, 5 to
     * share. Any other value, including 0, shows nothing.
     */
    public void showIncentive(int incentiveType) {
        switch (incentiveType) {
            case 4:
            case 7:
                showDiceIncentive();
                break;

            case 3:
            case 6:
                showCompassIncentive();
                break;

            case 2:
                showDegreesIncentive();
                break;

            case 5:
                showShareIncentive();
                break;
        }
    }

    /**
     * The dialog is optional while a dice incentive is active. The current level is recorded as
     * the last incentive level, unless the activity is already finishing.
     */
    public void showDiceIncentive() {
        if (!isFinishing()) {
            boolean isOptional = IncentiveState.isDiceIncentiveActive();
            new TutorialDialog().showDialog(this, 1, isOptional, this, "incentiveDiceDialog");

            IncentiveState.setLastIncentiveLevel(gameManager.getLevel());
        }
    }

    /**
     * Same pattern as the dice incentive, for the compass.
     */
    public void showCompassIncentive() {
        if (!isFinishing()) {
            boolean isOptional = IncentiveState.isCompassIncentiveActive();
            new TutorialDialog().showDialog(this, 2, isOptional, this, "incentiveCompassDialog");

            IncentiveState.setLastIncentiveLevel(gameManager.getLevel());
        }
    }

    /**
     * Shown only if the dropped pins call for it and the activity is not finishing. It stays
     * optional until the degrees incentive has been used once, and the log records which kind was
     * shown.
     */
    public void showDegreesIncentive() {
        if (IncentiveState.shouldShowDegreesIncentive(gameManager.getDroppedPins()) && !isFinishing()) {
            boolean isOptional = !IncentiveState.isDegreesIncentiveUsed();
            new TutorialDialog().showDialog(this, 3, isOptional, this, "incentiveDegreesDialog");

            IncentiveState.setLastIncentiveLevel(gameManager.getLevel());

            if (IncentiveState.isDegreesIncentiveUsed()) {
                GameEventLogger.logDegreesIncentiveMandatory();
            } else {
                GameEventLogger.logDegreesIncentiveOptional();
            }
        }
    }

    /**
     * Always optional and not gated on finishing; it records the level like the other incentives.
     */
    public void showShareIncentive() {
        new TutorialDialog().showDialog(this, 4, true, this, "incentiveShareDialog");
        IncentiveState.setLastIncentiveLevel(gameManager.getLevel());
    }

    @Override
    public void onDialogRewarded(String tag) {
        if ("incentiveDiceDialog".equalsIgnoreCase(tag)) {
            if (IncentiveState.isDiceIncentiveActive()) {
                IncentiveState.consumeDiceIncentive();
                useDiceJoker(true);
                onJokerUsed();
            }
        } else if ("incentiveCompassDialog".equalsIgnoreCase(tag)) {
            if (IncentiveState.isCompassIncentiveActive()) {
                IncentiveState.consumeCompassIncentive();
                useCompassJoker(true);
                onJokerUsed();
            }
        } else if ("incentiveDegreesDialog".equalsIgnoreCase(tag)) {
            if (!IncentiveState.isDegreesIncentiveUsed()) {
                IncentiveState.consumeDegreesIncentive();
                gameView.showDegrees();
                GameEventLogger.logDegreesIncentiveRewarded();
                onJokerUsed();
            }
        } else if ("tutoGameDialog".equalsIgnoreCase(tag)) {
            // A tutorial reward leads to the progression fragment only after the second tutorial
            // has been shown.
            if (IncentiveState.isSecondTutorialShown()) {
                DebugLog.log("GameSoloActivity", "3 - displayProgressionFragment");
                showProgressionFragment();
            }
        } else if ("incentiveOneShotDialog".equalsIgnoreCase(tag)) {
            DebugLog.log("GameSoloActivity", "4 - displayProgressionFragment");
            showProgressionFragment();
        }
    }

    @Override
    public void onDialogSkipped(String tag) {
        if ("incentiveDiceDialog".equalsIgnoreCase(tag)) {
            if (IncentiveState.isDiceIncentiveActive()) {
                onIncentiveDeclined(tag, "Joker2");
            } else {
                jokerDiceOnClick(null);
                onJokerUsed();
            }
        } else if ("incentiveCompassDialog".equalsIgnoreCase(tag)) {
            if (IncentiveState.isCompassIncentiveActive()) {
                onIncentiveDeclined(tag, "Joker1");
                if ("incentiveDegreesDialog".equalsIgnoreCase(tag)) {
                    GameEventLogger.logDegreesIncentiveSkipped();
                }
            } else {
                jokerCompassOnClick(null);
                onJokerUsed();
            }
        } else if ("incentiveDegreesDialog".equalsIgnoreCase(tag)) {
            onIncentiveDeclined(tag, "FailSeries");
            if ("incentiveDegreesDialog".equalsIgnoreCase(tag)) {
                GameEventLogger.logDegreesIncentiveSkipped();
            }
        } else if ("incentiveShareDialog".equalsIgnoreCase(tag)) {
            ShareHelper.share(GameSoloActivity.this, gameManager.getCurrentLevel().getName(), gameManager.getZoneName(this));
        } else if ("incentiveOneShotDialog".equalsIgnoreCase(tag)) {
            onIncentiveDeclined(tag, "OneShotSeries");
        }
    }

    /**
     * method removing first progression fragment
     */
    public void removeProgressionFragment() {
        ProgressionFragment fragment = (ProgressionFragment) getSupportFragmentManager().findFragmentByTag("progression_fragment");
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }
}
