/*
 * Drives the main menu and the screens it opens (high scores, help, name entry, sound and bounds
 * toggles, about, and the number-key cheat) and checks selection, scrolling, modes and labels
 * after each key. All tests share one running game, so each starts from the main menu in menu mode
 * and must end there with the settings it changed put back.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class MenuTest extends GameDriver
{
	@Before
	public void atTheMainMenu() throws Exception
	{
		start();
		assertEquals(HighScoreMenu.MODE_MENU, UfoGame.mainMenu.mode);
	}

	@Test
	public void startShowsTheLogoThenTheMainMenu() throws Exception
	{
		// logoShown is set while start() waits for the menu, and start() launches only once per
		// JVM, so it stays true whichever test runs first.
		assertTrue(logoShown);
		// SilentAudioDevice keeps the clips that loop, so one entry means the menu music is on.
		assertEquals("the intro music loops", 1, SilentAudioDevice.looping.size());
		assertArrayEquals(new String[] {"Start", "High scores", "Help", "Enter name", "Sound: on", "Bounds: off", "About", "Exit"},
				UfoGame.mainMenu.labels);
	}

	@Test
	public void arrowsMoveTheSelectionAndScrollTheMenu() throws Exception
	{
		// An earlier test may have left the selection anywhere, so it is first moved to the top.
		while (UfoGame.mainMenu.selected > 0)
		{
			press(UP);
		}
		for (int i = 1; i < 8; i++)
		{
			press(DOWN);
			assertEquals(i, UfoGame.mainMenu.selected);
		}
		// A DOWN on the last item keeps the selection at 7, so the menu does not wrap round.
		press(DOWN);
		assertEquals(7, UfoGame.mainMenu.selected);
		assertTrue("the last item scrolled into view", UfoGame.mainMenu.scrollOffset > 0);
		// The window ends on the selected item: with the selection at 7, scrollOffset +
		// visibleCount - 1 is the last row shown.
		assertEquals(7, UfoGame.mainMenu.scrollOffset + UfoGame.mainMenu.visibleCount - 1);
		for (int i = 6; i >= 0; i--)
		{
			press(UP);
			assertEquals(i, UfoGame.mainMenu.selected);
		}
		assertEquals(0, UfoGame.mainMenu.scrollOffset);
	}

	@Test
	public void highScoresShowScrollAndReturn() throws Exception
	{
		choose(1);
		waitFor("the high scores", () -> UfoGame.state == UfoGame.stateScores);
		assertEquals(7, UfoGame.scoreMenu.labels.length);
		press(DOWN);
		assertEquals(1, UfoGame.scoreMenu.scrollOffset);
		press(UP);
		assertEquals(0, UfoGame.scoreMenu.scrollOffset);
		press(FIRE);
		waitFor("the menu", () -> UfoGame.state == UfoGame.stateMenu);
	}

	@Test
	public void helpWrapsScrollsPagesAndGoesBack() throws Exception
	{
		choose(2);
		waitFor("the help", () -> UfoGame.state == UfoGame.stateHelp);
		HighScoreMenu help = UfoGame.helpMenu;
		// More lines than the view leaves room for both a scroll of one line and a page down.
		assertTrue("more lines than fit", help.itemCount > help.visibleCount);
		for (int i = 0; i < help.itemCount; i++)
		{
			// Null entries are skipped; every other line must fit within the screen width less 9
			// pixels.
			if (HighScoreMenu.items[i] != null)
			{
				assertTrue("line fits: " + HighScoreMenu.items[i], FontUtil.stringWidth((String) HighScoreMenu.items[i]) <= GameScreen.width - 9);
			}
		}
		press(DOWN);
		assertEquals(1, help.scrollOffset);
		press(UP);
		assertEquals(0, help.scrollOffset);
		// In help FIRE pages down rather than leaving, and the soft left key goes back instead.
		press(FIRE);
		assertTrue("a page down", help.scrollOffset > 1);
		press(SOFT_LEFT);
		waitFor("the menu", () -> UfoGame.state == UfoGame.stateMenu);

		help.loadText("/longhelp", null);
		assertEquals("a longer text is cut at the room for 250 lines", 250, help.itemCount);
	}

	@Test
	public void enterNameEditsThePlayerName() throws Exception
	{
		// Name entry starts from whatever name earlier tests left.
		String name = HighScoreMenu.playerName;
		choose(3);
		assertEquals(HighScoreMenu.MODE_ENTER_NAME, UfoGame.mainMenu.mode);
		// RIGHT appends A, two UPs step it to C, DOWN back to B, and LEFT deletes it.
		press(RIGHT);
		assertEquals(name + "A", HighScoreMenu.playerName);
		press(UP);
		press(UP);
		assertEquals(name + "C", HighScoreMenu.playerName);
		press(DOWN);
		assertEquals(name + "B", HighScoreMenu.playerName);
		press(LEFT);
		assertEquals(name, HighScoreMenu.playerName);
		// One RIGHT more than needed to reach 9 characters; with an 8-letter name that is two
		// presses, the second refused.
		for (int i = name.length(); i <= 9; i++)
		{
			press(RIGHT);
		}
		assertEquals("a name holds at most 9", 9, HighScoreMenu.playerName.length());
		// The original name is restored for later tests.
		while (HighScoreMenu.playerName.length() > name.length())
		{
			press(LEFT);
		}
		press(FIRE);
		assertEquals(HighScoreMenu.MODE_MENU, UfoGame.mainMenu.mode);
		assertEquals(3, UfoGame.mainMenu.selected);
	}

	@Test
	public void soundAndBoundsToggleWithTheirLabels() throws Exception
	{
		// Turning sound off removes the looping clip and turning it on starts it again.
		choose(4);
		assertFalse(SoundManager.soundOn);
		assertEquals("Sound: off", UfoGame.mainMenu.labels[4]);
		assertEquals("the music stops", 0, SilentAudioDevice.looping.size());
		choose(4);
		assertTrue(SoundManager.soundOn);
		assertEquals("Sound: on", UfoGame.mainMenu.labels[4]);
		assertEquals("the music plays", 1, SilentAudioDevice.looping.size());
		choose(5);
		assertTrue(UfoGame.boundsVisible);
		assertEquals("Bounds: on", UfoGame.mainMenu.labels[5]);
		choose(5);
		assertFalse(UfoGame.boundsVisible);
		assertEquals("Bounds: off", UfoGame.mainMenu.labels[5]);
	}

	@Test
	public void aboutShowsTheLogoUntilBackOrFire() throws Exception
	{
		choose(6);
		waitFor("the about screen", () -> UfoGame.state == UfoGame.stateAbout);
		// The wait gives the FIRE that chose the item time to act, had it been able to close the
		// screen.
		Thread.sleep(200);
		assertEquals("stays up after the choosing key", UfoGame.stateAbout, UfoGame.state);
		press(SOFT_LEFT);
		waitFor("the menu", () -> UfoGame.state == UfoGame.stateMenu);
		choose(6);
		waitFor("the about screen", () -> UfoGame.state == UfoGame.stateAbout);
		// The second way out is FIRE, held until the state changes.
		holdUntil(FIRE, "the menu", () -> UfoGame.state == UfoGame.stateMenu);
	}

	@Test
	public void numberSequenceTogglesTheCheat() throws Exception
	{
		// Digits are sent as their character codes, which are the MIDP number-key codes; the full
		// sequence flips cheatOn and opens a confirm mode that FIRE closes, so two rounds leave it
		// as it was.
		for (int round = 0; round < 2; round++)
		{
			boolean before = UfoGame.cheatOn;
			for (int key : new int[] {'1', '8', '6', '2', '4', '9'})
			{
				press(key);
			}
			assertEquals(HighScoreMenu.MODE_CONFIRM, UfoGame.mainMenu.mode);
			assertEquals(!before, UfoGame.cheatOn);
			press(FIRE);
			assertEquals(HighScoreMenu.MODE_MENU, UfoGame.mainMenu.mode);
		}
		// The 2 after the 1 breaks the sequence, and the following 8 6 2 4 9 does not begin with
		// 1, so no confirm appears.
		press('1');
		press('2');
		for (int key : new int[] {'8', '6', '2', '4', '9'})
		{
			press(key);
		}
		assertEquals("a wrong key restarts the sequence", HighScoreMenu.MODE_MENU, UfoGame.mainMenu.mode);
	}
}
