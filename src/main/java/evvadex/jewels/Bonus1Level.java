/*
 * Draws a caption and a diamond crystal, and calls take on a tap inside the crystal's rectangle;
 * subclasses change the caption and what take calls.
 */
package evvadex.jewels;

import evvadex.engine.Level;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * A crystal to take: a tap on it hands on, a tap beside it does nothing.
 */
public class Bonus1Level extends Level {
	protected final Rect mCrystal = new Rect(110, 170, 210, 310);

	protected String caption() {
		return "Take the crystal";
	}

	protected void take() {
		Hub.Game.proceedWithBonus1();
	}

	@Override
	public void draw(Canvas c) {
		drawBack(c);
		text(c, caption(), 160, 110, 26, Color.WHITE);
		// The diamond's corners are the midpoints of the rectangle's sides: (160,170), (210,240),
		// (160,310) and (110,240).
		Path p = new Path();
		p.moveTo(mCrystal.centerX(), mCrystal.top);
		p.lineTo(mCrystal.right, mCrystal.centerY());
		p.lineTo(mCrystal.centerX(), mCrystal.bottom);
		p.lineTo(mCrystal.left, mCrystal.centerY());
		p.close();
		mPaint.setColor(Color.CYAN);
		c.drawPath(p, mPaint);
	}

	@Override
	public void touch(float x, float y) {
		// The test uses the whole rectangle, its corners outside the diamond included, with
		// coordinates truncated to int.
		if (mCrystal.contains((int) x, (int) y))
			take();
	}
}
