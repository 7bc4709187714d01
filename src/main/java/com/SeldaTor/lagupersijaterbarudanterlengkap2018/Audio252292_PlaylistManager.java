/*
 * Runs playlist work queued as intents on the service's single worker thread. LOAD reads a saved
 * playlist from a file and checks its age; EXPAND rebuilds the most recently loaded playlist from
 * four string-array resources and can save the result; SAVE writes the loaded playlist to a file;
 * CANCEL flags running work to stop. Results reach in-process listeners as local broadcasts whose
 * actions are the NOTIFY_ constants. The current playlist is held in a static field, so EXPAND and
 * SAVE act on whatever the last LOAD or EXPAND produced. Each status change is also persisted to
 * private shared preferences, so the static helpers can answer without a service instance.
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

/**
 * An {@link IntentService} subclass for managing background tasks that involve playlists,
 * such as loading, expanding, or saving a playlist.
 */
public class Audio252292_PlaylistManager extends IntentService {

    /**
     * Intent actions accepted by onHandleIntent and onStartCommand; each is getActionPrefix()
     * followed by "action." and the verb, so the prefix method must change along with them.
     */
    private static final String ACTION_LOAD = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.action.CANCEL";

    // Intents and broadcasts may contain this extra
    private static final String EXTRA_FILENAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME";

    // These extras are used in broadcasts
    private static final String EXTRA_STATUS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS";
    /**
     * Carries Playlist.id in LOADED and EXPANDED broadcasts and, when an id is known, in ERROR
     * broadcasts.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID";

    // These extras are used in the LOAD Intent
    private static final String EXTRA_MAX_AGE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // These extras are used in the EXPAND Intent.  Resources IDs are pointers to the track info
    // arrays from xml resources.
    private static final String EXTRA_FILES_RES = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESC_RES = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TYPES_RES = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read only when EXTRA_FILENAME is not the empty string; when true, the expanded playlist is
     * written to that filename after the EXPANDED broadcast.
     */
    private static final String EXTRA_SAVE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file that holds the last status under PREFS_STATUS as an enum name; written by
     * setStatus and read by the static readStatus.
     */
    private static final String PREFS_NAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";

    /**
     * Broadcast actions sent through LocalBroadcastManager, so only receivers in this process that
     * registered for these actions get them; each broadcast also carries CATEGORY_DEFAULT.
     */
    protected static final String NOTIFY_LOADED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.PLAYLIST_LOADED";
    protected static final String NOTIFY_NOT_LOADED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    protected static final String NOTIFY_EXPANDED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    protected static final String NOTIFY_SAVED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.PLAYLIST_SAVED";
    protected static final String NOTIFY_ERROR = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.broadcast.ERROR";

    // For sending broadcasts to clients
    private LocalBroadcastManager broadcaster;

    // The Playlist that was most recently loaded, or most recently expanded
    private static Playlist loadedPlaylist;

    // The status of the last action (or no action, if no intents have been passed)
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Code that loads a playlist
    private volatile Playlist.PlaylistLoader loader;

    // Code that expands a playlist
    private volatile Playlist.PlaylistExpander expander;

    // Set to true by the CANCEL intent
    private volatile boolean cancelled;

