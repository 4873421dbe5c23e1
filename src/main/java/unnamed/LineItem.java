package unnamed;

/**
 * Horizontal rule. As for every MenuItem, width is the row's vertical size (the thickness) and
 * height its horizontal one.
 */
public final class LineItem extends MenuItem {
    public LineItem(String label, int length, int thickness, boolean enabled) {
        super(label, 0, thickness, length, enabled);
    }

    public final void paint(PaintContext context, int x, int y, boolean focused) {
        context.setColor(0);
        context.fillRect(x, y, height, width);
    }
}
