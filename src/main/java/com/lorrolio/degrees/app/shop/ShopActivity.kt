package com.lorrolio.degrees.app.shop

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrolio.degrees.app.AdBaseActivity
import com.lorrolio.degrees.app.R
import com.lorrolio.degrees.app.ViewIds
import com.lorrolio.degrees.app.animation.ViewEffects
import com.lorrolio.degrees.app.model.AdStatus
import com.lorrolio.degrees.app.model.CurrencyKinds
import com.lorrolio.degrees.app.utils.ViewVisibility

class ShopActivity : AdBaseActivity() {

    /**
     * Hides every premium-offer view. Called on resume once the user is premium.
     */
    private fun showPremiumViews() {
        ViewVisibility.hide(findViewById<ConstraintLayout>(ViewIds.layoutPremiumShop))
        ViewVisibility.hide(findViewById<ImageView>(ViewIds.backgroundPremiumShop))
        ViewVisibility.hide(findViewById<ImageView>(ViewIds.separatorPremiumShop))
        ViewVisibility.hide(findViewById<ImageView>(ViewIds.lizardShop))
        ViewVisibility.hide(findViewById<TextView>(ViewIds.titlePremiumShop))
    }

    private fun onCoinsPackClick(v: View) {
        ViewEffects.animateClick(v)
        scrollToCoins()
    }

    private fun onPinsPackClick(v: View) {
        ViewEffects.animateClick(v)
        scrollToPins()
    }

    private fun onPremiumChestClick(view: View) {
        launchBillingFlow()
    }

    /**
     * Posted so the scroll runs after layout, when the pins grid has its final bottom. Scrolling
     * to that bottom brings the coins section to the top. Returns whether the runnable was queued.
     */
    private fun scrollToCoins(): Boolean =
        findViewById<ScrollView>(ViewIds.scrollShop).post { findViewById<ScrollView>(ViewIds.scrollShop).smoothScrollTo(
            0,
            findViewById<RecyclerView>(ViewIds.recyclerPinsShop).bottom
        ) }

    /**
     * Same as scrollToCoins, but targets the bottom of the premium background, just below the
     * premium offer.
     */
    private fun scrollToPins(): Boolean =
        findViewById<ScrollView>(ViewIds.scrollShop).post { findViewById<ScrollView>(ViewIds.scrollShop).smoothScrollTo(
            0,
            findViewById<ImageView>(ViewIds.backgroundPremiumShop).bottom
        ) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        initScreen()
        // Initialize recycler to show pins packs
        val recyclerViewPins = findViewById<RecyclerView>(ViewIds.recyclerPinsShop)
        // Two packs per row.
        recyclerViewPins.layoutManager = GridLayoutManager(this, 2)
        val pinsPacks = CurrencyKinds.getPinsPacks()
        recyclerViewPins.adapter = ShopAdapter(pinsPacks, this, this)
        // Both grids sit inside the shop ScrollView, so that view handles all scrolling.
        recyclerViewPins.isNestedScrollingEnabled = false
        recyclerViewPins.setHasFixedSize(true)

        // Initialize recycler to show coins packs
        val recyclerViewCoins = findViewById<RecyclerView>(ViewIds.recyclerCoinsShop)
        recyclerViewCoins.layoutManager = GridLayoutManager(this, 2)
        val coinsPacks = CurrencyKinds.getCoinsPacks()
        recyclerViewCoins.adapter = ShopAdapter(coinsPacks, this, this)
        recyclerViewCoins.isNestedScrollingEnabled = false
        recyclerViewCoins.setHasFixedSize(true)
        findViewById<ConstraintLayout>(ViewIds.buttonCoinsShop).setOnClickListener { v -> onCoinsPackClick(v) }
        findViewById<ConstraintLayout>(ViewIds.buttonPinsShop).setOnClickListener { v -> onPinsPackClick(v) }

        // The chest click, animation and price are set up only for users who are not premium.
        if (!AdStatus.isPremium()) {
            findViewById<ConstraintLayout>(ViewIds.layoutPremiumShop).setOnClickListener { view ->
                onPremiumChestClick(view)
            }
            val chest: ImageView = findViewById(ViewIds.chestPremiumShop)
            ViewEffects.animateChest(chest, this)
            findViewById<TextView>(ViewIds.pricePremiumShop).text = CurrencyKinds.getPremiumPack().getPriceText(this)
        }

        // The coins extra wins if both extras are set.
        if (intent.getBooleanExtra(
                "ExtraScrollToCoin", false)) {
            scrollToCoins()
        } else if (intent.getBooleanExtra("ExtraScrollToPin", false)) {
            scrollToPins()
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so premium status gained while away from this screen hides the
        // offer.
        if (AdStatus.isPremium()) {
            showPremiumViews()
        }
    }

    companion object
}
