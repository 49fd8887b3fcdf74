/*
 * Holds a coordinate pair and a flag for whether the point counts as correct, and turns it into a
 * compact JSON object with keys "x" and "y", plus "c" only when the flag is set.
 */
package com.lorrolio.degrees.app.model.geometry;

import org.json.JSONException;
import org.json.JSONObject;

public class Point {
	private double x;
	private double y;
	private boolean isCorrect;

	public Point() {

	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	public Point(double x, double y, boolean isCorrect){
		this.x = x;
		this.y = y;
		this.isCorrect = isCorrect;
	}
	

	public double getX() {
		return x;
	}

	public void setX(Double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(Double y) {
		this.y = y;
	}
	
	

	public boolean isCorrect() {
		return isCorrect;
	}

	public void setCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}



	public JSONObject getJsonObj() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Rounds to one decimal: 3.14159 becomes 31.4159, rounds to 31 and gives 3.1, while
			// 2.25 gives 2.3.
			jsonObject.put("x", Math.round(x*10)/10.0);
			jsonObject.put("y", Math.round(y*10)/10.0);
			if(isCorrect)
				jsonObject.put("c", isCorrect);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
