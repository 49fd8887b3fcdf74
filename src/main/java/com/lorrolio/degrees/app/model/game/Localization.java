package com.lorrolio.degrees.app.model.game;

import org.json.JSONException;
import org.json.JSONObject;

public class Localization {
    
    private int id;
    private String language;
    private String region;
    private String iso;
    private int idParentBase;
    
    /**
     * parse never sets this; it stays 0 until setOrder.
     */
    private int order;

    /**
     * @param id
     * @param language
     * @param region
     * @param iso
     */
    public Localization(int id, String language, String region, String iso) {
        // idParentBase and order start at 0.
        super();
        this.id = id;
        this.language = language;
        this.region = region;
        this.iso = iso;
    }

    /**
     * Missing keys give 0 and empty strings. A wrong-typed key before construction makes this
     * return null. A wrong-typed "p" returns the built localization with idParentBase still 0.
     */
    public static Localization parse(JSONObject jsonObj) {
        Localization parsedLocalization = null;

        int id = 0;
        String language = "";
        String region = "";
        String iso = "";

        try {
            if (jsonObj.has("i")) {
                id = jsonObj.getInt("i");
            }
            if (jsonObj.has("lg")) {
                language = jsonObj.getString("lg");
            }
            if (jsonObj.has("rg")) {
                region = jsonObj.getString("rg");
            }
            if (jsonObj.has("iso")) {
                iso = jsonObj.getString("iso");
            }
            if (jsonObj.has("c")) {
                jsonObj.getInt("c");
            }
            
            parsedLocalization = new Localization(id, language, region, iso);
            
            // Read after construction, because it is applied through the setter.
            if (jsonObj.has("p")) {
                int idParentBase = jsonObj.getInt("p");
                parsedLocalization.setIdParentBase(idParentBase);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsedLocalization;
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
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return the region
     */
    public String getRegion() {
        return region;
    }

    /**
     * @param region the region to set
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * @return the iso
     */
    public String getIso() {
        return iso;
    }

    /**
     * @param iso the iso to set
     */
    public void setIso(String iso) {
        this.iso = iso;
    }

    /**
     * @return the idParentBase
     */
    public int getIdParentBase() {
        return idParentBase;
    }

    /**
     * @param idParentBase the idParentBase to set
     */
    public void setIdParentBase(int idParentBase) {
        this.idParentBase = idParentBase;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }


}
