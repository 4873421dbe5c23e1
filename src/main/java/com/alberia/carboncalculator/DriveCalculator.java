/*
 * Turns a driven distance into an estimated emission figure and a credit cost, and shows both on a
 * form. buildScreen loads the unit and rate settings from the STEP_THREE record and the saved
 * entries from STEP_FOUR, fills the two meter strings through updateMeters, then builds the form;
 * display shows it. onFormAction stores each edited distance, recomputes the meters and refreshes
 * the two ResultCells. The buttons and the -7 soft key write the table back to STEP_FOUR and drop
 * values and form, so the next build reloads them.
 */
package com.alberia.carboncalculator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import unnamed.ResultCell;
import unnamed.TextBox;
import unnamed.Label;
import unnamed.BitmapFont;
import unnamed.DataStore;
import unnamed.MenuItem;
import unnamed.SpriteImage;

public final class DriveCalculator implements FormListener {
	
    /**
     * Loaded once from STEP_THREE. Its button1 entry picks the unit system, and button2 names the
     * average that isAboveAverage compares against.
     */
    private Hashtable settings = null;
    
    private SpriteImage buttonSpecialImage;
    
    /**
     * True when the settings choose Miles/Pounds. It is set only when the settings are first
     * loaded, and it decides which distance key, rate key and currency updateMeters uses.
     */
    private boolean useMiles = false;

    private SpriteImage unselectedMeterImage;

    private SpriteImage selectedMeterImage;
    
    /**
     * Holds the two distance strings and the two formatted meter strings under fixed keys. A null
     * value means the table must be read again from STEP_FOUR.
     */
    private Hashtable values = null;

    private int boldFont;

    private int font;
    
    public DriveCalculator() {
        buttonSpecialImage = ResourceCache.getImage("/buttonSpecial.png");
        ResourceCache.getImage("/buttonSpecialOn.png");
        selectedMeterImage = ResourceCache.getImage("/selectedMeter.png");
        unselectedMeterImage = ResourceCache.getImage("/unselectedMeter.png");
        
        boldFont = ResourceCache.getBoldFontHandle();
        font = ResourceCache.getFontHandle();
    }

    private MenuScreen form;

