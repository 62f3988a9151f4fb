/*
 * Static helpers shared across the game, with no instances. Resources are read from /res by
 * numeric id and extension. Images may be kept in a cache whose estimated size is checked against
 * a heap budget. Game time advances only through updateTimer, and beginFrame paces the frames.
 * Four sound slots hold prefetched MIDI players, and mapKey turns key codes into action bits. Each
 * record read or write opens and closes its store. The budget and the reserve both start at 0, and
 * with a budget of 0 every cached load first empties the cache.
 */
package com.ea.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Platform services, all static: resources from /res, the image cache, random numbers, the game
 * clock and frame pacing, sound players, the touch pad keys and record stores.
 */
public final class v {
    /**
     * The actions of the soft keys -6 and -7, next to MIDP's game actions.
     */
    public static final int SOFT_LEFT = 13;
    public static final int SOFT_RIGHT = 14;
    private static final int FRAME_PERIOD = 40;
    /**
     * KEY_CODES and KEY_ACTIONS are parallel: entry i of one maps to entry i of the other.
     */
    private static final int[] KEY_CODES = {Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM5,
            Canvas.KEY_NUM7, Canvas.KEY_NUM9, -1, -2, -3, -4, -6, -7};
    private static final int[] KEY_ACTIONS = {Canvas.GAME_A, Canvas.GAME_B, Canvas.FIRE, Canvas.GAME_C,
            Canvas.GAME_D, Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, SOFT_LEFT, SOFT_RIGHT};
    private static Hashtable images = new Hashtable();
    private static int cachedBytes;
    private static int heapBudget;
    private static int heapReserve;
    private static Random random = new Random();
    private static long lastTick = -1;
    private static int time;
    private static boolean suspended;
    private static long lastFrame;
    private static Player[] players = new Player[4];
    private static boolean soundEnabled = true;

    public static void setHeapBudget(int bytes) {
        heapBudget = bytes;
    }

    public static void setHeapReserve(int bytes) {
        heapReserve = bytes;
    }

    private static InputStream open(String name) throws IOException {
        // When free memory falls below the reserve, a collection runs before the stream opens.
        if (Runtime.getRuntime().freeMemory() < heapReserve) {
            System.gc();
        }
        InputStream in = v.class.getResourceAsStream(name);
        if (in == null) {
            // A missing resource becomes an IOException carrying its name.
            throw new IOException(name);
        }
        return in;
    }

