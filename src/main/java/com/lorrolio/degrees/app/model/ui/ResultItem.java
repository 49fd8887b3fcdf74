/*
 * Pairs a figure and pin with a solo challenge id, lazily loads the figure's saved thumbnail from
 * disk, and flags whether its animation has run.
 */
package com.lorrolio.degrees.app.model.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.utils.Utils;

public class ResultItem {

    private Figure figure;
    private Pin pin;
    private boolean animDone;
    private int idSoloChallenge;
    private Bitmap thumb;

    public ResultItem(Figure figure, Pin pin, int idSoloChallenge) {
        this.figure = figure;
        this.pin = pin;
        this.idSoloChallenge = idSoloChallenge;
    }

    public Bitmap getThumb() {
        // Decoded on the first call and cached; if decoding yields null, the next call tries
        // again. RGB_565 uses 2 bytes per pixel and drops alpha. For challenge 3 and figure 17 the
        // file is challenge_solo_3_17.png, resolved through Utils.getFilePath.
        if (thumb == null) {
            BitmapFactory.Options bitmapLoadingOptions = new BitmapFactory.Options();
            bitmapLoadingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            thumb = BitmapFactory.decodeFile(
                    Utils.getFilePath(String.format("challenge_solo_%d_%d.png", idSoloChallenge, figure.getId())),
                    bitmapLoadingOptions
            );
        }

        return thumb;
    }

    public Figure getFigure() {
        return figure;
    }

    public Pin getPin() {
        return pin;
    }

    public boolean isAnimDone() {
        return animDone;
    }

    public void setAnimDone(boolean animDone) {
        this.animDone = animDone;
    }

}
