/*
 * Full-screen canvas whose graphics context is kept statically so the game loop can draw through
 * it; render asks the game to paint, then flushes the buffer to the display. Key events go to
 * KeyState, hiding calls UfoGame.resume, and drawBackdrop dims an image with a cached translucent
 * layer.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

//-----------------------------------
//  Class GameScreen
//-----------------------------------

public final class GameScreen extends GameCanvas {

  public static boolean smallGraphics = false;
  public static int width;
  public static int height;
  public static Graphics graphics;

  public static int[] overlay;

  public GameScreen()
  {
   super(false);
   setFullScreenMode(true);
   graphics = getGraphics(); // Let canvas draw us
  }

  // Paints the current frame and flushes it to the display
  public void render()
  {
   // GameLib creates the screen before the game, so the game can still be null here.
   if(GameLib.game != null)
   {
    GameLib.game.paint();
   }
   flushGraphics();
  }

  // Darkens the image with a translucent black overlay
  public static void drawBackdrop(Image buffer)
  {
   if(overlay == null)
   {
    // Built once from the width and height at the first call and reused afterwards.
    overlay = new int[width*height];
    for(int i=0;i<overlay.length;i++)
	{
     overlay[i] = 0x50000000;
    }
   }
   // Passing true blends each pixel's 0x50 alpha, so the image is darkened rather than replaced.
   buffer.getGraphics().drawRGB(overlay, 0, width, 0, 0, width, height, true);
  }

  protected void keyPressed(int keyCode)
  {
   KeyState.pressed(keyCode, this);
  }

  protected void keyReleased(int keyCode)
  {
   KeyState.released(keyCode, this);
  }

  public void hideNotify()
  {
   UfoGame.resume();
  }
}
