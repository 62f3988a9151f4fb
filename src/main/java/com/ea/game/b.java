/*
 * Draws a horizontal bar from up to three images loaded by id through v's cache, inside a given
 * rectangle. The middle layer is drawn first, then the caps at the left and right edges, so the
 * caps cover the middle's ends. setLayers or setLayerPair must be called before draw.
 */
package com.ea.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bar skin of image layers: a cap at each end and, between them, a middle layer that is tiled
 * or drawn once in the centre.
 */
public final class b {
    private int left;
    /**
     * -1 means no middle layer, and setLayerPair always stores it.
     */
    private int middle = -1;
    private int right;
    private boolean tiled;

    public b(int stage) {
    }

    public void setLayers(int left, int middle, int right, boolean tiled) {
        this.left = left;
        this.middle = middle;
        this.right = right;
        this.tiled = tiled;
    }

    public void setLayerPair(int left, int right, boolean tiled) {
        setLayers(left, -1, right, tiled);
    }

    /**
     * A layer whose image cannot be loaded is left out.
     */
    public void draw(j dst, t r) {
        Graphics g = dst.getTarget();
        try {
            Image leftImage = v.loadImage(left, true);
            Image rightImage = v.loadImage(right, true);
            if (middle != -1) {
                Image middleImage = v.loadImage(middle, true);
                if (tiled) {
                    // The clip is saved here so it can be put back once tiling is done.
                    int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
                    int end = r.x + r.width - rightImage.getWidth();
                    // Clipping stops the last tile from running past the right cap's left edge:
                    // with x 10, width 100 and a 12-pixel right cap, nothing is drawn from x 98
                    // on.
                    g.clipRect(r.x, r.y, r.width - rightImage.getWidth(), r.height);
                    for (int x = r.x + leftImage.getWidth(); x < end; x += middleImage.getWidth()) {
                        g.drawImage(middleImage, x, r.y, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setClip(clipX, clipY, clipW, clipH);
                } else {
                    g.drawImage(middleImage, r.x + r.width / 2, r.y, Graphics.TOP | Graphics.HCENTER);
                }
            }
            g.drawImage(leftImage, r.x, r.y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(rightImage, r.x + r.width, r.y, Graphics.TOP | Graphics.RIGHT);
        } catch (IOException ex) {}
    }
}
