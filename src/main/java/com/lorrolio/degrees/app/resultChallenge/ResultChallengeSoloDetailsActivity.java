/*
 * Shows one challenge figure's image with the player's pin and, once paid for, the answer pin, and
 * lets the player spend 80 coins to reveal the answer. onCreate restores figure, pin and position
 * from saved state and then from intent extras, and decides whether the buy button is shown.
 * onGlobalLayout sizes the image area from the laid-out views and calls startGame, which decodes
 * the image on a background thread and posts the drawing back to the main-thread Handler. The paid
 * state is a boolean preference keyed by the first zone's id; it is read in three places and
 * written after a purchase.
 */
package com.lorrolio.degrees.app.resultChallenge;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.lorrolio.degrees.app.BaseGameActivity2;
import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.customview.GameView;
import com.lorrolio.degrees.app.dialog.ConfirmShowAnswerDialog;
import com.lorrolio.degrees.app.dialog.NotEnoughCoinsDialog;
import com.lorrolio.degrees.app.model.AdStatus;
import com.lorrolio.degrees.app.model.AnalyticsManager;
import com.lorrolio.degrees.app.model.GameEventLogger;
import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.utils.DebugLog;

import java.io.IOException;
import java.util.Locale;

public class ResultChallengeSoloDetailsActivity extends BaseGameActivity2 implements
		ViewTreeObserver.OnGlobalLayoutListener,
		NotEnoughCoinsDialog.NotEnoughCoinsDialogListener {
	
	private View rootView;
	private TextView zoneNameTextView;
	private GameView gameView;
	private View loadingSpinner;
	private Figure figure;
	private int position;
	private Pin pin;
	private Handler handler;
	private int screenWidth;
	private int screenHeight;
	private Button showAnswerButton;

	/**
	 * Image area and offset, computed in onGlobalLayout; they must be set before the loader thread
	 * reads them.
	 */
	private int imageWidth;
	private int imageHeight;
	private int offsetX;
	private int offsetY;
	private ConfirmShowAnswerDialog confirmDialog;
	private NotEnoughCoinsDialog notEnoughCoinsDialog;

	@Override
	public void closeOnClick(View v) {
		AnalyticsManager.getInstance().logCloseDetails();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_result_challenge_solo);

		loadBannerAd();

		// Saved state is read first and intent extras second, so a key present in both takes the
		// intent value; figure must be non-null afterwards, since the button check below
		// dereferences it.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("figure")) {
				this.figure = savedInstanceState.getParcelable("figure");
			}
			if (savedInstanceState.containsKey("pin")) {
				this.pin = savedInstanceState.getParcelable("pin");
			}
			if (savedInstanceState.containsKey("position")) {
				this.position = savedInstanceState.getInt("position");
			}
		}
				
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("figure")) {
				this.figure = getIntent().getExtras().getParcelable("figure");
			}
			if (getIntent().getExtras().containsKey("pin")) {
				this.pin = getIntent().getExtras().getParcelable("pin");
			}
			if (getIntent().getExtras().containsKey("position")) {
				this.position = getIntent().getExtras().getInt("position");
			}
		}
		
		// Created on the main thread, so tasks posted from the loader thread run on the main
		// thread.
		handler = new Handler();
		readScreenSize();
		zoneNameTextView = (TextView) findViewById(R.id.targetZoneNameTextView);
		gameView = (GameView) findViewById(R.id.gameView);
		loadingSpinner = findViewById(R.id.loading_spinner);
		showAnswerButton = (Button) findViewById(R.id.showAnswerBtn);

		// a pin status of 5 means the answer is already known, so there is nothing to buy
		if(!NFDApp.preferences.getBoolean(String.format(Locale.getDefault(), "answer_already_paid_%d", figure.getZones().get(0).getId()), false) && (pin == null || pin.getStatus() != 5)) {
			showAnswerButton.setVisibility(View.VISIBLE);
		} else {
			showAnswerButton.setVisibility(View.GONE);
		}

		showAnswerButton.setOnClickListener(this::showAnswerOnClick);

		rootView = findViewById(R.id.rootView);
		// View bounds such as the zone name's bottom are only known after layout, so sizing waits
		// for this callback.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	@Override
	public void onGlobalLayout() {
		
			// With the answer known, the button is gone and the image may reach an 8dp margin
			// above the screen bottom; otherwise it stops at the button's top. Example with
			// screenHeight 1920, name bottom 200, margin_8 as 16px and border 24px: 1920 - 16 -
			// 200 - 48 = 1656.
			if(NFDApp.preferences.getBoolean(String.format(Locale.getDefault(), "answer_already_paid_%d", figure.getZones().get(0).getId()), false) || (pin != null && pin.getStatus() == 5)) {
				imageHeight = screenHeight - (int) getResources().getDimension(R.dimen.margin_8) - zoneNameTextView.getBottom() - (int) (getResources().getDimension(R.dimen.margin_border_screen) * 2);
			} else {
				imageHeight = showAnswerButton.getTop() - zoneNameTextView.getBottom() - (int) (getResources().getDimension(R.dimen.margin_border_screen) * 2);
			}

		// Full width minus a border on each side, e.g. 1080 - 2 * 24 = 1032.
		imageWidth = screenWidth
				- (int) (getResources().getDimension(
						R.dimen.margin_border_screen) * 2);

		// move the game view to the top so it will show below the zone name
		offsetX = 0;
		offsetY = zoneNameTextView.getBottom();

		// remove listener once it run
		rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

		// and we start the game logic
		startGame();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Re-attaches this instance as listener of any dialog the fragment manager restored under
		// these tags.
		confirmDialog = (ConfirmShowAnswerDialog) getSupportFragmentManager().findFragmentByTag("confirm_show_answer_dialog");
		if (confirmDialog != null) confirmDialog.setListener(this);

		notEnoughCoinsDialog = (NotEnoughCoinsDialog)getSupportFragmentManager().findFragmentByTag("notEnoughCoinsDialog");
		if(notEnoughCoinsDialog != null) notEnoughCoinsDialog.setListener(this);
	}

	@Override
	public void onDialogCancel(String nftag) {
		// Only the confirm dialog is dismissed here; cancelling any other tag does nothing.
		if(nftag.equals("confirm_show_answer_dialog")) {
			if(confirmDialog != null)
				confirmDialog.dismissAllowingStateLoss();
		}
	}

	public void showAnswerOnClick(View view) {
		AnalyticsManager.getInstance().logShowAnswerClick();
		// 80 is the coin price, matched by the check and the spend in onDialogConfirm.
		confirmDialog = ConfirmShowAnswerDialog.newInstance(getString(R.string.challenge_replay_see_confirmation_msg), 80, this);
		confirmDialog.show(getSupportFragmentManager(), "confirm_show_answer_dialog");
	}

	@Override
	public void onDialogConfirm(String nftag) {
		if(nftag.equals("confirm_show_answer_dialog") && confirmDialog != null) {
			// On success, the coins are spent, the answer pin is drawn and the per-zone flag is
			// committed; that flag later hides the button and redraws the answer pin when the
			// image is shown again.
			if (AdStatus.canAfford(80)) {
				AdStatus.spend(80, "Dice", true);
				gameView.showPin(figure.getAnswerPin(), false, true);
				if(figure.getZones()!=null && figure.getZones().get(0)!=null) {
					NFDApp.preferencesEditor.putBoolean(String.format(Locale.getDefault(), "answer_already_paid_%d", figure.getZones().get(0).getId()), true).commit();
				}
				showAnswerButton.setVisibility(View.GONE);
				GameEventLogger.onAnswerPurchased();
			} else {
				//not enough coins, show not enough coins dialog
				showNotEnoughCoinsDialog();
			}
			// The confirm dialog closes in both outcomes, after the coins dialog may already have
			// been shown.
			confirmDialog.dismissAllowingStateLoss();
		} else if(nftag.equals("notEnoughCoinsDialog")) {
			// Confirming the not-enough-coins dialog leads on to the shop.
			if(notEnoughCoinsDialog!=null) {
				notEnoughCoinsDialog.dismissAllowingStateLoss();
				openShop();
			}
		}
	}

	protected void startGame() {
		// Nothing runs if layout finishes while figure or gameView is still null.
		if (figure == null || gameView == null) {
			return;
		}
		
		showZoneName(figure.getZones().get(0).getName(this));
		
		gameView.reset();
		gameView.setEnabled(false);

		setLoadingHidden(false);

		// Decoding runs off the main thread, and the result returns through showImageOnGameView's
		// handler post.
		new Thread(() -> loadFigureImage()).start();
	}

	private void loadFigureImage() {
		try {
			DebugLog.log("ResultChallengeSoloDetailsActivity", "load : "+figure.getImagePath());
			showImageOnGameView(new e.h.a.c_2().b(getAssets(), figure.getImagePath()).a().a(), imageWidth, imageHeight, offsetX,
					offsetY);
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void showZoneName(String name) {
		if (zoneNameTextView.getVisibility() != View.VISIBLE)
			zoneNameTextView.setVisibility(View.VISIBLE);
		zoneNameTextView.setText(name);
	}

	private void readScreenSize() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}

	private void setLoadingHidden(boolean hidden) {
		// Hiding fades the spinner from opaque to transparent over the platform's short animation
		// time and sets it GONE only when the fade ends; showing it is immediate.
		if (hidden) {
			View spinner = loadingSpinner;

			// hide spinner by fading out
			AlphaAnimation alpha = new AlphaAnimation(1, 0);
			alpha.setDuration(getResources().getInteger(
					android.R.integer.config_shortAnimTime));
			alpha.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					loadingSpinner.setVisibility(View.GONE);
				}
			});
			spinner.startAnimation(alpha);
		} else {
			loadingSpinner.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called from the loader thread; all view work is deferred to the main thread through handler.
	 */
	protected void showImageOnGameView(final Drawable drawable, final int width, final int height, final int offsetX, final int offsetY) {
		// Holds its own copies of the arguments, so the posted task draws exactly what was loaded
		// with the sizes passed in.
		class ShowImageTask implements Runnable {

			private Drawable drawable;
			private int width;
			private int height;
			private int offsetX;
			private int offsetY;

			ShowImageTask(Drawable drawable, int width, int height,
						  int offsetX, int offsetY) {
				this.drawable = drawable;
				this.width = width;
				this.height = height;
				this.offsetX = offsetX;
				this.offsetY = offsetY;
			}

			@Override
			public void run() {
				setLoadingHidden(true);
				gameView.clear();
				gameView.setImage(drawable, width, height,
						offsetX, offsetY);
				// The player's pin is drawn first, then the answer pin if this zone was paid for
				// and the figure has one.
				if (pin != null) {
					gameView.showPin(pin, false, true);
				}

				if(NFDApp.preferences.getBoolean(String.format(Locale.getDefault(), "answer_already_paid_%d", figure.getZones().get(0).getId()), false)
						&& figure.getAnswerPin() != null) {
					gameView.showPin(figure.getAnswerPin(), false, true);
				}
			}
		}

		handler.post(new ShowImageTask(drawable, width, height, offsetX, offsetY));
	}

	private void showNotEnoughCoinsDialog() {
		// Tagged notEnoughCoinsDialog so that onDialogConfirm and onResume can recognise and find
		// it.
		notEnoughCoinsDialog = NotEnoughCoinsDialog.newInstance(getString(R.string.popup_not_enough_coins_title), getString(R.string.popup_not_enough_coins_msg), "", getString(R.string.common_ok), false,true, false, this);
		notEnoughCoinsDialog.show(getSupportFragmentManager(), "notEnoughCoinsDialog");
	}
}
