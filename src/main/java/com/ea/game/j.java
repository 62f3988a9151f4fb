/*
 * Wraps the Graphics a frame is drawn with, along with the game area size used for clipping and
 * for filling the whole area.
 */
package com.ea.game;

import javax.microedition.lcdui.Graphics;

/**
 * The frame target: a Graphics with the size of the game area.
 */
public final class j {
    private Graphics target;
    private int width;
    private int height;

    public j(Graphics g, int width, int height) {
        reset(g, width, height);
    }

    public void reset(Graphics g, int width, int height) {
        target = g;
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setClip(int x, int y, int w, int h) {
        target.setClip(x, y, w, h);
    }

    public void begin() {
        // Narrows the current clip to the game area; it can only shrink the clip already set,
        // never widen it.
        target.clipRect(0, 0, width, height);
    }

    public Graphics getTarget() {
        return target;
    }

    /**
     * A null rectangle fills the whole area.
     */
    public void fill(t r, int argb) {
        // MIDP's setColor ignores the top byte, so 0xFFC8884A paints as 0xC8884A.
        target.setColor(argb);
        if (r == null) {
            target.fillRect(0, 0, width, height);
        } else {
            target.fillRect(r.x, r.y, r.width, r.height);
        }
    }
}
