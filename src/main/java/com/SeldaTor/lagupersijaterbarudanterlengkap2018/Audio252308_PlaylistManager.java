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
 * Loads, expands and saves playlists on the worker thread of this IntentService and reports
 * the progress through local broadcasts.
 */
public class Audio252308_PlaylistManager extends IntentService
{
    // Actions handled by this IntentService:
    private static final String ACTION_PLAYLIST_MANAGER = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.";
    /**
     * Each request action is the shared prefix plus a suffix, e.g. prefix + "action.LOAD".
     * onHandleIntent and onStartCommand compare against these exact strings.
     */
    private static final String ACTION_PLAYLIST_MANAGER_LOAD = ACTION_PLAYLIST_MANAGER + "action.LOAD";
    private static final String ACTION_PLAYLIST_MANAGER_SAVE = ACTION_PLAYLIST_MANAGER + "action.SAVE";
    private static final String ACTION_PLAYLIST_MANAGER_EXPAND = ACTION_PLAYLIST_MANAGER + "action.EXPAND";
    private static final String ACTION_PLAYLIST_MANAGER_CANCEL = ACTION_PLAYLIST_MANAGER + "action.CANCEL";
    /**
     * Every broadcast action below starts with prefix + "broadcast.", so it never equals a request
     * action.
     */
    private static final String ACTION_PLAYLIST_MANAGER_BROADCAST = ACTION_PLAYLIST_MANAGER + "broadcast.";

    // Name of the preferences that keep the status:
    private static final String PREFERENCES_NAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager";

    // Intent extras for ACTION_PLAYLIST_MANAGER_LOAD and ACTION_PLAYLIST_MANAGER_EXPAND and ACTION_PLAYLIST_MANAGER_SAVE intents:
    public static final String EXTRA_PM_FILENAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME";
    /**
     * Holds a PlaylistStatus name() string, which receivers can turn back with
     * PlaylistStatus.valueOf.
     */
    public static final String EXTRA_PM_STATUS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PM_PLAYLIST_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID";
    // for ACTION_PLAYLIST_MANAGER_LOAD:
    public static final String EXTRA_PM_MAX_AGE_MILLISECS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // for ACTION_PLAYLIST_MANAGER_EXPAND:
    public static final String EXTRA_PM_FILES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_PM_TITLES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_PM_DESCRIPTIONS_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_PM_TRACK_TYPES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Saving after expanding happens only when this is true and the filename extra is not empty.
     */
    public static final String EXTRA_PM_SAVE_AFTER_EXPANDING = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Intents broadcast to GUI's on another thread:
    public static final String ACTION_PLAYLIST_MANAGER_PLAYLIST_LOADED = ACTION_PLAYLIST_MANAGER_BROADCAST + "PLAYLIST_LOADED";
    /**
     * Sent when a load ends without a playlist. EXTRA_PM_STATUS then gives the reason: STALE,
     * NOT_FOUND, ERROR_LOADING, or still LOADING when the loader reported failure without
     * throwing.
     */
    public static final String ACTION_PLAYLIST_MANAGER_PLAYLIST_NOT_LOADED = ACTION_PLAYLIST_MANAGER_BROADCAST + "PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_MANAGER_PLAYLIST_EXPANDED = ACTION_PLAYLIST_MANAGER_BROADCAST + "PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_MANAGER_PLAYLIST_SAVED = ACTION_PLAYLIST_MANAGER_BROADCAST + "PLAYLIST_SAVED";
    /**
     * Carries the current status plus whichever of filename or playlist ID is known.
     */
    public static final String ACTION_PLAYLIST_MANAGER_ERROR = ACTION_PLAYLIST_MANAGER_BROADCAST + "ERROR";

    // Current playlist, accessible to AudioService:
    private static Playlist currentPlaylist;

    // Status & the loaders:
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
     * onHandleIntent assigns them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true, in onStartCommand. It is never cleared for the life of this service
     * instance.
     */
    private volatile boolean cancelled;

    // Manages the broadcasts for the GUI's and features to monitor playlist progress:
    private LocalBroadcastManager broadcastManager;

