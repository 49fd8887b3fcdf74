/*
 * Stand-in for svg-android's SVG (com.larvalabs.svgandroid), which no registry serves in the form
 * the app calls. The parsed document is the served com.caverock:androidsvg one; it also draws it.
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

public class SVG {

    private final com.caverock.androidsvg.SVG document;

    SVG(com.caverock.androidsvg.SVG document) {
        this.document = document;
    }

    /**
     * The whole figure recorded once into a picture. Its intrinsic size is the document's width
     * and height, or its viewBox's when the root element gives no absolute size.
     */
    public PictureDrawable createPictureDrawable() {
        float width = document.getDocumentWidth();
        float height = document.getDocumentHeight();
        RectF viewBox = document.getDocumentViewBox();
        if ((width <= 0 || height <= 0) && viewBox != null) {
            width = viewBox.width();
            height = viewBox.height();
        }
        Picture picture = width > 0 && height > 0
                ? document.renderToPicture((int) Math.ceil(width), (int) Math.ceil(height))
                : document.renderToPicture();
        return new PictureDrawable(picture);
    }
}
