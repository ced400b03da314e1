/*
 * Checks that choosing Exit ends the game loop, releases the sounds and leaves one settings
 * record, and that a second start in the same JVM reads the name, sound and bounds settings back
 * from that record.
 */
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;

public class ExitTest extends GameDriver
{
	@Test
	public void exitEndsTheMidletAndTheNextStartLoadsItsSettings() throws Exception
	{
		// record stores in files, under a home of this test's own
		System.setProperty("user.home", Files.createTempDirectory("ufogame").toString());
		start("--rms", "file");
		// Item 3 opens name entry, where RIGHT appends a letter and FIRE confirms, so the saved
		// name differs from the one set before the restart.
		choose(3);
		press(RIGHT);
		press(FIRE);
		choose(4);
		choose(5);
		String name = HighScoreMenu.playerName;
		// Kept before Exit, because the checks below compare against the thread and MIDlet of the
		// run that ends.
		Thread game = GameLib.thread;
		GameLib midlet = GameLib.instance;
		choose(7);
		waitFor("the game loop to end", () -> !game.isAlive());
		assertNotSame("the host took the MIDlet down", midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
		assertNull("the sounds are released", UfoGame.soundManager);
		RecordStore store = RecordStore.openRecordStore("c", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();

		// Each setting is set to the opposite of what was saved, so the checks after the restart
		// pass only if the values come from the store.
		HighScoreMenu.playerName = "ANONYMUS";
		SoundManager.soundOn = true;
		UfoGame.boundsVisible = false;
		// start() launches the MIDlet only while GameLib.instance is null, so clearing it makes
		// the game start a second time.
		GameLib.instance = null;
		start("--rms", "file");
		assertEquals(name, HighScoreMenu.playerName);
		assertFalse(SoundManager.soundOn);
		assertTrue(UfoGame.boundsVisible);
		assertNotNull("the menu backdrop is loaded again", HighScoreMenu.bkg);
		assertEquals("Sound: off", UfoGame.mainMenu.labels[4]);
		assertEquals("Bounds: on", UfoGame.mainMenu.labels[5]);
	}
}
