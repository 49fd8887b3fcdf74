/*
 * Robolectric tests that call the com.gardenor.kutil extensions the way an app does and check
 * their effect on real Android objects. The two delegated properties declared before the class
 * write into the kutil-test preferences file. The first test also opens that file directly to see
 * what was stored. Each remaining test covers one job: dynamic shortcuts, view search and bold
 * text, immersive flags, and sparse array and resource lookups.
 */
package com.gardenor.kutil

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ShortcutManager
import android.net.Uri
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.gardenor.kutil.application.StringPrefDelegate
import com.gardenor.kutil.application.addDynamicShortcuts
import com.gardenor.kutil.application.boolPref
import com.gardenor.kutil.application.openedByShortcut
import com.gardenor.kutil.collection.IntObjectPair
import com.gardenor.kutil.collection.asSequence
import com.gardenor.kutil.resource.getResourceId
import com.gardenor.kutil.screen.setImmersiveMode
import com.gardenor.kutil.screen.unsetImmersiveMode
import com.gardenor.kutil.view.findViewsByClass
import com.gardenor.kutil.view.setBoldText
import com.gardenor.util.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * An extension property available on any Context, kept under the key name in the kutil-test file.
 */
private var Context.playerName: String? by StringPrefDelegate<Context>({ this }, "kutil-test", "name")

private class SoundSwitch(context: Context) : View(context) {
    // Reads as true while the key is absent.
    var soundOn by boolPref(this, "sound", true, "kutil-test")
}

/** The jobs of com.gardenor.kutil, each through the extensions an app calls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KutilTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun preferenceDelegatesReadDefaultsAndPersistWrites() {
        val prefs = app.getSharedPreferences("kutil-test", Context.MODE_PRIVATE)
        assertNull(app.playerName)
        app.playerName = "Ada"
        assertEquals("Ada", app.playerName)
        app.playerName = null
        // Assigning null removes the key instead of storing a value.
        assertFalse(prefs.contains("name"))

        val view = SoundSwitch(app)
        assertTrue(view.soundOn)
        view.soundOn = false
        // Reading with a default of true and getting false proves the write reached the file.
        assertFalse(prefs.getBoolean("sound", true))
    }

    @Test
    fun firstShortcutGetsIdZeroAndTheFallbackTitle() {
        app.addDynamicShortcuts(Uri.parse("app://zone/2"), android.R.drawable.star_on, "")
        val shortcut = app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts.single()
        // The first dynamic shortcut gets the id "0", and an empty title falls back to the
        // no_title string.
        assertEquals("0", shortcut.id)
        assertEquals(app.getString(R.string.no_title), shortcut.shortLabel.toString())
        assertTrue(shortcut.intent!!.openedByShortcut)
    }

    @Test
    fun viewsAndTextsAreFoundAndStyled() {
        val nested = TextView(app)
        val root = LinearLayout(app).apply {
            addView(TextView(app))
            addView(FrameLayout(app).apply { addView(nested) })
        }
        val found = root.findViewsByClass<TextView>()
        // The search goes into nested groups. The TextView inside the FrameLayout counts, and the
        // LinearLayout root does not.
        assertEquals(2, found.size)
        assertTrue(nested in found)

        nested.setBoldText("Level 12 done", "12")
        val spans = (nested.text as Spanned).getSpans(0, nested.text.length, StyleSpan::class.java)
        // "Level " is six characters long, so the single bold span for "12" starts at 6.
        assertEquals(6, (nested.text as Spanned).getSpanStart(spans.single()))

        // A sub-text that isn't in the text leaves it plain
        nested.setBoldText("Level 12 done", "13")
        // The second call sets a fresh text, so the bold span from the first call does not carry
        // over.
        assertEquals(0, (nested.text as Spanned).getSpans(0, nested.text.length, StyleSpan::class.java).size)
    }

    @Test
    fun immersiveModeSetsAndClearsItsFlags() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val decor = activity.window.decorView
        activity.setImmersiveMode(true)
        val flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // Masking with the three flags ignores any other system UI bits the window may set.
        assertEquals(flags, decor.systemUiVisibility and flags)
        activity.unsetImmersiveMode()
        assertEquals(0, decor.systemUiVisibility and flags)
    }

    @Test
    fun sparseArraysAndResourceLookups() {
        val array = SparseArray<String>().apply { put(4, "b"); put(1, "a") }
        // Entries were put with key 4 and then key 1, but come out as 1 and then 4 because
        // SparseArray keeps its keys sorted.
        assertEquals(listOf(IntObjectPair(1, "a"), IntObjectPair(4, "b")), array.asSequence().toList())
        assertEquals(R.string.no_title, getResourceId(R.string::class.java, "no_title"))
        // A name that has no field in the R class gives 0.
        assertEquals(0, getResourceId(R.string::class.java, "no_such_string"))
    }
}
