package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font renderer that draws text using glyph sprite sheets.
 *
 * A fixed character set supports digits, uppercase A-Z, space, punctuation,
 * and lowercase a-z. Fonts are registered once and referenced by index.
 */
public final class BitmapFont {

  /**
   * Maps a character code below 256 to its glyph position in CHAR_SET; -1 marks an unsupported
   * character.
   */
  private static byte[] charIndex = new byte[256];
  private static SpriteImage[] glyphImages = new SpriteImage[16];
  /**
   * Font slot i uses entries 2i and 2i+1, so 32 entries cover the 16 slots.
   */
  private static byte[] cellSizes = new byte[32]; // pairs of (glyphWidth, glyphHeight)
  private static byte[] glyphGaps = new byte[32];  // pairs of (charGap, lineGap)
  private static short[][] glyphCoords = new short[16][];
  private static final Object lock;

  /** Character set supported by the bitmap font, in glyph order. */
  private static final String CHAR_SET =
      "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ !#$%.?,+-:;/()'@&abcdefghijklmnopqrstuvwxyz^";

  static {
    for (int i = 0; i < charIndex.length; ++i) {
      charIndex[i] = -1;
    }
    for (int i = 0; i < CHAR_SET.length(); ++i) {
      char c = CHAR_SET.charAt(i);
      // CHAR_SET holds 81 characters, so every index fits in a byte.
      charIndex[c] = (byte) i;
    }
    lock = new Object();
  }

  private BitmapFont() {
    // not instantiable
  }

  /**
   * Registers a bitmap font sprite for use.
   * @param image  the sprite image containing glyphs
   * @return the font index, or -1 if the font slot table is full
   */
  public static int registerFont(SpriteImage image) {
    int result;
    try {
      result = allocateFont(image);
    } catch (Exception e) {
      // A full slot table is reported as -1 rather than as an exception.
      result = -1;
    }
    return result;
  }

  /**
   * Allocates a font slot and initializes its glyph table from the given image.
   * Synchronized on lock.
   *
   * @return the allocated font index
   * @throws IOException if no free font slot is available
   */
  private static int allocateFont(SpriteImage image) throws IOException {
    synchronized (lock) {
      int fontIndex = -1;
      for (int i = 0; i < glyphImages.length; i++) {
        if (glyphImages[i] == null) {
          fontIndex = i;
          break;
        }
      }
      if (fontIndex == -1) {
        throw new IOException();
      }
      glyphImages[fontIndex] = image;

      // calculate glyph cell dimensions from the image width/height
      int imageWidth = image.getWidth();
      int imageHeight = image.getHeight();
      // The sheet is read as 8 columns; glyphsPerRow is 8 when the width is a multiple of 8.
      // Example: a 64x110 sheet gives 8 px cells, ceil(81/8) = 11 rows and a cell height of 10 px.
      int cellWidth = imageWidth / 8;
      int glyphsPerRow = imageWidth / cellWidth;
      int totalGlyphs = CHAR_SET.length();
      int rows = (glyphsPerRow - 1 + totalGlyphs) / glyphsPerRow;
      int cellHeight = imageHeight / rows;

      // store cell dimensions and spacing
      cellSizes[fontIndex << 1] = (byte) cellWidth;
      cellSizes[(fontIndex << 1) + 1] = (byte) cellHeight;
      glyphGaps[fontIndex << 1] = 0;
      glyphGaps[(fontIndex << 1) + 1] = 0;

      // compute source x,y coordinates for each glyph in the sheet
      glyphCoords[fontIndex] = new short[totalGlyphs << 1];
      for (int i = 0; i < totalGlyphs; i++) {
        // Example with 8x10 cells: 'A' is glyph 10, at x = 10 % 8 * 8 = 16 and y = 10 / 8 * 10 =
        // 10.
        glyphCoords[fontIndex][i << 1] = (short) (i % (imageWidth / cellWidth) * cellWidth);
        glyphCoords[fontIndex][(i << 1) + 1] = (short) (i / (imageWidth / cellWidth) * cellHeight);
      }
      return fontIndex;
    }
  }

  /**
   * Sets a character gap of -1 and a line gap of 1 for the font.
   */
  public static void setMirrored(int fontIndex, int unused1, int unused2) {
    // Glyphs overlap by 1 px and rows gain 1 px. The two extra arguments are not used.
    glyphGaps[fontIndex << 1] = -1;
    glyphGaps[(fontIndex << 1) + 1] = 1;
  }

  /** Returns the pixel width of the given string in the specified font. */
  public static int measureString(int fontIndex, String text) {
    // Width depends only on the character count, because every glyph has the same cell width.
    return measureChars(fontIndex, text.length());
  }

