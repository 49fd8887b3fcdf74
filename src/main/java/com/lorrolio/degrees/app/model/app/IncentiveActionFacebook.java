/*
 * Describes a Facebook incentive action whose subtype picks one of three flows: an invite-friends
 * request handed to the parent activity with this action, a page like followed at once by
 * rewardAction, or an ask-for-request dialog followed by rewardAction with the reward zeroed.
 * Every flow first records the click through saveActionIsClicked.
 */
package com.lorrolio.degrees.app.model.app;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.AchievementsManager;
import com.lorrolio.degrees.app.utils.Utils;

public class IncentiveActionFacebook extends IncentiveAction {

    public static final int SUBTYPE_LIKE = 1;
    public static final int SUBTYPE_INVITE_FRIENDS = 2;
    public static final int SUBTYPE_PINS_FRIENDS = 3;

    /**
     * Stays 0 with the three-argument constructor, which matches no subtype, so makeAction then
     * only records the click.
     */
    private int subtype;
    private String pageId;
    private int invites;

    public IncentiveActionFacebook(String uniqueId, int reward, String title) {
        super(uniqueId, reward, title);
    }

    public IncentiveActionFacebook(String uniqueId, int reward, String title,
            int subtype) {
        super(uniqueId, reward, title);
        this.subtype = subtype;
    }

    @Override
    public void makeAction(ParentActivity parentActivity) {
        super.saveActionIsClicked();

        if (subtype == SUBTYPE_INVITE_FRIENDS) {
            // This action is passed along with the invite count, and no reward is granted here.
            parentActivity.invitFriendsFacebookRequest(invites, this);
        } else if (subtype == SUBTYPE_LIKE) {
            parentActivity.likePageApp(pageId);
            rewardAction(parentActivity);
        } else if (subtype == SUBTYPE_PINS_FRIENDS) {
            parentActivity.sendAskForRequestDialog();
            // The inherited reward field is set to 0 before rewardAction and stays 0 for later
            // calls on this object.
            reward = 0;
            rewardAction(parentActivity);
        }
    }

    @Override
    public void checkReward(ParentActivity parentActivity) {
    }

    /*
     * @see com.lorrolio.degrees.app.model.app.IncentiveAction#isAvailable()
     */
    @Override
    public boolean isAvailable() {
        // Without the Facebook app package installed the action is unavailable, whatever the
        // subtype.
        if (Utils.isAppInstalled("com.facebook.katana")) {
            // Only the like action for this one page is hidden, once the thumbs-up achievement is
            // unlocked; pageId must be non-null for like actions because equalsIgnoreCase is
            // called on it.
            if (subtype == SUBTYPE_LIKE
                    && pageId.equalsIgnoreCase("1433540653530930")
                    && AchievementsManager.achievementIsUnlocked(NFDApp
                            .getInstance().getString(
                                    R.string.achievement_thumbs_up))) {
                return false;
            } else {
                return super.isAvailable();
            }
        } else {
            return false;
        }
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public int getInvites() {
        return invites;
    }

    public void setInvites(int invites) {
        this.invites = invites;
    }

}
