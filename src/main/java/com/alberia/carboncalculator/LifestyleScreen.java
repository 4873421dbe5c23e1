/*
 * Shows a lifestyle summary that adds the saved driving and household emission totals and compares
 * the sum with a chosen average. The form is created once in the constructor. buildScreen empties
 * it, reloads settings from STEP_THREE, household values from STEP_TWO and driving values from
 * STEP_ONE, then rebuilds the labels, the two navigation cells and the total. isAboveAverage
 * decides the highlight and also sets percentDifference, which the last label reads, so it must
 * run before that label is built.
 */
package com.alberia.carboncalculator;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.ResultCell;
import unnamed.Label;
import unnamed.BitmapFont;
import unnamed.DataStore;
import unnamed.MenuItem;
import unnamed.SpriteImage;

public final class LifestyleScreen implements FormListener {
	
    private MenuScreen form;
    private SpriteImage buttonImage;
    private SpriteImage buttonOnImage;

    private SpriteImage unselectedMeterImage;

    private SpriteImage selectedMeterImage;
    
    /**
     * These cached tables are reset to null at the start of every buildScreen, so each build reads
     * the records again.
     */
    private Hashtable settings = null;
    private Hashtable drivingValues = null;
    private Hashtable householdValues = null;

    
	private int boldFont;
	private int font;

	/**
	 * Written by isAboveAverage. It stays -1 until a non-empty total has been compared. An empty
	 * total leaves it unchanged, so it keeps the previous result.
	 */
	private long percentDifference = -1;

    public LifestyleScreen() {
        buttonImage = ResourceCache.getImage("/button.png");
        buttonOnImage = ResourceCache.getImage("/buttonOn.png");
        ResourceCache.getImage("/buttonSpecial.png");
        ResourceCache.getImage("/buttonSpecialOn.png");
        selectedMeterImage = ResourceCache.getImage("/selectedMeter.png");
        unselectedMeterImage = ResourceCache.getImage("/unselectedMeter.png");
        
        boldFont = ResourceCache.getBoldFontHandle();
        font = ResourceCache.getFontHandle(); 
        
    	form = new MenuScreen("CO^ By My Life Style", this);

    }
	
