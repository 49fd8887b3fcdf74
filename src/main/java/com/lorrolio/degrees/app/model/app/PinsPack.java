/*
 * An in-app pins pack: crediting adds pinsAmount pins to the player, sends a purchase event
 * flagged with isFree, then runs the base class crediting.
 */
package com.lorrolio.degrees.app.model.app;

import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.model.PlayerManager;

public class PinsPack extends InappItem {

    public enum TypePinsPack {
        PINS_PACK_1, PINS_PACK_2, PINS_PACK_3, PINS_PACK_4;
    }

    private TypePinsPack typePinsPack;
    private int pinsAmount;

    public PinsPack(PinsPack.TypePinsPack typePinsPack, int pinsAmount,
            String id) {
        super(id);
        this.typePinsPack = typePinsPack;
        this.pinsAmount = pinsAmount;
    }

    /**
     * Leaves typePinsPack null and pinsAmount 0, so crediting such a pack adds no pins.
     */
    public PinsPack(String id) {
        super(id);
    }

    public TypePinsPack getTypePinsPack() {
        return typePinsPack;
    }

    public int getPinsAmount() {
        return pinsAmount;
    }

    @Override
    public void creditPack() {
        PlayerManager.addPin(pinsAmount);
        
        ParseManager.sendStandaloneEventPurchasedPins(isFree());
        
        super.creditPack();
    }

}
