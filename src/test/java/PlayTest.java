/*
 * Drives play with fixed scenes: each test pauses, places asteroids and ufos with scene(), resumes
 * and waits for the effect on ship, enemies, score, lives or level. It covers turning, thrust and
 * shots, splitting, ufo steering and rockets, level progress, game over with the saved high score,
 * pause and continue, the edges with bounds off and on, and the cheat. The game is shared by all
 * tests, so static settings that a test changes are set back at its end.
 */
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;

public class PlayTest extends GameDriver
{
	/**
	 * Half the screen's width and height, where scene() puts the ship.
	 */
	static final int MID_X = 88, MID_Y = 110;

	Enemy[] enemies()
	{
		return (Enemy[]) game("enemies");
	}

	@Test
	public void shipTurnsThrustsAndFiresShotsThatCostPoints() throws Exception
	{
		play();
		// One small asteroid kept out of the way stops the field from being empty, which would end
		// the level.
		Enemy[] field = {asteroid(3, 10, 200)};
		scene(field, new Enemy[0]);
		resume();
		// Each turn starts from a fresh scene with frame 4, so any change of frame means the key
		// turned the ship.
		holdUntil(LEFT, "a turn", () -> UfoGame.player.frame != 4);
		assertEquals("left turns anticlockwise", "_up", UfoGame.player.facing);
		scene(field, new Enemy[0]);
		resume();
		holdUntil(RIGHT, "a turn", () -> UfoGame.player.frame != 4);
		assertEquals("right turns clockwise", "", UfoGame.player.facing);
		scene(field, new Enemy[0]);
		resume();
		holdUntil(UP, "thrust", () -> UfoGame.player.dy < 0);
		assertEquals("straight up", 0, UfoGame.player.dx);
		int score = UfoGame.score;
		Enemy[] shots = (Enemy[]) game("shots");
		// scene() emptied the shots, so the first shot lands in slot 0.
		holdUntil(FIRE, "a shot", () -> shots[0] != null);
		assertTrue("the shot flies up", shots[0].dy < 0);
		assertEquals(score - 30, UfoGame.score);
	}

	@Test
	public void shotsSplitAsteroidsIntoSmallerOnes() throws Exception
	{
		play();
		// The large asteroid is 40 pixels straight above the ship, in the path of a shot; the null
		// slots leave room for the pieces.
		scene(new Enemy[] {asteroid(1, MID_X, MID_Y - 40), null, null, null, asteroid(3, 10, 200)}, new Enemy[0]);
		resume();
		holdUntil(FIRE, "the split", () -> count(enemies()) > 2);
		for (Enemy piece : enemies())
		{
			assertTrue(piece == null || piece.hitSize < 350);
		}
	}

	@Test
	public void ufosSteerAfterMovingShotsAndCostALifeOnContact() throws Exception
	{
		play();
		// The ufo sits off the line of fire, 70 right of the ship and 50 above it.
		Enemy ufo = ufo(1, MID_X + 70, MID_Y - 50);
		scene(new Enemy[] {asteroid(3, 10, 200)}, new Enemy[] {ufo});
		resume();
		holdUntil(FIRE, "the ufo to steer", () -> ufo.dx != 0 || ufo.dy != 0);

		// A ufo placed on the ship collides at once, costing a life and adding 200 points.
		Enemy rammer = ufo(2, MID_X, MID_Y);
		scene(new Enemy[] {asteroid(3, 10, 200)}, new Enemy[] {rammer});
		int lives = UfoGame.player.lives;
		int score = UfoGame.score;
		resume();
		waitFor("the crash", () -> ((Enemy[]) game("ufos"))[0] == null);
		assertEquals(lives - 1, UfoGame.player.lives);
		assertEquals(score + 200, UfoGame.score);
		assertTrue("an explosion", ((int[][]) game("explosions"))[0][2] >= 0);
	}

