/*
 * Moves the session through every direction rectangle of the touch pad and checks that x and y
 * change the matching way. It then checks that a touch off the pad leaves the position alone, and
 * that the left soft key opens the overlay and the centre key closes it.
 */
package com.ea.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PadTest extends Phone {
    @Test
    public void padKeysReachTheSession() {
        start();
        tap(Canvas.KEY_NUM5);
        waitFor(e::isActive);
        // Key code, then the direction it moves the marker in.
        int[][] moves = {{Canvas.KEY_NUM1, -1, -1}, {-1, 0, -1}, {Canvas.KEY_NUM3, 1, -1}, {-3, -1, 0}, {-4, 1, 0},
                {Canvas.KEY_NUM7, -1, 1}, {-2, 0, 1}, {Canvas.KEY_NUM9, 1, 1}};
        for (int[] move : moves) {
            int[] before = session();
            press(move[0]);
            // Only the sign of each change is compared, so how far the 150 ms hold moves the
            // session does not matter.
            sleep(150);
            release(move[0]);
            int[] after = session();
            // Example: KEY_NUM1 expects x and y both to fall, so the signums must be -1 and -1;
            // code -1 expects x unchanged and y falling, so 0 and -1.
            assertArrayEquals("key " + move[0], new int[] {move[1], move[2]},
                    new int[] {Integer.signum(after[3] - before[3]), Integer.signum(after[4] - before[4])});
        }
        int[] before = session();
        // (125, 360) lies between the centres of the right arrow (102) and the centre key (165),
        // and the position must stay the same after it.
        ui(() -> GameScreen.instance.pointerPressed(125, 360));
        sleep(150);
        ui(() -> GameScreen.instance.pointerReleased(125, 360));
        assertArrayEquals(new int[] {before[3], before[4]}, new int[] {session()[3], session()[4]});
        tap(-6);
        assertTrue(e.isOverlayVisible());
        tap(Canvas.KEY_NUM5);
        assertFalse(e.isOverlayVisible());
    }
}
