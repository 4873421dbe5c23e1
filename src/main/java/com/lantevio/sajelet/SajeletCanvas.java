package com.lantevio.sajelet;

import javax.microedition.lcdui.Graphics;

import unnamed.KeyCanvas;

public final class SajeletCanvas
extends KeyCanvas {
    /**
     * Read during construction, so the Sajelet instance must already be set.
     */
    private Sajelet owner = Sajelet.getInstance();


    /**
     * Public so Sajelet can fetch the graphics it paints through.
     */
    public final Graphics getGraphics() {
        return super.getGraphics();
    }

    public final void keyPressed(int k) {
        super.keyPressed(k);
        int action = this.mapKeyCode(k);
        // Key events go in at priority 8, and at most 8 of each key type may wait; further ones
        // are dropped.
        this.owner.postEvent(9, action, k, null, 8);
    }

    public final void keyReleased(int k) {
        super.keyReleased(k);
        int action = this.mapKeyCode(k);
        this.owner.postEvent(8, action, k, null, 8);
    }

    public final void keyRepeated(int k) {
        super.keyRepeated(k);
        int action = this.mapKeyCode(k);
        this.owner.postEvent(10, action, k, null, 8);
    }

    protected final void hideNotify() {
    }

    protected final void showNotify() {
    }

    public final void attach(Sajelet owner) {
        this.resetKeys();

    }

}
