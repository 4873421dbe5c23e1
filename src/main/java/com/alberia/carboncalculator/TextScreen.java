/*
 * Turns one or more paragraphs of text into a column of one-line Label items on a MenuScreen and
 * shows it modally. Calls go in order: construct, optionally addLine, buildLabels, then show.
 * buildLabels creates the screen on first use, and the screen is closed and dropped when a form
 * action with id 1 or soft key -7 arrives.
 */
package com.alberia.carboncalculator;

import java.util.Vector;

import unnamed.BitmapFont;
import unnamed.Label;

public final class TextScreen implements FormListener {
    private MenuScreen screen;
    private Vector lines = null;
    private int font;
    private int boldFont;
   private CarbonCalculator app = null;
    private boolean centered = false;

    /**
     * asOneString is not read; the constructor preloads the special button images and both font
     * handles.
     */
    public TextScreen(String str , boolean asOneString) {
    	Runtime.getRuntime().gc();
		ResourceCache.getImage(ResourceCache.BUTTON_SPECIAL_IMG);
		ResourceCache.getImage(ResourceCache.BUTTON_SPECIALON_IMG);
  
        lines = new Vector();
        lines.addElement(str);
        font = ResourceCache.getFontHandle();
        boldFont = ResourceCache.getBoldFontHandle();
        app = CarbonCalculator.getSajeletInstance();
        // Copied into the screen's fixedFocus when buildLabels creates it.
        centered = true;
    }

    public final void addLine(String s) {
        if (lines == null) {
            lines = new Vector();
        }
        lines.addElement(s);
    }
    
    /**
     * Each paragraph wraps to the screen width minus 8, giving one label per line named label1,
     * label2 and so on; a second call appends the labels again.
     */
    public final void buildLabels() {
        try {
            // Each label is one text line tall plus one pixel.
            int h = ResourceCache.getFontLineHeight() + 1;

            if (screen == null) 
            {
                screen = new MenuScreen("Copyright Example Studio and Sample Media.", this);
                screen.fixedFocus = centered;
            }

            int screenWidth = app.getWidth();
            int lineCount = 1;
            for (int z = 0; z < lines.size(); z++) 
            {
                // blank label between consecutive paragraphs
                if (z > 0) 
                {
                    // An empty label, one line high and 40 wide, separates paragraphs.
                    Label label = new Label("label" + (lineCount++), "", font, boldFont,
                            40,
                            h, false);
                    
                    screen.addItem(label);
                }

                String line = (String) lines.elementAt(z);

                int[] breaks = BitmapFont.wrapText(line, font, screenWidth - 8, true);
                String aux;
                Label label;
                
                // Each line runs to the next break offset, and the last runs to the end of the
                // paragraph.
                for (int i = 0; i < breaks.length - 1; i++) 
                {
                    aux = line.substring(breaks[i], breaks[i + 1]);
                    label = new Label("label" + (lineCount++), aux, font, boldFont,
                            BitmapFont.measureString(font, aux),
                            h, false);
                    
                    screen.addItem(label);
                }
                aux = line.substring(breaks[breaks.length - 1], line.length());
                label = new Label("label" + (lineCount++), aux, font, boldFont,
                        BitmapFont.measureString(font, aux),
                        h, false);
                screen.addItem(label);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen is created in buildLabels and set to null on close, so buildLabels must run
     * before each show.
     */
    public final void show() {
        screen.restoreFocus();
        screen.showModal();
    }

    /**
     * Only id 1 closes the screen; every other id is ignored.
     */
    public final void onFormAction(Vector v, Vector rslts, int status, int id) {
        if (id == 1) 
        {
        	screen.close();
            screen = null;
            return;
        }
    }

    /**
     * Only soft key -7 closes the screen.
     */
    public final void onSoftKey(int id) {
        if (id == -7) 
        {
        	screen.close();
        	screen = null;
            return;
        }
    }
}
