/*
 * A theme with an id, title, premium flag and a list of localizations. parse builds one from JSON
 * keys "i", "t", "p", and "l" holds the localization ids. Those localizations carry only their id,
 * with empty strings for the other three fields.
 */
package com.lorrolio.degrees.app.model.game;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Theme {

	private int id;
	private String title;
	private boolean premium;
	
	/**
	 * Created on the first addLocalization, so getLocalizations returns null for a theme with
	 * none.
	 */
	private List<Localization> localizations;
	
	public Theme(int id, String title, boolean premium) {
		super();
		this.id = id;
		this.title = title;
		this.premium = premium;
	}
	
	/**
	 * Missing keys give id 0, an empty title and premium false. If a JSONException is thrown
	 * partway through the "l" array, the theme is returned holding the localizations added so far.
	 */
	public static Theme parse(JSONObject jsonObj) {
		Theme theme = null;
		int id = 0;
		String title = "";
		boolean premium = false;
		try {
			if(jsonObj.has("i")) {
				id = jsonObj.getInt("i");
			}
			if(jsonObj.has("t")) {
				title = jsonObj.getString("t");
			}
			if(jsonObj.has("p")) {
				premium = jsonObj.getBoolean("p");
			}
			theme = new Theme(id, title, premium);

			if(jsonObj.has("l")) {
		    	JSONArray localizationsJSONAray = jsonObj.getJSONArray("l");
		    	for(int i = 0; i < localizationsJSONAray.length(); i++) {
		    		theme.addLocalization(new Localization(localizationsJSONAray.getInt(i), "", "", ""));
		    	}
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return theme;
	}
	
	/**
	 * Creates the list lazily, and duplicates are kept.
	 */
	public void addLocalization(Localization localization) {
		if(localizations == null) {
			localizations = new ArrayList<Localization>();
		}
		localizations.add(localization);
	}

	public Figure getZoneForTraining(){
    return null;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isPremium() {
		return premium;
	}
	public void setPremium(boolean premium) {
		this.premium = premium;
	}
	public List<Localization> getLocalizations() {
		return localizations;
	}
}
