/*
 * Adds a custom asset typeface and a foreground drawable to an AppCompat button. Each constructor
 * ends in init, which sets up the foreground delegate first and then applies any customTypeface
 * attribute through FontDelegate. The drawing, drawable-state, layout and size callbacks run the
 * base button first and then pass the same event to the delegate. Touch is the exception: the
 * delegate sees the event before the button does. Saved state passes through FontDelegate before
 * it is returned.
 */
package com.gardenor.util.view.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.gardenor.util.view.ForegroundLayoutDelegate;

public class FontButton extends AppCompatButton {

    /* Lazy creation of the foreground delegate */
    private ForegroundLayoutDelegate mForegroundLayoutDelegate;
    /**
     * Created on first use rather than in a constructor, because the overrides below may run while
     * the superclass constructor is still executing. The field has no initializer, so a delegate
     * built that early is not replaced when construction continues.
     */
    private synchronized ForegroundLayoutDelegate getForegroundDelegate() {
        if (mForegroundLayoutDelegate == null)
            mForegroundLayoutDelegate = new ForegroundLayoutDelegate(this, new ForegroundLayoutDelegate.ToSuperRouter() {
                @Override public void setForeground(Drawable foreground) { FontButton.super.setForeground(foreground); }
                @Override public void setForegroundGravity(int gravity) { FontButton.super.setForegroundGravity(gravity); }
            });
        return mForegroundLayoutDelegate;
    }


    public FontButton(Context context) {
        super(context);
        init(null, 0);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // The foreground delegate is initialised before the typeface attribute is read.
        // defStyleAttr is 0 when the one- or two-argument constructor was used.
        getForegroundDelegate().init(attrs, defStyleAttr);
        FontDelegate.init(this, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Runs after super.draw, so anything the delegate paints lands over the button's own
        // background and text.
        getForegroundDelegate().draw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        getForegroundDelegate().drawableStateChanged();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        getForegroundDelegate().jumpDrawablesToCurrentState();
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getForegroundDelegate().onLayout(changed);
    }

    @Override
    public Parcelable onSaveInstanceState() { return FontDelegate.onSaveInstanceState(super.onSaveInstanceState()); }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getForegroundDelegate().onSizeChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getForegroundDelegate().onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Sets a custom typeface
     * @param path – this path must be located in the assets folder of the application
     */
    public void setCustomTypeface(String path) { FontDelegate.setTypefaceFromAssets(this, path); }

    @Override public void setForeground(Drawable foreground) { getForegroundDelegate().setForeground(foreground); }
    @Override public void setForegroundGravity(int gravity) { getForegroundDelegate().setForegroundGravity(gravity); }

    @Override
    protected boolean verifyDrawable(Drawable who) { return getForegroundDelegate().verifyDrawable(super.verifyDrawable(who), who); }

}
