package evvadex.engine;

import evvadex.jewels.Hub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * The game view. Its thread runs the game: each frame it advances the delayed tasks and the active
 * level, hands on the queued taps and draws the level into canvasBitmap, then onto the surface.
 */
public class GameProcessor extends SurfaceView {
	public class GameThread extends Thread {
		public final Bitmap canvasBitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		public final Canvas bmpCanvas = new Canvas(canvasBitmap);
		public final Rect rtsrc = new Rect(0, 0, 320, 480);
		public final Rect rtdst = new Rect();
		private volatile boolean mRun = true;
		private boolean mPaused = false;
		private long mLast = System.nanoTime();

		public boolean isPaused() {
			return mPaused;
		}

		/**
		 * Waits for the frame under way, so no level work runs once paused.
		 */
		public synchronized void setPaused(boolean paused) {
			mPaused = paused;
			mLast = System.nanoTime();
		}

		public synchronized void resetTimer() {
			mLast = System.nanoTime();
		}

		@Override
		public void run() {
			while (mRun) {
				synchronized (this) {
					long now = System.nanoTime();
					float dt = (now - mLast) / 1e9f;
					mLast = now;
					if (!mPaused)
						frame(dt);
				}
				try {
					sleep(20);
				} catch (InterruptedException e) {
				}
			}
		}

		private void frame(float dt) {
			if (!Hub.Game.isStarted())
				Hub.Game.startGame();
			Hub.CallManager.update(dt);
			if (Hub.Levels.getActive() != null)
				Hub.Levels.getActive().update(dt);
			ArrayList<float[]> taps;
			synchronized (mTaps) {
				taps = new ArrayList<float[]>(mTaps);
				mTaps.clear();
			}
			for (float[] t : taps)
				if (Hub.Levels.getActive() != null)
					Hub.Levels.getActive().touch(t[0], t[1]);
			if (Hub.Levels.getActive() != null)
				Hub.Levels.getActive().draw(bmpCanvas);
			Canvas c = getHolder().lockCanvas();
			if (c != null) {
				rtdst.set(0, 0, Hub.ScreenX, Hub.ScreenY);
				c.drawBitmap(canvasBitmap, rtsrc, rtdst, null);
				getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	private final ArrayList<float[]> mTaps = new ArrayList<float[]>();
	private GameThread mThread;

	public GameProcessor(Context context) {
		super(context);
	}

	public GameThread getThread() {
		return mThread;
	}

	public void go() {
		mThread = new GameThread();
		mThread.start();
	}

	/**
	 * Ends the game thread and waits until it is gone.
	 */
	public void killThread() {
		mThread.mRun = false;
		try {
			mThread.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Queues a tap for the game thread, in 320x480 coordinates.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (mTaps) {
				mTaps.add(new float[] { event.getX() / Hub.TouchRatioX, event.getY() / Hub.TouchRatioY });
			}
		}
		return true;
	}
}
