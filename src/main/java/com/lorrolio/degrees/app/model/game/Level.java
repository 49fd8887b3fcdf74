/*
 * Pairs a figure with its order and an optional localization, and lets a Level travel between
 * Android components as a Parcelable, with the figure nested as its own Parcelable.
 */
package com.lorrolio.degrees.app.model.game;

import android.os.Parcel;
import android.os.Parcelable;

public class Level implements Parcelable {
    
    private int order;
    private Figure figure;
    private Localization localization;
    
    public Level(int order, Figure figure, Localization localization) {
        super();
        this.order = order;
        this.figure = figure;
        this.localization = localization;
    }
    
    public Level(int order, Figure figure) {
        super();
        this.order = order;
        this.figure = figure;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @return the figure
     */
    public Figure getFigure() {
        return figure;
    }

    /**
     * @param figure the figure to set
     */
    public void setFigure(Figure figure) {
        this.figure = figure;
    }

    /**
     * @return the localization
     */
    public Localization getLocalization() {
        return localization;
    }

    /**
     * @param localization the localization to set
     */
    public void setLocalization(Localization localization) {
        this.localization = localization;
    }
    


    // Parcelable
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        
        public Level createFromParcel(Parcel in) {
            return new Level(in);
        }
    
        public Level[] newArray(int size) {
            return null;
        }
    };  
    
    /**
     * Rebuilds a Level by reading fields back in the same order writeToParcel wrote them.
     */
    public Level(Parcel pParcel) {
        getFromParcel(pParcel);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int arg1) {
        
        // Order is written first and then figure, and getFromParcel must read them in this order.
        // The localization is not written, so a Level rebuilt from a parcel has a null
        // localization.
        out.writeInt(order);
        out.writeParcelable(figure, arg1);
    }
    
    public void getFromParcel(Parcel in) {
        this.setOrder(in.readInt());
        // Figure's class loader lets the nested parcelable be found; a null figure written above
        // comes back as null.
        this.setFigure((Figure) in.readParcelable(Figure.class.getClassLoader()));
    }

}
