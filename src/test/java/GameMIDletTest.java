/*
 * Boots the MIDlet through Host, checks that its first screen is a GameScreen in logo state 8 or
 * 9, and checks that 40 painted frames later it reaches main menu state 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMIDletTest {
	@Test
	public void startShowsTheLogosThenTheMainMenu() throws Exception {
		Host.boot();
		assertTrue(Host.current instanceof GameScreen);
		GameScreen game = (GameScreen) Host.current;
		assertTrue(game.menuScreen.screenState == 8 || game.menuScreen.screenState == 9);
		Host.frames(game, 40);
		assertEquals(2, game.menuScreen.screenState);
	}
}
