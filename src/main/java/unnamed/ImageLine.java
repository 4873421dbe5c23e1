package unnamed;

final class ImageLine 
{
  public String text;
  SpriteImage image;
  public String imagePath;
  public int[] value;
  public int decrement;
  public int position;
  public int height;
  public int textOffset;
  public int index;

  /**
   * Text starting with '/' holds an image path up to the first newline, and the rest is text:
   * "/a.png\nHi" loads /a.png with text "Hi", and "/a.png" alone has text "". Otherwise the whole
   * array is text. chars must not be empty.
   */
  private ImageLine(Resources resources,char[] chars, byte ignored) 
  {
    int length = chars.length;
    char ch;
    switch (ch = chars[0]) 
    {
      case '/':
        int index = 0;
        while ((index < length) && (chars[index] != '\n'))
        {
          index++;
        }
        this.imagePath = new String(chars, 0, index);
        this.image = SpriteImage.loadSprite(this.imagePath);

        this.text = index < length ? new String(chars, index + 1, length - index - 1) : "";
        position = image.getWidth();
        height = image.getHeight();
        break;
      default:
        this.text = new String(chars);
    }
  }
  
  ImageLine(Resources resources,char[] chars) 
  {
    this(resources,chars, (byte)0);
  }
}
