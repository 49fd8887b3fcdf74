/*
 * Stand-in for svg-android's SVGParser (com.larvalabs.svgandroid): hands the parsing on to the
 * served com.caverock:androidsvg. A document that does not parse is reported as an IOException.
 */
package com.larvalabs.svgandroid;

import android.content.res.AssetManager;

import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SVGParser {

    public static SVG getSVGFromAsset(AssetManager assetManager, String path) throws IOException {
        InputStream inputStream = assetManager.open(path);
        try {
            return getSVGFromInputStream(inputStream);
        } finally {
            inputStream.close();
        }
    }

    public static SVG getSVGFromInputStream(InputStream inputStream) throws IOException {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromInputStream(inputStream));
        } catch (SVGParseException e) {
            throw new IOException(e);
        }
    }
}
