/*
 * Round-trips a playlist through Playlist.PlaylistLoader: it builds one with PlaylistExpander,
 * saves it to a JSON file in the app's files directory, loads it back and compares tracks, order,
 * folder, modes, description and current index. A second test loads a file that was never written
 * and expects FileNotFoundException.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedPlaylistLoadsBack() throws Exception {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("Audio252263/playlist_732749_417767_252263", "owner");
        expander.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        expander.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        expander.description = "About";
        // The four arrays are parallel, so index i of each gives the file, title, description and
        // type of track i.
        Playlist saved = expander.expand(new String[] {"track1.mp3", "http://127.0.0.1/b.mp3", "http://127.0.0.1/live"},
                new String[] {"One", "Two", "Three"}, new String[] {"d1", "d2", "d3"}, new String[] {"ASSET", "FILE", "STREAM"}).build();
        // Index 2 is the third track, "Three", the STREAM one checked as live below.
        saved.setCurrentIndex(2);
        // Taken before saving, so timestamp >= before shows the saved file records the time of the
        // save.
        long before = System.currentTimeMillis();
        new Playlist.PlaylistLoader(saved).save(context, "Audio252263_playlist.json");

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(context, "Audio252263_playlist.json");
        assertTrue(loader.timestamp >= before);
        Playlist loaded = loader.getPlaylist(context);
        assertTrue(loaded.isSamePlaylist(saved));
        assertTrue(loaded.hasSameOrder(saved));
        assertEquals(saved.folder, loaded.folder);
        assertEquals(2, loaded.getCurrentIndex());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, loaded.shuffleMode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertEquals("About", loaded.description);
        AudioItem live = loaded.getCurrentItem();
        assertEquals("Three", live.title);
        assertTrue(live.type.isLiveStream());
        // Item 1 is the FILE type with an http URL, expected to be cacheable.
        assertTrue(loaded.getItem(1).isCacheable());
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileIsNotFound() throws Exception {
        // Nothing is saved in this test, so the load has no file to read.
        new Playlist.PlaylistLoader().load(context, "Audio252263_playlist.json");
    }
}
