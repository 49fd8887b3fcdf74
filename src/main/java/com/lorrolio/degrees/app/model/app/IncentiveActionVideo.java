/*
 * Describes a rewarded-video incentive backed by AdColony: makeAction stops the music and shows a
 * V4VC ad whose listener is the parent activity, so ad results go to that activity, not this
 * class. Availability also needs a flag switched on through setAvailable.
 */
package com.lorrolio.degrees.app.model.app;

import com.jirbo.adcolony.AdColonyV4VCAd;
import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.SoundManager;

public class IncentiveActionVideo extends IncentiveAction {

    public static final int SERVICE_ADCOLONY = 2;
    
    private int service;
    
    /**
     * Defaults to false, so isAvailable returns false until setAvailable(true) is called.
     */
    private boolean available;
    
    AdColonyV4VCAd v4vc_ad;
    
    public IncentiveActionVideo(String uniqueId, int reward, String title) {
        super(uniqueId, reward, title);
    }
    
    public IncentiveActionVideo(String uniqueId, int reward, String title, int service) {
        super(uniqueId, reward, title);
        this.service = service;
    }
    

    @Override
    public void makeAction(ParentActivity parentActivity) {
        super.saveActionIsClicked();
        
        // The literal 2 equals SERVICE_ADCOLONY; any other service only records the click.
        if (service == 2) {
            // The activity name used for sound is cleared and music stopped before the ad is
            // shown.
            NFDApp.getInstance().setCurrentNameActivityForSound("");
            SoundManager.getInstance().stopMusic();

            v4vc_ad = new AdColonyV4VCAd(parentActivity.getString(R.string.zone_pins_id_adcolony)).withListener(parentActivity);
            v4vc_ad.show();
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
        return (available && super.isAvailable());
    }


    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    /**
     * @param available the available to set
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

}
