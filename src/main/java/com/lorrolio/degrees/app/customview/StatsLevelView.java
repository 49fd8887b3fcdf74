/*
 * Paints text and a status marker over an ImageView's image: a localised rank title plus either a
 * lock bitmap when the player is not premium or the level string inside a white rounded rectangle.
 * Positions are fractions of the drawable's intrinsic size rather than the view's measured size,
 * and portrait uses a different arrangement from other orientations. setmLevelStr supplies the
 * level and triggers a redraw; when the image has no drawable nothing extra is drawn.
 */
package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.utils.Typefaces;

public class StatsLevelView extends ImageView{

    /**
     * Both paints centre text on the x passed to drawText, so the x values below are text centres.
     */
    private Paint mPaintWhite;
    private Paint mPaintYellow;
    private Bitmap lockBmp;

    // For exemple "3"
    private String mLevelStr;

    public StatsLevelView(Context context) {
        super(context);
        init();
    }

    public StatsLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatsLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        if (!isInEditMode()) {
            mPaintWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaintWhite.setColor(getResources().getColor(R.color.text_on_color));
            mPaintWhite.setTextAlign(Paint.Align.CENTER);
            mPaintWhite.setTextSize(getResources().getDimension(R.dimen.font_size_9));
            mPaintWhite.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold.otf"));

            mPaintYellow = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaintYellow.setColor(getResources().getColor(R.color.yellow_coins));
            mPaintYellow.setTextAlign(Paint.Align.CENTER);
            mPaintYellow.setTextSize(getResources().getDimension(R.dimen.font_size_10));
            mPaintYellow.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold.otf"));
        }

        // Decoded once and reused on every draw.
        lockBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pop_up_buy_premium);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable d = getDrawable();

        // Read on every draw, so the current configuration's string is used.
        String text = getResources().getString(R.string.stats_rank_title);

        if (d != null) {
            // If the screen is portrait
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait centres everything on a vertical line at 28% of the drawable's width;
                // the title baseline is at 40% of its height and the marker starts at 50%.
                int x = (int) (d.getIntrinsicWidth() * 0.28f);
                int y = (int) (d.getIntrinsicHeight() * 0.4f);
                canvas.drawText(text, 0, text.length(), x, y, mPaintWhite);

                // The player is not premium so display a lock on the screen
                if (!PlayerManager.isPremium()) {
                    // Subtracting half the bitmap width centres the lock on the title's line.
                    x = (int) (d.getIntrinsicWidth() * 0.28f - lockBmp.getWidth() / 2);
                    y = (int) (d.getIntrinsicHeight() * 0.5f);
                    canvas.drawBitmap(lockBmp, x, y, mPaintWhite);
                }
                // We got a level to display
                else if (mLevelStr != null && mLevelStr.length() > 0) {
                    Rect bounds = new Rect();
                    mPaintYellow.getTextBounds(mLevelStr, 0, mLevelStr.length(), bounds);

                    // Adapt the size of the rectangle to the number of digits
                    int widthLevelStr = bounds.width() + (int) (getResources().getDimension(R.dimen.padding_4) * 2);
                    // The rectangle is the text width plus padding_4 on both sides but never
                    // narrower than width_rect_rounded; a 30 px level with 8 px padding gives 46
                    // px, raised to the minimum if that is larger.
                    if (widthLevelStr < (int) getResources().getDimension(R.dimen.width_rect_rounded)) {
                        widthLevelStr = (int) getResources().getDimension(R.dimen.width_rect_rounded);
                    }

                    // The left edge is half the rectangle width left of the centre line, so
                    // rectangle and level text share a centre.
                    int left = (int) (d.getIntrinsicWidth() * 0.28f - widthLevelStr / 2);
                    int top = (int) (d.getIntrinsicHeight() * 0.5f);
                    int right = left + widthLevelStr;
                    int bottom = (int) (top + getResources().getDimension(R.dimen.height_rect_rounded));
                    RectF rect = new RectF(left, top, right, bottom);
                    // The white paint fills the rectangle first, then the yellow level text is
                    // drawn on top.
                    canvas.drawRoundRect(rect, getResources().getDimension(R.dimen.radius_secondary)
                            , getResources().getDimension(R.dimen.radius_secondary), mPaintWhite);

                    x = (int) (d.getIntrinsicWidth() * 0.28f);
                    // The level baseline sits at 70% of the rectangle height from its top.
                    y = (int) (top + getResources().getDimension(R.dimen.height_rect_rounded) * 0.7f);
                    canvas.drawText(mLevelStr, 0, mLevelStr.length(), x, y, mPaintYellow);
                }
            } else {
                // Other orientations wrap the title with a StaticLayout 95% of the drawable's
                // width, centred, built anew on each draw.
                TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                mTextPaint.setColor(getResources().getColor(R.color.text_on_color));
                mTextPaint.setTextSize(getResources().getDimension(R.dimen.font_size_10));
                mTextPaint.setColor(getResources().getColor(R.color.text_on_color));
                mTextPaint.setTypeface(Typefaces.get(getContext(), "fonts/Bryant Bold.otf"));

                StaticLayout mTextLayout = new StaticLayout(text, mTextPaint,
                        (int)(d.getIntrinsicWidth() * 0.95), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

                // save and restore confine the margin_7 downward shift to the title, leaving the
                // marker coordinates below untouched.
                canvas.save();
                canvas.translate(0, getResources().getDimension(R.dimen.margin_7));
                mTextLayout.draw(canvas);
                canvas.restore();

                if (!PlayerManager.isPremium()){
                    // Here the marker is centred at half the drawable's width with its top at 30%
                    // of the height.
                    int x = (int) (d.getIntrinsicWidth() * 0.5f - lockBmp.getWidth() / 2);
                    int y = (int) (d.getIntrinsicHeight() * 0.3f);
                    canvas.drawBitmap(lockBmp, x, y, mPaintWhite);
                }
                else if (mLevelStr != null && mLevelStr.length() > 0) {
                    Rect bounds = new Rect();
                    mPaintYellow.getTextBounds(mLevelStr, 0, mLevelStr.length(), bounds);

                    // Adapt the size of the rectangle to the number of digits
                    int widthLevelStr = bounds.width() + (int) (getResources().getDimension(R.dimen.padding_4) * 2);
                    if (widthLevelStr < (int) getResources().getDimension(R.dimen.width_rect_rounded))
                        widthLevelStr = (int) getResources().getDimension(R.dimen.width_rect_rounded);

                    int left = (int) (d.getIntrinsicWidth() * 0.5f - widthLevelStr / 2);
                    int top = (int) (d.getIntrinsicHeight() * 0.3f);
                    int right = left + widthLevelStr;
                    int bottom = (int) (top + getResources().getDimension(R.dimen.height_rect_rounded));
                    RectF rect = new RectF(left, top, right, bottom);
                    canvas.drawRoundRect(rect, getResources().getDimension(R.dimen.radius_secondary),
                            getResources().getDimension(R.dimen.radius_secondary), mPaintWhite);

                    int x = (int) (d.getIntrinsicWidth() * 0.5f);
                    int y = (int) (top + getResources().getDimension(R.dimen.height_rect_rounded) * 0.7f);
                    canvas.drawText(mLevelStr, 0, mLevelStr.length(), x, y, mPaintYellow);
                }
            }
        }
    }

    /**
     * A null or empty string draws no level; the premium check still decides whether the lock
     * shows instead.
     */
    public void setmLevelStr(String mLevelStr) {
        this.mLevelStr = mLevelStr;
        invalidate();
    }
}
