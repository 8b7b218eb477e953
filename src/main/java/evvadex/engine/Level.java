package evvadex.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A screen of the game on the 320x480 canvas. The game thread advances, touches and draws only the
 * active level; init runs each time the level is loaded.
 */
public abstract class Level {
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void init() {
	}

	public void update(float dt) {
	}

	/**
	 * A tap at x, y of the 320x480 game.
	 */
	public void touch(float x, float y) {
	}

	public abstract void draw(Canvas c);

	public void saveGameData(ObjectOutputStream out) throws Exception {
	}

	public void loadGameData(ObjectInputStream in) throws Exception {
	}

	/**
	 * Fills the canvas with the pattern tile.
	 */
	protected void drawBack(Canvas c) {
		Bitmap pattern = Utils.loadImage("img/common/pattern.png", true);
		Paint p = new Paint();
		if (pattern != null)
			p.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		c.drawRect(0, 0, 320, 480, p);
	}

	/**
	 * Draws s centred on x, with its baseline at y.
	 */
	protected void text(Canvas c, String s, float x, float y, float size, int color) {
		mPaint.setColor(color);
		mPaint.setTextSize(size);
		mPaint.setTextAlign(Paint.Align.CENTER);
		c.drawText(s, x, y, mPaint);
	}

	protected void button(Canvas c, Rect r, String word, int color) {
		mPaint.setColor(color);
		c.drawRect(r, mPaint);
		text(c, word, r.centerX(), r.centerY() + 7, 20, Color.WHITE);
	}
}