	public final void buildScreen() {
		try {
			/*
			 * settings
			 */
			if (this.settings==null) {
				// The settings must be in place before updateMeters runs below, because
				// updateMeters reads useMiles and the rate keys from them. A record of two bytes
				// or fewer falls back to the defaults.
				final byte[] buf = DataStore.getInstance().readRecord(DataStore.STEP_THREE);
				if (buf!=null && buf.length > 2) {
					this.settings = SettingsScreen2.parseValues(buf);
				} else {
					this.settings = SettingsScreen2.defaultValues();
				}	
				
				// Only the exact text Miles/Pounds switches to miles; any other choice keeps
				// kilometres.
				if (((String)this.settings.get("button1")).equals("Miles/Pounds")) {
					useMiles = true;
				} 
			}
			
			/*
			 * values
			 */
			if (this.values==null) {
				// An empty or absent record starts every field as an empty string, which
				// updateMeters treats as a distance of zero.
				final byte[] buf = DataStore.getInstance().readRecord(DataStore.STEP_FOUR);
				if (buf!=null && buf.length > 0) {
					this.values = deserialize(buf);
				} else {
					final Hashtable tmp = new Hashtable();
					tmp.put("textbox1unitkm", "");
					tmp.put("textbox1unitmiles", "");
					tmp.put("meter1", "");
					tmp.put("meter2", "");
					this.values = tmp;
				}				
				// Passing true on a fresh load keeps the stored distances as they were saved.
				// Later rebuilds pass false, which rewrites the other unit's distance from the
				// current one.
				updateMeters(this.values, true);
			} else {
				updateMeters(this.values, false);
			}
		} catch (final Exception e) {e.printStackTrace();}
		
		
        final int textboxHeight = buttonSpecialImage.getHeight() + 1;
        form = new MenuScreen("CO^ By My Events", this); 
        
		final String drovePhrase = "Drove";
        final Label label1 = new Label(
				"label1", 
				drovePhrase, 
				font, 
				boldFont, 
				BitmapFont.measureString(font, drovePhrase), 
				BitmapFont.getGlyphLineHeight(font) + 1, 
				false);
        form.addItem(label1);
        
        String unitPhrase = "Km";
        if (useMiles) {
        	unitPhrase = "miles";
        }
        
        final String textbox1_unit;
        if (useMiles) {
        	textbox1_unit = "textbox1unitmiles";
        } else {
        	textbox1_unit = "textbox1unitkm";
        }
        
       	// The field shows the stored distance for the active unit. onFormAction writes its text
       	// back under the same key when commandId is 2.
       	final TextInputField unitTextbox = new TextInputField(
				unitPhrase,
				(String)this.values.get(textbox1_unit), 
				10, 
				-1, 
				-1, 
				110,
				textboxHeight, 
				font, 
				2);
       	form.addTextField(unitTextbox);

       	final String phraseZero = "CO^ emitted by this";
       	final Label label5 = new Label(
   				"label5", 
   				phraseZero, 
   				font, 
   				boldFont, 
   				BitmapFont.measureString(font, phraseZero), 
   				textboxHeight - 4, 
   				false);
           	form.addFooterItem(label5);
           	
    	final String label5txt = "event:";
       	final Label label5b = new Label(
   				"label5", 
   				label5txt, 
   				font, 
   				boldFont, 
   				BitmapFont.measureString(font, phraseZero), 
   				textboxHeight - 4, 
   				false);
           	form.addFooterItem(label5b);
       	
       	final ResultCell meter1 = new ResultCell(
       			"meter1",
       			(String)values.get("meter1"),
				selectedMeterImage,
				unselectedMeterImage,
				unselectedMeterImage.getWidth(), 
				unselectedMeterImage.getHeight(),
 
				font,
				false,
				true);
       	
       	// meter1 is highlighted when its tons exceed the average named by the button2 setting.
       	if (isAboveAverage((String)values.get("meter1"), SettingsScreen2.emissionFactor((String)settings.get("button2")))) {
       		meter1.selected = true;
       	}
        // The footer order built here (two labels, meter1, four labels, meter2) puts the meters at
        // positions 2 and 7, which onFormAction relies on.
        form.addFooterItem(meter1);

        final String phraseZero1 = "";
        final Label label11 = new Label(
   				"label11", 
   				phraseZero1, 
   				font, 
   				boldFont, 
   				BitmapFont.measureString(font, phraseZero1),
   				textboxHeight - 4, 
   				false);
        form.addFooterItem(label11);
             	
       	final String tons = "Carbon Credits to be";
       	final Label label4 = new Label(
				"label4", 
				tons, 
				font, 
				boldFont, 
				BitmapFont.measureString(font, tons),
				textboxHeight - 10, 
				false);
       	form.addFooterItem(label4);

       	final String unitPhrase1 = "purchased to negate";
       	final Label label1b = new Label(
				"label1", 
				unitPhrase1, 
				font, 
				boldFont, 
				BitmapFont.measureString(font, unitPhrase1),
				textboxHeight - 10, 
				false);
       	form.addFooterItem(label1b);

       	final String phrase = "this effect:";
       	final Label label7 = new Label(
				"label1", 
				phrase, 
				font, 
				boldFont, 
				BitmapFont.measureString(font, phrase),
				textboxHeight - 10, 
				false);
       	form.addFooterItem(label7);
       	
    	final ResultCell meter2 = new ResultCell(
    			"meter2",
    			(String)values.get("meter2"),
				selectedMeterImage,
				unselectedMeterImage,
				unselectedMeterImage.getWidth(), 
				unselectedMeterImage.getHeight() + 5,
				font,
 				false,
				true);
    	form.addFooterItem(meter2);

    }

