//-----------------------------------
//  Class Sprite2
//
//  A sprite placed among the help lines, where a
//  line reads "%n". toString returns null, which is
//  how paintHelp tells it from a text line.
//-----------------------------------

public class Sprite2
{
	public SpriteFrame[] frames;

	public void draw(int x, int y)
	{
		// Only the first frame is drawn; frames must hold at least one.
		frames[0].draw(x, y);
	}

	public String toString()
	{
		return null;
	}
}