	@Test
	public void bigUfoFiresRocketsAtTheShip() throws Exception
	{
		play();
		// A kind-3 ufo 80 pixels straight above the ship.
		scene(new Enemy[] {asteroid(3, 10, 200)}, new Enemy[] {ufo(3, MID_X, MID_Y - 80)});
		int lives = UfoGame.player.lives;
		resume();
		Enemy[] rockets = (Enemy[]) game("rockets");
		waitFor("a rocket", () -> rockets[0] != null);
		assertTrue("the rocket flies down at the ship", rockets[0].dy > 0);
		waitFor("the hit", () -> UfoGame.player.lives < lives);
	}

	@Test
	public void clearingLevelsLeadsToTheNextUpToLevel20() throws Exception
	{
		play();
		scene(new Enemy[0], new Enemy[0]);
		// With an empty field and level 6, the next frame clears the level and starts level 7.
		UfoGame.level = 6;
		resume();
		waitFor("the level 7 banner", () -> UfoGame.state == UfoGame.stateLevelStart);
		assertEquals(7, UfoGame.level);
		// Counts green pixels in a frame rendered after the banner has had time to show.
		Thread.sleep(100);
		assertTrue("the banner is green", pixels(0x00FF00) > 20);
		boolean bigUfo = false;
		for (Enemy ufo : (Enemy[]) game("ufos"))
		{
			bigUfo |= ufo.type == 4;
		}
		assertTrue("level 7 brings a big ufo", bigUfo);
		waitFor("play", () -> UfoGame.state == UfoGame.stateGame);

		scene(new Enemy[0], new Enemy[0]);
		// Clearing level 20 ends the game; the score, one above the best, must become the top
		// entry.
		UfoGame.level = 20;
		int best = UfoGame.scoreMenu.scores[0] + 1;
		UfoGame.score = best;
		resume();
		waitFor("the menu after the last level", () -> UfoGame.state == UfoGame.stateMenu);
		assertEquals("Start", UfoGame.mainMenu.labels[0]);
		assertEquals(best, UfoGame.scoreMenu.scores[0]);
	}

