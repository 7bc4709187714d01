/*
 * Shows one playlist of audio tracks with transport controls, and drives playback through a bound
 * AudioService; it also lets a track be cached, shared or set as a ringtone, notification or alarm
 * sound. The playlist is built either straight from resource arrays in onCreate or by
 * Audio252303_PlaylistManager. The manager takes and returns lists through its static shared
 * playlist and reports back with local broadcasts, which PlaylistManagerReceiver handles. onStart
 * binds the service and registers the receivers, and onStop undoes both, so audioService and the
 * views cached in fields are only dependable between those calls. Service state reaches the screen
 * through AudioServiceReceiver broadcasts and a once-a-second progress poll, and receiver updates
 * are gated by isPlaybackActive so another playlist's playback is ignored. Shuffle and repeat
 * modes live in a named preferences file and are reapplied to both the activity's and the
 * service's list whenever a list is replaced.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Handles taps on the transport and mode buttons itself, and takes row taps and row context menus
 * from PlaylistAdapter, so the activity is passed as all three listeners when refreshList builds
 * the adapter.
 */
public class Audio252303 extends AndromoActivity
                      implements View.OnClickListener,
                                 PlaylistAdapter.ItemClickListener,
                                 PlaylistAdapter.ContextMenuListener {

   // Context menu groups; the first three also serve as permission request codes.
   private static final int RINGTONE = 1;
   private static final int NOTIFICATION_SOUND = 2;
   private static final int ALARM_SOUND = 3;
   private static final int SHARE_TRACK = 4;
   /**
    * The group id of a context menu entry picks the action in onContextItemSelected, while the
    * entry's item id carries the row position, so one group value serves every track.
    */
   private static final int TRACK_INFO = 6;
   private static final int TRACK_CACHE_AND_PLAY = 11;
   private static final int TRACK_CACHE = 12;
   private static final int TRACK_REMOVE_FROM_CACHE = 13;
   private static final int TRACK_PLAY = 14;
   private static final int TRACK_PLAY_CACHED = 15;
   private static final int TRACK_PAUSE_PLAYING = 16;
   private static final int TRACK_STOP_PLAYING = 17;
   private static final int TRACK_RESTART = 18;
   private static final int TRACK_DELETE_CACHED_FILE = 19;

   /**
    * Ids for the managed dialogs opened with showDialog and dropped with removeDialog;
    * onCreateDialog builds the dialog for each id and onPrepareDialog fills it.
    */
   static final int DIALOG_TRACK_INFO = 2;
   static final int DIALOG_GET_TRACK_INFO = 3;

   /**
    * Request code for the system write-settings screen opened by requestWriteSettingsThen;
    * onActivityResult matches on it to resume a parked ringtone action, while codes 1 to 3 belong
    * to the separate runtime-permission path.
    */
   private static final int REQUEST_WRITE_SETTINGS = 50;

   private static boolean enabled = true;
   /**
    * Background colour of the music controls, taken from the toolbar swatch in
    * onToolbarSwatchReady when one is supplied.
    */
   private int toolbarColor;


   /**
    * Handles the playback broadcasts registered in onStart: state changes update the buttons, seek
    * bar, title and time blink; position changes move the seek bar; text changes update the title;
    * errors replace the title with the message.
    */
   public class AudioServiceReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         // Broadcasts are dropped unless the service holds this activity's playlist, so another
         // list's playback never moves this screen's controls.
         if (!isPlaybackActive())
            return;

         if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action)) {
            String stateStr = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
            intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
            // Enum.valueOf throws if the state extra is missing or does not name a PlaybackState
            // constant, so the sender has to include a valid state name.
            AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
            switch (state) {
               // Preparing has no duration or position yet, so the bar and elapsed time go back to
               // zero while the title is taken from the service.
               case Preparing:
                  if (audioService != null) {
                     setTrackTitle(audioService.getNowPlayingText());
                  }
                  updatePlayPauseButtons(true);
                  startBlinking();
                  if (seekBar != null) {
                     seekBar.setProgress(0);
                  }
                  setCurrentTime("0:00");
                  break;
               case Playing:
                  refreshPlaybackUi();
                  updatePlayPauseButtons(true);
                  startBlinking();
                  break;
               // On pause the blink timer starts flashing the elapsed time. The other states call
               // startBlinking, which stops that timer and leaves the time visible.
               case Paused:
                  updatePlayPauseButtons(false);
                  if (blinkController != null) {
                     blinkController.start();
                  }
                  break;
               case Stopped:
                  // onStop clears the seekBar field, so a stop event that arrives after a restart
                  // looks the view up again before resetting it.
                  if (seekBar == null) {
                     seekBar = (SeekBar) findViewById(R.id.seekbar);
                  }
                  if (seekBar != null) {
                     seekBar.setProgress(0);
                  }
                  setCurrentTime("0:00");
                  updatePlayPauseButtons(false);
                  startBlinking();
                  // A stopped player blanks a real track title, but the no-track message is left
                  // as it is.
                  if (statusText != null && !statusText.equals(Audio252303.this.getString(R.string.no_track))) {
                     setTrackTitle("");
                  }
                  break;
               default:
                  break;
            }
            // Rows show per-track playback state, so the whole list is redrawn after any state
            // change. This relies on recyclerView, which onCreate sets.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action)) {
            if (seekBar != null) {
               // The position is in the same units as the seek bar maximum, which
               // refreshPlaybackUi takes from getDuration, so it goes straight into setProgress
               // and the time label.
               int pos = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
               seekBar.setProgress(pos);
               setCurrentTime(TimeFormatter.format(pos));
            }
         } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
            // Empty or missing text becomes the no-track message. Otherwise, while the service is
            // stopped and a real title is showing, the new text is replaced by an empty string.
            // For example, with the service stopped, statusText "Song A" and an incoming "Song B",
            // the title becomes blank.
            if (text == null || text.length() == 0) {
               text = getString(R.string.no_track);
            }
            else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
               if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                  text = "";
               }
            }
            setTrackTitle(text);
         } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action)) {
            // Do nothing.
         } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
            // A null message leaves the current title in place.
            if (errorMessage != null) {
               setTrackTitle(errorMessage);
            }
         }
      }
   }

   /**
    * Registered in onStart for the ringtone service's set and error broadcasts.
    */
   public class SetRingtoneReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR".equals(action);
         }
      }
   }

   /**
    * Applies the outcome of playlist-manager requests. A loaded or expanded list replaces the
    * field and is pushed to the adapter and the service, a missing list triggers expansion, and an
    * expansion error stops the refresh spinner.
    */
   public class PlaylistManagerReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         boolean serviceIsPlaying = false;
         Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
         Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
         if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252303.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean wasServicePlayingList = false;
            // The service counts as playing this list when it has no list at all or holds the same
            // playlist, and only then is it handed the new instance below; a service busy with
            // another list keeps that list.
            if (audioService != null) {
               Playlist servicePlaylist = audioService.getPlaylist();
               if (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist)) {
                  wasServicePlayingList = true;
               }
            }
            // Repeat and shuffle come from preferences rather than from the loaded file, so the
            // user's last choice overrides whatever the saved list recorded.
            repeat = getRepeatMode();
            shuffle = getShuffleMode();
            Playlist sharedList = Audio252303_PlaylistManager.getSharedPlaylist();
            if (sharedList != null) {
               playlist = sharedList;
               playlist.repeatMode = repeat;
               playlist.shuffleMode = shuffle;
               // syncServicePlaylist runs before the adapter refresh, so the new list already
               // carries the service's current index and player state when the rows are drawn.
               syncServicePlaylist(playlist);
               refreshList();
               updateShuffleIndicator(getShuffleMode());
               updateRepeatIndicator(getRepeatMode());
               // The loaded list is written back through the manager, which also makes it the
               // shared playlist again.
               savePlaylistToFile();
               if (wasServicePlayingList) {
                  // wasServicePlayingList can only be true when audioService was non-null, so this
                  // dereference is covered.
                  audioService.setPlaylist(playlist);
                  audioService.startIndex = 0;
               }
               refreshPlaybackUi();
               // A paused service gets its blinking elapsed time restarted after the UI refresh.
               if (audioService != null && isPlaybackActive()) {
                  if (audioService.getState() == AudioService.PlaybackState.Paused) {
                     if (blinkController != null) {
                        blinkController.start();
                     }
                  }
               }
            }
         }
         else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252303.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No loaded list is available, so the list is rebuilt from the resource arrays. That
            // request also starts the refresh spinner, which PLAYLIST_EXPANDED or an expansion
            // error stops later.
            expandPlaylist();
         }
         else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252303.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same replacement as in the loaded case, except that no save is started here, because
            // expandPlaylist already asks the manager to save after expanding.
            if (audioService != null) {
               Playlist servicePlaylist = audioService.getPlaylist();
               if (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist)) {
                  serviceIsPlaying = true;
               }
            }
            repeat = getRepeatMode();
            shuffle = getShuffleMode();
            Playlist sharedList = Audio252303_PlaylistManager.getSharedPlaylist();
            if (sharedList != null) {
               playlist = sharedList;
               playlist.repeatMode = repeat;
               playlist.shuffleMode = shuffle;
               syncServicePlaylist(playlist);
               refreshList();
               updateShuffleIndicator(getShuffleMode());
               updateRepeatIndicator(getRepeatMode());
               if (serviceIsPlaying) {
                  audioService.setPlaylist(playlist);
                  audioService.startIndex = 0;
               }
            }
            // The spinner stops even when no shared list came back, so a failed handover does not
            // leave it running.
            stopRefreshAnimation();
         }
         else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252303.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         }
         else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252303.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
               // valueOf throws if the status string is not a PlaylistStatus name. Only an
               // expansion error changes the UI; loading and saving errors are absorbed.
               PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
               switch (status) {
                  case ERROR_LOADING:
                     break;
                  case ERROR_SAVING:
                     break;
                  case ERROR_EXPANDING:
                     stopRefreshAnimation();
                     break;
                  default:
                     break;
               }
            }
         }
      }
   }

   public class AudioCacheServiceReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
      }
   }

   /**
    * Off the main thread, reconciles the cache service's records with the playlist and the live
    * player state, and returns whether any record changed so onPostExecute can redraw the rows.
    * The activity field must be set before execute, because doInBackground dereferences it
    * straight away. Both loops check isCancelled once per track, so the cancel in onStop ends them
    * early.
    */
   final class CacheSyncTask extends AsyncTask {

      Audio252303 activity;

      @Override
      protected final Object doInBackground(Object[] params) {

         // Set whenever a cache record is rewritten; if every record already matches it stays
         // false and the list is not redrawn.
         Boolean changed = false;
         if (activity.playlist != null && activity.cacheService != null) {
            // Both settings are read once per run, so a change made during a run takes effect on
            // the next one.
            boolean autoCache = CacheSettings.isCacheEnabled();
            boolean handleQueued = CacheSettings.isQueueEnabled();
            if (activity.audioService != null) {
               // isPlaying means the service holds this same playlist, not that audio is sounding.
               // The current item only counts when that holds.
               boolean isPlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
               AudioItem currentItem;
               if (isPlaying) {
                  currentItem = activity.audioService.getCurrentItem();
               }
               else {
                  // While another list is playing, an empty item stands in for the current one, so
                  // no track here matches isSameAs.
                  currentItem = AudioItem.empty();
               }
               int count = activity.playlist.size();
               for (int i = 0; i < count; i++) {
                  if (isCancelled()) {
                     break;
                  }
                  AudioItem item = activity.playlist.getItem(i);
                  if (item != null) {
                     String uri = item.uri;
                     boolean isCurrentAudioItem = item.isSameAs(currentItem);
                     if (activity.cacheService.contains(uri)) {
                        CacheItem cacheItem = activity.cacheService.getItem(uri);
                        // downloaded is the pinned flag and state DOWNLOADED is the file record,
                        // and each is checked against the real file. A pinned item whose file is
                        // gone, or any pinned item while caching is off, loses the flag. An
                        // unpinned DOWNLOADED item is pinned if its file exists and otherwise
                        // reset to NONE.
                        if (cacheItem.downloaded) {
                           // Pinned items should still have their file in persistent storage.
                           boolean shouldBeDownloaded = assertCorrectCacheFlags(autoCache, cacheItem);
                           if (!shouldBeDownloaded) {
                              activity.cacheService.setCached(uri, false);
                              changed = true;
                           }
                        }
                        else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                           // Verify that the file still exists in persistent storage and update its flags.
                           boolean shouldBeDownloaded = assertCorrectCacheFlags(autoCache, cacheItem);
                           if (shouldBeDownloaded) {
                              activity.cacheService.setCached(uri, true);
                           }
                           else {
                              activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                           }
                           changed = true;
                        }
                        CacheItem.CacheState cacheItemState = cacheItem.state;
                        // A queued download is restarted only when queue handling is on and the
                        // item is cacheable and not a live stream; any other queued item stays
                        // queued.
                        if (handleQueued && cacheItemState == CacheItem.CacheState.QUEUED) {
                           // Resume a queued download.
                           if (item.isCacheable() && !item.type.isLiveStream()) {
                              activity.cacheService.download(item.uri);
                           }
                        }
                        else if (cacheItemState == CacheItem.CacheState.PLAYING || cacheItemState == CacheItem.CacheState.STREAMING) {
                           // A PLAYING or STREAMING record on a track that is not the current one
                           // of this playing list is left over from earlier playback and is marked
                           // STOPPED.
                           if (!isPlaying || !isCurrentAudioItem) {
                              activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                              changed = true;
                           }
                        }
                     }
                     // This runs after the stale check, so the current item ends with the
                     // service's actual state: STREAMING or PLAYING while sounding, PAUSED when
                     // paused, and untouched otherwise.
                     if (isPlaying && isCurrentAudioItem) {
                        if (activity.audioService.isPlaying()) {
                           if (activity.audioService.isStreaming()) {
                              activity.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                           }
                           else {
                              activity.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                           }
                           changed = true;
                        }
                        else if (activity.audioService.isPaused()) {
                           activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                           changed = true;
                        }
                     }
                  }
               }
            }
            else {
               // Make sure nothing in the playlist is in an invalid state.
               int count = activity.playlist.size();
               // Without the audio service only the pinned and downloaded flags are repaired.
               // Playback states can't be judged, so those items are skipped.
               for (int i = 0; i < count; i++) {
                  if (isCancelled()) {
                     break;
                  }
                  AudioItem item = activity.playlist.getItem(i);
                  if (item != null) {
                     String uri = item.uri;
                     if (activity.cacheService.contains(uri)) {
                        CacheItem cacheItem = activity.cacheService.getItem(uri);
                        // The continue statements skip the changed flag, so only rewritten records
                        // count. A pinned item whose file is present, or an item in any other
                        // state, changes nothing.
                        if (cacheItem.downloaded) {
                           // Pinned items should still have their file in persistent storage.
                           boolean shouldBeDownloaded = assertCorrectCacheFlags(autoCache, cacheItem);
                           if (!shouldBeDownloaded) {
                              activity.cacheService.setCached(uri, false);
                           }
                           else {
                              // File exists in persistent storage.  Nothing to do.
                              continue;
                           }
                        }
                        else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                           // Verify that the file still exists in persistent storage and update its flags.
                           boolean shouldBeDownloaded = assertCorrectCacheFlags(autoCache, cacheItem);
                           if (shouldBeDownloaded) {
                              activity.cacheService.setCached(uri, true);
                           }
                           else {
                              activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                           }
                        }
                        else {
                           // Item is not pinned and not downloaded, so it could be in any number of states.
                           continue;
                        }
                        changed = true;
                     }
                  }
               }
            }
         }
         else if (activity.playlist != null) {
            AudioCacheService cacheService = activity.cacheService;
         }

         // The result is returned as Object because the AsyncTask is raw, and onPostExecute casts
         // it back to Boolean.
         return new Boolean(changed);
      }

      @Override
      protected final void onCancelled() {
      }

      @Override
      protected final void onPostExecute(Object result) {
         Boolean changed = (Boolean) result;
         // No redraw after a cancel, which onStop requests, or when nothing changed.
         if (!isCancelled() && changed && activity.recyclerView != null) {
            RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
      }

      // True if caching is enabled and the cached file is present.
      private boolean assertCorrectCacheFlags(boolean cacheEnabled, CacheItem cacheItem) {
         // The conditions short-circuit in order, so the file system is only checked when caching
         // is on, the service exists and a non-empty file name is recorded.
         return cacheEnabled
               && activity.cacheService != null
               && cacheItem.fileName != null
               && cacheItem.fileName.length() > 0
               && new File(activity.cacheService.getCachedFilePath(cacheItem.fileName)).exists();
      }
   }

   /**
    * Lower-cases the fixed type name, which gives "audio_event".
    */
   private static String getEventName() {
      String actName = "Audio";
      return actName.toLowerCase() + "_event";
   }

   /**
    * One checker shared by all instances; isParentReachable asks it with the "material" key.
    */
   private static AndromoActivity.ActivityReachabilityChecker parentChecker = new AndromoActivity.ActivityReachabilityChecker();

   /**
    * Resolved once in onCreate while still -1. Share text uses it to name the app when a track
    * gives nothing to describe.
    */
   int appId = -1;
   /**
    * A ringtone action waiting on a permission: the menu group (RINGTONE, NOTIFICATION_SOUND or
    * ALARM_SOUND) and the row index. -1 means nothing is parked, and the grant, refusal and cancel
    * paths reset both fields.
    */
   private int pendingType = -1;
   private int pendingTrackIndex = -1;
   /**
    * Refreshed from PodcastPreferences each time the activity starts.
    */
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * Tints for active and dimmed controls. These translucent defaults stay until applyColors
    * replaces them.
    */
   private int primaryColor = 0xDFFFFFFF;
   private int secondaryColor = 0xDFFFFFFF;

   /**
    * serviceBinding marks a bindService call whose connection has not arrived yet, and
    * serviceBound a live connection. onStart binds only when both are false, and onStop unbinds
    * when either is true.
    */
   private boolean serviceBinding = false;
   private boolean serviceBound = false;
   private boolean cacheBound;
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   /**
    * showShareAction keeps the share action in the toolbar. refreshPending records a spinner
    * request made before the refresh menu item exists. needsRefresh decides whether the refresh
    * item is shown at all, and is set for expandable playlists.
    */
   private boolean showShareAction = true,
           refreshPending,
           needsRefresh;

   /**
    * The visibility the blink runnable applies next; it flips after each tick.
    */
   private boolean blinkState = false;
   /**
    * Created along with the activity on the main thread, so work posted to it, such as opening the
    * track info dialog, runs there.
    */
   private final Handler handler = new Handler();



   /**
    * Views looked up lazily. onStop clears seekBar and trackTitleView, and playTrack clears
    * trackTitleView, so those two are found again on their next use.
    */
   private SeekBar        seekBar;
   private TextView       currentTimeView;
   private TextView       totalTimeView;
   private TextView       trackTitleView;

   private ImageButton    playButton;
   private ImageButton    pauseButton;

   /**
    * True while the track info dialog is open. It is saved in the instance state so the dialog
    * content can be rebuilt after recreation, and the dialog's OK and cancel handlers clear it.
    */
   boolean                showingTrackInfo;

   /**
    * The list this screen shows. It can be replaced by the service's own instance when both are
    * the same playlist, or by the manager's shared list after a load or expansion.
    */
   private Playlist       playlist;

   /**
    * True from onRetainCustomNonConfigurationInstance until the next onPause.
    */
   private boolean        retainingInstance;

   /**
    * One toast is reused for quick messages, so each new message replaces the text of the last
    * one.
    */
   private Toast          toast = null;

   private CacheController cacheController;
   private AudioCacheService cacheService;
   /**
    * Each tick flips the elapsed-time view between visible and invisible. It is started for a
    * paused player and stopped by startBlinking and onDestroy.
    */
   private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
      @Override
      public void run() {
         if (currentTimeView != null) {
            currentTimeView.setVisibility(blinkState ? View.VISIBLE : View.INVISIBLE);
            blinkState = !blinkState;
         }
      }
   });

   /**
    * Polls the service position once a second and reposts itself only while audio is playing, so
    * the loop ends by itself on pause or stop. A position of -1 shows 0:00. It returns early once
    * onStop has cleared the seek bar.
    */
   private Runnable progressUpdater = new Runnable() {
      @Override
      public void run() {
         if (audioService != null) {
            if (seekBar == null)
               return;
            int position = audioService.getPosition();
            if (position != -1) {
               seekBar.setProgress(position);
               setCurrentTime(TimeFormatter.format(position));
            }
            else {
               seekBar.setProgress(position);
               setCurrentTime("0:00");
            }
            if (audioService.isPlaying()) {
               seekBar.postDelayed(progressUpdater, 1000L);
            }
         }
      }
   };

   /**
    * Whether the track arrays need expanding by the playlist manager. It chooses between the
    * manager path and a direct build in onCreate, and it gates the reload in onRestart and the
    * save in onStop.
    */
   private boolean        playlistExpandable;
   /**
    * Requests from the launch to start playing: autoPlayTrack is a row index from the intent, or
    * -1, and autoPlayOnStart means play from row 0. refreshList and onServiceConnected act on them
    * once both the playlist and the service exist, and then clear them.
    */
   private boolean        autoPlayOnStart;
   private int            autoPlayTrack = -1;
   private AudioServiceReceiver audioReceiver;
   private SetRingtoneReceiver ringtoneReceiver;
   private PlaylistManagerReceiver playlistReceiver;
   private LocalBroadcastManager localBroadcastManager;
   /**
    * Cancelled and dropped in onStop.
    */
   private CacheSyncTask cacheTask;



   protected RecyclerView recyclerView;
   protected LinearLayoutManager layoutManager;
   /**
    * The refresh menu item whose action view is expanded as a progress spinner. It is null before
    * the menu is built or when refresh is hidden.
    */
   private MenuItem       refreshItem;
   /**
    * The last text passed to setTrackTitle. It is compared with the no-track string to decide
    * whether a new title may overwrite it.
    */
   private String         statusText;


   /**
    * Display rotation read in onCreate.
    */
   private int            rotation = -1;
   private AudioService audioService;
   /**
    * Takes the service out of the binder, redraws the controls, then reconciles playlists. A
    * service with no list, or an empty one, gets this list; a service on the same playlist lends
    * its instance to the activity and the adapter, so indices and states match what is playing.
    */
   private ServiceConnection serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         ServiceBinder binder = (ServiceBinder) service;
         audioService = (AudioService) binder.serviceReference.get();
         serviceBound = true;

         refreshPlaybackUi();
         if (audioService != null && isPlaybackActive()) {
            if (audioService.getState() == AudioService.PlaybackState.Paused) {
               if (blinkController != null) {
                  blinkController.start();
               }
            }
         }


         if (playlist != null) {
            if (audioService != null) {
               Playlist servicePlaylist = audioService.getPlaylist();
               if (servicePlaylist == null || servicePlaylist.size() == 0) {
                  audioService.setPlaylist(playlist);
                  audioService.startIndex = 0;
                  audioService.setAutoPlay(false);
               }
               else if (playlist.isSamePlaylist(servicePlaylist)) {
                  // Adopting the service's instance, rather than pushing ours, keeps its current
                  // index and shuffle order intact.
                  playlist = servicePlaylist;
                  audioService.startIndex = 0;
                  audioService.setAutoPlay(false);
                  PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                  if (adapter != null) {
                     adapter.setPlaylist(servicePlaylist);
                  }
               }

               // A track index from the launch intent takes priority over plain autoplay, which
               // starts at track 0. Both flags are cleared so playback starts only once. As in
               // refreshList, a track plays only if the service is stopped, or is paused on a
               // different playlist.
               boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isPlaybackActive());
               if (autoPlayTrack >= 0) {
                  if (canAutoPlay) {
                     playTrack(autoPlayTrack);
                  }
                  autoPlayTrack = -1;
                  autoPlayOnStart = false;
               }
               else if (autoPlayOnStart) {
                  if (canAutoPlay) {
                     playTrack(0);
                  }
                  autoPlayOnStart = false;
               }
            }
         }
         // The indicators show the stored modes, whichever list the service ended up with.
         updateShuffleIndicator(getShuffleMode());
         updateRepeatIndicator(getRepeatMode());
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         // Only the flag changes; audioService keeps its last reference until onDestroy clears it.
         serviceBound = false;
      }
   };

   /**
    * On connect the cache service first merges and deletes the old shared data file, then switches
    * to this activity's own data file.
    */
   private ServiceConnection cacheServiceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         ServiceBinder binder = (ServiceBinder) service;
         cacheService = (AudioCacheService) binder.serviceReference.get();
         cacheBound = true;
         cacheService.mergeAndDelete("audio_cache.dat");
         cacheService.makeCurrent("Audio252303_cache.dat");
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         cacheBound = false;
         // The controller is dropped along with the connection, while cacheService keeps its
         // reference.
         cacheController = null;
      }
   };

   /**
    * The running metadata task and the item it describes. Both are null when no lookup is in
    * progress, and trackInfoItem is saved so that onCreate knows a lookup was running.
    */
   InfoLoadTask infoLoadTask;
   AudioItem trackInfoItem;

   /**
    * Contents of the track info dialog. showTrackInfo fills them, onPrepareDialog reads them, and
    * the instance state carries them across recreation.
    */
   int trackInfoScrollY;
   String trackTitle;
   String trackShoutcast;
   String trackAlbum;
   String trackArtist;
   String trackYear;
   String trackDescription;
   /**
    * A URL that isNewUrl treats as already seen: a live stream with this URL skips the stream
    * lookup and shows its info without stream details. volatile makes a write from another thread
    * visible to the UI thread.
    */
   volatile String lastBadHtml;
   private View trackInfoView;

   /**
    * Maps a RingtoneManager type to its label for toasts; any other value throws
    * IllegalArgumentException.
    */
   private String getRingtoneTypeName(int ringtoneType) {
      switch (ringtoneType) {
         case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
         case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
         case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
         default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
   }

   /**
    * Clears the finished lookup's state, then, on the main thread, replaces the progress dialog
    * with the info dialog. removeDialog discards the progress dialog so the next lookup builds a
    * fresh one, and the scroll offset goes back to 0 because this is a new item.
    */
   void showTrackInfoForItem(final AudioItem item, final TrackMetadata shoutcastInfo) {
      infoLoadTask = null;
      trackInfoItem = null;
      if (handler != null) {
         handler.post(new Runnable() {
            @Override
            public void run() {
               removeDialog(DIALOG_GET_TRACK_INFO);
               showTrackInfo(item, shoutcastInfo);
               trackInfoScrollY = 0;
               showingTrackInfo = true;
               showDialog(DIALOG_TRACK_INFO);
               isNewUrl(item.uri);
            }
         });
      }
   }


   /**
    * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
    * track is not a live stream, and that a ringtone is only set on a device with telephony; each
    * failure shows a toast. On success SetRingtoneService is started with the item, the playlist
    * folder and the RingtoneManager type.
    */
   private void setRingtone(int trackIndex, final int ringtoneType) {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         if (playlist != null) {
            AudioItem item = playlist.isValidIndex(trackIndex) ?
                             playlist.getItem(trackIndex) :
                             null;
            if (item != null) {
               if (item.type.isLiveStream()) {
                  Toast.makeText(this,
                                 getString(R.string.unable_to_set_live_stream,
                                           getRingtoneTypeName(ringtoneType)),
                                 Toast.LENGTH_LONG)
                       .show();
                  return;
               }
               // Only the ringtone type needs a phone; notification and alarm sounds are allowed
               // on devices with no telephony.
               if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this,
                                 R.string.unable_to_set_ringtone_on_wifi,
                                 Toast.LENGTH_LONG)
                       .show();
                  return;
               }
               Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
               setRingtoneIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", item);
               setRingtoneIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
               setRingtoneIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
               startService(setRingtoneIntent);
            }
            else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else {
         Toast.makeText(this,
                        getString(R.string.unable_to_set_no_external_storage,
                                  getRingtoneTypeName(ringtoneType)),
                        Toast.LENGTH_LONG)
              .show();
      }
   }

   private void setTotalTime(String totalTime) {
      if (totalTimeView == null) {
         totalTimeView = (TextView) findViewById(R.id.time_total);
      }
      if (totalTimeView != null) {
         totalTimeView.setText(totalTime);
      }
   }

   /**
    * Moves the list's current index first, so the index changes even when the service is absent.
    * It then reads the row through the adapter, hands the whole list to the service and starts the
    * service's play action with the row index. If the service is not bound yet, the same intent is
    * used to bind and the UI is refreshed when the connection arrives; otherwise the UI is
    * refreshed at once. recyclerView must be set before this is called.
    */
   private void playTrack(int position) {
      if (playlist != null) {
         playlist.setCurrentIndex(position);
      }
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
      if (item != null) {
         if (audioService == null) {
            return;
         }

         audioService.setPlaylist(playlist);
         audioService.startIndex = 0;
         audioService.setAutoPlay(false);

         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", position);
         startService(intent);

         // Makes setTrackTitle look the title view up again.
         trackTitleView = null;

         if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
         }
         else {
            refreshPlaybackUi();
         }
      }
   }

   private void setCurrentTime(String time) {
      if (currentTimeView == null) {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(time);
      }
   }

   /**
    * statusText is recorded even when the view can't be found, so later title checks still see the
    * latest text.
    */
   private void setTrackTitle(String title) {
      statusText = title;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(title);
      }
   }

   /**
    * Publishes a list skeleton holding path, source, modes and id as the manager's shared playlist
    * before the expand request is started, then passes the four resource array ids the manager
    * fills the list from. The manager is told to save after expanding, and its answer is handled
    * by PlaylistManagerReceiver.
    */
   private void expandPlaylist() {
      // Ask the playlist manager to expand the playlist.

      Intent managerIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252303.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio252303_PlaylistManager.class);

      Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
      expander.path = "Audio252303/playlist_732749_417767_252303";
      expander.source = Playlist.PlaylistSource.AUTOMATIC;
      expander.shuffleMode = getShuffleMode();
      expander.repeatMode = getRepeatMode();
      expander.id = getClass().getName();

      Audio252303_PlaylistManager.setSharedPlaylist(expander.build());

      managerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID",        R.array.Audio252303_track_files);
      managerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID",       R.array.Audio252303_track_titles);
      managerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio252303_track_descriptions);
      managerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID",  R.array.Audio252303_track_types);
      managerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",    "Audio252303_playlist.json");
      managerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(managerIntent);
      startRefreshAnimation();
   }

   /**
    * Builds the adapter on the first call and afterwards only swaps its playlist. It then restores
    * the scroll position that savePreferences stored, and then handles any pending autoplay.
    */
   private void refreshList() {
      // Don't refresh the list if this Activity isn't loaded yet.
      if (recyclerView == null) {
         return;
      }
      if (recyclerView.getAdapter() == null) {
         PlaylistAdapter playlistAdapter = new PlaylistAdapter(this,
                                                               this,
                                                               this,
                                                               playlist,
                                                               R.layout.audio_list_row_audio252303);
         recyclerView.setAdapter(playlistAdapter);
      }
      else {
         PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
         if (adapter != null) {
            adapter.setPlaylist(playlist);
         }
      }


      // getPreferences is private to this activity, unlike the named file from getPrefs that holds
      // the shuffle and repeat modes.
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
         int lastPosition = prefs.getInt("listIndex", 0);
         if (layoutManager != null) {
            layoutManager.scrollToPosition(lastPosition);
         }
      }


      // Handle automatic playback once the playlist has loaded.
      if (playlist != null && audioService != null) {
         // Only autoplay if the service is not playing a
         // different playlist.
         if (autoPlayTrack >= 0) {
            // Autoplay runs only if the service is stopped, or is paused on a different playlist.
            // The flags are cleared either way, so a skipped autoplay is not retried.
            boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
               playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
            autoPlayOnStart = false;
         }
         else if (autoPlayOnStart) {
            boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
               playTrack(0);
            }
            autoPlayOnStart = false;
         }
      }
   }

   /**
    * Hands newPlaylist to the service. When the service already holds the same playlist but
    * isEqualTo says they differ, the current index is carried over. That is the service list's
    * index if its item is still the service's current item; otherwise it is the new list's
    * position of that item, found first by identity and then by URI. For example, a service index
    * of -1 with the current track at row 4 of the new list sets index 4. The service's player
    * state is copied as well.
    */
   private void syncServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist serviceList = audioService.getPlaylist();
         if (serviceList != null) {
            Playlist.prepare();
            // Callers assign the field to newPlaylist before calling, so this compares the service
            // list with the new one. A list that is a different playlist altogether (isSamePlaylist
            // false) is left alone and not handed to the service.
            if (!serviceList.isEqualTo(playlist)) {
               if (!serviceList.isSamePlaylist(newPlaylist)) {
                  return;
               }
               int index = serviceList.getCurrentIndex();
               if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if (currentItem != null) {
                     index = newPlaylist.indexOf(currentItem);
                     if (index == -1) {
                        index = newPlaylist.indexOfUri(currentItem.uri);
                     }
                  }
                  else {
                     index = -1;
                  }
               }
               // An index of -1, from a missing current item or one absent from the new list,
               // fails isValidIndex, and the new list keeps its own index.
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            newPlaylist.playerState = audioService.getState();
         }
         audioService.setPlaylist(newPlaylist);
         audioService.startIndex = 0;
      }
   }

   /**
    * A named preferences file for the modes, separate from the activity-private getPreferences
    * file used for scroll and track position.
    */
   private SharedPreferences getPrefs() {
      return getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", MODE_PRIVATE);
   }

   private Playlist.RepeatMode getRepeatMode() {
      Playlist.RepeatMode mode = null;
      SharedPreferences prefs = getPrefs();
      if (prefs != null) {
         // The stored name defaults to OFF, and valueOf throws if a stored string is not a
         // RepeatMode name. The playlist, service and OFF fallbacks below are used only when mode
         // is still null.
         mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
      }
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.repeatMode;
         }
         else if (audioService != null) {
            mode = audioService.getRepeatMode();
         }
         else {
            mode = Playlist.RepeatMode.OFF;
         }
      }
      return mode;
   }

   private Playlist.ShuffleMode getShuffleMode() {
      Playlist.ShuffleMode mode = null;
      SharedPreferences prefs = getPrefs();
      if (prefs != null) {
         // Same lookup as getRepeatMode, using the PLAYLIST_MODE key with SEQUENTIAL as the
         // default.
         mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
      }
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.shuffleMode;
         }
         else if (audioService != null) {
            mode = audioService.getShuffleMode();
         }
         else {
            mode = Playlist.ShuffleMode.SEQUENTIAL;
         }
      }
      return mode;
   }

   /**
    * Applies the mode to the activity list, reshuffling it when SHUFFLE is chosen, and then to the
    * service's list. It then updates the indicator, stores the choice and shows the message, if
    * there is one.
    */
   private void setShuffleMode(Playlist.ShuffleMode playlistMode, String message) {
      if (playlist != null) {
         playlist.shuffleMode = playlistMode;
         if (playlistMode == Playlist.ShuffleMode.SHUFFLE) {
            playlist.shuffle();
         }
      }
      Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
      if (servicePlaylist != null) {
         servicePlaylist.shuffleMode = playlistMode;
         if (playlistMode == Playlist.ShuffleMode.SHUFFLE) {
            // The service list is shuffled only if its order differs from the freshly shuffled
            // activity list, so when both are the same instance it isn't shuffled twice.
            if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
               servicePlaylist.shuffle();
            }
         }
      }
      updateShuffleIndicator(playlistMode);
      SharedPreferences prefs = getPrefs();
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", playlistMode.name());
            // commit writes the preference to storage before returning, unlike apply.
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * SHUFFLE keeps the current drawable and only switches to the active tint; every other mode
    * resets the plain shuffle icon and dims it.
    */
   private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
      ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
      if (shuffleButton != null) {
         switch (mode) {
            case SEQUENTIAL:
               shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
               shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
               break;
            case SHUFFLE:
               shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
               break;
            default:
               shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
               shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
               break;
         }
      }
   }

   /**
    * Pushes the mode to the service and the activity list, redraws the indicator and stores the
    * name under REPEAT_MODE. Menu entries pass a null message, so only button taps show a toast.
    */
   private void setRepeatMode(Playlist.RepeatMode playlistMode, String message) {
      if (audioService != null) {
         audioService.setRepeatMode(playlistMode);
      }
      if (playlist != null) {
         playlist.repeatMode = playlistMode;
      }
      updateRepeatIndicator(playlistMode);
      SharedPreferences prefs = getPrefs();
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", playlistMode.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * ONE_TRACK swaps in the repeat-one icon; ALL_TRACKS and OFF share the plain icon and differ
    * only by active or dimmed tint.
    */
   private void updateRepeatIndicator(Playlist.RepeatMode mode) {
      ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
      if (repeatIndicator != null) {
         switch (mode) {
            case OFF:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
               break;
            case ONE_TRACK:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
               repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
               break;
            case ALL_TRACKS:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
               repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
               break;
            default:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
               break;
         }
      }
   }

   /**
    * Stores the first fully visible row, plus the playlist's player state and current index, in
    * the activity-private preferences. Nothing is written before the layout manager exists.
    * refreshList reads listIndex back to restore the scroll position.
    */
   private void savePreferences() {
      if (layoutManager != null) {
         int lastIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
         // With no fully visible item the position is -1; use the top of the list instead.
         if (lastIndex == -1) {
            lastIndex = 0;
         }

         SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
         if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
               editor.putInt("listIndex", lastIndex);
               if (playlist != null) {
                  editor.putString("playerState", playlist.playerState.name());
                  editor.putInt("currentTrack", playlist.getCurrentIndex());
               }
               editor.commit();
            }
         }
      }
   }

   /**
    * True when the service is bound and holds the same playlist as this screen. The receivers, the
    * seek bar and the prev and next buttons use it to decide whether the service's state belongs
    * here.
    */
   private boolean isPlaybackActive() {
      return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
   }

   private boolean canWriteSettings() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         // From API 23 the write-settings special access is checked with Settings.System.canWrite.
         return Settings.System.canWrite(this);
      }

      // We are running on older Android, return true.
      return true;
   }

   private boolean isPhoneCapable() {
      TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      // A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE rules ringtones out.
      return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   private void startRefreshAnimation() {
      if (refreshItem != null) {
         // Expanding the refresh item's action view shows the spinner. Before the menu is built,
         // the request is kept in refreshPending and onCreateOptionsMenu starts it.
         MenuItemCompat.expandActionView(refreshItem);
         refreshPending = false;
      }
      else {
         // Start once the menu item exists.
         refreshPending = true;
      }
   }

   private void stopRefreshAnimation() {
      if (refreshItem != null) {
         MenuItemCompat.collapseActionView(refreshItem);
      }
      refreshPending = false;
   }

   private void showToast(String message) {
      if (message != null && message.length() > 0) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }

   private void showConfirmDialog(String message,
                                  DialogInterface.OnClickListener clickListener,
                                  DialogInterface.OnCancelListener cancelListener) {
      // Both buttons share one listener, which tells them apart by its which argument; dismissing
      // the dialog with back goes to the cancel listener instead.
      new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, clickListener)
            .setNegativeButton(android.R.string.cancel, clickListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
   }

   /**
    * Looks the seek bar up again on every call. When the service plays this list and has a track,
    * it sets the maximum from the duration, fills in the title and the elapsed and total times,
    * starts the once-a-second poll while playing, and installs a seek listener. Otherwise it
    * disables the bar, zeroes both times, shows the no-track message, stops blinking and redraws
    * the rows.
    */
   private void refreshPlaybackUi() {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null) {
         if (audioService != null && isPlaybackActive()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
               seekBar.setMax(audioService.getDuration());
               // The service's title is shown only when nothing, or the no-track message, is
               // displayed, so a title or error set by a broadcast is not overwritten.
               if (trackTitleView == null || statusText == null || statusText.equals(Audio252303.this.getString(R.string.no_track))) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int position = audioService.getPosition();
               String currentTime;
               if (position != -1) {
                  seekBar.setProgress(position);
                  currentTime = TimeFormatter.format(position);
               }
               else {
                  seekBar.setProgress(0);
                  currentTime = "0:00";
               }
               setCurrentTime(currentTime);
               int total = audioService.getDuration();
               // A duration of -1 shows 0:00 instead of a formatted negative time.
               setTotalTime(total != -1 ? TimeFormatter.format(total) : "0:00");
               if (audioService.isPlaying()) {
                  seekBar.postDelayed(progressUpdater, 1000L);
               }
            } else {
               seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(
                  new SeekBar.OnSeekBarChangeListener() {
                     @Override
                     public void onStopTrackingTouch(SeekBar seekBar) {
                     }

                     @Override
                     public void onStartTrackingTouch(SeekBar seekBar) {
                     }

                     @Override
                     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek the player. setProgress calls from the poll and the
                        // receivers arrive with fromUser false and only move the bar.
                        if (fromUser && audioService != null) {
                           if (isPlaybackActive()) {
                              audioService.seekTo(progress);
                           }
                           setCurrentTime(TimeFormatter.format(progress));
                        }
                     }
                  }
            );
            // audioService is non-null here, because this branch required it.
            updatePlayPauseButtons(audioService.isPlaying());
         }
         else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            startBlinking();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
      }
   }

   /**
    * The two buttons swap visibility so only one of them shows. playing is forced to false when
    * the service is on another list, so the play button shows then.
    */
   private void updatePlayPauseButtons(boolean playing) {
      playing = playing && isPlaybackActive();
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (playing) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (playing) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Order matters here: the controls stub is inflated before its buttons are looked up, and
    * recyclerView gets its layout manager before the non-expandable branch can call refreshList.
    */
   @Override
   public void onCreate(Bundle aSavedInstanceState) {
      super.onCreate(aSavedInstanceState);
      localBroadcastManager = LocalBroadcastManager.getInstance(this);

      setToolbarTitle(R.string.Audio252303_activity_title);

      ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
      if (musicControls != null) {
         musicControls.setLayoutResource(R.layout.music_controls);
         // An inflated id of -1, View.NO_ID, leaves the inflated layout's own id in place.
         musicControls.setInflatedId(-1);
         if (musicControls.inflate() == null) {
            musicControls.setVisibility(View.GONE);
         }
      }

      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(this);
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }

      ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
      if (previousButton != null) {
         previousButton.setOnClickListener(this);
      }
      ImageButton nextButton = (ImageButton) findViewById(R.id.next);
      if (nextButton != null) {
         nextButton.setOnClickListener(this);
      }

      ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
      if (shuffleButton != null) {
         shuffleButton.setOnClickListener(this);
      }

      ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
      if (repeatButton != null) {
         repeatButton.setOnClickListener(this);
      }


      recyclerView = (RecyclerView) findViewById(R.id.recycler);
      recyclerView.setHasFixedSize(true);
      layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);

      if (appId == -1) {
         appId = AppNameProvider.getAppNameResId(this);
      }

      boolean restartTrackInfoTask = false;
      // Restores the dialog contents, the status text and the menu state after recreation.
      // restartTrackInfoTask records that a lookup was running when the state was saved.
      if (aSavedInstanceState != null) {
         showingTrackInfo = aSavedInstanceState.getBoolean("ShowingTrackInfo");
         lastBadHtml = aSavedInstanceState.getString("LastBad7Html");
         trackInfoItem = (AudioItem) aSavedInstanceState.getParcelable("GettingTrackInfo");
         restartTrackInfoTask = trackInfoItem != null;

         trackTitle = aSavedInstanceState.getString("TrackInfoTitle");
         trackAlbum = aSavedInstanceState.getString("TrackInfoAlbum");
         trackArtist = aSavedInstanceState.getString("TrackInfoArtist");
         trackYear = aSavedInstanceState.getString("TrackInfoYear");
         trackShoutcast = aSavedInstanceState.getString("TrackInfoShoutcast");
         trackDescription = aSavedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = aSavedInstanceState.getInt("TrackInfoScrollY", 0);

         statusText = aSavedInstanceState.getString("StatusText");
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         refreshPending = aSavedInstanceState.getBoolean("StartProgressWhenActionReady");
         needsRefresh = aSavedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = aSavedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      boolean startedFromNotification = false;
      Intent launchIntent = getIntent();
      if (launchIntent != null) {
         // The launch track index is read only on a fresh start, so recreation, for example after
         // rotation, does not play it again.
         autoPlayTrack = aSavedInstanceState == null ? launchIntent.getIntExtra("AutoPlayTrack", -1) : -1;
         startedFromNotification = launchIntent.getBooleanExtra("fromNotification", false);
      }

      // Only autoplay on a fresh start that didn't come from a notification.
      autoPlayOnStart = aSavedInstanceState == null && !startedFromNotification;

      // Only load the list if we aren't currently loading from the Playlist Manager.
      if (!Audio252303_PlaylistManager.isLoading(this)) {
         // Expandable lists go through the playlist manager, which loads the saved file if it is
         // fresh enough; a PLAYLIST_NOT_LOADED answer leads to expansion. Other lists are built
         // here from the resource arrays.
         playlistExpandable = Playlist.isExpandable(this,
                                                    R.array.Audio252303_track_types,
                                                    R.array.Audio252303_track_files);
         if (playlistExpandable) {
            needsRefresh = true;
            // Reload if older than a day, or right away when track info is being restored.
            long maxAgeMs = !showingTrackInfo && !restartTrackInfoTask ? 86400000L : 0L;
            // 86,400,000 ms is 24 × 60 × 60 × 1000, which is one day.
            requestPlaylistLoad(maxAgeMs);
         } else {
            // The playlist is complete at once, so refreshList can show it and handle autoplay
            // without a round trip to the manager.
            Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
            expander.path = "Audio252303/playlist_732749_417767_252303";
            Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
                                   R.array.Audio252303_track_files,
                                   R.array.Audio252303_track_titles,
                                   R.array.Audio252303_track_descriptions,
                                   R.array.Audio252303_track_types);
            resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
            resourceExpander.shuffleMode = getShuffleMode();
            resourceExpander.repeatMode = getRepeatMode();
            resourceExpander.id = getClass().getName();
            playlist = resourceExpander.build();
            refreshList();
         }
      }
      else {
         // The service is still loading a playlist.
         if (aSavedInstanceState == null) {
            // On recreation the restored flags are kept; only a fresh start recomputes
            // expandability while the manager's broadcast is awaited.
            playlistExpandable = Playlist.isExpandable(this,
                                                       R.array.Audio252303_track_types,
                                                       R.array.Audio252303_track_files);
            needsRefresh = playlistExpandable;
         }
         // An expansion already in progress gets its spinner back.
         if (Audio252303_PlaylistManager.isExpanding(this)) {
            startRefreshAnimation();
         }
      }

      // Volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

      WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      if (display != null) {
         rotation = display.getRotation();
      }

      // -1 asks applyColors to derive the colour from the toolbar theme.
      applyColors(-1);
   }

   /**
    * With stream metadata, the title gets the stream's song title added after a blank line, and
    * the stream text lists online status, then listener, peak, maximum and bitrate figures, one
    * per line. Without it, only the item title is used. Artist, album and year are always cleared,
    * and the description comes from the item.
    */
   private void showTrackInfo(AudioItem item, TrackMetadata shoutcastInfo) {
      // The reference comparison treats the object returned by TrackMetadata.empty() as no
      // metadata.
      if (shoutcastInfo != null && shoutcastInfo != TrackMetadata.empty()) {
         String separator = System.getProperty("line.separator");

         String title = shoutcastInfo.getSongTitle().length() > 0 ?
                 item.title + separator + separator + shoutcastInfo.getSongTitle() : item.title;

         // Any non-zero status reads as online, and 0 as offline.
         int onlineStatusId = shoutcastInfo.status != 0 ?
                              R.string.metadata_status_online :
                              R.string.metadata_status_offline;
         String shoutcast = getString(onlineStatusId) + separator +
                            getString(R.string.metadata_current_listeners,
                                      shoutcastInfo.currentListeners,
                                      shoutcastInfo.uniqueListeners) + separator +
                            getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + separator +
                            getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + separator +
                            getString(R.string.metadata_bitrate,       shoutcastInfo.bitrate);

         trackTitle       = title;
         trackShoutcast   = shoutcast;
      }
      else {
         trackTitle       = item.title;
         trackShoutcast   = "";
      }
      trackArtist      = "";
      trackAlbum       = "";
      trackYear        = "";
      trackDescription = item.description;
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      switch (id) {
         case DIALOG_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            // The dialog's view is kept in trackInfoView so that onPrepareDialog can fill it each
            // time the dialog is shown.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                  .setTitle(R.string.audio_context_menu_track_info)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                              showingTrackInfo = false;
                           }
                        }
                  )
                  .setOnCancelListener(new DialogInterface.OnCancelListener() {
                     @Override
                     public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                     }
                  })
                  .create();

         case DIALOG_GET_TRACK_INFO:
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            // Cancelling stops the lookup and removes the dialog, so the next request builds a
            // fresh dialog instead of reusing this one.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialog) {
                  if (infoLoadTask != null) {
                     infoLoadTask.cancel(true);
                     infoLoadTask = null;
                     trackInfoItem = null;
                     removeDialog(DIALOG_GET_TRACK_INFO);
                  }
               }
            });
            return dialog;
      }

      return super.onCreateDialog(id);
   }

   /**
    * For the info dialog, each of the five sections shows its heading, rule and text only when its
    * value is non-empty. For the lookup dialog, it starts the task that fits the item: a stream
    * task for live streams, or an asset or file metadata task otherwise. Results come back through
    * the callbacks, and a failure before a task starts posts a fallback runnable.
    */
   @Override
   protected void onPrepareDialog(int dialogType, Dialog dialog) {
      super.onPrepareDialog(dialogType, dialog);
      if (dialogType == DIALOG_TRACK_INFO) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
               // An empty or missing title is replaced by the no-title message, so the title field
               // is never blank.
               String title = trackTitle != null && trackTitle.length() > 0 ?
                     trackTitle :
                     getString(R.string.track_has_no_title);
               titleText.setText(title);
            }

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackArtist != null && trackArtist.length() > 0) {
               // Artist exists.  Show the heading.
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (artistText != null) {
                  artistText.setText(trackArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }
               if (artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackAlbum != null && trackAlbum.length() > 0) {
               // Album exists.  Show the heading.
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (albumText != null) {
                  albumText.setText(trackAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }
               if (albumText != null) {
                  albumText.setVisibility(View.GONE);
               }
            }

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackYear != null && trackYear.length() > 0) {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }
               if (yearText != null) {
                  yearText.setText(trackYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }
               if (yearText != null) {
                  yearText.setVisibility(View.GONE);
               }
            }

            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackShoutcast != null && trackShoutcast.length() > 0) {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               if (shoutcastText != null) {
                  shoutcastText.setText(trackShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }
               if (shoutcastText != null) {
                  shoutcastText.setVisibility(View.GONE);
               }
            }

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackDescription != null && trackDescription.length() > 0) {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (descriptionText != null) {
                  descriptionText.setText(trackDescription);
                  descriptionText.setVisibility(View.VISIBLE);

                  // Post on the view so the scroll happens after layout.
                  final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                           scrollView.scrollTo(0, trackInfoScrollY);
                        }
                     });
                  }
               }
            } else {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }
               if (descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (dialogType == DIALOG_GET_TRACK_INFO) {
         final AudioItem item = trackInfoItem;
         if (item != null) {
            if (item.type.isLiveStream()) {
               // A stream URL equal to lastBadHtml, or a null URL, skips the lookup, and the info
               // is shown at once with empty metadata.
               if (isNewUrl(item.uri)) {
                  trackInfoItem = item;
                  Audio252303StreamCallback callback = new Audio252303StreamCallback(this, item);
                  StreamInfoTask htmlTask = new StreamInfoTask(callback);
                  infoLoadTask = htmlTask;
                  htmlTask.execute(new String[]{item.uri});
               } else {
                  showTrackInfoForItem(item, TrackMetadata.empty());
               }
            }
            else {
               trackInfoItem = item;
               TrackInfoCallback callback = new Audio252303InfoLoadedCallback(this, item);
               if (item.isAsset()) {
                  AssetMetadataTask assetTask = new AssetMetadataTask(callback);
                  infoLoadTask = assetTask;
                  try {
                     String path = item.uri;
                     String folder = playlist != null ? playlist.folder : null;
                     // Asset paths are taken relative to the playlist folder when one is set; for
                     // example, folder "music" and uri "a.mp3" open "music/a.mp3".
                     if (folder != null && !"".equals(folder)) {
                        path = folder + "/" + path;
                     }

                     // Open asset file descriptor
                     assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                  }
                  catch (IOException e) {
                     e.printStackTrace();
                     // Notify UI of failure.
                     infoLoadTask = null;
                     // Clearing the task and the item here means a later save doesn't record a
                     // lookup that never began.
                     trackInfoItem = null;
                     if (handler != null) {
                        handler.post(new Audio252303InfoFallback(Audio252303.this, item));
                     }
                  }
               }
               else {
                  FileMetadataTask fileTask = new FileMetadataTask(callback);
                  infoLoadTask = fileTask;
                  fileTask.execute(new String[]{item.uri});
               }
            }
         } else {
            // There is no item to describe, so an error runnable is posted instead of starting a
            // task.
            if (handler != null) {
               handler.post(new Audio252303InfoErrorRunnable(this));
            }
         }
      }
   }

   private boolean isNewUrl(String url) {
      // A null URL is never new; any other URL counts as new unless it equals lastBadHtml.
      boolean isNewUrl = url != null && !url.equals(lastBadHtml);
      return isNewUrl;
   }

   /**
    * Saves the dialog state, menu state and title for onCreate to restore. The scroll offset is
    * read live from the dialog only while it is open; otherwise it is left out and onCreate falls
    * back to 0.
    */
   @Override
   public void onSaveInstanceState(Bundle aOutState) {
      super.onSaveInstanceState(aOutState);

      if (trackInfoItem != null) {
         aOutState.putParcelable("GettingTrackInfo", trackInfoItem);
      }
      aOutState.putString("LastBad7Html", lastBadHtml);
      aOutState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo && trackInfoView != null) {
         View root = trackInfoView.findViewById(R.id.scrollview);
         if (root != null) {
            trackInfoScrollY = root.getScrollY();
            aOutState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      aOutState.putString("TrackInfoTitle", trackTitle);
      aOutState.putString("TrackInfoAlbum", trackAlbum);
      aOutState.putString("TrackInfoArtist", trackArtist);
      aOutState.putString("TrackInfoYear", trackYear);
      aOutState.putString("TrackInfoShoutcast", trackShoutcast);
      aOutState.putString("TrackInfoDescription", trackDescription);
      aOutState.putBoolean("StartProgressWhenActionReady", refreshPending);
      aOutState.putBoolean("NeedRefreshAction", needsRefresh);
      aOutState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      aOutState.putString("StatusText", statusText);
   }

   @Override
   protected void onRestoreInstanceState(Bundle aInState) {
      super.onRestoreInstanceState(aInState);
   }

   @Override
   protected void onUserLeaveHint() {
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable lists are refreshed here. An EXPANDED status repeats the expansion, a
      // SAVED status reloads the saved file if it is older than a day, and any other status does
      // nothing.
      if (playlistExpandable) {
         AdManager.refresh();
         PlaylistStatus status = Audio252303_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            // Reload the saved playlist if it is older than a day.
            long maxAgeMs = 86400000L;
            requestPlaylistLoad(maxAgeMs);
         }
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   protected void onPause() {
      super.onPause();

      // Scroll position and current track are saved on every pause.
      savePreferences();
      retainingInstance = false;
   }

   @Override
   public Object onRetainCustomNonConfigurationInstance() {
      retainingInstance = true;
      return super.onRetainCustomNonConfigurationInstance();
   }

   @Override
   protected void onStart() {
      super.onStart();

      playerType = PodcastPreferences.getPlayerType(this);

      // BIND_AUTO_CREATE creates the service if it is not running; the START action and player
      // type 0 travel with the bind intent.
      if (!serviceBound && !serviceBinding) {
         serviceBinding = true;
         Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
         bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      }

      // Each receiver is registered only while its field is null, and onStop unregisters and
      // clears it, so each start registers every receiver exactly once.
      if (audioReceiver == null) {
         IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioReceiver = new AudioServiceReceiver();
         if (audioReceiver != null) {
            localBroadcastManager.registerReceiver(audioReceiver, filter);
         }
      }
      if (ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new SetRingtoneReceiver();
         if (ringtoneReceiver != null) {
            localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
         }
      }
      if (playlistReceiver == null) {
         IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252303.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252303.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252303.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252303.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252303.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new PlaylistManagerReceiver();
         if (playlistReceiver != null) {
            localBroadcastManager.registerReceiver(playlistReceiver, filter);
         }
      }
      // If the connection has not arrived yet, this shows the idle state until onServiceConnected
      // calls it again.
      refreshPlaybackUi();
   }

   @Override
   protected void onStop() {
      super.onStop();

      if (playlistExpandable) {
         // The list is saved on each stop unless the manager is already saving.
         if (!Audio252303_PlaylistManager.isSaving(this)) {
            savePlaylistToFile();
         }
      }

      if (cacheTask != null) {
         cacheTask.cancel(true);
         cacheTask = null;
      }

      // unbindService is also called while a bind is still pending, which releases that request as
      // well.
      if (serviceBound || serviceBinding) {
         unbindService(serviceConnection);
         serviceBound = false;
         serviceBinding = false;
      }

      if (audioReceiver != null) {
         localBroadcastManager.unregisterReceiver(audioReceiver);
         audioReceiver = null;
      }
      if (ringtoneReceiver != null) {
         localBroadcastManager.unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }
      if (playlistReceiver != null) {
         localBroadcastManager.unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }

      // Dropped so that the next start looks them up again.
      trackTitleView = null;
      seekBar = null;

      // Collapses the spinner and also forgets a pending spinner request.
      stopRefreshAnimation();
   }

   void startBlinking() {
      // Stops the blink timer and makes the elapsed time visible again; it does nothing until
      // currentTimeView has been looked up.
      if (blinkController != null && currentTimeView != null) {
         blinkController.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   private void savePlaylistToFile() {
      Intent managerIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252303.PlaylistManager.action.SAVE", null, this, Audio252303_PlaylistManager.class);
      managerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252303_playlist.json");
      // The playlist is published as the shared list before the save request is started.
      Audio252303_PlaylistManager.setSharedPlaylist(playlist);
      startService(managerIntent);
   }

   private void applyColors(int color) {
      // -1 means derive: the primary colour becomes the toolbar theme's text colour, or stays as
      // it was when no theme is set. The secondary colour is the theme's dimmed version of the
      // primary, or equal to it without a theme. Opaque white, 0xFFFFFFFF, is -1 as an int, so
      // passing it also takes the derive path. Play, pause, prev, next and both time labels use
      // the primary colour, and the shuffle and repeat indicators use the secondary one.
      if (color == -1) {
         int resId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
         if (resId != 0) {
            Context themeWrapper = ThemeUtils.obtainTheme(this, resId);
            int textColor = ThemeUtils.getTextColor(themeWrapper);
            color = textColor;
            primaryColor = color;
         }
      }
      else {
         primaryColor = color;
      }

      // The secondary color will be the primary color
      // if nothing more interesting can be found.
      secondaryColor = primaryColor;

      // Derive the secondary color from the toolbar theme, if there is one.
      int resId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
      if (resId != 0) {
         Context themeWrapper = ThemeUtils.obtainTheme(this, resId);
         secondaryColor = ThemeUtils.getDimmedColor(themeWrapper, primaryColor);
      }

      ImageView playButton = (ImageView) findViewById(R.id.play);
      if (playButton != null) {
         playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }
      ImageView pauseButton = (ImageView) findViewById(R.id.pause);
      if (pauseButton != null) {
         pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }

      TextView trackTitle = (TextView) findViewById(R.id.track_title);
      if (trackTitle != null) {
         trackTitle.setTextColor(primaryColor);
      }
      TextView currentTime = (TextView) findViewById(R.id.time_current);
      if (currentTime != null) {
         currentTime.setTextColor(primaryColor);
      }

      ImageView previousButton = (ImageView) findViewById(R.id.prev);
      if (previousButton != null) {
         previousButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }
      ImageView nextButton = (ImageView) findViewById(R.id.next);
      if (nextButton != null) {
         nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
      }

      ImageView shuffleButton = (ImageView)findViewById(R.id.indicator_shuffle);
      if (shuffleButton != null) {
         shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
      }

      ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);
      if (repeatButton != null) {
         repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
      }

      TextView totalTime = (TextView) findViewById(R.id.time_total);
      if (totalTime != null) {
         totalTime.setTextColor(primaryColor);
      }
   }

   @Override
   protected boolean isDetailActivity() {
      return false;
   }

   @Override
   public String[] getParentClassNamesArray() {
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected boolean isParentReachable() {
      // Asks the shared checker whether the parent screen can be reached under the "material" key.
      return parentChecker.isReachable(this, "material");
   }

   @Override
   protected boolean isToolbarEnabled() {
      return true;
   }

   @Override
   protected String getActivityTitleForAnalytics() {
      return this.getString(R.string.Audio252303_activity_title);
   }

   @Override
   protected String getActivityTypeForAnalytics() {
      return "Audio";
   }

   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   @Override
   protected void setContentView() {
      setContentView(R.layout.audio_main);
   }

   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      // Reloads the content ad into the same container that onCreate used.
      AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
   }

   @Override
   public void onItemClick(int position) {
      // Valid indices are >= 0.
      if (position >= 0) {
         playTrack(position);
         getEventName();
         getActivityTitleForAnalytics();
      }
   }

   @Override
   public void onCreateItemContextMenu(ContextMenu menu, int position) {
      // Each entry uses its group for the action and the row position as its item id, so
      // onContextItemSelected can recover the track. A null item still gets a header plus the
      // sound and share entries, and the ringtone entry also needs a phone.
      if (playlist != null && playlist.isValidIndex(position)) {
         AudioItem item = playlist.getItem(position);
         if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (ringtoneEnabled && isPhoneCapable()) {
            menu.add(RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            menu.add(NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            menu.add(ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(SHARE_TRACK, position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      // The item id is the row position; -1 and unknown groups go to the base class.
      int position = item.getItemId();
      if (position == -1) {
         return super.onContextItemSelected(item);
      }
      switch (item.getGroupId()) {
         case TRACK_INFO:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  audioItem.type.isLiveStream();
                  trackInfoItem = audioItem;
                  showDialog(DIALOG_GET_TRACK_INFO);
               }
            }
            break;
         case RINGTONE:
            // Each sound type needs write-settings access first. Without it the request is parked
            // in the pending fields and resumed from onActivityResult.
            if (ringtoneEnabled) {
               if (canWriteSettings()) {
                  prepareRingtoneAction(RINGTONE, position);
               }
               else {
                  requestWriteSettingsThen(RINGTONE, position);
               }
            }
            break;
         case NOTIFICATION_SOUND:
            if (notificationEnabled) {
               if (canWriteSettings()) {
                  prepareRingtoneAction(NOTIFICATION_SOUND, position);
               }
               else {
                  requestWriteSettingsThen(NOTIFICATION_SOUND, position);
               }
            }
            break;
         case ALARM_SOUND:
            if (alarmEnabled) {
               if (canWriteSettings()) {
                  prepareRingtoneAction(ALARM_SOUND, position);
               }
               else {
                  requestWriteSettingsThen(ALARM_SOUND, position);
               }
            }
            break;
         case SHARE_TRACK:
            if (shareEnabled) {
               Intent shareIntent = null;
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(position);
                  if (audioItem != null) {
                     String text = buildNowPlayingText(audioItem);
                     // An item with nothing to describe is shared as listening to the app name.
                     if (text.length() == 0) {
                        text = getString(R.string.listening_to, AppNameProvider.getAppName(this, appId));
                     }
                     shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                  }
                  else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               if (shareIntent != null) {
                  startActivity(shareIntent);
               }
            }
            break;
         case TRACK_CACHE:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               // Only cacheable, non-live items are downloaded. A bound cache service is called
               // directly; otherwise a download intent starts the service with autoplay off.
               if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                  if (cacheService != null) {
                     cacheService.download(audioItem.uri);
                  }
                  else {
                     // Ask the cache service to handle this request, but don't
                     // ask it to start the media player service when it's done.
                     Intent cacheIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                     cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",  audioItem.uri);
                     cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",   false);
                     startService(cacheIntent);
                  }
               }
            }
            break;
         case TRACK_CACHE_AND_PLAY:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                  // Build the intent that plays this track once it is cached.
                  int nextServiceId = IdGenerator.next();
                  // The play intent carries the row index, playlist id, manager action prefix and
                  // title, plus a second PendingIntent that starts a load of the saved playlist
                  // file, so it can start this track when the cache service fires it.
                  Playlist activityPlaylist = playlist;
                  String title = audioItem.title;
                  Intent playIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY", null, this, AudioService.class);
                  playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", position);
                  playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                  if (activityPlaylist != null) {
                     playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", activityPlaylist.id);
                  }
                  playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX", Audio252303_PlaylistManager.getActionPrefix());
                  if (title != null && !title.isEmpty()) {
                     playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", title);
                  }
                  Intent loadIntent = Audio252303_PlaylistManager.createLoadIntent(this, "Audio252303_playlist.json");
                  // Each PendingIntent gets its own request code from IdGenerator, so Android does
                  // not match it to an earlier one and hand that one back with old extras.
                  playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                  PendingIntent playPendingIntent = PendingIntent.getService(this, nextServiceId, playIntent, 0);
                  if (playPendingIntent != null) {
                     // A bound cache service is called directly; otherwise the same request is
                     // sent in a start intent with autoplay on.
                     if (cacheService != null) {
                        // The cache service is already running, so we can interact with it directly.
                        cacheService.download(audioItem.uri, false, true, playPendingIntent);
                     }
                     else {
                        // The cache service is not running, so start it via an intent.
                        Intent cacheIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",  audioItem.uri);
                        cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",   true);
                        cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", playPendingIntent);
                        startService(cacheIntent);
                     }
                     getEventName();
                     getActivityTitleForAnalytics();
                  }
                  else {
                     Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                  }
               }
            }
            break;
         case TRACK_REMOVE_FROM_CACHE:
            if (playlist != null && cacheService != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  cacheService.cancelDownload(audioItem.uri);
               }
            }
            break;
         case TRACK_PLAY:
         case TRACK_PLAY_CACHED:
            playTrack(position);
            getEventName();
            getActivityTitleForAnalytics();
            break;
         case TRACK_PAUSE_PLAYING:
            if (audioService != null && playlist != null) {
               // Pause and stop act only on the row that is the current track of the list the
               // service is playing.
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                  audioService.startIndex = 0;
                  audioService.setAutoPlay(false);
                  Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                  startService(intent);
               }
            }
            break;
         case TRACK_STOP_PLAYING:
            if (audioService != null && playlist != null) {
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                  audioService.startIndex = 0;
                  audioService.setAutoPlay(false);
                  Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                  startService(intent);
               }
            }
            break;
         case TRACK_RESTART:
            if (audioService != null && playlist != null) {
               boolean changed = false;
               // The current row is also rewound to 0. When the cache service is bound, any row
               // has its cache progress reset, and the rows are redrawn only if something changed.
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                  audioService.startIndex = 0;
                  audioService.setAutoPlay(false);
                  audioService.seekTo(0);
                  if (cacheService != null) {
                     cacheService.setPercentage(playlist.getUrl(position), 0);
                  }
                  changed = true;
               }
               else if (cacheService != null) {
                  cacheService.setPercentage(playlist.getUrl(position), 0);
                  changed = true;
               }
               if (changed) {
                  RecyclerView.Adapter adapter = recyclerView.getAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case TRACK_DELETE_CACHED_FILE:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  if (cacheService != null) {
                     cacheService.deleteFromCache(audioItem.uri);
                  }
                  else {
                     // Ask the cache service to handle this request.
                     Intent cacheIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                     cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", audioItem.uri);
                     startService(cacheIntent);
                  }
               }
            }
            break;
         default:
            return super.onContextItemSelected(item);
      }
      return true;
   }

   /**
    * A non-empty result is wrapped in R.string.listening_to; an item with nothing to describe
    * gives "". For example, title "T", artist "A" and album "B" give "T (A, B)" followed by the
    * uri if there is one. An item with no title uses its uri alone.
    */
   private String buildNowPlayingText(AudioItem audioItem) {
      String text = "";
      if (audioItem != null) {
         String title  = audioItem != null ? audioItem.title  : null;
         String artist = audioItem != null ? audioItem.artist : null;
         String album  = audioItem != null ? audioItem.album  : null;
         String year   = audioItem != null ? audioItem.year   : null;
         boolean hasArtist = artist != null && artist.length() > 0;
         boolean hasAlbum  = album  != null && album.length()  > 0;
         boolean hasYear   = year   != null && year.length()   > 0;

         if (title != null && title.length() > 0) {
            text = title;
            // Extras go inside parentheses in artist, album, year order. For example, artist and
            // year without an album give "T (A, Y)", and a year alone gives "T (Y)".
            if (hasArtist || hasAlbum || hasYear) {
               text += " (";
               if (hasArtist) {
                  text += artist;
                  if (hasAlbum) {
                     text += ", " + album;
                  }
                  if (hasYear) {
                     text += ", " + year;
                  }
               } else {
                  // Has album or year or both.
                  if (hasAlbum) {
                     text += album;
                     if (hasYear) {
                        text += ", " + year;
                     }
                  } else {
                     // Has year only.
                     text += year;
                  }
               }
               text += ")";
            }

            // If the track has a URL, add it to the text.
            if (audioItem.isRemote()) {
               if (text.length() > 0) {
                  text += " ";
               }
               text += audioItem.uri;
            }
         } else {
            // Without a title the uri alone is used; an item with neither gives empty text.
            if (audioItem != null && audioItem.uri != null && audioItem.uri.length() > 0) {
               text = audioItem.uri;
            }
         }
      }

      // Nothing to describe gives "", so callers can fall back to the app name.
      return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
   }




   /**
    * Ticks the submenu entries for the stored modes each time the menu is prepared; a repeat mode
    * outside the three cases leaves OFF ticked.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {

      MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
      if (shuffleItem != null) {
         SubMenu submenu = shuffleItem.getSubMenu();
         if (submenu != null) {
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            int checkedId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
                            R.id.shuffle_mode_off :
                            R.id.shuffle_mode_on;
            MenuItem item = submenu.findItem(checkedId);
            if (item != null) {
               item.setChecked(true);
            }
         }
      }
      MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
      if (repeatItem != null) {
         SubMenu submenu = repeatItem.getSubMenu();
         if (submenu != null) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            int checkedId = R.id.repeat_mode_off;
            switch (repeatMode) {
               case OFF:
                  checkedId = R.id.repeat_mode_off;
                  break;
               case ONE_TRACK:
                  checkedId = R.id.repeat_mode_single;
                  break;
               case ALL_TRACKS:
                  checkedId = R.id.repeat_mode_all;
                  break;
            }
            MenuItem item = submenu.findItem(checkedId);
            if (item != null) {
               item.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu aOptionsMenu) {

      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, aOptionsMenu);
      // When enabled, the share action is forced into the toolbar with its icon; otherwise it is
      // removed from the menu.
      if (showShareAction) {
         MenuItem shareItem = aOptionsMenu.findItem(R.id.share);
         if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
               shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      }
      else {
         aOptionsMenu.removeItem(R.id.share);
      }
      // The refresh item exists only for expandable lists, and a spinner request made before now
      // is started on the new item.
      if (needsRefresh) {
         refreshItem = aOptionsMenu.findItem(R.id.refresh);
         if (refreshPending) {
            startRefreshAnimation();
         }
      }
      else {
         refreshItem = null;
         aOptionsMenu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(inflater, aOptionsMenu, false);
   }


   @Override
   public boolean onOptionsItemSelected(MenuItem aItem) {
      // handled set to false passes the item on to the base class. The shuffle entries always do
      // this after applying the mode, and the repeat entries only when no playlist exists.
      boolean handled = true;
      switch (aItem.getItemId()) {
         case R.id.goto_current_track:
            // Do nothing.  No current track to be had
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
         case R.id.refresh:
            // Refresh the list.
            savePreferences();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
            break;
         case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;
         case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
            break;
         case R.id.repeat_mode_off:
            if (playlist != null) {
               setRepeatMode(Playlist.RepeatMode.OFF, null);
            }
            else {
               handled = false;
            }
            break;
         case R.id.repeat_mode_single:
            if (playlist != null) {
               setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            }
            else {
               handled = false;
            }
            break;
         case R.id.repeat_mode_all:
            if (playlist != null) {
               setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            }
            else {
               handled = false;
            }
            break;
         case R.id.stop:
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
            break;
         case R.id.share: {
            String text = "";
            // Sharing prefers what the service is playing: its now-playing text unless that is the
            // no-track message, followed by the URI of a remote item. Without a track it falls
            // back to the list's current item, and then to the app name.
            if (audioService != null && audioService.hasTrack()) {
               String title = audioService.getNowPlayingText();
               if (title != null && title.length() > 0) {
                  if (!title.equals(Audio252303.this.getString(R.string.no_track))) {
                     text = getString(R.string.listening_to, title);
                  }
               }
               AudioItem audioItem = audioService.getCurrentItem();
               if (audioItem != null && audioItem.isRemote()) {
                  if (text.length() > 0) {
                     text += " ";
                  }
                  text += audioItem.uri;
               }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1) {
               text = buildNowPlayingText(playlist.getCurrentItem());
            }
            if (text.length() == 0) {
               text = getString(R.string.listening_to, AppNameProvider.getAppName(this, appId));
            }
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            startActivity(shareIntent);
            break;
         }
         default:
            handled = false;
            break;
      }

      if (!handled) {
         return super.onOptionsItemSelected(aItem);
      }
      return true;
   }

   @Override
   public void onClick(View v) {
      if (v != null) {
         switch (v.getId()) {
            case R.id.play:
               // Start playback of the current track.
               if (audioService != null) {
                  // The activity's list replaces the service's list, then play starts at the
                  // list's current index, or at 0 without a list.
                  audioService.setPlaylist(playlist);
                  audioService.startIndex = 0;
                  Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                  intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                  intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                  startService(intent);
                  getEventName();
                  getActivityTitleForAnalytics();
               }
               break;
            case R.id.pause:
               if (audioService != null) {
                  Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                  startService(intent);
               }
               break;
            case R.id.stop:
               if (audioService != null) {
                  Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                  startService(intent);
               }
               break;
            case R.id.prev:
               // With the service on this list, the request goes to the service. Otherwise only
               // the list's cursor moves and the rows are redrawn; nothing plays.
               if (isPlaybackActive()) {
                  Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                  startService(intent);
               } else {
                  if (playlist != null) {
                     playlist.previous();
                     RecyclerView.Adapter adapter = recyclerView.getAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
               }
               break;
            case R.id.next:
               if (isPlaybackActive()) {
                  Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                  startService(intent);
               } else {
                  if (playlist != null) {
                     playlist.advance(Playlist.AdvanceMode.MANUAL);
                     RecyclerView.Adapter adapter = recyclerView.getAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
               }
               break;

            case R.id.indicator_shuffle:
               Playlist.ShuffleMode shuffleMode = getShuffleMode();
               if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                  setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
               }
               else {
                  setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
               }
               break;

            case R.id.indicator_repeat:
               Playlist.RepeatMode mode = getRepeatMode();
               // Each tap moves one step through OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
               switch (mode) {
                  case OFF:
                     setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                     break;
                  case ONE_TRACK:
                     setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                     break;
                  case ALL_TRACKS:
                     setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                     break;
               }
               break;
         }
      }
   }

   private void requestWriteSettingsThen(final int type, final int position) {
      // Parks the action, asks for confirmation and, on OK, opens the system write-settings screen
      // for this package; the answer is checked in onActivityResult. Any other button or a cancel
      // clears the parked action.
      pendingType = type;
      pendingTrackIndex = position;
      showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  switch (which) {
                     case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                     default:
                        pendingType = -1;
                        pendingTrackIndex = -1;
                        break;
                  }
               }
            },
            new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialog) {
                  pendingType = -1;
                  pendingTrackIndex = -1;
               }
            }
      );
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
         case REQUEST_WRITE_SETTINGS:
            // resultCode is not consulted; access is checked again directly.
            if (canWriteSettings()) {
               // We have pending write settings actions.
               if (pendingType != -1 && pendingTrackIndex != -1) {
                  // The parked action resumes at the storage-permission step.
                  prepareRingtoneAction(pendingType, pendingTrackIndex);
               }
            }
            else {
               pendingType = -1;
               pendingTrackIndex = -1;
            }
            break;
         default:
            break;
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   protected void onDestroy() {
      // Stops any running lookup and the blink timer and drops the service reference; unbinding
      // already happened in onStop.
      if (infoLoadTask != null) {
         infoLoadTask.cancel(true);
         infoLoadTask = null;
      }
      trackInfoItem = null;
      if (blinkController != null) {
         blinkController.stop();
      }
      audioService = null;
      super.onDestroy();
   }

   private void prepareRingtoneAction(int ringtoneType, int position) {

      // The action is parked first so the permission result can find the track. The ringtone group
      // doubles as the permission request code, which onRequestPermissionsResult switches on.
      pendingType = ringtoneType;
      pendingTrackIndex = position;

      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
         // When the platform asks for a rationale, the user confirms first, and declining or
         // cancelling clears the parked action.
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showConfirmDialog(getString(R.string.file_save_permission_request),
                  new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                           case DialogInterface.BUTTON_POSITIVE:
                              ActivityCompat.requestPermissions(Audio252303.this,
                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    pendingType);
                              break;
                           default:
                              pendingType = -1;
                              pendingTrackIndex = -1;
                              break;
                        }
                     }
                  },
                  new DialogInterface.OnCancelListener() {
                     @Override
                     public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingTrackIndex = -1;
                     }
                  }
            );
         } else {
            ActivityCompat.requestPermissions(this,
                  new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                  ringtoneType);
         }
      }
      else {
         // With storage access granted, the group maps to its RingtoneManager type, the action
         // runs at once and the pending fields are cleared.
         switch (ringtoneType) {
            case RINGTONE:
               setRingtone(position, RingtoneManager.TYPE_RINGTONE);
               break;
            case NOTIFICATION_SOUND:
               setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
               break;
            case ALARM_SOUND:
               setRingtone(position, RingtoneManager.TYPE_ALARM);
               break;
            default:
               break;
         }
         pendingType = -1;
         pendingTrackIndex = -1;
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // The track comes from the parked index, and an empty result array counts as refusal. The
      // pending fields are cleared for every request code, including codes handled by the base
      // class.
      switch (requestCode) {
         case RINGTONE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         case NOTIFICATION_SOUND:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         case ALARM_SOUND:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
      }
      pendingType = -1;
      pendingTrackIndex = -1;
   }

   private void requestPlaylistLoad(long maxAgeMillisecs) {
      // Asks the manager to load the saved playlist file within the given maximum age;
      // PlaylistManagerReceiver handles the answer.
      Intent managerIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252303.PlaylistManager.action.LOAD", null, this, Audio252303_PlaylistManager.class);
      managerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",            "Audio252303_playlist.json");
      managerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS",   maxAgeMillisecs);
      startService(managerIntent);
   }

   @Override
   protected void onToolbarSwatchReady(int themeColor, int color) {
      // A themeColor of -1 means no swatch, and the music controls keep their background. Colours
      // are reapplied either way, and a color of -1 derives them from the theme.
      if (themeColor != -1) {
         toolbarColor = themeColor;
         LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
         if (musicControls != null) {
            musicControls.setBackgroundColor(toolbarColor);
         }
      }
      applyColors(color);
   }
}
