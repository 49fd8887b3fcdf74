package com.gardenor.util.application;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.gardenor.util.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers for app shortcuts and pinned widgets. Each method does nothing on API levels that lack
 * the manager it needs.
 */
public class ShortcutsUtil {

    public static final String EXTRA_FROM_APP_SHORTCUT = "android_app_shortcut";

    /**
     * Highest numeric dynamic shortcut id handed out or found. -1 means the existing shortcuts
     * have not been scanned yet in this process.
     */
    public static int id = -1;

    /**
     * @return whether the app was opened by shortcut
     *
     * @see #getDynamicShortcutIntent(Uri)
     */
    public static boolean isAppOpenedByShortcut(Intent origin) {
        // origin must not be null. Only intents built by getDynamicShortcutIntent carry this
        // extra.
        return origin.getBooleanExtra(EXTRA_FROM_APP_SHORTCUT, false);
    }

    /**
     * Adds a dynamic shortcut using an icon resource.
     *
     * @see #addDynamicShortcuts(Context, Uri, Icon, String)
     */
    public static void addDynamicShortcuts(final Context context, Uri uri, int iconResID, String shortLabel) {
        // Icon.createWithResource needs API 23. The delegate then still returns early below API
        // 25.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        addDynamicShortcuts(context, uri, Icon.createWithResource(context, iconResID), shortLabel);
    }

    /**
     * Used to set up dynamic shortcuts (this could be done in xml too, but then this wouldn't be possible).
     * This method handles id creation, setting intents, and system limits.
     *
     * @see #addDynamicShortcuts(Context, Uri, Icon, String)
     */
    public static void addDynamicShortcuts(final Context context, Uri uri, Icon icon, String shortLabel) {
        // ShortcutManager exists only from API 25.
        if (Build.VERSION.SDK_INT < 25) {
            return;
        }

        if (uri == null) {
            return;
        }

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

        // Copy size of manifest shortcuts. We would need this later.
        final int manifestShortcuts = shortcutManager.getManifestShortcuts().size();

        // Manifest shortcuts already use all available slots.
        if (manifestShortcuts >= shortcutManager.getMaxShortcutCountPerActivity()) {
            return;
        }

        // Skip if a shortcut for this uri already exists.
        List<ShortcutInfo> dynamicShortcutsList = shortcutManager.getDynamicShortcuts();
        for (ShortcutInfo shortcutInfo : dynamicShortcutsList) {
            // Duplicates are matched on intent data only, so the same uri with another label or
            // icon is still skipped.
            if (shortcutInfo.getIntent() != null && uri.equals(shortcutInfo.getIntent().getData())) {
                // We should not add a duplicate.
                return;
            }
        }
        // Taken before any eviction, from a counter that never decreases within the process.
        Integer shortcutIntId = getNextId(context);

        // E.g. with a limit of 5, two manifest shortcuts and three dynamic ones fill every slot,
        // so one dynamic shortcut is removed before adding.
        if (manifestShortcuts + dynamicShortcutsList.size() >= shortcutManager.getMaxShortcutCountPerActivity()) {
            // Remove the last-ranked shortcut to make room.
            Collections.sort(dynamicShortcutsList, new Comparator<ShortcutInfo>() {
                @Override
                @SuppressLint("NewApi")
                public int compare(final ShortcutInfo lhs, final ShortcutInfo rhs) {
                    // Ascending order puts the highest rank number at the end of the list, and
                    // that entry is the one removed.
                    return Integer.compare(lhs.getRank(), rhs.getRank());
                }
            });
            shortcutManager.removeDynamicShortcuts(Collections.singletonList(dynamicShortcutsList.get(dynamicShortcutsList.size() - 1).getId()));
        }
        // Fall back to a default title.
        if (TextUtils.isEmpty(shortLabel)) {
            shortLabel = context.getString(R.string.no_title);
        }

        // The same text is used for both the short and the long label. The rank is computed after
        // the eviction above, so it counts only the shortcuts that remain.
        shortcutManager.addDynamicShortcuts(Collections.singletonList(new ShortcutInfo.Builder(context, String.valueOf(shortcutIntId))
                .setShortLabel(shortLabel).setLongLabel(shortLabel)
                .setRank(getHistoricAppShortcutRank(shortcutManager))
                .setIcon(icon)
                .setIntent(getDynamicShortcutIntent(uri))
                .build()));
    }

    /**
     * Counts the dynamic shortcuts whose ids are not numeric, i.e. those not created by
     * {@link #addDynamicShortcuts(Context, Uri, Icon, String)}.
     *
     * @return the rank for a new shortcut (the next rank on the list)
     */
    public static int getHistoricAppShortcutRank(ShortcutManager manager) {
        // -1 below API 25, where there are no shortcuts.
        if (Build.VERSION.SDK_INT < 25) {
            return -1;
        }
        // E.g. dynamic ids "promo", "news" and "12" give 2, so the new shortcut gets rank 2.
        int i = 0;
        for (ShortcutInfo info : manager.getDynamicShortcuts()) {
            if (!TextUtils.isDigitsOnly(info.getId())) {
                i++;
            }
        }
        return i;
    }

