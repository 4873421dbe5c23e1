package com.alberia.carboncalculator;

import unnamed.Option;
import unnamed.PaintContext;

public interface ScreenRenderer {
    /**
     * Height comes last, after the option arguments, not next to width.
     */
    public void drawTile(PaintContext pc, int tileIndex, int x, int y, int width, Option option, boolean isOptionContext, int height);
    
    public void drawRegion(PaintContext pc, int width, int height, int x, int y);
    
    public void drawOverlay(PaintContext pc, boolean drawWideBar);

	public void drawBackground(PaintContext pc, boolean drawFuel);
}
