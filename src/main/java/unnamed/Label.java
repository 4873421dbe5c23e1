package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Label extends MenuItem {
	private static int defaultStyle = 2;

	private int normalColor;
	private int highlightColor;

	private String text;

	/**
	 * The second string, not the first, is what paint draws. The first string goes only to
	 * MenuItem.
	 */
	public Label(String text, String extra, int normalColor, int highlightColor, int w, int h, boolean canHighlight) {
		super(text, defaultStyle, h, w, false);

		this.normalColor = normalColor;
		this.text = extra;
		this.highlightColor = highlightColor;
	}


	public final void paint(PaintContext g, int width, int y, boolean highlighted) {
		// The width argument is used as the x position of the string.
		if (highlighted)
			BitmapFont.drawString(g, highlightColor, text, width, y, Graphics.TOP | Graphics.LEFT);
		else
			BitmapFont.drawString(g, normalColor,	 text, width, y, Graphics.TOP | Graphics.LEFT);
	}
}
