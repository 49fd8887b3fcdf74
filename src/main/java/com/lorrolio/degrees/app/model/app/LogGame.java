/*
 * Collects the points recorded for one zone, in the order they are added, and turns them into a
 * JSON object with the zone id under "zi" and each point's own JSON in the array under "c".
 */
package com.lorrolio.degrees.app.model.app;

import com.lorrolio.degrees.app.model.geometry.Point;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogGame {
    
    private int zoneId;
    private List<Point> pointList;

    public LogGame(int zoneId) {
        super();
        this.zoneId = zoneId;
        
        this.pointList = new ArrayList<Point>();
    }

    public void addPoint(Point point) {
        pointList.add(point);
    }

    public JSONObject getJsonObj() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("zi", zoneId);
            
            JSONArray pointsArray = new JSONArray();
            for (Point point : pointList) {
                pointsArray.put(point.getJsonObj());
            }
            
            jsonObj.put("c", pointsArray);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

}
