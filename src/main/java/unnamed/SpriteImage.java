package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wraps an LCDUI Image and caches its width and height.
 */
public final class SpriteImage 
{
  private Image image;
  private int width;
  private int height;
  
  private SpriteImage() {}
  
  /**
   * Creates a blank mutable image, the only kind getGraphics can draw on.
   */
  public SpriteImage(int paramInt1, int paramInt2) 
  {
    this.image = Image.createImage(paramInt1, paramInt2);
    this.width = paramInt1;
    this.height = paramInt2;
  }

  /**
   * A missing or unreadable resource yields null instead of an exception.
   */
  private static Image loadImage(String paramString) 
  {
    try 
    {
      return Image.createImage(paramString);
    } 
    catch (IOException e) 
    {
    }
    
    return null;
  }

  /**
   * Returns null rather than an empty sprite when the image can't load, so callers must check.
   */
  public static SpriteImage loadSprite(String paramString) 
  {
    SpriteImage sprite = new SpriteImage();
    sprite.image = loadImage(paramString);
    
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
   * Copies a paramInt3 by paramInt4 region starting at (paramInt5, paramInt6) to (paramInt1,
   * paramInt2) without transform. 20 is TOP|LEFT (16|4).
   */
  public final void drawRegion2(PaintContext context, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    Graphics g = context.g;
    g.drawRegion(this.image, paramInt5, paramInt6, paramInt3, paramInt4, 0, paramInt1, paramInt2, 20);
  }
  
  public final void draw(PaintContext context, int paramInt1, int paramInt2) 
  {
    Graphics g = context.g;
    g.drawImage(this.image, paramInt1, paramInt2, 20);
  }
  
  /**
   * Immutable images, such as those from loadSprite, make getGraphics throw IllegalStateException.
   */
  public final PaintContext getGraphics() 
  {
    return new PaintContext(this.image.getGraphics());
  }
}
