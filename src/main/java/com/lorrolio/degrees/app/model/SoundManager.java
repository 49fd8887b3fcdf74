/*
 * Plays the app's background music and short sound effects through one shared instance. Music uses
 * a single MediaPlayer; startMusic picks one of three looping soundtracks from the current screen
 * and the player's pins count, and saves each track's position so that returning to a track
 * resumes where it stopped. Effects use a SoundPool and are loaded on first request, then played
 * when loading completes; later requests play the cached sample at once. Both paths check
 * SettingsManager first, so turning music or effects off silences them without changing any other
 * state.
 */
package com.lorrolio.degrees.app.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.lorrolio.degrees.app.GameChallengeSoloActivity;
import com.lorrolio.degrees.app.GameSoloActivity;
import com.lorrolio.degrees.app.HomeMultiActivity;
import com.lorrolio.degrees.app.MultiFbFriendsActivity;
import com.lorrolio.degrees.app.MultiLastOpponentActivity;
import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.ResultChallengeMultiActivity;
import com.lorrolio.degrees.app.ResultChallengeMultiDetailsActivity;
import com.lorrolio.degrees.app.ResultChallengeSoloActivity;
import com.lorrolio.degrees.app.ResultChallengeSoloDetailsActivity;
import com.lorrolio.degrees.app.SettingsMultiActivity;
import com.lorrolio.degrees.app.StartEndMultiActivity;
import com.lorrolio.degrees.app.StatsActivity;
import com.lorrolio.degrees.app.utils.MyLog;

import java.io.IOException;

public class SoundManager {

	/**
	 * Lazily created by getInstance and cleared by release.
	 */
	private static SoundManager _instance = null;

	/**
	 * Soundtrack codes stored in currentSoundtrack; 0 is used for "no soundtrack" and matches no
	 * case in initSoundTrack or savePosition.
	 */
	private static final int SOUNDTRACK_HOME_1 = 1;
	private static final int SOUNDTRACK_HOME_2 = 2;
	private static final int SOUNDTRACK_GAME = 3;

	private int currentSoundtrack = 0;

	/**
	 * Last playback position of each soundtrack in milliseconds, written by savePosition and used
	 * by initSoundTrack as the seek target; 0 means start from the beginning.
	 */
	private int lengthMusicSoundtrackHome1 = 0;
	private int lengthMusicSoundtrackHome2 = 0;
	private int lengthMusicSoundtrackGame = 0;
	/**
	 * Position that initSoundTrack seeks to, copied from the field of the track being opened.
	 */
	private int lengthMusic = 0;

	private SoundPool mSoundPool;
	/**
	 * Maps an effect id to the sample id returned by SoundPool.load; a missing entry reads as 0,
	 * meaning the effect has not been loaded yet.
	 */
	private SparseIntArray mSoundPoolMap;
	/**
	 * Maps an effect id to the stream id of its latest playback so stopSound can halt it.
	 */
	private SparseIntArray mSoundStreamMap = new SparseIntArray();
	private AudioManager mAudioManager;
	/**
	 * Music stream volume as a fraction of its maximum, read once when the pool is built; with
	 * volume 7 of 15 it is about 0.47 and is used for both channels of every effect.
	 */
	private float streamVolume;

	private MediaPlayer mPlayer;

	/**
	 * Set once a pins-0 screen asks for the second home track; while set, later pins-0 screens
	 * keep that track until a game or home-1 screen clears it.
	 */
	private boolean canPlaySoundTrack2;

