/*
 * Edits and saves one step of household answers for a carbon estimate. show() loads the answers
 * from the DataStore STEP_ONE record, or from defaults, and rebuilds a MenuScreen of labels,
 * chooser buttons, checkboxes, a numeric people field and a footer meter. onFormAction toggles
 * checkboxes, stores typed text or opens an LCDUI ChoiceGroup form whose Done command returns
 * through commandAction. Each edit reruns computeMeter, which writes a tons-per-year string into
 * "meter1", and then rebuilds the screen. The answers Hashtable is the shared state; serialize and
 * parseSettings turn it into and out of sixteen UTF key/value pairs, and saving writes it back
 * before the host screen is rebuilt.
 */
package com.alberia.carboncalculator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import unnamed.BitmapFont;
import unnamed.DataStore;
import unnamed.LineItem;
import unnamed.MenuItem;
import unnamed.ResultCell;
import unnamed.SpriteImage;
import unnamed.TextBox;
import unnamed.Label;
import unnamed.ToggleMenuItem;

/**
 * Acts as the MenuScreen's FormListener for taps and soft keys, and as the CommandListener of the
 * chooser form that showChoices puts on the Display.
 */
public final class SettingsScreen implements FormListener, CommandListener {
	
	/**
	 * Created on the first show() and reused by later calls, which clear it and refill it. Save,
	 * discard and soft key -7 close it and set it to null, so the next show() builds a new one.
	 */
	private MenuScreen panel;
	
	/**
	 * Loaded once from the STEP_THREE record, or from SettingsScreen2 defaults, and kept for the
	 * life of this object because show() reloads it only while it is null.
	 */
	private Hashtable baseline = null;
	/**
	 * Working copy of this step's answers, keyed by the item ids used in show(). Setting it to
	 * null makes the next show() reload the saved record, which is how discarded edits are
	 * dropped.
	 */
	private Hashtable answers;
	
	//stores references to images
	private SpriteImage buttonImage;
	private SpriteImage buttonOnImage;
	private SpriteImage specialButtonImage;
	private SpriteImage specialButtonOnImage;
	private SpriteImage fwDownImage;
	private SpriteImage fwUpImage;
	private SpriteImage checkboxImage;
	private SpriteImage checkboxHighlightedImage;
	private SpriteImage checkboxCheckedImage;
	private SpriteImage checkboxCheckedHighlightedImage;
	private SpriteImage unselectedMeterImage;
	private SpriteImage selectedMeterImage;
	
	/**
	 * Font handles from ResourceCache, passed to every label and cell and used by
	 * BitmapFont.measureString to size the labels.
	 */
	private int boldFont;
	private int font;
	
	/**
	 * Chooser form and its exclusive ChoiceGroup; showChoices creates both, and commandAction
	 * reads the selected entry back.
	 */
	private Form form;
	private ChoiceGroup choices;
	 
	private CarbonCalculator calculator = null;
	private Command doneCommand;
	
	/**
	 * Key of the answer the open chooser edits ("button1" to "button3"). It must be set before
	 * showChoices, which uses it to preselect the current value, and commandAction uses it to
	 * decide where the choice is stored.
	 */
	private String currentButton = null;
	
	/**
	 * Screen whose buildScreen() is called after a save, so it can show the updated record.
	 */
	private LifestyleScreen host;
	
	/**
	 * Runs a collection first so that the sprite images fetched next have room. Item layout
	 * happens later, in show().
	 */
	public SettingsScreen(LifestyleScreen host) {
		
		//clean up to ensure we have enough memory
		Runtime.getRuntime().gc();
		
		buttonImage = ResourceCache.getImage("/button.png");
		buttonOnImage = ResourceCache.getImage("/buttonOn.png");
		
		specialButtonImage = ResourceCache.getImage("/buttonSpecial.png");
		specialButtonOnImage = ResourceCache.getImage("/buttonSpecialOn.png");
		
		fwDownImage = ResourceCache.getImage("/btn_fw_down.png");
		fwUpImage = ResourceCache.getImage("/btn_fw_up.png");
		
		checkboxImage = ResourceCache.getImage("/checkbox.png");
		checkboxCheckedImage = ResourceCache.getImage("/checkboxChecked.png");
		checkboxHighlightedImage =  ResourceCache.getImage("/checkboxHighlighted.png");
		checkboxCheckedHighlightedImage = ResourceCache.getImage("/checkboxCheckedHighlighted.png"); 
		
		selectedMeterImage = ResourceCache.getImage("/selectedMeter.png");
		unselectedMeterImage =  ResourceCache.getImage("/unselectedMeter.png");
		
		boldFont = ResourceCache.getBoldFontHandle();
		font = ResourceCache.getFontHandle();
		
		calculator = CarbonCalculator.getSajeletInstance();
		
		
		this.host = host;
	}
	
