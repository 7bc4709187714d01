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
 * This class handles loading, expanding and saving of Playlist objects in the
 * background, using Intent operations.
 * <p/>
 * The results are reported through local broadcasts. The {@link #ACTION_CANCEL}
 * intent stops the loader and the expander that are currently in use.
 */
public class Audio252277_PlaylistManager extends IntentService {

    /**
     * The action to load the playlist file named by {@link #EXTRA_FILENAME}. A
     * successfully loaded playlist becomes the current playlist and is
     * announced with {@link #BROADCAST_PLAYLIST_LOADED}; otherwise
     * {@link #BROADCAST_PLAYLIST_NOT_LOADED} or {@link #BROADCAST_ERROR} is
     * sent.
     */
    private static final String ACTION_LOAD = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.action.LOAD";

    /**
     * The action to expand the current playlist with the string array
     * resources given in the intent. A successfully expanded playlist becomes
     * the current playlist and is announced with
     * {@link #BROADCAST_PLAYLIST_EXPANDED}. With
     * {@link #EXTRA_SAVE_AFTER_EXPANDING} set, the expanded playlist is then
     * saved to {@link #EXTRA_FILENAME}.
     */
    private static final String ACTION_EXPAND = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.action.EXPAND";

    /**
     * The action to save the current playlist to {@link #EXTRA_FILENAME}. A
     * successful save broadcasts {@link #BROADCAST_PLAYLIST_SAVED}.
     */
    private static final String ACTION_SAVE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.action.SAVE";

    /**
     * This intent cancels the running loader and expander and stops the
     * service.
     */
    private static final String ACTION_CANCEL = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.action.CANCEL";

    /**
     * Local broadcast actions. All of them start with PREFIX, while the EXTRA_* keys use a
     * different prefix that getPrefix() does not cover.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.ERROR";

    /**
     * The file name to read or write, for intents of type {@link #ACTION_LOAD},
     * {@link #ACTION_EXPAND}, and {@link #ACTION_SAVE}, and in the broadcasts
     * that refer to a file.
     */
    private static final String EXTRA_FILENAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME";

    /**
     * The ID of the playlist that a broadcast refers to.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * The name of the current {@link PlaylistStatus}, sent with error and
     * not-loaded broadcasts.
     */
    private static final String EXTRA_STATUS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS";

    /**
     * A boolean flag for intents of type {@link #ACTION_EXPAND}. This flag
     * determines whether the expanded playlist will be saved immediately after
     * the expansion completes.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * A long number, in milliseconds, for intents of type {@link #ACTION_LOAD}.
     * A loaded playlist whose age exceeds this value is treated as stale; a
     * value of 0 or less disables the check.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * A string array resource ID of the files, for intents of type
     * {@link #ACTION_EXPAND}.
     */
    private static final String EXTRA_FILES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID";

    /**
     * A string array resource ID of the titles, for intents of type
     * {@link #ACTION_EXPAND}.
     */
    private static final String EXTRA_TITLES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * A string array resource ID of the descriptions, for intents of type
     * {@link #ACTION_EXPAND}.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * A string array resource ID of the track types, for intents of type
     * {@link #ACTION_EXPAND}.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * A String constant for the {@link Audio252277_PlaylistManager} class that is
     * common to the names of its action and broadcast constants.
     */
    private static final String PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.";
    /**
     * The status is kept in private preferences as well as in the field, so getStatus() and the
     * is...() helpers can read it without a service instance.
     */
    private static final String PREFS_NAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * A variable that maintains a reference to the last loaded or expanded
     * playlist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Fields read from both threads are volatile. onStartCommand() runs on the main thread, while
     * onHandleIntent() runs on the IntentService worker thread.
     */
    private LocalBroadcastManager localBroadcastManager = null;
    private volatile boolean cancelled = false;
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name is used for the IntentService worker thread.
     */
    public Audio252277_PlaylistManager() {
        super("Audio252277_PlaylistManager");
    }

    /**
     * Builds a load intent with the staleness check turned off. Without the extra,
     * onHandleIntent() defaults to one day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audio252277_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);

        // A maximum age of 0 disables the staleness check
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is missing or has an I/O error,
     * and sets the matching status. A failure without an exception leaves the status unchanged.
     */
    private Playlist loadFromFile(String loadFilename, long maxAge) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the load, so the time spent loading does not count
                // toward the age.
                long now = System.currentTimeMillis();
                loader.load(this, loadFilename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // Example: with maxAge 86,400,000 and a timestamp 25 hours old, age is
                    // 90,000,000, so the playlist is STALE. A timestamp in the future gives a
                    // negative age, which is stale unless maxAge <= 0.
                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before the cancel check and before
                        // currentPlaylist is replaced in onHandleIntent().
                        AudioService.onPlaylistLoaded(playlist);
                    } else
                        setStatus(PlaylistStatus.STALE);
                }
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
     * Returns the prefix for the action and broadcast constants in this class.
     *
     * @return The prefix for the action and broadcast constants in this class.
     */
    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Returns UNKNOWN until some status has been stored. valueOf() throws if the stored name is no
     * longer a PlaylistStatus constant, so renaming constants breaks statuses that were already
     * saved.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if ((preferences != null) && (preferences.contains(PREF_STATUS))) {
            String statusName = preferences.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            retval = PlaylistStatus.valueOf(statusName);
        }
        return retval;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status. That status is whatever the last setStatus() call
     * wrote, even after the service has stopped.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is never cancelled here, so the file write can finish. Only a load is
        // marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isLoading() || loader.isSaving())) {
                // Cancel the running load
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                Playlist playlist = null;
                setStatus(PlaylistStatus.LOADING);
                String loadFilename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is missing. createLoadIntent()
                // always sends 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                // A null or empty file name is reported as ERROR_LOADING, together with an error
                // broadcast.
                if ((loadFilename != null) && (!"".equals(loadFilename))) {
                    playlist = loadFromFile(loadFilename, maxAge);
                    // Cancellation wins even if a playlist was loaded. In that case
                    // currentPlaylist is kept, but AudioService has already been told about the
                    // load. The expander can remain from an earlier expand intent in this
                    // instance.
                    if ((cancelled)
                            || ((loader != null) && (loader.isCancelled()))
                            || ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(loadFilename, null);
                    } else {
                        // EXTRA_STATUS tells receivers why nothing was loaded: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING after a silent failure.
                        if (playlist == null) {

                            Intent loadIntent = new Intent();
                            loadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadIntent.putExtra(EXTRA_STATUS, status.name());
                            loadIntent.putExtra(EXTRA_FILENAME, loadFilename);
                            localBroadcastManager.sendBroadcast(loadIntent);
                        } else {
                            if ((playlist != null)) {
                                Intent loadIntent = new Intent();
                                loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set before the broadcast, so receivers that
                                // call getCurrentPlaylist() see the new playlist.
                                currentPlaylist = playlist;
                                loadIntent.putExtra(EXTRA_FILENAME, loadFilename);
                                loadIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                localBroadcastManager.sendBroadcast(loadIntent);
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(loadFilename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored before any check, so isExpanding() is true from this point
                // on.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Audio252277_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    // All four IDs must be sent. 0 is not a valid resource ID, and
                    // getStringArray() throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                            0);
                    String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes this check. savePlaylist() then rejects it and
                    // reports ERROR_SAVING.
                    boolean saveExpanded = ((!"".equals(saveFilename)) && (intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
                    // This flag is set by a cancel intent on the main thread while this intent
                    // waits or runs.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(playlist.id,
                                        playlist.title);
                                if (expander != null) {
                                    String[] fileArray = resources
                                            .getStringArray(filesResId);
                                    String[] titleArray = resources
                                            .getStringArray(titlesResId);
                                    String[] descriptionArray = resources
                                            .getStringArray(descriptionsResId);
                                    String[] typeArray = resources
                                            .getStringArray(typesResId);
                                    // Playlist-level metadata is carried over to the expanded
                                    // playlist. Only the tracks come from the resource arrays.
                                    expander.author = playlist.author;
                                    expander.link = playlist.link;
                                    expander.description = playlist.description;
                                    expander.artwork = playlist.artwork;

                                    expandedPlaylist = expander.expand(fileArray,
                                            titleArray, descriptionArray,
                                            typeArray).build();
                                }
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expansion is
                    // reported as such even if it produced a playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        // Playlist was found but cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // Playlist was found and NOT cancelled
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent
                                    .setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.id);
                            localBroadcastManager
                                    .sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast. Receivers therefore get
                        // EXPANDED first, then SAVED or ERROR, and the status moves on to SAVING.
                        if (saveExpanded) {
                            savePlaylist(expandedPlaylist, saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Playlist not found:  internal error
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = Audio252277_PlaylistManager.getCurrentPlaylist();
                String saveFilename = intent
                        .getStringExtra(EXTRA_FILENAME);
                // A null current playlist, or a null or empty file name, ends in ERROR_SAVING.
                savePlaylist(playlist, saveFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    /**
     * This replaces the loader field, so a cancel intent during the save targets this save.
     * Success returns early; every other path falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist unsavedPlaylist, String saveFilename) {
        if ((unsavedPlaylist != null) && (saveFilename != null)
                && (!"".equals(saveFilename))) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(
                    unsavedPlaylist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, saveFilename);
                setStatus(PlaylistStatus.SAVED);

                Intent savedIntent = new Intent();
                savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(EXTRA_FILENAME, saveFilename);
                localBroadcastManager.sendBroadcast(savedIntent);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(saveFilename, null);
    }

    /**
     * The field is set first because broadcasts read it. commit() writes synchronously, so
     * getStatus() sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences
                    .edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the field, so callers set the status before calling this. Null
     * arguments are left out of the broadcast.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent loadIntent = new Intent();
        loadIntent.setAction(BROADCAST_ERROR);
        loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            loadIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            loadIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(loadIntent);
    }

    /**
     * onStartCommand() runs on the main thread before the intent is queued. That lets a cancel
     * reach the intent that is running now instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            // The flag is never cleared, so every later expand in this service instance is
            // reported as cancelled.
            cancelled = true;
            if (loader != null) {
                // Cancel the running load or save
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if ((expander != null)) {
                expander.cancel();
            }

            // stopSelf() ends the service. onDestroy() then cancels anything still pending, and
            // intents still in the queue are not handled.
            stopSelf();
        }
        // The super call queues the intent, including a cancel intent.
        return super.onStartCommand(intent, flags, startId);
    }

}
