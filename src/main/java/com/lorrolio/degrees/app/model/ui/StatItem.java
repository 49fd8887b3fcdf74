package com.lorrolio.degrees.app.model.ui;

/**
 * One row of the statistics screen: an icon, a label and its value, on a coloured background.
 */
public class StatItem {

    private int idIcon;
    private String label;
    private String value;
    private int idBackground;

    public StatItem(int idIcon, String label, String value, int idBackground) {
        this.idIcon = idIcon;
        this.label = label;
        this.value = value;
        this.idBackground = idBackground;
    }

    public int getIdIcon() {
        return idIcon;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIdBackground() {
        return idBackground;
    }
}
