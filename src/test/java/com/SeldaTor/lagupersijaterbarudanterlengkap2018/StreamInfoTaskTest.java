/*
 * Tests `StreamInfoTask` against a local `HttpServer` on loopback. The server answers only
 * `/7.html`, returning whatever `page` and `status` the test has set. The task is given a stream
 * URL ending in `/;stream.mp3`, so any metadata it reports can only have come from that page. The
 * `hold`, `arrived` and `release` fields let one request be held open so a test can cancel the
 * task while it waits. `results` records every callback in order: a `TrackMetadata`, or an error
 * as "url code".
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoTaskTest {

    private HttpServer server;
    private String streamUrl;
    /**
     * `status` and `page` are volatile because the test thread writes them and the server's
     * handler thread reads them.
     */
    private volatile int status = 200;
    private volatile String page;
    /**
     * Both latches count down from 1, so they can hold only a single request per test instance.
     */
    private final CountDownLatch arrived = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    private volatile boolean hold;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            try {
                if (hold) {
                    arrived.countDown();
                    // The wait is bounded at 10 seconds so a request that is never released cannot
                    // block the handler thread forever.
                    release.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = page.getBytes("UTF-8");
            // The content length is sent as the exact body length, so the response is
            // fixed-length.
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        streamUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private StreamInfoTask start() {
        StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.TrackCallback() {
            @Override
            public void onMetadata(TrackMetadata metadata) {
                results.add(metadata);
            }

            @Override
            public void onError(String url, int code) {
                results.add(url + " " + code);
            }
        });
        task.execute(streamUrl);
        return task;
    }

    private List<Object> run() throws Exception {
        results.clear();
        // `get` waits up to 10 seconds for the background work. The callbacks are delivered on the
        // main looper, so that looper is then idled to run them before `results` is read.
        start().get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void readsTheStatusLineOfTheStreamServer() throws Exception {
        // The body text is comma-separated. The first six numbers map in order to current, status,
        // peak, max, unique and bitrate; everything after the sixth comma is the title, commas
        // included, which gives "Band - Song, live".
        page = "<html><body>12,1,40,500,9,128,Band - Song, live</body></html>";
        TrackMetadata metadata = (TrackMetadata) run().get(0);
        assertEquals(1, results.size());
        assertEquals(12, metadata.currentListeners);
        assertEquals(1, metadata.status);
        assertEquals(40, metadata.peakListeners);
        assertEquals(500, metadata.maxListeners);
        assertEquals(9, metadata.uniqueListeners);
        assertEquals(128, metadata.bitrate);
        assertEquals("Band - Song, live", metadata.getSongTitle());
    }

    @Test
    public void failuresReportTheUrlAndCodeThenEndTheWait() throws Exception {
        status = 500;
        page = "error";
        // An HTTP 500 reports code -1 and then still delivers `TrackMetadata.empty()`, which is
        // one shared instance. That second callback ends the screen's wait.
        assertEquals(Arrays.asList(streamUrl + " -1", TrackMetadata.empty()), run());
        assertSame(TrackMetadata.empty(), results.get(1));
        status = 200;
        // A field that is not a number ("forty") reports code -3, again followed by the empty
        // metadata.
        page = "<body>12,1,forty</body>";
        assertEquals(Arrays.asList(streamUrl + " -3", TrackMetadata.empty()), run());

        // A lookup cancelled while it runs only reports -2: the screen no longer waits.
        hold = true;
        results.clear();
        StreamInfoTask task = start();
        // Waiting until the handler holds the request makes the cancel land mid-request. Releasing
        // it afterwards lets the server thread finish.
        arrived.await(10, TimeUnit.SECONDS);
        task.cancel(true);
        release.countDown();
        // The result arrives asynchronously after cancelling. This polls for up to 200 × 20 ms = 4
        // s, idling the main looper each time so a posted callback can run.
        for (int i = 0; (i < 200) && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(streamUrl + " -2"), results);
    }
}
