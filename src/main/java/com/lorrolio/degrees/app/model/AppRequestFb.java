/*
 * Holds one app request from a Facebook friend and lets it move between Android components as a
 * Parcelable. The four strings come from the constructor, while the checked flag starts false and
 * changes only through setChecked, yet it is still written to the Parcel. writeToParcel and the
 * private Parcel constructor must keep the same field order, and CREATOR is what the platform uses
 * to rebuild single instances and arrays.
 */
package com.lorrolio.degrees.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Facebook app request received by the player: a friend gives pins ("send") or asks for some
 * ("askfor"). Two requests are the same when their ids are.
 */
public class AppRequestFb implements Parcelable {

    private String id;
    private String fromId;
    private String fromName;
    private String actionType;
    /**
     * A selection mark that is left out of equals and hashCode, so two copies of one request with
     * different marks still compare equal.
     */
    private boolean checked;

    public AppRequestFb(String id, String fromId, String fromName, String actionType) {
        this.id = id;
        this.fromId = fromId;
        this.fromName = fromName;
        this.actionType = actionType;
    }

    private AppRequestFb(Parcel in) {
        id = in.readString();
        fromId = in.readString();
        fromName = in.readString();
        actionType = in.readString();
        checked = in.readInt() == 1;
    }

    public String getId() {
        return id;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public String getActionType() {
        return actionType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppRequestFb && id.equals(((AppRequestFb) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(fromId);
        dest.writeString(fromName);
        dest.writeString(actionType);
        // The flag is written as an int, 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(checked ? 1 : 0);
    }

    public static final Parcelable.Creator<AppRequestFb> CREATOR = new Parcelable.Creator<AppRequestFb>() {
        public AppRequestFb createFromParcel(Parcel in) {
            return new AppRequestFb(in);
        }

        public AppRequestFb[] newArray(int size) {
            return new AppRequestFb[size];
        }
    };
}
