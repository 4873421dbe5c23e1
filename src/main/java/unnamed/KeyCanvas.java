package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen game canvas that keeps key events on. Key codes are handed on unchanged, and the soft
 * keys and the clear key come back from getGameAction as their own codes.
 */
public abstract class KeyCanvas extends GameCanvas {
    protected KeyCanvas() {
        super(false);
        setFullScreenMode(true);
    }

    public final int mapKeyCode(int keyCode) {
        return keyCode;
    }

    /**
     * Reading the key states clears the latched ones.
     */
    public final void resetKeys() {
        getKeyStates();
    }

    public int getGameAction(int keyCode) {
        // -6 and -7 are the left and right soft keys, -8 the clear key.
        if (keyCode == -6 || keyCode == -7 || keyCode == -8) {
            return keyCode;
        }
        return super.getGameAction(keyCode);
    }
}
