// Stand-in for the Parse Android SDK 1.x (com.parse), not the real one: no Parse host is reached; the calls
// go to the in-process game server of stubs/gameserver.
package com.parse;

/**
 * Stand-in for the Parse Android SDK (not the real one): gets a cloud function's result, on the main thread.
 */
public interface FunctionCallback<T> {
  void done(T object, ParseException e);
}
