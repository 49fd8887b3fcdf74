/*
 * Draws one Drawable at a pan offset and zoom inside a view sized to the whole display, and reacts
 * to GameView's gesture callbacks. setSvgDrawable must come first: it fits the drawable into the
 * given area, keeps that fit scale as the minimum zoom and the centred position as the home
 * position. onScaleChange and onMove turn gestures into a pixel shift, apply it through move and
 * return it under the keys "dx" and "dy". removeSvg drops the drawable and resets position and
 * scale.
 */
package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorrolio.degrees.app.GameActivity;
import com.lorrolio.degrees.app.GameSoloActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.utils.MyLog;

import java.util.HashMap;

public class SvgView extends View implements GameView.GameViewListener {

    /**
     * Pan limits, static and so shared by all instances; onMove recomputes them from the current
     * scale before using them.
     */
    private static float MIN_X_POSITION = 0f;
    private static float MAX_X_POSITION = 0f;
    private static float MIN_Y_POSITION = 0f;
    private static float MAX_Y_POSITION = 0f;

    private Drawable mSvgDrawable;
    /**
     * Current zoom; onDraw scales by it after translating, so the drawable's top-left sits at
     * (mXPosition, mYPosition) in view pixels.
     */
    private float mScaleFactor = 1.f;
    // Fit scale of the drawable shown in this view
    private float mMinZoom = 1f;

    /**
     * Display size in pixels, read once in init; used as the measured size and to locate the
     * screen centre.
     */
    private int mWidthScreen = 0;
    private int mHeightScreen = 0;

    /**
     * Position that centres the drawable at the fit scale; zooming out returns towards it.
     */
    private float mInitXPosition = 0f;
    private float mInitYPosition = 0f;
    private float mXPosition = 0f;
    private float mYPosition = 0f;

    public SvgView(Context context) {
        super(context);
        init();
    }

