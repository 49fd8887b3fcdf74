/*
 * Reports gameplay, purchase, ad and app-lifecycle events to Adjust, Localytics and the TagManager
 * builders, and keeps per-level statistics in the "analytics" SharedPreferences. Starting a level
 * or challenge stores a LevelInfo record and sets the in-memory levelStartMillis. useJoker and
 * stopLevelTimer add to that record, and logGameWon reads it to fill the GameWon event with coins,
 * jokers and time spent. Text log lines go to LoggingDatabase, capped near 1000 rows, and
 * exportLogs writes them out as a gzipped file. Application.init must run first so the trackers
 * and lifecycle hooks are registered before any event is sent.
 */
@file:JvmName("AnalyticsUtils")

package com.lorrolio.degrees.app.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.gameanalytics.sdk.GAProgressionStatus
import com.gameanalytics.sdk.GameAnalytics
import com.localytics.android.Localytics
import com.lorrolio.degrees.app.R
import com.lorrolio.degrees.app.analytics.model.Line
import com.lorrolio.degrees.app.billing.Inventory
import com.lorrolio.degrees.app.billing.Purchase
import com.lorrolio.degrees.app.model.AdStatus
import com.lorrolio.degrees.app.model.CurrencyKinds
import com.lorrolio.degrees.app.model.game.ChallengeResult
import com.lorrolio.degrees.app.model.game.Figure
import com.lorrolio.degrees.app.model.game.Pin
import com.lorrolio.degrees.app.model.inapp.InAppItem
import com.gardenor.analytics.TagManager
import com.gardenor.kutil.application.IntPrefDelegate
import com.gardenor.kutil.application.StringPrefDelegate
import com.gardenor.kutil.io.getShareDir
import com.gardenor.util.application.DefaultLifecycleCallbacksAdapter
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okio.buffer
import okio.gzip
import okio.sink
import org.threeten.bp.format.DateTimeFormatter
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Prefix for the LevelInfo preference keys: each field is stored as "levelInfo_<field>", for
 * example "levelInfo_coinsSpent".
 */
private const val LEVEL_INFO_KEY = "levelInfo"

/**
 * Wall-clock start of the level being timed, or null when none is being timed. It lives only in
 * memory, so time is persisted only when stopLevelTimer folds it into the stored record.
 */
private var levelStartMillis: Long? = null

/**
 * Set by the first useJoker call after resetDimensionSent, so GameAnalytics custom dimension 02 is
 * set at most once between resets.
 */
private val dimensionSent = AtomicBoolean()

/**
 * Both properties live in the "analytics" preferences file. A non-null loggingAdress becomes the
 * TagManager debug server host in init.
 */
private var Context.loggingAdress: String? by StringPrefDelegate<Context>({ this }, "analytics", "loggingAdress")
/**
 * Count of finished normal levels, stored under "nbLevelsDone". It only grows and is compared
 * against Milestone steps in logLevelFinished.
 */
private var Context.nbLevelsFinished: Int by IntPrefDelegate<Context>({ this }, "analytics", "nbLevelsDone")

/**
 * Guards flushPendingPins so reading the count, resetting it and sending the resource happen as
 * one step when several threads flush.
 */
private val pinLock = Any()

// Dropped pins are counted here and reported as one resource event by flushPendingPins
private val pendingPinCount = AtomicInteger()

/**
 * Sends the ad view both to Adjust, using the ad type's token, and as an "Ad" event with type and
 * network.
 */
fun logAdEvent(adType: AdType, network: String) {
    Adjust.trackEvent(AdjustEvent(adType.adjustToken))
    TagManager.loca().event("Ad")
        .attribute("Type", adType.tagName)
        .attribute("Source", network)
        .tag()
}

fun logAppLaunch(notification: Boolean) {
    TagManager.loca().event("AppLaunch")
        .attribute(
            "Source",
            if (notification) "local_notification" else "direct"
        )
        .tag()
}

fun logPushReceived() {
    TagManager.loca().event("PushReceived")
        .tag()
}

/**
 * Reports a business event with currency "EUR" and amount 0, so only the item id, its coins, pins
 * or premium category and the origin are carried.
 */
fun logInAppPurchase(inAppItem: InAppItem, from: String?) {
    val currency = inAppItem.inappId.currencyOf()
    sendBusinessEvent(
        "EUR",
        0,
        currency,
        inAppItem.inappId,
        from
    )
}

