/*
 * Launches with a French locale and captures every frame until x is active, checking that the
 * loading bar only grows and moves in steps. It then checks the menu state, that the first text is
 * still the English "New game", and the default settings.dat written on the first start.
 */
package com.ea.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest extends Phone {
    @Test
    public void loadingBarFillsThenMenuOpensAndDefaultSettingsAreWritten() {
        System.setProperty("microedition.locale", "fr-FR");
        launch();
        int filled = 0;
        int loadingFrames = 0;
        for (boolean[] menu = {false}; !menu[0]; ) {
            Image image = Image.createImage(240, 400);
            ui(() -> {
                GameScreen.instance.paint(image.getGraphics());
                menu[0] = x.isActive();
            });
            // Frames with a black corner pixel count as loading frames; the bar is measured along
            // row 160 from x = 20 as the run of bar-coloured pixels, capped at 200.
            if (!menu[0] && pixel(image, 0, 0) == 0) {
                int width = 0;
                while (width < 200 && pixel(image, 20 + width, 160) == 0x094C8B) {
                    ++width;
                }
                // Black on both sides shows the measured run is the whole bar.
                assertEquals(0, pixel(image, 19, 160));
                assertEquals(0, pixel(image, 20 + width, 160));
                // The width must equal 200 * k / 13 rounded down for some step k: 46 gives
                // round(598 / 200f) = 3 and 200 * 3 / 13 = 46, so it passes, while 50 gives 3 and
                // then 46, so it fails.
                assertEquals("a step of 13", width, 200 * Math.round(width * 13 / 200f) / 13);
                assertTrue(width >= filled);
                filled = width;
                ++loadingFrames;
            }
        }
        assertTrue(loadingFrames > 1);
        assertEquals(0, x.getState());
        assertArrayEquals(new int[] {0, 9000, 2, 4}, x.current);
        assertEquals("New game", GameScreen.findResource(0).text);
        int[] settings = ints(v.readRecord("settings.dat", 1));
        assertEquals(14, settings.length);
        // Ints 0 and 1 are the magic and version, compared as the fixed values written.
        assertEquals(21074, settings[0]);
        assertEquals(6, settings[1]);
    }
}