	/**
	 * Effect ids used as keys in both maps; all are non-zero, since 0 is the "absent" default of
	 * the map lookups.
	 */
	public static final int HOME_MENU_CLOSE = 1;
	public static final int HOME_MENU_OPEN = 2;
	public static final int HOME_PLAY_BUTTON = 3;
	public static final int INGAME_CLOSE_BUTTON = 4;
	public static final int INGAME_COLDER = 5;
	public static final int INGAME_COLDER_SOFT = 6;
	public static final int INGAME_COMPASS_USED = 7;
	public static final int INGAME_COMPASS_USED_YETI = 8;
	public static final int INGAME_DICE_USED = 9;
	public static final int INGAME_DICE_USED_YETI = 10;
	public static final int INGAME_HOTTER = 11;
	public static final int INGAME_HOTTER_SOFT = 12;
	public static final int INGAME_LEVEL_COMPLETED = 13;
	public static final int INGAME_MENU_BUTTON = 14;
	public static final int INGAME_POPUP_MORE_COINS = 15;
	public static final int INGAME_SHAKE_JOKER = 16;
	public static final int INGAME_SHAKE_JOKER_YETI = 17;
	public static final int INGAME_TEMPERATURE_0 = 18;
	public static final int INGAME_TEMPERATURE_94_DEGREES = 19;
	public static final int INGAME_TEMPERATURE_DOWN_1 = 20;
	public static final int INGAME_TEMPERATURE_DOWN_2 = 21;
	public static final int INGAME_TEMPERATURE_DOWN_3 = 22;
	public static final int INGAME_TEMPERATURE_UP_1 = 23;
	public static final int INGAME_TEMPERATURE_UP_2 = 24;
	public static final int INGAME_TEMPERATURE_UP_3 = 25;
	public static final int INGAME_VALIDATE_BUTTON_1 = 26;
	public static final int INGAME_VALIDATE_BUTTON_2 = 27;
	public static final int INGAME_VALIDATE_BUTTON_3 = 28;
	public static final int INGAME_VALIDATE_BUTTON_4 = 29;
	public static final int INGAME_YETI_MOVE = 30;
	public static final int STORE_COINS_EARNED = 31;
	public static final int INGAME_LEVEL_COMPLETED_CHALLENGE_SOLO = 32;

	// ---//
	// Singleton

	private SoundManager() {
		// Starts on the first home track so the first startMusic compares against it.
		currentSoundtrack = SOUNDTRACK_HOME_1;
		initSoundParams();
	}

