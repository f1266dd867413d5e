/*
 * Checks level flow by painting GameScreen frames: clearing a level, the exits listed in EXITS,
 * enemies that stay dead, dialogs on key deaths, the boss ending, and the score table. killAll and
 * find work on game.monsters by enemy type. killAll only sets health to 0 and leaves the deaths to
 * later frames. Level changes are driven by setting fields directly and painting frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.records.ScoreStore;

public class LevelTest {
	/**
	 * OK is the key code that NewGameTest calls the left soft key.
	 */
	static final int OK = -21, DOWN = 56;

	/**
	 * Kind 0 selects every enemy. Entries whose type is 0 are always left alone.
	 */
	static void killAll(GameScreen game, int kind) {
		for (int i = 0; i < game.monsters.size(); i++) {
			Enemy e = (Enemy) game.monsters.get(i);
			if (e.type != 0 && (kind == 0 || e.type == kind))
				e.health = 0;
		}
	}

	static Enemy find(GameScreen game, int kind) {
		// Returns the first monster of that type and fails if there is none.
		for (int i = 0; i < game.monsters.size(); i++)
			if (((Enemy) game.monsters.get(i)).type == kind)
				return (Enemy) game.monsters.get(i);
		throw new AssertionError("no enemy of kind " + kind);
	}

	@Test
	public void withOnlyTheRunnersSlotLeftTheLevelIsClearedAndThePassPictureShows() throws Exception {
		GameScreen game = NewGameTest.newGame();
		NewGameTest.enter(game, 0);
		// Once every enemy is killed, the pass state begins within 10 frames. It lasts 25 more
		// frames, and the twenty-sixth returns to state 3.
		killAll(game, 0);
		Host.until(game, 10, () -> game.state == GameScreen.STATE_PASS);
		assertTrue(game.goalReached);
		Host.frames(game, 25);
		assertEquals(GameScreen.STATE_PASS, game.state);
		Host.frames(game, 1);
		assertEquals(3, game.state);
	}

	// level, x, y, facing, goal reached, side room done; then the level after, the dialog, x, y
	static final int[][] EXITS = {
		{0, 460, 320, 2, 0, 0, 0, 33, -1, -1},
		{0, 460, 320, 2, 1, 0, 1, 0, -1, -1},
		{1, 360, 32, 3, 0, 0, 1, 33, -1, -1},
		{1, 360, 32, 3, 1, 0, 1, 39, -1, -1},
		{1, 360, 32, 3, 1, 1, 3, 0, -1, -1},
		{1, 400, 316, 3, 0, 0, 2, 0, -1, -1},
		{1, 400, 316, 3, 0, 1, 1, 37, -1, -1},
		{2, 144, 470, 4, 0, 0, 2, 33, -1, -1},
		{2, 144, 470, 4, 1, 0, 1, 0, -1, -1},
		{3, 360, 20, 3, 1, 1, 5, 0, -1, -1},
		{3, 120, 412, 3, 0, 0, 4, 0, -1, -1},
		{4, 336, 470, 4, 1, 0, 3, 0, -1, -1},
		{4, 32, 204, 3, 0, 0, 4, 0, 320, 32},
		{4, 320, 12, 3, 0, 0, 4, 0, 32, 224},
		{4, 288, 172, 4, 0, 0, 4, 0, 32, 48},
		{5, 88, 76, 3, 0, 0, 5, 40, -1, -1},
		{5, 88, 76, 3, 1, 1, 7, 0, -1, -1},
		{5, 272, 396, 3, 0, 0, 6, 0, -1, -1},
		{6, 400, 76, 4, 1, 0, 5, 0, -1, -1},
		{7, 32, 12, 3, 1, 0, 8, 0, -1, -1},
		{7, 256, 268, 3, 0, 0, 7, 0, 464, 160},
		{7, 464, 172, 4, 0, 0, 7, 0, 256, 288},
		{8, 176, 12, 3, 1, 0, 9, 0, -1, -1},
		{8, 96, 316, 4, 0, 0, 7, 0, -1, -1},
		{9, 176, 332, 4, 0, 0, 9, 0, 176, 400},
	};

	@Test
	public void exitsLeadOnWarpsMoveAndRefusedExitsTurnTheRunnerAway() throws Exception {
		GameScreen game = NewGameTest.newGame();
		// For each row: enter the level, paint one frame, place the runner at the exit with the
		// camera unchanged, set its facing and flags, then paint the one frame in which the exit
		// acts.
		for (int i = 0; i < EXITS.length; i++) {
			int[] e = EXITS[i];
			String row = "row " + i;
			NewGameTest.enter(game, e[0]);
			Host.frames(game, 1);
			NewGameTest.place(game, e[1], e[2], game.mapView.scrollX, game.mapView.scrollY);
			game.player.variant = e[3];
			game.goalReached = e[4] == 1;
			game.sideRoomDone = e[5] == 1;
			Host.frames(game, 1);
			assertEquals(row, e[6], game.level);
			// A level change leaves the game loading in state 1 and clears goalReached. Staying on
			// the same level keeps it in state 3.
			assertEquals(row, e[6] != e[0] ? 1 : 3, game.state);
			if (e[6] != e[0])
				assertFalse(row, game.goalReached);
			// A refused exit opens the row's dialog. After it closes, one frame must leave play
			// unfrozen.
			assertEquals(row, e[7] != 0, game.frozen);
			if (e[7] != 0) {
				assertEquals(row, e[7], game.overlay.scene);
				Host.closeDialog(game);
				Host.frames(game, 1);
				assertFalse(row + ": play goes on", game.frozen);
			}
			// Coming back from level 2, 4 or 6 to the level before marks the side room as done.
			// For example, the row for level 2 at (144, 470) leads to level 1.
			if ((e[0] == 2 || e[0] == 4 || e[0] == 6) && e[6] == e[0] - 1)
				assertTrue(row + ": back from a side room", game.sideRoomDone);
			// A warp keeps the level and moves the runner. For example, on level 4, (32, 204)
			// lands at (320, 32).
			if (e[8] != -1) {
				assertEquals(row, e[8], game.player.posX);
				assertEquals(row, e[9], game.player.posY);
			}
		}
	}

	@Test
	public void enemiesKilledOnLevelOneStayDeadAfterTheSideRoom() throws Exception {
		GameScreen game = NewGameTest.newGame();
		NewGameTest.enter(game, 1);
		Enemy killed = find(game, Enemy.KIND_FOUR);
		// Killing a kind-four enemy and then taking the level-1 exit at (400, 316), facing 3,
		// leads to level 2, as the matching EXITS row shows.
		killed.health = 0;
		Host.until(game, 10, () -> !killed.active);
		NewGameTest.place(game, 400, 316, game.mapView.scrollX, game.mapView.scrollY);
		game.player.variant = 3;
		Host.frames(game, 1);
		assertEquals(2, game.level);
		Host.frames(game, 11);
		game.goalReached = true;
		NewGameTest.place(game, 144, 470, game.mapView.scrollX, game.mapView.scrollY);
		game.player.variant = 4;
		// Twelve frames cover the frame in which the exit acts plus the 11-frame load back to
		// level 1.
		Host.frames(game, 12);
		assertEquals(1, game.level);
		assertEquals("the side room's door spawn", 400, game.player.posX);
		for (int i = 0; i < game.monsters.size(); i++)
			assertTrue(((Enemy) game.monsters.get(i)).enemyIndex != killed.enemyIndex);
	}

	@Test
	public void theCloneOnLevelTwoAndTheBullOnLevelSixSpeakWhenTheyDie() throws Exception {
		GameScreen game = NewGameTest.newGame();
		NewGameTest.enter(game, 2);
		// On level 2, the kind-seven death opens dialog 27, then state 12, then dialog 36, and
		// play returns to state 3. On level 6, the kind-two death opens dialog 31.
		find(game, Enemy.KIND_SEVEN).health = 0;
		Host.until(game, 10, () -> game.frozen);
		assertEquals(27, game.overlay.scene);
		Host.closeDialog(game);
		assertEquals(12, game.state);
		Host.until(game, 20, () -> game.frozen);
		assertEquals(36, game.overlay.scene);
		Host.closeDialog(game);
		Host.until(game, 20, () -> game.state == 3);
		NewGameTest.enter(game, 6);
		find(game, Enemy.KIND_TWO).health = 0;
		Host.until(game, 10, () -> game.frozen);
		assertEquals(31, game.overlay.scene);
	}

	@Test
	public void theBossHidesUntilItsServantsDieThenItsDeathAndTheClearedLevelEndTheGame() throws Exception {
		GameScreen game = Host.atMainMenu();
		Host.keys(game, new int[] {OK});
		Host.frames(game, 11);
		NewGameTest.enter(game, 9);
		Host.frames(game, 26);
		Enemy boss = find(game, Enemy.KIND_SEVEN);
		// Touching the boss while its servants live opens dialog 42 and sets flagTriggered.
		NewGameTest.place(game, boss.posX, boss.posY, game.mapView.scrollX, game.mapView.scrollY);
		Host.frames(game, 1);
		assertEquals(42, game.overlay.scene);
		assertTrue("hidden", game.flagTriggered);
		Host.closeDialog(game);
		killAll(game, Enemy.KIND_ONE);
		killAll(game, Enemy.KIND_TWO);
		killAll(game, Enemy.KIND_FOUR);
		killAll(game, Enemy.KIND_FIVE);
		killAll(game, Enemy.KIND_SIX);
		// Moves the runner away from the boss so that no contact happens while the game sets
		// lastEnemyLeft, which also clears flagTriggered.
		NewGameTest.place(game, 20, 300, 0, 200);
		Host.until(game, 10, () -> game.lastEnemyLeft);
		assertFalse("shown again", game.flagTriggered);
		// With the timer at zero and the runner walking on the boss, one frame starts a fight,
		// which is type 5.
		game.player.invincibleTimer = 0;
		NewGameTest.place(game, boss.posX, boss.posY, game.mapView.scrollX, game.mapView.scrollY);
		game.player.type = Runner.STATE_WALK;
		Host.frames(game, 1);
		assertEquals("it fights", 5, game.player.type);
		// Flees, then kills the boss and sets the score that the score table should record.
		Host.keys(game, new int[] {'9'});
		boss.health = 0;
		game.score = 900;
		// After the boss dies: state 12, dialog 28, the pass state, state 12 again, dialog 32,
		// state 8, and finally main menu state 0.
		Host.until(game, 10, () -> game.state == 12);
		Host.until(game, 20, () -> game.frozen);
		assertEquals(28, game.overlay.scene);
		Host.closeDialog(game);
		Host.until(game, 20, () -> game.state == GameScreen.STATE_PASS);
		Host.until(game, 30, () -> game.state == 12);
		Host.until(game, 20, () -> game.frozen);
		assertEquals(32, game.overlay.scene);
		Host.closeDialog(game);
		Host.until(game, 20, () -> game.state == 8);
		Host.until(game, 30, () -> game.state == 0);
		assertEquals("the win picture leads to the main menu", 2, game.menuScreen.screenState);
		assertEquals(900, new ScoreStore().load()[0]);
	}

	@Test
	public void theFailPictureKeepsFiveScoresHighestFirst() throws Exception {
		GameScreen game = Host.atMainMenu();
		int[] scores = {500, 900, 700};
		for (int i = 0; i < scores.length; i++) {
			// Each round starts a new game on level 3 with one life and 2 health. The runner is
			// placed 4 px left of the guard, and the guard's hit of 2 health ends that last life.
			// Within 200 frames the game is back at the main menu.
			Host.keys(game, new int[] {OK});
			Host.frames(game, 11);
			NewGameTest.enter(game, 3);
			game.score = scores[i];
			game.lives = 1;
			game.player.health = 2;
			NewGameTest.place(game, 348, 384, 300, 300);
			Host.until(game, 200, () -> game.state == 0);
		}
		// The three scores come back highest first, and the unused two of the five places are 0.
		assertArrayEquals(new int[] {900, 700, 500, 0, 0}, new ScoreStore().load());
	}
}
