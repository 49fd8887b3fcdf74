/*
 * A bar whose width is the width_mercure dimension and whose measured height is the height given
 * to the constructor. It is filled with a Paint supplied by the caller and kept by reference.
 */
package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorrolio.degrees.app.R;

public class BackgroundThermometer extends View {
	private Paint mPaint;
	private int mInitHeight;

	public BackgroundThermometer(Context context, Paint mPaint, int mInitHeight) {
		super(context);
		init(mPaint, mInitHeight);
	}

	public BackgroundThermometer(Context context, AttributeSet attrs, Paint mPaint, int mInitHeight) {
		super(context, attrs);
		init(mPaint, mInitHeight);
	}

	public BackgroundThermometer(Context context, AttributeSet attrs, int defStyle, Paint mPaint, int mInitHeight) {
		super(context, attrs, defStyle);
		init(mPaint, mInitHeight);
	}

	private void init(Paint mPaint, int mInitHeight) {
		this.mPaint = mPaint;
		this.mInitHeight = mInitHeight;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension((int)getResources().getDimension(R.dimen.width_mercure), mInitHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rectangle runs from mInitHeight - getHeight() down to getHeight(). When the laid-out
		// height equals mInitHeight, for example 200 and 200, it fills the view from 0 to 200.
		canvas.drawRect(0, mInitHeight - getHeight(), getResources().getDimension(R.dimen.width_mercure), getHeight(), mPaint);
	}
}
