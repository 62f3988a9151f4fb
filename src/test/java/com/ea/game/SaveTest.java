/*
 * Plays briefly, pauses and exits with the right soft key, then checks that slot 0 holds exactly
 * what e.save produced. After a restart it checks that loading brings back position, mode, elapsed
 * time and limit and removes the record.
 */
package com.ea.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveTest extends Phone {
    @Test
    public void exitDuringSessionSavesAndContinueRestores() {
        start();
        tap(Canvas.KEY_NUM5);
        waitFor(e::isActive);
        press(-4);
        sleep(200);
        release(-4);
        // The left soft key pauses first, so the snapshot taken next is not moving while the exit
        // runs.
        tap(-6);
        int[] played = session();
        tap(-7);
        awaitEnd(GameScreen.midlet);
        int[] saved = ints(v.readRecord(n.recordName(0), 1));
        // The first three ints are the header that loadGame checks, compared against the fixed
        // values written.
        assertArrayEquals(new int[] {2005406260, 536870915, 1}, Arrays.copyOf(saved, 3));
        assertArrayEquals(played, saved);
        restart();
        ui(() -> x.activate(true));
        assertEquals(1, x.current[1]);
        ui(() -> {
            assertTrue(GameScreen.loadGame());
            GameScreen.instance.loadGameState();
        });
        // Ints 3 to 7 are x, y, mode, elapsed and limit in the e.save layout.
        assertArrayEquals(Arrays.copyOfRange(saved, 3, 8), Arrays.copyOfRange(session(), 3, 8));
        assertTrue(e.isActive());
        // Loading uses up the save: slot 0's record is gone afterwards.
        assertNull(v.readRecord(n.recordName(0), 1));
    }
}
