/*
 * Loads the bundled game data from the asset data/datas.json and stores it in the local database.
 * The whole file is read into one string and parsed into a JSON root. Each top-level array that is
 * present becomes a list of model objects, which goes to its DB helper in a fixed order:
 * localizations, themes, figures, polygons, zones, level layouts, then solo challenges. Each
 * section builds its own list, inserts it and clears it before the next section starts, so no
 * parsed data is kept after the call returns. The total time is measured with a Chrono and logged
 * at the end.
 */
package com.lorrolio.degrees.app.model;

import android.content.Context;
import android.content.res.AssetManager;

import com.lorrolio.degrees.app.database.FigureDB;
import com.lorrolio.degrees.app.database.LevelDB;
import com.lorrolio.degrees.app.database.LocalizationDB;
import com.lorrolio.degrees.app.database.PolygonDB;
import com.lorrolio.degrees.app.database.SoloChallengeDB;
import com.lorrolio.degrees.app.database.ThemeDB;
import com.lorrolio.degrees.app.database.ZoneDB;
import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.game.Level;
import com.lorrolio.degrees.app.model.game.Localization;
import com.lorrolio.degrees.app.model.game.Polygon;
import com.lorrolio.degrees.app.model.game.SoloChallenge;
import com.lorrolio.degrees.app.model.game.Theme;
import com.lorrolio.degrees.app.model.game.Zone;
import com.lorrolio.degrees.app.utils.Chrono;
import com.lorrolio.degrees.app.utils.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParserManager {

	/**
	 * A missing or mistyped key inside a present section throws JSONException out of this method.
	 * Sections inserted before the failure stay in the database, and later sections are not
	 * written.
	 */
	public static void initDataParser(final Context context) throws IOException, JSONException{
		Chrono chronoTotal = new Chrono();
		chronoTotal.start();
		
		// Variables.
		StringBuilder stringBuilder;
		AssetManager assetManager;
		BufferedReader bufferedReader;
		List<Theme> themeList;
		List<Polygon> polygons;
		List<Zone> zones;
		List<Localization> locList;
		List<Level> levelList;
		List<SoloChallenge> soloChallengeList;
		
		// Localization.
		Localization localization;
		
		// JSON Object.
		JSONObject rootJSONObject;
		JSONObject tmpJSONObject;
		
		// JSON Array.
		JSONArray themeJSONArray;
		JSONArray figureJSONArray;
		JSONArray polygonJSONArray;
		JSONArray zoneJSONArray;
		JSONArray localizationJSONArray;
		JSONArray levelJSONArray;
		JSONArray soloChallengeJSONArray;
		JSONObject soloChallengeJSONObject;
		JSONArray zoneJSONArraySolo;
		
		Theme theme;
		Figure figure;
		Polygon polygon;
		Zone zone;
		Level level;
		SoloChallenge soloChallenge;
		
		// Init variables.
		stringBuilder = new StringBuilder();
		assetManager = context.getAssets();
		themeList = new ArrayList<Theme>();
		locList = new ArrayList<Localization>();
		levelList = new ArrayList<Level>();
		soloChallengeList = new ArrayList<SoloChallenge>();
		
		// Buffered Reader
		bufferedReader = new BufferedReader(new InputStreamReader(
				assetManager.open("data/datas.json"), "UTF-8"));
		
		String string;
		// The finally block closes the asset stream even when readLine throws, while the
		// IOException still reaches the caller.
		try {
			// readLine drops line terminators, so each line is joined again with "\n", which the
			// JSON parser treats as whitespace.
			while ((string = bufferedReader.readLine()) != null)
				stringBuilder.append(string + "\n");
		} finally {
			bufferedReader.close();
		}
		
		String jsonString = stringBuilder.toString();
		rootJSONObject = new JSONObject(jsonString);
		
		// Load json data.
		// Localization.
		if(rootJSONObject.has("l")){
			localizationJSONArray = rootJSONObject.getJSONArray("l");
			locList = new ArrayList<Localization>(localizationJSONArray.length());
			for(int i = 0; i < localizationJSONArray.length(); i++){
				localization = Localization.parse(localizationJSONArray.getJSONObject(i));
				// The order is the entry's index in the array, so the third localization gets
				// order 2.
				localization.setOrder(i);
				locList.add(localization);
			}
			LocalizationDB.insertLocalizationList(context, locList);
			locList.clear();
		}
		
		// Theme.
		if(rootJSONObject.has("t")){
			themeJSONArray = rootJSONObject.getJSONArray("t");
			themeList = new ArrayList<Theme>(themeJSONArray.length());
			for(int i = 0; i < themeJSONArray.length(); i++){
				theme = Theme.parse(themeJSONArray.getJSONObject(i));
				themeList.add(theme);
			}
			ThemeDB.insertThemeList(context, themeList);
			themeList.clear();
		}
		// Figure.
		if(rootJSONObject.has("f")){
			figureJSONArray = rootJSONObject.getJSONArray("f");
			List<Figure> figureList = new ArrayList<Figure>(figureJSONArray.length());
			for(int i = 0; i < figureJSONArray.length(); i++){
				figure = Figure.parse(figureJSONArray.getJSONObject(i));
				figureList.add(figure);
			}
			FigureDB.insertFigureList(context, figureList);
			figureList.clear();
		}
		// Polygon.
		if(rootJSONObject.has("p")){
			polygonJSONArray = rootJSONObject.getJSONArray("p");
			polygons = new ArrayList<Polygon>(polygonJSONArray.length());
			for(int i = 0; i < polygonJSONArray.length(); i++){
				polygon = Polygon.parse(polygonJSONArray.getJSONObject(i));
				polygons.add(polygon);
			}
			PolygonDB.insertPolygonList(context, polygons);
			polygons.clear();
		}
		// Zone.
		if(rootJSONObject.has("z")){
			zoneJSONArray = rootJSONObject.getJSONArray("z");
			zones = new ArrayList<Zone>(zoneJSONArray.length());
			for(int i = 0; i < zoneJSONArray.length(); i++){
				zone = Zone.parse(zoneJSONArray.getJSONObject(i));
				zones.add(zone);
			}
			ZoneDB.insertZoneList(context, zones);
			zones.clear();
		}
		// Theme levels.
		if(rootJSONObject.has("lvl")){
			// Each "lvl" entry may carry "l", a localization id, and "z", a list of zone ids. An
			// entry without "l" reuses the localization of the last entry that had one, or null if
			// none has had one yet.
			levelJSONArray = rootJSONObject.getJSONArray("lvl");
			levelList = new ArrayList<Level>();
			int idZone = 0;
			int idFigure = 0;
			
			localization = null;
			
			for(int i = 0; i < levelJSONArray.length(); i++){
				tmpJSONObject = levelJSONArray.getJSONObject(i);
				if(tmpJSONObject.has("l")){
					idZone = tmpJSONObject.getInt("l");
					// The localization is built from the id alone, with empty strings for its
					// other values.
					localization = new Localization(idZone, "", "", "");
				}
				if(tmpJSONObject.has("z")){
					zoneJSONArray = tmpJSONObject.getJSONArray("z");
					// Each zone id becomes its own single-zone figure and level. The level number
					// is the position in this entry's "z" array plus one, so it restarts at 1 for
					// every entry. Example: {"l":3,"z":[10,11]} gives level 1 with zone 10 and
					// level 2 with zone 11, both under localization 3.
					for(int j = 0; j < zoneJSONArray.length(); j++){
						idZone = zoneJSONArray.getInt(j);
						figure = new Figure(idFigure, 0, 0, 0);
						zone = new Zone(idZone, figure.getId());
						figure.addZone(zone);
						level = new Level(j + 1, figure, localization);
						levelList.add(level);
					}
				}
			}
			// Save theme/figures.
			LevelDB.insertThemeFigureList(context, levelList);
			levelList.clear();
		}
		
		// Solo challenges.
		if(rootJSONObject.has("sc")){
			soloChallengeJSONArray = rootJSONObject.getJSONArray("sc");
			soloChallengeList = new ArrayList<SoloChallenge>();
			int idZone = 0;
			int idFigure = 0;
			
			localization = null;
			
			for(int i = 0; i < soloChallengeJSONArray.length(); i++){
				// Solo challenges carry the localization over between entries in the same way as
				// levels, and each entry's "d" array lists its challenges.
				tmpJSONObject = soloChallengeJSONArray.getJSONObject(i);
				if(tmpJSONObject.has("l")){
					idZone = tmpJSONObject.getInt("l");
					localization = new Localization(idZone, "", "", "");
				}
				if(tmpJSONObject.has("d")){
					for(int j = 0; j < tmpJSONObject.getJSONArray("d").length(); j++){
						
						// If "i", "t" or "v" is missing, that value defaults to 0 rather than
						// throwing.
						int idChallenge = 0;
						int type = 0;
						int value = 0;
						
						soloChallengeJSONObject = tmpJSONObject.getJSONArray("d").getJSONObject(j);
						
						if(soloChallengeJSONObject.has("i")){
							idChallenge = soloChallengeJSONObject.getInt("i");
						}
						
						if(soloChallengeJSONObject.has("t")){
							type = soloChallengeJSONObject.getInt("t");
						}
						
						if(soloChallengeJSONObject.has("v")){
							value = soloChallengeJSONObject.getInt("v");
						}
						
						// The challenge position is j + 1, so numbering restarts at 1 in each "sc"
						// entry.
						soloChallenge = new SoloChallenge(idChallenge, type, value, j + 1, localization);
						
						if(soloChallengeJSONObject.has("z")){
							zoneJSONArraySolo = soloChallengeJSONObject.getJSONArray("z");
							// Each zone id in "z" adds one figure holding only that zone, so
							// {"z":[4,7]} gives the challenge two figures. A challenge without "z"
							// is stored with no figures.
							for(int k = 0; k < zoneJSONArraySolo.length(); k++){
								idZone = zoneJSONArraySolo.getInt(k);
								figure = new Figure(idFigure, 0, 0, 0);
								zone = new Zone(idZone, figure.getId());
								figure.addZone(zone);
								soloChallenge.addFigure(figure);
							}
						}
						
						soloChallengeList.add(soloChallenge);
					}
				}
			}
			// Save solo challenges.
			SoloChallengeDB.insertChallengeSoloList(context, soloChallengeList);
			soloChallengeList.clear();
		}
		
		chronoTotal.stop();
		// Logs the duration of the whole load under the TASK_LOAD tag.
		MyLog.d("TASK_LOAD", "total --> " + chronoTotal.printMilliSec());
	
	}
	
}
