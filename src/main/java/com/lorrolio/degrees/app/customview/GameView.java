package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

import com.lorrolio.degrees.app.GameActivity;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.model.game.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The play area: the grid background, the figure (SvgView), the draggable target and the pins.
 * Pins and the target are kept in SVG-local coordinates at their own scale (x / scale gives SVG
 * units) and are laid out over the figure at the current scale and position.
 * Touch: a tap drops the target, a drag on the target or a long press moves it, a drag elsewhere
 * pans, a pinch zooms between MIN_ZOOM and MAX_ZOOM times MIN_ZOOM, a double tap zooms in or back
 * out, a tap on a dice suggestion validates it.
 */
public class GameView extends ViewGroup {

    /**
     * Scale at which the figure fits the available area; set by addSvg. No zoom goes below it.
     */
    public static float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;
    private static final int DURATION_DROP_PIN = 300;

    private SvgView svgView;
    private BackgroundGameView backgroundGameView;
    private GameActivity.SvgViewCallbacks svgViewCallbacks;

    private PinView targetView;
    private Target mTarget;
    private boolean isTargetDraggable;
    private boolean isDraggingTarget = false;
    private float mDragX, mDragY;
    private float mDragOffsetX, mDragOffsetY;

    // Current scale of the figure and position of its top left corner in this view
    private float mScaleFactor = 1f;
    private float mXPosition = 0f;
    private float mYPosition = 0f;
    // Fit scale of the figure shown in this view
    private float mMinZoom = 1f;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    /**
     * Applied to the figure, the grid and the pins alike.
     */
    public interface GameViewListener {
        HashMap<String, Float> onScaleChange(float scale, float pivotX, float pivotY, boolean isDoubleTap);

        HashMap<String, Float> onMove(float dx, float dy);
    }

