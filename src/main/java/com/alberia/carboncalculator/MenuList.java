/*
 * Lays out and paints a menu box made of an optional title strip, a word-wrapped header block and
 * a scrolling window of item rows taken from an ItemList. paint measures the title, header and row
 * heights, and chooses how many rows fit. layoutRows then places the box inside the area by the
 * halign bits. After that the header is drawn, firstShown is moved so the selected index stays
 * visible, and either every visible row or only the previously and newly selected rows are drawn.
 * The fields el, rElement, drawn and resized carry over between paint calls to decide which of the
 * two repaints runs.
 */
package com.alberia.carboncalculator;

import javax.microedition.lcdui.Graphics;

import com.lantevio.sajelet.Sajelet;

import unnamed.BitmapFont;
import unnamed.ItemList;
import unnamed.Option;
import unnamed.PageNavigator;
import unnamed.PaintContext;

public class MenuList extends PageNavigator {
	/**
	 * Draws the header region, each row tile and the scroll indicators for this menu.
	 */
	ScreenRenderer rndr;

	/**
	 * Bit 4 aligns the box left and bit 8 right, otherwise it is centered; bit 0x10 aligns it top
	 * and bit 0x20 bottom, otherwise it is vertically centered.
	 */
	private int halign;
	private int areaHeight;
	private int areaX;
	private int areaWidth;
	private int areaY;
	private String msg;
	private boolean msgShown;
	/**
	 * msgH is the title height used in layout, while msgHH is the requested one, where -1 means
	 * use the msgFont line height.
	 */
	private int msgH;
	private int msgHH;
	private int msgFont;
	private int msgFontH;
	private String header;
	/**
	 * Start offsets of the wrapped header lines from BitmapFont.wrapText; each line ends where the
	 * next begins, and the last runs to the end of header.
	 */
	private int[] headerLines;
	private boolean headerShown;
	private int headerH;
	private int headerFont;
	private int headerLineH;
	private int hpad;
	/**
	 * Index of the top visible row; numShown rows follow it, and maxShown caps numShown, with -1
	 * meaning no cap.
	 */
	private int firstShown;
	private int numShown;
	private int maxShown;
	private int tileH;
	/**
	 * Row count used when maxShown is -1; -1 here means show every item.
	 */
	private int locked;
	private int flags;
	private int x;
	private int rWidth;
	public int y;
	public int boxHeight;
	private int headerY;
	private int itemsY;
	private ItemList el;
	/**
	 * list.index as of the last paint, or -1 after clearSelection or a list change.
	 */
	private int rElement;
	private boolean resized;
	private boolean drawn;

	/**
	 * The navigator starts with no list and is its own view; the area defaults to the full Sajelet
	 * screen, and a font of -1 leaves its line height at 0.
	 */
	public MenuList(ScreenRenderer rndr, int halign, int rwidth,
			String constmsg, int msgH, int msgFont, String header, int hpad,
			int headerFont, int maxshown, int tileH, int flags) {
		super(null);
		setView(this);
		msg = constmsg;
		this.rndr = rndr;
		this.halign = halign;
		rWidth = rwidth;
		msgHH = msgH;
		this.msgH = msgH;
		this.msgFont = msgFont;
		this.header = header;
		this.hpad = hpad;
		this.headerFont = headerFont;
		firstShown = 0;
		maxShown = maxshown;
		numShown = maxshown;
		this.tileH = tileH;
		this.flags = flags;
		locked = -1;
		if (msgFont != -1)
			msgFontH = BitmapFont.getGlyphLineHeight(msgFont);
		if (headerFont != -1)
			headerLineH = BitmapFont.getGlyphLineHeight(headerFont);
		setArea(0, 0, Sajelet.getInstance().getWidth(), Sajelet.getInstance().getHeight());
		clearSelection();
		resized = true;
	}

	/**
	 * A msgHH of -1 makes paint take the title height from the msgFont line height.
	 */
	public final void setTitle(String str, int msgHH) {
		msg = str;
		this.msgHH = msgHH;
	}

	public final String getTitle() {
		return msg;
	}

	public final void setBody(String str, int hpad) {
		header = str;
		this.hpad = hpad;
	}

