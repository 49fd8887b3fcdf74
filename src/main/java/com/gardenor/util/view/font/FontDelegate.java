/*
 * Loads typefaces from the application's assets, caches them by path in a static map, and applies
 * them to any TextView. A typeface can come from the customTypeface layout attribute or from an
 * explicit call. A single lock serialises every cache read and write.
 */
package com.gardenor.util.view.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.gardenor.util.R;
import com.gardenor.util.memory.LeakUtil;

public final class FontDelegate {

    private static final String TAG = "FontDelegate";

    private static final Object FONT_LOCK = new Object();
    private static final SimpleArrayMap<String, Typeface> TYPEFACE_CACHE = new SimpleArrayMap<>();


    private FontDelegate() {}


    /**
     * Returns the cached typeface for the path, or loads and caches it. A failed load is logged
     * and returns null, and nothing is cached, so the next call for that path tries again.
     */
    public static Typeface fromAssets(Context context, String path) {
        synchronized(FONT_LOCK) {
            Typeface cachedTypeface = TYPEFACE_CACHE.get(path);
            if (cachedTypeface == null)
                try {
                    cachedTypeface = Typeface.createFromAsset(context.getAssets(), path);
                    TYPEFACE_CACHE.put(path, cachedTypeface);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to get custom font", e);
                    return null;
                }
            return cachedTypeface;
        }
    }

    public static void init(TextView view, AttributeSet attrs, int defStyle) {
        if (view == null) return;
        // Skipped when there are no attributes or the view is in edit mode. An empty or absent
        // attribute leaves the typeface untouched.
        if (attrs != null && !view.isInEditMode()) {
            TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyle, 0);
            String customTypeface = a.getString(R.styleable.FontTextView_customTypeface);
            if (!TextUtils.isEmpty(customTypeface)) setTypefaceFromAssets(view, customTypeface);
            a.recycle();
        }
    }

    public static Parcelable onSaveInstanceState(Parcelable parcelable) {
        LeakUtil.fixNoCopySpanLeak(parcelable);
        return parcelable;
    }

    public static void setTypefaceFromAssets(TextView view, String path) {
        Typeface tf = fromAssets(view.getContext(), path);
        // A null result keeps the view's current typeface.
        if (tf != null) view.setTypeface(tf);
    }

}
