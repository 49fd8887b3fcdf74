/*
 * Runs a single-player round. After the first layout it measures the free space for the game view,
 * then asks the game manager for figures. Each validated pin animates a thermometer and leads to
 * one of four things: a level-done dialog, an incentive dialog, a one-time heat dialog or a speech
 * bubble. Compass and dice jokers are paid in coins or tried for free. Progress is read through
 * two chained loaders (the save row, then the level's figures) and written to the content provider
 * and cloud save on pause. A Handler shakes the joker and validate buttons and dismisses the
 * progression screen; dialogs are found again by tag in onResume so that re-created ones report
 * button presses here.
 */
package com.lorrolio.degrees.app;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrolio.degrees.app.customview.GameView;
import com.lorrolio.degrees.app.customview.TitleZoneSvgView;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.dialog.ConfirmationJokerDialog;
import com.lorrolio.degrees.app.dialog.DiceDialog;
import com.lorrolio.degrees.app.dialog.EndSoloDialog;
import com.lorrolio.degrees.app.dialog.GeneralDialog;
import com.lorrolio.degrees.app.dialog.HeatIndicatorDialog;
import com.lorrolio.degrees.app.dialog.IncentiveDialog;
import com.lorrolio.degrees.app.dialog.LevelDoneDialog;
import com.lorrolio.degrees.app.fragment.ProgressionFragment;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.IncentiveGameManager;
import com.lorrolio.degrees.app.model.LogManager;
import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.StatsManager;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.model.geometry.Point;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Locale;

/**
 * Receives button callbacks from the confirmation, not-enough-coins, dice, incentive, tutorial,
 * level-done and end-of-solo dialogs, each told apart by the fragment tag it was shown with.
 */
