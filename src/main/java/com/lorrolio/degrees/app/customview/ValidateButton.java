/*
 * Draws a fixed-size validate button from a drawable, writes the player's pin count over it, and
 * darkens it while pressed. The view measures itself to the drawable's intrinsic size and draws
 * the drawable at its origin. The text is placed at fixed fractions of that size. Touch handling
 * only changes the tint, then passes the event to View, so click handling stays with the base
 * class.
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
import android.view.View;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.utils.Typefaces;

public class ValidateButton extends View {

	private Drawable mValidateDrawable;
	private Paint mPaint;
	private Rect mRect;

	public ValidateButton(Context context) {
		super(context);
		init();
	}

	public ValidateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ValidateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		mValidateDrawable = getResources().getDrawable(R.drawable.bt_valider);

		// Origin-based bounds at intrinsic size, matching the size set in onMeasure.
		mValidateDrawable.setBounds(0, 0, mValidateDrawable.getIntrinsicWidth(), mValidateDrawable.getIntrinsicHeight());

		// The paint is skipped in the layout editor, and onDraw checks the same flag before using
		// it.
		if (!isInEditMode()) {

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(getResources().getColor(R.color.text_on_color));
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setTextSize(getResources().getDimension(R.dimen.font_size_pin_validate));
			mPaint.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold Condensed.otf"));
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mValidateDrawable.draw(canvas);
		if (!isInEditMode()) {

			// Text centre at 70% of the width and baseline at 68% of the height; e.g. a 200×100
			// drawable puts it at (140, 68).
			float xPos = mValidateDrawable.getBounds().left + (mValidateDrawable.getIntrinsicWidth()*0.7f);
			float yPos = mValidateDrawable.getBounds().top + (mValidateDrawable.getIntrinsicHeight() * 0.68f);
			// Pins are read on every draw, so an invalidate shows the current value.
			canvas.drawText(getContext().getString(R.string.common_lbl_multiplier, PlayerManager.getPins()), xPos, yPos, mPaint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Ignores the parent's constraints; the view is always the drawable's intrinsic size.
		setMeasuredDimension(mValidateDrawable.getIntrinsicWidth(), mValidateDrawable.getIntrinsicHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mValidateDrawable != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Saves the view frame in parent coordinates for the ACTION_MOVE test.
				mRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
				// Scales each colour channel to about 80% to give the pressed look.
				mValidateDrawable.setColorFilter(new LightingColorFilter(0xffcccccc, 1));
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				mValidateDrawable.clearColorFilter();
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// event coordinates are view-relative, so adding getLeft and getTop moves them
				// into mRect's parent coordinates. The tint is not restored if the finger
				// re-enters.
				if (!mRect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
					mValidateDrawable.clearColorFilter();
					invalidate();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mValidateDrawable.clearColorFilter();
				invalidate();
				break;
			}
		}
		return super.onTouchEvent(event);

	}
}
