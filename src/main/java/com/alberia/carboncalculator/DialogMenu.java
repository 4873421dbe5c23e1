/*
 * A menu list that paints itself: the constructor hands fixed layout settings to MenuList, stores
 * itself in rndr as the renderer, and attaches an empty ItemList that addItem later fills with
 * Option entries. drawRegion paints the shared dialog sprite, and drawTile paints each item as a
 * filled, outlined box with its name in the middle. loadDialogImage must run before the first
 * drawRegion call, because the sprite is a static field that starts as null.
 */
package com.alberia.carboncalculator;

import javax.microedition.lcdui.Graphics;

import unnamed.BaseScreen;
import unnamed.BitmapFont;
import unnamed.ItemList;
import unnamed.Option;
import unnamed.PaintContext;
import unnamed.SpriteImage;

public final class DialogMenu extends MenuList implements ScreenRenderer {
	
    private ItemList items;
    
	public DialogMenu(final String buttonErrorLabel, final int screenW, final int topY) {
        super(null,
                3,
                topY,
                "carboncalculator",
                9,
                BaseScreen.font,
                buttonErrorLabel,
                7,
                BaseScreen.font,
                -1,
                BaseScreen.fontLineHeight+4,
                BaseScreen.font);

		this.rndr = this;
		
		items = new ItemList();
		    	
		// The same ItemList stays in items, so entries added later through addItem reach the list
		// set here.
		setItems(items);
	}
	
	public final boolean handleEvent(final int eventType, final int dir, final int x, final Object param) {
        return super.handleEvent(eventType, dir, x, param);
	}
	
	private static SpriteImage dialogImage;


    public static void loadDialogImage() {
        dialogImage = SpriteImage.loadSprite("/dialog.png");
    }
	
	public final void addItem(final String text) {
		 items.addItem(new Option(text));
	}

	public final void drawRegion(final PaintContext graphics, final int x, final int y, final int width, final int height) {
		dialogImage.draw(graphics, x, y);
	}
	
	
	
	
	/**
	 * The text is drawn at the tile's centre point.
	 */
	public final void drawTile(final PaintContext graphics, final int x, final int y, final int width, final int height, final Option item, final boolean selected, final int font) {
		final String text = item.getName();
		
        // Selected tiles are filled green and the rest gray. The black outline is drawn after the
        // fill so that it stays visible. Halving with >> 1 finds the centre: x 10 with width 100
        // puts the text at 60.
        graphics.setColor(selected ? Colors.GREEN : Colors.GRAY);
		graphics.fillRect(x, y, width, height);
		
		graphics.setColor(0);
		
		graphics.drawRect(x, y, width, height);
		BitmapFont.drawString(graphics, font, text, (x + (width >> 1)), (y + (height >> 1)), Graphics.VCENTER | Graphics.HCENTER);
	}

	public final void drawBackground(final PaintContext paintcontext, final boolean flag) {
		
	}

	public final void drawOverlay(final PaintContext paintcontext, final boolean flag) {
		
	}
}
