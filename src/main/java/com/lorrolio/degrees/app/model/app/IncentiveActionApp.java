/*
 * Rewards the player for having another app installed. makeAction opens the app when it is present
 * and rewards at once; otherwise it opens the app's store page, and a later checkReward pays out
 * once the package is found installed.
 */
package com.lorrolio.degrees.app.model.app;

import android.content.Intent;
import android.net.Uri;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Utils;

public class IncentiveActionApp extends IncentiveAction {

    private String packageName;

    public IncentiveActionApp(String identifier, int type, String description) {
        super(identifier, type, description);
    }

    public IncentiveActionApp(String identifier, int type, String description, String packageName) {
        super(identifier, type, description);
        this.packageName = packageName;
    }

    @Override
    public void makeAction(ParentActivity parentActivity) {
        // The click is recorded before either branch, so it is stored even when the store page is
        // opened.
        saveActionIsClicked();

        if (Utils.isAppInstalled(packageName)) {
            Intent i = NFDApp.getInstance().getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context, not from an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NFDApp.getInstance().startActivity(i);
            MyLog.d("NFDApp","IncentiveActionApp makeAction");
            rewardAction(parentActivity);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + packageName));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NFDApp.getInstance().startActivity(i);
        }

    }

    /**
     * Rewards only when the package is installed.
     */
    @Override
    public void checkReward(ParentActivity parentActivity) {
        if (Utils.isAppInstalled(packageName)) {
            MyLog.d("NFDApp","IncentiveActionApp checkReward");
            rewardAction(parentActivity);
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