	@Test
	public void losingTheLastLifeRecordsTheScoreUnderThePlayersName() throws Exception
	{
		// RIGHT appends A and UP steps it to B, so the recorded name ends in B.
		toMenu();
		choose(3);
		press(RIGHT);
		press(UP);
		press(FIRE);
		String name = HighScoreMenu.playerName;
		assertTrue(name.endsWith("B"));
		play();
		scene(new Enemy[] {asteroid(3, 10, 200)}, new Enemy[] {ufo(1, MID_X, MID_Y)});
		// One life and a ufo on the ship make the next crash end the game.
		UfoGame.player.lives = 1;
		int best = UfoGame.scoreMenu.scores[0] + 1000;
		UfoGame.score = best;
		resume();
		waitFor("game over", () -> UfoGame.state == UfoGame.stateGameOver);
		waitFor("the menu", () -> UfoGame.state == UfoGame.stateMenu);
		assertEquals("Start", UfoGame.mainMenu.labels[0]);
		assertEquals(name, UfoGame.scoreMenu.labels[0]);
		assertEquals("the crash adds 200", best + 200, UfoGame.scoreMenu.scores[0]);

		// The first record of store hs1 holds a byte of 7, then the top name and its score.
		RecordStore store = RecordStore.openRecordStore("hs1", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		assertEquals(7, in.read());
		assertEquals(name, in.readUTF());
		assertEquals(best + 200, in.readInt());
		store.closeRecordStore();

		// A game started after game over begins at level 1 with 3 lives.
		choose(0);
		waitFor("a new game", () -> UfoGame.state == UfoGame.stateGame);
		assertEquals(1, UfoGame.level);
		assertEquals(3, UfoGame.player.lives);
	}

	@Test
	public void pauseFreezesPlayAndTheMenuKeyLeavesAGameToContinue() throws Exception
	{
		play();
		// scene() leaves the game paused, so the dx of 2 must not move the ship until it resumes.
		scene(new Enemy[] {asteroid(3, 10, 200)}, new Enemy[0]);
		UfoGame.player.dx = 2;
		Thread.sleep(300);
		assertEquals("paused", MID_X, UfoGame.player.x);
		resume();
		waitFor("the ship to move", () -> UfoGame.player.x > MID_X);

		// KeyState sets play flags from the soft left key outside the menus and clears one-shot
		// flags on each press, so the key that opens the menu cannot close the about screen later.
		press(SOFT_LEFT);
		waitFor("the menu", () -> UfoGame.state == UfoGame.stateMenu);
		assertEquals("Continue", UfoGame.mainMenu.labels[0]);
		choose(6);
		Thread.sleep(200);
		assertEquals("the menu key left nothing to close the about screen", UfoGame.stateAbout, UfoGame.state);
		press(SOFT_LEFT);
		waitFor("the menu", () -> UfoGame.state == UfoGame.stateMenu);
		Enemy[] field = enemies();
		int level = UfoGame.level;
		choose(0);
		waitFor("play", () -> UfoGame.state == UfoGame.stateGame);
		// Continue resumes the same enemies array and level rather than a new game.
		assertSame("the same game", field, enemies());
		assertEquals(level, UfoGame.level);

		// pauseApp and startApp are called as the host would; after startApp the game stays paused
		// until the pause key resumes it.
		GameLib.instance.pauseApp();
		assertEquals("hiding the MIDlet pauses the game", UfoGame.statePaused, UfoGame.state);
		GameLib.instance.startApp();
		Thread.sleep(300);
		resume();
		waitFor("play", () -> UfoGame.state == UfoGame.stateGame);
	}

	@Test
	public void boundsMakeTheShipAndAsteroidsBounceElseWrap() throws Exception
	{
		// Runs with bounds off, then on, choosing item 5 only when the setting differs.
		for (boolean bounds : new boolean[] {false, true})
		{
			if (UfoGame.boundsVisible != bounds)
			{
				toMenu();
				choose(5);
			}
			play();
			// Ship and asteroid start at the right edge, moving right by 3; either way both end up
			// left of it, so the sign of dx tells a bounce from a wrap.
			Enemy rock = asteroid(3, GameScreen.width - 1, 200);
			rock.dx = 3;
			scene(new Enemy[] {rock}, new Enemy[0]);
			UfoGame.player.x = GameScreen.width - 1;
			UfoGame.player.dx = 3;
			resume();
			waitFor("the edge", () -> UfoGame.player.x < GameScreen.width - 1 && rock.x < GameScreen.width - 1);
			if (bounds)
			{
				assertTrue("the ship bounces", UfoGame.player.dx < 0);
				assertTrue("the asteroid bounces", rock.dx < 0);

				scene(new Enemy[] {asteroid(3, 10, 100)}, new Enemy[0]);
				// With difficultyOffset at 20, the ship 21 pixels above the screen's bottom and
				// moving down must turn back; the offset is reset afterwards for later tests.
				UfoGame.difficultyOffset = 20;
				UfoGame.player.y = GameScreen.height - 21;
				UfoGame.player.dy = 3;
				resume();
				waitFor("the bounce off the playfield's bottom", () -> UfoGame.player.y < GameScreen.height - 30);
				UfoGame.difficultyOffset = 0;
			}
			else
			{
				assertTrue("the ship wraps", UfoGame.player.dx > 0 && UfoGame.player.x < GameScreen.width / 2);
				assertTrue("the asteroid wraps", rock.dx > 0 && rock.x < GameScreen.width / 2);
			}
		}
	}

	@Test
	public void theCheatMakesHitsCostNoLife() throws Exception
	{
		// The number sequence from the menu, confirmed with FIRE.
		toMenu();
		for (int key : new int[] {'1', '8', '6', '2', '4', '9'})
		{
			press(key);
		}
		press(FIRE);
		assertTrue(UfoGame.cheatOn);
		play();
		scene(new Enemy[] {asteroid(3, 10, 200)}, new Enemy[] {ufo(1, MID_X, MID_Y)});
		int lives = UfoGame.player.lives;
		resume();
		waitFor("the crash", () -> ((Enemy[]) game("ufos"))[0] == null);
		assertEquals(lives, UfoGame.player.lives);
		// cheatOn is static and shared with later tests, so it is switched off again.
		UfoGame.cheatOn = false;
	}
}
