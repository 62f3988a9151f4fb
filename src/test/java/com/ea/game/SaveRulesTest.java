/*
 * Checks save-slot rules: slot texts run from id 9000 to 9029 and slot status texts from 9100,
 * starting a game in a slot deletes that slot's record, saveGame refuses a session started with
 * saving off, and loadGame rejects a record whose header ints differ.
 */
package com.ea.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SaveRulesTest extends Phone {
    @Test
    public void slotsWrongHeadersAndSavingOff() {
        start();
        assertEquals("Slot 30", GameScreen.findResource(9029).text);
        assertNull(GameScreen.findResource(9030));
        assertNull(GameScreen.findResource(9130));
        // A new game in slot 3 replaces its save.
        v.writeRecord(n.recordName(3), 1, new byte[32]);
        n.clearCache();
        assertEquals("saved", GameScreen.findResource(9103).text);
        GameScreen.setActiveSlot(3);
        // The false passed here is what the later saveGame call sees as saving off.
        ui(() -> GameScreen.startGame(120, 157, 0, false, -1));
        assertNull(v.readRecord(n.recordName(3), 1));
        assertEquals("empty", GameScreen.findResource(9103).text);
        // Saving off writes nothing.
        boolean[] saved = new boolean[1];
        ui(() -> {
            GameScreen.instance.loadGameState();
            saved[0] = GameScreen.saveGame();
        });
        assertFalse(saved[0]);
        assertNull(v.readRecord(n.recordName(3), 1));
        // Magic, version and the third header int must match.
        byte[] good = savedSession();
        // spoil -1 leaves the record whole, so it must load; 3, 7 and 11 flip the low bit of the
        // last byte of the first, second and third big-endian header int, and each must make
        // loadGame return false.
        for (int spoil : new int[] {-1, 3, 7, 11}) {
            byte[] record = good.clone();
            if (spoil >= 0) {
                record[spoil] ^= 1;
            }
            v.writeRecord(n.recordName(3), 1, record);
            boolean[] loaded = new boolean[1];
            ui(() -> loaded[0] = GameScreen.loadGame());
            assertEquals(spoil < 0, loaded[0]);
        }
    }
}
