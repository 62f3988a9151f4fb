/*
 * Wraps the selection UP from the first item onto Exit and presses FIRE, expecting a clean exit
 * reason and setting 6 saved as 0.
 */
package com.ea.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest extends Phone {
    @Test
    public void exitEndsTheMidletAndSavesSettings() {
        start();
        ui(() -> GameScreen.setSetting(6, 0));
        tap(-1);
        tap(Canvas.KEY_NUM5);
        awaitEnd(GameScreen.midlet);
        assertEquals("exit No Error", GameScreen.midlet.exitReason);
        assertEquals(0, ints(v.readRecord("settings.dat", 1))[8]);
    }
}