	/**
	 * Can be called again after every edit. Each call rebuilds all items from the answers, so the
	 * widgets always reflect the Hashtable rather than holding state of their own.
	 */
	public final void show() {
		
		try {
			
			//load the 3rd step if it exists
			if(baseline == null) {
				byte[] encodedScreen3 = null;
				// A STEP_THREE record of two bytes or fewer is treated as absent, and the defaults
				// are used.
				if((encodedScreen3 = DataStore.getInstance().readRecord(DataStore.STEP_THREE)) != null && encodedScreen3.length > 2) {
					baseline = SettingsScreen2.parseValues(encodedScreen3);
				}
				else {
					baseline = SettingsScreen2.defaultValues();
				}
			}
			
			//load the current screen data
			if(answers == null) {
				byte[] encodedScreen1 = null;
				// parseSettings is called with computeValue true, so the meter is recomputed from
				// the loaded answers and the stored "meter1" text is not trusted.
				if((encodedScreen1 = DataStore.getInstance().readRecord(DataStore.STEP_ONE)) != null && encodedScreen1.length > 0) {
					answers = parseSettings(encodedScreen1, true);
				}
				else {
					answers = defaultSettings();
				}
				
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			// A record that can't be loaded is treated like a missing one.
			if(answers == null) {
				answers = defaultSettings();
			}
		}
		
		// Row height for most items, one pixel more than the button sprite. Labels use smaller
		// offsets (yOffset - 10, - 2) to pull the next row closer.
		int yOffset = buttonImage.getHeight() + 1;
		
		// Reusing the panel keeps the MenuScreen alive across redraws. Both header and footer
		// items are cleared so that this rebuild does not add a second copy.
		if(panel == null) {
			panel = new MenuScreen("CO^ By My Life Style", this);				
		}
		else {
			panel.clearFooterItems();
			panel.clearItems();
		}
		
		String lblString = "My household has";	
		// The items are added in a fixed order. onFormAction finds the people text box by
		// itemIndex 5, so that position has to stay in line with any change to what comes before
		// it.
		Label lblHead = new Label("label1", lblString, font, boldFont, BitmapFont.measureString(font, lblString), yOffset - 10, false);
		panel.addItem(lblHead);
		
		// Each ResultCell and ToggleMenuItem takes as its first argument the id that onFormAction
		// matches through getLabel(), and the same id is the key of its value in answers.
		ResultCell button1 = new ResultCell("button1", (String) answers.get("button1"), buttonOnImage, buttonImage, buttonImage.getWidth(), yOffset, font, true, false);
		panel.addItem(button1);
				
		lblString = "";
		Label lblSubTmp = new Label("label2", lblString, font, boldFont, BitmapFont.measureString(font, lblString), yOffset - 10, false);		
		panel.addItem(lblSubTmp);
		
		lblString = "Number of people";
		Label lblSub = new Label("label2", lblString, font, boldFont, BitmapFont.measureString(font, lblString), yOffset - 10, false);		
		panel.addItem(lblSub);
				
		// Numeric field showing the "textbox2" answer. Its typed text returns through
		// onFormAction's TextBox branch.
		TextInputField box1 = new TextInputField("", (String) answers.get("textbox2"), 10, -1, -1, 110, yOffset, font, TextField.NUMERIC);		
		panel.addTextField(box1);	
		
		lblString = "";
		Label lblSepTmp = new Label("label6", lblString, font, boldFont, BitmapFont.measureString(font, lblString), 4, false);		
		panel.addItem(lblSepTmp);
				
		LineItem line1 = new LineItem("line1", CarbonCalculator.getSajeletInstance().getWidth() - 10, 2, false);
		panel.addItem(line1);
		
		lblString = "";
		Label lblSepTmp2 = new Label("label6", lblString, font, boldFont, BitmapFont.measureString(font, lblString), 6, false);		
		panel.addItem(lblSepTmp2);
		
		lblString = "Cooler Options";
		Label lblCooler = new Label("label7", lblString, font, boldFont, BitmapFont.measureString(font, lblString), yOffset - 2, false);		
		panel.addItem(lblCooler);
		
		// Each checkbox starts checked only when its stored string is exactly "true". Any other
		// stored string, including "" from an incomplete record, shows it unchecked.
		ToggleMenuItem checkbox1 = new ToggleMenuItem("checkbox1", "Local AC", checkboxImage, checkboxHighlightedImage, checkboxCheckedImage, checkboxCheckedHighlightedImage, yOffset, 176, ((String) answers.get("checkbox1")).equals("true") , font);
		panel.addItem(checkbox1);
			
		ToggleMenuItem checkbox2 = new ToggleMenuItem("checkbox2", "Central AC", checkboxImage, checkboxHighlightedImage, checkboxCheckedImage, checkboxCheckedHighlightedImage, yOffset, 176, ((String) answers.get("checkbox2")).equals("true") , font);
		panel.addItem(checkbox2);
				
		ResultCell button2 = new ResultCell("button2", (String) answers.get("button2"), buttonOnImage, buttonImage, buttonImage.getWidth(), yOffset, font, true, false);
		panel.addItem(button2);
		
		LineItem line2 = new LineItem("line2", CarbonCalculator.getSajeletInstance().getWidth() - 10, 2, false);
		panel.addItem(line2);
		
		lblString = "";
		Label lblSepTmp3 = new Label("label6", lblString, font, boldFont, BitmapFont.measureString(font, lblString), 6, false);		
		panel.addItem(lblSepTmp3);
		
		lblString = "Heater Options";
		Label lblHeater = new Label("label8", lblString, font, boldFont, BitmapFont.measureString(font, lblString), yOffset - 2, false);		
		panel.addItem(lblHeater);
			
		ToggleMenuItem checkbox3 = new ToggleMenuItem("checkbox3", "Local Heater", checkboxImage, checkboxHighlightedImage, checkboxCheckedImage, checkboxCheckedHighlightedImage, yOffset, 176, ((String) answers.get("checkbox3")).equals("true") , font);
		panel.addItem(checkbox3);
		
		ToggleMenuItem checkbox4 = new ToggleMenuItem("checkbox4", "Central Heater", checkboxImage, checkboxHighlightedImage, checkboxCheckedImage, checkboxCheckedHighlightedImage, yOffset, 176, ((String) answers.get("checkbox4")).equals("true") , font);
		panel.addItem(checkbox4);
				
		ResultCell button3 = new ResultCell("button3", (String) answers.get("button3"), buttonOnImage, buttonImage, buttonImage.getWidth(), yOffset, font, true, false);
		panel.addItem(button3);
		
		LineItem line3 = new LineItem("line3", CarbonCalculator.getSajeletInstance().getWidth() - 10, 2, false);
		panel.addItem(line3);		
		
		lblString = "";
		Label lblSepTmp4 = new Label("label6", lblString, font, boldFont, BitmapFont.measureString(font, lblString), 6, false);		
		panel.addItem(lblSepTmp4);
				
		lblString = "Other Options and";
		Label lblOther = new Label("label8", lblString, font, boldFont, BitmapFont.measureString(font, lblString), yOffset - 10, false);		
		panel.addItem(lblOther);
		
		lblString = "Appliances";
		Label lblOther2 = new Label("label9", lblString, font, boldFont, BitmapFont.measureString(font, lblString), yOffset - 2, false);		
		panel.addItem(lblOther2);
				
		ToggleMenuItem checkbox5 = new ToggleMenuItem("checkbox5", "Condensing Boiler", checkboxImage, checkboxHighlightedImage, checkboxCheckedImage, checkboxCheckedHighlightedImage, yOffset, 176, ((String) answers.get("checkbox5")).equals("true") , font);
		panel.addItem(checkbox5);
			
		ToggleMenuItem checkbox6 = new ToggleMenuItem("checkbox6", "Solar Water Heater", checkboxImage, checkboxHighlightedImage, checkboxCheckedImage, checkboxCheckedHighlightedImage, yOffset, 176, ((String) answers.get("checkbox6")).equals("true") , font);
		panel.addItem(checkbox6);
		
		// Two-line entries use yOffset - 3 here, and the label after them carries the rest of the
		// caption.
		ToggleMenuItem checkbox7 = new ToggleMenuItem("checkbox7", "Cavity Wall And Loft ", checkboxImage, checkboxHighlightedImage, checkboxCheckedImage, checkboxCheckedHighlightedImage, yOffset - 3, 176, ((String) answers.get("checkbox7")).equals("true") , font);
		panel.addItem(checkbox7);
		
		lblString = "Insulation";
		Label lblInsulation = new Label("label10", lblString, font, boldFont, BitmapFont.measureString(font, lblString), yOffset - 2, false);		
		panel.addItem(lblInsulation);
		
		ToggleMenuItem checkbox8 = new ToggleMenuItem("checkbox8", "Draught Proofing", checkboxImage, checkboxHighlightedImage, checkboxCheckedImage, checkboxCheckedHighlightedImage, yOffset, 176, ((String) answers.get("checkbox8")).equals("true") , font);
		panel.addItem(checkbox8);
		
		ToggleMenuItem checkbox9 = new ToggleMenuItem("checkbox9", "Double Glazing", checkboxImage, checkboxHighlightedImage, checkboxCheckedImage, checkboxCheckedHighlightedImage, yOffset, 176, ((String) answers.get("checkbox9")).equals("true") , font);
		panel.addItem(checkbox9);
		
		ToggleMenuItem checkbox10 = new ToggleMenuItem("checkbox10", "Energy efficient light ", checkboxImage, checkboxHighlightedImage, checkboxCheckedImage, checkboxCheckedHighlightedImage, yOffset - 3, 176, ((String) answers.get("checkbox10")).equals("true") , font);
		panel.addItem(checkbox10);
		
		lblString = "bulbs";
		Label lblLight = new Label("label3", lblString, font, boldFont, BitmapFont.measureString(font, lblString), yOffset - 2, false);		
		panel.addItem(lblLight);
		
		ToggleMenuItem checkbox11 = new ToggleMenuItem("checkbox11", "Efficient Appliances", checkboxImage, checkboxHighlightedImage, checkboxCheckedImage, checkboxCheckedHighlightedImage, yOffset, 176, ((String) answers.get("checkbox11")).equals("true") , font);
		panel.addItem(checkbox11);
			
		String emissions = (String) answers.get("meter1");
		// The meter footer is built with its last flag reversed from the buttons; onFormAction
		// ignores taps on it.
		ResultCell meter1 = new ResultCell("meter1", emissions, selectedMeterImage, unselectedMeterImage, unselectedMeterImage.getWidth(), unselectedMeterImage.getHeight() + 3, font, false, true);
		panel.addFooterItem(meter1);		
		
		ResultCell footer1 = new ResultCell("button5", "Save & Return", fwUpImage, fwDownImage, fwDownImage.getWidth(), fwDownImage.getHeight() + 3, font, true, false);
		panel.addFooterItem(footer1);
		
		ResultCell footer2 = new ResultCell("button4", "Discard Edits", specialButtonOnImage, specialButtonImage, specialButtonImage.getWidth(), specialButtonImage.getHeight() + 3, font, true, false);
		panel.addFooterItem(footer2);
	}
	
	/**
	 * Restores the panel's earlier focus and then shows it modally again.
	 */
	public final void hide() {	
		panel.restoreFocus();	
		panel.showModal();
	}
	
	/**
	 * itemIndex and footerItemIndex look 1-based, since both are reduced by one before elementAt.
	 * At most one of the two branches runs, and the item branch is checked first.
	 */
	public final void onFormAction(Vector items, Vector footerItems, int itemIndex, int footerItemIndex) {
	
		try {
			if(itemIndex != -1) {
				
				// A TextBox stores its text, a checkbox flips, a chooser button opens a form and
				// returns early, and any other item returns without recomputing.
				Object component = items.elementAt(itemIndex - 1);
				
				if(component instanceof TextBox) {
					
					//store the text box value
					String value = ((TextBox) component).getText();									
					
					String id = null;
					
					if(itemIndex == 5) {
						id = "textbox2";
					}				
					
					answers.put(id, value);
				}					
				else {
					
					String id = ((MenuItem) component).getLabel();
					
					// Each chooser lists options whose strings must match those tested in
					// computeMeter, acMonths and heaterMonths; otherwise the choice falls through
					// to their defaults.
					if(id == "button1") {
						
						currentButton = "button1";
						
						String[] items2 = {"One Bedroom", "Two Bedroom", "Three Bedroom", "Four Bedroom", "Five Bedroom" };
						showChoices(items2);						
						return;
					}
					else if(id == "button2") {	
						
						currentButton = "button2";
						
						String[] items2 = { "Upto 3 Months", "3-6 Months", "6-9 Months", "9-12 Months" };
						showChoices(items2);						
						return;
					}
					else if(id == "button3") {
						
						currentButton = "button3";
						
						String[] items2 = { "Upto 3 Months", "3-6 Months", "6-9 Months", "9-12 Months"};
						showChoices(items2);							
						return;
					}
					else if(id == "checkbox1" || id == "checkbox2" || id == "checkbox3" || id == "checkbox4" ||
							id == "checkbox5" || id == "checkbox6" || id == "checkbox7" || id == "checkbox8" ||
							id == "checkbox9" || id == "checkbox10" || id == "checkbox11") {
					
						// Updates both the widget and the answer, so the show() below redraws the
						// checkbox in the state that has been stored.
						boolean isOn = ((ToggleMenuItem) component).isOn();
						
						if(isOn) {
							((ToggleMenuItem) component).setOn(false);
							answers.put(id, "false");
						}
						else {
							((ToggleMenuItem) component).setOn(true);
							answers.put(id, "true");
						}
					}
					else {
						return;
					}
				}
				
				// Recomputes the meter before rebuilding, so the footer shows the new estimate at
				// once.
				computeMeter(answers);
				show();
			}
			else if(footerItemIndex != -1) {
				
				Object component = footerItems.elementAt(footerItemIndex - 1);
				String id = null;
				
				if(component instanceof MenuItem) {
					id = ((MenuItem) component).getLabel();
				}
				
				if(id == "meter1") {
					return;
				}
				else if(id == "button4") {
					// Drops the edits by clearing the answers, and the next show() reloads the
					// last saved record.
					answers = null;
					panel.close();
					panel = null;
				}
				else if(id == "button5") {
					// Writes the record first and then rebuilds the host, so that
					// host.buildScreen() can read the new STEP_ONE data.
					DataStore.getInstance().writeRecord(DataStore.STEP_ONE, SettingsScreen.serialize(answers));
					host.buildScreen();					
					panel.close();
					answers = null;
					panel = null;
				}
			}
		}
		catch(Exception e) {
			//ignore
		}
		
	}
	
	/**
	 * Key code -7 closes the panel without saving, in the same way as "Discard Edits".
	 */
	public final void onSoftKey(int softKey) {
		if(softKey == -7) {
			panel.close();
			answers = null;
			panel = null;
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command command, Displayable displayable) {
	
		try {
			// The three branches differ only in the answer key. Each one stores the chosen string,
			// recomputes, rebuilds the panel, then puts the full-screen game canvas back on the
			// Display and forces a repaint.
			if(currentButton.equals("button1")) {
					String newValue = choices.getString(choices.getSelectedIndex());
					answers.put("button1", newValue);
					computeMeter(answers);
					show();
					
					calculator.getGameCanvas().setFullScreenMode(true);
					Display.getDisplay(calculator).setCurrent(calculator.getGameCanvas());
					calculator.invalidateScreen();
				}
				else if(currentButton.equals("button2")) {
					String newValue = choices.getString(choices.getSelectedIndex());
					answers.put("button2", newValue);
					computeMeter(answers);
					show();
					
					calculator.getGameCanvas().setFullScreenMode(true);
					Display.getDisplay(calculator).setCurrent(calculator.getGameCanvas());
					calculator.invalidateScreen();
				}
				else if(currentButton.equals("button3")) {
					String newValue = choices.getString(choices.getSelectedIndex());
					answers.put("button3", newValue);
					computeMeter(answers);
					show();
					
					calculator.getGameCanvas().setFullScreenMode(true);
					Display.getDisplay(calculator).setCurrent(calculator.getGameCanvas());
					calculator.invalidateScreen();
				}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a new form on every call. When no option equals the current answer, no entry is
	 * selected explicitly. Done sends control to commandAction with currentButton unchanged.
	 */
	private void showChoices(String[] defaultChoices) {
		
		form = new Form("");
		choices = new ChoiceGroup("Enter Your Choice", Choice.EXCLUSIVE);
		
		String currentChoice = (String) answers.get(currentButton);
		
		for(int i = 0; i < defaultChoices.length; i++) {
			choices.append(defaultChoices[i], null);
			
			if(currentChoice.equals(defaultChoices[i])) {
				choices.setSelectedIndex(i, true);
			}
		}
		
		form.append(choices);				
		form.setCommandListener(this);
		doneCommand = new Command("Done", Command.ITEM, 1);
		form.addCommand(doneCommand);
				
		calculator.getGameCanvas();
		Display.getDisplay(calculator).setCurrent(form);
	}
	
	/**
	 * Reads exactly 16 pairs, the number serialize writes; keys come from the stream, so their
	 * order does not matter. If the data runs out early, the exception is caught and the pairs
	 * read so far are returned, which leaves later lookups to find missing keys.
	 */
	public static Hashtable parseSettings(byte[] encodedScreen, boolean computeValue) {
		
		Hashtable screenHashtable = new Hashtable();
		
		try {
			
			ByteArrayInputStream bais = new ByteArrayInputStream(encodedScreen);
			DataInputStream deserializer = new DataInputStream(bais);
						
			//read the 16 stored key/value pairs
			for(int i = 0; i < 16; i++) {
				String key = deserializer.readUTF();
				String value = deserializer.readUTF();
				screenHashtable. put(key, value); 
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		if(computeValue) {
			computeMeter(screenHashtable);
		}
		
		return screenHashtable;
	}
	
	/**
	 * Writes 16 key/value pairs in a fixed order: checkbox1 to checkbox11, button1 to button3,
	 * meter1 and textbox2. Any missing key is written with an empty value, so the record always
	 * holds the 16 pairs parseSettings expects.
	 */
	private static byte[] serialize(Hashtable answers) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream serializer = new DataOutputStream(baos);
		
		try {
			serializer.writeUTF("checkbox1");
			
			if(answers.containsKey("checkbox1")) {
				serializer.writeUTF((String) answers.get("checkbox1"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("checkbox2");
			
			if(answers.containsKey("checkbox2")) {
				serializer.writeUTF((String) answers.get("checkbox2"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("checkbox3");
			
			if(answers.containsKey("checkbox3")) {
				serializer.writeUTF((String) answers.get("checkbox3"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("checkbox4");
			
			if(answers.containsKey("checkbox4")) {
				serializer.writeUTF((String) answers.get("checkbox4"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("checkbox5");
			
			if(answers.containsKey("checkbox5")) {
				serializer.writeUTF((String) answers.get("checkbox5"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("checkbox6");
			
			if(answers.containsKey("checkbox6")) {
				serializer.writeUTF((String) answers.get("checkbox6"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("checkbox7");
			
			if(answers.containsKey("checkbox7")) {
				serializer.writeUTF((String) answers.get("checkbox7"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("checkbox8");
			
			if(answers.containsKey("checkbox8")) {
				serializer.writeUTF((String) answers.get("checkbox8"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("checkbox9");
			
			if(answers.containsKey("checkbox9")) {
				serializer.writeUTF((String) answers.get("checkbox9"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("checkbox10");
			
			if(answers.containsKey("checkbox10")) {
				serializer.writeUTF((String) answers.get("checkbox10"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("checkbox11");
			
			if(answers.containsKey("checkbox11")) {
				serializer.writeUTF((String) answers.get("checkbox11"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("button1");
			
			if(answers.containsKey("button1")) {
				serializer.writeUTF((String) answers.get("button1"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("button2");
			
			if(answers.containsKey("button2")) {
				serializer.writeUTF((String) answers.get("button2"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("button3");
			
			if(answers.containsKey("button3")) {
				serializer.writeUTF((String) answers.get("button3"));
			}
			else {
				serializer.writeUTF("");
			}
				
			serializer.writeUTF("meter1");
			
			if(answers.containsKey("meter1")) {
				serializer.writeUTF((String) answers.get("meter1"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.writeUTF("textbox2");
			
			if(answers.containsKey("textbox2")) {
				serializer.writeUTF((String) answers.get("textbox2"));
			}
			else {
				serializer.writeUTF("");
			}
			
			serializer.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// Returns whatever bytes were written even if an exception stopped the writing partway.
		return baos.toByteArray();
	}
	
	/**
	 * Each default equals the first option of its chooser, with no checkbox set and one person.
	 * computeMeter then fills "meter1"; for these values it gives "1.69 tons/yr".
	 */
	public static Hashtable defaultSettings() {
		
		Hashtable answers = new Hashtable();
		
		answers.put("button1", "One Bedroom");
		answers.put("checkbox1", "false");
		answers.put("checkbox2",  "false");
		answers.put("checkbox3", "false");
		answers.put("checkbox4", "false");
		answers.put("checkbox5", "false");
		answers.put("checkbox6", "false");
		answers.put("checkbox7", "false");
		answers.put("checkbox8", "false");
		answers.put("checkbox9", "false");
		answers.put("checkbox10", "false");
		answers.put("checkbox11", "false");
		answers.put("button2", "Upto 3 Months");
		answers.put("button3", "Upto 3 Months");
		answers.put("meter1", "");
		answers.put("textbox2", "1");
		
		computeMeter(answers);
		
		return answers;
	}
	
	/**
	 * Converts the answers into a whole-number estimate in hundredths and stores it as text in
	 * "meter1". Every step is long integer arithmetic that multiplies before it divides, so each
	 * step truncates.
	 */
	private static void computeMeter(Hashtable answers) {
		
		String value = (String) answers.get("button1");
		
		long tons = -1;
		
		// Size factor from the bedroom choice, from 1000 for one bedroom to 2500 for five.
		if(value.equals("One Bedroom")) {
			tons = 1000l;
		}
		else if(value.equals("Two Bedroom")) {
			tons = 1400l;
		}
		else if(value.equals("Three Bedroom")) {
			tons = 1700l;
		}
		else if(value.equals("Four Bedroom")) {
			tons = 2000l;
		}
		else if(value.equals("Five Bedroom")) {
			tons = 2500l;
		}
		
		long lights = 0l;
		long heater = 0l;
		long ac = 0l;
		// Appliance and lights start from the size factor (135 and 15 times it); AC and heater
		// stay 0 unless a box is checked.
		long appliance = tons * 135l;
		
		lights = 15l * tons;
		
		//modify heater/ac based on number of months
		
		if(((String) answers.get("checkbox2")).equals("true")) {			
			ac = (15l * tons * acMonths(answers)) / 3l;
		}
		else if(((String) answers.get("checkbox1")).equals("true")) {			
			ac = ((15l * tons) * acMonths(answers)) / 3l / 3l;
		}
		
		// Central heater (checkbox4) overrides the local heater (checkbox3), with the same month
		// scaling and the same extra division by 3 for local. One bedroom over "9-12 Months" gives
		// 135000 * 12 / 3 = 540000.
		if(((String) answers.get("checkbox4")).equals("true")) {			
			heater = ((135l * tons) * heaterMonths(answers)) / 3l;
		}
		else if(((String) answers.get("checkbox3")).equals("true")) {
			heater = ((135l * tons) * heaterMonths(answers)) / 3l / 3l;
		}	
		
		// Checkbox5 keeps 66% of the appliance figure and checkbox6 keeps 60%. When both are set
		// they compound, 135000 becomes 89100 and then 53460.
		if(((String) answers.get("checkbox5")).equals("true")) {
			appliance = (appliance * 66) / 100l;
		}	
		
		if(((String) answers.get("checkbox6")).equals("true")) {
			if(appliance != 0) {
				appliance = (appliance * 60) / 100l;
			}
			else {
				appliance = ((135l * tons) * 60) / 100l;
			}
		}
		
		// The reductions below multiply when several boxes are set. Checkbox8 and checkbox9 each
		// scale the heater by 185/200, and checkbox9 also scales AC. Checkbox10 and checkbox11
		// together leave 85% of 70% of the lights figure.
		if(((String) answers.get("checkbox7")).equals("true")) {
			ac = (ac * 85) / 100l;
			heater = (heater * 85) / 100l;
		}
		
		if(((String) answers.get("checkbox8")).equals("true")) {
			heater = (heater * 185) / 200l;
		}
		
		if(((String) answers.get("checkbox9")).equals("true")) {
			heater = (heater * 185) / 200l;
			ac = (ac * 185) / 200l;
		}
		
		if(((String) answers.get("checkbox10")).equals("true")) {
			lights = (lights * 85) / 100l;
		}
		
		if(((String) answers.get("checkbox11")).equals("true")) {
			lights = (lights * 70) / 100l;
		}
		
		// With the defaults for one bedroom: (0 + 15000) * 3 / 2 = 22500, commercial = 135000 * 11
		// = 1485000, and 22500 / 10 + 1485000 / 1000 = 2250 + 1485 = 3735.
		long emissions = (ac + lights) * 3l;
		emissions /= 2l;
		
		long commercial = (heater + appliance) * 11l;
		emissions = ((emissions / 10) + (commercial / 1000));
		
		// 3735 * 454 / 10000 = 169, which is the estimate in hundredths of a ton.
		emissions = (emissions * 454l) / 10000l;
		
		// textbox2 must parse as a long. "0" counts as one person, as an empty field does, and
		// non-digits throw NumberFormatException, which propagates to the callers' catch blocks.
		long userCount = 1l;
		
		value = (String) answers.get("textbox2");
		
		if(value != null && value.length() > 0) {
			userCount = Math.max(1l, Long.parseLong(value));
		}
		
		// Splits the household total per person, so 169 for two people becomes 84.
		emissions /= userCount;
		
		// Formats the hundredths as a decimal: 169 becomes "1.69 tons/yr", and 5 is zero-padded to
		// "0.05 tons/yr".
		long hundredths = emissions % 100;
		long tensOfMetricTons = (emissions / 100);
		
		answers.put("meter1", new StringBuffer().append(tensOfMetricTons).append(".").append(hundredths < 10 ? "0" : "").append(hundredths).append(" tons/yr").toString());
		
	}
	
	/* 	
	acMonths() - return integer duration in months
	
			int duration
	*/
	private static int acMonths(Hashtable answers) {
		
		// Maps the "button2" chooser label to months. A label that matches none of the four keeps
		// the value 1.
		int duration = 1;
		
		String value = (String) answers.get("button2");
		
		if(value.equals("Upto 3 Months")) {
			duration = 3;
		}
		else if(value.equals("3-6 Months")) {
			duration = 6;
		}
		else if(value.equals("6-9 Months")) {
			duration = 9;
		}
		else if(value.equals("9-12 Months")) {
			duration = 12;
		}
		
		return duration;
	}
	
	/* 	
	heaterMonths() - return integer duration in months
	
			int duration
	*/
	private static int heaterMonths(Hashtable answers) {
		
	// Maps the "button3" chooser label to months, in the same way as acMonths, with 1 for any
	// label that is not matched.
	int duration = 1;
		
		String value = (String) answers.get("button3");
		
		if(value.equals("Upto 3 Months")) {
			duration = 3;
		}
		else if(value.equals("3-6 Months")) {
			duration = 6;
		}
		else if(value.equals("6-9 Months")) {
			duration = 9;
		}
		else if(value.equals("9-12 Months")) {
			duration = 12;
		}
		
		return duration;
	}

}
