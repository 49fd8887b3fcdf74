/*
 * Shows a paywall with a price and two buttons. One button launches the ConsentHelper flow. The
 * other registers consentListener with the Didomi SDK and calls k with this activity. Opening the
 * screen stores paywallKey as true in default preferences, and the listener's i callback sets it
 * back to false and closes the screen once enabled purposes exist. Back presses are ignored, so
 * besides that path the screen also closes on resume for premium users.
 */
package com.lorrolio.degrees.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lorrolio.degrees.app.analytics.TrackingSession
import com.lorrolio.degrees.app.helper.ConsentHelper
import com.lorrolio.degrees.app.model.AdStatus
import com.lorrolio.degrees.app.model.purchase.Purchase
import com.gardenor.analytics.TagManager
import io.didomi.sdk.Didomi
import io.didomi.sdk.r5.b
import io.didomi.sdk.r5.e_2
import io.didomi.sdk.r5.g_2

class PaywallActivity: BaseGameActivity2(), ConsentHelper.ConsentListener {

    /**
     * Used as the format argument of R.string.bottom_price.
     */
    private var price = "1.99"

    private fun setupView() {
        setContentView(R.layout.activity_paywall)
        findViewById<TextView>(R.id.priceTextPaywall).text = getString(R.string.bottom_price, price)
    }

    /**
     * commit writes synchronously. The listener's i callback is where this flag is set back to
     * false.
     */
    private fun setPaywallShown() = NFDApp.editorDefault.putBoolean("paywallKey", true).commit()

    private fun showConsentDialog() {
        try {
            // This activity serves as both context and ConsentListener. An IllegalStateException
            // is recorded in Crashlytics instead of crashing the screen.
            ConsentHelper().launch(this, this, "CMP")
        } catch (e: java.lang.IllegalStateException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun initDidomi() {
        // Listen to Didomi consent events
        Didomi.getInstance().h(consentListener)

        Didomi.getInstance().k(this)
    }

    /**
     * Callback handling Didomi events
     */
    private val consentListener = object : e_2() {
        // Tags "Full Consent" when o() is empty, or "Full dissent" when enabledPurposes and q()
        // are both empty; otherwise nothing is tagged. The catch only prints the stack trace, so
        // TrackingSession.stop still runs after a failure.
        override fun f(event: b) {
            super.f(event)
            TrackingSession.start()
            try {
                if (Didomi.getInstance().o().isEmpty()) {
                    TagManager.loca().event("CMP").attribute("Completed", "Full Consent").attribute("FROM", "CMP").tag()
                } else if (Didomi.getInstance().enabledPurposes.isEmpty() && Didomi.getInstance().q().isEmpty()) {
                    TagManager.loca().event("CMP").attribute("Completed", "Full dissent").attribute("FROM", "CMP").tag()
                }
            } catch (a: io.didomi.sdk.s5.a) {
                a.printStackTrace()
            }
            TrackingSession.stop()
        }

        override fun i(state: g_2) {
            super.i(state)
            val vendorsEnabled = Didomi.getInstance().enabledPurposes
            // With no enabled purpose, the flag stays true and the paywall remains.
            if (vendorsEnabled.isNotEmpty()) {
                NFDApp.editorDefault.putBoolean("paywallKey", false).commit()
                finish()
            }
        }
    }

    private fun setupButtons() {
        findViewById<Button>(R.id.consentButtonPaywall).setOnClickListener { showConsentDialog() }
        findViewById<Button>(R.id.didomiButtonPaywall).setOnClickListener { initDidomi() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
        setPaywallShown()
        setupButtons()
    }

    /**
     * The empty body means back cannot dismiss the paywall.
     */
    override fun onBackPressed() {
        // No op
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first after onCreate, so a premium user is sent away
        // at once.
        if (AdStatus.isPremium()) {
            finish()
        }
    }

    override fun onPurchaseResult(purchase: Purchase, message: String) {
        super.onPurchaseResult(purchase, message)
    }

    companion object {
        fun launch(context: Context) {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
            // application.
            context.startActivity(Intent(context, PaywallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