    /**
     * Can be used to disable currently active shortcuts.
     *
     * @param ids     the shortcut identifiers
     */
    public static void disableShortcuts(Context context,
                                        List<String> ids) {
        if (Build.VERSION.SDK_INT < 25) {
            return;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        shortcutManager.disableShortcuts(ids);
    }

    /**
     * Can be used to enable currently disabled shortcuts. After they are enabled, they will be seen
     * by the user again.
     *
     * @param ids     the shortcut identifiers
     */
    public static void enableShortcuts(Context context,
                                       List<String> ids) {
        if (Build.VERSION.SDK_INT < 25) {
            return;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        shortcutManager.enableShortcuts(ids);
    }

    /**
     * A convenience method for enabling or disabling a shortcut.
     *
     * @param enable  controls whether to enable
     * @param id      the shortcut identifier
     * @see #enableShortcuts(Context, List)
     * @see #disableShortcuts(Context, List)
     */
    public static void setEnableShortcuts(Context context,
                                          boolean enable,
                                          String id) {
        setEnableShortcuts(context, enable, Collections.singletonList(id));
    }

    /**
     * A convenience method for enabling or disabling shortcuts.
     *
     * @param enable  controls whether to enable
     * @param ids     the shortcut identifiers
     * @see #enableShortcuts(Context, List)
     * @see #disableShortcuts(Context, List)
     */
    public static void setEnableShortcuts(Context context,
                                          boolean enable,
                                          List<String> ids) {
        if (enable) {
            enableShortcuts(context, ids);
        } else {
            disableShortcuts(context, ids);
        }
    }

    /**
     * Starts a request to pin a widget.
     * @param appWidgetReceiver the widget provider class
     * @return whether the request succeeded
     */
    public static boolean requestPinAddWidget(Context context, Class appWidgetReceiver) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        ComponentName myProvider = new ComponentName(context, appWidgetReceiver);

        if (appWidgetManager.isRequestPinAppWidgetSupported()) {
            // No extras and no callback are passed, so the app is not told whether the user
            // actually pinned it; true only means the request was made.
            return appWidgetManager.requestPinAppWidget(myProvider, null, null);
        } else {
            // Not supported...
            return false;
        }
    }

    /**
     * Attempts to pin a shortcut to the default launcher.
     *
     * @param id shortcut id
     */
    public static void requestPinShortcut(Context context, String id) {
        // Pin requests need API 26.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager.isRequestPinShortcutSupported()) {
            // The shortcut with this id must already exist and be enabled.
            ShortcutInfo myShortcut = new ShortcutInfo.Builder(context, id).build();
            // Broadcast sent back once the user pins the shortcut.
            Intent pinnedShortcutCallbackIntent =
                    shortcutManager.createShortcutResultIntent(myShortcut);

            PendingIntent successCallback = PendingIntent.getBroadcast(context, /* request code */ 0,
                    pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);

            shortcutManager.requestPinShortcut(myShortcut,
                    successCallback.getIntentSender());
        }
    }

    /**
     * @see #addDynamicShortcuts(Context, Uri, Icon, String)
     * @see #getDynamicShortcutIntent(Uri)
     */
    private static Integer getNextId(Context context) {
        // Below API 25 this returns null. addDynamicShortcuts has already returned at that level,
        // so the null is never used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return null;
        }
        // Scans once per process. Numeric ids set the starting point and other ids are ignored.
        // E.g. ids "3", "7" and "promo" lead to 8, then 9; with no numeric id the first value is
        // 0.
        if (ShortcutsUtil.id == -1) {
            for (ShortcutInfo info : context.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
                try {
                    int id = Integer.parseInt(info.getId());
                    if (ShortcutsUtil.id < id) {
                        ShortcutsUtil.id = id;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }

        int nextId;
        // At Integer.MAX_VALUE the counter is not incremented, which avoids overflow, and 0 is
        // returned.
        if (ShortcutsUtil.id == Integer.MAX_VALUE) {
            nextId = 0;
        } else {
            ShortcutsUtil.id++;
            nextId = ShortcutsUtil.id;
        }
        return nextId;
    }

    /**
     * Produces a basic Intent to be launched by a dynamically generated shortcut.
     *
     * @param uri deeplink of this content
     * @return an intent that should be launched if a shortcut is tapped
     */
    public static Intent getDynamicShortcutIntent(Uri uri) {
        // The uri is both what the shortcut opens and the key addDynamicShortcuts uses to find
        // duplicates.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Marks the intent as coming from an app shortcut.
        intent.putExtra(EXTRA_FROM_APP_SHORTCUT, true);
        return intent;
    }

}
