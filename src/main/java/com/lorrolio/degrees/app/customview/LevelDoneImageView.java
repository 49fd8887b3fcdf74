/*
 * Draws a "level done" popup image with a subtitle and a level title written on it. The image is
 * chosen at construction from the player state, and each text gets a font size grown in 1-unit
 * steps until it reaches a fraction of the image's width or height. The subtitle is sized once at
 * construction, the level title only in setLevel, and onDraw skips the title until then. The view
 * measures to the image's intrinsic size.
 */
package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Typefaces;
import java.util.Locale;

public class LevelDoneImageView extends View {
	
	private int mLevel = 0;
	private Drawable mDrawable;
	private Paint mPaintLevel;
	private Paint mPaintSubtitle;
	private Paint mPaintUseless;
	private Rect rectBoundSubtitle;
	private Rect rectBoundLevel;
	
	public LevelDoneImageView(Context context) {
		super(context);
		init();
	}

	public LevelDoneImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LevelDoneImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (!isInEditMode()) {
			mPaintLevel = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintLevel.setColor(getResources().getColor(R.color.text_on_color));
			mPaintLevel.setTextAlign(Paint.Align.CENTER);
			mPaintLevel.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold Condensed.otf"));
			
			mPaintSubtitle = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintSubtitle.setColor(getResources().getColor(R.color.text_on_color));
			mPaintSubtitle.setTextAlign(Paint.Align.CENTER);
			mPaintSubtitle.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold Condensed.otf"));
			
			mPaintUseless = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			MyLog.d("LevelDone", "drawable name : " + String.format(Locale.US, "ov_popup_done_%d", PlayerManager.getStateLezard()));
			// Resolved by name at run time, e.g. state 2 gives ov_popup_done_2, so a drawable must
			// exist for each state value.
			mDrawable = getResources().getDrawable(getResources().getIdentifier(String.format(Locale.US, "ov_popup_done_%d", PlayerManager.getStateLezard()),
					"drawable", NFDApp.getInstance().getPackageName()));
			mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
			
			// on ajuste la taille de police
			int maxWidthPossible = (int)(mDrawable.getIntrinsicWidth() * 0.33);
			int maxHeightPossible = (int)(mDrawable.getIntrinsicHeight() * 0.17);
			float textSize = 0;
			// Subtitle
			String textSubtitle = getResources().getString(R.string.popup_level_lbl_subtitle);
			rectBoundSubtitle = new Rect();
			mPaintSubtitle.getTextBounds(textSubtitle, 0, textSubtitle.length(), rectBoundSubtitle);
			// The first test uses the paint's default size; if that already meets a limit the loop
			// never runs and the default is kept. Otherwise the size grows from 0 by 1 and stops
			// at the first size where the width reaches the width limit or the height reaches the
			// height limit, so the text can pass one limit slightly.
			while (mPaintSubtitle.measureText(textSubtitle) < maxWidthPossible && rectBoundSubtitle.height() < maxHeightPossible) {
				textSize += 1;
				mPaintSubtitle.setTextSize(textSize);
				mPaintSubtitle.getTextBounds(textSubtitle, 0, textSubtitle.length(), rectBoundSubtitle);
			}
			
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawable != null) {
			mDrawable.draw(canvas);
			
			// Le Texte : Subtitle
			canvas.drawText(getResources().getString(R.string.popup_level_lbl_subtitle), 
					(int)(mDrawable.getIntrinsicWidth()*0.23), (int)(mDrawable.getIntrinsicHeight() * 0.79 )+ rectBoundSubtitle.height(), mPaintSubtitle);
			
			// Le Texte : Le Niveau
			if (rectBoundLevel != null) {
				// Reached only after setLevel has created rectBoundLevel.
				String levelStr = getResources().getString(R.string.popup_level_lbl_title_format, mLevel);
				// x is 23% of the width, with CENTER alignment centring the text on it (69 for
				// width 300); adding the text height to the baseline puts the text's top near 58%
				// of the height, as the subtitle's is near 79%.
				canvas.drawText(levelStr, (int)(mDrawable.getIntrinsicWidth()*0.23), (int)(mDrawable.getIntrinsicHeight() * 0.58)+ rectBoundLevel.height(), mPaintLevel);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// In the layout editor there is no drawable, so the size from super.onMeasure is kept.
		if (mDrawable != null) {
			int widthCalculate = mDrawable.getIntrinsicWidth();
			int heightCalculate = mDrawable.getIntrinsicHeight();
			
			setMeasuredDimension(widthCalculate, heightCalculate);
		}
	}
	
	/**
	 * Needs mDrawable, so it must not run in edit mode. It does not invalidate. The paint is reset
	 * to the default text size on each call before the size is adjusted again.
	 */
	public void setLevel(int level) {
		mLevel = level;
		// on ajuste la taille de police
		int maxWidthPossible = (int)(mDrawable.getIntrinsicWidth() * 0.33);
		// Title limits are a third of the width and 15% of the height, e.g. 99 and 30 for a
		// 300x200 image.
		int maxHeightPossible = (int)(mDrawable.getIntrinsicHeight() * 0.15);
		float textSize = 0;
		// Level
		String textLevel = getResources().getString(R.string.popup_level_lbl_title_format, mLevel);
		rectBoundLevel = new Rect();
		// Without this reset, the size fitted on the last call would already meet a limit, the
		// loop would not run, and a title of a different length would keep the old size.
		mPaintLevel.setTextSize(new Paint().getTextSize());
		mPaintLevel.getTextBounds(textLevel, 0, textLevel.length(), rectBoundLevel);
		while (mPaintLevel.measureText(textLevel) < maxWidthPossible && rectBoundLevel.height() < maxHeightPossible) {
			textSize += 1;
			mPaintLevel.setTextSize(textSize);
			mPaintLevel.getTextBounds(textLevel, 0, textLevel.length(), rectBoundLevel);
		}
	}
	
	public int getWidthCalculate() {
		// Returns 0 when there is no drawable, as in the layout editor.
		if (mDrawable != null)
			return mDrawable.getIntrinsicWidth();
		return 0;
	}
	
}
