package com.lorrolio.degrees.app.model.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.lorrolio.degrees.app.model.game.Zone;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A whole match between two accounts, as the match screens drive it: one player challenges the
 * other by username, each submits a turn, and the finished match is read back, after a restart,
 * through Match.parse and Turn.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

  private final Object[] answer = new Object[2];

  @Test
  public void twoPlayersFinishAMatch() {
    // NFDApp has set up Parse
    signUp("alice", "a");
    signUp("bob", "b");

    // bob challenges alice (HomeMultiActivity.requestCreateMatch)
    HashMap<String, Object> create = new HashMap<String, Object>();
    create.put("version", 7);
    create.put("localeId", 1);
    create.put("playerId", "alice");
    create.put("type", 0);
    Match created = new Match();
    created.parse((ParseObject) call("createMatch", create));
    assertEquals(Match.STATE_PLAYING, created.getState());
    assertEquals("alice", created.getOpponentsNames());
    assertTrue(created.canPlay());
    int zones = created.getGameData().getGameDataZones().size();
    assertTrue(zones > 0);

    submit(created, 50);
    assertFalse(((Match) parsed(answer[0])).canPlay());

    // alice finds the match in her list and plays it
    logIn("alice", "a");
    HashMap<String, Object> list = new HashMap<String, Object>();
    list.put("version", 7);
    list.put("localeId", 1);
    ArrayList<?> matches = (ArrayList<?>) call("listMatch", list);
    assertEquals(1, matches.size());
    Match mine = parsed(matches.get(0));
    assertTrue(mine.canPlay());
    assertEquals(1, mine.getTurns().size());
    submit(mine, 70);
    assertTrue(parsed(answer[0]).isCompleted());

    // after a restart the signed-in user and the finished match are still there
    Parse.initialize(RuntimeEnvironment.getApplication(), "app", "key");
    ParseQuery<ParseObject> query = ParseQuery.getQuery("Match");
    query.include("players");
    query.include("gameData");
    query.getInBackground(created.getObjectId(), new GetCallback<ParseObject>() {
      @Override
      public void done(ParseObject object, ParseException e) {
        answer[0] = object;
      }
    });
    shadowOf(Looper.getMainLooper()).idle();
    Match finished = parsed(answer[0]);
    assertEquals(Match.STATE_COMPLETED, finished.getState());
    assertTrue(finished.isCompleted());
    assertEquals(2, finished.getTurns().size());
    assertEquals(Match.RESULT_WIN, finished.currentUserResult());
    Turn hers = finished.getCurrentPlayerTurn();
    assertEquals(70 * zones, hers.getTotalDegrees());
    assertEquals(finished.getGameData().getGameDataZones().get(0).getIdZone(),
        hers.getAnswers().get(0).getZone().getId());
    assertEquals(4, hers.getPlayerInfo().getLizardAge());
    assertEquals("bob", finished.getOpponentsNames());
  }

  /** The turn GameMultiActivity builds, sent as StartEndMultiActivity.submitMatch sends it. */
  private void submit(Match match, int degrees) {
    Turn turn = new Turn();
    for (GameDataZone zone : match.getGameData().getGameDataZones()) {
      Answer answer = new Answer();
      answer.setZone(new Zone(zone.getIdZone(), 0));
      answer.setX(10f);
      answer.setY(20f);
      answer.setScale(1f);
      answer.setDegrees(degrees);
      turn.addAnswer(answer);
    }
    turn.getPlayerInfo().setLizardAge(4);
    String body = turn.generateJSONStrCurrentUserTurn();
    Turn sent = new Turn();
    sent.parseTurnDataJsonStr(body);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("matchId", match.getObjectId());
    params.put("turn", body);
    params.put("score", sent.getTotalScore());
    params.put("referenceId", "leaderboard_en");
    call("submitMatch", params);
    assertNull(answer[1]);
  }

  private static Match parsed(Object object) {
    Match match = new Match();
    match.parse((ParseObject) object);
    return match;
  }

  private Object call(String function, HashMap<String, Object> params) {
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

  private void signUp(String username, String password) {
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
    assertNull(answer[1]);
  }

  private void logIn(String username, String password) {
    ParseUser.logInInBackground(username, password, new LogInCallback() {
      @Override
      public void done(ParseUser user, ParseException e) {
        answer[1] = e;
      }
    });
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(answer[1]);
  }
}
