/*
 * showModal stacks this modal on the Sajelet and runs a nested event loop in the calling thread
 * until CLOSEMODAL or SHUTDOWN ends it.
 */
package com.lantevio.sajelet;

public abstract class Modal {
    public abstract boolean handleEvent(int eventType, int gameAction, int keyCode, Object data);

    public final void showModal() {
        if (Sajelet.getInstance().modalsRunning() < Sajelet.MAX_MODALS) {
            Sajelet.getInstance().pushModal(this);
            Sajelet.getInstance().run();
        }
    }
}