    public final void buildScreen() {
    	try {
	    	// Clearing both lists first stops repeated builds from adding duplicate rows to the
	    	// same form.
	    	form.clearFooterItems();
	    	form.clearItems();
	    	
			this.settings = null;
			this.householdValues = null;
			this.drivingValues = null;
			
			/*
			 * settings
			 */
			if (this.settings==null) {
				final byte[] buf = DataStore.getInstance().readRecord(DataStore.STEP_THREE);
				if (buf!=null && buf.length > 2) {
					this.settings = SettingsScreen2.parseValues(buf);
				} else {
					this.settings = SettingsScreen2.defaultValues();
				}	
				
				((String)this.settings.get("button1")).equals("Miles/Pounds");
			}

			/*
			 * values
			 */
			if ((this.householdValues == null) || (this.drivingValues == null)) {

				// An empty or absent record falls back to that screen's defaults.
				final byte[] buf2 = DataStore.getInstance().readRecord(DataStore.STEP_TWO);
				final byte[] buf = DataStore.getInstance().readRecord(DataStore.STEP_ONE);
				
				if (buf2!=null && buf2.length > 0) {
					this.householdValues = FootprintScreen.parseSettings(buf2);
				} else {
					this.householdValues = FootprintScreen.defaultSettings();
				}
				
				if (buf!=null && buf.length > 0) {
					this.drivingValues = SettingsScreen.parseSettings(buf, false);
				} else {
					this.drivingValues = SettingsScreen.defaultSettings();
				}	
			}

    	} catch (final Exception e) {
    		
    	}

        final int textboxHeight = buttonImage.getHeight() + 1;
    	
        final String newLine = "";
        // An empty label 50 pixels taller than a normal row acts as a top spacer.
        final Label label44 = new Label(
				"label4", 
				newLine, 
				font, 
				boldFont, 
				BitmapFont.measureString(font, newLine), 
				textboxHeight + 50, 
				false);
        form.addItem(label44);
    	final String unitPhrase = "Calculate CO^ emission";
        final Label label1 = new Label(
				"label1", 
				unitPhrase, 
				font, 
				boldFont, 
				BitmapFont.measureString(font, unitPhrase), 
				textboxHeight - 10, 
				false);
        form.addItem(label1);
        
		final String drovePhrase = "caused by your daily";
        final Label label3 = new Label(
				"label3", 
				drovePhrase, 
				font, 
				boldFont, 
				BitmapFont.measureString(font, drovePhrase), 
				textboxHeight - 10, 
				false);
        form.addItem(label3);

        
       	final String tons = "lifestyle choices.";
       	final Label label4 = new Label(
				"label4", 
				tons, 
				font, 
				boldFont, 
				BitmapFont.measureString(font, tons),
				textboxHeight - 10, 
				false);
       	form.addItem(label4);


    	// The labels button1 and button2 are what onFormAction dispatches on.
    	final ResultCell button1 = new ResultCell(
    			"button1",
    			"Household Habits",
				buttonOnImage,
				buttonImage, 
				buttonImage.getWidth(), 
				buttonImage.getHeight() + 5, 
				font,
				true,
				false);

    	form.addFooterItem(button1);

    	final ResultCell button2 = new ResultCell(
    			"button2",
    			"Drive & Fly",
				buttonOnImage,
				buttonImage, 
				buttonImage.getWidth(), 
				buttonImage.getHeight() + 5, 
				font,
				true,
				false);

    	form.addFooterItem(button2);        
    	
    	final String phraseZero = "";
       	final Label label5 = new Label(
   				"label5", 
   				phraseZero, 
   				font, 
   				boldFont, 
   				BitmapFont.measureString(font, phraseZero), 
   				3, 
   				false);
           	form.addFooterItem(label5);
        
           	String laaf = "";
           	String pt1, pt2;

           	// combine the driving and household totals when both are present
           	pt1 = ((String)drivingValues.get("meter1")).trim();
           	pt2 = ((String)householdValues.get("meter1")).trim();
           	// When only one total is present, a leading CO^: prefix is cut at the first space and
           	// the rest is shown as is. When neither is present, laaf stays empty.
           	if ((pt1.length() > 0) && (pt2.length() > 0)) {
           		// For example, CO^: 2.50 tons and 1.75 tons sum to 4.25, shown as 4.25 tons/yr.
           		// isAboveAverage later ends the hundredths at the space before the unit.
           		String result = sumCarbon(pt1.trim(), pt2.trim());
           		laaf = result + " tons/yr";
           	} else if ((pt1.length() > 0) && (pt2.length() <= 0)) {
           		if (pt1.startsWith("CO^:")) {
               		laaf = pt1.substring(pt1.indexOf(' ') + 1);	
           		} else {
           			laaf = pt1;
           		}
           	} else if (pt1.length() <= 0 && pt2.length() > 0) {
           		if (pt2.startsWith("CO^:")) {
               		laaf = pt2.substring(pt2.indexOf(' ') + 1);	
           		} else {
           			laaf = pt2;
           		}
           	}
           	
    	final ResultCell meter1 = new ResultCell(
    			"meter1",
    			laaf,
				selectedMeterImage,
				unselectedMeterImage,
				unselectedMeterImage.getWidth(), 
				unselectedMeterImage.getHeight() + 2,
				font,
				false,
				true
				);
    	
    	// The average string comes from the button2 setting and is read as whole tons and tenths.
    	final String ave = SettingsScreen2.emissionFactor((String)settings.get("button2"));
    	
    	// This call must come before the phrase below, which reads the percentDifference it sets.
    	boolean average = isAboveAverage(laaf, ave);
    	
    	if (average) {
    		meter1.selected = true;
    	}
    	
    	form.addFooterItem(meter1);
    	
    	
       	String position;
       	
    	if (meter1.selected == true) {
    		position = "above";
    	} else {
    		position = "below";
    	}
       
    	
    	
       	String compareTo = "";
       	
       	// Only these four factor strings get a description; any other leaves compareTo empty.
       	if (ave.equals("4.0")) {
       		compareTo = "World's avg";
       	} else if (ave.equals("3.0")) {
       		compareTo = "World's Goal.";
       	} else if (ave.equals("9.2")) {
       		compareTo = "UK's avg";
       	} else if (ave.equals("20.0")) {
       		compareTo = "USA's avg";
       	}
       	
       	
    	final String phrase = percentDifference + "% " + position + " " + compareTo;
    	
       	final Label label1b = new Label(
				"label1", 
				phrase, 
				font, 
				boldFont, 
				BitmapFont.measureString(font, phrase),
				textboxHeight - 3, 
				false);
       	
        form.addFooterItem(label1b);
    
    	
    }

