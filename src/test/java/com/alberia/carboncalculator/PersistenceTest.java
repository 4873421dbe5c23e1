/*
 * Starts the app on MicroEmulator's file-backed store under an emptied home folder, types a
 * distance into the first calculator, exits, starts again and reads the same field back, then
 * counts the records saved.
 */
package com.alberia.carboncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Saved values outlive the app in MicroEmulator's file-backed record store. */
public class PersistenceTest {
    /**
     * Deletes depth-first so each folder is empty before its own delete; listFiles gives null for
     * a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    @Test
    public void savedDistanceIsThereAfterARestart() throws Exception {
        File home = new File("target/rms-home");
        delete(home);
        // With user.home moved, the store begins with no records.
        System.setProperty("user.home", home.getAbsolutePath());

        App.start("file");
        App.choose(1);
        App.choose(0);
        App.type("1234");
        App.press(App.BACK, App.BACK, App.BACK);
        assertFalse(App.running());

        App.start("file");
        App.choose(1);
        App.choose(0);
        assertEquals("1234", App.fieldText(1));
        assertEquals(6, RecordStore.openRecordStore("Carbon_Calculator", false).getNumRecords());
    }
}
