/*
 * Launches the game MIDlet under MicroEmulator's headless runner and gives the tests a small
 * toolkit. ui runs code on the display thread and waits for a frame after it; check and waitFor
 * poll conditions through ui; press, release and tap turn pad key codes into pointer events at
 * rectangle centres; frame and pixel capture painted output; savedSession, session and ints read
 * the state as e.save writes it. All of it is static and uses GameScreen.midlet and
 * GameScreen.instance, so launch or start must run before any other helper.
 */
package com.ea.game;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless mode (240x400 touch screen, records in memory) and
 * drives it as a user would: taps on the touch pad, frames painted.
 */
abstract class Phone {
    /** Key code, x, y: the centre of each touch pad rectangle. */
    private static final int[][] PAD = {{Canvas.KEY_NUM1, 50, 331}, {-1, 75, 331}, {Canvas.KEY_NUM3, 102, 331},
            {-3, 50, 356}, {-4, 102, 356}, {Canvas.KEY_NUM7, 50, 385}, {-2, 75, 385}, {Canvas.KEY_NUM9, 102, 385},
            {Canvas.KEY_NUM5, 165, 356}, {-6, 15, 330}, {-7, 225, 330}};

    /**
     * The flags ask for a resizable 240x400 device, in-memory record stores and loading through
     * the system class loader, so the game classes the MIDlet runs are the same ones the tests
     * reach directly.
     */
    static void launch() {
        Headless.main(new String[] {"--resizableDevice", "240", "400", "--rms", "memory", "--appclassloader", "system",
                "com.ea.game.NBAMIDlet"});
    }

    /**
     * Launches and waits for the main menu. GameScreen takes its first paint for a return from an
     * interruption and swallows the next press, so one tap on a key the menu ignores wakes it.
     */
    static void start() {
        launch();
        waitFor(() -> x.isActive() && x.getState() == 0);
        tap(Canvas.KEY_NUM1);
    }

    static void quit() {
        NBAMIDlet midlet = GameScreen.midlet;
        // quit is posted with callSerially so it runs on the display thread like every other game
        // call; awaitEnd then waits for the MIDlet to go away.
        Display.getDisplay(midlet).callSerially(() -> midlet.quit(0));
        awaitEnd(midlet);
    }

    /**
     * Starts the MIDlet again over the same record stores. GameScreen's static state outlives
     * the first MIDlet, so only initialize runs again: the frame loop ended with it.
     */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    /**
     * Polls every 20 ms until MIDletBridge no longer holds a context for the MIDlet, and fails
     * after 10 seconds.
     */
    static void awaitEnd(NBAMIDlet midlet) {
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getMIDletContext(midlet) != null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /**
     * Runs the action on the display thread and returns once a whole frame has run after it, or
     * once the MIDlet has ended.
     */
    static void ui(Runnable action) {
        NBAMIDlet midlet = GameScreen.midlet;
        // The empty second step is queued only after the action has finished, so its completion
        // marks a frame that ran after the action.
        for (Runnable step : new Runnable[] {action, () -> {}}) {
            // If the MIDlet has ended, for example because the action quit it, the remaining step
            // is skipped instead of waiting on a display thread that no longer serves it.
            if (MIDletBridge.getMIDletContext(midlet) == null) {
                return;
            }
            CountDownLatch done = new CountDownLatch(1);
            // Throwables raised on the display thread are caught here and rethrown on the test
            // thread as AssertionError, so an assertion inside a lambda still fails the test.
            Throwable[] failure = new Throwable[1];
            Display.getDisplay(GameScreen.midlet).callSerially(() -> {
                try {
                    step.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                done.countDown();
            });
            long end = System.currentTimeMillis() + 10000;
            try {
                // Waits in 20 ms slices so that a MIDlet ending also ends the wait; after 10
                // seconds with no completion the test fails.
                while (!done.await(20, TimeUnit.MILLISECONDS) && MIDletBridge.getMIDletContext(midlet) != null) {
                    assertTrue("display thread stuck", System.currentTimeMillis() < end);
                }
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
            if (failure[0] != null) {
                throw new AssertionError(failure[0]);
            }
        }
    }

    /** Tells whether the condition holds, asked on the display thread between frames. */
    static boolean check(BooleanSupplier condition) {
        boolean[] met = new boolean[1];
        ui(() -> met[0] = condition.getAsBoolean());
        return met[0];
    }

    /**
     * Each poll goes through check and so costs at least one frame; the test fails once 10 seconds
     * pass without the condition holding.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!check(condition)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }

    static void press(int key) {
        // The key's rectangle centre from PAD becomes the touch point; a key not listed there
        // throws IllegalArgumentException.
        int[] p = pad(key);
        ui(() -> GameScreen.instance.pointerPressed(p[1], p[2]));
    }

    static void release(int key) {
        int[] p = pad(key);
        ui(() -> GameScreen.instance.pointerReleased(p[1], p[2]));
    }

    static void tap(int key) {
        press(key);
        release(key);
    }

    private static int[] pad(int key) {
        for (int[] p : PAD) {
            if (p[0] == key) {
                return p;
            }
        }
        throw new IllegalArgumentException("not on the pad: " + key);
    }

    /** The whole screen as GameScreen paints it. */
    static Image frame() {
        // Paints into a new off-screen image on the display thread, so the capture is whatever
        // paint draws at that moment between frames.
        Image image = Image.createImage(240, 400);
        ui(() -> GameScreen.instance.paint(image.getGraphics()));
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off the alpha byte so tests can compare plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    /** The session as e.save writes it: header (magic, version, 1, x, y, mode), elapsed, limit. */
    static byte[] savedSession() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ui(() -> {
            try {
                e.save(new DataOutputStream(bytes));
            } catch (IOException ex) {
                throw new AssertionError(ex);
            }
        });
        return bytes.toByteArray();
    }

    static int[] session() {
        return ints(savedSession());
    }

    static int[] ints(byte[] data) {
        // Every four bytes become one big-endian int, as DataOutputStream wrote them; a remainder
        // under four bytes is dropped, so 32 bytes give 8 ints.
        int[] values = new int[data.length / 4];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            for (int i = 0; i < values.length; ++i) {
                values[i] = in.readInt();
            }
        } catch (IOException ex) {
            throw new AssertionError(ex);
        }
        return values;
    }
}
