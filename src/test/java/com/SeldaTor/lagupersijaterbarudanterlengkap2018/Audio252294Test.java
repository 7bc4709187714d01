/*
 * Checks that the track-info dialog for a live stream shows the stream's current song title, which
 * the screen reads from a status page. A local HTTP server on a free port answers /7.html with a
 * comma-separated body. The test points the screen's track-info item at a stream URL on that
 * server, shows dialog 3 and reads the title text.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Screen 294: a live stream's info through its ShoutcastInfoListener. */
@RunWith(RobolectricTestRunner.class)
public class Audio252294Test {
    private final Host host = new Host();
    private HttpServer server;

    @After
    public void close() throws Exception {
        host.close();
        if (server != null) server.stop(0);
    }

    @Test
    public void showsAStreamsSongTitle() throws Exception {
        MainActivity launcher = host.launch();
        Audio252294 screen = (Audio252294) host.open(launcher, launcher.getString(R.string.Audio252294_activity_title));

        // Port 0 lets the system choose a free port; the test reads the real one back through
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /7.html is served, so the song title can reach the dialog only through a request to
        // that path on the stream's host and port.
        server.createContext("/7.html", exchange -> {
            byte[] body = "<body>12,1,40,500,9,128,Band - Song</body>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        // The item is set directly on the screen instead of going through the context menu, so
        // dialog 3 builds from this stream.
        screen.trackInfoItem = new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3", "Radio", "", AudioItem.TrackType.STREAM);
        screen.showDialog(3);
        host.settle();
        // The expected title joins the item's title, an empty line and the song title with the
        // platform line separator, for example "Radio", then two separators, then "Band - Song".
        String nl = System.getProperty("line.separator");
        assertEquals("Radio" + nl + nl + "Band - Song", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
    }
}
