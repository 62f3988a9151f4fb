/*
 * Checks that hiding the screen or pressing the left soft key pauses the session with its elapsed
 * time frozen until the centre key resumes it, and that a long gap between paints is treated the
 * same way.
 */
package com.ea.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest extends Phone {
    @Test
    public void hideOrLeftSoftKeyPausesUntilFire() {
        start();
        tap(Canvas.KEY_NUM5);
        waitFor(e::isActive);
        // While the session plays, the pixel at (200,390) is expected to be 0x303030, and after
        // the hide and show it must differ.
        assertEquals(0x303030, pixel(frame(), 200, 390));
        ui(() -> GameScreen.instance.hideNotify());
        int elapsed = session()[6];
        sleep(300);
        ui(() -> GameScreen.instance.showNotify());
        // session()[6] is the elapsed field, so the same value before and after 300 ms hidden
        // shows the clock stood still.
        assertEquals(elapsed, session()[6]);
        assertTrue(e.resumed);
        assertFalse(check(e::isActive));
        assertNotEquals(0x303030, pixel(frame(), 200, 390));
        tap(Canvas.KEY_NUM5);
        assertTrue(check(e::isActive));
        tap(-6);
        assertFalse(e.resumed);
        // A paint gap over a second resumes the session and swallows the next press.
        ui(() -> sleep(1100));
        waitFor(() -> e.resumed);
        tap(Canvas.KEY_NUM5);
        assertTrue(e.isOverlayVisible());
        tap(Canvas.KEY_NUM5);
        assertTrue(check(e::isActive));
    }
}
