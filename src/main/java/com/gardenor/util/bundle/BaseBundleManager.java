package com.gardenor.util.bundle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Collects extras into one Bundle: each from() merges a source into it, each into() writes it out.
 * T is meant to be the concrete subclass so that from() calls can be chained.
 */
public abstract class BaseBundleManager<T extends BaseBundleManager> {

    /**
     * All from() calls share this bundle, and putAll replaces existing keys, so the last source
     * wins on a duplicate key.
     */
    Bundle mBundle = new Bundle();

    private static Bundle getBundle(Activity activity) {
        if (activity != null) {
            // A null activity gives null here, and so does an intent without extras. from(Bundle)
            // then leaves the manager unchanged.
            return getBundle(activity.getIntent());
        }
        return null;
    }

    private static Bundle getBundle(android.app.Fragment fragment) {
        if (fragment != null) {
            return fragment.getArguments();
        }
        return null;
    }

    private static Bundle getBundle(Fragment fragment) {
        if (fragment != null) {
            return fragment.getArguments();
        }
        return null;
    }

    private static Bundle getBundle(Intent intent) {
        if (intent != null) {
            return intent.getExtras();
        }
        return null;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * Updates this bundle manager to read data from the given {@link Activity activity}.
     *
     * @param activity The activity.
     *
     * @return the current manger.
     */
    @SuppressWarnings({
            "unchecked"
    })
    public T from(Activity activity) {
        return from(getBundle(activity));
    }

    /**
     * Updates this bundle manager to read data from the given {@link android.app.Fragment fragment}.
     *
     * @param fragment The fragment.
     *
     * @return the current manger.
     */
    @SuppressWarnings({
            "unchecked"
    })
    public T from(android.app.Fragment fragment) {
        return from(getBundle(fragment));
    }

    /**
     * Updates this bundle manager to read data from the given {@link Fragment fragment}.
     *
     * @param fragment The fragment.
     *
     * @return the current manger.
     */
    @SuppressWarnings({
            "unchecked"
    })
    public T from(Fragment fragment) {
        return from(getBundle(fragment));
    }


    /**
     * Updates this bundle manager to read data from the given {@link Intent intent}.
     *
     * @param intent The intent.
     *
     * @return the current manger.
     */
    @SuppressWarnings({
            "unchecked"
    })
    public T from(Intent intent) {
        return from(getBundle(intent));
    }

    /**
     * Updates this bundle manager to read data from the given {@link Bundle bundle}.
     *
     * @param bundle The bundle.
     *
     * @return the current manger.
     */
    @SuppressWarnings({
            "unchecked"
    })
    public T from(Bundle bundle) {
        // A missing source (null bundle) is skipped rather than failing, so from() never throws on
        // absent arguments or extras.
        if (bundle != null) {
            mBundle.putAll(bundle);
        }
        // Unchecked cast, correct only when T is the subclass's own type.
        return (T) this;
    }

    /**
     * Updates the given {@link Activity activity} with the content of this bundle manager.
     *
     * @param activity The activity.
     */
    public void into(Activity activity) {
        // Merges into the activity's current intent; a null activity throws.
        activity.getIntent()
                .putExtras(mBundle);
    }

    /**
     * Updates the given {@link Fragment fragment} with the content of this bundle manager.
     *
     * @param fragment The fragment.
     */
    public void into(Fragment fragment) {
        // setArguments replaces any existing arguments, unlike into(Intent) and into(Bundle),
        // which merge.
        fragment.setArguments(mBundle);
    }

    /**
     * Updates the given {@link android.app.Fragment fragment} with the content of this bundle manager.
     *
     * @param fragment The fragment.
     */
    public void into(android.app.Fragment fragment) {
        fragment.setArguments(mBundle);
    }

    /**
     * Updates the given {@link Intent intent} with the content of this bundle.
     *
     * @param intent The intent.
     */
    public void into(Intent intent) {
        intent.putExtras(mBundle);
    }

    /**
     * Updates the given {@link Bundle bundle} with the content of this bundle manager.
     *
     * @param outState The bundle.
     */
    public void into(Bundle outState) {
        outState.putAll(mBundle);
    }

}
