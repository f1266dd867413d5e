/*
 * Runs card battles through GameScreen one painted frame at a time. touchAnEnemy starts a battle
 * and sets the shared game, battle and enemy fields, so every test calls it first. toSelection and
 * choose then step the battle from the full reveal to selection and on to the outcome. cell finds
 * a board cell whose card does or does not match the enemy's picked card (target). The tests check
 * the effects on health, power, score and the board, as well as items, fleeing, and the death of
 * either side.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CardBattleTest {
	/**
	 * Key codes passed to keyPressed. The item and flee keys are the char codes of the digit keys.
	 */
	static final int FIRE = 53, RIGHT = 54, ITEM_NEXT = '1', ITEM_USE = '3', ITEM_NONE = '0', FLEE = '9';

	/**
	 * JUnit builds a new test instance for each test, so these three fields never carry over from
	 * one test to the next.
	 */
	GameScreen game;
	CardBattle battle;
	Enemy enemy;

	/** Walks into the first patrolling enemy of the level and closes the rules dialog. */
	void touchAnEnemy(int level) throws Exception {
		game = NewGameTest.newGame();
		NewGameTest.enter(game, level);
		// The loop keeps the last monster whose type is not 0, not the first one. Type 0 entries
		// are skipped here just as LevelTest.killAll skips them.
		Host.frames(game, 26);
		for (int i = 0; i < game.monsters.size(); i++)
			if (((Enemy) game.monsters.get(i)).type != 0)
				enemy = (Enemy) game.monsters.get(i);
		battle = game.battle;
		// Up to five tries. Each try puts the runner on the enemy's position, keeps the camera
		// where it is, sets walking and paints one frame. The loop stops once the runner's type
		// becomes 5.
		for (int i = 0; i < 5 && game.player.type != 5; i++) {
			NewGameTest.place(game, enemy.posX, enemy.posY, game.mapView.scrollX, game.mapView.scrollY);
			game.player.type = Runner.STATE_WALK;
			Host.frames(game, 1);
		}
		assertEquals("in battle", 5, game.player.type);
		assertEquals("the rules", 2, game.overlay.scene);
		// The rules dialog freezes play. closeDialog pages it until frozen clears, after which
		// battle keys take effect.
		Host.closeDialog(game);
	}

	/** Ends the full reveal with a confirm and waits for the enemy's card. */
	void toSelection() {
		// A single confirm ends the full reveal. The battle then has up to 20 frames to reach
		// selection.
		Host.keys(game, new int[] {FIRE});
		Host.until(game, 20, () -> battle.state == CardBattle.STATE_SELECT);
	}

	int target() {
		// Gives the row-major index of the enemy's picked cell. For example, row 1, column 2 on a
		// board 4 columns wide gives 1*4+2 = 6.
		return battle.randRow * battle.boardCols + battle.randCol;
	}

	int cell(boolean match) {
		// Returns the first cell, other than the target, that is still on the board. Cells of
		// removed pairs hold -1. The cell's type must equal the target's type when match is true
		// and differ from it when match is false.
		for (int c = 0; c < battle.cardTypes.length; c++)
			if (c != target() && battle.cardState[c] != -1 && (battle.cardTypes[c] == battle.cardTypes[target()]) == match)
				return c;
		throw new AssertionError("no such cell");
	}

	/** Moves the selection onto the cell, confirms and waits for the reveal to settle. */
	void choose(int cell) {
		// Presses right up to 40 times until the selection's row-major index reaches the cell. The
		// assert below fails if the cell was never reached.
		for (int i = 0; i < 40 && battle.selRow * battle.boardCols + battle.selCol != cell; i++)
			Host.keys(game, new int[] {RIGHT});
		assertEquals(cell, battle.selRow * battle.boardCols + battle.selCol);
		Host.keys(game, new int[] {FIRE});
		// First waits for the pick to be resolved. It then waits until resolution ends or a dialog
		// freezes play, so the caller sees the outcome.
		Host.until(game, 10, () -> battle.state == CardBattle.STATE_RESOLVE);
		Host.until(game, 40, () -> battle.state != CardBattle.STATE_RESOLVE || game.frozen);
	}

	@Test
	public void contactDealsTheEnemysBoardInPairsAndPaintsTheBattle() throws Exception {
		touchAnEnemy(1);
		assertEquals(enemy, battle.battleData);
		assertEquals(enemy.columns * enemy.rows, battle.cardTypes.length);
		// The count includes the cell itself, so exactly 2 means each card type lies on exactly
		// one pair of cells.
		for (int c = 0; c < battle.cardTypes.length; c++) {
			int same = 0;
			for (int d = 0; d < battle.cardTypes.length; d++)
				if (battle.cardTypes[d] == battle.cardTypes[c])
					same++;
			assertEquals("each type twice", 2, same);
		}
		// The shuffle shows after 9 frames and the full reveal on the tenth.
		Host.frames(game, 9);
		assertEquals("the shuffle", CardBattle.STATE_SHUFFLE, battle.state);
		Host.frames(game, 1);
		assertEquals("the full reveal", CardBattle.STATE_SHOW_ALL, battle.state);
		// With no key pressed, the reveal ends by itself within 201 frames, and the target is
		// still on the board. Selection then resolves by itself within 101 frames.
		Host.until(game, 201, () -> battle.state == CardBattle.STATE_SELECT);
		assertTrue(battle.cardState[target()] != -1);
		Host.until(game, 101, () -> battle.state == CardBattle.STATE_RESOLVE);
	}

	@Test
	public void aMatchHurtsTheEnemyHealsThePlayerScoresAndRemovesThePair() throws Exception {
		touchAnEnemy(1);
		toSelection();
		// Fixed values make the expected changes exact: 2 points of power for the runner and 2 for
		// the enemy.
		game.player.attackPower = 2;
		enemy.spriteIndex = 2;
		int pair = cell(true), first = target(), health = game.player.health, enemyHealth = enemy.health;
		choose(pair);
		Host.closeDialog(game);
		assertEquals(enemyHealth - 2, enemy.health);
		assertEquals(health + 2, game.player.health);
		assertEquals(400, game.score);
		// For a 4x4 board, 16/4 = 4 > 2, so power rises from 2 to 3. For a 2x4 board, 8/4 = 2, so
		// it stays at 2.
		assertEquals("power grows within rows*columns/4", enemy.rows * enemy.columns / 4 > 2 ? 3 : 2, game.player.attackPower);
		assertEquals("the enemy's power drops", 1, enemy.spriteIndex);
		assertEquals(-1, battle.cardState[pair]);
		assertEquals(-1, battle.cardState[first]);
	}

	@Test
	public void afterAllButOnePairTheBoardIsDealtAgainWithItsTipOncePerGame() throws Exception {
		touchAnEnemy(1);
		// The enemy gets enough health to survive every match on the board.
		enemy.health = 99;
		// Every charm is held, so no item dialog can take the place of the tip.
		java.util.Arrays.fill(game.mapView.charmCounts, (byte) 1);
		// Matches pairs until only one pair is left. On a 16-card board that is seven matches.
		// toSelection is called only when the battle has not returned to selection by itself.
		for (int pairs = battle.cardTypes.length / 2; pairs > 1; pairs--) {
			if (battle.state != CardBattle.STATE_SELECT)
				toSelection();
			choose(cell(true));
		}
		// With one pair left, play freezes on dialog 19. After closing it, every cell is dealt
		// back and tipPending is cleared.
		assertTrue(game.frozen);
		assertEquals(19, game.overlay.scene);
		Host.closeDialog(game);
		assertEquals("dealt again", CardBattle.STATE_SHUFFLE, battle.state);
		for (int c = 0; c < battle.cardState.length; c++)
			assertTrue(battle.cardState[c] != -1);
		assertFalse(game.player.tipPending);
	}

	@Test
	public void aMissHurtsThePlayerHealsTheEnemyAndShiftsThePower() throws Exception {
		touchAnEnemy(1);
		toSelection();
		game.player.attackPower = 2;
		// The enemy is hurt by 3 first, so the heal from the miss can show in full.
		enemy.health -= 3;
		int health = game.player.health, enemyHealth = enemy.health, enemyPower = enemy.spriteIndex;
		choose(cell(false));
		// A miss costs the runner the enemy's power and gives the same amount to the enemy. The
		// enemy's power then rises by 1 and the runner's falls from 2 to 1.
		assertEquals(health - enemyPower, game.player.health);
		assertEquals(enemyHealth + enemyPower, enemy.health);
		assertEquals(enemyPower + 1, enemy.spriteIndex);
		assertEquals(1, game.player.attackPower);
		assertEquals("the next round", CardBattle.STATE_SELECT, battle.state);
	}

	@Test
	public void itemsAreSteppedShownUsedOnceAndDeselected() throws Exception {
		touchAnEnemy(1);
		// Only slots 0 and 2 are owned, so stepping should skip slot 1.
		game.mapView.charmCounts[0] = 1;
		game.mapView.charmCounts[2] = 1;
		toSelection();
		// Health is lowered to 4 so that the heal can be measured.
		game.player.health = 4;
		Host.keys(game, new int[] {ITEM_NEXT});
		assertEquals("the first owned slot", 0, game.player.itemCursor);
		assertEquals(51, game.overlay.scene);
		Host.closeDialog(game);
		Host.keys(game, new int[] {ITEM_NEXT});
		assertEquals(2, game.player.itemCursor);
		Host.closeDialog(game);
		// Using slot 2 heals 4 to 10 and uses up its only charm.
		Host.keys(game, new int[] {ITEM_USE});
		assertEquals("heals 6", 10, game.player.health);
		assertEquals(0, game.mapView.charmCounts[2]);
		// With slot 2 now empty, stepping goes back to slot 0.
		Host.keys(game, new int[] {ITEM_NEXT});
		Host.closeDialog(game);
		assertEquals(0, game.player.itemCursor);
		// The first use of slot 0 is refused and its count stays at 1. After 6 frames the same key
		// uses it. That charm moves the selection onto the target's partner and resolves the pick
		// within 10 frames.
		Host.keys(game, new int[] {ITEM_USE});
		assertEquals("the cooldown", 1, game.mapView.charmCounts[0]);
		Host.frames(game, 6);
		int first = target();
		Host.keys(game, new int[] {ITEM_USE});
		assertEquals(0, game.mapView.charmCounts[0]);
		Host.until(game, 10, () -> battle.state == CardBattle.STATE_RESOLVE);
		assertEquals("the auto-pick takes the partner", battle.cardTypes[first], battle.cardTypes[battle.selRow * battle.boardCols + battle.selCol]);
		// Deselecting sets the cursor to 6.
		Host.keys(game, new int[] {ITEM_NONE});
		assertEquals(6, game.player.itemCursor);
	}

	@Test
	public void fleeingEndsTheBattleWithTwentyFramesOfInvincibility() throws Exception {
		touchAnEnemy(1);
		// Fleeing stands the runner up with 20 frames of invincibility and leaves the enemy
		// active. One frame later the game is back in state 3, the state a finished load ends in.
		Host.keys(game, new int[] {FLEE});
		assertEquals(Runner.STATE_STAND, game.player.type);
		assertEquals(20, game.player.invincibleTimer);
		assertTrue(enemy.active);
		Host.frames(game, 1);
		assertEquals(3, game.state);
	}

	@Test
	public void theEnemyAtNoHealthDiesAndStaysDeadOnItsLevel() throws Exception {
		touchAnEnemy(1);
		toSelection();
		// Health 1 means a single match brings the enemy to no health.
		enemy.health = 1;
		choose(cell(true));
		Host.closeDialog(game);
		assertEquals(Runner.STATE_STAND, game.player.type);
		// The tolerance of 1.0 allows for the timer to have been counted down once.
		assertEquals(20, game.player.invincibleTimer, 1.0);
		Host.until(game, 10, () -> !enemy.active);
		assertTrue("smoke", game.items.size() > 0);
		assertTrue(game.isUnlocked(enemy.enemyIndex));
		// Reloads the same level. Setting state 1 and painting 11 frames is the load that
		// NewGameTest.enter uses. No monster with the dead enemy's index comes back.
		game.state = 1;
		Host.frames(game, 11);
		for (int i = 0; i < game.monsters.size(); i++)
			assertFalse(((Enemy) game.monsters.get(i)).enemyIndex == enemy.enemyIndex);
	}

	@Test
	public void thePlayerAtNoHealthLosesALifeAndRespawns() throws Exception {
		touchAnEnemy(1);
		toSelection();
		// Health 1 means a single miss brings the runner to no health.
		game.player.health = 1;
		choose(cell(false));
		// The runner's death puts the game in state 7. Within 17 frames play is back in state 3
		// with one fewer life, and the runner respawns with 8 health.
		assertEquals(7, game.state);
		Host.until(game, 17, () -> game.state == 3);
		assertEquals(2, game.lives);
		Host.until(game, 17, () -> game.player.active);
		assertEquals(8, game.player.health);
	}
}
