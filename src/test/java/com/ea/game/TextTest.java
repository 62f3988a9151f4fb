/*
 * Runs under a Spanish locale and checks language selection, text lookup by id, and the stage skin
 * drawn over a rectangle. One MIDlet, started in startInSpanish, serves all three tests.
 */
package com.ea.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Resource;
import unnamed.ResourceManager;

public class TextTest extends Phone {
    @BeforeClass
    public static void startInSpanish() {
        System.setProperty("microedition.locale", "es-ES");
        start();
    }

    @Test
    public void localeSelectsTheSecondLanguage() throws Exception {
        // Loading v.loadData(6) under es-ES must select language 2 and give the Spanish menu text.
        assertEquals(2, ResourceManager.load(v.loadData(6)));
        assertEquals("Nuevo juego", GameScreen.findResource(0).text);
    }

    @Test
    public void textsAreLookedUpById() {
        Resource into = new Resource();
        // loadResourceInto fills and returns the very Resource passed in, and loadResource gives
        // the same text.
        assertSame(into, GameScreen.loadResourceInto(4, into));
        assertEquals("Salir", into.text);
        assertEquals("Salir", GameScreen.loadResource(4).text);
    }

    @Test
    public void stageSkinIsDrawnOverTheRect() {
        for (int i = 0; i < 9; ++i) {
            assertNotNull(GameScreen.getStage(i));
        }
        Image image = Image.createImage(120, 12);
        t rect = new t();
        // The rect spans x 0 to 100 of a 120-wide image, so pixels at 1, 50 and 98 must take the
        // skin's colours, while x = 110 lies outside it and keeps a new mutable image's white.
        rect.set(0, 0, 100, 12);
        ui(() -> GameScreen.renderUi(new j(image.getGraphics(), 120, 12), rect));
        assertEquals(0xE06020, pixel(image, 1, 6));
        assertEquals(0x2080E0, pixel(image, 50, 6));
        assertEquals(0xE0A020, pixel(image, 98, 6));
        assertEquals(0xFFFFFF, pixel(image, 110, 6));
    }
}
