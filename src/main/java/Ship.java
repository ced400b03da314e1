/*
 * Models the player's ship as a heading plus a velocity: frame 1..4 combined with the facing
 * suffix gives 16 headings, and nextFrame and prevFrame rotate through them. accelerate adds
 * thrust along the current heading with a ramp that restarts after every turn. move applies the
 * velocity with bounce or wrap, and draw paints the sprite and counts down invulnerability. reset
 * must run before the other methods, since it loads lives and the sprite size. facing is compared
 * with ==, which matches because every value assigned to facing here is a string literal.
 */
import javax.microedition.lcdui.Graphics;

public class Ship 
{
	public Ship(final PropertyFile config) 
	{
		super();
		this.config = config;
	}
	public void reset()
	{
		// parseInt throws if the "Lives" property is missing or not a number.
		lives = Integer.parseInt(config.getProperty("Lives"));

		frame = 4;
		phase = 4;
		tickCounter = 0;
		x = GameScreen.width >> 1;
		y = GameScreen.height >> 1;
		dx = 0;
		dy = 0;
		facing = "";
		firstFrame = true;
		// accelTable has 22 entries, so the thrust ramp lasts 21 ticks.
		maxStep = accelTable.length - 1 ;
		
		SpriteFrame f = SpriteSheet.loadFrame("spaceship" + frame + facing);
		width = f.width;
		height = f.height;
		invulnerable = 0;
	}

	/**
	 * Reads per-frame step components from config keys such as "dx2k" and flips their signs by
	 * facing. Example: facing "_lv" with frame 2 gives {-dx2k, -dy2k}. A missing key gives 0.
	 */
	public int[] getStep()
	{
		int step[] = new int[2];

		if ( facing == "" )
		{
			String x = config.getProperty("dx" + frame + "k");
			step[0] = (x == null ? 0 : Integer.parseInt(x, 10));
			x = config.getProperty("dy" + frame + "k");
			step[1] = (x == null ? 0 : Integer.parseInt(x, 10));
		}
		else if ( facing == "_up")
		{
			if (frame == 4)
			{
				step[0] = -4;
				step[1] = 0;
			}
			else
			{
				String x = config.getProperty("dx" + (4 - frame) + "k");
				step[0] = (x == null ? 0 : -Integer.parseInt(x, 10));
				x = config.getProperty("dy" + (4 - frame) + "k");
				step[1] = (x == null ? 0 : Integer.parseInt(x, 10));
			}	
		}
		else if ( facing == "_lv")
		{
			String x = config.getProperty("dx" + (frame) + "k");
			step[0] = (x == null ? 0 : -Integer.parseInt(x, 10));
			x = config.getProperty("dy" + (frame) + "k");
			step[1] = (x == null ? 0 : -Integer.parseInt(x, 10));
		}
		else if ( facing == "_dn")
		{
			if (frame == 4)
			{
				step[0] = 4;
				step[1] = 0;
			}
			else
			{
				String x = config.getProperty("dx" + (4 - frame) + "k");
				step[0] = (x == null ? 0 : Integer.parseInt(x, 10));
				x = config.getProperty("dy" + (4 - frame) + "k");
				step[1] = (x == null ? 0 : -Integer.parseInt(x, 10));
			}
		}
		
		return step;
	}

	/**
	 * Applies a hit: at most one life is lost per 50-tick invulnerable window, and none while
	 * UfoGame.cheatOn is set. lives never goes below 0.
	 */
	public void hit()
	{
		if (invulnerable > 0) return;
		// The window is set even when cheating, so the ship still blinks after a hit.
		invulnerable = DELAY_INVULNERABLE;
      if (UfoGame.cheatOn) return;
		if (lives > 0)
		{
			lives--;
		}
		else
		{
			lives = 0;
		}
	}

	public void nextFrame()
	{
		frame++;
		tickCounter = 0;
		// Leaving frame 4 moves to frame 1 of the next facing, in the order "", "_up", "_lv",
		// "_dn". Resetting tickCounter restarts the thrust ramp for the new heading.
		if (frame == 5)
		{
			if ( facing == "" )
			{
				facing = "_up";
			}
			else if ( facing == "_dn")
			{
				facing = "";
			}
			else if ( facing == "_lv")
			{
				facing = "_dn";
			}
			else if ( facing == "_up")
			{
				facing = "_lv";
			}
			frame = 1;
		}
	}
	public void prevFrame()
	{
		frame--;
		tickCounter = 0;
		// Leaving frame 1 moves to frame 4 of the previous facing, the reverse of nextFrame.
		if (frame == 0)
		{
			if ( facing == "" )
			{
				facing = "_dn";
			}	
			else if ( facing == "_dn")
			{
				facing = "_lv";
			}	
			else if ( facing == "_lv")
			{
				facing = "_up";
			}	
			else if ( facing == "_up")
			{
				facing = "";
			}
			frame = 4;
		}
	}

