/*
 * Runs playlist load, save and expand requests on the IntentService worker thread, one queued
 * Intent at a time, and reports each outcome as a local broadcast. Every step records a
 * PlaylistStatus in the volatile field and in a private SharedPreferences entry, so the static
 * helpers can check progress from any ContextWrapper without binding to the service. A successful
 * load or expand replaces the static currentPlaylist, which later expand and save requests take as
 * their input, so a load has to succeed first. Cancel intents are handled in onStartCommand on the
 * main thread; they set flags on this instance and on the live loader or expander, and
 * onHandleIntent checks those flags after its work returns.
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
 * A background IntentService that manages tasks related to playlists: loading and saving
 * playlist file data and expanding playlists.
 */
public class Audio252306_PlaylistManager extends IntentService {
  /**
   * Static, so it outlives each service instance; written by a successful load, a successful
   * expand or setCurrentPlaylist, and read by the expand and save paths.
   */
  static private Playlist currentPlaylist = null;

  private LocalBroadcastManager broadcastManager;
  /**
   * Holds the last value passed to setStatus; error and not-loaded broadcasts send its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a cancel intent and never cleared here, so it affects every later request this
   * instance handles.
   */
  private volatile boolean cancelled;
  /**
   * Volatile because onStartCommand and onDestroy read these on the main thread while
   * onHandleIntent replaces them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistExpander playlistExpander;

  private static final String ACTION_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.";
  private static final String EXTRA_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.";

  static private final String SHARED_PREFS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager";
  static private final String SHARED_PREF_STATUS = "STATUS";

  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

  private static final String BROADCAST_PLAYLIST_LOADED =
      ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED =
      ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED =
      ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED =
      ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

  private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
  private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID =
      EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID =
      EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING =
      EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

  /**
   * 24 hours in milliseconds (24 × 60 × 60 × 1000), used when a load intent has no max-age extra.
   */
  private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 86400000L;

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  /**
   * Creates an Intent suitable for use with startService to load a playlist that has already been
   * saved to local storage.
   */
  static Intent createLoadIntent(Context context, String playlistFilename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audio252306_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, playlistFilename);
    // A max age of 0 turns off the staleness check in loadPlaylist, so a saved playlist of any age
    // is accepted.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  public Audio252306_PlaylistManager() {
    super("Audio252306_PlaylistManager");
  }

  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
    // the stored string is not a PlaylistStatus constant name.
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
    if (null != prefs && prefs.contains(SHARED_PREF_STATUS))
      status = PlaylistStatus.valueOf(prefs.getString(SHARED_PREF_STATUS, PlaylistStatus
          .UNKNOWN.name()));
    return status;
  }

  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must be set before any intent is handled, because every result goes out through it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // onStartCommand runs before the intent is queued, so a cancel takes effect while the worker
    // is still busy with an earlier request; the cancel intent is still passed to super and later
    // reaches onHandleIntent, where it does nothing.
    if (null != intent) {
      if (ACTION_CANCEL.equals(intent.getAction())) {
        cancelled = true;
        if (null != playlistLoader)
          playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (null != playlistExpander)
          playlistExpander.cancel();
        // stopSelf() without a start id asks the service to stop whatever is still queued, which
        // leads to onDestroy.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // A save in progress is left to finish; only loading, saving under another status, or
    // expanding is cancelled here.
    if (status != PlaylistStatus.SAVING) {
      if (null != playlistLoader && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
        playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if (null != playlistExpander && (playlistExpander.isPending() || playlistExpander.isRunning())) {
      playlistExpander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (null != intent) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Falls back to 24 hours when the extra is absent; createLoadIntent always supplies 0.
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
        if (null == filename || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMillis);
        // Any cancel flag set on this instance turns the result into CANCELLED_LOADING, even if
        // loadPlaylist returned a playlist.
        if (cancelled || (null != playlistLoader && playlistLoader.isCancelled()) || (null != playlistExpander && playlistExpander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        } else {
          if (null != playlist) {
            if (null != playlist) {
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              broadcast.putExtra(EXTRA_FILENAME, filename);
              broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(broadcast);
            }
            return;
          } else {
            // loadPlaylist returned null, so the status it set (STALE, NOT_FOUND, ERROR_LOADING,
            // or still LOADING if the loader was cancelled or failed) travels in EXTRA_STATUS.
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_STATUS, status.name());
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(broadcast);
            return;
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist basePlaylist = currentPlaylist;
        if (null != basePlaylist) {
          String playlistId = basePlaylist.id;
          // Missing extras default to 0; the four ids must name real string-array resources, since
          // getStringArray throws Resources.NotFoundException otherwise.
          final int fileArrayResId =
              intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titleArrayResId =
              intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionArrayResId =
              intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypeArrayResId =
              intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename makes this true, because "".equals(null) is false; a requested save
          // then reaches savePlaylist's null check and reports ERROR_SAVING.
          final boolean infilename = !"".equals(filename);
          final boolean saveAfterPlaylistIsExpanded =
              infilename && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          Playlist expandedPlaylist = null;

          // Expand the playlist from the resource arrays named in the Intent extras:
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, basePlaylist.id);
            return;
          } else if (null != basePlaylist) {
            Resources resources = getResources();
            if (null != resources) {
              // Stored in the field before use so a cancel intent arriving during expand can reach
              // it.
              playlistExpander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
              if (null != playlistExpander) {
                String[] files = resources.getStringArray(fileArrayResId);
                String[] titles = resources.getStringArray(titleArrayResId);
                String[] descriptions = resources.getStringArray(descriptionArrayResId);
                String[] trackTypes = resources.getStringArray(trackTypeArrayResId);
                playlistExpander.fileSet = basePlaylist.fileSet;
                playlistExpander.descriptionSet = basePlaylist.descriptionSet;
                playlistExpander.titleSet = basePlaylist.titleSet;
                playlistExpander.trackTypeSet = basePlaylist.trackTypeSet;
                expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // Cancellation is checked before success, so a cancelled expander reports
          // CANCELLED_EXPANDING even when build produced a playlist.
          if (null != playlistExpander && playlistExpander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (null != expandedPlaylist) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is told about the new playlist before currentPlaylist is replaced and
            // before receivers hear about it.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (null != expandedPlaylist) {
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expandedPlaylist;
              broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              broadcastManager.sendBroadcast(broadcast);
            }

            // The save runs on the same worker thread, so status moves from EXPANDED to SAVING and
            // then to SAVED or ERROR_SAVING, and a second broadcast follows.
            if (saveAfterPlaylistIsExpanded) {
              savePlaylist(expandedPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        // Reached only when there was no current playlist to expand.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever currentPlaylist holds; with none loaded, savePlaylist reports
        // ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Do nothing. Cancellation is handled in onStartCommand()
      }
    }
  }

  /**
   * Writes the playlist under the given name, ending in SAVED with a saved broadcast, or
   * ERROR_SAVING with an error broadcast for null or empty input or an IOException.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (null == playlist || null == filename || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    {
      // Kept in the field so cancel and onDestroy can reach it, although onDestroy leaves it alone
      // while status is SAVING.
      playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (null != playlistLoader)
        try {
          playlistLoader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          Intent broadcast = new Intent();
          broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          broadcast.putExtra(EXTRA_FILENAME, filename);
          broadcastManager.sendBroadcast(broadcast);
        } catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
    }
  }

  /**
   * Returns the saved playlist only when the loader finished without cancellation or failure and
   * the save is fresh; every other path returns null, with status saying why.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;
    playlistLoader = new Playlist.PlaylistLoader();
    if (null != playlistLoader)
      try {
        // Taken before loading, so the time spent reading the file does not count toward the
        // playlist's age.
        long now = System.currentTimeMillis();
        playlistLoader.load(this, filename);
        if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
          // A saved playlist older than maxAgeMillis (or dated in the future) is stale
          long timeSinceSaved = now - playlistLoader.timestamp;
          // With maxAgeMillis 86400000, a playlist saved 90000000 ms ago is stale; a timestamp
          // after now gives a negative age and is stale too; maxAgeMillis 0 skips both checks.
          if (maxAgeMillis > 0 && (timeSinceSaved < 0 || timeSinceSaved > maxAgeMillis)) {
            setStatus(PlaylistStatus.STALE);
            return null;
          }
          playlist = playlistLoader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);

          // Called only for a fresh, successfully loaded playlist, before onHandleIntent publishes
          // it.
          AudioService.onPlaylistLoaded(playlist);
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    return playlist;
  }

  /**
   * The field is updated first so broadcasts use the new status; commit() writes synchronously, so
   * readStatus sees the value once this returns.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
    if (null != prefs) {
      SharedPreferences.Editor editor = prefs.edit();
      if (null != editor) {
        editor.putString(SHARED_PREF_STATUS, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Receivers tell the cause apart by EXTRA_STATUS; filename and playlist id are added only when
   * non-null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    if (null != filename)
      broadcast.putExtra(EXTRA_FILENAME, filename);
    if (null != playlistId)
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    broadcastManager.sendBroadcast(broadcast);
  }
}
