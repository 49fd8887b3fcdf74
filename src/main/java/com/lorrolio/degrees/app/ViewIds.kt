package com.lorrolio.degrees.app

/**
 * Ids of the views the newer screens look up, from their layouts (activity_no_pin, activity_paywall,
 * activity_shop, activity_splash).
 */
object ViewIds {
    // NoPinActivity
    const val closeImageNoPinActivity = R.id.closeImageNoPinActivity
    const val homeTextNoPinActivity = R.id.homeTextNoPinActivity
    const val giftImageNoPinActivity = R.id.giftImageNoPinActivity
    const val timerTextNoPinActivity = R.id.timerTextNoPinActivity

    // PaywallActivity
    const val priceTextPaywall = R.id.priceTextPaywall
    const val consentButtonPaywall = R.id.consentButtonPaywall
    const val didomiButtonPaywall = R.id.didomiButtonPaywall

    // ShopActivity
    const val scrollShop = R.id.scrollShop
    const val buttonPinsShop = R.id.buttonPinsShop
    const val buttonCoinsShop = R.id.buttonCoinsShop
    const val backgroundPremiumShop = R.id.backgroundPremiumShop
    const val layoutPremiumShop = R.id.layoutPremiumShop
    const val lizardShop = R.id.lizardShop
    const val titlePremiumShop = R.id.titlePremiumShop
    const val chestPremiumShop = R.id.chestPremiumShop
    const val pricePremiumShop = R.id.pricePremiumShop
    const val separatorPremiumShop = R.id.separatorPremiumShop
    const val recyclerPinsShop = R.id.recyclerPinsShop
    const val recyclerCoinsShop = R.id.recyclerCoinsShop

    // SplashActivity
    const val logoSplash = R.id.logoSplash
}
