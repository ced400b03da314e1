/*
 * Models one moving enemy: a constructor picks its kind, position and velocity, update advances
 * position and animation each tick, and drawIfVisible paints it and stores its on-screen size. x
 * and y are the sprite centre, and type selects the movement and animation rules: type 0 never
 * wraps or animates and type 6 never moves. The wrap margins in update read width and height,
 * which only drawIfVisible sets, so they stay 0 until the first draw. update rewrites spriteName
 * for types 5 and 6, and its "_up", "_lv" and "_dn" suffixes make SpriteSheet.loadFrame pick a
 * rotated frame.
 */
import java.util.Random;

public class Enemy 
{
	public Enemy()
	{
		width = 0;
		height = 0;

		fireTimer = 0;
		ticks = 5;
		respawnTimer = 0;
		animTimer = 0;
		fireDelay = 1;
		
		Random rand = new Random();

		x = rand.nextInt() % GameScreen.width;
		y = rand.nextInt() % GameScreen.height;

		// rand.nextInt() % 8 + 1 lies in -6..8, so at level 0 each component ends up in -3..4
		// after integer division by 20; a higher level shifts the range upward.
		dx = ((rand.nextInt() % 8 + 1)*10 + UfoGame.level)/20;
		dy = ((rand.nextInt() % 8 + 1)*10 + UfoGame.level)/20;
		speed = 1;

		// Gives a starting frame of 0..10 and an animation delay of 0..4, so enemies do not
		// animate in step.
		frame = Math.abs(rand.nextInt() % 11);
		animDelay = Math.abs(rand.nextInt() % 5);

		if (UfoGame.difficulty == 1)
		{
			speed = 2;
			health = 10;
		}
	}

	/**
	 * A value of -100 for initX or initDx asks for a generated position or velocity instead of the
	 * given one. A negative spriteDelay asks for a random animation delay of 0..4.
	 */
	public Enemy(int initX, int initY, int initDx, int initDy, int initSpeed, int size, int variant, String spriteName, int spriteDelay)
	{
		this.width = 0;
		this.height = 0;
		this.fireTimer = 0;
		this.ticks = 5;
		this.respawnTimer = 0;
		this.animTimer = 0;
		// size plus variant selects type: 100 -> 0, 200 -> 6, 300 -> type parsed from spriteName
		// after its first three characters (type 3 becomes 4), anything else -> 3 or 5.
		this.hitSize = size == 1 ? 350 : (size == 2 ? 250 : 200);
		int id = size + variant;
		this.fireDelay = 1;
		this.spriteName = spriteName;

		switch (id)
		{
			case 100:
			{
				this.type = 0;
				break;
			}
			case 200:
			{
				this.type = 6;
				break;
			}
			case 300:
			{
				// Example: spriteName "abc2" gives type 2 and hitSize 250. The substring throws if
				// the name is shorter than three characters, and parseInt throws if the rest is
				// not a number.
				this.type = Integer.parseInt(spriteName.substring(3, spriteName.length()));
				if (this.type == 3) 
				{
					this.fireDelay = 4;
					this.fireTimer = 0;
					this.type = 4;
					this.hitSize = 430;
				}
				else 
				{
					this.hitSize = (this.type == 2 ? 250 : 200);
				}
				break;
			}
			default:
			{
				// Example: size 1 and variant 2 give id 3, spriteName "a120" and type 3, because 3
				// % 3 == 0.
				this.spriteName = "a" + size + variant + "0";
				this.type = (id % 3 == 0 ? 3 : 5);
				break;
			}
		}

		Random rand = new Random();

		if (initX == -100)
		{
			// Seeding with the sprite name's hash makes every enemy with the same name start at
			// the same generated position.
			rand.setSeed(this.spriteName.hashCode());
			// Shift binds looser than +, so this evaluates (r % half + width) >> 1. With width
			// 240, r % 120 lies in -119..119, and the result lies in 60..179, roughly the middle
			// half of the width.
			this.x = rand.nextInt() % (GameScreen.width >> 1) + GameScreen.width >> 1;
			this.y = rand.nextInt() % ((GameScreen.height >> 1) -  UfoGame.difficultyOffset) + (GameScreen.height >> 1) -  UfoGame.difficultyOffset;

			// An enemy generated inside the central third of the screen in both axes is moved to
			// the top edge, away from the centre.
			if (this.y > GameScreen.height/3 && this.y < GameScreen.height - GameScreen.height/3 &&
				this.x > GameScreen.width/3 && this.x < GameScreen.width - GameScreen.width/3)
			{
				this.y = 10;
			}
		}
		else
		{
			this.x = initX;
			this.y = initY;
		}

		if (initDx == -100)
		{
			// % and * share precedence, so this is (r % 8) * 10, which lies in -70..70; at level 0
			// each component becomes -3..3. A zero component is replaced below, so the enemy
			// always moves on both axes.
			this.dx = (rand.nextInt() % 8*10 + UfoGame.level)/20;
			this.dy = (rand.nextInt() % 8*10 + UfoGame.level)/20;
			
			this.speed = 1;
			if (UfoGame.difficulty == 1)
			{
				speed = 2;
			}

			if (this.dx == 0) 
			{
				this.dx += 2;
			}
			if (this.dy == 0) 
			{
				this.dy += 3;
			}
			// Pushes the enemy at least 30 pixels from the screen centre on each axis and makes
			// each velocity component point away from the centre. Example: centre x 88, x 100 and
			// dx -2 give x 118 and dx 2.
			if (GameScreen.smallGraphics)
			{
				int delta = this.x - (GameScreen.width >> 1);
				if (Math.abs(delta) < 30) 
				{
					this.x = (GameScreen.width >> 1) + (delta > 0 ? 30 : -30);
				}
				if (delta * this.dx < 0) 
				{
					this.dx = -this.dx;
				}
				delta = this.y - (GameScreen.height >> 1);
				if (Math.abs(delta) < 30) 
				{
					this.y = (GameScreen.height >> 1) + (delta > 0 ? 30 : -30);
				}
				if (delta * this.dy < 0) 
				{
					this.dy = -this.dy;
				}
			}
		}
		else
		{
			if (this.type == 4)
			{
				// The arithmetic shift halves the speed, rounding down, so -3 becomes -2.
				this.dx = initDx >> 1;
				this.dy = initDy >> 1;
			}
			else
			{
				this.dx = initDx;
				this.dy = initDy;
			}

			this.speed = initSpeed;
			if (UfoGame.difficulty == 1)
			{
				// A given speed is raised by 2, whereas a generated speed is set to exactly 2.
				this.speed += 2;
			}
		}

		frame = Math.abs(rand.nextInt() % 4);

		animDelay = (spriteDelay < 0 ? Math.abs(rand.nextInt() % 5) : spriteDelay);
	}