  /**
   * Returns total pixel width for a character sequence,
   * including the char gaps between characters.
   */
  private static int measureChars(int fontIndex, int charCount) {
    int gap = glyphGaps[fontIndex << 1];
    // Example: 8 px cells, gap -1, 5 chars give 40 - 4 = 36. Zero characters give -gap, not 0.
    return charCount * cellSizes[fontIndex << 1] + gap * (charCount - 1);
  }

  /** Returns the horizontal advance (glyph width + gap) in pixels. */
  public static int getGlyphAdvance(int fontIndex) {
    int gap = glyphGaps[fontIndex << 1];
    return cellSizes[fontIndex << 1] + gap;
  }

  /** Returns width of a span of count glyphs including inter-glyph gaps. */
  private static int measureSpan(int fontIndex, int glyphCount) {
    int gap = glyphGaps[fontIndex << 1];
    return glyphCount * cellSizes[fontIndex << 1] + gap * (glyphCount - 1);
  }

  /** Returns the line height (glyph height + line gap) in pixels. */
  public static int getGlyphLineHeight(int fontIndex) {
    int gap = glyphGaps[(fontIndex << 1) + 1];
    return cellSizes[(fontIndex << 1) + 1] + gap;
  }

  /**
   * Draws an entire string at position (x, y) with the specified anchor.
   */
  public static void drawString(PaintContext pc, int fontIndex, String text, int x, int y, int anchor) {
    drawSubstring(pc, fontIndex, text, 0, text.length(), x, y, anchor);
  }

  /**
   * Draws characters from chars[charOffset..charOffset+length) at (x, y).
   *
   * @param pc        the paint context
   * @param fontIndex font slot index
   * @param chars     source character array
   * @param charOffset   start offset into chars
   * @param length    number of characters to draw
   * @param x         horizontal position (with anchor offset)
   * @param y         vertical position (with anchor offset)
   * @param anchor    alignment flags
   */
  public static void drawChars(PaintContext pc, int fontIndex, char[] chars, int charOffset, int length, int x, int y,
      int anchor) {
    Graphics g = pc.g;

    SpriteImage image = glyphImages[fontIndex];
    short[] coords = glyphCoords[fontIndex];

    // line height for vertical positioning
    int lineHeight = cellSizes[(fontIndex << 1) + 1] + glyphGaps[(fontIndex << 1) + 1];

    // apply vertical anchor adjustments
    if ((anchor & Graphics.BOTTOM) != 0) {
      // BOTTOM lifts the text by one full line height, and VCENTER by half a line height.
      y -= lineHeight;
    } else if ((anchor & Graphics.VCENTER) != 0) {
      y -= lineHeight >> 1;
    }

    // apply horizontal anchor adjustments
    if ((anchor & Graphics.RIGHT) != 0) {
      // RIGHT and HCENTER are tested independently; setting both applies both shifts.
      x -= measureSpan(fontIndex, length);
    }
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= measureSpan(fontIndex, length) >> 1;
    }

    // cache clip parameters
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();

    // per-glyph dimensions and advance
    byte gw = cellSizes[fontIndex << 1];
    byte gh = cellSizes[(fontIndex << 1) + 1];
    byte adv = glyphGaps[fontIndex << 1];

