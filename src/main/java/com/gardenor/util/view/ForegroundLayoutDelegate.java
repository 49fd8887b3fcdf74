/*
 * Draws a foreground drawable over a view and its children below API 23, where views lack a native
 * foreground. On API 23 and later, every method either does nothing or forwards to the host view's
 * own implementation through ToSuperRouter. The host view must call draw, drawableStateChanged,
 * jumpDrawablesToCurrentState, onLayout, onSizeChanged, onTouchEvent and verifyDrawable from its
 * matching overrides. Layout and size changes only set a dirty flag, and the drawable's bounds are
 * recomputed on the next draw.
 */
package com.gardenor.util.view;

import android.annotation.TargetApi;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.gardenor.util.R;

public class ForegroundLayoutDelegate {

    /**
     * Computed once per process; it decides which of the two paths every method takes.
     */
    private static final boolean HAS_NATIVE_FOREGROUND = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    private View mView;
    private ToSuperRouter mSuperRouter;

    /**
     * The drawable drawn on top of the view, including its child views.
     */

    private Drawable mForeground;

    private final Rect mSelfBounds = new Rect();
    private final Rect mOverlayBounds = new Rect();

    /**
     * FILL stretches the drawable over the whole target rectangle, whatever its intrinsic size.
     */
    private int mForegroundGravity = Gravity.FILL;

    /** Whether the foreground should be inset to the padding of the view. */
    private boolean mForegroundInPadding = true;

    /** Whether the foreground's bounds have changed. */
    private boolean mForegroundBoundsChanged = false;

    public ForegroundLayoutDelegate(View view, ToSuperRouter toSuperRouter) {
        mView = view;
        mSuperRouter = toSuperRouter;
    }

    public void draw(Canvas canvas) {
        if (HAS_NATIVE_FOREGROUND) return;

        final Drawable foreground = mForeground;
        if (foreground != null) {
            // Bounds are recomputed only after a layout change, a size change or a new drawable,
            // not on every frame.
            if (mForegroundBoundsChanged) {
                mForegroundBoundsChanged = false;
                final Rect selfBounds = mSelfBounds;
                final Rect overlayBounds = mOverlayBounds;

                final int w = mView.getRight() - mView.getLeft();
                final int h = mView.getBottom() - mView.getTop();

                // When the flag is true the target is the full view; when it is false the target
                // is inset by the view's padding, so a 100x100 view with padding 10 gives
                // 10,10,90,90.
                if (mForegroundInPadding) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(mView.getPaddingLeft(), mView.getPaddingTop(),
                            w - mView.getPaddingRight(), h - mView.getPaddingBottom());
                }

                // Places the drawable inside selfBounds by gravity; with CENTER, a 24x24 drawable
                // in 0,0,100,100 lands at 38,38,62,62.
                Gravity.apply(mForegroundGravity, foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(), selfBounds, overlayBounds);

                foreground.setBounds(overlayBounds);
            }

            foreground.draw(canvas);
        }
    }

    public void drawableStateChanged() {
        if (HAS_NATIVE_FOREGROUND) return;

        if (mForeground != null && mForeground.isStateful()) {
            mForeground.setState(mView.getDrawableState());
        }
    }

    public void init(AttributeSet attrs, int defStyle) {
        if (HAS_NATIVE_FOREGROUND) return;

        final TypedArray a = mView.getContext().obtainStyledAttributes(
                attrs,
                R.styleable.ForegroundLayout,
                defStyle, 0
        );
        mForegroundGravity = a.getInt(R.styleable.ForegroundLayout_foregroundGravity, mForegroundGravity);

        final Drawable d = a.getDrawable(R.styleable.ForegroundLayout_foreground);
        if (d != null) {
            setForeground(d);
        }

        mForegroundInPadding = a.getBoolean(R.styleable.ForegroundLayout_foregroundInsidePadding, true);

        a.recycle();
    }

    public void jumpDrawablesToCurrentState() {
        if (HAS_NATIVE_FOREGROUND) return;

        if (mForeground != null) {
            mForeground.jumpToCurrentState();
        }
    }

    public void onLayout(boolean changed) {
        // OR-ing keeps a pending true, set by onSizeChanged or setForeground, from being cleared
        // by a later layout pass that reports no change.
        mForegroundBoundsChanged |= changed;
    }

    public void onSizeChanged() {
        mForegroundBoundsChanged = true;
    }

    @TargetApi(21)
    public void onTouchEvent(MotionEvent event) {
        if (HAS_NATIVE_FOREGROUND || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        // Only the press position sets the hotspot, so ripple-style drawables start their effect
        // where the finger went down.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mForeground != null)
                mForeground.setHotspot(event.getX(), event.getY());
        }
    }

    /**
     * Supply a Drawable that is to be rendered on top of all of the content in the view.
     *
     * @param d The Drawable to be drawn on top of the children.
     */
    public void setForeground(Drawable d) {
        if (HAS_NATIVE_FOREGROUND) {
            mSuperRouter.setForeground(d);
        } else {
            if (mForeground != d) {
                // The old drawable is detached so it stops invalidating or scheduling animations
                // on this view.
                if (mForeground != null) {
                    mForeground.setCallback(null);
                    mView.unscheduleDrawable(mForeground);
                }

                mForeground = d;
                mForegroundBoundsChanged = true;
                if (d != null) {
                    // A view marked as not drawing skips draw, so the flag must be cleared for the
                    // foreground to appear.
                    mView.setWillNotDraw(false);
                    d.setCallback(mView);
                    if (d.isStateful()) {
                        d.setState(mView.getDrawableState());
                    }
                    if (mForegroundGravity == Gravity.FILL) {
                        Rect padding = new Rect();
                        d.getPadding(padding);
                    }
                } else {
                    mView.setWillNotDraw(true);
                }
                mView.requestLayout();
                mView.invalidate();
            }
        }
    }

    /**
     * Describes how the foreground is positioned.
     *
     * @param foregroundGravity See {@link Gravity}
     */
    public void setForegroundGravity(int foregroundGravity) {
        if (HAS_NATIVE_FOREGROUND) {
            mSuperRouter.setForegroundGravity(foregroundGravity);
        } else if (mForegroundGravity != foregroundGravity) {
            // Missing axes get defaults: CENTER_VERTICAL alone becomes CENTER_VERTICAL|START, and
            // CENTER_HORIZONTAL becomes CENTER_HORIZONTAL|TOP.
            if ((foregroundGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.START;
            }

            if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.TOP;
            }

            mForegroundGravity = foregroundGravity;

            if (mForegroundGravity == Gravity.FILL && mForeground != null) {
                Rect padding = new Rect();
                mForeground.getPadding(padding);
            }

            mView.requestLayout();
        }
    }

    public boolean verifyDrawable(boolean superResult, Drawable who) {
        if (HAS_NATIVE_FOREGROUND) return superResult;

        // Accepting the foreground lets its invalidations and animation callbacks reach this view.
        return superResult || (who == mForeground);
    }


    /**
     * Routes calls to the view's native foreground implementation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public interface ToSuperRouter {
        /**
         * Called only when HAS_NATIVE_FOREGROUND is true, so implementations may use API 23 view
         * methods.
         */
        void setForeground(Drawable d);

        void setForegroundGravity(int foregroundGravity);
    }

}
