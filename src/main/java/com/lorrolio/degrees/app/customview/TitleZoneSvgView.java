/*
 * Draws a title text view with a pink badge on its left that shows the current level. Fonts and
 * the game mode are set up at construction. setLevelsParam stores the level, and optionally the
 * mode, then calls measureAllSize, which measures the level text, sizes the badge and sets the
 * left padding past it so the title clears it. onDraw recentres the badge vertically and writes
 * the level on it: label plus number in solo mode, number alone in challenge-solo and multi modes.
 * In the layout editor no paints or badge are built, so only padding applies.
 */
package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lorrolio.degrees.app.GameActivity;
import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Typefaces;

public class TitleZoneSvgView extends TextViewBoldFont {

	/**
	 * Badge drawable; measureAllSize sets its left, right and height, and onDraw resets its
	 * vertical position. It is only created outside edit mode, and a null badge draws nothing.
	 */
	private Drawable mPinkBgLevel;
	private Paint mPaintLevel;
	private Rect mRect;
	private int mLevel;
	private int mMultiTotalLevel;
	private int widthLevel, widthTotalLevel;
	/**
	 * Chooses the text form used by both onDraw and measureAllSize; it is taken from GameActivity
	 * when that is the context and stays null otherwise.
	 */
	private GameManager.GameMode mGameMode;

	private Paint mPaintMultiTotalLevel;

	public TitleZoneSvgView(Context context) {
		super(context);
		init();
	}

	public TitleZoneSvgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleZoneSvgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		// Set before the edit-mode check so the layout preview shows the same colour.
		setTextColor(getResources().getColor(R.color.pink_level));

		if (!isInEditMode()) {

			mPaintLevel = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintLevel.setColor(getResources().getColor(R.color.text_on_color));
			mPaintLevel.setTextAlign(Paint.Align.CENTER);
			mPaintLevel.setTextSize(getResources().getDimension(R.dimen.font_size_9));
			mPaintLevel.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold Condensed.otf"));
			
			mPaintMultiTotalLevel = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintMultiTotalLevel.setColor(getResources().getColor(R.color.text_on_color));
			mPaintMultiTotalLevel.setTextAlign(Paint.Align.CENTER);
			mPaintMultiTotalLevel.setTextSize(getResources().getDimension(R.dimen.font_size_2));
			mPaintMultiTotalLevel.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold Condensed.otf"));
			
			
			if(getContext() instanceof GameActivity)
				mGameMode = ((GameActivity)getContext()).getGameMode();
		}

