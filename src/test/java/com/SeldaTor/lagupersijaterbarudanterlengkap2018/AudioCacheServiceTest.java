/*
 * Tests the audio cache service through its intents and the local broadcasts it sends. A local
 * HTTP server serves a 3000-byte /song.mp3 and answers 404 for any other path. The tests start the
 * service with download, delete, save and load intents. The worker services it starts (downloader,
 * saver, loader, updater) are taken from Robolectric's started-service queue one by one and run by
 * hand. Because next() takes services in order, each test also pins down which workers start and
 * in what order. Results are checked through the received broadcasts, the cache map and the files
 * on disk.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of every action and extra name the service uses, for example P + "extra.FROM_URI".
     */
    private static final String P = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each broadcast the receiver gets, in arrival order; last() and statuses() read it.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };
    private HttpServer server;
    private String song;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Storage is mounted by default; the last test removes it to check the refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileDeleteTask deletes at once; its result still arrives through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler for all paths: a 200 with 3000 zero bytes for /song.mp3, otherwise a 404
        // whose length -1 means no body.
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/song.mp3");
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? 3000 : -1);
            if (found) exchange.getResponseBody().write(new byte[3000]);
            exchange.close();
        });
        server.start();
        song = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3";
        IntentFilter filter = new IntentFilter();
        // The receiver listens for every broadcast the tests check, under the service's prefix.
        for (String action : new String[] {"STATUS_CHANGE", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED", "LOADED"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        // A filter matches an intent only if it lists all of that intent's categories, so adding
        // CATEGORY_DEFAULT lets broadcasts that carry it through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // The service is created but not started; each test starts it with its own intents.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Destroying the service and unregistering the receiver keep one test's broadcasts out of
        // the next.
        controller.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.stop(0);
    }

    /**
     * Starts the service with one action and at most one extra. A Boolean is put as a boolean
     * extra, any other non-null value is cast to String, and null adds no extra.
     */
    private void start(String action, String extra, Object value) {
        Intent intent = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
        if (value instanceof Boolean) {
            intent.putExtra(P + "extra." + extra, (Boolean) value);
        } else if (value != null) {
            intent.putExtra(P + "extra." + extra, (String) value);
        }
        // Flags 0 and start id 1, the same for every command.
        controller.withIntent(intent).startCommand(0, 1);
        // Idling the main looper delivers the local broadcasts the command posted, so received is
        // up to date when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a DOWNLOAD command; with overwrite true a copy already in the cache is replaced.
     */
    private void download(String uri, boolean overwrite) {
        Intent intent = new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
        intent.putExtra(P + "extra.FROM_URI", uri);
        intent.putExtra(P + "extra.OVERWRITE", overwrite);
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The next service the app started, which must be of the given class.
    private Intent next(Class<?> type) {
        // getNextStartedService removes the intent from the queue, so each call moves to the next
        // started service; if none was started, the test fails here.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Runs a worker service on the test thread: it builds and creates the IntentService, then
     * calls its protected onHandleIntent by reflection. Calling it directly avoids IntentService's
     * own worker thread. getDeclaredMethod finds only a method declared on that class itself, so
     * each worker class must declare onHandleIntent. The closing idle delivers the broadcasts the
     * worker sent.
     */
    private void run(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        IntentService worker = (IntentService) Robolectric.buildService((Class<IntentService>) type, intent).create().get();
        Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(worker, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches from the end, so it returns the newest broadcast with this action, or null if none
     * arrived.
     */
    private Intent last(String action) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getAction().equals(P + "AudioCache.broadcast." + action)) {
                return received.get(i);
            }
        }
        return null;
    }

    /**
     * Collects the STATUS extra of each status-change broadcast, oldest first.
     */
    private List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        for (Intent intent : received) {
            if (intent.getAction().endsWith("STATUS_CHANGE")) {
                statuses.add(intent.getStringExtra(P + "extra.STATUS"));
            }
        }
        return statuses;
    }

    @Test
    public void downloadCachesTheServedFile() throws Exception {
        download(song, false);
        run(next(FileDownloader.class));

        // A fresh download passes through exactly these three states in this order.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses());
        String path = service.getPath(song);
        // The file is named after the last path segment of the URL and sits in the cache map's
        // directory; its length equals the 3000 bytes served.
        assertEquals(new File(service.cacheMap.getDirectory(), "song.mp3").getPath(), path);
        assertEquals(3000, new File(path).length());
        assertTrue(service.isCached(song));
        assertEquals(path, last("DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));

        // Made current for the first time, the service keeps what it cached before, also once the file is loaded.
        service.makeCurrent("own_cache.dat");
        assertTrue(service.isCached(song));
        // Loading for the first current cache file must leave the song cached.
        run(next(AudioCacheLoader.class));
        assertTrue(service.isCached(song));
    }

    @Test
    public void cachedFileIsNotFetchedAgainUntilOverwrittenAndDeleteRemovesIt() throws Exception {
        download(song, false);
        run(next(FileDownloader.class));
        String path = service.getPath(song);

        // A second download without overwrite is answered from the cache: an ALREADY_IN_CACHE
        // broadcast, no worker started, and the service leaves the foreground.
        download(song, false);
        assertEquals(song, last("ALREADY_IN_CACHE").getStringExtra(P + "extra.FROM_URI"));
        assertNull(shadowOf(app).peekNextStartedService());
        assertTrue(shadowOf(service).isForegroundStopped());

        // Overwriting drops the old copy and fetches a new one under a fresh name.
        download(song, true);
        assertEquals(path, last("DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        run(next(FileDownloader.class));
        String newPath = service.getPath(song);
        // The new download gets a different path from the deleted copy.
        assertNotEquals(path, newPath);
        assertTrue(new File(newPath).exists());

        // DELETE removes the file and clears the cached flag, but the item stays known with state
        // READY.
        start("DELETE", "FROM_URI", song);
        assertEquals(newPath, last("DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(newPath).exists());
        assertFalse(service.isCached(song));
        assertEquals(CacheItem.CacheState.READY, service.getItem(song).state);
    }

    @Test
    public void saveAndLoadKeepTheItemsInAnAppFile() throws Exception {
        download(song, false);
        run(next(FileDownloader.class));

        // SAVE_CACHE starts the saver, which writes into the app's private files directory under
        // the given name.
        start("SAVE_CACHE", "FILENAME", "saved_cache.dat");
        run(next(AudioCacheSaver.class));
        assertEquals("saved_cache.dat", last("SAVED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(app.getFileStreamPath("saved_cache.dat").exists());

        start("LOAD_CACHE", "FILENAME", "saved_cache.dat");
        run(next(AudioCacheLoader.class));
        // getCacheMap gives a separate map for the loaded file, and that map holds the same path
        // and DOWNLOADED status as the current one.
        AudioCacheMap loaded = AudioCacheService.getCacheMap("saved_cache.dat");
        assertNotSame(service.cacheMap, loaded);
        assertTrue(loaded.isCached(song));
        assertEquals(service.getPath(song), loaded.getPath(song));
        assertEquals(CacheItem.CacheState.DOWNLOADED, loaded.getStatus(song));
    }

    @Test
    public void downloadForAnotherCacheFileIsRecordedThereByTheUpdater() throws Exception {
        // The first cache file is made current and its loader run, so the download starts against
        // it.
        service.makeCurrent("first_cache.dat");
        run(next(AudioCacheLoader.class));
        download(song, false);
        Intent fetch = next(FileDownloader.class);

        // The screen switches to another cache file while the download runs.
        service.makeCurrent("second_cache.dat");
        // Switching files starts the saver, for the file being left, before the loader for the new
        // one; next() asserts that order.
        run(next(AudioCacheSaver.class));
        run(next(AudioCacheLoader.class));
        // The download held back since before the switch runs only now, after the current file
        // changed, and it then starts an updater.
        run(fetch);
        run(next(AudioCacheUpdater.class));

        // The song must not appear in the second, current file; the updater wrote it into the
        // first file instead, which is read back from disk below.
        assertFalse(service.contains(song));
        assertEquals(song, last("DOWNLOADED").getStringExtra(P + "extra.FROM_URI"));
        AudioCacheMap first = new AudioCacheMap(null);
        first.load(app.openFileInput("first_cache.dat"));
        assertTrue(first.isCached(song));
        assertEquals(CacheItem.CacheState.DOWNLOADED, first.getStatus(song));
        assertTrue(new File(first.getPath(song)).exists());
    }

    @Test
    public void sharedCacheFileIsMergedIntoTheCurrentOneAndDeleted() throws Exception {
        // Before the merge, audio_cache.dat holds the song as cached while the current map, after
        // DELETE, holds it as not cached.
        download(song, false);
        run(next(FileDownloader.class));
        start("SAVE_CACHE", "FILENAME", "audio_cache.dat");
        run(next(AudioCacheSaver.class));
        start("DELETE", "FROM_URI", song);

        // Merging starts a loader; once it has run, the LOADED broadcast names the file and the
        // file is gone.
        service.mergeAndDelete("audio_cache.dat");
        run(next(AudioCacheLoader.class));

        assertEquals("audio_cache.dat", last("LOADED").getStringExtra(P + "extra.FILENAME"));
        assertFalse(app.getFileStreamPath("audio_cache.dat").exists());
        // The current entries win over the merged file's.
        assertFalse(service.isCached(song));
        // With the file deleted, a second merge starts no service.
        service.mergeAndDelete("audio_cache.dat");
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void failedOrImpossibleDownloadsAreReported() throws Exception {
        // replace turns the path into /missing.mp3, which the server answers with 404.
        String missing = song.replace("song", "missing");
        download(missing, false);
        run(next(FileDownloader.class));
        // The failed item stays in the map with state ERROR, and the ERROR broadcast carries the
        // URL and a message containing the status code.
        assertEquals(CacheItem.CacheState.ERROR, service.getItem(missing).state);
        Intent error = last("ERROR");
        assertEquals(missing, error.getStringExtra(P + "extra.FILE"));
        assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));

        // Without mounted storage nothing is fetched.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, a download starts no worker and adds no item.
        download(song, false);
        assertNull(shadowOf(app).peekNextStartedService());
        assertFalse(service.contains(song));
    }
}
