/*
 * Reuses Audio252276Test's helper on screen Audio252277, with title, year and genre tags. The
 * dialog is expected to show both titles, the year and the item's description; the genre tag is
 * given but not asserted.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screen 277's track info: its tag piece shows the year tag (not the genre) and the item's description. */
@RunWith(RobolectricTestRunner.class)
public class Audio252277Test {
    private final Host host = new Host();

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void trackInfoShowsTheYearTagAndTheTrackDescription() throws Exception {
        Dialog dialog = Audio252276Test.trackInfo(host, "Audio252277",
                MediaMetadataRetriever.METADATA_KEY_TITLE, "The Anthem",
                MediaMetadataRetriever.METADATA_KEY_YEAR, "2018",
                MediaMetadataRetriever.METADATA_KEY_GENRE, "Pop");
        // The separator is the JVM's own, so the expected text matches on any platform.
        String nl = System.getProperty("line.separator");
        // Two separators leave an empty line between the item's title and the tag's title.
        assertEquals("Track 1" + nl + nl + "The Anthem", Audio252276Test.text(dialog, R.id.title_text));
        assertEquals("2018", Audio252276Test.text(dialog, R.id.year_text));
        assertEquals("First track", Audio252276Test.text(dialog, R.id.description_text));
    }
}
