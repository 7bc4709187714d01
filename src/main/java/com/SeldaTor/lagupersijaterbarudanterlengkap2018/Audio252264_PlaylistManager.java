/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * The working playlist sits in a static field that EXPAND and SAVE read, so a LOAD or
 * setCurrentPlaylist must come first. Each step records its PlaylistStatus in a field and in
 * shared preferences, and the static isLoading, isSaving and isExpanding helpers read it back from
 * there for other components. Results go out as local broadcasts: loaded, not loaded, expanded,
 * saved, or an error carrying the status name. A CANCEL intent is caught in onStartCommand on the
 * main thread, where it flags the running loader and expander and stops the service.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio252264_PlaylistManager extends IntentService {
    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast manager is fetched here, before any intent is handled, because every
        // result path in onHandleIntent sends through it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is not marked cancelled, so a save in progress
        // isn't flagged; a load still running is flagged, as is a pending or running expander.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread for each queued intent in turn, so LOAD, EXPAND and SAVE never
     * overlap within one service instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)){
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The default max age is 86,400,000 ms (24 × 60 × 60 × 1000). A file whose
                // timestamp is 25 hours old is then STALE and yields no playlist.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L); // milliseconds in a day
                Playlist playlist = null;
                // A null or empty file name skips loading and goes straight to ERROR_LOADING, with
                // the file name (possibly null) in the error broadcast.
                if (fileName != null && !"".equals(fileName)) {
                    playlist = loadPlaylistFile(fileName, maxAgeMillis);
                    // Cancellation can come from the CANCEL flag, from the loader's state, or from
                    // an expander left by an earlier EXPAND. Any of them turns the outcome into
                    // CANCELLED_LOADING instead of a loaded or not-loaded broadcast.
                    if (! cancelled && (loader == null || ! loader.isCancelled()) && (expander == null || ! expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast, so a
                                // receiver that calls getCurrentPlaylist sees the new one.
                                currentPlaylist = playlist;
                                localIntent.putExtra(EXTRA_FILENAME, fileName);
                                localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                this.broadcastManager.sendBroadcast(localIntent);
                            }
                        } else {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is whatever loadPlaylistFile left: STALE, NOT_FOUND
                            // or ERROR_LOADING, or still LOADING if the loader failed without
                            // throwing.
                            localIntent.putExtra(EXTRA_STATUS, status.name());
                            localIntent.putExtra(EXTRA_FILENAME, fileName);
                            this.broadcastManager.sendBroadcast(localIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (Audio252264_PlaylistManager.ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    // Missing ids default to 0. All four must name string-array resources, because
                    // getStringArray throws Resources.NotFoundException for an unknown id, and
                    // nothing here catches it.
                    final int filesResId = intent.getIntExtra(Audio252264_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(Audio252264_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    final int descrResId = intent.getIntExtra(Audio252264_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(Audio252264_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(Audio252264_PlaylistManager.EXTRA_FILENAME);
                    // An empty file name disables auto-save. A null name leaves it to the extra;
                    // savePlaylist then reports ERROR_SAVING for the null name.
                    final boolean autoSave = !"".equals(fileName) && intent.getBooleanExtra(Audio252264_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
                    // The CANCEL flag is checked before any resource is read, so a cancelled
                    // request returns without building an expander.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander is kept in a field, not a local, so onStartCommand or
                            // onDestroy on the main thread can cancel it while expand runs here.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                // Fetch resources needed for tracks' data.
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descr = res.getStringArray(descrResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Copy the playlist's attributes to the expander.
                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.category = playlist.category;
                                expander.version = playlist.version;
                                expandedPlaylist = expander.expand(files, titles, descr, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so an expander cancelled mid-run
                    // reports CANCELLED_EXPANDING even if expand still returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null){
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the expanded playlist before the static field
                        // is replaced and the broadcast goes out.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(localIntent);
                        }
                        // Saving happens only after the EXPANDED broadcast, and it runs on this
                        // same worker thread, so the next queued intent waits for the file write.
                        if (autoSave) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)){
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A SAVE with no current playlist, for example before any LOAD, ends in
                // ERROR_SAVING inside savePlaylist.
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // No program logic for action CANCEL here
                // because it's handled by onStartCommand.
            }
        }
    }

    /**
     * This runs on the main thread as each intent arrives, before it is queued. A CANCEL therefore
     * takes effect at once instead of waiting behind work in progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag lives on this instance and is set only here. onHandleIntent reads it to
                // turn the current LOAD or EXPAND into a cancelled status.
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // stopSelf asks the service to stop, which leads to onDestroy and its own
                // cancellation checks.
                this.stopSelf();
            }
        }
        // The CANCEL intent is still passed to the superclass and queued. onHandleIntent then
        // matches it and does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylistFile(String fileName, long maxAgeMillis) {
        // This local shadows the field. It is set only by the exception handlers, so the status
        // reaches setStatus after the try block.
        PlaylistStatus status = null;
        // Reset the loader.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // Age is measured from the time the request started, not from when loading
                // finished.
                final long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (! (loader.isCancelled() || loader.hasFailed())) {
                    final long playlistAge = now - loader.timestamp;
                    // A max age of 0 or less turns the check off. A negative age, meaning the
                    // file's timestamp is ahead of the clock, counts as stale. For example, with a
                    // max of 86,400,000 ms and a timestamp 90,000,000 ms ago, the age exceeds the
                    // max, the status is STALE and the method returns null.
                    if (maxAgeMillis > 0 && (playlistAge < 0L || playlistAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, on the worker thread, before
                        // onHandleIntent sends its loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            if (status != null) {
                setStatus(status);
            }
        }

        return playlist;
    }

    /**
     * Validates its inputs first, so callers can pass the current playlist and file name
     * unchecked. A save wraps the playlist in a new loader held in the field.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field means onDestroy and CANCEL now see this saving loader rather
            // than any earlier loading one.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra(EXTRA_FILENAME, fileName);
                    this.broadcastManager.sendBroadcast(localIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * The field serves this instance's broadcasts. The preferences copy, written with a
     * synchronous commit in private mode, is what readStatus and the static helpers read from
     * other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so callers must call setStatus before this. The file
     * name and playlist id extras are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            localIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(localIntent);
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Creates an intent for LOAD PlaylistManager action.
     *
     * @param context the context to which the intent refers.
     * @param fileName The file to be loaded.
     * @return The intent.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // A max age of 0 turns off the staleness check in loadPlaylistFile, so a file loaded
        // through this intent is never reported STALE.
        Intent result = new Intent(ACTION_LOAD, null, context, Audio252264_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, fileName);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Updates the global field with the (new) current playlist.
     *
     * @param playlist The (new) current playlist (can be null).
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // The field is static, so the playlist set here is what the next EXPAND or SAVE in any
        // service instance works on.
        currentPlaylist = playlist;
    }

    /**
     * Retrieves the current status based on the PlaylistManager
     * preferences file.
     * @param context the context from which the preference file is to be read.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when the key has never been written. A stored name that matches no
        // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(Audio252264_PlaylistManager.PREFS_NAME, 0);
        if (prefs != null) {
            if (prefs.contains(Audio252264_PlaylistManager.PREF_STATUS)) {
                result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Gets the current playlist held by the PlaylistManager service.
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gets a boolean indicating whether a LOAD or EXPAND activity is
     * currently being executed, according to the status from the
     * PlaylistManager preferences file.
     * @param context The reference context.
     * @return true if a load or expand activity is currently being performed.
     */
    static boolean isLoading (ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here, and it also counts as saving in isSaving.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Gets a boolean indicating whether a SAVE or EXPAND activity is
     * currently being executed, according to the status from the
     * PlaylistManager preferences file.
     * @param context The reference context.
     * @return true if a save or expand activity is currently being performed.
     */
    static boolean isSaving (ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Gets a boolean indicating whether an EXPAND activity is
     * currently being executed, according to the status from the
     * PlaylistManager preferences file.
     * @param context The reference context.
     * @return true if an expand activity is currently being performed.
     */
    static boolean isExpanding (ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Static, so the playlist survives onDestroy and is shared by every service instance and every
     * caller in the process.
     */
    private static Playlist currentPlaylist = null;

    // IntentService action constants.
    private static final String ACTION_LOAD = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252264.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252264.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252264.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252264.PlaylistManager.action.CANCEL";

    // IntentService extra key constants.
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS";

    // IntentService broadcast action constants.
    private static final String BROADCAST_PLAYLIST_LOADED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252264.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252264.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252264.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252264.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252264.PlaylistManager.broadcast.ERROR";

    /**
     * getPrefix returns this value; it is also the shared start of the action and broadcast names,
     * but not of the extra keys.
     */
    private static final String PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252264.PlaylistManager.";
    /**
     * The preferences file name; setStatus writes it and readStatus reads it.
     */
    private static final String PREFS_NAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252264.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
     * read and change them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled;

    public Audio252264_PlaylistManager() {
        // The name passed to IntentService names its worker thread.
        super("Audio252264_PlaylistManager");
    }
}
