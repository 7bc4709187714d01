/*
 * Tests the two tag-reading tasks. `FileMetadataTask` takes a path or URL string, and
 * `AssetMetadataTask` takes an `AssetFileDescriptor`; both report a `TrackInfo` through
 * `TrackInfoCallback`. Tags are registered beforehand with Robolectric's
 * `ShadowMediaMetadataRetriever`, keyed by data source, so each test controls what a read returns
 * or throws. `read` runs one task, delivers its callback and checks that the callback came exactly
 * once.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TagReaderTasksTest {

    /**
     * Set by the callback: `result` holds the last `TrackInfo` delivered, possibly null, and
     * `calls` counts deliveries since the last reset.
     */
    private TrackInfo result;
    private int calls;

    private AssetFileDescriptor openTrack() throws Exception {
        // `openFd` only works for assets stored uncompressed in the package; a compressed asset
        // makes it throw.
        return RuntimeEnvironment.getApplication().getAssets().openFd("Audio252263/playlist_732749_417767_252263/track1.mp3");
    }

    private static DataSource source(AssetFileDescriptor asset) {
        // The shadow matches registered tags by data source. The key is built from the same
        // descriptor's file descriptor, start offset and length so it matches what the task reads.
        return DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
    }

    private final TrackInfoCallback callback = new TrackInfoCallback() {
        @Override
        public void onTrackInfo(TrackInfo info) {
            result = info;
            calls++;
        }
    };

    private TrackInfo read(Object source) throws Exception {
        // `calls` is reset before each read, so the check that it equals 1 covers only this task.
        // Exactly one callback must arrive even when the result is null.
        calls = 0;
        if (source instanceof String) {
            new FileMetadataTask(callback).execute((String) source).get(10, TimeUnit.SECONDS);
        } else {
            new AssetMetadataTask(callback).execute((AssetFileDescriptor) source).get(10, TimeUnit.SECONDS);
        }
        // The callback runs on the main looper, so it is idled after the background `get` returns.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls);
        return result;
    }

    @Test
    public void readsTheTagsOfAnAsset() throws Exception {
        AssetFileDescriptor asset = openTrack();
        ShadowMediaMetadataRetriever.addMetadata(source(asset), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(source(asset), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source(asset), MediaMetadataRetriever.METADATA_KEY_YEAR, "2018");
        TrackInfo info = read(asset);
        assertEquals("Band", info.artist);
        assertEquals("Album", info.album);
        assertEquals("2018", info.year);
    }

    @Test
    public void readsTheTagsOfAFileOrUrl() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/Music/song.mp3", MediaMetadataRetriever.METADATA_KEY_GENRE, "Pop");
        ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:1/song.mp3", MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        assertEquals("Pop", read("/sdcard/Music/song.mp3").genre);
        assertEquals("Song", read("http://127.0.0.1:1/song.mp3").title);
    }

    @Test
    public void unreadableOrUntaggedAssetGivesNull() throws Exception {
        AssetFileDescriptor asset = openTrack();
        // Registering an exception for this source makes reading it fail, and the task must then
        // report null.
        ShadowMediaMetadataRetriever.addException(source(asset), new IllegalArgumentException("unreadable"));
        assertNull(read(asset));
        // A freshly opened descriptor has no tags registered for its source, and that also gives
        // null rather than an empty `TrackInfo`.
        assertNull(read(openTrack()));
    }
}
