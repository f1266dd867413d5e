/*
 * Drives the menus by key codes and checks menuScreen.screenState: 2 for the main menu, 3 for
 * options, 4 for help, 7 for about and 5 for the game menu. Private help fields are read through
 * Host.field. With no save, Load is skipped. The cursor wraps at both ends. Back returns one step
 * at a time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuScreenTest {
	static final int UP = 50, DOWN = 56, OK = -21, BACK = -22, FIRE = 53;

	@Test
	public void mainMenuWrapsSkipsLoadWithoutASaveAndOpensTheEntry() throws Exception {
		GameScreen game = Host.atMainMenu();
		Host.keys(game, new int[] {DOWN, OK});
		assertEquals("down from New Game skips Load to Options", 3, game.menuScreen.screenState);
		// FIRE confirms a choice just as OK does.
		Host.keys(game, new int[] {BACK, UP, UP, DOWN, DOWN, DOWN, FIRE});
		assertEquals("2 -> 0 -> 5 -> 0 -> 2 -> 3 is Help", 4, game.menuScreen.screenState);
	}

	@Test
	public void optionsKeepTheChoiceOnOkAndRestoreTheCursorOnBack() throws Exception {
		GameScreen game = Host.atMainMenu();
		// Opens options, moves down and confirms, which turns sound off and returns to the main
		// menu.
		Host.keys(game, new int[] {DOWN, OK, DOWN, OK});
		assertEquals(2, game.menuScreen.screenState);
		assertFalse(game.menuScreen.isSoundOn());
		// Reopening options and moving down before BACK discards the move. Reopening and pressing
		// OK must still keep sound off.
		Host.keys(game, new int[] {OK, DOWN, BACK});
		assertEquals(2, game.menuScreen.screenState);
		Host.keys(game, new int[] {OK, OK});
		assertFalse("back put the cursor on the kept choice", game.menuScreen.isSoundOn());
	}

	@Test
	public void helpTurnsPagesWithinEachEntryAndBacksOutStepByStep() throws Exception {
		GameScreen game = Host.atMainMenu();
		// The first three help entries are reached with 0, 1 and 2 downs. Their last pages are 2,
		// 3 and 1.
		int[][] entries = {{}, {DOWN}, {DOWN, DOWN}};
		int[] lastPage = {2, 3, 1};
		Host.keys(game, new int[] {DOWN, DOWN, OK});
		for (int e = 0; e < 3; e++) {
			Host.keys(game, entries[e]);
			// Four downs go past every entry's last page, and storyIndex stops on that last page.
			Host.keys(game, new int[] {OK, DOWN, DOWN, DOWN, DOWN});
			Host.frames(game, 1);
			assertTrue((Boolean) Host.field(game.menuScreen, "helpShown"));
			assertEquals(lastPage[e], Host.field(game.menuScreen, "storyIndex"));
			Host.keys(game, new int[] {UP});
			assertEquals(lastPage[e] - 1, Host.field(game.menuScreen, "storyIndex"));
			Host.keys(game, new int[] {BACK});
			assertFalse((Boolean) Host.field(game.menuScreen, "helpShown"));
			assertEquals(4, game.menuScreen.screenState);
			// BACK leaves help for the main menu, and OK opens help again with the cursor where it
			// was.
			Host.keys(game, new int[] {BACK, OK});
		}
		// The fourth entry shows helpPage 3 instead of story pages.
		Host.keys(game, new int[] {DOWN, DOWN, DOWN, OK});
		Host.frames(game, 1);
		assertEquals("the tools picture", 3, Host.field(game.menuScreen, "helpPage"));
		Host.keys(game, new int[] {BACK, BACK});
		assertEquals(2, game.menuScreen.screenState);
	}

	@Test
	public void aboutShowsTheCompanyAndBackReturns() throws Exception {
		GameScreen game = Host.atMainMenu();
		// Without a save, three downs from New Game pass Options and Help and land on About.
		Host.keys(game, new int[] {DOWN, DOWN, DOWN, OK});
		Host.frames(game, 1);
		assertEquals(7, game.menuScreen.screenState);
		Host.keys(game, new int[] {BACK});
		assertEquals(2, game.menuScreen.screenState);
	}

	@Test
	public void exitStopsTheLoopSoTheMidletIsDestroyed() throws Exception {
		GameScreen game = Host.atMainMenu();
		// UP from New Game wraps to Exit.
		Host.keys(game, new int[] {UP, OK});
		assertTrue(game.stopped);
		assertTrue("runLoop returns true, and GameMIDlet.run calls notifyDestroyed", game.runLoop());
	}
}
