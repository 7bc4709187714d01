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
 * An {@link IntentService} that loads, expands and saves a {@link Playlist} in the background
 * and reports the outcome with local broadcasts.
 * @see Playlist
 * @see Playlist.PlaylistLoader
 * @see Playlist.PlaylistExpander
 */
public class Audio252266_PlaylistManager extends IntentService {

    /**
     * A {@link String} prefixed to the intent actions handled and broadcast by this
     * {@link IntentService}.
     */
    private static final String ACTION_PREFIX
            = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252266.PlaylistManager.";

    /** A {@link String} extra that holds the name of the file containing the playlist. */
    private static final String EXTRA_FILENAME
            = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME";

    /** A {@link String} extra that holds the ID of the playlist concerned. */
    private static final String EXTRA_PLAYLIST_ID
            = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID";

    /** An {@link int} extra that specifies the resource ID of the file items in the playlist. */
    private static final String EXTRA_FILES_RES_ID
            = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID";

    /** An {@link int} extra that specifies the resource ID of the title text items in the playlist. */
    private static final String EXTRA_TITLES_RES_ID
            = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID";

    /** An {@link int} extra that specifies the resource ID of the description text items in the playlist. */
    private static final String EXTRA_DESCRIPTIONS_RES_ID
            = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /** An {@link int} extra that specifies the resource ID of the track-type items in the playlist. */
    private static final String EXTRA_TRACK_TYPES_RES_ID
            = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** A {@link long} extra specifying the maximum permissible age of the file in milliseconds. */
    private static final String EXTRA_MAX_AGE_MILLISECS
            = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** A {@link boolean} extra specifying whether a playlist that is expanded should be saved to
     * its file after the expansion. */
    private static final String EXTRA_SAVE_AFTER_EXPANDING
            = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** The name of the {@link android.content.SharedPreferences} file in which this
     * {@link IntentService} stores the status of the playlist it is currently working on. */
    private static final String STATUS_FILE
            = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252266.PlaylistManager";

    /** A {@link String} extra of the broadcasts that holds the playlist-status name. */
    private static final String EXTRA_STATUS
        = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS";

    /** A one-day time interval specified in milliseconds. */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;

    // Intent actions with which implementation actions can be requested.

    /**
     * An intent action for loading a cached copy of a playlist from the file specified in
     * {@link #EXTRA_FILENAME}.
     */
    private static final String ACTION_LOAD
            = ACTION_PREFIX + "action.LOAD";

    /**
     * An intent action for expanding the playlist that {@link #loadedPlaylist} points to.
     * Playlist entries for the playlist to expand must be encoded as a string array stored at the
     * resource ID specified in {@link #EXTRA_FILES_RES_ID}.
     */
    private static final String ACTION_EXPAND
            = ACTION_PREFIX + "action.EXPAND";

    /**
     * An intent action for caching the playlist that {@link #loadedPlaylist} points to.  The
     * filename for saving the playlist is stored with {@link #EXTRA_FILENAME}.  This
     * {@link IntentService} will broadcast {@link #ACTION_PLAYLIST_SAVED} when the save operation
     * completes successfully.
     */
    private static final String ACTION_SAVE
            = ACTION_PREFIX + "action.SAVE";

    /**
     * An intent action for cancelling a load or expand operation before it completes.
     */
    private static final String ACTION_CANCEL
            = ACTION_PREFIX + "action.CANCEL";

    // Intent actions that will be broadcast when operations complete.

    /**
     * A {@link String} prefixed to the intent actions broadcast by this {@link IntentService}.
     */
    private static final String BROADCAST_PREFIX
        = ACTION_PREFIX + "broadcast.";

    /**
     * An intent action that will be broadcast when a playlist gets loaded successfully.
     * The {@link Intent} carries the file name in {@link #EXTRA_FILENAME} and the playlist ID
     * in {@link #EXTRA_PLAYLIST_ID}.
     */
    public static final String ACTION_PLAYLIST_LOADED
            = BROADCAST_PREFIX + "PLAYLIST_LOADED";

