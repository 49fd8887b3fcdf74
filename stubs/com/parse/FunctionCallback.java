package com.parse;

/**
 * Stand-in for the Parse Android SDK (not the real one): gets a cloud function's result, on the main thread.
 */
public interface FunctionCallback<T> {
  void done(T object, ParseException e);
}