	public void update()
	{
		// Type 6 stays put, but it still animates below.
		if (type != 6)
		{
			x += dx*speed;
			y += dy*speed;
		}

		if (type != 0)
		{
			if (UfoGame.boundsVisible)
			{
				// With visible bounds the enemy stops at the edge and reverses that velocity
				// component. The bottom edge sits difficultyOffset pixels above the screen bottom.
				if ( x > GameScreen.width ) 
				{ 
					x = GameScreen.width;
					dx=-dx;
				}
				if ( x < 0 ) 
				{ 
					x = 0;
					dx=-dx; 
				}
				if ( y >= GameScreen.height - UfoGame.difficultyOffset) 
				{  
					y = GameScreen.height - 1 - UfoGame.difficultyOffset; 
					dy=-dy; 
				}
				if ( y < 0 ) 
				{ 
					y = 1;
					dy=-dy; 
				}
			}
			else if (type == 4)
			{
				// Type 4 jumps a full extra sprite width or height when it wraps. It is also
				// excluded from the wrapped second copy in drawIfVisible.
				if ( x > GameScreen.width + (width >> 2) + 1) x -= GameScreen.width + width + 1;
				if ( x < -(width >> 2) - 1) x += GameScreen.width + width + 1;
				if ( y >= GameScreen.height + (height >> 2) + 1 - UfoGame.difficultyOffset) y -= GameScreen.height + height + 1 - UfoGame.difficultyOffset;			
				if ( y < -(height >> 2) - 1) y += GameScreen.height + height + 1 - UfoGame.difficultyOffset;
			}
			else
			{
				if ( x > GameScreen.width + (width >> 2) + 1) x -= GameScreen.width + 1;
				if ( x < -(width >> 2) - 1) x += GameScreen.width + 1;
				if ( y >= GameScreen.height + (height >> 2) + 1 - UfoGame.difficultyOffset) y -= GameScreen.height + 1 - UfoGame.difficultyOffset;			
				if ( y < -(height >> 2) - 1) y += GameScreen.height + 1 - UfoGame.difficultyOffset;
			}
				
			// The frame advances once every animDelay + 1 calls. For type 6, frames 1..6 are
			// written into the sixth character of spriteName.
			animTimer++;
			if (animTimer > animDelay)
			{
				frame++;
				animTimer = 0;
				if (type == 6 && frame < 7)
				{
					spriteName =  spriteName.substring(0, 5) + frame;
				}
			}
			
			ticks++;

			if (type > 0)
			{
				// With small graphics, types 1, 2 and 3 loop over 4, 6 and 4 frames. Otherwise
				// types 1..3 loop over 16 frames.
				if (GameScreen.smallGraphics)
				{
					if (type == 1)
					{
						if (frame > 4 - 1)
						{
							frame = 0;
						}
					}
					else if (type == 2)
					{
						if (frame > 6 - 1)
						{
							frame = 0;
						}
					}
					else if (type == 3)
					{
						if (frame > 4 - 1)
						{
							frame = 0;
						}
					}
				}
				else
				{
					if (type < 4)
					{
						if (frame > 16 - 1)
						{
							frame = 0;
						}
					}
				}
		
				if (type == 4)
				{
					if (frame > 11 - 1)
					{
						frame = 0;
					}
				}
				else if (type == 6)
				{
					// Type 6 plays its frames once and then holds on the last one, frame 7.
					if (frame > 8 - 1)
					{
						frame = 8 - 1;
					}
				}
				else if (type == 5)
				{
					// Each block of four frames selects a suffix: frames 4-7 "_up", 8-11 "_lv",
					// 12-15 "_dn". At frame 16 the counter restarts and the three-character suffix
					// is stripped, so the sprite turns through four orientations.
					int nframe = frame >> 2;
					if (nframe == 4)
					{
						frame = 0;
						spriteName = spriteName.substring(0, spriteName.length() - 3);
					}
					else if (nframe == 1)
					{
						if (!spriteName.endsWith("_up"))
						{
							spriteName =  spriteName + "_up";
						}
					}
					else if (nframe == 2)
					{
						if (!spriteName.endsWith("_lv"))
						{
							spriteName =  spriteName.substring(0, spriteName.length() - 3) + "_lv";
						}
					}
					else if (nframe == 3)
					{
						if (!spriteName.endsWith("_dn"))
						{
							spriteName =  spriteName.substring(0, spriteName.length() - 3) + "_dn";
						}
					}
				}
			}
		}
	}

