package unnamed;

/**
 * A single paragraph of text for the instructions screen, possibly with an
 * associated image.
 */
final class TextLine {
  public int top;
  public String text;
  public int[] wrapIndices;

  SpriteImage image;

  public int height;

  public String imagePath;

  public int centerOffset;

  public int imageWidth;
  public int imageHeight;

  /**
   * Creates a text line from raw character data. If the data begins with '/',
   * the first newline-delimited segment is treated as an image resource path
   * and the remainder as the display text.
   */
  private TextLine(InstructionsScreen screen, char[] chars, byte ignored) {
    // chars[0] requires a non-empty array; layoutLines always passes at least one character.
    int end = chars.length;
    switch (chars[0]) {
      // a leading '/' marks an embedded image path
      case '/':
        int sep;
        for (sep = 0; sep < end && chars[sep] != '\n'; ++sep) {
          // advance to newline
        }
        // extract image path (chars before the first newline)
        imagePath = new String(chars, 0, sep);
        image = SpriteImage.loadSprite(imagePath);
        // remaining characters are the display text; a path with no newline has none
        text = sep < end ? new String(chars, sep + 1, end - sep - 1) : "";
        // The image size drives layout and painting. Plain lines keep 0, which both read as "no
        // image".
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        break;

      default:
        // plain text line
        text = new String(chars);
        break;
    }
  }

  /**
   *
   * @param screen the screen that owns this line
   * @param chars  character data for this line
   */
  TextLine(InstructionsScreen screen, char[] chars) {
    // The byte argument only selects the private constructor.
    this(screen, chars, (byte) 0);
  }
}
