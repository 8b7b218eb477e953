/*
 * Draws a circle with the coming big bang number, which is the profile's bang count plus one, and
 * the score; a tap calls the game's big bang step.
 */
package evvadex.jewels;

import evvadex.engine.Level;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Shown when the score reaches the next big bang.
 */
public class BigBangLevel extends Level {
	@Override
	public void draw(Canvas c) {
		drawBack(c);
		mPaint.setColor(Color.rgb(255, 140, 0));
		c.drawCircle(160, 200, 90, mPaint);
		text(c, "Big bang " + (Hub.Game.getProfileData().bang + 1), 160, 210, 30, Color.WHITE);
		text(c, "Score " + Hub.Game.getProfileData().score, 160, 350, 24, Color.WHITE);
		text(c, "Tap to go on", 160, 440, 18, Color.LTGRAY);
	}

	@Override
	public void touch(float x, float y) {
		// Any tap anywhere proceeds; x and y are not read.
		Hub.Game.proceedWithBigBang();
	}
}
