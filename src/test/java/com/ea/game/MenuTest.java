/*
 * Checks the main menu through the pad's key codes: -2 steps down, -3 and -4 change the slot, and
 * KEY_NUM5 fires the selected item. Each test starts from a freshly activated menu.
 */
package com.ea.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends Phone {
    @BeforeClass
    public static void startPhone() {
        start();
    }

    @Before
    public void openMainMenu() {
        ui(() -> x.activate(true));
    }

    @Test
    public void padTurnsSoundOffAndOn() {
        // Two steps down reach the sound item at index 2. Firing it turns sound off, so current[2]
        // becomes SOUND_OFF (3); firing again turns sound on, and the idle music starts.
        tap(-2);
        tap(-2);
        tap(Canvas.KEY_NUM5);
        assertEquals(0, GameScreen.getSetting(6));
        assertEquals(0, ints(v.readRecord("settings.dat", 1))[8]);
        assertFalse(check(() -> v.isSoundPlaying(0)));
        sleep(800);
        assertFalse(check(() -> v.isSoundPlaying(0)));
        assertEquals(3, x.current[2]);
        tap(Canvas.KEY_NUM5);
        assertEquals(1, ints(v.readRecord("settings.dat", 1))[8]);
        waitFor(() -> v.isSoundPlaying(0));
    }

    @Test
    public void padChangesTheSlot() {
        // A record in store 29 marks slot 30 as saved, and reopening the menu rebuilds the list.
        v.writeRecord(n.recordName(29), 1, new byte[24]);
        openMainMenu();
        tap(-2);
        tap(-4);
        assertEquals(1, GameScreen.getActiveSlot());
        assertEquals(9001, x.current[1]);
        assertEquals("Slot 2", GameScreen.findResource(9001).text);
        assertEquals("empty", GameScreen.findResource(9101).text);
        tap(-3);
        tap(-3);
        // Slot 29 has a save, so Continue appears and the slot item moves to index 2.
        assertArrayEquals(new int[] {0, 1, 9029, 2, 4}, x.current);
        assertEquals("Slot 30", GameScreen.findResource(9029).text);
        assertEquals("saved", GameScreen.findResource(9129).text);
        tap(-4);
        assertEquals(0, GameScreen.getActiveSlot());
    }
}
