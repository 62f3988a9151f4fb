/*
 * Runs a full-screen 240 by 314 game canvas that drives every frame from a self-rescheduling run()
 * on the display's serial queue. Touch taps below the play area and key codes are packed into a
 * 16-slot ring buffer, which run() drains each frame and routes to x while it is active, otherwise
 * to the game session. Each frame also advances a capped clock, an idle timer that starts looping
 * music after a quiet period, and the update of x, the session or a staged class-loading step. It
 * then paints into a reusable buffer. Static helpers persist a 12-int settings record and per-slot
 * game records, and resolve resource ids either through ResourceManager or through save slots.
 */
package com.ea.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Resource;
import unnamed.ResourceManager;

/**
 * A single instance is stored in the static instance field by the constructor, and most state is
 * static so the static helpers below can reach it without a reference.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    private static Display display;
    public static NBAMIDlet midlet;
    public static int screenWidth;
    public static int screenHeight;
    private static javax.microedition.lcdui.Image overlayImage;
    /**
     * Each keyNNDown and keyMinusNDown flag records a virtual key pressed by a tap during a game
     * session, so pointerReleased can release it wherever the finger lifts.
     */
    private boolean key49Down = false;
    private boolean key51Down = false;
    private boolean key55Down = false;
    private boolean key57Down = false;
    private boolean keyMinus1Down = false;
    private boolean keyMinus2Down = false;
    private boolean keyMinus3Down = false;
    private boolean keyMinus4Down = false;
    private boolean key53Down = false;
    private boolean keyMinus6Down = false;
    private boolean keyMinus7Down = false;
    private static javax.microedition.lcdui.Image backgroundImage;
    public static GameScreen instance;
    /**
     * Off-screen render target, built on first use for the canvas Graphics and reused until that
     * Graphics or its 314 height changes.
     */
    private static j buffer = null;
    private static Graphics bufferGraphics = null;
    private static boolean paused;
    private static boolean hidden;
    private static boolean shown;
    private static boolean destroyed;
    /**
     * eventKeys and eventParams form a ring buffer of 16 pending key events, and eventKeys also
     * serves as the lock shared by the producers and the consumer in run().
     */
    private static int[] eventKeys = new int[16];
    private static int[] eventParams = new int[16];
    /**
     * queueHead indexes the oldest pending event, and queueCount is the number pending, from 0 to
     * 16.
     */
    private static int queueHead;
    private static int queueCount;
    private static int languageCount;
    /**
     * Counts the class-loading steps done before the first menu appears, from 0 to 13, and also
     * scales the loading bar.
     */
    private static int loadStage = 0;
    private static t loadingBar = new t();

    private static boolean musicActive = false;
    /**
     * Milliseconds counted toward starting music, or -1 when not armed; it only advances while
     * waiting is set.
     */
    public static int idleTimer = -1;
    private static boolean extendedDelay = false;
    private static boolean waiting = false;
    public static int musicSound = -1;
    /**
     * Frame time seen last frame, with -1 meaning no frame yet, so the first delta is zero.
     */
    private static int tickBase = -1;
    /**
     * Sound index whose playback holds off the music timer, or -1 for none.
     */
    private static int pendingSound = -1;
    /**
     * Indexes 0 to 8 are all filled in initialize, so getStage is valid only within that range.
     */
    private static b[] stages = new b[9];
    private static boolean gameStarted;
    private static boolean restartPending;
    private static n saveStore;
    private static e gameSession;
    private static boolean vibrationEnabled;
    private static int startX;
    private static int startY;
    private static int startMode;
    /**
     * Twelve persisted ints: index 0 must be 48 for a valid record, index 6 gates music, and index
     * 10 is a bitmask.
     */
    private static int[] settings;
    /**
     * Save slot used by saveGame, loadGame and loadGameState; a value above 0 also makes startGame
     * reset n first.
     */
    private static int activeSlot;
    private static long lastPaintMillis = 0;
    /**
     * Set after a paint gap of more than one second, so the next key press or release is
     * swallowed.
     */
    private static boolean skipNextInput = false;
    /**
     * Upper bound on the per-frame time delta, so a long stall cannot jump the idle timer or the
     * game clock.
     */
    private static int maxTickDelta = 200;

    /**
     * Fixes the logical screen to 240 by 314 no matter what the device reports, and resets the
     * music timers to unarmed.
     */
    public GameScreen(NBAMIDlet midlet, Display display) {
        super(false);
        GameScreen.display = display;
        GameScreen.midlet = midlet;
        instance = this;
        this.setFullScreenMode(true);
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 314;
        GameScreen.idleTimer = -1;
        GameScreen.musicSound = -1;
        GameScreen.tickBase = -1;
    }

    /**
     * The settings are reset to defaults before loading so that a failed or rejected load still
     * leaves a full array. Any Throwable in the main block ends the app, with exit code 2 for
     * OutOfMemoryError and 1 otherwise. The two images are loaded afterwards, and a failure only
     * prints, leaving that image null.
     */
    public final void initialize() {
        v.setHeapBudget(150000);
        v.setHeapReserve(30000);
        v.setRandomSeed((int)System.currentTimeMillis());
        activeSlot = 0;
        saveStore = new n();
        resetSettings();
        try {
            saveStore.attach(instance);
            // When no valid settings record exists, the defaults just set are written at once, so
            // the next start finds a valid record.
            if (!loadSettings()) {
                saveSettings();
            }
            ResourceManager.init(midlet);
            byte[] textData = v.loadData(6);
            languageCount = ResourceManager.load(textData);
            stages[0] = new b(0);
            stages[0].setLayers(2048, 2050, 2049, true);
            stages[1] = new b(1);
            stages[1].setLayers(2048, 2051, 2049, true);
            stages[2] = new b(2);
            stages[2].setLayers(2048, 2052, 2049, true);
            // Stage 8 is configured before 3 through 7; each stage is set up by its own index, so
            // the order does not change the result.
            stages[8] = new b(8);
            stages[8].setLayers(2048, 2060, 2049, false);
            stages[3] = new b(3);
            stages[3].setLayerPair(2058, 2059, false);
            stages[4] = new b(4);
            stages[4].setLayerPair(2053, 2054, true);
            stages[5] = new b(5);
            stages[5].setLayers(2053, 2055, 2054, true);
            stages[6] = new b(6);
            stages[6].setLayers(2056, 2050, 2057, true);
            stages[7] = new b(7);
            stages[7].setLayers(2056, 2060, 2057, true);
            int language = ResourceManager.getSelected(-1);
            // A negative result is decoded as -1 - value, so -3 becomes language 2.
            if (language <= -1) {
                language = -1 - language;
            }
            // An out-of-range language falls back to 0.
            if (language >= languageCount) {
                language = 0;
            }
            ResourceManager.select(language);
            ResourceManager.activate(1);
            x.init(instance);
            x.setMode(1);
            instance.repaint();
            // Starts the frame loop, and each run() call schedules the next one the same way.
            display.callSerially(this);
        } catch (OutOfMemoryError e) {
            midlet.exitReason = "onStart " + e.getClass().getName();
            midlet.quit(2);
        }
        catch (Throwable t) {
            midlet.exitReason = "onStart " + t.getClass().getName();
            midlet.quit(1);
        }
        try {
            GameScreen.overlayImage = v.loadImage(2141,false);
        } catch (Exception e) {
            System.out.println("Error al cargar imagen");
        }
        try {
            GameScreen.backgroundImage = v.loadImage(2140,false);
        } catch (Exception e) {
            System.out.println("Error al cargar imagen");
        }
    }

    /**
     * Settings are saved before the game, so an exception while saving the game cannot lose them.
     * vibrate(0) stops any running vibration, and destroyed makes the next run() return without
     * rescheduling, which ends the loop.
     */
    public final void shutdown() {
        saveSettings();
        
        try {
            if (gameSession != null){
                saveGame();    
            }
        }
        catch (final Throwable t) {
            
        }
        v.release();
        vibrate(0);
        destroyed = true;
    }

    /**
     * Only sets a flag; the resume itself happens on the next run() on the serial queue.
     */
    public static void requestShow() {
        shown = true;
    }

    public static void requestHide() {
        hidden = true;
    }

    public final void hideNotify() {
        hidden = true;
    }

    public final void showNotify() {
        shown = true;
    }

    /**
     * Frame step: it handles the visibility flags, drains the key queue, advances the clock, music
     * timer and current logic, renders, then queues itself again. When destroyed it returns
     * without rescheduling, which is the only way the loop stops. While paused with no visibility
     * change it just reschedules, so no logic runs in the background.
     */
    public final void run() {
        
        if(destroyed)
            return;
        if (paused && !shown && !hidden) {
            display.callSerially(this);
            return;
        }
        // Detects losing visibility even when hideNotify was not delivered.
        if (!paused && !this.isShown()) {
            hidden = true;
        }
        
        try {
            
            if (hidden) {
                hidden = false;
                // Pausing happens once per hide, because paused guards a second hide, and music is
                // marked inactive so the idle logic can restart it later.
                if (!paused) {
                    paused = true;
                    v.pause();
                    v.stopAllSounds();
                    musicActive = false;
                    if (gameSession != null) {
                        e.pause();
                    }
                }
                display.callSerially(this);
                return;
            }
            if (shown) {
                synchronized (eventKeys) {
                    // Keys queued before or during the hidden period are dropped, so stale presses
                    // are not replayed on resume.
                    queueCount = (queueHead = 0);
                }
                shown = false;
                if (paused) {
                    paused = false;
                    // An inactive session, or the menu via armIdleCheck, re-arms the idle timer
                    // after the resume.
                    if (gameSession != null && !e.isActive()) {
                        idleTimer = 0;
                        waiting = true;
                    }
                    if (gameSession != null) {
                        e.resume();
                    } else {
                        armIdleCheck();
                    }
                }
            }
            v.beginFrame();
            while (true) {
                int eventKey = 0;
                int eventParam = 0;
                // Only the dequeue holds the lock, so producers are blocked only briefly and the
                // event is handled outside it. A zero key means the queue was empty and ends the
                // drain.
                synchronized (eventKeys) {
                    if (queueCount > 0) {
                        eventKey = eventKeys[queueHead];
                        eventParam = eventParams[queueHead];
                        --queueCount;
                        if (++queueHead == 16) {
                            queueHead = 0;
                        }
                    }
                }
                if (eventKey == 0) {
                    break;
                }
                // The high bit marks a release; the rest holds the mapped key in two 16-bit halves
                if ((eventKey & Integer.MIN_VALUE) == 0x0) {
                    int keyHigh = eventKey >> 16 & 0xFFFF;
                    int keyLow = eventKey & 0xFFFF;
                    if (x.isActive()) {
                        // A press gives x the raw key code saved as eventParam, but the session
                        // gets the two halves of the mapped code.
                        x.handleKeyPress(eventParam);
                        continue;
                    }
                    else {
                        if (gameSession != null) {
                            e.onKeyPressed(keyHigh, keyLow, false);
                            continue;
                        }
                        continue;
                    }
                }
                else {
                    eventKey = eventKey & Integer.MAX_VALUE;
                    int keyHigh = eventKey >> 16 & 0xFFFF;
                    int keyLow = eventKey & 0xFFFF;
                    if (x.isActive()) {
                        // Releases are dropped while x reports busy.
                        if (!x.isBusy()) {
                            x.handleKeyRelease(keyLow);
                            continue;
                        }
                        continue;
                    }
                    else {
                        if (gameSession != null) {
                            e.onKeyReleased(keyHigh, keyLow, false);
                            continue;
                        }
                        continue;
                    }
                }
            }
            
        
        
        v.updateTimer();
        int frameTime = v.getTime();
        // tickBase is the previous frame's time. The difference is capped, so a difference of
        // 350 adds 200.
        if (tickBase == -1) {
            tickBase = frameTime;
        }
        int elapsedTime = frameTime - tickBase;
        if (elapsedTime > maxTickDelta) {
            elapsedTime = maxTickDelta;
        }
        tickBase = frameTime;
        // If any of these conditions holds, musicActive is cleared and idleTimer does not advance
        // this frame.
        if (musicActive || !v.isSoundEnabled() || !waiting || (gameSession != null && (e.isActive() || !v.isSoundReady())) || (pendingSound != -1 && v.isSoundPlaying(pendingSound))) {
            musicActive = false;
        }
        else if (idleTimer >= (extendedDelay ? 3000 : 500)) {
            boolean shouldPlay = false;
            extendedDelay = false;
            waiting = false;
            if (settings[6] != 0) {
                shouldPlay = true;
            }
            // loadMusic loads the music into its sound index, so the index is ready for playSound
            // below.
            if (musicSound <= 0) {
                musicSound = loadMusic();
            }
            if (shouldPlay && !musicActive && idleTimer != -1 && idleTimer >= 500) {
                if (musicSound != -1) {
                    v.playSound(musicSound, -1);
                }
                // musicActive is only set for an index above 0, so index 0 plays but stays
                // unmarked.
                if (musicSound > 0) {
                    musicActive = true;
                }
            }
            // A zero settings[6] always leaves musicActive off.
            if (settings[6] == 0) {
                musicActive = false;
            }
        }
        else {
            // The music is loaded lazily on the first counting frame.
            if (musicSound == -1) {
                musicSound = loadMusic();
            }
            idleTimer += elapsedTime;
        }
        if (x.isActive()) {
            x.update(frameTime);
        }
        else if (gameSession != null) {
            gameSession.update(frameTime);
        }
        else if (loadStage != 13) {
            try {
                switch (loadStage) {
                    case 0: {
                        Class.forName("com.ea.game.e");
                        break;
                    }
                    case 1: {
                        Class.forName("com.ea.game.x");
                        break;
                    }
                    case 2: {
                        Class.forName("com.ea.game.f");
                        break;
                    }
                    case 3: {
                        Class.forName("com.ea.game.n");
                        break;
                    }
                    case 4: {
                        Class.forName("com.ea.game.h");
                        break;
                    }
                    case 5: {
                        Class.forName("com.ea.game.l");
                        break;
                    }
                    case 6: {
                        Class.forName("com.ea.game.d");
                        break;
                    }
                    case 7: {
                        Class.forName("com.ea.game.v");
                        break;
                    }
                    case 8: {
                        Class.forName("com.ea.game.j");
                        break;
                    }
                    case 9: {
                        Class.forName("com.ea.game.aa");
                        break;
                    }
                    case 10: {
                        Class.forName("com.ea.game.b");
                        break;
                    }
                    case 11: {
                        Class.forName("com.ea.game.y");
                        break;
                    }
                    case 12: {
                        Class.forName("com.ea.game.z");
                        break;
                    }
                    case 13: {
                        Class.forName("com.ea.game.s");
                        break;
                    }
                    case 14: {
                        Class.forName("com.ea.game.c");
                        break;
                    }
                    case 15: {
                        Class.forName("com.ea.game.w");
                        break;
                    }
                    case 16: {
                        Class.forName("com.ea.game.o");
                        break;
                    }
                    case 19: {
                        Class.forName("com.ea.game.g");
                        break;
                    }
                    case 20: {
                        Class.forName("com.ea.game.k");
                        break;
                    }
                    case 21: {
                        Class.forName("com.ea.game.u");
                        break;
                    }
                    case 22: {
                        Class.forName("com.ea.game.q");
                        break;
                    }
                    case 23: {
                        Class.forName("com.ea.game.t");
                        break;
                    }
                }
            }
            catch (ClassNotFoundException ex) {}
            ++loadStage;
        }
        else {
            // Once all steps are done and x is not yet active, x is switched to mode 0 and
            // activated.
            x.setMode(0);
            x.activate(true);
        }
        instance.repaint();
        if (destroyed) {
            return;
        }
        Graphics g = this.getGraphics();
        try {
            // Rebuild or reset the buffer when it is missing, when the canvas Graphics object
            // changed or when its height no longer matches 314.
            if (buffer == null || bufferGraphics != g || 314 != buffer.getHeight()) {
                if (buffer == null) {
                    bufferGraphics = g;
                    buffer = new j(g, 240, 314);
                }
                else {
                    buffer.reset(g, 240, 314);
                }
            }
            buffer.setClip(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
            buffer.begin();
            ResourceManager.setTarget(buffer.getTarget());
            if (gameSession != null) {
                e.render(buffer);
            }
            else {
                buffer.fill(null, -16777216);
                // The bar spans 20 to 220 at mid-height. Example: at loadStage 6 its width becomes
                // 200 * 6 / 13 = 92 before the second fill.
                GameScreen.loadingBar.set(20, GameScreen.screenHeight >> 1, GameScreen.screenWidth - 40, 10);
                buffer.fill(GameScreen.loadingBar, -16777216);
                GameScreen.loadingBar.width = GameScreen.loadingBar.width * loadStage / 13;
                buffer.fill(GameScreen.loadingBar, -16167797);
            }
            if (x.isActive()) {
                x.render(buffer);
            }
        }
        catch (OutOfMemoryError ex) {
            midlet.exitReason = "paint " + ex.getClass().getName();
            midlet.quit(2);
        }
        catch (Throwable ex) {
            midlet.exitReason = "paint " + ex.getClass().getName();
            midlet.quit(1);
        }
        // The next frame is queued only when no exception reached the outer handlers, since those
        // end the app instead.
        display.callSerially(this);
        }
        catch (OutOfMemoryError ex) {
            midlet.exitReason = "run " + ex.getClass().getName();
            midlet.quit(2);
        }
        catch (Throwable ex) {
               midlet.exitReason = "run " + ex.getClass().getName();
               midlet.quit(1);
        }
    }

    /**
     * A gap of more than 1000 ms since the last paint is treated as a resume. It arms
     * skipNextInput and resumes an unresumed session, because a tap that wakes the screen should
     * not count as input. The canvas contents are drawn first, then the image strip at y 314 below
     * the play area, then the overlay for a session that asks for it or for menu states 0 to 14,
     * and last x.paintOverlay.
     */
    public final void paint(Graphics g) {
        long now = System.currentTimeMillis();
        long last = lastPaintMillis;
        lastPaintMillis = now;
        if (now - last > 1000L) {
            skipNextInput = true;
            if (gameSession != null) {
                try {
                    if (!e.resumed) {
                        e.resume();
                    }
                }
                catch (Exception ex) {}
            }
        }
        super.paint(g);
        g.drawImage(backgroundImage, 0, 314, 0);

        if (gameSession != null) {
            if (e.isOverlayVisible()) {
                g.drawImage(overlayImage, 0, 314, 0);
            }
        } else if (x.current != null) {
            switch (x.getState()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    g.drawImage(overlayImage, 0, 314, 0);
                    break;
                default:
                    break;
            }
        }

        x.paintOverlay(g);
    }

    /**
     * Width and height are clamped to 240 and 314. screenHeight is also the top edge of the touch
     * strip used by the pointer handlers.
     */
    public final void sizeChanged(int width, int height) {
        screenWidth = Math.min(width, 240);
        screenHeight = Math.min(height, 314);
        instance.repaint();
    }

    /**
     * When skipNextInput is set, the call to releaseKey only clears the flag and enqueues nothing,
     * so this press is dropped. Otherwise it enqueues the mapped code, with the raw code as the
     * event parameter, and nothing is queued while paused.
     */
    private void pressKey(int keyCode) {
        if (skipNextInput) {
            releaseKey(keyCode);
            skipNextInput = false;
            return;
        }
        if (GameScreen.paused) {
            return;
        }
        final int platformKeyCode = v.mapKey(keyCode);
        enqueueEvent(platformKeyCode, keyCode);
    }

    /**
     * A release is the mapped code with the sign bit set, which run() uses to tell releases from
     * presses.
     */
    private static void releaseKey(int keyCode) {
        if (skipNextInput) {
            skipNextInput = false;
            return;
        }
        if (paused) {
            return;
        }
        final int platformKeyCode = v.mapKey(keyCode);
        enqueueEvent(platformKeyCode | Integer.MIN_VALUE, keyCode);
    }

    /**
     * The parameter x hides the class x, so that class is named in full here. Hit boxes are open
     * intervals relative to h, and the column ranges 0–30, 39–62, 64–87, 91–114, 134–196 and
     * 210–240 do not overlap, so a tap presses at most one key. Example: a tap at (100, h + 40)
     * lies in the middle row of the 91–114 column and presses -4.
     */
    protected final void pointerPressed(int x, int y) {
        try {
        if (paused) {
            return;
        }

        int h = GameScreen.screenHeight;
        
        if (gameSession == null) {
            // Without a session, taps only act while x has a current screen in one of the listed
            // states; state 3 is not listed, so taps there do nothing.
            if (com.ea.game.x.current != null) {
                switch (com.ea.game.x.getState()) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        if (x > 91 && x < 114) {
                            if (y > h + 6 && y < h + 6 + 23) {
                                pressKey(KEY_NUM3);
                            } else if (y > h + 60 && y < h + 60 + 23) {
                                pressKey(KEY_NUM9);
                            } else if (y > h + 31 && y < h + 31 + 23) {
                                pressKey(-4);
                            }
                        }

                        if (x > 39 && x < 62) {
                            if (y > h + 6 && y < h + 6 + 23) {
                                pressKey(KEY_NUM1);
                            } else if (y > h + 60 && y < h + 60 + 23) {
                                pressKey(KEY_NUM7);
                            } else if (y > h + 31 && y < h + 31 + 23) {
                                pressKey(-3);
                            }
                        }

                        if (x > 64 && x < 87) {
                            if (y > h + 6 && y < h + 6 + 23) {
                                pressKey(-1);
                            } else if (y > h + 60 && y < h + 60 + 23) {
                                pressKey(-2);
                            }
                        }

                        if (x > 134 && x < 196 && y > h + 11 && y < h + 11 + 62) {
                            pressKey(KEY_NUM5);
                        }
                        if (x > 0 && x < 30 && y > h && y < h + 38) {
                            pressKey(-6);
                        }

                        if (x > 210 && x < 240 && y > h && y < h + 40) {
                            pressKey(-7);
                        }

                        break;
                }
            }
        } else {
            // With a session, the same hit boxes also set a down flag, so the release can be sent
            // even if the finger moves off the button.
            if (x > 91 && x < 114) {
                if (y > h + 6 && y < h + 6 + 23) {
                    pressKey(KEY_NUM3);
                    key51Down = true;
                } else if (y > h + 60 && y < h + 60 + 23) {
                    pressKey(KEY_NUM9);
                    key57Down = true;
                } else if (y > h + 31 && y < h + 31 + 23) {
                    pressKey(-4);
                    keyMinus4Down = true;
                }
            }

            if (x > 39 && x < 62) {
                if (y > h + 6 && y < h + 6 + 23) {
                    pressKey(KEY_NUM1);
                    key49Down = true;
                } else if (y > h + 60 && y < h + 60 + 23) {
                    pressKey(KEY_NUM7);
                    key55Down = true;
                } else if (y > h + 31 && y < h + 31 + 23) {
                    pressKey(-3);
                    keyMinus3Down = true;
                }
            }

            if (x > 64 && x < 87) {
                if (y > h + 6 && y < h + 6 + 23) {
                    pressKey(-1);
                    keyMinus1Down = true;
                } else if (y > h + 60 && y < h + 60 + 23) {
                    pressKey(-2);
                    keyMinus2Down = true;
                }
            }

            if (x > 134 && x < 196 && y > h + 11 && y < h + 11 + 62) {
                pressKey(KEY_NUM5);
                key53Down = true;
            }

            if (x > 0 && x < 30 && y > h && y < h + 38) {
                pressKey(-6);
                keyMinus6Down = true;
            }

            if (x > 210 && x < 240 && y > h && y < h + 40) {
                pressKey(-7);
                keyMinus7Down = true;
            }
        }
        }
        catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * In menus a release is sent only for the button under the finger when it lifts. During a
     * session, every key flagged down by pointerPressed is released and its flag cleared, wherever
     * the finger lifts.
     */
    protected final void pointerReleased(int x, int y) {
        
        try {
        if (paused) {
            return;
        }

        int h = GameScreen.screenHeight;

        if (gameSession == null) {
            if (com.ea.game.x.current != null) {
                switch (com.ea.game.x.getState()) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        if (x > 91 && x < 114) {
                            if (y > h + 6 && y < h + 6 + 23) {
                                releaseKey(KEY_NUM3);
                            } else if (y > h + 60 && y < h + 60 + 23) {
                                releaseKey(KEY_NUM9);
                            } else if (y > h + 31 && y < h + 31 + 23) {
                                releaseKey(-4);
                            }
                        }

                        if (x > 39 && x < 62) {
                            if (y > h + 6 && y < h + 6 + 23) {
                                releaseKey(KEY_NUM1);
                            } else if (y > h + 60 && y < h + 60 + 23) {
                                releaseKey(KEY_NUM7);
                            } else if (y > h + 31 && y < h + 31 + 23) {
                                releaseKey(-3);
                            }
                        }

                        if (x > 64 && x < 87) {
                            if (y > h + 6 && y < h + 6 + 23) {
                                releaseKey(-1);
                            } else if (y > h + 60 && y < h + 60 + 23) {
                                releaseKey(-2);
                            }
                        }

                        if (x > 134 && x < 196 && y > h + 11 && y < h + 11 + 62) {
                            releaseKey(KEY_NUM5);
                        }

                        if (x > 0 && x < 30 && y > h && y < h + 38) {
                            releaseKey(-6);
                        }

                        if (x > 210 && x < 240) {
                            if (y > h && y < h + 40) {
                                releaseKey(-7);
                            }
                        }
                        break;
                }
            }
        } else {
            // Queues a release of key code 0 before the flagged keys, so the session gets one
            // release even when no button was hit.
            releaseKey(0);
            if (key49Down) {
                key49Down = false;
                releaseKey(KEY_NUM1);
            }
            if (key51Down) {
                key51Down = false;
                releaseKey(KEY_NUM3);
            }
            if (key55Down) {
                key55Down = false;
                releaseKey(KEY_NUM7);
            }
            if (key57Down) {
                key57Down = false;
                releaseKey(KEY_NUM9);
            }
            if (keyMinus1Down) {
                keyMinus1Down = false;
                releaseKey(-1);
            }
            if (keyMinus2Down) {
                keyMinus2Down = false;
                releaseKey(-2);
            }
            if (keyMinus3Down) {
                keyMinus3Down = false;
                releaseKey(-3);
            }
            if (keyMinus4Down) {
                keyMinus4Down = false;
                releaseKey(-4);
            }
            if (key53Down) {
                key53Down = false;
                releaseKey(KEY_NUM5);
            }
            if (keyMinus6Down) {
                keyMinus6Down = false;
                releaseKey(-6);
            }
            if (keyMinus7Down) {
                keyMinus7Down = false;
                releaseKey(-7);
            }
        }
        }
        catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * When 16 events are already pending the new one is silently dropped. Example: with head 14
     * and count 3 the new event goes to slot (14 + 3) % 16 = 1.
     */
    private static void enqueueEvent(final int eventKey, final int eventParam) {
        synchronized (eventKeys) {
            if (queueCount < 16) {
                final int tail = (queueHead + queueCount) % 16;
                eventKeys[tail] = eventKey;
                eventParams[tail] = eventParam;
                ++queueCount;
            }
        }
    }

    public final void exitApp() {
        midlet.exitReason = "exit No Error";
        midlet.quit(0);
    }

    /**
     * Clears the session reference, which sends rendering and input back to the menu and loading
     * paths in run().
     */
    public static void unloadGame() {
        gameSession = null;
        v.unloadGameData();
    }

    public static Resource loadResource(final int aKey) {
        return findResource(aKey);
    }

    public static Resource loadResourceInto(final int aKey, final Resource aOut) {
        return ResourceManager.get(aKey, aOut);
    }

    /**
     * Ids from 9100 map to a slot's secondary resource and ids from 9000 to 9099 to its primary
     * one. Only slots 0 to 29 give a resource, and any other slot gives null. Example: 9105 gives
     * slot 5 secondary, and 9050 gives slot 50, which returns null. Ids below 9000 go to
     * ResourceManager.
     */
    public static Resource findResource(final int resourceId) {
        if (resourceId >= 9000) {
            if (resourceId >= 9100) {
                final int slotId = resourceId - 9100;
                return (slotId >= 0 && slotId < 30) ? n.getSlot(slotId).secondary : null;
            }
            final int slotId = resourceId - 9000;
            return (slotId >= 0 && slotId < 30) ? n.getSlot(slotId).primary : null;
        }
        return ResourceManager.get(resourceId, null);
    }

    public static b getStage(final int aIndex) {
        return GameScreen.stages[aIndex];
    }

    /**
     * Only sets restartPending and calls v.setSuspended(true); aSave is not read.
     */
    public static void restartGame(final boolean aSave) {
        restartPending = true;
        v.setSuspended(true);
    }

    /**
     * The random value is both the sound index and the offset from resource id 2061. An
     * IOException is ignored, so the index is returned even when loading failed.
     */
    private static int loadMusic() {
        int value = v.random(1);
        try {
            v.loadSound(value + 2061, value, 0);
        }
        catch (IOException ex) {}
        return value;
    }

    public static boolean isMusicActive() {
        return musicActive;
    }

    public static void clearMusicActive(final boolean aSave) {
        musicActive = false;
    }

    /**
     * The timer is armed only when musicActive is clear and the music is not playing. It
     * also clears any pending sound wait.
     */
    public static void armIdleCheck() {
        if (!musicActive && !v.isSoundPlaying(musicSound)) {
            idleTimer = 0;
            waiting = true;
            pendingSound = -1;
        }
    }

    /**
     * While pendingSound is playing, the frame check at the top of the music logic keeps
     * the timer from firing.
     */
    public static void armSoundWait(final int aPendingSound) {
        if (musicActive) {
            return;
        }
        idleTimer = 0;
        waiting = true;
        pendingSound = aPendingSound;
    }

    /**
     * Clearing waiting stops the timer from counting, so music does not restart until armIdleCheck
     * or armSoundWait runs again.
     */
    public static void stopMusic() {
        if (musicSound != -1 && v.isSoundPlaying(musicSound)) {
            v.stopSound(musicSound);
        }
        waiting = false;
        idleTimer = 0;
    }

    public static boolean isSoundPlaying(final int aSound) {
        return v.isSoundPlaying(aSound);
    }

    public static void resetState() {
        v.stopAllSounds();
        musicActive = false;
    }

    public static void playSound(final int aSound, final int aLoops) {
        v.playSound(aSound, aLoops);
    }

    /**
     * Does nothing unless vibrationEnabled, which loadSettings sets. A positive duration is
     * followed by v.updateTimer.
     */
    public static void vibrate(final int aMode) {
        if (vibrationEnabled) {
            display.vibrate(aMode);
            if (aMode > 0) {
                v.updateTimer();
            }
        }
    }

    /**
     * Writes the session's serialized state to the active slot's record. It saves only when
     * e.canSave() is true and d.isLocked() is false. It returns true only when writeRecord returns
     * 1, and any exception returns false.
     */
    public static boolean saveGame() {
        boolean saved = false;
        if (e.canSave() && !d.isLocked()) {
            DataOutputStream dataOut = null;
            try {
                final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                dataOut = new DataOutputStream(byteBuffer);
                e.save(dataOut);
                final byte[] blob = byteBuffer.toByteArray();
                if (v.writeRecord(n.recordName(activeSlot), 1, blob) == 1) {
                    saved = true;
                }
            }
            catch (Exception ex) {}
            finally {
                v.closeQuietly(dataOut);
            }
        }
        return saved;
    }

    /**
     * A timeout of -1 gives the default limit of 120000. If e.init throws, the reason is recorded
     * and the method returns, leaving gameStarted unchanged and setup not done. With aSave false,
     * saving is disabled for this session.
     */
    public static void startGame(final int aX, final int aY, final int aMode, final boolean aSave, final int aTimeoutMs) {

        v.prepareGameData();
        if (activeSlot > 0) {
            n.resetState();
            n.clearCache();
            n.reloadData();
        }
        gameSession = new e(instance, saveStore);
        try {
            e.init();
        }
        catch (Exception ex) {
            midlet.exitReason = "startGame " + ex.getClass().getName();
            return;
        }
        gameStarted = true;
        startMode = aMode;
        startX = aX;
        startY = aY;
        e.setup(startX, startY, 0);
        if (!aSave) {
            e.disableSaving();
        }
        if (aTimeoutMs == -1) {
            e.setTimeLimit(120000);
        }
        else {
            e.setTimeLimit(aTimeoutMs);
        }
    }

    /**
     * A session is created only when the slot has a save and the first three header ints match the
     * expected values. Header fields 3 to 5 become the setup arguments. gameStarted is cleared, so
     * loadGameState later reads the full record instead of starting fresh.
     */
    public static boolean loadGame() {
        boolean loaded = false;
        DataInputStream dataIn = null;
        try {
            if (n.hasSave(activeSlot)) {
                gameStarted = false;
                final byte[] blob = v.readRecord(n.recordName(activeSlot), 1);
                final ByteArrayInputStream byteStream = new ByteArrayInputStream(blob);
                dataIn = new DataInputStream(byteStream);
                final int[] header = n.readHeader(dataIn);
                if (header[0] == 2005406260) {
                    if (header[1] == 536870915) {
                        if (header[2] == 1) {
                            gameSession = new e(instance, saveStore);
                            e.init();
                            e.setup(header[3], header[4], header[5]);
                            loaded = true;
                            return loaded;
                        }
                    }
                }
                // A save whose header does not match returns false without creating a session.
                return false;
            }
            return loaded;
        }
        catch (Exception ex) {}
        finally {
            v.closeQuietly(dataIn);
        }
        return loaded;
    }

    /**
     * The record holds 14 ints, or 56 bytes: the marker 21074, format version 6, then settings 0
     * to 11 in order. loadSettings checks these same values.
     */
    public static boolean saveSettings() {
        boolean saved = false;
        DataOutputStream dataOut = null;
        try {
            final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteBuffer);
            dataOut.writeInt(21074);
            dataOut.writeInt(6);
            for (int i = 0; i < 12; ++i) {
                dataOut.writeInt(settings[i]);
            }
            if (v.writeRecord("settings.dat", 1, byteBuffer.toByteArray()) == 1) {
                saved = true;
            }
        }
        catch (Exception ex) {}
        finally {
            v.closeQuietly(dataOut);
        }
        return saved;
    }

    /**
     * A record is accepted only when both ints of its header match and settings[0] is 48.
     * Otherwise the defaults are restored, which also undoes a partial read from a short record,
     * and false is returned. vibrationEnabled is set to true on every path.
     */
    private boolean loadSettings() {
        boolean loaded = false;
        int magic = 0;
        int version = 0;
        byte[] blob = null;
        DataInputStream dataIn = null;
        try {
            if ((blob = v.readRecord("settings.dat", 1)) != null) {
                final ByteArrayInputStream byteStream = new ByteArrayInputStream(blob);
                dataIn = new DataInputStream(byteStream);
                magic = dataIn.readInt();
                version = dataIn.readInt();
                for (int i = 0; i < 12; ++i) {
                    settings[i] = dataIn.readInt();
                }
                loaded = true;
            }
        }
        catch (Exception ex) {}
        finally {
            v.closeQuietly(dataIn);
        }
        if (!loaded || magic != 21074 || version != 6 || settings[0] != 48) {
            resetSettings();
            loaded = false;
        }
        vibrationEnabled = true;
        return loaded;
    }

    /**
     * A fresh array replaces the old one, so earlier references see none of the defaults; entry
     * 10, the flag bitmask, starts at 0.
     */
    private static void resetSettings() {
        settings = new int[12];
        settings[0] = 48;
        settings[6] = 1;
        settings[7] = 1;
        settings[8] = 0;
        settings[9] = 0;
        settings[1] = 1;
        settings[2] = 1;
        settings[3] = 1;
        settings[4] = 1;
        settings[5] = 1;
        settings[11] = 1;
    }

    public static int getSetting(final int aIndex) {
        return settings[aIndex];
    }

    public static void setSetting(final int aIndex, final int aValue) {
        settings[aIndex] = aValue;
    }

    /**
     * Sets one bit in the settings[10] mask. Example: aBit 3 ORs in 8. Only bits 0 to 31 fit,
     * since Java masks the shift count.
     */
    public static void setUnlockBit(final int aBit) {
        settings[10] |= 1 << aBit;
    }

    public static boolean isFlagSet(final int aBitIndex) {
        return (settings[10] & 1 << aBitIndex) != 0x0;
    }

    static int getActiveSlot() {
        return activeSlot;
    }

    public static e getGameSession() {
        return gameSession;
    }

    /**
     * A freshly started game only calls e.start. A loaded game reads the slot record into e.load
     * and then deletes it, so a save is consumed once. If reading fails, the exception skips the
     * delete and the record stays.
     */
    public final void loadGameState() {
        if (gameStarted) {
            try {
                e.start(startMode, v.getTime());
            }
            catch (Exception ex) {}
            return;
        }
        final int slot = activeSlot;
        DataInputStream dataIn = null;
        try {
            final byte[] blob = v.readRecord(n.recordName(slot), 1);
            final ByteArrayInputStream byteStream = new ByteArrayInputStream(blob);
            dataIn = new DataInputStream(byteStream);
            e.load(dataIn, v.getTime());
            v.deleteRecord(n.recordName(slot));
        }
        catch (Exception ex2) {}
        finally {
            v.closeQuietly(dataIn);
        }
    }

    public static void setActiveSlot(final int aSlot) {
        activeSlot = aSlot;
    }

    /**
     * Passes the result values straight on to x.onResult.
     */
    public static void forwardToUi(final int aSecondsPlayed, final int aLimitSeconds, final int aMode) {
        x.onResult(aSecondsPlayed, aLimitSeconds, aMode);
    }

    public static void renderUi(final j aDst, final t aBar) {
        x.renderBar(aDst, aBar);
    }
}
