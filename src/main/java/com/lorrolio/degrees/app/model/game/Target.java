package com.lorrolio.degrees.app.model.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The target the player drops on the figure before validating it as a pin. Coordinates are
 * SVG-local at the scale the target was dropped with, stored as short-key JSON and as a Parcel.
 */
public class Target implements Parcelable {

	// x, y coordinate were the target is
	private float x, y;
	// Scale of the figure when the target was dropped
	private float scale;

	public Target(float x, float y, float scale) {
		super();
		this.x = x;
		this.y = y;
		this.scale = scale;
	}

	/**
	 * Keys are the ones of Pin: x, y and s. Returns null if a value has the wrong type.
	 */
	public static Target parse(JSONObject jsonObject) {
		Target target = null;
		try {
			target = new Target((float) jsonObject.getDouble("x"),
					(float) jsonObject.getDouble("y"),
					(float) jsonObject.getDouble("s"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return target;
	}

	public JSONObject toJson() {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("x", x);
			jsonObj.put("y", y);
			jsonObj.put("s", scale);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObj = null;
		}
		return jsonObj;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Target createFromParcel(Parcel in) {
			return new Target(in);
		}

		public Object[] newArray(int size) {
			return new Target[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(x);
		dest.writeFloat(y);
		dest.writeFloat(scale);
	}

	public Target(Parcel in) {
		this.x = in.readFloat();
		this.y = in.readFloat();
		this.scale = in.readFloat();
	}
}
