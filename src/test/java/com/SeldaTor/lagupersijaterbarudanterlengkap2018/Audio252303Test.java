/*
 * Checks that screen 303 makes the current-time view blink while playback is paused and keeps it
 * steady while playing. Opening the screen starts playback. Pausing hides the view after 600 ms
 * and shows it again 500 ms later. After play resumes, the view stays visible at two 400 ms
 * checks.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screen 303's slips that the screen test does not reach. */
@RunWith(RobolectricTestRunner.class)
public class Audio252303Test {
    private final Host host = new Host();

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void blinksTheTimeOnlyWhilePaused() {
        MainActivity launcher = host.launch();
        Activity screen = host.open(launcher, launcher.getString(R.string.Audio252303_activity_title));
        // The checks below assume the screen started playing on opening; pause and play are then
        // real changes of state.
        assertEquals(AudioService.PlaybackState.Playing, host.audioService.getState());
        View time = screen.findViewById(R.id.time_current);

        screen.findViewById(R.id.pause).performClick();
        host.settle();
        // 600 ms after the pause the view must be hidden, and after 1100 ms in total it is shown
        // again.
        host.idleFor(600);
        assertEquals(View.INVISIBLE, time.getVisibility());
        host.idleFor(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        screen.findViewById(R.id.play).performClick();
        host.settle();
        // Two checks 400 ms apart, 800 ms in total, would catch a blink that had gone on after
        // play.
        for (int tick = 0; tick < 2; tick++) {
            host.idleFor(400);
            assertEquals(View.VISIBLE, time.getVisibility());
        }
    }
}