	// Places the box inside the area according to the alignment flags.
	private void layoutRows() {
		if ((halign & 4) == 4) {
			x = areaX;
		} else if ((halign & 8) == 8) {
			x = areaX + areaWidth - rWidth;
		} else {
			// Shift binds looser than + and -, so this is (areaX + areaWidth - rWidth) / 2. With
			// areaWidth 240 and rWidth 200, x is 20.
			x = areaX + areaWidth - rWidth >> 1;
		}
		if ((halign & 0x10) == 16) {
			y = areaY;
		} else if ((halign & 0x20) == 32) {
			y = areaY + areaHeight - boxHeight;
		} else {
			// Only the free space is halved. With areaY 0, areaHeight 320 and boxHeight 200, y is
			// 60.
			y = areaY + (areaHeight - boxHeight >> 1);
		}
		// headerY and itemsY follow y, so they must be recomputed whenever y moves, which is why
		// paint calls layoutRows again after shrinking the box.
		headerY = y + msgH;
		itemsY = headerY + headerH;
	}

	public final void setReady(boolean resized) {
		this.resized = false;
	}

	/**
	 * paint reads drawn before it calls this, so resetting it affects only the next paint.
	 */
	public final void clearSelection() {
		rElement = -1;
		drawn = false;
	}

	public final void setArea(int x, int y, int width, int height) {
		areaX = 0;
		areaY = y;
		areaWidth = width;
		areaHeight = height;
	}

	public boolean handleEvent(int what, int arg1, int arg2, Object obj) {
		return super.handleEvent(what, arg1, arg2, obj);
	}

