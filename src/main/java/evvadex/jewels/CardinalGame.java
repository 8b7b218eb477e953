/*
 * Runs the match-three board: a tap selects a cell, and a tap on an orthogonal neighbour swaps the
 * two, kept only if clear finds a line. clear repeats mark, collapse and refill until the board
 * settles, adding 10 points and one clock second per cleared jewel. After a kept move the board is
 * redealt when no move is left, and outside survival the level passes once points reach goal. In
 * survival, update counts mClock down and reports the points at zero. Saved state goes into the
 * mLoaded fields and is taken up by the next init only.
 */
package evvadex.jewels;

import evvadex.engine.Level;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

/**
 * The jewel-matching level: the main game's levels and survival. An 8x8 board of six kinds; a swap
 * of two neighbours that lines up three or more of a kind clears them, 10 points a jewel.
 */
public class CardinalGame extends Level {
	public static final int[] COLORS = { 0xFFE02020, 0xFF20C040, 0xFF3060F0, 0xFFF0E020, 0xFFB040E0, 0xFFF08020 };
	/**
	 * The board starts at y = TOP and is N * CELL = 320 pixels square, so it spans y 80 to 400 of
	 * the 320x480 canvas.
	 */
	private static final int N = 8, CELL = 40, TOP = 80;
	private static final float SURVIVAL_TIME = 60;

	private final Random mRandom = new Random();
	private int[][] mBoard = new int[N][N];
	private int mPoints = 0, mSelX = -1, mSelY = -1;
	private float mClock = SURVIVAL_TIME;
	// state read by loadGameData, taken up by the next init
	private int[][] mLoadedBoard = null;
	private int mLoadedPoints;
	private float mLoadedClock;

	@Override
	public void init() {
		// Only mSelX is reset; touch and draw treat mSelX < 0 as no selection, so mSelY needs no
		// reset.
		mSelX = -1;
		// A loaded board is used once: clearing mLoadedBoard makes later inits deal a fresh board
		// with 0 points and a full clock.
		if (mLoadedBoard != null) {
			mBoard = mLoadedBoard;
			mPoints = mLoadedPoints;
			mClock = mLoadedClock;
			mLoadedBoard = null;
		} else {
			deal();
			mPoints = 0;
			mClock = SURVIVAL_TIME;
		}
	}

	/**
	 * The points that pass the current main game level.
	 */
	public static int goal(int level) {
		// Levels of 0 and below count as 1: goal(0) = 100, goal(3) = 300.
		return 100 * Math.max(1, level);
	}

	@Override
	public void update(float dt) {
		if (Hub.Game.getMainData().survMode) {
			mClock -= dt;
			if (mClock <= 0) {
				// Clamped to 0 so the drawn time never goes below zero.
				mClock = 0;
				Hub.Game.survivalPassed(mPoints);
			}
		}
	}

	@Override
	public void touch(float x, float y) {
		// Pixel to cell: x = 100, y = 140 gives cx = 2, cy = (140 - 80) / 40 = 1. Truncation turns
		// x between -40 and 0 into cx = 0, hence the explicit x < 0 and y < TOP tests.
		int cx = (int) (x / CELL), cy = (int) ((y - TOP) / CELL);
		if (x < 0 || y < TOP || cx >= N || cy >= N) {
			mSelX = -1;
		} else if (mSelX >= 0 && Math.abs(cx - mSelX) + Math.abs(cy - mSelY) == 1) {
			// Only cells at distance 1 across or down swap; the selection is dropped whether or
			// not the swap stays.
			move(mSelX, mSelY, cx, cy);
			mSelX = -1;
		} else {
			// Any other tap, the selected cell itself included, becomes the new selection.
			mSelX = cx;
			mSelY = cy;
		}
	}

	private void move(int x1, int y1, int x2, int y2) {
		swap(x1, y1, x2, y2);
		// A swap that makes no line is swapped back, leaving board and points as they were.
		if (!clear()) {
			swap(x1, y1, x2, y2);
			return;
		}
		// clear has already refilled, so this checks the settled board; deal replaces the jewels
		// but keeps mPoints and mClock.
		if (!hasMove())
			deal();
		// Outside survival, reaching the goal of the profile's level reports the points and moves
		// on; level 1 with 70 points plus a four-jewel line (40) gives 110 >= 100.
		if (!Hub.Game.getMainData().survMode && mPoints >= goal(Hub.Game.getProfileData().level)) {
			Hub.Game.mainGameLevelPassed(mPoints);
			Hub.Game.proceedWithMainGameLevel();
		}
	}

	private void swap(int x1, int y1, int x2, int y2) {
		// mBoard is indexed [row][column], so y comes first.
		int t = mBoard[y1][x1];
		mBoard[y1][x1] = mBoard[y2][x2];
		mBoard[y2][x2] = t;
	}

