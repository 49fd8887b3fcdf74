package com.lorrolio.degrees.app.model.app;

import android.content.Intent;
import android.net.Uri;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.ParentActivity;

/**
 * Action that opens a web page (or a link of the app itself when internal), rewarded once opened.
 */
public class IncentiveActionUrl extends IncentiveAction {

    private String url;
    private boolean internal;

    public IncentiveActionUrl(String identifier, int type, String description) {
        super(identifier, type, description);
    }

    @Override
    public void makeAction(ParentActivity parentActivity) {
        saveActionIsClicked();

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (internal) {
            // A link of the app stays in the game's task.
            i.setPackage(NFDApp.getInstance().getPackageName());
            parentActivity.startActivity(i);
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NFDApp.getInstance().startActivity(i);
        }
        rewardAction(parentActivity);
    }

    @Override
    public void checkReward(ParentActivity parentActivity) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }
}
