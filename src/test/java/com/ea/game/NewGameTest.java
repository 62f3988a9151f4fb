/*
 * Starts a new game from the menu with the centre pad key and checks the session fields and a few
 * painted pixels.
 */
package com.ea.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class NewGameTest extends Phone {
    @Test
    public void newGameStartsAtTheCentreAndShowsCourtMarkerAndTime() {
        start();
        tap(Canvas.KEY_NUM5);
        waitFor(e::isActive);
        int[] session = session();
        // Indexes 3, 4, 5 and 7 of the e.save layout are x, y, mode and limit, so a new game must
        // sit at 120,157 in mode 0 with limit 120000.
        assertArrayEquals(new int[] {120, 157, 0, 120000}, new int[] {session[3], session[4], session[5], session[7]});
        Image frame = frame();
        // One pixel at the session position (120,157), one away from it, and two on the top row at
        // x = 2 and x = 200.
        assertEquals(0xC01818, pixel(frame, 120, 157));
        assertEquals(0xC8884A, pixel(frame, 60, 100));
        assertEquals(0xE06020, pixel(frame, 2, 6));
        assertEquals(0x2080E0, pixel(frame, 200, 6));
    }
}