	public final void onFormAction(final Vector tabStops, final Vector items, final int commandId, final int itemHit) {
		try {
			
			// A commandId other than -1 means a tab stop was edited. The handler then returns
			// without looking at itemHit.
			if (commandId != -1) {
				// store the edited distance and refresh both meters
				final Object obj =  tabStops.elementAt(commandId - 1);
				if (obj instanceof TextBox) {
					final TextBox t = (TextBox)obj;
					final String result = t.getText();
					
					if (commandId == 2) {
						final String textbox1_unit;
				        if (useMiles) {
				        	textbox1_unit = "textbox1unitmiles";
				        } else {
				        	textbox1_unit = "textbox1unitkm";
				        }
				        
				        values.put(textbox1_unit, result);
					}
				}
				
				// Passing false refreshes the other unit's distance. A non-numeric entry makes
				// Long.parseLong throw; the catch below prints the exception, and the meter
				// strings are left as they were.
				updateMeters(this.values, false);
				final ResultCell obj2 = (ResultCell)items.elementAt(2);
				String t = (String)values.get("meter1");
				obj2.setText(t);
				
				// selected is set both ways, so the highlight follows the value after every edit.
				if (isAboveAverage(t, SettingsScreen2.emissionFactor((String)settings.get("button2")))) {
					obj2.selected = true;
				} else {
					obj2.selected = false;
				}
				
				final ResultCell obj5 = (ResultCell)items.elementAt(7);
				t = (String)values.get("meter2");
				obj5.setText(t);
				return;
			}
			
			if (itemHit==-1) {
				return;
			}
			
			/*
			 * React to button
			 */
			final Object obj =  items.elementAt(itemHit - 1);
			
			// itemHit is one-based; -1, handled above, means no item was activated.
			if (obj instanceof MenuItem) {
				final MenuItem item = (MenuItem)obj;
				String label;
				 // The labels are compared with ==, which matches only the same String instance.
				 // Both buttons save the same way: values is written to STEP_FOUR before the form
				 // closes, and nulling values and form makes the next buildScreen reload the
				 // record and create a new form.
				 if ((label = item.getLabel()) == "button1") {
				        
	                    DataStore.getInstance().writeRecord(DataStore.STEP_FOUR, serialize(values));
	                    form.close();                    
	                    this.values = null;
	                    this.form = null;
	                    return;
				    } else if (label == "button2") {
				        
	                    DataStore.getInstance().writeRecord(DataStore.STEP_FOUR, serialize(values));
	                    form.close();                    
	                    this.values = null;
	                    this.form = null;
	                    return;
				    }
				
				
			}
			
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public final void onSoftKey(final int button) {
        // Only soft key -7 is handled. If the write fails, the error is ignored and the state is
        // still cleared.
        if (button == -7) {
        	form.close();
			try {
				DataStore.getInstance().writeRecord(DataStore.STEP_FOUR, serialize(values));
			} catch (final RecordStoreException e) {
			}
			this.values = null;
            this.form = null;
        }
	}

	/**
	 * form is created by buildScreen, so buildScreen must run before each display, including after
	 * a save has set form to null.
	 */
	public final void display() {
		form.restoreFocus();
        form.showModal();
	}

	/**
	 * Recomputes meter1 (tons) and meter2 (cost) from the active distance and the rate setting,
	 * and stores both strings in the table. With skipConversion false, the other unit's distance
	 * is refreshed: 100 miles stores 100*161/100 = 161 km, and 100 km stores 62 miles. An empty
	 * distance, or a missing or zero rate, leaves the estimate at 0, which gives 0.00 tons.
	 */
	private void updateMeters(final Hashtable values, final boolean skipConversion) {
		final String textbox1;
		long rates = 0;
		
		long meter1val = 0;
        
        if (useMiles) {
        	textbox1 = "textbox1unitmiles";
        } else {
        	textbox1 = "textbox1unitkm";
        }
        		
		final String textbox1val = (String)values.get(textbox1);
		if (textbox1val!=null && textbox1val.length() > 0) {
			meter1val = Long.parseLong(textbox1val);
			
			if (!skipConversion) {
				if (useMiles) {
					values.put("textbox1unitkm", String.valueOf((meter1val*161)/100));
				} else {
					values.put("textbox1unitmiles", String.valueOf((meter1val*62)/100));
				}
			}
		}
		
		final String ratesS;
		if (useMiles) {
			ratesS = (String)settings.get("textbox1MilesPerGallon");
		} else {
			ratesS = (String)settings.get("textbox1KmPerLitre");	
		}
		
		if (ratesS!=null && ratesS.length() > 0) {
			rates = Long.parseLong(ratesS);
		}
		
		// Each division truncates. 100 miles at rate 25 gives est1 = 100*100*22/25 = 8800 and
		// hundredths = 88*454/10000 = 3. So meter1 reads 0.03 tons, and meter2 reads $0.81 from
		// 3*27 = 81.
		if (useMiles) {
            long est1 = 0;

            if (rates > 0L) {
            	est1 = (meter1val * 100 * 22) / rates;
            }
            
            // emission in hundredths of a ton
            final long hundredths = ((est1 / 100) * 454) / 10000;
            final long pennies = hundredths % 100;
            String penniesStr = String.valueOf(pennies);
            
            // Pads single-digit hundredths so that 3 prints as .03 rather than .3.
            if (pennies < 10) {
            	penniesStr = "0" + penniesStr;
            }
            
            values.put("meter1", (hundredths / 100) + "." + penniesStr + " tons");
			
			final long dollars = (hundredths * 27)/100;
			final long cents = (hundredths * 27) % 100;
			
			values.put("meter2", "$" + dollars + "." + (cents < 10 ? "0" : "") + cents);
		} else {
			// 500 km at rate 10 gives est1 = 500*263/10 = 13150 and hundredths = 131/10 = 13. So
			// meter1 reads 0.13 tons, and meter2 reads £1.69 from 13*13 = 169.
			long est1 = 0;
			
			if (rates > 0L) {
				est1 = (meter1val * 263L) / rates;
			}
			
			// emission in hundredths of a ton
			final long hundredths = (est1 / 100) / 10;
			final long pennies = hundredths % 100;
			String penniesStr = String.valueOf(pennies);
            
            if (pennies < 10) {
            	penniesStr = "0" + penniesStr;
            }
            			
			values.put("meter1", (hundredths / 100) + "." + penniesStr + " tons");
			
			final long pounds = (hundredths * 13)/100;
			final long pounds_fraction = (hundredths * 13) % 100;
			values.put("meter2", "\u00a3" + pounds + "." + (pounds_fraction < 10 ? "0" : "") + pounds_fraction);
		}
        
	}


	
	/**
	 * Writes exactly four key/value pairs with writeUTF in a fixed order, using an empty string
	 * for any missing key, so that deserialize can read them back in pairs. An I/O error is
	 * printed, and the bytes written up to that point are returned.
	 */
	private static byte[] serialize(final Hashtable values) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeUTF("textbox1unitmiles");
			if (values.containsKey("textbox1unitmiles")) {
				dos.writeUTF((String)values.get("textbox1unitmiles"));
			} else {
				dos.writeUTF("");
			}			
			
			dos.writeUTF("textbox1unitkm");
			if (values.containsKey("textbox1unitkm")) {
				dos.writeUTF((String)values.get("textbox1unitkm"));
			} else {
				dos.writeUTF("");
			}
			
			dos.writeUTF("meter1");
			if (values.containsKey("meter1")) {
				dos.writeUTF((String)values.get("meter1"));
			} else {
				dos.writeUTF("");
			}
			
			dos.writeUTF("meter2");
			if (values.containsKey("meter2")) {
				dos.writeUTF((String)values.get("meter2"));
			} else {
				dos.writeUTF("");
			}

			dos.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	/**
	 * Reads the four pairs in the order serialize writes them. A shorter buffer ends in an
	 * EOFException, which is printed; the pairs read before it are kept.
	 */
	private static Hashtable deserialize(final byte[] buf) {
		final Hashtable values = new Hashtable();
		
		try {
			final ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			final DataInputStream dis = new DataInputStream(bais);
			
			for (int i = 0; i < 4; i++) {
				String u1 = dis.readUTF();
				String u2 = dis.readUTF();
				values.put(u1, u2);	
			}						
			
			dis.close();
			bais.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return values;
	}
	
	/**
	 * meter1 must look like "T.FF unit" and key2 like "T.F". An empty meter1 counts as not above.
	 * Whole tons are compared first, then the hundredths, with key2's tenths scaled to hundredths.
	 */
	private static boolean isAboveAverage(final String meter1, final String key2) {
		boolean result = false;
		
		if (meter1.length() > 0) {
			// Both '.' and ' ' must be present in meter1. For example, 9.25 tons against 9.2
			// compares 9 with 9, then 25 with 20, so the result is above.
			final long tons = Long.parseLong(meter1.substring(0, meter1.indexOf('.')));
			final long fraction = Long.parseLong(meter1.substring(meter1.indexOf('.') + 1, meter1.indexOf(' ')));
			
			final long ave_tons = Long.parseLong(key2.substring(0, key2.indexOf('.')));
			final long ave_fraction = Long.parseLong(key2.substring(key2.indexOf('.') + 1)) * 10L;
			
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
			
		}
		return result;
	}
	
	
	
	}