fun trackPurchase(inventory: Inventory, purchase: Purchase, from: String?) {
    // Nothing is sent when the inventory holds no SkuDetails for the purchased sku.
    inventory.getSkuDetails(purchase.sku)?.let {
        val currencyCode = it.currencyCode
        // The price is in cents and is passed on unchanged; sendPurchaseRevenue divides it for
        // Adjust.
        val price = it.priceInCents
        val currency =
            purchase.sku.currencyOf()

        sendPurchaseRevenue(
            currencyCode, price, currency, purchase.sku,
            from, purchase.originalJson, purchase.signature, purchase.orderId
        )
    }
}

fun logRewardedVideo(completed: Boolean, network: String) {
    TagManager.loca().event("RewardedVideo")
        .attribute("Completed", if (completed) "yes" else "no")
        .attribute("Source", network)
        .tag()
}

fun Context.logChallengeFinished(
    levelNumber: Int,
    challenge: ChallengeResult
) {
    logLine(this, "Challenge finished with result ${challenge.result}")
    sendProgression(
        if (challenge.result == ChallengeResult.GameResult.WIN)
            GAProgressionStatus.Complete else GAProgressionStatus.Fail,
        levelNumber.toString(),
        "Challenge"
    )
    // Pins suggested by the dice are not counted as spent. For example, three dropped pins with
    // one from the dice report PinsSpent 2.
    logGameWon(this, levelNumber, true, challenge.pinsDropped.asSequence().filterNotNull().count { !it.isFromDice })
}

private fun logGameWon(context: Context, levelNumber: Int, hasPlayedChallenge: Boolean, spentPins: Int) {
    // Without a stored record, a fresh LevelInfo with zero counters is used. This copy is never
    // saved back.
    val levelInfo = readLevelInfo(context.getAnalyticsPrefs(), LEVEL_INFO_KEY) ?: LevelInfo(levelNumber)
    // Adds the time since the last start to the read copy and clears the timer, so the same span
    // is not counted again by stopLevelTimer.
    levelStartMillis?.also {
        levelInfo.addTimeSpent(System.currentTimeMillis() - it)
        levelStartMillis = null
    }
    TagManager.loca().event("GameWon")
        .attribute("LevelNumber", levelNumber)
        .attribute("Type", if (hasPlayedChallenge) "challenge" else "normal")
        .attribute("PinsSpent", spentPins)
        .attribute("CoinsSpent", levelInfo.coinsSpent)
        .attribute("DiceCount", levelInfo.diceUsed)
        .attribute("CompassCount", levelInfo.compassUsed)
        .attribute("TimeSpent", TimeUnit.MILLISECONDS.toSeconds(levelInfo.timeSpent))
        .tag()
}

private fun logGameStarted(context: Context, levelNumber: Int, hasPlayedChallenge: Boolean) {
    TagManager.loca().event("GamePlayed")
        .attribute("LevelNumber", levelNumber)
        .attribute("Type", if (hasPlayedChallenge) "challenge" else "normal")
        .tag()

    val levelInfo = readLevelInfo(context.getAnalyticsPrefs(), LEVEL_INFO_KEY)

    // Replaying the same level in the same mode keeps the stored record, so coins, jokers and time
    // accumulate across retries. Any other level or mode starts a new record with zero counters.
    if (levelInfo == null || levelInfo.levelNumber != levelNumber || levelInfo.challenge != hasPlayedChallenge) {
        val prefs = context.getAnalyticsPrefs()
        val edit = prefs.edit()
        saveLevelInfo(edit, LEVEL_INFO_KEY, LevelInfo(levelNumber, hasPlayedChallenge))
        edit.apply()
    }
    // The timer restarts on every start, including retries of the same level.
    levelStartMillis = System.currentTimeMillis()
}

fun Context.startChallenge(levelNumber: Int) {
    sendProgression(
        GAProgressionStatus.Start,
        levelNumber.toString(),
        "Challenge"
    )
    logGameStarted(this, levelNumber, true)
    logLine(this, "Challenge started after level $levelNumber")
    // Dimension 0 holds "c_<level>" during a challenge and the bare level number during a normal
    // level; logLevelStarted sets the latter.
    TagManager.loca().customDims()
        .customDim(0, "c_$levelNumber")
        .send()
}

