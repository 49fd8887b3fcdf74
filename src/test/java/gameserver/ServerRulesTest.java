package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The server's answers that the sign-in screens and the match screens branch on: account errors,
 * and the match codes 4205 (gone: delete locally), 4206 / 4208 (drop the pending turn, refetch).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerRulesTest {

  private final Object[] answer = new Object[2];

  @Before
  public void startApp() {
    Parse.initialize(RuntimeEnvironment.getApplication(), "app", "key");
  }

  @Test
  public void accountsRejectTakenNamesWrongPasswordsAndEmptyFields() {
    assertNull(signUp("alice", "secret"));
    assertEquals(202, signUp("alice", "other").getCode());
    assertEquals(201, signUp("bob", "").getCode());

    ParseUser.logOut();
    assertEquals(101, logIn("alice", "wrong").getCode());
    assertNull(ParseUser.getCurrentUser());
    assertEquals(200, logIn("", "secret").getCode());
    assertNull(logIn("alice", "secret"));
    String alice = ParseUser.getCurrentUser().getObjectId();

    // the signed-in user outlives a restart of the app
    Parse.initialize(RuntimeEnvironment.getApplication(), "app", "key");
    assertEquals(alice, ParseUser.getCurrentUser().getObjectId());
    assertEquals("alice", ParseUser.getCurrentUser().getUsername());
  }

  @Test
  public void matchCodesFollowTheTurnsAndDeletes() throws Exception {
    signUp("alice", "a");
    signUp("bob", "b");
    HashMap<String, Object> create = new HashMap<String, Object>();
    create.put("version", 7);
    create.put("localeId", 1);
    create.put("playerId", "alice");
    create.put("type", 0);
    String matchId = ((ParseObject) call("createMatch", create)).getObjectId();

    call("submitMatch", turn(matchId, 120));
    assertNull(answer[1]);
    call("submitMatch", turn(matchId, 120));
    assertEquals(4206, code());

    logIn("alice", "a");
    ParseObject completed = (ParseObject) call("submitMatch", turn(matchId, 0));
    assertEquals(3, completed.getInt("state"));
    call("submitMatch", turn(matchId, 0));
    assertEquals(4208, code());

    HashMap<String, Object> delete = new HashMap<String, Object>();
    delete.put("matchId", new ArrayList<String>(Arrays.asList(matchId)));
    assertTrue((Boolean) call("deleteMatch", delete));
    call("submitMatch", turn(matchId, 0));
    assertEquals(4205, code());
    call("deleteMatch", delete);
    assertEquals(4205, code());

    // bob still sees the match he won, and his rating rose
    logIn("bob", "b");
    HashMap<String, Object> list = new HashMap<String, Object>();
    list.put("version", 7);
    list.put("localeId", 1);
    assertEquals(1, ((ArrayList<?>) call("listMatch", list)).size());
    HashMap<String, String> stats = new HashMap<String, String>();
    stats.put("referenceId", "board");
    stats.put("userId", ParseUser.getCurrentUser().getObjectId());
    HashMap<?, ?> bob = (HashMap<?, ?>) call("getUserStatistics", stats);
    assertEquals(1, bob.get("r"));
    assertTrue((Integer) bob.get("s") > 1500);
  }

  private HashMap<String, Object> turn(String matchId, int degrees) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("matchId", matchId);
    params.put("turn", degrees == 0 ? "{\"t\":1}" : "{\"t\":0,\"a\":[{\"z\":1,\"d\":" + degrees + "}]}");
    params.put("score", degrees);
    params.put("referenceId", "board");
    return params;
  }

  private Object call(String function, HashMap<String, ?> params) {
    answer[0] = answer[1] = null;
    ParseCloud.callFunctionInBackground(function, params, new FunctionCallback<Object>() {
      @Override
      public void done(Object result, ParseException e) {
        answer[0] = result;
        answer[1] = e;
      }
    });
    shadowOf(Looper.getMainLooper()).idle();
    return answer[0];
  }

  /** The game code the match screens read from the error message. */
  private int code() throws Exception {
    assertNotNull(answer[1]);
    return new JSONObject(((ParseException) answer[1]).getMessage()).getInt("code");
  }

  private ParseException signUp(String username, String password) {
    ParseUser user = new ParseUser();
    user.setUsername(username);
    user.setPassword(password);
    user.signUpInBackground(new SignUpCallback() {
      @Override
      public void done(ParseException e) {
        answer[1] = e;
      }
    });
    shadowOf(Looper.getMainLooper()).idle();
    return (ParseException) answer[1];
  }

  private ParseException logIn(String username, String password) {
    answer[1] = null;
    ParseUser.logInInBackground(username, password, new LogInCallback() {
      @Override
      public void done(ParseUser user, ParseException e) {
        answer[1] = e;
      }
    });
    shadowOf(Looper.getMainLooper()).idle();
    return (ParseException) answer[1];
  }
}
