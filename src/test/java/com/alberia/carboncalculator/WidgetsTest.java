/*
 * Tests drawing parts on their own, on a 240×320 offscreen image: the menu list's row placement
 * and partial repaint, the scrollable form's viewport across two layouts, a long text in a narrow
 * flagged box, and a result cell painted twice. Results are checked through a recording renderer
 * or through private fields read by App.field, not through pixels.
 */
package com.alberia.carboncalculator;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lantevio.sajelet.Sajelet;

import unnamed.BaseScreen;
import unnamed.BitmapFont;
import unnamed.ItemList;
import unnamed.Option;
import unnamed.PaintContext;
import unnamed.ResultCell;
import unnamed.SpriteImage;
import unnamed.TextBox;

/** The parts the screens are drawn with: the menu's list, the scrolling form, fields and result cells. */
public class WidgetsTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    private static PaintContext canvas() {
        return new PaintContext(Image.createImage(240, 320).getGraphics());
    }

    /** Notes the y of each row the list draws, with a '*' after the highlighted one. */
    private static final class Rows implements ScreenRenderer {
        final StringBuilder drawn = new StringBuilder();

        public void drawTile(PaintContext pc, int x, int y, int width, int height, Option option, boolean selected,
                int flags) {
            drawn.append(y).append(selected ? "* " : " ");
        }

        public void drawRegion(PaintContext pc, int width, int height, int x, int y) {
        }

        public void drawOverlay(PaintContext pc, boolean drawWideBar) {
        }

        public void drawBackground(PaintContext pc, boolean drawFuel) {
        }
    }

    @Test
    public void menuListPlacesRowsUnderTheTitleAndRepaintsTheChangedOnes() throws Exception {
        Rows rows = new Rows();
        // Rows start at the title height 30 and step by 40, the value passed to the constructor,
        // giving 30, 70 and 110.
        MenuList menu = new MenuList(rows, 0x10, 200, null, -1, 0, null, -1, 0, 3, 40, 0);
        menu.setTitle("Title", 30);
        ItemList list = new ItemList("list", new Option[] { new Option("a"), new Option("b"), new Option("c") });
        PaintContext g = canvas();
        menu.paint(g, list);
        // Before setReady, each paint draws every row, so two paints record the three rows twice.
        menu.paint(g, list);
        assertEquals("30* 70 110 30* 70 110 ", rows.drawn.toString());

        // After setReady, a paint redraws only rows whose selection changed: moving from 0 to 1
        // redraws row 30 unselected and row 70 selected, and skips 110.
        menu.setReady(true);
        list.moveIndex(1);
        rows.drawn.setLength(0);
        menu.paint(g, list);
        assertEquals("30 70* ", rows.drawn.toString());
    }

    @Test
    public void scrollableFormKeepsItsViewportWhenLaidOutAgain() throws Exception {
        ScrollableForm form = new ScrollableForm();
        // As while the form is shown, so that layoutItems opens no modal on this thread.
        App.set(form, "layoutPending", true);
        form.layoutItems(16, 50);
        form.layoutItems(16, 50);
        // The second layout must not move viewBottom; it stays at half the display height.
        assertEquals(Sajelet.getInstance().getHeight() / 2, App.field(form, "viewBottom"));
    }

    @Test
    public void maskedFieldDrawsTheTailOfALongText() {
        int width = 4 * BitmapFont.getGlyphAdvance(BaseScreen.font);
        // Ten characters in a box four glyphs wide with the 0x4 flag; the test passes if paint
        // returns without throwing.
        TextBox box = new TextBox("", "0123456789", 20, 0, 0, width, 20, BaseScreen.font, 0x4);
        // Only the last three characters fit; reading the mask from the text's offset threw here.
        box.paint(canvas());
    }

    @Test
    public void resultCellKeepsItsLabelForTheNextPaint() throws Exception {
        SpriteImage image = ResourceCache.getImage("/button.png");
        ResultCell cell = new ResultCell("meter1", "CO^ 1.20 tons/yr", image, image, image.getWidth(),
                image.getHeight(), BaseScreen.font, false, false);
        // The second paint shows that the first one left the label text in place.
        cell.paint(canvas(), 0, 0, false);
        cell.paint(canvas(), 0, 0, false);
        assertEquals("CO^ 1.20 tons/yr", App.field(cell, "text"));
    }
}
