package com.lorrolio.degrees.app.model.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Write and read order in the parcel: id, filename, idTheme, coefficient, zones, answerPin.
 */
public class Figure implements Parcelable {    

	private int id;
	private int filename;
	private int idTheme;
	private int coefficient;
	private String path;
	
	private List<Zone> zones;
	
	private Pin answerPin;

	/**
	 * @param pId
	 * @param pfilename
	 * @param pIdTheme
	 * @param pCoefficient
	 */
	public Figure(int pId, int pfilename, int pIdTheme, int pCoefficient) {
		id = pId;
		filename = pfilename;
		idTheme = pIdTheme;
		coefficient = pCoefficient;
		zones = new ArrayList<Zone>();
	}
	

	/**
	 * @param pId
	 * @param pfilename
	 * @param pCoefficient
	 */
	public Figure(int pId, int pfilename, int pCoefficient) {
		id = pId;
		filename = pfilename;
		coefficient = pCoefficient;
		zones = new ArrayList<Zone>();
	}

	/**
	 * @param pId
	 */
	public Figure(int pId) {
		id = pId;
		zones = new ArrayList<Zone>();
	}
	
	public void addZone (Zone pZone) {
		zones.add(pZone);
	}
	
	public int getZonesCount () {
		return zones.size();
	}

    /**
     * Missing keys keep the defaults: id, filename and idTheme 0, coefficient 75. A present key
     * with a non-int value throws, and then null is returned.
     */
    public static Figure parse(JSONObject jsonObj) {
        Figure parsedFigure = null;

        int id = 0;
        int filename = 0;
        int idTheme = 0;
        int coefficient = 75;

        try {
            if (jsonObj.has("i")) {
                id = jsonObj.getInt("i");
            }
            if (jsonObj.has("fn")) {
                filename = jsonObj.getInt("fn");
            }
            if (jsonObj.has("t")) {
                idTheme = jsonObj.getInt("t");
            }
            if (jsonObj.has("c")) {
                coefficient = jsonObj.getInt("c");
            }
            
            parsedFigure = new Figure(id, filename, idTheme, coefficient);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsedFigure;
    }

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	
    /**
	 * @return the filename
	 */
	public int getFilename() {
		return filename;
	}


	/**
	 * @param filename the filename to set
	 */
	public void setFilename(int filename) {
		this.filename = filename;
	}


	/**
     * @return the idTheme
     */
    public int getIdTheme() {
        return idTheme;
    }

    /**
     * @param idTheme the idTheme to set
     */
    public void setIdTheme(int idTheme) {
        this.idTheme = idTheme;
    }


	/**
	 * @return the path
	 */
	public String getPath() {
		// Built lazily and cached. A null or empty path is rebuilt, so filename 12 gives
		// "svg/12.svg".
		if (path == null || path.equals("")) {
			path = "svg/" + filename + ".svg";
		}
		return path;
	}

	/**
	 * @return the zones
	 */
	public List<Zone> getZones() {
		return zones;
	}

	/**
	 * @param zones the zones to set
	 */
	public void setZones(List<Zone> zones) {
		this.zones = zones;
	}

	/**
	 * @return the coefficient
	 */
	public int getCoefficient() {
		return coefficient;
	}

	/**
	 * @param coefficient the coefficient to set
	 */
	public void setCoefficient(int coefficient) {
		this.coefficient = coefficient;
	}


	/**
	 * @return the answerPin
	 */
	public Pin getAnswerPin() {
		return answerPin;
	}


	/**
	 * @param answerPin the answerPin to set
	 */
	public void setAnswerPin(Pin answerPin) {
		this.answerPin = answerPin;
	}
	
	// Parcelable
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		
	    public Figure createFromParcel(Parcel in) {
	        return new Figure(in);
	    }
	
	    public Figure[] newArray(int size) {
	        return null;
	    }
	};  
	
	public Figure(Parcel pParcel) {
		// zones must exist first, because readList adds into this list.
		zones = new ArrayList<Zone>();
		getFromParcel(pParcel);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		
		// Must stay in the same order as getFromParcel.
		out.writeInt(id);
		out.writeInt(filename);
		out.writeInt(idTheme);
		out.writeInt(coefficient);
		out.writeList(zones);
		out.writeParcelable(answerPin, arg1);
	}
	
	public void getFromParcel(Parcel in) {
		
		this.setId(in.readInt());
		this.setFilename(in.readInt());
		this.setIdTheme(in.readInt());
		this.setCoefficient(in.readInt());
		// The Zone class loader lets readList rebuild the elements.
		in.readList(this.zones, Zone.class.getClassLoader());
		this.setAnswerPin((Pin) in.readParcelable(Pin.class.getClassLoader()));
	}
}
