/*
 * Draws and handles one of three pages chosen by mPage: 0 the main buttons, 1 the profile slots, 2
 * the score tables. Taps are tested against fixed rectangles in the 320x480 space; page 0 buttons
 * start play or switch pages, and Back returns from pages 1 and 2. Naming a new profile opens a
 * dialog on the UI thread and posts the result back to the game thread through the delayed caller.
 * init loads the saved data each time the menu is loaded.
 */
package evvadex.jewels;

import evvadex.engine.Level;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.EditText;

/**
 * The menu: the first page (Continue, Profiles, Survival, Scores), the seven profile slots and
 * the two score tables.
 */
public class MenuLevel extends Level {
	private static final int BUTTON = 0xFF2050A0, DELETE = 0xFFB03030, BACK = 0xFF606060;
	private final Rect mContinue = new Rect(60, 100, 260, 150), mProfiles = new Rect(60, 180, 260, 230),
			mSurvival = new Rect(60, 260, 260, 310), mScores = new Rect(60, 340, 260, 390),
			mBack = new Rect(60, 420, 260, 465);
	/**
	 * mPage keeps its value across inits; resetPageNo sets it back to the first page.
	 */
	int mPage = 0;
	String mMessage = "";

	public void resetPageNo() {
		mPage = 0;
	}

	@Override
	public void init() {
		Hub.Game.loadSmart();
		mMessage = "";
	}

	/**
	 * Slot i spans y 90 + 45i to 130 + 45i, so slot 6 covers 360 to 400, above Back at 420;
	 * delete(i) is the same row at x 230 to 300.
	 */
	private Rect slot(int i) {
		return new Rect(20, 90 + i * 45, 220, 130 + i * 45);
	}

	private Rect delete(int i) {
		return new Rect(230, 90 + i * 45, 300, 130 + i * 45);
	}

	@Override
	public void draw(Canvas c) {
		drawBack(c);
		MainGame.SaveData data = Hub.Game.getMainData();
		if (mPage == 0) {
			text(c, "Menu", 160, 60, 32, Color.WHITE);
			button(c, mContinue, "Continue", BUTTON);
			text(c, data.currentProfile, 160, 170, 16, Color.YELLOW);
			button(c, mProfiles, "Profiles", BUTTON);
			button(c, mSurvival, "Survival", BUTTON);
			button(c, mScores, "Scores", BUTTON);
		} else if (mPage == 1) {
			text(c, "Profiles", 160, 40, 28, Color.WHITE);
			text(c, mMessage, 160, 75, 18, Color.YELLOW);
			for (int i = 0; i < data.profiles.length; i++) {
				// An empty name marks a free slot, drawn grey with no Delete button.
				boolean named = data.profiles[i].length() > 0;
				button(c, slot(i), named ? data.profiles[i] : "(empty)", named ? BUTTON : BACK);
				if (named)
					button(c, delete(i), "Delete", DELETE);
			}
			button(c, mBack, "Back", BACK);
		} else {
			text(c, "Scores", 80, 60, 24, Color.WHITE);
			text(c, "Survival", 240, 60, 24, Color.WHITE);
			// Both tables are walked up to the length of scoresTable, so scoresTableSurvival must
			// be at least as long.
			for (int i = 0; i < data.scoresTable.length; i++) {
				text(c, data.scoresTable[i].name + " " + data.scoresTable[i].val, 80, 110 + i * 40, 15, Color.WHITE);
				text(c, data.scoresTableSurvival[i].name + " " + data.scoresTableSurvival[i].val, 240, 110 + i * 40, 15,
						Color.WHITE);
			}
			button(c, mBack, "Back", BACK);
		}
	}

	@Override
	public void touch(float x, float y) {
		int ix = (int) x, iy = (int) y;
		String[] profiles = Hub.Game.getMainData().profiles;
		if (mPage == 0) {
			if (mContinue.contains(ix, iy))
				Hub.Game.playCurProfile();
			else if (mProfiles.contains(ix, iy))
				mPage = 1;
			else if (mSurvival.contains(ix, iy))
				Hub.Game.playSurvival();
			else if (mScores.contains(ix, iy))
				mPage = 2;
		} else if (mBack.contains(ix, iy)) {
			// Back is tested before the page's own buttons on pages 1 and 2.
			mPage = 0;
			mMessage = "";
		} else if (mPage == 1) {
			// The loop does not stop at a hit, but slot and delete rectangles never overlap, so
			// one tap reaches at most one of them.
			for (int i = 0; i < profiles.length; i++) {
				if (slot(i).contains(ix, iy)) {
					if (profiles[i].length() > 0)
						Hub.Game.playProfile(i);
					else
						askName(i);
				} else if (delete(i).contains(ix, iy) && profiles[i].length() > 0) {
					Hub.Game.deleteProfile(i);
				}
			}
		}
	}

	/**
	 * Asks, on the UI thread, for the name of a new profile in slot n; the answer goes back to the
	 * game thread.
	 */
	private void askName(final int n) {
		final MenuLevel menu = this;
		// The cast holds only when the context in Hub is an Activity.
		final Activity activity = (Activity) Hub.MainContext;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				final EditText field = new EditText(activity);
				new AlertDialog.Builder(activity).setMessage("Name of the new profile").setView(field)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								final String name = field.getText().toString();
								// With a delay of 0 the name goes to createProfile on the game
								// thread at its next frame, not on the UI thread; a false result
								// sets the message shown on the profiles page.
								Hub.CallManager.addInlineTask(menu, new Runnable() {
									public void run() {
										mMessage = Hub.Game.createProfile(n, name) ? "" : "Name is empty or taken";
									}
								}, 0);
							}
						}).setNegativeButton("Cancel", null).show();
			}
		});
	}
}
