package com.lorrolio.degrees.app.database;

/**
 * Package-private holder for one localizationThemeTable row; LocalizationThemeDB reads both ids
 * through the getters. The setters change the fields in place, so a change made before insertion
 * is what gets written.
 */
class LocalizationTheme {
    //** Fields
    private int idLocalization;
    private int idTheme;

    /**
     * Constructor
     * @param idLocalization Localization Id
     * @param idTheme Theme Id
     */
    public LocalizationTheme(int idLocalization, int idTheme){
        this.idLocalization = idLocalization;
        this.idTheme = idTheme;
    }

    //** Getter et Setter
    /**
     * Getter of the Localization Id
     * @return integer the Localization Id
     */
    public int getIdLocalization() {
        return idLocalization;
    }
    /**
     * Setter of the Localization Id
     * @param idLocalization the new Localization Id
     */
    public void setIdLocalization(int idLocalization) {
        this.idLocalization = idLocalization;
    }
    /**
     * Getter of the Theme Id
     * @return integer the Theme Id
     */
    public int getIdTheme() {
        return idTheme;
    }
    /**
     * Setter of the Theme Id
     * @param idTheme the new Theme Id
     */
    public void setIdTheme(int idTheme) {
        this.idTheme = idTheme;
    }

}
