/*
 * Describes one drawable frame: either a standalone image, or a rectangle of the shared sprite
 * sheet with a transform. applyTransform maps the rectangle into the coordinates of the rotated or
 * mirrored sheet that SpriteSheet.drawFrame paints.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteFrame
{
	public Image image;
	
	public int offsetX;
	public int offsetY;
	
	public int width;
	public int height;
	
	public int transform;
	
	void applyTransform(int transform)
	{
		this.transform = transform;
	
		if (transform == Sprite.TRANS_MIRROR)
		{
			// Example: sheet width 256, offsetX 10 and width 20 give offsetX 226.
			offsetX = SpriteSheet.spriteWidth - offsetX - width;			
		}
		if (transform == Sprite.TRANS_ROT270 ||transform == Sprite.TRANS_ROT90 )
		{
			int temp = width;
			width = height;
			height = temp;
						
			// For a quarter turn, width and height swap, and the offsets are taken from the other
			// axis of the unrotated sheet. TRANS_ROT180 leaves the offsets unchanged here, and
			// drawFrame adjusts for it instead.
			if (transform == Sprite.TRANS_ROT270)
			{
				int temp2 = offsetX;
				offsetX = offsetY;
				offsetY = SpriteSheet.spriteWidth - temp2 - height;
			}
			else
			{
				int temp2 = offsetX;
				offsetX = SpriteSheet.spriteHeight - offsetY - width;
				offsetY = temp2;
			}
		}
	}
	public final void draw(int x, int y)
   {
		SpriteSheet.drawFrame(x, y, this);
	}
}