    public SvgView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public SvgView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // Forces a software layer on API 11 and above, where layer types exist.
        if (Build.VERSION.SDK_INT >= 11){
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists from API 13; older levels use the width and height getters.
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(size);
            mWidthScreen = size.x;
            mHeightScreen = size.y;
        } else {
            mWidthScreen = display.getWidth();
            mHeightScreen = display.getHeight();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The view always measures to the full display size, ignoring the parent's spec.
        setMeasuredDimension(mWidthScreen, mHeightScreen);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mSvgDrawable != null) {
            // Translating before scaling keeps the position in screen pixels rather than
            // multiplied by the zoom.
            canvas.translate(mXPosition, mYPosition);
            canvas.scale(mScaleFactor, mScaleFactor);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (canvas.isHardwareAccelerated()) {
                        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }
                mSvgDrawable.draw(canvas);
            }
            catch (UnsupportedOperationException e){
                e.printStackTrace();
                if (getContext() instanceof GameSoloActivity){
                    ((GameSoloActivity)getContext()).finish();
                    Toast.makeText(getContext(), "Sorry. An error occurred. Please try again."
                            , Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * @return The scale apply to scale with the available width and height just available
     *  (wihtout margins)
     */
    public float setSvgDrawable(Drawable pictureDrawable, int widthAvailable, int heightAvailable
            , int initSvgPositionX, int initSvgPositionY){
        mSvgDrawable = pictureDrawable;
        // Bounds stay at intrinsic size; all scaling happens on the canvas.
        mSvgDrawable.setBounds(0, 0, mSvgDrawable.getIntrinsicWidth()
                , mSvgDrawable.getIntrinsicHeight());

        float marginXSVG = getResources().getDimension(R.dimen.margin_x_svg);
        float marginYSVG = getResources().getDimension(R.dimen.margin_y_svg);
        // Each axis fits the drawable inside the area minus a margin on both sides, and the
        // smaller scale is kept so both fit: area 1000×800, margins 20, drawable 480×500 gives
        // 960/480 = 2 and 760/500 = 1.52, so 1.52.
        float xScale = (widthAvailable - marginXSVG * 2)  / mSvgDrawable.getIntrinsicWidth();
        float yScale = (heightAvailable - marginYSVG * 2) / mSvgDrawable.getIntrinsicHeight();

        mScaleFactor = Math.min(xScale, yScale);
        mMinZoom = mScaleFactor;
        // Centres the scaled drawable in the area offset by its origin; with the numbers above x
        // is initSvgPositionX + (1000 − 729.6) / 2 = initSvgPositionX + 135.2.
        mInitXPosition = initSvgPositionX
                + (widthAvailable - (mSvgDrawable.getIntrinsicWidth() * mScaleFactor)) / 2;
        mInitYPosition = initSvgPositionY
                + (heightAvailable - (mSvgDrawable.getIntrinsicHeight() * mScaleFactor)) / 2;
        mXPosition = mInitXPosition;
        mYPosition = mInitYPosition;

        invalidate();
        return mScaleFactor;
    }

    public boolean svgDrawableIsNull() {
        return mSvgDrawable == null;
    }

    @Override
    public HashMap<String, Float> onScaleChange(float scale, float pivotX, float pivotY
            , boolean isDoubleTap) {
        MyLog.d("GameView", "onScaleChange");
        float oldScale = mScaleFactor;
        mScaleFactor = scale;

        HashMap<String, Float> map = new HashMap<String, Float>(2);
        float dx = 0f;
        float dy = 0f;
        float newXPosition, newYPosition;

        // Reaching the fit scale from above moves straight back to the home position.
        if (mScaleFactor == mMinZoom && oldScale > mMinZoom) {
            dx = mInitXPosition - mXPosition;
            dy = mInitYPosition - mYPosition;
        }
        //Pivot placed at the center of the screen
        else if (isDoubleTap) {
            // Double tap moves the pivot point to the screen centre. Dividing by MIN_ZOOM converts
            // to drawable units only if the previous scale was the fit scale.
            newXPosition = (mWidthScreen / 2)
                    - ((pivotX - mXPosition) / mMinZoom) * mScaleFactor;
            newYPosition = (mHeightScreen / 2)
                    - ((pivotY - mYPosition) / mMinZoom )* mScaleFactor;

            dx = newXPosition - mXPosition;
            dy = newYPosition - mYPosition;
        }
        //Zoom
        else if (oldScale < mScaleFactor) {
            // Keeps the drawable point under the pivot fixed: pivot 500, position 100, scale 1 to
            // 2 gives 500 − 400 × 2 = −300, and −300 + 400 × 2 is again 500.
            newXPosition = pivotX - ((pivotX - mXPosition) / oldScale) * mScaleFactor;
            newYPosition = pivotY - ((pivotY - mYPosition) / oldScale) * mScaleFactor;

            dx = newXPosition - mXPosition;
            dy = newYPosition - mYPosition;
        }
        //Dezoom = return to init Position
        else if (oldScale > mScaleFactor) {
            // Zooming out covers the share of the way home equal to the share of zoom range given
            // up: from 3 to 2 with fit scale 1 moves halfway.
            dx = ((mInitXPosition - mXPosition) * (oldScale - mScaleFactor)
                            / (oldScale - mMinZoom));
            dy = ((mInitYPosition - mYPosition) * (oldScale - mScaleFactor)
                            / (oldScale - mMinZoom));
        }

        // When the scale is unchanged and no branch applied, both shifts stay zero.
        map.put("dx", dx);
        map.put("dy", dy);

        move(dx, dy);

        return map;
    }

    @Override
    public HashMap<String, Float> onMove(float dx, float dy) {
        // Returns null with no drawable set, and then nothing moves.
        HashMap<String, Float> map = null;

        if (mSvgDrawable != null) {
            // The left edge may go no further right than the screen centre and the right edge no
            // further left, so after a drag the screen centre lies over the drawable; the vertical
            // limits work the same way.
            MAX_X_POSITION = mWidthScreen / 2;
            MIN_X_POSITION = (mWidthScreen / 2) - (mSvgDrawable.getIntrinsicWidth()
                    * mScaleFactor);
            MAX_Y_POSITION = mHeightScreen / 2;
            MIN_Y_POSITION = (mHeightScreen / 2) - (mSvgDrawable.getIntrinsicHeight()
                    * mScaleFactor);

            map = new HashMap<String, Float>(2);
            // Clamp dx if it goes beyond the borders
            if (mXPosition + dx > MAX_X_POSITION) {
                dx = MAX_X_POSITION - mXPosition;
            }
            else if (mXPosition + dx < MIN_X_POSITION) {
                dx = MIN_X_POSITION - mXPosition;
            }

            // Clamp dy if it goes beyond the borders
            if (mYPosition + dy > MAX_Y_POSITION) {
                dy = MAX_Y_POSITION - mYPosition;
            }
            else if (mYPosition + dy < MIN_Y_POSITION) {
                dy = MIN_Y_POSITION - mYPosition;
            }

            map.put("dx", dx);
            map.put("dy", dy);

            move(dx, dy);
        }
        return map;
    }

    private void move(float dx, float dy) {
        mXPosition += dx;
        mYPosition += dy;
        invalidate();
    }

    public float getmInitXPosition() {
        return mInitXPosition;
    }

    public float getmInitYPosition() {
        return mInitYPosition;
    }

    /**
     * Reports the scaled drawable size and current scale to the callback when one is given.
     */
    public void onSizeChange(GameActivity.SvgViewCallbacks svgViewCallbacks) {
        if (svgViewCallbacks != null)
            svgViewCallbacks.onSizeChange(getWidthSvg(), getHeightSvg(), mScaleFactor);
    }

    public float getWidthSvg() {
        // Scaled size in pixels, or 0 with no drawable set.
        return mSvgDrawable != null ? mSvgDrawable.getIntrinsicWidth() * mScaleFactor : 0f;
    }

    public float getHeightSvg() {
        return mSvgDrawable != null ? mSvgDrawable.getIntrinsicHeight() * mScaleFactor : 0f;
    }


    public void removeSvg() {
        mSvgDrawable = null;
        mInitXPosition = 0f;
        mInitYPosition = 0f;
        mXPosition = 0f;
        mYPosition = 0f;
        // Scale drops to 0 and svgDrawableIsNull returns true until setSvgDrawable is called
        // again.
        mScaleFactor = 0f;

        invalidate();
    }
}
