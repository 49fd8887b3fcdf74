/*
 * Gives a RelativeLayout a foreground drawable on every API level. Most callbacks run the
 * superclass version and then inform a ForegroundLayoutDelegate. Below API 23 the delegate draws
 * the foreground itself; otherwise it routes setForeground and setForegroundGravity back to the
 * platform implementation.
 */
package com.gardenor.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ForegroundRelativeLayout extends RelativeLayout {

    private ForegroundLayoutDelegate mDelegate;

    public ForegroundRelativeLayout(Context context) {
        super(context);
    }

    public ForegroundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the foreground, gravity and inside-padding attributes from XML; on API 23 and
        // later this does nothing.
        getDelegate().init(attrs, defStyleAttr);
    }


    /**
     * Lazy creation provides a delegate even for calls that arrive during the superclass
     * constructor, before this class's own initialisation has run.
     */
    private ForegroundLayoutDelegate getDelegate() {
        synchronized (this) {
            if (mDelegate == null) {
                mDelegate = new ForegroundLayoutDelegate(this, new ForegroundLayoutDelegate.ToSuperRouter() {
                    @Override
                    public void setForeground(Drawable d) {
                        ForegroundRelativeLayout.super.setForeground(d);
                    }

                    @Override
                    public void setForegroundGravity(int foregroundGravity) {
                        ForegroundRelativeLayout.super.setForegroundGravity(foregroundGravity);
                    }
                });
            }
            return mDelegate;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawing after super.draw places the foreground above all children.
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
        // Only the changed flag matters here; the delegate recomputes the bounds on its next draw.
        getDelegate().onLayout(changed);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getDelegate().onSizeChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getDelegate().onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setForeground(Drawable d) {
        // Super is not called here; the delegate decides whether the platform or its own drawing
        // handles the drawable.
        getDelegate().setForeground(d);
    }

    @Override
    public void setForegroundGravity(int foregroundGravity) {
        getDelegate().setForegroundGravity(foregroundGravity);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return getDelegate().verifyDrawable(super.verifyDrawable(who), who);
    }

}