    public GameView(Context context) {
        super(context);
        init();
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        backgroundGameView = new BackgroundGameView(getContext());
        svgView = new SvgView(getContext());
        addView(backgroundGameView);
        addView(svgView);

        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(mScaleFactor * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), false);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                PinView pinView = findDicePinViewAt(e.getX(), e.getY());
                if (pinView != null) {
                    chooseDiceSuggestion(pinView);
                } else if (targetView == null || !isOnView(targetView, e.getX(), e.getY())) {
                    dropTargetAt(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(mScaleFactor > mMinZoom ? mMinZoom : mMinZoom * DOUBLE_TAP_ZOOM, e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The target jumps under the finger and follows it until it is released
                if (!isDraggingTarget && dropTargetAt(e.getX(), e.getY())) {
                    startDragTarget(e.getX(), e.getY());
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isDraggingTarget && !mScaleDetector.isInProgress()) {
                    move(-distanceX, -distanceY);
                }
                return true;
            }
        });
    }

    public void setSvgViewCallbacks(GameActivity.SvgViewCallbacks svgViewCallbacks) {
        this.svgViewCallbacks = svgViewCallbacks;
    }

    /**
     * Shows the figure fitted in the available area, and hands its size to the callbacks at once,
     * so the native coordinates match the figure before anything is asked of them.
     */
    public void addSvg(Drawable svgDrawable, int widthAvailable, int heightAvailable, int initX, int initY) {
        // removeAllViews may have taken the figure and the grid away
        if (backgroundGameView.getParent() == null) {
            addView(backgroundGameView, 0);
        }
        if (svgView.getParent() == null) {
            addView(svgView, 1);
        }
        mScaleFactor = svgView.setSvgDrawable(svgDrawable, widthAvailable, heightAvailable, initX, initY);
        MIN_ZOOM = mScaleFactor;
        mMinZoom = mScaleFactor;
        mXPosition = svgView.getmInitXPosition();
        mYPosition = svgView.getmInitYPosition();
        backgroundGameView.reset();
        svgView.onSizeChange(svgViewCallbacks);
        requestLayout();
    }

    /**
     * Takes the figure away with its target and pins.
     */
    public void dismissSvg() {
        removeTargetView();
        for (PinView pinView : getPinViews()) {
            removeView(pinView);
        }
        svgView.removeSvg();
        backgroundGameView.reset();
        mScaleFactor = 1f;
    }

    public float getmScaleFactor() {
        return mScaleFactor;
    }

    /**
     * Replaces any target shown by this one.
     */
    public void addTargetView(Target target, boolean isDraggable) {
        removeTargetView();
        mTarget = target;
        isTargetDraggable = isDraggable;
        targetView = new PinView(getContext(), new Pin(target.getX(), target.getY(), target.getScale()), true);
        addView(targetView);
    }

    public void removeTargetView() {
        if (targetView != null) {
            removeView(targetView);
        }
        targetView = null;
        mTarget = null;
        isDraggingTarget = false;
    }

    /**
     * Pins of a game in progress, shown without animation.
     */
    public void addPinsView(ArrayList<Pin> pins) {
        for (Pin pin : pins) {
            final PinView pinView = new PinView(getContext(), pin, false);
            addView(pinView);
            if (pin.getRotationAngle() != 0) {
                pin.setRotationDone(false);
                post(new Runnable() {
                    @Override
                    public void run() {
                        pinView.startPinRotationAnimation(0, false);
                    }
                });
            }
        }
    }

    /**
     * The validated pin takes the place of the target. It drops in, then the callbacks hear of it.
     */
    public void addPinView(Pin pin) {
        addPinView(pin, false);
    }

    public void addPinView(Pin pin, boolean isNeutralPin) {
        removeTargetView();
        PinView pinView = new PinView(getContext(), pin, isNeutralPin);
        addView(pinView);
        dropPinView(pinView);
    }

    /**
     * A pin shown as it is, as on the result screens.
     */
    public void addPinView(Pin pin, boolean isNeutralPin, boolean showTemperature) {
        addView(new PinView(getContext(), pin, isNeutralPin, showTemperature));
    }

    /**
     * The dice suggestions replace the target; a tap on one validates it.
     */
    public void addPinsDiceView(List<Pin> pins) {
        removeTargetView();
        for (Pin pin : pins) {
            addView(new PinView(getContext(), pin, false));
        }
    }

    /**
     * Turns the pins given (the compass joker has set their angle) toward the target.
     */
    public void rotatePins(ArrayList<Pin> pins) {
        for (PinView pinView : getPinViews()) {
            if (pins.contains(pinView.getmPin())) {
                pinView.startPinRotationAnimation(true);
            }
        }
    }

    /**
     * Called by a pin at the end of its rotation: every turned pin pulses.
     */
    public void startAnimAlphaPins() {
        for (PinView pinView : getPinViews()) {
            if (pinView.getmPin().isRotationDone() && !pinView.isPinDiceSuggestion()) {
                pinView.startAnimAlphaPins();
            }
        }
    }

    public void refreshAllPins() {
        for (PinView pinView : getPinViews()) {
            pinView.refresh(false);
        }
    }

    private void dropPinView(final PinView pinView) {
        TranslateAnimation dropAnimation = new TranslateAnimation(0, 0, -getHeight() / 4f, 0);
        dropAnimation.setDuration(DURATION_DROP_PIN);
        dropAnimation.setInterpolator(new BounceInterpolator());
        dropAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (svgViewCallbacks != null) {
                    svgViewCallbacks.onPinIsDropped();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        pinView.startAnimation(dropAnimation);
    }

    private void chooseDiceSuggestion(PinView diceView) {
        if (svgViewCallbacks == null) {
            return;
        }
        Pin dicePin = diceView.getmPin();
        svgViewCallbacks.onDropPin(dicePin.getX(), dicePin.getY(), dicePin.getScale(), true);
        svgViewCallbacks.onValidateJokerDiceSuggestion(dicePin);

        if (svgViewCallbacks.getGameModeSelected() == GameManager.GameMode.MODE_SOLO) {
            // A validated suggestion leaves the pins, and a new pin ends them; none when no pin
            // was left to the player
            ArrayList<Pin> pins = svgViewCallbacks.getPins();
            Pin lastPin = pins.isEmpty() ? null : pins.get(pins.size() - 1);
            if (lastPin != null && !lastPin.isDiceSuggestion() && findPinView(lastPin) == null) {
                if (!pins.contains(dicePin)) {
                    removeView(diceView);
                }
                addPinView(lastPin);
            }
        } else {
            // The challenges keep their validated pins apart: the suggestion itself drops
            dropPinView(diceView);
        }
    }

    /**
     * Drops the target at a point of this view that lies on the figure.
     */
    private boolean dropTargetAt(float viewX, float viewY) {
        float x = viewX - mXPosition;
        float y = viewY - mYPosition;
        if (svgViewCallbacks == null || svgView.svgDrawableIsNull()
                || x < 0 || y < 0 || x > svgView.getWidthSvg() || y > svgView.getHeightSvg()) {
            return false;
        }
        svgViewCallbacks.onDropTarget(x, y, mScaleFactor);
        if (targetView == null) {
            addTargetView(new Target(x, y, mScaleFactor), true);
        } else {
            mTarget.setX(x);
            mTarget.setY(y);
            mTarget.setScale(mScaleFactor);
            requestLayout();
        }
        return true;
    }

    private void startDragTarget(float touchX, float touchY) {
        isDraggingTarget = true;
        mDragX = targetX();
        mDragY = targetY();
        mDragOffsetX = mDragX - touchX;
        mDragOffsetY = mDragY - touchY;
    }

    private void move(float dx, float dy) {
        HashMap<String, Float> moved = svgView.onMove(dx, dy);
        if (moved != null) {
            backgroundGameView.onMove(moved.get("dx"), moved.get("dy"));
            mXPosition += moved.get("dx");
            mYPosition += moved.get("dy");
            requestLayout();
        }
    }

    private void setScale(float scale, float pivotX, float pivotY, boolean isDoubleTap) {
        scale = Math.max(mMinZoom, Math.min(scale, mMinZoom * MAX_ZOOM));
        if (svgView.svgDrawableIsNull() || scale == mScaleFactor) {
            return;
        }
        HashMap<String, Float> moved = svgView.onScaleChange(scale, pivotX, pivotY, isDoubleTap);
        backgroundGameView.onScaleChange(scale / mMinZoom, pivotX, pivotY, isDoubleTap);
        mScaleFactor = scale;
        mXPosition += moved.get("dx");
        mYPosition += moved.get("dy");
        svgView.onSizeChange(svgViewCallbacks);
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || svgView.svgDrawableIsNull()) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (targetView != null && isTargetDraggable && svgViewCallbacks != null
                        && isOnView(targetView, event.getX(), event.getY())) {
                    startDragTarget(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDraggingTarget && !mScaleDetector.isInProgress()) {
                    mDragX = event.getX() + mDragOffsetX;
                    mDragY = event.getY() + mDragOffsetY;
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDraggingTarget) {
                    isDraggingTarget = false;
                    // Kept on the figure
                    float x = Math.max(mXPosition, Math.min(mDragX, mXPosition + svgView.getWidthSvg()));
                    float y = Math.max(mYPosition, Math.min(mDragY, mYPosition + svgView.getHeightSvg()));
                    dropTargetAt(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                if (isDraggingTarget) {
                    isDraggingTarget = false;
                    requestLayout();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PinView) {
                float tipX, tipY;
                if (child == targetView) {
                    tipX = isDraggingTarget ? mDragX : targetX();
                    tipY = isDraggingTarget ? mDragY : targetY();
                } else {
                    Pin pin = ((PinView) child).getmPin();
                    tipX = mXPosition + pin.getX() / pin.getScale() * mScaleFactor;
                    tipY = mYPosition + pin.getY() / pin.getScale() * mScaleFactor;
                }
                // The tip of a pin is the bottom middle of its image, the first child
                int left = (int) (tipX - child.getMeasuredWidth() / 2f);
                int top = (int) (tipY - ((ViewGroup) child).getChildAt(0).getMeasuredHeight());
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    private float targetX() {
        return mXPosition + mTarget.getX() / mTarget.getScale() * mScaleFactor;
    }

    private float targetY() {
        return mYPosition + mTarget.getY() / mTarget.getScale() * mScaleFactor;
    }

    private boolean isOnView(View view, float x, float y) {
        return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    private List<PinView> getPinViews() {
        List<PinView> pinViews = new ArrayList<PinView>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PinView && getChildAt(i) != targetView) {
                pinViews.add((PinView) getChildAt(i));
            }
        }
        return pinViews;
    }

    private PinView findPinView(Pin pin) {
        for (PinView pinView : getPinViews()) {
            if (pinView.getmPin() == pin) {
                return pinView;
            }
        }
        return null;
    }

    private PinView findDicePinViewAt(float x, float y) {
        // Of the suggestions under the finger, the one whose tip is nearest
        PinView found = null;
        float bestDistance = Float.MAX_VALUE;
        for (PinView pinView : getPinViews()) {
            if (pinView.isPinDiceSuggestion() && isOnView(pinView, x, y)) {
                float dx = x - (pinView.getLeft() + pinView.getWidth() / 2f);
                float dy = y - (pinView.getTop() + pinView.getChildAt(0).getHeight());
                if (dx * dx + dy * dy < bestDistance) {
                    bestDistance = dx * dx + dy * dy;
                    found = pinView;
                }
            }
        }
        return found;
    }
}
