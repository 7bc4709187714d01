/*
 * Runs playlist load, expand, save and cancel requests one queued intent at a time on an
 * IntentService worker thread, and reports each outcome through local broadcasts. Progress is kept
 * as a status that setStatus writes both to a field and to private shared preferences, so the
 * static isLoading, isSaving and isExpanding checks can read it from any context. The playlist
 * from the last load or expansion lives in a static field that outlives each service instance.
 * Expanding and saving both work on that field, so a load or a setCurrentPlaylist call must come
 * first. Cancel requests are taken in onStartCommand on the main thread, which is why the fields
 * the worker shares with it are volatile.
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

public class Audio252309_PlaylistManager extends IntentService {

    /**
     * Holds the last value passed to setStatus. broadcastError and the not-loaded broadcast read
     * it, so setStatus must run before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager localBroadcaster;
    /**
     * Set by a cancel intent in onStartCommand and never cleared here, so it stays true for the
     * rest of this service instance and makes later load or expand requests in it end as
     * cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Written on the worker thread by load and save, and read on the main thread by onStartCommand
     * and onDestroy to stop work in progress.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Static, so it survives between service instances; it is replaced after a successful load or
     * expansion.
     */
    private static Playlist currentPlaylist;

    public Audio252309_PlaylistManager() {
        super("Audio252309_PlaylistManager");
    }

    /**
     * Builds a load request for the given file. The max age is set to 0, which makes loadPlaylist
     * skip the staleness check; an intent that lacks this extra gets the 24-hour default in
     * onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD,
                                   null,
                                   context,
                                   Audio252309_PlaylistManager.class);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null when the load was cancelled, failed, stale, missing or
     * unreadable. Only the stale, missing and I/O cases set a status here; a cancelled or failed
     * loader leaves the LOADING status for the caller to resolve. A fresh result is also passed to
     * AudioService.onPlaylistLoaded before it is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {

            try {

                // The time is taken before load, so the age is measured from when the request
                // started rather than from when reading finished.
                long now = System.currentTimeMillis();

                playlistLoader.load(this, filename);

                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {

                    // Example: with the 24-hour default of 86,400,000 ms and a file timestamp 25
                    // hours old, the age is 90,000,000 ms, which is over the limit, so the
                    // playlist is reported STALE. A negative age, from a timestamp later than now,
                    // also counts as stale. A max age of 0 or less turns the check off.
                    long ageMillisecs = now - playlistLoader.timestamp;
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 ||
                                               ageMillisecs > maxAgeMillisecs)) {

                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }

                    playlist = playlistLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);

                    return playlist;

                } else return playlist;

            } catch (FileNotFoundException e) {

                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {

                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status persisted by setStatus from private preferences (mode 0) and returns
     * UNKNOWN when nothing has been stored yet. The stored value is an enum constant name, so
     * renaming a PlaylistStatus constant makes values written earlier unreadable by valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager",
                                                               0);
        if (prefs != null &&
            prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Prefix of the action and broadcast strings used here; the extra keys use a different prefix.
     */
    public static String getPackagePrefix() {
        return "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist and announces PLAYLIST_SAVED with the filename, or sets ERROR_SAVING and
     * broadcasts an error. A null playlist, or a null or empty filename, fails at once without
     * touching any file.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // The new loader wrapping the playlist replaces any earlier one, so a cancel that arrives
        // during the save reaches this writer.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null) return;

        try {

            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            Intent savedIntent = new Intent();
            savedIntent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.PLAYLIST_SAVED");
            savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            savedIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
                                filename);
            localBroadcaster.sendBroadcast(savedIntent);

        } catch (IOException e) {

            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and persists the constant name with commit, which writes synchronously, so
     * static readers in other components see the new status once this returns.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        SharedPreferences prefs = getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager",
                                                       0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sends an ERROR broadcast that carries the current status name, which tells receivers which
     * step failed. The filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent errorIntent = new Intent();
        errorIntent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS",
                            status.name());
        if (filename != null)
            errorIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
                                 filename);
        if (playlistId != null)
            errorIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID",
                                 playlistId);
        localBroadcaster.sendBroadcast(errorIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as saving; an expand request can end with a save when
     * SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // The broadcast helpers use this on the worker thread, so it must exist before the first
        // intent is handled.
        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // A save in progress is left to finish. Otherwise, a loader that is still loading or
        // saving is marked cancelled. A running or pending expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING) {

            if (playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving()))
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService may deliver a null intent, which is ignored here.
        if (intent == null) return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {

            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME");
            if (filename == null || "".equals(filename)) {

                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // When the extra is absent, the default is 24 hours (86,400,000 ms). createLoadIntent
            // always sends 0, which turns the age check off.
            final long maxAgeMillisecs = intent.getLongExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                             1000 * 60 * 60 * 24); // 24 hours
            final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // Cancellation is checked before the null result, so a cancelled load is reported as
            // CANCELLED_LOADING rather than as not loaded.
            if (cancelled ||
                (playlistLoader != null && playlistLoader.isCancelled()) ||
                (playlistExpander != null && playlistExpander.isCancelled())) {

                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // The broadcast carries the status that loadPlaylist left: STALE, NOT_FOUND or
            // ERROR_LOADING, or still LOADING when the loader failed without throwing.
            if (playlist == null) {

                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                notLoadedIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS",
                                         status.name());
                notLoadedIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
                                         filename);
                localBroadcaster.sendBroadcast(notLoadedIntent);
                return;
            }

            if (playlist != null) {

                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The static playlist is updated before the broadcast, so receivers that call
                // getCurrentPlaylist see the new one.
                currentPlaylist = playlist;
                loadedIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
                                      filename);
                loadedIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID",
                                      playlist.id);
                localBroadcaster.sendBroadcast(loadedIntent);
            }

        } else if (ACTION_EXPAND.equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);

            // Expansion works on the static current playlist, so a load or setCurrentPlaylist must
            // come first. With no playlist it ends as ERROR_EXPANDING.
            final Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String playlistId = playlist.id;
            // All four array resource ids must be supplied, because the default 0 is not a valid
            // resource id and getStringArray throws Resources.NotFoundException for it.
            int filesResId = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descrsResId = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int typesResId = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME");
            // A null filename passes the empty test, because "".equals(null) is false.
            // savePlaylist then rejects it with ERROR_SAVING.
            boolean saveIt = (!"".equals(filename) &&
                              intent.getBooleanExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

            Playlist expPlaylist = null;
            if (cancelled) {

                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;

            } else if (playlist != null) {

                Resources resources = getResources();
                if (resources != null) {

                    // The expander takes id, title, description, author, category and artwork from
                    // the current playlist, and builds the new playlist's tracks from the four
                    // string arrays.
                    playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (playlistExpander != null) {

                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descrs = resources.getStringArray(descrsResId);
                        String[] types = resources.getStringArray(typesResId);

                        playlistExpander.description = playlist.description;
                        playlistExpander.author = playlist.author;
                        playlistExpander.category = playlist.category;
                        playlistExpander.artwork = playlist.artwork;
                        expPlaylist = playlistExpander.expand(files,
                                                              titles,
                                                              descrs,
                                                              types).build();
                    }
                }
            }

            // A cancel from the main thread during expansion is caught here, before the result is
            // used, so a cancelled expansion never replaces the current playlist.
            if (playlistExpander != null && playlistExpander.isCancelled()) {

                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (expPlaylist != null) {

                setStatus(PlaylistStatus.EXPANDED);
                // This receives the expanded playlist.
                AudioService.onPlaylistExpanded(expPlaylist);

                // Send a localBroadcast with the expanded playlist
                if (expPlaylist != null) {

                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expPlaylist;
                    expandedIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID",
                                            expPlaylist.id);
                    localBroadcaster.sendBroadcast(expandedIntent);
                }

                // Saving after expanding moves the status from EXPANDED on to SAVING, then to
                // SAVED or ERROR_SAVING.
                if (saveIt)
                    savePlaylist(expPlaylist, filename);

            } else {

                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }

        } else if (ACTION_SAVE.equals(action)) {

            setStatus(PlaylistStatus.SAVING);
            // Saves the static current playlist. With no current playlist, savePlaylist sets
            // ERROR_SAVING.
            savePlaylist(currentPlaylist,
                         intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME"));

        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
     * effect while the worker is still busy with an earlier intent. The cancel intent is still
     * passed to super and later reaches onHandleIntent, which does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {

                cancelled = true;
                if (playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * onHandleIntent routes on these action names; CANCEL is acted on in onStartCommand.
     */
    private static final String ACTION_LOAD =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.action.CANCEL";
}
