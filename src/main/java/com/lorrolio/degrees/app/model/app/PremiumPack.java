/*
 * A premium in-app pack: crediting grants coinsAmount coins, switches the player to premium, adds
 * the default premium pins amount, plays the coins-earned sound and then runs the base class
 * crediting.
 */
package com.lorrolio.degrees.app.model.app;

import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.model.PinsManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SoundManager;

public class PremiumPack extends InappItem {

    private int coinsAmount;

    public PremiumPack(int coinsAmount, String id) {
        super(id);
        this.coinsAmount = coinsAmount;
    }

    /**
     * @see com.lorrolio.degrees.app.model.app.InappItem#creditPack()
     */
    @Override
    public void creditPack() {
        PlayerManager.creditCoins(coinsAmount);

        PlayerManager.setPremium();
        PlayerManager.addPin(PinsManager.getDefaultPinsPackPremium());

        SoundManager.getInstance().playStoreCoinsEarned();

        super.creditPack();
    }

    /**
     * Only this overload sends the premium purchase event, after crediting; calling creditPack()
     * directly credits without the event.
     */
    public void creditPack(boolean isRestore) {
        creditPack();

        ParseManager.sendStandaloneEventPurchasedPremium(isFree(), isRestore);
    }

    public int getCoinsAmount() {
        return coinsAmount;
    }

    public void setCoinsAmount(int coinsAmount) {
        this.coinsAmount = coinsAmount;
    }

}
