/*
 * Robolectric tests that each exercise one job of com.gardenor.util through its public entry point
 * and check the result on real Android objects. Several tests clear ShadowLog first, so a log
 * check sees only the messages from the call under test. The image test runs with native graphics
 * so bitmaps are really encoded and decoded. The leak test uses reflection on an AppCompat class
 * to build the state the leak delegate then clears.
 */
package com.gardenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.gardenor.util.application.ShortcutsUtil;
import com.gardenor.util.collection.weak.WeakCollection;
import com.gardenor.util.math.FlagUtil;
import com.gardenor.util.memory.LeakDelegate;
import com.gardenor.util.parcel.BundleUtil;
import com.gardenor.util.parcel.ParcelUtil;
import com.gardenor.util.primitives.ReflectionUtil;
import com.gardenor.util.resource.ImageUtil;
import com.gardenor.util.view.BlockableViewPager;
import com.gardenor.util.view.ThemingUtil;
import com.gardenor.util.view.font.FontTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

/** The jobs of com.gardenor.util, each through its public entry point. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fontViewsReadTheirXmlAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.customTypeface, "fonts/missing.ttf")
                .addAttribute(R.attr.underlined, "true")
                .build();
        // Cleared before the view is built, so the FontDelegate check below sees only what this
        // construction logs.
        ShadowLog.clear();
        FontTextView view = new FontTextView(new ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat), attrs);
        view.setText("Hello");
        assertTrue(view.isUnderlined());
        // The underline applies to text set after construction: one span covers all five
        // characters of "Hello".
        assertEquals(1, ((Spanned) view.getText()).getSpans(0, 5, UnderlineSpan.class).length);
        // the typeface asked for is looked up in the assets (this build has none): the miss is reported
        assertFalse(ShadowLog.getLogsForTag("FontDelegate").isEmpty());

        BlockableViewPager pager = new BlockableViewPager(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.blocked, "true").build());
        assertTrue(pager.isPagingBlocked());
    }

    @Test
    public void weakCollectionDropsCollectedElements() throws Exception {
        WeakCollection<Object> collection = new WeakCollection<>();
        Object kept = new Object();
        collection.add(kept);
        // The helper holds the only strong reference to its object in its own frame. Once it
        // returns, only the probe and the collection's entry point to that object.
        WeakReference<Object> probe = addUnreferenced(collection);
        assertEquals(2, collection.size());
        // Garbage collection is requested up to 50 times, 20 ms apart, and the loop stops as soon
        // as the probe is cleared.
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertEquals(1, collection.size());
        assertSame(kept, collection.iterator().next());
    }

    private static WeakReference<Object> addUnreferenced(WeakCollection<Object> collection) {
        Object dropped = new Object();
        collection.add(dropped);
        return new WeakReference<>(dropped);
    }

    /**
     * Native graphics mode makes Robolectric really compress and decode pixels, which the size and
     * colour checks depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesAreDecodedResizedAndTurnedUpright() throws Exception {
        // 40x20, left half red, right half blue, taken with the camera turned by 90 degrees
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        // Columns 0 to 19 become red, so the left half is red and the right half stays blue.
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) source.setPixel(x, y, Color.RED);
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps colours close to pure, but JPEG is still lossy, which is why the
            // checks below use > 200 thresholds instead of exact colours.
            source.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
        // The orientation tag is written after the image, and saveAttributes rewrites the file to
        // include it.
        exif.saveAttributes();

        // The result is exactly the requested 10 by 5, a quarter of the stored 40 by 20.
        Bitmap scaled = ImageUtil.decodeExactScaledBitmap(file.getPath(), 10, 5);
        assertEquals(10, scaled.getWidth());
        assertEquals(5, scaled.getHeight());

        ShadowEnvironment.setExternalStorageState(app.getExternalCacheDir(), Environment.MEDIA_MOUNTED);
        Bundle bundle = new Bundle();
        // A max size of 20 caps the longer side, so 40 by 20 becomes 20 by 10 before the quarter
        // turn swaps the sides.
        bundle.putInt(ImageUtil.EXTRA_MAX_SIZE, 20);
        bundle.putString(ImageUtil.EXTRA_COMPRESS_FORMAT, Bitmap.CompressFormat.PNG.name());
        File result = ImageUtil.postProcessImage(app, file, bundle);
        Bitmap upright = BitmapFactory.decodeFile(result.getPath());
        // halved and turned a quarter clockwise: 10 wide, 20 high, the red half on top
        assertEquals(10, upright.getWidth());
        assertEquals(20, upright.getHeight());
        // Rows 2 and 17 lie well inside the top and bottom halves, away from the rows where the
        // two colours meet.
        assertTrue(Color.red(upright.getPixel(5, 2)) > 200);
        assertTrue(Color.blue(upright.getPixel(5, 17)) > 200);
    }

    @Test
    public void sparseArraysGoThroughBundlesAndParcels() {
        SparseIntArray scores = new SparseIntArray();
        scores.put(3, 30);
        scores.put(7, 70);
        Bundle bundle = new Bundle();
        BundleUtil.putSparseArray(bundle, "scores", scores);
        SparseIntArray fromBundle = BundleUtil.getSparseIntArray(bundle, "scores");
        assertEquals(70, fromBundle.get(7));

        Parcel parcel = Parcel.obtain();
        ParcelUtil.writeSparseArray(parcel, scores);
        // Rewinds to the start; without this the read would begin after the written data.
        parcel.setDataPosition(0);
        SparseIntArray fromParcel = ParcelUtil.readSparseIntArray(parcel);
        parcel.recycle();
        assertEquals(2, fromParcel.size());
        assertEquals(30, fromParcel.get(3));

        ShadowLog.clear();
        BundleUtil.printInLogcat(bundle, "bundle");
        // The tag passed to printInLogcat is the log tag used, so its output is found under
        // "bundle".
        assertFalse(ShadowLog.getLogsForTag("bundle").isEmpty());
    }

    @Test
    public void leakDelegateClearsTheShareHistoryListenerThroughReflection() throws Exception {
        // a share history model holding a listener, set up by plain reflection
        Class<?> modelClass = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
        Method get = modelClass.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, app, "share_history.xml");
        Class<?> listenerClass = Class.forName("androidx.appcompat.widget.ActivityChooserModel$OnChooseActivityListener");
        // A dynamic proxy implements the listener interface and answers false to every call.
        Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (p, m, a) -> false);
        Method set = modelClass.getDeclaredMethod("setOnChooseActivityListener", listenerClass);
        set.setAccessible(true);
        set.invoke(model, listener);
        // ReflectionUtil finds the fields, methods and nested classes LeakUtil works with
        assertSame(listenerClass, ReflectionUtil.getSubclass(modelClass, "OnChooseActivityListener"));
        Field field = ReflectionUtil.getField(modelClass, "mActivityChoserModelPolicy");
        // Reading the listener back from the policy field confirms it was set before the delegate
        // is installed.
        assertSame(listener, field.get(model));

        LeakDelegate.installOnApplication(app, Collections.singleton("android.app"));
        // The field is checked only after an activity has gone through its lifecycle to destroy,
        // with the delegate already installed.
        Robolectric.buildActivity(Activity.class).setup().destroy();
        assertNull(field.get(model));
    }

    @Test
    public void themingColorsTheScreenAndFixesContrast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are the off, on, foreground and background colours, in that order, as the
        // getters checked below show.
        ThemingUtil.ThemingInfo info = ThemingUtil.ThemingInfo.parse("#808080", "#000000", "#ffffff", "#102030");
        LinearLayout layout = new LinearLayout(activity);
        TextView label = new TextView(activity);
        layout.addView(label);
        ThemingUtil.colorViews(info, Color.GRAY, Color.GRAY, layout);
        ThemingUtil.colorStatusBar(activity.getWindow(), info, Color.GRAY);
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        // The status bar gets a darker shade of the background: the channels 0x10, 0x20 and 0x30
        // become 0x0c, 0x19 and 0x26.
        assertEquals(Color.rgb(0x0c, 0x19, 0x26), activity.getWindow().getStatusBarColor());

        // white text on an almost white background is replaced by a readable color
        ThemingUtil.ThemingInfo pale = ThemingUtil.ThemingInfo.parse("#ffffff", "#ffffff", "#ffffff", "#fafafa");
        // White on #fafafa fails the check, and calling it with true also replaces the foreground.
        assertFalse(pale.checkContrast(true));
        // OR-ing in full alpha compares only the RGB part, so the alpha of the replacement colour
        // does not matter.
        assertEquals(Color.BLACK, pale.getForegroundColor().intValue() | 0xff000000);
        assertTrue(pale.checkContrast(false));

        // a color that can't be parsed is left unset, the others are kept
        ThemingUtil.ThemingInfo partial = ThemingUtil.ThemingInfo.parse("nope", null, "#ffffff", "ff102030");
        assertNull(partial.getColorOff());
        assertNull(partial.getColorOn());
        // The background parses even without a leading #: ff102030 is read as the opaque
        // 0xff102030.
        assertEquals(0xff102030, partial.getBackgroundColor().intValue());
    }

    @Test
    public void shortcutsAreAddedWithAFallbackTitle() {
        ShortcutsUtil.addDynamicShortcuts(app, Uri.parse("app://level/3"), android.R.drawable.star_on, null);
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        // A null title falls back to the no_title string, as an empty title does in KutilTest.
        assertEquals(app.getString(R.string.no_title), shortcuts.get(0).getShortLabel().toString());
        assertTrue(ShortcutsUtil.isAppOpenedByShortcut(shortcuts.get(0).getIntent()));
    }

    @Test
    public void flagsAreAddedRemovedAndToggled() {
        // Adding ORs the flags in and removing clears them, so these two lines undo each other.
        assertEquals(0b0111, FlagUtil.addFlags(0b0001, 0b0010, 0b0100));
        assertEquals(0b0001, FlagUtil.removeFlags(0b0111, 0b0010, 0b0100));
        // Toggling flips each given bit: 0b0011 with 0b0001 and 0b0100 gives 0b0110, clearing bit
        // 0 and setting bit 2.
        assertEquals(0b0110, FlagUtil.toggleFlags(0b0011, 0b0001, 0b0100));
    }
}
