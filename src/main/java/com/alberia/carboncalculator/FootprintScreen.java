/*
 * Builds and runs a form where the user enters weekly car distance and yearly flight distance, and
 * shows an estimated tons-per-year figure in a footer cell. buildUi loads three records once per
 * instance: the units and fuel-economy record written by SettingsScreen2, the STEP_ONE record
 * parsed by SettingsScreen, and this screen's own distances from STEP_TWO; it must run before
 * display. Each edit in onFormAction stores the typed text, then updateMeter fills in the other
 * unit and recomputes the meter text. Save & Return writes STEP_TWO and calls back into the
 * LifestyleScreen, while Discard Edits and the -7 soft key drop the in-memory values.
 */
package com.alberia.carboncalculator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.TextField;

import unnamed.BitmapFont;
import unnamed.DataStore;
import unnamed.Label;
import unnamed.MenuItem;
import unnamed.ResultCell;
import unnamed.SpriteImage;
import unnamed.TextBox;

public final class FootprintScreen implements FormListener {
	private int boldFont;
	private int font;
	private SpriteImage buttonImage;
	private SpriteImage specialButtonImage;
	private SpriteImage specialButtonOnImage;
	private SpriteImage fwDownImage;
	private SpriteImage fwUpImage;
	/**
	 * Distance entries and meter text, keyed as in defaultSettings; null means the next buildUi
	 * reloads them from STEP_TWO.
	 */
	private Hashtable values;
	/**
	 * Parsed STEP_THREE record with units, region and fuel economy; it is loaded once and never
	 * cleared here, so later changes saved by SettingsScreen2 are not seen by this instance.
	 */
	private Hashtable settings = null;
	/**
	 * Parsed STEP_ONE record; only its "button1" units and "textbox2" divisor are read here.
	 */
	private Hashtable config = null;
	/**
	 * Its buildScreen is called after a save, before this form closes.
	 */
	private LifestyleScreen callback;
	/**
	 * Set when either settings record selects "Miles/Pounds"; nothing here sets it back to false.
	 */
	private boolean milesMode = false;
	private SpriteImage selectedMeterImage;
	private SpriteImage unselectedMeterImage;
	
	private MenuScreen form;

	public FootprintScreen(LifestyleScreen callback) {
		buttonImage = ResourceCache.getImage("/button.png");
		ResourceCache.getImage("/buttonOn.png");
		specialButtonImage = ResourceCache.getImage("/buttonSpecial.png");
		specialButtonOnImage = ResourceCache.getImage("/buttonSpecialOn.png");
		fwDownImage = ResourceCache.getImage("/btn_fw_down.png");
		fwUpImage = ResourceCache.getImage("/btn_fw_up.png");
		selectedMeterImage = ResourceCache.getImage("/selectedMeter.png");
		unselectedMeterImage = ResourceCache.getImage("/unselectedMeter.png");
			
		boldFont = ResourceCache.getBoldFontHandle();
		font = ResourceCache.getFontHandle();
		
		this.callback = callback;
	}
	
