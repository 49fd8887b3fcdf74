// Stand-in for the game's multiplayer server (not the real one): an error answer of GameServer.
package gameserver;

/**
 * Stand-in for the game's server (not the real one): an error answer of {@link GameServer}. The
 * code is the Parse wire code (101 object not found, 141 cloud function error, 200-203 sign-up and
 * log-in, 206/209 sessions); a cloud function error carries the game's own code as JSON in the
 * message, {"code":4205}.
 */
public class ServerException extends Exception {

  private final int code;

  public ServerException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
