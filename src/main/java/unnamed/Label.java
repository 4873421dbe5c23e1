/*
 * A menu item that draws a fixed string at a point, anchored top-left, in the highlight font when
 * highlighted and otherwise the normal font.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Label extends MenuItem {
	private static int defaultStyle = 2;

	private int normalFont;
	private int highlightFont;

	private String text;

	public Label(String name, String text, int normalFont, int highlightFont, int w, int h, boolean canHighlight) {
		// Every label gets the static defaultStyle, which nothing here changes from 2.
		super(name, defaultStyle, h, w, false);

		this.normalFont = normalFont;
		this.text = text;
		this.highlightFont = highlightFont;
	}


	public final void paint(PaintContext g, int x, int y, boolean highlighted) {
		if (highlighted)
			BitmapFont.drawString(g, highlightFont, text, x, y, Graphics.TOP | Graphics.LEFT);
		else
			BitmapFont.drawString(g, normalFont,	 text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
