/*
 * Runs a figure-based map game on top of a GameManager, whose state is saved to and restored from
 * the instance Bundle, and a native SVG proxy, held as a long pointer, that answers geometry
 * questions about the figure's zones. When GameManager reports a figure, showFigure parses the SVG
 * asset on a worker thread and creates the proxy from the drawable's intrinsic size. It then posts
 * displaySVG's runnable to the main handler to place the drawable, target and pins in the
 * GameView. GameCallbacks and SVGCallback route GameManager and view events back here, and
 * subclasses supply the mode and UI reactions.
 */
package com.lorrolio.degrees.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.lorrolio.degrees.app.customview.GameView;
import com.lorrolio.degrees.app.dialog.HeatIndicatorDialog;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.GameManager.GameMode;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.ShareManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.model.game.Target;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Subclasses must implement the abstract hooks and also assign gameView and mLoadingView, which
 * this class reads but never creates.
 */
public abstract class GameActivity extends InappActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        HeatIndicatorDialog.HeatIndicatorDialogCallbacks,
        AdColonyAdListener, AdColonyV4VCListener, AdColonyAdAvailabilityListener {

    /**
     * Bundle keys: the first holds the GameManager parcelable, the second the raw address of the
     * native proxy.
     */
    private static final String STATE_GAME_MANAGER = "state_game_manager";
    private static final String STATE_POINTER_DEGREES_PROXY = "state_pointer_degreesProxy";
    protected static final String TAG = "GameActivity";
    /**
     * Loader ids; of these, launchLoaderFigures here only restarts LOADER_MULTI_MATCH or
     * LOADER_LEVEL_SAVED_SOLO.
     */
    protected static final int LOADER_LEVEL_SAVED_SOLO = 1;
    protected static final int LOADER_LEVEL_SOLO = 2;
    protected static final int LOADER_CHALLENGE_SOLO = 3;
    protected static final int LOADER_MULTI_MATCH = 4;

    static {
        // native library backing the SVG proxy
        try {
            // Runs once when the class is initialised; a missing library is only printed here, and
            // the failure surfaces later as an UnsatisfiedLinkError in initDegreesProxy, which
            // finishes the activity.
            System.loadLibrary("ninetyfourdegreeslib");
        } catch (UnsatisfiedLinkError ule) {
            ule.printStackTrace();
        }
    }

    /**
     * Pixel size from the display metrics, set in onCreate; showFigure falls back to it below API
     * 17.
     */
    protected int widthScreen;
    protected int heightScreen;

    protected SVGCallback mSvgCallback;
    /**
     * Size and start position handed to displaySVG; this class only reads them, so they stay 0
     * unless a subclass sets them before showFigure runs.
     */
    protected int svgWidthAvailable;
    protected int svgHeightAvailable;
    protected int initSvgPositionX;
    protected int initSvgPositionY;

    protected GameView gameView;
    protected Handler mHandler;
    protected GameManager mGameManager;
    protected GameCallbacks mGameManagerCallbacks;
    protected View mLoadingView;
    /**
     * Set to true by showFigure before a load starts so a second figureIsAvailable does not start
     * a parallel load; nothing in this class resets it.
     */
    protected boolean figureIsShowing;

    // SVG manager
    protected long pointerDegreesProxy = 0;
    // Native instances created in this process and not yet deleted.
    private static final Set<Long> sLiveDegreesProxies = Collections.synchronizedSet(new HashSet<Long>());
    /**
     * Re-fetched by tag in onResume because the fragment manager may recreate the dialog after a
     * configuration change, leaving this reference stale.
     */
    protected HeatIndicatorDialog heatIndicatorDialog;

    /*
     * ********************************************************************************
     * LIFE CYCLE OF ACTIVITY
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the restore below so a restored GameManager can be wired to it straight
        // away.
        mGameManagerCallbacks = new GameCallbacks();
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_GAME_MANAGER)) {
                mGameManager = savedInstanceState.getParcelable(STATE_GAME_MANAGER);
                mGameManager.setGameManagerCallbacks(mGameManagerCallbacks);
            }
            // The saved address is accepted only if the static set still holds it; after process
            // death the set is empty, so a stale address is ignored, the pointer stays 0 and
            // initDegreesProxy builds a new instance.
            if (savedInstanceState.containsKey(STATE_POINTER_DEGREES_PROXY)
                    && sLiveDegreesProxies.contains(savedInstanceState.getLong(STATE_POINTER_DEGREES_PROXY))) {
                pointerDegreesProxy = savedInstanceState.getLong(STATE_POINTER_DEGREES_PROXY);
                MyLog.i(TAG, "[RESTORE] onCreate --> " + pointerDegreesProxy);
            }
        } else {
            // A null Bundle means a fresh start; the subclass's mode decides which game the new
            // GameManager runs.
            mGameManager = new GameManager(getGameMode(), mGameManagerCallbacks);
        }

        this.mSvgCallback = new SVGCallback();
        mHandler = new Handler();
        // Duration used by the loading-indicator fade in showSVGOrLoadingIndicator.
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        setScreenSize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        // Only non-null state is written; on restore onCreate checks for the key before reading
        // it.
        if (this.mGameManager != null) {
            outState.putParcelable(STATE_GAME_MANAGER, this.mGameManager);
        }
        // Only a nonzero pointer is saved. On restore it is reused only if it is still live in
        // this process.
        if (pointerDegreesProxy != 0) {
            MyLog.i(TAG, "[SAVE] --> " + pointerDegreesProxy);
            outState.putLong(STATE_POINTER_DEGREES_PROXY, pointerDegreesProxy);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Fills in only what onCreate did not already restore, so a manager built in onCreate
            // is never replaced.
            if (savedInstanceState.containsKey(STATE_GAME_MANAGER) && this.mGameManager == null) {
                mGameManager = savedInstanceState.getParcelable(STATE_GAME_MANAGER);
                mGameManager.setGameManagerCallbacks(mGameManagerCallbacks);
            }
            if (savedInstanceState.containsKey(STATE_POINTER_DEGREES_PROXY) && pointerDegreesProxy == 0
                    && sLiveDegreesProxies.contains(savedInstanceState.getLong(STATE_POINTER_DEGREES_PROXY))) {
                pointerDegreesProxy = savedInstanceState.getLong(STATE_POINTER_DEGREES_PROXY);
                MyLog.i(TAG, "[RESTORE] onRestoreInstanceState --> " + pointerDegreesProxy);
            }
        }
    }

    @Override
    protected void onResume() {
        // A visible view is redrawn so the figure and pins reappear after the pause.
        if (gameView != null && gameView.getVisibility() == View.VISIBLE) {
            gameView.invalidate();
        }
        // Requires mGameManager to be set by onCreate or onRestoreInstanceState.
        mGameManager.onResume();

        // retrieve the heat indicator dialog if it is already shown
        heatIndicatorDialog = (HeatIndicatorDialog)
                this.getSupportFragmentManager().findFragmentByTag("dialog_heat_indicator");

        super.onResume();
    }

    public void onDestroy() {
        // The native instance is freed only when the activity is really closing; on a
        // configuration change the address is kept, saved in onSaveInstanceState and picked up
        // again by the new instance through the static set.
        if (isFinishing()) {
            deleteDegreesProxy();
        }

        mGameManager.onDestroy();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mGameManager.onPause();
        super.onPause();
    }

    protected abstract void saveStateGame(final boolean isOnStop);

    /**
     * Bridges GameManager requests to the activity; the geometry calls go through the Java
     * wrappers, which return 0, an empty string or 0 when no proxy exists yet.
     */
    private class GameCallbacks implements GameManagerCallbacks {

        @Override
        public int getPinDegrees(final double pinX, final double pinY, final ArrayList<String> lstGooglePlaceIdsRule, final int maxDegreesNeeded) {
            return getDegrees(pinX, pinY, lstGooglePlaceIdsRule, maxDegreesNeeded);
        }

        @Override
        public String getPinZoneName(final double pinX, final double pinY) {
            return getZoneIdentifier(pinX, pinY);
        }

        @Override
        public void figureIsAvailable() {
            // May be called off the UI thread, so the load is started via runOnUiThread;
            // showFigure checks figureIsShowing again because the flag can change before the
            // runnable runs.
            if (!figureIsShowing) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFigure();
                    }
                });
            }
        }

        @Override
        public void launchRequestFigures() {
            launchLoaderFigures();
        }

        @Override
        public void gameFinished() {
            endGame();
        }

        @Override
        public void saveGameState(final boolean isOnStop) {
            saveStateGame(isOnStop);
        }

        @Override
        public float getPinRotationAngle(final double cx, final double cy, final ArrayList<String> lstGooglePlaceIds) {
            return getRotationAngle(cx, cy, lstGooglePlaceIds);
        }

        @Override
        public void deletePointer() {
            // Frees the native instance, so the next initDegreesProxy call creates a new one.
            deleteDegreesProxy();
        }

        @Override
        public void noPinAvailable() {
            showPinsShopDialog();
        }

    }

    public interface GameManagerCallbacks {
        void deletePointer();

        void figureIsAvailable();

        void gameFinished();

        int getPinDegrees(double pinX, double pinY, ArrayList<String> lstGooglePlaceIdsRule, int maxDegreesNeeded);

        float getPinRotationAngle(double cx, double cy, ArrayList<String> lstGooglePlaceIds);

        String getPinZoneName(double pinX, double pinY);

        void launchRequestFigures();

        void noPinAvailable();

        void saveGameState(boolean isOnStop);
    }

    @Override
    public void onDismissHeatDialog(final int degreesLevel) {
        // dismissAllowingStateLoss lets the dialog close even after the activity state has been
        // saved, where a plain dismiss would throw.
        if (heatIndicatorDialog != null && heatIndicatorDialog.isVisible()) {
            heatIndicatorDialog.dismissAllowingStateLoss();
        }
    }

    /*
     * ********************************************************************************
     * GAME ACTION
     */

    protected void showFigure() {
        MyLog.d(TAG, "1 - showFigure");
        // The load starts only when there is a figure, none is already loading and a GameView
        // exists.
        final Figure figure = mGameManager.getFigure();

        if (figure != null && !figureIsShowing && gameView != null) {

            MyLog.d(TAG, "2 - showFigure");
            figureIsShowing = true;
            showTargetAreaName(mGameManager.getTargetZoneName());
            // The previous drawing is removed and the loading indicator shown before the slow
            // parse starts.
            gameView.dismissSvg();
            showSVGOrLoadingIndicator(false);

            // Parsing and proxy creation run on a worker thread; all view changes come back
            // through runOnUiThread or mHandler.
            final Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // The id is captured before parsing so the check after it can tell whether
                        // GameManager switched figures meanwhile.
                        final int figureId = mGameManager.getFigure().getId();
                        MyLog.d(TAG, "load : " + mGameManager.getFigure().getPath());
                        final SVG svg = SVGParser.getSVGFromAsset(getAssets(),
                                mGameManager.getFigure().getPath());

                        // only display if the figure has not changed during loading
                        if (figureId == mGameManager.getFigure().getId()) {
                            final PictureDrawable drawable = svg.createPictureDrawable();
                            // initDegreesProxy does nothing while a pointer is still set, so the
                            // previous figure's instance must have been freed through
                            // deletePointer for this figure to get its own.
                            initDegreesProxy(mGameManager.getFigure().getPath(), drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            // Posts to the main handler; displaySVG's runnable reads
                            // pointerDegreesProxy, already set by the line above.
                            displaySVG(drawable, svgWidthAvailable, svgHeightAvailable, initSvgPositionX, initSvgPositionY);

                            try {
                                if (getGameMode() == GameMode.MODE_CHALLENGE_SOLO) {
                                    // Builds the solo-challenge share image from the drawable;
                                    // older images for this challenge are removed first.
                                    Utils.deleteOldSoloChallengeImg(mGameManager.getSoloChallenge().getId());
                                    final int widthOfScreen, heightOfScreen;

                                    // From API 17 the display's real size is used, otherwise the
                                    // stored display metrics.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                                        final Point size = new Point();
                                        display.getRealSize(size);
                                        widthOfScreen = size.x;
                                        heightOfScreen = size.y;
                                    } else {
                                        widthOfScreen = widthScreen;
                                        heightOfScreen = heightScreen;
                                    }

                                    // Example: a 1080x1920 screen with a 16px border margin gives
                                    // widthDraw = 1080 - 32 = 1048 and heightDraw = (int)(1920 *
                                    // 0.23) = 441.
                                    final int widthDraw = Math.min(widthOfScreen, heightOfScreen) - (int) (getResources().getDimension(R.dimen.margin_border_screen) * 2);
                                    final int heightDraw = (int) (Math.max(widthOfScreen, heightOfScreen) * 0.23);
                                    Utils.saveBitmap(
                                            String.format("challenge_solo_%d_%d.png", mGameManager.getSoloChallenge().getId(), figureId),
                                            ShareManager.createResultChallengeSoloImg(drawable, mGameManager.getIndexChallengeSolo(),
                                                    mGameManager.getTargetZoneName(), widthDraw, heightDraw));
                                } else if (getGameMode() != GameMode.MODE_MULTI) {
                                    // Help and win images are cached per figure id: each is
                                    // rebuilt only when the file for this id is missing, after
                                    // deleting older ones.
                                    final File fileHelp = new File(Utils.getFilePath(String.format("game_help_%d.png", figureId)));
                                    if (!fileHelp.exists()) {
                                        Utils.deleteOldGameHelpImg();
                                        Utils.saveBitmap(String.format("game_help_%d.png", figureId),
                                                ShareManager.createGameHelpShare(drawable));
                                    }

                                    final File fileWin = new File(Utils.getFilePath(String.format("game_win_%d.png", figureId)));
                                    if (!fileWin.exists()) {
                                        Utils.deleteOldGameWinImg();
                                        Utils.saveBitmap(String.format("game_win_%d.png", figureId),
                                                ShareManager.createGameWinShare(drawable));
                                    }
                                }
                            } catch (final Exception e) {
                                // Share-image failures, including running out of memory on the
                                // bitmaps, are only printed; the figure has already been posted
                                // for display.
                                e.printStackTrace();
                            } catch (final OutOfMemoryError ooe) {
                                ooe.printStackTrace();
                            }
                        }
                    } catch (final IOException e) {
                        // A parse failure is only printed; figureIsShowing stays true and the
                        // loading indicator stays visible, as nothing else here hides it.
                        e.printStackTrace();
                    } catch (final NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

    protected void displaySVG(final Drawable svgDrawable, final int svgWidthAvailable, final int svgHeightAvailable,
                              final int initSvgPositionX, final int initSvgPositionY) {

        // Carries the arguments into a runnable that runs on the main thread through mHandler.
        class DisplaySVGRunnable implements Runnable {
            final Drawable svgDrawable;
            final int svgWidthAvailable, svgHeightAvailable;
            final int initSvgPositionX, initSvgPositionY;

            DisplaySVGRunnable(final Drawable svgDrawable, final int svgWidthAvailable, final int svgHeightAvailable,
                               final int initSvgPositionX, final int initSvgPositionY) { // constructor
                this.svgDrawable = svgDrawable;
                this.svgWidthAvailable = svgWidthAvailable;
                this.svgHeightAvailable = svgHeightAvailable;
                this.initSvgPositionX = initSvgPositionX;
                this.initSvgPositionY = initSvgPositionY;
            }

            public void run() {
                // Fades the loading view out while the figure is added beneath it.
                showSVGOrLoadingIndicator(true);
                gameView.removeTargetView();
                gameView.addSvg(svgDrawable, svgWidthAvailable, svgHeightAvailable, initSvgPositionX, initSvgPositionY);

                if (getGameMode() == GameMode.MODE_CHALLENGE_SOLO || getGameMode() == GameMode.MODE_MULTI) {
                    // Asks the proxy for one centroid inside the target zones, passing -1, -1 as
                    // the last pin position; an empty result leaves no answer pin set.
                    final ArrayList<com.lorrolio.degrees.app.model.geometry.Point> lstPoints = getRandomAreaCentroidsWithValidity(pointerDegreesProxy, mGameManager.getTargetZoneIds(), 1, -1, -1);
                    if (lstPoints.size() > 0) {
                        // Uses the view's current scale factor so the answer pin matches the drawn
                        // figure.
                        final Pin pinAnswer = new Pin((float) lstPoints.get(0).getX(), (float) lstPoints.get(0).getY(), gameView.getmScaleFactor(), true);
                        pinAnswer.setDegrees(GameManager.TARGET_TEMPERATURE);
                        mGameManager.getFigure().setAnswerPin(pinAnswer);
                    }
                }

                // Restored state is redrawn in order: target, placed pins, then the current
                // challenge pin.
                if (mGameManager.getCurrentTarget() != null) {
                    gameView.addTargetView(mGameManager.getCurrentTarget(), true);
                }
                if (mGameManager.getPins() != null && mGameManager.getPins().size() > 0) {
                    gameView.addPinsView(mGameManager.getPins());
                }
                if (mGameManager.getCurrentPinChallenge() != null) {
                    gameView.addPinView(mGameManager.getCurrentPinChallenge(), true);
                }

                if (mGameManager.getCurrentTarget() != null) {
                    gameView.addTargetView(mGameManager.getCurrentTarget(), true);
                }

                // update jokers buttons
                updateJokersBtn();

                MyLog.d(TAG, "[COUNTER] displaySVG startCounterGame");
                startCounterGame(false); // start the counter when the game is launch for the first time
            }
        }
        mHandler.post(new DisplaySVGRunnable(svgDrawable, svgWidthAvailable, svgHeightAvailable, initSvgPositionX, initSvgPositionY));
    }

    /**
     * Start the counter when the figure is ready
     *
     * @param fromOnResume is it start during a onResume resume
     */
    protected void startCounterGame(final boolean fromOnResume) {
        // can be override by the class if you need to start a counter
    }

    /**
     * the animation between the loading and the SVG
     */
    private int mShortAnimationDuration;

    /**
     * true fades the loading view out and sets it GONE when the fade ends; false shows it at once
     * with no animation.
     */
    private void showSVGOrLoadingIndicator(final boolean contentLoaded) {
        if (contentLoaded) {
            // animate out loading
            final AlphaAnimation alphaDownAnimation = new AlphaAnimation(1, 0);
            alphaDownAnimation.setDuration(mShortAnimationDuration);
            alphaDownAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    mLoadingView.setVisibility(View.GONE);
                }
            });
            mLoadingView.startAnimation(alphaDownAnimation);
        } else {
            // show loading
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void setAlphaForView(final View v, final float alpha) {
        // A zero-length animation with fillAfter keeps the view at the given alpha after it ends.
        final AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
        animation.setDuration(0);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    /**
     * SVG - enter the view values
     *
     */
    private class SVGCallback implements SvgViewCallbacks {

        @Override
        public void onSizeChange(final double objectWidth, final double objectHeight, final float scaleObjectSvg) { // when the view has been drawn
            // Ignored until a proxy exists; otherwise the proxy learns the new drawn size so pin
            // coordinates map to the new scale.
            if (pointerDegreesProxy != 0) {
                MyLog.d(TAG, "setDestinationCoordinateSizes");
                setDestinationCoordinateSizes(pointerDegreesProxy, objectWidth, objectHeight);

                // re adjust position of the target if the svg has changed
                final Target target = mGameManager.getCurrentTarget();
                if (target != null) {
                    // Rescales the target to the new figure scale: x = 200 at scale 2 with a new
                    // scale of 1 gives 200 / (2 / 1) = 100.
                    mGameManager.dropTarget(target.getX() / (target.getScale() / scaleObjectSvg), target.getY() / (target.getScale() / scaleObjectSvg), scaleObjectSvg);
                }
            }
        }

        @Override
        public void onDropTarget(final float dragX, final float dragY, final float scale) { // when the target is drop in the view
            // GameManager records the drop before the subclass reacts to it.
            mGameManager.dropTarget(dragX, dragY, scale);
            onTargetDropped(false);
        }

        @Override
        public void onDropPin(final float dragX, final float dragY, final float scale, final boolean isJokerDice) { // when the pin is drop in the view
            // A pin drop is passed to GameManager the same way as a target drop.
            mGameManager.dropTarget(dragX, dragY, scale);
        }


        @Override
        public void onPinIsDropped() {
            onPinAnimationEnd();
        }


        @Override
        public ArrayList<Pin> getPins() {
            return mGameManager.getPins();
        }

        @Override
        public Pin getLastPinDropped() {
            // This base class always reports no last dropped pin.
            return null;
        }

        @Override
        public void onValidateJokerDiceSuggestion(Pin pinJokerDiceSuggestion) {
            validateJokerDiceSuggestion(pinJokerDiceSuggestion);
        }

        @Override
        public boolean isJokerDiceUsed() {
            return mGameManager.isJokerDiceUsed();
        }

        @Override
        public GameMode getGameModeSelected() {
            return getGameMode();
        }
    }

    public interface SvgViewCallbacks {
        GameMode getGameModeSelected();

        Pin getLastPinDropped();

        ArrayList<Pin> getPins();

        boolean isJokerDiceUsed();

        void onDropPin(float dragX, float dragY, float scale, boolean isJokerDice);

        void onDropTarget(float dragX, float dragY, float scale);

        void onPinIsDropped();

        void onSizeChange(double objectWidth, double objectHeight, float scaleObjectSvg);

        void onValidateJokerDiceSuggestion(Pin pinJokerDiceSuggestion);
    }

    /**
     * Methods that must be overridden by child classes
     *
     */
    public abstract GameMode getGameMode();

    /**
     * store the size of the screen
     *
     */
    private void setScreenSize() {
        // Raw pixel width and height of the current display metrics, read once in onCreate.
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        widthScreen = displayMetrics.widthPixels;
        heightScreen = displayMetrics.heightPixels;
    }

    /**
     * start the loader of the figures
     *
     */
    protected void launchLoaderFigures() {
        // Nothing starts while any loader runs; otherwise restartLoader drops any earlier loader
        // with the same id and starts fresh.
        if (!getSupportLoaderManager().hasRunningLoaders()) {
            if (getGameMode() == GameMode.MODE_MULTI) {
                getSupportLoaderManager().restartLoader(LOADER_MULTI_MATCH, null, this);
            } else {
                getSupportLoaderManager().restartLoader(LOADER_LEVEL_SAVED_SOLO, null, this);
            }
        }
    }

    /**
     * grey out and disable the view
     *
     */
    protected void disableView(final View view) {
        // ImageButtons are greyed through their image, other views through their background; a
        // view with neither is only disabled.
        if (view instanceof ImageButton && ((ImageButton) view).getDrawable() != null) {
            // disable the image
            ((ImageButton) view).getDrawable().setColorFilter(new LightingColorFilter(0xFFCCCCCC, 1));
            ((ImageButton) view).getDrawable().setAlpha(200);
        } else if (view.getBackground() != null) {
            // disable the background
            view.getBackground().setColorFilter(new LightingColorFilter(0xFFCCCCCC, 1));
            // Multiplier 0xCC scales each colour channel to 204/255, about 80%, plus 1, so white
            // becomes 205; alpha 200 of 255 adds slight transparency.
            view.getBackground().setAlpha(200);
        }
        view.setEnabled(false);
    }

    /**
     * Reverses disableView: removes the filter and restores full alpha before enabling.
     */
    protected void enableView(final View view) {
        // enable the view
        if (view instanceof ImageButton && ((ImageButton) view).getDrawable() != null) {
            ((ImageButton) view).getDrawable().clearColorFilter();
            ((ImageButton) view).getDrawable().setAlpha(255);
        } else if (view.getBackground() != null) {
            // Clears the filter on the same drawable that disableView would have tinted.
            view.getBackground().clearColorFilter();
            view.getBackground().setAlpha(255);
        }
        view.setEnabled(true);
    }

    /*
    * *******************************************************************************************
    * ACTION BUTTONS
    */
    public boolean validateOnClick(final View v) {
        // The sound depends only on PlayerManager.canPlay and plays before validation.
        boolean success = true;
        if (PlayerManager.canPlay()) {
            // play ingame_validate_2 sound
            SoundManager.getInstance().playIngameValidateButton2();
        } else {
            // play ingame_validate_4 sound
            SoundManager.getInstance().playIngameValidateButton4();
        }
        // Returns false when GameManager refuses the pin; in challenge and multiplayer modes the
        // pin is added with the extra true flag.
        if (mGameManager.validatePin()) {
            if (getGameMode() == GameMode.MODE_CHALLENGE_SOLO || getGameMode() == GameMode.MODE_MULTI) {
                gameView.addPinView(mGameManager.getLastPinValidate(), true);
            } else {
                gameView.addPinView(mGameManager.getLastPinValidate());
            }

        } else {
            success = false;
        }

        return success;
    }

    public void shareOnClick(final View v) {
        // The base handler only plays the menu sound.
        SoundManager.getInstance().playIngameMenuButton();
    }

    /**
     * ABSTRACT METHODS
     */
    protected abstract void showPinsShopDialog();

    protected abstract void endGame();

    protected abstract void updateJokersBtn();

    protected abstract void validateJokerDiceSuggestion(Pin pin);

    protected abstract void disableJokersBtn();

    protected abstract void showTargetAreaName(final String targetAreaLibelle);

    protected abstract void onTargetDropped(boolean isJokerSuggestion);

    protected abstract void onPinAnimationEnd();

    /**
     * NATIVE METHODS (SVG Proxy)
     */
    protected native long initDegreesProxy(final String svgFile, final double svgWidth, final double svgHeight, final AssetManager assetManager);

    /**
     * Every native call after construction takes the address from initDegreesProxy; the Java
     * wrappers below call them only while that address is nonzero.
     */
    protected native String getZoneSVGPolygon(long pointerToClassInstance, final ArrayList<String> googlePlaceIdsRule,
                                              final String googlePlaceId, double scaleFactor);

    protected native double getRotationAngle(long pointerToClassInstance, final ArrayList<String> googlePlaceIdsRule,
                                             final double cx, final double cy, final double offset);

    protected native void deleteDegreesProxy(long pointerToClassInstance);

    protected native void setDestinationCoordinateSizes(long pointerToClassInstance, final double destCoordXSize, final double destCoordYSize);

    protected native String getZoneIdentifier(long pointerToClassInstance, double pinX, double pinY);

    protected native int getMaximumNumberOfAvailableAreas(long pointerToClassInstance, final int maximum);

    protected native ArrayList<com.lorrolio.degrees.app.model.geometry.Point> getRandomAreaCentroids(long pointerToClassInstance, final ArrayList<String> googlePlaceIds,
                                                             final int maxCentroidsRequested, final double minimumDistance,
                                                             final double minimumAreaDimension);

    protected native ArrayList<com.lorrolio.degrees.app.model.geometry.Point> getRandomAreaCentroidsWithValidity(long pointerToClassInstance, final ArrayList<String> googlePlaceIds,
                                                             final int maxCentroidsRequested, final double lastPinX,
                                                             final double lastPinY);

    protected native int getDegrees(long pointerToClassInstance, double pinX, double pinY, final ArrayList<String> googlePlaceIds, final int numberOfDegrees);


    /**
     * Synchronized with deleteDegreesProxy, since creation runs on the loader thread and deletion
     * on the main thread. An existing instance is kept and only logged, and none is created once
     * the activity is finishing.
     */
    protected synchronized void initDegreesProxy(final String pathSvgFile, final double width, final double height) {
        try {
            if (pointerDegreesProxy == 0 && !isFinishing()) {
                pointerDegreesProxy = initDegreesProxy(pathSvgFile, width, height, getAssets());
                // Registered so a Bundle restore in this process can recognise the address as
                // live.
                sLiveDegreesProxies.add(pointerDegreesProxy);
                MyLog.i(TAG, "[CREATE] --> " + pointerDegreesProxy);
            } else {
                MyLog.w(TAG, "[WARNING] delete old pointer (" + pointerDegreesProxy
                        + ") before create a new one. It may be normal !");
            }
        } catch (UnsatisfiedLinkError ule) {
            ule.printStackTrace();
            // the native library is missing: leave the game
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This runs on a worker thread, so result code 1 and finish are posted to the
                    // UI thread.
                    setResult(1);
                    finish();
                }
            });
        }
    }

    protected float getRotationAngle(final double cx, final double cy, final ArrayList<String> lstGooglePlaceIds) {
        float angle = 0;
        if (pointerDegreesProxy != 0) {
            // Passes a fixed offset of 90 to the native call; with no proxy the angle stays 0.
            angle = (float) getRotationAngle(pointerDegreesProxy, lstGooglePlaceIds, cx, cy, 90);
        }
        return angle;
    }
    protected synchronized void deleteDegreesProxy() {
        // Free the native instance, drop it from the live set, then zero the pointer, so repeated
        // calls do nothing.
        if (pointerDegreesProxy != 0) {
            MyLog.i(TAG, "[DELETE] --> " + pointerDegreesProxy);
            deleteDegreesProxy(pointerDegreesProxy);
            sLiveDegreesProxies.remove(pointerDegreesProxy);
            pointerDegreesProxy = 0;
        }
    }

    protected int getDegrees(final double pinX, final double pinY, final ArrayList<String> lstGooglePlaceIds, final int maxDegreesNeeded) {
        int pinDegrees = 0;
        // Returns 0 degrees while no proxy exists; maxDegreesNeeded is forwarded as the native
        // numberOfDegrees.
        if (pointerDegreesProxy != 0) {
            MyLog.i(TAG, "[getDegrees] --> " + pointerDegreesProxy);
            pinDegrees = getDegrees(pointerDegreesProxy, pinX, pinY, lstGooglePlaceIds, maxDegreesNeeded);
        }
        return pinDegrees;
    }

    protected String getZoneIdentifier(final double pinX, final double pinY) {
        String zoneIdentifier = "";
        // Returns an empty string while no proxy exists.
        if (pointerDegreesProxy != 0) {
            zoneIdentifier = getZoneIdentifier(pointerDegreesProxy, pinX, pinY);
        }

        return zoneIdentifier;
    }

    @Override
    public String getTagActivity() {
        // Returns the same TAG used for this class's log lines.
        return TAG;
    }
}
