/*
 * Holds the loaded sprite sheet in static fields: the constructor reads a frame table from
 * name.txt and the image from name.png, and builds one Sprite per transform. The constructor must
 * run before drawFrame or loadFrame, which rely on these statics. loadFrame turns a frame name
 * into a SpriteFrame, and drawFrame paints it by clipping to the frame and positioning the whole
 * transformed sheet under the clip.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteSheet
{

   
   private static final char SEPARATOR = ';';
   
   /**
    * Maps a frame name to {offsetX, offsetY, width, height} within the sheet.
    */
   public static Hashtable frameTable = new Hashtable();
   
   public static Sprite sprite;
	public static Sprite spriteRot270;
	public static Sprite spriteRot180;
	public static Sprite spriteRot90;
	public static Sprite spriteMirror;
   
   public static Graphics graphics;
	public static int spriteWidth;
	public static int spriteHeight;
   
   public SpriteSheet(String name) throws IOException
   {
      // Building a new sheet discards every frame of the previous one.
      frameTable.clear();
      graphics = GameScreen.graphics;
      
      DataInputStream is = new DataInputStream(GameLib.openResource(name + ".txt"));
      if (is != null)
      {
	      try
	      {
		      while(true)
		      {
			      String curLine = PropertyFile.readLine(is, false);
			      if (curLine == null) break;
			      // Each line is "name;x;y;w;h". parseInt throws on a line with a non-numeric
			      // field.
			      String fields[] = PropertyFile.split(curLine, SEPARATOR);
			      
			      int values[] = new int[4];
			      values[0] = Integer.parseInt(fields[1]);
			      values[1] = Integer.parseInt(fields[2]);
			      values[2] = Integer.parseInt(fields[3]);
			      values[3] = Integer.parseInt(fields[4]);	
			      
			      frameTable.put(fields[0], values);
		      }
          }
          catch (EOFException ex) 
          {
             // end of the frame list
          } 
          finally
          {
             is.close();
          }
          is = null;
          System.gc();
          
         // One image is shared by five sprites, one per transform that drawFrame can paint.
         Image img = Image.createImage(name + ".png");

         sprite = new Sprite(img);
			spriteRot270 = new Sprite(img);	
			spriteRot270.setTransform(Sprite.TRANS_ROT270);
			spriteRot180 = new Sprite(img);	
			spriteRot180.setTransform(Sprite.TRANS_ROT180);
			spriteRot90 = new Sprite(img);	
			spriteRot90.setTransform(Sprite.TRANS_ROT90);
			spriteMirror = new Sprite(img);	
			spriteMirror.setTransform(Sprite.TRANS_MIRROR);
			
	      spriteWidth = sprite.getWidth();
			spriteHeight = sprite.getHeight();   
      }
   }
  
   public static final void drawFrame(int x, int y, SpriteFrame frame)
   {
		// A standalone image is drawn as it is, with the full-screen clip.
		if (frame.image != null)
		{
			graphics.setClip(0, 0, GameScreen.width, GameScreen.height);
			graphics.drawImage(frame.image, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		
		// The clip shows only the frame's rectangle, so the sheet is offset to put that rectangle
		// at x, y.
		graphics.setClip(x, y, frame.width, frame.height);
      if (frame.transform == Sprite.TRANS_NONE)
      {
   		sprite.setPosition(x - frame.offsetX, y - frame.offsetY);
        	sprite.paint(graphics);
      }
		else if (frame.transform == Sprite.TRANS_ROT270)
		{
			spriteRot270.setPosition(x - frame.offsetX, y - frame.offsetY);
			spriteRot270.paint(graphics);
		}
		else if (frame.transform == Sprite.TRANS_ROT180)
		{
			// Offsets stay unrotated for this transform, so the position is measured from the
			// sheet's far corner.
			spriteRot180.setPosition(x - spriteRot180.getWidth() + frame.offsetX + frame.width, y - spriteRot180.getHeight() + frame.offsetY + frame.height);
			spriteRot180.paint(graphics);
		}
		else if (frame.transform == Sprite.TRANS_ROT90)
		{
			spriteRot90.setPosition(x - frame.offsetX, y - frame.offsetY);
			spriteRot90.paint(graphics);
		}
		else if (frame.transform == Sprite.TRANS_MIRROR)
		{
			spriteMirror.setPosition(x - frame.offsetX, y - frame.offsetY);
			spriteMirror.paint(graphics);
		}
		// Restores the full-screen clip for later drawing.
		graphics.setClip(0, 0, GameScreen.width, GameScreen.height);
   }

   public static final SpriteFrame loadFrame(String name)
   {
		int transform = 0;
		int newLength = name.length();
		// The suffix picks a transform and is removed before the table lookup, so "ship_up" uses
		// the entry for "ship" rotated by 270 degrees.
		if (name.endsWith("_up"))
		{		
			transform = Sprite.TRANS_ROT270;
			newLength -= 3;
		}
		if (name.endsWith("_dn"))
		{		
			transform = Sprite.TRANS_ROT90;
			newLength -= 3;
		}
		if (name.endsWith("_lv"))
		{		
			transform = Sprite.TRANS_ROT180;
			newLength -= 3;
		}
	
		SpriteFrame frame = new SpriteFrame();
      
      int[] data = ((int[]) frameTable.get(name.substring(0, newLength)));      
      if (data == null) 
      {
         try
	      {
		   	// A name missing from the table is loaded as "/name.png" with its suffix kept. A load
		   	// failure is printed and null is returned.
		   	frame.image = Image.createImage("/" + name + ".png");
         }
         catch (Exception ex)
	      {
         	System.out.println("ERROR: " + name + ", " + ex);
      	   return null;
   		}
      }
		else
		{
	      frame.offsetX = data[0];
   	   frame.offsetY = data[1];
      	frame.width = data[2];
	      frame.height = data[3];
			frame.applyTransform(transform);
		}
		return frame;
   }
}