	public final void buildUi() {
	    // One try covers all three loads, so an exception in an earlier load skips the later ones.
	    try {
	        // Settings and config must load before values, because updateMeter reads fuel economy
	        // from settings and the km divisor from config.
	        if (settings == null) {
	            byte[] settingBytes;
	            // A missing record, or one of two bytes or fewer, is treated as absent and
	            // replaced by defaults.
	            if ((settingBytes = DataStore.getInstance().readRecord(DataStore.STEP_THREE)) != null && settingBytes.length > 2) {
	                settings = SettingsScreen2.parseValues(settingBytes);
	            } else {
	                settings = SettingsScreen2.defaultValues();
	            }
	            String units =  (String) settings.get("button1");
	            if (units.equals("Miles/Pounds")) {
	                milesMode = true;
	            }
	        }
	        if (config == null) {
	            byte[] bytes1;
	            if ((bytes1 = DataStore.getInstance().readRecord(DataStore.STEP_ONE)) != null && bytes1.length > 2) {
	                config = SettingsScreen.parseSettings(bytes1, false);
	            } else {
	                config = SettingsScreen.defaultSettings();
	            }
	            // Either record choosing miles switches this screen to miles; km mode needs both
	            // to say otherwise.
	            String units =  (String) config.get("button1");
	            if (units.equals("Miles/Pounds")) {
	                milesMode = true;
	            }
	        }
	        if (values == null) {
	            byte[] vals;
	            // Unlike the two settings records, any non-empty byte array is parsed here.
	            if ((vals = DataStore.getInstance().readRecord(DataStore.STEP_TWO)) != null && vals.length > 0) {
	                values = parseSettings(vals);
	            } else {
	                values = defaultSettings();
	            }
	            // With b true, only meter1 is recomputed; the stored other-unit distances are kept
	            // as loaded.
	            updateMeter(values, true);
	        }
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    
	    // Row sizes below come from the button image height: text fields receive yloc and labels
	    // receive ten less.
	    int pitch = buttonImage.getHeight() + 1;
	    int yloc = pitch;
	    // A new MenuScreen is made on every call, so buildUi must run again after discard or the
	    // soft key sets form to null.
	    form = new MenuScreen("CO^ By My Life Style", this);
	    String s1 = "I drive around";
	    int w1 = BitmapFont.measureString(font, s1);
	    Label label = new Label("label1", s1, font, boldFont, w1, yloc - 10, false);
	    form.addItem(label);
	    // The field shows the distance stored for the unit in use; the other unit's key is only
	    // kept in step by updateMeter.
	    String driveKey = null;
	    if (milesMode) {
	        driveKey = "textbox1unitmiles";
	    } else {
	        driveKey = "textbox1unitkm";
	    }
	    String name = "";
	    name = "Km per week";
	    if (milesMode) {
	        name = "miles per week";
	    }	    
	    // This is the second item, which onFormAction recognises by id 2.
	    TextInputField box0 = new TextInputField(name, (String) values.get(driveKey), 8, -1, -1, 90, yloc, font, TextField.NUMERIC);
	    form.addTextField(box0);
	    String sl6 = "";
	    int w2 = BitmapFont.measureString(font, sl6);
	    Label label2 = new Label("label6", sl6, font, boldFont, w2, 20, false);
	    form.addItem(label2);	    
	    String s2 = "I fly around";
	    int w3 = BitmapFont.measureString(font, s2);
	    Label label3 = new Label("label2", s2, font, boldFont, w3, yloc - 10, false);
	    form.addItem(label3);
	    String flyLabel = "";
	    flyLabel = "Km per year";
	    if (milesMode) {
	        flyLabel = "miles per year";
	    }
	    String flyKey = null;
	    if (milesMode) {
	        flyKey = "textbox2unitmiles";
	    } else {
	        flyKey = "textbox2unitkm";
	    }
	    // This is the fifth item, matched by id 5 in onFormAction; adding or removing items before
	    // it breaks that mapping.
	    TextInputField box1 = new TextInputField(flyLabel, (String) values.get(flyKey), 8, -1, -1, 90, yloc, font, TextField.NUMERIC);
	    form.addTextField(box1);
	    // The meter cell must be the first footer item, because onFormAction refreshes
	    // footerItems.elementAt(0).
	    String text = (String) values.get("meter1");
	    ResultCell cell2 = new ResultCell("meter1", text, selectedMeterImage, unselectedMeterImage, unselectedMeterImage.getWidth(), unselectedMeterImage.getHeight() + 5, font, false, true);
	    form.addFooterItem(cell2);	    
	    
	    // Footer order gives the meter position 1, Save position 2 and Discard position 3, but
	    // onFormAction chooses the action by label, not by position.
	    ResultCell cell1 = new ResultCell("button2", "Save & Return", fwUpImage, fwDownImage, fwDownImage.getWidth(), fwDownImage.getHeight() + 5, font, true, false);
	    form.addFooterItem(cell1);
	    
	    ResultCell cell0 = new ResultCell("button1", "Discard Edits", specialButtonOnImage, specialButtonImage, specialButtonImage.getWidth(), specialButtonImage.getHeight() + 5, font, true, false);
	    form.addFooterItem(cell0);
	}	

	/**
	 * Requires buildUi first; form is null before that and after a discard.
	 */
	public final void display() {
		form.restoreFocus();
		form.showModal();
	}
	
	/**
	 * id and footerId are 1-based positions in items and footerItems, with -1 meaning none; a
	 * selected item is handled first, so footerId is only looked at when id is -1.
	 */
	public final void onFormAction(final Vector items, final Vector footerItems, final int id, final int footerId) {
	    try {
	        if (id != -1) {
	            String key = null;
	            Object item = items.elementAt(id - 1);
	            if (item instanceof TextBox) {
	                final TextBox textBox = (TextBox)item;
	                String input = textBox.getText();
	                // Only ids 2 and 5 map to a key; the key follows milesMode, so the entry lands
	                // under the unit being shown.
	                if (id == 2) {
	                    key = "textbox1unitkm";
	                    if (milesMode) {
	                        key = "textbox1unitmiles";
	                    }
	                } else if (id == 5) {
	                    key = "textbox2unitkm";
	                    if (milesMode) {
	                        key = "textbox2unitmiles";
	                    }
	                }
	                values.put(key, input);
	            }
	            // Runs for any selected item, converting both distances into the other unit and
	            // rewriting meter1 before the footer cell is refreshed.
	            updateMeter(values, false);
                ResultCell cell = (ResultCell) footerItems.elementAt(0);
                cell.setText((String) values.get("meter1"));
                SettingsScreen2.emissionFactor((String) settings.get("button2"));
                cell.selected = false;
	            return;
	        } else if (footerId != -1) {
	            Object item = footerItems.elementAt(footerId - 1);
	            if (!(item instanceof MenuItem)) {
                    return;
	            }
	            String cmdName = ((MenuItem)item).getLabel();
	            // Discard: values is dropped, so the next buildUi rereads the last saved STEP_TWO
	            // record, while settings and config stay cached.
	            if (cmdName == "button1") {
                    form.close();
                    values = null;
                    form = null;
	                return;
	            } else if (cmdName == "button2") {
	                // Save: all five keys, including the meter text, are written before
	                // callback.buildScreen runs, so the record is already updated by then; values
	                // stays set, so a later buildUi reuses it without reloading.
	                byte[] str = serialize(values);
	                DataStore.getInstance().writeRecord(DataStore.STEP_TWO, str);
	                callback.buildScreen();
	                form.close();
	            }
	        }
        }
        catch (Exception e2) {
            // Non-numeric input reaches this handler and is only printed; the typed text may
            // already be stored while meter1 keeps its previous text.
            Exception e = e2;
            e.printStackTrace();
            return;
        }
	}
	
	public final void onSoftKey(int key) {
	    // -7 is handled like Discard Edits; other keys are ignored.
	    if (key == -7) {
	        form.close();
	        values = null;
	        form = null;
	    }
	}
	
    /**
     * Empty strings make updateMeter treat both distances as zero, giving "0.00 tons/yr".
     */
    public static Hashtable defaultSettings() {
        Hashtable table;
        (table = new Hashtable()).put("textbox1unitkm", ""); // Length of Car Usage (km/wk)
        table.put("textbox1unitmiles", "");                 // Distance Travelled by Car
        table.put("textbox2unitkm", "");               // Length of Air Travel (km/yr)
        table.put("textbox2unitmiles", "");            // Distance Travelled by Air 
        table.put("meter1", "");   
        return table;
    }
	
    /**
     * With b true, used on first load, converted distances are not written; with b false, each
     * entered distance is also stored in the other unit.
     */
    private void updateMeter(final Hashtable values, final boolean b) {
        long milesPerGallon = 0L;
        String text1;
        if (this.milesMode) {
            text1 = (String)values.get("textbox1unitmiles");
        }
        else {
            text1 = (String)values.get("textbox1unitkm");
        }
        long carDistance;
        long yearlyCarDistance;
        if (text1 != null && text1.length() > 0) {
            // Non-numeric text throws NumberFormatException out of this method, and the callers
            // catch it.
            carDistance = Long.parseLong(text1);
            if (!b) {
                if (this.milesMode) {
                    // Miles to km uses 1.61 and km to miles uses 0.62, both truncated: 100 miles
                    // stores 161 km, and 161 km stores 99 miles.
                    values.put("textbox1unitkm", String.valueOf(carDistance * 161L / 100L));
                }
                else {
                    values.put("textbox1unitmiles", String.valueOf(carDistance * 62L / 100L));
                }
            }
            // Car input is per week, so 52 weeks give the yearly figure; flight input is already
            // per year.
            yearlyCarDistance = carDistance * 52L;
        }
        else {
            carDistance = (yearlyCarDistance = 0L);
        }
        long flightDistance = 0L;
        String text2;
        if (this.milesMode) {
            text2 = (String)values.get("textbox2unitmiles");
        }
        else {
            text2 = (String)values.get("textbox2unitkm");
        }
        if (text2 != null && text2.length() > 0) {
            flightDistance = Long.parseLong(text2);
            if (!b) {
                if (this.milesMode) {
                    values.put("textbox2unitkm", String.valueOf(flightDistance * 161L / 100L));
                }
                else {
                    values.put("textbox2unitmiles", String.valueOf(flightDistance * 62L / 100L));
                }
            }
        }
        long fuelEconomy = 0L;
        String text3;
        if (this.milesMode) {
            text3 = (String) this.settings.get("textbox1MilesPerGallon");
        }
        else {
            text3 = (String)this.settings.get("textbox1KmPerLitre");
        }
        // An empty or missing economy leaves fuelEconomy at 0, and the car term then stays 0
        // instead of dividing by zero.
        if (text3 != null && text3.length() > 0) {
            fuelEconomy = Long.parseLong(text3);
        }
        if (this.milesMode) {
            final long base = 0L;
            // Example: 100 mi/week at 20 mpg with 1000 mi flown gives car term 5200*100*22/20 =
            // 572000 and flight term 90000. The total of 662000 scales to 6620, then to
            // 6620*454/10000 = 300 hundredths, shown as "3.00 tons/yr".
            final long flightPart = flightDistance * 90L;
            if (fuelEconomy > 0L) {
                milesPerGallon = yearlyCarDistance * 100L * 22L / fuelEconomy;
            }
            final long sum = flightPart + milesPerGallon;
            final long total = base + sum;
            final long scaled = total / 100L;
            // Result in hundredths of a ton
            final long hundredths = scaled * 454L / 10000L;
            // The fraction is padded to two digits, so 305 hundredths shows as 3.05, not 3.5.
            final long fraction = hundredths % 100L;
            final long whole = hundredths / 100L;
            String xn = String.valueOf(fraction);
            if (fraction < 10L) {
                xn = new String(new StringBuffer().append("0").append(xn).toString());
            }
            values.put("meter1", new StringBuffer().append(whole).append(".").append(xn).append(" tons/yr").toString());
            return;
        }
        final long kmBase = 0L;
        // Example: 200 km/week at 8 km/l with 2000 km flown gives car term 10400*263/8 = 341900
        // and flight term 50000. The total of 391900 scales to 3919, then to 391 hundredths; with
        // divisor 1 that shows "3.91 tons/yr", and with divisor 2 it shows "1.95 tons/yr".
        final long kmFlightPart = flightDistance * 25L;
        if (fuelEconomy > 0L) {
            milesPerGallon = yearlyCarDistance * 263L / fuelEconomy;
        }
        final long kmSum = kmFlightPart + milesPerGallon;
        final long kmTotal = kmBase + kmSum;
        final long kmScaled = kmTotal / 100L;
        // The km path divides by 10 here where the miles path applies 454/10000, so both reach
        // hundredths before formatting.
        final long kmHundredths = kmScaled / 10L;
        long divisor = 1L;
        String divisorText;
        // The total is divided by config "textbox2" when that is present and above 0; otherwise the
        // divisor is 1. This applies only in km mode.
        if ((divisorText = (String)this.config.get("textbox2")) != null && divisorText.length() > 0) {
            divisor = Math.max(1L, Long.parseLong(divisorText));
        }
        final long share = kmHundredths / divisor;
        final long kmFraction = share % 100L;
        final long kmWhole = share / 100L;
        String xn2 = String.valueOf(kmFraction);
        if (kmFraction < 10L) {
            xn2 = new String(new StringBuffer().append("0").append(xn2).toString());
        }
        values.put("meter1", new StringBuffer().append(kmWhole).append(".").append(xn2).append(" tons/yr").toString());
    }
	
    /**
     * Reads exactly five key/value UTF pairs in any key order; a short or corrupt record returns
     * only the pairs read before the failure, with no defaults filled in.
     */
    public static Hashtable parseSettings(final byte[] array) {
        final Hashtable<String, String> h = new Hashtable<String, String>();
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
            // The count must match the five pairs that serialize writes.
            for (int i = 0; i < 5; ++i) {
                final String key = dataInputStream.readUTF();
                final String value = dataInputStream.readUTF();
                h.put(key, value);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return h;
    }
    
    /**
     * Writes the five keys in a fixed order as alternating key and value strings, using "" for an
     * absent key, so parseSettings always finds five pairs.
     */
    private static byte[] serialize(final Hashtable hashtable) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeUTF("textbox1unitmiles");
            if (hashtable.containsKey("textbox1unitmiles")) {
                final String driveMiles = (String)hashtable.get("textbox1unitmiles");
                dataOutputStream.writeUTF(driveMiles);
            }
            else {
                dataOutputStream.writeUTF("");
            }
            dataOutputStream.writeUTF("textbox1unitkm");
            if (hashtable.containsKey("textbox1unitkm")) {
                final String driveKm = (String)hashtable.get("textbox1unitkm");
                dataOutputStream.writeUTF(driveKm);
            }
            else {
                dataOutputStream.writeUTF("");
            }
            dataOutputStream.writeUTF("textbox2unitkm");
            if (hashtable.containsKey("textbox2unitkm")) {
                final String flyKm = (String)hashtable.get("textbox2unitkm");
                dataOutputStream.writeUTF(flyKm);
            }
            else {
                dataOutputStream.writeUTF("");
            }
            dataOutputStream.writeUTF("textbox2unitmiles");
            if (hashtable.containsKey("textbox2unitmiles")) {
                final String flyMiles = (String)hashtable.get("textbox2unitmiles");
                dataOutputStream.writeUTF(flyMiles);
            }
            else {
                dataOutputStream.writeUTF("");
            }            
            dataOutputStream.writeUTF("meter1");
            if (hashtable.containsKey("meter1")) {
                final String meterText = (String)hashtable.get("meter1");
                dataOutputStream.writeUTF(meterText);
            }
            else {
                dataOutputStream.writeUTF("");
            }
            dataOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }
	
}
