/*
 * A single-line text field for phone keypads that uses multi-tap entry. Repeated presses of one
 * digit key cycle the last character through that key's row of a character map, and a different
 * key or a one-second pause commits it. keyPressed edits the fixed-size chars buffer and sets
 * pending while a character can still cycle. refresh must be called periodically while the field
 * is focused, and it ends pending after the timeout. paint draws the box, a cursor or pending
 * block, and the tail of the text, with style bits choosing alignment, masking, background and
 * character set.
 */
package unnamed;

import com.lantevio.sajelet.Sajelet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextBox {

    private int x;
    private int y;
    private int width;
    private int height;
    private int maxLength;
    private int font;

    private int backgroundColor;
    private int focusedColor;

    /**
     * Bit flags: 0x2 digits only, 0x4 masked, 0x8 right-aligned, 0x10 centred, 0x80 no background
     * fill, 0x200 lower case.
     */
    protected int style;

    protected boolean focused;

    /**
     * Key of the character still cycling, or -1 when there is none; cycleIndex is its position in
     * that key's row.
     */
    private int lastKey = -1;
    private int cycleIndex;
    private long lastKeyTime = 0;

    /**
     * Row n lists the characters for key n in press order, ending with the digit n.
     */
    private static final char[][] lowerMap = { { ' ', '0'}, { '.', '-', ',', '1', '@','_',':','/' }, { 'a', 'b', 'c', '2' }, { 'd', 'e', 'f', '3' }, { 'g', 'h', 'i', '4' }, { 'j', 'k', 'l', '5' }, { 'm', 'n', 'o', '6' }, { 'p', 'q', 'r', 's', '7' }, { 't', 'u', 'v', '8' }, { 'w', 'x', 'y', 'z', '9' } };
    private static final char[][] upperMap = { { ' ', '0'}, { '.', '-', ',', '1', '@','_',':','/' }, { 'A', 'B', 'C', '2' }, { 'D', 'E', 'F', '3' }, { 'G', 'H', 'I', '4' }, { 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6' }, { 'P', 'Q', 'R', 'S', '7' }, { 'T', 'U', 'V', '8' }, { 'W', 'X', 'Y', 'Z', '9' } };
    private static final char[][] digitMap = { { '0' }, { '1' }, { '2' }, { '3' }, { '4' }, { '5' }, { '6' }, { '7' }, { '8' }, { '9' } };

    /**
     * True while the last character can still be changed by pressing the same key again.
     */
    private boolean pending = false;
    private char starSubst = '@';

    private char[] chars;
    private int length;
    private int reserved = 0;
    private static boolean showCursor = true;
    private int cursorColor = 0x777777;
    private String label;

    public TextBox(String label, String initialText, int maxLength, int x, int y, int width, int height, int font, int style) {
        this.label = label;
        this.maxLength = maxLength;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.font = font;
        this.style = style;
        setText(initialText);
    }

    public final String getText() {
        return new String(chars, 0, length);
       }

    public final String getLabel() {
        return label;
    }

    /**
     * A longer text is cut to maxLength, so with maxLength 5, "abcdefg" keeps "abcde".
     */
    public final void setText(String text) {
        if (text == null) {
            chars = new char[maxLength];
            return;
        }
        chars = new char[maxLength];

        if (text.length() > maxLength) {

            text.getChars(0, maxLength, chars, 0);
            length = maxLength;

        } else {

            text.getChars(0, text.length(), chars, 0);
            length = text.length();
        }
    }

    public final void setFont(int font) {
        this.font = font;
    }

    public final void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public final void setFocusedColor(int color) {
        focusedColor = color;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
        if (!focused)
         pending = false;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    /**
     * Commits the cycling character once a second has passed since the last key press; keyPressed
     * itself never checks the time.
     */
    public final void refresh() {
        if (!focused)
            return;

        Sajelet canvas = Sajelet.getInstance();

        if (focused && pending)
            if (System.currentTimeMillis() - lastKeyTime >= 1000) {
                pending = false;
                canvas.invalidateScreen();
            }
    }

    public void paint(PaintContext g) {
       if ((style & 0x80) == 0) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, width, height);
        }

        if (focused)
            g.setColor(focusedColor);
        else
            g.setColor(0);

        g.drawRect(x, y, width, height);

        int offX = x, anchor, charHeight = BitmapFont.getGlyphLineHeight(font);
        int charWidth = BitmapFont.getGlyphAdvance(font);

        // Right alignment anchors 3 px inside the right edge, centring anchors at the middle, and
        // left alignment anchors 2 px inside the left edge.
        if ( (style & 0x8) != 0) {
            anchor = Graphics.RIGHT;
            offX += width - 3;
        }
        else if ( (style & 0x10) != 0) {
            anchor = Graphics.HCENTER;
            offX += width >> 1;
        }
        else {
            anchor = Graphics.LEFT;

            offX += 2;
        }

        anchor = anchor | Graphics.TOP;

        // Positions assume every glyph advances charWidth; the 1 px cursor sits just after the end
        // of the text.
        if (focused && showCursor && !pending) {
            g.setColor(0);

            if ( (style & 0x8) != 0)
                g.fillRect(offX, y + ( (height - charHeight) >> 1), 1, charHeight);

            else if ( (style & 0x10) != 0)
                g.fillRect(offX + ( (length * charWidth) >> 1) + 1, y + ( (height - charHeight) >> 1), 1, charHeight);
            else
                g.fillRect(offX + length * charWidth + 1, y + ( (height - charHeight) >> 1), 1, charHeight);
        }

        // The block covers the last character. Centred text spans half its width on each side of
        // offX, so for length 4 and charWidth 6 the last glyph starts at offX + 6.
        if (focused && pending) {
            g.setColor(cursorColor);

            if ( (style & 0x8) != 0)
                g.fillRect(offX - charWidth, y + ( (height - charHeight) >> 1), charWidth, charHeight);

            else if ( (style & 0x10) != 0)
                g.fillRect(offX + ( ( (length - 2) * charWidth) >> 1), y + ( (height - charHeight) >> 1), charWidth, charHeight);
            else
                g.fillRect(offX + (length - 1) * charWidth, y + ( (height - charHeight) >> 1), charWidth, charHeight);
        }

        // Only the last visibleChars characters are shown. Width 60 and charWidth 6 give 9, so
        // with 12 characters start is 3 and count is 9.
        int visibleChars = width / charWidth - 1, start, count;

         if ( (start = length - visibleChars) < 0)
            start = 0;
        count = length < visibleChars ? length : visibleChars;

        if (start + count >= chars.length)
            count = chars.length - start;

        // In masked mode every shown character is replaced, except a pending one, which stays
        // visible while it can still cycle.
        if ( (style & 0x4) != 0) {
            char[] stars = new char[count];
            if (pending) {
                for (int i = 0; i < count - 1; i++)
                    stars[i] = starSubst;

                stars[count - 1] = chars[start + count - 1];
            }
            else {
                for (int i = 0; i < count; i++)
                   stars[i] = starSubst;
            }

            BitmapFont.drawChars(g, font, stars, 0, count, offX, y + ( (height - charHeight) >> 1), anchor);
        }else
        BitmapFont.drawChars(g, font, chars, start, count, offX, y + ( (height - charHeight) >> 1), anchor);
    }

    /**
     * Digit style never cycles, because it clears pending first. 0x200 is checked after 0x2, so
     * lower case wins when both are set.
     */
    public void keyPressed(int command, int keyCode) {
        if (!focused)
            return;

        char[][] chmap = upperMap;
        int key;

        if ( (style & 0x2) != 0)
            chmap = digitMap;

        if ( (style & 0x200) != 0)
            chmap = lowerMap;

        Sajelet canvas = Sajelet.getInstance();

        canvas.invalidateScreen();

        switch (keyCode) {
            case Canvas.KEY_NUM0:
                key = 0;
                break;

            case Canvas.KEY_NUM1:
                key = 1;
                break;

            case Canvas.KEY_NUM2:
                key = 2;
                break;

            case Canvas.KEY_NUM3:
                key = 3;
                break;

            case Canvas.KEY_NUM4:
                key = 4;
                break;

            case Canvas.KEY_NUM5:
                key = 5;
                break;

            case Canvas.KEY_NUM6:
                key = 6;
                break;

            case Canvas.KEY_NUM7:
                key = 7;
                break;

            case Canvas.KEY_NUM8:
                key = 8;
                break;

            case Canvas.KEY_NUM9:
                key = 9;
                break;

            default:
                key = -1;
        }

       // The text "-----" is cleared on any key press before the key is applied.
       if ("-----".compareTo(getText()) == 0)
            setText("");

        if (key != -1) {
            if ( (style & 0x2) != 0)
                pending = false;

            // A pending state already ended by refresh or loss of focus breaks the cycle, so the
            // same key then appends a new character.
            if (!pending)
                lastKey = -1;

            // Pressing the same key while pending cycles the character: in upper case, key 2
            // pressed five times gives A, B, C, 2, then A again. A full buffer takes no new
            // character but still lets the last one cycle.
            if (
                    (lastKey != -1 && lastKey == key) || length >= maxLength) {
                if (lastKey == key) {
                    if (++cycleIndex >= chmap[lastKey].length)
                        cycleIndex = 0;

                    // An empty buffer is grown to one so the cycled character has a slot.
                    if (length == 0)
                        length++;

                    lastKeyTime = System.currentTimeMillis();

                    chars[length - 1] = chmap[lastKey][cycleIndex];
                }
            } else {
                lastKey = key;
                cycleIndex = 0;
                lastKeyTime = System.currentTimeMillis();

                pending = true;

                if (length < maxLength)
                    chars[length++] = chmap[lastKey][cycleIndex];
                else
                    return;
            }
        } else {
            // Any other key ends the cycle; command -8 deletes the last character, if there is
            // one, and commits.
            lastKey = -1;

            if (command == -8)
                for (int i = 0; i < 1; i++) {
                    if (length > 0)
                        length--;

                    pending = false;
                }
        }
    }

}
