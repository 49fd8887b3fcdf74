/*
 * Robolectric tests that drive TagManager's builders and check what each analytics tool receives.
 * Most checks read the messages logged under the tool's name through ShadowLog. Google Analytics
 * hits are caught by a logging hook, and the debug path is checked by a local HTTP server that
 * receives the posted JSON. TagManager.DEBUG is global state, so it is reset after each test.
 */
package com.gardenor.analytics

import android.app.Activity
import android.app.Application
import com.gameanalytics.sdk.state.GAState
import com.gardenor.analytics.ga.event.GAEventTag
import com.gardenor.analytics.loca.purchase.LocaPurchaseTag
import com.gardenor.analytics.logging.Logging
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/** Tags go from TagManager to each analytics tool (stand-ins for all but Google Analytics). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TagManagerTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test, so a debug flag turned on in one test cannot send hits during the
     * next.
     */
    @After
    fun debugOff() {
        TagManager.DEBUG = false
    }

    private fun sent(tool: String) = ShadowLog.getLogsForTag(tool).map { it.msg }

    @Test
    fun gameAnalyticsStartsWithTheFirstActivityAndLeavesSessionsToTheApp() {
        TagManager.addGameAnalytics(app, "key", "secret", "1.0", arrayOf("coins"), arrayOf("pins"),
            manualSessionHandling = true)
        TagManager.game().design("tutorial", "done").tag()
        // Until an activity has been set up, the event is not sent and a single "Event dropped"
        // line is logged instead.
        assertTrue(sent("GameAnalytics").single().startsWith("Event dropped"))

        Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(GAState.isInitialized())
        // With manual session handling, the first activity initialises the SDK but leaves the
        // session unstarted.
        assertFalse(GAState.sessionIsStarted())
        TagManager.game().design("tutorial", "done").tag()
        TagManager.game().resource("pins", "coins", "pack", -5).tag()
        // drop(1) skips the earlier dropped-event line. resource("pins", "coins", "pack", -5) is
        // logged as a Sink of 5, with the second argument (coins) placed before the first (pins).
        assertEquals(listOf("design tutorial:done", "resource Sink:coins:5:pins:pack"), sent("GameAnalytics").drop(1))
    }

    @Test
    fun kruxAndLocalyticsReceiveTheirEvents() {
        TagManager.addKruxId(app, "config")
        assertEquals("", TagManager.krux().segments)
        TagManager.krux().event("uid").attribute("level", 3).attributeStringArray("tags", arrayListOf("a", "b")).tag()
        // The string list is joined with commas inside the attribute map.
        assertEquals(listOf("event uid {level=3, tags=a,b}"), sent("Krux"))

        TagManager.addLocalytics(app)
        TagManager.loca().event("CMP").attribute("Completed", "Full Consent").attribute("Level", 3).tag()
        LocaPurchaseTag.LocaPurchaseTagBuilder("Pins", "pins_10", "pack", 199).tag()
        // Attributes keep the order they were added in. The purchase tag is tagged straight from
        // its builder, without TagManager.loca(), and logs its four fields joined by colons plus
        // an empty attribute map.
        assertEquals(listOf("CMP {Completed=Full Consent, Level=3}", "Item Purchased Pins:pins_10:pack:199 {}"),
            sent("Localytics"))
    }

    @Test
    fun googleAnalyticsHitsReachTheAnalyticsLog() {
        val lines = mutableListOf<String>()
        TagManager.setAnalyticsLogging { lines += it }
        TagManager.addGATrackerId(app, "UA-1-1")
        GAEventTag.GAEventTagBuilder(null, "video", "play").label("intro").value(30).customDimens(1, "fr").tag()
        assertEquals(listOf("event video|play|intro|30 dim1=fr"), lines)
    }

    @Test
    fun debugHitsArePostedAsJsonToTheLogServer() {
        // the manifest declares the provider that sets the default host and the app info up
        val provider = app.packageManager.resolveContentProvider("com.lorrolio.degrees.app.logginginitprovider", 0)!!
        assertEquals(LoggingInitProvider::class.java.name, provider.name)
        Robolectric.setupContentProvider(LoggingInitProvider::class.java)
        assertEquals(app.getString(R.string.analytics_logging_address_server), Logging.getHost())
        val bodies = ArrayBlockingQueue<String>(1)
        // Port 0 lets the system pick a free port. The handler keeps the first request body and
        // answers 204 with no body, which is what the length -1 means.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            bodies.offer(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
        try {
            TagManager.setDebugServerHost("http://127.0.0.1:${server.address.port}/")
            TagManager.DEBUG = true
            TagManager.loca().event("GameWon").attribute("Level", 7).tag()
            // The post is asynchronous, so the test waits up to ten seconds, and a null from poll
            // fails the test through !!. The integer attribute 7 arrives as the string "7".
            val hit = JSONObject(bodies.poll(10, TimeUnit.SECONDS)!!)
            assertEquals("Loca", hit.getString("type"))
            val message = hit.getJSONObject("message")
            assertEquals("GameWon", message.getString("label"))
            assertEquals("7", message.getJSONArray("attributes").getJSONObject(0).getString("value"))
        } finally {
            server.stop(0)
        }
    }
}
