/*
 * Wraps an LCDUI Image, caching its width and height at creation. It draws the image, or a region
 * of it, anchored at the top left through a PaintContext.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteImage 
{
  private Image image;
  private int width;
  private int height;
  
  private SpriteImage() {}
  
  /**
   * Creates a blank mutable image, the kind whose getGraphics can be drawn on.
   */
  public SpriteImage(int width, int height) 
  {
    this.image = Image.createImage(width, height);
    this.width = width;
    this.height = height;
  }

  private static Image loadImage(String path) 
  {
    try 
    {
      return Image.createImage(path);
    } 
    catch (IOException e) 
    {
    }
    
    return null;
  }

  public static SpriteImage loadSprite(String path) 
  {
    SpriteImage sprite = new SpriteImage();
    // loadImage turns an IOException, such as a missing resource, into null, so loadSprite returns
    // null instead of a sprite.
    sprite.image = loadImage(path);
    
    if (sprite.image == null)
    {
      return null;
    }
    sprite.width = sprite.image.getWidth();
    sprite.height = sprite.image.getHeight();
    
    return sprite;
  }
  
  public final int getWidth()
  {
    return this.width;
  }
  

  public final int getHeight() 
  {
    return this.height;
  }
  
  /**
   * Copies a width by height region starting at (srcX, srcY) to (x, y) without transform.
   */
  public final void drawRegion(PaintContext context, int x, int y, int width, int height, int srcX, int srcY)
  {
    context.g.drawRegion(this.image, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
  }
  
  public final void draw(PaintContext context, int x, int y) 
  {
    context.g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
  }
  
  /**
   * Only usable on images built with the size constructor; LCDUI throws IllegalStateException for
   * the immutable images that loadSprite creates.
   */
  public final PaintContext getGraphics() 
  {
    return new PaintContext(this.image.getGraphics());
  }
}
