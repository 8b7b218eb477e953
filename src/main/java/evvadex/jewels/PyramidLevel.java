/*
 * Draws the pyramid, its eight crystal places, the level and the score; any tap calls the game's
 * pyramid step.
 */
package evvadex.jewels;

import evvadex.engine.Level;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;

/**
 * The pyramid with its 8 crystal places, those the profile holds filled.
 */
public class PyramidLevel extends Level {
	@Override
	public void draw(Canvas c) {
		drawBack(c);
		Path p = new Path();
		p.moveTo(160, 90);
		p.lineTo(300, 340);
		p.lineTo(20, 340);
		p.close();
		mPaint.setColor(0xFFC8A050);
		c.drawPath(p, mPaint);
		for (int i = 0; i < 8; i++) {
			// Places fill in index order: 3 crystals fill i = 0, 1 and 2.
			mPaint.setColor(i < Hub.Game.getProfileData().crystals ? Color.CYAN : 0xFF604020);
			// Places climb then descend, x stepping 30 from 55: i = 0 to 3 rise 40 a step from y
			// 310 to 190, i = 4 to 7 fall back from 190 to 310.
			c.drawCircle(55 + i * 30, 310 - (i < 4 ? i : 7 - i) * 40, 10, mPaint);
		}
		text(c, "Level " + Hub.Game.getProfileData().level, 160, 390, 24, Color.WHITE);
		text(c, "Score " + Hub.Game.getProfileData().score, 160, 420, 24, Color.WHITE);
	}

	@Override
	public void touch(float x, float y) {
		Hub.Game.proceedWithPyramnid();
	}
}
