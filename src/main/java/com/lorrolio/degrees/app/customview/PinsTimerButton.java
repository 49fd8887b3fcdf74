/*
 * Draws a fixed-size button showing a background, a pin icon, the player's pin count, a vertical
 * divider and a countdown, all painted by hand in onDraw over the normal Button drawing. init lays
 * out the drawables and text positions from dimension resources in a fixed order. setTimer
 * refreshes both strings, recomputes their positions and redraws. When the countdown reaches zero
 * it restores all pins through PlayerManager and shows a "full" label instead of a time.
 */
package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.PinsManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.utils.Typefaces;

/**
 * Custom button which display a pins icon, the amount remaining pins of the player
 * and the remaining time before the pins get full
 *
 */
public class PinsTimerButton extends Button {

    /**
     * Background, placed from margin_7 down with the icon height plus margin_4 above and below, so
     * onMeasure's extra margin_7 at top and bottom frames it.
     */
    private Drawable mBgDrawable;
    private Drawable mDrawable;

    private Paint mPaintNbPin;
    private Paint mPaintTimer;

    /**
     * Text baselines for drawText, recomputed by setVarNbPin and setVarTimer whenever the strings
     * change.
     */
    private int xTimer;
    private int yTimer;
    private int xNbPin;
    private int yNbPin;
    /**
     * X of the divider line, set once in init from the initial count text; setVarTimer measures
     * the timer area from it.
     */
    private float xStroke;
    private float widthStroke;

    private String nbPinStr;
    private String timerStr;

    private Rect rectTextNbPinsBounds;
    private Rect rectTextTimerBounds;
    private Rect mRect;

    public PinsTimerButton(Context context) {
        super(context);
        init();
    }

