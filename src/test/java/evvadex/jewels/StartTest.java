/*
 * Once start reaches the menu, GView2 stacks PView1, GView1 and PView2, while GView1 holds PView3,
 * Processor and PView4, so bars frame the game view.
 */
package evvadex.jewels;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void startReachesMenuFramedByBars() throws Exception {
		startToMenu();
		assertSame(Hub.PView1, Hub.GView2.getChildAt(0));
		assertSame(Hub.GView1, Hub.GView2.getChildAt(1));
		assertSame(Hub.PView2, Hub.GView2.getChildAt(2));
		assertSame(Hub.PView3, Hub.GView1.getChildAt(0));
		assertSame(Hub.Processor, Hub.GView1.getChildAt(1));
		assertSame(Hub.PView4, Hub.GView1.getChildAt(2));
	}
}