	private void initSoundParams() {
		// Guards against building a second pool; the pool allows up to four effects to play at
		// once on the music stream.
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
			mAudioManager = (AudioManager) NFDApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
			streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mSoundPoolMap = new SparseIntArray();
		}
	}

	/**
	 * Synchronized so two threads cannot each create an instance on first use.
	 */
	public static synchronized SoundManager getInstance() {
		if (_instance == null) {
			_instance = new SoundManager();
		}

		return _instance;
	}

	public void release() {
		// Drops the shared reference so the next getInstance builds a fresh manager; the current
		// player and pool are not stopped here.
		_instance = null;
	}

	// ---//
	// Music

	private void initSoundTrack() {
		// When music is off, no player is created and mPlayer stays as stopMusic left it.
		final boolean musicState = SettingsManager.getMusicState();

		try {
			if (musicState) {
				AssetFileDescriptor afd = null;
				// Opens the asset for the selected track and picks that track's saved position;
				// for code 0 nothing is opened and afd stays null.
				switch (currentSoundtrack) {
					case SOUNDTRACK_HOME_1:
						afd = NFDApp.getInstance().getAssets()
								.openFd("sound/soundtrack/home_soundtrack_1.ogg");
						lengthMusic = lengthMusicSoundtrackHome1;
						break;

					case SOUNDTRACK_HOME_2:
						afd = NFDApp.getInstance().getAssets()
								.openFd("sound/soundtrack/home_soundtrack_1.ogg");
						lengthMusic = lengthMusicSoundtrackHome2;
						break;

					case SOUNDTRACK_GAME:
						afd = NFDApp.getInstance().getAssets()
								.openFd("sound/soundtrack/ingame_soundtrack.ogg");
						lengthMusic = lengthMusicSoundtrackGame;
						break;

					default:
						break;
				}

				mPlayer = new MediaPlayer();
				if (afd != null) {
					mPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(),
							afd.getLength());
					afd.close();
					mPlayer.setLooping(true); // on autorise les répétitions
													// infinies
					mPlayer.setVolume(1, 1);
					// prepare blocks until the track is ready, which seekTo needs before it can
					// move to the saved position.
					mPlayer.prepare();
					mPlayer.seekTo(lengthMusic);
				} else {
					mPlayer.stop();
				}
			}
		}

		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides which soundtrack the screen needs, reuses the running player when the track is
	 * unchanged, and otherwise rebuilds it at the new track's saved position.
	 */
	public void startMusic(Activity curActivity, boolean boolNotPlayer2) {
		MyLog.d("SoundManager", "startMusic");
		// Kept to tell afterwards whether the selected track changed.
		final int memoryCurrentSoundTrack = currentSoundtrack;

		// Must run before currentSoundtrack is reassigned, so the position is stored under the
		// track that was actually playing.
		savePosition();
		// Branches are tried in order. Example: pins 0 on a screen outside the game list gives the
		// second home track; pins 0 on a game screen with boolNotPlayer2 true sets
		// canPlaySoundTrack2 and also gives it; non-zero pins on a game screen clears the flag and
		// gives the game track; anything else gives the first home track.
		if (curActivity instanceof StartEndMultiActivity) {
			currentSoundtrack = 0;
		} else if (PlayerManager.getPins() == 0 &&
				!(curActivity instanceof GameSoloActivity) &&
				!(curActivity instanceof GameChallengeSoloActivity) &&
				!(curActivity instanceof ResultChallengeSoloActivity) &&
				!(curActivity instanceof ResultChallengeSoloDetailsActivity) &&
				!(curActivity instanceof HomeMultiActivity) &&
				!(curActivity instanceof MultiFbFriendsActivity) &&
				!(curActivity instanceof MultiLastOpponentActivity) &&
				!(curActivity instanceof ResultChallengeMultiActivity) &&
				!(curActivity instanceof ResultChallengeMultiDetailsActivity) &&
				!(curActivity instanceof StatsActivity) &&
				!(curActivity instanceof SettingsMultiActivity)) {
			currentSoundtrack = SOUNDTRACK_HOME_2;
		} else if (PlayerManager.getPins() == 0 && boolNotPlayer2 && !canPlaySoundTrack2) {
			canPlaySoundTrack2 = boolNotPlayer2;
			currentSoundtrack = SOUNDTRACK_HOME_2;
		} else if (PlayerManager.getPins() == 0 && canPlaySoundTrack2) {
			currentSoundtrack = SOUNDTRACK_HOME_2;
		} else if (curActivity instanceof GameSoloActivity ||
				curActivity instanceof GameChallengeSoloActivity ||
				curActivity instanceof ResultChallengeSoloActivity ||
				curActivity instanceof ResultChallengeSoloDetailsActivity ||
				curActivity instanceof HomeMultiActivity ||
				curActivity instanceof MultiFbFriendsActivity ||
				curActivity instanceof MultiLastOpponentActivity ||
				curActivity instanceof ResultChallengeMultiActivity ||
				curActivity instanceof ResultChallengeMultiDetailsActivity ||
				curActivity instanceof StatsActivity ||
				curActivity instanceof SettingsMultiActivity) {
			canPlaySoundTrack2 = false;
			currentSoundtrack = SOUNDTRACK_GAME;
		} else {
			canPlaySoundTrack2 = false;
			currentSoundtrack = SOUNDTRACK_HOME_1;
		}

		// A new player is built only when none exists or the track changed, so moving between
		// screens that share a track keeps the music running uninterrupted.
		if ((mPlayer == null) || (memoryCurrentSoundTrack != currentSoundtrack)) {
			stopMusic();
			initSoundTrack();
		}

		// The music-state check comes first, so when music is off a null player is never touched.
		if (SettingsManager.getMusicState() && !mPlayer.isPlaying()) {
			mPlayer.start();
		}

	}

	/**
	 * Records the current position under the track code held in currentSoundtrack; with no player
	 * or code 0 nothing is saved.
	 */
	private void savePosition() {
		if (mPlayer != null) {
			switch (currentSoundtrack) {
				case SOUNDTRACK_HOME_1:
					lengthMusicSoundtrackHome1 = mPlayer.getCurrentPosition();
					break;

				case SOUNDTRACK_HOME_2:
					lengthMusicSoundtrackHome2 = mPlayer.getCurrentPosition();
					break;

				case SOUNDTRACK_GAME:
					lengthMusicSoundtrackGame = mPlayer.getCurrentPosition();
					break;

				default:
					break;
			}
		}
	}

	public void stopMusic() {
		if (mPlayer != null) {
			MyLog.d("SoundManager", "stopMusic");
			// The player is released and nulled so startMusic sees null and builds a new one next
			// time.
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	// ---//
	// Effects

	// Plays an already loaded sound, or loads it and plays it once loaded
	private void playSound(int idSound, String path) {
		// With effects off the request is dropped and nothing is loaded.
		if (SettingsManager.getEffectState()) {
			int idSoundFlux = mSoundPoolMap.get(idSound, 0);
			// The sample id is stored as soon as load returns, so only the first request triggers
			// loading and playback then happens in the load listener.
			if (idSoundFlux == 0) {
				loadSound(idSound, path);
			} else {
				mSoundStreamMap.put(idSound, mSoundPool.play(idSoundFlux, streamVolume,
						streamVolume, 1, 0, 1f));
			}
		}
	}

	private void playSound(int idSound, int rawSound) {
		if (SettingsManager.getEffectState()) {
			int idSoundFlux = mSoundPoolMap.get(idSound, 0);
			if (idSoundFlux == 0) {
				loadSound(idSound, rawSound);
			} else {
				mSoundStreamMap.put(idSound, mSoundPool.play(idSoundFlux, streamVolume,
						streamVolume, 1, 0, 1f));
			}
		}
	}

	/**
	 * Stops only the most recent stream recorded for this effect; earlier overlapping plays keep
	 * going.
	 */
	public void stopSound(int idSound) {
		if (SettingsManager.getEffectState()) {
			int idStream = mSoundStreamMap.get(idSound, 0);
			if (idStream != 0) {
				mSoundPool.stop(idStream);
			}
		}
	}

	/**
	 * Called from the load listener with the pool's sample id; finds the effect id owning that
	 * sample by reverse lookup so the new stream can be recorded for stopSound.
	 */
	private void playLoadedSound(int idSoundFlux) {
		int idStream = mSoundPool.play(idSoundFlux, streamVolume,
				streamVolume, 1, 0, 1f);
		int index = mSoundPoolMap.indexOfValue(idSoundFlux);
		// A negative index means the sample id is not in the map, and the stream is then not
		// recorded.
		if (index >= 0) {
			mSoundStreamMap.put(mSoundPoolMap.keyAt(index), idStream);
		}
	}

	private void loadSound(int idSound, String path) {
		// The pool keeps one listener, so each load replaces it; every listener does the same
		// thing and ignores the load status.
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int idSoundFlux, int status) {
				playLoadedSound(idSoundFlux);
			}
		});
		try {
			AssetFileDescriptor afd = NFDApp.getInstance().getAssets()
					.openFd(path);
			mSoundPoolMap.put(idSound, mSoundPool.load(afd, 1));
			// The descriptor is closed once load has been handed it.
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the asset version but loads a raw resource from the app context.
	 */
	private void loadSound(int idSound, int rawSound) {
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int idSoundFlux, int status) {
				playLoadedSound(idSoundFlux);
			}
		});
		mSoundPoolMap.put(idSound, mSoundPool.load(NFDApp.getInstance(),
				rawSound, 1));
	}

	/**
	 * Unloads every cached sample, releases the pool and empties the map; recorded stream ids in
	 * mSoundStreamMap are left as they are.
	 */
	public void disposeAllSound() {
		if (mSoundPool != null) {
			for (int i = 0; i < mSoundPoolMap.size(); i++) {
				mSoundPool.unload(mSoundPoolMap.valueAt(i));
			}
			mSoundPool.release();
			mSoundPoolMap.clear();
		}
	}

	// Specific methods for each sound effects

	public void playHomeMenuClose() {
		// Each wrapper below pairs one fixed effect id with its raw resource, so the id decides
		// the cache slot and the resource is loaded only on first use.
		playSound(HOME_MENU_CLOSE, R.raw.home_menu_close);
	}

	public void playHomeMenuOpen() {
		playSound(HOME_MENU_OPEN, R.raw.home_menu_open);
	}

	public void playHomePlayButton() {
		playSound(HOME_PLAY_BUTTON, R.raw.home_play_button);
	}

	public void playIngameCloseButton() {
		playSound(INGAME_CLOSE_BUTTON, R.raw.ingame_close_button);
	}

	public void playIngameColder() {
		playSound(INGAME_COLDER, R.raw.ingame_colder);
	}

	public void playIngameColderSoft() {
		playSound(INGAME_COLDER_SOFT, R.raw.ingame_colder_soft);
	}

	public void playIngameCompassUsed() {
		playSound(INGAME_COMPASS_USED, R.raw.ingame_compass_used);
	}

	public void playIngameDiceUsed() {
		playSound(INGAME_DICE_USED, R.raw.ingame_dice_used);
	}

	public void playIngameHotter() {
		playSound(INGAME_HOTTER, R.raw.ingame_hotter);
	}

	public void playIngameHotterSoft() {
		playSound(INGAME_HOTTER_SOFT, R.raw.ingame_hotter_soft);
	}

	public void playIngameLevelCompleted() {
		playSound(INGAME_LEVEL_COMPLETED, R.raw.ingame_level_completed);
	}

	public void playIngameMenuButton() {
		playSound(INGAME_MENU_BUTTON, R.raw.ingame_menu_button);
	}

	public void playIngamePopupMoreCoins() {
		playSound(INGAME_POPUP_MORE_COINS, R.raw.new_ingame_more_coins_popup);
	}

	public void playIngameShakeJoker() {
		playSound(INGAME_SHAKE_JOKER, R.raw.ingame_shake_joker);
	}

	public void playIngameTemperatureDown1() {
		playSound(INGAME_TEMPERATURE_DOWN_1, R.raw.ingame_temperature_down_1);
	}

	public void playIngameTemperatureDown2() {
		playSound(INGAME_TEMPERATURE_DOWN_2, R.raw.ingame_temperature_down_2);
	}

	public void playIngameTemperatureDown3() {
		playSound(INGAME_TEMPERATURE_DOWN_3, R.raw.ingame_temperature_down_3);
	}

	public void playIngameTemperatureUp1() {
		playSound(INGAME_TEMPERATURE_UP_1, R.raw.ingame_temperature_up_1);
	}

	public void playIngameTemperatureUp2() {
		playSound(INGAME_TEMPERATURE_UP_2, R.raw.ingame_temperature_up_2);
	}

	public void playIngameTemperatureUp3() {
		playSound(INGAME_TEMPERATURE_UP_3, R.raw.ingame_temperature_up_3);
	}

	public void playIngameValidateButton1() {
		playSound(INGAME_VALIDATE_BUTTON_1, R.raw.ingame_validate_button_1);
	}

	public void playIngameValidateButton2() {
		playSound(INGAME_VALIDATE_BUTTON_2, R.raw.ingame_validate_button_2);
	}

	public void playIngameValidateButton3() {
		playSound(INGAME_VALIDATE_BUTTON_3, R.raw.ingame_validate_button_3);
	}

	public void playIngameValidateButton4() {
		playSound(INGAME_VALIDATE_BUTTON_4, R.raw.ingame_validate_button_4);
	}

	public void playIngameYetiMove() {
		playSound(INGAME_YETI_MOVE, R.raw.ingame_yeti_move);
	}

	public void playStoreCoinsEarned() {
		playSound(STORE_COINS_EARNED, R.raw.new_ingame_credited);
	}

	/**
	 * The last wrapper keeps the same pairing as the rest, using the challenge-solo completion
	 * resource.
	 */
	public void playIngameLevelCompletedChallengeSolo() {
		playSound(INGAME_LEVEL_COMPLETED_CHALLENGE_SOLO,
				R.raw.ingame_level_completed_challenge_solo);
	}
}
