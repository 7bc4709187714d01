/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. onHandleIntent picks a path by action. A load
 * reads a file through Playlist.PlaylistLoader and checks its timestamp against a maximum age. An
 * expand rebuilds the currently loaded playlist from four string-array resources with
 * Playlist.PlaylistExpander. A save writes a playlist back through a new loader. The last loaded
 * or expanded playlist lives in a static field shared by all instances and by the static
 * accessors, and every status change is also written to shared preferences so readStatus and the
 * is... helpers can query progress from elsewhere.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio252270_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252270.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Result broadcasts go through LocalBroadcastManager, so only receivers registered with it in
     * this process get them; the error and not-loaded broadcasts carry the status name under
     * EXTRA_STATUS.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    public static final String EXTRA_FILENAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS";
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used when a load intent carries
     * no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;

    /**
     * Preferences file name and key under which setStatus stores the current status name and
     * readStatus reads it back.
     */
    private static final String PREFS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252270.PlaylistManager";
    private static final String STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance: a later expand or save request handled by a
     * new instance still finds the playlist set by an earlier load or by setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * Set on the main thread by a cancel request and read on the worker thread, hence volatile;
     * nothing resets it, so once set, the load and expand paths of this instance treat every later
     * request as cancelled.
     */
    private volatile boolean cancelled = false;

    /**
     * Hold the loader and expander the worker created most recently, so onStartCommand and
     * onDestroy, which run on the main thread, can cancel the one in progress.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    private LocalBroadcastManager broadcaster;

    /**
     * Last value passed to setStatus for this instance; the broadcasts copy its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio252270_PlaylistManager() {
        super("Audio252270_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before any intent is handled, because every broadcast sent from the worker uses
        // it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader still loading or saving is marked cancelled when the service is destroyed,
        // except while the status is SAVING, so a save in flight is left untouched.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel intents are acted on here, on the main thread, instead of waiting in the worker
        // queue behind the request they target; they still pass to super, so onHandleIntent also
        // receives them and does nothing.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop, after which onDestroy runs its own cancellation checks on
            // the same loader and expander.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Load path: an empty or missing filename ends in ERROR_LOADING, a cancel in
            // CANCELLED_LOADING, a returned playlist in a LOADED broadcast, and a null result in a
            // NOT_LOADED broadcast carrying whatever status loadPlaylist left behind.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is missing the limit is one day; createLoadIntent passes 0, which
                // loadPlaylist treats as no age limit.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after loading returns, so a cancel that arrived during the load wins
                    // even when a playlist was read.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on success, so a failed or
                            // stale load leaves the previous one in place for later expand and
                            // save requests.
                            loadedPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                    }
                    else {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcast);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Expand path: it works on the static loadedPlaylist, so a successful load or
                // setLoadedPlaylist must come first; without one the result is ERROR_EXPANDING
                // with no playlist id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist collapsed = loadedPlaylist;
                if (collapsed != null) {
                    Playlist playlist = null;
                    final String id = collapsed.id;
                    // Each extra is the resource id of a string array read below; a missing extra
                    // gives 0.
                    final int filesResId = intent.getIntExtra(Audio252270_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(Audio252270_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(Audio252270_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(Audio252270_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(Audio252270_PlaylistManager.EXTRA_FILENAME);
                    // Saving after expansion needs the flag and a filename other than the empty
                    // string; a null filename passes this test and is then rejected by
                    // savePlaylist with ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(Audio252270_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, collapsed.id);
                        return;
                    }
                    else if (collapsed != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander takes the collapsed playlist's id and title, and its
                            // link, description, author and track type are copied across so the
                            // built playlist keeps them.
                            expander = new Playlist.PlaylistExpander(collapsed.id, collapsed.title);
                            if (expander != null) {
                                final String[] fileNames = res.getStringArray(filesResId);
                                final String[] trackTitles = res.getStringArray(titlesResId);
                                final String[] trackDescriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.link = collapsed.link;
                                expander.description = collapsed.description;
                                expander.author = collapsed.author;
                                expander.trackType = collapsed.trackType;
                                playlist = expander.expand(fileNames, trackTitles, trackDescriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel sent through onStartCommand during expand() shows up here through
                    // the expander, and it takes precedence over a playlist that was built anyway.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist, before loadedPlaylist is replaced by it.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Receivers get only the playlist id; the playlist itself is reachable
                            // through getLoadedPlaylist.
                            loadedPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                        // Runs in the same worker call, after the EXPANDED broadcast, and moves
                        // the status on to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever loadedPlaylist holds when this intent reaches the worker; a null
                // playlist or filename gives ERROR_SAVING.
                savePlaylist(loadedPlaylist, intent.getStringExtra(Audio252270_PlaylistManager.EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Reads the file through a fresh loader, kept in the shared field so it can be cancelled, and
     * returns the playlist only if the load neither failed nor was cancelled and the stored
     * timestamp is within maxAge. Example: with maxAge 86,400,000, a file stamped 3,600,000 ms ago
     * gives a diff of 3,600,000 and is FRESH, while one stamped 90,000,000 ms ago is STALE. A
     * future timestamp gives a negative diff and is STALE unless maxAge is 0 or less. Otherwise it
     * returns null, with status STALE, NOT_FOUND, ERROR_LOADING or left unchanged.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so the time spent reading the file is not
                // counted toward its age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long diff = now - loader.timestamp;
                    if (maxAge <= 0 || (diff >= 0 && diff <= maxAge)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified only for playlists that pass the age check.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException x) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException x) {
                x.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Validates the inputs, wraps the playlist in a new loader stored in the shared field, writes
     * it, and then broadcasts SAVED, or ERROR with the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcast);
                }
                catch (IOException x) {
                    x.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the in-memory status and persists its name with commit(), which writes
     * synchronously, so a readStatus call made after this returns sees the new value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // 0 equals Context.MODE_PRIVATE, the mode readStatus uses.
        final SharedPreferences prefs = this.getSharedPreferences(PREFS, 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Always includes the current status name; the filename and playlist id are added only when
     * non-null, so receivers must check whether those extras are present.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * Reads the persisted status instead of an instance field, so it works without a running
     * service instance; it returns UNKNOWN if nothing has been stored yet.
     */
    static PlaylistStatus readStatus(final android.content.ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, android.content.Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Builds an explicit intent for this service with max age 0, which turns off the freshness
     * check so any readable file is returned.
     */
    static Intent createLoadIntent(final Context context, final String path) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audio252270_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, path);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other code install a playlist that later expand or save requests will use, without a
     * load.
     */
    static void setLoadedPlaylist(final Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These helpers rely on the persisted status, so they report the last status written, even if
     * the instance that wrote it has since stopped.
     */
    static boolean isExpanding(final android.content.ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final android.content.ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final android.content.ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
}
