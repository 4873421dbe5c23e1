/*
 * Runs the Settings form where the user picks distance units and a comparison region and enters
 * car fuel economy, keeping all four values in the STEP_THREE record that FootprintScreen also
 * reads through parseValues. buildUi loads the record once and lays out the MenuScreen. Picking
 * either choice button opens an LCDUI Form with a ChoiceGroup; commandAction writes the pick back,
 * rebuilds the MenuScreen and returns the display to the game canvas. Economy edits are stored in
 * both miles per gallon and km per litre, and Save & Return serializes them.
 */
package com.alberia.carboncalculator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import unnamed.BitmapFont;
import unnamed.DataStore;
import unnamed.Label;
import unnamed.MenuItem;
import unnamed.ResultCell;
import unnamed.SpriteImage;
import unnamed.TextBox;

public final class SettingsScreen2 implements FormListener, CommandListener {
    private CarbonCalculator app = null;
    private int font;
    private int boldFont;
    private SpriteImage buttonImage;
    private SpriteImage buttonOnImage;
    private SpriteImage specialButtonImage;
    private SpriteImage specialButtonOnImage;
    private SpriteImage fwDownImage;
    private SpriteImage fwUpImage;
    /**
     * Keys are button1 (units), button2 (region), textbox1KmPerLitre and textbox1MilesPerGallon;
     * values is null until buildUi runs and again after the form closes.
     */
    private Hashtable values;
    private MenuScreen form;
    private Form settingsForm;
    private Command doneCommand;
    private ChoiceGroup choices;
    /**
     * The key the open choice list edits; commandAction reads it to decide where the pick goes.
     */
    private String selectedButton = null;
    /**
     * Decides which economy key the text field shows and which way onFormAction converts.
     */
    private boolean milesMode = false;
    private boolean usesMiles = true;
        
    public SettingsScreen2() {
        app = CarbonCalculator.getSajeletInstance();
        buttonImage = ResourceCache.getImage("/button.png");
        buttonOnImage = ResourceCache.getImage("/buttonOn.png");
        specialButtonImage = ResourceCache.getImage("/buttonSpecial.png");
        specialButtonOnImage = ResourceCache.getImage("/buttonSpecialOn.png");
        fwDownImage = ResourceCache.getImage("/btn_fw_down.png");
        fwUpImage = ResourceCache.getImage("/btn_fw_up.png");
        boldFont = ResourceCache.getBoldFontHandle();
        font = ResourceCache.getFontHandle();
    }
    
