/*
 * Game canvas that turns key presses, releases and repeats into KEYDOWN, KEYUP and KEYREPEAT
 * events for the running Sajelet. Each event carries both the mapped action and the raw key code.
 * The owner is taken from Sajelet.getInstance when the canvas is created, so it must be built
 * after that instance is set.
 */
package com.lantevio.sajelet;

import javax.microedition.lcdui.Graphics;

import unnamed.KeyCanvas;

public final class SajeletCanvas
extends KeyCanvas {
    private Sajelet owner = Sajelet.getInstance();


    public final Graphics getGraphics() {
        return super.getGraphics();
    }

    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        int action = this.mapKeyCode(keyCode);
        // Key events go in at MEDIUM_PRIORITY, and at most 8 of each key type may wait; further
        // ones are dropped.
        this.owner.postEvent(Sajelet.KEYDOWN, action, keyCode, null, Sajelet.MEDIUM_PRIORITY);
    }

    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        int action = this.mapKeyCode(keyCode);
        // Releases use the same priority and per-type cap of 8 as presses.
        this.owner.postEvent(Sajelet.KEYUP, action, keyCode, null, Sajelet.MEDIUM_PRIORITY);
    }

    public final void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
        int action = this.mapKeyCode(keyCode);
        this.owner.postEvent(Sajelet.KEYREPEAT, action, keyCode, null, Sajelet.MEDIUM_PRIORITY);
    }

    protected final void hideNotify() {
    }

    protected final void showNotify() {
    }

    public final void attach(Sajelet owner) {
        this.resetKeys();

    }

}
