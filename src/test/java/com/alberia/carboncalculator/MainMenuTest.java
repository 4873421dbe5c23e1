/*
 * Drives the app from start to exit through its main menu: it checks the menu's title and item
 * names, enters and leaves the tips list, and checks that a key pressed while paused is handled
 * after the resume. The store's private static field is read by reflection, to show it is set
 * while the app runs and null once the last back press exits. The steps share one running app, so
 * each assertion depends on the screen the step before it left.
 */
package com.alberia.carboncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.lantevio.sajelet.Sajelet;

import unnamed.DataStore;
import unnamed.ItemList;

public class MainMenuTest {
    /**
     * Appends a '|' after every item name, so items a, b, c give "a|b|c|" and an empty list gives
     * "".
     */
    private static String names(ItemList list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.items.size(); i++) {
            s.append(list.getItem(i).getName()).append('|');
        }
        return s.toString();
    }

    @Test
    public void mainMenuOpensTipsAndBackExits() throws Exception {
        App.start();
        Field store = DataStore.class.getDeclaredField("store");
        store.setAccessible(true);
        assertNotNull(store.get(null));
        ItemList main = App.list();
        assertEquals("A Practical Guide", main.getName());
        assertEquals("CO^ By My Life Style|CO^ By My Events|Tips & Tricks|Settings|Help|", names(main));

        // Index 2 is the third entry, Tips & Tricks, in the name order checked above.
        App.choose(2);
        assertEquals("Tips & Tricks", App.list().getName());

        App.press(App.BACK);
        assertEquals(main, App.list());
        assertTrue(App.running());

        // A key wakes the paused loop, which sleeps before it waits; the resume comes in that sleep.
        int index = main.index;
        Sajelet.getInstance().doPause();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(App.DOWN);
        display.keyReleased(App.DOWN);
        Thread.sleep(30);
        Sajelet.getInstance().doResume();
        // The queued key must be handled before the index is read.
        App.waitIdle();
        assertEquals(index + 1, main.index);

        App.press(App.BACK);
        assertFalse(App.running());
        assertNull(store.get(null));
    }
}
