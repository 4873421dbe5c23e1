/*
 * Drives the events section end to end in a headless emulator, and also calls the calculators'
 * arithmetic directly. One app instance, started in @BeforeClass, serves every test. Each UI test
 * therefore opens its calculator from the main list and ends with leave(), which brings the app
 * back to the list named "A Practical Guide" for the next test. The arithmetic tests reach private
 * fields and methods by name through App.set and App.call.
 */
package com.alberia.carboncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DataStore;

/** "CO^ By My Events": the flying and driving calculators. */
public class EventsTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    /** From the main list, opens the events list and the calculator at the given row. */
    private static Object open(int row) throws Exception {
        // Row 1 of the main list opens the events list. The name check fails fast when the app is
        // on some other screen.
        App.choose(1);
        assertEquals("CO^ By My Events", App.list().getName());
        App.choose(row);
        // The calculator opens as a modal, so the topmost modal is the form.
        return App.top();
    }

    /** Closes the form with Back, then leaves the events list. */
    private static void leave() throws Exception {
        App.press(App.BACK, App.BACK);
        assertEquals("A Practical Guide", App.list().getName());
        // After the events list is left, the menu view must again show six rows and no header.
        // These fields are read by name.
        MenuList menu = (MenuList) App.field(unnamed.ScreenState.currentContext, "menu");
        assertEquals(6, App.field(menu, "maxShown"));
        assertNull(App.field(menu, "header"));
    }

    @Test
    public void flyingSavesAndShowsTheDistance() throws Exception {
        Object form = open(0);
        // The digits go to the field that has focus when the form opens, and field 1 holds them
        // when the form is reopened.
        App.type("2000");
        assertEquals("\u00a36.50", App.footerText(7));
        // Back closes the form. The asserts then read the saved record straight from the store:
        // the 2000 typed is mirrored as 1240 in the miles key.
        App.press(App.BACK);
        assertTrue(App.top() != form);
        Hashtable<String, String> saved = App.record(DataStore.STEP_FIVE);
        assertEquals("0.50 tons", saved.get("meter1"));
        assertEquals("\u00a36.50", saved.get("meter2"));
        assertEquals("1240", saved.get("textbox1unitmiles"));

        // FIRE on the row that is still selected reopens the form, which must load the saved
        // distance back into field 1.
        App.press(App.FIRE);
        assertEquals("2000", App.fieldText(1));
        leave();
    }

    @Test
    public void drivingSavesEvenEmptyAndShowsTheDistance() throws Exception {
        open(1);
        // Closing the form untouched still writes a record, with zero in both meters.
        App.press(App.BACK);
        assertEquals("0.00 tons", App.record(DataStore.STEP_FOUR).get("meter1"));
        assertEquals("\u00a30.00", App.record(DataStore.STEP_FOUR).get("meter2"));

        App.press(App.FIRE);
        App.type("1001");
        // CLEAR drops the last digit of 1001 and '0' replaces it, so the field reads 1000 and the
        // meters are recomputed from that value.
        App.press(App.CLEAR, '0');
        assertEquals("0.32 tons", App.footerText(2));
        App.press(App.BACK);
        Hashtable<String, String> saved = App.record(DataStore.STEP_FOUR);
        assertEquals("0.32 tons", saved.get("meter1"));
        assertEquals("\u00a34.16", saved.get("meter2"));

        App.press(App.FIRE);
        assertEquals("1000", App.fieldText(1));
        leave();
    }

    /**
     * This sets one distance and the miles flag, then calls the given method with the table and
     * false. The method writes its meters and the mirrored distance into that same table.
     */
    private static Hashtable<String, String> compute(Object form, String method, boolean miles, String key,
            String distance) throws Exception {
        Hashtable<String, String> values = new Hashtable<String, String>();
        values.put(key, distance);
        // The two classes give the miles flag different field names.
        App.set(form, form instanceof DriveCalculator ? "useMiles" : "milesMode", miles);
        App.call(form.getClass(), method, form, values, false);
        return values;
    }

    @Test
    public void flyingArithmeticPadsAndMirrorsTheUnits() throws Exception {
        CarbonResultForm form = new CarbonResultForm();
        // The asserts pair 150 km with 93 miles and 100 miles with 161 km. In miles mode the cost
        // carries a dollar sign instead of a pound sign.
        Hashtable<String, String> km = compute(form, "computeEmissions", false, "textbox1unitkm", "150");
        assertEquals("0.03 tons", km.get("meter1"));
        assertEquals("\u00a30.39", km.get("meter2"));
        assertEquals("93", km.get("textbox1unitmiles"));

        Hashtable<String, String> miles = compute(form, "computeEmissions", true, "textbox1unitmiles", "100");
        assertEquals("0.04 tons", miles.get("meter1"));
        assertEquals("$1.08", miles.get("meter2"));
        assertEquals("161", miles.get("textbox1unitkm"));

        // An empty distance yields zero meters rather than an exception.
        Hashtable<String, String> empty = compute(form, "computeEmissions", false, "textbox1unitkm", "");
        assertEquals("0.00 tons", empty.get("meter1"));
        assertEquals("\u00a30.00", empty.get("meter2"));
    }

    @Test
    public void drivingArithmeticUsesTheFuelEconomy() throws Exception {
        DriveCalculator form = new DriveCalculator();
        // Starts from the default settings and overrides both fuel-economy values, so each unit
        // mode reads its own value.
        Hashtable<String, String> settings = SettingsScreen2.defaultValues();
        settings.put("textbox1KmPerLitre", "10");
        settings.put("textbox1MilesPerGallon", "25");
        App.set(form, "settings", settings);

        Hashtable<String, String> km = compute(form, "updateMeters", false, "textbox1unitkm", "100");
        assertEquals("0.02 tons", km.get("meter1"));
        assertEquals("\u00a30.26", km.get("meter2"));
        assertEquals("62", km.get("textbox1unitmiles"));

        Hashtable<String, String> miles = compute(form, "updateMeters", true, "textbox1unitmiles", "1000");
        assertEquals("0.39 tons", miles.get("meter1"));
        assertEquals("$10.53", miles.get("meter2"));
        assertEquals("1610", miles.get("textbox1unitkm"));

        // An empty km-per-litre value gives a zero meter.
        settings.put("textbox1KmPerLitre", "");
        assertEquals("0.00 tons", compute(form, "updateMeters", false, "textbox1unitkm", "100").get("meter1"));
    }

    @Test
    public void metersAreHighlightedAboveEachRegionsFactor() throws Exception {
        // Each case holds a region, a meter text and the expected answer, and both classes must
        // agree on it. An empty meter text counts as not above the limit.
        String[][] cases = { { "World", "4.10 tons", "true" }, { "World", "4.00 tons", "false" },
                { "UK", "9.10 tons", "false" }, { "UK", "9.01 tons", "false" }, { "USA", "19.99 tons", "false" },
                { "USA", "21.00 tons", "true" }, { "World's Goal", "3.50 tons", "true" },
                { "World's Goal", "2.99 tons", "false" }, { "USA", "", "false" } };
        for (String[] c : cases) {
            String factor = SettingsScreen2.emissionFactor(c[0]);
            Boolean expected = Boolean.valueOf(c[2]);
            // These are static methods, so the target is null.
            assertEquals(c[0] + " " + c[1], expected, App.call(CarbonResultForm.class, "exceedsLimit", null, c[1], factor));
            assertEquals(c[0] + " " + c[1], expected, App.call(DriveCalculator.class, "isAboveAverage", null, c[1], factor));
        }
    }
}
