/*
 * Shows the rules and the level about to be played; any tap calls the game's help step.
 */
package evvadex.jewels;

import evvadex.engine.Level;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * How to play, before the level it names.
 */
public class HelpLevel extends Level {
	@Override
	public void draw(Canvas c) {
		drawBack(c);
		text(c, "How to play", 160, 120, 30, Color.WHITE);
		text(c, "Swap two jewels side by side", 160, 190, 18, Color.WHITE);
		text(c, "to line up three or more of a kind.", 160, 215, 18, Color.WHITE);
		// Levels below 1, as on a new profile at level 0, read as Level 1.
		text(c, "Level " + Math.max(1, Hub.Game.getProfileData().level), 160, 290, 26, Color.YELLOW);
		text(c, "Tap to go on", 160, 420, 18, Color.LTGRAY);
	}

	@Override
	public void touch(float x, float y) {
		Hub.Game.proceedWithHelp();
	}
}
