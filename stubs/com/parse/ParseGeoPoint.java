// Stand-in for the Parse Android SDK 1.x (com.parse), not the real one: no Parse host is reached; the calls
// go to the in-process game server of stubs/gameserver.
package com.parse;

/**
 * Stand-in for the Parse Android SDK (not the real one): a latitude and longitude sent as a
 * parameter.
 */
public class ParseGeoPoint {

  final double latitude;
  final double longitude;

  public ParseGeoPoint(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }
}
