/*
 * A mutable rectangle, reused by callers that set it again for each draw.
 */
package com.ea.game;

/**
 * A rectangle.
 */
public final class t {
    public int x;
    public int y;
    public int width;
    public int height;

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
