package com.gardenor.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import com.gameanalytics.sdk.GameAnalytics
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.krux.androidsdk.aggregator.KruxEventAggregator
import com.localytics.android.Localytics
import com.gardenor.analytics.ga.GAFeature
import com.gardenor.analytics.gameanalytics.GameAnalyticsFeature
import com.gardenor.analytics.krux.KruxFeature
import com.gardenor.analytics.loca.LocaFeature
import com.gardenor.analytics.logging.AnalyticsLogging
import com.gardenor.analytics.logging.Logging
import com.gardenor.util.application.DefaultLifecycleCallbacksAdapter
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The entry point to use the Analytics library.
 */
object TagManager {

    /**
     * Defines the build type, true if debug.
     */
    @JvmField
    var DEBUG = false

    /**
     * The GA Tracker of the main GA Tracker ID, if registered.
     */
    val tracker: Tracker?
        get() = mainTrackerId?.let { trackers[it] }

    /**
     * Retrieves the GA Tracker registered for the given GA Tracker ID.
     *
     * @param gaId The GA Tracker ID.
     */
    fun getTracker(gaId: String) = trackers[gaId]

    /**
     * The segments returned by KRUX, if any.
     */
    var kruxSegments: String? = null
        /**
         * Only the KRUX callback registered in addKruxId writes this value.
         */
        private set

    /**
     * The ID of the main GA Tracker, the first one registered.
     */
    private var mainTrackerId: String? = null

    /**
     * All of the registered GA Trackers associated to their GA Tracker IDs.
     */
    private val trackers = LinkedHashMap<String, Tracker>()

    /**
     * The defined logging system, if defined.
     */
    private var logging: AnalyticsLogging? = null

    /**
     * Adds the Google Analytics web analytics tool.
     *
     * @param context   The Android context that allows access to resources.
     */
    @JvmStatic
    fun addGATrackerId(context: Context, trackerId: String) {
        // The first ID registered becomes the main tracker. Later calls never replace it.
        if (mainTrackerId == null) {
            mainTrackerId = trackerId
        }
        // Registering the same ID again replaces its tracker but keeps its original position in
        // the map.
        trackers[trackerId] = GoogleAnalytics.getInstance(context).newTracker(trackerId).apply {
            enableAdvertisingIdCollection(true)
        }
    }

    /**
     * Adds the GAME ANALYTICS game analytics tool.
     *
     * @param application            The Application context that allows access to resources.
     * @param currencies             A list of currencies that can provide counting customer usage.
     * @param itemTypes              A list of item types that provide context help of what it is.
     * @param manualSessionHandling  Defines if sessions are created manually or in the background.
     */
    @JvmStatic
    @JvmOverloads
    fun addGameAnalytics(
        application: Application,
        key: String,
        secretKey: String,
        buildName: String,
        currencies: Array<String> = emptyArray(),
        itemTypes: Array<String> = emptyArray(),
        customDims: Array<Array<String>> = emptyArray(),
        manualSessionHandling: Boolean = false
    ) {
        // Enable or disable manual session handling
        GameAnalytics.setEnabledManualSessionHandling(manualSessionHandling)

        // Configure the build and valid event attributes
        GameAnalytics.configureBuild(buildName)
        // Spread into varargs. The empty defaults configure no currencies or item types.
        GameAnalytics.configureAvailableResourceCurrencies(*currencies)
        GameAnalytics.configureAvailableResourceItemTypes(*itemTypes)

        // Configure at most the first three custom dimensions
        customDims.asSequence().take(3).forEachIndexed { i, dims ->
            configureGameAnalyticsCustomDim(i, dims)
        }

        // Enable or disable logging
        GameAnalytics.setEnabledVerboseLog(DEBUG)

        // Initialise the SDK when the Activity is created
        application.registerActivityLifecycleCallbacks(object : DefaultLifecycleCallbacksAdapter() {
            // Each call to addGameAnalytics registers its own callback with its own flag.
            // AtomicBoolean makes the check and the set a single step.
            private val init = AtomicBoolean()

            // Initialisation needs an Activity, so it waits until the first one is created.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Make sure only initialise once in the app
                if (init.compareAndSet(false, true)) {
                    // Runs only for the first Activity created. Later Activities and recreated
                    // ones skip it.
                    GameAnalytics.initializeWithGameKey(activity, key, secretKey)
                }
            }
        })

        // Define session handling in the case none is manually handled from within app code
        if (!manualSessionHandling) {
            // ProcessLifecycleOwner reports start and stop for the whole app, so moving between
            // Activities does not end the session.
            ProcessLifecycleOwner.get().lifecycle.apply {
                // Add the session observer to control the game analytics session start and end
                addObserver(GameAnalyticsSessionObserver)
            }
        }
    }

    /**
     * Configures the available custom dimensions at the given zero-based position, if provided.
     */
    private fun configureGameAnalyticsCustomDim(index: Int, dims: Array<String>?) {
        // A null entry, possible from Java callers, is skipped without shifting later entries out
        // of their slots.
        if (dims != null) {
            // Zero-based here, so 0 to 2 map to dimensions 01 to 03. Any other index is ignored.
            when (index) {
                0 -> GameAnalytics.configureAvailableCustomDimensions01(*dims)
                1 -> GameAnalytics.configureAvailableCustomDimensions02(*dims)
                2 -> GameAnalytics.configureAvailableCustomDimensions03(*dims)
            }
        }
    }

    /**
     * Adds the KRUX segmentation tool.
     *
     * @param context     The Android context that allows access to resources.
     */
    @JvmStatic
    fun addKruxId(context: Context, configId: String) {
        // Each result from KRUX overwrites the stored segments.
        KruxEventAggregator.initialize(context, configId, { kruxSegments = it }, DEBUG)
    }

    /**
     * Adds the LOCALYTICS notification tool.
     */
    @JvmStatic
    fun addLocalytics(context: Context) {
        Localytics.integrate(context)
    }

    /**
     * Retrieves a reference to the GA specific features of the Analytics library.
     */
    @JvmStatic
    @JvmOverloads
    fun ga(trackerId: String? = null): GAFeature = trackerId?.let { GAFeature(trackerId) } ?: GAFeature()

    /**
     * Retrieves a reference to the GAME ANALYTICS specific features of the Analytics library.
     */
    @JvmStatic
    fun game() = GameAnalyticsFeature

    /**
     * Retrieves a reference to the KRUX specific features of the Analytics library.
     */
    @JvmStatic
    fun krux() = KruxFeature()

    /**
     * Retrieves a reference to the LOCALYTICS specific features of the Analytics library.
     */
    @JvmStatic
    fun loca() = LocaFeature()

    /**
     * Defines logging readiness.
     */
    @JvmStatic
    fun isAnalyticsLoggingSet() = logging != null

    /**
     * Sends the log message to the analytics logging system.
     *
     * @param message The message or unique identification text from within the analytics library.
     */
    @JvmStatic
    fun log(message: String?) {
        // Null and empty messages are dropped. Nothing is sent until setAnalyticsLogging has been
        // called.
        if (!message.isNullOrEmpty()) {
            logging?.log(message)
        }
    }

    /**
     * Defines the server address to send the logs to.
     *
     * @param host  The host to send logs to.
     */
    @JvmStatic
    fun setDebugServerHost(host: String) {
        Logging.setHost(host)
    }

    /**
     * Defines the analytics logging system.
     *
     * @param logging The logging system.
     */
    @JvmStatic
    fun setAnalyticsLogging(logging: AnalyticsLogging) {
        // Replaces any earlier logging system. From here on isAnalyticsLoggingSet returns true.
        this.logging = logging
    }
}
