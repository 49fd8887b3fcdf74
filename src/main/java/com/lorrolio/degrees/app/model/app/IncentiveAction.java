/*
 * Base for actions that earn the player pins or coins once completed. Subclasses launch the action
 * and check for completion; the base records "clicked" and "rewarded" flags in the
 * incentive-action preferences, keyed by identifier and, for per-version lifetimes, also by the
 * app version name, so a new version makes such actions available again. rewardAction pays the
 * reward, stores the rewarded flag and refreshes the activity's pin counter and ad setup.
 * compareTo puts showcase actions first, then higher order, then higher reward.
 */
package com.lorrolio.degrees.app.model.app;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.IncentiveActionManager;
import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.utils.Utils;

public abstract class IncentiveAction implements Comparable<IncentiveAction> {

    /**
     * Keys for LIFETIME_UNIQUE actions, filled with the identifier only.
     */
    public static final String INCENTIVE_ACTION_UNIQUE_CLICKED_PREF = "%s_incentive_action_unique_clicked";
    public static final String INCENTIVE_ACTION_UNIQUE_REWARDED_PREF = "%s_incentive_action_unique_rewarded";

    /**
     * Keys for LIFETIME_UNIQUE_PER_VERSION actions; the second %s is the app version name, so
     * flags from one version are not seen by the next.
     */
    public static final String INCENTIVE_ACTION_UNIQUE_PER_VERSION_CLICKED_PREF = "%s_%s_incentive_action_unique_clicked";
    public static final String INCENTIVE_ACTION_UNIQUE_PER_VERSION_REWARDED_PREF = "%s_%s_incentive_action_unique_rewarded";

    public static final int TYPE_URL = 1;
    public static final int TYPE_APP = 2;
    public static final int TYPE_OFFERWALL = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_TWITTER = 5;
    public static final int TYPE_FACEBOOK = 6;
    public static final int TYPE_SHARE = 8;


    public static final int CURRENCY_PIN = 1;
    public static final int CURRENCY_COIN = 2;

    /**
     * Only the first two lifetimes have cases in the save and read switches; any other value
     * stores nothing and reads false, so actionIsClicked and actionIsRewarded stay false and
     * isAvailable stays true.
     */
    public static final int LIFETIME_UNIQUE = 1;
    public static final int LIFETIME_UNIQUE_PER_VERSION = 2;
    public static final int LIFETIME_UNIQUE_PERMANENT = 3;

    protected String identifier;

    protected int type;

    protected String description;

    protected int reward;

    protected int currency;

    protected int lifetime;

    /**
     * Sorting weight used by compareTo: a higher value comes first.
     */
    protected int order;

    /**
     * Showcase actions sort before all others.
     */
    protected boolean isShowCase;

    public IncentiveAction(String identifier, int type, String description) {
        this.identifier = identifier;
        this.type = type;
        this.description = description;
    }

    public abstract void makeAction(ParentActivity parentActivity);

    public abstract void checkReward(ParentActivity parentActivity);

    /**
     * Sends the earned event, then credits reward in the chosen currency with a matching info
     * message. A reward of 0 or less, or an unknown currency, credits nothing, but the action is
     * still marked rewarded.
     */
    public void rewardAction(ParentActivity parentActivity){

        ParseManager.sendStandaloneEventEarnedFreePins(identifier);

        if (reward > 0) {
            switch (currency) {
                case IncentiveAction.CURRENCY_PIN:
                    PlayerManager.addPin(reward);
                    parentActivity.showCustomCroutonInfo(parentActivity.getString(R.string.toast_info_credit_pins_format,reward));
                    break;
                case IncentiveAction.CURRENCY_COIN:
                    PlayerManager.creditCoins(reward);
                    parentActivity.showCustomCroutonInfo(parentActivity.getString(R.string.toast_info_credit_coins_format,reward));
                    break;
            }
        }
        saveActionIsRewarded();

        // The pin counter view is refreshed only when the player holds at least one pin.
        if(PlayerManager.getPins()>0){
            parentActivity.updatePinsCounter();
        }

        parentActivity.initAdColony();

    }

