package com.lorrolio.degrees.app.model

import android.content.Context
import com.lorrolio.degrees.app.R
import com.lorrolio.degrees.app.model.app.CoinsPack
import com.lorrolio.degrees.app.model.app.PinsPack
import com.lorrolio.degrees.app.model.app.PremiumPack

/**
 * The packs the shop sells, from InappManager's catalogue.
 */
object CurrencyKinds {

    @JvmStatic
    fun getPinsPacks(): List<PinsPack> = InappManager.getPinsPacks()

    @JvmStatic
    fun getCoinsPacks(): List<CoinsPack> = InappManager.getCoinsPacks()

    @JvmStatic
    fun getPremiumPack(): PremiumOffer = PremiumOffer(InappManager.getPremiumPack())

    /**
     * The premium pack with the text of its price, as the premium store shows it.
     */
    class PremiumOffer(private val pack: PremiumPack) {
        fun getPriceText(context: Context): String =
            context.getString(R.string.popup_premium_btn_buy_price_format, pack.price)
    }
}
