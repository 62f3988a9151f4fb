/*
 * Starts a session with a 1000 limit and lets it run out, then checks that the game session is
 * cleared and the result state is shown until the centre key returns to the menu.
 */
package com.ea.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TimeUpTest extends Phone {
    @Test
    public void timeUpEndsTheSessionAndShowsTheResult() {
        start();
        // Starting the game, loading its state and calling x.activate(false) happen in one
        // display-thread step, so no frame runs in between.
        ui(() -> {
            GameScreen.startGame(120, 157, 0, true, 1000);
            GameScreen.instance.loadGameState();
            x.activate(false);
        });
        waitFor(x::isActive);
        assertNull(GameScreen.getGameSession());
        assertEquals(2, x.getState());
        assertArrayEquals(new int[] {13}, x.current);
        tap(Canvas.KEY_NUM5);
        assertEquals(0, x.getState());
        assertEquals(0, x.current[0]);
    }
}
