/*
 * Loads a playlist from a file, expands the current playlist from string-array resources, and
 * saves it to a file. Each of these is requested by an intent action and handled one at a time on
 * the IntentService worker thread. Every step writes its status both to a field and to a private
 * SharedPreferences key, so static helpers such as readStatus can report progress to other
 * components. Results go out as local broadcasts. A loaded or expanded playlist is kept in a
 * static field that callers share. A CANCEL intent acts in onStartCommand, before it is queued, by
 * flagging the service and cancelling the active loader or expander.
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

/** Service that manages the loading, expansion and saving of playlists. */
public class Audio252300_PlaylistManager extends IntentService {
  /**
   * Shared across the process: set after a successful load or expansion, or through
   * setCurrentPlaylist. It is the base for EXPAND and the source for SAVE, and null until one of
   * those sets it.
   */
  static private Playlist currentPlaylist = null;
  /**
   * Set on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
   * nothing resets it, so once true it stays true for this service instance.
   */
  private volatile boolean cancelled = false;
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;

  /**
   * Mirror of the last status written to preferences. The error and NOT_LOADED broadcasts report
   * it, and onDestroy checks it so that a save in progress is not cancelled.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  private LocalBroadcastManager broadcastManager;

  public Audio252300_PlaylistManager() {
    super("Audio252300_PlaylistManager");
  }

  /**
   * Builds a LOAD request with a max age of 0, which turns off the staleness check in
   * loadPlaylist, so a saved file is accepted however old it is.
   */
  static Intent createLoadIntent(Context context, String fileName) {
    Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.action.LOAD", null, context, Audio252300_PlaylistManager.class);
    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Reads the status persisted by setStatus and falls back to UNKNOWN when the key has never been
   * written; a stored name that is not a PlaylistStatus constant makes valueOf throw
   * IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = context.getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
      status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  /**
   * Common prefix of the action strings this service uses for its requests and broadcasts.
   */
  public static String getActionPrefix() {
    return "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.";
  }

  static Playlist getCurrentPlaylist() {
    return Audio252300_PlaylistManager.currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper context) {
    return (readStatus(context) == PlaylistStatus.EXPANDING);
  }

  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    // EXPANDING counts as loading here, and isSaving counts it as saving too, so both report busy
    // during an expansion.
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  static void setCurrentPlaylist(Playlist playlist) {
    Audio252300_PlaylistManager.currentPlaylist = playlist;
  }

  /**
   * Returns the loaded playlist, or null in these cases: the loader is cancelled or fails, the
   * file is missing (NOT_FOUND), an IOException occurs (ERROR_LOADING), or the data is too old
   * (STALE). On success it sets FRESH and notifies AudioService before returning.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
    Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // The clock is read before loading, so the time spent reading the file does not count
        // toward the age.
        long now = System.currentTimeMillis();
        loader.load(this, fileName);
        if (loader.isCancelled() || loader.hasFailed())
          return null;
        long age = now - loader.timestamp;
        // The age must fall within 0..maxAgeMillis, so a timestamp in the future gives a negative
        // age and is rejected too. With the one-day default of 86,400,000 ms, a loader timestamp
        // 90,000,000 ms before now is STALE.
        if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
          setStatus(PlaylistStatus.STALE);
          return null;
        }
        playlist = loader.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(playlist);
      }
      catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Saves only when there is a playlist and a non-empty file name. Success sets SAVED and
   * broadcasts PLAYLIST_SAVED with the name; bad arguments or an IOException fall through to
   * ERROR_SAVING and an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName) {
    if (playlist != null && fileName != null && !"".equals(fileName)) {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null)
        return;
      try {
        loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        Intent intent = new Intent();
        intent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  /**
   * Updates the field and the preference together. commit writes synchronously, so a readStatus
   * call from another component right afterwards sees the new value.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    SharedPreferences sharedPreferences = getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putString("STATUS", status.name());
        editor.commit();
      }
    }
  }

  /**
   * The current status tells receivers which step failed; the file name and playlist id are added
   * only when known.
   */
  private void broadcastError(String fileName, String playlistId) {
    Intent intent = new Intent();
    intent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null)
      intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    broadcastManager.sendBroadcast(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must be set before any intent is handled, because every result path sends through it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // An active load is cancelled, but a save in progress is left running. A running or pending
    // expansion is cancelled as well.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if (expander != null && (expander.isRunning() || expander.isPending()))
      expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME");
        // A missing max-age extra defaults to one day (86,400,000 ms); createLoadIntent always
        // sends 0, which disables the age check.
        long maxAgeMillis = intent.getLongExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if (fileName == null || "".equals(fileName)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
          return;
        }
        Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
        // Checked after loading because a CANCEL can arrive on the main thread while the load
        // runs; it overrides whatever status loadPlaylist set.
        if (cancelled || (loader != null && loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        if (playlist != null) {
          if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcast.addCategory("android.intent.category.DEFAULT");
            // The static playlist is replaced before the broadcast, so a receiver that calls
            // getCurrentPlaylist gets the new one.
            Audio252300_PlaylistManager.currentPlaylist = playlist;
            broadcast.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", fileName);
            broadcast.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(broadcast);
          }
        } else {
          Intent broadcast = new Intent();
          broadcast.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          broadcast.addCategory("android.intent.category.DEFAULT");
          // The status tells receivers why nothing loaded, for example NOT_FOUND, STALE or
          // ERROR_LOADING.
          broadcast.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS", status.name());
          broadcast.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", fileName);
          broadcastManager.sendBroadcast(broadcast);
        }
      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion builds on the playlist from an earlier load or expansion; without one it fails
        // at once.
        Playlist basePlaylist = Audio252300_PlaylistManager.currentPlaylist;
        if (basePlaylist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String playlistId = basePlaylist.id;
        boolean saveAfterExpanding = false;
        Playlist playlist = null;
        // Each extra names a string-array resource passed to the expander; a missing extra reads
        // as id 0.
        int filesResId = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME");
        // The save flag is read only when the name is not the empty string; a null name still
        // passes this test, and savePlaylist then reports ERROR_SAVING.
        if (!"".equals(fileName))
          saveAfterExpanding = intent.getBooleanExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        } else if (basePlaylist != null) {
          Resources resources = getResources();
          if (resources != null) {
            // The expander starts from the base playlist's id and title and is given its subtitle,
            // artwork, description and category.
            this.expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
            if (this.expander != null) {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              this.expander.subtitle = basePlaylist.subtitle;
              this.expander.artwork = basePlaylist.artwork;
              this.expander.description = basePlaylist.description;
              this.expander.category = basePlaylist.category;
              playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // The expander can be cancelled from onStartCommand or onDestroy while expand runs, so
        // this is checked before the result is used.
        if (this.expander != null && this.expander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        if (playlist != null) {
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(playlist);
          if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory("android.intent.category.DEFAULT");
            // Replaced before broadcasting, for the same reason as after a load.
            Audio252300_PlaylistManager.currentPlaylist = playlist;
            broadcast.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(broadcast);
          }
          // Saving comes after the EXPANDED broadcast, so the status moves on to SAVING and then
          // to SAVED or ERROR_SAVING.
          if (saveAfterExpanding)
            savePlaylist(playlist, fileName);
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.action.SAVE".equals(action)) {
        // SAVE writes whichever playlist is current; if none is set, savePlaylist reports
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME");
        Playlist playlist = Audio252300_PlaylistManager.currentPlaylist;
        savePlaylist(playlist, fileName);
      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.action.CANCEL".equals(action)) { }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // CANCEL is handled here on the main thread because queued intents run one at a time, and a
    // queued cancel would only run after the work it should stop.
    if (intent != null && "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
      cancelled = true;
      if (loader != null)
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (expander != null)
        expander.cancel();
      stopSelf();
    }
    // The CANCEL intent is still queued and reaches onHandleIntent, which does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }
}
