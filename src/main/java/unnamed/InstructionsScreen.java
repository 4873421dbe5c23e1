package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Paints and controls the instruction screen.
 */
public final class InstructionsScreen extends BaseScreen {

  private SpriteImage upArrow;
  private SpriteImage downArrow;
  private int arrowWidth;
  private int arrowHeight;
  private int upArrowY;
  private int downArrowY;
  private int arrowX;

  public static int nextLineY;

  private int lineCount;
  private TextLine[] lines;

  private boolean tickEnabled;
  private boolean needsRepaint;
  private int scrollOffset;
  private int maxScroll;
  private int contentHeight;

  /**
   * Initializes the instruction screen: loads arrow sprites, reads the
   * "instructions" resource file, and lays out the content lines.
   */
  public final void initialize() {
    scrollOffset = 0;
    tickEnabled = false;
    needsRepaint = false;

    upArrow = SpriteImage.loadSprite("/smallArrowUp.png");
    downArrow = SpriteImage.loadSprite("/smallArrowDown.png");
    arrowWidth = upArrow.getWidth();
    arrowHeight = upArrow.getHeight();
    upArrowY = 2;
    // Both arrows are placed using the up arrow's measured size, 2 px in from the right and bottom
    // edges.
    downArrowY = screenHeight - arrowHeight - 2;
    arrowX = screenWidth - arrowWidth - 2;

    StringBuffer sb = new StringBuffer();
    InputStreamReader reader = null;
    try {
      InputStream is = getClass().getResourceAsStream("/instructions");
      reader = new InputStreamReader(is);
    } catch (Exception e) { /* not found */ }

    int ch = 0;
    do {
      try {
        ch = reader.read();
      } catch (IOException ex) { ch = -1; }
      if (ch != -1) {
        sb.append((char) ch);
      }
    } while (ch != -1);
    try {
      reader.close();
    } catch (Exception e) { /* ignore */ }

    // append the timestamp text at the bottom
    sb.append('\n');
    // Only one newline is added here. The timestamp becomes its own paragraph only if the resource
    // text already ends in a newline; otherwise it joins the last paragraph as a further line.
    sb.append(AppConfig.getTimeStamp());

    layoutLines(sb);
  }

  /**
   * Splits the raw instruction text into individual TextLine objects,
   * computes their pixel positions, and stores them in the lines array.
   */
  private void layoutLines(StringBuffer sb) {
    // Paragraphs are separated by a blank line, that is, two consecutive '\n'. A single '\n' stays
    // inside the paragraph text. The buffer must hold at least two characters for the checks
    // below.
    int end = sb.length();
    int left = 0;
    nextLineY = 0;

    // ensure trailing newline(s)
    if (sb.charAt(end - 1) != '\n') {
      sb.append('\n');
      end = sb.length();
    }
    if (sb.charAt(end - 2) != '\n') {
      sb.append('\n');
      end = sb.length();
    }

    // --- first pass: count the number of lines ---
    lineCount = 0;
    char prev = '\0';
    for (int i = 0; i < end; ++i) {
      char cur = sb.charAt(i);
      // A paragraph ends at the second newline of a pair. Longer runs of newlines give len == 0
      // and so create no empty paragraphs.
      if (prev == '\n' && cur == '\n') {
        int len = i - left;
        if (len > 0) {
          lineCount++;
          left = i + 1;
        }
      }
      prev = cur;
    }

    // Both passes apply identical rules, so the second pass fills exactly lineCount entries.
    lines = new TextLine[lineCount];

    // --- second pass: extract the text of each line ---
    int idx = 0;
    left = 0;
    prev = '\0';
    for (int i = 0; i < end; ++i) {
      char cur = sb.charAt(i);
      if (prev == '\n' && cur == '\n') {
        int len = i - left;
        if (len > 0) {
          char[] chars = new char[len];
          // This copies up to and including the first newline of the pair, which fills the array
          // and ends an image path that has no text after it. A final newline is whitespace to
          // wrapping. Example: "ab\n\n" gives len 3 and chars {'a','b','\n'}.
          sb.getChars(left, i, chars, 0);
          lines[idx++] = new TextLine(this, chars);
          left = i + 1;
        }
      }
      prev = cur;
    }

    // --- third pass: measure / wrap each line and assign vertical positions ---
    for (int i = 0; i < lineCount; ++i) {
      TextLine line = lines[i];
      // available width for text, minus padding and scroll-arrow area, and the image with its 2 px
      // margin
      int wrapWidth = screenWidth - 6 - arrowWidth;
      if (line.imageWidth > 0) {
        wrapWidth -= line.imageWidth + 2;
      }
      int[] wrapIndices = BitmapFont.wrapText(line.text, font, wrapWidth, true);
      line.wrapIndices = wrapIndices;
      int lineHeight = wrapIndices.length * BaseScreen.fontLineHeight;
      // The shift binds looser than the subtraction, so this is (lineHeight - imageHeight) / 2. It
      // is negative when the image is taller than the wrapped text. Example: 3 rows of 10 px with
      // a 40 px image give -5, so the height is 40, plus one spacing row, for 50 in total.
      line.centerOffset = lineHeight - line.imageHeight >> 1;
      if (line.centerOffset < 0) {
        line.height = line.imageHeight;
      } else {
        line.height = lineHeight;
      }
      line.height += BaseScreen.fontLineHeight;
      line.top = nextLineY;
      nextLineY += line.height;
    }

    contentHeight = nextLineY;
    // Negative when the content fits within the screen less a 4 px margin. In that case paint
    // centers the content and scrolling is disabled.
    maxScroll = nextLineY - screenHeight - 4;
  }

