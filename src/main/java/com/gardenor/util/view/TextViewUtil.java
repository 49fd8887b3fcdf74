package com.gardenor.util.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.widget.TextView;

public final class TextViewUtil {

    private TextViewUtil() {

    }

    /**
     * Computes the number of lines displayed by a {@link TextView}.  May return
     * "0" if the layout isn't prepared correctly yet.
     * If you call this from TextView's onMeasure, the maxWidth passed in is probably not set up
     * yet.  To ensure that it is, make the calls to set its contents and size early (in onCreate
     * or a resize handler), or just pass in the width you know it will be when it is laid out.
     */
    public static int countLines(TextView textView, int maxWidth) {
        Layout layout = null;
        if (textView != null) {
            layout = textView.getLayout();
            if (layout == null) {
                // This is used only when the view has no layout yet. The result then depends
                // entirely on the maxWidth given.
                layout = createDummyLayout(textView, maxWidth);
            }
            if (layout != null) {
                return layout.getLineCount();
            }
        }
        return 0;
    }

    private static Layout createDummyLayout(TextView view, int maxWidth) {
        // Null or empty text gives no layout, so callers return 0.
        if (view != null && !TextUtils.isEmpty(view.getText())) {
            // getTextAlignment exists only from API 17, so older devices always measure with
            // ALIGN_NORMAL.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return createDummyLayoutJBMR1(view, maxWidth);
            } else {
                return createDummyLayoutBase(view, maxWidth, Alignment.ALIGN_NORMAL);
            }
        }
        return null;
    }

    private static Layout createDummyLayoutBase(TextView view, int maxWidth, Alignment alignment) {
        // We lose Marquee/ellipsizing here.
        final float spacingMultiplier = view.getLineSpacingMultiplier();
        final float spacingAddend = view.getLineSpacingExtra();
        final boolean includepad = view.getIncludeFontPadding();
        // No maxLines is passed to StaticLayout, so the whole text is laid out and the count can
        // exceed what the view shows.
        return new StaticLayout(view.getText(),
                view.getPaint(),
                maxWidth,
                alignment,
                spacingMultiplier,
                spacingAddend,
                includepad);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Layout createDummyLayoutJBMR1(TextView view, int maxWidth) {
        return createDummyLayoutBase(view, maxWidth, TextViewUtil.getLayoutAlignment(view));
    }

    @TargetApi(17)
    @SuppressLint("RtlHardcoded")
    private static Alignment getLayoutAlignment(TextView view) {
        if (view == null) {
            return null;
        }
        Alignment alignment;
        switch (view.getTextAlignment()) {
            // Any unknown alignment value falls back to ALIGN_NORMAL, the same as INHERIT.
            default:
            case TextView.TEXT_ALIGNMENT_INHERIT:
                alignment = Alignment.ALIGN_NORMAL;
                break;
            case TextView.TEXT_ALIGNMENT_GRAVITY:
                // The mask keeps the relative-direction bit along with the horizontal bits, so
                // START and END stay distinct from LEFT and RIGHT. Vertical gravity is dropped
                // before the switch.
                final int absoluteGravity = view.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
                switch (absoluteGravity) {
                    default:
                    case Gravity.START:
                    case Gravity.LEFT:
                        alignment = Alignment.ALIGN_NORMAL;
                        break;
                    case Gravity.END:
                    case Gravity.RIGHT:
                        alignment = Alignment.ALIGN_OPPOSITE;
                        break;
                    case Gravity.CENTER_HORIZONTAL:
                        alignment = Alignment.ALIGN_CENTER;
                        break;
                }
                break;
            case TextView.TEXT_ALIGNMENT_CENTER:
                alignment = Alignment.ALIGN_CENTER;
                break;
            case TextView.TEXT_ALIGNMENT_TEXT_START:
                alignment = Alignment.ALIGN_NORMAL;
                break;
            case TextView.TEXT_ALIGNMENT_TEXT_END:
                alignment = Alignment.ALIGN_OPPOSITE;
                break;
            case TextView.TEXT_ALIGNMENT_VIEW_START:
                alignment = Alignment.ALIGN_NORMAL;
                break;
            case TextView.TEXT_ALIGNMENT_VIEW_END:
                alignment = Alignment.ALIGN_OPPOSITE;
                break;
        }
        return alignment;
    }

    /**
     * Computes the measured height of a {@link TextView}. May return "0" if the layout isn't
     * prepared correctly yet.
     */
    public static int measureTextHeight(TextView textView, int maxWidth) {
        Layout l;
        if (textView != null && textView.getText() != null) {
            l = textView.getLayout();
            if (l == null) {
                l = createDummyLayout(textView, maxWidth);
            }
            if (l != null) {
                return l.getHeight();
            }
        }
        return 0;
    }

    /**
     * Computes the measured width of a {@link TextView}'s text plus its horizontal padding.
     * Returns "0" if the view or its text is null.
     */
    public static int measureTextWidth(TextView textView) {
        if (textView != null && textView.getText() != null) {
            // The float width is truncated before padding is added. For example, text of 120.7 px
            // with 8 px padding on each side gives 120 + 16 = 136.
            return (int) textView.getPaint().measureText(textView.getText(), 0, textView.length()) +
                    (textView.getPaddingLeft() + textView.getPaddingRight());
        }
        return 0;
    }

    public static Spannable setTextBold(TextView v, String str, String catchStr) {
        // Passing null makes the call replace the view's text with str before styling.
        return setTextBold(v, null, str, catchStr);
    }

    public static Spannable setTextColor(TextView v, String str, String catchStr, int color) {
        //We have to set the string before all
        v.setText(str, TextView.BufferType.SPANNABLE);
        // The cast holds because the text was just set with BufferType.SPANNABLE.
        Spannable spannable = (Spannable) v.getText();
        // Only the first occurrence of catchStr is styled; without one the text stays plain.
        int startIndex = str.indexOf(catchStr);

        if (startIndex >= 0) {
            spannable.setSpan(
                    new ForegroundColorSpan(color),
                    startIndex,
                    startIndex + catchStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static void setTextSize(TextView v, String str, String catchStr, int sizeToStr) {
        setTextSize(v, null, str, catchStr, sizeToStr);
    }

    /**
     * In order to apply several styles on the same spannable, we must use this method at least once with the second
     * parameter null. It also returns the spannable so you can apply more styles on the returned spannable.
     */
    public static Spannable setTextBold(TextView v, Spannable spannable, String str, String catchStr) {
        // When a spannable is passed, the view's text is left untouched. In that case str only
        // supplies the offsets, so it must match the spannable's text.
        if (spannable == null) {
            v.setText(str, TextView.BufferType.SPANNABLE);
            spannable = (Spannable) v.getText();
        }
        int startIndex = str.indexOf(catchStr);
        if (startIndex >= 0) {
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                    startIndex,
                    startIndex + catchStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * In order to apply several styles on the same spannable, we must use this method at least once with the second
     * parameter null. It also returns the spannable so you can apply more styles on the returned spannable.
     */
    public static Spannable setTextSize(TextView v, Spannable spannable, String str, String catchStr, int sizeToSet) {
        // Offsets come from str, not from the spannable. A passed spannable must hold the same
        // text, or the span lands elsewhere.
        int startIndex = str.indexOf(catchStr);
        if (spannable == null) {
            v.setText(str, TextView.BufferType.SPANNABLE);
            spannable = (Spannable) v.getText();
        }
        if (startIndex >= 0) {
            spannable.setSpan(
                    new AbsoluteSizeSpan(sizeToSet, false),
                    startIndex,
                    startIndex + catchStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

}
