/*
 * Shows the result of a two-player challenge on one figure: each player's pin temperature on an
 * animated thermometer, both pins drawn over the figure's SVG, and an answer pin that can be
 * bought for 80 coins. onCreate reads the figure, pins, usernames, ages and position first from
 * the saved bundle and then from the intent extras, so extras override saved values. It then waits
 * for the first global layout to measure the free space, and onGlobalLayout calls showFigure.
 * showFigure parses the SVG on a worker thread, creates a native proxy handle, asks it for a
 * centroid of the first zone and posts the drawing back to the main thread. The handle in
 * pointerDegreesProxy is shared between that thread and the lifecycle methods, guarded by the
 * activity's monitor, and freed when the activity finishes.
 */
package com.lorrolio.degrees.app;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.lorrolio.degrees.app.customview.GameView;
import com.lorrolio.degrees.app.customview.TitleZoneSvgView;
import com.lorrolio.degrees.app.dialog.ConfirmationJokerDialog;
import com.lorrolio.degrees.app.dialog.GeneralDialog;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.ShareManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.model.game.Polygon;
import com.lorrolio.degrees.app.model.game.Zone;
import com.lorrolio.degrees.app.model.geometry.Point;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own layout listener, measuring space once before the figure is drawn, and
 * its own callback for both dialogs, which it tells apart by fragment tag.
 */
public class ResultChallengeMultiDetailsActivity extends InappActivity implements ViewTreeObserver.OnGlobalLayoutListener, GeneralDialog.ButtonDialogCallback{

	protected static final String TAG = "ResultChallengeMultiDetailsActivity";

	/**
	 * Format for a preference key built from the first zone's id. It is set to true once the
	 * answer is bought, and is read both to hide the button and to draw the answer pin on later
	 * visits.
	 */
	private static final String PREF_ANSWER_ALREADY_PAID = "answer_already_paid_%d";

	private static final String TAG_DIALOG_NOT_ENOUGH_COINS = "notEnoughCoinsDialog";
	private static final String TAG_DIALOG_CONFIRM_SHOW_ANSWER = "confirm_show_answer_dialog";
	/**
	 * The native handle and the process id are saved together. A handle is only reused in the same
	 * process, because the number means nothing to a fresh process.
	 */
	private static final String STATE_POINTER_DEGREES_PROXY = "state_pointer_degreesProxy";
	private static final String STATE_PID_DEGREES_PROXY = "state_pid_degreesProxy";

	private TitleZoneSvgView targetZoneNameTextView;
	private View mLoadingView;
	private GameView gameView;
	private Button showAnswerBtn;
	private RelativeLayout footerRl;

	private Figure figure;
	private Pin pinPlayer1;
	private int position;

	private Handler mHandler;

	private int widthScreen;
	private int heightScreen;
	private int initSvgPositionX;
	private int initSvgPositionY;
	private int svgHeightAvailable;
	private int svgWidthAvailable;

	/**
	 * Native proxy handle, where 0 means none exists. It is created by initDegreesProxy(String,
	 * double, double), freed by deleteDegreesProxy(), and every change to it happens under the
	 * activity's monitor.
	 */
	protected long pointerDegreesProxy = 0;

	private ConfirmationJokerDialog confirmationShowAnswerDialog;
	private GeneralDialog notEnoughCoinsDialog;
	private View rootView;
	private Pin pinPlayer2;
	private String usernamePlayer1;
	private String usernamePlayer2;
	private int ageLizardPlayer1;
	private int ageLizardPlayer2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The saved handle is taken only when the stored pid equals the current one. After the
		// process is recreated the default -1 or an old pid fails the check, and a new handle is
		// built later.
		if(savedInstanceState != null && savedInstanceState.containsKey(STATE_POINTER_DEGREES_PROXY)
				&& savedInstanceState.getInt(STATE_PID_DEGREES_PROXY, -1) == android.os.Process.myPid()){
			pointerDegreesProxy = savedInstanceState.getLong(STATE_POINTER_DEGREES_PROXY);
			MyLog.i(TAG, "[RESTORE] --> " + pointerDegreesProxy);
		}