    /**
     * Besides storing the flag, registers this action as the selected one in
     * IncentiveActionManager for both recorded lifetimes.
     */
    protected void saveActionIsClicked() {
        switch (lifetime) {
            case IncentiveAction.LIFETIME_UNIQUE:
                NFDApp.editorIncentiveAction.putBoolean(String.format(IncentiveAction.INCENTIVE_ACTION_UNIQUE_CLICKED_PREF,identifier), true).commit();
                IncentiveActionManager.getInstance().setIncentiveActionSelected(this);
                break;
            case IncentiveAction.LIFETIME_UNIQUE_PER_VERSION:
                NFDApp.editorIncentiveAction.putBoolean(String.format(IncentiveAction.INCENTIVE_ACTION_UNIQUE_PER_VERSION_CLICKED_PREF,identifier, Utils.getVersionNameApp()), true).commit();
                IncentiveActionManager.getInstance().setIncentiveActionSelected(this);
                break;
        }
    }

    public boolean actionIsClicked() {
        boolean clicked = false;
        switch (lifetime) {
            case IncentiveAction.LIFETIME_UNIQUE:
                clicked = NFDApp.prefsIncentiveAction.getBoolean(String.format(IncentiveAction.INCENTIVE_ACTION_UNIQUE_CLICKED_PREF,identifier), false);
                break;
            case IncentiveAction.LIFETIME_UNIQUE_PER_VERSION:
                clicked =  NFDApp.prefsIncentiveAction.getBoolean(String.format(IncentiveAction.INCENTIVE_ACTION_UNIQUE_PER_VERSION_CLICKED_PREF,identifier, Utils.getVersionNameApp()), false);
                break;
        }
        return clicked;
    }

    protected void saveActionIsRewarded() {
        switch (lifetime) {
            case IncentiveAction.LIFETIME_UNIQUE:
                NFDApp.editorIncentiveAction.putBoolean(String.format(IncentiveAction.INCENTIVE_ACTION_UNIQUE_REWARDED_PREF,identifier), true).commit();
                break;
            case IncentiveAction.LIFETIME_UNIQUE_PER_VERSION:
                NFDApp.editorIncentiveAction.putBoolean(String.format(IncentiveAction.INCENTIVE_ACTION_UNIQUE_PER_VERSION_REWARDED_PREF,identifier, Utils.getVersionNameApp()), true).commit();
                break;
        }
    }

    public boolean actionIsRewarded() {
        boolean rewarded = false;
        switch (lifetime) {
            case IncentiveAction.LIFETIME_UNIQUE:
                rewarded =  NFDApp.prefsIncentiveAction.getBoolean(String.format(IncentiveAction.INCENTIVE_ACTION_UNIQUE_REWARDED_PREF,identifier), false);
                break;
            case IncentiveAction.LIFETIME_UNIQUE_PER_VERSION:
                rewarded = NFDApp.prefsIncentiveAction.getBoolean(String.format(IncentiveAction.INCENTIVE_ACTION_UNIQUE_PER_VERSION_REWARDED_PREF,identifier, Utils.getVersionNameApp()), false);
                break;
        }

        return rewarded;
    }

    /**
     * Equivalent to !clicked || !rewarded: an action becomes unavailable only once both flags are
     * stored.
     */
    public boolean isAvailable(){
        return !actionIsClicked() || (actionIsClicked() && !actionIsRewarded());
    }

    /**
     * Returns -1 when this action should come first. Among showcase actions and among the rest,
     * higher order wins and equal order falls back to higher reward: order 2 reward 10 against
     * order 2 reward 5 gives -1, order 1 against order 3 gives 1.
     */
    @Override
    public int compareTo(IncentiveAction another) {
        int result = -1;
        if(isShowCase && !another.isShowCase()) { //me first
            result = -1;
        }else if(!isShowCase && another.isShowCase()){
            result = 1;
        }else if(isShowCase && another.isShowCase() && order > another.order){
            result = -1;
        }else if(isShowCase && another.isShowCase() && order < another.order){
            result = 1;
        }else if(isShowCase && another.isShowCase() && order == another.order && reward == another.reward){
            result = 0;
        }else if(isShowCase && another.isShowCase() && order == another.order && reward > another.reward){
            result = -1;
        }else if(isShowCase && another.isShowCase() && order == another.order && reward < another.reward){
            result = 1;
        }else if(order == another.order && reward == another.reward){
            result = 0;
        }else if(order == another.order && reward > another.reward){
            // Reached with equal orders only when this reward is smaller, or with different
            // orders; order <= another.order then yields 1, placing the higher order first.
            result = -1;
        }else if(order <= another.order){
            result = 1;
        }else{
            result = -1;
        }
        return result;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isShowCase() {
        return isShowCase;
    }

    public void setShowCase(boolean showCase) {
        this.isShowCase = showCase;
    }
}
