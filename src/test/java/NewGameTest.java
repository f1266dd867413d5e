/*
 * Gives the other tests their way into play. newGame starts a game from the main menu, enter
 * reloads any level, place moves the runner and camera, hold keeps a key down across frames, and
 * marker finds a marker by position. The tests check loading, the opening, walking speed, tile and
 * edge collisions, the camera, fire actions, the guard and the trap.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
	/**
	 * OK is the left soft key. The others are the digit-key codes used for moving and firing.
	 */
	static final int OK = -21, UP = 50, LEFT = 52, RIGHT = 54, FIRE = 53;

	/** New Game from the main menu, loaded, with the intro still showing. */
	static GameScreen newGame() throws Exception {
		GameScreen game = Host.atMainMenu();
		// OK on the main menu starts the load in state 1. Eleven frames end it in state 3: the
		// first ten frames stay in state 1.
		Host.keys(game, new int[] {OK});
		Host.frames(game, 11);
		return game;
	}

	/** Loads a level the way a level change does, and closes its opening dialog. */
	static void enter(GameScreen game, int level) {
		// Setting state 1 runs the same 11-frame load for the chosen level.
		game.level = level;
		game.state = 1;
		Host.frames(game, 11);
		// Level 0 opens with the intro, and OK skips it.
		if (level == 0)
			game.keyPressed(OK);
		Host.closeDialog(game);
		// While scriptedWalk is set, movement keys are ignored, so clearing it gives the runner
		// back to the keys.
		game.player.scriptedWalk = false;
	}

	/** Places the runner the way a loaded save does: its fields and the camera. */
	static void place(GameScreen game, int x, int y, int scrollX, int scrollY) {
		// The saved fields are where a respawn puts the runner, as the trap test shows. Setting
		// the camera target along with the scroll keeps the camera from gliding toward a target it
		// had before.
		game.player.posX = game.player.savedX = x;
		game.player.posY = game.player.savedY = y;
		game.mapView.scrollX = game.mapView.targetX = game.player.savedScrollX = scrollX;
		game.mapView.scrollY = game.mapView.targetY = game.player.savedScrollY = scrollY;
	}

	static void hold(GameScreen game, int key, int frames) {
		// Unlike Host.keys, which releases before any frame, hold keeps the key down for the given
		// frames.
		game.keyPressed(key);
		Host.frames(game, frames);
		game.keyReleased(key);
	}

	@Test
	public void loadingFillsTheBarOverTenFramesAndBuildsThePartsOnce() throws Exception {
		GameScreen game = Host.atMainMenu();
		Host.keys(game, new int[] {OK});
		assertEquals(1, game.state);
		Host.frames(game, 10);
		assertEquals(1, game.state);
		Host.frames(game, 1);
		assertEquals(3, game.state);
		assertEquals(3, game.lives);
		assertEquals(0, game.score);
		assertEquals(0, game.level);
		MapView map = game.mapView;
		Runner runner = game.player;
		byte[][] tiles = map.tileMap;
		game.level = 4;
		game.state = 1;
		Host.frames(game, 11);
		// Reloading level 4 reuses the same MapView and Runner but gives a new tile array.
		assertSame(map, game.mapView);
		assertSame(runner, game.player);
		assertNotSame(tiles, game.mapView.tileMap);
		assertEquals("level 4's spawn", 336, game.player.posX);
		assertEquals("level 4's markers", 12, game.markers.size());
		assertEquals("level 4's enemies and the runner's slot", 11, game.monsters.size());
	}

	@Test
	public void theOpeningPlaysThroughItsDialogsWalksAndCutsceneThenHandsOverTheKeys() throws Exception {
		GameScreen game = newGame();
		assertTrue("the intro freezes play", game.frozen);
		// Left alone, the intro reaches the scripted walk within 200 frames and unfreezes play.
		Host.until(game, 200, () -> game.player.scriptedWalk);
		assertFalse(game.frozen);
		GameScreen g = newGame();
		g.keyPressed(OK);
		assertTrue("the left soft key skips the intro", g.player.scriptedWalk);
		Host.keys(g, new int[] {RIGHT});
		assertEquals("input is locked", 144, g.player.posX);
		Host.until(g, 30, () -> g.frozen);
		assertEquals(20, g.overlay.scene);
		// Three frames under a dialog leave the runner still at 144.
		Host.frames(g, 3);
		assertEquals("a dialog freezes play", 144, g.player.posX);
		Host.closeDialog(g);
		Host.until(g, 20, () -> g.frozen);
		assertEquals(24, g.overlay.scene);
		assertEquals(192, g.player.posX);
		Host.closeDialog(g);
		Host.until(g, 20, () -> g.state == 12);
		Host.until(g, 40, () -> g.frozen);
		assertEquals("the angel's dialog", 25, g.overlay.scene);
		Host.closeDialog(g);
		// After the cutscene the runner is back at 144. Holding RIGHT for 2 frames moves it to
		// 156, which is 6 px per frame.
		Host.until(g, 20, () -> g.state == 3);
		assertEquals(26, g.overlay.scene);
		assertEquals(144, g.player.posX);
		Host.closeDialog(g);
		g.keyPressed(RIGHT);
		Host.frames(g, 2);
		g.keyReleased(RIGHT);
		assertEquals(156, g.player.posX);
	}

	@Test
	public void theRunnerWalksOnEveryLevelAndStopsOnRelease() throws Exception {
		GameScreen game = newGame();
		for (int level = 0; level < 10; level++) {
			enter(game, level);
			int x = game.player.posX;
			game.keyPressed(LEFT);
			Host.frames(game, 3);
			game.keyReleased(LEFT);
			Host.frames(game, 2);
			// Three frames at 6 px per frame give 18 px. The two frames after release add nothing.
			assertEquals("level " + level, x - 18, game.player.posX);
			assertEquals(Runner.STATE_STAND, game.player.type);
		}
	}

	@Test
	public void tilesAndMapEdgesStopTheRunnerAndTheCameraFollows() throws Exception {
		GameScreen game = newGame();
		enter(game, 0);
		// Blocks row 224/16 = 14, column 168/16 + 1 = 11, to the runner's right. Holding RIGHT for
		// 10 frames stops the runner at 163.
		game.mapView.tileMap[224 / 16][(144 + 24) / 16 + 1] = 4;
		hold(game, RIGHT, 10);
		assertEquals("a tile outside passableTiles stops the runner", 163, game.player.posX);
		Host.frames(game, 8);
		// Eight more frames bring scrollX to 163 - 60 = 103, within 1.
		assertEquals("the camera closes on the runner less 60 px", 103, game.mapView.scrollX, 1.0);
		place(game, 10, 300, 0, 200);
		// Starting at x 10, five frames of LEFT stop at 4.
		hold(game, LEFT, 5);
		assertEquals("the map's left edge", 4, game.player.posX);
		game.mapView.loadMap(10);
		assertArrayEquals("3 columns by 2 rows, stored column by column, held as rows",
				new byte[][] {{1, 3, 5}, {2, 4, 6}}, game.mapView.tileMap);
	}

	@Test
	public void fireTalksToPeopleAndSearchesBoxesAndCoins() throws Exception {
		GameScreen game = newGame();
		enter(game, 0);
		// Facing up for 2 frames and firing for 1 frame talks to the person, opening dialog 17.
		hold(game, UP, 2);
		hold(game, FIRE, 1);
		assertTrue(game.frozen);
		assertEquals("the person above the spawn", 17, game.overlay.scene);
		Host.closeDialog(game);

		place(game, 176, 448, 100, 300);
		int markers = game.markers.size();
		hold(game, UP, 3);
		hold(game, FIRE, 1);
		assertEquals("the box drops a prop", markers + 1, game.markers.size());
		Marker prop = (Marker) game.markers.get(markers);
		Host.until(game, 10, () -> game.frozen);
		// The prop's dialog is 11 plus the charm slot it gives, so slots 0 to 5 map to dialogs 11
		// to 16.
		int slot = game.overlay.scene - 11;
		assertTrue(slot >= 0 && slot < 6);
		assertEquals(1, game.mapView.charmCounts[slot]);
		Host.closeDialog(game);
		// Two frames after the dialog closes, the prop is inactive and removed from markers.
		Host.frames(game, 2);
		assertFalse(prop.active);
		assertEquals("the prop is gone and play goes on", markers, game.markers.size());
		hold(game, FIRE, 2);
		assertEquals("a box drops once", markers, game.markers.size());

		place(game, 432, 256, 300, 100);
		hold(game, UP, 3);
		hold(game, FIRE, 1);
		// Whether the coin drops a prop or opens dialog 35 depends on the game's own pick, so the
		// test accepts either.
		assertTrue("a coin drops a prop or shows dialog 35",
				game.markers.size() == markers + 1 || game.frozen && game.overlay.scene == 35);
	}

	static Marker marker(GameScreen game, int x, int y) {
		// Returns the first marker at exactly that position, or fails.
		for (int i = 0; i < game.markers.size(); i++) {
			Marker m = (Marker) game.markers.get(i);
			if (m.posX == x && m.posY == y)
				return m;
		}
		throw new AssertionError("no marker at " + x + "," + y);
	}

	@Test
	public void aGuardPastItsFrameTenCostsTwoHealth() throws Exception {
		GameScreen game = newGame();
		enter(game, 3);
		Marker guard = marker(game, 352, 384);
		// Puts the runner 4 px left of the guard at (352, 384).
		place(game, 348, 384, 300, 300);
		Host.until(game, 60, () -> game.player.health < 8);
		// Health goes from 8 to 6 in one hit, and the 15 invincible frames after it cost nothing
		// more.
		assertEquals(6, game.player.health);
		assertTrue(guard.frame > 10);
		assertEquals("invincible for a while", 20, game.player.invincibleTimer, 1.0);
		Host.frames(game, 15);
		assertEquals(6, game.player.health);
	}

	@Test
	public void anArmedTrapKillsTheRunnerStillOnItWhoRespawnsUntilNoLifeIsLeft() throws Exception {
		GameScreen game = newGame();
		enter(game, 2);
		// Standing 2 px from the kind-11 marker at (176, 192) sets blocked.
		place(game, 174, 192, 100, 50);
		Host.until(game, 60, () -> game.player.blocked);
		assertEquals("the second kind sets blocked on contact", 11, marker(game, 176, 192).type);
		place(game, 62, 224, 0, 100);
		// Standing on the trap at (62, 224) ends in state 7, with the runner inactive and an
		// explosion item added.
		Host.until(game, 60, () -> game.state == 7);
		assertFalse(game.player.active);
		assertTrue("an explosion", game.items.size() > 0);
		Host.until(game, 17, () -> game.state == 3);
		assertEquals("a death costs a life", 2, game.lives);
		Host.until(game, 17, () -> game.player.active);
		// The respawn point is the saved position that place set.
		assertEquals("respawned where it last stood", 62, game.player.posX);
		assertEquals(8, game.player.health);
		// The runner respawns on the armed trap, so with one life left it dies again. That leads
		// through states 12 and 9 to main menu state 0.
		game.lives = 1;
		Host.until(game, 80, () -> game.state == 7);
		Host.until(game, 17, () -> game.state == 12);
		Host.until(game, 13, () -> game.state == 9);
		Host.until(game, 27, () -> game.state == 0);
		assertEquals("the fail picture leads to the main menu", 2, game.menuScreen.screenState);
	}
}
