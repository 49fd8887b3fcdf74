package com.gardenor.util.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.gardenor.util.collection.IterUtil;

import java.util.Collections;
import java.util.List;

public final class IntentUtil {
    /**
     * @return the collection of activities that can respond to this intent.
     */
    public static List<ResolveInfo> getOpeningActivities(Context context, Intent targetIntent) {
        // A null intent gives an empty list without querying the package manager.
        if (targetIntent == null) return Collections.emptyList();

        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach.
        return packageManager.queryIntentActivities(targetIntent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Determines whether there is at least one activity that can respond to this intent.
     *
     * @return whether an activity can receive this intent
     */
    public static boolean isIntentAvailable(Context context, Intent targetIntent) {
        List<ResolveInfo> activities = getOpeningActivities(context, targetIntent);
        return !IterUtil.isEmpty(activities);
    }
}