fun Context.logLevelFinished(levelNumber: Int, subLevelNumber: Int, pins: Collection<Pin>) {
    logLine(this, "Level finished with pins ${pins.joinToString { buildPinDescription(it) }}")
    // Pending dropped pins are reported before the progression and GameWon events of this level.
    flushPendingPins()
    val pinsSpent = pins.asSequence().filterNotNull().count { !it.isFromDice }
    sendProgression(
        GAProgressionStatus.Complete, levelNumber.toString(), subLevelNumber.toString(),
        null, pinsSpent.toDouble()
    )
    logGameWon(this, levelNumber, false, pinsSpent)
    // The incremented count is persisted before milestones are checked, so the level just finished
    // counts toward them.
    nbLevelsFinished = nbLevelsFinished + 1
    // Only the first reached milestone that was not tracked yet is sent
    for (milestone in Milestone.values()) {
        // A milestone is sent only once, because its flag is stored before the Adjust event. When
        // two untracked milestones are both reached, the earlier one in enum order is sent now and
        // the other at the next finished level.
        if (!getAnalyticsPrefs().getBoolean(milestone.sharedPrefKey, false) &&
            nbLevelsFinished >= milestone.occursAtStep
        ) {
            getAnalyticsPrefs().edit {
                putBoolean(milestone.sharedPrefKey, true)
            }
            Adjust.trackEvent(AdjustEvent(milestone.adjustToken))
            break
        }
    }
}

fun Context.logLevelStarted(levelNumber: Int, figure: Figure) {
    sendProgression(
        GAProgressionStatus.Start,
        levelNumber.toString(),
        figure.number.toString()
    )
    logGameStarted(this, levelNumber, false)
    logLine(this, "Level started with figure ${describeFigure(figure)}")
    TagManager.loca().customDims()
        .customDim(0, levelNumber)
        .send()
}

/**
 * Re-sends all four dimensions from the stored record and AdStatus. Without a stored level, "0" is
 * used for dimension 0.
 */
fun Context.sendLevelDimensions() {
    TagManager.loca().customDims()
        .customDim(0, readLevelInfo(getAnalyticsPrefs(), LEVEL_INFO_KEY)?.levelName ?: "0")
        .customDim(1, AdStatus.getCoins())
        .customDim(2, AdStatus.getPins())
        .customDim(3, AdStatus.isFlagged())
        .send()
}

fun resetDimensionSent() {
    dimensionSent.set(false)
}

fun Context.useJoker(jokerType: String, free: Boolean) {
    // Cost rule: a free joker costs 0, "Compass" costs 60 and any other type costs 80.
    val spentCoins =
        if (free) 0 else if (jokerType == "Compass") 60 else 80
    TagManager.loca().event("Joker")
        .attribute("LevelNumber", readLevelInfo(getAnalyticsPrefs(), LEVEL_INFO_KEY)?.levelNumber ?: 0)
        .attribute("Type", jokerType.toLowerCase())
        .attribute("Cost", spentCoins)
        .tag()
    // The compare-and-set succeeds only for the first call after a reset, and at that point get()
    // returns true.
    if (dimensionSent.compareAndSet(false, true)) {
        GameAnalytics.setCustomDimension02(if (dimensionSent.get()) "Yes" else "No")
    }
    if (free) {
        sendDesignEvent(arrayOf("Joker", "Try", jokerType))
    }
    val prefs = getAnalyticsPrefs()
    // Counters change only when a record exists. A paid Compass adds 60 to coinsSpent and one
    // joker of that type.
    readLevelInfo(prefs, LEVEL_INFO_KEY)?.let { levelInfo ->
        levelInfo.addJoker(jokerType)
        levelInfo.addCoinsSpent(spentCoins)
        prefs.edit {
            saveLevelInfo(this, LEVEL_INFO_KEY, levelInfo)
        }
    }
}

/**
 * Called when play stops. It folds the elapsed time into the stored record and clears the timer,
 * so a later GameWon only adds time measured from the next start.
 */
fun Context.stopLevelTimer() {
    flushPendingPins()
    getAnalyticsPrefs().apply {
        val levelInfo = readLevelInfo(this, LEVEL_INFO_KEY)

        if (levelInfo != null) {
            levelStartMillis?.also { levelInfo.addTimeSpent(System.currentTimeMillis() - it) }
            edit { saveLevelInfo(this, LEVEL_INFO_KEY, levelInfo)
            }
        }
    }
    // Cleared even when no record exists, so stale start times never leak into the next level.
    levelStartMillis = null
}

private fun logLine(context: Context, line: String) {
    queueLogLine(context, line)
}

