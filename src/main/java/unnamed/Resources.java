/*
 * Shows a scrollable page built from the static text buffer. The text is split into blocks at
 * blank lines, and each block is drawn as wrapped text beside an optional image. initialize must
 * run first: it builds one ImageLine per block, wraps its text and stacks the blocks, recording
 * each block's y and height and the total height. refresh then enables keys, handleKey scrolls
 * three font lines at a time or leaves through changeContext(1), and paint redraws the page when
 * needsRepaint is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class Resources extends BaseScreen {

	/**
	 * Running y during layout; after initialize it equals the total content height.
	 */
	public static int nextLineY;
	private int lineCount;
	private ImageLine[] lines;
	private boolean tickEnabled;
	private boolean needsRepaint;
	private int scrollOffset;
	/**
	 * Negative when the content fits on the screen, which paint treats as the centring case.
	 */
	private int maxScroll;
	private int contentHeight;

	public final void initialize() {
		scrollOffset = 0;
		tickEnabled = false;
		needsRepaint = false;

		upArrow = SpriteImage.loadSprite("/smallArrowUp.png");
		downArrow = SpriteImage.loadSprite("/smallArrowDown.png");
		arrowWidth = upArrow.getWidth();
		arrowHeight = upArrow.getHeight();
		upY = 2;
		downY = screenHeight - arrowHeight - 2;
		arrowX = screenWidth - arrowWidth - 2;

        int len, cr;
        StringBuffer data = text;
        len = data.length();
        nextLineY = 0;
        // The text must be non-empty. These checks make it end in a blank line, so "A\n\nB"
        // becomes "A\n\nB\n\n", with blocks "A\n" and "B\n".
        if (data.charAt(len - 1) != '\n') {
            data.append('\n');
            len++;
        }
        if (data.charAt(len - 2) != '\n') {
            data.append('\n');
            len++;
        }

        // paragraphs are separated by blank lines
        cr = 0;
        lineCount = 0;
        char prev = 0;
        for (int i = 0; i < len; i++) {
            char ch = data.charAt(i);
            // k > 0 keeps a third newline right after a pair from making an empty block. This test
            // must match the second pass so that lineCount equals the number of blocks stored.
            if (prev == '\n' && ch == '\n' && i - cr > 0) {
                lineCount++;
                cr = i + 1;
            }
            prev = ch;
        }

        lines = new ImageLine[lineCount];
        int index = 0;
        cr = 0;
        prev = 0;
        for (int i = 0; i < len; i++) {
            char ch = data.charAt(i);
            int k = i - cr;
            if (prev == '\n' && ch == '\n' && k > 0) {
                // The block keeps the first newline of the pair, which fills the array and ends an
                // image path that has no text after it.
                char[] chars = new char[k];
                data.getChars(cr, i, chars, 0);
                lines[index++] = new ImageLine(this, chars);
                cr = i + 1;
            }
            prev = ch;
        }

        for (int i = 0; i < lineCount; i++) {
            ImageLine L = lines[i];
            // This leaves room for the scroll arrows and margins. When there is an image, its
            // width (position) and a 2 px margin are also taken off. For example, width 176 and
            // arrowWidth 8 give 162.
            int wrapWidth = screenWidth - 6 - arrowWidth;
            if (L.position > 0) {
                wrapWidth -= L.position + 2;
            }
            int[] br = BitmapFont.wrapText(L.text, font, wrapWidth, false);
            // value holds the start offset of each wrapped line in the text.
            L.value = br;
            int textHeight = br.length * fontLineHeight;
            // the taller of text and image decides the block height
            L.textOffset = textHeight - L.height >> 1;
            // For example, 30 px of text beside a 50 px image gives textOffset -10 and a block
            // height of 50 plus a 10 px line gap, so 60.
            if (L.textOffset < 0) {
                L.decrement = L.height;
            } else {
                L.decrement = textHeight;
            }
            L.decrement += fontLineHeight;
            L.index = nextLineY;
            nextLineY += L.decrement;
        }
        contentHeight = nextLineY;
        maxScroll = nextLineY - screenHeight - 4;
    }

	/**
	 * Keys do nothing until refresh sets tickEnabled. Actions -6, -7, -8 and FIRE switch to
	 * context 1.
	 */
	public final boolean handleKey(int keyCode) {
		if (!tickEnabled)
        {
			return true;
        }

		switch (sajelet.getGameAction(keyCode))
		{
			case -8:
            case -7:
			case -6:
            case Canvas.FIRE:

				tickEnabled = false;
				needsRepaint = true;

				changeContext(1);
				sajelet.invalidateScreen();
				break;

			case Canvas.UP:
				scrollBy(-3 * fontLineHeight);
				sajelet.invalidateScreen();
				break;

			case Canvas.DOWN:
				scrollBy(+3 * fontLineHeight);
				sajelet.invalidateScreen();
				break;

			default:
				return true;
		}

		return true;
	}

	public final boolean paint(PaintContext g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// The screen is always cleared, but blocks and arrows are drawn only when needsRepaint is
		// set.
		if (!needsRepaint)
        {
			return true;
        }
		needsRepaint = false;

        int centerX = screenWidth >> 1;

        // For example, 100 px of content on a 200 px screen gives -50, which moves every block 50
        // px down.
        if (maxScroll < 0)
        {
            // content fits on the screen: center it vertically
            scrollOffset = contentHeight - screenHeight >> 1;
        }

        for (int row = 0; row < lineCount; row++) {
            ImageLine L = lines[row];
            int textX = centerX;
            int rowY = L.index + 2;
            if (rowY - scrollOffset >= screenHeight || rowY + L.decrement - scrollOffset < 0) {
                continue;
            }
            // Text is centred on textX, which an image pushes right by its width plus 2. When the
            // text is taller, the image moves down by textOffset.
            if (L.position > 0) {
                textX += L.position + 2;
                int imageY = rowY;
                if (L.textOffset > 0) {
                    imageY += L.textOffset;
                }
                imageY -= scrollOffset;
                String path;
                if ((path = L.imagePath) != null) {
                    if (path.charAt(0) == '/') {
                        L.image.draw(g, centerX, imageY);
                    }
                }
            }
            for (int k = 0; k < L.value.length; k++) {
                int lineY = rowY;
                if (L.textOffset < 0) {
                    lineY -= L.textOffset;
                }
                lineY -= scrollOffset;
                // A line is drawn only if it ends above the screen bottom and starts at most
                // fontLineHeight - 2 px above the top.
                if (lineY >= 2 - fontLineHeight && lineY + fontLineHeight < screenHeight) {
                    if (k == L.value.length - 1) {
                        BitmapFont.drawSubstring(g, font, L.text, L.value[k], L.text.length() - L.value[k], textX, lineY, 16 | 1);
                    } else {
                        BitmapFont.drawSubstring(g, font, L.text, L.value[k], L.value[k + 1] - L.value[k], textX, lineY, 16 | 1);
                    }
                }
                rowY += fontLineHeight;
            }
        }

		if (scrollOffset > 0) {
			upArrow.draw(g, arrowX, upY);
        }
		if (scrollOffset < maxScroll) {
			downArrow.draw(g, arrowX, downY);
        }
	    return true;
	}

	public final void refresh()
	{
		tickEnabled = true;
		needsRepaint = true;
		sajelet.disableTickEvents();
		sajelet.invalidateScreen();
	}

	/**
	 * Moves only when the content overflows and is clamped to 0..maxScroll; a repaint is requested
	 * either way.
	 */
	private void scrollBy(int amount)
	{
		if (maxScroll > 0)
		{
			scrollOffset += amount;

			if (scrollOffset < 0)
            {
				scrollOffset = 0;
            }
			else
			{
				if (scrollOffset > maxScroll)
                {
					scrollOffset = maxScroll;
                }
			}
		}

		needsRepaint = true;
	}
  private int upY,downY,arrowX;
  private int arrowWidth,arrowHeight;
  private SpriteImage upArrow,downArrow;

    /**
     * Shared by all instances; initialize may append newlines to it.
     */
    private static StringBuffer text = new StringBuffer();
}
