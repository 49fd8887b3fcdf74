package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.Random;

/**
 * A die drawn on the canvas. setRandInt rolls it through random faces, stops on the given value,
 * shows it a moment, then reports the value to the callback.
 */
public class DiceView extends View {

    /**
     * Delays in milliseconds: one face every 80 ms during 1.2 s, then the result stays 0.8 s.
     */
    private static final int DELAY_FACE = 80;
    private static final int DURATION_ROLL = 1200;
    private static final int DELAY_RESULT = 800;

    /**
     * Pip centres in eighths of the face for each value 1..6.
     */
    private static final int[][][] PIPS = {
            {{4, 4}},
            {{2, 2}, {6, 6}},
            {{2, 2}, {4, 4}, {6, 6}},
            {{2, 2}, {6, 2}, {2, 6}, {6, 6}},
            {{2, 2}, {6, 2}, {4, 4}, {2, 6}, {6, 6}},
            {{2, 2}, {6, 2}, {2, 4}, {6, 4}, {2, 6}, {6, 6}}
    };

    private final Paint mFacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Random mRandom = new Random();

    private int mFace = 1;
    private int mRandInt;
    private int mElapsed;
    private DiceDialogCallbacks mCallbacks;

    public DiceView(Context context) {
        super(context);
        mFacePaint.setColor(Color.WHITE);
        mPipPaint.setColor(Color.BLACK);
    }

    /**
     * Starts the roll. It ends on randInt (1 to 6), then calls onDismissDiceDialog(randInt).
     */
    public void setRandInt(int randInt, DiceDialogCallbacks callbacks) {
        mRandInt = randInt;
        mCallbacks = callbacks;
        mElapsed = 0;
        removeCallbacks(rollRunnable);
        removeCallbacks(endRunnable);
        postDelayed(rollRunnable, DELAY_FACE);
    }

    private final Runnable rollRunnable = new Runnable() {
        @Override
        public void run() {
            mElapsed += DELAY_FACE;
            if (mElapsed < DURATION_ROLL) {
                mFace = mRandom.nextInt(6) + 1;
                postDelayed(rollRunnable, DELAY_FACE);
            } else {
                mFace = mRandInt;
                postDelayed(endRunnable, DELAY_RESULT);
            }
            invalidate();
        }
    };

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCallbacks != null) {
                mCallbacks.onDismissDiceDialog(mRandInt);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // A recreated dialog builds a new view that rolls again; this one stops.
        removeCallbacks(rollRunnable);
        removeCallbacks(endRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square of 120 dp
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float step = size / 8;
        mRect.set(0, 0, size, size);
        canvas.drawRoundRect(mRect, step, step, mFacePaint);
        if (mFace >= 1 && mFace <= 6) {
            for (int[] pip : PIPS[mFace - 1]) {
                canvas.drawCircle(pip[0] * step, pip[1] * step, step * 0.7f, mPipPaint);
            }
        }
    }

    /**
     * Implemented by the dialog holding the view.
     */
    public interface DiceDialogCallbacks {
        void onDismissDiceDialog(int randInt);
    }
}
