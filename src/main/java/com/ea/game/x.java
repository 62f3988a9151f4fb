/*
 * Keeps the menu's state statically. activate builds the item list, the key handlers move the
 * selection or record a choice, update carries the choice out on the next tick, and render and
 * paintOverlay draw the list and the soft key labels. The list is rebuilt whenever the slot, the
 * sound setting or the state changes, so it always shows whether the active slot has a save.
 * RESULT shows only a time-up item plus the seconds played, and choosing that item goes back to
 * MAIN.
 */
package com.ea.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Resource;
import unnamed.ResourceManager;

/**
 * The menu: the main menu and the result of a session. Its items are text ids that
 * GameScreen.findResource resolves; a slot item is 9000 + slot.
 */
public final class x {
    private static final int MAIN = 0;
    private static final int RESULT = 2;
    private static final int NEW_GAME = 0;
    private static final int CONTINUE = 1;
    private static final int SOUND_ON = 2;
    private static final int SOUND_OFF = 3;
    private static final int EXIT = 4;
    private static final int SELECT = 5;
    private static final int TIME_UP = 13;
    private static final int PLAYED = 14;
    public static int[] current;
    private static GameScreen screen;
    private static int state;
    private static boolean active;
    private static int selection;
    /**
     * -1 means no choice is waiting; isBusy reports a pending one.
     */
    private static int chosen = -1;
    private static int played;
    private static int limit;
    private static t row = new t();
    private static Resource label = new Resource();

    public static void init(GameScreen aScreen) {
        screen = aScreen;
    }

    public static void setMode(int mode) {
        state = mode;
    }

    public static int getState() {
        return state;
    }