		// Runs with mLevel still 0, so padding is in place before any level is given.
		measureAllSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn for a level of 0 or below, the state before setLevelsParam supplies a
		// positive level.
		if (mPinkBgLevel != null && mLevel > 0) {
			// Keeps the badge height and centres it vertically; e.g. view height 100 and badge
			// height 40 give top 30 and bottom 70.
			int top = (getHeight() / 2) - (mPinkBgLevel.getBounds().bottom - mPinkBgLevel.getBounds().top) / 2;
			// Despite its name this is the badge height, added to top on the next line.
			int bottom = mPinkBgLevel.getBounds().bottom - mPinkBgLevel.getBounds().top;
			mPinkBgLevel.setBounds(mPinkBgLevel.getBounds().left, top, mPinkBgLevel.getBounds().right, top + bottom);
			mPinkBgLevel.draw(canvas);

			if(mGameMode == GameManager.GameMode.MODE_SOLO)
			{
				// Draw level
				int yPos = (int) ((getHeight() / 2) - ((mPaintLevel.descent() + mPaintLevel.ascent()) / 2) + getResources().getDimension(R.dimen.padding_top_num_level));
				// Horizontal centre of the badge, matching mPaintLevel's CENTER alignment.
				int xPos = mPinkBgLevel.getBounds().left + (mPinkBgLevel.getBounds().right - mPinkBgLevel.getBounds().left) / 2;
				canvas.drawText(NFDApp.getInstance().getString(R.string.common_lbl_level) +  String.valueOf(mLevel) , xPos, yPos, mPaintLevel);
				
			}
			// Any other mode, including null, draws the badge with no text.
			if(mGameMode == GameManager.GameMode.MODE_CHALLENGE_SOLO || mGameMode == GameManager.GameMode.MODE_MULTI)
			{
				// Draw level
				int yPos = (int) ((getHeight() / 2) - ((mPaintLevel.descent() + mPaintLevel.ascent()) / 2) + getResources().getDimension(R.dimen.padding_top_num_level));
				int xPos = mPinkBgLevel.getBounds().left + (mPinkBgLevel.getBounds().right - mPinkBgLevel.getBounds().left) / 2;
				canvas.drawText(String.valueOf(mLevel), xPos, yPos, mPaintLevel);
				
			}

		}

	}

	private void measureAllSize() {

		if (!isInEditMode()) {

			// Get height of level text
			int heightLevel = (int) (mPaintLevel.descent() + Math.abs(mPaintLevel.ascent()));

			Rect rect = new Rect();
			// Measures the same string that onDraw draws for this mode, e.g. label plus "12" in
			// solo mode and just "12" otherwise, so the badge fits the text.
			if(mGameMode == GameManager.GameMode.MODE_SOLO)
			{
				mPaintLevel.getTextBounds(NFDApp.getInstance().getString(R.string.common_lbl_level)  +String.valueOf(mLevel), 0, (NFDApp.getInstance().getString(R.string.common_lbl_level) + String.valueOf(mLevel)).length(), rect);
			}else
			{
				mPaintLevel.getTextBounds(String.valueOf(mLevel), 0, String.valueOf(mLevel).length(), rect);
			}
			widthLevel = rect.width();
			int heightTotalLevel = 0;
			widthTotalLevel = 0;
			MyLog.d("TitleZone", "widthTotalLevel : " + widthTotalLevel + " - widthLevel : " + widthLevel);

			// Size of the level background
			int mHeight = Math.max(heightLevel, heightTotalLevel);
			int mWidth = widthLevel + widthTotalLevel;
			
			mWidth = Math.max(widthLevel, mWidth);

			


			mPinkBgLevel = getResources().getDrawable(R.drawable.bg_level);
			// Left edge is a fixed offset; the width adds horizontal padding and the height adds
			// vertical padding. Top is 0 until onDraw recentres it.
			mPinkBgLevel.setBounds((int) getResources().getDimension(R.dimen.position_bg_level), 0,
					(int) (getResources().getDimension(R.dimen.position_bg_level) + mWidth + getResources().getDimension(R.dimen.padding_x_bg_level)),
					(int) (mHeight + getResources().getDimension(R.dimen.padding_y_bg_level)));
					
			
			
			// Left padding begins past the badge's right edge plus a gap, keeping the title text
			// off the badge.
			setPadding(
					(int) (mPinkBgLevel.getBounds().right + getResources().getDimension(R.dimen.padding_left_bg_title_zone_svg)),
					(int) getResources().getDimension(R.dimen.padding_y_bg_title_zone_svg),
					(int) getResources().getDimension(R.dimen.padding_right_bg_title_zone_svg),
					(int) getResources().getDimension(R.dimen.padding_y_bg_title_zone_svg));
			invalidate();
		}
		else// isInEditMode()
		{
			// With no badge in the preview, the right padding value is used on both sides.
			setPadding(
					(int) (getResources().getDimension(R.dimen.padding_right_bg_title_zone_svg)),
					(int) getResources().getDimension(R.dimen.padding_y_bg_title_zone_svg),
					(int) getResources().getDimension(R.dimen.padding_right_bg_title_zone_svg),
					(int) getResources().getDimension(R.dimen.padding_y_bg_title_zone_svg));
		}
	}

	/**
	 * Keeps the current mode, so set the mode first if the label form must match.
	 */
	public void setLevelsParam(int level, int totalLevel) {
		mLevel = level;
		mMultiTotalLevel = totalLevel;
		measureAllSize();
	}
	
	public void setLevelsParam(int level, int totalLevel, GameManager.GameMode gMode) {
		mLevel = level;
		mMultiTotalLevel = totalLevel;
		mGameMode = gMode;
		measureAllSize();
	}
	
	/**
	 * Neither re-measures nor redraws; the new mode takes effect on the next setLevelsParam.
	 */
	public void setmGameMode(GameManager.GameMode mGameMode) {
		this.mGameMode = mGameMode;
	}
}
