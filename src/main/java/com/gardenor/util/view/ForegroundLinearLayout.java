/*
 * A LinearLayout that supports a foreground drawable on all API levels by forwarding its drawing,
 * state, layout, touch and drawable-verification callbacks to a ForegroundLayoutDelegate. On API
 * 23 and later, the delegate hands setForeground and setForegroundGravity back to the platform
 * through the router built in getDelegate.
 */
package com.gardenor.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ForegroundLinearLayout extends LinearLayout {

    private ForegroundLayoutDelegate mDelegate;

    public ForegroundLinearLayout(Context context) {
        super(context);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getDelegate().init(attrs, defStyleAttr);
    }


    /**
     * The delegate is created lazily rather than in a field initializer, so overrides called
     * before this constructor body runs, for example from the superclass constructor, still find
     * one.
     */
    private ForegroundLayoutDelegate getDelegate() {
        synchronized (this) {
            if (mDelegate == null) {
                mDelegate = new ForegroundLayoutDelegate(this, new ForegroundLayoutDelegate.ToSuperRouter() {
                    @Override
                    public void setForeground(Drawable d) {
                        // Reached only on API 23 and later, where View provides a native
                        // foreground.
                        ForegroundLinearLayout.super.setForeground(d);
                    }

                    @Override
                    public void setForegroundGravity(int foregroundGravity) {
                        ForegroundLinearLayout.super.setForegroundGravity(foregroundGravity);
                    }
                });
            }
            return mDelegate;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Super runs first, so the foreground is painted over the background and the children.
        super.draw(canvas);
        getDelegate().draw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        getDelegate().drawableStateChanged();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        getDelegate().jumpDrawablesToCurrentState();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        getDelegate().onLayout(changed);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getDelegate().onSizeChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hotspot is set before normal touch handling, so a ripple starts at the touch point.
        getDelegate().onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setForeground(Drawable d) {
        getDelegate().setForeground(d);
    }

    @Override
    public void setForegroundGravity(int foregroundGravity) {
        getDelegate().setForegroundGravity(foregroundGravity);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Keeps the platform's answer and adds the foreground drawable to it.
        return getDelegate().verifyDrawable(super.verifyDrawable(who), who);
    }

}
