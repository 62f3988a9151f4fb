/*
 * Checks that idle-menu music starts only after a delay once GameScreen.armIdleCheck runs, then
 * keeps looping until GameScreen.stopMusic or hideNotify ends it, and that time spent hidden does
 * not move v.getTime forward. Both tests share the one MIDlet started in startPhone, so the first
 * test shows the screen again at its end to leave it shown for whichever test runs next.
 */
package com.ea.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MusicTest extends Phone {
    @BeforeClass
    public static void startPhone() {
        start();
    }

    @Test
    public void idleMenuPlaysLoopingMusicAfterHalfASecond() {
        waitFor(() -> v.isSoundPlaying(0));
        // A one-element array lets the lambda that runs on the display thread hand the arm time
        // back to the test thread.
        int[] armed = new int[1];
        ui(() -> {
            GameScreen.stopMusic();
            GameScreen.armIdleCheck();
            armed[0] = v.getTime();
        });
        // Still silent 300 v.getTime units after arming, and when sound does start at least 500
        // have passed; both checks compare v.getTime differences, not wall-clock time.
        waitFor(() -> v.getTime() - armed[0] >= 300);
        assertFalse(check(() -> v.isSoundPlaying(0)));
        waitFor(() -> v.isSoundPlaying(0));
        assertTrue(check(() -> v.getTime() - armed[0] >= 500));
        // Still playing 1.5 s after it began, so the music loops rather than playing once.
        sleep(1500);
        assertTrue(check(() -> v.isSoundPlaying(0)));
        ui(GameScreen::stopMusic);
        assertFalse(check(() -> v.isSoundPlaying(0)));
        // With no new armIdleCheck, stopped music stays off even after a wait past the 500 delay.
        sleep(800);
        assertFalse(check(() -> v.isSoundPlaying(0)));
        ui(GameScreen::armIdleCheck);
        waitFor(() -> v.isSoundPlaying(0));
        ui(() -> GameScreen.instance.hideNotify());
        assertFalse(check(() -> v.isSoundPlaying(0)));
        // Shows the screen again so the shared MIDlet is not left hidden for the other test.
        ui(() -> GameScreen.instance.showNotify());
    }

    @Test
    public void timeWhileHiddenIsNotCounted() {
        int[] before = new int[1];
        int[] after = new int[1];
        ui(() -> GameScreen.instance.hideNotify());
        ui(() -> before[0] = v.getTime());
        sleep(600);
        ui(() -> GameScreen.instance.showNotify());
        ui(() -> after[0] = v.getTime());
        // The screen was hidden for 600 ms of wall-clock time, yet v.getTime moved by under 300,
        // so the hidden span was left out.
        assertTrue(after[0] - before[0] < 300);
    }
}
