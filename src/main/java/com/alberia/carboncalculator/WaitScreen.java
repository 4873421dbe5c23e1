/*
 * Shows a centred spinner, taken from an eight-frame horizontal sprite strip, as a modal screen
 * until a key press or stop closes it. init measures one frame, centres it and opens the modal
 * once. TICK events advance a 2000 ms cycle by 50 ms and request a repaint, and PAINT draws the
 * frame chosen from the elapsed time. A key press marks the wait cancelled, which callers can poll
 * with isCancelled.
 */
package com.alberia.carboncalculator;

import com.lantevio.sajelet.Modal;
import com.lantevio.sajelet.Sajelet;

import unnamed.PaintContext;
import unnamed.SpriteImage;

public final class WaitScreen extends Modal {
    private CarbonCalculator app = CarbonCalculator.getSajeletInstance();
    private SpriteImage spinnerImage;
    private int frameWidth;
    private int frameHeight;
    private int frameDelay;
    private boolean animating; // true if currently animating, false if not.
    private boolean cancelled;
    private int imageX;
    private int imageY;
    /**
     * Milliseconds into the current cycle, from 0 to 1950; init does not reset it.
     */
    private int elapsed;
    private int screenWidth = app.getWidth();
    private int screenHeight = app.getHeight();
    
    public WaitScreen() {
        spinnerImage = SpriteImage.loadSprite("/ncdwait.png");
    }
    
    /**
     * Sets up the initial state of the animation.
     */
    public final void init() {
        cancelled = false;
        // Eight frames of equal width sit side by side, e.g. a 320-pixel strip gives 40-pixel
        // frames.
        frameWidth = spinnerImage.getWidth() / 8;
        frameHeight = spinnerImage.getHeight();
        // Halving by shift centres the frame: a 240-pixel screen and a 40-pixel frame give x =
        // 100.
        imageX = (screenWidth - frameWidth) >> 1;
        imageY = (screenHeight - frameHeight) >> 1;
        frameDelay = 250;
        // The animating flag keeps a repeated init from showing the modal again while it is open.
        if (!animating) {
            animating = true;
            showModal();
        }
    }
    
    /**
     * KEYDOWN cancels, TICK advances time by 50 ms and repaints, and PAINT draws the current
     * frame. Every event reports as handled.
     */
    public final boolean handleEvent(final int id, final int param0, final int param1, final Object params) {
        switch (id) {
            case Sajelet.KEYDOWN: {
                cancelled = true;
                stop();
                break;
            }
            case Sajelet.TICK: {
                // At 250 ms per frame, 2000 ms covers all eight frames, so the cycle wraps to 0
                // after 1950.
                if (elapsed + 50 >= 2000) {
                    elapsed = 0;
                } else {
                    elapsed += 50;
                }
                app.invalidateScreen();
                break;
            }
            case Sajelet.PAINT: {
                final PaintContext paint = (PaintContext) params;
                int frame;
                // Example: elapsed 600 gives frame 2, drawn from source x = 2*frameWidth; the
                // clamp to 7 keeps the source inside the strip.
                if ((frame = elapsed / frameDelay) >= 8) {
                    frame = 7;
                }
                spinnerImage.drawRegion(paint, imageX, imageY, frameWidth, frameHeight, frame * frameWidth, 0);
                break;
            }
        }  
        return true;
    }
    
    public final boolean isCancelled() {
        return cancelled;
    }
  
    public final void stop() {
        this.animating = false;
        // Closing goes through a high-priority CLOSEMODAL event; animating is cleared first, so a
        // later init shows the modal again.
        this.app.postEvent(Sajelet.CLOSEMODAL, -1, -1, null, Sajelet.HIGH_PRIORITY);
    }
}
