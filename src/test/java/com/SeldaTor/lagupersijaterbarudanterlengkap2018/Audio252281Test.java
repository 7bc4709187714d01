package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screen 281: a fresh launch starts its first track while the player is stopped. */
@RunWith(RobolectricTestRunner.class)
public class Audio252281Test {
    private final Host host = new Host();

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void aFreshLaunchPlaysTheFirstTrack() {
        MainActivity launcher = host.launch();
        host.open(launcher, launcher.getString(R.string.Audio252281_activity_title));
        assertEquals(AudioService.PlaybackState.Playing, host.audioService.getState());
        assertEquals("Track 1", host.audioService.getCurrentItem().title);
    }
}
