import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the real MIDlet headless in this JVM, once (surefire forks a JVM per test class), and
 * drives it with the phone's key codes.
 */
public abstract class GameDriver
{
	/**
	 * SOFT_LEFT and SOFT_RIGHT equal KeyState's default softKeyLeft1 and softKeyRight1.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/** Whether the logo splash was up while the game started. */
	static boolean logoShown;

	static synchronized void start(String... extraArgs) throws Exception
	{
		// The MIDlet starts only once per JVM; later calls return at once, so tests share its
		// state.
		if (GameLib.instance == null)
		{
			logoShown = false;
			String[] args = new String[extraArgs.length + 2];
			System.arraycopy(extraArgs, 0, args, 0, extraArgs.length);
			// Loads the game classes through the system loader, so the tests read the same static
			// fields as the running MIDlet.
			args[extraArgs.length] = "--usesystemclassloader";
			args[extraArgs.length + 1] = "GameLib";
			org.microemu.app.Headless.main(args);
			waitFor("the main menu", () ->
			{
				// Records the logo state during the wait, because it is gone by the time the menu
				// shows.
				logoShown |= UfoGame.state == UfoGame.stateLogo;
				// lastFrameTime > 0 means a frame has already been drawn.
				return UfoGame.state == UfoGame.stateMenu && GameLib.lastFrameTime > 0;
			});
		}
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		// Waits at most 20 s, then fails with the state it was stuck in.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out waiting for " + what + " in state " + UfoGame.state, System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/** Presses and releases a key, holding it for a few frames. */
	static void press(int keyCode) throws InterruptedException
	{
		GameLib.screen.keyPressed(keyCode);
		// Holding 70 ms spans a few frames so the loop sees the key; the second sleep lets the
		// game react before the next step.
		Thread.sleep(70);
		GameLib.screen.keyReleased(keyCode);
		Thread.sleep(70);
	}

	/** Holds a key down until what it does shows. */
	static void holdUntil(int keyCode, String what, BooleanSupplier condition) throws InterruptedException
	{
		GameLib.screen.keyPressed(keyCode);
		waitFor(what, condition);
		GameLib.screen.keyReleased(keyCode);
		Thread.sleep(70);
	}

	/** Ends a pause with the pause key. */
	static void resume() throws InterruptedException
	{
		press(SOFT_RIGHT);
	}

	/** Moves the main menu's selection to item and chooses it. */
	static void choose(int item) throws InterruptedException
	{
		assertEquals("in the main menu", UfoGame.stateMenu, UfoGame.state);
		// Stops after 8 steps, so a selection that never reaches item ends the loop instead of
		// spinning.
		for (int i = 0; i < 8 && UfoGame.mainMenu.selected != item; i++)
		{
			press(UfoGame.mainMenu.selected > item ? UP : DOWN);
		}
		press(FIRE);
	}

	/** Gets to the main menu, leaving a running game by the menu key. */
	static void toMenu() throws Exception
	{
		start();
		if (UfoGame.state != UfoGame.stateMenu)
		{
			play();
			press(SOFT_LEFT);
			waitFor("the menu", () -> UfoGame.state == UfoGame.stateMenu);
		}
	}

	/** Gets into play from the menu or the pause, whichever the game is in. */
	static void play() throws Exception
	{
		start();
		if (UfoGame.state == UfoGame.statePaused)
		{
			resume();
		}
		else if (UfoGame.state == UfoGame.stateMenu)
		{
			choose(0);
		}
		waitFor("play", () -> UfoGame.state == UfoGame.stateGame);
	}

	/**
	 * Pauses play and puts the given asteroids and ufos on the field, with no shots or rockets and
	 * the ship at rest in the middle, facing up.
	 */
	static void scene(Enemy[] asteroids, Enemy[] ufos) throws Exception
	{
		if (UfoGame.state != UfoGame.statePaused)
		{
			// Paused so the game loop moves nothing while fields are replaced.
			press(SOFT_RIGHT);
			waitFor("the pause", () -> UfoGame.state == UfoGame.statePaused);
		}
		setGame("enemies", asteroids);
		setGame("ufos", ufos);
		// Rockets get a single empty slot, which tests read as rockets[0].
		setGame("rockets", new Enemy[1]);
		java.util.Arrays.fill((Object[]) game("shots"), null);
		Ship ship = UfoGame.player;
		ship.x = GameScreen.width / 2;
		ship.y = GameScreen.height / 2;
		ship.dx = ship.dy = ship.invulnerable = 0;
		// Frame 4 with facing "" is the ship facing up; the turn checks wait for frame to leave 4.
		ship.frame = 4;
		ship.facing = "";
	}

	/** An asteroid of size 1 (largest) to 3 at rest. */
	static Enemy asteroid(int size, int x, int y)
	{
		return new Enemy(x, y, 0, 0, 1, size, 1, null, -1);
	}

	/** A ufo of kind 1, 2 or 3 (the big one) at rest. */
	static Enemy ufo(int kind, int x, int y)
	{
		return new Enemy(x, y, 0, 0, 1, 150, 150, "ufo" + kind, 0);
	}

	/** A private field of the running UfoGame, to set up a scene while the game is paused. */
	static Object game(String name)
	{
		try
		{
			return field(name).get(GameLib.game);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	static void setGame(String name, Object value) throws Exception
	{
		field(name).set(GameLib.game, value);
	}

	private static Field field(String name)
	{
		try
		{
			// getDeclaredField sees UfoGame's own fields, private ones included, but not inherited
			// ones.
			Field field = UfoGame.class.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		}
		catch (NoSuchFieldException e)
		{
			throw new AssertionError(e);
		}
	}

	/** How many pixels of the screen's last frame have the given colour, give or take 32 a channel. */
	static int pixels(int rgb)
	{
		// Paints into an off-screen image, so the count does not depend on a display.
		javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(GameScreen.width, GameScreen.height);
		GameLib.screen.paint(shot.getGraphics());
		int[] screen = new int[GameScreen.width * GameScreen.height];
		shot.getRGB(screen, 0, GameScreen.width, 0, 0, GameScreen.width, GameScreen.height);
		int n = 0;
		for (int pixel : screen)
		{
			boolean near = true;
			for (int shift = 0; shift < 24; shift += 8)
			{
				// Checks blue, green and red only, ignoring alpha: 0x10F010 is near 0x00FF00,
				// every channel within 32.
				near &= Math.abs((pixel >> shift & 0xFF) - (rgb >> shift & 0xFF)) < 32;
			}
			n += near ? 1 : 0;
		}
		return n;
	}

	static int count(Object[] objects)
	{
		int n = 0;
		for (Object o : objects)
		{
			n += o == null ? 0 : 1;
		}
		return n;
	}
}
