package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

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

    private static String text(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aFailedStreamLookupIsNotRepeatedAndFileTagsNameTheTrack() throws Exception {
        MainActivity launcher = host.launch();
        Audio252300 screen = (Audio252300) host.open(launcher, launcher.getString(R.string.Audio252300_activity_title));

        AtomicInteger lookups = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            lookups.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        AudioItem stream = new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3", "Radio", "", AudioItem.TrackType.STREAM);
        for (int i = 0; i < 2; i++) {
            screen.pendingItem = stream;
            screen.showDialog(3);
            host.settle();
            assertEquals("Radio", text(R.id.title_text));
        }
        assertEquals(1, lookups.get());
        // Robolectric prepares a managed dialog only when it creates it.
        screen.removeDialog(2);

        // The first asset's tags; an asset is known by its place in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor asset = screen.getAssets().openFd("Audio252300/playlist_732749_417767_252300/track1.mp3");
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Persija Band");
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        for (MenuItem item : ScreenTest.contextMenu(recycler, 0)) {
            if (item.getGroupId() == 6) screen.onContextItemSelected(item);
        }
        host.settle();
        assertEquals("Tagged", text(R.id.title_text));
        assertEquals("Persija Band", text(R.id.artist_text));
    }
}
