/*
 * Shows an image with a text label centred near its bottom. The label position is worked out only
 * in setImageResource, and only when text is already set, so setText must come before
 * setImageResource; onDraw just paints the text at the stored position.
 */
package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.utils.Typefaces;

public class HeatIndicatorView extends ImageView {

    private Paint mPaint;

    private String mText;
    private int mLevel;
    private int mTextHeight;
    private float posYText;
    private float posXText;

    private float posYLvl;
    private float posXLvl;

    private float posYLvlInt;
    private float posXLvlInt;

    public HeatIndicatorView(Context context) {
        super(context);
        init();
    }

    public HeatIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeatIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Skipped in the layout editor, which leaves mPaint null there.
     */
    private void init() {
        if (!isInEditMode()) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(getResources().getColor(R.color.text_grey_2));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(getResources().getDimension(R.dimen.font_size_10));
            mPaint.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold.otf"));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText != null) {
            canvas.drawText(mText, posXText, posYText, mPaint);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        if (mText != null) {
            Rect rectBounds = new Rect();
            mPaint.getTextBounds(mText, 0, mText.length(), rectBounds);
            // calcul hauteur
            mTextHeight = Math.abs(rectBounds.top) + Math.abs(rectBounds.bottom);
            // Half the width combined with CENTER alignment centres the text horizontally.
            posXText = (int) (getDrawable().getIntrinsicWidth() * 0.50);
            // The baseline sits half a text height below 87% of the image height, which centres
            // the text vertically on that line: height 200 and text height 38 give 174 + 19 = 193.
            posYText = (int) (getDrawable().getIntrinsicHeight() * 0.87 + mTextHeight / 2);

        }

    }

    public void setText(String text) {
        // Only stores the text, with no relayout or redraw.
        mText = text;
    }

    public void setLevel(int level) {
        mLevel = level;
    }
}
