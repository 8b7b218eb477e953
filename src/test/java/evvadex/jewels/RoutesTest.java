/*
 * Checks where each flow screen leads: profile fields are set and a level started on the game
 * thread, then the screen centre is tapped and the next level name awaited. The cases cover help
 * after a new profile, the bonus and map screens, the big-bang counts, and where final puts
 * scores.
 */
package evvadex.jewels;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The flow screens hand on as MainGame routes when the player taps through them.
 */
public class RoutesTest extends GameTest {
	/**
	 * The fields are set before startGameLevel in the same task, so the level sees them when it
	 * starts.
	 */
	private void at(String level, int lvl, int crystals, int score, int bang) throws Exception {
		onGame(() -> {
			MainGame.SaveDataProfile p = Hub.Game.getProfileData();
			p.level = lvl;
			p.crystals = crystals;
			p.score = score;
			p.bang = bang;
			Hub.Game.startGameLevel(level);
		});
	}

	private void tapOn(String next) throws Exception {
		// (160, 240) is the centre of the 320x480 game.
		tap(160, 240);
		until(next);
	}

	@Test
	public void helpLeadsANewProfileToCardinal() throws Exception {
		startToMenu();
		onGame(() -> {
			Hub.Game.createProfile(0, "Ann");
			Hub.Game.playProfile(0);
		});
		until("help");
		tapOn("cardinal");
		assertEquals(1, Hub.Game.getProfileData().level);
	}

	@Test
	public void bonus1GivesACrystalThenMapAndHelpLeadOn() throws Exception {
		startToMenu();
		at("pyramid", 3, 0, 500, 0);
		tapOn("help");
		tapOn("bonus1");
		// After a tap near the corner, bonus1 must still be the active level.
		tap(20, 20);
		until("bonus1");
		tapOn("map");
		assertEquals(1, Hub.Game.getProfileData().crystals);
		tapOn("help");
		tapOn("cardinal");
	}

	@Test
	public void bigBangShowsOnceForEachThreshold() throws Exception {
		startToMenu();
		at("pyramid", 4, 0, 3000, 0);
		tapOn("bigbang");
		tapOn("cardinal");
		assertEquals(1, Hub.Game.getProfileData().bang);
		// Starting from bang 1 with score 9500, one pass raises bang to 3 and leaves 2 in
		// old_bang.
		at("pyramid", 4, 0, 9500, 1);
		tapOn("bigbang");
		tapOn("cardinal");
		assertEquals(3, Hub.Game.getProfileData().bang);
		assertEquals(2, Hub.Game.getProfileData().old_bang);
	}

	@Test
	public void finalPutsSurvivalAndFinishedScoresInTheirTables() throws Exception {
		startToMenu();
		onGame(() -> {
			Hub.Game.createProfile(0, "Ann");
			Hub.Game.getMainData().currentProfile = "Ann";
			Hub.Game.playSurvival();
			// Passing survival with 5000 reaches final with Ann recorded there, and tapping on
			// puts her at index 5 of the survival table.
			Hub.Game.survivalPassed(5000);
		});
		assertEquals("Ann", ((FinalLevel) Hub.Levels.get("final")).LastSurvivalName);
		tapOn("menu");
		assertEquals("Ann", Hub.Game.getMainData().scoresTableSurvival[5].name);
		onGame(() -> {
			Hub.Game.getMainData().survMode = false;
			Hub.Game.getMainData().currentProfile = "Ann";
		});
		at("final", 31, 8, 12000, 3);
		tapOn("menu");
		assertEquals("Ann", Hub.Game.getMainData().scoresTable[1].name);
		assertEquals(12000, Hub.Game.getMainData().scoresTable[1].val);
	}
}
