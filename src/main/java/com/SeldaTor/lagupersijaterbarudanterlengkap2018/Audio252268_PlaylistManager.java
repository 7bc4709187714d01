/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread. The
 * intent action picks the job, and each outcome is reported as a local broadcast. Every step
 * records a PlaylistStatus in the volatile field and in private SharedPreferences, so the static
 * isLoading, isSaving and isExpanding checks can read progress from any ContextWrapper without a
 * live service instance. A loaded or expanded playlist is kept in a static field, and EXPAND and
 * SAVE work on that field, so a successful LOAD or a setLoadedPlaylist call must come first. A
 * CANCEL intent is acted on in onStartCommand on the main thread, so it can flag the running
 * loader and expander while a queued job is still executing.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.SeldaTor.lagupersijaterbarudanterlengkap2018.Playlist.PlaylistExpander;
import com.SeldaTor.lagupersijaterbarudanterlengkap2018.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio252268_PlaylistManager extends IntentService {

    /**
     * Only the extra keys are built from this prefix; service actions, broadcast actions and the
     * preferences file use the Audio252268 strings below.
     */
    private static final String KEY_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.";

    private static final String INTENT_ACTION_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.";

    private static final String INTENT_ACTION_LOAD = INTENT_ACTION_PREFIX+"action.LOAD";
    private static final String INTENT_ACTION_SAVE = INTENT_ACTION_PREFIX+"action.SAVE";
    private static final String INTENT_ACTION_EXPAND = INTENT_ACTION_PREFIX+"action.EXPAND";
    private static final String INTENT_ACTION_CANCEL = INTENT_ACTION_PREFIX+"action.CANCEL";

    /**
     * Same text as INTENT_ACTION_PREFIX; the "broadcast." and "action." suffixes keep broadcast
     * actions distinct from service actions.
     */
    private static final String BROADCAST_ACTION_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.";

    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX+"broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX+"broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX+"broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_PREFIX+"broadcast.ERROR";

    private static final String EXTRA_PREFIX = KEY_PREFIX+"extra.";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX+"FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX+"MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX+"STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX+"PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX+"FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX+"TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";

    /**
     * Default age limit of one day, used only when a LOAD intent has no max-age extra;
     * createLoadIntent always supplies 0, which turns the age check off.
     */
    private static final long MAX_AGE_MILLISECS = (long)AlarmManager.INTERVAL_DAY;

    private static final String PLAYLISTS_PREFS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager";

    private static final String KEY_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives each service instance; an IntentService stops itself once
     * its queue drains, and a later intent is handled by a new instance.
     */
    private static Playlist loadedPlaylist;
    /**
     * setStatus mirrors this value to SharedPreferences, and broadcastError reads it, so every
     * error path sets the status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;

    /**
     * Only ever set to true, in onStartCommand; any later LOAD or EXPAND job handled by the same
     * instance then reports a cancellation.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * The name passed to IntentService becomes the name of its worker thread.
     */
    public Audio252268_PlaylistManager() {
        super(Audio252268_PlaylistManager.class.getSimpleName());
    }

    /**
     * A max age of 0 makes loadPlaylist accept a saved playlist of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(INTENT_ACTION_LOAD, null, context, Audio252268_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the loader finished without being cancelled or failing and the
     * saved timestamp is within maxAge. Otherwise it returns null, and the status may be STALE,
     * NOT_FOUND or ERROR_LOADING. Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms
     * before now, age exceeds maxAge, so the status becomes STALE and null is returned. A
     * timestamp in the future gives a negative age, which also counts as stale unless maxAge is 0
     * or less.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load runs, so the time spent loading is not added to the playlist's
                // age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = (now-loader.timestamp);
                    if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to yield NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Yields UNKNOWN when no status has been stored yet; PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PLAYLISTS_PREFS, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(KEY_STATUS)) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    public static String getActionPrefix() {
        return INTENT_ACTION_PREFIX;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast, without creating a loader. On success, PLAYLIST_SAVED carries the filename. The
     * new loader replaces the field, so a CANCEL arriving during the save flags this loader.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The field is set before the write so the broadcasts that follow see the new value; commit()
     * writes synchronously, so readStatus in another component sees the change as soon as this
     * returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences(PLAYLISTS_PREFS, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers can tell which job failed and why; the filename
     * and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These checks read the persisted status, not the field, so they work without a reference to
     * the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as both loading and saving, because an EXPAND job replaces the loaded
     * playlist and can end in a save.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because every broadcast path depends on it, and onCreate runs before any intent
        // is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // An active loader is marked cancelled unless the status is SAVING, so a save already in
        // progress is left to finish.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String intentAction = intent.getAction();
            if (INTENT_ACTION_LOAD.equals(intentAction)) {
                // LOADING is recorded before the filename is checked, so isLoading reports true
                // from the moment the job starts.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Intents without the extra fall back to the one-day limit.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long)MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the result, so a cancel overrides even a
                    // playlist that loaded fully; an expander left from an earlier EXPAND job
                    // counts as well.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is set before the broadcast so receivers that
                            // call getLoadedPlaylist see the new one.
                            setLoadedPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The status extra gives the reason, for example STALE or NOT_FOUND.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (INTENT_ACTION_EXPAND.equals(intentAction)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getLoadedPlaylist(),
                         result = null;
                // EXPAND needs a playlist already loaded or set; without one it fails straight
                // away.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;
                // Each id defaults to 0 when absent, and getStringArray throws
                // Resources.NotFoundException for an id that does not exist, so callers must
                // supply all four array ids.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A save is requested only when the extra is true and the filename is not empty. A
                // null filename still passes this test, and savePlaylist then fails it with
                // ERROR_SAVING.
                boolean save = (!"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander starts from the loaded playlist's id and title, and the
                        // remaining metadata is copied before expand so the built result keeps it.
                        expander = new PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId),
                                      titles = resources.getStringArray(titlesResId),
                                      descriptions = resources.getStringArray(descriptionsResId),
                                      trackTypes = resources.getStringArray(trackTypesResId);
                            expander.category = playlist.category;
                            expander.subtitle = playlist.subtitle;
                            expander.description = playlist.description;
                            expander.version = playlist.version;
                            result = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Cancellation is checked first, so a cancel wins even if expand produced a
                // result.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (result != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(result);
                    if (result != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded result replaces the loaded playlist, so a later SAVE intent
                        // writes the expanded version.
                        setLoadedPlaylist(result);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // The save runs after the EXPANDED broadcast, so the status moves from
                    // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    if (save) {
                        savePlaylist(result, filename);
                    }
                } else {
                    // Reached when no result was built, for example when getResources returned
                    // null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (INTENT_ACTION_SAVE.equals(intentAction)) {
                setStatus(PlaylistStatus.SAVING);
                // With no loaded playlist, savePlaylist replaces this SAVING status with
                // ERROR_SAVING.
                savePlaylist(getLoadedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (INTENT_ACTION_CANCEL.equals(intentAction)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL flags the current loader and
     * expander at once rather than waiting behind the running job. The CANCEL intent is still
     * passed to super and queued, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (INTENT_ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
