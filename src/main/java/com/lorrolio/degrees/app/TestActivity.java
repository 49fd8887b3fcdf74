/*
 * Test screen that steps through the SVG files in the assets "svg" folder, parsing each off the
 * main thread and showing it in a GameView. After the first layout pass it measures the area below
 * the title; showFigure then cancels any running load, frees the previous native proxy and starts
 * a new ShowSVGAsynchTask. The task builds a PictureDrawable and a native proxy from the file path
 * and intrinsic size, and onPostExecute adds the drawable and toasts the load time.
 */
package com.lorrolio.degrees.app;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.lorrolio.degrees.app.customview.GameView;
import com.lorrolio.degrees.app.utils.Chrono;
import com.lorrolio.degrees.app.utils.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class TestActivity extends Activity implements ViewTreeObserver.OnGlobalLayoutListener {
    protected static final String TAG = "TestActivity";
    // screen
    protected int widthScreen, heightScreen;
    protected int svgWidthAvailable, svgHeightAvailable;
    protected int initSvgPositionX, initSvgPositionY;

    /**
     * Native handle returned by the initDegreesProxy native method; 0 means no proxy exists.
     */
    protected long pointerDegreesProxy = 0;

    private View rootView;
    private TextView titleTextView;
    private ProgressBar progressBar;
    private GameView gameView;
    private PictureDrawable figureDrawable;

    private ShowSVGAsynchTask showSVGAsynchTask;

    private AssetManager am;
    private String files[];
    /**
     * Index of the shown file in files, kept between 0 and files.length - 1 by the navigation
     * handlers.
     */
    private int indexFile = 0;

    static {
        // Loads the native library behind the two native methods, once when the class is
        // initialized.
        System.loadLibrary("ninetyfourdegreeslib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listAssetFiles();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        widthScreen = displaymetrics.widthPixels;
        heightScreen = displaymetrics.heightPixels;

        setContentView(R.layout.activity_test_svg);

        rootView = findViewById(R.id.rootView);
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        gameView = (GameView) findViewById(R.id.gameView);

        updateTitle();

    }

    @Override
    public void onGlobalLayout() {
        // Child positions are known only after layout, so the space below the title is computed
        // here: a 1920-pixel screen with the title bottom at 200 leaves 1720 pixels of height.
        svgHeightAvailable = heightScreen - titleTextView.getBottom();
        svgWidthAvailable = widthScreen;
        initSvgPositionX = 0;
        initSvgPositionY = titleTextView.getBottom();

        // Removed so the measurement and first showFigure happen once; the removal method was
        // renamed in API 16, hence the version check.
        ViewTreeObserver obs = rootView.getViewTreeObserver();
        if (Build.VERSION.SDK_INT >= 16) {
            obs.removeOnGlobalLayoutListener(this);
        } else {
            obs.removeGlobalOnLayoutListener(this);
        }

        showFigure();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showSVGAsynchTask != null) {
            showSVGAsynchTask.cancel(true);
        }
        deleteDegreesProxy();
    }

    public void showFigure() {
        gameView.removeAllViews();

        progressBar.setVisibility(View.VISIBLE);

        // Cancelling before deleteDegreesProxy matters: the task checks isCancelled inside the
        // same lock, so a task reaching the lock after the delete creates no proxy, and one
        // already inside finishes before the delete frees its proxy.
        if (showSVGAsynchTask != null) {
            showSVGAsynchTask.cancel(true);
        }
        deleteDegreesProxy();

        showSVGAsynchTask = new ShowSVGAsynchTask();
        showSVGAsynchTask.execute();
    }

    private class ShowSVGAsynchTask extends AsyncTask<Void, Void, Void> {
        Chrono chrono;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            chrono = new Chrono();
            chrono.start();
        }

        @Override
        protected Void doInBackground(Void... args) {

            // INIT DRAWABLE
            try {
                SVG svg;
                // .svgz assets are gzip-compressed and decompressed before parsing; other files
                // are parsed straight from the asset manager.
                if (files[indexFile].endsWith("svgz")) {
                    InputStream is = getAssets().open("svg/" + files[indexFile]);
                    try {
                        GZIPInputStream gzipInputStream = new GZIPInputStream(is);
                        try {
                            svg = SVGParser.getSVGFromInputStream(gzipInputStream);
                        } finally {
                            gzipInputStream.close();
                        }
                    } finally {
                        is.close();
                    }
                } else {
                    svg = SVGParser.getSVGFromAsset(am, "svg/" + files[indexFile]);
                }
                // A cancelled task still finishes parsing but builds no drawable and no proxy.
                if (!isCancelled()) {
                    figureDrawable = svg.createPictureDrawable();

                    synchronized (TestActivity.this) {
                        if (!isCancelled()) {
                            initDegreesProxy("svg/" + files[indexFile], figureDrawable.getIntrinsicWidth(), figureDrawable.getIntrinsicHeight());
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask skips this for cancelled tasks, so a superseded load never adds its
            // figure.
            progressBar.setVisibility(View.GONE);
            gameView.addSvg(figureDrawable, svgWidthAvailable, svgHeightAvailable, initSvgPositionX, initSvgPositionY);

            chrono.stop();
            Toast.makeText(TestActivity.this, chrono.printMilliSec(), Toast.LENGTH_SHORT).show();

        }
    }

    private void listAssetFiles() {
        am = getAssets();

        try {
            // Only file names are returned, which is why loads prepend "svg/".
            files = am.list("svg");
            for (int i = 0; i < files.length; i++) {
                MyLog.d(TAG, files[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    private void updateTitle() {
        // Shows a 1-based position, for example "2/5 - name.svg" for index 1 of five files.
        titleTextView.setText(indexFile + 1 + "/" + files.length + " - " + files[indexFile]);
    }

    public void previewSVGOnClick(View v) {
        if (indexFile == 0) {
            Toast.makeText(TestActivity.this, "DEBUT", Toast.LENGTH_SHORT).show();
        } else {
            indexFile--;
            updateTitle();
            showFigure();
        }
    }

    public void nextSVGOnClick(View v) {
        if (indexFile == files.length - 1) {
            Toast.makeText(TestActivity.this, "FIN", Toast.LENGTH_SHORT).show();
        } else {
            indexFile++;
            updateTitle();
            showFigure();
        }
    }

    /**
     * Creates a proxy only when none is held; otherwise the old handle is kept and a warning
     * logged, so deleteDegreesProxy must run first.
     */
    protected void initDegreesProxy(String pathSvgFile, double width, double height) {
        if (pointerDegreesProxy == 0) {
            pointerDegreesProxy = initDegreesProxy(pathSvgFile, width, height, am);
            MyLog.i(TAG, "[CREATE] --> " + pointerDegreesProxy);
        } else {
            MyLog.w(TAG, "[WARNING] delete old pointer (" + pointerDegreesProxy + ") before create a new one. It may be normal !");
        }
    }

    /**
     * Synchronized on the activity, the lock the background task holds around creation, so a
     * delete cannot overlap a create; resetting to 0 lets the next load create a proxy.
     */
    protected synchronized void deleteDegreesProxy() {
        if (pointerDegreesProxy != 0) {
            MyLog.i(TAG, "[DELETE] --> " + pointerDegreesProxy);
            deleteDegreesProxy(pointerDegreesProxy);
            pointerDegreesProxy = 0;
        }


    }

    protected native long initDegreesProxy(String pathSvgFile, double width, double height, AssetManager am);

    protected native void deleteDegreesProxy(long pointerDegreesProxy);

}
