/*
 * Drives main through Play and checks activity-level behaviour: holding and resuming the game
 * thread, a sound setting that survives a restart, scaled and unscaled framing on a larger screen,
 * teardown of the thread and Hub, and the device id checks. Each test starts the app itself, and
 * GameTest's end destroys it afterwards if it is still alive.
 */
package evvadex.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class MainActivityTest extends GameTest {
	/**
	 * A fresh menu is built and run through both create and prepare, so the returned visibility
	 * reflects the activity's present state rather than an earlier menu.
	 */
	private boolean visible(int id) {
		RoboMenu menu = new RoboMenu(app.get());
		app.get().onCreateOptionsMenu(menu);
		app.get().onPrepareOptionsMenu(menu);
		return menu.findItem(id).isVisible();
	}

	private static void assertSize(View v, int width, int height) {
		assertEquals(width, v.getLayoutParams().width);
		assertEquals(height, v.getLayoutParams().height);
	}

	@Test
	public void pauseHoldsTheGameUntilResume() throws Exception {
		startToMenu();
		Play.menu(app.get(), "Pause");
		final boolean[] ran = { false };
		// Queued while paused, so it must not run during the next 0.3 s pass, and only runs after
		// Resume.
		Hub.CallManager.addInlineTask(this, () -> ran[0] = true, 0);
		Play.pass(0.3);
		assertFalse(ran[0]);
		assertTrue(visible(2));
		assertFalse(visible(1));
		Play.menu(app.get(), "Resume");
		Play.pass(0.3);
		assertTrue(ran[0]);
		assertTrue(visible(1));
	}

	@Test
	public void soundOffOutlastsRestartAndSavedVolumeIsClamped() throws Exception {
		app = Play.start();
		// The volume is set 10 above the maximum before the restart, so the checks below show it
		// brought back to AudioMaxVolume.
		Hub.AudioVolume = Hub.AudioMaxVolume + 10;
		Play.menu(app.get(), "Sound Off");
		assertTrue(Hub.Sound.isMuted());
		app = Play.restart(app);
		assertTrue(Hub.Sound.isMuted());
		assertTrue(visible(4));
		assertFalse(visible(3));
		assertEquals(Hub.AudioMaxVolume, Hub.AudioVolume);
		assertEquals(Hub.AudioMaxVolume, Hub.Audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void scaleOnAndOffFrameTheGameAndTouchesKeepGameCoordinates() throws Exception {
		app = Play.start("480x800", "355000000000017");
		until("menu");
		// On 480x800 the 320x480 game scaled by 1.5 fills 480x720, leaving 80 rows split into two
		// 40-row bars and no width for side bars.
		Play.menu(app.get(), "5");
		assertSize(Hub.Processor, 480, 720);
		assertSize(Hub.PView1, 480, 40);
		assertSize(Hub.PView3, 0, 720);
		// These are game coordinates, the same taps that open the profile-name dialog at 320x480,
		// so the dialog shows Play.tap's ratios map them onto the scaled view.
		tap(160, 205);
		tap(120, 110);
		assertNotNull(Play.dialog());
		Play.menu(app.get(), "6");
		// Unscaled, 480 - 320 leaves 80 columns on each side and 800 - 480 leaves 160 rows above
		// and below.
		assertSize(Hub.Processor, 320, 480);
		assertSize(Hub.PView2, 480, 160);
		assertSize(Hub.PView4, 80, 480);
	}

	@Test
	public void leavingPausesAndDestroyEndsTheThreadAndClearsHub() throws Exception {
		app = Play.start();
		Thread thread = Hub.Processor.getThread();
		app.pause().stop();
		assertTrue(Hub.Processor.getThread().isPaused());
		app.destroy();
		assertFalse(thread.isAlive());
		assertNull(Hub.Processor);
		assertNull(Hub.Game);
	}

	@Test
	public void emulatorIsRefusedAndALongIdKeepsItsLast16() throws Exception {
		app = Play.start("320x480", "");
		assertEquals("Sorry, emulator is not supported.", shadowOf(Play.dialog()).getMessage());
		assertNull(Hub.Game);
		Play.answer(null);
		assertTrue(app.get().isFinishing());
		app.pause().stop().destroy();
		app = Play.start("320x480", "12345678901234567890");
		// Of the 20 digits only the last 16 remain, so the leading 1234 is dropped.
		assertEquals("5678901234567890", Hub.Imei);
	}
}
