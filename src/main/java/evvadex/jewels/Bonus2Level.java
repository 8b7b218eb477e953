package evvadex.jewels;

/**
 * The eighth crystal, taken like the others.
 */
public class Bonus2Level extends Bonus1Level {
	@Override
	protected String caption() {
		return "Take the eighth crystal";
	}

	@Override
	protected void take() {
		Hub.Game.proceedWithBonus2();
	}
}
