/*
 * Draws a result cell: a background image chosen by focus or selection, then the text centred over
 * it. The text is drawn in a bitmap font or, when useIcons is set, as one image per character
 * followed by a unit icon. paint measures the text and picks the unit icon from the slash count or
 * the word tons. paintIcons then draws that same choice. The icons sit in one static array shared
 * by all cells, and loadIcon fills each slot lazily from a resource named by its slot number.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResultCell  extends MenuItem
{
  public static int CELL_TYPE = 1;
  
  public boolean selected = false;
  
  private String text;
  
  private SpriteImage selectedImage;
  private SpriteImage normalImage;
  private int fontId;
  private boolean useIcons = false;
  /**
   * Slots 0 to 9 hold digits and 10 the point. Slots 11 to 13 hold the unit icons chosen by two,
   * one or no slashes, 14 the dollar sign and 15 the pound sign. A slot stays null until loadIcon
   * fills it.
   */
  private static SpriteImage[] digitImages;
  
  public ResultCell(String stateId, String text, SpriteImage selectedImage, SpriteImage normalImage, int width, int height, int fontId, boolean enabled, boolean useIcons)
  {
    super(stateId, CELL_TYPE, height, width, enabled);
    this.text = text;
    this.selectedImage = selectedImage;
    this.normalImage = normalImage;
    this.fontId = fontId;
    this.useIcons = useIcons;
  }
  
  /**
   * The selected image is used when the cell is focused or selected is set. A leading "CO^" is
   * drawn as a label and then cut up to the first space, so "CO^ 12.5 tons" shows the label and
   * "12.5 tons", and the stored text keeps its prefix for the next paint.
   */
  public final void paint(PaintContext context, int x, int y, boolean focused) 
  {
    SpriteImage image;
    if ((focused) || (selected)) 
    {
      image = selectedImage;
    } 
    else 
    {
      image = normalImage;
    }
    image.draw(context, x, y);
    
    if (this.text == null) 
    {
      this.text = "";
    }
    // The "CO^" prefix is cut from a copy, so every paint draws the label again.
    String text = this.text;
    // Measured on the full text, before any CO^ prefix is cut below, so centring uses that width.
    int textWidth = BitmapFont.measureString(fontId, text);
    int lineHeight = BitmapFont.getGlyphLineHeight(fontId);
    
    if (text.startsWith("CO^")) 
    {
      BitmapFont.drawString(context, fontId, "CO^: ", -1, y + (image.getHeight() - lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
      text = text.substring(text.indexOf(' ') + 1);
    }
    int forwardSlashIndex = text.indexOf('/');
    int forwardSlashCount = 0;
    int spaceIndex = text.indexOf(' ');
    String unitStr = "";
    // unitStr is the part before the first space, the number that paintIcons draws as digit icons;
    // with no space it stays empty.
    if (spaceIndex != -1)
    {
      unitStr = text.substring(0, spaceIndex);
    }
    // Counts at most two slashes: "3/4/5/6 x" gives 2.
    if (forwardSlashIndex != -1) 
    {
      forwardSlashCount++;
      if (text.indexOf('/', forwardSlashIndex + 1) != -1)
      {
        forwardSlashCount++;
      }
    }
    
    // this.height serves as the horizontal room here: the text width is subtracted from it, and
    // below it is compared with textWidth.
    int textEndOffset = this.height - textWidth;
    if ((useIcons) && (forwardSlashCount == 0) && (text.indexOf("tons") != -1))
    {
      if ((digitImages == null) || (digitImages[13] == null))
      {
        loadIcon(13);
      }
      // With icons, the room is instead reduced by the unit icon and by the digit run, estimated
      // at 9 per character less 6, so "12.5 tons" takes 4 * 9 - 6 = 30 plus the icon width.
      textEndOffset = this.height - digitImages[13].getWidth() - (unitStr.length() * 9 - 6);
    }
    else if ((useIcons) && (forwardSlashCount == 1))
    {
      if ((digitImages == null) || (digitImages[12] == null))
      {
        loadIcon(12);
      }
      textEndOffset = this.height - digitImages[12].getWidth() - (unitStr.length() * 9 - 6);
    }
    else if ((useIcons) && (forwardSlashCount == 2)) 
    {
      if ((digitImages == null) || (digitImages[11] == null))
      {
        loadIcon(11);
      }
      textEndOffset = this.height - digitImages[11].getWidth() - (unitStr.length() * 9 - 6);
    }
    // The text is not drawn when it is at least as wide as this.height or its line at least as
    // tall as this.width; only the background shows.
    if ((textWidth < this.height) && (lineHeight < this.width)) 
    {
      // Half the remaining room centres the text, less 5: this.height 200 and textWidth 80 give x
      // + 55.
      int targetX = x + textEndOffset / 2 - 5;
      int targetY = y + (image.getHeight() - lineHeight) / 2;
      
      if (useIcons)
      {
        paintIcons(context, text, targetX, targetY);
      }
      else
      {
        BitmapFont.drawString(context, fontId, text, targetX, targetY, Graphics.TOP | Graphics.LEFT);
      }
    }
  }
  
  public final void setText(String text) 
  {
    this.text = text;
  }

  private void paintIcons(PaintContext context, String text, int x, int y) 
  {
    if (text.length() == 0) 
    {
      return;
    }
    
    int j;
    if (((j = text.indexOf(' ')) == -1) && (text.length() <= 0)) 
    {
      return;
    }
    
    String number;
    if (j != -1) 
    {
      number = text.substring(0, j);
    } 
    else 
    {
      number = text;
    }
    
    // Only digits, '.', '$' and '£' have icons; any other character is skipped without moving x.
    // Currency icons advance 4 pixels beyond their width.
    for (int i = 0; i < number.length(); i++) 
    {
      switch (number.charAt(i)) 
      {
        case '$':
          if ((digitImages == null) || (digitImages[14] == null))
          {
            loadIcon(14);
          }
          digitImages[14].draw(context, x, y);
          x += digitImages[14].getWidth() + 4;
          break;
        case '\u00a3':
          if ((digitImages == null) || (digitImages[15] == null))
          {
            loadIcon(15);
          }
          digitImages[15].draw(context, x, y);
          x += digitImages[15].getWidth() + 4;
          break;
        case '0':
          if ((digitImages == null) || (digitImages[0] == null))
          {
            loadIcon(0);
          }
          digitImages[0].draw(context, x, y);
          x += digitImages[0].getWidth();
          break;
        case '1':
          if ((digitImages == null) || (digitImages[1] == null))
          {
            loadIcon(1);
          }
          digitImages[1].draw(context, x, y);
          x += digitImages[1].getWidth();
          break;
        case '2':
          if ((digitImages == null) || (digitImages[2] == null))
          {
            loadIcon(2);
          }
          digitImages[2].draw(context, x, y);
          x += digitImages[2].getWidth();
          break;
        case '3':
          if ((digitImages == null) || (digitImages[3] == null))
          {
            loadIcon(3);
          }
          digitImages[3].draw(context, x, y);
          x += digitImages[3].getWidth();
          break;
        case '4':
          if ((digitImages == null) || (digitImages[4] == null))
          {
            loadIcon(4);
          }
          digitImages[4].draw(context, x, y);
          x += digitImages[4].getWidth();
          break;
        case '5':
          if ((digitImages == null) || (digitImages[5] == null))
          {
            loadIcon(5);
          }
          digitImages[5].draw(context, x, y);
          x += digitImages[5].getWidth();
          break;
        case '6':
          if ((digitImages == null) || (digitImages[6] == null))
          {
            loadIcon(6);
          }
          digitImages[6].draw(context, x, y);
          x += digitImages[6].getWidth();
          break;
        case '7':
          if ((digitImages == null) || (digitImages[7] == null))
          {
            loadIcon(7);
          }
          digitImages[7].draw(context, x, y);
          x += digitImages[7].getWidth();
          break;
        case '8':
          if ((digitImages == null) || (digitImages[8] == null))
          {
            loadIcon(8);
          }
          digitImages[8].draw(context, x, y);
          x += digitImages[8].getWidth();
          break;
        case '9':
          if ((digitImages == null) || (digitImages[9] == null))
          {
            loadIcon(9);
          }
          digitImages[9].draw(context, x, y);
          x += digitImages[9].getWidth();
          break;
        case '.':
          if ((digitImages == null) || (digitImages[10] == null))
          {
            loadIcon(10);
          }
          digitImages[10].draw(context, x, y);
          
          x += digitImages[10].getWidth();
      }
    }
    // The unit icon is chosen as in paint, from the slashes in the whole text, and drawn 5 pixels
    // after the last digit.
    j = text.indexOf('/');
    int slashCount = 0;
    if (j != -1) 
    {
      slashCount++;
      
      if (text.indexOf('/', j + 1) != -1)
      {
        slashCount++;
      }
    }
    if ((slashCount == 0) && (text.indexOf("tons") != -1)) 
    {
      
      if ((digitImages == null) || (digitImages[13] == null))
      {
        loadIcon(13);
      }
      digitImages[13].draw(context, x + 5, y);
    }
    else if (slashCount == 1) 
    {      
      if ((digitImages == null) || (digitImages[12] == null))
      {
        loadIcon(12);
      }
      digitImages[12].draw(context, x + 5, y);
    }
    else if (slashCount == 2) 
    {
      if ((digitImages == null) || (digitImages[11] == null))
      {
        loadIcon(11);
      }
      digitImages[11].draw(context, x + 5, y);
    }
  }
  
  /**
   * Allocates the 16-slot array on first use and keeps each loaded image for every later cell. A
   * missing file makes loadSprite return null, so the slot stays empty and is tried again next
   * time.
   */
  private static void loadIcon(int index) 
  {
    if (digitImages == null) 
    {
      digitImages = new SpriteImage[16];
    }
    if (digitImages[index] != null) 
    {
      return;
    }
    
    try 
    {
      digitImages[index] = SpriteImage.loadSprite("/" + index + ".png");
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }
  }
}
