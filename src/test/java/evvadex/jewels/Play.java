/*
 * Drives the app as a phone and its user would: it sets screen qualifiers and a device id, starts
 * main under Robolectric, sends taps, picks options-menu entries, answers dialogs, lets time pass
 * and restarts. Its static helpers serve the GameTest tests as well. play() reads the step file
 * named by the play property, runs each step, waits 0.2 s, then prints the step with a status line
 * built from whichever Hub fields are set.
 */
package evvadex.jewels;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: plays the phone and its user. Run as
 * mvn -q test -Dtest=Play -Dplay=FILE [-Dscreen=WxH] [-Dimei=DIGITS]
 * with FILE's steps one a line (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	/**
	 * The controller for the running main; it is replaced on each restart step so later steps act
	 * on the new activity.
	 */
	private ActivityController<main> mController;

	/**
	 * Gives the phone its IMEI and screen, and starts main.
	 */
	static ActivityController<main> start() {
		return start(System.getProperty("screen", "320x480"), System.getProperty("imei", "355000000000017"));
	}

	static ActivityController<main> start(String screen, String imei) {
		String[] wh = screen.split("x");
		// Width and height become dp qualifiers, so "480x800" gives w480dp-h800dp.
		RuntimeEnvironment.setQualifiers("w" + wh[0] + "dp-h" + wh[1] + "dp");
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// An empty imei string leaves the device id null, the case MainActivityTest uses for the
		// refusal dialog.
		shadowOf(tm).setDeviceId(imei.length() > 0 ? imei : null);
		// setup() takes the activity through create, start and resume until it is visible before
		// returning.
		return Robolectric.buildActivity(main.class).setup();
	}

	/**
	 * Lets s seconds pass, idling the main looper meanwhile.
	 */
	static void pass(double s) throws InterruptedException {
		// The deadline is wall-clock time, and the loop below runs at least once even when s is 0.
		long end = System.nanoTime() + (long) (s * 1e9);
		do {
			// Runs the main-looper work posted so far, while the 10 ms sleep gives the game thread
			// time to act.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.nanoTime() < end);
		// A last idle after the deadline runs work posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A touch at x, y of the 320x480 game, as the phone sends it.
	 */
	static void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Game coordinates are multiplied by Hub's touch ratios, so callers give 320x480 positions
		// on any screen size; only a down event is sent.
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * Hub.TouchRatioX, y * Hub.TouchRatioY, 0);
		Hub.Processor.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Picks an options-menu entry by its title or id, as the menu is shown.
	 */
	static boolean menu(main activity, String entry) {
		// A new menu is created and prepared on each call, so titles and visibility follow the
		// activity's present state.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// An entry matches by title or by its numeric id as text, so "Pause" and "5" both
			// work; the first match wins, and false means none matched.
			if (item.getTitle().toString().equals(entry) || String.valueOf(item.getItemId()).equals(entry))
				return activity.onOptionsItemSelected(item);
		}
		return false;
	}

	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown or the latest one is closed.
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * Types the words into the open dialog's field and presses its positive button.
	 */
	static void answer(String words) {
		AlertDialog d = dialog();
		// With null words nothing is typed, which is how the ok step confirms a dialog without a
		// field.
		if (words != null)
			((EditText) shadowOf(d).getView()).setText(words);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the button's click handlers run before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Closes the app as Android does when the user leaves it, then starts it again.
	 */
	static ActivityController<main> restart(ActivityController<main> c) {
		// saveInstanceState between pause and stop follows the order Android uses when the user
		// leaves; start() then reads the screen and imei properties again.
		c.pause().saveInstanceState(new Bundle()).stop().destroy();
		return start();
	}

	static String status(main activity) {
		StringBuilder s = new StringBuilder();
		// Each part is added only when its Hub field is set, so a status line can be built before
		// the game exists or after it is torn down.
		if (Hub.Levels != null)
			s.append(" level=").append(Hub.Levels.getActiveGameName());
		if (Hub.Game != null) {
			MainGame.SaveDataProfile p = Hub.Game.getProfileData();
			s.append(" profile=").append(Hub.Game.getMainData().currentProfile).append(" lvl=").append(p.level)
					.append(" score=").append(p.score).append(" crystals=").append(p.crystals).append(" bang=")
					.append(p.bang).append(" surv=").append(Hub.Game.getMainData().survMode);
		}
		if (Hub.Processor != null)
			s.append(" paused=").append(Hub.Processor.getThread().isPaused());
		if (Hub.Sound != null)
			s.append(" muted=").append(Hub.Sound.isMuted());
		if (dialog() != null)
			s.append(" dialog=").append(shadowOf(dialog()).getMessage());
		if (activity.isFinishing())
			s.append(" finished=true");
		return s.toString();
	}

	static String data() {
		StringBuilder s = new StringBuilder("profiles:");
		MainGame.SaveData d = Hub.Game.getMainData();
		for (String p : d.profiles)
			s.append(" [").append(p).append("]");
		s.append("\nscores:");
		for (MainGame.SaveData.Score sc : d.scoresTable)
			s.append(" ").append(sc.name).append("=").append(sc.val);
		s.append("\nsurvival:");
		for (MainGame.SaveData.Score sc : d.scoresTableSurvival)
			s.append(" ").append(sc.name).append("=").append(sc.val);
		return s.toString();
	}

	@Test
	public void play() throws Exception {
		mController = start();
		BufferedReader steps = Files.newBufferedReader(Paths.get(System.getProperty("play")));
		for (String line; (line = steps.readLine()) != null;) {
			String step = line.trim();
			// Blank lines and lines starting with # are skipped without waiting or printing.
			if (step.isEmpty() || step.startsWith("#"))
				continue;
			// The first word is the command and the rest, possibly empty, is its argument; an
			// unknown command does nothing but still waits and prints.
			String[] w = step.split(" ", 2);
			String arg = w.length > 1 ? w[1] : "";
			main activity = mController.get();
			if (w[0].equals("tap")) {
				String[] xy = arg.split(" ");
				tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			} else if (w[0].equals("menu")) {
				menu(activity, arg);
			} else if (w[0].equals("text")) {
				answer(arg);
			} else if (w[0].equals("ok")) {
				answer(null);
			} else if (w[0].equals("wait")) {
				pass(Double.parseDouble(arg));
			} else if (w[0].equals("shot")) {
				FileOutputStream out = new FileOutputStream(arg);
				synchronized (Hub.Processor.getThread()) { // between two frames
					Hub.Processor.getThread().canvasBitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
				}
				out.close();
			} else if (w[0].equals("restart")) {
				mController = restart(mController);
			} else if (w[0].equals("data")) {
				System.out.println(data());
			}
			// Each step is followed by 0.2 s so its effects show in the status printed next.
			pass(0.2);
			System.out.println(step + status(mController.get()));
		}
		// Skipped when the activity is already destroyed.
		if (!mController.get().isDestroyed())
			mController.pause().stop().destroy();
	}
}
