package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;

/** Screen 308's stream callback, which the screen test (asset tracks) does not reach. */
@RunWith(RobolectricTestRunner.class)
public class Audio252308Test {
    private final Host host = new Host();

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void aStreamWithoutStatusPageIsRememberedAndShownWithItsTitle() throws Exception {
        // A server with no 7.html: the stream's status cannot be read.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
            MainActivity launcher = host.launch();
            Audio252308 screen = (Audio252308) host.open(launcher, launcher.getString(R.string.Audio252308_activity_title));
            // What the track-info entry of the context menu does for a stream in the list.
            screen.trackInfoItem = new AudioItem(url, "Radio", "Live", AudioItem.TrackType.STREAM);
            screen.showDialog(3);
            host.settle();

            assertEquals(url, screen.lastBadHtml);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Radio", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        } finally {
            server.stop(0);
        }
    }
}
