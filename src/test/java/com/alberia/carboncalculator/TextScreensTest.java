/*
 * Checks the Tips & Tricks and Help text screens through one app started for the class, and tests
 * the helpers they rely on: word wrapping, splitting paragraphs into label rows, list index
 * bounds, list insertion, and text blocks built from an image path alone. Screen contents are read
 * from private fields through App.field. The screen tests back out to the main menu, so later
 * tests find the app there.
 */
package com.alberia.carboncalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.BaseScreen;
import unnamed.BitmapFont;
import unnamed.ItemList;
import unnamed.Option;

/** Tips & Tricks and Help as text screens. */
public class TextScreensTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    /** The rows of a text screen's form, in order. */
    private static Vector<String> rows(Object form) throws Exception {
        Vector<String> rows = new Vector<String>();
        // Each label's text field gives the form's rows, from top to bottom.
        for (Object label : (Vector<?>) App.field(form, "items")) {
            rows.addElement((String) App.field(label, "text"));
        }
        return rows;
    }

    private static String joined(Vector<String> rows) {
        StringBuilder s = new StringBuilder();
        for (String row : rows) {
            s.append(row);
        }
        return s.toString();
    }

    /** Paragraphs are separated by one empty row. */
    private static int paragraphs(Vector<String> rows) {
        // Starts at 1 because n empty separator rows divide n+1 paragraphs; rows "a", "", "b" give
        // 2.
        int paragraphs = 1;
        for (String row : rows) {
            paragraphs += row.length() == 0 ? 1 : 0;
        }
        return paragraphs;
    }

    @Test
    public void tipOpensItsTextAndClosesToTheTips() throws Exception {
        App.choose(2);
        ItemList tips = App.list();
        assertEquals("Tips & Tricks", tips.getName());
        assertEquals(6, tips.items.size());
        // The menu drawer is taken from the current context. Its maxShown is 7 on the tips list
        // and 6 again on the main menu, so it follows the list shown.
        MenuList menu = (MenuList) App.field(unnamed.ScreenState.currentContext, "menu");
        assertEquals(7, App.field(menu, "maxShown"));

        App.choose(1);
        Vector<String> rows = rows(App.top());
        assertTrue(joined(rows).startsWith("Tires with low air pressure increase rolling resistance"));
        // Rows are joined with no separator, so the end of one row runs straight into the next, as
        // in "engine.Try".
        assertTrue(joined(rows).endsWith("protect your engine.Try Hybrid Cars that can save you on gas as well as protects environment."));
        assertEquals(3, paragraphs(rows));

        App.press(App.BACK);
        // assertSame shows that Back restores the same list and menu objects, not new ones.
        assertSame(tips, App.list());
        assertSame(menu, App.top());
        App.press(App.BACK);
        assertEquals("A Practical Guide", App.list().getName());
        assertEquals("A Practical Guide", menu.getTitle());
        assertEquals(6, App.field(menu, "maxShown"));
    }

    @Test
    public void helpOpensItsText() throws Exception {
        App.choose(4);
        Vector<String> rows = rows(App.top());
        assertTrue(joined(rows).startsWith("The formulas used in this application yield estimates only"));
        assertTrue(joined(rows).endsWith("livable condition.Copyright Example Apps, Inc and Sample Soft, Inc."));
        assertEquals(9, paragraphs(rows));
        App.press(App.BACK);
        assertEquals("A Practical Guide", App.list().getName());
    }

    @Test(timeout = 10000)
    public void wrapTextBreaks() {
        // Widths are set in glyph advances: 4 * cell - 2 fits three characters but not four.
        // wrapText returns the start offset of each row.
        int font = BaseScreen.font;
        int cell = BitmapFont.getGlyphAdvance(font);
        // "ab cd" breaks after the space, at offset 3. "abcdefgh" has no space, so with the last
        // flag true it stays one row; with it false it breaks every three characters, at 0, 3 and
        // 6.
        assertArrayEquals(new int[] { 0, 3 }, BitmapFont.wrapText("ab cd", font, 4 * cell - 2, true));
        assertArrayEquals(new int[] { 0 }, BitmapFont.wrapText("abcdefgh", font, 4 * cell - 2, true));
        assertArrayEquals(new int[] { 0, 3, 6 }, BitmapFont.wrapText("abcdefgh", font, 4 * cell - 2, false));
        // Even at zero width each row takes one character, so wrapping always moves forward.
        assertArrayEquals(new int[] { 0, 1, 2 }, BitmapFont.wrapText("abc", font, 0, false));
        // A newline starts a new row after it. A trailing newline adds no empty row, and an empty
        // string still gives one row at offset 0.
        assertArrayEquals(new int[] { 0, 3 }, BitmapFont.wrapText("ab\ncd", font, 100 * cell, true));
        assertArrayEquals(new int[] { 0 }, BitmapFont.wrapText("ab\n", font, 100 * cell, true));
        assertArrayEquals(new int[] { 0 }, BitmapFont.wrapText("", font, 100 * cell, true));
    }

    @Test
    public void textScreenSplitsParagraphsIntoRows() throws Exception {
        // The paragraph wraps after "twenty " at the screen's width, an empty row separates it
        // from the added line, and "x" is the last row.
        TextScreen text = new TextScreen("twenty characters ab twenty characters ab", true);
        text.addLine("x");
        text.buildLabels();
        Vector<String> rows = rows(App.field(text, "screen"));
        assertEquals("[twenty characters ab twenty , characters ab, , x]", rows.toString());
    }

    @Test
    public void moveIndexStaysInTheList() {
        ItemList list = new ItemList("list", new Option[] { new Option("a"), new Option("b"), new Option("c") });
        // moveIndex keeps the index within 0 to size-1, and an empty list keeps -1.
        list.moveIndex(5);
        assertEquals(2, list.index);
        list.moveIndex(-9);
        assertEquals(0, list.index);
        ItemList empty = new ItemList();
        empty.moveIndex(1);
        assertEquals(-1, empty.index);
    }

    @Test
    public void insertItemGoesToItsPosition() {
        ItemList list = new ItemList("list", new Option[] { new Option("a"), new Option("c") });
        list.insertItem(new Option("b"), 1);
        assertEquals("b", list.getItem(1).getName());
    }

    @Test
    public void anImageOnlyBlockHasNoText() throws Exception {
        // Both block classes are built through their two-argument constructor, found by reflection
        // and opened with setAccessible. Given only an image path as chars, the block must keep
        // that path and have empty text.
        for (String name : new String[] { "unnamed.TextLine", "unnamed.ImageLine" }) {
            for (Constructor<?> c : Class.forName(name).getDeclaredConstructors()) {
                if (c.getParameterTypes().length == 2) {
                    c.setAccessible(true);
                    Object block = c.newInstance(new Object[] { null, "/0.png".toCharArray() });
                    assertEquals(name, "", App.field(block, "text"));
                    assertEquals(name, "/0.png", App.field(block, "imagePath"));
                }
            }
        }
    }
}
