/*
 * Runs one player's turn of a multiplayer match on top of the solo challenge game. It loads the
 * match's figures through a loader keyed by the match id from the intent. While the player
 * answers, it sums answer times and counts jokers, then packs each dropped pin into a turn sent to
 * StartEndMultiActivity as JSON. The countdown starts only once the multiplayer tutorial is done;
 * until then a tutorial dialog is shown, and its first button marks the tutorial done and starts
 * the counter.
 */
package com.lorrolio.degrees.app;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.dialog.IncentiveDialog;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.IncentiveGameManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.game.Challenge;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.model.multi.Answer;
import com.lorrolio.degrees.app.model.multi.Match;
import com.lorrolio.degrees.app.model.multi.Player;
import com.lorrolio.degrees.app.model.multi.PlayerInfo;
import com.lorrolio.degrees.app.model.multi.Turn;
import com.lorrolio.degrees.app.utils.MyLog;
import com.parse.ParseUser;

public class GameMultiActivity extends GameChallengeSoloActivity implements IncentiveDialog.ButtonIncentiveGameDialogCallback {

    /**
     * Read from the intent extras and used as the selection argument of the match loader; stays
     * null if the extra is absent.
     */
    private String matchId;
    private String opponentsName;
    private IncentiveDialog incentiveDialog;
    /**
     * Counts only jokers for which the super call returned true.
     */
    private int totalJokerUsed;
    /**
     * Sum of per-answer times in the units of Challenge.TIME_PER_FIGURE; endGame divides the
     * per-slot mean by 1000.
     */
    private long totalTimePerAnswer;


