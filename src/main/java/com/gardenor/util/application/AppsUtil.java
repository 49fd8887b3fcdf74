/*
 * Static helpers about the running app and other installed apps. They cover package metadata
 * lookups, permission and install checks, choosing a cache directory, and launching apps or the
 * Play Store with campaign referrer parameters. Launch-kind detection compares the version code
 * stored in the default SharedPreferences with the current one and then overwrites the stored
 * value. Because of that overwrite, the first answer is cached in a static field and reused for
 * the rest of the process.
 */
package com.gardenor.util.application;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import androidx.core.os.EnvironmentCompat;

import com.gardenor.util.compat.CompatUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class AppsUtil {

    private static final String TAG = "AppsUtil";

    private AppsUtil() {
    }

    /**
     * Preference key for the version code seen at the previous check. When it is absent, the read
     * returns -1.
     */
    private static final String LAST_APP_VERSION = "last_app_version";
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            AppsUtil.AppStart.UNKNOWN,
            AppsUtil.AppStart.FIRST_TIME,
            AppsUtil.AppStart.FIRST_TIME_VERSION,
            AppsUtil.AppStart.NORMAL})
    public @interface AppStart {
        int UNKNOWN = -1;
        int FIRST_TIME = 0;
        int FIRST_TIME_VERSION = 1;
        int NORMAL = 2;
    }

    public static boolean canBeOpened(Context context, Intent intent) {
        // A null intent returns false without querying the package manager.
        return (intent != null) && IntentUtil.isIntentAvailable(context, intent);
    }

    /**
     * Per-process cache of the launch kind; UNKNOWN means it has not been computed yet.
     */
    private static int APP_START = AppStart.UNKNOWN;

    private static int checkAppStart(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        int lastAppVersion = sharedPreferences.getInt(LAST_APP_VERSION, -1);
        int currentVersion = getApplicationVersionCode(context);
        int appStart = checkAppStart(context, currentVersion, lastAppVersion);
        // The current version is stored right after comparing. A second computation in the same
        // process would then see equal versions and report NORMAL, which is why getAppStart caches
        // the first result.
        sharedPreferences
                .edit()
                .putInt(LAST_APP_VERSION, currentVersion)
                .apply();
        return appStart;
    }

    private static int checkAppStart(Context context, int currentVersion, int lastVersion) {
        // Examples: last -1 on a never-updated install gives FIRST_TIME. Last -1 on an updated
        // install falls through to -1 < current and gives FIRST_TIME_VERSION. Last 5 with current
        // 6 gives FIRST_TIME_VERSION. Last 6 with current 6, or last 7 with current 6, gives
        // NORMAL.
        int appStart = AppStart.NORMAL;
        if (lastVersion == -1 && isFirstInstall(context)) {
            appStart = AppStart.FIRST_TIME;
        } else if (lastVersion < currentVersion) {
            appStart = AppStart.FIRST_TIME_VERSION;
        }
        return appStart;
    }

    public static boolean declaresPermission(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Checks the permissions requested in this app's own manifest. A missing package or a
            // null permission list yields false.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String permission1 : permissions) {
                    if (TextUtils.equals(permission1, permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * @param requireAwesomeAndroid  returns the internal cache dir when no external one is usable
     */
    public static File findBestCacheDir(Context context, boolean requireAwesomeAndroid) {
        File cacheDir = null;
        File[] cacheDirs = ContextCompat.getExternalCacheDirs(context);
        if (cacheDirs != null) {
            // Starting from Long.MIN_VALUE lets the first mounted directory win whatever its free
            // space. The strict comparison keeps the earlier directory when two report equal
            // space.
            long bestSize = Long.MIN_VALUE;
            for (File dir : cacheDirs) {
                if (dir != null) {
                    try {
                        // Only mounted volumes are candidates. An exception while checking one
                        // directory is logged and only that directory is skipped.
                        if (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(dir))) {
                            long spaceAv = CompatUtil.getAvailableSpace(dir);
                            if (spaceAv > bestSize) {
                                bestSize = spaceAv;
                                cacheDir = dir;
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to analyze cache dir " + dir.getName(), e);
                    }
                }
            }
        }

        if (cacheDir == null) {
            if (requireAwesomeAndroid)
                return context.getCacheDir();
            else
                return null;

        }
        return cacheDir;
    }

    @AppStart
    @SuppressLint("WrongConstant")
    public static int getAppStart(Context context) {
        if (APP_START == AppStart.UNKNOWN) {
            APP_START = checkAppStart(context);
        }
        return APP_START;
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return context.getString(applicationInfo.labelRes);
    }

    public static int getApplicationVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getApplicationVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // For a missing package an empty PackageInfo is returned, so the version getters read
            // its default field values instead of throwing.
            return new PackageInfo();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // A successful lookup means installed; NameNotFoundException means not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    public static boolean isAppRunning(Context context, String packageName) {
        // This only recognises the calling app itself: it is true exactly when packageName equals
        // the context's own package name.
        return context != null && packageName != null && context.getPackageName().equals(packageName);
    }

    public static boolean isFirstInstall(Context context){
        boolean firstInstall = false;

        try {
            // Equal first-install and last-update times mean the package was never updated. A
            // failed lookup leaves the result false.
            firstInstall = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime
                    == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return firstInstall;
    }

    public static boolean isFirstLaunch(Context context) {
        // True only when the first check found no stored version and a never-updated install.
        return getAppStart(context) == AppStart.FIRST_TIME;
    }

    public static boolean launchApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // A null launch intent and an ActivityNotFoundException both return false.
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            try {
                context.startActivity(launchIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    public static void launchPlayStore(Context context, String appPackageName) {
        launchPlayStore(context, appPackageName, null);
    }

    public static void launchPlayStore(Context context, String appPackageName, CampaignParameters campaignParameters) {
        try {
            // Tries the market: scheme first. If no activity handles it, it retries with the Play
            // Store web URL.
            launchPlayStore(context, appPackageName, campaignParameters, MARKET_URI);
        } catch (ActivityNotFoundException anfe) {
            launchPlayStore(context, appPackageName, campaignParameters, MARKET_WEB_URI);
        }
    }

    private static final Uri MARKET_URI = Uri.parse("market://details");
    private static final Uri MARKET_WEB_URI = Uri.parse("https://play.google.com/store/apps/details");
    private static final String PACKAGE_NAME_PARAM = "id";
    private static final String REFERRER_PARAM = "referrer";

    private static void launchPlayStore(Context context, String appPackageName, CampaignParameters campaignParameters, Uri marketUri) {
        // appendQueryParameter encodes the value once more. For example, source "a b" becomes
        // "utm_source=a+b" in toParams and is sent as referrer=utm_source%3Da%2Bb, so the whole
        // campaign string travels as one parameter.
        Uri.Builder uriBuilder = marketUri.buildUpon().appendQueryParameter(PACKAGE_NAME_PARAM, appPackageName);
        if (campaignParameters != null) {
            // When every campaign field is empty, toParams returns an empty string, not null, so
            // an empty referrer parameter is still appended.
            String referrer = campaignParameters.toParams();
            if (referrer != null) {
                uriBuilder.appendQueryParameter(REFERRER_PARAM, referrer);
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
        context.startActivity(intent);
    }

    public static class CampaignParameters {
        private String mContent;
        private String mCampaign;
        private String mSource;
        private String mMedium;

        public CampaignParameters(String source, String medium, String content, String campaign) {
            this.mSource = source;
            this.mMedium = medium;
            this.mContent = content;
            this.mCampaign = campaign;
        }

        /**
         * Parameters always appear in source, medium, content, campaign order. Null or empty
         * fields are left out, and each value is URL-encoded as UTF-8.
         */
        public String toParams() {
            try {
                List<String> params = new ArrayList<>();
                if (!TextUtils.isEmpty(mSource)) params.add("utm_source=" + URLEncoder.encode(mSource, "UTF-8"));
                if (!TextUtils.isEmpty(mMedium)) params.add("utm_medium=" + URLEncoder.encode(mMedium, "UTF-8"));
                if (!TextUtils.isEmpty(mContent)) params.add("utm_content=" + URLEncoder.encode(mContent, "UTF-8"));
                if (!TextUtils.isEmpty(mCampaign)) params.add("utm_campaign=" + URLEncoder.encode(mCampaign, "UTF-8"));
                return TextUtils.join("&", params);
            } catch (UnsupportedEncodingException uee) {
                return null;
            }
        }

        /**
         * Fields never set stay null, and toParams omits them.
         */
        public static class Builder {
            private String mContent;
            private String mCampaign;
            private String mSource;
            private String mMedium;

            public Builder source(String source) {
                this.mSource = source;
                return this;
            }

            public Builder medium(String medium) {
                this.mMedium = medium;
                return this;
            }

            public Builder content(String content) {
                this.mContent = content;
                return this;
            }

            public Builder campaign(String campaign) {
                this.mCampaign = campaign;
                return this;
            }

            public CampaignParameters build() {
                // Arguments follow the constructor's (source, medium, content, campaign) order,
                // which differs from the order the fields are declared in.
                return new CampaignParameters(mSource, mMedium, mContent, mCampaign);
            }
        }
    }
}
