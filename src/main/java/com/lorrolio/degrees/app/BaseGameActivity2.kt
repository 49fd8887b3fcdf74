package com.lorrolio.degrees.app

import com.lorrolio.degrees.app.model.purchase.Purchase

/**
 * Base of the paywall: a screen with a store (InappActivity) that is told the store's answer to a
 * purchase made from it. The paywall starts none.
 */
abstract class BaseGameActivity2 : InappActivity() {

    open fun onPurchaseResult(purchase: Purchase, message: String) {
    }
}
