/*
 * Runs a jewel-game session. It keeps three things: a global save record (profile slot names,
 * high-score tables, flags), the active profile's progress, and the audio setting. It stores them
 * as Java-serialized files in app-private storage and picks which named level to open next from
 * the profile's level, crystal and bang counters. startGame registers the levels with Hub.Levels
 * and restores the last profile; after that, the proceedWith* methods run as each screen finishes
 * and each one hands a level name to startGameLevel. main.dat holds SaveData, then SaveDataMisc,
 * then two booleans, so loadMain and saveMain must keep that order. Each profile file holds a
 * SaveDataProfile, optionally followed by level-specific data.
 */
package evvadex.jewels;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class MainGame {
	/**
	 * Profile name used for survival-mode progress, giving the file __SURVIVER__.dat; loadSmart
	 * skips this file when rebuilding slots and reads its score only into the survival table.
	 */
	public static final String SURVIVER_PROFILE_NAME = "__SURVIVER__";

	/**
	 * Audio settings written to main.dat right after SaveData; loadMain clamps AudioVolume to
	 * 0..Hub.AudioMaxVolume when reading it back.
	 */
	public static class SaveDataMisc implements Serializable {
		private static final long serialVersionUID = 1L;

		public int AudioVolume = 0;

	}

	/**
	 * Global record serialized as the first object of main.dat. The insertion loops in loadSmart
	 * and proceedWithFinal keep both score tables in descending val order, shifting rows down and
	 * dropping the last one.
	 */
	public static class SaveData implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * One high-score row; insertion shifts entries by copying name and val between existing
		 * rows rather than replacing the objects.
		 */
		public static class Score implements Serializable {
			private static final long serialVersionUID = 1L;

			public Score(String s, int v) {
				name = s;
				val = v;
			}

			public String name;

			public int val;
		}

		/**
		 * Active profile name, or empty when none; it also names the save file (currentProfile +
		 * ".dat") and holds SURVIVER_PROFILE_NAME during survival play.
		 */
		public String currentProfile = "";

		/**
		 * True while a survival run is active; proceedWithFinal uses it to choose the survival
		 * table and the name shown by the final level.
		 */
		public boolean survMode = false;

		public int last_survival_score = 0;

		/**
		 * False while a game is in progress, true after leaving through the final screen. When it
		 * is false, saveProfile records the active level name and its game data so that startGame
		 * can resume the game with loadCurProfile(true).
		 */
		public boolean userExit = true;

		/**
		 * Seven profile slots, where an empty string means a free slot; the indices passed to
		 * deleteProfile, createProfile and playProfile must be 0..6.
		 */
		public String[] profiles = { "", "", "", "", "", "", "" };

		public Score[] scoresTable = { new Score("", 0), new Score("", 0), new Score("", 0), new Score("", 0), new Score(
				"", 0), new Score("", 0), new Score("", 0) };

		public Score[] scoresTableSurvival = { new Score("", 0), new Score("", 0), new Score("", 0), new Score("", 0),
				new Score("", 0), new Score("", 0), new Score("", 0) };

		/**
		 * Replaces both tables with seven preset entries each, already in descending order, so the
		 * lists are filled before any main.dat is loaded.
		 */
		public void fakeScoresInit() {
			scoresTable = new Score[] { new Score("Hufu", 13000), new Score("Tutankhamun", 11500),
					new Score("Sekhemhet", 10000), new Score("Khafra", 9000), new Score("Nefertiti", 8500),
					new Score("Akhenaten", 8000), new Score("Userkaf", 7500) };
			scoresTableSurvival = new Score[] { new Score("Tutankhamun", 8000), new Score("Hufu", 7200),
					new Score("Khafra", 6500), new Score("Nefertiti", 5800), new Score("Amenemhet", 5100),
					new Score("Sekhemhet", 4500), new Score("Sakhur", 4000) };
		}
	};

	/**
	 * Per-profile progress, serialized first in each profile file. view names the level to resume.
	 * The routing methods move level through 0..31 and crystals through 0..8; bang counts the
	 * big-bang thresholds reached (0..3), and old_bang keeps the value it had before the last
	 * increase.
	 */
	public static class SaveDataProfile implements Serializable {
		private static final long serialVersionUID = 1L;
		public String view = "";
		public int level = 0;
		public int crystals = 0;
		public int score = 0;
		public int bang = 0;
		public int old_bang = 0;
	}

	/**
	 * Seeds the score tables; if loadMain later reads main.dat, the seeded tables are replaced by
	 * the saved ones.
	 */
	public MainGame() {
		mMainData.fakeScoresInit();
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void startGame() {
		// Debug branch registers only the main game level and jumps straight into it with a preset
		// score and level.
		if (Hub.DebugCardinalGame) {
			mStarted = true;

			getProfileData().score = 10000;
			getProfileData().level = 21;

			Hub.Levels.link(MAINGAME_NAME, new CardinalGame());
			startGameLevel(MAINGAME_NAME);
		} else {
			mStarted = true;

			// Each level is registered under the name that openGame, the proceedWith* routing and
			// onAfterLevelInit later pass to Hub.Levels.
			Hub.Levels.link("loading", new LoadingLevel());
			Hub.Levels.link("menu", new MenuLevel());
			Hub.Levels.link(MAINGAME_NAME, new CardinalGame());
			Hub.Levels.link("final", new FinalLevel());
			Hub.Levels.link("pyramid", new PyramidLevel());
			Hub.Levels.link("bonus1", new Bonus1Level());
			Hub.Levels.link("bonus2", new Bonus2Level());
			Hub.Levels.link("map", new MapLevel());
			Hub.Levels.link("help", new HelpLevel());
			Hub.Levels.link("bigbang", new BigBangLevel());

			Hub.Levels.link("test", new GraphTest());

			if (!Hub.DebugGame) {

				// Loading is registered and forced active so that one frame of it can be drawn
				// synchronously below, before any profile file is read.
				Hub.Levels.link("loading", new LoadingLevel());
				Hub.Levels.setActiveForced("loading");
				// Draws the loading level into the thread's off-screen bitmap and blits it from
				// rtsrc to a full-screen rtdst; if no canvas can be locked, the frame is skipped.
				Canvas c = null;
				try {
					c = Hub.Processor.getHolder().lockCanvas(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (c != null && Hub.Processor != null && Hub.Processor.getThread() != null) {
					Hub.Levels.get("loading").draw(Hub.Processor.getThread().bmpCanvas);
					Hub.Processor.getThread().rtdst.set(0, 0, Hub.ScreenX, Hub.ScreenY);
					c.drawBitmap(Hub.Processor.getThread().canvasBitmap, Hub.Processor.getThread().rtsrc,
							Hub.Processor.getThread().rtdst, null);
				}
				// Unlock and post only when the lock succeeded, which is what puts the frame on
				// screen.
				if (c != null) {
					Hub.Processor.getHolder().unlockCanvasAndPost(c);
				}

				// Restores the last profile. After an interrupted session (userExit false), the
				// saved level's game data is reloaded too. With Hub.EmergencyStart, only the
				// profile record is read and userExit is reset to true, so the delayed task below
				// opens the menu instead of resuming.
				if (getMainData().currentProfile.length() > 0) {
					if (getMainData().userExit) {
						loadCurProfile(false);
					} else {
						if (Hub.EmergencyStart) {
							//load clean profile
							getMainData().userExit = true;
							loadCurProfile(false);
						} else
							loadCurProfile(true);
					}
				}

				// The task passed to addInlineTask with 0.5f decides between the menu and resuming
				// play; game captures this for the nested task.
				final MainGame game = this;
				Hub.CallManager.addInlineTask(this, new Runnable() {
					@Override
					public void run() {
						// The menu is chosen after a normal exit, with no profile, or when the
						// saved view is empty or the menu. userExit is then cleared, the menu page
						// reset and loaded, loading stars shown, and a second task with 2.f forces
						// the menu active. Otherwise openGame(true) resumes the saved view.
						if (getMainData().userExit || getMainData().currentProfile.length() == 0
								|| getProfileData().view.length() == 0 || getProfileData().view.equals("menu")) {
							getMainData().userExit = false;
							((MenuLevel) Hub.Levels.get("menu")).resetPageNo();
							Hub.Levels.load("menu");
							((LoadingLevel) Hub.Levels.get("loading")).setStarsVisibility(true);
							Hub.CallManager.addInlineTask(game, new Runnable() {
								@Override
								public void run() {
									// activate menu overlevel
									Hub.Levels.setActiveForced("menu");
								}
							}, 2.f);
						} else {
							openGame(true);
						}
					}
				}, 0.5f);
			} else {

				// DEBUG
				getProfileData().level = 24;
				getProfileData().score = 23565;
				getProfileData().crystals = 7;
				getProfileData().bang = 3;
				getMainData().currentProfile = "Player";
				getMainData().survMode = false;
				getMainData().userExit = false;
				startGameLevel("final");
			}
		}
	}

	/**
	 * Chooses the first screen for a profile. With state_loaded and a saved view other than the
	 * menu, that view opens directly. Otherwise level 0 opens help and level 31 opens final, while
	 * level 23 opens help with seven crystals and final without. The level/crystal pairs listed
	 * below open pyramid, and everything else goes through proceedWithPyramnid.
	 */
	public void openGame(boolean state_loaded) {
		if (Hub.DebugGame) {
			getProfileData().level = 22;
			getProfileData().score = 23565;
			getProfileData().crystals = 7;
			getProfileData().bang = 3;
			getMainData().currentProfile = "Player";
			startGameLevel(MAINGAME_NAME);

			getProfileData().score = 10501;
			getMainData().survMode = false;
		} else {
			if (state_loaded && getProfileData().view.length() > 0 && !getProfileData().view.equals("menu")) {
				startGameLevel(getProfileData().view);
			} else {
				if (getProfileData().level == 0) {
					startGameLevel("help");
				} else if (getProfileData().level == 31) {
					startGameLevel("final");
				} else if (getProfileData().level == 23) {
					if (getProfileData().crystals == 7) {
						startGameLevel("help");
					} else {
						startGameLevel("final");
					}
				} else if ((getProfileData().level == 3 && getProfileData().crystals == 0)
						|| (getProfileData().level == 6 && getProfileData().crystals == 1)
						|| (getProfileData().level == 9 && getProfileData().crystals == 2)
						|| (getProfileData().level == 13 && getProfileData().crystals == 3)
						|| (getProfileData().level == 16 && getProfileData().crystals == 4)
						|| (getProfileData().level == 19 && getProfileData().crystals == 5)
						|| (getProfileData().level == 21 && getProfileData().crystals == 6)
						|| (getProfileData().level == 22 && getProfileData().crystals == 7)) {
					// Level 6 with 1 crystal is one example: in proceedWithHelp, level - 1 == 5
					// with crystals 1 leads to bonus1.
					startGameLevel("pyramid");
				} else {
					proceedWithPyramnid();
				}
			}
		}
	}

	/**
	 * Advances one level and reopens pyramid without any routing checks.
	 */
	public void proceedDBG() {
		getProfileData().level++;
		startGameLevel("pyramid");
	}

	/**
	 * Overwrites progress and the current profile name with preset values, then opens bonus2.
	 */
	public void proceedDBG1() {
		getProfileData().level = 0;
		getProfileData().score = 1500;
		getProfileData().crystals = 7;
		getProfileData().bang = 0;
		getMainData().currentProfile = "Tertium";
		startGameLevel("bonus2");
	}

	/**
	 * Clears slot n and deletes its file; an empty slot is a no-op. The current profile is unset
	 * if it is the one removed, delete failures are ignored, and main.dat is rewritten so the
	 * freed slot persists.
	 */
	public void deleteProfile(int n) {
		if (getMainData().profiles[n].length() > 0) {
			if (getMainData().currentProfile.equals(getMainData().profiles[n]))
				getMainData().currentProfile = "";
			try {
				Hub.MainContext.deleteFile(Hub.Game.getMainData().profiles[n] + ".dat");
			} catch (Exception e) {
			}
			getMainData().profiles[n] = "";
			saveMain();
		}
	}

	/**
	 * Returns false for an empty name or for a name already in any of the seven slots, slot n
	 * included. Otherwise slot n takes the name (replacing whatever it held), main.dat is saved,
	 * and a fresh profile file with view "help" is written.
	 */
	public boolean createProfile(int n, String name) {
		if (name.length() > 0) {
			boolean exist = false;
			for (int i = 0; i < getMainData().profiles.length; i++) {
				if (getMainData().profiles[i].equals(name))
					exist = true;
			}
			if (exist) {
				return false;
			} else {
				getMainData().profiles[n] = name;

				saveMain();
				createProfileFile(name);
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Makes slot n current and leaves survival mode; returns false only for an empty slot. If the
	 * profile file can't be read, a fresh file is written and progress reset. openGame(false) then
	 * routes by level and crystals, not by the saved view.
	 */
	public boolean playProfile(int n) {
		if (getMainData().profiles[n].length() == 0) {
			return false;
		} else {
			getMainData().currentProfile = getMainData().profiles[n];
			getMainData().survMode = false;
			mMainData.userExit = false;
			saveMain();
			if (!loadCurProfile(false)) {
				createProfileFile(getMainData().currentProfile);
				mProfileData = new SaveDataProfile();
			}
			openGame(false);
			return true;
		}
	}

	/**
	 * Same steps as playProfile for the already-current profile, except that a failed load leaves
	 * mProfileData as it was.
	 */
	public void playCurProfile() {
		if (getMainData().currentProfile.length() != 0) {
			getMainData().survMode = false;
			mMainData.userExit = false;
			saveMain();
			if (!loadCurProfile(false)) {
				createProfileFile(getMainData().currentProfile);
			}
			openGame(false);
		}
	}

	/**
	 * Ensures the survival file exists, notes the previous slot, switches currentProfile and
	 * starts the main game. The existing survival file is only checked here and mProfileData is
	 * recreated, so each run starts at score 0, level 0.
	 */
	public void playSurvival() {
		getMainData().survMode = true;
		mMainData.userExit = false;

		SaveDataProfile oProfileData = new SaveDataProfile();
		if (!inspectProfileData(SURVIVER_PROFILE_NAME, oProfileData)) {
			createProfileFile(SURVIVER_PROFILE_NAME);
		}

		// remember the previously active profile slot (index + 1, or 0 if not found)
		if (getMainData().currentProfile.length() > 0 && !getMainData().currentProfile.equals(SURVIVER_PROFILE_NAME)) {
			// If the name appears in several slots, the last matching index wins.
			int n = -1;
			for (int i = 0; i < getMainData().profiles.length; i++) {
				if (getMainData().profiles[i].equals(getMainData().currentProfile)) {
					n = i;
				}
			}
			if (n != -1) {
				getMainData().last_survival_score = n + 1;
			} else {
				getMainData().last_survival_score = 0;
			}
		}

		getMainData().currentProfile = SURVIVER_PROFILE_NAME;
		mProfileData = new SaveDataProfile();

		startGameLevel(MAINGAME_NAME);
	}

	/**
	 * Loads main.dat, then reconciles it with the profile files on disk. Readable profile files
	 * missing from every slot fill free slots, the survival file's score is merged into the
	 * survival table, and finished orphaned profiles are merged into the main table. Returns true
	 * in every case; read failures show only in the log.
	 */
	public boolean loadSmart() {
		boolean retval = true;

		loadMain();

		// Every app-private name ending in .dat, other than main.dat and the survival file, is
		// taken as a profile named by the text before the last dot; for example, Player.dat gives
		// Player.
		String[] fnames = Hub.MainContext.fileList();
		ArrayList<String> found_names = new ArrayList<String>();
		SaveDataProfile pr = new SaveDataProfile();
		ArrayList<String> found_names_but_failed = new ArrayList<String>();

		for (int i = 0; i < fnames.length; i++) {
			if (fnames[i].length() > 0 && fnames[i].endsWith(".dat")) {
				if (!fnames[i].equals("main.dat") && !fnames[i].equals(SURVIVER_PROFILE_NAME + ".dat")) {
					String nm = fnames[i];
					int ind = nm.lastIndexOf('.');
					if (ind != -1)
						nm = nm.substring(0, ind);
					if (inspectProfileData(nm, pr))
						found_names.add(nm);
					else
						found_names_but_failed.add(nm);
				}
			}
		}

		//handle survival score
		SaveDataProfile dp = new SaveDataProfile();
		// The survival score enters the table as "Player" unless some row already has the same
		// value. k ends at the smallest index whose val the score reaches (>=); for example, 6000
		// against 8000, 7200, 6500, 5800, 5100, ... gives k = 3, rows 3..5 move down one and the
		// last row is dropped.
		if (inspectProfileData(SURVIVER_PROFILE_NAME, dp)) {
			//check for duplicates
			int d = -1;
			for (int j = 0; j < Hub.Game.getMainData().scoresTable.length; j++) {
				if (Hub.Game.getMainData().scoresTableSurvival[j].val == dp.score) {
					d = j;
					break;
				}
			}
			if (d == -1) {
				SaveData.Score[] scores_arr = Hub.Game.getMainData().scoresTableSurvival;
				String nm = "Player";
				int k = -1;
				for (int g = scores_arr.length - 1; g >= 0; g--) {
					if (dp.score >= scores_arr[g].val)
						k = g;
				}
				if (k != -1) {
					for (int g = scores_arr.length - 1; g > k; g--) {
						scores_arr[g].val = scores_arr[g - 1].val;
						scores_arr[g].name = scores_arr[g - 1].name;
					}

					scores_arr[k].val = dp.score;
					scores_arr[k].name = nm;
				}
			}
		}

		// Each slot removes at most one matching name, so only files without a slot remain in
		// found_names.
		if (found_names.size() > 0) {

			//remove from found_names names that exist in profile names
			for (int i = 0; i < mMainData.profiles.length; i++) {
				if (mMainData.profiles[i].length() > 0) {
					for (int j = 0; j < found_names.size(); j++) {
						if (found_names.get(j).equals(mMainData.profiles[i])) {
							found_names.remove(j);
							break;
						}
					}
				}
			}

			if (found_names.size() > 0) {
				//put missed profiles
				for (int i = 0, l = found_names.size(); i < mMainData.profiles.length; i++) {
					if (mMainData.profiles[i].length() == 0) {
						if (l > 0) {
							mMainData.profiles[i] = found_names.get(l - 1);
							l--;
						}
					}
					if (l == 0)
						break;
				}
			}

			// Only the orphaned names in found_names are scored, and only completed profiles
			// (level >= 31 and crystals >= 8) get a nonzero value; zeros are skipped in the merge.
			int profile_vals[] = new int[found_names.size()];
			for (int i = 0; i < found_names.size(); i++) {
				SaveDataProfile dp2 = new SaveDataProfile();
				if (inspectProfileData(found_names.get(i), dp2)) {
					if (dp2.level >= 31 && dp2.crystals >= 8)
						profile_vals[i] = dp2.score;
					else
						profile_vals[i] = 0;
				} else {
					profile_vals[i] = 0;
				}
			}

			// Here a row with the same name and value counts as already present, and insertion
			// uses strict >, so a score equal to an existing row is placed below it.
			for (int i = 0; i < found_names.size(); i++) {
				if (profile_vals[i] != 0) {
					//check for duplicates
					int n = -1;
					for (int j = 0; j < Hub.Game.getMainData().scoresTable.length; j++) {
						if (Hub.Game.getMainData().scoresTable[j].name.equals(found_names.get(i))
								&& Hub.Game.getMainData().scoresTable[j].val == profile_vals[i]) {
							n = j;
							break;
						}
					}
					if (n == -1) {

						SaveData.Score[] scores_arr = Hub.Game.getMainData().scoresTable;
						String nm = found_names.get(i);
						int k = -1;

						for (int g = scores_arr.length - 1; g >= 0; g--) {
							if (profile_vals[i] > scores_arr[g].val)
								k = g;
						}
						if (k != -1) {
							for (int g = scores_arr.length - 1; g > k; g--) {
								scores_arr[g].val = scores_arr[g - 1].val;
								scores_arr[g].name = scores_arr[g - 1].name;
							}

							scores_arr[k].val = profile_vals[i];
							scores_arr[k].name = nm;
						}
					}
				}
			}
		}

		Hub.ResetTimer();
		return retval;

	}

	/**
	 * Reads main.dat in the order saveMain writes it. The return value reflects only the SaveData
	 * read; if that fails, mMainData keeps its old contents and nothing else is read. Each later
	 * item is read on its own, so a file that ends early leaves the remaining audio and scale
	 * settings unchanged.
	 */
	public boolean loadMain() {
		FileInputStream fs = null;
		ObjectInputStream serial = null;
		boolean retval = false;
		try {
			fs = Hub.MainContext.openFileInput("main.dat");
			serial = new ObjectInputStream(fs);
		} catch (Exception e) {
			retval = false;
			e.printStackTrace();
		}
		if (serial != null) {

			boolean loaded_main = false;
			try {
				mMainData = (SaveData) serial.readObject();
				retval = true;
				loaded_main = true;
			} catch (Exception e) {
				retval = false;
				e.printStackTrace();
			}
			if (loaded_main) {
				boolean loaded_misc = false;
				try {
					MiscData = (SaveDataMisc) serial.readObject();
					loaded_misc = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loaded_misc) {
					// Clamp to 0..Hub.AudioMaxVolume before it reaches Hub.Sound; for example, -3
					// becomes 0.
					if (MiscData.AudioVolume < 0)
						MiscData.AudioVolume = 0;
					if (MiscData.AudioVolume > Hub.AudioMaxVolume)
						MiscData.AudioVolume = Hub.AudioMaxVolume;
					Hub.Sound.setOverallVolume(MiscData.AudioVolume);
					Hub.AudioVolume = MiscData.AudioVolume;
				}

				boolean b = false;
				loaded_misc = false;
				try {
					b = serial.readBoolean();
					loaded_misc = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loaded_misc) {
					// A true flag means muted; Hub.AudioOn is then read back from the sound system
					// instead of being taken from b.
					if (b) {
						Hub.Sound.mute(true);
					} else {
						Hub.Sound.mute(false);
					}
					Hub.AudioOn = !Hub.Sound.isMuted();
				}

				b = false;
				boolean loaded_b = false;
				try {
					b = serial.readBoolean();
					loaded_b = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loaded_b) {
					if (b) {
						Hub.ScaleOn = true;
					} else {
						Hub.ScaleOn = false;
					}
				}

				try {
					serial.close();
				} catch (Exception e) {
				}
			}
		}
		try {
			fs.close();
		} catch (Exception e) {
		}
		return retval;
	}

	/**
	 * Reads the current profile file into mProfileData; returns false when no profile is set or
	 * the file can't be opened or parsed, and on a failed read mProfileData is left unchanged. A
	 * saved view of "loading" becomes "menu", and level 31 or above forces "final". With load_data
	 * true during an unfinished session, the rest of the stream goes to Hub.Levels.loadGameData
	 * for that view, mirroring what saveProfile appends.
	 */
	public boolean loadCurProfile(boolean load_data) {
		FileInputStream fs = null;
		ObjectInputStream serial = null;
		boolean retval = false;
		if (mMainData.currentProfile.length() != 0) {
			try {
				fs = Hub.MainContext.openFileInput(mMainData.currentProfile + ".dat");
				serial = new ObjectInputStream(fs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (serial != null) {
				try {
					mProfileData = (SaveDataProfile) serial.readObject();
					if (mProfileData.view.equals("loading"))
						mProfileData.view = "menu";
					if (mProfileData.level >= 31)
						mProfileData.view = "final";
					retval = true;
				} catch (Exception e) {
					retval = false;
					e.printStackTrace();
				}
				if (retval) {
					if (load_data && !getMainData().userExit && mProfileData.view.length() > 0
							&& !mProfileData.view.equals("menu") && !mProfileData.view.equals("loading")) {
						Hub.Levels.loadGameData(mProfileData.view, serial);
					}
				}
				try {
					serial.close();
				} catch (Exception e) {
				}
			}
			try {
				fs.close();
			} catch (Exception e) {
			}
		}
		return retval;
	}

	/**
	 * Reads a profile file without touching mProfileData, copying the fields into the caller's
	 * oProfileData only after a successful read. It returns false, leaving oProfileData as given,
	 * for a null or empty name, a null target, or any read failure.
	 */
	public boolean inspectProfileData(String name, SaveDataProfile oProfileData) {
		boolean retval = false;
		if (name != null && name.length() != 0 && oProfileData != null) {
			FileInputStream fs = null;
			ObjectInputStream serial = null;

			try {
				fs = Hub.MainContext.openFileInput(name + ".dat");
				serial = new ObjectInputStream(fs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (serial != null) {
				try {
					SaveDataProfile profileData = (SaveDataProfile) serial.readObject();
					oProfileData.level = profileData.level;
					oProfileData.crystals = profileData.crystals;
					oProfileData.bang = profileData.bang;
					oProfileData.old_bang = profileData.old_bang;
					oProfileData.score = profileData.score;
					oProfileData.view = profileData.view;
					retval = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					serial.close();
				} catch (Exception e) {
				}
			}
			try {
				fs.close();
			} catch (Exception e) {
			}
		}
		return retval;
	}

	public void saveAll() {
		boolean all_empty = true;
		// Nothing is written until a slot or a current profile exists.
		for (int i = 0; i < mMainData.profiles.length; i++) {
			if (mMainData.profiles[i].length() > 0)
				all_empty = false;
		}
		if (!all_empty || mMainData.currentProfile.length() != 0) {
			saveMain();
			saveProfile();
		}
		Hub.ResetTimer();
	}

	/**
	 * Writes main.dat in the order loadMain expects: SaveData, SaveDataMisc (with the volume
	 * copied from Hub.AudioVolume first), the mute flag and the scale flag. Each write is tried
	 * separately so that one failure doesn't stop the rest; MODE_PRIVATE replaces the previous
	 * file.
	 */
	public void saveMain() {
		FileOutputStream fs = null;
		ObjectOutputStream serial = null;
		try {
			fs = Hub.MainContext.openFileOutput("main.dat", Context.MODE_PRIVATE);
			serial = new ObjectOutputStream(fs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (serial != null) {
			try {
				serial.writeObject(mMainData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				MiscData.AudioVolume = Hub.AudioVolume;
				serial.writeObject(MiscData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Hub.AudioOn = !Hub.Sound.isMuted();
			try {
				serial.writeBoolean(Hub.Sound.isMuted());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				serial.writeBoolean(Hub.ScaleOn);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				serial.close();
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Writes mProfileData, plus the active level's game data during an unfinished session, to the
	 * current profile file. For a regular, readable profile, the save is skipped when the stored
	 * level or crystal count is higher than the in-memory one, so this method doesn't roll
	 * progress back. Nothing is written while the menu or the loading screen is active.
	 */
	public void saveProfile() {
		FileOutputStream fs = null;
		ObjectOutputStream serial = null;

		if (mMainData.currentProfile.length() > 0) {
			SaveDataProfile sp = new SaveDataProfile();
			if (mMainData.currentProfile.equals(SURVIVER_PROFILE_NAME)
					|| !inspectProfileData(mMainData.currentProfile, sp)) {
			} else {
				if (sp.level > mProfileData.level || sp.crystals > mProfileData.crystals) {
					return;
				}
			}

			// view becomes the level to resume; after a normal exit it is empty, which the check
			// in startGame treats as going to the menu.
			if (!mMainData.userExit)
				mProfileData.view = Hub.Levels.getActiveGameName();
			else
				mProfileData.view = "";
			if (!mProfileData.view.equals("menu") && !mProfileData.view.equals("loading")) {
				try {
					fs = Hub.MainContext.openFileOutput(mMainData.currentProfile + ".dat", Context.MODE_PRIVATE);
					serial = new ObjectOutputStream(fs);
				} catch (Exception e) {
					Log.v("JEWELLUST", "Objects serialization error!");
					e.printStackTrace();
				}
				if (serial != null) {
					try {
						serial.writeObject(mProfileData);
						if (!mMainData.userExit)
							Hub.Levels.saveGameData(Hub.Levels.getActiveGameName(), serial);
						serial.close();
						fs.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Replaces name.dat with a default SaveDataProfile whose view is "help", with no game data
	 * after it; an empty name does nothing, and mProfileData is not changed.
	 */
	public void createProfileFile(String name) {
		FileOutputStream fs = null;
		ObjectOutputStream serial = null;
		if (name.length() > 0) {
			try {
				Hub.MainContext.deleteFile(name + ".dat");
			} catch (Exception e) {
			}
			try {
				fs = Hub.MainContext.openFileOutput(name + ".dat", Context.MODE_PRIVATE);
				serial = new ObjectOutputStream(fs);
			} catch (Exception e) {
				Log.v("JEWELLUST", "Objects serialization error!");
				e.printStackTrace();
			}
			if (serial != null) {
				try {
					SaveDataProfile profileData = new SaveDataProfile();
					profileData.view = "help";
					serial.writeObject(profileData);
					serial.close();
					fs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public SaveData getMainData() {
		return mMainData;
	}

	public SaveDataProfile getProfileData() {
		return mProfileData;
	}

	/**
	 * Adds the level score and advances the level, capped at 31, where loadCurProfile and openGame
	 * switch to final; for example, level 30 becomes 31 and level 31 stays 31. No level is started
	 * here.
	 */
	public void mainGameLevelPassed(int score) {
		getProfileData().score += score;
		if (getProfileData().level < 31)
			getProfileData().level++;

	}

	/**
	 * Survival sets the score instead of adding to it, then opens final, where proceedWithFinal
	 * files it into the survival table.
	 */
	public void survivalPassed(int score) {
		getProfileData().score = score;
		startGameLevel("final");
	}

	public void proceedWithMainGameLevel() {
		startGameLevel("pyramid");
	}

	/**
	 * Routes after help by level - 1. A new profile (level 0) is first moved to level 1, and
	 * levels 1 and 2 start the main game. At levels 3, 6, 9, 13, 16, 19 and 22, bonus1 opens only
	 * when crystals equal 0..6 respectively, and level 23 with seven crystals opens bonus2;
	 * otherwise these cases start the main game. Values with no case start nothing.
	 */
	public void proceedWithHelp() {
		switch (getProfileData().level - 1) {
		case -1:
			getProfileData().level++;
			startGameLevel(MAINGAME_NAME);
			break;
		case 0:
			startGameLevel(MAINGAME_NAME);
			break;
		case 1:
			startGameLevel(MAINGAME_NAME);
			break;
		case 2:
			if (getProfileData().crystals == 0) {
				startGameLevel("bonus1");
			} else {
				startGameLevel(MAINGAME_NAME);
			}
			break;
		case 5:
			if (getProfileData().crystals == 1) {
				startGameLevel("bonus1");
			} else {
				startGameLevel(MAINGAME_NAME);
			}
			break;
		case 8:
			if (getProfileData().crystals == 2) {
				startGameLevel("bonus1");
			} else {
				startGameLevel(MAINGAME_NAME);
			}
			break;
		case 12:
			if (getProfileData().crystals == 3) {
				startGameLevel("bonus1");
			} else {
				startGameLevel(MAINGAME_NAME);
			}
			break;
		case 15:
			if (getProfileData().crystals == 4) {
				startGameLevel("bonus1");
			} else {
				startGameLevel(MAINGAME_NAME);
			}
			break;
		case 18:
			if (getProfileData().crystals == 5) {
				startGameLevel("bonus1");
			} else {
				startGameLevel(MAINGAME_NAME);
			}
			break;
		case 21:
			if (getProfileData().crystals == 6) {
				startGameLevel("bonus1");
			} else {
				startGameLevel(MAINGAME_NAME);
			}
			break;

		case 22:
			if (getProfileData().crystals == 7) {
				startGameLevel("bonus2");
			} else {
				startGameLevel(MAINGAME_NAME);
			}
			break;

		}
	}

	/**
	 * Level 1 goes straight to the main game; every other level passes through help first.
	 */
	public void proceedWithMap() {

		switch (getProfileData().level - 1) {
		case 0:
			startGameLevel(MAINGAME_NAME);
			break;

		default:
			startGameLevel("help");
			break;
		}
	}

	/**
	 * The three checks run in sequence, so one call can pass several thresholds: bang 0 with score
	 * 9500 ends at bang 3 with old_bang 2. The thresholds are those of isMustLunchBigBang.
	 */
	public void proceedWithBigBang() {
		if (getProfileData().bang == 0 && getProfileData().score >= BIG_BANG_VAL) {
			getProfileData().old_bang = getProfileData().bang;
			getProfileData().bang = 1;
		}

		if (getProfileData().bang == 1 && getProfileData().score >= BIG_BANG_EXTRA_VAL) {
			getProfileData().old_bang = getProfileData().bang;
			getProfileData().bang = 2;
		}

		if (getProfileData().bang == 2 && getProfileData().score >= BIG_BANG_SUPER_VAL) {
			getProfileData().old_bang = getProfileData().bang;
			getProfileData().bang = 3;
		}

		// With every reached threshold now recorded, isMustLunchBigBang is false for the current
		// score, so routing falls through to the level switch.
		proceedWithPyramnid();

	}

	/**
	 * Awards one crystal, capped at 7, since the eighth comes only from bonus2. After the bonus at
	 * level 22, pyramid opens; after any other bonus, the map opens.
	 */
	public void proceedWithBonus1() {
		if (getProfileData().crystals < 7)
			getProfileData().crystals++;

		if (getProfileData().level - 1 == 21) {
			startGameLevel("pyramid");
		} else {
			startGameLevel("map");
		}
	}

	/**
	 * Eight crystals together with level >= 31 is what loadSmart requires to count a profile as
	 * finished.
	 */
	public void proceedWithBonus2() {
		getProfileData().crystals = 8;
		startGameLevel("final");
	}

	public void proceedWithFinalIntermediate() {
		startGameLevel("help");
	}

	/**
	 * Files the score into the survival or main table, marks the session as ended, saves
	 * everything and returns to the menu.
	 */
	public void proceedWithFinal() {

		SaveData.Score[] scores_arr;
		String nm;

		if (Hub.Game.getMainData().survMode) {
			scores_arr = Hub.Game.getMainData().scoresTableSurvival;
			nm = ((FinalLevel) Hub.Levels.get("final")).LastSurvivalName;
		} else {
			scores_arr = Hub.Game.getMainData().scoresTable;
			nm = Hub.Game.getMainData().currentProfile;
		}

		// check scores and maybe insert into scores!
		boolean fnd = false;
		// A row with both the same name and the same score means this result is already listed
		// (loadSmart may have added it), so it is not inserted again.
		for (int i = 0; i < scores_arr.length; i++) {
			if (scores_arr[i].val == Hub.Game.getProfileData().score) {
				if (nm.equals(scores_arr[i].name)) {
					fnd = true;
				}
			}
		}
		int k = -1;
		if (!fnd) {
			// k becomes the highest row the score strictly beats; for example, 9500 against 13000,
			// 11500, 10000, 9000, ... gives k = 3, the old 9000 and everything below move down one
			// row, and the last row is dropped.
			for (int i = scores_arr.length - 1; i >= 0; i--) {
				if (Hub.Game.getProfileData().score > scores_arr[i].val)
					k = i;
			}
		}
		if (k != -1) {
			for (int i = scores_arr.length - 1; i > k; i--) {
				scores_arr[i].val = scores_arr[i - 1].val;
				scores_arr[i].name = scores_arr[i - 1].name;
			}

			scores_arr[k].val = Hub.Game.getProfileData().score;
			scores_arr[k].name = nm;
		}

		// userExit must be true before saveAll so that saveProfile stores an empty view rather
		// than "final", and the next start opens the menu.
		Hub.Game.getMainData().userExit = true;
		Hub.Game.saveAll();
		startGameLevel("menu");
	}

	/**
	 * A pending big bang takes precedence. Otherwise level - 1 picks the screen: help at levels 1,
	 * 2, 3, 6, 9, 13, 16, 19 and 23, and at 22 with six crystals; the main game at the levels
	 * between; final at 31. Levels outside 1..31 start nothing.
	 */
	public void proceedWithPyramnid() {

		if (isMustLunchBigBang()) {
			startGameLevel("bigbang");
		} else {

			switch (getProfileData().level - 1) {
			case 0:
				startGameLevel("help");
				break;
			case 1:
				startGameLevel("help");
				break;
			case 2:
				startGameLevel("help");
				break;
			case 3:
			case 4:
				startGameLevel(MAINGAME_NAME);
				break;
			case 5:
				startGameLevel("help");
				break;
			case 6:
			case 7:
				startGameLevel(MAINGAME_NAME);
				break;
			case 8:
				startGameLevel("help");
				break;
			case 9:
			case 10:
			case 11:
				startGameLevel(MAINGAME_NAME);
				break;
			case 12:
				startGameLevel("help");
				break;
			case 13:
			case 14:
				startGameLevel(MAINGAME_NAME);
				break;
			case 15:
				startGameLevel("help");
				break;
			case 16:
			case 17:
				startGameLevel(MAINGAME_NAME);
				break;
			case 18:
				startGameLevel("help");
				break;
			case 19:
			case 20:
				startGameLevel(MAINGAME_NAME);
				break;
			case 21:
				if (getProfileData().crystals == 6) {
					startGameLevel("help");
				} else {
					startGameLevel(MAINGAME_NAME);
				}
				break;
			case 22:
				startGameLevel("help");
				break;
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				startGameLevel(MAINGAME_NAME);
				break;
			case 30:
				startGameLevel("final");
				break;
			}
		}
	}

	/**
	 * All routing ends here: the name is passed to Hub.Levels.setActive.
	 */
	public void startGameLevel(String name) {
		Hub.Levels.setActive(name);
	}

	/**
	 * Autosaves the profile after final, pyramid, the main game or map is initialised; saveProfile
	 * records the active level name as view during an unfinished session.
	 */
	public void onAfterLevelInit(String nm) {
		if (nm.equals("final") || nm.equals("pyramid") || nm.equals(MAINGAME_NAME) || nm.equals("map")) {
			saveProfile();
		}
	}

	/**
	 * True when the score has reached the next threshold for the current bang count: BIG_BANG_VAL
	 * at bang 0, BIG_BANG_EXTRA_VAL at 1, BIG_BANG_SUPER_VAL at 2, and false at 3. Only the next
	 * threshold is tested, so bang 0 with score 9500 returns true through the first check.
	 */
	public boolean isMustLunchBigBang() {
		if (mProfileData.bang == 0 && mProfileData.score >= BIG_BANG_VAL) {
			return true;
		}
		if (mProfileData.bang == 1 && mProfileData.score >= BIG_BANG_EXTRA_VAL) {
			return true;
		}
		if (mProfileData.bang == 2 && mProfileData.score >= BIG_BANG_SUPER_VAL) {
			return true;
		}
		return false;
	}

	/**
	 * Score thresholds for successive big bangs, compared with >=.
	 */
	public static final int BIG_BANG_VAL = 3000;
	public static final int BIG_BANG_EXTRA_VAL = 6000;
	public static final int BIG_BANG_SUPER_VAL = 9000;
	/**
	 * Level name under which the main game is registered and routed.
	 */
	public static final String MAINGAME_NAME = "cardinal";
	/**
	 * Replaced wholesale by loadMain, so a reference obtained from getMainData before a load still
	 * points to the old object.
	 */
	private SaveData mMainData = new SaveData();
	public SaveDataMisc MiscData = new SaveDataMisc();
	/**
	 * Replaced by loadCurProfile, playProfile and playSurvival; inspectProfileData reads profile
	 * files without writing to this field.
	 */
	private SaveDataProfile mProfileData = new SaveDataProfile();

	private boolean mStarted = false;
}
