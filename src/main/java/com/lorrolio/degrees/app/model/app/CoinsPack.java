/*
 * Represents a purchasable pack of coins. Crediting adds the coins to the player, plays the store
 * sound and reports a purchase event for the pack's type, passing whether it was obtained free;
 * the inherited step then consumes the free offer.
 */
package com.lorrolio.degrees.app.model.app;

import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SoundManager;

/**
 * The type selects which purchase event is sent, and coinsAmount is what the player receives.
 */
public class CoinsPack extends InappItem {

    private TypeCoinsPack typeCoinsPack;

    private int coinsAmount;

    private int reducPercent;

    private int drawable;

    public CoinsPack(TypeCoinsPack typeCoinsPack, int coinsAmount, String inappId, int reducPercent, int drawable) {
        super(inappId);
        this.typeCoinsPack = typeCoinsPack;
        this.coinsAmount = coinsAmount;
        this.reducPercent = reducPercent;
        this.drawable = drawable;
    }

    /**
     * isFree() is evaluated in the events before super.creditPack() runs; the parent marks the
     * free offer used, after which isFree() would report false.
     */
    @Override
    public void creditPack() {
        PlayerManager.creditCoins(coinsAmount);

        SoundManager.getInstance().playStoreCoinsEarned();

        switch (typeCoinsPack) {
            case COINS_PACK_1:
                ParseManager.sendStandaloneEventPurchasedCoins1(isFree());
                break;
            case COINS_PACK_2:
                ParseManager.sendStandaloneEventPurchasedCoins2(isFree());
                break;
            case COINS_PACK_3:
                ParseManager.sendStandaloneEventPurchasedCoins3(isFree());
                break;
            case COINS_PACK_4:
                ParseManager.sendStandaloneEventPurchasedCoins4(isFree());
                break;
        }


        super.creditPack();
    }

    public CoinsPack.TypeCoinsPack getTypeCoinsPack() {
        return typeCoinsPack;
    }

    public void setTypeCoinsPack(CoinsPack.TypeCoinsPack typeCoinsPack) {
        this.typeCoinsPack = typeCoinsPack;
    }

    public int getCoinsAmount() {
        return coinsAmount;
    }

    public void setCoinsAmount(int coinsAmount) {
        this.coinsAmount = coinsAmount;
    }

    public int getReducPercent() {
        return reducPercent;
    }

    public void setReducPercent(int reducPercent) {
        this.reducPercent = reducPercent;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    /**
     * Only the first four types have a case in creditPack's event switch.
     */
    public enum TypeCoinsPack {
        COINS_PACK_1, COINS_PACK_2, COINS_PACK_3, COINS_PACK_4, COINS_PACK_5;
    }
}
