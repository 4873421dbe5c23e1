/*
 * Defines colors as packed 0xRRGGBB ints; the three green names share one value and the three gray
 * names share another.
 */
package com.alberia.carboncalculator;

public final class Colors {
	public static final int GREEN = rgb( 89, 157, 74);

	public static final int GRAY = rgb(130, 130, 130);
	
	public static final int LIGHT_GRAY = rgb(130, 130, 130);

	public static final int LIGHT_GREEN = rgb( 89, 157, 74);
	
	public static final int BRIGHT_GREEN = rgb( 89, 157, 74);
	
	public static final int DARK_GRAY = rgb(130, 130, 130);
		
	/**
	 * Each channel is masked to 8 bits and alpha stays zero, e.g. (89, 157, 74) packs to 0x599D4A.
	 */
	private static int rgb(final int red, final int green, final int blue) {
		return 0 + ((red   << 16) & 0x00ff0000) +
		           ((green <<  8) & 0x0000ff00) +
		           ((blue  <<  0) & 0x000000ff);
	}
}
