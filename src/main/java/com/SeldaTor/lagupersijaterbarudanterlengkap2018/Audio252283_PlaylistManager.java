/*
 * Runs playlist work on one background thread as an IntentService. Load intents read a playlist
 * file through Playlist.PlaylistLoader and check its age. Expand intents build a full playlist
 * from four string-array resources through Playlist.PlaylistExpander, and save intents write the
 * current playlist back out. Results go out as local broadcasts, and each step's PlaylistStatus is
 * kept in a field and also committed to private SharedPreferences, so the static is...Expanding
 * helpers can read it from elsewhere. The loaded or expanded playlist lives in a static field, so
 * expand and save act on whatever the last load, expand or setCurrentPlaylist left there. Cancel
 * intents are caught in onStartCommand on the main thread, ahead of the queue.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio252283_PlaylistManager extends IntentService {

    private static final String PACKAGE_PREFIX =
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.";
    private static final String MANAGER_NAME = "Audio252283.PlaylistManager";
    /**
     * For example, ACTION_LOAD becomes
     * "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.action.LOAD".
     */
    private static final String ACTION_PREFIX = PACKAGE_PREFIX + MANAGER_NAME + ".";

    // Actions this service can perform
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // Extra data
    public static final String EXTRA_PREFIX = PACKAGE_PREFIX + "PlaylistManager" + ".extra.";
    /**
     * Extras use a shorter prefix without MANAGER_NAME, so EXTRA_FILENAME is
     * "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", unlike
     * the action and broadcast names.
     */
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * Read as a long; when absent, onHandleIntent uses one day, while 0 or less turns the age
     * check off in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    // Callbacks/broadcasts
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * The preference file name is the same string as the action prefix without its trailing dot;
     * it holds the single STATUS key written by setStatus.
     */
    private static final String PLAYLIST_PREFS = PACKAGE_PREFIX + MANAGER_NAME;
    private static final String PLAYLIST_STATUS = "STATUS";
    private static final long DEFAULT_MAX_PLAYLIST_AGE = DateUtils.DAY_IN_MILLIS;

    /**
     * Static so it outlives each service instance, which IntentService stops when its queue
     * empties; expand and save read it, so a load or setCurrentPlaylist must come first.
     */
    private static Playlist currentPlaylist;

    /** Flag indicating that this service has been cancelled. */
    private volatile boolean cancelled;

    /** {@link Playlist.PlaylistLoader} used to load and save a playlist file */
    private volatile Playlist.PlaylistLoader loader;

    /** {@link Playlist.PlaylistExpander} used to expand a playlist from resource arrays */
    private volatile Playlist.PlaylistExpander expander;

    /** {@link LocalBroadcastManager} used to broadcast messages to other classes */
    private LocalBroadcastManager broadcastManager;

    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and the not-loaded
     * broadcast read it, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Audio252283_PlaylistManager() {
        super("Audio252283_PlaylistManager");
    }

    /**
     * Creates an intent that starts this service to load a playlist from the given file. If the
     * service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The age extra of 0 disables the staleness check, so a file of any age loads; without
        // this extra onHandleIntent would fall back to one day.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio252283_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // A missing preference file or key leaves the result UNKNOWN.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_PREFS,
                Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains(PLAYLIST_STATUS)) {
            // valueOf needs the stored string to match a PlaylistStatus constant exactly, else it
            // throws IllegalArgumentException; setStatus writes name() values.
            result = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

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
        // Must exist before onHandleIntent runs, since every result is reported through it;
        // onCreate always precedes intent delivery.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel any running load or expansion
        if (status != PlaylistStatus.SAVING) {
            // A save in progress is left alone so the file write can finish; only when the status
            // is not SAVING is a busy loader marked CANCELLED.
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status, whether running or still pending.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * @see IntentService
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time, so the load, expand and
        // save branches never overlap within one instance.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is committed first so isLoadingOrExpanding reports true while the file
                // is read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE);

                // A null or empty name fails at once with ERROR_LOADING; a null name also means
                // the error broadcast carries no filename extra.
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxPlaylistAge);

                    // Cancellation is checked before the result, so a cancel arriving mid-load
                    // reports CANCELLED_LOADING even if a playlist came back; the flag, the loader
                    // or the expander each count.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if(loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            // Broadcast the loaded playlist
                            Intent updatePlaylistIntent = new Intent();
                            updatePlaylistIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            updatePlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is updated before the broadcast so receivers
                            // calling getCurrentPlaylist see the new playlist.
                            currentPlaylist = loadedPlaylist;
                            updatePlaylistIntent.putExtra(EXTRA_FILENAME, filename);
                            updatePlaylistIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            broadcastManager.sendBroadcast(updatePlaylistIntent);
                        }
                    } else {
                        // A null result without a cancel covers STALE, NOT_FOUND and
                        // ERROR_LOADING, or LOADING for a loader that failed; EXTRA_STATUS carries
                        // which, taken from the status field.
                        Intent updatePlaylistIntent = new Intent();
                        updatePlaylistIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        updatePlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        updatePlaylistIntent.putExtra(EXTRA_STATUS, status.name());
                        updatePlaylistIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(updatePlaylistIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // With no playlist from a previous load or setCurrentPlaylist, expanding ends in
                // ERROR_EXPANDING.
                Playlist collapsedPlaylist = currentPlaylist;

                if(collapsedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = collapsedPlaylist.id;
                    // Each of the four ids must name a string-array resource: the 0 default names
                    // none, and getStringArray would throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag plus a filename that is not empty. A null filename
                    // passes this test, and savePlaylist then rejects it with ERROR_SAVING;
                    // filename "" never saves.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    if (cancelled || collapsedPlaylist == null) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, collapsedPlaylist.id);
                    } else if(collapsedPlaylist != null){
                        Resources res = getResources();
                        if(res != null){
                            // A fresh expander per request, stored in the field so onStartCommand
                            // and onDestroy can cancel it while expand runs.
                            expander = new Playlist.PlaylistExpander(collapsedPlaylist.id,
                                    collapsedPlaylist.title);
                            if(expander != null) {
                                // Load the arrays from the R.arrays resources
                                String[] filenames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Set the expander's properties
                                expander.author = collapsedPlaylist.author;
                                // The expander carries the collapsed playlist's id, title, author,
                                // artwork, description and category into expand.
                                expander.artwork = collapsedPlaylist.artwork;
                                expander.description = collapsedPlaylist.description;
                                expander.category = collapsedPlaylist.category;

                                // Expand the playlist from the given arrays
                                expandedPlaylist = expander.expand(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Ordered so each outcome is reported once: a cancel caught before expanding
                    // was already broadcast, a cancel during expand is broadcast here, then
                    // success, then failure.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation has already been reported.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is committed before AudioService is told and before the
                        // broadcast, so both see the final status.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Alert the Audio Service that the playlist changed
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            // Broadcast the expanded playlist
                            Intent updatePlaylistIntent = new Intent();
                            updatePlaylistIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            updatePlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            updatePlaylistIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(updatePlaylistIntent);
                        }

                        // Saving runs on this same worker thread after the broadcast, moving the
                        // status on to SAVING and then SAVED or ERROR_SAVING.
                        if(saveAfterExpanding){
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the static current playlist; with none set, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing; cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            // Runs on the main thread as the intent arrives, not after queued work, so it can stop
            // a load or expand already running.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which cancels the loader and expander again; the
                // cancel intent still goes to super and reaches onHandleIntent, which ignores it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxPlaylistAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Time is read before load, so the load's own duration does not count toward the
                // age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed load returns null without setting a status here.
                if(loader.isCancelled() || loader.hasFailed()) {
                    return playlist;
                }
                // Example: maxPlaylistAge 86,400,000 (one day) and a timestamp 90,000,000 ms
                // before now give STALE and a null result; a timestamp after now gives a negative
                // age, also STALE. With maxPlaylistAge 0 any age loads.
                long playlistAge = now - loader.timestamp;
                if(maxPlaylistAge > 0
                        && (playlistAge < 0 || playlistAge > maxPlaylistAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught first because it is a subclass of IOException,
                // and it sets NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename){
        boolean saved = false;

        // A null playlist, null filename or empty filename skips straight to the ERROR_SAVING path
        // below.
        if(playlist != null && filename != null && !"".equals(filename)){
            setStatus(PlaylistStatus.SAVING);

            // Replaces the field, so a later cancel or onDestroy acts on this saving loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader != null){
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                    Intent playlistSavedIntent = new Intent();
                    playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(playlistSavedIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // saved stays false both for rejected inputs and for an IOException from save, and both
        // end the same way.
        if(!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is set before the commit, and commit writes synchronously, so a broadcast sent
     * right after, and readStatus called by its receiver, see the new value.
     */
    private void setStatus(PlaylistStatus newStatus){
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREFS, MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null){
                editor.putString(PLAYLIST_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the status field, so callers set the status first; filename and
     * playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId){
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null){
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null){
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }
}
