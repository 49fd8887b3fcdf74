package com.gardenor.util.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.colors.ColorUtil;
import com.gardenor.util.primitives.PrimitiveUtil;
import com.gardenor.util.primitives.ReflectionUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Utilities for applying colors to various views.
 */
public final class ThemingUtil {
    private static final String TAG = "ThemingUtil";

    private static final float MIN_CONTRAST_DEFAULT = 3f;

    private static final float MIN_CONTRAST_OFF = 2f;

    /** factor used by material design to color dark bars over primary colors */
    private static final double MATERIAL_DARKER_FACTOR = 0.81;
    /**
     * Insertion order is kept, and apply() stops at the first handler whose handlesView accepts a
     * view, so registration order decides precedence. Registering the same handler twice has no
     * effect.
     */
    private static final Set<ThemingHandler> THEMING_HANDLERS = new LinkedHashSet<>();

    private ThemingUtil() {
    }

    /**
     * Colors the given drawable resources
     */
    public static void colorDrawables(final Context context, final ThemingInfo themingInfo, final int defaultForegroundColor, final int... drawableIds) {
        // A null array does nothing. Each id must name an existing drawable resource.
        if (drawableIds != null) {
            final int foregroundColor = getForegroundColor(themingInfo, defaultForegroundColor);
            for (final int drawableId : drawableIds) {
                Drawable drawable = ContextCompat.getDrawable(context, drawableId);
                drawable.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Colors the status bar
     */
    public static void colorDrawerLayout(final DrawerLayout layout, final ThemingInfo themingInfo, final int defaultBackgroundColor) {
        final int backgroundColor = getBackgroundColor(themingInfo, defaultBackgroundColor);
        layout.setStatusBarBackgroundColor(ColorUtil.multiplyColor(backgroundColor, MATERIAL_DARKER_FACTOR));
    }

    /**
     * Colors the given hamburger toggle
     */
    public static void colorDrawerToggle(final ActionBarDrawerToggle toggle, final ThemingInfo themingInfo, final int defaultForegroundColor) {
        final int foregroundColor = getForegroundColor(themingInfo, defaultForegroundColor);

        /* the toggle does not expose its arrow drawable, so it is read by reflection */
        try {
            final Field sliderField = ReflectionUtil.getField(ActionBarDrawerToggle.class, "mSlider");
            if (sliderField != null) {
                DrawerArrowDrawable slider = (DrawerArrowDrawable) sliderField.get(toggle);
                slider.setColor(foregroundColor);
            }
        } catch (IllegalAccessException | ClassCastException ex) {
            Log.w(TAG, "Unable to color toggle", ex);
        }
    }

    /**
     * Colors the navigation icon of the toolbar
     */
    public static void colorNavigationIcon(final Toolbar toolbar, final ThemingInfo themingInfo, final int defaultForegroundColor) {
        final int foregroundColor = getForegroundColor(themingInfo, defaultForegroundColor);
        Drawable toolbarNavigationIcon = toolbar.getNavigationIcon();
        if (toolbarNavigationIcon != null) {
            toolbarNavigationIcon.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Colors the search magnifying glass and various ImageViews and TextViews in the SearchWidget
     */
    public static void colorSearchWidget(final SearchView searchView, final ThemingInfo themingInfo, final int defaultForegroundColor) {
        // A null SearchView is ignored. Only ImageViews and the auto-complete text field inside it
        // are colored.
        if (searchView != null) {
            final int foregroundColor = getForegroundColor(themingInfo, defaultForegroundColor);
            for (ImageView imageView : ViewUtil.findViews(searchView, ImageView.class)) {
                imageView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
            }
            for (SearchView.SearchAutoComplete textView : ViewUtil.findViews(searchView, SearchView.SearchAutoComplete.class)) {
                textView.setTextColor(foregroundColor);
                // The highlight, link and hint colors are all derived from the foreground, so a
                // single color themes the whole field.
                textView.setHighlightColor(ColorUtil.adjustAlpha(foregroundColor, 0.1f));
                textView.setLinkTextColor(foregroundColor);

                // The parent's background, when it has one, is tinted with the same foreground so
                // it matches the text.
                View parentView = (View) textView.getParent();
                if (parentView != null && parentView.getBackground() != null) {
                    parentView.getBackground().setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
                }

                textView.setHintTextColor(ColorUtil.adjustAlpha(foregroundColor, 0.66f));
                resetCursorColor(textView);
            }
        }
    }

    /**
     * Colors the status bar
     */
    public static void colorStatusBar(final Window window, final ThemingInfo themingInfo, final int defaultBackgroundColor) {
        // Window.setStatusBarColor exists only from API 21, so nothing happens on older versions.
        // The flag is needed for the window to draw the status bar background itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int backgroundColor = getBackgroundColor(themingInfo, defaultBackgroundColor);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorUtil.multiplyColor(backgroundColor, MATERIAL_DARKER_FACTOR));
        }
    }

    /**
     * Colors the given TabLayout considering the background, "off" and "on" colors
     */
    public static void colorTabLayout(final TabLayout tabLayout, final ThemingInfo themingInfo, final int defaultOffColor,
                                      final int defaultOnColor, final int defaultBackgroundColor) {
        final int backgroundColor = getBackgroundColor(themingInfo, defaultBackgroundColor);
        final int offColor = getColorOff(themingInfo, defaultOffColor);
        final int onColor = getColorOn(themingInfo, defaultOnColor);
        tabLayout.setBackgroundColor(backgroundColor);
        tabLayout.setTabTextColors(offColor, onColor);
        tabLayout.setSelectedTabIndicatorColor(onColor);
    }

    /**
     * Sets the title color of the toolbar (when it has a title) and the items foreground color
     */
    public static void colorToolbar(final Toolbar toolbar, final ThemingInfo themingInfo,
                                    final int defaultBackgroundColor, final int defaultForegroundColor, final int... intactMenuIds) {
        final int foregroundColor = getForegroundColor(themingInfo, defaultForegroundColor);
        final int backgroundColor = getBackgroundColor(themingInfo, defaultBackgroundColor);

        toolbar.setTitleTextColor(foregroundColor);
        toolbar.setSubtitleTextColor(foregroundColor);
        toolbar.setBackgroundColor(backgroundColor);

        /* set hamburger toggle */
        colorNavigationIcon(toolbar, themingInfo, defaultForegroundColor);

        /* menu items views */
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                for (TextView textView : ViewUtil.findViews(toolbar, TextView.class)) {
                    textView.setTextColor(foregroundColor);
                }

                for (ActionMenuView actionMenuView : ViewUtil.findViews(toolbar, ActionMenuView.class)) {
                    for (ActionMenuItemView actionMenuItemView : ViewUtil.findViews(actionMenuView, ActionMenuItemView.class)) {
                        MenuItem menuItem = actionMenuItemView.getItemData();

                        if (menuItem != null && menuItem.getIcon() != null) {
                            // we intentionally skip these menu ids
                            if (intactMenuIds != null && PrimitiveUtil.contains(intactMenuIds, menuItem.getItemId())) {
                                continue;
                            }

                            Drawable menuItemIcon = menuItem.getIcon();

                            // Must mutate the drawable else it will change also icon used by others
                            menuItemIcon = menuItemIcon.mutate();
                            menuItemIcon.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);

                            // The item view is given the mutated copy, since that copy is no
                            // longer the drawable the MenuItem held.
                            actionMenuItemView.setIcon(menuItemIcon);
                        }
                    }

                    for (ImageView imageView : ViewUtil.findViews(actionMenuView, ImageView.class)) {
                        imageView.setColorFilter(new PorterDuffColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN));
                    }
                }
            }
        });
    }

    /**
     * Apply given colors to views
     */
    public static void colorViews(final ThemingInfo themingInfo, final int defaultBackgroundColor, final int defaultForegroundColor, final View... viewArray) {
        final int backgroundColor = getBackgroundColor(themingInfo, defaultBackgroundColor);
        final int foregroundColor = getForegroundColor(themingInfo, defaultForegroundColor);

        // Null entries in the array are skipped. Every TextView below each view gets the
        // foreground color.
        if (viewArray != null) {
            for (final View view : viewArray) {
                if (view != null) {
                    view.setBackgroundColor(backgroundColor);

                    for (TextView textView : ViewUtil.findViews(view, TextView.class)) {
                        textView.setTextColor(foregroundColor);
                        resetCursorColor(textView);
                    }
                }
            }
        }
    }

    /**
     * A null ThemingInfo or a null color inside it falls back to the given default. Each of the
     * four colors falls back independently.
     */
    private static int getBackgroundColor(final ThemingInfo themingInfo, final int defaultBackgroundColor) {
        return (themingInfo == null || themingInfo.mBackgroundColor == null) ? defaultBackgroundColor : themingInfo.mBackgroundColor;
    }

    private static int getColorOff(final ThemingInfo themingInfo, final int defaultColorOff) {
        return (themingInfo == null || themingInfo.mColorOff == null) ? defaultColorOff : themingInfo.mColorOff;
    }

    private static int getColorOn(final ThemingInfo themingInfo, final int defaultColorOn) {
        return (themingInfo == null || themingInfo.mColorOn == null) ? defaultColorOn : themingInfo.mColorOn;
    }

    private static int getForegroundColor(final ThemingInfo themingInfo, final int defaultForegroundColor) {
        return (themingInfo == null || themingInfo.mForegroundColor == null) ? defaultForegroundColor : themingInfo.mForegroundColor;
    }

    /**
     * Register a new ThemingHandler
     */
    public static void registerThemingHandler(final ThemingHandler themingHandler) {
        // Handlers stay registered for the life of the process, and there is no removal.
        THEMING_HANDLERS.add(themingHandler);
    }

    /**
     * Reset the cursor drawable of an EditText.<br/>
     * NOTE: this method will use reflection to set the cursor drawable to 0.
     */
    public static void resetCursorColor(final TextView textView) {
        if (textView != null) {
            try {
                // Setting the resource id to 0 means no custom cursor drawable, so the cursor no
                // longer keeps a color from the theme. If the field cannot be found, nothing
                // changes.
                final Field cursorDrawableField = ReflectionUtil.getField(TextView.class, "mCursorDrawableRes");
                if (cursorDrawableField != null) {
                    cursorDrawableField.set(textView, 0);
                }
            } catch (IllegalAccessException ex) {
                Log.w(TAG, "Unable to reset cursor color", ex);
            }
        }
    }

    /**
     * Builder class to easily apply colors to various views according to a {@link ThemingInfo}.
     */
    public static class Builder {
        protected int mDefaultColorOff;

        protected int mDefaultColorOn;

        protected int mDefaultForegroundColor;

        protected int mDefaultBackgroundColor;

        protected DrawerLayout mDrawerLayout;

        protected ActionBarDrawerToggle mDrawerToggle;

        protected Toolbar mToolbar;

        protected Set<Integer> mDrawableIds;

        protected TabLayout mTabLayout;

        protected SearchView mSearchView;

        protected ThemingInfo mThemingInfo;

        protected Window mWindow;

        protected boolean mColorStatusBar;

        protected int[] mIntactMenuIds;

        protected WeakReference<Activity> mActivityRef;

        protected List<View> mCustomViews;

        protected SparseArray<ThemingInfo> mSpecificThemingInfos;

        public Builder(ThemingInfo themingInfo) {
            mThemingInfo = themingInfo;
        }

        /**
         * Get the {@link ThemingInfo} associated to given {@link View}.<br/>
         * Basically:<br/>
         * -> first looks if xml resource id of given {@link View} has an associated {@link ThemingInfo}, see {@link Builder#addSpecificThemingInfo(int, ThemingInfo)}<br/>
         * -> if no specific {@link ThemingInfo} is found, will return default {@link ThemingInfo}
         */
        private ThemingInfo getThemingInfo(View view) {
            // Lookup is by the view's id. Views without a registered id use the Builder-wide
            // ThemingInfo.
            if (mSpecificThemingInfos != null && mSpecificThemingInfos.get(view.getId()) != null) {
                return mSpecificThemingInfos.get(view.getId());
            } else {
                return mThemingInfo;
            }
        }

        /**
         * Override colors given for colors off/on, foreground/background for specific view id
         *
         * @param viewId     The xml resource id of a {@link View} that must use specific {@link ThemingInfo}. This is the value from android:id="@+id/myviewid".
         * @param themingInfo The specific {@link ThemingInfo} to use for this view
         */
        public Builder addSpecificThemingInfo(int viewId, ThemingInfo themingInfo) {
            // A null ThemingInfo is ignored, so an earlier mapping for the same id is kept. A
            // non-null one replaces it.
            if (themingInfo != null) {
                if (mSpecificThemingInfos == null) {
                    mSpecificThemingInfos = new SparseArray<>();
                }
                mSpecificThemingInfos.put(viewId, themingInfo);
            }
            return this;
        }

        public void apply() {
            if (mColorStatusBar) {
                // The status bar, drawer toggle and drawables always use the default ThemingInfo,
                // never a view-specific one, because they are looked up by no view id.
                ThemingUtil.colorStatusBar(mWindow, mThemingInfo, mDefaultBackgroundColor);
            }

            if (mDrawerLayout != null) {
                ThemingUtil.colorDrawerLayout(mDrawerLayout, getThemingInfo(mDrawerLayout), mDefaultBackgroundColor);
            }

            if (mToolbar != null) {
                ThemingUtil.colorToolbar(mToolbar, getThemingInfo(mToolbar), mDefaultBackgroundColor, mDefaultForegroundColor, mIntactMenuIds);
            }

            if (mDrawerToggle != null) {
                ThemingUtil.colorDrawerToggle(mDrawerToggle, mThemingInfo, mDefaultForegroundColor);
            }

            if (mTabLayout != null) {
                ThemingUtil.colorTabLayout(mTabLayout, getThemingInfo(mTabLayout), mDefaultColorOff, mDefaultColorOn, mDefaultBackgroundColor);
            }

            if (mSearchView != null) {
                ThemingUtil.colorSearchWidget(mSearchView, getThemingInfo(mSearchView), mDefaultForegroundColor);
            }

            // The activity is held weakly, so the Builder does not keep it alive. Once the
            // activity has been collected, drawables and custom views are skipped, but the other
            // steps still run.
            if (!IterUtil.isEmpty(mDrawableIds) && mActivityRef.get() != null) {
                ThemingUtil.colorDrawables(mActivityRef.get(), mThemingInfo, mDefaultForegroundColor, PrimitiveUtil.toIntArray(mDrawableIds));
            }

            if (!IterUtil.isEmpty(mCustomViews) && mActivityRef.get() != null) {
                // The labeled continue moves on to the next view after the first matching handler,
                // so later handlers never see that view. A view that no handler accepts is left as
                // it is.
                HANDLER_LOOP:
                for (View view : mCustomViews) {
                    for (ThemingHandler themingHandler : THEMING_HANDLERS) {
                        if (themingHandler.handlesView(view)) {
                            themingHandler.applyTheming(mActivityRef.get(), view, getThemingInfo(view),
                                    mDefaultColorOff, mDefaultColorOn, mDefaultForegroundColor, mDefaultBackgroundColor);
                            continue HANDLER_LOOP;
                        }
                    }
                }
            }
        }

        /**
         * Add a {@link View} that will be processed with the registered {@link ThemingHandler}
         */
        public Builder colorCustomView(Activity activity, final View customView) {
            // Only the first activity passed to any Builder method is kept. Later activities are
            // ignored.
            if (mActivityRef == null) {
                mActivityRef = new WeakReference<>(activity);
            }

            if (mCustomViews == null) {
                mCustomViews = new ArrayList<>();
            }
            mCustomViews.add(customView);

            return this;
        }

        /**
         * Ask to color given drawable ids
         */
        public Builder colorDrawables(final Activity activity, final int... drawableIds) {
            if (mActivityRef == null) {
                mActivityRef = new WeakReference<>(activity);
            }

            if (drawableIds != null) {
                if (mDrawableIds == null) {
                    // A set, so repeated ids are colored once. Their order is not kept.
                    mDrawableIds = new HashSet<>();
                }
                mDrawableIds.addAll(PrimitiveUtil.asList(drawableIds));
            }

            return this;
        }

        /**
         * Asks for coloring the given {@link DrawerLayout} status bar using background color.
         * It should appear darker than toolbar.
         */
        public Builder colorDrawerLayout(DrawerLayout drawerLayout) {
            mDrawerLayout = drawerLayout;
            return this;
        }

        /**
         * Asks for coloring the given {@link SearchView}
         */
        public Builder colorSearchView(SearchView searchView) {
            mSearchView = searchView;
            return this;
        }

        /**
         * Asks for coloring the status bar using background color.
         * It should appear darker than toolbar.
         */
        public Builder colorStatusBar(Activity activity) {
            if (mActivityRef == null) {
                mActivityRef = new WeakReference<>(activity);
            }

            mWindow = activity.getWindow();
            mColorStatusBar = true;
            return this;
        }

        /**
         * Asks for coloring the given {@link TabLayout}.
         */
        public Builder colorTabLayout(TabLayout tabLayout) {
            mTabLayout = tabLayout;
            return this;
        }

        /**
         * Asks for coloring the given {@link ActionBarDrawerToggle}.
         */
        public Builder colorToggle(ActionBarDrawerToggle drawerToggle) {
            mDrawerToggle = drawerToggle;
            return this;
        }

        /**
         * Asks for coloring the given {@link Toolbar}.
         */
        public Builder colorToolbar(Toolbar toolbar, final int... intactMenuIds) {
            mToolbar = toolbar;
            // This replaces any previously given ids rather than adding to them.
            mIntactMenuIds = intactMenuIds;
            return this;
        }

        /**
         * Provides default colors for various view, {@link ThemingInfo} will override them as needed
         *
         * @param defaultColorOff         focus color for off state (TabLayout/NavigationWidget, neutral action mode view color)
         * @param defaultColorOn          tint color for active state (TabLayout/NavigationWidget, neutral action mode view color)
         * @param defaultBackgroundColor the background color used on various elements
         */
        public Builder defaultColors(final int defaultColorOff, final int defaultColorOn, final int defaultBackgroundColor) {
            // The on color also serves as the foreground color.
            return defaultColors(defaultColorOff, defaultColorOn, defaultColorOn, defaultBackgroundColor);
        }

        /**
         * Provides default colors for various view, {@link ThemingInfo} will override them as needed
         *
         * @param defaultColorOff         focus color for off state (TabLayout/NavigationWidget, neutral action mode view color)
         * @param defaultColorOn          tint color for active state (TabLayout/NavigationWidget, neutral action mode view color)
         * @param defaultForegroundColor the default items foreground color
         * @param defaultBackgroundColor the background color used on various elements
         */
        public Builder defaultColors(final int defaultColorOff, final int defaultColorOn, final int defaultForegroundColor,
                                     final int defaultBackgroundColor) {
            this.mDefaultColorOff = defaultColorOff;
            this.mDefaultColorOn = defaultColorOn;
            this.mDefaultForegroundColor = defaultForegroundColor;
            this.mDefaultBackgroundColor = defaultBackgroundColor;
            return this;
        }

        /**
         * Resolve colors from given activity, using the "on" color as foreground, see {@link Builder#defaultColors(Activity, int, int, int, int)}
         */
        public Builder defaultColors(final Activity activity, final int defaultColorOff, final int defaultColorOn, final int defaultBackgroundColor) {
            // The on color resource also serves as the foreground.
            return defaultColors(activity, defaultColorOff, defaultColorOn, defaultColorOn, defaultBackgroundColor);
        }

        /**
         * Resolve colors from given activity, using {@link ContextCompat#getColor(Context, int)}, and call {@link Builder#defaultColors(int, int, int, int)}
         */
        public Builder defaultColors(final Activity activity, final int defaultColorOff, final int defaultColorOn, final int defaultForegroundColor,
                                     final int defaultBackgroundColor) {
            // The weak reference is created only if no activity has been recorded yet.
            if (mActivityRef == null) {
                mActivityRef = new WeakReference<>(activity);
            }
            return defaultColors(ContextCompat.getColor(activity, defaultColorOff), ContextCompat.getColor(activity, defaultColorOn), ContextCompat.getColor(activity, defaultForegroundColor), ContextCompat.getColor(activity, defaultBackgroundColor));
        }
    }

    public static abstract class AbstractThemingHandler implements ThemingHandler {

        private Class<? extends View> mHandledClass;

        public AbstractThemingHandler(Class<? extends View> handleClass) {
            this.mHandledClass = handleClass;
        }

        @Override
        public boolean handlesView(View view) {
            // This matches the handled class and any subclass of it. A null class handles no view.
            return mHandledClass != null && mHandledClass.isInstance(view);
        }
    }

    /**
     * Main interface to apply theming to views
     */
    public interface ThemingHandler {
        boolean handlesView(View view);

        void applyTheming(final Activity activity, final View view, final ThemingInfo themingInfo,
                          final int defaultColorOff, final int defaultColorOn, final int defaultForegroundColor, final int defaultBackgroundColor);
    }

    /**
     * Information for theming 4 colors and check contrast using {@link #checkContrast(boolean)} and offer a method to parse colors.
     */
    public static class ThemingInfo implements Parcelable {
        private Integer mForegroundColor;

        private Integer mBackgroundColor;

        private Integer mColorOff;

        private Integer mColorOn;

        public ThemingInfo() {
        }

        /**
         * A missing color or a missing background counts as passing, so nothing is fixed without
         * both.
         */
        private boolean checkColorContrast(final Integer color, final float minContrast) {
            if (color == null || mBackgroundColor == null) {
                return true;
            } else {
                final double contrast = ColorUtils.calculateContrast(color, mBackgroundColor);
                return contrast >= minContrast;
            }
        }

        /**
         * The color is first snapped to the nearest websafe color, then given the lowest alpha
         * that still reaches minContrast. If that cannot be done, white is tried, then black. If
         * none of them reach the threshold, the original color is returned unchanged, not the
         * websafe one.
         */
        private int fixColorContrast(final int color, final float minContrast) {
            final int websafeColor = ColorUtil.getClosestWebsafeColor(color);
            Integer contrastedColor = toContrastedColor(websafeColor, minContrast);

            if (contrastedColor == null) {
                contrastedColor = toContrastedColor(Color.WHITE, minContrast);
            }

            if (contrastedColor == null) {
                contrastedColor = toContrastedColor(Color.BLACK, minContrast);
            }

            return contrastedColor != null ? contrastedColor : color;
        }

        public static ThemingInfo parse(final String offColor, final String onColor, final String backgroundColor) {
            // The on color also serves as the foreground color.
            return parse(offColor, onColor, onColor, backgroundColor);
        }

        /**
         *  Try to return a color suitable as a tint. Considering to lower/increase either luminance while checking <strong>contrast</strong>.
         *  Does NOT consider websafe color.
         */
        private Integer toContrastedColor(final int color, final float minContrast) {
            // ColorUtils.calculateMinimumAlpha returns -1 when even the fully opaque color cannot
            // reach minContrast against the background. The RGB of the color is kept and only its
            // alpha is replaced, so the result may be translucent.
            final int adjustedColor = ColorUtils.calculateMinimumAlpha(color, mBackgroundColor, minContrast);

            // Invalid color, return null
            if (adjustedColor == -1) {
                return null;
            } else {
                return ColorUtils.setAlphaComponent(color, adjustedColor);
            }
        }

        /**
         * Ensure we have sufficient contrast
         */
        public boolean checkContrast(boolean fixColors) {
            // Each check builds on the previous one. A failing foreground also marks the on color
            // as failing, and a failing on color also marks the off color as failing, so a fix
            // higher up forces the colors below it to be recomputed. The return value describes
            // the state before any fixing, so it can be false even when fixColors has just
            // adjusted the colors.
            boolean foregroundOK = checkColorContrast(mForegroundColor, MIN_CONTRAST_DEFAULT);

            if (!foregroundOK && fixColors) {
                // This is reached only when the check failed, and a check fails only when both
                // this color and the background are non-null. That makes the unboxing here and the
                // background use in toContrastedColor non-null.
                mForegroundColor = fixColorContrast(mForegroundColor, MIN_CONTRAST_DEFAULT);
            }

            boolean onColorOK = checkColorContrast(mColorOn, MIN_CONTRAST_DEFAULT);

            // The on color is treated as failing whenever the foreground failed, even if the on
            // color itself passes against the background.
            onColorOK = onColorOK && foregroundOK;

            if (!onColorOK && fixColors && mColorOn != null) {
                mColorOn = fixColorContrast(mColorOn, MIN_CONTRAST_DEFAULT);
            }

            // The off color uses the lower 2:1 threshold instead of 3:1. The ratio from
            // ColorUtils.calculateContrast runs from 1 to 21, and black on white is 21:1, so it
            // passes both thresholds.
            boolean offColorOK = checkColorContrast(mColorOff, MIN_CONTRAST_OFF);

            offColorOK = offColorOK && onColorOK;

            if (!offColorOK && fixColors && mColorOff != null) {
                mColorOff = fixColorContrast(mColorOff, MIN_CONTRAST_OFF);
            }

            return offColorOK;
        }

        public Integer getBackgroundColor() {
            return mBackgroundColor;
        }

        public Integer getColorOff() {
            return mColorOff;
        }

        public Integer getColorOn() {
            return mColorOn;
        }

        public Integer getForegroundColor() {
            return mForegroundColor;
        }

        public void setBackgroundColor(Integer backgroundColor) {
            mBackgroundColor = backgroundColor;
        }

        public void setColorOff(Integer colorOff) {
            mColorOff = colorOff;
        }

        public void setColorOn(Integer colorOn) {
            mColorOn = colorOn;
        }

        public void setForegroundColor(Integer foregroundColor) {
            mForegroundColor = foregroundColor;
        }

        /**
         * By default, parse Strings using {@link ColorUtil#parseColor(String)}
         *
         * @param offColor         color for off state (TabLayout/NavigationWidget, neutral action mode view color)
         * @param onColor          tint color for active state (TabLayout/NavigationWidget, neutral action mode view color)
         * @param foregroundColor  foreground color (toolbar items, dark colors, ...)
         * @param backgroundColor  Background colors
         */
        public static ThemingInfo parse(final String offColor, final String onColor, final String foregroundColor, final String backgroundColor) {
            // Each string is parsed on its own. An unparseable value leaves only that color null,
            // so the caller's default is used for it later. Only IllegalArgumentException is
            // absorbed.
            Integer parsedOnColor = null;
            try {
                parsedOnColor = ColorUtil.parseColor(onColor);
            } catch (IllegalArgumentException ignored) {
            }

            Integer parsedOffColor = null;
            try {
                parsedOffColor = ColorUtil.parseColor(offColor);
            } catch (IllegalArgumentException ignored) {
            }

            Integer parsedForegroundColor = null;
            try {
                parsedForegroundColor = ColorUtil.parseColor(foregroundColor);
            } catch (IllegalArgumentException ignored) {
            }

            Integer parsedBackgroundColor = null;
            try {
                parsedBackgroundColor = ColorUtil.parseColor(backgroundColor);
            } catch (IllegalArgumentException ignored) {
            }

            return new ThemingInfo(parsedOffColor, parsedOnColor, parsedForegroundColor, parsedBackgroundColor);
        }

        /**
         * Resolve colors from given activity, using {@link ContextCompat#getColor(Context, int)}
         */
        public ThemingInfo(Context context, Integer colorOff, Integer colorOn, Integer backgroundColor) {
            // The on color resource also serves as the foreground.
            this(context, colorOff, colorOn, colorOn, backgroundColor);
        }

        /**
         * Resolve colors from given activity, using {@link ContextCompat#getColor(Context, int)}
         */
        public ThemingInfo(Context context, Integer colorOff, Integer colorOn, Integer foregroundColor, Integer backgroundColor) {
            // Every id is unboxed, so all four must be non-null color resource ids.
            this(ContextCompat.getColor(context, colorOff), ContextCompat.getColor(context, colorOn),
                    ContextCompat.getColor(context, foregroundColor), ContextCompat.getColor(context, backgroundColor));
        }

        /**
         * @param colorOff        color for off state (TabLayout, NavigationWidget, neutral action mode view color)
         * @param colorOn         tint color for active state (TabLayout/NavigationWidget, neutral action mode view color)
         * @param backgroundColor Background colors
         */
        public ThemingInfo(Integer colorOff, Integer colorOn, Integer backgroundColor) {
            // The on color also serves as the foreground color.
            this(colorOff, colorOn, colorOn, backgroundColor);
        }

        /**
         * @param colorOff         color for off state (TabLayout/NavigationWidget, neutral action mode view color)
         * @param colorOn          tint color for active state (TabLayout/NavigationWidget, neutral action mode view color)
         * @param foregroundColor  foreground color (toolbar items, dark colors, ...)
         * @param backgroundColor  Background colors
         */
        public ThemingInfo(Integer colorOff, Integer colorOn, Integer foregroundColor, Integer backgroundColor) {
            this.mColorOn = colorOn;
            this.mColorOff = colorOff;
            this.mForegroundColor = foregroundColor;
            this.mBackgroundColor = backgroundColor;
        }

        /**
         * The read order must match writeToParcel exactly: on, off, foreground, background.
         * Reordering either side swaps colors.
         */
        protected ThemingInfo(Parcel in) {
            this.mColorOn = (Integer) in.readValue(Integer.class.getClassLoader());
            this.mColorOff = (Integer) in.readValue(Integer.class.getClassLoader());
            this.mForegroundColor = (Integer) in.readValue(Integer.class.getClassLoader());
            this.mBackgroundColor = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue accepts null, so unset colors survive the parcel round trip as null.
            dest.writeValue(this.mColorOn);
            dest.writeValue(this.mColorOff);
            dest.writeValue(this.mForegroundColor);
            dest.writeValue(this.mBackgroundColor);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ThemingInfo> CREATOR = new Creator<ThemingInfo>() {
            @Override
            public ThemingInfo createFromParcel(Parcel source) {
                return new ThemingInfo(source);
            }

            @Override
            public ThemingInfo[] newArray(int size) {
                return new ThemingInfo[size];
            }
        };
    }
}