		setContentView(R.layout.activity_details_result_challenge_multi);
		initAdBanners();

		// Saved state is read first. The intent extras below are read afterwards, so any key
		// present in both ends up with the extras' value.
		if(savedInstanceState != null){
			if(savedInstanceState.containsKey("figure")){
				figure = (Figure) savedInstanceState.getParcelable("figure");
			}

			if(savedInstanceState.containsKey("pinPlayer1")){
				pinPlayer1 = (Pin) savedInstanceState.getParcelable("pinPlayer1");
			}
			
			if(savedInstanceState.containsKey("pinPlayer2")){
				pinPlayer2 = (Pin) savedInstanceState.getParcelable("pinPlayer2");
			}

			if(savedInstanceState.containsKey("position")){
				position = savedInstanceState.getInt("position");
			}

			if(savedInstanceState.containsKey("ageLizardPlayer1")){
				ageLizardPlayer1 = savedInstanceState.getInt("ageLizardPlayer1");
			}
			if(savedInstanceState.containsKey("ageLizardPlayer2")){
				ageLizardPlayer2 = savedInstanceState.getInt("ageLizardPlayer2");
			}

			if(savedInstanceState.containsKey("usernamePlayer1")){
				usernamePlayer1 = savedInstanceState.getString("usernamePlayer1");
			}
			if(savedInstanceState.containsKey("usernamePlayer2")){
				usernamePlayer2 = savedInstanceState.getString("usernamePlayer2");
			}
		}


		if(getIntent().getExtras()!= null){

			if(getIntent().getExtras().containsKey("figure")){
				figure = (Figure) getIntent().getExtras().getParcelable("figure");
			}

			if(getIntent().getExtras().containsKey("pinPlayer1")){
				pinPlayer1 = (Pin) getIntent().getExtras().getParcelable("pinPlayer1");
			}
			
			if(getIntent().getExtras().containsKey("pinPlayer2")){
				pinPlayer2 = (Pin) getIntent().getExtras().getParcelable("pinPlayer2");
			}

			if(getIntent().getExtras().containsKey("position")){
				position = getIntent().getExtras().getInt("position");
			}
			
			if(getIntent().getExtras().containsKey("ageLizardPlayer1")){
				ageLizardPlayer1 = getIntent().getExtras().getInt("ageLizardPlayer1");
			}
			if(getIntent().getExtras().containsKey("ageLizardPlayer2")){
				ageLizardPlayer2 = getIntent().getExtras().getInt("ageLizardPlayer2");
			}

			if(getIntent().getExtras().containsKey("usernamePlayer1")){
				usernamePlayer1 = getIntent().getExtras().getString("usernamePlayer1");
			}
			if(getIntent().getExtras().containsKey("usernamePlayer2")){
				usernamePlayer2 = getIntent().getExtras().getString("usernamePlayer2");
			}
		}
		
		// Precondition: figure must come from one of the two bundles, since it and its first zone
		// are dereferenced here and below without checks.
		MyLog.d("DEBUG_FIGURE", "figure id : " + figure.getId());

		mHandler = new Handler();

		setScreenSize();
		targetZoneNameTextView = (TitleZoneSvgView) findViewById(R.id.targetZoneNameTextView);
		gameView = (GameView) findViewById(R.id.gameView);

		mLoadingView = findViewById(R.id.loading_spinner);

		showAnswerBtn = (Button) findViewById(R.id.showAnswerBtn);

		footerRl = (RelativeLayout) findViewById(R.id.rl_footer);

		TextView tempPlayer1Tv = (TextView) findViewById(R.id.temp_player_1_tv);
		TextView tempPlayer2Tv = (TextView) findViewById(R.id.temp_player_2_tv);

		ImageView thermometerIv1 = (ImageView) findViewById(R.id.thermometerIv1);
		ImageView thermometerIv2 = (ImageView) findViewById(R.id.thermometerIv2);

