/*
 * Exercises the profile menu through taps and through direct calls on the game thread: creating,
 * deleting and playing profiles, refusing bad names, continuing after a restart, the survival and
 * scores pages, file handles left by repeated loads, and rebuilding profiles and score tables from
 * .dat files already on disk.
 */
package evvadex.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends GameTest {
	private MenuLevel menu() {
		return (MenuLevel) Hub.Levels.get("menu");
	}

	/**
	 * Slot rows sit 45 game pixels apart from y 110, so slot 0 is tapped at 110 and slot 1 at 155;
	 * the name is then typed into the dialog that tap opens.
	 */
	private void create(int slot, String name) throws Exception {
		tap(120, 110 + 45 * slot);
		Play.answer(name);
		Play.pass(0.15);
	}

	private static void writeProfile(String name, int level, int crystals, int score) throws Exception {
		MainGame.SaveDataProfile p = new MainGame.SaveDataProfile();
		p.level = level;
		p.crystals = crystals;
		p.score = score;
		// Written into the app's files directory before startToMenu, so the game finds name.dat on
		// its first load; mode 0 is private.
		ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput(name + ".dat", 0));
		out.writeObject(p);
		out.close();
	}

	/**
	 * Counts exact name and value matches so a test can show an entry appears once and is not
	 * duplicated by a later load.
	 */
	private static long count(MainGame.SaveData.Score[] table, String name, int val) {
		return Arrays.stream(table).filter(s -> s.name.equals(name) && s.val == val).count();
	}

	@Test
	public void profilesAreCreatedDeletedAndPlayed() throws Exception {
		startToMenu();
		// Moves from the first menu page to the profile list whose slot rows create() taps.
		tap(160, 205);
		create(0, "Ann");
		create(1, "Bob");
		assertEquals("Bob", Hub.Game.getMainData().profiles[1]);
		// A tap at x 265 on slot 1's row (y 155) clears Bob's name to the empty string.
		tap(265, 155);
		assertEquals("", Hub.Game.getMainData().profiles[1]);
		tap(120, 110);
		until("help");
		assertEquals("Ann", Hub.Game.getMainData().currentProfile);
	}

	@Test
	public void aProfileWithoutItsFileStartsAfresh() throws Exception {
		startToMenu();
		onGame(() -> {
			Hub.Game.createProfile(0, "Ann");
			Hub.Game.createProfile(1, "Bob");
			Hub.Game.playProfile(0);
			Hub.Game.getProfileData().level = 5;
			// Bob's file is removed after he is created, so playing him must start at level 0
			// instead of keeping Ann's 5.
			Hub.MainContext.deleteFile("Bob.dat");
			Hub.Game.playProfile(1);
		});
		assertEquals(0, Hub.Game.getProfileData().level);
	}

	@Test
	public void loadsCloseTheirFiles() throws Exception {
		startToMenu();
		onGame(() -> {
			Hub.Game.createProfile(0, "Ann");
			Hub.Game.getMainData().currentProfile = "Ann";
		});
		// An empty main.dat makes every loadMain below read a file with no content.
		RuntimeEnvironment.getApplication().openFileOutput("main.dat", 0).close();
		// Counts this process's open descriptors through Linux's /proc; 30 rounds of three loads
		// open 90 files, so growth under 20 shows they are closed.
		int before = new File("/proc/self/fd").list().length;
		onGame(() -> {
			for (int i = 0; i < 30; i++) {
				Hub.Game.loadCurProfile(false);
				Hub.Game.inspectProfileData("Ann", new MainGame.SaveDataProfile());
				Hub.Game.loadMain();
			}
		});
		assertTrue(new File("/proc/self/fd").list().length < before + 20);
	}

	@Test
	public void emptyAndTakenNamesAreRefusedOnScreen() throws Exception {
		startToMenu();
		tap(160, 205);
		create(0, "Ann");
		// An empty name and then a name already in slot 0 both leave slot 1 empty and show the
		// same message.
		create(1, "");
		assertEquals("Name is empty or taken", menu().mMessage);
		create(1, "Ann");
		assertEquals("Name is empty or taken", menu().mMessage);
		assertEquals("", Hub.Game.getMainData().profiles[1]);
	}

	@Test
	public void continueAfterRestartPlaysTheCurrentProfile() throws Exception {
		startToMenu();
		onGame(() -> {
			Hub.Game.createProfile(0, "Ann");
			Hub.Game.getMainData().currentProfile = "Ann";
			Hub.Game.getProfileData().level = 4;
			// userExit is set and everything saved, so after the restart the tap at (160, 125)
			// continues Ann at level 4.
			Hub.Game.getMainData().userExit = true;
			Hub.Game.saveAll();
		});
		app = Play.restart(app);
		until("menu");
		tap(160, 125);
		until("cardinal");
		assertEquals(4, Hub.Game.getProfileData().level);
	}

	@Test
	public void survivalAndScoresPages() throws Exception {
		startToMenu();
		tap(160, 365);
		assertEquals(2, menu().mPage);
		tap(160, 440);
		tap(160, 285);
		until("cardinal");
		assertTrue(Hub.Game.getMainData().survMode);
	}

	@Test
	public void loadSmartRestoresProfilesAndScoresOnce() throws Exception {
		writeProfile("Zed", 31, 8, 12000);
		writeProfile(MainGame.SURVIVER_PROFILE_NAME, 0, 0, 7000);
		startToMenu();
		// The restart loads the same files a second time, and the counts below must still be 1.
		app = Play.restart(app);
		until("menu");
		MainGame.SaveData data = Hub.Game.getMainData();
		assertEquals("Zed", data.profiles[0]);
		assertEquals("Zed", data.scoresTable[1].name);
		assertEquals(1, count(data.scoresTable, "Zed", 12000));
		assertEquals("Player", data.scoresTableSurvival[2].name);
		assertEquals(1, count(data.scoresTableSurvival, "Player", 7000));
	}
}
