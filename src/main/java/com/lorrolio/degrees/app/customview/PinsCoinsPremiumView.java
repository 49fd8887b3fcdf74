/*
 * Draws a fixed premium-offer image with the pins bonus and the premium pack's coin amount, each
 * followed by its label, overlaid on it. init prepares the two paints and the image, onMeasure
 * sizes the view to the image, and onDraw paints the image first and then the four texts at
 * positions proportional to its size. In the layout editor only the image is drawn, since the
 * paints and the text lookups are skipped there.
 */
package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.InappManager;
import com.lorrolio.degrees.app.model.PinsManager;
import com.lorrolio.degrees.app.utils.Typefaces;

public class PinsCoinsPremiumView extends View {

	private Paint mPaintNbCoins;
	private Paint mPaintCoins;

	private Drawable mDrawable;

	public PinsCoinsPremiumView(Context context) {
		super(context);
		init();
	}

	public PinsCoinsPremiumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PinsCoinsPremiumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Paints need resources and a font from Typefaces, so they are built only outside edit mode;
	 * the image is loaded either way so the editor still shows it, with bounds at its intrinsic
	 * size so it draws unscaled from the top-left.
	 */
	private void init() {
		if (!isInEditMode()) {
			mPaintNbCoins = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintNbCoins.setColor(getResources().getColor(R.color.text_grey_2));
			mPaintNbCoins.setTextAlign(Paint.Align.CENTER);
			mPaintNbCoins.setTextSize(getResources().getDimension(R.dimen.font_size_10));
			mPaintNbCoins.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold Condensed.otf"));

			mPaintCoins = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintCoins.setColor(getResources().getColor(R.color.text_grey_2));
			mPaintCoins.setTextAlign(Paint.Align.CENTER);
			mPaintCoins.setTextSize(getResources().getDimension(R.dimen.font_size_8));
			mPaintCoins.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold Condensed.otf"));
		}

		if (mDrawable == null) {
			mDrawable = getResources().getDrawable(R.drawable.ic_pop_up_premium_pins_pieces);
			mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mDrawable.draw(canvas);

		// Paints use Align.CENTER, so each text is centred on x; a 200px-wide image gives x = 119.
		// Baselines sit at 12% and 21% of the height for the pins count and label, then 64% and
		// 73% for the coins.
		int x = (int) (mDrawable.getIntrinsicWidth() * .595);
		int y = (int) (mDrawable.getIntrinsicHeight() * .12);
		if (!isInEditMode()) {
			canvas.drawText("+" + String.valueOf(PinsManager.getDefaultPinsPackPremium()), x, y, mPaintNbCoins);
		}

		y = (int) (mDrawable.getIntrinsicHeight() * .21);
		if (!isInEditMode()) {
			canvas.drawText(getResources().getString(R.string.popup_premium_lbl_pins), x, y, mPaintCoins);
		}

		y = (int) (mDrawable.getIntrinsicHeight() * .64);
		if (!isInEditMode()) {
			canvas.drawText("+" + String.valueOf(InappManager.getPremiumPack().getCoinsAmount()), x, y, mPaintNbCoins);
		}

		y = (int) (mDrawable.getIntrinsicHeight() * .73);
		if (!isInEditMode()) {
			canvas.drawText(getResources().getString(R.string.popup_coins_lbl_coins), x, y, mPaintCoins);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The measure specs are ignored: the view always takes the image's exact intrinsic width
		// and height.
		if (mDrawable == null) {
			mDrawable = getResources().getDrawable(R.drawable.ic_pop_up_premium_pins_pieces);
			mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		}
		setMeasuredDimension(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
	}
}
