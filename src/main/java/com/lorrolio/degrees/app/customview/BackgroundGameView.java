/*
 * Draws a translucent white grid that reaches past every screen edge and moves and zooms with the
 * game board through the GameView.GameViewListener callbacks. init reads the screen size once, and
 * onMeasure reports that size as the view's own. onScaleChange and onMove update the shared scale
 * and translation fields and then invalidate. onDraw applies the translation first and the scale
 * second, then draws the lines. onScaleChange also returns the offset it applied, so a caller can
 * move other content by the same amount, and reset puts translation and scale back to their
 * starting values.
 */
package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.lorrolio.degrees.app.R;

import java.util.HashMap;

public class BackgroundGameView extends View implements GameView.GameViewListener {
	private Paint mPaint;
	/**
	 * Current zoom used by onDraw, where 1 means unscaled; onScaleChange compares each new value
	 * with it to choose how to shift the grid.
	 */
	private float mScaleFactor = 1;
	private int mWidthScreen = 0;
	private int mHeightScreen = 0;
	private int mPositionLine = 0;
	/**
	 * Starting translation; it stays 0 in this class, so reset and a return to scale 1 bring the
	 * grid back to the origin.
	 */
	private float mInitXPosition = 0;
	private float mInitYPosition = 0;
	private float mXPosition = 0;
	private float mYPosition = 0;

	public BackgroundGameView(Context context) {
		super(context);
		init();
	}

	public BackgroundGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BackgroundGameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		// Setting the size and the position of the view
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		// Display.getSize exists from API 13; older devices use the deprecated getWidth and
		// getHeight instead.
		if (Build.VERSION.SDK_INT >= 13) {
			display.getSize(size);
			mWidthScreen = size.x;
			mHeightScreen = size.y;
		} else {
			mWidthScreen = display.getWidth();
			mHeightScreen = display.getHeight();
		}
		// Setup paint class
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// An alpha of 76 out of 255 makes the lines white at about 30% opacity.
		mPaint.setColor(Color.argb(76, 255, 255, 255));
		mPaint.setStrokeWidth(getResources().getDimension(R.dimen.thickness_grid_background_game));

		mXPosition = mInitXPosition;
		mYPosition = mInitYPosition;
	}

	/**
	 * Restores the starting offset and scale 1, then redraws; nothing else is told about the
	 * change.
	 */
	public void reset() {
		mXPosition = mInitXPosition;
		mYPosition = mInitYPosition;
		mScaleFactor = 1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Translation is applied before scale, so mXPosition and mYPosition stay in screen pixels
		// while the line spacing is multiplied by mScaleFactor.
		super.onDraw(canvas);

		// Concerning translation
		canvas.translate(mXPosition, mYPosition);
		// Concerning scale
		canvas.scale(mScaleFactor, mScaleFactor);

		// Drawing vertical lines
		mPositionLine = -mHeightScreen + (int) getResources().getDimension(R.dimen.width_grid_background_game) / 2;
		// Vertical lines are spaced by the grid dimension and start half a cell in. Each runs from
		// one screen height above the view to two below it, so the screen stays covered after
		// panning or zooming out.
		while (mPositionLine < (mWidthScreen * 3)) {
			canvas.drawLine(mPositionLine, -mHeightScreen, mPositionLine, mHeightScreen * 2, mPaint);
			mPositionLine = mPositionLine + (int) getResources().getDimension(R.dimen.width_grid_background_game);
		}

		// Drawing horizontal lines
		mPositionLine = -mHeightScreen + (int) getResources().getDimension(R.dimen.width_grid_background_game) / 2;
		mPositionLine = -mWidthScreen + (int) getResources().getDimension(R.dimen.width_grid_background_game) / 2;
		// Horizontal lines use the same spacing and run from one screen width left of the view to
		// twice the width to its right.
		while (mPositionLine < (mHeightScreen * 3)) {
			canvas.drawLine(-mWidthScreen, mPositionLine, mWidthScreen * 2, mPositionLine, mPaint);
			mPositionLine = mPositionLine + (int) getResources().getDimension(R.dimen.width_grid_background_game);
		}
		mPositionLine = -mWidthScreen + (int) getResources().getDimension(R.dimen.width_grid_background_game) / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view always takes the full screen size read in init, whatever the parent's measure
		// spec asks for.
		setMeasuredDimension(mWidthScreen, mHeightScreen);
	}

	/**
	 * Stores the new scale, picks the translation change that makes the zoom look anchored,
	 * applies it and returns it under the keys "dx" and "dy".
	 */
	@Override
	public HashMap<String, Float> onScaleChange(float mScaleFactor, float focusX, float focusY, boolean isDoubleTapScale) {
		// old value
		float oldScaleFactor = this.mScaleFactor;
		// update with the new value
		this.mScaleFactor = mScaleFactor;
		// Output
		HashMap<String, Float> output = new HashMap<String, Float>(2);
		// new x and y position
		float dx = 0;
		float dy = 0;

		// Going from a zoomed-in state back to scale 1 jumps straight to the initial position.
		if (this.mScaleFactor == 1 && oldScaleFactor > 1) {
			// The scaling is equal to 1 i.e initial value
			dx = mInitXPosition - mXPosition;
			dy = mInitYPosition - mYPosition;
		} else if (isDoubleTapScale) {
			// If We Use DoubleTap
			float newXPosition = mWidthScreen / 2 - (focusX - mXPosition) * (this.mScaleFactor);
			float newYPosition = mHeightScreen / 2 - (focusY - mYPosition) * (this.mScaleFactor);
			// A double tap centres the tapped point. With width 1080, focusX 300, mXPosition 0 and
			// scale 2, newX is 540 - 600 = -60, so dx is -60.
			dx = newXPosition - mXPosition;
			dy = newYPosition - mYPosition;
		} else if (oldScaleFactor < this.mScaleFactor) {
			// The scaling is increasing
			float newXPosition = focusX - (focusX - mXPosition) / oldScaleFactor * this.mScaleFactor;
			float newYPosition = focusY - (focusY - mYPosition) / oldScaleFactor * this.mScaleFactor;
			// Zooming in keeps the focus point still. With old scale 1, new scale 2, focusX 100
			// and mXPosition 0, newX is 100 - 100 * 2 = -100, so dx is -100.
			dx = newXPosition - mXPosition;
			dy = newYPosition - mYPosition;
		} else if (oldScaleFactor > this.mScaleFactor) {
			// The scaling is decreasing
			dx = (mInitXPosition - mXPosition) * (oldScaleFactor - this.mScaleFactor) / (oldScaleFactor - 1);
			// Zooming out moves back toward the initial position in proportion to the scale lost
			// and reaches it exactly at scale 1. With old scale 3, new scale 2 and mXPosition
			// -300, dx is 300 * 1 / 2 = 150.
			dy = (mInitYPosition - mYPosition) * (oldScaleFactor - this.mScaleFactor) / (oldScaleFactor - 1);
		}

		// Output
		output.put("dx", dx);
		output.put("dy", dy);
		// The same offsets that were put in the returned map are applied here.
		mXPosition += dx;
		mYPosition += dy;
		invalidate();
		return output;
	}

	@Override
	public HashMap<String, Float> onMove(float dx, float dy) {
		// Panning only shifts the translation and returns null, whereas onScaleChange returns the
		// offsets it applied.
		this.mXPosition += dx;
		this.mYPosition += dy;
		invalidate();
		return null;
	}
}
