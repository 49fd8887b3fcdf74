/*
 * A zone made of polygons, with a figure id and training flags. parse reads the zone from JSON,
 * and addPolygonsFromStr fills it from a comma list of id strings. getZoneName and getZoneInfoComp
 * look up string resources named after the zone id and need at least one polygon. Only the id and
 * polygons travel in a parcel.
 */
package com.lorrolio.degrees.app.model.game;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zone implements Parcelable {

	private int id;
	
	private List<Polygon> polygons;
	
	private boolean doneInTraining;
	private boolean playedInTraining;
	
	private int idFigure;
	
	public Zone(int id, boolean doneInTraining, boolean playedInTraining) {
		super();
		this.id = id;
		this.doneInTraining = doneInTraining;
		this.playedInTraining = playedInTraining;
	}

	/**
	 * Used by parse; both training flags start false here.
	 */
	public Zone(int id, int idFigure) {
    super();
    this.id = id;
    this.idFigure = idFigure;
  }
	
	/**
	 * "i" is the zone id, "f" the figure id, and "p" an array of polygon ids that become polygons
	 * with empty id strings. A JSONException partway through the array returns the zone with the
	 * polygons read so far.
	 */
	public static Zone parse(JSONObject jsonObj) {
		Zone zone = null;
		int id = 0;
		int idFigure = 0;
		try {
			if(jsonObj.has("i")) {
				id = jsonObj.getInt("i");
			}
      if(jsonObj.has("f")) {
        idFigure = jsonObj.getInt("f");
      }
			zone = new Zone(id, idFigure);
			if(jsonObj.has("p")) {
		    	JSONArray polygonsJSONArray = jsonObj.getJSONArray("p");
		    	for(int i = 0; i < polygonsJSONArray.length(); i++) {
		    		zone.addPolygon(new Polygon(polygonsJSONArray.getInt(i), ""));
		    	}
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return zone;
	}
	
	public void addPolygon(Polygon polygon) {
		if(polygons == null) {
			polygons = new ArrayList<Polygon>();
		}
		polygons.add(polygon);
	}
	
	public int getZonesIdCount() {
	  return polygons == null ? 0 : polygons.size();
	}
	
	/**
	 * Looks up a string resource named "zone_" plus the id, for example zone_12. Android's
	 * getIdentifier returns 0 when no such resource exists, and getString then throws
	 * NotFoundException, so the fallback is the first polygon's id string. Throws when the zone
	 * has no polygons.
	 */
	public String getZoneName() {
		if(polygons != null && polygons.size() > 0) {
			String zoneName;
			try {
				MyLog.d("Zone", "[ZONE] id: " + id);
				int zoneResId = NFDApp.getInstance().getResources().getIdentifier("zone_" + id, "string", NFDApp.getInstance().getPackageName());
				zoneName = NFDApp.getInstance().getString(zoneResId);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				zoneName = polygons.get(0).getIdSvg();
			}
			
			return zoneName; 
		} else {
			throw new IllegalStateException("No zone id");
		}
	}
	
	/**
	 * Same lookup as getZoneName, but with the suffix "_m", and it gives an empty string instead
	 * of a fallback name when the resource is missing.
	 */
	public String getZoneInfoComp() {
		if (polygons != null && polygons.size() > 0) {
			String compInfo = "";
			try
			{
				int zoneNameId = NFDApp
						.getInstance()
						.getResources()
						.getIdentifier("zone_" + id + "_m", "string",
								NFDApp.getInstance().getPackageName());
				compInfo = NFDApp.getInstance().getString(zoneNameId);
			}
			catch (Resources.NotFoundException e)
			{
				e.printStackTrace();
			}
			
			return compInfo;
		}
		else {
			throw new IllegalStateException("No zone id");
		}
	}
	
	
	/**
	 * The input must be split on exactly comma plus space: "a, b" gives two polygons, while "a,b"
	 * gives one polygon named "a,b". An empty string on a zone with no list returns without
	 * creating one, but on a zone that already has a list it adds one polygon with an empty id.
	 */
	public void addPolygonsFromStr(String idsInSvg) {
		String[] idsSvg = idsInSvg.split(", ");
		if(idsInSvg.length() > 0 && polygons == null) {
			polygons = new ArrayList<Polygon>(idsSvg.length);
		}
		if(polygons == null) {
			return;
		}
		for(int i = 0; i < idsSvg.length; i++) {
			polygons.add(new Polygon(idsSvg[i]));
		}
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public List<Polygon> getPolygons() {
		return polygons;
	}
	public void setPolygons(List<Polygon> polygons) {
		this.polygons = polygons;
	}
	public boolean isDoneInTraining() {
		return doneInTraining;
	}
	public void setDoneInTraining(boolean doneInTraining) {
		this.doneInTraining = doneInTraining;
	}
	public boolean isPlayedInTraining() {
		return playedInTraining;
	}
	public void setPlayedInTraining(boolean playedInTraining) {
		this.playedInTraining = playedInTraining;
	}

  public int getIdFigure() {
    return idFigure;
  }

  public void setIdFigure(int idFigure) {
    this.idFigure = idFigure;
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Zone createFromParcel(Parcel in) {
			return new Zone(in);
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
	 * idFigure and both training flags are not written, so a restored zone has idFigure 0 and both
	 * flags false.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeList(polygons);
	}
	
	public void getFromParcel(Parcel in) {
		this.setId(in.readInt());
		in.readList(polygons, Polygon.class.getClassLoader());
	}
	
	/**
	 * The list is created first because readList in getFromParcel adds to an existing list instead
	 * of making one.
	 */
	public Zone(Parcel in) {
		polygons = new ArrayList<Polygon>();
		this.getFromParcel(in);
	}
}
