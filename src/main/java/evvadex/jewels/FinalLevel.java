package evvadex.jewels;

import evvadex.engine.Level;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * The end of a survival game, of the whole game (level 31 or more), or the intermediate ending.
 */
public class FinalLevel extends Level {
	public String LastSurvivalName = "Player";

	/**
	 * The name in the slot that last_survival_score points to (slot index + 1), else "Player".
	 */
	@Override
	public void init() {
		int n = Hub.Game.getMainData().last_survival_score;
		String[] profiles = Hub.Game.getMainData().profiles;
		if (n >= 1 && n <= profiles.length && profiles[n - 1].length() > 0)
			LastSurvivalName = profiles[n - 1];
		else
			LastSurvivalName = "Player";
	}

	private boolean isEnd() {
		return Hub.Game.getMainData().survMode || Hub.Game.getProfileData().level >= 31;
	}

	@Override
	public void draw(Canvas c) {
		drawBack(c);
		String score = "Score " + Hub.Game.getProfileData().score;
		if (Hub.Game.getMainData().survMode) {
			text(c, "Game over", 160, 160, 34, Color.WHITE);
			text(c, LastSurvivalName, 160, 230, 24, Color.YELLOW);
		} else if (isEnd()) {
			text(c, "You finished the game!", 160, 160, 26, Color.WHITE);
		} else {
			text(c, "The pyramid waits", 160, 160, 26, Color.WHITE);
			text(c, "for its last crystal", 160, 200, 22, Color.WHITE);
		}
		text(c, score, 160, 290, 24, Color.YELLOW);
		text(c, "Tap to go on", 160, 440, 18, Color.LTGRAY);
	}

	@Override
	public void touch(float x, float y) {
		if (isEnd())
			Hub.Game.proceedWithFinal();
		else
			Hub.Game.proceedWithFinalIntermediate();
	}
}
