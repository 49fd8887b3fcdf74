/*
 * Adds an asset typeface, a foreground drawable and an optional underline to an AppCompat text
 * view. Typeface setup and foreground forwarding follow the same pattern as the other font views
 * here, with a lazily built foreground delegate. The underline is applied in setText. While
 * mUnderlined is true, each incoming text is copied into a SpannableString carrying one
 * UnderlineSpan over its full length. setUnderlined re-sets the current text to add or strip that
 * span.
 */
package com.gardenor.util.view.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.gardenor.util.R;
import com.gardenor.util.view.ForegroundLayoutDelegate;

public class FontTextView extends AppCompatTextView {

    /**
     * Read from the underlined attribute in init. It is false until then, so text set by the
     * superclass constructor is not underlined.
     */
    private boolean mUnderlined;
    /**
     * The span attached by the most recent underlined setText. getClearedUnderlineSpan removes
     * only this instance.
     */
    private UnderlineSpan mUnderlineSpan;

    /* Lazy creation of the foreground delegate */
    private ForegroundLayoutDelegate mForegroundLayoutDelegate;
    /**
     * Built on first use because overrides may run during the superclass constructor, before init.
     */
    private synchronized ForegroundLayoutDelegate getForegroundDelegate() {
        if (mForegroundLayoutDelegate == null)
            mForegroundLayoutDelegate = new ForegroundLayoutDelegate(this, new ForegroundLayoutDelegate.ToSuperRouter() {
                @Override public void setForeground(Drawable foreground) { FontTextView.super.setForeground(foreground); }
                @Override public void setForegroundGravity(int gravity) { FontTextView.super.setForegroundGravity(gravity); }
            });
        return mForegroundLayoutDelegate;
    }


    public FontTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        getForegroundDelegate().init(attrs, defStyleAttr);
        FontDelegate.init(this, attrs, defStyleAttr);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
        mUnderlined = a.getBoolean(R.styleable.FontTextView_underlined, false);
        a.recycle();
        // Text set while the superclass constructor ran went in before mUnderlined was read. It is
        // set again here so it receives the span.
        if (mUnderlined && getText() != null) setText(getText());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        getForegroundDelegate().draw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        getForegroundDelegate().drawableStateChanged();
    }

    private Spannable getClearedUnderlineSpan(CharSequence t) {
        Spannable s = new SpannableString(t);
        s.removeSpan(mUnderlineSpan);
        return s;
    }

    /**
     * For "Hi" the new span covers 0 to 2, and an empty text gets a span from 0 to 0. Each call
     * replaces mUnderlineSpan.
     */
    private Spannable getUnderlinedTextSpan(CharSequence t) {
        Spannable s = new SpannableString(t);
        mUnderlineSpan = new UnderlineSpan();
        s.setSpan(mUnderlineSpan, 0, s.length(), 0);
        return s;
    }

    public boolean isUnderlined() { return mUnderlined; }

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

    /**
     * TextView's single-argument setText funnels into this overload, so setUnderlined and init
     * also pass through it. Null text is passed on unchanged.
     */
    @Override
    public void setText(CharSequence text, BufferType type) { super.setText(mUnderlined && text != null ? getUnderlinedTextSpan(text) : text, type); }

    public void setUnderlined(boolean underlined) {
        // Does nothing when the value is unchanged. When turning off, the current text is copied
        // without the stored span. When turning on, re-setting the text lets setText add a fresh
        // span.
        if (mUnderlined != underlined) {
            mUnderlined = underlined;
            CharSequence text = getText();
            setText(!mUnderlined ? getClearedUnderlineSpan(text) : text);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) { return getForegroundDelegate().verifyDrawable(super.verifyDrawable(who), who); }

}