    /**
     * The name passed to IntentService labels its worker thread, on which onHandleIntent calls run
     * one at a time.
     */
    public Audio252292_PlaylistManager() {
        super("Audio252292_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with a max age of 0, which loadPlaylist treats as no age limit; the
     * one-day default in onHandleIntent applies only to LOAD intents that lack EXTRA_MAX_AGE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio252292_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading so the age compares the file's timestamp with
                // the moment the request started. Example: maxAge 86400000 and a timestamp two
                // hours earlier give age 7200000, which is in range, so the playlist is FRESH; a
                // timestamp later than nowTime gives a negative age and counts as STALE.
                long nowTime = System.currentTimeMillis();
                loader.load(this, filename);
                // When the loader reports cancellation or failure without throwing, playlist stays
                // null and the status is left as the caller set it, normally LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = nowTime - loader.timestamp;
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist here, before onHandleIntent sends
                        // the LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is kept apart from other I/O errors so the NOT_LOADED broadcast
                // can report NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * Returns the status last committed by setStatus, or UNKNOWN when none is stored. Stored
     * strings come only from status.name(), so valueOf maps them back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Returns the prefix shared by the ACTION_ and NOTIFY_ constants; PREFS_NAME is this same
     * string without the trailing dot.
     */
    public static String getActionPrefix() {
        return "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252292.PlaylistManager.";
    }

    /**
     * Replaces the playlist that EXPAND and SAVE work on; the field is static, so the value
     * outlives any one service instance.
     */
    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Audio252292_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }


    /**
     * Saves through a PlaylistLoader wrapping the playlist and reports SAVED with a NOTIFY_SAVED
     * broadcast. A null playlist, a null or empty filename, or an IOException all leave success
     * false, which sets ERROR_SAVING and sends an error broadcast naming the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean success = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                success = true;
                setStatus(PlaylistStatus.SAVED);

                Intent notICan = new Intent();
                notICan.setAction(NOTIFY_SAVED);
                notICan.addCategory(Intent.CATEGORY_DEFAULT);

                notICan.putExtra(EXTRA_FILENAME, filename);

                broadcaster.sendBroadcast(notICan);
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the in-memory status and persists it with commit(), which writes synchronously, so a
     * readStatus call right afterwards sees the new value. broadcastError reads this.status, so
     * callers must set the status before they broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends NOTIFY_ERROR with the current status name; the filename and playlist id extras are
     * added only when non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent notICan = new Intent();
        notICan.setAction(NOTIFY_ERROR);
        notICan.addCategory(Intent.CATEGORY_DEFAULT);

        notICan.putExtra(Audio252292_PlaylistManager.EXTRA_STATUS, status.name());

        if (filename != null) {
            notICan.putExtra(Audio252292_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            notICan.putExtra(Audio252292_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(notICan);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These helpers read the persisted status rather than a live service, so they still answer
     * when no instance is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, before any intent reaches onHandleIntent, because every broadcast the service
        // sends goes through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader's state is left alone; in any other status an
        // active load or save is marked CANCELLED directly through its state field.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() || loader.isSaving()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // A running or pending expansion is cancelled before super.onDestroy() shuts down the
        // worker thread.
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Handles the LOAD, EXPAND and SAVE intents on the worker thread.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The status becomes LOADING first so that isLoadingOrExpanding reports true for
                // the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long expiry = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
                final Playlist playlist;
                // A missing or empty filename fails at once with ERROR_LOADING and never reaches
                // the loader.
                if (filename == null || "".equals(filename)) {
                    playlist = null;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, expiry);
                    // Cancellation is checked after loading ends and overrides any result, so a
                    // playlist loaded while CANCEL arrived is dropped and CANCELLED_LOADING is
                    // reported instead.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent notICan;
                                notICan = new Intent();
                                notICan.setAction(NOTIFY_LOADED);
                                notICan.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast goes out,
                                // so receivers calling getLoadedPlaylist see the new one.
                                setLoadedPlaylist(playlist);

                                notICan.putExtra(EXTRA_FILENAME, filename);
                                notICan.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcaster.sendBroadcast(notICan);
                            }
                        } else {
                            Intent notICan;
                            notICan = new Intent();
                            notICan.setAction(NOTIFY_NOT_LOADED);
                            notICan.addCategory(Intent.CATEGORY_DEFAULT);

                            // The status tells receivers why nothing loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING, or still LOADING when the loader failed without an
                            // exception.
                            notICan.putExtra(EXTRA_STATUS, status.name());

                            notICan.putExtra(EXTRA_FILENAME, filename);

                            broadcaster.sendBroadcast(notICan);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expanded;
                // EXPAND works on the static playlist; with none loaded it reports ERROR_EXPANDING
                // with neither a filename nor an id.
                final Playlist playlist = getLoadedPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    expanded = null;
                    broadcastError(null, null);
                } else {
                    final String playlistId = playlist.id;
                    // Each resource id reads as 0 when its extra is absent.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES, 0);
                    final int descrResId = intent.getIntExtra(EXTRA_DESC_RES, 0);
                    final int typesResId = intent.getIntExtra(EXTRA_TYPES_RES, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename is not the empty string, so save can still be true;
                    // savePlaylist then rejects the null name and reports ERROR_SAVING.
                    final boolean save = !"".equals(filename)
                            ? intent.getBooleanExtra(EXTRA_SAVE, false) : false;

                    // A CANCEL that arrived before this point stops the expansion before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        expanded = null;
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {

                        final Resources r = getResources();
                        if (r != null) {

                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                            if (expander != null) {

                                final String[] files = r.getStringArray(filesResId);
                                final String[] titles = r.getStringArray(titlesResId);
                                final String[] descriptions = r.getStringArray(descrResId);
                                final String[] trackTypes = r.getStringArray(typesResId);

                                // The expander carries over the playback position and the repeat
                                // and shuffle modes, so the expanded playlist keeps them.
                                expander.currentIndex = playlist.currentIndex;
                                expander.repeatMode = playlist.repeatMode;
                                expander.shuffleMode = playlist.shuffleMode;
                                expander.currentIndex = playlist.currentIndex;

                                expanded = expander.expand(
                                        files,
                                        titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }

                    // A cancel during expansion takes priority over a built result, so a cancelled
                    // expansion is neither published nor saved.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService is told first; then the expanded playlist replaces the
                            // static one and NOTIFY_EXPANDED goes out, and only after that is it
                            // saved, so a failed save does not undo the expansion.
                            AudioService.onPlaylistExpanded(expanded);

                            if (expanded != null) {
                                final Intent notICan;
                                notICan = new Intent();
                                notICan.setAction(NOTIFY_EXPANDED);
                                notICan.addCategory(Intent.CATEGORY_DEFAULT);

                                setLoadedPlaylist(expanded);

                                notICan.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

                                broadcaster.sendBroadcast(notICan);
                            }

                            if (save) {
                                savePlaylist(expanded, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the last LOAD or EXPAND stored; with nothing stored, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(getLoadedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, ahead of the queued work, so CANCEL can
        // set flags that the busy worker thread reads; this cross-thread read is why those fields
        // are volatile. The CANCEL intent is still passed on to super, reaches onHandleIntent, and
        // does nothing there.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {

                // Nothing in this class resets the flag, so after it is set any later LOAD handled
                // by this instance reports as cancelled.
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf() ends the service, leading to onDestroy, which cancels any loader or
                // expander that is still active.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
