package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Toggle menu item: renders an on/off indicator sprite followed by
 * a caption string. Used for menu items that can be toggled.
 */
public final class ToggleMenuItem extends MenuItem {
  private SpriteImage offImage;
  private SpriteImage focusedImage;
  private SpriteImage onImage;
  private SpriteImage focusedOnImage;
  private String caption;
  private boolean on;
  private int captionFont;

  /**
   *
   * @param label        menu item label
   * @param caption      text drawn to the right of the toggle image
   * @param offImage     unfocused, off state
   * @param focusedImage focused, off state
   * @param onImage      unfocused, on state
   * @param focusedOnImage focused, on state
   * @param width        item width
   * @param height       unused
   * @param on           initial on/off state
   * @param captionFont font index used to draw the caption text
   */
  public ToggleMenuItem(
      String label, String caption,
      SpriteImage offImage, SpriteImage focusedImage,
      SpriteImage onImage, SpriteImage focusedOnImage,
      int width, int height, boolean on, int captionFont) {
    // The type identifier is always 3 and the item is always enabled. The height argument is
    // ignored and 176 is stored instead.
    super(label, 3, width, 176, true);
    this.offImage = offImage;
    this.focusedImage = focusedImage;
    this.onImage = onImage;
    this.focusedOnImage = focusedOnImage;
    this.caption = caption;
    this.on = on;
    this.captionFont = captionFont;
  }

  /**
   * Draws the toggle image followed by the caption text, with the
   * top-left corner at (x, y).
   */
  public final void paint(PaintContext pc, int x, int y, boolean focused) {
    SpriteImage img;
    // One of four sprites is chosen from the on state and the focus state.
    if (on) {
      img = focused ? focusedOnImage : onImage;
    } else {
      img = focused ? focusedImage : offImage;
    }
    img.draw(pc, x, y);
    // draw caption to the right
    int textX = x + img.getWidth() + 3;
    BitmapFont.drawString(pc, captionFont, caption, textX, y,
        Graphics.LEFT | Graphics.TOP);
  }

  /** Returns the current on/off state. */
  public final boolean isOn() {
    return on;
  }

  /** Sets the on/off state. */
  public final void setOn(boolean on) {
    this.on = on;
  }
}
