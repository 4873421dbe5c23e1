package com.alberia.carboncalculator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.lantevio.sajelet.Event;
import com.lantevio.sajelet.Sajelet;

import unnamed.ItemList;
import unnamed.MenuItem;
import unnamed.ScreenState;
import unnamed.TextBox;

/**
 * Test helper: starts the MIDlet in MicroEmulator the way its host does, presses keys through the
 * emulator's display and waits until the app's event loop is idle.
 */
final class App {
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, BACK = -7, CLEAR = -8;

    private static Thread loop;

    static void start(String... rms) throws Exception {
        String[] args = { "--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system",
                "com.alberia.carboncalculator.CarbonCalculator" };
        if (rms.length > 0) {
            args[4] = rms[0];
        }
        Headless.main(args);
        for (int i = 0; i < 500 && (loop = findLoop()) == null; i++) {
            Thread.sleep(10);
        }
        waitIdle();
    }

    private static Thread findLoop() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals(Sajelet.class.getName()) && e.getMethodName().equals("run")) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Waits until no event is queued and the event loop is waiting for one. */
    static void waitIdle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 3; i++) {
            Thread.sleep(10);
            Thread.State s = loop.getState();
            boolean idle = s == Thread.State.TERMINATED
                    || Event.isEmpty() && (s == Thread.State.WAITING || s == Thread.State.TIMED_WAITING);
            quiet = idle ? quiet + 1 : 0;
        }
    }

    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(key);
            display.keyReleased(key);
            waitIdle();
        }
    }

    /** Moves to a row of the menu's list shown now and chooses it. */
    static void choose(int row) throws Exception {
        for (int i = 0; i < 10 && list().index != row; i++) {
            press(list().index > row ? UP : DOWN);
        }
        press(FIRE);
    }

    /** Types the digits of a number. */
    static void type(String digits) throws InterruptedException {
        for (int i = 0; i < digits.length(); i++) {
            press(digits.charAt(i));
        }
    }

    static boolean running() {
        return loop.isAlive();
    }

    /** The list the main menu shows now. */
    static ItemList list() throws Exception {
        return ((MenuList) field(ScreenState.currentContext, "menu")).peek();
    }

    /** The topmost modal the app shows. */
    static Object top() throws Exception {
        Object[] modals = (Object[]) field(Sajelet.getInstance(), "modals");
        return modals[(Integer) field(Sajelet.getInstance(), "modalCount") - 1];
    }

    /** Fires the first command of the LCDUI screen shown now, as its soft key would. */
    static void fireCommand() throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Displayable current = display.getCurrent();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        display.commandAction((Command) ((Vector) commands.invoke(current)).elementAt(0), current);
        waitIdle();
    }

    /** The key/value pairs of a record of the app's store, which stays open for the app. */
    static Hashtable<String, String> record(int id) throws Exception {
        byte[] data = RecordStore.openRecordStore("Carbon_Calculator", false).getRecord(id);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
        Hashtable<String, String> values = new Hashtable<String, String>();
        while (in.available() > 0) {
            values.put(in.readUTF(), in.readUTF());
        }
        return values;
    }

    /** The text of the text field at a position of the form shown now. */
    static String fieldText(int index) throws Exception {
        return ((TextBox) ((Vector) field(top(), "items")).elementAt(index)).getText();
    }

    /** The label of the focused item of the form shown now. */
    static String focused() throws Exception {
        int item = (Integer) field(top(), "focusIndex");
        Object o = item != -1 ? ((Vector) field(top(), "items")).elementAt(item - 1)
                : ((Vector) field(top(), "footerItems")).elementAt((Integer) field(top(), "footerFocus") - 1);
        return o instanceof TextBox ? ((TextBox) o).getLabel() : ((MenuItem) o).getLabel();
    }

    /** Moves the focus of the form shown now to the item with the given label, and chooses it. */
    static void choose(String label) throws Exception {
        for (int key : new int[] { DOWN, UP }) {
            for (String last = null; !label.equals(focused()) && !focused().equals(last); press(key)) {
                last = focused();
            }
        }
        press(FIRE);
    }

    /** The text of the footer item at a position of the form shown now. */
    static String footerText(int index) throws Exception {
        return (String) field(((Vector) field(top(), "footerItems")).elementAt(index), "text");
    }

    static Object field(Object o, String name) throws Exception {
        return declared(o, name).get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        declared(o, name).set(o, value);
    }

    private static Field declared(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object call(Class<?> c, String name, Object target, Object... args) throws Exception {
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
