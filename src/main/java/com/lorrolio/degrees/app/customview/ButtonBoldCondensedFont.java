package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.lorrolio.degrees.app.utils.Typefaces;

/**
 * Button in the bold condensed font that darkens its background while the finger is down on it.
 */
public class ButtonBoldCondensedFont extends Button {
	private Rect rect; // bounds of the view when the touch started

	// classic constructor
	public ButtonBoldCondensedFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	// classic constructor
	public ButtonBoldCondensedFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ButtonBoldCondensedFont(Context context) {
		super(context);
		init();
	}

	// init attributes
	private void init() {
		// Only if we are not in edit mode, change typeface
		// with layout designer edit mode, the following methods can failed with exception
		if (!isInEditMode()) {
			this.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold Condensed.otf"));
		}
	}

	// Override touch event to change color lighting when button touch and
	// release
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// only when the background is not null and the view is enabled
		if (getBackground() != null && this.isEnabled()) {
			switch (event.getAction()) {
			// Finger touching button
			case MotionEvent.ACTION_DOWN:
				// Bounds are in parent coordinates, so the move test adds getLeft/getTop to the
				// event's local coordinates.
				rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
				// Scales each colour channel to 0xCC/0xFF, about 80%, and adds 1 to blue.
				this.getBackground().setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0x00000001));
				this.invalidate();
				break;
			// Finger released
			case MotionEvent.ACTION_UP:
				this.getBackground().clearColorFilter();
				this.invalidate();
				break;
			// Clear the filter once the finger leaves the view
			case MotionEvent.ACTION_MOVE:
				// rect is only set on ACTION_DOWN, so this test relies on a down having arrived
				// first.
				if (!rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
					this.getBackground().clearColorFilter();
					this.invalidate();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				this.getBackground().clearColorFilter();
				this.invalidate();
				break;
			default:
				break;
			}
		}

		// Always passes the event on, so normal click handling runs and the filter stays purely
		// visual.
		return super.onTouchEvent(event);
	}
}
