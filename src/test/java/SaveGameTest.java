/*
 * Saves with POUND, reads the raw record to check its first field, scrambles the game's fields,
 * then loads from the main menu and compares each restored field. Another test gives a rising prop
 * a known pick through reflection before saving, then checks that the loaded prop gives that charm
 * and that the box stays open. The last test checks that the game menu skips Save once a save
 * exists, and that Options and Help return to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveGameTest {
	/**
	 * POUND is the char code of '#'.
	 */
	static final int OK = -21, BACK = -22, UP = 50, DOWN = 56, POUND = 35;

	@Test
	public void poundSavesAndTheMainMenuLoadsThePlayBack() throws Exception {
		GameScreen game = NewGameTest.newGame();
		NewGameTest.enter(game, 1);
		// Thirty frames let the level settle. After both kind-four enemies are killed, 8 frames
		// let their deaths be written to expInfo as two comma-separated entries.
		Host.frames(game, 30);
		for (int i = 0; i < game.monsters.size(); i++)
			if (((Enemy) game.monsters.get(i)).type == Enemy.KIND_FOUR)
				((Enemy) game.monsters.get(i)).health = 0;
		Host.frames(game, 8);
		assertEquals("two of kind 4 died", 2, game.expInfo.split(",").length);
		NewGameTest.place(game, 200, 300, 100, 150);
		game.player.variant = 2;
		game.score = 1200;
		game.lives = 2;
		game.mapView.charmCounts[3] = 1;
		game.sideRoomDone = true;
		String killed = game.expInfo;
		int enemies = game.monsters.size(), markers = game.markers.size();
		Host.keys(game, new int[] {POUND});
		assertTrue(game.frozen);
		assertEquals(1, game.overlay.scene);
		RecordStore store = RecordStore.openRecordStore("Irap_Info", false);
		// The level, 1, is the first int of record 1.
		assertEquals("the level leads the record", 1, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
		store.closeRecordStore();
		Host.closeDialog(game);

		// Every value saved above is changed here, so the checks after loading can only pass if
		// the load restores them.
		game.score = 0;
		game.lives = 3;
		game.level = 0;
		game.expInfo = null;
		game.sideRoomDone = false;
		game.mapView.charmCounts[3] = 0;
		NewGameTest.place(game, 20, 30, 0, 0);
		// OK opens the game menu during play, four downs reach Main menu, and OK goes to main menu
		// state 2.
		Host.keys(game, new int[] {OK, DOWN, DOWN, DOWN, DOWN, OK});
		assertEquals("the in-game menu's Main menu", 2, game.menuScreen.screenState);
		// Now that a save exists, one down from New Game reaches Load.
		Host.keys(game, new int[] {DOWN, OK});
		assertEquals("Load, now offered", 1, game.state);
		Host.frames(game, 11);
		assertEquals(3, game.state);
		assertEquals(1, game.level);
		assertEquals(2, game.lives);
		assertEquals(1200, game.score);
		assertEquals(200, game.player.posX);
		assertEquals(300, game.player.posY);
		assertEquals(2, game.player.variant);
		assertEquals(100, game.mapView.scrollX);
		assertEquals(150, game.mapView.scrollY);
		assertEquals(1, game.mapView.charmCounts[3]);
		assertEquals(killed, game.expInfo);
		assertEquals(enemies, game.monsters.size());
		assertEquals(markers, game.markers.size());
		assertFalse(game.frozen);
	}

	@Test
	public void anOpenedBoxStaysOpenAndARisingPropKeepsItsItemThroughSaveAndLoad() throws Exception {
		GameScreen game = NewGameTest.newGame();
		NewGameTest.enter(game, 0);
		NewGameTest.place(game, 176, 448, 100, 300);
		NewGameTest.hold(game, UP, 3);
		NewGameTest.hold(game, NewGameTest.FIRE, 1);
		Marker prop = (Marker) game.markers.get(game.markers.size() - 1);
		assertEquals(Marker.TYPE_PROP, prop.type);
		java.lang.reflect.Field pick = Marker.class.getDeclaredField("pick");
		pick.setAccessible(true);
		// Pick 5 should give charm slot 5. The loaded prop then shows dialog 11 + 5 = 16.
		pick.setInt(prop, 5);
		int markers = game.markers.size() - 1;
		Host.keys(game, new int[] {POUND});
		Host.closeDialog(game);
		// Saves, then goes through the game menu's Main menu to Load, and paints the 11-frame
		// load.
		Host.keys(game, new int[] {OK, DOWN, DOWN, DOWN, DOWN, OK, DOWN, OK});
		Host.frames(game, 11);
		Host.until(game, 10, () -> game.frozen);
		assertEquals("the prop's own item", 16, game.overlay.scene);
		assertEquals(1, game.mapView.charmCounts[5]);
		Host.closeDialog(game);
		Host.frames(game, 2);
		NewGameTest.hold(game, NewGameTest.FIRE, 2);
		// The removed prop is not counted, so firing at the opened box must add no marker.
		assertEquals("the box does not drop again", markers, game.markers.size());
	}

	@Test
	public void theGameMenuSavesOnceThenSkipsSaveAndReturnsFromOptionsAndHelp() throws Exception {
		GameScreen game = NewGameTest.newGame();
		NewGameTest.enter(game, 1);
		Host.keys(game, new int[] {OK});
		assertEquals(0, game.state);
		assertEquals(5, game.menuScreen.screenState);
		Host.frames(game, 1);
		// Save is the second game-menu item. Once a save exists, down from Continue skips it.
		Host.keys(game, new int[] {DOWN, OK});
		assertTrue("saved", new ConfigReader().hasRecord());
		assertEquals(1, game.overlay.scene);
		Host.closeDialog(game);
		Host.keys(game, new int[] {DOWN, OK});
		assertEquals("Save is skipped: Options", 3, game.menuScreen.screenState);
		Host.keys(game, new int[] {OK});
		assertEquals(5, game.menuScreen.screenState);
		Host.keys(game, new int[] {DOWN, OK, BACK});
		assertEquals("Help backs out to the game menu", 5, game.menuScreen.screenState);
		Host.frames(game, 1);
		// From Help, two ups pass Options and skip Save to reach Continue. After that, OK, UP and
		// OK open the menu, wrap to Exit and stop the game.
		Host.keys(game, new int[] {UP, UP, OK});
		assertEquals("up from Options skips Save to Continue", 3, game.state);
		Host.keys(game, new int[] {OK, UP, OK});
		assertTrue("Exit", game.stopped);
	}
}
