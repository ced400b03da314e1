import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//-----------------------------------
//  Class GameLib
//-----------------------------------

public final class GameLib extends MIDlet implements Runnable {

 public static volatile boolean running = false;
 private static final char SEPARATOR = ';';
 
 public static GameLib instance;
 public static UfoGame game;
 public static Thread thread;
 public static GameScreen screen;

 public static long ticks;

  public GameLib() {
   instance = this;
   screen = new GameScreen();
   game = new UfoGame();
   thread = new Thread(this);
   thread.start();
  }

  // Opens a resource bundled with the application
  public static final InputStream openResource(String path)
  {
   // Resolves the path against this class, so a relative name is looked up in this class's
   // package; callers pass absolute paths starting with '/'.
   return instance.getClass().getResourceAsStream(path);
  }

public static boolean paused = false;

 protected void startApp()
 {
  paused = false;
  running = true;

  // Show the game screen
  Display.getDisplay(instance).setCurrent(screen);
 }


 protected void pauseApp()
 {
  paused = true;
  screen.hideNotify();
 }


  protected void destroyApp(boolean unconditional) {
   running = false;
   UfoGame.saveSettings();
   try
   {
    // a second call finds the resources already released
    game.destroy();
   }
   catch (Exception e) {}
   thread = null;
   System.gc();
  }
  
  private static void initGame() throws Exception
  {
    // Wait until the screen has its graphics context
    while(GameScreen.graphics == null)
    {
	  screen.render();
    }
    try
    {
     game.initialize();
    }
    catch (Exception e)
    {
		  System.out.println("ERROR: GameLib.Init() - " + e);
	}
    KeyState.init();
  }
  
  public static long lastFrameTime; // time of last frame

  public void run() {
   try
   {
    // wait until we start the application
    for (;running == false;) {}

     // initialize games resources
     initGame();

     for(;running;)
     {
       if(paused)
	   {
	    Thread.yield();
	   }else{
		 // update our logic
         game.update();
         // check for exit
         if (running) {
          // render frame
          screen.render();
          // finish the frame
          Thread.yield();
         }

         // Long stall since the last frame
		 if((System.currentTimeMillis() - lastFrameTime>3000))
		 {
		  UfoGame.resume();
		 }
		 // Wait until at least 30 ms have passed since the last frame
		 while(30-(System.currentTimeMillis() - lastFrameTime) > 0)
		 {
		 }
		// Stamped after the wait, so the 30 ms spacing counts from the end of the wait, not from
		// the start of update.
		lastFrameTime = System.currentTimeMillis();
       }
      }
     }
     catch (Exception e) { e.printStackTrace(); }

    // Reached when running goes false or an exception leaves the loop; settings are saved before
    // the MIDlet ends.
    UfoGame.saveSettings();
    destroyApp(true);
    notifyDestroyed();
 }
}