	/**
	 * Adds two totals, each written as whole.hundredths, a space and a unit, and each optionally
	 * starting with CO^: and a space. The parts after the dot are added as plain integers, so both
	 * must be two-digit hundredths. A sum of 100 or more carries one ton: 50 + 75 = 125 gives one
	 * extra ton and 25. If a part fails to parse, an empty string is returned.
	 */
	private static String sumCarbon(String pt1, String pt2) {

    	String carbon27 = "";
    	if (pt1.startsWith("CO^:")) {
    		pt1 = pt1.substring(pt1.indexOf(' ') + 1);	
    	}
    	
    	if (pt2.startsWith("CO^:")) {
    		pt2 = pt2.substring(pt2.indexOf(' ') + 1);	
    	}
    	
    	String s1 = pt1.substring(0, pt1.indexOf(' '));
    	String s2 = pt2.substring(0, pt2.indexOf(' '));
    	
    	String pt1L = s1.substring(0, s1.indexOf('.')).trim();
    	String pt1R = s1.substring(s1.indexOf('.') + 1).trim();
    	
    	String pt2L = s2.substring(0, s2.indexOf('.')).trim();
    	String pt2R = s2.substring(s2.indexOf('.') + 1).trim();
    	
    	int num1;
    	int num2;
    	
    	int fraction1;
    	int fraction2;
    	
    	carbon27 = "";
    	
    	
    	
    	try {
    	
    	num1 = Integer.parseInt(pt1L);
    	fraction1 = Integer.parseInt(pt1R);
    	
    	num2 = Integer.parseInt(pt2L);
    	fraction2 = Integer.parseInt(pt2R);
    	int fractionSum = fraction1 + fraction2;
    	int integerSum = 0;
    	
    	// fractions are hundredths, carry into the whole tons
    	if (fractionSum >= 100) {
    		integerSum = num1 + num2 + 1;
    		fractionSum = fractionSum - 100;
    	} else {
    		integerSum = num1 + num2;
    	}
    	
    	String fractionText = String.valueOf(fractionSum);
    	// Pads single-digit hundredths so that 5 prints as .05.
    	if (fractionSum < 10) {
    		fractionText = "0" + fractionText;
    	}
    	
    	carbon27 = String.valueOf(integerSum) + "." + fractionText;
    	
    	} catch (final Exception e) {
    		e.printStackTrace();
    	}
    	
    	return carbon27;
	}

	public final void onFormAction(final Vector tabStops, final Vector items, final int commandId, final int itemHit) {
		
		try {
			// -1 means no item was activated. commandId plays no part in this handler.
			if (itemHit==-1) {
				return;
			}
			
			/*
			 * React to button
			 */
			final Object obj =  items.elementAt(itemHit - 1);
			
			// itemHit is one-based.
			if (obj instanceof MenuItem) {
				final MenuItem item= (MenuItem)obj;
				
				String label;
				 // button1 shows and then hides a settings screen within this call. button2 builds
				 // and shows the footprint screen. button3 closes this form and drops the
				 // reference. Any other label returns without doing anything.
				 if ((label = item.getLabel()) == "button1") {
				        try {
	                	final SettingsScreen settings = new SettingsScreen(this);
		                settings.show();
                        settings.hide();
				        } catch (final Exception e) {
				        	e.printStackTrace();
				        }
				        
				    } else if (label != "button2"){
				    	if (label == "button3") {
					    	 form.close();                    
			                    form = null;
				    	}
				    	
				    	
				    	return;
				    } else {
				    	final FootprintScreen footprint = new FootprintScreen(this);
		                footprint.buildUi();
		                footprint.display();
				    }
				
			}
			
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Soft key -7 closes the form and drops the reference; other keys are ignored.
	 */
	public final void onSoftKey(final int button) {
        if (button == -7) {
        	form.close();
            form = null;
        }
	}

	public final void display() {
		form.restoreFocus();
        form.showModal();
	}

	/**
	 * Compares the total against the average and stores the percentage
	 * difference between them.
	 */
	private boolean isAboveAverage(final String meter1, final String key2) {
		boolean result = false;
		
		if (meter1.length() > 0) {
			final long tons = Long.parseLong(meter1.substring(0, meter1.indexOf('.')));
			final long fraction = Long.parseLong(meter1.substring(meter1.indexOf('.') + 1, meter1.indexOf(' ')));
			
			final long ave_tons = Long.parseLong(key2.substring(0, key2.indexOf('.')));
			final long ave_fraction = Long.parseLong(key2.substring(key2.indexOf('.') + 1)) * 10L;
			
			// Both values are scaled to hundredths of a ton, so 4.25 against 4.0 gives 425 and
			// 400.
			final long value = tons * 100L + fraction;
			final long aveValue = ave_tons * 100L + ave_fraction;
			
			if (tons > ave_tons) {
				result = true;
			} else if (tons < ave_tons) {
				result = false;
			} else {
				if (fraction > ave_fraction) {
					result = true;
				} else {
					result = false;
				}
			}
			
			// The gap is a share of the average, truncated: (425-400)*100/400 = 6, so the label
			// reads 6% above. The average must be above zero, because it is the divisor.
			if (result) {
				percentDifference = (value - aveValue) * 100L / aveValue;
			} else {
				percentDifference = (aveValue - value) * 100L / aveValue;
			}
		}
		return result;
	}
}
