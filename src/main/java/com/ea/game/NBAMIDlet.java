/*
 * Creates the game screen on the first start, shows it and initializes it. Later starts, after a
 * pause, only ask the screen to show again, and pause and destroy are passed on to it.
 */
package com.ea.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: makes the game canvas on the first startApp and hands the lifecycle on to it.
 */
public final class NBAMIDlet extends MIDlet {
    public String exitReason;
    private GameScreen screen;

    protected void startApp() {
        if (screen == null) {
            Display display = Display.getDisplay(this);
            screen = new GameScreen(this, display);
            display.setCurrent(screen);
            screen.initialize();
        } else {
            GameScreen.requestShow();
        }
    }

    protected void pauseApp() {
        GameScreen.requestHide();
    }

    protected void destroyApp(boolean unconditional) {
        screen.shutdown();
    }

    /**
     * A code other than 0 prints the exit reason.
     */
    public void quit(int code) {
        if (code != 0) {
            System.out.println(exitReason);
        }
        // destroyApp shuts the screen down before notifyDestroyed tells the platform the MIDlet
        // has ended.
        destroyApp(true);
        notifyDestroyed();
    }
}
