/*
 * One volatile flag, set by v around record writes and deletes and read through isLocked.
 */
package com.ea.game;

/**
 * The record-store lock: v holds it while it writes or deletes a record.
 */
public final class d {
    static volatile boolean locked;

    public static boolean isLocked() {
        return locked;
    }
}
