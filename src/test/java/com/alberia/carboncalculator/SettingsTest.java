/*
 * Exercises the settings screen against one app started for the whole class. Choosing units,
 * region and fuel economy and saving writes one record, which the lifestyle calculator and its
 * comparison footer then use. Leaving through button3 writes nothing and returns to the main menu.
 * The screen's economy conversion and region lookup are also called directly, with no navigation.
 */
package com.alberia.carboncalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DataStore;
import unnamed.TextBox;

/** "Settings": units, comparison region and fuel economy, and what they change elsewhere. */
public class SettingsTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    @Test
    public void settingsReachTheCalculators() throws Exception {
        App.choose(3);
        App.choose("button1");
        LifestyleTest.pick(1);
        App.choose("button2");
        LifestyleTest.pick(2);
        App.choose("miles/gallon");
        // The CLEAR presses empty the field before 25 is typed.
        App.press(App.CLEAR, App.CLEAR, '2', '5');
        App.choose("button4");
        // Saving with button4 stores the km/l value converted from 25 mpg and cut to a whole
        // number, giving 10, just as 10 km/l gives 23 mpg below.
        Hashtable<String, String> saved = App.record(DataStore.STEP_THREE);
        assertEquals("Miles/Pounds", saved.get("button1"));
        assertEquals("USA", saved.get("button2"));
        assertEquals("25", saved.get("textbox1MilesPerGallon"));
        assertEquals("10", saved.get("textbox1KmPerLitre"));

        // In miles mode the typed 2000 is kept as 3220 km, which is 2000 × 1.61.
        App.choose(1);
        App.choose(0);
        App.type("2000");
        App.press(App.BACK);
        saved = App.record(DataStore.STEP_FIVE);
        assertEquals("0.81 tons", saved.get("meter1"));
        assertEquals("$21.87", saved.get("meter2"));
        assertEquals("3220", saved.get("textbox1unitkm"));

        App.press(App.BACK);
        App.choose(0);
        // The footer compares against USA, the region picked above.
        assertEquals("91% below USA's avg", App.footerText(4));
        App.press(App.BACK);
    }

    @Test
    public void discardEditsKeepsTheRecord() throws Exception {
        // The record's bytes are read before any edit so that the discard path can be shown to
        // leave them byte for byte the same.
        byte[] before = RecordStore.openRecordStore("Carbon_Calculator", false).getRecord(DataStore.STEP_THREE);
        App.choose(3);
        App.choose("button2");
        LifestyleTest.pick(1);
        App.choose("button3");
        assertArrayEquals(before, RecordStore.openRecordStore("Carbon_Calculator", false).getRecord(DataStore.STEP_THREE));
        assertEquals("A Practical Guide", App.list().getName());
    }

    /**
     * Builds a fresh screen, forces its unit mode and passes one economy text box to onFormAction
     * as if it had been edited. The result is read from the screen's values table as "kmPerLitre
     * mpg".
     */
    private static String convert(boolean miles, String economy) throws Exception {
        SettingsScreen2 screen = new SettingsScreen2();
        screen.buildUi();
        App.set(screen, "milesMode", miles);
        Vector<TextBox> items = new Vector<TextBox>();
        items.addElement(new TextBox("", economy, 10, 0, 0, 0, 0, 0, 2));
        screen.onFormAction(items, null, 1, -1);
        Hashtable<?, ?> values = (Hashtable<?, ?>) App.field(screen, "values");
        return values.get("textbox1KmPerLitre") + " " + values.get("textbox1MilesPerGallon");
    }

    @Test
    public void economyConversionsAndRegionFactors() throws Exception {
        // Converting the default mpg must reproduce the default km/l, so the two stored defaults
        // agree.
        Hashtable<?, ?> defaults = SettingsScreen2.defaultValues();
        assertEquals(convert(true, (String) defaults.get("textbox1MilesPerGallon")),
                defaults.get("textbox1KmPerLitre") + " " + defaults.get("textbox1MilesPerGallon"));
        assertEquals("10 25", convert(true, "25"));
        assertEquals("10 23", convert(false, "10"));
        // An empty entry leaves km/l empty and gives 0 mpg.
        assertEquals(" 0", convert(false, ""));

        assertEquals("4.0", SettingsScreen2.emissionFactor("World"));
        assertEquals("9.2", SettingsScreen2.emissionFactor("UK"));
        assertEquals("20.0", SettingsScreen2.emissionFactor("USA"));
        assertEquals("3.0", SettingsScreen2.emissionFactor("World's Goal"));
        // A region with no factor gives null.
        assertNull(SettingsScreen2.emissionFactor("Mars"));
    }
}
