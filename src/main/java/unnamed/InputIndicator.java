package unnamed;

import com.lantevio.sajelet.Sajelet;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the text input mode in the top right corner of the screen.
 */
public final class InputIndicator {
    public static void drawInputIndicator(PaintContext pc, SpriteImage image, String mode) {
        int x = Sajelet.getInstance().getWidth() - 2;
        if (image != null) {
            x -= image.getWidth();
            image.draw(pc, x, 2);
            x -= 2;
        }
        BitmapFont.drawString(pc, BaseScreen.font, mode, x, 2, Graphics.TOP | Graphics.RIGHT);
    }
}
