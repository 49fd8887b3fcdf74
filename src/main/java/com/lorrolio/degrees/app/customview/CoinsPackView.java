/*
 * Draws a coin-pack picture and, when the pack has a nonzero reduction percent, a tilted "-N%"
 * label on top of it. setCoinsPack is the one entry point: it stores the pack, builds the label
 * text, loads and bounds the pack's drawable, then invalidates so onDraw paints both. The view's
 * size comes from one fixed coin drawable, not from the pack's own drawable.
 */
package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.app.CoinsPack;
import com.lorrolio.degrees.app.model.app.CoinsPack.TypeCoinsPack;
import com.lorrolio.degrees.app.utils.Typefaces;

public class CoinsPackView extends View {

	private Paint mPaint;
	private Drawable coinsDrawable;
	private String percentValue;
	private CoinsPack coinsPack;
	
	public CoinsPackView(Context context) {
		super(context);
		init();
	}

	public CoinsPackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoinsPackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Skipped in the layout editor, which leaves mPaint null there.
	 */
	private void init() {
		if (!isInEditMode()) {
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(getResources().getColor(R.color.text_on_color));
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setTextSize(getResources().getDimension(R.dimen.font_size_1));
			mPaint.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold Condensed.otf"));
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (coinsDrawable != null) {
			coinsDrawable.draw(canvas);
		}
		
		if (coinsPack != null && coinsPack.getReducPercent() != 0) {
			canvas.save();
			// Turns the canvas 15 degrees counter-clockwise about its top-left corner, so the text
			// coordinates below are in the turned frame; save and restore keep the turn out of
			// later drawing.
			canvas.rotate(-15);
			// The label position is a fraction of the drawable size, e.g. a 200x100 drawable puts
			// packs 2 and 3 at (110, 69); types other than 2, 3 and 4 get no label.
			if (coinsPack.getTypeCoinsPack() == TypeCoinsPack.COINS_PACK_2 || coinsPack.getTypeCoinsPack() == TypeCoinsPack.COINS_PACK_3) {
				canvas.drawText(percentValue, 0, percentValue.length(), (int)(coinsDrawable.getIntrinsicWidth() * 0.55), (int)(coinsDrawable.getIntrinsicHeight() * 0.69), mPaint);
			} else if (coinsPack.getTypeCoinsPack() == TypeCoinsPack.COINS_PACK_4) {
				canvas.drawText(percentValue, 0, percentValue.length(), (int)(coinsDrawable.getIntrinsicWidth() * 0.63), (int)(coinsDrawable.getIntrinsicHeight() * 0.61), mPaint);
			}
			canvas.restore();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		Drawable d = getResources().getDrawable(R.drawable.ic_piece_2);
		// Always the intrinsic size of ic_piece_2, whatever pack is shown.
		setMeasuredDimension(d.getIntrinsicWidth(), d.getIntrinsicHeight());
	}
	
	public void setCoinsPack(CoinsPack coinsPack) {
		this.coinsPack = coinsPack;

		// The label is only rebuilt for a nonzero percent, and onDraw tests the same condition, so
		// a zero-percent pack draws no label.
		if (coinsPack.getReducPercent() != 0) {
			percentValue = "-"+coinsPack.getReducPercent() + "%";
		}
		coinsDrawable = getResources().getDrawable(coinsPack.getDrawable());
		// Bounds start at 0,0 so draw() paints at the view's top-left at natural size.
		coinsDrawable.setBounds(0, 0, coinsDrawable.getIntrinsicWidth(), coinsDrawable.getIntrinsicHeight());
		invalidate();
	}
	
}
