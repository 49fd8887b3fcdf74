/*
 * Feeds GameManager hand-built challenge rows in place of the database query, with screen
 * callbacks that do nothing. Figures are filled off the calling thread, so loaded polls until the
 * challenge holds the expected count. One test hands rows over while paused and resumes; the other
 * advances a level and round-trips the manager through a Parcel.
 */
package com.lorrolio.degrees.app.model;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.os.Parcel;

import com.lorrolio.degrees.app.GameActivity;
import com.lorrolio.degrees.app.model.GameManager.GameMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The figures of a solo challenge as the game loads and keeps them. */
@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {

    /**
     * Every callback does nothing or answers zero or an empty string, so the manager runs with no
     * GameActivity.
     */
    private static final GameActivity.GameManagerCallbacks NO_SCREEN = new GameActivity.GameManagerCallbacks() {
        public void deletePointer() {}
        public void figureIsAvailable() {}
        public void gameFinished() {}
        public int getPinDegrees(double x, double y, ArrayList<String> ids, int coefficient) { return 0; }
        public float getPinRotationAngle(double cx, double cy, ArrayList<String> ids) { return 0; }
        public String getPinZoneName(double x, double y) { return ""; }
        public void launchRequestFigures() {}
        public void noPinAvailable() {}
        public void saveGameState(boolean isOnStop) {}
    };

    private static MatrixCursor challengeRows(int count) {
        // The columns the solo challenge query returns.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "type", "value", "position", "idFigure", "filename", "coefficient", "idZone", "idInSvg"});
        for (int i = 1; i <= count; i++) {
            // Row i gets figure id and filename i, coefficient 60 + i and zone 10 + i; with three
            // rows the coefficients are 61, 62 and 63.
            cursor.addRow(new Object[]{1, 3, 2, 1, i, i, 60 + i, 10 + i, "zone_" + i});
        }
        return cursor;
    }

    private static GameManager loaded(GameManager manager, int count) throws InterruptedException {
        // At most 400 waits of 25 ms, about 10 seconds; on timeout it returns anyway and the
        // assertions fail instead.
        for (int i = 0; i < 400 && (manager.getSoloChallenge() == null || manager.getSoloChallenge().getFigures().size() < count); i++) {
            Thread.sleep(25);
        }
        return manager;
    }

    @Test
    public void aPausedChallengeLoadLosesNoFigure() throws InterruptedException {
        GameManager manager = new GameManager(GameMode.MODE_CHALLENGE_SOLO, NO_SCREEN);
        // Pausing before the fill checks that rows handed over while paused are still loaded after
        // onResume.
        manager.onPause();
        manager.fillFiguresForGameMode(challengeRows(3), null);
        // Leaves the loader time to run while the manager is still paused.
        Thread.sleep(100);
        manager.onResume();
        loaded(manager, 3);
        assertEquals(3, manager.getSoloChallenge().getFigures().size());
        // The current figure is the first row's, id 1.
        assertEquals(1, manager.getFigure().getId());
    }

    @Test
    public void aRestoredChallengeKeepsItsPlaceAndCoefficients() throws InterruptedException {
        GameManager manager = new GameManager(GameMode.MODE_CHALLENGE_SOLO, NO_SCREEN);
        manager.fillFiguresForGameMode(challengeRows(3), null);
        loaded(manager, 3);
        manager.nextLevel();

        Parcel parcel = Parcel.obtain();
        manager.writeToParcel(parcel, 0);
        // Rewinds so the constructor reads from the start of what was written.
        parcel.setDataPosition(0);
        GameManager restored = new GameManager(parcel);

        // After one nextLevel the index reads 2, and figure 2 keeps coefficient 62 (60 + 2)
        // through the parcel.
        assertEquals(2, restored.getIndexChallengeSolo());
        assertEquals(2, restored.getFigure().getId());
        assertEquals(62, restored.getFigure().getCoefficient());
    }
}
