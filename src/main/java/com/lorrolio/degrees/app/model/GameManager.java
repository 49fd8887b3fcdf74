/*
 * Holds the state of one game round and drives it in three modes: a solo queue of levels, a solo
 * challenge and a multiplayer match. fillFiguresForGameMode reads figures from a database cursor
 * on a background thread and calls back to the activity after each one. The activity then steps
 * through figures with nextFigure and nextLevel. validatePin turns the dropped target into a
 * scored pin, and in solo mode it also pays rewards and records stats. Two atomic flags, set by
 * the lifecycle methods, let the UI thread stop or pause the loader. Solo progress is saved to
 * JSON and restored when the first figure loads, and the whole object can be written to a Parcel.
 */
package com.lorrolio.degrees.app.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorrolio.degrees.app.GameActivity;
import com.lorrolio.degrees.app.model.app.LogGame;
import com.lorrolio.degrees.app.model.game.Challenge;
import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.game.Level;
import com.lorrolio.degrees.app.model.game.Localization;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.model.game.Polygon;
import com.lorrolio.degrees.app.model.game.SoloChallenge;
import com.lorrolio.degrees.app.model.game.Target;
import com.lorrolio.degrees.app.model.game.Zone;
import com.lorrolio.degrees.app.model.geometry.Point;
import com.lorrolio.degrees.app.model.multi.Match;
import com.lorrolio.degrees.app.utils.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * writeToParcel writes neither the callbacks, the match nor oldLevel, so after a Parcel restore
 * setGameManagerCallbacks must be called before any method that uses the callbacks.
 */
public class GameManager implements Parcelable {

    protected static final String TAG = "GameManager";

    /**
     * validatePin treats a pin whose degrees equal this value as the target being found, and a
     * correct dice suggestion is given this value directly instead of being computed.
     */
    public static final int TARGET_TEMPERATURE = 94;

    /**
     * Coins credited when the target is found
     */
    public static final int REWARD_COINS_VALUE = 4;
    public static final int REWARD_COINS_VALUE_SOLO_CHALLENGE = 10;

    /**
     * Charged by useJokerCompass unless the use is a try.
     */
    public static final int PRICE_JOKER_COMPASS = 60;
    /**
     * Charged by useJokerDice unless the use is a try, and canUseJokerDiceForChallenge compares
     * the player's coins against it.
     */
    public static final int PRICE_JOKER_DICE = 80;

    /**
     * Used to compute pin degrees, zone names and compass angles, and to tell the activity when
     * figures are ready, the game is finished or more figures must be requested.
     */
    private GameActivity.GameManagerCallbacks gameManagerCallbacks;

    /**
     * Chooses the branch in every mode switch, and any value outside the three modes throws
     * UnsupportedOperationException.
     */
    private GameMode mode;
    /**
     * Pins on the current figure, including dice suggestions in every mode; in challenge and multi
     * modes the validated pins go to the challenge or match instead of this list; nextLevel clears
     * it.
     */
    private ArrayList<Pin> pins;
    private List<Figure> figures;
    /**
     * Solo queue whose head, index 0, is the level being played; nextLevel removes the head, and
     * the list stays null after the first constructor until a solo fill creates it.
     */
    private List<Level> levels;
    /**
     * Target the player has dropped but not yet validated; validatePin builds the pin from it and
     * then clears it.
     */
    private Target currentTarget = null;
    /**
     * Order of the level most recently found, captured in validatePin before nextLevel drops that
     * level from the queue.
     */
    private int oldLevel = 0;
    /**
     * Per-level flag, reset by nextLevel, saved as "jd" in the solo JSON and written to the
     * Parcel.
     */
    private boolean jokerDiceUsed = false;

    // Challenge Mode Solo
    private SoloChallenge soloChallenge;
    /**
     * Zero-based index into the solo challenge's figures and dropped pins; getIndexChallengeSolo
     * reports it one-based.
     */
    int indexChallengeSolo = 0;

    // Challenge Mode Multi
    private Match match;
    /**
     * Zero-based index into the match's figures and dropped pins, used the same way as
     * indexChallengeSolo.
     */
    int indexChallengeMulti = 0;

    /**
     * True while a loader thread is reading the cursor; clearing it makes the loop stop at its
     * next check, and nextFigure reads it so it does not request figures again while loading is
     * still going on.
     */
    private AtomicBoolean isThreadRunnning = new AtomicBoolean();
    /**
     * While set, the loader sleeps two seconds per loop turn instead of reading rows, so a paused
     * activity stops receiving figures.
     */
    private AtomicBoolean isThreadPausing = new AtomicBoolean();