	/**
	 * Marks the jewels in lines of three or more and returns how many there are.
	 */
	private int mark(boolean[][] m) {
		int count = 0;
		for (int y = 0; y < N; y++) {
			for (int x = 0; x < N; x++) {
				int k = mBoard[y][x];
				// Every start of a run of three is checked, so runs of four or five are marked by
				// overlapping triples; a cell in both a row and a column line is counted once.
				if (x + 2 < N && mBoard[y][x + 1] == k && mBoard[y][x + 2] == k)
					m[y][x] = m[y][x + 1] = m[y][x + 2] = true;
				if (y + 2 < N && mBoard[y + 1][x] == k && mBoard[y + 2][x] == k)
					m[y][x] = m[y + 1][x] = m[y + 2][x] = true;
			}
		}
		for (int y = 0; y < N; y++)
			for (int x = 0; x < N; x++)
				if (m[y][x])
					count++;
		return count;
	}

	/**
	 * Clears the lines, lets the jewels above fall and fills from the top, until no line is left.
	 * False when there was no line.
	 */
	private boolean clear() {
		boolean cleared = false;
		boolean[][] m = new boolean[N][N];
		int count;
		while ((count = mark(m)) > 0) {
			cleared = true;
			mPoints += 10 * count;
			// Each cleared jewel adds a second in any mode; only survival reads the clock.
			mClock += count;
			for (int x = 0; x < N; x++) {
				// Per column, unmarked jewels are copied down from the bottom in order, then the
				// cells above are refilled at random; with rows 6 and 7 marked, rows 0 to 5 move
				// to 2 to 7 and rows 0 and 1 get new jewels.
				int to = N - 1;
				for (int y = N - 1; y >= 0; y--)
					if (!m[y][x])
						mBoard[to--][x] = mBoard[y][x];
				for (; to >= 0; to--)
					mBoard[to][x] = mRandom.nextInt(COLORS.length);
			}
			// A fresh array each pass, because mark only sets cells to true and the old marks
			// would be cleared again.
			m = new boolean[N][N];
		}
		return cleared;
	}

	/**
	 * Tries each swap with the lower (d = 0) and right (d = 1) neighbour and swaps it back; any
	 * swap that makes a line counts as a move.
	 */
	private boolean hasMove() {
		for (int y = 0; y < N; y++) {
			for (int x = 0; x < N; x++) {
				for (int d = 0; d < 2; d++) {
					int x2 = x + d, y2 = y + 1 - d;
					if (x2 < N && y2 < N) {
						swap(x, y, x2, y2);
						boolean line = mark(new boolean[N][N]) > 0;
						swap(x, y, x2, y2);
						if (line)
							return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Deals a board with no line on it and at least one move.
	 */
	private void deal() {
		// Cells are filled row by row, each drawing kinds until it completes no run of three with
		// the two to its left or the two above, which are already set; the whole board is redealt
		// until hasMove finds a move.
		do {
			for (int y = 0; y < N; y++) {
				for (int x = 0; x < N; x++) {
					int k;
					do {
						k = mRandom.nextInt(COLORS.length);
					} while ((x >= 2 && mBoard[y][x - 1] == k && mBoard[y][x - 2] == k)
							|| (y >= 2 && mBoard[y - 1][x] == k && mBoard[y - 2][x] == k));
					mBoard[y][x] = k;
				}
			}
		} while (!hasMove());
	}

	@Override
	public void draw(Canvas c) {
		drawBack(c);
		int level = Hub.Game.getProfileData().level;
		if (Hub.Game.getMainData().survMode) {
			text(c, "Survival", 160, 30, 22, Color.WHITE);
			text(c, "Points " + mPoints + "   Time " + (int) Math.ceil(mClock), 160, 62, 20, Color.YELLOW);
		} else {
			text(c, "Level " + level, 160, 30, 22, Color.WHITE);
			text(c, "Points " + mPoints + " / " + goal(level), 160, 62, 20, Color.YELLOW);
		}
		mPaint.setColor(0xFF101020);
		c.drawRect(0, TOP, N * CELL, TOP + N * CELL, mPaint);
		for (int y = 0; y < N; y++) {
			for (int x = 0; x < N; x++) {
				mPaint.setColor(COLORS[mBoard[y][x]]);
				// Cell (2,1) is drawn centred at (100, 140).
				c.drawCircle(x * CELL + CELL / 2, TOP + y * CELL + CELL / 2, 15, mPaint);
			}
		}
		if (mSelX >= 0) {
			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3);
			c.drawRect(mSelX * CELL + 2, TOP + mSelY * CELL + 2, (mSelX + 1) * CELL - 2, TOP + (mSelY + 1) * CELL - 2,
					mPaint);
			// mPaint is shared with text and the jewels, so the fill style is set back.
			mPaint.setStyle(Paint.Style.FILL);
		}
	}

	@Override
	public void saveGameData(ObjectOutputStream out) throws Exception {
		// The order board, points, clock must match loadGameData.
		out.writeObject(mBoard);
		out.writeInt(mPoints);
		out.writeFloat(mClock);
	}

	@Override
	public void loadGameData(ObjectInputStream in) throws Exception {
		// Only the mLoaded fields change; the board shows once init runs.
		mLoadedBoard = (int[][]) in.readObject();
		mLoadedPoints = in.readInt();
		mLoadedClock = in.readFloat();
	}
}