  /**
   * Handles key presses: scrolls with up/down, leaves the screen with the
   * soft keys or fire.
   */
  public final boolean handleKey(int keyCode) {
    // Keys are ignored until startScrolling enables them.
    if (!tickEnabled) {
      return true;
    }
    int action = sajelet.getGameAction(keyCode);
    switch (action) {
      case Canvas.UP:
        // Each press scrolls three text rows.
        scrollBy(-3 * fontLineHeight);
        sajelet.invalidateScreen();
        break;
      case Canvas.DOWN:
        scrollBy(3 * fontLineHeight);
        sajelet.invalidateScreen();
        break;
      case -8:
      case -7:
      case -6:
      case Canvas.FIRE:
        // Cleared before leaving, so further presses cannot act on this screen.
        tickEnabled = false;
        needsRepaint = true;
        changeContext(1); // leave the instructions screen
        sajelet.invalidateScreen();
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Paints the instruction screen. Renders visible lines with vertical
   * scrolling, line images separately from text, and scroll arrows
   * when content overflows.
   */
  public final boolean paint(PaintContext pc) {
    // white background
    pc.setColor(0xFFFFFF);
    pc.fillRect(0, 0, screenWidth, screenHeight);

    // Content is drawn only when a repaint was requested. Any other paint leaves just the white
    // fill.
    if (!needsRepaint) return true;
    needsRepaint = false;

    final int centerX = screenWidth >> 1;

    // center content if it fits entirely on screen
    if (maxScroll < 0) {
      // With content shorter than the screen the offset is negative, which moves content down.
      // Example: 100 px of content on a 200 px screen gives -50, a 50 px shift.
      scrollOffset = contentHeight - screenHeight >> 1;
    }

    for (int lineIdx = 0; lineIdx < lineCount; ++lineIdx) {
      TextLine line = lines[lineIdx];
      int textAnchorX = centerX;
      // 2 px top margin applied to every paragraph.
      int regionTop = 2 + line.top;

      // render line image separately from text (if an image is present)
      int screenY = regionTop - scrollOffset;
      // Skip paragraphs lying wholly above or below the visible area.
      if (screenY < screenHeight && screenY + line.height >= 0) {
        if (line.imageWidth > 0) {
          // Text is centered at the screen middle, pushed right by the image width plus 2 px.
          textAnchorX += line.imageWidth + 2;
          int imgY = regionTop;
          if (line.centerOffset > 0) {
            imgY += line.centerOffset;
          }
          // only image paths starting with '/' are drawn
          if (line.imagePath != null) {
            switch (line.imagePath.charAt(0)) {
              case '/':
                line.image.draw(pc, centerX, imgY - scrollOffset);
                break;
              default:
                break;
            }
          }
        }

        // render text (wrapped lines) separately from the image
        int drawY = regionTop;
        for (int wrapIdx = 0; wrapIdx < line.wrapIndices.length; ++wrapIdx) {
          int yPos = drawY;
          if (line.centerOffset < 0) {
            yPos -= line.centerOffset;
          }
          int finalY = yPos - scrollOffset;
          // Rows are culled one by one. A row that would cross the bottom edge is skipped rather
          // than clipped.
          if (finalY < 2 - fontLineHeight || finalY + fontLineHeight >= screenHeight) {
            // off-screen
          } else if (wrapIdx == line.wrapIndices.length - 1) {
            // The last row runs to the end of the text; the other rows end where the next row
            // begins.
            BitmapFont.drawSubstring(pc, font, line.text, line.wrapIndices[wrapIdx],
                line.text.length() - line.wrapIndices[wrapIdx],
                textAnchorX, finalY,
                Graphics.HCENTER | Graphics.TOP);
          } else {
            BitmapFont.drawSubstring(pc, font, line.text, line.wrapIndices[wrapIdx],
                line.wrapIndices[wrapIdx + 1] - line.wrapIndices[wrapIdx],
                textAnchorX, finalY,
                Graphics.HCENTER | Graphics.TOP);
          }
          drawY += fontLineHeight;
        }
      }
    }

    // scroll arrows
    if (scrollOffset > 0) {
      upArrow.draw(pc, arrowX, upArrowY);
    }
    if (scrollOffset < maxScroll) {
      downArrow.draw(pc, arrowX, downArrowY);
    }

    return true;
  }

  /**
   * Enables key handling, disables tick events and requests a repaint.
   */
  public final void refresh() {
    // Key handling stays off until this is called.
    tickEnabled = true;
    needsRepaint = true;
    sajelet.disableTickEvents();
    sajelet.invalidateScreen();
  }

  /**
   * Adjusts the scroll position by the given delta, clamped to content bounds.
   */
  private void scrollBy(int delta) {
    // Scrolling does nothing when the content fits. Otherwise the offset stays within [0,
    // maxScroll].
    if (maxScroll > 0) {
      scrollOffset += delta;
      if (scrollOffset < 0) {
        scrollOffset = 0;
      } else if (scrollOffset > maxScroll) {
        scrollOffset = maxScroll;
      }
    }
    needsRepaint = true;
  }
}
