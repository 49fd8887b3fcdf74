/*
 * Holds one dropped pin: where it sits on screen, its scale, the degrees scored, the name of the
 * target area, its rotation angle, dice-suggestion flags and answer time. A pin moves between
 * screens through the Parcelable methods, and is saved and restored as JSON through toJson and
 * parse. Both formats depend on a fixed field order or fixed short keys, and each writer must
 * match its reader. getDegreesLevel turns the raw degrees into one of the five level constants
 * declared at the top.
 */
package com.lorrolio.degrees.app.model.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrolio.degrees.app.model.GameManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Pin implements Parcelable {

  public static final int DEGREES_LVL_1 = 1;
  public static final int DEGREES_LVL_2 = 2;
  public static final int DEGREES_LVL_3 = 3;
  public static final int DEGREES_LVL_4 = 4;
  public static final int DEGREES_LVL_ULTIMATE = 5;
  
  // x, y coordinate were the pin is
	private float x, y;
	
	// Original scale of the pin
	private float scale;
	
	// Degrees which corresponds the current pin
	private int degrees;
	
	// Name of the target area which corresponds to the area target
	private String nameTargetArea;
	
	// Angle for rotation animation
	private float rotationAngle;
	
	// Whether the completed challenge was made with a dice suggestion
	private boolean isDiceSuggestion;
	
  // Whether the completed challenge was a successfull dice suggestion
  private boolean isCorrectDiceSuggestion;
	
	// Whether the rotation has already been made for the pin
	private boolean rotationDone;
	
	// Time taken to answer the challenge
	private long timeToAnswer;
	
	public Pin(float x, float y, float scale) {
		super();
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.rotationAngle = 0;
		this.isDiceSuggestion = false;
		this.isCorrectDiceSuggestion = false;
	}

  /**
   * Unlike the first constructor, this one can mark a pin as a correct dice suggestion while
   * isDiceSuggestion stays false.
   */
  public Pin(float x, float y, float scale, boolean isCorrectDiceSuggestion) {
    super();
    this.x = x;
    this.y = y;
    this.scale = scale;
    this.rotationAngle = 0;
    this.isDiceSuggestion = false;
    this.isCorrectDiceSuggestion = isCorrectDiceSuggestion;
  }
	
	/**
	 * Keys are short: "x", "y", "s" scale, "d" degrees, "n" area name, "a" angle, "ds" and "cds"
	 * flags; missing numbers stay 0 and missing flags stay false. If a JSONException happens
	 * before the constructor runs the result is null, and after it a partly filled pin is
	 * returned.
	 */
	public static Pin parse(JSONObject jsonObject) {
		Pin pin = null;
		float x = 0;
		float y = 0;
		float scale = 0;

		try {
			if(jsonObject.has("x")) {
				x = (float) jsonObject.getDouble("x");
			}
			if(jsonObject.has("y")) {
				y = (float) jsonObject.getDouble("y");
			}
			if(jsonObject.has("s")) {
				scale = (float) jsonObject.getDouble("s");
			}
			pin = new Pin(x, y, scale);
			if(jsonObject.has("d")) {
				pin.setDegrees(jsonObject.getInt("d"));
			}
			if(jsonObject.has("n")) {
				pin.setNameTargetArea(jsonObject.getString("n"));
			}
			if(jsonObject.has("a")) { 
				pin.setRotationAngle((float) jsonObject.getDouble("a"));
			}
			if(jsonObject.has("ds")) {
				pin.setDiceSuggestion(jsonObject.getBoolean("ds"));
			}
			if(jsonObject.has("cds")) {
        pin.setCorrectDiceSuggestion(jsonObject.getBoolean("cds"));
      }
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return pin;
	}
	/**
	 * The flags and the area name are written only when true or non-empty, which parse reads back
	 * as the same false or null defaults. timeToAnswer and rotationDone are not stored, so a
	 * restored pin has 0 and false. Returns null if any put fails.
	 */
	public JSONObject toJson() {
		JSONObject jsonObj = null;

		try {
			jsonObj = new JSONObject();
			jsonObj.put("x", x);
			jsonObj.put("y", y);
			jsonObj.put("s", scale);
			jsonObj.put("d", degrees);
      jsonObj.put("a", rotationAngle);
			if(nameTargetArea != null && nameTargetArea.length() > 0) {
			  jsonObj.put("n", nameTargetArea);
			}
			if(isDiceSuggestion) {
				jsonObj.put("ds", isDiceSuggestion);
			}
      if(isCorrectDiceSuggestion) {
        jsonObj.put("cds", isCorrectDiceSuggestion);
      }
		} catch(JSONException e) {
			e.printStackTrace();
			jsonObj = null;
		}
		return jsonObj;
	}

  /**
   * Branches are tested from the highest threshold down, so the first match wins: for example 70
   * degrees is below 85 but at least 60, giving level 3. Anything at or above
   * GameManager.TARGET_TEMPERATURE is tested first and is always ultimate.
   */
  public int getDegreesLevel() {
    if (degrees >= GameManager.TARGET_TEMPERATURE) {
      return DEGREES_LVL_ULTIMATE;
    } else if(degrees >= 85) {
      return DEGREES_LVL_4;
    } else if (degrees >= 60) {
      return DEGREES_LVL_3;
    } else if (degrees >= 35) {
      return DEGREES_LVL_2;
    } else {
      return DEGREES_LVL_1;
    }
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
	public int getDegrees() {
		return degrees;
	}
	public void setDegrees(int degrees) {
		this.degrees = degrees;
	}
	public String getNameTargetArea() {
		return nameTargetArea;
	}
	public void setNameTargetArea(String nameTargetArea) {
		this.nameTargetArea = nameTargetArea;
	}
	public float getRotationAngle() {
		return rotationAngle;
	}
	public void setRotationAngle(float rotationAngle) {
		this.rotationAngle = rotationAngle;
	}
	public boolean isDiceSuggestion() {
		return isDiceSuggestion;
	}
	public void setDiceSuggestion(boolean isDiceSuggestion) {
		this.isDiceSuggestion = isDiceSuggestion;
	}
	public boolean isRotationDone() {
		return rotationDone;
	}
	public void setRotationDone(boolean rotationDone) {
		this.rotationDone = rotationDone;
	}
	public boolean isCorrectDiceSuggestion() {
		return isCorrectDiceSuggestion;
	}
	public void setCorrectDiceSuggestion(boolean isCorrectDiceSuggestion) {
		this.isCorrectDiceSuggestion = isCorrectDiceSuggestion;
	}

  public long getTimeToAnswer() {
    return timeToAnswer;
  }

  public void setTimeToAnswer(long timeToAnswer) {
    this.timeToAnswer = timeToAnswer;
  }

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Pin createFromParcel(Parcel in) {
			return new Pin(in);
		}
		public Object[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must stay the same as the read order in getFromParcel. Booleans travel
	 * as one byte each, 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(x);
		dest.writeFloat(y);
		dest.writeFloat(scale);
		dest.writeInt(degrees);
		dest.writeString(nameTargetArea);
		dest.writeFloat(rotationAngle);
    dest.writeByte((byte) (isDiceSuggestion ? 1 : 0));
    dest.writeByte((byte) (isCorrectDiceSuggestion ? 1 : 0));
    dest.writeLong(timeToAnswer);
	}

	/**
	 * rotationDone is not in the parcel, so a pin rebuilt here starts with its rotation not done.
	 */
	public void getFromParcel(Parcel in) {
		this.setX(in.readFloat());
		this.setY(in.readFloat());
		this.setScale(in.readFloat());
		this.setDegrees(in.readInt());
		this.setNameTargetArea(in.readString());
		this.setRotationAngle(in.readFloat());
    this.setDiceSuggestion(in.readByte() == 1);
    this.setCorrectDiceSuggestion(in.readByte() == 1);
    this.setTimeToAnswer(in.readLong());
	}

	public Pin(Parcel in) {
		this.getFromParcel(in);
	}
}