    /**
     * Entering the menu arms the idle music and leaving it stops the music.
     */
    public static void activate(boolean on) {
        active = on;
        chosen = -1;
        if (on) {
            selection = 0;
            // Dropping n's cache makes the slot labels reread whether each slot has a save.
            n.clearCache();
            build();
            GameScreen.armIdleCheck();
        } else {
            current = null;
            GameScreen.stopMusic();
        }
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isBusy() {
        return chosen != -1;
    }

    private static void build() {
        int slot = 9000 + GameScreen.getActiveSlot();
        // The sound item shows the current setting: SOUND_ON while setting 6 is non-zero.
        int sound = GameScreen.getSetting(6) != 0 ? SOUND_ON : SOUND_OFF;
        if (state == RESULT) {
            current = new int[] {TIME_UP};
        } else if (n.hasSave(GameScreen.getActiveSlot())) {
            current = new int[] {NEW_GAME, CONTINUE, slot, sound, EXIT};
        } else {
            current = new int[] {NEW_GAME, slot, sound, EXIT};
        }
        // Keeps the selection inside a list that got shorter, for example from index 4 of five
        // items to 0 in the one-item result list.
        selection = Math.min(selection, current.length - 1);
    }

    /**
     * UP and DOWN move the selection; LEFT and RIGHT on the slot item change the active slot.
     */
    public static boolean handleKeyPress(int rawKey) {
        if (state != MAIN) {
            return false;
        }
        int action = v.mapKey(rawKey) & 0xFFFF;
        if (action == Canvas.UP || action == Canvas.DOWN) {
            // Adding length - 1 steps back one with wraparound, so UP at 0 in a four-item list
            // gives 3.
            selection = (selection + (action == Canvas.UP ? current.length - 1 : 1)) % current.length;
            return true;
        }
        if ((action == Canvas.LEFT || action == Canvas.RIGHT) && current[selection] >= 9000) {
            // Adding 29 modulo 30 steps back one slot, so LEFT at slot 0 gives 29.
            GameScreen.setActiveSlot((GameScreen.getActiveSlot() + (action == Canvas.LEFT ? 29 : 1)) % 30);
            build();
            // The slot item stays selected: third from the end, with or without Continue.
            selection = current.length - 3;
            return true;
        }
        return false;
    }

    /**
     * FIRE or the left soft key chooses the selected item, the right soft key Exit; update
     * carries the choice out.
     */
    public static void handleKeyRelease(int low) {
        if (low == Canvas.FIRE || low == v.SOFT_LEFT) {
            // In RESULT this picks TIME_UP, the only item.
            chosen = current[selection];
        } else if (low == v.SOFT_RIGHT && state == MAIN) {
            chosen = EXIT;
        }
    }

    public static void update(int now) {
        int item = chosen;
        // chosen is cleared first so each choice runs once; -1 matches no case.
        chosen = -1;
        switch (item) {
            case NEW_GAME:
                // 120, 157 is the centre of the circle that e.render draws.
                GameScreen.startGame(120, 157, 0, true, -1);
                screen.loadGameState();
                activate(false);
                break;
            case CONTINUE:
                if (GameScreen.loadGame()) {
                    screen.loadGameState();
                    activate(false);
                }
                break;
            case SOUND_ON:
            case SOUND_OFF:
                // Choosing the item toggles the setting: the ON item stores 0 and the OFF item
                // stores 1. After turning sound off, the music stops; after turning it on, the
                // idle music is armed again.
                GameScreen.setSetting(6, item == SOUND_OFF ? 1 : 0);
                GameScreen.saveSettings();
                if (item == SOUND_OFF) {
                    GameScreen.armIdleCheck();
                } else {
                    GameScreen.stopMusic();
                }
                // The list is rebuilt so the sound item shows the new setting.
                build();
                break;
            case EXIT:
                screen.exitApp();
                break;
            case TIME_UP:
                state = MAIN;
                build();
                break;
        }
    }

    public static void render(j dst) {
        Graphics g = dst.getTarget();
        dst.fill(null, 0xFF102040);
        for (int i = 0; i < current.length; ++i) {
            // Rows stand 36 pixels apart from y 80; the highlight bar is drawn first so the text
            // lies on top of it.
            int y = 80 + 36 * i;
            if (i == selection && state == MAIN) {
                row.set(30, y + 2, 180, 12);
                renderBar(dst, row);
            }
            g.setColor(0xFFFFFF);
            if (current[i] >= 9000) {
                // A slot item has two texts: its id right-aligned ending at 116, and id + 100
                // left-aligned from 124.
                ResourceManager.draw(GameScreen.findResource(current[i]), 116, y, Graphics.TOP | Graphics.RIGHT);
                ResourceManager.draw(GameScreen.findResource(current[i] + 100), 124, y, Graphics.TOP | Graphics.LEFT);
            } else {
                ResourceManager.draw(GameScreen.findResource(current[i]), 120, y, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (state == RESULT) {
            GameScreen.loadResourceInto(PLAYED, label);
            label.text += " " + played + " / " + limit + " s";
            ResourceManager.draw(label, 120, 130, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * The soft key labels, drawn on the touch pad.
     */
    public static void paintOverlay(Graphics g) {
        if (active) {
            ResourceManager.setTarget(g);
            g.setColor(0xFFFFFF);
            // The right label shows only in MAIN, matching handleKeyRelease, which maps the right
            // soft key to Exit only there.
            ResourceManager.draw(GameScreen.findResource(SELECT), 2, 318, Graphics.TOP | Graphics.LEFT);
            if (state == MAIN) {
                ResourceManager.draw(GameScreen.findResource(EXIT), 238, 318, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    public static void renderBar(j dst, t r) {
        // Passes the menu state to GameScreen.getStage and draws the returned skin into r.
        GameScreen.getStage(state).draw(dst, r);
    }

    /**
     * Shows the outcome of a session: seconds played and the limit in seconds.
     */
    public static void onResult(int seconds, int limitSeconds, int mode) {
        played = seconds;
        limit = limitSeconds;
        state = RESULT;
        // Activating resets the selection and builds the one-item result list.
        activate(true);
    }
}
