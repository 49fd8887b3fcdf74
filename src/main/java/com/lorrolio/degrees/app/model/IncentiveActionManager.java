/*
 * Loads the incentive actions configured for the selected localization and its parent localization
 * from the stored "settings" JSON, and builds one typed action object per entry. Entries of an
 * unhandled type, entries that are unavailable and entries whose currency differs from the
 * requested one are dropped. getFirstIncentiveAction sorts the result by the actions' natural
 * ordering and returns the head. rewardIncentiveActionsClicked parses both currencies 1 and 2 and
 * asks each eligible action to check its reward. The parsing methods are static and share no
 * state; the singleton instance only remembers which action is currently selected.
 */
package com.lorrolio.degrees.app.model;

import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.model.app.IncentiveAction;
import com.lorrolio.degrees.app.model.app.IncentiveActionApp;
import com.lorrolio.degrees.app.model.app.IncentiveActionFacebook;
import com.lorrolio.degrees.app.model.app.IncentiveActionOfferwall;
import com.lorrolio.degrees.app.model.app.IncentiveActionShare;
import com.lorrolio.degrees.app.model.app.IncentiveActionTwitter;
import com.lorrolio.degrees.app.model.app.IncentiveActionUrl;
import com.lorrolio.degrees.app.model.app.IncentiveActionVideo;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncentiveActionManager {

    private static final String TAG = IncentiveActionManager.class.getSimpleName();
    private static IncentiveActionManager mInstance = null;
    /**
     * The only instance state; none of the static parsing or reward methods read or write it.
     */
    private IncentiveAction incentiveActionSelected;

    /**
     * Lazily creates the shared instance on first call; synchronized so concurrent first calls
     * cannot each build their own instance.
     */
    public synchronized static IncentiveActionManager getInstance() {
        if (mInstance == null)
            mInstance = new IncentiveActionManager();
        return mInstance;
    }

    public IncentiveAction getIncentiveActionSelected() {
        return incentiveActionSelected;
    }

    public void setIncentiveActionSelected(IncentiveAction incentiveActionSelected) {
        this.incentiveActionSelected = incentiveActionSelected;
    }

    /**
     * Returns null when parsing fails, when no localization key or "a" array is found, or when
     * every entry was filtered out; otherwise returns the smallest action by IncentiveAction's
     * compareTo.
     */
    public static IncentiveAction getFirstIncentiveAction(boolean adColonyVideoAvailable, int typeCurrency){
        IncentiveAction incentiveAction = null;
        try {
            ArrayList<IncentiveAction> incentiveActions = parseIncentiveActions(adColonyVideoAvailable, typeCurrency);
            if(incentiveActions != null){
                // The combined list has the localization's own actions first and the parent's
                // after them, so sorting is what decides the winner, not the order in the JSON.
                Collections.sort(incentiveActions);
                if(incentiveActions.size() > 0) {
                    incentiveAction = incentiveActions.get(0);
                }
            }
        } catch (JSONException e) {
            // Any malformed field anywhere in the settings aborts the whole parse, so the method
            // falls through and returns null.
            e.printStackTrace();
        }

        return incentiveAction;
    }

    /**
     * Returns null only when neither the localization key nor the parent key yields an "a" array;
     * if an "a" array exists but nothing passes the filters, the result is an empty list instead.
     */
    private static ArrayList<IncentiveAction> parseIncentiveActions(boolean adColonyVideoAvailable, int typeCurrency) throws JSONException {

        // The stored file content must be a JSON object; if it is not, the JSONException is thrown
        // to the caller.
        JSONObject jsonObj = new JSONObject(SettingsManager.readFileInternalStorage("settings"));
        ArrayList<IncentiveAction> incentiveActions = null;
        JSONObject jsonObjSettingsLocalizable;

        // Settings are keyed by the localization id written as a decimal string, for example id 12
        // is looked up under "12".
        if(jsonObj.has(String.valueOf(SettingsManager.getIdLocalizationSelected()))) {
            jsonObjSettingsLocalizable = jsonObj.getJSONObject(String.valueOf(SettingsManager.getIdLocalizationSelected()));
            ArrayList<IncentiveAction> incentiveActionsTmp = parseIncentiveActionsLocalizable(jsonObjSettingsLocalizable, adColonyVideoAvailable, typeCurrency);
            if(incentiveActionsTmp != null) {
                incentiveActions = new ArrayList<IncentiveAction>(incentiveActionsTmp);
            }
        }
        // A parent id of 0 is treated as no parent. For localization 12 with parent 3, actions
        // from "12" are collected first and actions from "3" are appended; entries with the same
        // identifier in both are kept twice.
        if(SettingsManager.getParentIdLocalizationSelected() != 0
                && jsonObj.has(String.valueOf(SettingsManager.getParentIdLocalizationSelected()))) {
            jsonObjSettingsLocalizable = jsonObj.getJSONObject(String.valueOf(SettingsManager.getParentIdLocalizationSelected()));

            ArrayList<IncentiveAction> incentiveActionsTmp = parseIncentiveActionsLocalizable(jsonObjSettingsLocalizable, adColonyVideoAvailable, typeCurrency);
            if(incentiveActionsTmp != null && incentiveActions != null) {
                incentiveActions.addAll(incentiveActionsTmp);
            } else if(incentiveActionsTmp != null){
                incentiveActions = new ArrayList<IncentiveAction>(incentiveActionsTmp);
            }
        }

        return incentiveActions;
    }

    /**
     * Returns null when the object has no "a" key, so callers can tell a missing section apart
     * from an empty one.
     */
    private static ArrayList<IncentiveAction> parseIncentiveActionsLocalizable(JSONObject jsonObject, boolean adColonyVideoAvailable, int typeCurrency) throws JSONException {
        ArrayList<IncentiveAction> incentiveActions = null;
        if (jsonObject.has("a")) {
            JSONArray incentiveActionJSONArray = jsonObject.getJSONArray("a");
            incentiveActions = new ArrayList<IncentiveAction>();
            JSONObject incentiveActionJSONObject;
            JSONObject parametersJSONObj;
            String identifier = "", description = "";
            int type = 0;

            for (int i = 0; i < incentiveActionJSONArray.length(); i++) {
                IncentiveAction incentiveActionTmp = null;
                // Reset for every entry so that a missing "i", "t" or "d" key does not inherit the
                // previous entry's value; without it a typeless entry would be built with the
                // prior entry's type.
                identifier = ""; description = ""; type = 0;
                incentiveActionJSONObject = incentiveActionJSONArray.getJSONObject(i);
                if (incentiveActionJSONObject.has("i")) {
                    identifier = incentiveActionJSONObject.getString("i");
                }
                if (incentiveActionJSONObject.has("t")) {
                    type = incentiveActionJSONObject.getInt("t");
                }
                if (incentiveActionJSONObject.has("d")) {
                    description = incentiveActionJSONObject.getString("d");
                }

                // Types 1 to 6 and 8 map to concrete action classes; type 0 (also used when "t" is
                // absent), 7 and any other value match no case, leave the action null and skip the
                // entry.
                switch (type) {
                    case 1:
                        incentiveActionTmp = new IncentiveActionUrl(identifier, type, description);
                        // The "p" object is optional; when it or one of its keys is absent, the
                        // setter is not called and the field keeps the default of the action
                        // class.
                        if (incentiveActionJSONObject.has("p")) {
                            parametersJSONObj = incentiveActionJSONObject.getJSONObject("p");
                            if (parametersJSONObj.has("u")) {
                                ((IncentiveActionUrl) incentiveActionTmp).setUrl(parametersJSONObj.getString("u"));
                            }
                            if (parametersJSONObj.has("i")) {
                                ((IncentiveActionUrl) incentiveActionTmp).setInternal(parametersJSONObj.getBoolean("i"));
                            }
                        }
                        break;
                    case 2:
                        incentiveActionTmp = new IncentiveActionApp(identifier, type, description);
                        if (incentiveActionJSONObject.has("p")) {
                            parametersJSONObj = incentiveActionJSONObject.getJSONObject("p");
                            if (parametersJSONObj.has("a")) {
                                ((IncentiveActionApp) incentiveActionTmp).setPackageName(parametersJSONObj.getString("a"));
                            }
                        }
                        break;
                    case 3:
                        incentiveActionTmp = new IncentiveActionOfferwall(identifier, type, description);
                        if (incentiveActionJSONObject.has("p")) {
                            parametersJSONObj = incentiveActionJSONObject.getJSONObject("p");
                            if (parametersJSONObj.has("s")) {
                                ((IncentiveActionOfferwall) incentiveActionTmp).setService(parametersJSONObj.getInt("s"));
                            }
                        }
                        break;
                    case 4:
                        // Only service 2 takes its availability from the adColonyVideoAvailable
                        // argument; videos of any other service keep whatever availability the
                        // class starts with.
                        incentiveActionTmp = new IncentiveActionVideo(identifier, type, description);
                        if (incentiveActionJSONObject.has("p")) {
                            parametersJSONObj = incentiveActionJSONObject.getJSONObject("p");
                            if (parametersJSONObj.has("s")) {
                                ((IncentiveActionVideo) incentiveActionTmp).setService(parametersJSONObj.getInt("s"));
                                // service 2 is the AdColony video
                                if(((IncentiveActionVideo)incentiveActionTmp).getService() == 2) {
                                    ((IncentiveActionVideo) incentiveActionTmp).setAvailable(adColonyVideoAvailable);
                                }
                            }
                        }
                        break;
                    case 5:
                        incentiveActionTmp = new IncentiveActionTwitter(identifier, type, description);
                        if (incentiveActionJSONObject.has("p")) {
                            parametersJSONObj = incentiveActionJSONObject.getJSONObject("p");
                            if (parametersJSONObj.has("s")) {
                                ((IncentiveActionTwitter) incentiveActionTmp).setSubtype(parametersJSONObj.getInt("s"));
                            }
                            if (parametersJSONObj.has("a")) {
                                ((IncentiveActionTwitter) incentiveActionTmp).setAccount(parametersJSONObj.getString("a"));
                            }
                        }
                        break;
                    case 6:
                        incentiveActionTmp = new IncentiveActionFacebook(identifier, type, description);
                        if (incentiveActionJSONObject.has("p")) {
                            parametersJSONObj = incentiveActionJSONObject.getJSONObject("p");
                            if (parametersJSONObj.has("s")) {
                                ((IncentiveActionFacebook) incentiveActionTmp).setSubtype(parametersJSONObj.getInt("s"));
                            }
                            if (parametersJSONObj.has("p")) {
                                ((IncentiveActionFacebook) incentiveActionTmp).setPageId(parametersJSONObj.getString("p"));
                            }
                            if (parametersJSONObj.has("i")) {
                                ((IncentiveActionFacebook) incentiveActionTmp).setInvites(parametersJSONObj.getInt("i"));
                            }
                        }
                        break;
                    case 8:
                        incentiveActionTmp = new IncentiveActionShare(identifier, type, description);
                        if (incentiveActionJSONObject.has("p")) {
                            parametersJSONObj = incentiveActionJSONObject.getJSONObject("p");
                            if (parametersJSONObj.has("s")) {
                                ((IncentiveActionShare) incentiveActionTmp).setSubtype(parametersJSONObj.getInt("s"));
                            }
                        }
                        break;
                }

                // Fields shared by every type are applied after the type-specific ones, so they
                // are set the same way whatever class was built.
                if (incentiveActionTmp != null) {
                    if (incentiveActionJSONObject.has("r")) {
                        incentiveActionTmp.setReward(incentiveActionJSONObject.getInt("r"));
                    }
                    if (incentiveActionJSONObject.has("c")) {
                        incentiveActionTmp.setCurrency(incentiveActionJSONObject.getInt("c"));
                    }
                    if (incentiveActionJSONObject.has("l")) {
                        incentiveActionTmp.setLifetime(incentiveActionJSONObject.getInt("l"));
                    }
                    if (incentiveActionJSONObject.has("o")) {
                        incentiveActionTmp.setOrder(incentiveActionJSONObject.getInt("o"));
                    }
                    // Only an "sc" value of exactly 1 marks a showcase; 0, any other number or a
                    // missing key all give false.
                    boolean isShowCase = false;
                    if (incentiveActionJSONObject.has("sc")) {
                        isShowCase = incentiveActionJSONObject.getInt("sc") == 1;
                    }
                    incentiveActionTmp.setShowCase(isShowCase);
                }

                // Filtering happens here rather than at construction, so the currency must already
                // be read from "c". An entry without "c" keeps the class default currency and is
                // kept only if that default equals typeCurrency.
                if(incentiveActionTmp != null
                        && incentiveActionTmp.isAvailable()
                        && incentiveActionTmp.getCurrency() == typeCurrency){
                    incentiveActions.add(incentiveActionTmp);
                }
            }
        }
        return incentiveActions;
    }

    /**
     * Gathers the actions of both currencies and calls checkReward on those that were clicked but
     * not yet rewarded, plus every action whose lifetime is 3 regardless of its click state.
     */
    public static void rewardIncentiveActionsClicked(ParentActivity parentActivity) {
        try {
            ArrayList<IncentiveAction> incentiveActions = new ArrayList<IncentiveAction>();
            // Passing true keeps service-2 video actions from being dropped by the availability
            // filter, so they are checked along with the rest.
            ArrayList<IncentiveAction> incentiveActionsPinsTmp = parseIncentiveActions(true, 1);
            if(incentiveActionsPinsTmp != null){
                incentiveActions.addAll(incentiveActionsPinsTmp);
            }
            ArrayList<IncentiveAction> incentiveActionsCoinsTmp = parseIncentiveActions(true, 2);
            if(incentiveActionsCoinsTmp != null){
                incentiveActions.addAll(incentiveActionsCoinsTmp);
            }

            if (incentiveActions != null) {
                for (IncentiveAction incentiveAction : incentiveActions) {
                    if ((incentiveAction.actionIsClicked()
                            && !incentiveAction.actionIsRewarded())
                        || incentiveAction.getLifetime() == 3) {
                        incentiveAction.checkReward(parentActivity);
                    }
                }
            }
        } catch (JSONException e) {
            // Parsing completes before the loop starts, so a parse error means no action is
            // checked at all.
            e.printStackTrace();
        }
    }
}
