package evvadex.jewels;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts main as Play does and ends it after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<main> app;

	@After
	public void end() {
		if (app != null && !app.get().isDestroyed())
			app.pause().stop().destroy();
	}

	protected void startToMenu() throws Exception {
		app = Play.start();
		until("menu");
	}

	/**
	 * Waits up to 10 s for the level to be active.
	 */
	protected void until(String level) throws Exception {
		for (int i = 0; i < 100 && !level.equals(Hub.Levels.getActiveGameName()); i++)
			Play.pass(0.1);
		assertEquals(level, Hub.Levels.getActiveGameName());
	}

	/**
	 * Runs r on the game thread, as the program hands work to it, and waits until it has run.
	 */
	protected void onGame(final Runnable r) throws Exception {
		final boolean[] done = { false };
		Hub.CallManager.addInlineTask(this, new Runnable() {
			public void run() {
				r.run();
				done[0] = true;
			}
		}, 0);
		for (int i = 0; i < 50 && !done[0]; i++)
			Play.pass(0.05);
	}

	protected void tap(float x, float y) throws Exception {
		Play.tap(x, y);
		Play.pass(0.15);
	}
}
