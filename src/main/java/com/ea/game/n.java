/*
 * Builds the thirty slot labels lazily on the first getSlot and keeps them until clearCache. Each
 * slot's save is record 1 of the store named by recordName, and hasSave only checks that this
 * record can be read.
 */
package com.ea.game;

import java.io.DataInputStream;
import java.io.IOException;

import unnamed.Resource;

/**
 * The save store: thirty slots, each a record store of its own. An instance is one slot, with its
 * name and its state.
 */
public final class n {
    private static n[] slots;
    private static GameScreen screen;
    public Resource primary;
    public Resource secondary;

    public void attach(GameScreen aScreen) {
        screen = aScreen;
    }

    public static String recordName(int slot) {
        return "save" + slot;
    }

    public static boolean hasSave(int slot) {
        // readRecord gives null on any failure, so a missing store counts as no save.
        return v.readRecord(recordName(slot), 1) != null;
    }

    public static int[] readHeader(DataInputStream in) throws IOException {
        int[] header = new int[6];
        for (int i = 0; i < 6; ++i) {
            header[i] = in.readInt();
        }
        return header;
    }

    public static n getSlot(int slot) {
        if (slots == null) {
            reloadData();
        }
        // Only slots 0 to 29 exist.
        return slots[slot];
    }

    public static void reloadData() {
        n[] all = new n[30];
        for (int i = 0; i < 30; ++i) {
            all[i] = new n();
            all[i].primary = GameScreen.loadResource(6);
            all[i].primary.text += " " + (i + 1);
            all[i].secondary = GameScreen.loadResource(hasSave(i) ? 8 : 7);
        }
        // The array is filled locally first, so slots is either null or complete.
        slots = all;
    }

    public static void clearCache() {
        slots = null;
    }

    /**
     * Deletes the active slot's save.
     */
    public static void resetState() {
        // The whole store is deleted, not just record 1.
        v.deleteRecord(recordName(GameScreen.getActiveSlot()));
    }
}
