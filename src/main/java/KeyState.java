import javax.microedition.lcdui.Canvas;

//-----------------------------------
//  Class KeyState
//
//  Key flags fed by GameScreen. In the menus (high scores,
//  help and main menu) a key sets the menu flags, elsewhere
//  the play flags, so a key that changes screens leaves nothing
//  behind for the next one. Each press clears the one-shot
//  flags of earlier presses; held flags last until release.
//-----------------------------------

public final class KeyState
{
	// Last key code pressed in a menu, for the number-key sequence; the menu clears it
	public static int lastKey;

	// One-shot menu flags; the reader clears them
	public static boolean up, down, left, right, fire, select, back;

	// Held while the key is down: thrust, turn, fire, redraw
	public static boolean accelPressed, prevPressed, nextPressed, bombPressed, refreshPressed;

	// One-shot play flags; the reader clears them
	public static boolean menuPressed, pausePressed, backPressed;

	// Soft key codes; res may override them
	public static int softKeyLeft1 = -6;
	public static int softKeyLeft2 = -21;
	public static int softKeyRight1 = -7;
	public static int softKeyRight2 = -22;

	public static void init()
	{
		reset();
	}

	// Forgets every key, so nothing stale acts after an interruption
	public static void reset()
	{
		lastKey = 0;
		clearOneShots();
		accelPressed = prevPressed = nextPressed = bombPressed = refreshPressed = false;
	}

	private static void clearOneShots()
	{
		up = down = left = right = fire = select = back = false;
		menuPressed = pausePressed = backPressed = false;
	}

	public static void pressed(int keyCode, Canvas canvas)
	{
		clearOneShots();
		// Soft keys are matched by code and get action 0, so a soft key never also counts as an
		// arrow or fire.
		boolean softLeft = keyCode == softKeyLeft1 || keyCode == softKeyLeft2;
		boolean softRight = keyCode == softKeyRight1 || keyCode == softKeyRight2;
		int action = softLeft || softRight ? 0 : gameAction(keyCode, canvas);

		// A press sets menu flags in these three states and play flags in all others, never both.
		if (UfoGame.state == UfoGame.stateScores || UfoGame.state == UfoGame.stateHelp || UfoGame.state == UfoGame.stateMenu)
		{
			// Keeps the raw key code, not the game action, so number keys stay distinguishable.
			lastKey = keyCode;
			up = action == Canvas.UP;
			down = action == Canvas.DOWN;
			left = action == Canvas.LEFT;
			right = action == Canvas.RIGHT;
			fire = action == Canvas.FIRE;
			select = softRight;
			back = softLeft;
		}
		else
		{
			menuPressed = softLeft;
			// One left soft key press raises both menuPressed and backPressed.
			backPressed = softLeft;
			pausePressed = softRight;
			setHeld(action, true);
		}
	}

	public static void released(int keyCode, Canvas canvas)
	{
		// Release clears the held flag in every state, so a key held in play and released in a
		// menu still ends its hold.
		setHeld(gameAction(keyCode, canvas), false);
	}

	// Up thrusts, left turns anticlockwise, right clockwise, fire shoots, down redraws
	private static void setHeld(int action, boolean held)
	{
		if (action == Canvas.UP)
		{
			accelPressed = held;
		}
		else if (action == Canvas.LEFT)
		{
			// Left sets nextPressed and right sets prevPressed; the turn directions rest on this
			// pairing.
			nextPressed = held;
		}
		else if (action == Canvas.RIGHT)
		{
			prevPressed = held;
		}
		else if (action == Canvas.FIRE)
		{
			bombPressed = held;
		}
		else if (action == Canvas.DOWN)
		{
			refreshPressed = held;
		}
	}

	private static int gameAction(int keyCode, Canvas canvas)
	{
		try
		{
			// A key that getGameAction rejects maps to 0, which matches no Canvas action constant.
			return canvas.getGameAction(keyCode);
		}
		catch (Exception e)
		{
			// not a key the device knows
			return 0;
		}
	}
}
