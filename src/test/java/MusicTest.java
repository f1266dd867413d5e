/*
 * Reads the private soundPlayer through Host.field. The tests check that music plays after New
 * Game, stops when OK opens the game menu during play, and resumes when OK picks Continue. When
 * sound is turned off in options first, a new game starts without music.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.sound.SoundPlayer;

public class MusicTest {
	static final int OK = -21, UP = 50, DOWN = 56;

	@Test
	public void musicPlaysInPlayStopsInTheGameMenuAndResumesOnContinue() throws Exception {
		GameScreen game = NewGameTest.newGame();
		SoundPlayer music = (SoundPlayer) Host.field(game, "soundPlayer");
		assertTrue(music.isPlaying());
		NewGameTest.enter(game, 1);
		Host.keys(game, new int[] {OK});
		assertFalse(music.isPlaying());
		Host.keys(game, new int[] {OK});
		assertTrue(music.isPlaying());
	}

	@Test
	public void withSoundOffTheMusicIsNotStarted() throws Exception {
		GameScreen game = Host.atMainMenu();
		// Turns sound off in options, moves up to New Game and starts it. The 11 frames finish the
		// load.
		Host.keys(game, new int[] {DOWN, OK, DOWN, OK, UP, OK});
		Host.frames(game, 11);
		assertTrue(game.state == 3);
		assertFalse(((SoundPlayer) Host.field(game, "soundPlayer")).isPlaying());
	}
}