		// A null pin shows the "start" thermometer picture and no temperature text, and
		// animThermometer leaves that mercury bar untouched.
		setTemp(pinPlayer1, tempPlayer1Tv, thermometerIv1, ageLizardPlayer1);
		setTemp(pinPlayer2, tempPlayer2Tv, thermometerIv2, ageLizardPlayer2);


		View mercure1 = (View) findViewById(R.id.bgRed1);
		View mercure2 = (View) findViewById(R.id.bgRed2);

		animThermometer(pinPlayer1,mercure1);
		animThermometer(pinPlayer2,mercure2);

		TextView usernamePlayer1Tv = (TextView) findViewById(R.id.username_player_1_tv);
		TextView usernamePlayer2Tv = (TextView) findViewById(R.id.username_player_2_tv);

		// Both usernames must be present in one of the bundles, because toUpperCase is called on
		// them directly.
		usernamePlayer1Tv.setText(usernamePlayer1.toUpperCase());
		usernamePlayer2Tv.setText(usernamePlayer2.toUpperCase());

		// The buy button is hidden if this zone's answer was already paid for, or if either pin
		// has degree level 5, the level whose thermometer uses the "find" drawable.
		if(NFDApp.prefsDefault.getBoolean(String.format(PREF_ANSWER_ALREADY_PAID, (figure.getZones().get(0)).getId()),false)
				|| (pinPlayer1 != null && pinPlayer1.getDegreesLevel() == 5)
				|| (pinPlayer2 != null && pinPlayer2.getDegreesLevel() == 5))
			showAnswerBtn.setVisibility(View.GONE);
		else
			showAnswerBtn.setVisibility(View.VISIBLE);

