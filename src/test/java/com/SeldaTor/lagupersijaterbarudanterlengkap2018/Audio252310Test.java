/*
 * Tests screen 310: the time view blinks only while paused, and the track-info dialog reads stream
 * and file details. @Before opens the screen and lays out its list, so every test starts from list
 * rows. trackInfoTitle() drives the context menu's group-6 entry and returns the dialog's title.
 * The info test first turns row 0 into a stream served by a local status page, then row 1 into a
 * file at a path with no file. It removes managed dialog 2 between the two, so the second dialog
 * is built again.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Screen 310's own ways: it blinks the time while paused, and reads stream and file info. */
@RunWith(RobolectricTestRunner.class)
public class Audio252310Test {
    private final Host host = new Host();
    private Activity screen;
    private RecyclerView recycler;

    @Before
    public void openScreen() {
        MainActivity launcher = host.launch();
        screen = host.open(launcher, launcher.getString(R.string.Audio252310_activity_title));
        recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        // The layout gives the RecyclerView child views, which ScreenTest.contextMenu needs for a
        // given position.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    /**
     * Selects every group-6 item of the row's context menu, settles, and requires the latest
     * dialog to be showing before it reads R.id.title_text.
     */
    private String trackInfoTitle(int position) {
        for (MenuItem item : ScreenTest.contextMenu(recycler, position)) {
            if (item.getGroupId() == 6) screen.onContextItemSelected(item);
        }
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void blinksTheTimeOnlyWhilePaused() {
        assertEquals(AudioService.PlaybackState.Playing, host.audioService.getState());

        View time = screen.findViewById(R.id.time_current);
        screen.findViewById(R.id.pause).performClick();
        host.settle();
        // 500 ms after the pause the view is hidden; 600 ms after play it must be visible again.
        host.idleFor(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        screen.findViewById(R.id.play).performClick();
        host.settle();
        host.idleFor(600);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void streamAndFileTracksShowTheirInfo() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // The page's last comma-separated field is the song title the dialog is expected to
            // show.
            byte[] body = "<html><body>3,1,9,100,2,128,Persija Live</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            // The adapter's items are changed in place, so the next context menu acts on a stream
            // on the local server.
            AudioItem stream = ((PlaylistAdapter) recycler.getAdapter()).getItem(0);
            stream.type = AudioItem.TrackType.STREAM;
            stream.uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
            String nl = System.getProperty("line.separator");
            // Expected: the item's title "Track 1", an empty line, then "Persija Live", joined
            // with the platform line separator.
            assertEquals("Track 1" + nl + nl + "Persija Live", trackInfoTitle(0));
        } finally {
            server.stop(0);
        }

        // Row 1 becomes a file item whose path holds no file, so the dialog has no tags to read.
        AudioItem file = ((PlaylistAdapter) recycler.getAdapter()).getItem(1);
        file.type = AudioItem.TrackType.FILE;
        file.uri = "/sdcard/Music/none.mp3";
        // Robolectric prepares a managed dialog only when it creates it (a device prepares it on every show).
        screen.removeDialog(2);
        // With nothing to read from the file, the title shown is the item's own title.
        assertEquals("Track 2", trackInfoTitle(1));
    }
}
