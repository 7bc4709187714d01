package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

/**
 * The screens whose autoplay guard asked the service under another name (isPreparing in 281 and 302, isActive in 294, 296,
 * 303 and 310, now isStopped): opened fresh on a stopped service, each plays its first track.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AutoplayTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {{"Audio252281"}, {"Audio252294"}, {"Audio252296"}, {"Audio252302"}, {"Audio252303"}, {"Audio252310"}});
    }

    private final String screen;
    private final Host host = new Host();

    public AutoplayTest(String screen) {
        this.screen = screen;
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void aFreshLaunchOnAStoppedServicePlaysTheFirstTrack() {
        MainActivity launcher = host.launch();
        int title = launcher.getResources().getIdentifier(screen + "_activity_title", "string", launcher.getPackageName());
        host.open(launcher, launcher.getString(title));
        assertEquals(AudioService.PlaybackState.Playing, host.audioService.getState());
        assertEquals("Track 1", host.audioService.getCurrentItem().title);
    }
}
