package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorrolio.degrees.app.utils.Typefaces;

/**
 * TextView in the bold font.
 */
public class TextViewBoldFont extends TextView {

	// classic constructor
	public TextViewBoldFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	// classic constructor
	public TextViewBoldFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextViewBoldFont(Context context) {
		super(context);
		init();
	}

	// init attributes
	private void init() {
		// Only if we are not in edit mode, change typeface
		if (!isInEditMode()) {
			this.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold.otf"));
		}
	}
}
