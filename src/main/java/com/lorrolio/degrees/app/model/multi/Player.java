package com.lorrolio.degrees.app.model.multi;

/** A player of a multiplayer match: the Parse user's object id, username and Facebook id. */
public class Player {

  private String objectId;
  private String username;
  private String fbId;

  public String getObjectId() {
    return objectId;
  }

  public void setObjectId(String objectId) {
    this.objectId = objectId;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getFbId() {
    return fbId;
  }

  public void setFbId(String fbId) {
    this.fbId = fbId;
  }

}