	public boolean move()
	{
		x += dx;
		y += dy;
		if (UfoGame.boundsVisible)
		{
			if ( x > GameScreen.width ) 
			{ 
				dx=-dx; x=GameScreen.width; 
			}
			if ( x < 0 ) 
			{ 
				dx=-dx; x=0; 
			}
			if ( y >= GameScreen.height - UfoGame.difficultyOffset ) 
			{ 
				dy=-dy; y=GameScreen.height - 1 - UfoGame.difficultyOffset; 
			}
			if ( y < 0 ) 
			{ 
				dy=-dy; y=0; 
			}
		}
		else
		{
			// The wrap margin is a quarter of the sprite size plus one, so the ship is partly off
			// screen before it jumps to the other side.
			if ( x > (GameScreen.width + ((width + 4) >> 2))) x -= GameScreen.width + 1;
			if ( x < -((width + 4) >> 2)) x += GameScreen.width + 1;
			if ( y >= (GameScreen.height + ((height + 4) >> 2)) - UfoGame.difficultyOffset) y -= GameScreen.height + 1 - UfoGame.difficultyOffset;			
			if ( y < -((height + 4) >> 2)) y += GameScreen.height + 1 - UfoGame.difficultyOffset;
		}
		// Returns whether the ship has any velocity.
		return dx != 0 || dy != 0;
	}

	public void accelerate()
	{
		int[] a = new int[] {0, 0};
		tickCounter++;
		// Once the ramp passes its last step the counter is held there and no thrust is added
		// until a turn or reset restarts it.
		if (tickCounter > maxStep) 
		{
			tickCounter = maxStep; 
		}
		else
		{			
			// Example: tick 10 has scale 4; with facing "" and frame 1 this gives ax = 4*923/1000
			// = 3 and ay = -4*382/1000 = -1, since division truncates toward zero.
			a[0] = accelTable[tickCounter] * getAccelX(frame, facing) / 1000;
			a[1] = accelTable[tickCounter] * getAccelY(frame, facing) / 1000;
		}

		// If the new speed squared would reach 67, the whole step is dropped rather than clipped.
		if ((dx + a[0]) * (dx + a[0]) + (dy + a[1]) * (dy + a[1]) < maxSpeedSquared) 
		{ 
			dx += a[0];
			dy += a[1]; 
		}
	}

	public void draw()
	{
		if (lives > 0)
		{
			if (invulnerable > 0) 
			{
				invulnerable--;
				// invulnerable counts draw calls, and the ship is skipped on even counts, which
				// makes it blink.
				if (invulnerable % 2 == 0) return; 
			}
			SpriteFrame f = SpriteSheet.loadFrame("spaceship" + frame + facing);
			if ( f != null)
			{
				int x1 = 1000;
				int y1 = 1000;
				int x0 = x - (width>>1);
				int y0 = y - (height>>1);
				SpriteSheet.drawFrame(x0, y0, f);

				if (!UfoGame.boundsVisible)
				{
					if (x0 < 0)
					{
						x1 = x0 + GameScreen.width;
						y1 = y0;
					}
					else if (x0 + width > GameScreen.width)
					{
						x1 = x0 - GameScreen.width;
						y1 = y0;
					}
					if (y0 < 0)
					{
						if (x1 == 1000)
						{
							x1 = x0;
						}
						y1 = y0 + GameScreen.height - UfoGame.difficultyOffset;
					}
					else if (y0 + height > GameScreen.height - UfoGame.difficultyOffset)
					{
						if (x1 == 1000)
						{
							x1 = x0;
						}
						y1 = y0 - GameScreen.height + UfoGame.difficultyOffset;
					}
					if (x1 != 1000 && y1 != 1000)
					{
						SpriteSheet.drawFrame(x1, y1, f);
					}
				}
			}
			else
			{
				// A missing sprite is reported as red text at the ship's position.
				GameScreen.graphics.setColor(0xFF, 0, 0);
				GameScreen.graphics.drawString("spaceship" + frame + facing + " - not found", x , y + 15, Graphics.BASELINE | Graphics.HCENTER);
			}
			firstFrame = false;
		}
	}

	/**
	 * speedTable[frame - 1] and speedTable[3 + frame] give per-mille components whose squares sum
	 * to about 1000 squared, so thrust has about the same size in every heading.
	 */
	private int getAccelX(final int frame, final String facing)
	{
		int ax;
		if ( facing == "" )
		{
			ax = speedTable[frame - 1];
		}
		else if ( facing == "_lv")
		{
			ax = -speedTable[frame - 1];
		}
		else if ( facing == "_up")
		{
			ax = -speedTable[3 + frame];
		}
		else if ( facing == "_dn")
		{
			ax = speedTable[3 + frame];
		}
		else
		{
			ax = 0;
		}
		return ax;
	}

	private int getAccelY(final int frame, final String facing)
	{
		int ay;
		if ( facing == "_dn")
		{
			ay = speedTable[frame - 1];
		}
		else if ( facing == "_up")
		{
			ay = -speedTable[frame - 1];
		}
		else if ( facing == "_lv")
		{
			ay = speedTable[3 + frame];
		}
		else if ( facing == "")
		{
			ay = -speedTable[3 + frame];
		}
		else
		{
			ay = 0;
		}
		return ay;
	}

	public int x, y;
	public int dx, dy;
	public int width, height;
	public int frame;
	public String facing;
	public int lives;
	public boolean firstFrame;

	public int invulnerable = 0;

	private char phase;
	private static final int accelTable[] = new int[] 
   { 
	   0, 
		1, 1, 1, 
		2, 2, 2, 
		3, 3, 3, 
		4, 4, 4, 
		5, 5, 5, 5, 
		6, 6, 6, 
		7, 7, 
	};
	/**
	 * Caps the squared speed, so the speed stays at most 8 per axis.
	 */
	private static final int maxSpeedSquared = 67;
	private int tickCounter;
	private int maxStep;
	private static final int speedTable[] = new int[] { 923, 707, 382, 0, 382, 707, 923, 1000 };

	private PropertyFile config, unusedConfig;

	private static final int DELAY_INVULNERABLE = 50;
}
