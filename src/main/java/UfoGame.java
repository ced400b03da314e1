/*
 * Runs a small arcade game on a Java ME device, driven by the static field state, which moves
 * between startup splash screens, a main menu, score, help and about screens, and the play phases.
 * initialize loads resources and settings once; update and paint are the public per-frame entry
 * points, and update advances play only when more than 50 ms have passed since lastTick.
 * startLevel fills fixed arrays of enemies, ufos, rockets and player shots, and findNearest both
 * measures distances between those arrays and resolves their collisions. Hits start explosions
 * whose particles live in the shared explosions and effects tables, which updateExplosions,
 * updateParticles and drawExplosion advance and draw in step. The player name and two toggles
 * persist in a record store, and high scores persist through HighScoreMenu.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class UfoGame
{
	public static final int stateIdle = 0;
	public static final int stateLogo = 1;
	public static final int stateSplash = 2;
	public static final int stateUnused3 = 3;
	public static final int stateGame = 4;
	public static final int stateGameOver = 5;
	public static final int statePaused = 6;
	public static final int stateScores = 7;
	public static final int stateHelp = 8;
	public static final int stateLevelStart = 9;
	public static final int stateLevelEnd = 10;
	public static final int stateMenu = 11;
	public static final int stateAbout = 12;

	/**
	 * Current phase, one of the state constants; update and resume change it, and paint and update
	 * both branch on it.
	 */
	public static int state = stateIdle;
	private SpriteSheet sprites;
	public static PropertyFile properties;
	public static SoundManager soundManager;

	public int[] buffer = new int[7];
	public static HighScoreMenu mainMenu;
	public static HighScoreMenu scoreMenu;
	public static HighScoreMenu helpMenu;

	private static String winLabel;
	private static String pauseLabel;
	private static String scoreLabel;
	private static String overLabel;
	private static String levelLabel;
	public static String menuLabel;
	private static String versionLabel;

	public static int unusedScore;
	/**
	 * Time of the last timed game tick in milliseconds; the timed part of update runs only when
	 * more than 50 ms have passed since it.
	 */
	public static long lastTick;
	public static int score;
	/**
	 * Current level, starting at 1; startLevel picks the background from this static field rather
	 * than from its parameter of the same name.
	 */
	public static int level = 1;
	private int levelCount = 8;
	/**
	 * Countdown in ticks for the level start, level end and game over screens; it is set to 15,
	 * and the next state is chosen once it reaches zero.
	 */
	public int timer;
	/**
	 * Menu toggle saved with the settings; here it only switches the label of menu item 5.
	 */
	public static boolean boundsVisible;
	private SpriteFrame panel;
	/**
	 * Vertical position at which drawHud draws the life panel.
	 */
	public static int difficultyOffset = 0;
	public static Ship player;
	/**
	 * Ticks since the last player shot; a new shot needs it above 3, so shots are at least four
	 * ticks apart.
	 */
	private int shotCounter;
	/**
	 * Ten explosion slots: entries 0 and 1 hold the centre, 2 the age in ticks with -1 meaning
	 * free, and 3 a count of effects still pending; slot i owns rows i*30 to i*30+29 of effects.
	 */
	private int[][] explosions;
	// 30 slots per explosion: 0 shock wave, 1-4 sparks, 5-9 debris, 10-29 debris trail
	private int[][] effects;
	/**
	 * Player shots; only the first shotCount entries are scanned, and nulls inside that range are
	 * free slots to reuse.
	 */
	private Enemy[] shots;
	/**
	 * Rockets fired by ufos, sized in startLevel to ufoCounts[2]; a null entry is a free launcher
	 * slot.
	 */
	private Enemy[] rockets;
	private Enemy[] ufos;
	private Enemy[] enemies;
	/**
	 * Number of explosion slots worth scanning, normally the highest busy slot plus one;
	 * updateParticles and drawHud only look below it.
	 */
	private int activeExplosions;
	/**
	 * High-water mark of used entries in shots; update lowers it when the top entries empty.
	 */
	private int shotCount;
	private int enemyCount;
	/**
	 * Counts rebuilt on every game tick; the level ends when both are zero.
	 */
	private int liveEnemies;
	private int liveUfos;

	private static Image frameImage;
	private static Image backImage;
	private static Image digitImage;
	/**
	 * Width of one cell of the digit strip; digitOffsets[i] is i+1 cells, so cell 0 holds the
	 * minus sign and cells 1 to 10 hold the digits 0 to 9.
	 */
	private static int digitWidth;
	private static int[] digitOffsets;
	public static boolean cheatOn = false;
	public static boolean redrawAbout = true;
	/**
	 * Background fill behind the "/prov" splash, read from the ProvColor property.
	 */
	public static int provColor = 0;
	public static int difficulty = 0;

	/**
	 * Loads everything in a fixed order: screen size, property file, up to three splash screens
	 * held 1.5 s each, sprites, sounds, key codes and saved settings, then the menus, digit strip,
	 * score table, help text and player, and finally starts the intro sound and opens the menu.
	 * Most steps catch their own exceptions, so a missing resource only drops that feature.
	 */
	public void initialize()
	{
		// Idle while loading, so paint draws nothing until a splash image is ready.
		state = stateIdle;

		try
		{
			// Clears a fixed 355 by 355 area before the real screen size is read.
			GameScreen.graphics.setColor(0xFFFFFF);
			GameScreen.graphics.fillRect(0, 0, 355, 355);
			GameScreen.width = GameLib.screen.getWidth();
			GameScreen.height = GameLib.screen.getHeight();
		}
		catch (Exception e)
		{
		}

		levelCount = 8;
		timer = 0;
		shotCounter = 0;
		// Ten explosion slots with 30 effect rows each, matching the 30-row blocks used by
		// spawnEffect, updateParticles and drawExplosion.
		explosions = new int[10][4];
		effects = new int[300][5];
		shots = new Enemy[7];
		shotCount = 0;

		try
		{
			// Loaded first because nearly every later step reads a property from it.
			properties = new PropertyFile("/res");
		}
		catch (Exception e)
		{
		}

		try
		{
			// Each splash is shown by loading it into frameImage, switching state, forcing a
			// render and waiting 1.5 s; a missing image skips that splash, and the next one
			// overwrites frameImage.
			provColor = properties.getProperty("ProvColor", 0xFFFFFF);
			frameImage = loadImage("/prov");

			if (frameImage != null)
			{
				state = stateSplash;
				GameLib.screen.render();
				Thread.sleep(1500L);
			}

		}
		catch (Exception e)
		{
		}

		try
		{
			if (properties.getProperty("SHOW_HLOGO").equals("TRUE"))
			{
				frameImage = loadImage("/logo");

				if (frameImage != null)
				{
					state = stateLogo;
					GameLib.screen.render();
					Thread.sleep(1500L);
				}
			}

		}
		catch (Exception e)
		{
		}

		try
		{
			frameImage = loadImage("/fs");

			if (frameImage != null)
			{
				state = stateSplash;
				GameLib.screen.render();
				Thread.sleep(1500L);
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			sprites = new SpriteSheet("/all");
		}
		catch (Exception e)
		{
		}

		try
		{
			String[] soundFilenames = new String[]
			{
				"/sounds/intro", "/sounds/level_end", "/sounds/fire", "/sounds/missile", "/sounds/explose", "/sounds/hit",
				"/sounds/blow"
			};
			soundManager = new SoundManager(soundFilenames);
		}
		catch (Exception e)
		{
		}

		// Per-device soft key codes may be overridden by properties; the current values serve as
		// defaults.
		KeyState.softKeyLeft1 = properties.getProperty("KEY_LEFT_SOFT1", KeyState.softKeyLeft1);
		KeyState.softKeyLeft2 = properties.getProperty("KEY_LEFT_SOFT2", KeyState.softKeyLeft2);
		KeyState.softKeyRight1 = properties.getProperty("KEY_RIGHT_SOFT1", KeyState.softKeyRight1);
		KeyState.softKeyRight2 = properties.getProperty("KEY_RIGHT_SOFT2", KeyState.softKeyRight2);

		if (properties.getProperty("SMALL_GRAPHICS").equals("TRUE"))
		{
			GameScreen.smallGraphics = true;
		}

		soundManager.setPriority(properties.getProperty("SOUND_PRIORITY"));
		difficulty = properties.getProperty("GAME_DIFFICULT", difficulty);
		// The saved name and toggles are restored before the labels are built, so the sound and
		// bounds items show the saved state.
		loadSettings();
		FontUtil.init(GameLib.instance, "/");
		mainMenu = new HighScoreMenu();
		mainMenu.mode = 1;

		// The label order is the order of the cases in update's menu switch: 0 start, 1 scores, 2
		// help, 3 name, 4 sound, 5 bounds, 6 about, 7 exit.
		String[] menuLabels =
		{
			properties.getProperty("START"), properties.getProperty("HIGH_SCORES"), properties.getProperty("HELP"),
			properties.getProperty("ENTER_NAME"),
			properties.getProperty(SoundManager.soundOn ? "SOUND_ON" : "SOUND_OFF"),
			properties.getProperty(boundsVisible ? "BOUNDS_ON" : "BOUNDS_OFF"), properties.getProperty("ABOUT"), properties.getProperty("EXIT")
		};
		mainMenu.setLabels(menuLabels);
		winLabel = properties.getProperty("WIN");
		pauseLabel = properties.getProperty("PAUSE");
		scoreLabel = properties.getProperty("SCORE");
		overLabel = properties.getProperty("OVER");
		levelLabel = properties.getProperty("LEVEL");
		versionLabel = properties.getProperty("VERSION");
		menuLabel = properties.getProperty("MENU");

		// The stored default name is replaced by its localized text.
		if (HighScoreMenu.playerName.equals("ANONYMUS"))
		{
			HighScoreMenu.playerName = properties.getProperty("ANONYMUS");
		}

		HighScoreMenu.cheatOnText = properties.getProperty("CHEAT_ON");
		HighScoreMenu.cheatOffText = properties.getProperty("CHEAT_OFF");
		levelCount = properties.getProperty("Levels", levelCount);
		panel = SpriteSheet.loadFrame("lifePanel");

		try
		{
			digitImage = loadImage("/f");
			// The digit strip is 11 equal cells wide; see drawNumber.
			digitWidth = digitImage.getWidth() / 11;
			digitOffsets = new int[11];

			for (int i = 0; i < digitOffsets.length; i++)
				digitOffsets[i] = (i * digitWidth) + digitWidth;
		}
		catch (Exception e)
		{
		}

		scoreMenu = new HighScoreMenu();
		scoreMenu.loadScores(1);
		scoreMenu.mode = 2;

		// With no saved table, seven empty entries with zero scores are created and saved at once,
		// so later loads find one.
		if (scoreMenu.labels == null)
		{
			String[] scoreLabels = new String[7];
			int[] scoreValues = new int[10];

			for (int i = 0; i < 7; i++)
			{
				scoreLabels[i] = properties.getProperty("EMPTY");
				scoreValues[i] = 0;
			}

			scoreMenu.setItems(scoreLabels, scoreValues);
			scoreMenu.saveScores(1);
		}

		helpMenu = new HighScoreMenu();
		helpMenu.mode = 3;
		helpMenu.loadText("/help", null);
		player = new Ship(properties);
		playSound(0, -1);
		state = stateMenu;
		HighScoreMenu.needsRedraw = true;
	}

	/**
	 * Marks the menus and the about screen for a full redraw and clears key state through
	 * KeyState.reset.
	 */
	public static void resume()
	{
		HighScoreMenu.needsRedraw = true;
		redrawAbout = true;

		// a running game comes back paused
		if (state == stateGame)
		{
			state = statePaused;
			HighScoreMenu.needsRedraw = true;
		}

		KeyState.reset();
	}

	/**
	 * Builds a fresh level. It frees the previous level's images and arrays before allocating new
	 * ones, loads the background, randomly fills enemies, places ufos according to level, and
	 * clears shots, rockets, explosions and effects. The level parameter sets the ufo counts,
	 * while the static field sets the background; both callers pass the same value.
	 */
	public void startLevel(final int level, final int score)
	{
		backImage = null;
		frameImage = null;
		enemies = null;
		ufos = null;
		rockets = null;
		// Old references are dropped and a collection is requested before the new images are
		// allocated.
		System.gc();

		try
		{
			// Backgrounds cycle every 8 levels: level 9 loads "/images/1" and level 12 loads
			// "/images/4".
			backImage = loadImage("/images/" + (((UfoGame.level - 1) % 8) + 1));
			// frameImage holds the background plus GameScreen's backdrop and is blitted on each
			// play frame; backImage alone is kept for the level end screen.
			frameImage = Image.createImage(GameScreen.width, GameScreen.height);
			frameImage.getGraphics().drawImage(backImage, 0, 0, 0);
			GameScreen.drawBackdrop(frameImage);
		}
		catch (Exception e)
		{
		}

		player.reset();
		UfoGame.score = score;
		shotCounter = 0;
		shotCount = 0;
		shots[shotCount] = new Enemy();
		Random random = new Random();
		// The array length, 0 to 6, is a budget of units, not a count of enemies: a size 1 enemy
		// takes 4 units, size 2 takes 2 and any other 1, so later slots may stay null. Example:
		// with length 6, a first pick of size 1 fills 4, then a size 2 fills the last 2, leaving
		// slots 2 to 5 null. Length 0 gives a level with no enemies.
		enemyCount = Math.abs(random.nextInt() % 7);
		enemies = new Enemy[enemyCount];
		int filled = 0;
		enemyCount = 0;
		int slot = 0;

		while (filled < enemies.length)
		{
			int remaining = enemies.length - filled;
			int size;

			// With 4 or more units left, the size can be 1, 2 or 3, because nextInt % 2 is -1, 0
			// or 1; with 2 or 3 left, a size 1 may overrun the budget, which just ends the loop.
			if (remaining >= 4)
			{
				size = (random.nextInt() % 2) + 2;
			}
			else if (remaining >= 2)
			{
				size = Math.abs(random.nextInt() % 2) + 1;
			}
			else
			{
				// With one unit left, only the smallest size fits.
				size = 3;
			}

			int variant;

			switch (size)
			{
				case 1:
					filled += 4;
					variant = Math.abs(random.nextInt() % 2) + 1;
					break;

				case 2:
					filled += 2;
					variant = Math.abs(random.nextInt() % 2) + 1;
					break;

				default:
					filled++;
					variant = random.nextInt() % 2 + 2;
					break;
			}

			enemies[slot] =
				new Enemy(-100, 10, -100, random.nextInt() % 4 + 2, random.nextInt() % 3 + 1, size, variant, null, -1);
			enemyCount++;

			// The first five enemies start with dy at or below zero.
			if (slot < 5 && enemies[slot].dy > 0)
			{
				enemies[slot].dy = -enemies[slot].dy;
			}

			slot++;
		}

		// Ufos per kind: kind 0 cycles 1, 2, 3 with the level; kind 1 appears from level 4 and
		// gains one every six levels; kind 2 appears from level 7 and gains one every nine. Level
		// 7 gives 1+1+1 = 3 ufos and one rocket slot; level 16 gives 1+3+2 = 6 ufos and two rocket
		// slots.
		int[] ufoCounts = new int[3];
		ufoCounts[0] = level % 3;

		if (ufoCounts[0] == 0)
		{
			ufoCounts[0] = 3;
		}

		if (level > 3)
		{
			ufoCounts[1] = (level - 4) / 6 + 1;
		}

		if (level > 6)
		{
			ufoCounts[2] = (level - 7) / 9 + 1;
		}

		liveUfos = ufoCounts[0] + ufoCounts[1] + ufoCounts[2];
		ufos = new Enemy[liveUfos];
		// There is one rocket slot per kind 2 ufo, so fireRocket fails while every slot is in
		// flight.
		rockets = new Enemy[ufoCounts[2]];
		int ufoIndex = 0;

		for (int kind = 0; kind < 3; kind++)
		{
			int count = ufoCounts[kind];
			int n = 0;

			while (n < count)
			{
				// Seeding with the ufo index gives each ufo the same vertical jitter on every
				// level.
				random.setSeed(ufoIndex);
				// Ufos are spread 100 px apart per kind and 33 px apart within a kind; an x past
				// the screen width wraps and drops 20 px, so kind 2, n 0 gives 210, which becomes
				// 34 on a 176 px wide screen.
				int ufoX = kind * 100 + n * 33 + 10;
				int ufoY = Math.abs(random.nextInt() % 5) + ufoX % 19;

				if (ufoX > GameScreen.width)
				{
					ufoX %= GameScreen.width;
					ufoY += 20;
				}

				ufos[ufoIndex] =
					new Enemy(ufoX, ufoY, -100, 12 - (n << 1), 1, 150, 150,
					"ufo" + (kind + 1), 0);

				// The first two ufos of each kind start with dy at or below zero.
				if (n <= 1 && ufos[ufoIndex].dy > 0)
				{
					ufos[ufoIndex].dy = -ufos[ufoIndex].dy;
				}

				n++;
				ufoIndex++;
			}
		}

		activeExplosions = 0;
		shotCount = 0;
		timer = 0;

		// Every effect row and explosion slot is marked free with -1, so no particle from the
		// previous level carries over.
		for (int i = 0; i < effects.length; i++)
		{
			effects[i][4] = -1;
		}

		for (int i = 0; i < 10; i++)
		{
			explosions[i][2] = -1;
			explosions[i][3] = 0;
		}

		for (int i = 0; i < shots.length; i++)
		{
			shots[i] = null;
		}

		for (int i = 0; i < rockets.length; i++)
		{
			rockets[i] = null;
		}

		System.gc();
	}

	/**
	 * Releases the sound manager and drops large references; paint and update dereference player
	 * and the menus without checks, so this must be the last call.
	 */
	public void destroy()
	{
		soundManager.release();
		soundManager = null;
		sprites = null;
		properties = null;
		player = null;
		shots = null;
		shotCount = 0;
		mainMenu.clearResources();
		mainMenu = null;
	}

	/**
	 * Draws the first num entries, skipping nulls and entries whose sprite name or frame is
	 * missing, and passes each frame's own size to drawIfVisible.
	 */
	private void drawObjects(Enemy[] objects, int num)
	{
		for (int i = 0; i < num; i++)
		{
			if (objects[i] != null)
			{
				Enemy object = objects[i];

				if (object.spriteName != null)
				{
					SpriteFrame frame = SpriteSheet.loadFrame(object.spriteName);

					if (frame != null)
					{
						object.drawIfVisible(sprites, frame, frame.width, frame.height);
					}
				}
			}
		}
	}

	/**
	 * Draws the current state. The menus draw themselves, the about screen is drawn once per
	 * entry, splash states centre frameImage on a filled screen, and the play states blit the
	 * level background before drawing the HUD or the sprites.
	 */
	public void paint()
	{
		if (state != stateIdle)
		{
			if (state != stateLogo && state != stateSplash && state != stateUnused3)
			{
				if (state == stateMenu)
				{
					mainMenu.paint();
				}
				else if (state == stateScores)
				{
					scoreMenu.paint();
				}
				else if (state == stateHelp)
				{
					helpMenu.paint();
				}
				else if (state == stateAbout)
				{
					// The about screen is drawn once each time it is entered or shown again.
					if (redrawAbout)
					{
						redrawAbout = false;

						try
						{
							GameScreen.graphics.setColor(0xffffff);
							GameScreen.graphics.fillRect(0, 0, GameScreen.width, GameScreen.height);
							System.gc();
							GameScreen.graphics.drawImage(loadImage("/logo"), GameScreen.width >> 1,
																 GameScreen.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
						}
						catch (Exception e)
						{
						}
					}
				}
				else
				{
					// The level end screen shows the bare background without the backdrop; the
					// other play states show the combined frameImage.
					if (state == stateLevelEnd)
					{
						if (backImage != null)
						{
							SpriteSheet.graphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						}
					}
					else if (frameImage != null)
					{
						SpriteSheet.graphics.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					}

					player.firstFrame = true;

					if (state == stateGameOver)
					{
						drawHud(overLabel, 0xff0000);
					}
					else if (state == stateLevelEnd)
					{
						drawHud(winLabel, 0xff0000);
					}
					else if (state == statePaused)
					{
						FontUtil.drawString(GameScreen.graphics, pauseLabel, GameScreen.width >> 1,
														 GameScreen.height >> 1, Graphics.HCENTER | Graphics.BOTTOM);
						FontUtil.drawString(
							GameScreen.graphics, scoreLabel + " " + score, GameScreen.width >> 1,
							(GameScreen.height >> 1) + GameScreen.graphics.getFont().getHeight() + 1, Graphics.HCENTER | Graphics.BOTTOM);
					}
					else
					{
						// Draw order sets the layering: shots, rockets, enemies, then ufos, with
						// the player and explosions drawn last by drawHud.
						drawObjects(shots, shotCount);
						drawObjects(rockets, rockets.length);
						drawObjects(enemies, enemies.length);

						for (int i = 0; i < ufos.length; i++)
						{
							if (ufos[i] != null)
							{
								Enemy ufo = ufos[i];

								if (ufo.spriteName != null)
								{
									// Ufos other than type 4 have one sprite per animation frame,
									// with the frame number appended; type 4 uses one base sprite
									// plus a two-frame blink overlay.
									SpriteFrame frame =
										SpriteSheet.loadFrame(ufo.spriteName
											+ (ufo.type != 4 ? "" + ufo.frame : ""));

									if (frame != null)
									{
										if (ufo.drawIfVisible(sprites, frame, frame.width, frame.height)
												&& ufo.type == 4)
										{
											SpriteFrame blinkFrame =
												SpriteSheet.loadFrame("ufo3_blink" + (ufo.frame % 2));

											if (blinkFrame != null)
												ufo.drawIfVisible(sprites, blinkFrame, blinkFrame.width, blinkFrame.height);

											// damage decals appear as the big ufo loses health
											if (ufo.health < 4)
											{
												// The decals stack: health 3 shows one, health 2
												// two, and health 1 all three; each offset is
												// measured from the blink frame's top left and is
												// about half as large on small graphics.
												SpriteFrame damage3 = SpriteSheet.loadFrame("ufo3_damaged3");

												if (damage3 != null)
												{
													SpriteSheet.drawFrame(
														ufo.x - (blinkFrame.width >> 1) + (GameScreen.smallGraphics ? 8 : 17),
														ufo.y - (blinkFrame.height >> 1) + (GameScreen.smallGraphics ? 13 : 27),
														damage3);
												}

												if (ufo.health < 3)
												{
													SpriteFrame damage2 = SpriteSheet.loadFrame("ufo3_damaged2");

													if (damage2 != null)
													{
														SpriteSheet.drawFrame(
															ufo.x - (blinkFrame.width >> 1) + (GameScreen.smallGraphics ? 12 : 24),
															ufo.y - (blinkFrame.height >> 1) + (GameScreen.smallGraphics ? 2 : 4),
															damage2);
													}

													if (ufo.health < 2)
													{
														SpriteFrame damage1 = SpriteSheet.loadFrame("ufo3_damaged1");

														if (damage1 != null)
															SpriteSheet.drawFrame(
																ufo.x - (blinkFrame.width >> 1) + (GameScreen.smallGraphics ? 1 : 2),
																ufo.y - (blinkFrame.height >> 1) + (GameScreen.smallGraphics ? 7 : 15),
																damage1);
													}
												}
											}
										}
									}
								}
							}
						}

						// The level number is shown only during the level start banner; otherwise
						// drawHud gets an empty string.
						drawHud(state == stateLevelStart ? levelLabel + " " + level : "", 0xff00);
					}
				}
			}
			else
			{
				try
				{
					// Splash fills: white behind the logo, provColor behind "/prov" and "/fs", and
					// black for stateUnused3; the screen size is reread before centring.
					if (state == stateLogo)
					{
						GameScreen.graphics.setColor(0xffffff);
					}
					else if (state == stateSplash)
					{
						GameScreen.graphics.setColor(provColor);
					}
					else
					{
						GameScreen.graphics.setColor(0);
					}

					GameScreen.graphics.fillRect(0, 0, 355, 355);
					GameScreen.width = GameLib.screen.getWidth();
					GameScreen.height = GameLib.screen.getHeight();
					GameScreen.graphics.drawImage(frameImage, GameScreen.width >> 1, GameScreen.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Advances the state machine by one step. The menu, score, help and about states react to
	 * input on every call. The other states advance only after 50 ms: they tick the countdown,
	 * particles, shots and rockets, and in stateGame they move everything, resolve hits and read
	 * the play keys. Any exception is printed and the rest of the step is dropped.
	 */
	public void update()
	{
		try
		{
			if (state != stateIdle)
			{
				if (state == stateMenu)
				{
					mainMenu.handleInput();

					if (mainMenu.confirmed)
					{
						HighScoreMenu.needsRedraw = true;

						switch (mainMenu.selected)
						{
							// A new game is built only when there is no player or no lives are
							// left; otherwise the level in progress resumes through the level
							// start banner.
							case 0:
								try
								{
									soundManager.refresh();
								}
								catch (Exception e)
								{
								}

								if (player == null || player.lives == 0)
								{
									score = 0;
									level = 1;
									startLevel(level, score);
								}

								state = stateLevelStart;
								timer = 15;
								player.firstFrame = true;
								break;

							// The score and help screens return to the menu once handleInput sets
							// their finished flag, which is cleared here on entry.
							case 1:
								state = stateScores;
								HighScoreMenu.needsRedraw = true;
								scoreMenu.finished = false;
								break;

							case 2:
								helpMenu.loadText("/help", null);
								state = stateHelp;
								HighScoreMenu.needsRedraw = true;
								helpMenu.finished = false;
								break;

							case 3:
								mainMenu.startNameEntry();
								break;

							// Toggling sound swaps the label in place, refreshes the manager and
							// replays the intro.
							case 4:
								SoundManager.soundOn = !SoundManager.soundOn;
								mainMenu.labels[mainMenu.selected] =
									properties.getProperty(SoundManager.soundOn ? "SOUND_ON" : "SOUND_OFF");
								try
								{
									soundManager.refresh();
								}
								catch (Exception e)
								{
								}

								playSound(0, -1);
								break;

							case 5:
								boundsVisible = !boundsVisible;
								mainMenu.labels[mainMenu.selected] =
									properties.getProperty(boundsVisible ? "BOUNDS_ON" : "BOUNDS_OFF");
								break;

							case 6:
								redrawAbout = true;
								state = stateAbout;
								break;

							case 7:
								GameLib.running = false;
								break;

							default:
								break;
						}
					}
				}
				else if (state == stateScores)
				{
					scoreMenu.handleInput();

					if (scoreMenu.finished)
					{
						state = stateMenu;
						HighScoreMenu.needsRedraw = true;
					}
				}
				else if (state == stateHelp)
				{
					helpMenu.handleInput();

					if (helpMenu.finished)
					{
						state = stateMenu;
						HighScoreMenu.needsRedraw = true;
					}
				}
				else if (state == stateAbout)
				{
					// The about screen closes on back or fire, and both flags are cleared so the
					// menu does not see the same press.
					if (KeyState.backPressed || KeyState.bombPressed)
					{
						KeyState.bombPressed = false;
						KeyState.backPressed = false;
						state = stateMenu;
						HighScoreMenu.needsRedraw = true;
					}
				}
				else if (System.currentTimeMillis() - lastTick > 50L)
				{
					// Countdown states wait here; at zero, the level start banner hands over to
					// play, and the game over and level end screens finish.
					if (timer > 0)
					{
						timer--;
					}
					else
					{
						timer = 0;

						// The level banner shows for 15 ticks before play starts.
						if (state == stateLevelStart)
						{
							state = stateGame;
							player.firstFrame = true;
						}
						else if (state != stateGame && state != statePaused)
						{
							if (state == stateGameOver)
							{
								// The score is filed under the current name and saved, then the
								// game resets to level 1 with no lives, so the next start builds a
								// new game.
								scoreMenu.insertScore(HighScoreMenu.playerName, score);
								scoreMenu.saveScores(1);
								player.lives = 0;
								score = 0;
								level = 1;
								mainMenu.labels[0] = properties.getProperty("START");
								playSound(0, -1);
								state = stateMenu;
								HighScoreMenu.needsRedraw = true;
							}

							if (state == stateLevelEnd)
							{
								playSound(1, 1);

								// Level 20 is the last: finishing it ends the game the same way
								// game over does.
								if (level == 20)
								{
									scoreMenu.insertScore(HighScoreMenu.playerName, score);
									scoreMenu.saveScores(1);
									player.lives = 0;
									score = 0;
									level = 1;
									mainMenu.labels[0] = properties.getProperty("START");
									playSound(0, -1);
									state = stateMenu;
									HighScoreMenu.needsRedraw = true;
								}
								else
								{
									level++;
									// Lives are saved around startLevel, so the count carries over
									// into the next level.
									int lives = player.lives;
									startLevel(level, score);
									player.lives = lives;
									state = stateLevelStart;
									timer = 15;
								}
							}
						}
					}

					// Particles, explosions, shots and rockets keep moving on every screen except
					// pause, so effects play out during banners.
					if (state != statePaused)
					{
						updateParticles();
						updateExplosions();
						// lastUsed is the highest slot that still held a shot when its check
						// began, and at the last slot shotCount shrinks to it. Example: with
						// shotCount 4 and shots[2] and shots[3] already empty, lastUsed is 2 and
						// shotCount becomes 2. When every slot is empty, lastUsed stays 0 and
						// shotCount is left as it was.
						int lastUsed = 0;

						for (int slot = 1; slot <= shotCount; slot++)
						{
							if (shots[slot - 1] != null)
							{
								if (shots[slot - 1].health <= 0)
								{
									shots[slot - 1] = null;
									continue;
								}

								lastUsed = slot;

								// Objects more than 26 px outside the screen are dropped.
								if (shots[slot - 1].x <= GameScreen.width + 26
										&& shots[slot - 1].x >= -26
										&& shots[slot - 1].y <= GameScreen.height + 26
										&& shots[slot - 1].y >= -26)
								{
									shots[slot - 1].update();
								}
								else
								{
									shots[slot - 1] = null;
								}
							}

							if (slot == shotCount && lastUsed != shotCount && lastUsed != 0)
							{
								shotCount = lastUsed;
							}
						}

						if (rockets != null)
						{
							for (int i = 0; i < rockets.length; i++)
							{
								if (rockets[i] != null)
								{
									if (rockets[i].health <= 0)
									{
										rockets[i] = null;
									}
									else if (rockets[i].x <= GameScreen.width + 26
											 && rockets[i].x >= -26
											 && rockets[i].y <= GameScreen.height + 26
											 && rockets[i].y >= -26)
									{
										rockets[i].update();

										// A null from findNearest means the rocket hit a shot, and
										// both already took damage there; the rocket is removed
										// whatever its health.
										if (findNearest(shots, rockets[i], i) == null)
										{
											rockets[i] = null;
										}
									}
									else
									{
										rockets[i] = null;
									}
								}
							}
						}
					}

					if (state == stateGame)
					{
						shotCounter++;

						if (player.move())
						{
							player.firstFrame = true;
						}

						for (int i = 0; i < rockets.length; i++)
						{
							// The hit test uses squared distance: a rocket reaches the player when
							// dx*dx+dy*dy is below its hitSize plus 240; a hitSize of 50 gives
							// 290, a radius of about 17 px.
							if (rockets[i] != null
									&& ((rockets[i].x - player.x) * (rockets[i].x - player.x))
									+ ((rockets[i].y - player.y) * (rockets[i].y - player.y)) < rockets[i].hitSize + 200 + 40)
							{
								playSound(5, 1);
								player.hit();
								rockets[i].drawIfVisible(null, null, rockets[i].width, rockets[i].height);
								// The first free explosion slot gets the centre and age 0; with
								// all ten busy, no explosion starts.
								int slot = 0;

								while (slot < explosions.length)
								{
									if (explosions[slot][2] != -1)
									{
										slot++;
										continue;
									}

									if (i + 1 > activeExplosions)
									{
										activeExplosions = i + 1;
									}

									explosions[slot][0] = player.x;
									explosions[slot][1] = player.y;
									explosions[slot][2] = 0;
									spawnEffect(rockets[i].x, rockets[i].y, slot, 3);
									break;
								}

								rockets[i] = null;
								score += 200;
							}
						}

						// Each live ufo moves, then is checked against enemies, shots, rockets and
						// the player in that order, and most hits end its turn or remove it;
						// survivors then steer, and type 4 ones fire.
						liveUfos = 0;

						for (int i = 0; i < ufos.length; i++)
						{
							if (ufos[i] != null)
							{
								int bestDistance = 60000;
								int otherDistance = 60000;
								int targetCount = 0;
								int[] target = new int[5];
								int[] nearestShot = new int[5];
								nearestShot[2] = 60000;
								int[] nearestRocket = new int[5];

								if (ufos[i].health <= 0)
								{
									ufos[i] = null;
								}
								else
								{
									if (ufos[i] != null)
									{
										liveUfos++;
										ufos[i].update();
									}

									// A null means the ufo collided with an enemy; a type 4 ufo
									// restarts its fire timer and stays while its health lasts.
									int[] nearest = findNearest(enemies, ufos[i], i);

									if (ufos[i] != null)
									{
										if (nearest == null && ufos[i] != null)
										{
											if (ufos[i].type != 4)
											{
												ufos[i] = null;
												continue;
											}

											ufos[i].fireTimer = 0;

											if (ufos[i].health <= 0)
											{
												ufos[i] = null;
												continue;
											}
										}

										// Shots are checked only when any exist; a hit always ends
										// this ufo's turn, removing it outright when hitSize is
										// 250 or less and otherwise only once its health is gone.
										if (ufos[i] != null && shotCount > 0)
										{
											int size = ufos[i].hitSize;

											if ((nearestShot = findNearest(shots, ufos[i], i)) == null)
											{
												playSound(4, 1);

												if (size <= 250)
												{
													ufos[i] = null;
													score += 200;
													continue;
												}

												if (ufos[i] != null && ufos[i].health <= 0)
												{
													ufos[i] = null;
													score += 200;
												}

												continue;
											}
										}

										// Type 4 ufos skip the rocket check, and their rocket
										// distance is set to 60000 so steering never picks a
										// rocket.
										if (ufos[i].type != 4)
										{
											nearestRocket = findNearest(rockets, ufos[i], i);

											if (ufos[i] == null)
											{
												continue;
											}

											if (nearestRocket == null)
											{
												playSound(5, 1);
												ufos[i] = null;
												score += 200;
												continue;
											}
										}
										else
										{
											nearestRocket[2] = 60000;
										}

										// Contact with the player uses hitSize plus 200 as the
										// squared radius; the ufo loses one health and the player
										// is hit.
										if (((ufos[i].x - player.x) * (ufos[i].x - player.x))
												+ ((ufos[i].y - player.y) * (ufos[i].y - player.y)) < ufos[i].hitSize + 200)
										{
											playSound(4, 1);
											player.hit();
											ufos[i].health--;
											ufos[i].drawIfVisible(null, null, ufos[i].width, ufos[i].height);
											int slot = 0;

											while (slot < explosions.length)
											{
												if (explosions[slot][2] != -1)
												{
													slot++;
													continue;
												}

												if (i + 1 > activeExplosions)
												{
													activeExplosions = i + 1;
												}

												explosions[slot][0] = ufos[i].x;
												explosions[slot][1] = ufos[i].y;
												explosions[slot][2] = 0;
												spawnEffect(ufos[i].x, ufos[i].y, slot, 3);
												break;
											}

											if (ufos[i].type != 4)
											{
												ufos[i] = null;
												score += 200;
												continue;
											}

											ufos[i].fireTimer = 0;

											if (ufos[i].health <= 0)
											{
												ufos[i] = null;
												// A type 4 ufo destroyed by ramming the player
												// scores 500.
												score += 500;
												continue;
											}
										}

										// steer towards the nearest moving object
										if (ufos[i].ticks >= 10)
										{
											// A type 4 ufo that survived an enemy collision has no
											// nearest data, so it skips steering and firing this
											// tick.
											if (nearest == null || nearestShot == null || nearestRocket == null)
											{
												continue;
											}

											// The closest of the nearest enemy, shot and rocket
											// wins; entry 2 is a squared distance, so 50000 is
											// about 224 px, and a target with zero velocity is
											// ignored.
											if (nearestShot[2] < nearest[2])
											{
												nearest = nearestShot;
											}

											if (nearestRocket[2] < nearest[2])
											{
												nearest = nearestRocket;
											}

											ufos[i].drawIfVisible(null, null, ufos[i].width, ufos[i].height);

											if (nearest[2] < 50000 && (nearest[3] != 0 || nearest[4] != 0))
											{
												ufos[i].setVelocityFrom(nearest);
											}

											ufos[i].ticks = 0;
										}

										ufos[i].fireTimer++;

										// Only big ufos (type 4) fire; on failure fireTimer stays at
										// fireDelay so it retries next tick.
										if (ufos[i].fireTimer >= ufos[i].fireDelay && ufos[i].type == 4)
										{
											int deltaX = player.x - ufos[i].x;
											int deltaY = player.y - ufos[i].y;

											if (fireRocket(i, ufos[i].x, ufos[i].y, deltaX, deltaY))
											{
												playSound(3, 1);
												ufos[i].fireTimer = 0;
											}
											else
											{
												ufos[i].fireTimer = ufos[i].fireDelay;
											}
										}
									}
								}
							}
						}

						// Each live enemy moves, its sprite name is rebuilt from its animation
						// frame, and it is checked against shots, then rockets, then the player.
						liveEnemies = 0;

						for (int i = 0; i < enemies.length; i++)
						{
							if (enemies[i] != null)
							{
								if (enemies[i].health <= 0)
								{
									enemies[i] = null;
								}
								else
								{
									liveEnemies++;
									enemies[i].update();
									// The first three characters of the name are kept. Type 5
									// replaces the fourth character with frame % 4 and keeps the
									// rest, so frame 6 puts a 2 there; other types end in the full
									// frame number.
									String prefix = enemies[i].spriteName.substring(0, 3);
									String name;

									if (enemies[i].type == 5)
									{
										String suffix =
											enemies[i].spriteName.substring(4, enemies[i].spriteName.length());
										name = prefix + (enemies[i].frame % 4) + suffix;
									}
									else
									{
										name = prefix + enemies[i].frame;
									}

									enemies[i].spriteName = name;

									// A shot or rocket hit scores 200 and ends the turn; only
									// enemies with hitSize under 250 are removed here, since
									// larger ones already split or lost health inside findNearest.
									if (enemies[i] != null && shotCount > 0)
									{
										int size = enemies[i].hitSize;

										if (findNearest(shots, enemies[i], i) == null)
										{
											if (size < 250)
											{
												enemies[i] = null;
											}

											score += 200;
											continue;
										}
									}

									if (enemies[i] != null)
									{
										int size = enemies[i].hitSize;

										if (findNearest(rockets, enemies[i], i) == null)
										{
											if (size < 250)
											{
												enemies[i] = null;
											}

											score += 200;
											continue;
										}
									}

									// The player test adds 40 to the squared distance, so an enemy
									// must get dx*dx+dy*dy below hitSize minus 40 to touch the
									// player.
									if ((((enemies[i].x - player.x) * (enemies[i].x - player.x))
											+ (((enemies[i].y - player.y) * (enemies[i].y - player.y)) + 40)) < enemies[i].hitSize)
									{
										playSound(4, 1);
										player.hit();
										enemies[i].drawIfVisible(null, null, enemies[i].width, enemies[i].height);
										int slot = 0;

										while (slot < explosions.length)
										{
											if (explosions[slot][2] != -1)
											{
												slot++;
												continue;
											}

											if (i + 1 > activeExplosions)
											{
												activeExplosions = i + 1;
											}

											explosions[slot][0] = enemies[i].x;
											explosions[slot][1] = enemies[i].y;
											explosions[slot][2] = 0;
											spawnEffect(enemies[i].x, enemies[i].y, slot, 3);
											break;
										}

										// An enemy with hitSize 350 splits instead of vanishing;
										// with the 100 that splitEnemy adds, it also scores 200.
										if (enemies[i].hitSize == 350)
										{
											score += 100;
											splitEnemy(enemies[i].x, enemies[i].y, i);
										}
										else
										{
											score += 200;
											enemies[i] = null;
										}
									}
								}
							}
						}

						// Checked in this order, so game over wins when the last enemy and the
						// last life go in the same tick.
						if (liveEnemies + liveUfos == 0)
						{
							timer = 15;
							state = stateLevelEnd;
						}

						if (player.lives == 0)
						{
							timer = 15;
							state = stateGameOver;
							HighScoreMenu.needsRedraw = true;
						}
					}

					lastTick = System.currentTimeMillis();

					if (state == stateGame)
					{
						if (KeyState.prevPressed)
						{
							player.prevFrame();
							player.firstFrame = true;
							lastTick = System.currentTimeMillis();
						}

						if (KeyState.nextPressed)
						{
							player.nextFrame();
							player.firstFrame = true;
							lastTick = System.currentTimeMillis();
						}

						// Firing needs more than 3 ticks since the last shot and costs 30 points;
						// the sprite name joins the ship's frame and facing, using "br" sprites on
						// small graphics.
						if (KeyState.bombPressed)
						{
							if (shotCounter > 3)
							{
								int[] step = player.getStep();
								String spriteName = "bb" + player.frame + player.facing;

								if (GameScreen.smallGraphics)
								{
									spriteName = "br" + player.frame + player.facing;
								}

								Enemy shot = new Enemy(player.x, player.y, step[0], step[1], 4, 50, 50, spriteName, 0);

								// The first empty slot below shotCount, or one parked at x = -26,
								// is reused; if all are busy the shot is appended while room is
								// left, and with all seven in use nothing is placed, although the
								// cooldown still restarts.
								if (shotCount != 0)
								{
									int i = 0;

									while (i < shotCount)
									{
										if (shots[i] != null && shots[i].x != -26)
										{
											if (i + 1 == shotCount && shotCount < shots.length)
											{
												shots[shotCount] = shot;
												score -= 30;
												++shotCount;
												break;
											}

											i++;
										}
										else
										{
											playSound(2, 1);
											shots[i] = shot;
											score -= 30;
											break;
										}
									}
								}
								else
								{
									playSound(2, 1);
									shots[shotCount] = shot;
									score -= 30;
									++shotCount;
								}

								player.firstFrame = true;
								shotCounter = 0;
							}

							lastTick = System.currentTimeMillis();
						}

						if (KeyState.refreshPressed)
						{
							player.firstFrame = true;
							lastTick = System.currentTimeMillis();
						}

						if (KeyState.accelPressed)
						{
							player.accelerate();
							player.firstFrame = true;
							lastTick = System.currentTimeMillis();
						}

						// The menu key leaves play; item 0 reads CONTINUE while lives remain, so
						// selecting it resumes this level.
						if (KeyState.menuPressed)
						{
							KeyState.menuPressed = false;

							if (player == null || player.lives == 0)
							{
								mainMenu.labels[0] = properties.getProperty("START");
							}
							else
							{
								mainMenu.labels[0] = properties.getProperty("CONTINUE");
							}

							playSound(0, -1);
							state = stateMenu;
							HighScoreMenu.needsRedraw = true;
							lastTick = System.currentTimeMillis();
						}

						if (KeyState.pausePressed)
						{
							KeyState.pausePressed = false;
							state = statePaused;
							lastTick = System.currentTimeMillis();
						}
					}
					else if (KeyState.pausePressed || KeyState.bombPressed)
					{
						if (state == statePaused)
						{
							KeyState.bombPressed = false;
							KeyState.pausePressed = false;
							state = stateGame;
							lastTick = System.currentTimeMillis();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("ERROR: Process() - " + e);
		}
	}

	/**
	 * Scans others for the entry closest to that and returns {x, y, squared distance, dx, dy} for
	 * it, with distance 60000 when nothing is closer. Entries with x or y below -25 are ignored.
	 * On the first overlap, both objects take damage, an explosion starts at that's position and
	 * null is returned at once, so callers read null as a collision; a null that also returns
	 * null.
	 */
	private int[] findNearest(Enemy[] others, Enemy that, int thatIdx)
	{
		if (that == null)
		{
			return null;
		}

		int best = 60000;
		int[] nearest = new int[5];
		nearest[2] = best;

		for (int i = 0; i < others.length; i++)
		{
			if (others[i] != null && others[i].x >= -25 && others[i].y >= -25)
			{
				int distance = (others[i].x - that.x) * (others[i].x - that.x)
					+ (others[i].y - that.y) * (others[i].y - that.y);

				if (distance < best)
				{
					best = distance;
					nearest[0] = others[i].x;
					nearest[1] = others[i].y;
					nearest[3] = others[i].dx;
					nearest[4] = others[i].dy;
					nearest[2] = best;
				}

				// hitSize is compared straight against a squared distance, so reach is a squared
				// radius budget. A pair with reach 700 or more never collides here.
				int reach = others[i].hitSize + that.hitSize;

				if (that.type == 4)
				{
					reach += 50;
				}

				// collision: both objects take damage and null is returned
				if (distance <= reach && reach < 700)
				{
					that.drawIfVisible(null, null, others[i].width, others[i].height);

					// An object with hitSize 230 or more and an odd type splits through splitEnemy
					// instead of losing health.
					if (that.hitSize >= 230 && that.type % 2 != 0)
						splitEnemy(that.x, that.y, thatIdx);
					else
					{
						that.health--;
					}

					others[i].drawIfVisible(null, null, others[i].width, others[i].height);
					int slot = 0;

					while (slot < explosions.length)
					{
						if (explosions[slot][2] != -1)
						{
							slot++;
							continue;
						}

						if (i + 1 > activeExplosions)
						{
							activeExplosions = i + 1;
						}

						explosions[slot][0] = that.x;
						explosions[slot][1] = that.y;
						explosions[slot][2] = 0;
						spawnEffect(that.x, that.y, slot, 3);
						break;
					}

					if (others[i].hitSize >= 230 && others[i].type % 2 != 0)
						splitEnemy(others[i].x, others[i].y, i);
					else
					{
						others[i].health--;
					}

					// Only the other object is removed here; that stays in its array for the
					// caller to clear.
					if (others[i].health <= 0)
					{
						others[i] = null;
					}

					return null;
				}
			}
		}

		nearest[2] = best;
		return nearest;
	}

	/**
	 * Replaces the enemy at enemyIndex with a smaller piece at its position, puts further pieces
	 * into free slots of enemies and adds 100 points. A size 2 split gives two pieces; a size 3
	 * split of a larger enemy gives three, one of them from the middle loop.
	 */
	private void splitEnemy(int centerX, int centerY, int enemyIndex)
	{
		if (enemies[enemyIndex] == null)
		{
			return;
		}

		score += 100;
		int originX = enemies[enemyIndex].x;
		int originY = enemies[enemyIndex].y;
		Random random = new Random();
		int variant = Math.abs(random.nextInt() % 2) + 1;
		int lastPiece = -1;
		int pieces = 0;
		int size;

		// A medium enemy (hitSize 250) always yields the smallest size and counts one extra piece,
		// so the middle loop adds at most none.
		if (enemies[enemyIndex].hitSize == 250)
		{
			size = 3;
			pieces++;
		}
		else if (random.nextInt() % 3 != 0)
		{
			size = 2;
		}
		else
		{
			size = 3;
		}

		// A piece on a screen edge with zero velocity on that axis gets -2, so it moves off the
		// edge.
		enemies[enemyIndex] =
			new Enemy(originX, originY, -100, (random.nextInt() % 4) + 2, 2, size, variant, null, -1);

		if ((enemies[enemyIndex].x <= 0 || enemies[enemyIndex].x >= GameScreen.width)
				&& enemies[enemyIndex].dx == 0)
		{
			enemies[enemyIndex].dx = -2;
		}

		if ((enemies[enemyIndex].y <= 0 || enemies[enemyIndex].y >= GameScreen.height)
				&& enemies[enemyIndex].dy == 0)
		{
			enemies[enemyIndex].dy = -2;
		}

		int totalDx = enemies[enemyIndex].dx;
		int totalDy = enemies[enemyIndex].dy;
		pieces++;

		if (size != 2)
		{
			for (int i = 0; i < enemies.length; i++)
			{
				if (enemies[i] == null)
				{
					if (pieces >= 2)
					{
						break;
					}

					pieces++;
					int pieceVariant = Math.abs(random.nextInt() % 2) + 1;
					enemies[i] =
						new Enemy(originX, originY, -100, random.nextInt() % 4, 2, size, pieceVariant, null, -1);

					if ((enemies[i].x <= 0 || enemies[i].x >= GameScreen.width)
							&& enemies[i].dx == 0)
					{
						enemies[i].dx = -2;
					}

					if ((enemies[i].y <= 0 || enemies[i].y >= GameScreen.height)
							&& enemies[i].dy == 0)
					{
						enemies[i].dy = -2;
					}

					// A piece whose dy matches the first piece has dy flipped, so the two separate
					// vertically.
					if (enemies[i].dy == enemies[enemyIndex].dy)
					{
						enemies[i].dy = -enemies[i].dy;
					}

					// liveEnemies grows with each piece, so the level cannot end in the tick that
					// created them.
					liveEnemies++;
					totalDx += enemies[i].dx;
					totalDy += enemies[i].dy;
				}
			}
		}

		// the last piece flies against the sum of the others
		for (int i = 0; i < enemies.length; i++)
		{
			if (enemies[i] == null)
			{
				int pieceVariant = Math.abs(random.nextInt() % 2) + 1;
				// The last piece's velocity is the negated sum: if the first piece has dx 3 and
				// the middle piece dx 1, the last gets -4. With no free slot, it is not created.
				enemies[i] =
					new Enemy(originX, originY, -totalDx, -totalDy, 2, size, pieceVariant, null, -1);
				liveEnemies++;
				break;
			}
		}
	}

	/**
	 * Draws one slot's effects: the shock wave as four quarter sprites around its centre, then
	 * debris and trail particles, then sparks. It returns at once when drawEverything is false or
	 * no slot is active.
	 */
	private void drawExplosion(int index, boolean drawEverything)
	{
		if (!drawEverything)
		{
			return;
		}

		if (activeExplosions == 0)
		{
			return;
		}

		int base = index * 30;

		// In the shock wave counter, counter % 3 is the shape chosen at spawn and counter / 3 is
		// the growth stage 0 to 6, shown as suffix _1 to _7; counter 8 draws "wave2_3". Small
		// graphics use "wave1_" with counter % 4 instead.
		if (effects[base][4] > -1 && effects[base][4] / 3 < 7)
		{
			String waveName = "wave" + (effects[base][4] % 3) + "_" + (effects[base][4] / 3 + 1);

			if (GameScreen.smallGraphics)
			{
				waveName = "wave1_" + (effects[base][4] % 4);
			}

			SpriteFrame wave = SpriteSheet.loadFrame(waveName);

			// Each quarter is drawn only when it overlaps the screen: the base frame above left of
			// the centre, "_up" below left, "_dn" above right and "_lv" below right.
			if (effects[base][0] > 0 && effects[base][0] - wave.width < GameScreen.width
					&& effects[base][1] + wave.height > 0
					&& effects[base][1] < GameScreen.height)
			{
				SpriteSheet.drawFrame(effects[base][0] - wave.width, effects[base][1],
						SpriteSheet.loadFrame(waveName + "_up"));
			}

			if (effects[base][0] > 0 && effects[base][0] - wave.width < GameScreen.width
					&& effects[base][1] > 0
					&& effects[base][1] - wave.height < GameScreen.height)
			{
				SpriteSheet.drawFrame(effects[base][0] - wave.width, effects[base][1] - wave.height, wave);
			}

			if (effects[base][0] + wave.width > 0 && effects[base][0] < GameScreen.width
					&& effects[base][1] > 0
					&& effects[base][1] - wave.height < GameScreen.height)
			{
				SpriteSheet.drawFrame(effects[base][0], effects[base][1] - wave.height,
						SpriteSheet.loadFrame(waveName + "_dn"));
			}

			if (effects[base][0] + wave.width > 0 && effects[base][0] < GameScreen.width
					&& effects[base][1] + wave.height > 0
					&& effects[base][1] < GameScreen.height)
			{
				SpriteSheet.drawFrame(effects[base][0], effects[base][1],
						SpriteSheet.loadFrame(waveName + "_lv"));
			}
		}

		for (int i = base + 5; i < base + 30; i++)
		{
			if (effects[i][4] > -1)
			{
				// Debris rows 5 to 9 use "bp0"; trail rows use "bp" plus their age, 1 to 4, and
				// every particle is centred on its position.
				SpriteFrame frame = SpriteSheet.loadFrame(i < base + 10 ? "bp0" : "bp" + effects[i][4]);

				if (frame != null)
				{
					int left = effects[i][0] - (frame.width >> 1);
					int top = effects[i][1] - (frame.height >> 1);

					if (left < GameScreen.width && left + frame.width > 0
							&& top < GameScreen.height
							&& top + frame.height > 0)
					{
						SpriteSheet.drawFrame(left, top, frame);
					}
				}
			}
		}

		// Sparks draw frames "p1" up to "p13", or only up to "p7" on small graphics; the spark
		// lives 13 ticks either way.
		int frameLimit = GameScreen.smallGraphics ? 7 : 13;

		for (int i = base + 1; i < base + 5; i++)
		{
			if (effects[i][4] > -1 && effects[i][4] < frameLimit)
			{
				SpriteFrame frame = SpriteSheet.loadFrame("p" + (effects[i][4] + 1));

				if (frame != null)
				{
					int left = effects[i][0] - (frame.width >> 1);
					int top = effects[i][1] - (frame.height >> 1);

					if (left < GameScreen.width && left + frame.width > 0
							&& top < GameScreen.height
							&& top + frame.height > 0)
					{
						SpriteSheet.drawFrame(left, top, frame);
					}
				}
			}
		}
	}

	/**
	 * Advances every effect row of the active slots by one tick; effectIndex is the row's place
	 * within its slot's 30-row block. When a row ends, its counter becomes -1 and its slot's
	 * pending count in explosions[][3] drops by one.
	 */
	private void updateParticles()
	{
		int numEffects = activeExplosions * 30;
		int effectIndex = 0;
		int id = 0;

		while (id < numEffects)
		{
			if (effects[id][4] != -1)
			{
				if (effectIndex > 0 && effectIndex < 10)
				{
					// Sparks move by their velocity, then lose a third of it through integer
					// division, so dx 6 goes to 4, 2, 1, 0; they end after 13 ticks.
					if (effectIndex < 5)
					{
						effects[id][0] += effects[id][2];
						effects[id][1] += effects[id][3];
						effects[id][2] *= 2;
						effects[id][2] /= 3;
						effects[id][3] = effects[id][3] << 1;
						effects[id][3] /= 3;
						effects[id][4]++;

						if (effects[id][4] >= 13)
						{
							effects[id][4] = -1;
							explosions[id / 30][3]--;
						}
					}
					else if (effectIndex < 10)
					{
						// debris leaves a trail particle behind
						int offset = 10 + (effectIndex - 5) * 4 + effects[id][4] % 4;
						// Each debris piece cycles through four trail rows chosen by counter % 4:
						// debris row 7 with counter 6 writes row 10 + 8 + 2 = 20 of its block,
						// starting that trail at age 1.
						int particleId = id / 30 * 30 + offset;
						effects[particleId][0] = effects[id][0];
						effects[particleId][1] = effects[id][1];
						effects[particleId][2] = 0;
						effects[particleId][3] = 0;
						effects[particleId][4] = 1;
						effects[id][0] += effects[id][2];
						effects[id][1] += effects[id][3];
						// Debris keeps four fifths of its speed each tick, so 13 decays through
						// 10, 8, 6, 4, 3, 2, 1 to 0; it ends once both components reach zero.
						effects[id][2] *= 4;
						effects[id][2] /= 5;
						effects[id][3] = effects[id][3] << 2;
						effects[id][3] /= 5;
						effects[id][4]++;

						if (effects[id][2] == 0 && effects[id][3] == 0)
						{
							effects[id][4] = -1;
							explosions[id / 30][3]--;
						}
					}
				}
				else
				{
					if (effectIndex == 0)
					{
						// The shock wave steps by 3 so that counter % 3 keeps its shape, and it
						// ends after its seventh stage, when counter / 3 passes 6.
						effects[id][4] += 3;

						if (effects[id][4] / 3 > 6)
						{
							effects[id][4] = -1;
							explosions[id / 30][3]--;
						}
					}

					if (effectIndex >= 10)
					{
						// Trail particles live four ticks, from age 1 until their age passes 4.
						effects[id][4]++;

						if (effects[id][4] > 4)
						{
							effects[id][4] = -1;
							explosions[id / 30][3]--;
						}
					}
				}
			}

			effectIndex++;
			id++;

			if (effectIndex >= 30)
			{
				effectIndex = 0;
			}
		}
	}

	/**
	 * Runs each busy slot's schedule by age: sparks at age 0, debris at age 2 and a shock wave at
	 * age 4, each adding to the pending count. After age 13 with nothing pending, the slot's 30
	 * rows are recounted; any still alive become the new pending count, and otherwise the slot is
	 * freed. activeExplosions is then set to the highest busy slot plus one.
	 */
	private void updateExplosions()
	{
		int highest = -1;

		for (int i = 0; i < 10; i++)
		{
			if (explosions[i][2] != -1)
			{
				if (i > highest)
				{
					highest = i;
				}

				if (explosions[i][2] == 0)
				{
					spawnEffect(explosions[i][0], explosions[i][1], i, 3);
					explosions[i][3] += 4;
				}

				if (explosions[i][2] == 2)
				{
					// Pending is set to 5 here, replacing the spark count; the recount after age
					// 13 still catches any spark rows that are alive.
					explosions[i][3] = 0;
					spawnEffect(explosions[i][0], explosions[i][1], i, 4);
					explosions[i][3] += 5;
				}

				if (explosions[i][2] == 4)
				{
					// Shape 0, 1 or 2 chooses which shock wave sprite set drawExplosion uses.
					int kind = Math.abs(new Random().nextInt() % 3);
					spawnEffect(explosions[i][0], explosions[i][1], i, kind);
					explosions[i][3]++;
				}

				explosions[i][2]++;

				if (explosions[i][3] <= 0 && explosions[i][2] > 13)
				{
					int alive = 0;

					for (int e = i * 30; e < i * 30 + 30; e++)
					{
						if (effects[e][4] != -1)
						{
							alive++;
						}
					}

					if (alive > 0)
						explosions[i][3] = alive;
					else
					{
						drawExplosion(i, false);
						explosions[i][2] = -1;
					}
				}
			}
		}

		activeExplosions = highest + 1;

		if (highest == -1)
		{
			activeExplosions = 0;
		}
	}

	/**
	 * Starts one group of rows in a slot's block: shapes 0 to 2 set the shock wave row, shape 3
	 * four sparks and shape 4 five debris pieces; any other shape does nothing. startEffectIndex
	 * arrives as the slot number and is turned into the block's first row.
	 */
	private void spawnEffect(int originX, int originY, int startEffectIndex, int shapeType)
	{
		Random random = new Random();
		startEffectIndex *= 30;

		// Shapes 0 to 2 (updateExplosions' random pick) set only the shock wave row; the value
		// stored is its starting counter.
		if (shapeType < 3)
		{
			effects[startEffectIndex][0] = originX;
			effects[startEffectIndex][1] = originY;
			effects[startEffectIndex][2] = 0;
			effects[startEffectIndex][3] = 0;
			effects[startEffectIndex][4] = shapeType;
		}
		else if (shapeType == 3)
		{
			// Sparks start within 4 px of the origin, with velocities from -6 to 6 and age 0.
			for (int id = 1; id < 5; id++)
			{
				effects[startEffectIndex + id][0] = originX + random.nextInt() % 5;
				effects[startEffectIndex + id][1] = originY + random.nextInt() % 5;
				effects[startEffectIndex + id][2] = random.nextInt() % 7;
				effects[startEffectIndex + id][3] = random.nextInt() % 7;
				effects[startEffectIndex + id][4] = 0;
			}
		}
		else if (shapeType == 4)
		{
			// Debris start on the origin with velocities from -13 to 13; their age starts at 4 and
			// only selects trail rows.
			for (int id = 5; id < 10; id++)
			{
				effects[startEffectIndex + id][0] = originX;
				effects[startEffectIndex + id][1] = originY;
				effects[startEffectIndex + id][2] = random.nextInt() % 14;
				effects[startEffectIndex + id][3] = random.nextInt() % 14;
				effects[startEffectIndex + id][4] = 4;
			}
		}
	}

	/**
	 * Aims a rocket from a ufo at the player offset (deltaX, deltaY) along a fixed set of
	 * directions: straight when one offset is within 1 px, otherwise one of three diagonal slopes.
	 * The rocket takes the first free slot, moving at twice the step, and the shooter's fireTimer
	 * restarts. Returns false when the angle fits no direction or no slot is free.
	 */
	private boolean fireRocket(int shooterIndex, int originX, int originY, int deltaX,
			int deltaY)
	{
		// slope ratios (times ten) matched to the diagonal rocket sprites
		int[] ratios = {4, 10, 24};
		int[] stepX = {2, 2, 3};
		int[] stepY = {3, 2, 2};
		String spriteName = null;
		int[] step = new int[2];
		int aimed = 0;

		// the target is within one pixel horizontally
		if (Math.abs(deltaX) <= 1)
		{
			step[0] = 0;
			aimed = 1;

			if (deltaY < 0)
			{
				spriteName = "rocket0";
				step[1] = -4;
			}
			else
			{
				spriteName = "rocket0_lv";
				step[1] = 4;
			}
		}

		// This test runs after the vertical one, so a target within 1 px on both axes gets a
		// horizontal rocket.
		if (Math.abs(deltaY) <= 1)
		{
			step[1] = 0;
			aimed = 1;

			if (deltaX > 0)
			{
				spriteName = "rocket0_dn";
				step[0] = 4;
			}
			else
			{
				spriteName = "rocket0_up";
				step[0] = -4;
			}
		}

		if (aimed != 0)
		{
			for (int i = 0; i < rockets.length; i++)
			{
				if (rockets[i] == null)
				{
					rockets[i] =
						new Enemy(originX, originY, step[0] << 1, step[1] << 1, 1,
									 50, 50, spriteName, 0);
					ufos[shooterIndex].fireTimer = 0;
					return true;
				}
			}

			return false;
		}

		// Here |deltaY| is at least 2, since smaller offsets returned above. The ratio must be
		// within 1 of 4, 10 or 24: deltaX 30 and deltaY 12 give 25, which matches 24 with step (3,
		// 2), while deltaX 20 and deltaY 12 give 16 and no rocket fires.
		int ratio = Math.abs(deltaX) * 10 / Math.abs(deltaY);
		int direction = 0;

		while (direction < 3)
		{
			if (ratio < ratios[direction] - 1 || ratio > ratios[direction] + 1)
			{
				direction++;
				continue;
			}

			step[0] = stepX[direction];
			step[1] = stepY[direction];

			// The signs of the offsets pick the sprite variant and flip the step: deltaX 20 and
			// deltaY -20 give ratio 10, "rocket2" and step (2, -2), doubled to (4, -4) at launch.
			if (deltaX * deltaY > 0)
			{
				spriteName = "rocket" + (3 - direction) + "_dn";
				aimed = 1;

				if (deltaX < 0)
				{
					spriteName = "rocket" + (3 - direction) + "_up";
					step[0] = -step[0];
					step[1] = -step[1];
				}
			}
			else
			{
				spriteName = "rocket" + (3 - direction);

				if (deltaX < 0)
				{
					spriteName = "rocket" + (direction + 1) + "_lv";
					step[0] = -step[0];
				}
				else if (deltaY < 0)
				{
					spriteName = "rocket" + (direction + 1);
					step[1] = -step[1];
				}

				aimed = 1;
			}

			break;
		}

		if (aimed != 0)
		{
			for (int i = 0; i < rockets.length; i++)
			{
				if (rockets[i] == null && spriteName != null)
				{
					rockets[i] =
						new Enemy(originX, originY, step[0] << 1, step[1] << 1, 1,
									 50, 50, spriteName, 0);
					ufos[shooterIndex].fireTimer = 0;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Draws the player, the active explosions, an optional centred message, then the life panel
	 * with the score and lives counters, so the panel lies on top.
	 */
	private void drawHud(String hudText, int color)
	{
		player.draw();

		for (int i = 0; i < activeExplosions; i++)
		{
			if (explosions[i][2] >= 0)
			{
				drawExplosion(i, true);
			}
		}

		if (hudText != null)
		{
			GameScreen.graphics.setColor(color);
			FontUtil.drawString(GameScreen.graphics, hudText, GameScreen.width >> 1,
												 GameScreen.height >> 1, Graphics.HCENTER | Graphics.BOTTOM);
		}

		SpriteSheet.drawFrame(0, difficultyOffset, panel);
		drawNumber("" + score, 50, 6);
		drawNumber("" + player.lives, 25, 6);
	}

	/**
	 * Draws text from the digit strip one character at a time, clipping to a single cell and
	 * shifting the strip left so that cell lands at x. Each character first moves x right by
	 * digitWidth + 1, so the first one appears one cell past the given x. With digitWidth 8, '3'
	 * uses offset 32. Any other character throws inside the loop and stops drawing, and the clip
	 * is restored in every case.
	 */
	private void drawNumber(String text, int x, int y)
	{
		try
		{
			for (int i = 0; i < text.length(); i++)
			{
				int offset;
				char digit = text.charAt(i);

				if (digit == '-')
				{
					offset = 0;
				}
				else
				{
					offset = digitOffsets[Integer.parseInt("" + digit)];
				}

				x += digitWidth + 1;
				GameScreen.graphics.setClip(x, y, digitWidth, digitImage.getHeight());
				GameScreen.graphics.drawImage(digitImage, x - offset, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		catch (Exception e)
		{
		}

		GameScreen.graphics.setClip(0, 0, GameScreen.width, GameScreen.height);
	}

	/**
	 * Tries name + ".jpg", then name + ".png", and returns null when both fail; initialize relies
	 * on that null to skip a splash.
	 */
	public static Image loadImage(String name)
	{
		Image image = null;

		try
		{
			image = Image.createImage(name + ".jpg");
		}
		catch (Exception e)
		{
			try
			{
				image = Image.createImage(name + ".png");
			}
			catch (Exception e2)
			{
			}
		}

		return image;
	}

	/**
	 * Reads record 1 of store "c": player name, bounds toggle and sound toggle, in the order
	 * saveSettings writes them. An empty store leaves the current values, and any read error is
	 * ignored.
	 */
	public static void loadSettings()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("c", true);

			if (store.getNumRecords() != 0)
			{
				byte[] record = store.getRecord(1);
				ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
				DataInputStream input = new DataInputStream(byteStream);
				HighScoreMenu.playerName = input.readUTF();
				boundsVisible = input.readBoolean();
				SoundManager.soundOn = input.readBoolean();
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Writes the same three values in the same order; the first save adds the record, which
	 * becomes record 1 in a new store, and later saves overwrite record 1.
	 */
	public static void saveSettings()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("c", true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(byteStream);
			output.writeUTF(HighScoreMenu.playerName);
			output.writeBoolean(boundsVisible);
			output.writeBoolean(SoundManager.soundOn);
			byte[] data = byteStream.toByteArray();
			output.close();

			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}

			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Swallows every exception from the sound manager, including a missing one, so sound never
	 * interrupts startup or a game tick.
	 */
	public static void playSound(int id, int loopCount)
	{
		try
		{
			soundManager.play(id, loopCount);
		}
		catch (Exception e)
		{
		}
	}
}
