/*
 * Runs one timed session. update turns the held-key bits into marker steps and adds to the elapsed
 * time; render draws the court, the marker, the remaining-time bar and the countdown; the key
 * handlers fill the held bits or toggle the pause. All state is static: init resets it, setup or
 * load places the marker, and start must come before update counts any time. When the elapsed time
 * reaches the limit, the session ends once and hands the result to GameScreen.forwardToUi.
 */
package com.ea.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Resource;
import unnamed.ResourceManager;

/**
 * The game session: a player marker on the 240x314 court, moved by the held direction keys,
 * against a time limit. The state is static, as GameScreen calls it.
 */
public final class e {
    /**
     * Milliseconds the marker takes per pixel.
     */
    private static final int STEP_MS = 8;
    /**
     * The marker's radius, which also keeps its centre at least this far from the court edges.
     */
    private static final int RADIUS = 6;
    /**
     * The held-key bits that move the marker each way: the arrows, and the pad's corner keys 1, 3,
     * 7 and 9 (GAME_A to GAME_D) for the diagonals.
     */
    private static final int LEFTS = 1 << Canvas.LEFT | 1 << Canvas.GAME_A | 1 << Canvas.GAME_C;
    private static final int RIGHTS = 1 << Canvas.RIGHT | 1 << Canvas.GAME_B | 1 << Canvas.GAME_D;
    private static final int UPS = 1 << Canvas.UP | 1 << Canvas.GAME_A | 1 << Canvas.GAME_B;
    private static final int DOWNS = 1 << Canvas.DOWN | 1 << Canvas.GAME_C | 1 << Canvas.GAME_D;
    public static boolean resumed;
    private static GameScreen screen;
    private static int posX;
    private static int posY;
    private static int mode;
    private static int elapsed;
    private static int limit;
    private static int lastTime;
    private static int moveTime;
    private static int held;
    private static boolean started;
    private static boolean paused;
    private static boolean over;
    private static boolean saving;
    /**
     * A rectangle and a text holder reused by every render rather than made for each frame.
     */
    private static t bar = new t();
    private static Resource label = new Resource();

    public e(GameScreen aScreen, n aStore) {
        screen = aScreen;
    }

    public static void init() {
        started = paused = over = resumed = false;
        saving = true;
        elapsed = moveTime = held = 0;
        limit = 120000;
    }

    public static void setup(int x, int y, int aMode) {
        posX = x;
        posY = y;
        mode = aMode;
    }

    public static void setTimeLimit(int ms) {
        limit = ms;
    }

    public static void disableSaving() {
        saving = false;
    }

    public static void start(int aMode, int now) {
        mode = aMode;
        lastTime = now;
        started = true;
    }

    /**
     * Time counts only while the session is active. When it runs out, the session ends and the
     * menu shows the result.
     */
    public void update(int now) {
        // lastTime moves on even while inactive, so time spent paused is not added when play
        // resumes.
        int delta = now - lastTime;
        lastTime = now;
        if (!isActive()) {
            return;
        }
        elapsed += delta;
        // Opposite keys held together cancel to 0, and a corner key sets both axes, so GAME_A
        // gives dx -1 and dy -1.
        int dx = ((held & RIGHTS) != 0 ? 1 : 0) - ((held & LEFTS) != 0 ? 1 : 0);
        int dy = ((held & DOWNS) != 0 ? 1 : 0) - ((held & UPS) != 0 ? 1 : 0);
        if (dx != 0 || dy != 0) {
            // Movement time keeps its remainder: at 8 ms per pixel, a 20 ms frame moves 2 pixels
            // and keeps 4 ms, and the next 20 ms frame moves 3 and keeps 0.
            moveTime += delta;
            int steps = moveTime / STEP_MS;
            moveTime -= steps * STEP_MS;
            // The centre stays within 6..234 across and 6..308 down.
            posX = Math.max(RADIUS, Math.min(240 - RADIUS, posX + dx * steps));
            posY = Math.max(RADIUS, Math.min(314 - RADIUS, posY + dy * steps));
        }
        if (elapsed >= limit) {
            // over makes isActive false, so this block runs only once per session.
            over = true;
            GameScreen.vibrate(300);
            GameScreen.unloadGame();
            GameScreen.forwardToUi(elapsed / 1000, limit / 1000, mode);
        }
    }

    public static void render(j dst) {
        Graphics g = dst.getTarget();
        dst.fill(null, 0xFFC8884A);
        g.setColor(0xFFFFFF);
        g.drawRect(4, 24, 231, 266);
        g.drawLine(4, 157, 235, 157);
        g.drawArc(100, 137, 40, 40, 0, 360);
        g.setColor(0xC01818);
        g.fillArc(posX - RADIUS, posY - RADIUS, 2 * RADIUS, 2 * RADIUS, 0, 360);
        int left = Math.max(0, limit - elapsed);
        // The width is the share of time left, computed in long so the product cannot overflow;
        // 30000 of 120000 ms left gives 60 pixels.
        bar.set(0, 0, (int)(240L * left / limit), 12);
        GameScreen.renderUi(dst, bar);
        GameScreen.loadResourceInto(9, label);
        // Seconds are rounded up, so 1 ms left shows 1 and the label reads 0 only when time is
        // out.
        label.text += " " + (left + 999) / 1000;
        g.setColor(0x000000);
        ResourceManager.draw(label, 120, 13, Graphics.TOP | Graphics.HCENTER);
        if (paused) {
            for (int i = 0; i < 3; ++i) {
                // The three pause texts, ids 10 to 12, stand 22 pixels apart.
                ResourceManager.draw(GameScreen.loadResourceInto(10 + i, label), 120, 60 + 22 * i, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    public static void pause() {
        paused = true;
        resumed = false;
    }

    /**
     * The session stays paused until FIRE.
     */
    public static void resume() {
        resumed = true;
    }

    public static boolean isActive() {
        return started && !paused && !over;
    }

    public static boolean isOverlayVisible() {
        return paused;
    }

    public static boolean canSave() {
        return saving && started && !over;
    }

    public static void save(DataOutputStream out) throws IOException {
        // Three fixed header ints come first; load reads them back together with the position and
        // mode through n.readHeader, so the order here must match load.
        out.writeInt(2005406260);
        out.writeInt(536870915);
        out.writeInt(1);
        out.writeInt(posX);
        out.writeInt(posY);
        out.writeInt(mode);
        out.writeInt(elapsed);
        out.writeInt(limit);
    }

    public static void load(DataInputStream in, int now) throws IOException {
        int[] header = n.readHeader(in);
        setup(header[3], header[4], header[5]);
        elapsed = in.readInt();
        limit = in.readInt();
        start(header[5], now);
    }

    /**
     * While paused, FIRE plays on (and stops the music) and the right soft key exits; otherwise
     * the left soft key pauses and other keys are held.
     */
    public static void onKeyPressed(int high, int low, boolean repeat) {
        if (paused) {
            if (low == Canvas.FIRE) {
                paused = false;
                GameScreen.stopMusic();
            } else if (low == v.SOFT_RIGHT) {
                screen.exitApp();
            }
        } else if (low == v.SOFT_LEFT) {
            pause();
        } else {
            // low is a game action, and its bit is tested against LEFTS, RIGHTS, UPS and DOWNS in
            // update.
            held |= 1 << low;
        }
    }

    /**
     * A release of 0 lets go of every key.
     */
    public static void onKeyReleased(int high, int low, boolean repeat) {
        held = high == 0 ? 0 : held & ~(1 << low);
    }
}
