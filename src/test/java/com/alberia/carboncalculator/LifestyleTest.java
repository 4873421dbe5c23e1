package com.alberia.carboncalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import unnamed.DataStore;

/** "CO^ By My Life Style": household habits, drive & fly and the combined total. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifestyleTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
        App.choose(0);
    }

    /** Picks a row of the choice form shown now and fires its Done command. */
    static void pick(int row) throws Exception {
        // The choice list is a native LCDUI Form, not a modal, so it is reached through the
        // emulator's display. Its first item must be the ChoiceGroup.
        Form form = (Form) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        ((ChoiceGroup) form.get(0)).setSelectedIndex(row, true);
        App.fireCommand();
    }

    @Test
    public void a_householdHabitsAreSaved() throws Exception {
        // On the life style form, button1 opens the household form. Inside that form, button1
        // opens the bedroom choice list.
        App.choose("button1");
        assertEquals("1.69 tons/yr", App.footerText(0));
        App.choose("button1");
        pick(2);
        assertEquals("Three Bedroom", App.field(((java.util.Vector) App.field(App.top(), "items")).elementAt(1), "text"));
        // The people field has an empty label, so the empty string focuses it. CLEAR and a digit
        // then replace its last digit.
        App.choose("");
        App.press(App.CLEAR, '0');
        assertEquals("2.88 tons/yr", App.footerText(0));
        App.press(App.CLEAR, '1');
        App.choose("checkbox1");
        assertEquals("3.46 tons/yr", App.footerText(0));
        // button5 saves and closes the household form, which writes the record. The d_ test shows
        // that button4 leaves without saving.
        App.choose("button5");
        Hashtable<String, String> saved = App.record(DataStore.STEP_ONE);
        assertEquals("Three Bedroom", saved.get("button1"));
        assertEquals("true", saved.get("checkbox1"));
        assertEquals("3.46 tons/yr", saved.get("meter1"));
    }

    @Test
    public void b_driveAndFlyAreSaved() throws Exception {
        App.choose("button2");
        // The car distance is typed first, and DOWN moves to the flight distance. The saved record
        // mirrors the 1000 km flight as 620 miles.
        App.type("100");
        App.press(App.DOWN);
        App.type("1000");
        assertEquals("1.95 tons/yr", App.footerText(0));
        // Inside the drive and fly form, button2 saves and closes it, while button1 leaves without
        // saving.
        App.choose("button2");
        Hashtable<String, String> saved = App.record(DataStore.STEP_TWO);
        assertEquals("100", saved.get("textbox1unitkm"));
        assertEquals("620", saved.get("textbox2unitmiles"));
        assertEquals("1.95 tons/yr", saved.get("meter1"));
    }

    @Test
    public void c_totalComparesWithTheRegion() throws Exception {
        // Footer item 3 holds the sum of the two saved meters, 3.46 + 1.95 = 5.41. That cell is
        // selected here, and item 4 reports 35% above the average.
        assertEquals("5.41 tons/yr", App.footerText(3));
        assertTrue(((unnamed.ResultCell) ((java.util.Vector) App.field(App.top(), "footerItems")).elementAt(3)).selected);
        assertEquals("35% above World's avg", App.footerText(4));
    }

    @Test
    public void d_discardEditsKeepsTheRecords() throws Exception {
        // Raw record bytes are compared, so any rewrite of the record fails the test, even one
        // with equal values.
        byte[] household = RecordStore.openRecordStore("Carbon_Calculator", false).getRecord(DataStore.STEP_ONE);
        App.choose("button1");
        App.choose("checkbox2");
        // button4 closes the household form, and the checkbox2 change is not saved.
        App.choose("button4");
        assertArrayEquals(household, RecordStore.openRecordStore("Carbon_Calculator", false).getRecord(DataStore.STEP_ONE));

        byte[] trips = RecordStore.openRecordStore("Carbon_Calculator", false).getRecord(DataStore.STEP_TWO);
        App.choose("button2");
        App.type("5");
        // Leaving with button1 drops the typed digit, and the total keeps its earlier 5.41.
        App.choose("button1");
        assertArrayEquals(trips, RecordStore.openRecordStore("Carbon_Calculator", false).getRecord(DataStore.STEP_TWO));
        assertEquals("5.41 tons/yr", App.footerText(3));
    }

    @Test
    public void e_zeroPeopleIsSavedAndBothScreensReopen() throws Exception {
        App.choose("button1");
        App.choose("");
        // Zero people is saved as entered, as the textbox2 value "0".
        App.press(App.CLEAR, '0');
        App.choose("button5");
        assertEquals("0", App.record(DataStore.STEP_ONE).get("textbox2"));
        App.choose("button1");
        assertEquals("3.46 tons/yr", App.footerText(0));
        App.choose("button4");

        App.choose("button2");
        App.type("0");
        // With zero people saved in the household record, the reopened drive and fly form shows
        // this meter. button1 then leaves without saving.
        assertEquals("17.34 tons/yr", App.footerText(0));
        App.choose("button1");
    }

    /**
     * Each extra argument is either a checkbox name, which is set to "true", or a seven-character
     * button key, a space and its value, as in "button2 9-12 Months". computeMeter is static and
     * writes meter1 into the table.
     */
    private static String household(String bedrooms, String people, String... onAndMonths) throws Exception {
        Hashtable<String, String> answers = SettingsScreen.defaultSettings();
        answers.put("button1", bedrooms);
        answers.put("textbox2", people);
        for (String s : onAndMonths) {
            answers.put(s.startsWith("check") ? s : s.substring(0, 7), s.startsWith("check") ? "true" : s.substring(8));
        }
        App.call(SettingsScreen.class, "computeMeter", null, answers);
        return answers.get("meter1");
    }

    @Test
    public void householdMeterRules() throws Exception {
        assertEquals("4.23 tons/yr", household("Five Bedroom", "1"));
        assertEquals("5.78 tons/yr", household("One Bedroom", "1", "checkbox2", "button2 9-12 Months"));
        assertEquals("2.14 tons/yr", household("One Bedroom", "1", "checkbox3", "button3 3-6 Months"));
        assertEquals("2.18 tons/yr", household("One Bedroom", "1", "checkbox4", "checkbox7", "checkbox8", "checkbox9"));
        assertEquals("4.10 tons/yr", household("One Bedroom", "1", "checkbox2", "checkbox7", "checkbox9", "button2 6-9 Months"));
        assertEquals("1.28 tons/yr", household("One Bedroom", "1", "checkbox5", "checkbox6"));
        assertEquals("1.28 tons/yr", household("One Bedroom", "1", "checkbox10", "checkbox11"));
        // Twenty people still gives a small meter. Zero people gives 1.69, the same as the
        // household form's first reading.
        assertEquals("0.08 tons/yr", household("One Bedroom", "20"));
        assertEquals("1.69 tons/yr", household("One Bedroom", "0"));
        // A non-number for people makes computeMeter throw NumberFormatException, which reflection
        // wraps in InvocationTargetException.
        try {
            household("One Bedroom", "x");
            fail("x");
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
    }

    /**
     * The constructor gets null. Settings, household config and the unit flag are then set by name
     * before updateMeter runs on the trip values.
     */
    private static Hashtable<String, String> trips(boolean miles, String people, String car, String flights) throws Exception {
        FootprintScreen screen = new FootprintScreen(null);
        Hashtable<String, String> config = SettingsScreen.defaultSettings();
        config.put("textbox2", people);
        Hashtable<String, String> values = FootprintScreen.defaultSettings();
        values.put(miles ? "textbox1unitmiles" : "textbox1unitkm", car);
        values.put(miles ? "textbox2unitmiles" : "textbox2unitkm", flights);
        App.set(screen, "settings", SettingsScreen2.defaultValues());
        App.set(screen, "config", config);
        App.set(screen, "milesMode", miles);
        App.call(FootprintScreen.class, "updateMeter", screen, values, false);
        return values;
    }

    @Test
    public void driveAndFlyBranches() throws Exception {
        // In miles mode both distances are mirrored into the km keys, 100 to 161 and 1000 to 1610.
        // In km mode the same numbers give 0.97 against 3.00.
        Hashtable<String, String> miles = trips(true, "2", "100", "1000");
        assertEquals("3.00 tons/yr", miles.get("meter1"));
        assertEquals("161", miles.get("textbox1unitkm"));
        assertEquals("1610", miles.get("textbox2unitkm"));
        Hashtable<String, String> km = trips(false, "2", "100", "1000");
        assertEquals("0.97 tons/yr", km.get("meter1"));
        assertEquals("62", km.get("textbox1unitmiles"));
    }

    @Test
    public void totalSumAndPercentage() throws Exception {
        // sumCarbon reads the numbers out of labelled texts, "CO^: " prefix included, and returns
        // their sum with two decimals: 1.20 + 2.30 = 3.50.
        assertEquals("3.50", App.call(LifestyleScreen.class, "sumCarbon", null, "CO^: 1.20 tons/yr", "2.30 tons/yr"));
        LifestyleScreen screen = new LifestyleScreen();
        // isAboveAverage also stores the whole percentage difference as a long, in either
        // direction. 2.00 against 4.0 gives 50 below, 9.50 against 9.2 gives 3 above, and 9.10
        // against 9.2 gives 1 below.
        assertEquals(false, App.call(LifestyleScreen.class, "isAboveAverage", screen, "2.00 tons/yr", "4.0"));
        assertEquals(50L, App.field(screen, "percentDifference"));
        assertEquals(true, App.call(LifestyleScreen.class, "isAboveAverage", screen, "9.50 tons/yr", "9.2"));
        assertEquals(3L, App.field(screen, "percentDifference"));
        assertEquals(false, App.call(LifestyleScreen.class, "isAboveAverage", screen, "9.10 tons/yr", "9.2"));
        assertEquals(1L, App.field(screen, "percentDifference"));
    }
}
