/*
 * Holds one row of a two-player result: the figure, its zone name and each player's pin. Helpers
 * build the figure's thumbnail URL and decide whether player 1 lost the row, and animDone records
 * whether the row's animation has run.
 */
package com.lorrolio.degrees.app.model.ui;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.game.Pin;

public class ResultMultiItem {

    private int position;
    /**
     * Stored separately from figure and not derived from it.
     */
    private int figureId;
    private String zoneName;
    private Figure figure;
    private Pin pinPlayer1;
    private Pin pinPlayer2;
    private boolean animDone;

    public ResultMultiItem(int position, int figureId, String zoneName, Figure figure, Pin pinPlayer1, Pin pinPlayer2) {
        this.position = position;
        this.figureId = figureId;
        this.zoneName = zoneName;
        this.figure = figure;
        this.pinPlayer1 = pinPlayer1;
        this.pinPlayer2 = pinPlayer2;
    }

    /**
     * The path takes a tablet or smartphone folder from a boolean resource, a resolution folder
     * from a string resource, then a numeric file name. getFilename must parse as an int, so 042
     * becomes 42.png, and a non-numeric name throws NumberFormatException.
     */
    public String getImageUrl() {
        String device;
        if (NFDApp.getInstance().getResources().getBoolean(R.bool.isTabletForThumbmail))
            device = "tablet";
        else
            device = "smartphone";

        return String.format(
                "https://assets.example/res/img/thumbnails/wide_figures/%s/%s/%d.png",
                device,
                NFDApp.getInstance().getString(R.string.resolution),
                Integer.valueOf(figure.getFilename())
        );
    }

    public int getFigureId() {
        return figureId;
    }

    public boolean isAnimDone() {
        return animDone;
    }

    public void setAnimDone(boolean animDone) {
        this.animDone = animDone;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Figure getFigure() {
        return figure;
    }

    public void setFigure(Figure figure) {
        this.figure = figure;
    }

    public Pin getPinPlayer1() {
        return pinPlayer1;
    }

    public void setPinPlayer1(Pin pinPlayer1) {
        this.pinPlayer1 = pinPlayer1;
    }

    public Pin getPinPlayer2() {
        return pinPlayer2;
    }

    public void setPinPlayer2(Pin pinPlayer2) {
        this.pinPlayer2 = pinPlayer2;
    }

    /**
     * Player 1 loses only when player 2 has a pin and player 1 has none or fewer degrees. Ties
     * count as not lost: 40 vs 55 gives true, 55 vs 55 gives false, and any case without player
     * 2's pin gives false.
     */
    public boolean haveLose() {
        boolean haveLose = false;
        if (pinPlayer1 != null && pinPlayer2 != null) {
            haveLose = (pinPlayer1.getDegrees() >= pinPlayer2.getDegrees()) ? false : true;
        } else if (pinPlayer1 == null && pinPlayer2 != null) {
            haveLose = true;
        } else if (pinPlayer1 != null && pinPlayer2 == null) {
        } else if (pinPlayer1 == null && pinPlayer2 == null) {
        }

        return haveLose;
    }
}
