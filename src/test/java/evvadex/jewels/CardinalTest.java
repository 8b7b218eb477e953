/*
 * Drives CardinalGame through the shared game helpers: play serializes a fixed board, points and
 * clock, hands them to loadGameData and then starts a level, so the next init takes them up; saved
 * reads the level's state back through saveGameData. The tests cover an undone swap, clearing and
 * scoring, passing the goal, resuming after a restart, and the survival clock.
 */
package evvadex.jewels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class CardinalTest extends GameTest {
	/**
	 * No line; moving cell (2,1) up to (2,0) lines up four in the top row.
	 */
	private static int[][] board() {
		int[][] b = new int[8][8];
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				b[y][x] = (x + 2 * y) % 6;
		// Row 0 becomes 3,3,2,3,4,5,0,1, and (2,1) holds 3; swapping (2,1) with (2,0) gives
		// 3,3,3,3, while no row or column held three before.
		b[0][0] = b[0][1] = b[1][2] = 3;
		return b;
	}

	/**
	 * Starts cardinal at the profile's level from the board, points and clock, through loadGameData.
	 */
	private void play(int level, int points, float clock, Runnable start) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(board());
		out.writeInt(points);
		out.writeFloat(clock);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		onGame(() -> {
			Hub.Game.getProfileData().level = level;
			Hub.Levels.loadGameData("cardinal", in);
			start.run();
		});
	}

	/**
	 * The level's board, points and clock as saveGameData writes them.
	 */
	private ObjectInputStream saved() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		onGame(() -> Hub.Levels.saveGameData("cardinal", out));
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void aSwapWithoutLineIsUndoneAndOneWithALineClearsAndRefills() throws Exception {
		startToMenu();
		play(1, 0, 60, () -> Hub.Game.startGameLevel("cardinal"));
		// Cells (6,7) and (7,7) trade kinds 2 and 3 and make no line, so the saved board must be
		// unchanged.
		tap(260, 380);
		tap(300, 380);
		ObjectInputStream s = saved();
		assertArrayEquals(board(), (int[][]) s.readObject());
		assertEquals(0, s.readInt());
		tap(100, 140);
		tap(100, 100);
		s = saved();
		assertFalse(Arrays.deepEquals(board(), (int[][]) s.readObject()));
		// At least 40 for the four top-row jewels; refills may cascade into more.
		assertTrue(s.readInt() >= 40);
	}

	@Test
	public void reachingTheGoalPassesTheLevel() throws Exception {
		startToMenu();
		// 70 points plus the 40 of the top-row line reach goal(1) = 100.
		play(1, 70, 60, () -> Hub.Game.startGameLevel("cardinal"));
		tap(100, 140);
		tap(100, 100);
		until("pyramid");
		assertEquals(2, Hub.Game.getProfileData().level);
		assertTrue(Hub.Game.getProfileData().score >= 110);
	}

	@Test
	public void restartInsideCardinalResumesBoardAndPoints() throws Exception {
		startToMenu();
		// The state is loaded before the profile is created and played, so the cardinal level must
		// still hold it when the help step leads there.
		play(0, 30, 60, () -> {
			Hub.Game.createProfile(0, "Ann");
			Hub.Game.playProfile(0);
			Hub.Game.proceedWithHelp();
		});
		assertEquals("cardinal", Hub.Levels.getActiveGameName());
		app = Play.restart(app);
		until("cardinal");
		ObjectInputStream s = saved();
		assertArrayEquals(board(), (int[][]) s.readObject());
		assertEquals(30, s.readInt());
	}

	@Test
	public void survivalClockGainsASecondAJewelAndEndsAtZero() throws Exception {
		startToMenu();
		play(0, 50, 2, () -> Hub.Game.playSurvival());
		tap(100, 140);
		tap(100, 100);
		ObjectInputStream s = saved();
		s.readObject();
		int points = s.readInt();
		// The clock was 2 and gains at least 4 for the cleared jewels, less the game time passed
		// since.
		assertTrue(s.readFloat() > 4);
		until("final");
		// Once the clock runs out, the profile score must equal the points saved just before.
		assertEquals(points, Hub.Game.getProfileData().score);
	}
}
