/*
 * Image button with no background or padding that darkens its image while a touch is on it. Touch
 * handling only tints the drawable and then always hands the event to ImageButton, so click
 * handling is unchanged; setPressed keeps the button from showing pressed while its parent is
 * pressed.
 */
package com.lorrolio.degrees.app.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class ImageButtonAutoBg extends ImageButton {

    private Rect rect;

    public ImageButtonAutoBg(Context context) {
        super(context);
        init();
    }

    public ImageButtonAutoBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageButtonAutoBg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (getDrawable() != null && isEnabled()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stores the view's bounds in parent coordinates at touch start, for the
                        // MOVE check.
                        rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                        // Multiplies each colour channel by 0xCC (light grey) and adds 1,
                        // darkening the image to about 80%.
                        getDrawable().setColorFilter(new LightingColorFilter(Color.LTGRAY, 1));
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to the view; adding left and top moves
                        // them into the parent frame of rect. The tint is cleared once the finger
                        // leaves and is not put back if it returns.
                        if (!rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
                            getDrawable().clearColorFilter();
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP: // touch a button
                        getDrawable().clearColorFilter();
                        invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:  // cancel touch a button
                        getDrawable().clearColorFilter();
                        invalidate();
                        break;
                    default:
                        break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Only a press is blocked; an unpress always goes through.
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
}
