/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, and
 * reports each outcome through local broadcasts. Each step records a PlaylistStatus in the
 * volatile field and also in private SharedPreferences, so the static getStatus and is... helpers
 * can answer from any component without a service instance. The loaded or expanded playlist is
 * kept in a static field that expand and save read, so these need a playlist loaded or set first,
 * or they report an error. A cancel intent is acted on in onStartCommand, which flags the running
 * loader or expander and stops the service.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio252296_PlaylistManager extends IntentService {

    /**
     * Action, broadcast and extra names are built from these prefixes; the broadcasts sent with
     * literal strings further down spell out the same BROADCAST_PREFIX and EXTRA_PREFIX values, so
     * receivers can use the constants.
     */
    private static final String ACTION_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.";
    private static final String BROADCAST_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.";
    private static final String EXTRA_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * Read by loadPlaylist; zero or a negative value turns the staleness check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Private preferences file that holds the last status under PREF_STATUS, written by setStatus
     * and read by getStatus.
     */
    private static final String STATUS_PREFS_NAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance; it is set by a successful load or expand or by
     * setCurrentPlaylist, and read by expand and save.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because the worker thread in onHandleIntent assigns these while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never reset, so once true, each later load, and each later
     * expand that has a current playlist, handled by this instance reports a cancelled status.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Max age 0 makes loadPlaylist skip the staleness check and accept a file of any age; without
     * this extra, onHandleIntent would use the one-day default.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio252296_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, stale, missing or fails, with status set to match.
     * Example: max age 86400000 and timestamp 25 hours before now gives age 90000000, so the status
     * is STALE.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeInMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader == null)
            return playlist;
        try {
            // now is taken before the load, so the time spent reading the file is not counted in
            // the age.
            long now = System.currentTimeMillis();
            loader.load(this, fileName);
            // A cancelled or failed load returns null without changing status; onHandleIntent then
            // reports the cancellation, or sends a not-loaded broadcast that still carries
            // LOADING.
            if (loader.isCancelled() || loader.hasFailed())
                return playlist;
            long age = now - loader.timestamp;
            // A negative age, meaning timestamp is later than now, also counts as stale.
            if (maxAgeInMillis > 0L && (age < 0L || age > maxAgeInMillis)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService hears of the playlist here, before onHandleIntent checks for
            // cancellation and before currentPlaylist is set.
            AudioService.onPlaylistLoaded(playlist);
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return  playlist;
    }

    /**
     * Reads the persisted status rather than the instance field, so callers need only a context;
     * setStatus stores name(), which valueOf turns back into the constant, and UNKNOWN is returned
     * when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty file name, gives ERROR_SAVING and an error broadcast;
     * otherwise the playlist is wrapped in a new loader, which is the loader onStartCommand and
     * onDestroy then see.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null)
            return;
        try {
            // On success the status becomes SAVED before PLAYLIST_SAVED goes out with the file
            // name; an IOException gives ERROR_SAVING and an error broadcast instead.
            loader.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FILENAME, fileName);
            broadcastManager.sendBroadcast(intent);
        }
        catch(IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * The field is updated first, then the value is committed synchronously, so a receiver of the
     * broadcast that follows can read the new status through getStatus.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString(PREF_STATUS, status.name());
            editor.commit();
        }
    }

    /**
     * Sends the current status field, so callers set the failure status before calling; the file
     * name and playlist id are added only when non-null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio252296_PlaylistManager() {
        super("Audio252296_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader still loading or saving is marked cancelled unless the status is SAVING, in
        // which case it is left unmarked; a running or pending expander is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored first so isLoadingOrExpanding reports true while the load runs.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // A missing or empty file name fails before any loader is created.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);
            // Cancellation is checked after the load returns and wins even when a playlist was
            // read; the expander check also covers an expander left from an earlier expand in this
            // instance.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // On success the playlist becomes the current one and PLAYLIST_LOADED carries the file
            // name and playlist id; the status stays FRESH as set by loadPlaylist.
            if (playlist != null)
                {
                    if (playlist != null)
                    {
                        Intent localIntent = new Intent();
                        localIntent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        localIntent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = playlist;
                        localIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", filename);
                        localIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(localIntent);
                    }
                }
            else
                {
            // PLAYLIST_NOT_LOADED carries whatever status loadPlaylist left, for example STALE or
            // NOT_FOUND, so receivers can tell the cause.
            Intent localIntent = new Intent();
            localIntent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntent.addCategory("android.intent.category.DEFAULT");
            localIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS", status.name());
            localIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", filename);
            broadcastManager.sendBroadcast(localIntent);
        }

        }
        else if (ACTION_EXPAND.equals(action)) {
            // Expansion starts from the current playlist and builds a new one from four
            // string-array resources whose ids come from the intent; a missing id defaults to 0.
            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = null;
            Playlist fromPlaylist = currentPlaylist;
            int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs the flag and a name that is not empty; a null name with the flag set
            // still passes this test, and savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            String playlistId = null;

            // With no loaded or set playlist there is nothing to expand, so ERROR_EXPANDING is
            // sent with neither file name nor id.
            if (fromPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            playlistId = fromPlaylist.id;

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            else if (fromPlaylist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // The expander takes the source id and title, and the next lines carry over
                    // its author, album, category and year.
                    expander = new Playlist.PlaylistExpander(fromPlaylist.id, fromPlaylist.title);
                    if (expander != null) {
                        // The arrays are read in file, title, description, type order and handed
                        // to expand in that same order.
                        String[] fileArray = resources.getStringArray(files);
                        String[] titleArray = resources.getStringArray(titles);
                        String[] descriptionArray = resources.getStringArray(descriptions);
                        String[] typeArray = resources.getStringArray(types);
                        expander.author = fromPlaylist.author;
                        expander.album = fromPlaylist.album;
                        expander.category = fromPlaylist.category;
                        expander.year = fromPlaylist.year;
                        playlist = expander.expand(fileArray, titleArray, descriptionArray, typeArray).build();
                    }
                }
            }
            // A cancel that arrives during expand is seen here and reported even if build returned
            // a playlist.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist.
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null)
                {
                    Intent localIntent = new Intent();
                    localIntent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    localIntent.addCategory("android.intent.category.DEFAULT");
                    // The expanded playlist replaces the current one, so a later save or expand
                    // works from it.
                    currentPlaylist = playlist;
                    localIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(localIntent);
                }
                // The save writes this expanded playlist and moves the status on to SAVING, then
                // SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever playlist is current; with none, savePlaylist reports ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
        }
        else if (ACTION_CANCEL.equals(action)) {
        }
    }

    /**
     * Runs on the main thread for each start, ahead of the queued work, so a cancel reaches a job
     * already running on the worker thread; other intents go straight to IntentService, which
     * queues them for onHandleIntent.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is queued as well, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
