import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

//----------------------------------------------------------
//  Class HighScoreMenu
//
//  Simple menu with support for these rendering styles:
//    - mode 1: Vertically aligned options with one selected
//    - mode 2: Options on the left (names) and values over
//              them on the right (highscores)
//    - mode 3: Options are graphic or string lines
//              that can be scrolled together
//    - mode 4: A single line of text
//    - mode 5: Entering the player name
//----------------------------------------------------------

public final class HighScoreMenu {

 public final static int MODE_NONE = 0;
 public final static int MODE_MENU = 1;
 public final static int MODE_SCORES = 2;
 public final static int MODE_HELP = 3;
 public final static int MODE_CONFIRM = 4;
 public final static int MODE_ENTER_NAME = 5;
 public static SpriteSheet owner;
 public int mode = MODE_NONE;

 // Current menu state
 public String[] labels;
 public int[] scores;

public static int menuOffsetX;
public static int menuTop;
public static int menuHeight;
public int padding;
public int selColor;
public int lineColor;
public int itemColor;
public int itemTextColor;
public int selected; // selected menu option index
public int lineHeight;
public int scrollOffset;
public int visibleCount;
public boolean confirmed;	// Return yes for confirmations
public boolean finished;	// For exiting score previews

public static Command command;
public static String playerName = "ANONYMUS";
public static final String TAG = "zQ";
public static boolean flag;

// Shared images
public static Image bkg;
public static Image arrowUpImage;
public static Image arrowDownImage;
public static Image elemLeftImage;
public static Image elemRightImage;

// Key sequence that turns the cheat on or off
public static int[] cheatCode = {Canvas.KEY_NUM1, Canvas.KEY_NUM8, Canvas.KEY_NUM6, Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM9};
public static int cheatIndex = 0;
public static String cheatOnText;
public static String cheatOffText;

// Characters available for the player name
public static String nameCharset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:;-!?";

// Create a score menu 
public HighScoreMenu()
{
  // Load shared images once
  if(bkg == null)
  {
   bkg = UfoGame.loadImage("/me");
   arrowUpImage = UfoGame.loadImage("/arrowUp");
   arrowDownImage = UfoGame.loadImage("/arrowDown");
   elemLeftImage = UfoGame.loadImage("/meElemL");
   elemRightImage = UfoGame.loadImage("/meElemR");
  }
  
  selColor = 0xFF0808;
  menuTop = GameScreen.height >> 1;
  menuHeight = GameScreen.height >> 1;
  padding = 4;
  selected = scrollOffset = 0;
  lineColor=0x000000;
  itemTextColor=0x000000;
  itemColor=0xFFFFFF;
 this.lineHeight=FontUtil.getHeight();
}

// Clean the background and draw the menu backdrop image
public static void drawBackground(Graphics g)
{
  // Clean background
  g.setColor(0);
  g.fillRect(0, 0, GameScreen.width, GameScreen.height);

  // Render background
  try
  {
   g.drawImage(HighScoreMenu.bkg, 0, 0, Graphics.LEFT | Graphics.TOP);
  }
  catch(Exception e2)
  {    
  }
}

// Sets the menu labels and the horizontal offset from the widest one
public final void setLabels(String[] menuLabels)
{
  labels = menuLabels;
  
  // Find the widest label
  int maxWidth = FontUtil.stringWidth(labels[0]);
  for(int i=1;i<labels.length;i++){
       int width = FontUtil.stringWidth(labels[i]);
      if (width>maxWidth)
        maxWidth=width;
  }
  // Leaves room for the widest label plus four arrow-image widths. Labels must be non-empty, since
  // labels[0] is read.
  menuOffsetX = GameScreen.width - (maxWidth + elemLeftImage.getWidth()*4);
}

// Set the labels with their values
public void setItems(String[] items, int[] values)
{
  labels = items;
  scores = values;
}

// Inserts a score before the first lower one, dropping the last entry
public void insertScore(String name, int score)
{
 // Scores are kept in descending order. A score no higher than every entry is not inserted, and
 // the last entry is shifted out.
 for(int i=0; i<labels.length; i++)
 {
  if(scores[i] < score)
  {
   // Copies one fewer element than the tail so the array length stays fixed. Because of this, the
   // last entry is lost.
   System.arraycopy(labels, i, labels, i+1, labels.length-i-1);
   System.arraycopy(scores, i, scores, i+1, scores.length-i-1);

   // Set name and score
   labels[i] = name;
   scores[i] = score;
   break;
  }
 }
}

// Renders the menu for the current mode when a redraw is needed
public static boolean needsRedraw = true;	 
public void paint()
{
	if(needsRedraw == false)
	return;
	// The flag is cleared before drawing, so an exception below still leaves the frame marked as
	// drawn.
	needsRedraw = false;

	 try
	 {	  
	  if(mode != MODE_HELP)
	  {
		// Calculate the available menu elements to show
        visibleCount = (menuHeight - (padding<<1)) / lineHeight;
		 // Adjustment for small screens
         if(GameScreen.height - (menuTop + visibleCount*lineHeight) <  (arrowDownImage.getHeight()<<1))
         {
          visibleCount--;
		 }
	   }
 
	   if(mode == MODE_MENU || mode == MODE_SCORES)
	   {
	   HighScoreMenu.drawBackground(GameScreen.graphics);
	    int top = menuTop + padding;
 	    if(labels == null)
		{
		 // Empty
		}
		else
		{
 		 int index = scrollOffset;
	     int y = top;
 
	     // The score column sits seven digit-widths from the right edge; the widest name is then
	     // subtracted to start the names.
	     int rightX = GameScreen.width - FontUtil.stringWidth("0000000");
         if(mode == MODE_SCORES)
	     {
       	  int maxWidth=0;
       	  for(int i = 0; i<labels.length; i++)
		  {
		   int width = FontUtil.stringWidth(labels[i]);
		   if (maxWidth<width)
            maxWidth=width;
	      }
	   	  rightX -= maxWidth;
	   	  // On a narrow screen the name column is pinned 5 px from the left.
	   	  if(rightX < 0)
		  rightX = 5;
		}
	   
		while((index < scrollOffset + visibleCount) && (index < labels.length))
		{
		if(mode == MODE_MENU)
		{
        // Labels are centred between the screen centre and menuOffsetX; anchor 17 is HCENTER|TOP.
        FontUtil.drawString(GameScreen.graphics,labels[index], (GameScreen.width>>1)+(menuOffsetX>>1), y, Graphics.HCENTER | Graphics.TOP);
		
		if(index == selected)
		{
         GameScreen.graphics.drawImage(HighScoreMenu.elemLeftImage, (GameScreen.width>>1)+(menuOffsetX>>1)-(FontUtil.stringWidth(labels[index])>>1)-HighScoreMenu.elemLeftImage.getWidth(), y, Graphics.HCENTER | Graphics.TOP);
		 GameScreen.graphics.drawImage(HighScoreMenu.elemRightImage,    (GameScreen.width>>1)+(menuOffsetX>>1)+(FontUtil.stringWidth(labels[index])>>1)+HighScoreMenu.elemLeftImage.getWidth(), y, Graphics.HCENTER | Graphics.TOP);
        }
		}
		else if(mode == MODE_SCORES)
        {
		 FontUtil.drawString(GameScreen.graphics,labels[index], rightX, y, Graphics.LEFT | Graphics.TOP);
         FontUtil.drawString(GameScreen.graphics,"" + scores[index], GameScreen.width-5,    y, Graphics.RIGHT | Graphics.TOP); 
		}
	 	 index++;
	 	 y+=lineHeight;
		}

       // Pointers to signalize more options exist
       if(mode == MODE_MENU)
       {
        if(scrollOffset != 0)
        {
         GameScreen.graphics.drawImage(HighScoreMenu.arrowUpImage, (GameScreen.width>>1)+(menuOffsetX>>1), menuTop, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if(scrollOffset + visibleCount < labels.length)
        {
         GameScreen.graphics.drawImage(HighScoreMenu.arrowDownImage, (GameScreen.width>>1)+(menuOffsetX>>1), y+3, Graphics.HCENTER | Graphics.TOP);
        }
       }	
	  }
    }
    else if(mode == MODE_HELP)
    {
      paintHelp();
    }
	else if(mode == MODE_CONFIRM)
	{
	 HighScoreMenu.drawBackground(GameScreen.graphics);
     FontUtil.drawString(GameScreen.graphics, UfoGame.cheatOn?cheatOnText:cheatOffText,
     		GameScreen.width >> 1, menuTop + padding + 4,
     		Graphics.HCENTER | Graphics.TOP); 
    }
	else if(mode == MODE_ENTER_NAME)
	{
	 HighScoreMenu.drawBackground(GameScreen.graphics);

	 // Title
	 int y = menuTop;
	 GameScreen.graphics.setColor(selColor);
     FontUtil.drawString(GameScreen.graphics, UfoGame.properties.getProperty("ENTER_NAME"), GameScreen.width >> 1, y, Graphics.HCENTER | Graphics.TOP);
	 y += (lineHeight+4);
	  
	 // Name so far
     int nameWidth = FontUtil.stringWidth("WWWWWWWWWW")+10;
	 GameScreen.graphics.setColor(0x90788A);
     GameScreen.graphics.fillRoundRect((GameScreen.width - nameWidth) >> 1, y-2, nameWidth, lineHeight+4, 8, 8);
	 GameScreen.graphics.setColor(selColor);
     FontUtil.drawString(GameScreen.graphics, playerName, GameScreen.width >> 1, y, Graphics.HCENTER | Graphics.TOP);
	 y += (lineHeight+4);

	 // Instructions
     FontUtil.drawString(GameScreen.graphics, UfoGame.properties.getProperty("USE_ARROWS"), GameScreen.width >> 1, y, Graphics.HCENTER | Graphics.TOP);
    }
   }catch(Exception e){}
  }

// Handles key input for the current mode
  public void handleInput()
  {
  	if(mode == MODE_MENU)
	{
	 if(KeyState.lastKey != 0)
	 {
   	  // A mismatched key resets the sequence to its start, so the six keys must come in a row.
   	  if(HighScoreMenu.cheatCode[HighScoreMenu.cheatIndex] == KeyState.lastKey)
	  {
	   KeyState.lastKey = 0;
	   HighScoreMenu.cheatIndex++;
	   if(HighScoreMenu.cheatIndex == HighScoreMenu.cheatCode.length)
	   {
		HighScoreMenu.cheatIndex = 0;
		// A full match toggles the cheat; confirm mode shows its new state.
		UfoGame.cheatOn = !UfoGame.cheatOn;
	    HighScoreMenu.needsRedraw = true;
		mode = MODE_CONFIRM;
		return;
	   }
	  }
	  else
	  {
	   HighScoreMenu.cheatIndex = 0;
	  }
     }
    }
    else if(mode == MODE_CONFIRM)
	{
	 if(KeyState.fire || KeyState.select)
	 {
	  KeyState.fire = false;
	  KeyState.select = false;
	  HighScoreMenu.needsRedraw = true;
	  mode = MODE_MENU;
	 }
	 return;
	}
    else if(mode == MODE_ENTER_NAME)
	{
     if(KeyState.up)
	 {
	  needsRedraw = true;
	  KeyState.up = false;
      // Up and down cycle the last character through nameCharset and wrap at both ends.
      selected++;
      if(selected > HighScoreMenu.nameCharset.length() - 1)
       selected = 0;
       if(playerName.length()>0)
        playerName = playerName.substring(0, playerName.length() - 1)+ 
        			 HighScoreMenu.nameCharset.charAt(selected);
       else
        playerName = ""  +
						 HighScoreMenu.nameCharset.charAt(selected);
	 }
     else if(KeyState.down)
	 {
	  needsRedraw = true;
	  KeyState.down = false;
	  selected--;
	  if(selected < 0)
	   selected = HighScoreMenu.nameCharset.length() - 1;
	  if(playerName.length()>0)
       playerName = playerName.substring(0, playerName.length() - 1)+ 
       								HighScoreMenu.nameCharset.charAt(selected);
      else
       playerName = "" 	+
						 HighScoreMenu.nameCharset.charAt(selected);
	 }
     else if(KeyState.right)
	 {
	  // New characters are added only while the name is under 9 characters, so a name holds at
	  // most 9.
	  if(playerName.length() < 9)
	  {
	   needsRedraw = true;
	   KeyState.right = false;
	   selected = 0;
	   playerName += HighScoreMenu.nameCharset.charAt(0);
	  }
	 }
     else if(KeyState.left)
	 {
	  needsRedraw = true;
	  KeyState.left = false;
	  // The name never drops below one character; deleting the last one resets it to the first
	  // charset letter.
	  if(playerName.length() == 1) 
	  {
	   selected = 0;
       playerName = ""	+
						 HighScoreMenu.nameCharset.charAt(0);
      }
      else
      {
       playerName = playerName.substring(0, playerName.length() - 1);
	   // Puts the cursor back on the now-last character; a character outside the charset maps to
	   // index 0.
	   selected = HighScoreMenu.nameCharset.indexOf(playerName.charAt(playerName.length()-1));
		 if(selected == -1)
		  selected = 0;
      }
     }
     else if(KeyState.fire || KeyState.select)
	 {
 	  KeyState.fire = false;
	  KeyState.select = false;
      // Leaving name entry puts selection at index 3 in the menu.
      selected = 3;
      needsRedraw = true;
	  mode = MODE_MENU;
	 }
	 return;
	}

	confirmed = false;
	// Direction keys: Move the cursor one place
	// Select keys: Set status to finished (for previews)
	if(KeyState.up)
	{
	 needsRedraw = true;
     KeyState.up = false;
	 if(mode == MODE_MENU)
	 {
	  if(selected > 0)
	  {
	   selected--;
	   // Scroll
	   if(scrollOffset > selected)
	   {
		scrollOffset = selected;
	   }
	  }
	 }
     if(mode == MODE_SCORES || mode == MODE_HELP)
	 {
	  if(scrollOffset > 0)
	   scrollOffset--;
	 }
	}
    else if(KeyState.down)
	{
	 needsRedraw = true;
  	 KeyState.down = false;
	 if(mode == MODE_MENU)
	 {
	  if(selected < labels.length - 1)
      { 
 	   selected++;
       // Scrolls once the selection passes the last visible row.
       if(scrollOffset + visibleCount - 1 < selected)
       	  scrollOffset++;
	  }
     }
	 if(mode == MODE_SCORES)
	 {	   
	  if(scrollOffset < labels.length - visibleCount)
       scrollOffset++;
	 }
	 // itemCount and lastIndex come from loadText and paintHelp, so help must be loaded and
	 // painted first.
	 if(mode == MODE_HELP && scrollOffset + visibleCount < itemCount)
	  scrollOffset++;
    }
    else if(KeyState.fire || KeyState.select)
	{
     needsRedraw = true;
	 KeyState.fire = false;
	 KeyState.select = false;

     if(mode == MODE_MENU)
	 {
      confirmed = true;
 	 }

	 // Score menus and the last menu option finish the menu
	 if(mode == MODE_SCORES || (mode == MODE_MENU && confirmed && selected == labels.length-1))
	 {
	  finished = true;
	 }
	 if(mode == MODE_HELP && scrollOffset + visibleCount < itemCount)
	 {
	  // Jump to the page after the last painted line
	  scrollOffset = lastIndex; 
      // Limit it to the maximum
      if(scrollOffset + visibleCount > itemCount)
	   scrollOffset = itemCount - visibleCount;
	 }
	}
    else if(KeyState.back)
	{
	 needsRedraw = true;
     finished = true;
  	 KeyState.back = false;
    }
  }

 // Releases the background image, labels and help items
 public void clearResources() {
  // Clear Images
  bkg = null;

  // Clear internal Structures
  labels = null;
  items = null;
 }

 //------------------------------------------
 // SCORE PERSISTENCE: Uses RecordStore to
 // save and load names and scores
 //------------------------------------------
 
 public void loadScores(int storeId)
 {
  try{
   RecordStore recordStore = RecordStore.openRecordStore("hs" + storeId, true);
   
   // No records yet...
   if(recordStore.getNumRecords() == 0)
    {
     labels = null;
     scores = null;
    }    
    else
    {
     // Load records from RecordStore
     DataInputStream stream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
     // Preload data to create the arrays
     int storedScores = stream.read();
     labels = new String[storedScores];
     scores = new int[storedScores];
    
     // Load our data
     for(int i=0; i<storedScores; i++)
     {
      labels[i] = stream.readUTF();
      scores[i] = stream.readInt();
     }
     
	 // Clean
	 stream.close();
	}
    recordStore.closeRecordStore();
	System.gc();
   }
   catch (Exception e)
   {
	System.out.println("Load:" + e);
	}
 }
 
 public void saveScores(int storeId)
 { 
  try{
   RecordStore recordStore = RecordStore.openRecordStore("hs" + storeId, true);
   ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
   DataOutputStream stream = new DataOutputStream(byteStream);
   // write keeps only the low 8 bits; more than 255 labels would be read back as the wrong count.
   stream.write(labels.length);
   
   // Write our data
   for(int i=0; i<labels.length; i++)
   {
    stream.writeUTF(labels[i]);
    stream.writeInt(scores[i]);
   }
   
   // Create Record
   byte[] tmp = byteStream.toByteArray();
   // The table always sits in record 1: it is overwritten when present and added when the store is
   // empty.
   if(recordStore.getNumRecords()!=0)
  	recordStore.setRecord(1, tmp, 0, tmp.length);
   else
    recordStore.addRecord(tmp, 0, tmp.length);
   
   // Clean
   recordStore.closeRecordStore();
   stream.close();
  }
  catch (Exception e)
  {
  System.out.println("Save:" + e);
}
 }

 //--------------------------------------------
 // HELP: From text ressources
 //--------------------------------------------
 
 // Loads a help text resource and wraps it into screen lines;
 // a line "%n" stands for the sprite at index n
 public void loadText(String textFile, Sprite2[] sprites)
 {
  String allText = "";
  StringBuffer buffer = new StringBuffer();
  DataInputStream input = new DataInputStream(getClass().getResourceAsStream(textFile));
  String record = "";
  try
  {
   // readUTF throws EOFException at the end of the stream rather than returning null; the empty
   // catch ends the loop.
   while ((record=input.readUTF()) != null)
   {
	buffer.append(record);
    buffer.append('\n');
   }
  }
  catch(Exception e)
  {
  }
  try
  {
   input.close();
  }
  catch(Exception e)
  {
  }
  allText = buffer.toString();

  int previous = 0, last = 0, j=0,
  num=0; // start of the current line
  bodyHeight = GameScreen.height - FontUtil.getHeight();
  
  // Ok, calculate character count for each line
  charsPerLine = (GameScreen.width - 9) / FontUtil.stringWidth("A");
  
  // Visible elements
  headerHeight = FontUtil.getHeight() + 5;
  rowHeight = FontUtil.getHeight() + 3;
  visibleCount = (bodyHeight - headerHeight) / rowHeight;

  scrollOffset = 0;
  
  // Starting char
  num = 0;
  
  // Last space found
  last = 0;
  int far = 0; // end of the pending line
  
  // There is a fixed room for 250 lines; parsing ends when it is full.
  items = new Object[250];
  j=0; // j iterates over items
  
   // Widest line that fits on screen
   int maxWidth= GameScreen.width-9;
  for(int pos=0;pos<allText.length() && j<items.length;pos++)
  {
   // Break a line that is too long for the screen
   if((allText.charAt(pos) == '\n') && (pos-num > charsPerLine) && (FontUtil.stringWidth(allText.substring(num, pos)) > maxWidth)) 
   {
    // Breaks at the last space found when one lies past the line start; otherwise cuts hard at
    // charsPerLine.
    if(num < last-1)
    {
     far = last-1;
     previous = num;
     num = last+1;
    }
    else
    {
     far = num+charsPerLine-1;
     previous = num;
     num += (charsPerLine);
    }
    pos = num;
   }
   else if(allText.charAt(pos) == '\n')
   {
    if(num != pos)
    {
	 far = pos-1;
	 previous = num;
	}
    else
    {
     // An empty line leaves its slot null, and paintHelp draws it as a blank row.
     j++;
    }
    num = pos+1;
   }
   else if(allText.charAt(pos) == ' ' && (pos-num > charsPerLine) && (FontUtil.stringWidth(allText.substring(num, pos)) > maxWidth)) 
   {
    if(num < last-1)
    {
     far = last-1;
     previous = num;
     num = last+1;
    }
    else
    {
     far = num+charsPerLine-1;
     previous = num;
     num += (charsPerLine);
    }
   }

   // Finding spaces (logical texts lines)
   if(allText.charAt(pos) == ' ')
	last = pos;

   // If a line was found, add it to items
   if(far != 0)
   {
    String line = allText.substring(previous, far+1);

    // A line starting with '%' holds a sprite index; a value that is not a number throws and stops
    // parsing.
    if(line != null && line.length() > 1 &&
       line.charAt(0) == '%')
    {
     int idx = Integer.valueOf(line.substring(1, line.length())).intValue();
     items[j] = sprites[idx];
    }
    else
    {
	  items[j] = line;
    }
    j++;
    far = 0;
   }
  }
  itemCount = j;
}

//--------------------------------------------
// HELP: General
//--------------------------------------------

public static Object[] items;
public static int charsPerLine, itemCount, rowHeight, headerHeight, bodyHeight;
public int lastIndex;

 public void paintHelp()
 {
  Graphics g = GameScreen.graphics;

  // Fill background
  g.setColor(0xCDC6D5);
  g.fillRect(0, 0, GameScreen.width, GameScreen.height); 
  g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
  g.setColor(lineColor);
  g.drawLine(0, headerHeight-2, GameScreen.width, headerHeight-2);
  
  FontUtil.drawString(g,UfoGame.properties.getProperty("HELP"), GameScreen.width>>1, 2, Graphics.HCENTER | Graphics.TOP);
  int y = headerHeight;
  
  // Render items
  g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
  for(int index=scrollOffset; (index-scrollOffset < visibleCount) && index<itemCount && y<bodyHeight; index++)
  {
   lastIndex = index;
   if(items[index] != null)
   {
    // A sprite item is detected by a null toString.
    if(items[index].toString() == null)
    {
     Sprite2 sprite = ((Sprite2)items[index]);
      g.setColor(itemColor);
      g.fillRect(2, y, sprite.frames[0].width, sprite.frames[0].height);
     sprite.draw(2, y);
    
     // Space for the sprite plus some padding
     y += (sprite.frames[0].height + 2);
    }
    else
	{
     // One row for each text line
     g.setColor(itemTextColor);
     FontUtil.drawString(g,(String)items[index], 2, y, Graphics.LEFT | Graphics.TOP);
     y += rowHeight;
	}
   }
   else
   {
    y += rowHeight;
   }
  }
  
  // Scroll bars
  int hh = bodyHeight - headerHeight;
  // The thumb size is scaled by the visible fraction. With no items this divides by zero, which is
  // absorbed by paint's catch.
  int scrollSize = hh * visibleCount / itemCount;
  g.setColor(0xCCCCCC);
  g.fillRect(GameScreen.width-5, headerHeight, 5, hh);
  // A text that fits on one page cannot scroll, so its thumb stays at the top.
  int py = (hh - scrollSize) * scrollOffset / Math.max(1, itemCount - visibleCount);
  g.setColor(0xFF7777);
  g.fillRect(GameScreen.width-4, py + headerHeight, 3, scrollSize);
  g.setColor(0xAA4444);
  g.drawRect(GameScreen.width-5, py + headerHeight, 4, scrollSize-1);

  // Soft key labels
  g.setColor(selColor);
  FontUtil.drawString(g, UfoGame.properties.getProperty("QUIT"), 0, GameScreen.height,
  				Graphics.LEFT | Graphics.BOTTOM);
  FontUtil.drawString(g, UfoGame.properties.getProperty("DOWN"), GameScreen.width, GameScreen.height,
  		Graphics.RIGHT | Graphics.BOTTOM);
}

 // Switches to the player name entry
 public void startNameEntry()
 {
  selected = 0;
  // The cursor starts at the first charset character.
  confirmed = false;
  mode = MODE_ENTER_NAME;
  needsRedraw = true;
 }
}