    /**
     * levels is left null here and is created by the first solo fill, sized to the cursor's row
     * count.
     */
    public GameManager(GameMode mode, GameActivity.GameManagerCallbacks gameManagerCallbacks) {
        this.mode = mode;
        this.gameManagerCallbacks = gameManagerCallbacks;
        pins = new ArrayList<>();
        figures = new ArrayList<>();
    }

    /**
     * The lists are created first because getFromParcel fills them with readList, which adds into
     * an existing list.
     */
    public GameManager(Parcel in) {
        pins = new ArrayList<>();
        figures = new ArrayList<>();
        levels = new ArrayList<>();
        getFromParcel(in);
    }

    /**
     * Starts one loader thread per call in every mode that has rows, and the method returns before
     * reading is done. The cursor is read from that thread after this returns, so it has to stay
     * open until isThreadRunnning goes back to false. Every row must have the idFigure, filename,
     * coefficient, idZone and idInSvg columns, and solo rows also need position. If a column is
     * missing, getColumnIndexOrThrow throws IllegalArgumentException, which is not caught, and the
     * loader thread dies without clearing the running flag.
     */
    public void fillFiguresForGameMode(final Cursor cursor, final String gameSaveInDB) {
        switch (mode) {
            case MODE_SOLO:
                // The existing list is cleared instead of replaced, so a repeated request rebuilds
                // the queue from the new rows.
                if (levels == null) {
                    levels = Collections.synchronizedList(new ArrayList<Level>(cursor.getCount()));
                } else {
                    levels.clear();
                }

                gameManagerCallbacks.deletePointer();

                // In solo mode an empty cursor ends the game at once, while the challenge and
                // multi branches do nothing when they get no rows.
                if (cursor.getCount() > 0) {
                    Thread fillFiguresThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Figure figure;
                            Zone zone;
                            Level level;

                            boolean isFirst = true;
                            try {
                                while (isThreadRunnning.get() && cursor.moveToNext()) {
                                    if (isThreadPausing.get()) {
                                        Thread.sleep(2000);
                                        // Step back so this row is read again once resumed
                                        cursor.moveToPrevious();
                                        continue;
                                    }

                                    // Each row becomes one figure holding exactly one zone, whose
                                    // polygons are parsed from the idInSvg string.
                                    figure = new Figure(cursor.getInt(cursor.getColumnIndexOrThrow("idFigure")),
                                            cursor.getInt(cursor.getColumnIndexOrThrow("filename")),
                                            cursor.getInt(cursor.getColumnIndexOrThrow("coefficient")));

                                    zone = new Zone(cursor.getInt(cursor.getColumnIndexOrThrow("idZone")), figure.getId());
                                    zone.addPolygonsFromStr(cursor.getString(cursor.getColumnIndexOrThrow("idInSvg")));

                                    figure.addZone(zone);

                                    // The level order comes from the position column, and that
                                    // order is what getCurrentLevel and oldLevel report.
                                    level = new Level(cursor.getInt(cursor.getColumnIndexOrThrow("position")), figure);
                                    levels.add(level);

                                    // Saved state only ever belongs to the figure at the head of
                                    // the queue, so only the first row is checked against it, and
                                    // restoreStateGame itself ignores the save unless both the
                                    // figure and zone ids match.
                                    if (isFirst) {
                                        isFirst = false;
                                        restoreStateGame(figure.getId(), figure.getZones().get(0).getId(), gameSaveInDB);
                                    }

                                    // Runs on the loader thread once per row, so the activity can
                                    // show the first figure while later rows are still loading.
                                    gameManagerCallbacks.figureIsAvailable();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            MyLog.d(TAG, "fin !!! " + levels.size() + " levels ajout\u00e9s.");
                            // Reached both when the rows run out and after an
                            // InterruptedException, so nextFigure may request figures again.
                            isThreadRunnning.set(false);
                        }
                    });
                    // Set before start so the loop condition holds on its first check, and so a
                    // nextFigure call made before the thread runs does not start a second request.
                    isThreadRunnning.set(true);
                    fillFiguresThread.start();
                } else {
                    gameManagerCallbacks.gameFinished();
                }

                break;

            case MODE_CHALLENGE_SOLO:
                if (cursor.getCount() > 0) {
                    Thread fillFiguresThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Figure figure;
                            Zone zone;

                            try {
                                while (isThreadRunnning.get() && cursor.moveToNext()) {
                                    if (isThreadPausing.get()) {
                                        Thread.sleep(2000);
                                        cursor.moveToPrevious();
                                        continue;
                                    }

                                    // The challenge's id, type, value and position come from the
                                    // first row only; later rows just add figures, and the
                                    // localization takes the selected id from settings with empty
                                    // text fields.
                                    if (soloChallenge == null) {
                                        soloChallenge = new SoloChallenge(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("value")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("position")),
                                                new Localization(SettingsManager.getIdLocalizationSelected(), "", "", ""));
                                    }

                                    MyLog.d(TAG, "value : " + cursor.getInt(cursor.getColumnIndexOrThrow("value")));

                                    figure = new Figure(cursor.getInt(cursor.getColumnIndexOrThrow("idFigure")),
                                            cursor.getInt(cursor.getColumnIndexOrThrow("filename")),
                                            cursor.getInt(cursor.getColumnIndexOrThrow("coefficient")));

                                    zone = new Zone(cursor.getInt(cursor.getColumnIndexOrThrow("idZone")), figure.getId());
                                    zone.addPolygonsFromStr(cursor.getString(cursor.getColumnIndexOrThrow("idInSvg")));

                                    figure.addZone(zone);

                                    // Figures are appended in cursor order, which is the order
                                    // indexChallengeSolo walks through them.
                                    soloChallenge.addFigure(figure);

                                    gameManagerCallbacks.figureIsAvailable();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            isThreadRunnning.set(false);
                        }
                    });
                    isThreadRunnning.set(true);
                    fillFiguresThread.start();
                }

                break;
            case MODE_MULTI:
                if (cursor.getCount() > 0) {
                    MyLog.d("GameMultiActivity", "cursor.getCount() : " + cursor.getCount());
                    Thread fillFiguresThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Figure figure;
                            Zone zone;

                            try {
                                while (isThreadRunnning.get() && cursor.moveToNext()) {
                                    if (isThreadPausing.get()) {
                                        Thread.sleep(2000);
                                        cursor.moveToPrevious();
                                        continue;
                                    }

                                    MyLog.d("GameMultiActivity", "match id : " + cursor.getString(cursor.getColumnIndexOrThrow("_idMatch")));
                                    MyLog.d("GameMultiActivity", "figure id : " + cursor.getInt(cursor.getColumnIndexOrThrow("idFigure")));
                                    MyLog.d("GameMultiActivity", "figure filename : " + cursor.getInt(cursor.getColumnIndexOrThrow("filename")));
                                    MyLog.d("GameMultiActivity", "ID_IN_SVG_COLUMN : " + cursor.getString(cursor.getColumnIndexOrThrow("idInSvg")));

                                    // The match is created once, with its object id taken from the
                                    // first row's _idMatch; if a match already exists, the new
                                    // figures are appended to it.
                                    if (match == null) {
                                        match = new Match();
                                        match.setObjectId(cursor.getString(cursor.getColumnIndexOrThrow("_idMatch")));
                                    }

                                    figure = new Figure(cursor.getInt(cursor.getColumnIndexOrThrow("idFigure")),
                                            cursor.getInt(cursor.getColumnIndexOrThrow("filename")),
                                            cursor.getInt(cursor.getColumnIndexOrThrow("coefficient")));

                                    zone = new Zone(cursor.getInt(cursor.getColumnIndexOrThrow("idZone")), figure.getId());
                                    zone.addPolygonsFromStr(cursor.getString(cursor.getColumnIndexOrThrow("idInSvg")));

                                    figure.addZone(zone);

                                    match.addFigure(figure);

                                    gameManagerCallbacks.figureIsAvailable();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            isThreadRunnning.set(false);
                        }
                    });
                    isThreadRunnning.set(true);
                    fillFiguresThread.start();
                }

                break;
            default:
                throw new UnsupportedOperationException("Game mode unknown");
        }
    }

    /**
     * Decides between showing an available figure, ending the game, or asking the activity to load
     * more, and only makes a request when no loader thread is running.
     */
    public void nextFigure() {
        switch (mode) {
            case MODE_SOLO:
                // In solo mode the game ends only through the empty-cursor path of a later fill,
                // because this branch just requests figures again when the queue is empty.
                if (levels != null && levels.size() > 0 && levels.get(0).getFigure() != null) {
                    gameManagerCallbacks.figureIsAvailable();
                } else {
                    if (!isThreadRunnning.get()) {
                        gameManagerCallbacks.launchRequestFigures();
                    }
                }
                break;

            case MODE_CHALLENGE_SOLO:
                MyLog.d(TAG, "nextFigure");
                if (soloChallenge != null && soloChallenge.getFigures() != null && soloChallenge.getFigures().size() > 0) {
                    // An index past the last figure means every figure has been played; with 5
                    // figures, index 5 is greater than 4, so gameFinished is called.
                    if (indexChallengeSolo <= soloChallenge.getFigures().size() - 1) {
                        gameManagerCallbacks.figureIsAvailable();
                        MyLog.d(TAG, "soloChallenge : " + soloChallenge.getFigures().get(indexChallengeSolo).getFilename());
                    } else {
                        MyLog.d(TAG, "!!! finish");
                        gameManagerCallbacks.gameFinished();
                    }
                } else {
                    if (!isThreadRunnning.get()) {
                        MyLog.d(TAG, "!!! launchRequestFigures");
                        gameManagerCallbacks.launchRequestFigures();
                    }
                }

                break;

            case MODE_MULTI:
                if (match != null && match.getFigures() != null && match.getFigures().size() > 0) {
                    if (indexChallengeMulti <= match.getFigures().size() - 1) {
                        gameManagerCallbacks.figureIsAvailable();
                        MyLog.d(TAG, "match : " + match.getFigures().get(indexChallengeMulti).getFilename());
                    } else {
                        MyLog.d(TAG, "[MODE_MULTI] !!! finish");
                        gameManagerCallbacks.gameFinished();
                    }
                } else {
                    if (!isThreadRunnning.get()) {
                        MyLog.d(TAG, "!!! launchRequestFigures");
                        gameManagerCallbacks.launchRequestFigures();
                    }
                }

                break;
            default:
                throw new UnsupportedOperationException("Game mode unknown");
        }
    }

    /**
     * Moves play to the next figure: solo drops the head of the queue, while challenge and multi
     * advance their index and keep their recorded pins.
     */
    public void nextLevel() {
        switch (mode) {
            case MODE_SOLO:
                jokerDiceUsed = false;
                // Called while the pins and the head level still belong to the level just
                // finished, before either is cleared.
                gameManagerCallbacks.saveGameState(false);
                pins.clear();
                if (levels.size() > 0) {
                    levels.remove(0);
                }

                if (IncentiveGameManager.incentiveDegreesAlreadyTry()) {
                    IncentiveGameManager.incentiveDegreesTryDone();
                }

                break;

            case MODE_CHALLENGE_SOLO:
                jokerDiceUsed = false;

                pins.clear();

                // The working pin list is cleared, but the pins already recorded in soloChallenge
                // stay there, one entry for each index.
                indexChallengeSolo++;

                break;

            case MODE_MULTI:
                jokerDiceUsed = false;

                pins.clear();

                indexChallengeMulti++;

                break;
            default:
                throw new UnsupportedOperationException("Game mode unknown");
        }
    }

    /**
     * Returns null when nothing has been loaded yet; in the challenge and multi modes the figure
     * is picked by the current index.
     */
    public Figure getFigure() {
        switch (mode) {
            case MODE_SOLO:
                if (levels != null && levels.size() > 0) {
                    return levels.get(0).getFigure();
                }
                break;
            case MODE_CHALLENGE_SOLO:
                if (soloChallenge != null && soloChallenge.getFigures().size() > 0) {
                    return soloChallenge.getFigures().get(indexChallengeSolo);
                }
                break;
            case MODE_MULTI:
                if (match != null && match.getFigures().size() > 0) {
                    return match.getFigures().get(indexChallengeMulti);
                }
                break;
            default:
                throw new UnsupportedOperationException("Game mode unknown");
        }

        return null;
    }
    
    /**
     * Returns 0 when the queue is missing or empty.
     */
    public int getCurrentLevel() {
        return levels != null && levels.size() > 0 ? levels.get(0).getOrder() : 0;
    }

    public int getOldLevel() {
        return oldLevel;
    }

    public void addFigure(Figure figure) {
        if (figure != null) {
            figures.add(figure);
        }
    }

    public String getTargetZoneName() {
        // getFigure must not return null here, since only the zone list is checked; when the
        // figure has no zones the result is an empty string.
        return getFigure().getZones() != null && getFigure().getZones().size() > 0 ? getFigure().getZones().get(0).getZoneName() : "";
    }

    public String getTargetZoneInfoComp() {
        return getFigure().getZones() != null && getFigure().getZones().size() > 0 ? getFigure().getZones().get(0).getZoneInfoComp() : "";
    }

    /**
     * Returns null, not an empty list, when there is no figure or zone; otherwise it returns the
     * svg ids of the first zone's polygons, which are passed to getPinDegrees and
     * getPinRotationAngle.
     */
    public ArrayList<String> getTargetZoneIds() {
        ArrayList<String> targetZoneIds = null;

        if (getFigure() != null && getFigure().getZones() != null && getFigure().getZones().size() > 0) {
            targetZoneIds = new ArrayList<>(getFigure().getZones().get(0).getPolygons().size());
            for (Polygon polygon : getFigure().getZones().get(0).getPolygons()) {
                targetZoneIds.add(polygon.getIdSvg());
            }
        }

        return targetZoneIds;
    }

    /**
     * An existing target is updated in place, so the object returned earlier by getCurrentTarget
     * keeps tracking the latest drop.
     */
    public void dropTarget(float x, float y, float scale) {
        if (currentTarget != null) {
            currentTarget.setX(x);
            currentTarget.setY(y);
            currentTarget.setScale(scale);
        } else {
            currentTarget = new Target(x, y, scale);
        }
    }

    public void removeTarget() {
        MyLog.d("GameMultiActivity", "[removeTarget] currentTarget is null");
        currentTarget = null;
    }

    public Target getCurrentTarget() {
        if (currentTarget != null) {
            MyLog.d(TAG, "[getCurrentTarget] currentTarget is not null");
        } else {
            MyLog.d(TAG, "[getCurrentTarget] currentTarget is null");
        }
        return currentTarget;
    }

    /**
     * True only when the match holds a non-null pin at the current index; with three dropped
     * entries and index 2, it checks element 2, and a null placeholder counts as not played.
     */
    public boolean figureMultiAlreadyPlay() {
        return match != null && match.getPinsDropped() != null && match.getPinsDropped().size() > indexChallengeMulti && match.getPinsDropped().get(indexChallengeMulti) != null;
    }

    public boolean validatePin() {
        return validatePin(false);
    }

    /**
     * Returns true only when a pin was actually created, which needs a current target in every
     * mode. Solo mode also needs the player to be able to play, the callbacks and a figure, and
     * otherwise it reports noPinAvailable.
     */
    public boolean validatePin(boolean isCorrectDiceSuggestion) {
        boolean isValid = false;

        switch (mode) {
            case MODE_SOLO:
                if (PlayerManager.canPlay()) {
                    if (currentTarget != null && gameManagerCallbacks != null && getFigure() != null) {
                        // One pin is taken from the player's stock for each validated guess,
                        // whether or not it finds the target.
                        PlayerManager.removePin();

                        Pin pin = new Pin(currentTarget.getX(), currentTarget.getY(), currentTarget.getScale());
                        if (isCorrectDiceSuggestion) {
                            pin.setDegrees(TARGET_TEMPERATURE);
                        } else {
                            pin.setDegrees(gameManagerCallbacks.getPinDegrees(pin.getX(), pin.getY(), getTargetZoneIds(), getFigure().getCoefficient()));
                        }
                        pin.setNameTargetArea(gameManagerCallbacks.getPinZoneName(pin.getX(), pin.getY()));
                        pins.add(pin);

                        if (pin.getDegrees() == TARGET_TEMPERATURE) {
                            // For example, a current level of order 94 makes the sum 95, which
                            // fires the event.
                            if (getCurrentLevel() + 1 == 95) {
                                EventAdNetwork.joinLevel95();
                            }
                            PlayerManager.creditCoins(REWARD_COINS_VALUE, false);
                            StatsManager.addCoinsWinStats(REWARD_COINS_VALUE);

                            // Recorded before nextLevel removes the head, so getOldLevel still
                            // reports the solved level afterwards.
                            oldLevel = levels.get(0).getOrder();

                            // Counts as a one-shot only when this new pin is the only one in the
                            // list, meaning no earlier pin or leftover dice suggestion exists on
                            // this level.
                            if (pins.size() == 1) {
                                StatsManager.addOneShotNFDStats();

                                IncentiveGameManager.addOneShotAfter0Pins();

                                if (PlayerManager.isPremium()) {
                                    PlayerManager.addPin();
                                }
                            }

                            StatsManager.incrementFigurePlayed();

                            StatsManager.addLevelFindStats();

                            // The logged points divide each coordinate by the pin's scale, so x
                            // 300 at scale 1.5 is logged as 200, and dice suggestions are left
                            // out.
                            if (getFigure().getZones() != null && getFigure().getZones().size() > 0) {
                                LogGame logGame = new LogGame(getFigure().getZones().get(0).getId());
                                for (Pin p : pins) {
                                    if (!p.isDiceSuggestion()) {
                                        Point point = new Point(p.getX() / p.getScale(), p.getY() / p.getScale());
                                        logGame.addPoint(point);
                                    }
                                }

                                LogManager.addLogGame(logGame);
                            }
                        }

                        // These stats are counted for every validated solo pin, whether or not it
                        // hit the target.
                        StatsManager.addPlacedPinStats();
                        StatsManager.addDegreesTotalStats(pin.getDegrees());
                        removeTarget();

                        isValid = true;
                    }
                } else {
                    MyLog.d("DICE_", "passe noPinAvailable");
                    gameManagerCallbacks.noPinAvailable();
                }

                break;
            case MODE_CHALLENGE_SOLO:
                // Challenge pins cost nothing and give no reward or stats here; the pin is only
                // appended to the challenge's dropped list.
                if (currentTarget != null) {
                    Pin pin = new Pin(currentTarget.getX(), currentTarget.getY(), currentTarget.getScale());
                    if (isCorrectDiceSuggestion) {
                        pin.setDegrees(TARGET_TEMPERATURE);
                    } else {
                        pin.setDegrees(gameManagerCallbacks.getPinDegrees(pin.getX(), pin.getY(), getTargetZoneIds(), getFigure().getCoefficient()));
                    }
                    pin.setNameTargetArea(gameManagerCallbacks.getPinZoneName(pin.getX(), pin.getY()));
                    soloChallenge.addPin(pin);
                    removeTarget();

                    isValid = true;
                }

                break;
            case MODE_MULTI:
                MyLog.d("GameMultiActivity", "validatePin");
                if (currentTarget != null) {
                    Pin pin = new Pin(currentTarget.getX(), currentTarget.getY(), currentTarget.getScale());
                    if (isCorrectDiceSuggestion) {
                        pin.setDegrees(TARGET_TEMPERATURE);
                    } else {
                        pin.setDegrees(gameManagerCallbacks.getPinDegrees(pin.getX(), pin.getY(), getTargetZoneIds(), getFigure().getCoefficient()));
                    }
                    pin.setNameTargetArea(gameManagerCallbacks.getPinZoneName(pin.getX(), pin.getY()));
                    match.addPin(pin);
                    MyLog.d("GameMultiActivity", "match.addPin");
                    removeTarget();

                    isValid = true;
                } else {
                    MyLog.d("GameMultiActivity", "currentTarget == null");
                }

                break;
            default:
                throw new UnsupportedOperationException("Game mode unknown");
        }

        return isValid;
    }

    /**
     * Finds the dice suggestion at the same position, comparing coordinates rounded to two
     * decimals so 12.344 and 12.341 both match as 12.34. When the player can play, that suggestion
     * is removed so the validated pin replaces it. The loop breaks right after the removal, so it
     * stops iterating once the list has changed. validatePin then builds the pin from
     * currentTarget, not from the suggestion, so the target must already have been dropped at the
     * suggestion's position.
     */
    public void validateJokerDiceSuggestion(Pin pinJokerDiceSuggestion) {
        for (Pin pin : pins) {
            if (pin.isDiceSuggestion() &&
                    (Math.round(pin.getX() * 100.0) / 100.0 == Math.round(pinJokerDiceSuggestion.getX() * 100.0) / 100.0) &&
                    (Math.round(pin.getY() * 100.0) / 100.0 == Math.round(pinJokerDiceSuggestion.getY() * 100.0) / 100.0)) {

                if (PlayerManager.canPlay()) {
                    pins.remove(pin);
                }
                break;
            }
        }

        validatePin(pinJokerDiceSuggestion.isCorrectDiceSuggestion());
    }

    /**
     * A suggestion is scored like a real guess but marked as a suggestion, so the compass,
     * getNearestPin, getLastPinValidate and the game log all skip it.
     */
    public Pin addDiceSuggestion(float x, float y, float scale, boolean isCorrectDiceSuggestion) {
        Pin pin = new Pin(x, y, scale);
        pin.setDiceSuggestion(true);
        pin.setDegrees(gameManagerCallbacks.getPinDegrees(pin.getX(), pin.getY(), getTargetZoneIds(), getFigure().getCoefficient()));
        pin.setNameTargetArea(gameManagerCallbacks.getPinZoneName(pin.getX(), pin.getY()));
        pin.setCorrectDiceSuggestion(isCorrectDiceSuggestion);
        pins.add(pin);

        return pin;
    }

    /**
     * An angle of 0 marks a pin the compass has not set yet, so pins that already have an angle
     * keep it. Coordinates are taken back to unscaled values and then multiplied by the current
     * factor: x 200 at pin scale 2 with a factor of 1.5 gives 150. The stats are counted on every
     * call.
     */
    public void useJokerCompass(float mScaleFactor, boolean isTry) {
        if (!isTry) {
            PlayerManager.chargeCoins(PRICE_JOKER_COMPASS);
        }

        StatsManager.addJokerCompassUsedStats();

        for (Pin pin : pins) {
            if (!pin.isDiceSuggestion() && pin.getRotationAngle() == 0) {
                pin.setRotationAngle(gameManagerCallbacks.getPinRotationAngle(pin.getX() / pin.getScale() * mScaleFactor, pin.getY() / pin.getScale() * mScaleFactor, getTargetZoneIds()));
            }
        }
    }

    /**
     * Uses the same condition as useJokerCompass, so this is true only when a real pin still has
     * no angle; it is false when there are no pins.
     */
    public boolean canUseJokerCompass() {
        boolean canUseCompass = false;
        if (pins != null && pins.size() > 0) {
            for (Pin pin : pins) {
                if (!pin.isDiceSuggestion() && pin.getRotationAngle() == 0) {
                    canUseCompass = true;
                    break;
                }
            }
        }

        return canUseCompass;
    }

    /**
     * The flag stays set until nextLevel resets it, and canUseJokerDice then refuses a second use
     * on the same level.
     */
    public void useJokerDice(boolean isTry) {
        if (!isTry) {
            PlayerManager.chargeCoins(PRICE_JOKER_DICE);
        }

        StatsManager.addJokerDiceUsedStats();

        jokerDiceUsed = true;
    }

    public boolean canUseJokerDice() {
        return !jokerDiceUsed;
    }

    /**
     * The coin check comes first, so a player below the price is refused even before the per-level
     * flag is checked.
     */
    public boolean canUseJokerDiceForChallenge() {
        if (PlayerManager.getCoins() < PRICE_JOKER_DICE) {
            return false;
        }

        return canUseJokerDice();
    }

    public boolean isJokerDiceUsed() {
        return jokerDiceUsed;
    }

    /**
     * In solo mode it scans backward past suggestions to the most recent real pin. The challenge
     * and multi branches return the last dropped entry, which can be a null placeholder.
     */
    public Pin getLastPinValidate() {
        switch (mode) {
            case MODE_SOLO:
                if (pins.size() > 0) {
                    for (int i = pins.size() - 1; i >= 0; i--) {
                        if (!pins.get(i).isDiceSuggestion()) {
                            return pins.get(i);
                        }
                    }
                }

                break;
            case MODE_CHALLENGE_SOLO:
                if (soloChallenge.getPinsDropped().size() > 0) {
                    return soloChallenge.getPinsDropped().get(soloChallenge.getPinsDropped().size() - 1);
                }

                break;
            case MODE_MULTI:
                if (match.getPinsDropped().size() > 0) {
                    return match.getPinsDropped().get(match.getPinsDropped().size() - 1);
                }

                break;
            default:
                throw new UnsupportedOperationException("Game mode unknown");
        }

        return null;
    }

    /**
     * Keeps the first pin with the highest degrees among real pins; with degrees 40, 70 and 70 it
     * returns the first 70. Pins at 0 degrees or below are never chosen, so the result is null
     * when every pin is at 0.
     */
    public Pin getNearestPin() {
        Pin output = null;

        int maxDegrees = 0;

        for (Pin pin : pins) {
            if (pin.getDegrees() > maxDegrees && !pin.isDiceSuggestion()) {
                maxDegrees = pin.getDegrees();
                output = pin;
            }
        }

        return output;
    }

    public ArrayList<Pin> getPins() {
        return pins;
    }

    public void setGameManagerCallbacks(GameActivity.GameManagerCallbacks gameManagerCallbacks) {
        this.gameManagerCallbacks = gameManagerCallbacks;
    }

    public void setCurrentTarget(Target currentTarget) {
        this.currentTarget = currentTarget;
    }

    public int getIndexChallengeSolo() {
        return indexChallengeSolo + 1;
    }

    public int getIndexChallengeMulti() {
        return indexChallengeMulti + 1;
    }

    public SoloChallenge getSoloChallenge() {
        return soloChallenge;
    }

    public void setSoloChallenge(SoloChallenge soloChallenge) {
        this.soloChallenge = soloChallenge;
    }

    public Match getMatch() {
        return match;
    }

    /**
     * Returns the pin already recorded for the current figure, or null when that index has no
     * entry yet.
     */
    public Pin getCurrentPinChallenge() {
        if (mode == GameMode.MODE_CHALLENGE_SOLO && soloChallenge != null && soloChallenge.getPinsDropped().size() > 0 && indexChallengeSolo < soloChallenge.getPinsDropped().size()) {
            return soloChallenge.getPinsDropped().get(indexChallengeSolo);
        } else if (mode == GameMode.MODE_MULTI && match != null && match.getPinsDropped().size() > 0 && indexChallengeMulti < match.getPinsDropped().size()) {
            return match.getPinsDropped().get(indexChallengeMulti);
        }
        return null;
    }

    /**
     * True while no entry exists yet for the current index, which keeps exactly one entry per
     * figure; with 2 entries, index 2 gives 1 < 2, so true, while index 1 gives false.
     */
    public boolean canValidatePinChallenge() {
        return (mode == GameMode.MODE_CHALLENGE_SOLO && soloChallenge != null && soloChallenge.getPinsDropped().size() - 1 < indexChallengeSolo) ||
                (mode == GameMode.MODE_MULTI && match != null && match.getPinsDropped().size() - 1 < indexChallengeMulti);
    }

    /**
     * Stores null as the current figure's entry so the dropped-pin list stays aligned with the
     * figure index; it does nothing once an entry exists.
     */
    public void addNullPinSoloChallenge() {
        if (canValidatePinChallenge()) {
            if (soloChallenge != null) {
                soloChallenge.addPin(null);
            }
            if (match != null) {
                match.addPin(null);
            }
        }
    }

    /**
     * Requires soloChallenge to be non-null.
     */
    public Challenge.ChallengeResult getResultChallengeSolo() {
        return soloChallenge.getResult();
    }


    /* Save state functions */

    private void restoreStateGame(int idFirstFigure, int idZone, String gameSaveInDB) {
        // Runs on the loader thread and applies saved pins, the target and the dice flag only when
        // the saved figure and zone ids match the first loaded figure. A JSON error is printed and
        // not rethrown, and pins parsed before the failing entry stay in the list.
        if (gameSaveInDB != null) {
            try {
                JSONObject jsonObject = new JSONObject(gameSaveInDB);

                if (jsonObject.has("f") && idFirstFigure == jsonObject.getInt("f") &&
                        jsonObject.has("z") && idZone == jsonObject.getInt("z")) {
                    if (jsonObject.has("p")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("p");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            pins.add(Pin.parse(jsonArray.getJSONObject(i)));
                        }
                    }

                    if (jsonObject.has("t")) {
                        currentTarget = Target.parse(jsonObject.getJSONObject("t"));
                    }

                    if (jsonObject.has("jd")) {
                        jokerDiceUsed = jsonObject.getBoolean("jd");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Format json : (ids of figure and zone, pins already set, current target and joker dice state)
     *
     * {
     * "f" : 10,        --> Figure id
     * "z" : 20,        --> Zone id
     * "p" : [...],     --> Array of pins
     * "t" : {...},     --> Current target
     * "jd" : true      --> Only present when joker dice was used
     * }
     *
     */
    public String saveStateGame() {
        // Works from the solo queue only, so in the other modes it returns an empty string, and it
        // also returns an empty string when the head level has no figure.
        try {
            if (levels != null && levels.size() > 0 && levels.get(0).getFigure() != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("f", levels.get(0).getFigure().getId());
                jsonObject.put("z", levels.get(0).getFigure().getZones().get(0).getId());
                JSONArray jsonArray = new JSONArray();
                for (Pin pin : pins) {
                    jsonArray.put(pin.toJson());
                }
                if (jsonArray.length() > 0) {
                    jsonObject.put("p", jsonArray);
                }
                if (currentTarget != null) {
                    jsonObject.put("t", currentTarget.toJson());
                }
                if (jokerDiceUsed) {
                    jsonObject.put("jd", jokerDiceUsed);
                }

                return jsonObject.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /* Lifecycle functions */

    public void onDestroy() {
        // Only clears the running flag; the loader notices it at its next loop check and is not
        // interrupted.
        isThreadRunnning.set(false);
    }

    /**
     * Takes effect at the loader's next row, which then sleeps instead of reading.
     */
    public void onPause() {
        isThreadPausing.set(true);
    }

    public void onResume() {
        isThreadPausing.set(false);
    }

    /* Parcelable functions */

    public static enum GameMode {
        MODE_SOLO, MODE_CHALLENGE_SOLO, MODE_MULTI
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match getFromParcel exactly, since the Parcel has no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null mode is written as an empty string; valueOf then throws IllegalArgumentException
        // on reading, and getFromParcel turns that back into null.
        dest.writeString(mode == null ? "" : mode.name());
        dest.writeList(pins);
        dest.writeList(figures);
        dest.writeList(levels);
        dest.writeParcelable(currentTarget, flags);
        dest.writeParcelable(soloChallenge, flags);
        dest.writeInt(indexChallengeSolo);
        dest.writeInt(indexChallengeMulti);
        dest.writeByte((byte) (jokerDiceUsed ? 1 : 0));
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; readList adds into the lists,
     * so they must already exist, which the Parcel constructor ensures.
     */
    public void getFromParcel(Parcel in) {
        try {
            mode = GameMode.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            mode = null;
        }

        in.readList(pins, Pin.class.getClassLoader());
        in.readList(figures, Figure.class.getClassLoader());
        in.readList(levels, Level.class.getClassLoader());
        setCurrentTarget(in.<Target>readParcelable(Target.class.getClassLoader()));
        setSoloChallenge(in.<SoloChallenge>readParcelable(SoloChallenge.class.getClassLoader()));
        indexChallengeSolo = in.readInt();
        indexChallengeMulti = in.readInt();
        jokerDiceUsed = in.readByte() == 1;
    }

    /**
     * Rebuilds a GameManager through the Parcel constructor, which leaves the callbacks unset
     * until setGameManagerCallbacks is called.
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                public GameManager createFromParcel(Parcel in) {
                    return new GameManager(in);
                }

                public Object[] newArray(int size) {
                    return null;
                }
            };
}