    for (int i = 0; i < length; i++) {
      char ch = chars[charOffset + i];

      // map unknown/control characters to space
      if (ch >= charIndex.length || ch < '\0' || charIndex[ch] == -1
          || charIndex[ch] << 1 >= glyphCoords[fontIndex].length) {
        ch = ' ';
      }

      byte glyphIdx = charIndex[ch];
      if (glyphIdx != -1) {
        image.drawRegion(pc, x, y, gw, gh, coords[glyphIdx << 1], coords[(glyphIdx << 1) + 1]);
      }

      // Each step advances by cell width plus character gap, the same as getGlyphAdvance.
      x += gw + adv;
    }
  }

  /**
   * Draws a substring starting at charOffset, taking length characters, at (x, y).
   *
   * @param pc        the paint context
   * @param fontIndex font slot index
   * @param text      the full string
   * @param charOffset   start index within text
   * @param length    number of characters to draw
   * @param x         horizontal position (with anchor offset)
   * @param y         vertical position (with anchor offset)
   * @param anchor    alignment flags
   */
  public static void drawSubstring(PaintContext pc, int fontIndex, String text, int charOffset, int length, int x,
      int y, int anchor) {
    Graphics g = pc.g;
    SpriteImage image = glyphImages[fontIndex];
    short[] coords = glyphCoords[fontIndex];

    int lineHeight = cellSizes[(fontIndex << 1) + 1] + glyphGaps[(fontIndex << 1) + 1];

    // apply vertical anchor adjustments
    if ((anchor & Graphics.BOTTOM) != 0) {
      y -= lineHeight;
    } else if ((anchor & Graphics.VCENTER) != 0) {
      y -= lineHeight >> 1;
    }

    // apply horizontal anchor adjustments
    if ((anchor & Graphics.RIGHT) != 0) {
      x -= measureChars(fontIndex, length);
    }
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= measureChars(fontIndex, length) >> 1;
    }

    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();

    byte gw = cellSizes[fontIndex << 1];
    byte gh = cellSizes[(fontIndex << 1) + 1];
    byte adv = glyphGaps[fontIndex << 1];

    for (int i = 0; i < length; i++) {
      char ch = text.charAt(charOffset + i);

      // Characters outside the table, or beyond this font's glyph coordinates, are drawn as a
      // space.
      if (ch >= charIndex.length || ch < '\0' || charIndex[ch] == -1
          || charIndex[ch] << 1 >= glyphCoords[fontIndex].length) {
        ch = ' ';
      }

      byte glyphIdx = charIndex[ch];
      if (glyphIdx != -1) {
        image.drawRegion(pc, x, y, gw, gh, coords[glyphIdx << 1], coords[(glyphIdx << 1) + 1]);
      }

      x += gw + adv;
    }
  }

  /**
   * Splits text into line segments for word-wrapping.
   *
   * @param text       the source string
   * @param fontIndex  font slot index
   * @param maxWidth   maximum line width in pixels
   * @param allowWrap  if true, breaks only at whitespace; if false, may also break inside a word
   * @return array of character start indices for each wrapped line
   */
  public static int[] wrapText(String text, int fontIndex, int maxWidth, boolean allowWrap) {
    // Works on a copy, so replacing characters above 255 with spaces leaves the caller's string
    // unchanged.
    char[] chars = text.toCharArray();
    char[] srcChars = chars;
    int totalChars = srcChars.length;
    int[] lineBreaks = new int[10];
    int lineCount = 0;
    int lastSpaceIdx = -1;
    int lineWidth = 0;
    int shouldBreak = 0;
    int gapWidth = 0;

    // cache of glyph advances for each char
    byte[] advanceCache = new byte[256];
    // The first row always starts at 0, so the result has at least one entry even for empty text.
    lineBreaks[lineCount++] = 0;

    for (int i = 0; i < totalChars; i++) {
      char ch = srcChars[i];
      if (ch >= advanceCache.length) {
        srcChars[i] = ' ';
        ch = srcChars[i];
      }

      // cache glyph advance for this character
      if (advanceCache[ch] == 0) {
        // Every glyph shares one advance, so the cache only avoids repeated lookups. An advance of
        // 0 is recomputed each time.
        int advance = getGlyphAdvance(fontIndex);
        advanceCache[ch] = (byte) advance;
      }

      lineWidth += advanceCache[ch];

      // Any character up to 32, including '\n' and '\0', is a break opportunity. Only a newline
      // that is not the final character forces a break.
      if (ch <= 32) {
        lastSpaceIdx = i;
        if (ch == '\n') {
          if (i + 1 < totalChars) {
            shouldBreak = 1;
          }
        }
      } else if (lineWidth > maxWidth) {
        shouldBreak = 1;
      }

      if (shouldBreak != 0) {
        int breakPos = 0;

        // grow break positions array if needed
        if (lineCount >= lineBreaks.length) {
          // Grows the array in steps of 10 entries.
          int[] grown = new int[lineBreaks.length + 10];
          System.arraycopy(lineBreaks, 0, grown, 0, lineBreaks.length);
          lineBreaks = grown;
        }

        // place break at the last space if one exists after current line start
        if (lastSpaceIdx >= lineBreaks[lineCount - 1]) {
          lineBreaks[lineCount] = lastSpaceIdx + 1;
          breakPos = 1;
        } else if (!allowWrap && i > lineBreaks[lineCount - 1]) {
          // no space available: break at current position, keeping at least one character on the
          // row so that the loop moves on
          lineBreaks[lineCount] = i;
          breakPos = 1;
        }

        if (breakPos != 0) {
          // Rewind so the loop resumes at the new row start and measures it from 0. Example: "ab
          // cd" with an 8 px advance and maxWidth 30 overflows at 'c' and returns {0, 3}.
          i = lineBreaks[lineCount] - 1;
          lineCount++;
          lineWidth = 0;
          shouldBreak = 0;
        }
      }
    }

    // return exact-size array
    int[] result = new int[lineCount];
    System.arraycopy(lineBreaks, 0, result, 0, lineCount);
    return result;
  }
}
