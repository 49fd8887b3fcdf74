// Stand-in for the Parse Android SDK 1.x (com.parse), not the real one: no Parse host is reached; the calls
// go to the in-process game server of stubs/gameserver.
package com.parse;

/**
 * Stand-in for the Parse Android SDK (not the real one): gets whether a save went through, on the main thread.
 */
public interface SaveCallback {
  void done(ParseException e);
}
