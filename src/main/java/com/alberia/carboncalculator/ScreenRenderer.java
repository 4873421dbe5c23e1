/*
 * Declares the drawing operations a screen renderer supplies, each painting onto the given
 * PaintContext: option tiles, rectangular regions, an overlay and the background.
 */
package com.alberia.carboncalculator;

import unnamed.Option;
import unnamed.PaintContext;

public interface ScreenRenderer {
    public void drawTile(PaintContext pc, int x, int y, int width, int height, Option option, boolean selected, int style);
    
    public void drawRegion(PaintContext pc, int x, int y, int width, int height);
    
    public void drawOverlay(PaintContext pc, boolean drawWideBar);

	public void drawBackground(PaintContext pc, boolean drawFuel);
}
