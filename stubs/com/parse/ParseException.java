// Stand-in for the Parse Android SDK 1.x (com.parse), not the real one: no Parse host is reached; the calls
// go to the in-process game server of stubs/gameserver.
package com.parse;

/**
 * Stand-in for the Parse Android SDK (not the real one): an error answer. A cloud function error
 * has code 141 and the game server's JSON ({"code":4205}) as its message; sign-up and log-in errors
 * have Parse's codes (101 wrong username or password, 200/201 missing username or password, 202
 * username taken, 203 email taken).
 */
public class ParseException extends Exception {

  public static final int OTHER_CAUSE = -1;
  public static final int CONNECTION_FAILED = 100;
  public static final int OBJECT_NOT_FOUND = 101;
  public static final int OPERATION_FORBIDDEN = 119;
  public static final int USERNAME_TAKEN = 202;
  public static final int EMAIL_TAKEN = 203;

  private final int code;

  public ParseException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
