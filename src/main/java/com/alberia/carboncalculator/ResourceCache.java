/*
 * Loads image resources on first request and caches each in its own static field, so later
 * requests return the same loaded object. getImage picks the field by comparing the requested name
 * with the path constants by identity. The font getters register the two font images with
 * BitmapFont once and cache the handle together with its glyph line height. -1 marks a font or
 * height not yet obtained. The line-height getters register the font themselves if needed, so
 * callers may ask for a height before any handle.
 */
package com.alberia.carboncalculator;

import unnamed.BitmapFont;
import unnamed.SpriteImage;

public final class ResourceCache
{

	/**
	 * One cache slot per path constant, null until the first successful load.
	 */
	private static SpriteImage arrowDownImage; 
	private static SpriteImage arrowUpImage; 
	private static SpriteImage backgroundImage; 
	private static SpriteImage backgroundHomeImage; 
	private static SpriteImage buttonImage; 
	private static SpriteImage buttonOnImage; 
	private static SpriteImage btnFwDownImage; 
	private static SpriteImage btnFwUpImage;
	private static SpriteImage tuckUnderImage; 
	private static SpriteImage carbonCalculatorImage; 
	private static SpriteImage checkboxImage; 
	private static SpriteImage checkboxCheckedImage; 
	private static SpriteImage checkboxCheckedHighlightedImage; 
	private static SpriteImage checkboxHighlightedImage; 
	private static SpriteImage selectedMeterImage; 
	private static SpriteImage smallArrowDownImage; 
	private static SpriteImage smallArrowUpImage; 
	private static SpriteImage buttonSpecialImage; 
	private static SpriteImage buttonSpecialOnImage;
	private static SpriteImage splashImage;
	private static SpriteImage transparent1Image; 
	private static SpriteImage transparent2Image; 
	private static SpriteImage unselectedMeterImage; 
	private static SpriteImage boldFontImage; 
	private static SpriteImage fontImage; 
	
	/**
	 * Each constant is the name handed to SpriteImage.loadSprite and the key getImage matches
	 * against.
	 */
	public static final String ARROWDOWN_IMG = "/arrowDown.png";
	public static final String ARROWUP_IMG = "/arrowUp.png"; 
	public static final String BACKGROUND_IMG = "/background.png";
	public static final String BACKGROUNDHOME_IMG = "/backgroundHome.png";
	public static final String BUTTON_IMG = "/button.png"; 
	public static final String BUTTONON_IMG = "/buttonOn.png";
	public static final String BTNFW_DOWN_IMG = "/btn_fw_down.png";
	public static final String BTNFW_UP_IMG = "/btn_fw_up.png";
	public static final String TUCK_UNDER_IMG = "/tuck_under.png";
	public static final String CARBON_CALCULATOR_IMG = "/carbonCalculator.png";
	public static final String CHECKBOX_IMG = "/checkbox.png"; 
	public static final String CHECKBOX_CHECKED_IMG = "/checkboxChecked.png"; 
	public static final String CHECKBOX_CHECKED_HI_IMG = "/checkboxCheckedHighlighted.png"; 
	public static final String CHECKBOX_HI_IMG = "/checkboxHighlighted.png"; 
	public static final String SELECTED_METER_IMG = "/selectedMeter.png"; 
	public static final String SMALLARROW_DOWN_IMG = "/smallArrowDown.png"; 
	public static final String SMALLARROW_UP_IMG = "/smallArrowUp.png"; 
	public static final String BUTTON_SPECIAL_IMG = "/buttonSpecial.png"; 
	public static final String BUTTON_SPECIALON_IMG = "/buttonSpecialOn.png"; 
	public static final String SPLASH_IMG = "/splash.png"; 
	public static final String TRANSPARENT1_IMG = "/trans1.png"; 
	public static final String TRANSPARENT2_IMG = "/trans2.png";  
	public static final String UNSELECTED_METER_IMG = "/unselectedMeter.png";
	/**
	 * The two font images are registered with BitmapFont by getBoldFontHandle and getFontHandle.
	 */
	public static final String BOLDFONT_IMG = "/f_bsfo.png";
	public static final String FONT_IMG = "/f_wsfo.png";
	
	
	/**
	 * -1 means the font has not been registered yet.
	 */
	private static int fontHandle = -1;
	private static int boldFontHandle = -1;
	/**
	 * The glyph line height reported by BitmapFont.
	 */
	private static int fontLineHeight = -1;
	/**
	 * -1 until getBoldFontHandle runs.
	 */
	private static int boldFontLineHeight = -1;

