/*
 * Wraps an LCDUI Graphics so drawing code can pass one object to set the colour and to draw or
 * fill rectangles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PaintContext 
{
  public Graphics g;
  
  public PaintContext(Graphics g) 
  {
    this.g = g;
  }
  
  public final void setColor(int color) 
  {
    this.g.setColor(color);
  }
  
  public final void drawRect(int x, int y, int width, int height) 
  {
    this.g.drawRect(x, y, width, height);
  }
  
  public final void fillRect(int x, int y, int width, int height) 
  {
    this.g.fillRect(x, y, width, height);
  }
}
