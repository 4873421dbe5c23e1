package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Thin wrapper around an LCDUI Graphics. g is public so callers such as SpriteImage draw on it
 * directly.
 */
public final class PaintContext 
{
  public Graphics g;
  
  public PaintContext(Graphics paramGraphics) 
  {
    this.g = paramGraphics;
  }
  
  public final void setColor(int paramInt) 
  {
    this.g.setColor(paramInt);
  }
  
  public final void drawRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4) 
  {
    this.g.drawRect(paramInt1, paramInt2, paramInt3, paramInt4);
  }
  
  public final void fillRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4) 
  {
    this.g.fillRect(paramInt1, paramInt2, paramInt3, paramInt4);
  }
}
