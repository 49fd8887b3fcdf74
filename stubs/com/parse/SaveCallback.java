package com.parse;

/**
 * Stand-in for the Parse Android SDK (not the real one): gets whether a save went through, on the main thread.
 */
public interface SaveCallback {
  void done(ParseException e);
}