    public static final String TAG_DIALOG_TUTO_GAME = "tutoGameDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().getExtras() != null) {
            if(getIntent().getExtras().containsKey("matchId")) {
                matchId = getIntent().getExtras().getString("matchId");
            }
            if(getIntent().getExtras().containsKey("opponentsName")) {
                opponentsName = getIntent().getExtras().getString("opponentsName");
            }
        }
        // First launch, show tuto !
        incentiveDialog = (IncentiveDialog)getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_TUTO_GAME);
        // Looking the dialog up by tag first avoids showing a second copy when the activity is
        // recreated with the dialog already restored.
        if(incentiveDialog == null && !IncentiveGameManager.tutoMultiIsDone()) {
            incentiveDialog = IncentiveDialog.newInstance(9, this);
            incentiveDialog.show(getSupportFragmentManager(), TAG_DIALOG_TUTO_GAME);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reattach callback to the restored dialog
        incentiveDialog = (IncentiveDialog)getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_TUTO_GAME);
        if(incentiveDialog != null) {
            incentiveDialog.setButtonIncentiveGameDialogCallback(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored
    }

    @Override
    public GameManager.GameMode getGameMode() {
        return GameManager.GameMode.MODE_MULTI;
    }

    @Override
    protected void showTargetAreaName(String targetAreaName) {
        // Show target zone name
        if(targetZoneNameTextView.getVisibility() != View.VISIBLE) {
            targetZoneNameTextView.setVisibility(View.VISIBLE);
        }
        targetZoneNameTextView.setText(getString(R.string.common_lbl_quote, mGameManager.getTargetZoneName()));
        // Apply current level of challenge multi
        targetZoneNameTextView.setLevelsParam(mGameManager.getIndexChallengeMulti(), 0);

    }

    @Override
    public boolean validateOnClick(View v) {
        // Time taken to answer
        long timeAnswer = Challenge.TIME_PER_FIGURE - saveTime;
        // Then call super (make the answer verification)
        if(super.validateOnClick(v)) {
            // Only answers that the super validation accepts add their time, TIME_PER_FIGURE minus
            // saveTime, with saveTime read before super ran.
            totalTimePerAnswer += timeAnswer;
            return true;
        }
        return false;
    }

    @Override
    protected void validateJokerDiceSuggestion(Pin pinJokerDiceSuggestion) {
        // Here the time is read after super runs, whereas validateOnClick reads it before calling
        // super.
        super.validateJokerDiceSuggestion(pinJokerDiceSuggestion);
        // Time taken to answer
        long timeAnswer = Challenge.TIME_PER_FIGURE - saveTime;
        totalTimePerAnswer += timeAnswer;
    }

    @Override
    public boolean jokerDiceOnClick(View v) {
        if(super.jokerDiceOnClick(v)) {
            totalJokerUsed++;
            return true;
        }
        return false;
    }

    @Override
    protected void endGame() {

        // create turn
        final Match match = mGameManager.getMatch();
        // Unique turn, create and fill it
        Turn turn = new Turn();
        turn.setType(0);

        Player player = new Player();
        player.setObjectId(ParseUser.getCurrentUser().getObjectId());
        turn.setPlayer(player);

        // index walks the figures in step with the pins, so pin i is matched to the first zone of
        // figure i; getFigures must hold at least as many entries as getPinsDropped.
        int index = 0, totalDegrees = 0;
        for(Pin pin : match.getPinsDropped()) {
            if(pin != null) {
                Answer answer = new Answer();
                answer.setX(pin.getX());
                answer.setY(pin.getY());
                answer.setDegrees(pin.getDegrees());
                answer.setScale(pin.getScale());
                totalDegrees += pin.getDegrees();

                answer.setZone(match.getFigures().get(index).getZones().get(0));

                turn.addAnswer(answer);
            }
            else {
                // A missed figure costs the full TIME_PER_FIGURE and adds a null answer, which
                // keeps answer positions aligned with figures; its degrees count as zero in the
                // average.
                totalTimePerAnswer += Challenge.TIME_PER_FIGURE;
                turn.addAnswer(null);
            }
            index++;
        }

        // Averages over every slot, missed ones included: pins of 30 and 50 degrees plus one null
        // give 80/3 ≈ 26.7. With no pins this is 0/0.0f, which gives NaN.
        double averageDegrees = totalDegrees/(float)match.getPinsDropped().size();
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setLizardAge(PlayerManager.getStateLezard());
        playerInfo.setAverageDegrees(averageDegrees);
        playerInfo.setUsedJoker(totalJokerUsed);
        // Mean time per slot divided by 1000, e.g. a total of 24000 over 3 slots gives 8.0.
        playerInfo.setResponseTime((totalTimePerAnswer/(float)match.getPinsDropped().size()/(float)1000));

        turn.setPlayerInfo(playerInfo);

        MyLog.d("GameMultiActivity", "turn json : "+turn.generateJSONStrCurrentUserTurn());

        // start Start End ACTIVITY
        final Intent startMultiIntent = new Intent(this, StartEndMultiActivity.class);
        startMultiIntent.putExtra("matchId", match.getObjectId());
        if(!TextUtils.isEmpty(opponentsName)) {
            startMultiIntent.putExtra("opponentsName", opponentsName);
        }
        startMultiIntent.putExtra("turn", turn.generateJSONStrCurrentUserTurn());
        startMultiIntent.putExtra("isStart", false);
        startActivity(startMultiIntent);
        // finish() removes this activity, so the finished game is not kept under
        // StartEndMultiActivity.
        finish();
    }

    @Override
    protected void startCounterGame(boolean init) {
        // While the tutorial is pending no counter starts at all; action1ButtonOnClick starts it
        // once the tutorial is marked done.
        if(IncentiveGameManager.tutoMultiIsDone()) {
            // A counter the tutorial's button started before the figure showed gives way to the
            // figure's own; left running, it would skip a figure or end the game twice.
            if (counterGame != null) counterGame.cancel();
            super.startCounterGame(init);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        switch (loaderID) {
            // Loader id 4 is the only one handled; it queries the "/matchGet" path with matchId as
            // the selection arguments, and any other id throws.
            case 4:
                MyLog.d("GameMultiActivity", "onCreateLoader LOADER_MULTI_MATCH");
                Uri uri = Uri.parse(GameProvider.CONTENT_URI + "/matchGet");
                return new CursorLoader(this, uri, null, null, new String[]{matchId}, null);
            default:
                throw new UnsupportedOperationException("loaderID unknown");
        }
    }


    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case 4:
                // Hands the match cursor to the game manager, which builds this game's figures
                // from it.
                mGameManager.fillFiguresForGameMode(cursor, null);
                break;
            default:
                throw new UnsupportedOperationException("loaderID unknown");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void action1ButtonOnClick(String tag) {
        if(TAG_DIALOG_TUTO_GAME.equalsIgnoreCase(tag)) {
            // dismissAllowingStateLoss lets the dismissal go through even after the activity state
            // has been saved.
            incentiveDialog.dismissAllowingStateLoss();
            // Must run before startCounterGame, which checks tutoMultiIsDone and would otherwise
            // start nothing.
            IncentiveGameManager.tutoMultiDone();
            startCounterGame(false);
        }
    }

    @Override
    public void action2ButtonOnClick(String tag) {

    }
}
