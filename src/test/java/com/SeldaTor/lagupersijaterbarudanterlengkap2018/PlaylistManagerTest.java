/*
 * Drives the per-screen playlist manager IntentServices by calling their onHandleIntent through
 * reflection and collecting their local broadcasts as "NAME STATUS" strings. listen registers a
 * receiver for one screen's action prefix, load builds a LOAD intent, manager makes a fresh
 * manager instance from its class name, and handle clears the answers, runs one intent, flushes
 * the main looper and joins what arrived. The tests cover a load, expand and save cycle that a
 * waiting play picks up, stale, cancelled and unnamed loads, and the reply prefix and saved status
 * of every screen's manager.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Package prefix for the actions, extras, class names and preference files built below.
     */
    private static final String P = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.";
    private static final String EXTRA = P + "PlaylistManager.extra.";
    /**
     * Same file name for saving and loading, so a later LOAD finds what SAVE or EXPAND wrote.
     */
    private static final String FILE = "Audio252263_playlist.json";
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receivers from listen and cleared at the start of each handle.
     */
    private final List<String> answers = new ArrayList<>();

    // Collects the broadcasts of screen NN's manager as "NAME STATUS"
    private void listen(String screen) {
        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            // Actions are scoped to the screen, e.g. P +
            // "Audio252263.PlaylistManager.broadcast.PLAYLIST_SAVED", so a receiver hears only its
            // own screen's manager.
            filter.addAction(P + screen + ".PlaylistManager.broadcast." + b);
        }
        // Keeps broadcasts that carry CATEGORY_DEFAULT matching, since all of an intent's
        // categories must appear in the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();
                // Keeps the part after the last dot and appends STATUS; a missing extra
                // concatenates as "null", giving answers like "PLAYLIST_SAVED null".
                answers.add(action.substring(action.lastIndexOf('.') + 1) + " " + intent.getStringExtra(EXTRA + "STATUS"));
            }
        }, filter);
    }

    private static Intent load(String screen, String filename, long maxAge) {
        return new Intent(P + screen + ".PlaylistManager.action.LOAD")
                .putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    private static IntentService manager(String screen) throws Exception {
        // The class is found by name, e.g. P + "Audio252263_PlaylistManager"; asSubclass throws
        // ClassCastException if it is not an IntentService, and each call returns a new instance.
        return Robolectric.buildService(Class.forName(P + screen + "_PlaylistManager").asSubclass(IntentService.class)).create().get();
    }

    // Handles the intent as the manager's worker thread does, and returns the answers broadcast
    private String handle(IntentService manager, Intent intent) throws Exception {
        answers.clear();
        // getDeclaredMethod looks only at the concrete class, so it requires the manager to
        // declare onHandleIntent itself.
        Method onHandleIntent = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(manager, intent);
        // Broadcasts reach the receivers only when the main looper runs, so this flush must come
        // before the join.
        shadowOf(Looper.getMainLooper()).idle();
        return String.join(", ", answers);
    }

    @Test
    public void screenLoadsExpandsAndSavesItsPlaylist() throws Exception {
        listen("Audio252263");
        // 86400000 ms is one day, so a file saved during this test still counts as fresh.
        Intent load = load("Audio252263", FILE, 86400000L);
        // Nothing has been saved yet, so the first load answers NOT_FOUND.
        assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND", handle(manager("Audio252263"), load));

        // The screen hands over its key and owner, then asks for its arrays to be expanded and saved
        Playlist.PlaylistExpander skeleton = new Playlist.PlaylistExpander(context);
        skeleton.path = "Audio252263/playlist_732749_417767_252263";
        skeleton.id = P + "Audio252263";
        // The manager reads this static current playlist when expanding, so it must be set before
        // the EXPAND intent is handled.
        Audio252263_PlaylistManager.setCurrentPlaylist(skeleton.build());
        // A play waiting on the audio service for this playlist starts on the expanded tracks
        AudioService audio = new Host().audioService;
        // Track index 1 is zero-based, which is why "Track 2" is the now-playing text once
        // expansion finishes.
        audio.onStartCommand(new Intent(audio.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 1)
                .putExtra(AudioService.EXTRA_PLAYLIST_ID, skeleton.path), 0, 1);
        Intent expand = new Intent(P + "Audio252263.PlaylistManager.action.EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio252263_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio252263_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio252263_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio252263_track_types)
                .putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        // With SAVE_AFTER_EXPANDING the manager broadcasts both answers in order, neither with a
        // STATUS.
        assertEquals("PLAYLIST_EXPANDED null, PLAYLIST_SAVED null", handle(manager("Audio252263"), expand));
        Playlist expanded = Audio252263_PlaylistManager.getCurrentPlaylist();
        assertEquals(3, expanded.size());
        assertEquals("Track 2", expanded.getItem(1).title);
        assertEquals("Track 2", audio.getNowPlayingText());
        assertTrue(new File(context.getFilesDir(), FILE).exists());

        // The same one-day LOAD now finds the saved file and reports it loaded.
        assertEquals("PLAYLIST_LOADED null", handle(manager("Audio252263"), load));
        assertEquals(PlaylistStatus.FRESH, Audio252263_PlaylistManager.readStatus(context));
        Playlist loaded = Audio252263_PlaylistManager.getCurrentPlaylist();
        // The loaded playlist is a new object read from the file, yet holds the same tracks in the
        // same order.
        assertNotSame(expanded, loaded);
        assertTrue(loaded.isSamePlaylist(expanded) && loaded.hasSameOrder(expanded));
    }

    @Test
    public void staleCancelledAndUnnamedLoads() throws Exception {
        listen("Audio252263");
        Audio252263_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistExpander("Audio252263/playlist_732749_417767_252263", "owner").build());
        // Writes FILE so that the next load has something to judge by age.
        handle(manager("Audio252263"), new Intent(P + "Audio252263.PlaylistManager.action.SAVE").putExtra(EXTRA + "FILENAME", FILE));
        // Sleeping 5 ms makes the file older than the 1 ms max age used next, so the load answers
        // STALE.
        Thread.sleep(5);
        assertEquals("PLAYLIST_NOT_LOADED STALE", handle(manager("Audio252263"), load("Audio252263", FILE, 1L)));

        // A cancel reaches the work its manager does
        IntentService cancelled = manager("Audio252263");
        // A CANCEL delivered through onStartCommand cancels the following load and expand on this
        // same instance.
        cancelled.onStartCommand(new Intent(P + "Audio252263.PlaylistManager.action.CANCEL"), 0, 1);
        assertEquals("ERROR CANCELLED_LOADING", handle(cancelled, load("Audio252263", FILE, 0L)));
        assertEquals("ERROR CANCELLED_EXPANDING", handle(cancelled, new Intent(P + "Audio252263.PlaylistManager.action.EXPAND")));

        // An empty file name, on a fresh manager, reports ERROR_LOADING instead of NOT_FOUND.
        assertEquals("ERROR ERROR_LOADING", handle(manager("Audio252263"), load("Audio252263", "", 0L)));
    }

    @Test
    public void everyManagerAnswersUnderItsOwnPrefix() throws Exception {
        // 25 screen numbers, each appended to "Audio252" to form the screen name.
        String[] screens = {"263", "264", "266", "268", "270", "271", "276", "277", "281", "283", "290", "292", "294", "296",
                "297", "300", "301", "302", "303", "306", "308", "309", "310", "311", "315"};
        for (String n : screens) {
            // Receivers pile up across iterations, but each matches only its own screen's actions,
            // so answers holds one screen's reply at a time.
            listen("Audio252" + n);
            assertEquals(n, "PLAYLIST_NOT_LOADED NOT_FOUND", handle(manager("Audio252" + n), load("Audio252" + n, "none.json", 0L)));
            // The status persists in the screen's SharedPreferences file, named from the prefix,
            // under key STATUS; 0 is MODE_PRIVATE.
            assertEquals(n, "NOT_FOUND", context.getSharedPreferences(P + "Audio252" + n + ".PlaylistManager", 0).getString("STATUS", null));
        }
    }
}
