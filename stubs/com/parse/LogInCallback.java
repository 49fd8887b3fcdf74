// Stand-in for the Parse Android SDK 1.x (com.parse), not the real one: no Parse host is reached; the calls
// go to the in-process game server of stubs/gameserver.
package com.parse;

/**
 * Stand-in for the Parse Android SDK (not the real one): gets the user a log-in opened, or null with the error, on the main thread.
 */
public interface LogInCallback {
  void done(ParseUser user, ParseException e);
}
