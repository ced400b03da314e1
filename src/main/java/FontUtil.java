import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

//-----------------------------------
//  Class FontUtil
//
//  Text for the menus, help and in-game messages,
//  drawn with a MIDP system font in the Graphics'
//  current colour.
//-----------------------------------

public final class FontUtil
{
	private static Font font;

	// The system font needs neither the MIDlet nor the resource folder
	public static void init(MIDlet midlet, String path)
	{
		// init must run before any other method here, since they all use font without a null
		// check.
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	}

	public static void drawString(Graphics g, String text, int x, int y, int anchor)
	{
		// Set on every call, because other drawing may leave a different font on the Graphics.
		g.setFont(font);
		g.drawString(text, x, y, anchor);
	}

	public static int getHeight()
	{
		return font.getHeight();
	}

	public static int stringWidth(String text)
	{
		return font.stringWidth(text);
	}
}