    /**
     * An intent action that will be broadcast when a playlist fails to be loaded.
     * This intent will contain a {@link String} status-code value in the extra with key
     * {@link #EXTRA_STATUS} and a file name string in the extra with key
     * {@link #EXTRA_FILENAME}.
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED
            = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    /**
     * An intent action that will be broadcast when a playlist has been expanded successfully.
     * The {@link Intent} carries the ID of the expanded playlist in {@link #EXTRA_PLAYLIST_ID}.
     */
    public static final String ACTION_PLAYLIST_EXPANDED
            = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    /**
     * An intent action that will be broadcast when the current playlist has been saved.
     * The file name for the save operation will be in the extra with key
     * {@link #EXTRA_FILENAME}.
     */
    public static final String ACTION_PLAYLIST_SAVED
            = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * An intent action that will be broadcast when an operation fails or is cancelled.
     * The status is in {@link #EXTRA_STATUS}; the file name and the playlist ID are in
     * {@link #EXTRA_FILENAME} and {@link #EXTRA_PLAYLIST_ID} when they are known.
     */
    public static final String ACTION_PLAYLIST_ERROR
            = BROADCAST_PREFIX + "ERROR";

// Fields.

    /** The playlist most recently loaded or expanded. */
    private static Playlist loadedPlaylist = null;

    /** The status of the operation currently being carried out. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Sends the local broadcasts of this {@link IntentService}. */
    private LocalBroadcastManager broadcastManager;

    /** The object that reads the playlist from or writes it to a file. */
    private volatile Playlist.PlaylistLoader loader;

    /** The object that creates a new, expanded playlist. */
    private volatile Playlist.PlaylistExpander expander;

// Set when a cancel request has been received.

    private volatile boolean cancelled;

// Constructor and overriding methods.

    /**
     * Constructor; called by the Android operating system to instantiate this service.
     */
    public Audio252266_PlaylistManager() {
        // IntentService runs onHandleIntent for queued intents one at a time on a worker thread
        // with this name, so load, expand and save never overlap.
        super("Audio252266_PlaylistManager");

    } // end constructor

    @Override public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, so every broadcast path can use it without a null
        // check.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    } // end onCreate.

    @Override
    /**
     * Carries out the load, expand or save operation requested by the intent.
     */
    protected void onHandleIntent(final Intent intent) {
        // A null intent or an action not matched below does nothing and sends no broadcast.
        String action;
        if (intent != null) {
            action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file is read, so readStatus and
                // isLoadingOrExpanding report it for the whole read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY);
                Playlist playlist = null;
                // A missing or empty file name is reported on ACTION_PLAYLIST_ERROR with
                // ERROR_LOADING, not on ACTION_PLAYLIST_NOT_LOADED.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

            // Give up if the operation was cancelled.

                if (cancelled
                 || (loader != null
                  && loader.isCancelled())
                 || (expander != null
                  && expander.isCancelled()) ) {
                    // Cancellation wins over a finished read: the playlist is dropped and
                    // loadedPlaylist keeps its old value.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // The status set inside loadPlaylist, such as NOT_FOUND or STALE, travels in
                // EXTRA_STATUS so receivers can tell the causes apart.
                if (playlist == null) {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }

            // If playlist loading completed, broadcast a message telling the listeners which
            // playlist has been loaded.

                if (playlist != null) {
                    Intent playlistLoadedIntent = new Intent();
                    playlistLoadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                    playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before the broadcast, so a receiver calling getLoadedPlaylist gets this
                    // playlist.
                    loadedPlaylist = playlist;
                    playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(playlistLoadedIntent);
                } // end if
                return;
            } // ACTION_LOAD

            if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is read once into a local, so a setLoadedPlaylist call during
                // the expansion cannot change which playlist is expanded.
                final Playlist loadedPlaylistCopy = loadedPlaylist;
                if (loadedPlaylistCopy == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String uuid = loadedPlaylistCopy.id;
                // All four resource-ID extras must be supplied; 0 is not a valid resource ID, and
                // getStringArray throws Resources.NotFoundException for it.
                final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

            // Save after expanding only if requested and the file name is not empty.

                boolean save = false;
                // A null file name passes this test; savePlaylist then rejects it with
                // ERROR_SAVING.
                if (!"".equals(filename)) {
                    save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                Playlist newPlaylist = null;
                // A cancel received before this point skips the expansion, so newPlaylist stays
                // null.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylistCopy.id);
                    return;
                } else {

                    if (loadedPlaylistCopy != null) {
                        final Resources r = getResources();
                        if (r != null) {
                            // Kept in a field so onStartCommand and onDestroy can cancel it while
                            // addTracks runs on the worker thread.
                            this.expander = new Playlist.PlaylistExpander(loadedPlaylistCopy.id, loadedPlaylistCopy.title);
                            if (this.expander != null) {
                                final String [] urls = r.getStringArray(filesResID);
                                final String [] titles = r.getStringArray(titlesResID);
                                final String [] descriptions = r.getStringArray(descriptionsResID);
                                final String [] trackTypes = r.getStringArray(trackTypesResID);

                                // The expanded playlist keeps the id and name given to the
                                // constructor plus these fields of the original.
                                expander.author = loadedPlaylistCopy.author;
                                expander.description = loadedPlaylistCopy.description;
                                expander.link = loadedPlaylistCopy.link;
                                expander.language = loadedPlaylistCopy.language;

                                newPlaylist = expander.expand(urls, titles, descriptions, trackTypes).build();
                            } // end if
                        } // end if
                    } // end if
                } // end else

            // Give up if the expansion was cancelled.

                if (expander != null
                 && expander.isCancelled()) {
                    // A cancel that arrives during addTracks discards the built playlist;
                    // loadedPlaylist is not replaced.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, uuid);
                    return;
                }

                if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(newPlaylist);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, uuid);
                    return;
                }


            // If playlist expanding completed, broadcast a message telling the listeners which
            // playlist has been expanded.

                if (newPlaylist != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before the broadcast, so receivers reading getLoadedPlaylist see
                    // the expanded playlist.
                    loadedPlaylist = newPlaylist;
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                } // end if

            // Save the expanded playlist if requested.

                if (newPlaylist != null
                        && save) {
                    // The save runs after EXPANDED has been broadcast, so a failed save shows up
                    // as a separate ERROR broadcast.
                    savePlaylist(newPlaylist, filename);
                } // end if

                return;
            } // ACTION_EXPAND

            if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever loadedPlaylist holds at this moment; if it is null, savePlaylist
                // reports ERROR_SAVING.
                Playlist playlistToSave = loadedPlaylist;
                savePlaylist(playlistToSave, filename);
                return;
            } // end ACTION_SAVE

            if (ACTION_CANCEL.equals(action)) {
                // Note that the cancelled variable is set in onStartCommand()
                return;
            } // end ACTION_CANCEL
        } // end if
    } // end onHandleIntent.

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while a long
     * load or expand is still running on the worker thread.
     */
    @Override  public int onStartCommand (Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null) expander.cancel();
            // Stopping the service also leads to onDestroy, which cancels a loader or expander
            // that is still running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override public void onDestroy() {
        // A loader in use while the status is SAVING is writing, not reading, so it is left to
        // finish; only reads are cancelled.
        if (status != PlaylistStatus.SAVING
            && loader != null
            && (loader.isLoading()
                || loader.isSaving()) ) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null
                && (expander.isRunning()
                    || expander.isPending()) ) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Stores the new status in memory and in the shared-preferences file.
     * @param status the current status of playlist loading/expanding/saving operation.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is updated first for broadcastError; the copy in preferences lets readStatus
        // see it from any Context.
        this.status = status;
        final SharedPreferences playlistPrefs =
            getSharedPreferences(STATUS_FILE, MODE_PRIVATE);
        if (playlistPrefs != null) {
            SharedPreferences.Editor editor = playlistPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so a receiver of the broadcast that follows reads
                // this status through readStatus.
                editor.commit();
            } // end if
        }
    } // end setStatus.

    /**
     * Loads a {@link Playlist} object into memory from a file.
     * @param filename the name of the file containing the {@link Playlist} object.
     * @param maxAgeMillis the maximum age of the file in milliseconds; 0 or less for no limit.
     * @return the playlist, or null if it could not be loaded, the loading was cancelled or the
     * file is too old.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // A new loader for each load, stored in the field so a cancel can reach it during read.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        Playlist playlist = null;

        try {
            // Taken before the read, so time spent reading does not count toward the file's age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);

            if (loader.isCancelled()
                    || loader.hasFailed() ) {
                // Cancelled or failed reads return null without changing the status; the caller's
                // cancellation check decides which broadcast is sent.
                return playlist;
            }

            // Reject the loaded playlist if it is too old.

            long lastModified = loader.timestamp;
            // For example, with maxAgeMillis 86,400,000 (ONE_DAY), a file modified 90,000,000 ms
            // ago is STALE. A negative age means a modification time in the future, and that is
            // also STALE. 0 or less disables the check.
            long age = now - lastModified;
            if (maxAgeMillis > 0
                    && (age < 0
                        || age > maxAgeMillis) ) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }

            playlist = loader.getPlaylist(this);
            // FRESH is stored only after getPlaylist has returned.
            setStatus(PlaylistStatus.FRESH);

            AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException fnf) {
            // FileNotFoundException is a subclass of IOException, so it has to be caught first; a
            // missing file becomes NOT_FOUND without a stack trace.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        } // end try-catch

        return playlist;
    } // end loadPlaylist.

    /**
     * Saves a {@link Playlist} object to the {@code filename} file and broadcasts
     * {@link #ACTION_PLAYLIST_SAVED}, or {@link #ACTION_PLAYLIST_ERROR} if the playlist is null,
     * the file name is null or empty, or the playlist cannot be written.
     * @param playlist the playlist object to save.
     * @param filename the name of the file where the playlist should be saved.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null
                || filename == null
                || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set here as well, because the expand path reaches this method without ACTION_SAVE;
        // onDestroy relies on it to leave the write running.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            // SAVED is stored before the broadcast, so receivers reading the status see the
            // finished save.
            setStatus(PlaylistStatus.SAVED);
            Intent notSavedIntent = new Intent();
            notSavedIntent.setAction(ACTION_PLAYLIST_SAVED);
            notSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notSavedIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(notSavedIntent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
    } // end savePlaylist.

    /** Broadcasts {@link #ACTION_PLAYLIST_ERROR} with the current status. */
    private void broadcastError(String filename, String uuid) {
        // Reads the status field, so callers must call setStatus first; a null file name or id is
        // left out of the intent.
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_PLAYLIST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (uuid != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, uuid);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

// Access methods.

    /**
     * Returns the value of {@link #ACTION_PREFIX}.
     * @return the {@link String} value of the {@link #ACTION_PREFIX} field..
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Sets the value of the {@link #loadedPlaylist} field.
     * @param loadedPlaylist the new value of the {@link #loadedPlaylist} field.
     */
    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        // loadedPlaylist is static, so the value set here outlives each instance of the service.
        Audio252266_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    /**
     * Creates and returns an {@link Intent} telling this {@link IntentService} to load a
     * {@link Playlist} object into memory from a file, whatever the age of the file.
     * @param filename the name of the file containing the {@link Playlist} object.
     * @return the {@link Intent} that was created.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audio252266_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // An age of 0 means no age limit; the ONE_DAY default in onHandleIntent (86,400,000 ms)
        // applies only when this extra is absent.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Indicates whether a playlist is being expanded.
     * @param context a {@link android.content.Context} object from which this method can get access
     * to the shared-preferences file that stores the current status of this service.
     * @return true if a playlist is being expanded.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    } // end isExpanding.

    /**
     * Indicates whether a playlist is being loaded or expanded.
     * @param context a {@link android.content.Context} object from which this method can get access
     * to the shared-preferences file that stores the current status of this service.
     * @return true if this playlist object is either being loaded or expanded or false if the
     * playlist is idle.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    } // end isLoadingOrExpanding.

    /**
     * Indicates whether a playlist is being saved or expanded.
     * @param context a {@link android.content.Context} object from which this method can get access
     * to the shared-preferences file that stores the current status of this service.
     * @return true if this playlist object is either being saved or expanded or false if the
     * playlist is idle.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    } // end isSavingOrExpanding.

    /**
     * Reads and returns the most recently stored status of this service.
     * @param context a {@link android.content.Context} object with permission to read the
     * {@link android.content.SharedPreferences} file in which this service stores its status.
     * @return the stored status, or {@link PlaylistStatus#UNKNOWN} if none has been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(STATUS_FILE, MODE_PRIVATE);
        // With no stored key, the result stays UNKNOWN.
        if (prefs != null
        && prefs.contains("STATUS")) {
            String statusAsString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            playlistStatus = PlaylistStatus.valueOf(statusAsString);
        }
        return playlistStatus;
    } // end readStatus.

    /**
     * Gets the current loadedPlaylist value.
     * @return a reference to this playlist object or null if it has not yet been loaded.
     */
    static Playlist getLoadedPlaylist() {
        return Audio252266_PlaylistManager.loadedPlaylist;
    } // end getLoadedPlaylist.

}
