/*
 * Shows one solo challenge result as an SVG figure with the player's pin, and lets the player pay
 * coins to see the answer pin. onCreate reads the figure, pin and position, decides whether the
 * show-answer button is visible, and waits for the first layout pass. onGlobalLayout measures the
 * free space between the title and the button or screen bottom, then calls showFigure. showFigure
 * parses the SVG on a worker thread, and displaySVG posts the drawing back to the UI thread
 * through mHandler. A boolean preference keyed by the first zone's id records a paid answer: it is
 * written on purchase and read when sizing, when choosing button visibility and when drawing pins.
 */
package com.lorrolio.degrees.app;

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
import android.widget.Button;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.lorrolio.degrees.app.customview.GameView;
import com.lorrolio.degrees.app.customview.TitleZoneSvgView;
import com.lorrolio.degrees.app.dialog.ConfirmationJokerDialog;
import com.lorrolio.degrees.app.dialog.GeneralDialog;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.utils.MyLog;

import java.io.IOException;

public class ResultChallengeSoloDetailsActivity extends InappActivity
        implements ViewTreeObserver.OnGlobalLayoutListener, GeneralDialog.ButtonDialogCallback {

    /**
     * Returned by getTagActivity.
     */
    protected static final String TAG = "ResultChallengeSoloDetailsActivity";

    // PREF KEYS,
    private static final String PREF_ANSWER_ALREADY_PAID = "answer_already_paid_%d";

    /**
     * Read from saved state or intent extras; its first zone supplies both the preference key and
     * the title text.
     */
    private Figure figure;
    /**
     * Passed as the first level parameter of the title view.
     */
    private int position;

    /**
     * The player's pin drawn on the figure; may be null, and a degrees level of 5 hides the
     * show-answer button.
     */
    private Pin pin;

    // ScreenSize parameters
    private int widthScreen;
    private int heightScreen;

    // Dimension
    private int svgWidthAvailable;
    /**
     * Filled in onGlobalLayout and read by the worker thread in showFigure, so they must be set
     * before showFigure runs.
     */
    private int svgHeightAvailable;
    private int initSvgPositionX;
    private int initSvgPositionY;

    // Locals views
    private TitleZoneSvgView targetZoneNameTextView;
    private Button showAnswerBtn;
    private View rootView;

    // Zone
    private GameView gameView;
    private View mLoadingView;

    /**
     * Created on the main thread in onCreate, so runnables posted to it touch views on the UI
     * thread.
     */
    private Handler mHandler;

    // Dialogs
    private ConfirmationJokerDialog confirmationShowAnswerDialog;
    /**
     * Refetched by tag in onResume so a dialog restored by the fragment manager gets this activity
     * as its callback again.
     */
    private GeneralDialog notEnoughCoinsDialog;
    private static final String TAG_DIALOG_CONFIRM_SHOW_ANSWER = "confirm_show_answer_dialog";
    private static final String TAG_DIALOG_NOT_ENOUGH_COINS = "notEnoughCoinsDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_result_challenge_solo);

        initAdBanners();

        // Get attributes
        if (savedInstanceState != null) {
            // Saved state is read first and intent extras second, so any key present in the extras
            // overrides the saved value.
            if (savedInstanceState.containsKey("figure"))
                figure = savedInstanceState.getParcelable("figure");

            if (savedInstanceState.containsKey("pin"))
                pin = savedInstanceState.getParcelable("pin");

            if (savedInstanceState.containsKey("position"))
                position = savedInstanceState.getInt("position");

        }
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("figure"))
                figure = getIntent().getExtras().getParcelable("figure");

            if (getIntent().getExtras().containsKey("pin"))
                pin = getIntent().getExtras().getParcelable("pin");

            if (getIntent().getExtras().containsKey("position"))
                position = getIntent().getExtras().getInt("position");
        }

        // Instatiate the UI Handler
        mHandler = new Handler();

        // Must run before layout because onGlobalLayout uses the screen width and height.
        setScreenSize();

        // Instantiate elements
        targetZoneNameTextView = (TitleZoneSvgView) findViewById(R.id.targetZoneNameTextView);
        gameView = (GameView) findViewById(R.id.gameView);
        mLoadingView = findViewById(R.id.loading_spinner);
        showAnswerBtn = (Button) findViewById(R.id.showAnswerBtn);
        // The same test is repeated in onGlobalLayout: a hidden button means the SVG may extend
        // down to the screen bottom instead of stopping at the button.
        if (NFDApp.prefsDefault.getBoolean(String.format(PREF_ANSWER_ALREADY_PAID, figure.getZones().get(0).getId()), false)
                || (pin != null && pin.getDegreesLevel() == 5)) {

            showAnswerBtn.setVisibility(View.GONE);
        } else {
            showAnswerBtn.setVisibility(View.VISIBLE);
        }

        rootView = findViewById(R.id.rootView);
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // Sizing waits for layout because getTop and getBottom are zero before views are laid out.
        vto.addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        confirmationShowAnswerDialog = (ConfirmationJokerDialog) getSupportFragmentManager()
                .findFragmentByTag(TAG_DIALOG_CONFIRM_SHOW_ANSWER);
        if (confirmationShowAnswerDialog != null) {
            confirmationShowAnswerDialog.setButtonDialogCallback(this);
        }

        notEnoughCoinsDialog = (GeneralDialog) getSupportFragmentManager()
                .findFragmentByTag(TAG_DIALOG_NOT_ENOUGH_COINS);
        if (notEnoughCoinsDialog != null) {
            notEnoughCoinsDialog.setButtonDialogCallback(this);
        }
    }

    public void showAnswerOnClick(View v) {
        SoundManager.getInstance().playIngameMenuButton();

        // 80 is the coin price; positiveButtonOnClick checks and charges the same 80.
        confirmationShowAnswerDialog = ConfirmationJokerDialog.newInstance(
                getString(R.string.challenge_replay_see_confirmation_msg),
                80, this);
        confirmationShowAnswerDialog.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_SHOW_ANSWER);
    }

    private void showNotEnoughCoinsDialog() {
        // Its OK button reaches positiveButtonOnClick with this dialog's tag, which opens the coin
        // store.
        notEnoughCoinsDialog = GeneralDialog.newInstance(getString(R.string.popup_not_enough_coins_title),
                getString(R.string.popup_not_enough_coins_msg), "",
                getString(R.string.common_ok), false, true, false, this);
        notEnoughCoinsDialog.show(getSupportFragmentManager(), TAG_DIALOG_NOT_ENOUGH_COINS);
    }

    @Override
    public String getTagActivity() {
        return TAG;
    }

    @Override
    public void onGlobalLayout() {

        // Calculate available SVG dimension
        if (NFDApp.prefsDefault.getBoolean(String.format(PREF_ANSWER_ALREADY_PAID, figure.getZones().get(0).getId()), false)
                || (pin != null && pin.getDegreesLevel() == 5)) {

            // Example with a hidden button: screen height 1920, margin_8 of 16, title bottom 200
            // and border margin 24 give 1920 - 16 - 200 - 48 = 1656.
            this.svgHeightAvailable = heightScreen
                    - (int) getResources().getDimension(R.dimen.margin_8)
                    - this.targetZoneNameTextView.getBottom()
                    - (int) (getResources().getDimension(R.dimen.margin_border_screen) * 2);
        } else {
            // Example with a visible button whose top is 1700 and the same title and border: 1700
            // - 200 - 48 = 1452.
            this.svgHeightAvailable = this.showAnswerBtn.getTop()
                    - this.targetZoneNameTextView.getBottom()
                    - (int) (getResources().getDimension(R.dimen.margin_border_screen) * 2);
        }

        // Example: screen width 1080 and border margin 24 give 1080 - 48 = 1032.
        this.svgWidthAvailable = widthScreen
                - (int) (getResources().getDimension(R.dimen.margin_border_screen) * 2);

        this.initSvgPositionX = 0;
        // The figure starts just below the title view.
        this.initSvgPositionY = this.targetZoneNameTextView.getBottom();

        // Remove the listener before proceeding
        ViewTreeObserver obs = rootView.getViewTreeObserver();
        // onGlobalLayout fires on every layout pass, so removing the listener keeps showFigure to
        // one run; API 16 added removeOnGlobalLayoutListener, older versions only have
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= 16) {
            obs.removeOnGlobalLayoutListener(this);
        } else {
            obs.removeGlobalOnLayoutListener(this);
        }
        showFigure();
    }

    private void setScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        this.widthScreen = metrics.widthPixels;
        this.heightScreen = metrics.heightPixels;
    }

    /**
     * Sets the title, clears any previous SVG, disables touch on the game view and shows the
     * spinner before parsing the asset off the UI thread. If parsing throws IOException or
     * NullPointerException, the stack trace is printed and displaySVG is never called, so the
     * spinner stays visible.
     */
    protected void showFigure() {

        if (figure != null && gameView != null) {

            showTargetAreaName(figure.getZones().get(0).getZoneName());

            gameView.dismissSvg();
            // Nothing in this class enables the game view again.
            gameView.setEnabled(false);

            showSVGOrLoadingIndicator(false);

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        MyLog.d(TAG, "load : " + figure.getPath());

                        SVG svg = SVGParser.getSVGFromAsset(getAssets(), figure.getPath());
                        PictureDrawable figureDrawableInfo = svg.createPictureDrawable();

                        // The size and position values are passed as arguments, so the posted
                        // runnable receives the values read at this moment.
                        displaySVG(figureDrawableInfo, svgWidthAvailable,
                                svgHeightAvailable, initSvgPositionX,
                                initSvgPositionY);

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
        }
    }

    /**
     * The local runnable copies its arguments into fields and is posted to mHandler, so every view
     * change happens on the UI thread even though this method is called from the worker thread.
     */
    protected void displaySVG(final Drawable svgDrawable, final int svgWidthAvailable,
                              final int svgHeightAvailable, final int initSvgPositionX,
                              final int initSvgPositionY) {

        class DisplaySVGRunnable implements Runnable {
            Drawable svgDrawable;
            int svgWidthAvailable;
            int svgHeightAvailable;
            int initSvgPositionX;
            int initSvgPositionY;

            DisplaySVGRunnable(Drawable svgDrawable, int svgWidthAvailable,
                               int svgHeightAvailable, int initSvgPositionX,
                               int initSvgPositionY) {
                this.svgDrawable = svgDrawable;
                this.svgWidthAvailable = svgWidthAvailable;
                this.svgHeightAvailable = svgHeightAvailable;
                this.initSvgPositionX = initSvgPositionX;
                this.initSvgPositionY = initSvgPositionY;
            }

            @Override
            public void run() {

                // Order on the UI thread: fade out the spinner, remove any target view, add the
                // SVG inside the measured box, draw the player's pin, then draw the answer pin if
                // it was already paid for.
                showSVGOrLoadingIndicator(true);

                gameView.removeTargetView();
                gameView.addSvg(svgDrawable, svgWidthAvailable, svgHeightAvailable,
                        initSvgPositionX, initSvgPositionY);

                if (pin != null) {
                    gameView.addPinView(pin, false, true);
                }

                // Covers answers bought on an earlier visit; a purchase on this screen draws the
                // answer pin directly in positiveButtonOnClick.
                if (NFDApp.prefsDefault.getBoolean(String.format(PREF_ANSWER_ALREADY_PAID, figure.getZones().get(0).getId()), false) && figure.getAnswerPin() != null) {

                    gameView.addPinView(figure.getAnswerPin(), false, true);
                }
            }
        }
        mHandler.post(new DisplaySVGRunnable(svgDrawable, svgWidthAvailable,
                svgHeightAvailable, initSvgPositionX, initSvgPositionY));
    }

    /**
     * True fades the spinner from fully opaque to transparent over the platform's short animation
     * time and marks it GONE when the fade ends; false shows it at once.
     */
    private void showSVGOrLoadingIndicator(boolean contentLoaded) {

        if (contentLoaded) {
            // Content loaded: hide the loading indicator

            AlphaAnimation alphaDownAnimation = new AlphaAnimation(1, 0);
            alphaDownAnimation.setDuration(getResources().getInteger(
                    android.R.integer.config_shortAnimTime));

            alphaDownAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The alpha animation only changes drawing, so visibility is set here to
                    // remove the spinner for good.
                    mLoadingView.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mLoadingView.startAnimation(alphaDownAnimation);
        } else {
            // Content not loaded

            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void showTargetAreaName(String targetAreaName) {

        if (targetZoneNameTextView.getVisibility() != View.VISIBLE) {
            targetZoneNameTextView.setVisibility(View.VISIBLE);
        }

        // TargetArea name
        targetZoneNameTextView.setmGameMode(GameManager.GameMode.MODE_CHALLENGE_SOLO);
        // The zone name is wrapped by the common quote string resource.
        targetZoneNameTextView.setText(getString(R.string.common_lbl_quote, targetAreaName));
        // The second level parameter is always 0 here.
        targetZoneNameTextView.setLevelsParam(position, 0);
    }

    public void closeOnClick(View v) {
        SoundManager.getInstance().playIngameCloseButton();

        finish();
    }

    @Override
    public void negativeButtonOnClick(String tag) {

        // Only the confirmation dialog reacts to its negative button; any other tag is ignored.
        if (tag.equals(TAG_DIALOG_CONFIRM_SHOW_ANSWER) && confirmationShowAnswerDialog != null) {
            confirmationShowAnswerDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void positiveButtonOnClick(String tag) {

        if (tag.equals(TAG_DIALOG_CONFIRM_SHOW_ANSWER) && confirmationShowAnswerDialog != null) {

            // The balance is checked before charging. On success the answer pin is drawn, the paid
            // flag is saved, the button is hidden and an analytics event is sent; otherwise the
            // not-enough-coins dialog opens. The confirmation dialog is dismissed in both cases.
            if (PlayerManager.canChargeCoins(80)) {
                PlayerManager.chargeCoins(80);

                gameView.addPinView(figure.getAnswerPin(), false, true);

                if (figure.getZones() != null && figure.getZones().get(0) != null) {
                    // Saving the flag makes later visits hide the button, use the taller SVG area
                    // and draw the answer pin automatically.
                    NFDApp.editorDefault.putBoolean(String.format(PREF_ANSWER_ALREADY_PAID, figure.getZones().get(0).getId()), true).commit();
                }

                showAnswerBtn.setVisibility(View.GONE);

                // Analytics
                ParseManager.sendStandaloneEventPurchaseSoloChallengeAnswer();
            } else {
                showNotEnoughCoinsDialog();
            }

            confirmationShowAnswerDialog.dismissAllowingStateLoss();
        } else if (tag.equals(TAG_DIALOG_NOT_ENOUGH_COINS) && notEnoughCoinsDialog != null) {
            notEnoughCoinsDialog.dismissAllowingStateLoss();
            // OK on the not-enough-coins dialog leads straight to the coin store.
            showStoreCoinsDialog(false);
        }

    }
}
