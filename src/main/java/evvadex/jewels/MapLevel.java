package evvadex.jewels;

import evvadex.engine.Level;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * The 31 levels as marks: passed ones green, the current one yellow, the rest grey.
 */
public class MapLevel extends Level {
	@Override
	public void draw(Canvas c) {
		drawBack(c);
		text(c, "Map", 160, 60, 30, Color.WHITE);
		int level = Hub.Game.getProfileData().level;
		for (int i = 1; i <= 31; i++) {
			mPaint.setColor(i < level ? Color.GREEN : i == level ? Color.YELLOW : Color.GRAY);
			c.drawCircle(40 + (i - 1) % 6 * 48, 110 + (i - 1) / 6 * 50, i == level ? 18 : 12, mPaint);
		}
		text(c, "Tap to go on", 160, 440, 18, Color.LTGRAY);
	}

	@Override
	public void touch(float x, float y) {
		Hub.Game.proceedWithMap();
	}
}
