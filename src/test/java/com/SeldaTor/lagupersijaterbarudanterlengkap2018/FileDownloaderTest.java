/*
 * Checks FileDownloader against a real HTTP server on a free local port, where one path serves a
 * few audio bytes and another serves HTML. setUp starts the server and registers a local broadcast
 * receiver for the downloader's DOWNLOADING, DOWNLOADED and ERROR actions. download builds the
 * same start intent the app sends, runs onHandleIntent on the test thread and then idles the main
 * looper so queued broadcasts land in the list. The tests read the last broadcast's action through
 * last, and check the written bytes, the rejection of an unacceptable type or a missing URI, and
 * that cancel requests broadcast nothing.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    /**
     * Package prefix shared by the downloader's action names and extra keys.
     */
    private static final String P = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.";
    /**
     * Only compared byte for byte, so its content need not decode as audio.
     */
    private static final byte[] AUDIO = "ID3 not really audio".getBytes();

    private HttpServer server;
    /**
     * Filled in delivery order; JUnit makes a new test instance per test, so each test starts with
     * an empty list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which download reads back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // The declared length equals the body, so the client reads exactly AUDIO.length bytes.
            exchange.sendResponseHeaders(200, AUDIO.length);
            exchange.getResponseBody().write(AUDIO);
            exchange.close();
        });
        server.createContext("/page", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // 6 is the byte length of "<html>", the whole body.
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{"DOWNLOADING", "DOWNLOADED", "ERROR"}) filter.addAction(P + "FileDownloader.broadcast." + a);
        // An intent's categories must all appear in the filter, so this keeps broadcasts that
        // carry CATEGORY_DEFAULT matching.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // LocalBroadcastManager delivers on the main looper, so entries appear only once download
        // idles it.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After public void tearDown() {
        // A delay of 0 stops the server at once instead of waiting for open exchanges.
        server.stop(0);
    }

    // Starts the downloader the way AudioCacheService does and runs the request.
    private File download(String path, File to) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloader.class);
        // A null path leaves FROM_URI out entirely, which drives the downloader's
        // invalid-parameters branch.
        if (path != null) intent.putExtra(P + "extra.FROM_URI", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        intent.putExtra(P + "extra.TO_PATH", to.getAbsolutePath());
        intent.putExtra(P + "extra.ACCEPT_HEADER", "audio/*");
        // The /page response is text/html, so this list is what makes that download fail.
        intent.putStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Arrays.asList("text/html")));
        intent.putExtra(P + "extra.OVERWRITE", false);
        // Calling onHandleIntent directly runs the whole download synchronously instead of on the
        // IntentService worker thread.
        Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
        // Flushes the broadcasts the download posted, so the assertions below see them.
        shadowOf(Looper.getMainLooper()).idle();
        return to;
    }

    private String last() {
        // Strips the prefix, so an action like P + "FileDownloader.broadcast.ERROR" reads as
        // "ERROR"; with no broadcast at all the get(-1) throws.
        return broadcasts.get(broadcasts.size() - 1).getAction().replace(P + "FileDownloader.broadcast.", "");
    }

    @Test public void downloadsServedFileAndBroadcastsDownloaded() throws Exception {
        // The target sits in a "cache" subfolder that the test itself never creates.
        File to = download("/song.mp3", new File(RuntimeEnvironment.getApplication().getFilesDir(), "cache/song.mp3"));
        assertEquals("DOWNLOADED", last());
        // The DOWNLOADED broadcast carries the destination path back under the same TO_PATH key.
        assertEquals(to.getAbsolutePath(), broadcasts.get(broadcasts.size() - 1).getStringExtra(P + "extra.TO_PATH"));
        assertArrayEquals(AUDIO, Files.readAllBytes(to.toPath()));
    }

    @Test public void unacceptableMimeTypeOrMissingUriGivesError() {
        File to = download("/page", new File(RuntimeEnvironment.getApplication().getFilesDir(), "page.mp3"));
        assertEquals("ERROR", last());
        // A rejected response leaves no file at the destination.
        assertFalse(to.exists());

        // Cleared so the second request's first broadcast is at index 0.
        broadcasts.clear();
        download(null, new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.mp3"));
        assertEquals(Arrays.asList(P + "FileDownloader.broadcast.ERROR"), Arrays.asList(broadcasts.get(0).getAction()));
        // Only the missing-URI case is checked for this exact message.
        assertEquals("Invalid parameters", broadcasts.get(0).getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test public void cancelRequestsAreNotRunAsDownloads() {
        // Built without an intent, so only the cancel intents below reach it.
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        // A cancel with no extras cancels whatever runs; one for another file reaches the worker as well.
        downloader.onStartCommand(new Intent(P + "FileDownloader.action.CANCEL"), 0, 1);
        // A cancel sent straight to onHandleIntent must not start a download of its FROM_URI.
        downloader.onHandleIntent(new Intent(P + "FileDownloader.action.CANCEL").putExtra(P + "extra.FROM_URI", "http://127.0.0.1/other.mp3"));
        shadowOf(Looper.getMainLooper()).idle();
        // Neither cancel may broadcast anything, not even DOWNLOADING or ERROR.
        assertEquals(new ArrayList<Intent>(), broadcasts);
    }
}
