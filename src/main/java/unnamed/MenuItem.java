package unnamed;

/**
 * Abstract base class for a renderable menu item.
 *
 * Each subclass knows how to draw itself at a given position.
 */
public abstract class MenuItem {
  /**
   * Every constructor overwrites this, so getIndex never returns the -1 default.
   */
  private int index = -1;
  /** Width in pixels */
  public int width;
  /** Height in pixels */
  public int height;
  public boolean enabled = false;
  private String label = null;

  /**
   * @param label   display text
   * @param index   type identifier
   * @param width   total width
   * @param height  total height
   * @param enabled whether the item can be selected
   */
  public MenuItem(String label, int index, int width, int height, boolean enabled) {
    // The values are stored exactly as given, with no range checks. Subclasses may pass fixed
    // values instead of their own arguments.
    this.label = label;
    this.index = index;
    this.width = width;
    this.height = height;
    this.enabled = enabled;
  }

  /**
   * Draws the menu item at (x, y).
   * Pass focused=true to show the highlighted variant.
   */
  public abstract void paint(PaintContext context, int x, int y, boolean focused);

  /** Returns the type identifier. */
  public final int getIndex() {
    return index;
  }

  /** Returns the display text. */
  public final String getLabel() {
    return label;
  }
}
