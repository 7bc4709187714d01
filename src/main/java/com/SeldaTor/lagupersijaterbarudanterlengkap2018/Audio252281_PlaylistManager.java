/*
 * Runs playlist jobs on an IntentService worker thread: it loads a playlist file, expands the
 * loaded playlist from string-array resources, and saves it. Each step records a PlaylistStatus
 * both in a field and in private SharedPreferences, so the static readStatus helpers can report
 * progress to other components. Results go out as local broadcasts. The loaded playlist sits in a
 * static field shared by all actions, so EXPAND and SAVE act on whatever LOAD or an earlier EXPAND
 * last stored there. CANCEL is acted on in onStartCommand, which sets volatile flags that the
 * worker thread checks.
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
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio252281_PlaylistManager extends IntentService {
    /**
     * Returns the prefix with a trailing dot, which is used to build the broadcast and action
     * names; PREFERENCES_NAME has no dot and names the SharedPreferences file instead.
     */
    public static String getPreferencesName() {
        return "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.";
    }

    /**
     * SharedPreferences file in which setStatus writes, and readStatus reads, the single
     * STATUS_PREFERENCE entry.
     */
    static private final String PREFERENCES_NAME =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager";

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app see them; ERROR
     * carries EXTRA_STATUS and, when known, the filename or playlist id.
     */
    static private final String BROADCAST_ERROR =
            getPreferencesName() + "broadcast.ERROR";
    static private final String BROADCAST_PLAYLIST_LOADED =
            getPreferencesName() + "broadcast.PLAYLIST_LOADED";
    static private final String BROADCAST_PLAYLIST_NOT_LOADED =
            getPreferencesName() + "broadcast.PLAYLIST_NOT_LOADED";
    static private final String BROADCAST_PLAYLIST_EXPANDED =
            getPreferencesName() + "broadcast.PLAYLIST_EXPANDED";
    static private final String BROADCAST_PLAYLIST_SAVED =
            getPreferencesName() + "broadcast.PLAYLIST_SAVED";

    /**
     * LOAD reads FILENAME and MAX_AGE_MILLISECS; EXPAND reads the four resource ids, FILENAME and
     * SAVE_AFTER_EXPANDING; SAVE reads FILENAME.
     */
    static private final String EXTRA_FILENAME =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME";
    static private final String EXTRA_FILES_RES_ID =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID";
    static private final String EXTRA_PLAYLIST_ID =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID";
    static private final String EXTRA_TITLES_RES_ID =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID";
    static private final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static private final String EXTRA_TRACK_TYPES_RES_ID =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static private final String EXTRA_MAX_AGE_MILLISECS =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static private final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static private final String EXTRA_STATUS =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS";

    /**
     * CANCEL is handled in onStartCommand; onHandleIntent receives it later and does nothing with
     * it.
     */
    static private final String PLAYLIST_MANAGER_ACTION_PREFIX =
            getPreferencesName() + "action.";
    static private final String ACTION_CANCEL =
            PLAYLIST_MANAGER_ACTION_PREFIX + "CANCEL";
    static private final String ACTION_EXPAND =
            PLAYLIST_MANAGER_ACTION_PREFIX + "EXPAND";
    static private final String ACTION_LOAD =
            PLAYLIST_MANAGER_ACTION_PREFIX + "LOAD";
    static private final String ACTION_SAVE =
            PLAYLIST_MANAGER_ACTION_PREFIX + "SAVE";

    static private final String STATUS_PREFERENCE = "STATUS";

    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    volatile private boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the last value passed to setStatus; broadcastError copies it into EXTRA_STATUS, so
     * callers set the status before they broadcast.
     */
    volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The current expander and loader are kept in fields so that onStartCommand and onDestroy can
     * cancel them from the main thread.
     */
    volatile private Playlist.PlaylistExpander playlistExpander;
    volatile private Playlist.PlaylistLoader loader;

    /**
     * Static, so it outlives each service instance; getLoadedPlaylist and setLoadedPlaylist let
     * other classes read or replace it.
     */
    static private Playlist loadedPlaylist;

    /**
     * Android creates services through a public no-argument constructor; the name given to super
     * names the worker thread.
     */
    @SuppressWarnings("unused")
    public Audio252281_PlaylistManager() {
        super("Audio252281_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent with a max age of 0, which turns off the age check in
     * loadPlaylist, so any file that loads cleanly counts as FRESH.
     */
    static Intent createLoadIntent(Context context, final String filename) {
        final Intent intent = new Intent(
                Audio252281_PlaylistManager.ACTION_LOAD,
                null, context, Audio252281_PlaylistManager.class);

        intent.putExtra(Audio252281_PlaylistManager.EXTRA_FILENAME,
                filename);
        intent.putExtra(Audio252281_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                0L);
        return intent;
    }

    /**
     * Null until a LOAD or EXPAND succeeds, or until setLoadedPlaylist is called.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These queries read the stored status rather than the field, so any component with a context
     * can call them, even when no service instance exists.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Loads through a new PlaylistLoader that is kept in the loader field so a cancel can reach
     * it. The playlist is returned only when the load is neither cancelled nor failed and the
     * file's age passes the check. Otherwise it returns null, and the status is NOT_FOUND, STALE
     * or ERROR_LOADING, or stays LOADING after a cancel or a failure that throws no exception.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillisecs) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;

        if (loader != null) {
            try {
                // The time is taken before loading, so a slow load does not age the file. The age
                // is now minus timestamp, and it must fall in [0, maxAgeMillisecs]. Example:
                // with a max of 86400000, a file saved 3600000 ms ago is FRESH and one saved
                // 90000000 ms ago is STALE. A negative age, meaning a saved time in the future,
                // counts as stale.
                long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // A max age of zero or less skips the age check.
                    if ((maxAgeMillisecs <= 0)
                            || (((currentTimeMillis - loader.timestamp)
                            <= maxAgeMillisecs)
                            && ((currentTimeMillis - loader.timestamp) >= 0))) {
                        // The playlist is built, and AudioService notified, only on this path; a
                        // STALE file returns null, so the caller sends NOT_LOADED.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException, of which it is a subclass, so a missing file reports
                // NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when the key is absent. The stored string comes only from setStatus via
     * name(), so valueOf maps it back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCES_NAME,
                        Context.MODE_PRIVATE);

        if (preferences != null) {
            if (preferences.contains(STATUS_PREFERENCE)) {
                status = PlaylistStatus.valueOf(preferences.getString(
                        STATUS_PREFERENCE, PlaylistStatus.UNKNOWN.name()));
            }

        }

        return status;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        Audio252281_PlaylistManager.loadedPlaylist = playlist;
    }

    /**
     * An input is rejected without touching storage when the playlist is null or the filename is
     * null or empty. Otherwise the playlist is wrapped in a new loader, stored in the field so it
     * can be cancelled, and written; success sets SAVED and broadcasts the filename. An
     * IOException or a rejected input ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist,
                              final String filename) {
        boolean saved = true;

        if ((playlist == null) ||
                (filename == null) ||
                ("".equals(filename))) {
            saved = false;
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit() writes synchronously, so the stored status is in place before the next step runs
     * and before readStatus callers look at it; blocking is acceptable here because this runs on
     * the worker thread.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences preferences =
                getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (preferences != null) {
            final SharedPreferences.Editor preferencesEditor =
                    preferences.edit();

            if (preferencesEditor != null) {
                preferencesEditor.putString(STATUS_PREFERENCE, status.name());
                preferencesEditor.commit();
            }
        }
    }

    /**
     * Filename and id extras are added only when non-null; the status extra comes from the field,
     * so it reflects the most recent setStatus.
     */
    private void broadcastError(final String filename,
                                final String currentId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (currentId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, currentId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast uses this manager; onCreate runs before any intent reaches
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // An active load, or a save that is not in SAVING state, is marked cancelled; a save in
        // SAVING status is left to run. A pending or running expander is cancelled.
        if ((status != PlaylistStatus.SAVING) &&
                (loader != null) &&
                (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((playlistExpander != null) &&
                (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            @SuppressWarnings("ConstantConditions")
            final String action = intent.getAction();
            String filename;
            long maxAgeMillisecs;

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename,
                            maxAgeMillisecs);

                    // Checked after loadPlaylist returns, so a cancel during the load gives
                    // CANCELLED_LOADING even if the file was read; the expander field from an
                    // earlier EXPAND also counts.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (playlistExpander != null &&
                                    playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // The EXTRA_STATUS field carries the reason that loadPlaylist set, such as
                        // NOT_FOUND or STALE.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    } else {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so receivers that call
                            // getLoadedPlaylist get the new playlist.
                            loadedPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                    playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Works on loadedPlaylist, so a LOAD must have succeeded first; with no playlist,
                // the job ends in ERROR_EXPANDING with a null id.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = loadedPlaylist;
                String id = null;
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int trackTypesResId;
                boolean saveAfterExpanding = false;

                if (playlist != null) {
                    id = playlist.id;
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A save needs the flag set and a filename that is not empty; a null filename
                    // passes this test, but savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveAfterExpanding = true;
                    }

                    Playlist expandedPlaylist = null;

                    // A cancel that arrives before expansion starts returns at once, with no
                    // expander created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // The new expander takes its id and title from the loaded playlist and
                            // copies the other metadata below; the four resource arrays are passed
                            // to expand, and build produces the new playlist.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(
                                        filesResId);
                                String[] titles = resources.getStringArray(
                                        titlesResId);
                                String[] descriptions = resources.getStringArray(
                                        descriptionsResId);
                                String[] trackTypes = resources.getStringArray(
                                        trackTypesResId);
                                playlistExpander.description = playlist.description;
                                playlistExpander.author = playlist.author;
                                playlistExpander.artwork = playlist.artwork;
                                playlistExpander.category = playlist.category;
                                expandedPlaylist = playlistExpander
                                        .expand(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancelled expander wins over a built result, so no EXPANDED broadcast
                    // follows a cancel.
                    if ((playlistExpander != null) &&
                            playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expandedPlaylist != null) {
                        // AudioService is told before loadedPlaylist is replaced and the broadcast
                        // goes out.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        playList:
                        {
                            if (expandedPlaylist == null) {
                                break playList;
                            }

                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the shared playlist means a later SAVE writes the expanded
                            // version.
                            loadedPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        if (saveAfterExpanding) {
                            // Saving runs on the same worker thread after the broadcast, so the
                            // status moves from EXPANDED to SAVING and then to SAVED or
                            // ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist itself handles a null playlist or filename by reporting
                // ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        // Runs on the main thread before the intent is queued, so a cancel can reach a job that is
        // already running. It sets the flags, then stopSelf leads to onDestroy, which cancels
        // again. super still queues the intent, which onHandleIntent ignores.
        if ((intent != null) &&
                ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
