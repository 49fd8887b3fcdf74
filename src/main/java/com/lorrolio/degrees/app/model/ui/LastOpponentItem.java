package com.lorrolio.degrees.app.model.ui;

/**
 * A previous opponent read from the local player table: the Parse user id and the username.
 */
public class LastOpponentItem {

    private String id;
    private String username;

    public LastOpponentItem(String id, String username) {
        this.id = id;
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }
}
