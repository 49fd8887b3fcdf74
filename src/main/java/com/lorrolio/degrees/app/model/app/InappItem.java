/*
 * Holds an in-app product's state in the in-app preferences, keyed by its id: whether it is
 * offered free, the operation id of that offer, which operations have been consumed, and the last
 * price string. A free offer is valid only while its operation has not been marked used, and
 * crediting a free pack marks it so.
 */
package com.lorrolio.degrees.app.model.app;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;

public class InappItem {

    /**
     * Every %s here is replaced with the in-app id; PREF_INAPP_OP_USED also takes the operation
     * id, so each offer is tracked separately.
     */
    public static final String PREF_INAPP_FREE = "%s_free";

    public static final String PREF_INAPP_OP = "%s_op";

    public static final String PREF_INAPP_OP_USED = "%s_%s_op_used";

    public static final String PREF_INAPP_PRICE = "%s_price";

    protected String inappId;

    public InappItem(String inappId) {
        this.inappId = inappId;
    }

    /**
     * Only a free credit is recorded, by marking the current operation id used; subclasses call
     * this after crediting their own content.
     */
    public void creditPack(){
        if(isFree()){
            NFDApp.editorInapp.putBoolean(String.format(PREF_INAPP_OP_USED,inappId,getOpId()),true).commit();
        }
    }

    public boolean haveSameInappId(String inappId){
        return this.inappId.equalsIgnoreCase(inappId);
    }

    /**
     * True only while the free flag is set and the stored operation has not been used: once
     * creditPack has run for operation "x", this returns false until a different operation is set
     * free.
     */
    public boolean isFree() {
        return NFDApp.prefsInapp.getBoolean(String.format(PREF_INAPP_FREE,inappId),false) &&
                !NFDApp.prefsInapp.getBoolean(String.format(PREF_INAPP_OP_USED,inappId,getOpId()),false);
    }

    /**
     * Stores the operation id, then sets the free flag only if that operation was never used:
     * calling again with an already consumed "x" leaves the item not free, while a new "y" makes
     * it free again.
     */
    public void setFree(String opId) {
        setOpId(opId);
        if(!NFDApp.prefsInapp.getBoolean(String.format(PREF_INAPP_OP_USED,inappId,opId),false)){
            NFDApp.editorInapp.putBoolean(String.format(PREF_INAPP_FREE, inappId), true).commit();
        }else{
            NFDApp.editorInapp.putBoolean(String.format(PREF_INAPP_FREE, inappId), false).commit();
        }
    }


    /**
     * Clears the free flag and removes the operation id in a single commit.
     */
    public void setPaid() {
        NFDApp.editorInapp.putBoolean(String.format(PREF_INAPP_FREE, inappId), false);
        NFDApp.editorInapp.remove(String.format(PREF_INAPP_OP,inappId));
        NFDApp.editorInapp.commit();
    }

    public String getInappId() {
        return inappId;
    }

    public void setInappId(String inappId) {
        this.inappId = inappId;
    }

    /**
     * Shows the free label while free; otherwise the stored price, or the buy label when none has
     * been saved yet.
     */
    public String getPrice() {
        return isFree()?NFDApp.getInstance().getString(R.string.popup_coins_lbl_free):NFDApp.prefsInapp.getString(String.format(PREF_INAPP_PRICE,inappId), NFDApp.getInstance().getString(R.string.popup_coins_lbl_buy));
    }

    public void setPrice(String price) {
         NFDApp.editorInapp.putString(String.format(PREF_INAPP_PRICE, inappId), price).commit();
    }

    /**
     * Returns an empty string when no operation has been set.
     */
    public String getOpId() {
        return NFDApp.prefsInapp.getString(String.format(PREF_INAPP_OP,inappId),"");
    }

    public void setOpId(String opId) {
        NFDApp.editorInapp.putString(String.format(PREF_INAPP_OP,inappId), opId).commit();
    }
}
