/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast carrying the filename, the playlist id or a status
 * name. Every step goes through setStatus, which keeps the status in a field and also commits it
 * to shared preferences, so the static helpers such as isLoading can read it from any context. A
 * successful load or expand replaces the static currentPlaylist and notifies AudioService, and a
 * save writes whatever currentPlaylist holds at that moment. Cancel requests are caught in
 * onStartCommand on the main thread, where they set a flag and mark the active loader and expander
 * cancelled so the queued worker code can stop early.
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
public class Audio252290_PlaylistManager extends IntentService {
    /**
     * Actions and broadcasts share this prefix, while extras use the shorter EXTRA_PREFIX, so the
     * two key sets differ in text; getActionPrefix exposes this one to callers.
     */
    final static String ACTION_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.";
    private final static String EXTRA_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.";
    private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Every broadcast goes through LocalBroadcastManager with CATEGORY_DEFAULT, so receivers must
     * register locally.
     */
    public final static String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public final static String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    public final static String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * A long in milliseconds: 0 turns the age check off, and a missing extra means 24 hours in
     * onHandleIntent.
     */
    public final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public final static String EXTRA_FILES_RES_ID= EXTRA_PREFIX + "extra.FILES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID= EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID= EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public final static String EXTRA_SAVE_AFTER_EXPANDING= EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    /**
     * Holds PlaylistStatus.name(), which receivers can turn back into the enum.
     */
    public final static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    private static final String SHARED_PREFERENCES_NAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager";
    private static final String STATUS_PREFERENCE_NAME = "STATUS";
    /**
     * Static, so it outlives any one service instance; setCurrentPlaylist and successful loads or
     * expands replace it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
     * them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * broadcastError reads this field, so it must be set before an error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public Audio252290_PlaylistManager() {
        super("Audio252290_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist accept the stored file whatever its timestamp.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio252290_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 disables the age check
        return intent;
    }

    /**
     * Captures the time before loading and compares it with the file's stored timestamp; for
     * example, with maxAge 86,400,000 and a file saved 90,000,000 ms earlier the age exceeds the
     * limit, so the status becomes STALE and null is returned. On success it sets FRESH and calls
     * AudioService.onPlaylistLoaded, but leaves assigning currentPlaylist to the caller.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        playlistFile = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistFile != null) {
            PlaylistStatus problemStatus;
            try {
                long currentTimeMillis = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // On cancel or failure it returns null without touching the status, so LOADING
                // stays until onHandleIntent decides what to report.
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    return null;
                } else {
                    long ageMillisecs = currentTimeMillis - playlistFile.timestamp;

                    // A negative age, meaning a timestamp later than now, counts as stale as well.
                    if (maxAge > 0 && (ageMillisecs < 0 || ageMillisecs > maxAge)) {
                        // it's too old
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException one, because FileNotFoundException
                // is a subclass and would otherwise be reported as ERROR_LOADING.
                problemStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                problemStatus = PlaylistStatus.ERROR_LOADING;
            }

            setStatus(problemStatus);
        }
        return playlist;
    }

    /**
     * Because setStatus commits each change, this returns the last step any instance recorded, or
     * UNKNOWN if none was stored; the stored text must match a PlaylistStatus constant or valueOf
     * throws.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
        if (settings != null) {
            if (settings.contains(STATUS_PREFERENCE_NAME)) {
                result = PlaylistStatus.valueOf(settings.getString(STATUS_PREFERENCE_NAME, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename is reported as ERROR_SAVING, with the filename
     * added only if non-null; otherwise the status moves from SAVING to SAVED and
     * BROADCAST_PLAYLIST_SAVED is sent.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null ||
        filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // notify listeners that the playlist has been saved
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Audio252290_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(Audio252290_PlaylistManager.EXTRA_FILENAME, filename);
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
     * commit() writes synchronously, so the stored status is up to date before any broadcast that
     * follows and before getStoredStatus is called elsewhere.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(STATUS_PREFERENCE_NAME, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status name comes from the field, so callers run setStatus first; the filename and id
     * extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String currentPlaylistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audio252290_PlaylistManager.BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audio252290_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(Audio252290_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (currentPlaylistID != null) {
            broadcastIntent.putExtra(Audio252290_PlaylistManager.EXTRA_PLAYLIST_ID, currentPlaylistID);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = Audio252290_PlaylistManager.getStoredStatus(contextWrapper);
        return currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = Audio252290_PlaylistManager.getStoredStatus(contextWrapper);
        // EXPANDING counts as loading here and as saving in isSaving, since an expand can end with
        // a save.
        return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = Audio252290_PlaylistManager.getStoredStatus(contextWrapper);
        return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs before any onHandleIntent, so every broadcast path can
        // use it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not interrupted, so the file write can finish; otherwise an active
        // loader is marked cancelled directly, and a pending or running expander is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null
        && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 1000 * 60 * 60 * 24 is 86,400,000 ms and applies only when the extra is absent;
                // buildLoadIntent always sends 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24); // default to 24 hours
                Playlist playlist = null;
                // A null or empty filename ends the request at once with ERROR_LOADING and an
                // error broadcast.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Checked after loading; it covers the service-wide flag, the loader, and an
                // expander still held from an earlier expand request, since these fields persist
                // between intents.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || playlistExpander != null &&
                playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Null here can mean STALE, NOT_FOUND or ERROR_LOADING, and the status extra lets
                // listeners tell them apart.
                if (playlist == null) {
                    // there was a problem loading the playlist - notify listeners
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Audio252290_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(Audio252290_PlaylistManager.EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(Audio252290_PlaylistManager.EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);

                } else {
                    // notify listeners that the playlist has changed
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audio252290_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before the broadcast, so a receiver calling
                        // getCurrentPlaylist sees the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(Audio252290_PlaylistManager.EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(Audio252290_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion builds on the current playlist; its id is kept so the error broadcasts
                // below can name it.
                Playlist oldPlaylist = currentPlaylist;
                String currentPlaylistID = null;
                Playlist expandedPlaylist = null;

                if (oldPlaylist != null) {
                    currentPlaylistID = oldPlaylist.id;
                    // Ids of four string-array resources read in parallel as track files, titles,
                    // descriptions and types.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // Only an empty filename blocks the save flag; a null filename passes, and
                    // savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander starts from the old id and title and then copies
                            // author, link, description and artwork, so only the track list comes
                            // from the resource arrays.
                            playlistExpander = new Playlist.PlaylistExpander(
                            oldPlaylist.id, oldPlaylist.title);

                            if (playlistExpander != null) {
                                String[] trackFiles = res.getStringArray(filesResId);
                                String[] trackTitles = res.getStringArray(titlesResId);
                                String[] trackDescriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                playlistExpander.author = oldPlaylist.author;
                                playlistExpander.link = oldPlaylist.link;
                                playlistExpander.description = oldPlaylist.description;
                                playlistExpander.artwork = oldPlaylist.artwork;
                                expandedPlaylist = playlistExpander.expand(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
                            }
                        }
                    }

                    // expansion was cancelled
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistID);
                    } else if (expandedPlaylist != null) {
                        // The order is status, AudioService, then currentPlaylist and the
                        // broadcast, so listeners get EXPANDED before any SAVED or save error.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        // notify listeners that the playlist has changed
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(Audio252290_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(Audio252290_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Expansion produced no playlist, for example because getResources
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistID);
                    }

                } else {
                    // Without a current playlist there is nothing to expand, so the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds, whether set through setCurrentPlaylist or
                // by an earlier load or expand.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // will be cancelled by onStartCommand before we even get here
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
