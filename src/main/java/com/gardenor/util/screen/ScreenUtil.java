package com.gardenor.util.screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.gardenor.util.R;
import com.gardenor.util.resource.ResourcesUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("SpellCheckingInspection")
public final class ScreenUtil {

    /** The type of screen dpi MDPI  (160dpi) */
    public static final int MDPI = 1;
    /** The type of screen dpi LDPI  (120dpi) */
    public static final int LDPI = 0;
    /** The type of screen dpi HDPI  (240dpi) */
    public static final int HDPI = 2;
    /** The type of screen dpi XHDPI (320dpi, or 280dpi) */
    public static final int XHDPI = 3;
    /** The type of screen dpi XXHDPI (480dpi, or 360, 400, 420dpi) */
    public static final int XXHDPI = 4;
    /** The type of screen dpi XXXHDPI (640dpi, or 560dpi on some devices) */
    public static final int XXXHDPI = 5;
    /** The type of screen dpi TVDPI (213dpi) */
    public static final int TV = 6;
    /** Default case */
    public static final int DEFAULT = 7;

    /**
     * Restricts annotated ints to the DPI type constants above. It is kept only in source, for
     * lint checks.
     */
    @IntDef(value = {MDPI, LDPI, HDPI, XHDPI, XXHDPI, XXXHDPI, TV, DEFAULT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DPI_TYPES {
    }

    private ScreenUtil() {
        // no instance
    }

    /**
     * @return the current device screen height
     */
    public static int getScreenHeight(Context context) {
        // -1 signals a null context. Otherwise the value comes from getScreenSize, in pixels.
        if (context == null) return -1;
        return getScreenSize(context).y;
    }

    /**
     * @return the current device screen width
     */
    public static int getScreenWidth(Context context) {
        if (context == null) return -1;
        return getScreenSize(context).x;
    }

    /**
     * @return the biggest dimension of current device screen.
     */
    public static int getBiggestWidth(Context context) {
        if (context == null)
            return -1;

        Point p = getScreenSize(context);
        return Math.max(p.x, p.y);
    }

    /**
     * @return the smallest dimension of current device screen.
     */
    public static int getSmallestWidth(Context context) {
        if (context == null)
            return -1;

        Point p = getScreenSize(context);
        return Math.min(p.x, p.y);
    }

    /**
     *
     * @param activity : the activity
     * @return the top of the window's visible display frame, i.e. the height used by the statusBar when the app is rendered
     */
    public static int getStatusBarHeightWhenRendered(Activity activity) {

        // Top of the visible display frame, so it reflects the current window state rather than
        // the resource value. The activity must be non-null.
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * @return the resource height for the navigation bar (see <b>navigation_bar_height</b>).
     *
     * @see ResourcesUtil#getAndroidViewDimen(android.content.Context, String)
     * @see ScreenUtil#getScreenSize(android.content.Context)
     *
     */
    public static int getNavigationBarHeight(Context context) {
        return ResourcesUtil.getAndroidViewDimen(context, "navigation_bar_height");
    }

    /**
     * @return the real resource height for the statusBar (see <b>status_bar_height</b>)
     */
    public static int getStatusBarHeight(Context context) {
        return ResourcesUtil.getAndroidViewDimen(context, "status_bar_height");
    }

    /**
     * Resolves actionBarSize from the context's theme and converts that dimension to pixels with
     * the current display metrics.
     */
    public static int getToolbarHeight(@NonNull Context context) {
        final TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
    }

    /**
     * @return 'rounded' dpi type
     */
    public static
    @DPI_TYPES
    int getDensityType(Context context) {
        // Only the listed values match: 280 counts as XHDPI, 360 to 420 as XXHDPI and 560 as
        // XXXHDPI. Any other density, such as 300, yields DEFAULT.
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        int dpiType = DEFAULT;

        switch (dpi) {
            case DisplayMetrics.DENSITY_LOW:
                dpiType = LDPI;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                dpiType = MDPI;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                dpiType = HDPI;
                break;
            case 280:
            case DisplayMetrics.DENSITY_XHIGH:
                dpiType = XHDPI;
                break;
            case 360:
            case 400:
            case 420:
            case DisplayMetrics.DENSITY_XXHIGH:
                dpiType = XXHDPI;
                break;
            case 560:
            case DisplayMetrics.DENSITY_XXXHIGH:
                dpiType = XXXHDPI;
                break;
            case DisplayMetrics.DENSITY_TV:
                dpiType = TV;
                break;
        }
        return dpiType;
    }

    public static float getDensity(Context context) {
        // Scale factor from dp to px, densityDpi / 160; for example 2.0 at 320 dpi.
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean isOrientationPortrait(Context context) {
        return getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isOrientationLandscape(Context context) {
        return getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenOrientation(Context context) {
        // With a null context both isOrientation checks return false.
        if (context == null) return Configuration.ORIENTATION_UNDEFINED;
        return context.getResources().getConfiguration().orientation;
    }

    public static Point getScreenSize(Context context) {
        // Null for a null context. The public size getters check the context first, so they never
        // dereference this.
        if (context == null)
            return null;

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // real size of the display, including the system bars
            wm.getDefaultDisplay().getRealSize(size);
        } else {
            // Before API 17 getSize excludes the system bars. The navigation and status bar
            // resource heights are added back to the height, and a missing resource adds 0.
            wm.getDefaultDisplay().getSize(size);
            size.y += getNavigationBarHeight(context);
            size.y += ScreenUtil.getStatusBarHeight(context);
        }

        return size;
    }
}