    public PinsTimerButton(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public PinsTimerButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // One density-independent pixel, used as the divider thickness and in the timer width
        // calculation.
        widthStroke = 1 * getResources().getDisplayMetrics().density;

        if (!isInEditMode()) {
            mPaintNbPin = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaintNbPin.setColor(getResources().getColor(R.color.text_on_color));
            mPaintNbPin.setTextAlign(Paint.Align.LEFT);
            mPaintNbPin.setTextSize(getResources().getDimension(R.dimen.font_size_9));
            mPaintNbPin.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold Condensed.otf"));
            mPaintNbPin.setStrokeWidth(widthStroke);

            mPaintTimer = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaintTimer.setColor(getResources().getColor(R.color.text_on_color));
            mPaintTimer.setTextAlign(Paint.Align.LEFT);
            mPaintTimer.setTextSize(getResources().getDimension(R.dimen.font_size_9));
            mPaintTimer.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold Condensed.otf"));
            mPaintTimer.setStrokeWidth(widthStroke);
        }

        mDrawable = getResources().getDrawable(R.drawable.ic_settings_pin);

        // The icon is inset by margin_4 from the left and from the top of the background, which
        // itself starts at margin_7.
        int left = (int) getResources().getDimension(R.dimen.margin_4);
        int top =  (int)(getResources().getDimension(R.dimen.margin_4)
                + getResources().getDimension(R.dimen.margin_7));
        int right = left + mDrawable.getIntrinsicWidth();
        int bottom = top + mDrawable.getIntrinsicHeight();
        mDrawable.setBounds(left, top, right, bottom);

        mBgDrawable = getResources().getDrawable(R.drawable.green_button);
        left = 0;
        top = (int)getResources().getDimension(R.dimen.margin_7);
        right = left + (int)getResources().getDimension(R.dimen.width_pins_btn_sliding_menu);
        bottom = top + (int) (mDrawable.getIntrinsicHeight()
                + getResources().getDimension(R.dimen.margin_4) * 2);
        mBgDrawable.setBounds(left, top, right, bottom);

        // Order matters: setVarNbPin needs the icon bounds set above, xStroke needs the text
        // bounds from setVarNbPin, and setTimer reaches setVarTimer, which needs xStroke.
        nbPinStr = String.valueOf(PlayerManager.getPins());
        setVarNbPin();

        // The divider sits two margin_4 gaps past the right end of the count text.
        xStroke = xNbPin + rectTextNbPinsBounds.width()
                + getResources().getDimension(R.dimen.margin_4) * 2;

        setTimer(PinsManager.splitToComponentTimes(PinsManager.getRemainingTimeBeforeRestoreAllPin()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Background first, then the icon, so icon and text are painted over it.
        mBgDrawable.draw(canvas);
        mDrawable.draw(canvas);

        canvas.drawText(nbPinStr, 0, nbPinStr.length(), xNbPin, yNbPin, mPaintNbPin);
        // The divider spans the icon's height and uses the count paint, so its thickness is
        // widthStroke.
        canvas.drawLine(xStroke, mDrawable.getBounds().top, xStroke,
                mDrawable.getBounds().bottom, mPaintNbPin);

        canvas.drawText(timerStr, 0, timerStr.length(), xTimer, yTimer, mPaintTimer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height is the icon plus margin_4 on each side plus margin_7 above and below; width is
        // the fixed button dimension whatever the parent's spec.
        int height = (int)(mDrawable.getIntrinsicHeight()
                + getResources().getDimension(R.dimen.margin_4)*2
                + getResources().getDimension(R.dimen.margin_7)*2);
        setMeasuredDimension((int)getResources().getDimension(
                R.dimen.width_pins_btn_sliding_menu), height);
    }

    /**
     * Expects hours, minutes and seconds in the first three entries. Minutes and seconds are
     * zero-padded and hours appear only when non-zero, so {1, 5, 7} becomes "1:05:07" and {0, 12,
     * 3} becomes "12:03".
     */
    public void setTimer(int[] timer) {
        int h = timer[0];
        int m = timer[1];
        int s = timer[2];
        if (h == 0 && m == 0 && s == 0) {
            // A zero countdown means the pins are full; they are restored before the count is read
            // so the shown count matches.
            PlayerManager.restoreAllPins();
            timerStr = getResources().getString(R.string.common_lbl_full);
            nbPinStr = String.valueOf(PlayerManager.getPins());
            invalidate();
        }
        else {
            StringBuilder sb = new StringBuilder();
            if (h != 0) {
                sb.append(h);
                sb.append(":");
            }
            if (m < 10) {
                sb.append(0);
            }
            sb.append(m);
            sb.append(":");
            if (s < 10){
                sb.append(0);
            }
            sb.append(s);
            timerStr = sb.toString();
        }

        // Runs in both branches so positions are remeasured for the new strings.
        nbPinStr = String.valueOf(PlayerManager.getPins());
        setVarNbPin();
        setVarTimer();
        invalidate();
    }

    private void setVarNbPin(){
        rectTextNbPinsBounds = new Rect();
        mPaintNbPin.getTextBounds(nbPinStr, 0, nbPinStr.length(), rectTextNbPinsBounds);
        xNbPin = (int)(mDrawable.getBounds().right
                + getResources().getDimension(R.dimen.margin_4));
        // Baseline at the icon's vertical centre plus half the text height centres the digits on
        // the icon.
        yNbPin = mDrawable.getBounds().centerY() + rectTextNbPinsBounds.height()/2;
    }

    private void setVarTimer() {
        // Space for the timer: the button width minus everything up to the right of the divider
        // and a margin_4 on each side of the text.
        float widthAvialbale = (getResources().getDimension(R.dimen.width_pins_btn_sliding_menu)
                - (xStroke + widthStroke + getResources().getDimension(R.dimen.margin_4) * 2));

        rectTextTimerBounds = new Rect();
        float initFontSize = getResources().getDimension(R.dimen.font_size_9);
        // Reset to the base size on each call so a short string can grow back after a long one
        // shrank the paint.
        mPaintTimer.setTextSize(initFontSize);
        mPaintTimer.getTextBounds(timerStr, 0, timerStr.length(), rectTextTimerBounds);

        // Shrinks the font one pixel at a time until the measured text fits the available width.
        while(rectTextTimerBounds.width() > widthAvialbale) {
            mPaintTimer.setTextSize(--initFontSize);
            mPaintTimer.getTextBounds(timerStr, 0, timerStr.length(), rectTextTimerBounds);
        }

        // Centres the timer text horizontally inside the area right of the divider.
        xTimer = (int)(xStroke + widthStroke + getResources().getDimension(R.dimen.margin_4) +
                (widthAvialbale - rectTextTimerBounds.width())/2);
        yTimer = mDrawable.getBounds().centerY() + rectTextTimerBounds.height()/2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBgDrawable != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stores the view's frame in parent coordinates; ACTION_MOVE converts touch
                    // points to the same coordinates to test them.
                    mRect = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
                    // Multiplies each colour channel of the background by 0xCC/0xFF to darken it
                    // while pressed.
                    mBgDrawable.setColorFilter(new LightingColorFilter(0xFFcccccc, 1));
                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    mBgDrawable.clearColorFilter();
                    invalidate();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    mBgDrawable.clearColorFilter();
                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Once the finger leaves the frame the tint is cleared and is not reapplied if
                    // it comes back.
                    if (!mRect.contains(this.getLeft() + (int) event.getX(), this.getTop() + (int) event.getY())) {
                        mBgDrawable.clearColorFilter();
                        invalidate();
                    }
                    break;
            }
        }

        // Events are always passed on so Button still handles clicks and pressed state.
        return super.onTouchEvent(event);
    }
}
