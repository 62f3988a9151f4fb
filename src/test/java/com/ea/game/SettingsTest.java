/*
 * Checks that a changed setting survives quit and restart through settings.dat, and that an
 * invalid record is replaced by defaults and written back in full.
 */
package com.ea.game;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SettingsTest extends Phone {
    @Test
    public void savedSettingsAreReadBackAndBadRecordsReplacedByDefaults() {
        start();
        ui(() -> {
            GameScreen.setSetting(6, 0);
            GameScreen.saveSettings();
        });
        quit();
        restart();
        assertEquals(0, GameScreen.getSetting(6));
        byte[] saved = v.readRecord("settings.dat", 1);
        // Wrong magic, wrong version, settings[0] other than 48, too short: each keeps settings[6] = 0.
        for (int spoil : new int[] {3, 7, 11, -1}) {
            // Records are cut to 56 bytes, the 14 ints of a valid file; the -1 case cuts to 40
            // bytes, 10 ints, to stand for a record that is too short.
            byte[] record = Arrays.copyOf(saved, spoil < 0 ? 40 : 56);
            if (spoil >= 0) {
                record[spoil] ^= 1;
            }
            quit();
            v.writeRecord("settings.dat", 1, record);
            restart();
            // Defaults put setting 6 back to 1, and the rewritten record must carry it as int 8,
            // since settings[i] sits at int i + 2 after the magic and version.
            assertEquals(1, GameScreen.getSetting(6));
            int[] written = ints(v.readRecord("settings.dat", 1));
            assertEquals(14, written.length);
            assertEquals(1, written[8]);
        }
    }
}
