package com.gardenor.util.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ViewUtil {

    private ViewUtil() {}

    /**
     * Every view of the given type in the tree of root, root included, parents before children.
     */
    public static <T> List<T> findViews(View root, Class<T> type) {
        List<T> views = new ArrayList<>();
        addViews(root, type, views);
        return views;
    }

    private static <T> void addViews(View view, Class<T> type, List<T> views) {
        if (type.isInstance(view)) views.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addViews(group.getChildAt(i), type, views);
            }
        }
    }
}
