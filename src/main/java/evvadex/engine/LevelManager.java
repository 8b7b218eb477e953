package evvadex.engine;

import evvadex.jewels.Hub;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Holds the levels by name and which of them is active.
 */
public class LevelManager {
	private final HashMap<String, Level> mLevels = new HashMap<String, Level>();
	private String mActiveName = "";

	public static LevelManager Init() {
		return new LevelManager();
	}

	public void link(String name, Level level) {
		mLevels.put(name, level);
	}

	public Level get(String name) {
		return mLevels.get(name);
	}

	public Level getActive() {
		return mLevels.get(mActiveName);
	}

	public String getActiveGameName() {
		return mActiveName;
	}

	/**
	 * Inits the level without showing it.
	 */
	public void load(String name) {
		get(name).init();
	}

	/**
	 * Inits the level, makes it active, then tells the game.
	 */
	public void setActive(String name) {
		load(name);
		mActiveName = name;
		Hub.Game.onAfterLevelInit(name);
	}

	/**
	 * Shows the level at once, as it stands.
	 */
	public void setActiveForced(String name) {
		mActiveName = name;
	}

	public void saveGameData(String name, ObjectOutputStream out) {
		try {
			get(name).saveGameData(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadGameData(String name, ObjectInputStream in) {
		try {
			get(name).loadGameData(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