	// Names are compared by reference, so callers must pass the literal constants above.
	public static SpriteImage getImage(String name) {
		// Returned unchanged when no branch matches, so an unknown name, or an equal string that
		// is a different object, gives null.
		SpriteImage image = null;
		try {
			// Each branch loads only while its field is null; once a load succeeds, later calls
			// return the cached object.
			if (name == ARROWDOWN_IMG) {
				if(arrowDownImage == null)
					arrowDownImage = SpriteImage.loadSprite(name);
				return arrowDownImage;
			}
			else if(name == ARROWUP_IMG) {	
				if(arrowUpImage == null)
					arrowUpImage = SpriteImage.loadSprite(name);
				return arrowUpImage;
			}
			else if(name == BACKGROUND_IMG) {	
				if(backgroundImage == null)
					backgroundImage = SpriteImage.loadSprite(name);
				return backgroundImage;
			}
			else if(name == BACKGROUNDHOME_IMG) {	
				if(backgroundHomeImage == null)
					backgroundHomeImage = SpriteImage.loadSprite(name);
				return backgroundHomeImage;
			}
			else if(name == BUTTON_IMG) {	
				if(buttonImage == null)
					buttonImage = SpriteImage.loadSprite(name);
				return buttonImage;
			}
			else if(name == BUTTONON_IMG) {	
				if(buttonOnImage == null)
					buttonOnImage = SpriteImage.loadSprite(name);
				return buttonOnImage;
			}
			else if(name == BTNFW_DOWN_IMG) {	
				if(btnFwDownImage == null)
					btnFwDownImage = SpriteImage.loadSprite(name);
				return btnFwDownImage;
			}
			else if(name == BTNFW_UP_IMG) {	
				if(btnFwUpImage == null)
					btnFwUpImage = SpriteImage.loadSprite(name);
				return btnFwUpImage;
			}
			else if(name == TUCK_UNDER_IMG) {	
				if(tuckUnderImage == null)
					tuckUnderImage = SpriteImage.loadSprite(name);
				return tuckUnderImage;
			}
			else if(name == CARBON_CALCULATOR_IMG) {	
				if(carbonCalculatorImage == null)
					carbonCalculatorImage = SpriteImage.loadSprite(name);
				return carbonCalculatorImage;
			}
			else if(name == CHECKBOX_IMG) {	
				if(checkboxImage == null)
					checkboxImage = SpriteImage.loadSprite(name);
				return checkboxImage;
			}
			else if(name == CHECKBOX_CHECKED_IMG) {	
				if(checkboxCheckedImage == null)
					checkboxCheckedImage = SpriteImage.loadSprite(name);
				return checkboxCheckedImage;
			}
			else if(name == CHECKBOX_CHECKED_HI_IMG) {	
				if(checkboxCheckedHighlightedImage == null)
					checkboxCheckedHighlightedImage = SpriteImage.loadSprite(name);
				return checkboxCheckedHighlightedImage;
			}
			else if(name == CHECKBOX_HI_IMG) {	
				if(checkboxHighlightedImage == null)
					checkboxHighlightedImage = SpriteImage.loadSprite(name);
				return checkboxHighlightedImage;
			}
			else if(name == SELECTED_METER_IMG) {	
				if(selectedMeterImage == null)
					selectedMeterImage = SpriteImage.loadSprite(name);
				return selectedMeterImage;
			}
			else if(name == SMALLARROW_DOWN_IMG) {	
				if(smallArrowDownImage == null)
					smallArrowDownImage = SpriteImage.loadSprite(name);
				return smallArrowDownImage;
			}
			else if(name == SMALLARROW_UP_IMG) {	
				if(smallArrowUpImage == null)
					smallArrowUpImage = SpriteImage.loadSprite(name);
				return smallArrowUpImage;
			}
			else if(name == BUTTON_SPECIAL_IMG) {	
				if(buttonSpecialImage == null)
					buttonSpecialImage = SpriteImage.loadSprite(name);
				return buttonSpecialImage;
			}
			else if(name == BUTTON_SPECIALON_IMG) {	
				if(buttonSpecialOnImage == null)
					buttonSpecialOnImage = SpriteImage.loadSprite(name);
				return buttonSpecialOnImage;
			}
			else if(name == SPLASH_IMG) {	
				if(splashImage == null)
					splashImage = SpriteImage.loadSprite(name);
				return splashImage;
			}
			else if(name == TRANSPARENT1_IMG) {	
				if(transparent1Image == null)
					transparent1Image = SpriteImage.loadSprite(name);
				return transparent1Image;
			}
			else if(name == TRANSPARENT2_IMG) {	
				if(transparent2Image == null)
					transparent2Image = SpriteImage.loadSprite(name);
				return transparent2Image;
			}
			else if(name == UNSELECTED_METER_IMG) {	
				if(unselectedMeterImage == null)
					unselectedMeterImage = SpriteImage.loadSprite(name);
				return unselectedMeterImage;
			}
			else if(name == FONT_IMG) {	
				if(fontImage == null)
					fontImage = SpriteImage.loadSprite(name);
				return fontImage;
			}
			else if(name == BOLDFONT_IMG) {	
				if(boldFontImage == null)
					boldFontImage = SpriteImage.loadSprite(name);
				return boldFontImage;
			}

		} catch (Exception e) {
			return null;
		}
		return image;
	}

    public static int getFontHandle()
    {
        // The line height is recorded in the same step as registration, so getFontLineHeight can
        // rely on the handle check.
        if (fontHandle == -1)
        {
            fontHandle = BitmapFont.registerFont(getImage(FONT_IMG));
            fontLineHeight = BitmapFont.getGlyphLineHeight(fontHandle);
        }
        return fontHandle;
    }

    public static int getBoldFontHandle()
    {
        // Same scheme as getFontHandle, for the bold font.
        if (boldFontHandle == -1)
        {
            boldFontHandle = BitmapFont.registerFont(getImage(BOLDFONT_IMG));
            boldFontLineHeight = BitmapFont.getGlyphLineHeight(boldFontHandle);
        }
        return boldFontHandle;
    }

    /**
     * Asking for the height first registers the font when needed.
     */
    public static int getFontLineHeight()
    {
        if (fontLineHeight == -1)
        {
            getFontHandle();
        }
        return fontLineHeight;
    }

    public static int getBoldFontLineHeight()
    {
        if (boldFontLineHeight == -1)
        {
            getBoldFontHandle();
        }
        return boldFontLineHeight;
    }
}
