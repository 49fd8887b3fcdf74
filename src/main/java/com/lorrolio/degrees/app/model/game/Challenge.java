package com.lorrolio.degrees.app.model.game;

import java.util.ArrayList;
import java.util.List;

/**
 * Figures and dropped pins are each capped at ten by addFigure and addPin.
 */
public abstract class Challenge {
    
    public static final int TIME_PER_FIGURE = 10000;
    
    public static enum ChallengeResult {
        WIN, DRAW, LOSE
    }
    
    protected int id;

    protected Localization localization;
    protected List<Figure> figures;

    protected List<Pin> pinsDropped;

    public Challenge() {
        // Extra items passed to addFigure or addPin are dropped silently.
        figures = new ArrayList<Figure>(10);
        pinsDropped = new ArrayList<Pin>(10); 
    }

    /**
     * @param pId
     * @param pLocalization
     */
    public Challenge(int pId, Localization pLocalization) {
        id = pId;
        localization = pLocalization;
        figures = new ArrayList<Figure>(10);
        pinsDropped = new ArrayList<Pin>(10);
    }

    /**
     * @param pId
     * @param pLocalization
     * @param pFigures
     */
    public Challenge(int pId, Localization pLocalization, List<Figure> pFigures) {
        id = pId;
        localization = pLocalization;
        // The list is stored, not copied. If it already holds ten or more, addFigure adds nothing.
        figures = pFigures;
        pinsDropped = new ArrayList<Pin>(10);
    }

    /**
     * @param figure
     */
    public void addFigure(Figure figure) {
        if (figures.size() < 10) {
            figures.add(figure);
        }
    }

    /**
     * @param pinDropped
     */
    public void addPin(Pin pinDropped) {
        if (pinsDropped.size() < 10) {
            pinsDropped.add(pinDropped);
        }
    }
    
    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the figures
     */
    public List<Figure> getFigures() {
        // This returns the live list, so changes made through it skip the cap of ten.
        return figures;
    }

    /**
     * @param figures
     *            the figures to set
     */
    public void setFigures(List<Figure> figures) {
        this.figures = figures;
    }

    /**
     * @return the pinsDropped
     */
    public List<Pin> getPinsDropped() {
        return pinsDropped;
    }

    /**
     * @param pinsDropped
     *            the pinsDropped to set
     */
    public void setPinsDropped(List<Pin> pinsDropped) {
        // The setters replace the lists without applying the cap.
        this.pinsDropped = pinsDropped;
    }

    /**
     * @return the localization
     */
    public Localization getLocalization() {
        return localization;
    }

    /**
     * @param localization
     *            the localization to set
     */
    public void setLocalization(Localization localization) {
        this.localization = localization;
    }

    public abstract ChallengeResult getResult();

}