	/**
	 * Reports whether the enemy overlaps the play area. A null frame counts as visible without
	 * drawing anything.
	 */
	public boolean drawIfVisible(SpriteSheet sheet, SpriteFrame frame, int width, int height)
	{			
		this.width = width;
		this.height = height;

		if (frame == null)
		{
			return true;
		}
		// 1000 marks "no second copy"; x1 and y1 are only set when the sprite straddles an edge.
		int x1 = 1000;
		int y1 = 1000;
		int x0 = this.x - (width >> 1);
		int y0 = this.y - (height >> 1);
		
		if (x0 < GameScreen.width && x0 + width > 0 && y0 < GameScreen.height - UfoGame.difficultyOffset && y0 + height > 0)
		{							
			SpriteSheet.drawFrame(x0, y0, frame);
			
			// A wrapping enemy that straddles an edge is drawn again on the opposite side.
			// Example: with screen width 240, x0 = -10 also draws at x 230.
			if (type != 0 && type != 6 && !UfoGame.boundsVisible && type != 4)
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
					SpriteSheet.drawFrame(x1, y1, frame);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Only v[0], v[1], v[3] and v[4] are read, so v needs at least five entries. The velocity is
	 * taken from v[3] and v[4] with -1..1 of jitter, and negated when v[0] and v[1] have opposite
	 * signs.
	 */
	public void setVelocityFrom(int[] v)
	{
		Random rand = new Random();
		if (v[0] * v[1] >= 0)
		{
			dx = v[3] + rand.nextInt() % 2;
			dy = v[4] + rand.nextInt() % 2;
		}
		else
		{
			dx = -v[3] + rand.nextInt() % 2;
			dy = -v[4] + rand.nextInt() % 2;
		}

		// Only a component moving away from a player above or to the left is turned back. A
		// component already moving toward smaller values is never reversed toward the player.
		if (type >= 2)
		{
			// The left side is 0..2, so this check passes unless it is 0.
			if ((rand.nextInt() % 2+1) >= 1)
			{
				int xd = UfoGame.player.x - this.x;
				if (xd < 0 && dx > 0)
				{
					dx = -dx;
				}
				int yd = UfoGame.player.y - this.y;
				if (yd < 0 && dy > 0)
				{
					dy = -dy;
				}				
			}
		}

		if (type == 4)
		{
			dx = dx >> 1;
			dy = dy >> 1;
		}
	}

	public int x, y;
	public int dx, dy;
	public int width, height;
	/**
	 * Multiplies dx and dy in update, so a speed of 2 moves twice the velocity per tick.
	 */
	private int speed;

	public int type; // movement and animation kind, chosen in the constructor

	public int hitSize;
	public int fireDelay;

	public int fireTimer;

	/**
	 * The no-argument constructor lowers this to 10 at difficulty 1.
	 */
	public int health = 30;

	public int frame;
	/**
	 * Starts at 5 and grows by one per update for every type except 0.
	 */
	public int ticks;
	
	/**
	 * Compared with animDelay in update to decide when the frame advances.
	 */
	private char animTimer;
	private int animDelay;

	private int respawnTimer;
	
	public String spriteName;
}
