package evvadex.jewels;

import evvadex.engine.Level;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * The screen shown while the game starts; its stars show once the menu is loaded.
 */
public class LoadingLevel extends Level {
	private boolean mStars = false;

	public void setStarsVisibility(boolean visible) {
		mStars = visible;
	}

	@Override
	public void draw(Canvas c) {
		drawBack(c);
		text(c, "Loading", 160, 230, 36, Color.WHITE);
		if (mStars) {
			mPaint.setColor(Color.YELLOW);
			for (int i = 0; i < 5; i++)
				c.drawCircle(80 + i * 40, 280, 10, mPaint);
		}
	}
}
