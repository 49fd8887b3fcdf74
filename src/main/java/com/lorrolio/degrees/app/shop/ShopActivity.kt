/*
 * Shop screen that shows pins packs and coins packs as two-column grids inside one scroll view,
 * along with a premium chest offer. onCreate builds both grids from CurrencyKinds and wires the
 * section buttons to scroll jumps. It sets up the chest only for users who are not premium, and an
 * intent extra can request an initial jump. onResume hides the premium block whenever AdStatus
 * reports premium, so this is rechecked each time the screen returns to the foreground.
 */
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
import com.lorrolio.degrees.app.animation.ViewEffects
import com.lorrolio.degrees.app.model.AdStatus
import com.lorrolio.degrees.app.model.CurrencyKinds
import com.lorrolio.degrees.app.utils.ViewVisibility

class ShopActivity : AdBaseActivity() {

    /**
     * Hides every view of the premium block, including its background, separator, title and
     * decoration, so no empty frame is left behind.
     */
    private fun hidePremiumViews() {
        ViewVisibility.hide(findViewById<ConstraintLayout>(R.id.layoutPremiumShop))
        ViewVisibility.hide(findViewById<ImageView>(R.id.backgroundPremiumShop))
        ViewVisibility.hide(findViewById<ImageView>(R.id.separatorPremiumShop))
        ViewVisibility.hide(findViewById<ImageView>(R.id.lizardShop))
        ViewVisibility.hide(findViewById<TextView>(R.id.titlePremiumShop))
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
     * The scroll is posted to the scroll view's queue, so the pins list's bottom edge is read only
     * after layout has run. Read during onCreate, it would still be 0. The result is post's flag
     * for whether the task was queued.
     */
    private fun scrollToCoins(): Boolean =
        findViewById<ScrollView>(R.id.scrollShop).post { findViewById<ScrollView>(R.id.scrollShop).smoothScrollTo(
            0,
            findViewById<RecyclerView>(R.id.recyclerPinsShop).bottom
        ) }

    /**
     * This jump works the same way as scrollToCoins, except that its target is the bottom edge of
     * the premium background image.
     */
    private fun scrollToPins(): Boolean =
        findViewById<ScrollView>(R.id.scrollShop).post { findViewById<ScrollView>(R.id.scrollShop).smoothScrollTo(
            0,
            findViewById<ImageView>(R.id.backgroundPremiumShop).bottom
        ) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        initScreen()
        // Initialize recycler to show pins packs
        val recyclerViewPins = findViewById<RecyclerView>(R.id.recyclerPinsShop)
        recyclerViewPins.layoutManager = GridLayoutManager(this, 2)
        val pinsPacks = CurrencyKinds.getPinsPacks()
        recyclerViewPins.adapter = ShopAdapter(pinsPacks, this, this)
        // Nested scrolling is turned off so that the outer ScrollView alone handles scrolling and
        // the grid does not scroll by itself.
        recyclerViewPins.isNestedScrollingEnabled = false
        recyclerViewPins.setHasFixedSize(true)

        // Initialize recycler to show coins packs
        val recyclerViewCoins = findViewById<RecyclerView>(R.id.recyclerCoinsShop)
        recyclerViewCoins.layoutManager = GridLayoutManager(this, 2)
        val coinsPacks = CurrencyKinds.getCoinsPacks()
        recyclerViewCoins.adapter = ShopAdapter(coinsPacks, this, this)
        recyclerViewCoins.isNestedScrollingEnabled = false
        recyclerViewCoins.setHasFixedSize(true)
        findViewById<ConstraintLayout>(R.id.buttonCoinsShop).setOnClickListener { v -> onCoinsPackClick(v) }
        findViewById<ConstraintLayout>(R.id.buttonPinsShop).setOnClickListener { v -> onPinsPackClick(v) }

        // The click handler, the chest animation and the price text are set up only for
        // non-premium users. For premium users, the block is hidden later in onResume.
        if (!AdStatus.isPremium()) {
            findViewById<ConstraintLayout>(R.id.layoutPremiumShop).setOnClickListener { view ->
                onPremiumChestClick(view)
            }
            val chest: ImageView = findViewById(R.id.chestPremiumShop)
            ViewEffects.animateChest(chest, this)
            findViewById<TextView>(R.id.pricePremiumShop).text = CurrencyKinds.getPremiumPack().getPriceText(this)
        }

        // The coins extra is checked first, so if both extras are true, only the coins jump
        // happens.
        if (intent.getBooleanExtra(
                "ExtraScrollToCoin", false)) {
            scrollToCoins()
        } else if (intent.getBooleanExtra("ExtraScrollToPin", false)) {
            scrollToPins()
        }
    }

    override fun onResume() {
        super.onResume()
        if (AdStatus.isPremium()) {
            hidePremiumViews()
        }
    }

    companion object
}
