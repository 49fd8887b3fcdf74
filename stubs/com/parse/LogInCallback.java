package com.parse;

/**
 * Stand-in for the Parse Android SDK (not the real one): gets the user a log-in opened, or null with the error, on the main thread.
 */
public interface LogInCallback {
  void done(ParseUser user, ParseException e);
}