    public final void buildUi() {
        try {
            // Values load only when null, so a rebuild from commandAction keeps unsaved picks and
            // edits.
            if (values == null) {
                byte[] settingBytes;
                // Any non-empty record is parsed here, while FootprintScreen requires more than
                // two bytes.
                if ((settingBytes = DataStore.getInstance().readRecord(DataStore.STEP_THREE)) != null && settingBytes.length > 0) {
                    values = parseValues(settingBytes);
                } else {
                    values = defaultValues();
                }
                String units =  (String) values.get("button1");
                if (units.equals("Miles/Pounds")) {
                    milesMode = true;
                    usesMiles = true;
                } else {
                    milesMode = false;
                    usesMiles = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        int pitch = buttonImage.getHeight() + 1;
        int yloc = pitch;
        // An existing MenuScreen is cleared and refilled rather than replaced, so a rebuild after
        // a choice reuses the screen already in use.
        if (form == null) {
            form = new MenuScreen("Settings", this);
        } else {
            form.clearFooterItems();
            form.clearItems();
        }
        String str0 = "Calculate units in";
        int wid0 = BitmapFont.measureString(this.font, str0);
        Label label = new Label("label1", str0, this.font, this.boldFont, wid0, yloc - 10, false);
        form.addItem(label);
        // The button shows the current unit name; onFormAction finds it by its "button1" label,
        // not by position.
        ResultCell button0 = new ResultCell("button1", (String) values.get("button1"), buttonOnImage, buttonImage, buttonImage.getWidth(), yloc, font, true, false);
        form.addItem(button0); 
        String nl = "";
        int w2 = BitmapFont.measureString(font, nl);
        Label label2 = new Label("label2", nl, font, boldFont, w2, yloc - 10, false);
        form.addItem(label2);   
        String str1 = "Compare my energy cons-";
        int wid1 = BitmapFont.measureString(this.font, str1);
        Label label1 = new Label("label2", str1, this.font, this.boldFont, wid1, yloc - 10, false);
        form.addItem(label1);
        String str2 = "umption by default to the";
        int wid2 = BitmapFont.measureString(this.font, str2);
        Label label2new = new Label("label3", str2, this.font, this.boldFont, wid2, yloc - 10, false);
        form.addItem(label2new);
        String str3 = "average consumption in";
        int wid3 = BitmapFont.measureString(this.font, str3);
        Label label3 = new Label("label4", str3, this.font, this.boldFont, wid3, yloc - 10, false);
        form.addItem(label3);
        ResultCell button2 = new ResultCell("button2", (String) values.get("button2"), buttonOnImage, buttonImage, buttonImage.getWidth(), yloc, font, true, false);
        form.addItem(button2); 
        String nl1 = "";
        int w1 = BitmapFont.measureString(font, nl1);
        Label label5 = new Label("label5", nl1, font, boldFont, w1, 5, false); 
        form.addItem(label5);
        String s3 = "My car gives";
        int w3 = BitmapFont.measureString(font, s3);
        Label label4 = new Label("label4", s3, font, boldFont, w3, yloc - 10, false); 
        form.addItem(label4);
        String name = "";
        if (milesMode) {
            name = "miles/gallon";
        } else {
            name = "Km/ltr";
        }
        String str = null;
        if (milesMode) {
            str = "textbox1MilesPerGallon";
        } else {
            str = "textbox1KmPerLitre";
        }
        // Shows the economy stored for the current unit; a unit change in commandAction rebuilds,
        // so this field swaps both key and caption.
        TextInputField box0 = new TextInputField(name, (String) values.get(str), 10, -1, -1, 110, yloc, font, TextField.NUMERIC);
        form.addTextField(box0); 
        // Footer positions count from 1 in add order, so Save & Return is 1 and Discard Edits is
        // 2. onFormAction acts on those numbers, so reordering these adds swaps the actions.
        ResultCell cell4 = new ResultCell("button4", "Save & Return", fwUpImage, fwDownImage, fwDownImage.getWidth(), fwDownImage.getHeight() + 5, font, true, false);
        form.addFooterItem(cell4);      
        
        ResultCell cell0 = new ResultCell("button3", "Discard Edits", specialButtonOnImage, specialButtonImage, specialButtonImage.getWidth(), specialButtonImage.getHeight() + 5, font, true, false);
        form.addFooterItem(cell0);
    }    
    /**
     * buildUi must run first; form is null before that and after Save or Discard.
     */
    public final void display() {
        form.restoreFocus();
        form.showModal();        
    }
    /**
     * selectedItem and footerItem are 1-based positions, with -1 for none; a selected item is
     * handled before any footer item.
     */
    public final void onFormAction(final Vector formItems, final Vector footerItems, final int selectedItem, final int footerItem) {
        try {
            if (selectedItem != -1) {
                final Object item = formItems.elementAt(selectedItem - 1);
                if (item instanceof TextBox) {
                    final TextBox box = (TextBox)item;
                    final String text = box.getText();
                    final String text2 = text;
                    final int zn = 0;
                    long parsed;
                    // An empty field counts as 0 economy; non-numeric text throws, is caught
                    // below, and leaves both keys unchanged.
                    if (zn < text2.length()) {
                        parsed = Long.parseLong(text2);
                    }
                    else {
                        parsed = 0L;
                    }
                    final long economy = parsed;
                    // Convert between miles/gallon and km/litre
                    if (this.milesMode) {
                        // Integer conversion with truncation: 20 mpg gives 20*42514368/100000000 =
                        // 8 km/l.
                        final long kmPerLitre = economy * 42514368L / 100000000L;
                        this.values.put("textbox1KmPerLitre", String.valueOf(kmPerLitre));
                        // The typed text is kept as entered under the current unit's key; only the
                        // other key gets the converted number.
                        this.values.put("textbox1MilesPerGallon", text2);
                    }
                    else {
                        // Example: 8 km/l gives 8*2352146/1000000 = 18 mpg.
                        final long milesPerGallon = economy * 2352146L / 1000000L;
                        this.values.put("textbox1MilesPerGallon", String.valueOf(milesPerGallon));
                        this.values.put("textbox1KmPerLitre", text2);
                    }
                    // A text edit returns here without opening a choice list.
                    return;
                }
                String buttonLabel;
                // Other items are treated as MenuItems and told apart by label; labels other than
                // button1 and button2 do nothing.
                if (!(buttonLabel = ((MenuItem)formItems.elementAt(selectedItem - 1)).getLabel()).equals("button1")) {
                    if (buttonLabel.equals("button2")) {
                        this.selectedButton = "button2";
                        final String[] regions = {
                            "World", "UK", "USA", "World's Goal"
                        };
                        // The list is shown in this order, and showChoices preselects the stored
                        // value.
                        this.showChoices(regions);
                    }
                    return;
                }
                this.selectedButton = "button1";
                final String[] units = {
                    "KMs/KGs", "Miles/Pounds"
                };
                this.showChoices(units);
            }
            else if (footerItem != -1) {
                // Discard: values is dropped, so unsaved picks and economy edits are lost and the
                // next buildUi rereads the record.
                if (footerItem == 2) {
                    this.form.close();
                    this.values = null;
                    this.form = null;
                    return;
                }
                if (footerItem == 1) {
                    // Save: all four keys are written to STEP_THREE, then state is cleared as in a
                    // discard, so the next build reads what was saved.
                    final byte[] data = serialize(this.values);
                    DataStore.getInstance().writeRecord(DataStore.STEP_THREE, data);
                    this.form.close();
                    this.values = null;
                    this.form = null;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public final void onSoftKey(int n) {
        // -7 closes without saving, the same as Discard Edits.
        if (n == -7) {
            this.form.close();
            this.values = null;
            this.form = null;
        }
    }
    /**
     * Called by the Done command on the choice form; selectedButton, set by onFormAction before
     * showChoices, picks the key to update.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        try {
            if (selectedButton.equals("button1")) {
                final String text1 = choices.getString(choices.getSelectedIndex());
                values.put("button1", text1);
                // The units pick sets milesMode before buildUi, so the rebuilt field shows the
                // matching economy key and caption.
                if (text1.equals("Miles/Pounds")) {
                    if (!milesMode) {
                        milesMode = true;
                    }                    
                } else {
                    if (milesMode) {
                        milesMode = false;
                    }
                }
                // values is non-null, so buildUi keeps it and the new pick survives the rebuild.
                buildUi();
                // The choice form replaced the canvas, so the canvas is put back in full-screen
                // mode and repainted.
                app.getGameCanvas().setFullScreenMode(true);
                final Display display = Display.getDisplay(app);
                display.setCurrent(app.getGameCanvas());   
                app.invalidateScreen();
                return;
            }
            if (selectedButton.equals("button2")) {
                final String region = choices.getString(choices.getSelectedIndex());
                values.put("button2", region);
                buildUi();
                app.getGameCanvas().setFullScreenMode(true);
                final Display display = Display.getDisplay(app);
                display.setCurrent(app.getGameCanvas());
                app.invalidateScreen();
            }
        }
        catch (Exception e2) {
            Exception e = e2;
            e.printStackTrace();
        }
    }
    /**
     * Defaults are km units, the World region, 20 mpg and 8 km/l; both economy keys are filled, so
     * either unit has a value before any edit.
     */
    public static Hashtable defaultValues() {
        Hashtable table;
        (table = new Hashtable()).put("button1", "KMs/KGs"); // Distance Unit
        table.put("button2", "World"); // Compare my Energy Consumption
        table.put("textbox1MilesPerGallon", "20");      
        table.put("textbox1KmPerLitre", String.valueOf(8 * 1L));
        return table;
    }
    /**
     * Builds a new Form on each call with one ChoiceGroup of type 1 (EXCLUSIVE) and a Done command
     * of type 8 (ITEM). This object listens for the command, and the Form replaces the canvas on
     * the display.
     */
    private void showChoices(final String[] array) {
        this.settingsForm = new Form("");
        this.choices = new ChoiceGroup("Enter Your Choice", 1);
        final String current = (String)values.get(this.selectedButton);
        for (int i = 0; i < array.length; ++i) {
            this.choices.append(array[i], null);
            // Preselects the entry equal to the stored value; if none matches, the ChoiceGroup's
            // own default selection applies.
            if (current.equals(array[i])) {
                this.choices.setSelectedIndex(i, true);
            }
        }
        this.settingsForm.append(this.choices);
        this.settingsForm.setCommandListener(this);
        this.doneCommand = new Command("Done", 8, 1);
        this.settingsForm.addCommand(this.doneCommand);
        this.app.getGameCanvas();
        final Display display = Display.getDisplay(this.app);
        final Form form = this.settingsForm;
        display.setCurrent((Displayable) form);
    }
    /**
     * Reads exactly four key/value pairs to match serialize; a short or corrupt record returns
     * only the pairs read before the error, so a key such as button1 can be absent.
     */
    public static Hashtable parseValues(final byte[] array) {
        final Hashtable<String, String> h = new Hashtable<String, String>();
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
            for (int i = 0; i < 4; ++i) {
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
     * Writes the four keys in a fixed order, each followed by its value, or "" when the key is
     * absent.
     */
    private static byte[] serialize(final Hashtable hashtable) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeUTF("button1");
            if (hashtable.containsKey("button1")) {
                final String unit = (String)hashtable.get("button1");
                dataOutputStream.writeUTF(unit);
            }
            else {
                dataOutputStream.writeUTF("");
            }
            dataOutputStream.writeUTF("button2");
            if (hashtable.containsKey("button2")) {
                final String region = (String)hashtable.get("button2");
                dataOutputStream.writeUTF(region);
            }
            else {
                dataOutputStream.writeUTF("");
            }
            dataOutputStream.writeUTF("textbox1KmPerLitre");
            if (hashtable.containsKey("textbox1KmPerLitre")) {
                final String kmPerLitre = (String)hashtable.get("textbox1KmPerLitre");
                dataOutputStream.writeUTF(kmPerLitre);
            }
            else {
                dataOutputStream.writeUTF("");
            }
            dataOutputStream.writeUTF("textbox1MilesPerGallon");
            if (hashtable.containsKey("textbox1MilesPerGallon")) {
                final String milesPerGallon = (String)hashtable.get("textbox1MilesPerGallon");
                dataOutputStream.writeUTF(milesPerGallon);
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
    /**
     * Returns the factor as a string, not a number; a null region name, an unlisted one or one in
     * a different letter case gives null.
     */
    public static String emissionFactor(final String s) {
        if (s == null) {
            return null;
        }
        if (s.equals("UK")) {
            final String ukFactor = "9.2";
            return ukFactor;
        }
        if (s.equals("USA")) {
            final String usaFactor = "20.0";
            return usaFactor;
        }
        if (s.equals("World")) {
            final String worldFactor = "4.0";
            return worldFactor;
        }
        if (s.equals("World's Goal")) {
            final String goalFactor = "3.0";
            return goalFactor;
        }
        return null;
    }
}
