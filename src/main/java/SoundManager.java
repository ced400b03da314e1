import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

//-----------------------------------
//  Class SoundManager
//
//  Plays the game's WAV sounds one at a time. Each play
//  gets a new Player, since a device may close a Player
//  once it stops. A sound that fails to load or play is
//  left silent.
//-----------------------------------

public final class SoundManager implements PlayerListener
{
	public static boolean soundOn = true;

	private String[] names;
	private String priority = "";
	private Player player;
	private int playing = -1;

	public SoundManager(String[] names)
	{
		this.names = names;
	}

	// Sound ids, highest priority first, as "0154632"; a sound does not cut off a playing one
	// that stands before it
	public void setPriority(String order)
	{
		priority = order == null ? "" : order;
	}

	// Position of a sound in the priority order; sounds not listed come last
	private int rank(int id)
	{
		// '0' + id is a char code, so id 3 looks for '3'.
		int index = priority.indexOf('0' + id);
		return index < 0 ? priority.length() : index;
	}

	// loopCount -1 repeats until stopped, 1 plays once
	public void play(int id, int loopCount)
	{
		// A larger rank means lower priority, so a sound of equal rank replaces the playing one.
		if (!soundOn || (player != null && rank(id) > rank(playing)))
		{
			return;
		}
		// Closes the old Player first, so at most one Player exists.
		release();
		try
		{
			player = Manager.createPlayer(GameLib.openResource(names[id] + ".wav"), "audio/x-wav");
			player.addPlayerListener(this);
			// Count 1 is left at the Player's default of a single play.
			if (loopCount != 1)
			{
				player.setLoopCount(loopCount);
			}
			player.start();
			// Set only once start succeeds; on failure release has already reset it to -1.
			playing = id;
		}
		catch (Exception e)
		{
			player = null;
		}
	}

	public void playerUpdate(Player source, String event, Object data)
	{
		// The source check keeps events from a replaced Player from clearing the current one.
		if (source == player && (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.CLOSED.equals(event)))
		{
			player = null;
			playing = -1;
		}
	}

	// Stops what is playing, so a game starts in silence and a sound turned off goes quiet
	public void refresh()
	{
		release();
	}

	public void release()
	{
		Player old = player;
		// Cleared before close, so the CLOSED event from that close finds source != player.
		player = null;
		playing = -1;
		if (old != null)
		{
			old.close();
		}
	}
}
