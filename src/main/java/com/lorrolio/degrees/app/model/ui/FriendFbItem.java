package com.lorrolio.degrees.app.model.ui;

/**
 * A Facebook friend that can be challenged: the Facebook id and the name.
 */
public class FriendFbItem {

    private String id;
    private String name;

    public FriendFbItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