	public final void paint(PaintContext g, ItemList list) {
		if (list == null)
			return;
		int prevFirstShown = firstShown;
		int prevElement = rElement;
		// After el is switched below, size and count are the same list's length.
		int size = list.items.size();
		// only the changed rows are repainted when the list was drawn before
		boolean partial = !resized && drawn;
		// A different list means the old selection no longer applies, so the whole box is redrawn.
		if (el != list) {
			rElement = -1;
			partial = false;
			el = list;
		}
		int count = el.items.size();
		if (msg != null) {
			if (msgHH == -1) {
				msgH = msgFontH;
			} else {
				msgH = msgHH;
			}
			msgShown = true;
		} else {
			msgH = 0;
			msgShown = false;
		}
		int headerTop = msgH;
		if (header != null) {
			// Wrapping leaves hpad on both sides; with 3 lines of 12 pixels and hpad 6, headerH is
			// 3*12+12 = 48.
			headerLines = BitmapFont.wrapText(header, headerFont,
					rWidth - (hpad << 1), true);
			headerH = headerLines.length * headerLineH
					+ (hpad << 1);
			headerShown = true;
		} else {
			headerH = 0;
			headerShown = false;
		}
		int itemsTop = headerTop + headerH;
		// With maxShown 5 and 3 items, numShown becomes 3; with maxShown -1 and no lock, every
		// item is shown.
		if (maxShown == -1) {
			if (locked == -1) {
				numShown = count;
			} else {
				numShown = locked;
			}
		} else if (maxShown > count) {
			numShown = count;
		} else {
			numShown = maxShown;
		}
		// Title, header and rows stacked: 20 + 48 + 3*40 = 188.
		boxHeight = itemsTop + numShown * tileH;
		layoutRows();
		// If the box is taller than the area, keep only as many rows as fit below the title and
		// header, and never fewer than one. With areaHeight 320, msgH 20, headerH 60 and tileH 40,
		// that is 6 rows.
		if (boxHeight > areaHeight) {
			int room;
			if ((room = areaHeight - headerH - msgH) <= 0) {
				numShown = 1;
			} else {
				numShown = Math.max(1, room / tileH);
			}
			boxHeight = itemsTop + numShown * tileH;
			layoutRows();
		}
		clearSelection();
		if (msg != null && (!partial || msgShown)) {
			msgShown = false;
		}
		if (header != null && (!partial || headerShown)) {
			// The "Exit?" header changes the color before drawing the region. Its rows are drawn
			// 12 pixels lower (raise is -2 instead of 10), and its last line is shifted 5 pixels
			// right.
			if (header.equals("Exit?")) {
				g.setColor(Colors.LIGHT_GRAY);
			}
			rndr.drawRegion(g, x, headerY, rWidth, headerH);
			int textX = x + hpad + 2;
			int textY = headerY + hpad;
			int raise = 10;
			int lastLineShift = 0;
			if (header.equals("Exit?")) {
				lastLineShift = 5;
				raise = -2;
			}
			// Every line except the last ends at the next offset, so the last is drawn separately
			// up to header.length().
			for (int i = 0; i < headerLines.length - 1; ++i) {
				BitmapFont
						.drawSubstring(g, headerFont, header, headerLines[i],
								headerLines[i + 1] - headerLines[i], textX, textY
										- raise, Graphics.TOP | Graphics.LEFT);
				textY += headerLineH;
			}
			BitmapFont.drawSubstring(g, headerFont, header, headerLines[headerLines.length - 1],
					header.length()- headerLines[headerLines.length - 1], textX + lastLineShift, textY
							- raise, Graphics.TOP | Graphics.LEFT);
			headerShown = false;
		}
		if (numShown > size) {
			numShown = size;
		}
		// Keeps list.index inside the window. With size 10, numShown 4, firstShown 0 and index 5,
		// firstShown becomes 2; with index 9 it becomes 6, then the clamp keeps it at size -
		// numShown = 6.
		if (size > numShown) {
			if (firstShown > list.index) {
				firstShown = list.index;
			}
			if (list.index >= firstShown + numShown) {
				firstShown = list.index - numShown + 1;
			}
			if (firstShown + numShown >= size) {
				firstShown = size - numShown;
			}
		} else {
			firstShown = 0;
		}
		// If the window did not scroll, only the old row is redrawn unselected and the new row
		// selected. rElement was reset to -1 above, so the second draw runs unless list.index is
		// -1.
		if (partial && prevFirstShown == firstShown) {
			if (prevElement != list.index) {
				int y0 = itemsY + (prevElement - firstShown) * tileH;
				Option option = itemAt(prevElement);
				rndr.drawTile(g, x, y0, rWidth, tileH, option,
						prevElement == list.index, flags);
				if (rElement != list.index) {
					int index = list.index;
					int y1 = itemsY + (index - firstShown) * tileH;
					rndr.drawTile(g, x, y1,
							rWidth, tileH, itemAt(index), true, flags);
				}
			}
		} else {
			int y0 = itemsY;
			int index = firstShown;
			// A full repaint spaces rows tileH apart, as the partial repaint places them.
			for (int i = 0; i < numShown; ++i, ++index) {
				rndr.drawTile(g, x, y0, rWidth, tileH, itemAt(index),
						index == list.index, flags);
				y0 += tileH;
			}
			// The overlay flag marks rows hidden above the window, and the background flag marks
			// rows hidden below it.
			rndr.drawOverlay(g, firstShown > 0);
			rndr.drawBackground(g, firstShown < size - numShown);
		}
		// Stored for the next paint's partial repaint.
		rElement = list.index;
		drawn = true;
		g.setColor(0);
		// Soft-key bar: a black 16-pixel strip at the bottom of a 240x320 screen, at fixed
		// coordinates whatever the area.
		g.fillRect(0, 304, 240, 16);
		String buttonTxt = "Back";
		// Only the list with this name shows Exit instead of Back.
		if (list.getName().equals("A Practical Guide")) {
			buttonTxt = "Exit";
		}
		BitmapFont.drawString(g, 0, buttonTxt, 235, 320, Graphics.BOTTOM | Graphics.RIGHT);

		BitmapFont.drawString(g, 0, "Select", 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * Reads from peek(), the navigator's top list, not the list passed to paint; returns null with
	 * no list or when n is past the end.
	 */
	private Option itemAt(int n) {
		ItemList list;
		if ((list = peek()) == null) {
			return null;
		}
		if (n < list.items.size()) {
			return list.getItem(n);
		}
		return null;
	}

	/**
	 * Sets both the cap and the current count; the next paint recomputes numShown from them.
	 */
	public final void setVisibleRows(int numElementsShown) {
		numShown = numElementsShown;
		maxShown = numElementsShown;
	}
}