@Suppress("UsePropertyAccessSyntax")
fun logPinDropped(figure: Figure, pin: Pin) {
    val line = "Pin ${buildPinDescription(pin)} on figure ${describeFigure(figure)}"
    pendingPinCount.incrementAndGet()
}

/**
 * Writes every stored line as "<ISO instant>:<text>" into a gzipped log.gz in the share directory,
 * replacing any earlier file, and emits that file once writing completes. No subscribeOn is
 * applied, so the subscriber picks the thread.
 */
fun Context.exportLogs(): Single<File> {
    val dumpFile = File(getShareDir(), "log.gz")
    return LoggingDatabase.get(this).loggingDao()
        .getAll()
        .flatMapCompletable { logLines ->
            Completable.fromAction {
                dumpFile.sink().gzip().buffer().use { sink ->
                    logLines.forEach { line ->
                        sink.writeUtf8(DateTimeFormatter.ISO_INSTANT.format(line.timestamp))
                            .writeUtf8(":")
                            .writeUtf8(line.line)
                            .writeUtf8("\n")
                    }
                    sink.flush()
                }
            }
        }
        .toSingleDefault(dumpFile)
}

fun sendFlagDimension(flagged: Boolean) {
    TagManager.loca().customDims()
        .customDim(3, flagged)
        .send()
}

/**
 * An amount of zero sends nothing. The game resource event needs both flowType and itemType, while
 * the matching balance dimension is refreshed regardless: dimension 2 for "Pins", dimension 1 for
 * any other currency.
 */
fun sendResource(flowType: String?, currency: String, itemType: String?, amount: Int) {
    if (amount != 0) {
        if (flowType != null && itemType != null) {
            TagManager.game().resource(flowType, currency, itemType, amount).tag()
        }
        TagManager.loca().customDims()
            .apply {
                if (currency == "Pins") {
                    customDim(2, AdStatus.getPins())
                } else {
                    customDim(1, AdStatus.getCoins())
                }
            }
            .send()
    }
}

/**
 * The game business event gets the price in cents and the receipt data. Adjust gets the revenue in
 * whole currency units, for example 499 becomes 4.99. The order id is attached only when present.
 */
private fun sendPurchaseRevenue(
    currencyCode: String,
    price: Int,
    type: String,
    sku: String,
    from: String?,
    signedData: String?,
    signature: String?,
    orderId: String?
) {
    TagManager.game().business(
        currencyCode,
        price,
        type,
        sku,
        from ?: "",
        signedData,
        signature
    ).tag()
    TagManager.loca().event("IAP")
        .attribute("From", from)
        .attribute("InAppId", sku)
        .attribute("Type", type)
        .tag()


    Adjust.trackEvent(
        AdjustEvent("ADJUST_PURCHASE_EVENT_TOKEN").apply {
            setRevenue(price.toDouble() / 100.0, currencyCode)
            if (orderId != null) {
                setOrderId(orderId)
                addCallbackParameter("orderId", orderId)
            }
        }
    )
}

private fun sendBusinessEvent(
    currency: String,
    amount: Int,
    type: String,
    id: String,
    from: String?
) {
    TagManager.game()
        .business(
            currency, amount,
            type,
            id,
            from ?: ""
        )
        .tag()
}

private fun sendProgression(
    status: GAProgressionStatus,
    name1: String,
    name2: String? = null,
    name3: String? = null,
    value: Double? = null
) {
    TagManager.game()
        .progression(status, name1, name2, name3, value)
        .tag()
}

/**
 * Identifiers are spread into the design event in order; for example ["Joker", "Try", "Compass"]
 * becomes a three-part event id.
 */
fun sendDesignEvent(identifiers: Array<String>, value: Double? = null) {
    TagManager.game()
        .design(*identifiers, eventValue = value)
        .tag()
}

private fun describeFigure(figure: Figure): String {
    // Produces text such as "Id 7 / polygons a, b", listing the polygon ids of all zones in zone
    // order.
    return """Id ${figure.id} / polygons ${figure.zones.flatMap { it.polygons }.joinToString { it.idSvg }}"""
}

/**
 * Example result: "Coordinates 10 / 20 with scale 1.0 and degrees 45 on unknown area from dice
 * suggestion".
 */
