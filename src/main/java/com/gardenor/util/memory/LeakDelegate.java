package com.gardenor.util.memory;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.gardenor.util.application.DefaultLifecycleCallbacksAdapter;
import com.gardenor.util.collection.IterUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"deprecation","RedundantSuppression"})
public final class LeakDelegate extends DefaultLifecycleCallbacksAdapter {

    /**
     * Package canonical names prefix where leak fix will be applied
     */
    private Set<String> mPackageNames;

    // The set is stored as given, without a copy.
    public LeakDelegate(Set<String> forceApplyPackages) {
        mPackageNames = forceApplyPackages;
    }

    // Matching is by package prefix, so "com.foo" also enables "com.foobar". A null activity or an
    // empty package set never matches, so the per-activity fixes are skipped.
    private boolean canFixLeak(Activity activity) {
        if (activity == null) {
            return false;
        } else {
            if (!IterUtil.isEmpty(mPackageNames)) {
                String packageName = activity.getClass().getPackage().getName();
                if (packageName != null) {
                    for (String enabledPkg : mPackageNames) {
                        if (packageName.startsWith(enabledPkg)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Fix all common memory leaks for all activities of given application
     * @param application app where should checked for leaks
     */
    public static void installOnApplication(Application application) {
        // Only activities under the application's own package get the per-activity fixes.
        // Activities from libraries in other packages do not.
        installOnApplication(application, Collections.singleton(application.getPackageName()));
    }
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Registers one focus cleaner per matching activity. It must happen at creation so focus
        // changes are tracked from the start.
        if (canFixLeak(activity)) {
            LeakUtil.fixFocusedViewLeak(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (canFixLeak(activity)) {
            // Assume this is the last active activity, destroy all references to current activity
            LeakUtil.fixTextLineLeak();
            LeakUtil.fixActivityChooserLeak(activity);
            LeakUtil.fixBubblePopupHelper();
            LeakUtil.fixLastHoveredView();
            LeakUtil.fixActivityManagerLeak(activity);
        }
    }
    /**
     * Fix all common memory leaks for all activities of given application
     * @param application app where should checked for leaks
     * @param forceApplyPackage force fix all activities classes under the given package name
     */
    public static void installOnApplication(Application application, Collection<String> forceApplyPackage) {
        // These fixes run once at install time, through the application context. They need no
        // activity and are not repeated per activity.
        LeakUtil.fixUserManagerLeak(application);
        LeakUtil.fixClipboardUIManagerLeak(application);
        LeakUtil.fixMediaScannerConnection(application);
        LeakUtil.fixConnectivityManagerLeak(application);

        // The caller's collection is copied, so later changes to it do not affect matching. A null
        // collection gives an empty set, so no activity gets the per-activity fixes.
        Set<String> packageSet = forceApplyPackage == null ? Collections.<String>emptySet() : new HashSet<String>(forceApplyPackage);

        LeakDelegate leakDelegate = new LeakDelegate(packageSet);
        application.registerActivityLifecycleCallbacks(leakDelegate);
    }
}
