package evvadex.jewels;

import evvadex.engine.Level;

import android.graphics.Canvas;

/**
 * A developer's screen that no route opens: the pattern and the six jewel colours.
 */
public class GraphTest extends Level {
	@Override
	public void draw(Canvas c) {
		drawBack(c);
		for (int i = 0; i < CardinalGame.COLORS.length; i++) {
			mPaint.setColor(CardinalGame.COLORS[i]);
			c.drawCircle(60 + i % 3 * 100, 180 + i / 3 * 100, 30, mPaint);
		}
	}
}