		rootView = findViewById(R.id.rootView);
		// View bounds are only known after layout, so the SVG area is measured in onGlobalLayout
		// rather than here.
		ViewTreeObserver vto = rootView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// A fixed entry is always written, so outState is never empty even when no handle is
		// saved.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
			    "WORKAROUND_FOR_BUG_19917_VALUE");
		
		// The handle is only saved when one exists, and the pid is stored next to it so that
		// onCreate and onRestoreInstanceState can reject it in another process.
		if(pointerDegreesProxy != 0){
			MyLog.i(TAG, "[SAVE] --> " + pointerDegreesProxy);
			outState.putLong(STATE_POINTER_DEGREES_PROXY, pointerDegreesProxy);
			outState.putInt(STATE_PID_DEGREES_PROXY, android.os.Process.myPid());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The check pointerDegreesProxy == 0 keeps this from overwriting a handle that onCreate
		// has already restored from the same bundle.
		if(savedInstanceState != null && savedInstanceState.containsKey(STATE_POINTER_DEGREES_PROXY) && pointerDegreesProxy == 0
				&& savedInstanceState.getInt(STATE_PID_DEGREES_PROXY, -1) == android.os.Process.myPid()){
			pointerDegreesProxy = savedInstanceState.getLong(STATE_POINTER_DEGREES_PROXY);
			MyLog.i(TAG, "[RESTORE] --> " + pointerDegreesProxy);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Dialogs recreated by the fragment manager are found by their tag and given this activity
		// as their callback again.
		confirmationShowAnswerDialog = (ConfirmationJokerDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_CONFIRM_SHOW_ANSWER);
		if(confirmationShowAnswerDialog != null)
			confirmationShowAnswerDialog.setButtonDialogCallback(this);
		
		notEnoughCoinsDialog = (GeneralDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_NOT_ENOUGH_COINS);
		if(notEnoughCoinsDialog != null)
			notEnoughCoinsDialog.setButtonDialogCallback(this);
	}

	@Override
	public void onDestroy() {
		// The native handle is freed only when the activity is really ending. On a configuration
		// change it survives and is passed through the saved state together with the pid.
		if (isFinishing()) {
			deleteDegreesProxy();
		}
		super.onDestroy();
	}

	/**
	 * Degree levels 1 to 4 map to the cold, warm, hot and burning colours and drawables, and level
	 * 5 maps to burning red with the "find" drawable. Any other level throws. The drawable name
	 * also carries the lizard age: for example, level 3 with age 2 looks up
	 * "ov_thermometre_hot_2".
	 */
	private void setTemp(Pin pin, TextView tempTv, ImageView thermometerIv, int lizardAge){
		int id;
		if(pin != null){
			//pin degres
			tempTv.setText(getString(R.string.common_lbl_degrees, pin.getDegrees()));
			switch (pin.getDegreesLevel()) {
			case 1:
				tempTv.setTextColor(getResources().getColor(R.color.blue_cold));
				id = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_cold_%d", lizardAge), "drawable", getPackageName());
				break;
			case 2:
				tempTv.setTextColor(getResources().getColor(R.color.yellow_warm));
				id = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_warm_%d", lizardAge), "drawable", getPackageName());
				break;
			case 3:
				tempTv.setTextColor(getResources().getColor(R.color.orange_hot));
				id = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_hot_%d", lizardAge), "drawable", getPackageName());
				break;
			case 4:
				tempTv.setTextColor(getResources().getColor(R.color.red_burning));
				id = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_burning_%d", lizardAge), "drawable", getPackageName());
				break;
			case 5:
				tempTv.setTextColor(getResources().getColor(R.color.red_burning));
				id = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_find_%d", lizardAge), "drawable", getPackageName());
				break;
			default:
				throw new UnsupportedOperationException("Degrees level unknown");
			}
		}
		else{
			//picto play
			id = getResources().getIdentifier(String.format(Locale.US, "ov_thermometre_start_%d", lizardAge), "drawable", getPackageName());
		}

		thermometerIv.setImageResource(id);
	}

	private void animThermometer(Pin p,View mer){


		if(p!=null){

			// The fill ratio is the pin's degrees divided by the target temperature. For example,
			// degrees equal to half the target give 0.5, so the bar grows to half its height.
			float value =(float)p.getDegrees() /GameManager.TARGET_TEMPERATURE;

			// Y scales from 0 to the ratio with the pivot at the view's bottom (relative 1.0), so
			// the mercury rises upward while the width stays at 1.0.
			ScaleAnimation mAnimTopToBottom = new ScaleAnimation(1.0f,1.0f,0.0f,value, 
					ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF,1.0f);


			mAnimTopToBottom.setDuration(400L);     // Animation duration is 400 ms
			mAnimTopToBottom.setFillAfter(true);     // Hold on current view while animating the height because when this animation ended that's end
			mer.startAnimation(mAnimTopToBottom);
		}



	}

	/**
	 * This only asks for confirmation. The 80 coins are checked and charged in
	 * positiveButtonOnClick when the user confirms.
	 */
	public void showAnswerOnClick(View v){
		SoundManager.getInstance().playIngameMenuButton();

		// 80 coins to show the answer
		confirmationShowAnswerDialog = ConfirmationJokerDialog.newInstance(getString(R.string.challenge_replay_see_confirmation_msg), 80,ResultChallengeMultiDetailsActivity.this);
		confirmationShowAnswerDialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_SHOW_ANSWER);
	}


	private void showNotEnoughCoinsDialog() {
		notEnoughCoinsDialog = GeneralDialog.newInstance(getString(R.string.popup_not_enough_coins_title), getString(R.string.popup_not_enough_coins_msg),
				"", getString(R.string.common_ok), false, true, false, this);
		notEnoughCoinsDialog.show(getSupportFragmentManager(), TAG_DIALOG_NOT_ENOUGH_COINS);
	}

	@Override
	public String getTagActivity() {
		return TAG;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		View blankFl = findViewById(R.id.blank_fl);
		// Height is footer top plus blank frame top, minus title bottom, minus two border margins.
		// For example, 1500 + 0 - 200 - 2*16 = 1268 px. Width is the screen width minus the same
		// two margins, for example 1080 - 32 = 1048 px.
		svgHeightAvailable =footerRl.getTop() + blankFl.getTop() - targetZoneNameTextView.getBottom() - (int) (2 * getResources().getDimension(R.dimen.margin_border_screen));
		svgWidthAvailable = widthScreen - (int) (2 * getResources().getDimension(R.dimen.margin_border_screen));
		initSvgPositionX = 0;
		initSvgPositionY = targetZoneNameTextView.getBottom();

		ViewTreeObserver obs = rootView.getViewTreeObserver();

		// The listener is removed on its first call, so the figure is loaded only once. The method
		// name changed in API 16, hence the version branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			obs.removeOnGlobalLayoutListener(this);
		} else {
			obs.removeGlobalOnLayoutListener(this);
		}

		showFigure();
	}

	private void setScreenSize(){
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		widthScreen = displayMetrics.widthPixels;
		heightScreen = displayMetrics.heightPixels;
	}

	/**
	 * Returns quietly if there is no figure or no game view. Otherwise it clears the old SVG,
	 * disables touch, shows the spinner and does the slow work off the main thread.
	 */
	protected void showFigure(){
		if(figure == null || gameView == null)
			return;

		showTargetAreaName(figure.getZones().get(0).getZoneName());
		gameView.dismissSvg();
		gameView.setEnabled(false);

		showSVGOrLoadingIndicator(false);

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try{
					MyLog.d(TAG, "load : " + figure.getPath());
					SVG svg = SVGParser.getSVGFromAsset(getAssets(),figure.getPath());
					PictureDrawable figureDrawable = svg.createPictureDrawable();

					List<Point> centroids;
					// deleteDegreesProxy() is synchronized on the same activity, so the handle
					// cannot be freed between its creation and the centroid query. If the activity
					// started finishing meanwhile, the new handle is freed at once and nothing is
					// drawn.
					synchronized (ResultChallengeMultiDetailsActivity.this) {
						initDegreesProxy(figure.getPath(),figureDrawable.getIntrinsicWidth(),figureDrawable.getIntrinsicHeight());
						if(isFinishing()){
							deleteDegreesProxy();
							return;
						}

						//get centroid of target zone
						centroids = getRandomAreaCentroidsWithValidity(pointerDegreesProxy, getTargetZoneIds(),1,-1,-1);
					}
					// With a centroid, the answer pin is placed there at the game view's current
					// scale and set to the target temperature. With none, the figure keeps no
					// answer pin, and the buy action charges nothing.
					if(centroids.size()>0){
						Pin answerPin = new Pin((float)centroids.get(0).getX(),(float)centroids.get(0).getY(),gameView.getmScaleFactor(),true);
						answerPin.setDegrees(GameManager.TARGET_TEMPERATURE);
						figure.setAnswerPin(answerPin);
					}
					
					displaySVG(figureDrawable, svgWidthAvailable, svgHeightAvailable, initSvgPositionX, initSvgPositionY);


					// generate image for share
					int idFigure = figure.getId();
					// The share image is cached per figure id. It is only rendered when that file
					// is missing, and older game-win images are deleted first.
					if(!new File(Utils.getFilePath(String.format("game_win_%d.png",idFigure))).exists()){
						Utils.deleteOldGameWinImg();
						Utils.saveBitmap(String.format("game_win_%d.png", idFigure),ShareManager.createGameWinShare(figureDrawable));
					}

				} catch (IOException ioe) {
					ioe.printStackTrace();
				}catch(NullPointerException npe){
					npe.printStackTrace();
				}
			}

		});
		thread.start();
	}

	/**
	 * mHandler was created on the main thread in onCreate, so the posted runnable touches the
	 * views on that thread. The runnable keeps its own copies of the measured values.
	 */
	protected void displaySVG(final Drawable svgDrawable, final int svgWidthAvailable, final int svgHeightAvailable, final int initSvgPositionX,final int initSvgPositionY){
		class DisplaySVGRunnable implements Runnable {

			Drawable svgDrawable;
			int svgWidthAvailable;
			int svgHeightAvailable;
			int initSvgPositionX;
			int initSvgPositionY;

			DisplaySVGRunnable(Drawable svgDrawable, int svgWidthAvailable, int svgHeightAvailable, int initSvgPositionX,int initSvgPositionY) {
				this.svgDrawable = svgDrawable;
				this.svgWidthAvailable = svgWidthAvailable;
				this.svgHeightAvailable = svgHeightAvailable;
				this.initSvgPositionX = initSvgPositionX;
				this.initSvgPositionY = initSvgPositionY;
			}

			public void run() {
				// The spinner fades out, then any target view is removed and the SVG is added.
				// Player 2's pin is added before player 1's.
				showSVGOrLoadingIndicator(true);
				gameView.removeTargetView();
				gameView.addSvg(svgDrawable, svgWidthAvailable, svgHeightAvailable, initSvgPositionX,initSvgPositionY);
				if (pinPlayer2 != null) {
					gameView.addPinView(pinPlayer2,false,true);
				}
				
				if (pinPlayer1 != null) {
					gameView.addPinView(pinPlayer1,false,true);
				}

				// The answer pin is drawn only if it was bought earlier for this zone and the
				// native query found a centroid.
				if(NFDApp.prefsDefault.getBoolean(String.format(PREF_ANSWER_ALREADY_PAID, (figure.getZones().get(0)).getId()),false) 
						&& (figure.getAnswerPin()!= null)){
					gameView.addPinView(figure.getAnswerPin(),false,true);
				}
			}
		}
		mHandler.post(new DisplaySVGRunnable(svgDrawable, svgWidthAvailable, svgHeightAvailable, initSvgPositionX,initSvgPositionY));
	}

	/**
	 * Passing true fades the spinner out over the system short animation time and sets it to GONE
	 * when the fade ends. Passing false shows it at once.
	 */
	private void showSVGOrLoadingIndicator(boolean contentLoaded){
		if(contentLoaded){
			AlphaAnimation alphaDownAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaDownAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			alphaDownAnimation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation){}
				@Override
				public void onAnimationEnd(Animation animation){
					mLoadingView.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation){}
			});
			mLoadingView.startAnimation(alphaDownAnimation);
		}else{
			mLoadingView.setVisibility(View.VISIBLE);
			
		}
	}

	private void showTargetAreaName(String targetAreaName){
		if(targetZoneNameTextView.getVisibility() != View.VISIBLE){
			targetZoneNameTextView.setVisibility(View.VISIBLE);
		}

		// The title view is drawn in solo challenge mode, with this result's position as its level
		// parameter.
		targetZoneNameTextView.setmGameMode(GameManager.GameMode.MODE_CHALLENGE_SOLO);
		targetZoneNameTextView.setText(getString(R.string.common_lbl_quote, targetAreaName));
		MyLog.d(TAG, "position : " + position);
		targetZoneNameTextView.setLevelsParam(position, 0);
	}

	/**
	 * A new handle is created only when none exists, so a handle restored in the same process is
	 * reused. If the native library is missing, the activity finishes on the main thread with
	 * RESULT_FIRST_USER.
	 */
	protected void initDegreesProxy(String pathSvgFile, double width, double height) {
		try{
			if(pointerDegreesProxy == 0){
				pointerDegreesProxy = initDegreesProxy(pathSvgFile, width, height, getAssets());
				MyLog.i(TAG, "[CREATE] --> " + pointerDegreesProxy);
			} else {
				MyLog.w(TAG, "[WARNING] delete old pointer ("+pointerDegreesProxy+") before create a new one. It may be normal !");
			}
		} catch(UnsatisfiedLinkError ule){
			ule.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					setResult(RESULT_FIRST_USER);
					finish();
				}
			});
		}
	}

	/**
	 * Resets the handle to 0 after freeing it, so later calls from onDestroy or the worker thread
	 * do nothing.
	 */
	protected synchronized void deleteDegreesProxy(){
		if (pointerDegreesProxy != 0){
			MyLog.i(TAG, "[DELETE] --> " + pointerDegreesProxy);
			deleteDegreesProxy(pointerDegreesProxy);
			pointerDegreesProxy = 0;
		}
	}

	public void closeOnClick(View v){
		SoundManager.getInstance().playIngameCloseButton();

		finish();

	}

	public void shareOnClick(View v){
		SoundManager.getInstance().playIngameCloseButton();

		// Shares with player 2's username, the first zone's name and the figure id.
		showShareDialog(7, usernamePlayer2, figure.getZones().get(0).getZoneName(), figure.getId());
	}

	//*************************************
	// BUTTON DIALOG CALLBACK
	//*************************************

	@Override
	public void negativeButtonOnClick(String tag) {
		// Cancelling only closes the confirmation. No coins are touched.
		if(tag.equals(TAG_DIALOG_CONFIRM_SHOW_ANSWER)){
			if(confirmationShowAnswerDialog != null)
				confirmationShowAnswerDialog.dismissAllowingStateLoss();
		}
	}

	//*************************************
	// BUTTON DIALOG CALLBACK
	//*************************************
	@Override
	public void positiveButtonOnClick(String tag) {
		if(tag.equals(TAG_DIALOG_CONFIRM_SHOW_ANSWER) 
				&& confirmationShowAnswerDialog != null){
			// Without an answer pin nothing is charged, but the confirmation is still closed
			// below.
			if(figure.getAnswerPin() == null){
				// No answer pin is available, so nothing is charged.
			}else if(PlayerManager.canChargeCoins(80)){
				PlayerManager.chargeCoins(80);
				gameView.addPinView(figure.getAnswerPin(), false,true);
				if (figure.getZones()!=null && figure.getZones().get(0)!= null){
					NFDApp.editorDefault.putBoolean(String.format(PREF_ANSWER_ALREADY_PAID, (figure.getZones().get(0)).getId()),true).commit();
				}
				showAnswerBtn.setVisibility(View.GONE);
				ParseManager.sendStandaloneEventPurchaseMultiChallengeAnswer();
			}else{
				showNotEnoughCoinsDialog();
			}
			confirmationShowAnswerDialog.dismissAllowingStateLoss();
	
		} else if(tag.equals(TAG_DIALOG_NOT_ENOUGH_COINS) && notEnoughCoinsDialog != null){
			notEnoughCoinsDialog.dismissAllowingStateLoss();
			showStoreCoinsDialog(false);
		}

	}

	//***********************************************************************
	// NATIVE
	//***********************************************************************

	static {
		// Loaded once when the class is initialised. A failure is only printed, and the native
		// calls then throw UnsatisfiedLinkError, which initDegreesProxy catches.
		try {
			System.loadLibrary("ninetyfourdegreeslib");
		} catch (UnsatisfiedLinkError ule) {
			ule.printStackTrace();
		}
	}

	/**
	 * Returns the SVG ids of the first zone's polygons, or null when there is no figure or it has
	 * no zones.
	 */
	public ArrayList<String> getTargetZoneIds(){
		ArrayList<String> zoneIdsArrayList = null;
		if(figure != null && figure.getZones() != null && figure.getZones().size()>0){
			zoneIdsArrayList = new ArrayList<String>(figure.getZones().get(0).getPolygons().size());
			for(Polygon polygon : figure.getZones().get(0).getPolygons()){
				zoneIdsArrayList.add(polygon.getIdSvg());
			}
		}

		return zoneIdsArrayList;
	}

	protected native ArrayList<Point> getRandomAreaCentroidsWithValidity(long pointer, ArrayList<String> zoneIdsArrayList, int number, double minimumValidityX, double minimumValidityY);


	protected native long initDegreesProxy(String pathSvgFile, double width, double height, AssetManager am);
	protected native void deleteDegreesProxy(long pointer);



}