    public static byte[] loadData(int id) throws IOException {
        InputStream in = open("/res/" + id + ".dat");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            // The data is read in 1 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * A cached image stays until the cache would pass the heap budget, which empties it.
     */
    public static Image loadImage(int id, boolean cache) throws IOException {
        // The cache is checked even when cache is false, so an image cached earlier is returned
        // from it.
        Integer key = new Integer(id);
        Image image = (Image) images.get(key);
        if (image == null) {
            InputStream in = open("/res/" + id + ".png");
            try {
                image = Image.createImage(in);
            } finally {
                closeQuietly(in);
            }
            if (cache) {
                // The size is estimated at 4 bytes per pixel. With a budget of 100000 and 90000
                // used, a 50x50 image (10000) fits, but a 51x50 one (10200) empties the cache,
                // which then starts again at 10200.
                int size = image.getWidth() * image.getHeight() * 4;
                if (cachedBytes + size > heapBudget) {
                    prepareGameData();
                }
                images.put(key, image);
                cachedBytes += size;
            }
        }
        return image;
    }

    /**
     * A player that cannot be made turns sound off for good.
     */
    public static void loadSound(int resourceId, int index, int type) throws IOException {
        // The resource is opened before the slot's old player is closed, so a missing file leaves
        // that player in place.
        InputStream in = open("/res/" + resourceId + ".mid");
        closePlayer(index);
        try {
            Player player = Manager.createPlayer(in, "audio/midi");
            // realize and prefetch are done now so that playSound can start at once.
            player.realize();
            player.prefetch();
            players[index] = player;
        } catch (MediaException ex) {
            soundEnabled = false;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closePlayer(int index) {
        if (players[index] != null) {
            players[index].close();
            // Clearing the slot makes isSoundPlaying and playSound skip it.
            players[index] = null;
        }
    }

    public static void release() {
        for (int i = 0; i < players.length; ++i) {
            closePlayer(i);
        }
        // Also empties the image cache.
        prepareGameData();
    }

    public static void prepareGameData() {
        images.clear();
        cachedBytes = 0;
        System.gc();
    }

    public static void unloadGameData() {
        prepareGameData();
    }

    public static void setRandomSeed(int seed) {
        // A fixed seed repeats the same sequence from random.
        random = new Random(seed);
    }

    public static int random(int n) {
        // Returns 0 to n-1; n must be positive.
        return random.nextInt(n);
    }

    /**
     * Adds the real time since the last call to the game time, unless pause() came in between or
     * the clock is suspended.
     */
    public static void updateTimer() {
        long now = System.currentTimeMillis();
        if (lastTick != -1 && !suspended) {
            // time is an int count of milliseconds; the first call, and the first after pause(),
            // only records the moment.
            time += (int)(now - lastTick);
        }
        lastTick = now;
    }

    public static int getTime() {
        return time;
    }

    public static void pause() {
        lastTick = -1;
    }

    public static void setSuspended(boolean aSuspended) {
        suspended = aSuspended;
    }

    /**
     * Sleeps what is left of the frame period since the last frame began.
     */
    public static void beginFrame() {
        // FRAME_PERIOD is 40 ms, so there are at most 25 frames a second; if the last frame began
        // 15 ms ago, this sleeps 25 ms.
        long wait = lastFrame + FRAME_PERIOD - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException ex) {}
        }
        lastFrame = System.currentTimeMillis();
    }

    public static void playSound(int index, int loops) {
        Player player = players[index];
        // A player that has already started is left alone, so its loop count is not reset.
        if (player != null && player.getState() != Player.STARTED) {
            try {
                player.setLoopCount(loops);
                player.start();
            } catch (MediaException ex) {}
        }
    }

    public static void stopSound(int index) {
        if (isSoundPlaying(index)) {
            try {
                players[index].stop();
            } catch (MediaException ex) {}
        }
    }

    public static void stopAllSounds() {
        for (int i = 0; i < players.length; ++i) {
            stopSound(i);
        }
    }

    public static boolean isSoundPlaying(int index) {
        // Out-of-range indices report false rather than failing, which stopSound relies on.
        return index >= 0 && index < players.length && players[index] != null
                && players[index].getState() == Player.STARTED;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static boolean isSoundReady() {
        return !suspended;
    }

    /**
     * The action sits in the low 16 bits and the key's own bit in the high 16 bits; a key that is
     * not on the touch pad maps to 0.
     */
    public static int mapKey(int keyCode) {
        for (int i = 0; i < KEY_CODES.length; ++i) {
            if (KEY_CODES[i] == keyCode) {
                // KEY_NUM5 is entry 2, giving bit 18 above FIRE; -1 is entry 5, giving bit 21
                // above UP. x.handleKeyPress takes the action back out with & 0xFFFF.
                return 1 << (16 + i) | KEY_ACTIONS[i];
            }
        }
        return 0;
    }

    public static int writeRecord(String store, int recordId, byte[] data) {
        RecordStore records = null;
        d.locked = true;
        try {
            records = RecordStore.openRecordStore(store, true);
            // A fresh store's next ID is 1, so writing record 1 adds it; once the record exists,
            // it is overwritten. The method returns 1 on success and 0 on any failure.
            if (records.getNextRecordID() <= recordId) {
                records.addRecord(data, 0, data.length);
            } else {
                records.setRecord(recordId, data, 0, data.length);
            }
            return 1;
        } catch (Exception ex) {
            return 0;
        } finally {
            closeQuietly(records);
            // The lock is cleared in finally, so a failed write still releases it.
            d.locked = false;
        }
    }

    public static byte[] readRecord(String store, int recordId) {
        RecordStore records = null;
        try {
            records = RecordStore.openRecordStore(store, false);
            return records.getRecord(recordId);
        } catch (Exception ex) {
            return null;
        } finally {
            closeQuietly(records);
        }
    }

    public static void deleteRecord(String store) {
        d.locked = true;
        try {
            // Errors, such as a store that does not exist, are ignored.
            RecordStore.deleteRecordStore(store);
        } catch (Exception ex) {
        } finally {
            d.locked = false;
        }
    }

    /**
     * Closes a stream or a record store; null and errors are ignored.
     */
    public static void closeQuietly(Object closeable) {
        try {
            if (closeable instanceof InputStream) {
                ((InputStream) closeable).close();
            } else if (closeable instanceof OutputStream) {
                ((OutputStream) closeable).close();
            } else if (closeable instanceof RecordStore) {
                ((RecordStore) closeable).closeRecordStore();
            }
        } catch (Exception ex) {}
    }
}