public class GameSoloActivity extends GameActivity  implements  GeneralDialog.ButtonDialogCallback,
                                                        DiceDialog.DiceDialogSvgViewCallbacks,
                                                        IncentiveDialog.ButtonIncentiveGameDialogCallback,
                                                        LevelDoneDialog.ButtonLevelDoneDialogCallback,
                                                        EndSoloDialog.EndSoloButtonDialogCallback{
    protected final static String TAG = "GameSoloActivity";

    private LevelDoneDialog levelDoneDialog;
    /**
     * Fragment tags identify each dialog both when showing it and when finding it again after
     * recreation; the callback methods also compare the incoming tag against these strings.
     */
    private static final String TAG_DIALOG_CONFIRM_JOKER_COMPASS = "confirmationJokerCompass";
    private static final String TAG_DIALOG_CONFIRM_JOKER_DICE = "confirmationJokerDice";
    private static final String TAG_DIALOG_NOT_ENOUGH_COINS = "notEnoughCoinsDialog";
	public static final String TAG_DIALOG_DICE = "diceDialog";
	public static final String TAG_DIALOG_INCENTIVE_DICE = "incentiveDiceDialog";
	public static final String TAG_DIALOG_INCENTIVE_COMPASS = "incentiveCompassDialog";
	public static final String TAG_DIALOG_INCENTIVE_DEGREES = "incentiveDegreesDialog";
	public static final String TAG_DIALOG_TUTO_GAME = "tutoGameDialog";
    public static final String TAG_DIALOG_INCENTIVE_SHARE = "incentiveShareDialog";
    public static final String TAG_DIALOG_INCENTIVE_ONE_SHOT = "incentiveOneShotDialog";
    private static final String TAG_DIALOG_LEVEL_DONE = "levelDoneDialog";
    public static final String TAG_DIALOG_END_SOLO = "endSoloDialog";
    private static final String TAG_DIALOG_HEAT_INDICATOR = "dialog_heat_indicator";
    // Views
	private TitleZoneSvgView targetZoneNameTextView;
	private Button validateBtn;
	private ImageButton jokerCompassBtn;
	private ImageButton jokerDiceBtn;
    private View bgRedMercure;
    private ImageView thermometerIv;
    private TextView bulleTv;
    private TextView pinsTextView;
    private GeneralDialog		notEnoughCoinsDialog;
    private ConfirmationJokerDialog confirmJokerCompassUsedDialog;
    private ConfirmationJokerDialog confirmJokerDiceUsedDialog;
	private DiceDialog diceDialog;
	private IncentiveDialog incentiveDialog;

    private View rootView;

    private EndSoloDialog endSoloDialog;

	// Handler : call animation on validate button after few seconds if the user doesn't do anything
	private Handler mHandler;
    /**
     * Milliseconds between two joker shakes; also the first delay after onResume.
     */
    private final int DELAY_SHAKE_JOKER = 10000;
	/**
	 * Only used divided by four, so the validate button starts shaking 5000 ms after a target is
	 * dropped.
	 */
	private final int DELAY_SHOW_INCENTIVE = 20000;
	
	/**
	 * Stays false until onGlobalLayout has computed the game view area; showFigure does nothing
	 * before that, so a figure is never drawn with unset sizes.
	 */
	private boolean measureIsSet = false;

    /**
     * Chooses which joker the next shake targets: true means the compass, false the dice. The
     * shake runnable flips it after each shake, so the two buttons alternate.
     */
    private boolean shakeJokerCompass = false;

    /**
     * False only before the first thermometer update. That first update reads the nearest pin
     * instead of the last validated one, then sets the flag. It is saved in the instance state, so
     * a recreated activity goes straight to the last validated pin.
     */
    private boolean searchLastPinDropped = false;
    /**
     * Vertical scale (0 to 1) the mercury was left at, used as the start of the next mercury
     * animation so it grows or shrinks from where it is.
     */
    private float oldPercentThermometer;
    /**
     * Heat level of the last pin that went through the heat-dialog branch. A heat dialog appears
     * only when the level changes, and showBubble compares against it. It is reset to 0 when a
     * level is completed.
     */
    private int lastDegreesLevel = 0;
    /**
     * Degrees of the previously validated pin; showBubble subtracts it from the new value to pick
     * "warmer", "cooled" or "still" messages.
     */
    private int lastDegrees = 0;
    /**
     * True while the thermometer shows the nearest pin on the first update; it keeps that update
     * from opening incentive or heat dialogs.
     */
    boolean isNearestPin = false;

    /**
     * One flag per heat level 1 to 4, so each level's heat dialog opens at most once per figure.
     * All four are cleared when a figure is found or the player continues to the next level.
     */
    private boolean heatIndicatorLvl1AlreadyShow = false;
    private boolean heatIndicatorLvl2AlreadyShow = false;
    private boolean heatIndicatorLvl3AlreadyShow = false;
    private boolean heatIndicatorLvl4AlreadyShow = false;

    /**
     * Persisted across recreation so the interstitial ad is loaded only once per activity
     * lifetime, not again after a rotation.
     */
    private boolean loadInterstitialOnCreateDone = false;

    /**
     * Serialized game read from the save row by loader 1 and handed to the game manager when
     * loader 2 delivers the level's figures.
     */
    private String gameSaveInDB;

    /**
     * Shakes one joker button every DELAY_SHAKE_JOKER ms by reposting itself; it keeps running
     * until onPause removes it.
     */
    Runnable shakeJokerRunnable = new Runnable() {
		public void run() {
	        // create scale animation
            AnimationSet set = new AnimationSet(true);
            // Each shake combines a fast rocking rotation and a small upward hop, applied together
            // to whichever joker button is chosen below.
            set.setFillEnabled(true);

            // shake
            RotateAnimation rotateAnim = new RotateAnimation(
                    -10.0f,
                    10.0f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setRepeatCount(10); //nb de fois
            rotateAnim.setRepeatMode(Animation.REVERSE);
            rotateAnim.setDuration(50);

            set.addAnimation(rotateAnim);
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -0.1f

            ); //up
            translateAnimation.setRepeatCount(5); //nb de fois
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.setDuration(100);
            set.addAnimation(translateAnimation);


            // If the joker due to shake can't be used but the other can, the turn is switched. For
            // example, with shakeJokerCompass true, compass unusable and dice usable, the flag
            // becomes false, so the dice shakes and the flag is set back to true.
            if (shakeJokerCompass && !mGameManager.canUseJokerCompass() && mGameManager.canUseJokerDice()){
                shakeJokerCompass = false;
            }else if (!shakeJokerCompass && !mGameManager.canUseJokerDice() && mGameManager.canUseJokerCompass()){
                shakeJokerCompass = true;
            }

            // When neither joker can be used nothing shakes, but the runnable still reposts so
            // shaking resumes once a joker becomes usable.
            if (mGameManager.canUseJokerCompass() || mGameManager.canUseJokerDice()) {
                if (shakeJokerCompass) {
                    shakeJokerCompass = false;

                    SoundManager.getInstance().playIngameShakeJoker();
                    jokerCompassBtn.startAnimation(set);
                } else {
                    shakeJokerCompass = true;

                    SoundManager.getInstance().playIngameShakeJoker();
                    jokerDiceBtn.startAnimation(set);
                }
            }

			// Reposting from inside run keeps the cycle going; removing this would make the jokers
			// shake only once.
			mHandler.postDelayed(shakeJokerRunnable, DELAY_SHAKE_JOKER);
		}
	};
	
	/**
	 * Pulses the validate button (scale down to 0.8 and back) every 5 seconds until
	 * stopValidateBtnAnimation removes it after a validation.
	 */
	Runnable shakeValidateBtnRunnable = new Runnable() {
		public void run() {
	        // create scale animation
			ScaleAnimation scaleAnimation = new ScaleAnimation(
                    1.0f, 0.8f, // horizontal scale froms and tos, respectively
                    1.0f, 0.8f, // vertical scale froms and tos, respectively
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            ); // pivot point values

	        // set properties
	        scaleAnimation.setRepeatCount(5); //nb de fois
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setDuration(300);
            
            validateBtn.startAnimation(scaleAnimation);
			mHandler.postDelayed(shakeValidateBtnRunnable, 5000);
		}
	};

	/**
	 * Posts nothing by itself; running it opens the dice incentive dialog through
	 * showIncentiveDiceJoker.
	 */
	Runnable showDiceIncentiveRunnable = new Runnable() {
		public void run() {
			showIncentiveDiceJoker();
		}
	};

    /**
     * Posted by endGame so the activity ends with result code 3 after the current message has
     * finished, not in the middle of the game manager's call.
     */
    private Runnable showEndSoloDialogRunnable = new Runnable() {
        @Override
        public void run() {
            setResult(3);
            finish();
    }
    };

    /**
     * Restores the thermometer and ad flags, binds views, defers all size-dependent setup to
     * onGlobalLayout, and may show the first tutorial.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_solo);

        // Only the four keys written in onSaveInstanceState are read back; each is checked first,
        // so a missing key keeps the field's default.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("searchLastPinDropped")){
                searchLastPinDropped = savedInstanceState.getBoolean("searchLastPinDropped");
            }
            if (savedInstanceState.containsKey("lastDegreesLevel")){
                lastDegreesLevel = savedInstanceState.getInt("lastDegreesLevel");
            }
            if (savedInstanceState.containsKey("lastDegrees")){
                lastDegrees = savedInstanceState.getInt("lastDegrees");
            }
            if (savedInstanceState.containsKey("loadInterstitialOnCreateDone")){
                loadInterstitialOnCreateDone = savedInstanceState.getBoolean("loadInterstitialOnCreateDone");
            }
        }

		targetZoneNameTextView = (TitleZoneSvgView) findViewById(R.id.targetZoneNameTextView);
		validateBtn = (Button) findViewById(R.id.ib_validate);
		jokerCompassBtn = (ImageButton) findViewById(R.id.ib_compass_joker);
		jokerDiceBtn  = (ImageButton) findViewById(R.id.ib_dice_joker);
        mLoadingView = (View) findViewById(R.id.loading_spinner);
        bgRedMercure = findViewById(R.id.bgRed);
        thermometerIv = (ImageView) findViewById(R.id.thermometerIv);
        bulleTv = (TextView)  findViewById(R.id.tv_bulle);
        // Init the SVG View
		gameView = (GameView) findViewById(R.id.gameView);
        gameView.setSvgViewCallbacks(mSvgCallback);

		// Init the player coins and pins
        mCoinsTv = (TextView) findViewById(R.id.tv_coins);
		pinsTextView = (TextView) findViewById(R.id.tv_pins);

        rootView =  findViewById(R.id.rootView);
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // The activity itself is the layout listener: onGlobalLayout runs once the views have real
        // positions, and only then is the first figure requested.
        vto.addOnGlobalLayoutListener(this);

        mHandler = new Handler();

        // Always called with false here, the same argument showPinsShopDialog passes.
        showNoPinDialog(false);
        showGameTutorial1();

        // Guarded by the persisted flag, so an activity recreated after a configuration change
        // doesn't load a second interstitial.
        if (!loadInterstitialOnCreateDone) {
            loadInterstitial();
            loadInterstitialOnCreateDone = true;
        }
	}

	
	/**
	 * Restarts the joker shake and reconnects callbacks to dialogs that the fragment manager
	 * restored, because onPause cleared all Handler messages.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Shake the Joker View Runnable
		// Start after 10sec
        mHandler.postDelayed(shakeJokerRunnable, DELAY_SHAKE_JOKER);
        // A progression screen still shown after a pause gets its dismissal posted again.
        if (getSupportFragmentManager().findFragmentByTag("progression_fragment") != null) {
            // The 2.5 s dismissal posted in displayProgressionFragment was dropped by
            // removeCallbacksAndMessages in onPause, so it is posted again here.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    dismissProgressionFragment();
                }
            }, 2500);
        }

        // Coin and pin totals may have changed while paused (for example in a store screen), so
        // both counters are refreshed.
        updateCoins();
        updatePinsCounter();

		// Each dialog still attached under its tag gets this activity as its callback again;
		// without this, button presses in a restored dialog would reach no listener.
		confirmJokerCompassUsedDialog = (ConfirmationJokerDialog)
                getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_CONFIRM_JOKER_COMPASS);
		if (confirmJokerCompassUsedDialog != null) {
			confirmJokerCompassUsedDialog.setButtonDialogCallback(this);
		}
		confirmJokerDiceUsedDialog = (ConfirmationJokerDialog)
                getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_CONFIRM_JOKER_DICE);
		if (confirmJokerDiceUsedDialog != null) {
			confirmJokerDiceUsedDialog.setButtonDialogCallback(this);
		}
		notEnoughCoinsDialog = (GeneralDialog)
                getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_NOT_ENOUGH_COINS);
		if (notEnoughCoinsDialog != null) {
			notEnoughCoinsDialog.setButtonDialogCallback(this);
		}
        levelDoneDialog = (LevelDoneDialog)
                getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_LEVEL_DONE);
        if (levelDoneDialog != null){
            levelDoneDialog.setButtonLevelDoneDialogCallback(this);
        }
        endSoloDialog = (EndSoloDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_END_SOLO);
        if (endSoloDialog != null){
            endSoloDialog.setEndSoloButtonDialogCallback(this);
        }
        diceDialog = (DiceDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_DICE);
		if (diceDialog != null) {
			diceDialog.setDialogSvgViewCallbacks(this);
		}
		// Every incentive and tutorial dialog shares the single incentiveDialog field, so the tags
		// are tried in a fixed order and the first one found is kept.
		incentiveDialog = (IncentiveDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_INCENTIVE_DICE);
		if (incentiveDialog == null){
            incentiveDialog = (IncentiveDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_INCENTIVE_COMPASS);
        }
		if (incentiveDialog == null){
            incentiveDialog = (IncentiveDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_INCENTIVE_DEGREES);
        }
		if (incentiveDialog == null){
            incentiveDialog = (IncentiveDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_TUTO_GAME);
        }
        if (incentiveDialog == null){
            incentiveDialog = (IncentiveDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_INCENTIVE_SHARE);
        }
        if (incentiveDialog == null){
            incentiveDialog = (IncentiveDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_INCENTIVE_ONE_SHOT);
        }
        if (incentiveDialog != null) {
            incentiveDialog.setButtonIncentiveGameDialogCallback(this);
        }
	}

    /**
     * Tears down both loaders (save row and level figures) and sends the game log.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(1);
        getSupportLoaderManager().destroyLoader(2);
        LogManager.sendLogGame();
    }


	/**
	 * Saves the serialized game (isOnStop true) before stopping all timed work.
	 */
	@Override
	protected void onPause() {
		super.onPause();
        saveStateGame(true);

		MyLog.d(TAG, "onPause removeCallBacks");
		mHandler.removeCallbacks(shakeJokerRunnable);
		mHandler.removeCallbacks(shakeValidateBtnRunnable);
        // This also drops the pending progression dismissal and end-of-game runnables. onResume
        // restarts the joker shake and the progression dismissal.
        mHandler.removeCallbacksAndMessages(null);
	}

	@Override
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	public void onGlobalLayout() {
		// Computes the rectangle left for the game view: in portrait, the full screen width
		// between the title's bottom and the jokers' top; in landscape, between the thermometer's
		// right edge and the validate frame's left edge, under the target zone.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Get the information to set the svgView correctly (Only PORTRAIT)
			View jokerLayout = findViewById(R.id.ll_jokers);
            // If a needed view isn't laid out yet, the method returns before removing itself, so
            // it runs again on the next layout pass.
            if (jokerLayout == null || targetZoneNameTextView == null){
                return;
            }

			// Example: with the title ending at y = 180 and the jokers starting at y = 1500, the
			// view gets 1320 px of height and starts at y = 180.
			svgHeightAvailable = jokerLayout.getTop() - targetZoneNameTextView.getBottom();
			svgWidthAvailable = widthScreen;
			initSvgPositionX = 0;
			initSvgPositionY = targetZoneNameTextView.getBottom();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View targetZone = findViewById(R.id.fl_targetZone);
            View counterView = findViewById(R.id.ll_counter);
			View validateFrameLayout = findViewById(R.id.validateFrameLayout);

            if (counterView == null || targetZone == null || validateFrameLayout == null){
                return;
            }

            svgHeightAvailable = counterView.getTop() - targetZone.getBottom();
            svgWidthAvailable = validateFrameLayout.getLeft() - thermometerIv.getRight();
            initSvgPositionX = thermometerIv.getRight();
            initSvgPositionY = targetZone.getBottom();
		}

		ViewTreeObserver obs = rootView.getViewTreeObserver();
		// The listener must be removed so later layout passes don't recompute sizes and request
		// another figure; the older method name is used before API 16.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			obs.removeOnGlobalLayoutListener(this);
		} else {
			obs.removeGlobalOnLayoutListener(this);
		}

		// Set the measure is done
		measureIsSet = true;
		// Show the new Figure
		mGameManager.nextFigure();
	}

    /**
     * Saves the four fields that onCreate reads back; the fixed key/value pair is written first,
     * always.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        outState.putBoolean("searchLastPinDropped", searchLastPinDropped);
        outState.putInt("lastDegreesLevel", lastDegreesLevel);
        outState.putInt("lastDegrees", lastDegrees);
        outState.putBoolean("loadInterstitialOnCreateDone", loadInterstitialOnCreateDone);

        super.onSaveInstanceState(outState);
    }

    /**
     * Makes the title view visible on first use, then shows the target zone name in quotes with
     * the current level.
     */
    @Override
	protected void showTargetAreaName(String targetAreaName) {
		if (targetZoneNameTextView.getVisibility() != View.VISIBLE) {
			targetZoneNameTextView.setVisibility(View.VISIBLE);
		}
		targetZoneNameTextView.setText(getString(R.string.common_lbl_quote, mGameManager.getTargetZoneName()));
        targetZoneNameTextView.setLevelsParam(mGameManager.getCurrentLevel(), 0);
	}
	
	@Override
	public GameManager.GameMode getGameMode() {
		return GameManager.GameMode.MODE_SOLO;
	}

	/**
	 * Skipped until the layout has been measured. Jokers stay disabled while the figure is shown,
	 * and the thermometer is redrawn in restore mode, so no sounds or dialogs are triggered.
	 */
	@Override
	protected void showFigure() {
        if (measureIsSet) {
		    disableJokersBtn();

		    super.showFigure();

            animThermometer(true, false);
        }
	}

	/**
	 * Each joker button mirrors what the game manager allows right now.
	 */
	@Override
	protected void updateJokersBtn() {
		// Disable or Enable Jokers button
        if (!mGameManager.canUseJokerCompass()) {
            disableView(jokerCompassBtn);
        } else {
            enableView(jokerCompassBtn);
        }

        if (!mGameManager.canUseJokerDice()) {
            disableView(jokerDiceBtn);
        } else {
            enableView(jokerDiceBtn);
        }
	}

	@Override
	protected void disableJokersBtn() {
		disableView(jokerCompassBtn);
        disableView(jokerDiceBtn);
	}

	/**
	 * Called when a dropped pin finishes animating: it plays the validate sound, may show a speech
	 * bubble and updates the thermometer. The bubble result picks the sound played with the
	 * update.
	 */
	@Override
	protected void onPinAnimationEnd() {
		Pin lastPinDropped = mGameManager.getLastPinValidate();

		SoundManager.getInstance().playIngameValidateButton1();
		if (lastPinDropped != null) {
		    boolean bubbleIsShowing = showBubble(lastPinDropped.getDegreesLevel(), lastPinDropped.getDegrees());

            animThermometer(false, bubbleIsShowing);

		} else {
			// Unexpected error: leave the game
			Toast.makeText(this, "Sorry. An error occurred. Please try again.", Toast.LENGTH_LONG).show();

			Bundle args = new Bundle();
			if (mGameManager != null) {
				args.putInt("level", mGameManager.getCurrentLevel());
			}
			args.putInt("localization", SettingsManager.getIdLocalizationSelected());
            finish();
		}
	}

    /**
     * Animates the mercury from oldPercentThermometer to the pin's share of the target temperature
     * and swaps the thermometer image. When the animation ends it shows at most one of: level-done
     * dialog, incentive, or first heat dialog for that level. isRestore suppresses sounds and
     * dialogs.
     */
    private void animThermometer(boolean isRestore, boolean bubbleIsShowing) {
        Pin lastPinValidate;
        // On the first call the nearest pin is shown and marked as such, so no incentive or heat
        // dialog is opened for it; later calls use the last validated pin.
        if (searchLastPinDropped) {
            lastPinValidate = mGameManager.getLastPinValidate();
            isNearestPin = false;
        }    else {
            lastPinValidate = mGameManager.getNearestPin();
            searchLastPinDropped = true;
            isNearestPin = true;
        }
        if (lastPinValidate != null) {
            final int degreesLevel = lastPinValidate.getDegreesLevel();
            final boolean isDiceProposition = lastPinValidate.isDiceSuggestion();
            float percent;
            // The fraction is clamped to [0, 1]. For example, a pin at half the target temperature
            // gives 0.5, and anything at or above the target fills the tube.
            if (lastPinValidate.getDegrees() >= GameManager.TARGET_TEMPERATURE) {
                percent = 1;
            } else if (lastPinValidate.getDegrees() <= 0) {
                percent = 0;
            } else{
                percent = (float)lastPinValidate.getDegrees() / GameManager.TARGET_TEMPERATURE;
            }
            // Scales only vertically, pivoting at the bottom edge, so the mercury rises or falls
            // from the base of the tube.
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    1.0f, 1.0f, // horizontal scale froms and tos, respectively
                    oldPercentThermometer, percent, // vertical scale froms to, respectively
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f
            );

            // set properties
            scaleAnimation.setDuration(400);
            // Fill-after keeps the mercury at its final height, because the next animation starts
            // from oldPercentThermometer rather than from the view's own state.
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (bgRedMercure.getVisibility() != View.VISIBLE) {
                        bgRedMercure.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setCorrectThermometerAttitude(degreesLevel);

                    // Level 5 means the target was found. The level-done dialog opens only for a
                    // real pin (not a dice suggestion) and only if one isn't already visible; the
                    // heat state is reset for the next level.
                    if (degreesLevel == 5) {
                        if ((levelDoneDialog == null ||
                                (levelDoneDialog != null && !levelDoneDialog.isVisible())) &&
                                !isDiceProposition) {
                            levelDoneDialog = LevelDoneDialog.newInstance(mGameManager.getCurrentLevel(),
                                    mGameManager.getTargetZoneInfoComp(), mGameManager.getPins().size() == 1, GameSoloActivity.this);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.add(levelDoneDialog, TAG_DIALOG_LEVEL_DONE);
                            // State-loss commit, because this callback can fire after the activity
                            // state has been saved.
                            transaction.commitAllowingStateLoss();
                            SoundManager.getInstance().playIngameLevelCompleted();
                        }
                        validateBtn.setEnabled(true);
                        lastDegreesLevel = 0;
                        lastDegrees = 0;
                    } else if ((IncentiveGameManager.getTypeIncentiveCanShow(
                            mGameManager.getPins(),
                            mGameManager.getCurrentLevel(),
                            mGameManager.canUseJokerCompass(),
                            mGameManager.canUseJokerDice()) != 0) &&
                            !isNearestPin &&
                            !isRestore) {
                        // The incentive type is asked for again with the same arguments to get the
                        // value the branch test already saw as non-zero.
                        int typeIncentive = IncentiveGameManager.getTypeIncentiveCanShow(mGameManager.getPins(),
                                mGameManager.getCurrentLevel(),
                                mGameManager.canUseJokerCompass(),
                                mGameManager.canUseJokerDice());
                        showIncentive(typeIncentive);
                    } else if (degreesLevel != 5) {
                        // The heat dialog for levels 1 to 4 opens only when the level changed, the
                        // pin is a real validated one, this isn't a restore, and that level's
                        // dialog hasn't been shown yet for this figure.
                        if (degreesLevel != lastDegreesLevel &&
                                !isNearestPin &&
                                !isRestore &&
                                (
                                (degreesLevel == 1 && !heatIndicatorLvl1AlreadyShow) ||
                                (degreesLevel == 2 && !heatIndicatorLvl2AlreadyShow) ||
                                (degreesLevel == 3 && !heatIndicatorLvl3AlreadyShow) ||
                                (degreesLevel == 4 && !heatIndicatorLvl4AlreadyShow)

                                )){
                            if (degreesLevel == 1){
                                heatIndicatorLvl1AlreadyShow = true;
                            } else if (degreesLevel == 2){
                                heatIndicatorLvl2AlreadyShow = true;
                            } else if (degreesLevel == 3){
                                heatIndicatorLvl3AlreadyShow = true;
                            } else if (degreesLevel == 4){
                                heatIndicatorLvl4AlreadyShow = true;
                            }
                            heatIndicatorDialog = HeatIndicatorDialog.newInstance(degreesLevel, false, mGameManager.getOldLevel());
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.add(heatIndicatorDialog, TAG_DIALOG_HEAT_INDICATOR);
                            transaction.commitAllowingStateLoss();
                        }
                        // Updated only in this branch, so a turn that showed an incentive doesn't
                        // count as having seen its heat level.
                        lastDegreesLevel = degreesLevel;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            bgRedMercure.startAnimation(scaleAnimation);

            // With a bubble showing, the move sound replaces the temperature sound. Otherwise the
            // direction of the change picks down or up, and the pin's degrees pick one of three
            // bands: up to 30, up to 60, or above. For example, falling to 45 degrees plays the
            // second "down" sound.
            if (!isRestore) {
                if (bubbleIsShowing) {
                    SoundManager.getInstance().playIngameYetiMove();
                } else {
                    if (oldPercentThermometer > percent) {
                        if (lastPinValidate.getDegrees() <= 30) {
                            SoundManager.getInstance().playIngameTemperatureDown1();
                        } else if (lastPinValidate.getDegrees() <= 60) {
                            SoundManager.getInstance().playIngameTemperatureDown2();
                        } else {
                            SoundManager.getInstance().playIngameTemperatureDown3();
                        }
                    } else {
                        if (lastPinValidate.getDegrees() <= 30) {
                            SoundManager.getInstance().playIngameTemperatureUp1();
                        } else if (lastPinValidate.getDegrees() <= 60) {
                            SoundManager.getInstance().playIngameTemperatureUp2();
                        } else {
                            SoundManager.getInstance().playIngameTemperatureUp3();
                        }
                    }
                }
            }

            // Remembered as the start point of the next animation.
            oldPercentThermometer = percent;
        } else {
            // No pin at all: the mercury is collapsed to zero height at once (zero duration) and
            // the starting thermometer image is shown.
            oldPercentThermometer = 0f;

            // create scale animation
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    1.0f, 1.0f, // horizontal scale froms and tos, respectively
                    0.0f, 0.0f, // vertical scale froms and tos, respectively
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f
            ); // pivot point values

            // set properties
            scaleAnimation.setDuration(0);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (bgRedMercure.getVisibility() != View.VISIBLE) {
                        bgRedMercure.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            bgRedMercure.startAnimation(scaleAnimation);
            setCorrectThermometerAttitude(0);
        }
    }

    /**
     * Builds the drawable name from the heat level (0 start, 1 cold, 2 warm, 3 hot, 4 burning, 5
     * find) and the player's state, which is capped at 10. For example, level 2 with state 12
     * loads "ov_thermometre_warm_10". Any other level throws.
     */
    private void setCorrectThermometerAttitude(int DegreesLevel) {
        try {
            int stateLezard = PlayerManager.getStateLezard();
            if (stateLezard > 10) stateLezard = 10;

            int id;
            switch (DegreesLevel) {
                case 0:
                    id = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_start_%d", stateLezard), "drawable", getPackageName());
                    break;
                case 1:
                    id = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_cold_%d", stateLezard), "drawable", getPackageName());
                    break;
                case 2:
                    id = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_warm_%d", stateLezard), "drawable", getPackageName());
                    break;
                case 3:
                    id = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_hot_%d", stateLezard), "drawable", getPackageName());
                    break;
                case 4:
                    id = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_burning_%d", stateLezard), "drawable", getPackageName());
                    break;
                case 5:
                    id = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_find_%d", stateLezard), "drawable", getPackageName());
                    break;
                default:
                    throw new UnsupportedOperationException("Degrees level unknown");
            }
            thermometerIv.setImageResource(id);
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
            System.gc();
        }
    }

    /**
     * Shows a speech bubble comparing the new pin with the previous one, and returns true if it
     * did. A bubble appears only when no incentive is pending, the level isn't 5, and no new heat
     * dialog would open for this level. lastDegrees is updated in every case.
     */
    protected boolean showBubble(int degreesLevel, int degrees){
        boolean result = false;

        // The bubble replaces the heat indicator dialog once that level's dialog has been shown
        if ((IncentiveGameManager.getTypeIncentiveCanShow(
                mGameManager.getPins(),
                mGameManager.getCurrentLevel(),
                mGameManager.canUseJokerCompass(),
                mGameManager.canUseJokerDice()) == 0) &&
                (degreesLevel == 5 ||
                degreesLevel == lastDegreesLevel ||
                    !(
                        (degreesLevel == 1 && !heatIndicatorLvl1AlreadyShow)  ||
                        (degreesLevel == 2 && !heatIndicatorLvl2AlreadyShow) ||
                        (degreesLevel == 3 && !heatIndicatorLvl3AlreadyShow) ||
                        (degreesLevel == 4 && !heatIndicatorLvl4AlreadyShow))
                        ) &&
                        degreesLevel != 5
                        ) {
            switch (degreesLevel) {
                case 1:
                    bulleTv.setText(getString(R.string.speech_bubble_lbl_always_cold));
                    bulleTv.setTextColor(getResources().getColor(R.color.blue_cold));
                    break;
                case 2:
                    // Warm pins use a 6-degree band. For example, going from 40 to 47 (delta 7)
                    // shows "getting warmer", 40 to 43 shows "always warm", and 40 to 33 shows
                    // "you cooled".
                    int degreesDelta = degrees - lastDegrees;
                    if (Math.abs(degreesDelta) < 6) {
                        bulleTv.setText(getString(R.string.speech_bubble_lbl_always_warm));
                    } else if (degreesDelta <=-6) {
                        bulleTv.setText(getString(R.string.speech_bubble_lbl_you_cooled));
                    } else if (degreesDelta >= 6) {
                        bulleTv.setText(getString(R.string.speech_bubble_lbl_getting_warmer));
                    }
                    bulleTv.setTextColor(getResources().getColor(R.color.yellow_warm));
                    break;
                case 3:
                    // Hot pins use a narrower 3-degree band for the same three messages.
                    degreesDelta = degrees - lastDegrees;
                    if (Math.abs(degreesDelta) < 3) {
                        bulleTv.setText(getString(R.string.speech_bubble_lbl_always_hot));
                    } else if (degreesDelta <= -3) {
                        bulleTv.setText(getString(R.string.speech_bubble_lbl_you_cooled));
                    } else if (degreesDelta >= 3) {
                        bulleTv.setText(getString(R.string.speech_bubble_lbl_getting_warmer));
                    }
                    bulleTv.setTextColor(getResources().getColor(R.color.orange_hot));
                    break;
                case 4:
                    // At the burning level any rise counts as warmer and any drop as cooled; only
                    // an exact repeat gives "always burning".
                    degreesDelta = degrees - lastDegrees;
                    if (degreesDelta == 0) {
                        bulleTv.setText(getString(R.string.speech_bubble_lbl_always_burning));
                    } else if (degreesDelta > 0) {
                        bulleTv.setText(getString(R.string.speech_bubble_lbl_you_are_burning));
                    } else {
                        bulleTv.setText(getString(R.string.speech_bubble_lbl_you_cooled));
                    }
                    bulleTv.setTextColor(getResources().getColor(R.color.red_burning));
                    break;
                default:
                    break;
            }
            startBubbleAnimation();
            result = true;
        }
        lastDegrees = degrees;

        return result;
    }

    /**
     * Plays the bubble animation once and hides the bubble at the end. It must become visible
     * after the animation is attached so it doesn't flash in its final state.
     */
    private void startBubbleAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bulle_animation_set);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bulleTv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bulleTv.setAnimation(anim);

        bulleTv.setVisibility(View.VISIBLE);
    }

    /**
     * Below level 5, closing the heat dialog restarts the joker shake after 2 s, compass first. At
     * level 5 the native proxy is released, the next figure is requested and the heat-dialog flags
     * are cleared.
     */
    @Override
    public void onDismissHeatDialog(int level) {
        super.onDismissHeatDialog(level);
        if (level != 5) {
            shakeJokerCompass = true;
            mHandler.removeCallbacks(shakeJokerRunnable);
            mHandler.postDelayed(shakeJokerRunnable, 2000);
        }  else{
            deleteDegreesProxy();
            figureIsShowing = false;
            mGameManager.nextFigure();

            heatIndicatorLvl1AlreadyShow = false;
            heatIndicatorLvl2AlreadyShow = false;
            heatIndicatorLvl3AlreadyShow = false;
            heatIndicatorLvl4AlreadyShow = false;
        }
    }

    /**
     * isOnStop true (from onPause) stores only the serialized game, and only if it is non-empty.
     * false stores the level and clears the saved game with an empty string. Both upsert the row
     * for the selected localization and push the level minus one to the cloud save; for example,
     * current level 8 saves 7.
     */
    @Override
    protected void saveStateGame(boolean isOnStop) {
        MyLog.d(TAG, "saveStateGame");
        ContentValues contentValues;
        if (!isOnStop) {
            contentValues = new ContentValues(3);
        } else {
            contentValues = new ContentValues(2);
        }
        contentValues.put("idLocalization", SettingsManager.getIdLocalizationSelected());

        if (!isOnStop) {
            contentValues.put("level", mGameManager.getCurrentLevel());
            contentValues.put("gameSave", "");
        }

        if (isOnStop) {
            String saveStateGame = mGameManager.saveStateGame();
            if (saveStateGame != null && !saveStateGame.equals("") && saveStateGame.length() > 0) {
                contentValues.put("gameSave", saveStateGame);
                MyLog.d(TAG, "saveStateGame : " + saveStateGame);
            }
        }

        getContentResolver().update(
                Uri.parse(GameProvider.CONTENT_URI
                        + "/levelProgressionSaveInsertOrUpdate"), contentValues,
                "idLocalization = ?",
                new String[]{Integer.toString(SettingsManager.getIdLocalizationSelected())});

        mCloudSaveManager.setLocLevel(SettingsManager.getIdLocalizationSelected(), mGameManager.getCurrentLevel() - 1);
        mCloudSaveManager.save();
        saveToCloud();
    }

    /**
     * Validates a pin taken from the dice suggestions. The sound depends on whether the player can
     * still play. The validate pulse stops and the pin counter refreshes, but only the compass
     * button is re-evaluated; the dice button keeps the state set when the joker was used.
     */
    @Override
    protected void validateJokerDiceSuggestion(Pin pinJokerDiceSuggestion) {
        if (PlayerManager.canPlay()) {
            SoundManager.getInstance().playIngameValidateButton2();
        } else {
            SoundManager.getInstance().playIngameValidateButton4();
        }

        MyLog.d("DICE_", "passe validateJokerDiceSuggestion");
        mGameManager.validateJokerDiceSuggestion(pinJokerDiceSuggestion);
        stopValidateBtnAnimation();
        updatePinsCounter();

        // Disable or Enable Jokers button
        if (!mGameManager.canUseJokerCompass()) {
            disableView(jokerCompassBtn);
        } else {
            enableView(jokerCompassBtn);
        }
    }

    @Override
    protected void showPinsShopDialog(){

        showNoPinDialog(false);
    }

    /**
     * Only a pin the player placed (not a dice suggestion) restarts the validate pulse, 5000 ms
     * later; any earlier pending pulse is dropped so they don't stack.
     */
    @Override
    protected void onTargetDropped(boolean isDiceSuggestion) {
        if (!isDiceSuggestion) {
            mHandler.removeCallbacks(shakeValidateBtnRunnable);
            mHandler.postDelayed(shakeValidateBtnRunnable, DELAY_SHOW_INCENTIVE / 4);
        }
    }

    /**
     * Advances the game manager and releases the current native proxy before the next figure. The
     * challenge screen replaces this activity when the new level is a multiple of the challenge
     * step, at most step times 10, and that challenge isn't won yet. For example, with a step of
     * N, level 3N opens challenge 3.
     */
    public void nextLevel() {
        mGameManager.nextLevel();
        deleteDegreesProxy();
        figureIsShowing = false;
        mGameManager.removeTarget();

        if (mGameManager.getCurrentLevel() != 0 &&
                mGameManager.getCurrentLevel() % StartChallengeSoloActivity.STEP_CHALLENGE_LEVEL == 0 &&
                mGameManager.getCurrentLevel() / StartChallengeSoloActivity.STEP_CHALLENGE_LEVEL <= 10 &&
                !PlayerManager.isChallengeSoloWin(mGameManager.getCurrentLevel() / StartChallengeSoloActivity.STEP_CHALLENGE_LEVEL)) {
            Intent startChallengeSoloIntent = new Intent(this, StartChallengeSoloActivity.class);
            startActivity(startChallengeSoloIntent);
            finish();
        } else{
            mGameManager.nextFigure();
        }
    }

    /**
     * Cancels the repeating pulse and stops any pulse animation already running.
     */
    private void stopValidateBtnAnimation() {
        mHandler.removeCallbacks(shakeValidateBtnRunnable);
        validateBtn.clearAnimation();
    }

    @Override
    public void updatePinsCounter(){
        pinsTextView.setText(String.valueOf(PlayerManager.getPins()));
    }

    /**
     * Shows a given count instead of the stored one; validateOnClick uses it to display one less
     * than the stored total.
     */
    public void updatePinsCounter(int pins){
        pinsTextView.setText(String.valueOf(pins));
    }

	/**
	 * Validation is handled by the parent class. If it succeeded and produced a pin, this stops
	 * the pulse, updates counters and jokers, and disables validate while the level-done dialog is
	 * pending. If it failed, a "no target" bubble is shown when the player can play.
	 */
	@Override
	public boolean validateOnClick(View v) {
		boolean result = false;
		if (super.validateOnClick(v)) {
			Pin pinValidate = mGameManager.getLastPinValidate();
			if (pinValidate != null) {
                stopValidateBtnAnimation();

                // The first pin of a figure that finds the target, for a premium player, shows the
                // stored count minus one; for example, 12 pins displays 11.
                if (mGameManager.getPins().size() == 1 &&
                        PlayerManager.isPremium() &&
                        pinValidate.getDegreesLevel() == 5){
                    updatePinsCounter(PlayerManager.getPins() - 1);
                } else{
                    updatePinsCounter();
                }

                // Disable or Enable Jokers button
                if (!mGameManager.canUseJokerCompass()) {
                    disableView(jokerCompassBtn);
                } else {
                    enableView(jokerCompassBtn);
                }

				// Finding the target with a real pin locks validate until the thermometer
				// animation re-enables it; a dice suggestion at level 5 doesn't lock it.
				if (pinValidate.getDegreesLevel() == 5 && !pinValidate.isDiceSuggestion()) {
                    validateBtn.setEnabled(false);
				}
				result = true;
			}
		} else {
			if (PlayerManager.canPlay()) {
                bulleTv.setText(getString(R.string.speech_bubble_lbl_no_target));
                bulleTv.setTextColor(getResources().getColor(R.color.text_grey_2));
                startBubbleAnimation();
            }
		}
		return result;
	}

	/**
	 * Opens share dialog type 1 for the current figure, only when a figure exists.
	 */
	@Override
	public void shareOnClick(View v) {
        super.shareOnClick(v);
        if (mGameManager != null && mGameManager.getFigure() != null) {
            showShareDialog(1,mGameManager.getFigure().getId(), mGameManager.getTargetZoneName());
        }
	}

    //Joker dialog
	public void jokerCompassOnClick(View v) {
        SoundManager.getInstance().playIngameValidateButton3();
        if (IncentiveGameManager.canShowIncentiveCompassTry()) {
            showIncentiveCompassJoker();
        } else {
            if (mGameManager.canUseJokerCompass()) {
                confirmJokerCompassUsedDialog = ConfirmationJokerDialog.newInstance(getString(R.string.game_solo_lbl_joker_compas_confirm_msg), GameManager.PRICE_JOKER_COMPASS, this);
                confirmJokerCompassUsedDialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_JOKER_COMPASS);
            }
        }
	}
	
	/**
	 * Same flow as the compass joker. It also checks for an existing confirmation under the dice
	 * tag, so repeated taps don't stack dialogs.
	 */
	public void jokerDiceOnClick(View v) {
        SoundManager.getInstance().playIngameValidateButton3();
        if (IncentiveGameManager.canShowIncentiveDiceTry()) {
            showIncentiveDiceJoker();
        } else {
            if (mGameManager.canUseJokerDice()) {
                confirmJokerDiceUsedDialog = (ConfirmationJokerDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_CONFIRM_JOKER_DICE);
                if (confirmJokerDiceUsedDialog == null) {
                    confirmJokerDiceUsedDialog = ConfirmationJokerDialog.newInstance(getString(R.string.game_solo_lbl_joker_dice_confirm_msg), GameManager.PRICE_JOKER_DICE, this);
                    confirmJokerDiceUsedDialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_JOKER_DICE);
                }
            }
        }

	}
	
	/**
	 * Single OK button; its press arrives in positiveButtonOnClick, which opens the coin store.
	 */
	private void showNotEnoughCoinsDialog() {
		notEnoughCoinsDialog = GeneralDialog.newInstance(getString(R.string.popup_not_enough_coins_title),
                getString(R.string.popup_not_enough_coins_msg),
                "", 
                getString(R.string.common_ok), false, true, false, this);
		notEnoughCoinsDialog.show(getSupportFragmentManager(), TAG_DIALOG_NOT_ENOUGH_COINS);
	}

    /**
     * Maps incentive types to dialogs: 2 degrees, 3 and 6 compass, 4 and 7 dice, 5 share. Any
     * other type shows nothing.
     */
    public void showIncentive(int typeIncentive) {
        switch (typeIncentive) {
            case 2:
                showIncentiveDegrees();
				break;
			case 3:
				showIncentiveCompassJoker();
				break;
			case 4:
				showIncentiveDiceJoker();
				break;
            case 5:
                showIncentiveShare();
				break;
            case 6:
                showIncentiveCompassJoker();
                break;
            case 7:
                showIncentiveDiceJoker();
                break;
			default:
				break;
		}
	}
	
	/**
	 * Opens the dice incentive only if none is attached under its tag. The trial flag decides
	 * which variant the dialog shows, and the level is recorded as the last one an incentive
	 * appeared on.
	 */
	public void showIncentiveDiceJoker() {
        incentiveDialog = (IncentiveDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_INCENTIVE_DICE);
        if (incentiveDialog == null) {
		    incentiveDialog = IncentiveDialog.newInstance(1,
                    IncentiveGameManager.canShowIncentiveDiceTry(), this);
            // show throws IllegalStateException if the activity state has already been saved; the
            // exception is logged and the game continues without the dialog.
            try {
                incentiveDialog.show(getSupportFragmentManager(), TAG_DIALOG_INCENTIVE_DICE);
            } catch (IllegalStateException e){
                e.printStackTrace();
            }
            IncentiveGameManager.setLastLevelLocalIncentiveShow(mGameManager.getCurrentLevel());
        }
	}

	public void showIncentiveCompassJoker() {
		incentiveDialog = IncentiveDialog.newInstance(2,
                IncentiveGameManager.canShowIncentiveCompassTry(), this);
        try {
		    incentiveDialog.show(getSupportFragmentManager(), TAG_DIALOG_INCENTIVE_COMPASS);
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
        IncentiveGameManager.setLastLevelLocalIncentiveShow(mGameManager.getCurrentLevel());
	}

    /**
     * Shown only when the incentive manager allows it for the current pins. The second argument is
     * true when the degrees trial hasn't been used yet, and the analytics event sent matches that
     * same state.
     */
    public void showIncentiveDegrees() {
        if (IncentiveGameManager.canShowIncentiveDegrees(mGameManager.getPins())) {
            incentiveDialog = IncentiveDialog.newInstance(3, !IncentiveGameManager.incentiveDegreesAlreadyTry(), this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(incentiveDialog, TAG_DIALOG_INCENTIVE_DEGREES);
            transaction.commitAllowingStateLoss();

            IncentiveGameManager.setLastLevelLocalIncentiveShow(mGameManager.getCurrentLevel());
            if (IncentiveGameManager.incentiveDegreesAlreadyTry()) {
                ParseManager.sendStandaloneEventIncentivePremiumDegreesPrinted();
            } else {
                ParseManager.sendStandaloneEventIncentivePremiumDegreesTryPrinted();
            }
        }
    }

    /**
     * Tries the level-5 tutorial and, if its conditions don't apply, the level-7 one; true means a
     * tutorial dialog was opened.
     */
    public boolean showGameTutorial(){
        return showGameTutorial2();
    }

    /**
     * First tutorial: only at level 0, before any pin is placed, and only once, since it is marked
     * done as soon as it is shown.
     */
    public void showGameTutorial1(){
        if (!IncentiveGameManager.tuto1IsDone() &&
                mGameManager.getCurrentLevel() == 0 &&
                 mGameManager.getPins().size() == 0) {
            incentiveDialog = IncentiveDialog.newInstance(5, this);
            incentiveDialog.show(getSupportFragmentManager(), TAG_DIALOG_TUTO_GAME);

            IncentiveGameManager.tuto1Done();
        }
    }

    /**
     * When tutorial 2's conditions hold but pins are already placed, it returns false without
     * falling through to tutorial 3.
     */
    public boolean showGameTutorial2(){
        boolean result = false;
        if (!IncentiveGameManager.tuto2IsDone() &&
                IncentiveGameManager.tuto1IsDone() &&
                        mGameManager.getCurrentLevel() == 5) {

            if (mGameManager.getPins().size() == 0) {
                incentiveDialog = IncentiveDialog.newInstance(6, this);
                incentiveDialog.show(getSupportFragmentManager(), TAG_DIALOG_TUTO_GAME);

                IncentiveGameManager.tuto2Done();
                result = true;
            }
        }else{
            result = showGameTutorial3();
        }
        return result;
    }

    /**
     * Needs tutorials 1 and 2 done, level 7 and no pins yet.
     */
    public boolean showGameTutorial3(){
        boolean result = false;
        if (!IncentiveGameManager.tuto3IsDone() &&
                IncentiveGameManager.tuto1IsDone() &&
                IncentiveGameManager.tuto2IsDone() &&
                mGameManager.getCurrentLevel() == 7 &&
                mGameManager.getPins().size() == 0) {
            incentiveDialog = IncentiveDialog.newInstance(7, this);
            incentiveDialog.show(getSupportFragmentManager(), TAG_DIALOG_TUTO_GAME);

            IncentiveGameManager.tuto3Done();
            result = true;
        }
        return result;
    }

    public void showIncentiveShare() {
        incentiveDialog = (IncentiveDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_INCENTIVE_SHARE);
        if (incentiveDialog == null) {
            incentiveDialog = IncentiveDialog.newInstance(4, this);
            try {
                incentiveDialog.show(getSupportFragmentManager(), TAG_DIALOG_INCENTIVE_SHARE);
            } catch (IllegalStateException e){
                e.printStackTrace();
            }
            IncentiveGameManager.setLastLevelLocalIncentiveShow(mGameManager.getCurrentLevel());
        }

    }

    /**
     * forceShow opens the one-shot incentive regardless of the manager; otherwise it needs
     * isOneShot and the manager's permission. The return value tells continueLevelDoneOnClick to
     * skip the ad and tutorial.
     */
    public boolean showIncentiveOneShot(boolean isOneShot, boolean forceShow) {
        boolean result = false;
        if (forceShow || (isOneShot && IncentiveGameManager.canShowIncentiveOneShot())) {
            incentiveDialog = IncentiveDialog.newInstance(8, this);
            incentiveDialog.show(getSupportFragmentManager(), TAG_DIALOG_INCENTIVE_ONE_SHOT);
            result = true;
        }

        return result;

    }
    /**
     * Uses the dice joker (paid or trial) and clears the current target. It draws the dice face
     * from 1 to maxLimit, at most 6. A limit of 0 is raised to 1 because Random.nextInt requires a
     * positive bound. For example, a limit of 4 yields 1 to 4.
     */
    private void useJokerDice(boolean isTry) {

        mGameManager.useJokerDice(isTry);
        mGameManager.removeTarget();

        int maxLimit = getMaximumNumberOfAvailableAreas(pointerDegreesProxy,
                6);
        if (maxLimit == 0) {
            maxLimit = 1;
        }

        Random rand = new Random();
        int numDice = rand.nextInt(maxLimit) + 1;

        // Show Dice Dialog
        diceDialog = DiceDialog.newInstance(numDice, GameSoloActivity.this);
        diceDialog.show(getSupportFragmentManager(), TAG_DIALOG_DICE);

        // Disable Dice Btn
        disableView(jokerDiceBtn);

        ParseManager.sendSessionEventDiceJokerUsed(isTry);
    }

    /**
     * Applies the compass at the view's current zoom and rotates the drawn pins to match the game
     * manager's updated pins.
     */
    private void useJokerCompass(boolean isTry) {
        SoundManager.getInstance().playIngameCompassUsed();
        mGameManager.useJokerCompass(gameView.getmScaleFactor(), isTry);
        gameView.rotatePins(mGameManager.getPins());

        ParseManager.sendSessionEventCompassJokerUsed(isTry);
    }

    /**
     * Reuses an attached end dialog by reconnecting its callback; otherwise it creates and shows a
     * new one.
     */
    private void showEndSoloDialog(){
        endSoloDialog = (EndSoloDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_END_SOLO);
        if (endSoloDialog != null){
            endSoloDialog.setEndSoloButtonDialogCallback(this);
        } else {
            endSoloDialog = EndSoloDialog.newInstance(this);
            endSoloDialog.show(getSupportFragmentManager(), TAG_DIALOG_END_SOLO);
        }
    }

    /**
     * Not shown once challenge 10 is won. At level 0 it shows the old level plus one. The screen
     * removes itself after 2.5 s, and onResume reposts that removal if a pause dropped it.
     */
    public void displayProgressionFragment() {

        if (!PlayerManager.isChallengeSoloWin(10)) {

            int currentLevel = mGameManager.getCurrentLevel();
            if (currentLevel == 0) {
                currentLevel = mGameManager.getOldLevel() + 1;
            }
            ProgressionFragment progressionFragment = ProgressionFragment.newInstance(currentLevel);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, progressionFragment, "progression_fragment");
            ft.commit();

            mHandler.postDelayed(new Runnable() {
                public void run() {
                    dismissProgressionFragment();
                }
            }, 2500);
        }
    }

    /**
     * Set when an ad closes; onResumeFragments then shows the progression screen, once the
     * activity can commit fragment transactions again.
     */
    private boolean displayProgressionFragmentAdClosed = false;
    public void displayProgressionFragmentAdClosed(){
        displayProgressionFragmentAdClosed = true;
    }
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (displayProgressionFragmentAdClosed) {
            displayProgressionFragmentAdClosed = false;
            displayProgressionFragment();
        }
    }

    /**
     * State-loss commit, because this runs from delayed Handler posts that can fire close to a
     * state save.
     */
    public void dismissProgressionFragment(){
        ProgressionFragment progressionFragment = (ProgressionFragment) getSupportFragmentManager().findFragmentByTag("progression_fragment");
        if (progressionFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(progressionFragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void endGame(){
        mHandler.post(showEndSoloDialogRunnable);
    }

    /**
     * Adds to the parent's rule: an interstitial is allowed only when the total figures played is
     * a multiple of 5; for example 10 allows it and 12 doesn't.
     */
    @Override
    protected boolean canShowInterstitial() {
        boolean result = super.canShowInterstitial();
        if (result){
            if (StatsManager.getTotalFigurePlayed() % 5 != 0){
                result = false;
            }
        }
        return result;
    }

    /**
     * Asks the native proxy for numDice area centroids within the target zones and turns each into
     * a dice suggestion pin (with its correctness) drawn on the game view.
     */
    @Override
    public void showDicePins(int numDice){
        List<Point> randomAreaCentroid;
        // The last validated pin's coordinates, taken to the current scale, are passed when there
        // is one. Otherwise -1, -1 is passed.
        if (mGameManager.getLastPinValidate() != null) {
            randomAreaCentroid = getRandomAreaCentroidsWithValidity(pointerDegreesProxy,
                    mGameManager.getTargetZoneIds(),
                    numDice,
                    mGameManager.getLastPinValidate().getX() / mGameManager.getLastPinValidate().getScale() * gameView.getmScaleFactor(),
                    mGameManager.getLastPinValidate().getY() / mGameManager.getLastPinValidate().getScale() * gameView.getmScaleFactor());
        } else {
            randomAreaCentroid = getRandomAreaCentroidsWithValidity(pointerDegreesProxy,
                    mGameManager.getTargetZoneIds(),
                    numDice,
                    -1,
                    -1);
        }

        List<Pin> pinsDice = new ArrayList<Pin>(randomAreaCentroid.size());
        for (Point p : randomAreaCentroid) {
            pinsDice.add(mGameManager.addDiceSuggestion((float) p.getX(), (float) p.getY(), gameView.getmScaleFactor(), p.isCorrect()));
        }
        gameView.addPinsDiceView(pinsDice);
    }

    /**
     * Loader 1 reads the save row. Loader 2 reads the figures of one solo level for the selected
     * localization, using numLevel from its arguments, or 0 if missing.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        Uri uri;
        CursorLoader loader;

        switch (loaderID) {
            case 1:
                uri = Uri.parse(GameProvider.CONTENT_URI + "/levelProgressionSaveGet");
                loader = new CursorLoader(this, uri, null, null, null, null);
                break;
            case 2:
                int numLevel = 0;
                if (bundle.containsKey("numLevel")) {
                    numLevel = bundle.getInt("numLevel");
                }
                uri = Uri.parse(GameProvider.CONTENT_URI + "/levelGetSolo");
                loader = new CursorLoader(this, uri, null, null,
                        new String[]{String.valueOf(SettingsManager.getIdLocalizationSelected()),
                                String.valueOf(numLevel)}, null);
                break;
            default:
                throw new UnsupportedOperationException("loaderID unknown");
        }
        return loader;
    }

    /**
     * Loader 1 must finish first: it reads the level and serialized game from the first row (level
     * 0 and no save if empty), then restarts loader 2 with that level. Loader 2 passes the figures
     * and the stored save to the game manager.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case 1:
                int numLevel = 0;
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        numLevel = cursor.getInt(cursor
                                .getColumnIndexOrThrow("level"));
                        gameSaveInDB = cursor.getString(cursor.getColumnIndexOrThrow("gameSave"));
                    }
                }

                Bundle args = new Bundle();
                args.putInt("numLevel", numLevel);
                getSupportLoaderManager().restartLoader(2, args, this);
                break;
            case 2:
                mGameManager.fillFiguresForGameMode(cursor, gameSaveInDB);
                break;
            default:
                throw new UnsupportedOperationException("loaderID unknown");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * Closes the matching confirmation dialog; no coins are spent.
     */
    @Override
	public void negativeButtonOnClick(String tag) {
		if (tag.equals(TAG_DIALOG_CONFIRM_JOKER_COMPASS) && confirmJokerCompassUsedDialog != null) {
			confirmJokerCompassUsedDialog.dismissAllowingStateLoss();
		} else if (tag.equals(TAG_DIALOG_CONFIRM_JOKER_DICE) && confirmJokerDiceUsedDialog != null) {
			confirmJokerDiceUsedDialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * After a confirmation, the joker is used and the coin counter refreshed only if
	 * PlayerManager.canChargeCoins allows the price; otherwise the not-enough-coins dialog opens.
	 * Its OK leads to the coin store.
	 */
	@Override
	public void positiveButtonOnClick(String tag) {
		if (tag.equals(TAG_DIALOG_CONFIRM_JOKER_COMPASS) && confirmJokerCompassUsedDialog != null) {
			confirmJokerCompassUsedDialog.dismissAllowingStateLoss();
            if (PlayerManager.canChargeCoins(GameManager.PRICE_JOKER_COMPASS)) {
                useJokerCompass(false);
                updateCoins();
                // Disable or Enable Jokers button
                if (!mGameManager.canUseJokerCompass()) {
                    disableView(jokerCompassBtn);
                } else {
                    enableView(jokerCompassBtn);
                }
            } else {
                showNotEnoughCoinsDialog();
            }
        } else if (tag.equals(TAG_DIALOG_CONFIRM_JOKER_DICE) && confirmJokerDiceUsedDialog != null) {
            confirmJokerDiceUsedDialog.dismissAllowingStateLoss();
            if (PlayerManager.canChargeCoins(GameManager.PRICE_JOKER_DICE)) {
                useJokerDice(false);
                updateCoins();
            } else {
                showNotEnoughCoinsDialog();
            }
		} else if (tag.equals(TAG_DIALOG_NOT_ENOUGH_COINS) && notEnoughCoinsDialog != null) {
			notEnoughCoinsDialog.dismissAllowingStateLoss();
			showStoreCoinsDialog(false);
        }
    }

	/**
	 * First action of an incentive or tutorial dialog, matched by tag ignoring case. Dice and
	 * compass start a free trial once; degrees starts its trial and redraws pins. Tutorials 2 and
	 * 3 and the one-shot incentive lead to the progression screen.
	 */
	@Override
	public void action1ButtonOnClick(String tag) {
		if(TAG_DIALOG_INCENTIVE_DICE.equalsIgnoreCase(tag)) {
			incentiveDialog.dismissAllowingStateLoss();
            if (IncentiveGameManager.canShowIncentiveDiceTry()) {
                IncentiveGameManager.showIncentiveDiceTryDone();
                useJokerDice(true);
            }
        } else if (TAG_DIALOG_INCENTIVE_COMPASS.equalsIgnoreCase(tag)) {
			incentiveDialog.dismissAllowingStateLoss();
			if (IncentiveGameManager.canShowIncentiveCompassTry()) {
                IncentiveGameManager.showIncentiveCompassTryDone();
                useJokerCompass(true);
			}
        } else if (TAG_DIALOG_INCENTIVE_DEGREES.equalsIgnoreCase(tag)) {
            incentiveDialog.dismissAllowingStateLoss();
            if (!IncentiveGameManager.incentiveDegreesAlreadyTry()) {
                IncentiveGameManager.incentiveDegreesTry();
                gameView.refreshAllPins();
                ParseManager.sendStandaloneEventIncentivePremiumDegreesTryPushed();
            }
        } else if (TAG_DIALOG_TUTO_GAME.equalsIgnoreCase(tag)) {
            incentiveDialog.dismissAllowingStateLoss();
            // Tutorial 2 is marked done before tutorials 2 and 3 close, so only the first tutorial
            // skips the progression screen.
            if (IncentiveGameManager.tuto2IsDone()) {
                MyLog.d(TAG, "3 - displayProgressionFragment");
                displayProgressionFragment();
            }
        } else if (TAG_DIALOG_INCENTIVE_SHARE.equalsIgnoreCase(tag)) {
            incentiveDialog.dismissAllowingStateLoss();
        } else if (TAG_DIALOG_INCENTIVE_ONE_SHOT.equalsIgnoreCase(tag)) {
            incentiveDialog.dismissAllowingStateLoss();
            MyLog.d(TAG, "4 - displayProgressionFragment");
            displayProgressionFragment();
        }
	}

	/**
	 * Second action. While a trial is still available the dice and compass incentives open the
	 * premium store; once it is spent they fall back to the normal paid joker flow. Degrees and
	 * one-shot open the store, and share opens share dialog type 1.
	 */
	@Override
	public void action2ButtonOnClick(String tag) {
        if (TAG_DIALOG_INCENTIVE_DICE.equalsIgnoreCase(tag)) {
            incentiveDialog.dismissAllowingStateLoss();
            if (IncentiveGameManager.canShowIncentiveDiceTry()) {
                showStorePremiumView(tag);
                if (TAG_DIALOG_INCENTIVE_DEGREES.equalsIgnoreCase(tag)) {
                    ParseManager.sendStandaloneEventIncentivePremiumDegreesPushed();
                }
            } else{
                jokerDiceOnClick(null);
            }
        } else if (TAG_DIALOG_INCENTIVE_COMPASS.equalsIgnoreCase(tag)) {
            incentiveDialog.dismissAllowingStateLoss();
            if (IncentiveGameManager.canShowIncentiveCompassTry()) {
                showStorePremiumView(tag);
                if (TAG_DIALOG_INCENTIVE_DEGREES.equalsIgnoreCase(tag)) {
                    ParseManager.sendStandaloneEventIncentivePremiumDegreesPushed();
                }
            } else {
                jokerCompassOnClick(null);
            }
        } else if (TAG_DIALOG_INCENTIVE_DEGREES.equalsIgnoreCase(tag)) {
            incentiveDialog.dismissAllowingStateLoss();

            showStorePremiumView(tag);
            if (TAG_DIALOG_INCENTIVE_DEGREES.equalsIgnoreCase(tag)) {
                ParseManager.sendStandaloneEventIncentivePremiumDegreesPushed();
            }
        } else if (TAG_DIALOG_INCENTIVE_SHARE.equalsIgnoreCase(tag)) {
            incentiveDialog.dismissAllowingStateLoss();
            showShareDialog(1,mGameManager.getFigure().getId(), mGameManager.getTargetZoneName());
        } else if (TAG_DIALOG_INCENTIVE_ONE_SHOT.equalsIgnoreCase(tag)) {
            incentiveDialog.dismissAllowingStateLoss();
            showStorePremiumView(tag);
        }
    }

    /**
     * Order matters: counters refresh before nextLevel, which may finish this activity for a
     * challenge. A one-shot incentive, if shown, replaces the ad and tutorial. Otherwise a ready
     * interstitial is shown or a new one loaded, and the progression screen appears only when
     * neither a tutorial nor an interstitial did.
     */
    @Override
    public void continueLevelDoneOnClick(boolean isOneShot) {
        SoundManager.getInstance().stopSound(13);

        updateCoins();
        updatePinsCounter();
        nextLevel();

        heatIndicatorLvl1AlreadyShow = false;
        heatIndicatorLvl2AlreadyShow = false;
        heatIndicatorLvl3AlreadyShow = false;
        heatIndicatorLvl4AlreadyShow = false;

        if (!showIncentiveOneShot(isOneShot, false)) {
            boolean interstitialShowing = showInterstitial();
            if (!interstitialShowing) {
                loadInterstitial();
            }
            boolean tutorialShowing = showGameTutorial();
            if (!tutorialShowing && !interstitialShowing) {
                MyLog.d(TAG, "1 - displayProgressionFragment");
                displayProgressionFragment();
            }
        }
        ParseManager.sendAppInfoSoloLevelLoc(mGameManager.getCurrentLevel());
    }

    /**
     * Share dialog type 2 includes the old level and the current figure and zone.
     */
    @Override
    public void shareLevelDoneOnClick() {
        showShareDialog(2,
                mGameManager.getOldLevel(),
                mGameManager.getFigure().getId(),
                mGameManager.getTargetZoneName());
    }

    /**
     * Finishes only through an existing end dialog reference.
     */
    @Override
    public void closeButtonOnClick() {
        if (endSoloDialog != null){
            endSoloDialog.dismissAllowingStateLoss();
            finish();
        }
    }

    @Override
    public void shareButtonOnClick() {
        showShareDialog(3);
    }

    @Override
    public void continueButtonOnClick() {
        finish();
    }

    /**
     * Opens the page in a browser when the app isn't installed, and through the app's own link
     * scheme when it is; the achievement is unlocked in both cases.
     */
    @Override
    public void facebookFanButtonOnClick() {
        if(!Utils.isAppInstalled("com.facebook.katana"))  //Check if facebook app is already installed
        {
            String FACEBOOK_URL = "https://www.facebook.com/examplepage";

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else
        {
            String FACEBOOK_URL = "fb://page/0000000000000000";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL));
            startActivity(intent);
        }

        unlockAchievement(NFDApp.getInstance().getString(R.string.achievement_thumbs_up));
    }

    @Override
    public void twitterFollowButtonOnClick() {
        String twitterAccount = getString(R.string.variables_twitter_account);
        if (twitterAccount.startsWith("@")) {
            twitterAccount = twitterAccount.substring(1, twitterAccount.length());
        }
        followAccount(twitterAccount);
    }

    @Override
    public String getTagActivity() {
        return "GameSoloActivity";
    }


    /**
     * Exercises the native proxy on a bundled sample SVG: it creates a handle, sets sizes, queries
     * degrees, zone, polygon, centroids and rotation, logs each result, and frees the handle at
     * the end.
     */
    public void testJNIMethod(){

        long degreesHandle = initDegreesProxy("svg/1.svg", 10, 10, this.getAssets());
        MyLog.d(TAG, "Long : " + degreesHandle);

        setDestinationCoordinateSizes(degreesHandle, 20, 20);

        ArrayList<String> zones = new ArrayList<>();
        zones.add("boeuf_bavette_d_aloyau");

        int degree = getDegrees(degreesHandle, 5, 9, zones, 75);
        MyLog.d(TAG, "degree : " + degree);

        String zoneName = getZoneIdentifier(degreesHandle, 5, 9);
        MyLog.d(TAG, "zoneName : " + zoneName);

        String svgFile = getZoneSVGPolygon(degreesHandle, zones, "blue", 0.5);
        MyLog.d(TAG, "svgFile : " + svgFile);

        ArrayList<Point> points = getRandomAreaCentroids(degreesHandle, zones, 5, -1, -1);
        if (points != null){
            for (Point p : points){
                MyLog.d(TAG, "x : " + p.getX() + " - y : " + p.getY());

            }
        }

        double angle = getRotationAngle(degreesHandle, zones, 0, 0, 90);
        MyLog.d(TAG, "angle : " + angle);

        deleteDegreesProxy(degreesHandle);
    }
}
