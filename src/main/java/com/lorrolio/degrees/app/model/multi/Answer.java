package com.lorrolio.degrees.app.model.multi;

import com.lorrolio.degrees.app.model.game.Zone;

/** One answer of a turn: the pin dropped for a zone, where, at which scale, and its degrees. */
public class Answer {

  private Zone  zone;
  private float x;
  private float y;
  private int   degrees;
  private float scale;

  public Zone getZone() {
    return zone;
  }

  public void setZone(Zone zone) {
    this.zone = zone;
  }

  public float getX() {
    return x;
  }

  public void setX(float x) {
    this.x = x;
  }

  public float getY() {
    return y;
  }

  public void setY(float y) {
    this.y = y;
  }

  public int getDegrees() {
    return degrees;
  }

  public void setDegrees(int degrees) {
    this.degrees = degrees;
  }

  public float getScale() {
    return scale;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

}
