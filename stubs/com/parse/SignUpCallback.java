package com.parse;

/**
 * Stand-in for the Parse Android SDK (not the real one): gets whether a sign-up went through, on the main thread.
 */
public interface SignUpCallback {
  void done(ParseException e);
}
