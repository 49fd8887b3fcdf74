/*
 * Names one polygon of a zone by a numeric id and an id string, the latter being the text Zone
 * shows as a fallback name. It can be read from JSON with keys "i" and "ip", and passed between
 * screens as a Parcelable carrying only these two fields.
 */
package com.lorrolio.degrees.app.model.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Polygon implements Parcelable {

	private int id;
	private String idSvg;
	
	public Polygon(int id, String idSvg) {
		super();
		this.id = id;
		this.idSvg = idSvg;
	}
	/**
	 * The id stays 0 here; Zone uses this form when building polygons from a list of id strings.
	 */
	public Polygon(String idSvg) {
		super();
		this.idSvg = idSvg;
	}
	
	/**
	 * Missing keys leave id 0 and idSvg empty; the result is null only if reading a present key
	 * throws.
	 */
	public static Polygon parse(JSONObject jsonObj) {
		Polygon polygon = null;
		int id = 0;
		String idSvg = "";

		try {
			if(jsonObj.has("i")) {
				id = jsonObj.getInt("i");
			}
			if(jsonObj.has("ip")) {
				idSvg = jsonObj.getString("ip");
			}
			polygon = new Polygon(id, idSvg);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return polygon;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIdSvg() {
		return idSvg;
	}
	public void setIdSvg(String idSvg) {
		this.idSvg = idSvg;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Polygon createFromParcel(Parcel in) {
			return new Polygon(in);
		}
		public Object[] newArray(int size) {
			return null;
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(idSvg);		
	}

	/**
	 * Reads id then idSvg, the same order writeToParcel uses.
	 */
	public void getFromParcel(Parcel in) {
		this.setId(in.readInt());
		this.setIdSvg(in.readString());
	}

	public Polygon(Parcel in) {
		this.getFromParcel(in);
	}
}