private fun buildPinDescription(pin: Pin) = buildString {
    append("Coordinates ${pin.x} / ${pin.y}")
    append(" with scale ${pin.scale}")
    append(" and degrees ${pin.degrees}")
    val areaId = pin.areaId
    if (areaId.isNullOrBlank()) {
        append(" on unknown area")
    } else {
        append(" on area ${pin.areaId}")
    }
    if (pin.isFromDice) {
        append(" from dice suggestion")
    }
}

fun String.currencyOf(): String {
    // Coins is checked before pins. Any id matching neither check is reported as "premium".
    return if (CurrencyKinds.isCoins(this)) "coins"
        else if (CurrencyKinds.isPins(this)) "pins" else "premium"
}

/**
 * Only stages the values in the caller's editor; the caller applies them, which lets saving share
 * an edit session.
 */
private fun saveLevelInfo(editor: SharedPreferences.Editor, key: String, levelInfo: LevelInfo) {
    editor.run {
        putInt("${key}_levelNumber", levelInfo.levelNumber)
        putBoolean("${key}_challenge", levelInfo.challenge)
        putInt("${key}_coinsSpent", levelInfo.coinsSpent)
        putInt("${key}_diceUsed", levelInfo.diceUsed)
        putInt("${key}_compassUsed", levelInfo.compassUsed)
        putLong("${key}_timeSpent", levelInfo.timeSpent)
    }
}

/**
 * The debug host is set before GameAnalytics is registered. The two string arrays list the
 * resource currencies and item types that the resource events use, and the single dimension list
 * allows "Yes" or "No".
 */
fun Application.init() {
    loggingAdress?.apply {
        TagManager.setDebugServerHost(this)
    }

    TagManager.addGameAnalytics(
        this,
        getString(R.string.game_analytics_key),
        getString(R.string.game_analytics_secret_key),
        "3.2.9",
        arrayOf("Coins", "Pins"),
        arrayOf("Joker", "Play", "Reward", "Purchase", "Reload"),
        arrayOf(
            arrayOf("Yes", "No")
        ),
        true
    )

    Localytics.autoIntegrate(this)
    // Dimensions are re-sent whenever the whole process moves to the foreground or the background,
    // not for each activity.
    ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            this@init.sendLevelDimensions()
        }

        override fun onStop(owner: LifecycleOwner) {
            this@init.sendLevelDimensions()
        }
    })

    Adjust.onCreate(AdjustConfig(this, getString(R.string.adjust_id), AdjustConfig.ENVIRONMENT_PRODUCTION))
    // Adjust is told about every activity resume and pause, which is how it tracks sessions.
    registerActivityLifecycleCallbacks(object : DefaultLifecycleCallbacksAdapter() {
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }
    })
}

private fun Context.getAnalyticsPrefs() =
    getSharedPreferences("analytics", Context.MODE_PRIVATE)

// Trims the log table down to its last lines before adding the new one
private fun queueLogLine(context: Context, line: String) {
    LoggingDatabase.get(context).apply {
        loggingDao().apply {
            // For example, a count of 1005 deletes 5 old lines and then inserts the new one,
            // leaving 1001 rows until the next call trims again.
            val maxLinesCount = 1000
            getCount()
                .flatMapCompletable {
                    if (it > maxLinesCount) {
                        Completable.fromAction {
                            deleteOverflow(it - maxLinesCount)
                        }
                    } else {
                        Completable.complete()
                    }
                }
                .andThen(
                    Completable.fromAction {
                        insert(Line(line = line))
                    }
                )
                .subscribeOn(Schedulers.io())
                .subscribe()
        }
    }
}

private fun readLevelInfo(analyticsPrefs: SharedPreferences, key: String): LevelInfo? {
    // The levelNumber key marks whether a record exists. Without it, null is returned rather than
    // a record of default values.
    if (!analyticsPrefs.contains("${key}_levelNumber")) {
        return null
    }
    return with(analyticsPrefs) {
        LevelInfo(
            getInt("${key}_levelNumber", 0),
            getBoolean("${key}_challenge", false),
            getInt("${key}_coinsSpent", 0),
            getInt("${key}_diceUsed", 0),
            getInt("${key}_compassUsed", 0),
            getLong("${key}_timeSpent", 0)
        )
    }
}

private fun flushPendingPins() {
    synchronized(pinLock) {
        // With 4 pending drops this sends a Pins resource of -4 and resets the counter to 0 in the
        // same locked step.
        if (pendingPinCount.get() > 0) sendResource(
            "Play", "Pins", "Play", -pendingPinCount.getAndSet(0)
        )
    }
}
