/*
 * Describes a share incentive: when triggered it records the click and, for the recommendation
 * subtype only, opens the parent activity's share dialog; any other subtype only records the
 * click.
 */
package com.lorrolio.degrees.app.model.app;

import com.lorrolio.degrees.app.ParentActivity;

public class IncentiveActionShare extends IncentiveAction {

    public final static int SUBTYPE_RECOMMENDATION = 1;

    private int subtype;

    public IncentiveActionShare(String uniqueId, int reward, String title) {
        super(uniqueId, reward, title);
    }

    public IncentiveActionShare(String uniqueId, int reward, String title,
            int subtype) {
        super(uniqueId, reward, title);
        this.subtype = subtype;
    }

    @Override
    public void makeAction(ParentActivity parentActivity) {
        super.saveActionIsClicked();

        if (subtype == SUBTYPE_RECOMMENDATION) {
            parentActivity.showShareDialog(4, true);
        }
    }

    /**
     * Neither method here calls rewardAction, so sharing grants no reward from this class.
     */
    @Override
    public void checkReward(ParentActivity parentActivity) {
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

}
