/*
 * Describes a follow-an-account incentive: makeAction records the click, asks the parent activity
 * to follow the configured account and calls rewardAction at once, without waiting for a follow
 * result. isAvailable also hides the follow action for one specific account once a stored
 * preference flag is true.
 */
package com.lorrolio.degrees.app.model.app;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.utils.MyLog;

public class IncentiveActionTwitter extends IncentiveAction {

    public static final int SUBTYPE_FOLLOW = 1;
    
    /**
     * Preference key read in isAvailable; a true value hides the follow action for that account.
     */
    public static final String FOLLOW_94_DEGREES_DONE = "follow_94_degrees_done";

    private int subtype;
    private String account;

    public IncentiveActionTwitter(String uniqueId, int reward, String title) {
        super(uniqueId, reward, title);

    }

    public IncentiveActionTwitter(String uniqueId, int reward, String title,
            int subtype) {
        super(uniqueId, reward, title);
        this.subtype = subtype;
    }

    @Override
    public void makeAction(ParentActivity parentActivity) {
        super.saveActionIsClicked();

        // Subtypes other than SUBTYPE_FOLLOW, including the default 0, match no case and only
        // record the click.
        switch (subtype) {
        case SUBTYPE_FOLLOW:
            parentActivity.followAccount(account);
            MyLog.d("NFDApp", "IncentiveActionTwitter makeAction");
            
            rewardAction(parentActivity);
            break;
        }

    }

    @Override
    public void checkReward(ParentActivity parentActivity) {
    }
    
    /**
     * @see com.lorrolio.degrees.app.model.app.IncentiveAction#isAvailable()
     */
    @Override
    public boolean isAvailable() {
        boolean res = super.isAvailable();
        if (res && (subtype == SUBTYPE_FOLLOW)) {
            if ("94DegreesGame".equalsIgnoreCase(account)) {
                // Same as negating the flag: a missing key counts as false, so the action stays
                // available until the flag is stored as true.
                res = NFDApp.prefsIncentiveAction.getBoolean(IncentiveActionTwitter.FOLLOW_94_DEGREES_DONE, false) ? false : true;
            }
        }
        return res;
    }


    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

}
