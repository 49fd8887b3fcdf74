package com.lorrolio.degrees.app.model.purchase

/**
 * A purchase made in the store, as BaseGameActivity2.onPurchaseResult reports it.
 */
class Purchase
