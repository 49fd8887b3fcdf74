/*
 * Holds a player's statistics and rounds or clamps them when they are read, not when they are set.
 */
package com.lorrolio.degrees.app.model.multi;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PlayerInfo {
	private int lizardAge;
	private double averageDegrees;
	private int usedJoker;
	private double responseTime;

	/**
	 * Clamps to 1..10 and stores the clamped value, so 0 reads as 1 and 15 as 10.
	 */
	public int getLizardAge() {
		if(lizardAge < 1){
			lizardAge = 1;
		}else if(lizardAge > 10){
			lizardAge = 10;
		}
		return lizardAge;
	}

	public void setLizardAge(int lizardAge) {
		this.lizardAge = lizardAge;
	}

	/**
	 * Rounds half up to one decimal, so 12.35 reads as 12.4.
	 */
	public double getAverageDegrees() {
		BigDecimal bd = BigDecimal.valueOf(averageDegrees);
		return bd.setScale(1, RoundingMode.HALF_UP).doubleValue();
	}

	public void setAverageDegrees(double averageDegrees) {
		this.averageDegrees = averageDegrees;
	}

	public int getUsedJoker() {
		return usedJoker;
	}

	public void setUsedJoker(int usedJoker) {
		this.usedJoker = usedJoker;
	}

	public double getResponseTime() {
		return Math.round(responseTime*10)/10.0;
	}

	public void setResponseTime(double responseTime) {
		this.responseTime = responseTime;
	}
}
