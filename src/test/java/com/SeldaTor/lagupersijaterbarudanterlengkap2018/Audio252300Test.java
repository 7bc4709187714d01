/*
 * Covers the track-info dialog on screen 300 for both streams and local files. In the first test a
 * local server answers every /7.html request with status 500 and counts the requests. The same
 * stream is shown twice, and the dialog must show only the item's title while the server is hit
 * just once. The second test hands tag values to a shared helper and checks that the dialog shows
 * them.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** Screen 300: its own stream and file callbacks, joined to the tasks. */
@RunWith(RobolectricTestRunner.class)
public class Audio252300Test {
    private final Host host = new Host();
    private HttpServer server;

    @After
    public void close() throws Exception {
        host.close();
        if (server != null) server.stop(0);
    }

    @Test
    public void aFailedStreamLookupIsNotRepeated() throws Exception {
        MainActivity launcher = host.launch();
        Audio252300 screen = (Audio252300) host.open(launcher, launcher.getString(R.string.Audio252300_activity_title));
        // Counts requests to the status page; it is atomic because the server's handler runs on
        // its own thread.
        AtomicInteger lookups = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            lookups.incrementAndGet();
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        AudioItem stream = new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3", "Radio", "", AudioItem.TrackType.STREAM);
        // Each round sets the pending item again before showing dialog 3, so both shows ask about
        // the same stream URL.
        for (int i = 0; i < 2; i++) {
            screen.pendingItem = stream;
            screen.showDialog(3);
            host.settle();
        }
        assertEquals("Radio", Audio252276Test.text(ShadowDialog.getLatestDialog(), R.id.title_text));
        // One request across two shows means the second show did not query the server again.
        assertEquals(1, lookups.get());
    }

    @Test
    public void trackInfoTakesTheTitleFromTheFileTags() throws Exception {
        // The helper receives key and value pairs, here a title and an artist, for the track the
        // dialog describes.
        Dialog dialog = Audio252276Test.trackInfo(host, "Audio252300",
                MediaMetadataRetriever.METADATA_KEY_TITLE, "The Anthem",
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        assertEquals("The Anthem", Audio252276Test.text(dialog, R.id.title_text));
        assertEquals("The Band", Audio252276Test.text(dialog, R.id.artist_text));
    }
}