    /**
     * Builds a new Intent to load a saved playlist with the given filename; a new Intent
     * could be sent from a GUI thread.
     * @param packageContext <code>Context</code>
     * @param playlistFilename <code>String</code>
     * @return <code>Intent</code>
     */
    static Intent buildLoadIntent(final Context packageContext, final String playlistFilename)
    {
        // An explicit component intent, so it is delivered only to this service.
        Intent loadIntent = new Intent(ACTION_PLAYLIST_MANAGER_LOAD, null, packageContext, Audio252308_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_PM_FILENAME, playlistFilename);
        // A max age of 0 accepts a saved playlist of any age. Without this extra, onHandleIntent
        // would default to one day.
        loadIntent.putExtra(EXTRA_PM_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Loads the playlist with the given filename, unless it is older than the given maximum age.
     * Called by onHandleIntent().
     * @param playlistFilename <code>String</code>
     * @param maxAgeMilliseconds <code>long</code>
     * @return <code>Playlist</code>
     */
    private Playlist loadPlaylist(final String playlistFilename, final long maxAgeMilliseconds)
    {
        // Returns null when the playlist is stale, not found, unreadable, failed or cancelled. The
        // status records which.
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            // FileNotFoundException must stay ahead of IOException because it is a subclass. In
            // the other order the code does not compile.
            try
            {
                // Taken before open(), so the time spent opening does not count toward the age.
                long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, playlistFilename);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // Example: saved 1,000 ms ago with a max age of 86,400,000 gives an age of
                    // 1,000, which is accepted. A negative age, meaning a saved time in the
                    // future, is rejected unless the max age is 0 or less.
                    long ageInMilliseconds = currentTimeMillis - loader.timestamp;
                    // Throw out stale playlists; a maximum age of zero or less accepts any age:
                    if (maxAgeMilliseconds <= 0L || (ageInMilliseconds >= 0L && ageInMilliseconds <= maxAgeMilliseconds))
                    {
                        // FRESH is set only after getPlaylist returns. An IOException while
                        // reading leaves ERROR_LOADING instead.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Notify the AudioService after the playlist is loaded:
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                        setStatus(PlaylistStatus.STALE);
                }
            }
            catch (FileNotFoundException fnfe) { setStatus(PlaylistStatus.NOT_FOUND); }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Gets the status of the playlist, e.g. idle, loading, expanding, or saving.
     * @param packageContext <code>Context</code>
     * @return <code>PlaylistStatus</code>
     */
    static PlaylistStatus readStatus(final ContextWrapper packageContext)
    {
        // Read the status from the Preferences:
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = packageContext.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            String nameOfStatus = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored name matches no current
            // PlaylistStatus constant.
            readStatus = PlaylistStatus.valueOf(nameOfStatus);
        }
        return readStatus;
    }

    /**
     * Gets the common prefix for Intent actions that down stream components will need.
     * @return <code>String</code>
     */
    public static String getActionPrefix()
    {
        // The prefix has neither "action." nor "broadcast." on it, so it matches both request and
        // broadcast actions.
        return ACTION_PLAYLIST_MANAGER;
    }

    /**
     * Sets the current playlist.
     * @param playlistToPlay <code>Playlist</code>
     */
    static void setCurrentPlaylist(final Playlist playlistToPlay)
    {
        currentPlaylist = playlistToPlay;
    }

    /**
     * Saves the playlist to file, overwriting what's there with the given filename.
     * Tells the GUI when the playlist is saved or when an error occurs.
     * @param playlistToPlay <code>Playlist</code>
     * @param playlistFilename <code>String</code>
     */
    private void savePlaylist(Playlist playlistToPlay, String playlistFilename)
    {
        // A null playlist or a null or empty filename skips to ERROR_SAVING and an error
        // broadcast.
        if (playlistToPlay != null && playlistFilename != null && !"".equals(playlistFilename))
        {
            setStatus(PlaylistStatus.SAVING);

            // Kept in the loader field so onDestroy and a cancel request can reach this save.
            loader = new Playlist.PlaylistLoader(playlistToPlay);
            if (loader == null)
            {
                return;
            }
            try
            {
                // SAVED and its broadcast follow only if save() returns without an IOException.
                loader.save(this, playlistFilename);

                // Tell Audio that the playlist has been saved:
                setStatus(PlaylistStatus.SAVED);
                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction(ACTION_PLAYLIST_MANAGER_PLAYLIST_SAVED);
                intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                intentBroadcast.putExtra(EXTRA_PM_FILENAME, playlistFilename);
                broadcastManager.sendBroadcast(intentBroadcast);
                // Returning here keeps a successful save from reaching the error path below.
                return;
            }
            catch (IOException ioe) { ioe.printStackTrace(); }
        }

        // The playlist or filename was missing, or saving failed:
        setStatus(PlaylistStatus.ERROR_SAVING);
        // The filename may be null here. broadcastError then leaves the extra out.
        broadcastError(playlistFilename, null);
    }

    /**
     * Sets the playlist manager status and saves it to the preferences immediately.
     * @param playlistStatus <code>PlaylistStatus</code>
     */
    private void setStatus(final PlaylistStatus playlistStatus)
    {
        // status is a private class field:
        status = playlistStatus;

        // Save it to the preferences, so that it's persistent:
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", playlistStatus.name());
                // commit() writes to disk before returning, so the stored status survives even if
                // the process ends right after.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error message regarding the loading, saving, or expanding of a playlist. The
     * action is in the playlist status; the filename or playlist ID of offending playlist is
     * filled out if possible.
     * @param playlistFilename <code>String</code>
     * @param playlistId <code>String</code>
     */
    private void broadcastError(final String playlistFilename, final String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_MANAGER_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This is whatever setStatus stored last, so callers set the error status before calling
        // here.
        broadcastIntent.putExtra(EXTRA_PM_STATUS, status.name());
        if (playlistFilename != null) broadcastIntent.putExtra(EXTRA_PM_FILENAME, playlistFilename);
        if (playlistId != null) broadcastIntent.putExtra(EXTRA_PM_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Gets the current playlist.
     * @return <code>Playlist</code>
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns true when the playlist is being expanded right now. The playlist state is obtained
     * from the preferences.
     * @param preferencesNamespace <code>ContextWrapper</code>
     * @return boolean
     */
    static boolean isExpanding(final ContextWrapper preferencesNamespace)
    {
        // Reads the persisted status, so it reflects the last setStatus made by any instance of
        // this service.
        PlaylistStatus status = readStatus(preferencesNamespace);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true when the playlist is being loaded or expanded. Saving is NOT included.
     * The LOADING or EXPANDING status gets read from the Preferences.
     * @param preferencesNamespace <code>ContextWrapper</code>
     * @return <code>boolean</code>
     */
    static boolean isLoading(final ContextWrapper preferencesNamespace)
    {
        final PlaylistStatus status = readStatus(preferencesNamespace);
        // EXPANDING counts as loading too.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true when the playlist is being saved or expanded. Loading is NOT included.
     * The SAVING or EXPANDING status gets read from the Preferences.
     * @param preferencesNamespace <code>ContextWrapper</code>
     * @return <code>boolean</code>
     */
    static boolean isSaving(final ContextWrapper preferencesNamespace)
    {
        final PlaylistStatus status = readStatus(preferencesNamespace);
        // EXPANDING counts as saving too, since an expand can be followed by a save.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }    

    /**
     * Creates a new instance of this IntentService with a given name for its worker thread.
     */
    public Audio252308_PlaylistManager()
    {
        // Call the superclass <code>IntentService</code> constructor that names the worker thread:
        super("Audio252308_PlaylistManager");
    }

    /**
     * Prepares this worker to send broadcast intents regarding playlists.
     */
    @Override
    public void onCreate()
    {
        // IntentService.onCreate starts the worker thread. broadcastManager is set right after,
        // before any onHandleIntent runs.
        super.onCreate();

        // Create the broadcast manager for this service instance:
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called by the system when this background worker is terminated. Cancels any loader work
     * in progress unless a save is underway, and any expanding in progress.
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish. A load is marked cancelled directly through its
        // state field.
        if (status != PlaylistStatus.SAVING) // leave a save in progress alone:
        {
            if (loader != null && (loader.isLoading() || loader.isSaving())) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is cancelled whatever the status is.
        if (expander != null && (expander.isRunning() || expander.isPending())) expander.cancel();
        // Called last, because IntentService.onDestroy quits the worker looper.
        super.onDestroy();
    }

    /**
     * Worker thread; loads a playlist, expands the current playlist and optionally saves it
     * afterwards, or saves the current playlist to the file named in the intent.
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            // Runs on the single worker thread, handling one intent at a time in arrival order.
            final String action = intent.getAction();
            if (ACTION_PLAYLIST_MANAGER_LOAD.equals(action))
            {
                // LOADING is set before the filename is checked, so even a rejected request passes
                // through LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String playlistFilename = intent.getStringExtra(EXTRA_PM_FILENAME);
                // The default is one day:
                final long maxAge = intent.getLongExtra(EXTRA_PM_MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty filename ends in ERROR_LOADING.
                if (playlistFilename != null && !"".equals(playlistFilename))
                {
                    // Load the playlist or throw it out if it's too old:
                    final Playlist playlist = loadPlaylist(playlistFilename, maxAge);
                    // Any cancel flag takes precedence, and the loaded playlist is then not made
                    // current. AudioService.onPlaylistLoaded may already have run inside
                    // loadPlaylist.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }
                    else if (playlist != null) // playlist == null means stale, not found or not readable
                    {
                        if (playlist != null)
                        {
                            // Tell Audio that the playlist has been loaded:
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(ACTION_PLAYLIST_MANAGER_PLAYLIST_LOADED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast is sent, so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            setCurrentPlaylist(playlist);
                            intentBroadcast.putExtra(EXTRA_PM_FILENAME, playlistFilename);
                            intentBroadcast.putExtra(EXTRA_PM_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(intentBroadcast);
                        }
                    }
                    else
                    {
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction(ACTION_PLAYLIST_MANAGER_PLAYLIST_NOT_LOADED);
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        intentBroadcast.putExtra(EXTRA_PM_STATUS, status.name());
                        intentBroadcast.putExtra(EXTRA_PM_FILENAME, playlistFilename);
                        broadcastManager.sendBroadcast(intentBroadcast);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            }
            else if (ACTION_PLAYLIST_MANAGER_EXPAND.equals(action))
            {
                // While EXPANDING, isLoading and isSaving both return true until a final status is
                // set.
                setStatus(PlaylistStatus.EXPANDING);

                // Expanding always starts from the current static playlist. With none, it ends in
                // ERROR_EXPANDING with no IDs.
                final Playlist playlist = currentPlaylist;
                if (playlist != null)
                {
                    // Captured before expanding, so error broadcasts name the source playlist.
                    final String playlistID = playlist.id;

                    // Get all of the resource ID's:
                    int filesArrayResourceId = intent.getIntExtra(EXTRA_PM_FILES_RES_ID, 0);
                    int titlesArrayResourceId = intent.getIntExtra(EXTRA_PM_TITLES_RES_ID, 0);
                    int descriptionsArrayResourceId = intent.getIntExtra(EXTRA_PM_DESCRIPTIONS_RES_ID, 0);
                    int typesArrayResourceId = intent.getIntExtra(EXTRA_PM_TRACK_TYPES_RES_ID, 0);

                    String playlistFilename = intent.getStringExtra(EXTRA_PM_FILENAME);
                    final boolean saveAfterExpanding = (!"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_PM_SAVE_AFTER_EXPANDING, false));

                    Playlist expandedPlaylist = null;
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null)
                    {
                        Resources packageResources = getResources();
                        if (packageResources != null)
                        {
                            // Kept in the expander field so onStartCommand and onDestroy can
                            // cancel it mid-expand.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null)
                            {
                                // Expand the playlist from the string array resources named in the intent:
                                final String[] files = packageResources.getStringArray(filesArrayResourceId);
                                final String[] titles = packageResources.getStringArray(titlesArrayResourceId);
                                final String[] descriptions = packageResources.getStringArray(descriptionsArrayResourceId);
                                final String[] typesStrings = packageResources.getStringArray(typesArrayResourceId);
                                // Copied from the source playlist so the expanded one keeps its
                                // author, version, description and creation time.
                                expander.author = playlist.author;
                                expander.version = playlist.version;
                                expander.description = playlist.description;
                                expander.created = playlist.created;
                                expandedPlaylist = expander.expand(files, titles, descriptions, typesStrings).build();
                            }
                        }
                    }

                    // Checked before the result, so a cancelled expand reports CANCELLED_EXPANDING
                    // even if expand returned a playlist.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Notify the AudioService with the playlist that was expanded:
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null)
                        {
                            // Tell Audio that the playlist has been fully expanded:
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(ACTION_PLAYLIST_MANAGER_PLAYLIST_EXPANDED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast for the same reason as after a load.
                            setCurrentPlaylist(expandedPlaylist);
                            intentBroadcast.putExtra(EXTRA_PM_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(intentBroadcast);
                        }

                        // savePlaylist then moves the status through SAVING to SAVED or
                        // ERROR_SAVING, so EXPANDED is not the final status.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, playlistFilename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_PLAYLIST_MANAGER_SAVE.equals(action))
            {
                // A null current playlist ends in ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PM_FILENAME));
            }
            else if (ACTION_PLAYLIST_MANAGER_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand():
            }
        }
    }

    /**
     * Handles the cancel action before passing the intent on to the superclass.
     * Called by the system each time a client explicitly starts the service by calling {@code startService}.
     * @param intent <code>Intent</code>
     * @param flags <code>int</code>
     * @param startId <code>int</code>
     * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread when the intent is delivered, ahead of intents already queued
        // for onHandleIntent. That is why cancelling is done here.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_PLAYLIST_MANAGER_CANCEL.equals(action))
            {
                cancelled = true;
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                // Stopping the service leads to IntentService.onDestroy, which quits the worker
                // looper, so intents still queued are dropped.
                stopSelf();
            }
        }

        // The cancel intent is still queued. onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
