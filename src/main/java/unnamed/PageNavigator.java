package unnamed;

import com.alberia.carboncalculator.MenuList;
import com.lantevio.sajelet.Modal;
import com.lantevio.sajelet.Sajelet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Modal holding a stack of item lists. The top list is painted by the view and moved by the keys;
 * its commands go to the active screen: 0 chooses, 2 goes back, 3 exits.
 */
public abstract class PageNavigator extends Modal {
    private Vector lists = new Vector();
    private MenuList view;
    private boolean open;

    public PageNavigator(ItemList first) {
        if (first != null) {
            lists.addElement(first);
        }
    }

    public final void setView(MenuList view) {
        this.view = view;
    }

    public final void setMenu(ItemList list) {
        lists.addElement(list);
    }

    public final void setItems(ItemList list) {
        lists.removeAllElements();
        lists.addElement(list);
    }

    public final ItemList peek() {
        return lists.isEmpty() ? null : (ItemList) lists.lastElement();
    }

    public final ItemList getCurrentMenuList() {
        return peek();
    }

    /**
     * Pops the top list, or returns null when there is none.
     */
    public final ItemList getPreviousMenu() {
        ItemList top = peek();
        if (top != null) {
            lists.removeElementAt(lists.size() - 1);
        }
        return top;
    }

    /**
     * Opens the navigator the first time and returns when it is closed; does nothing while open.
     */
    public final void show() {
        if (!open) {
            open = true;
            showModal();
            open = false;
        }
    }

    public final void refresh() {
        view.clearSelection();
        Sajelet.getInstance().invalidateScreen();
    }

    public boolean handleEvent(int eventType, int gameAction, int keyCode, Object data) {
        if (eventType == Sajelet.PAINT) {
            view.paint((PaintContext) data, peek());
            return true;
        }
        ItemList list = peek();
        if ((eventType != Sajelet.KEYDOWN && eventType != Sajelet.KEYREPEAT) || list == null) {
            return false;
        }
        int cmd = -1;
        switch (Sajelet.getInstance().getGameAction(gameAction)) {
            case Canvas.UP:
                list.moveIndex(-1);
                break;
            case Canvas.DOWN:
                list.moveIndex(1);
                break;
            case Canvas.FIRE:
                cmd = 0;
                break;
            case -7:
                cmd = 2;
                break;
            case -6:
                cmd = 3;
                break;
        }
        BaseScreen screen = (BaseScreen) ScreenState.currentContext;
        if (cmd != -1 && (eventType == Sajelet.KEYDOWN || screen.allowKeyRepeat(cmd))) {
            screen.handleCommand(cmd, list.index, list.getCurrent());
        }
        Sajelet.getInstance().invalidateScreen();
        return true;
    }
}
