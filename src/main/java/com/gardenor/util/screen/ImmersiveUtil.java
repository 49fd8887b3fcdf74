/*
 * Hides the system bars for an activity in two independent ways: the window-level FLAG_FULLSCREEN
 * flag and the decor view's system UI visibility bits. The set and unset methods mirror each
 * other, and the combined methods apply both. Every entry point returns silently on a null
 * activity.
 */
package com.gardenor.util.screen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersiveUtil {

    public static void setFullScreenMode(Activity context) {
        if (context == null)
            return;

        final Window window = context.getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void unsetFullScreenMode(Activity context) {
        if (context == null)
            return;

        final Window window = context.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     *
     * @param activity the activity
     * @param includingNavigation : use the sticky immersive mode if true, the plain immersive mode otherwise
     */
    public static void setImmersiveMode(Activity activity, boolean includingNavigation) {
        if (activity == null)
            return;

        // Starting from the current visibility bits keeps flags set elsewhere, so only the bits
        // added below change. Each flag is gated on the API level that introduced it: on API 19
        // with includingNavigation true the result gains HIDE_NAVIGATION, FULLSCREEN and
        // IMMERSIVE_STICKY, while on API 16 it gains only the first two.
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= 14) {
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= 16) {
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions |= getImmersiveMode(includingNavigation);
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int getImmersiveMode(boolean includingNavigation) {

        int result;

        // Navigation is hidden either way; this flag only chooses between sticky and plain
        // immersive behaviour.
        if (includingNavigation) {
            result = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            result = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        return result;
    }

    public static void unsetImmersiveMode(Activity activity) {
        if (activity == null)
            return;

        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= 14)
            uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (Build.VERSION.SDK_INT >= 16)
            uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Both immersive variants are cleared, so undoing works whichever one setImmersiveMode
        // chose.
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     *
     * @param activity the activity
     * @param includingNavigation : use the sticky immersive mode if true
     * @see ImmersiveUtil#setFullScreenMode(android.app.Activity)
     */
    public static void setImmersiveFullscreenMode(Activity activity, boolean includingNavigation) {
        // The window flag is set first, then the decor bits; unsetImmersiveFullscreenMode reverses
        // both.
        setFullScreenMode(activity);
        setImmersiveMode(activity, includingNavigation);
    }

    public static void unsetImmersiveFullscreenMode(Activity activity) {
        unsetFullScreenMode(activity);
        unsetImmersiveMode(activity);
    }
}
