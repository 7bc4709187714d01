/*
 * Shows a fixed set of audio tracks as a list and controls playback through a bound AudioService.
 * At start it either builds the playlist straight from resource arrays or asks the playlist
 * manager service to load or expand it. That result arrives through PlaylistManagerReceiver, which
 * swaps in the new playlist and hands it to the player. Player state reaches the UI in two ways:
 * through the ServiceConnection callback and updateControls when binding, and through
 * AudioServiceReceiver broadcasts afterwards, which are ignored unless the service holds this
 * screen's playlist. Row context menus set sounds (through a write-settings-then-storage
 * permission chain), share, cache, or open a track-info dialog filled by background metadata
 * tasks. onStart binds and registers the receivers, and onStop undoes both.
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

public class Audio252300 extends AndromoActivity implements View.OnClickListener,
    PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

  /**
   * Dialog ids for showDialog. Id 2 is the track-info dialog, built in onCreateDialog and filled
   * in onPrepareDialog. Id 3 is the indeterminate progress dialog, whose preparation in
   * onPrepareDialog starts the metadata load for pendingItem.
   */
  static final int DIALOG_TRACK_INFO = 2;
  static final int DIALOG_GETTING_TRACK_INFO = 3;

  /**
   * Many methods, including playTrack, updateControls, onClick and the receivers, call
   * recyclerView.getAdapter() without a null check, so the layout must supply R.id.recycler before
   * any of them run.
   */
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;

  /**
   * Resource id used to look up the app name when share text has nothing else to say. -1 means not
   * resolved yet, and onCreate fills it only in that case.
   */
  int appIconId = -1;

  /**
   * The list this screen shows. It may be replaced by the service's own instance when both are the
   * same playlist, or by the playlist manager's result when a load or expansion finishes. When the
   * playlist is expandable it stays null until that result arrives.
   */
  private Playlist playlist;

  /**
   * Holds a sound request across the write-settings screen and the storage permission prompt. The
   * code is 1, 2 or 3 for ringtone, notification or alarm, and the type holds the list position.
   * Both return to -1 once the request is carried out, refused or cancelled.
   */
  private int pendingRequestCode = -1;
  private int pendingRequestType = -1;

  /**
   * Set only from the player binder and cleared in onDestroy. Binding completes some time after
   * onStart, so code that uses it checks for null first.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;

  /**
   * Overwritten from PodcastPreferences on each onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private Toast toast = null;

  /**
   * An alpha of 0xdf is 223 of 255, which is about 87% opaque white. applyThemeColors replaces
   * both values during onCreate and again when the toolbar swatch is ready.
   */
  private int activeColor = 0xdfffffff;
  private int inactiveColor = 0xdfffffff;

  /**
   * serviceBound is set by the connection callback. serviceBinding marks a bindService call
   * already issued, so onStart does not issue a second one and onStop knows it must unbind.
   */
  private boolean serviceBound = false;
  private boolean serviceBinding = false;
  /**
   * The first four switches are checked both when the row menu is built and when an item is
   * chosen. showShareAction decides whether the toolbar share item stays in the options menu.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean showShareAction = true;
  /**
   * Current phase of the paused-time blink, flipped on each tick of blinkTimer.
   */
  private boolean blinkOn = false;
  private final Handler handler = new Handler();
  private SeekBar seekBar;
  private TextView timeCurrentView;
  private TextView timeTotalView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Colour taken from the toolbar swatch and used as the background of the music controls bar.
   */
  private int toolbarColor;
  private int rotation = -1;
  /**
   * Track index to start from the AutoPlayTrack intent extra, or -1 for none. It is read only when
   * the activity is not being recreated, and is cleared once used by the bind callback or
   * updateList.
   */
  private int autoPlayTrack = -1;
  /**
   * True on a fresh launch that did not come from a notification. It asks for the first track to
   * start once both the playlist and the service are ready, unless autoPlayTrack names a track.
   */
  private boolean autoPlayPending;

  /**
   * Whether the track list needs expansion by the playlist manager. It gates the refresh action,
   * saving in onStop and reloading in onRestart, and survives recreation through the saved state.
   */
  private boolean playlistExpandable;
  /**
   * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
   */
  private boolean retaining;

  /**
   * Local broadcasts only. The player, ringtone and playlist manager receivers are registered on
   * it in onStart and removed in onStop.
   */
  private LocalBroadcastManager broadcastManager;

  /**
   * Takes the AudioService from its binder's reference. Besides refreshing the controls, it
   * decides which Playlist instance both sides share and runs any pending auto-play, so this is
   * where launch state meets player state.
   */
  private ServiceConnection playerConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName classname, IBinder obj) {
      audioService = (AudioService) ((ServiceBinder) obj).serviceReference.get();
      serviceBound = true;
      updateControls();

      // A paused player of this playlist shows its time blinking, just as the Paused broadcast
      // does.
      if (audioService != null && isCurrentPlaylistPlaying()) {
        if (audioService.getState() == AudioService.PlaybackState.Paused) {
          if (blinkTimer != null) {
            blinkTimer.start();
          }
        }
      }

      if (playlist != null && audioService != null) {
        // The service may still hold a list from another screen or an earlier session. Only a
        // missing or empty list is replaced; a different playlist is left alone, so its playback
        // continues.
        Playlist serviceList = audioService.getPlaylist();

        if (serviceList == null || serviceList.size() == 0) {
          // The service does not have a playlist. Give it ours.
          audioService.setPlaylist(playlist);
          audioService.startIndex = 0;
          audioService.setAutoPlay(false);
        } else {
          if (playlist.isSamePlaylist(serviceList)) {
            // It's our playlist. Replace our playlist with the service's.
            playlist = serviceList;

            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            // The adapter is pointed at the shared instance so the rows reflect the service's
            // current index and state.
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(serviceList);
            }
          }
        }

        // An explicit AutoPlayTrack index takes precedence over the generic start-at-first-track
        // request. Both are cleared here so a later rebind does not start playback again.
        // Playback of our own list that is already running or paused is never restarted.
        boolean mayAutoPlay = audioService.isStopped() ||
            (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
        // Example: launched with AutoPlayTrack 3 while the service is stopped, track 3 plays and
        // the start-at-0 request is dropped. If the service was already playing this list, neither
        // request starts anything.
        if (autoPlayTrack >= 0) {
          if (mayAutoPlay) {
            playTrack(autoPlayTrack);
          }
          autoPlayTrack = -1;
          autoPlayPending = false;
        } else if (autoPlayPending) {
          if (mayAutoPlay) {
            playTrack(0);
          }
          autoPlayPending = false;
        }
      }

      // The icons come from the stored preferences rather than the service, so they stay correct
      // even when the service holds another list.
      updateShuffleIcon(getShuffleMode());
      updateRepeatIcon(getRepeatMode());
    }

    // Only the flag is reset; audioService keeps its last reference.
    public void onServiceDisconnected(ComponentName classname) {
      serviceBound = false;
    }
  };

  private AudioCacheService audioCacheService;
  private boolean cacheServiceBound;

  /**
   * Cancelled and dropped in onStop.
   */
  private CacheSyncTask cacheSyncTask;

  /**
   * Content view of the track-info dialog, inflated in onCreateDialog. onPrepareDialog fills it,
   * and onSaveInstanceState reads its scroll offset.
   */
  private View trackInfoView;
  /**
   * Text and scroll offset for the track-info dialog. They are filled by showTrackInfo or
   * FileInfoCallback and kept across recreation. showingTrackInfo turns true when the dialog opens
   * and false on OK or cancel.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  boolean showingTrackInfo;
  /**
   * The toolbar refresh item, or null when the menu is not built yet or refresh is not offered.
   */
  private MenuItem refreshItem;

  /**
   * startProgressWhenReady records a request to show refresh progress that arrived before the menu
   * existed. needRefresh decides whether the refresh item is kept. Both are saved across
   * recreation.
   */
  private boolean startProgressWhenReady;
  private boolean needRefresh;

  /**
   * The row whose info the progress dialog is loading, and the task doing the loading. Both are
   * null when idle. pendingItem is saved, so a recreated activity resumes the load when the dialog
   * is prepared again.
   */
  AudioItem pendingItem;
  InfoLoadTask pendingTask;
  /**
   * On connect it folds the older shared cache file into this screen's own cache file and makes
   * that file current.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName classname, IBinder obj) {
      audioCacheService = (AudioCacheService) ((ServiceBinder) obj).serviceReference.get();
      cacheServiceBound = true;

      audioCacheService.mergeAndDelete("audio_cache.dat");
      audioCacheService.makeCurrent("Audio252300_cache.dat");
    }

    public void onServiceDisconnected(ComponentName classname) {
      cacheServiceBound = false;
      trackInfoLoader = null;
    }
  };
  /**
   * Uri of the last stream whose info failed to load, written by StreamInfoCallback.onError and
   * read when the next info request is prepared. It is volatile so a write made on another thread
   * is seen by the UI thread.
   */
  volatile String lastBadHtml;
  private InfoLoadTask trackInfoLoader;
  /**
   * Each tick shows or hides the current-time label and flips blinkOn, which makes the time blink
   * while playback is paused. resetBlink stops it and leaves the label visible.
   */
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
    public void run() {
      if (timeCurrentView != null) {
        timeCurrentView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
        blinkOn = !blinkOn;
      }
    }
  });
  /**
   * Refreshes the seek bar and time label once a second. A position of -1 shows "0:00".
   */
  private Runnable progressUpdater = new Runnable() {
    public void run() {
      if (audioService != null) {
        if (seekBar != null) {
          int position = audioService.getPosition();
          if (position != -1) {
            seekBar.setProgress(position);
            setTimeCurrent(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(position);
            setTimeCurrent("0:00");
          }
          // Rescheduling only while playing ends the loop by itself on pause or stop;
          // updateControls starts it again.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        }
      }
    }
  };
  private String statusText;

  private static boolean sEnabled = true;

  private final static AndromoActivity.ActivityReachabilityChecker reachabilityChecker =
      new AndromoActivity.ActivityReachabilityChecker();

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Builds the analytics event name, which evaluates to "audio_event".
   */
  private static String getEventAction() {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Builds share text from an item. With a title, any non-empty album, artist and year follow in
   * parentheses, separated by commas. For example, title "Song", album "A", no artist and year
   * "2010" give "Song (A, 2010)". Remote items then get a space and their uri appended. The result
   * is wrapped in the listening_to string.
   */
  private String formatNowPlaying(AudioItem audioItem) {
    String text = "";

    if (audioItem != null) {
      String title = audioItem.title;
      if (title != null && title.length() > 0) {
        String album = audioItem.album;
        String artist = audioItem.artist;
        String year = audioItem.year;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if (hasAlbum || hasArtist || hasYear) {
          title += " (";
          if (hasAlbum) {
            title += album;

            if (hasArtist) {
              title += ", " + artist;
            }

            if (hasYear) {
              title += ", " + year;
            }
          } else if (hasArtist) {
            title += artist;

            if (hasYear) {
              title += ", " + year;
            }
          } else if (hasYear) {
            title += year;
          }

          title += ")";
        }

        if (audioItem.isRemote()) {
          if (title.length() > 0) {
            title += " ";
          }
          title += audioItem.uri;
        }

        text = title;
      } else {
        String url = audioItem.uri;
        if (url != null && url.length() > 0) {
          text = audioItem.uri;
        }
      }
    }

    // Empty text means there is nothing to report, and both share paths then fall back to the app
    // name.
    return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
  }

  /**
   * Last step of the sound chain. It stores the request, then asks for WRITE_EXTERNAL_STORAGE if
   * it is not held. When the permission is already held it acts at once. Here type is the code 1
   * to 3 and action is the list position.
   */
  private void requestStoragePermission(int type, int action) {
    pendingRequestCode = type;
    pendingRequestType = action;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
        PackageManager.PERMISSION_GRANTED) {
      // When Android says a rationale should be shown, the user confirms first. OK starts the
      // system prompt with the stored code, while Cancel or dismissal drops the request.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showConfirmDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface p1, int p2) {
                switch (p2) {
                case DialogInterface.BUTTON_POSITIVE:
                  ActivityCompat.requestPermissions(Audio252300.this,
                      new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
                  break;

                case DialogInterface.BUTTON_NEGATIVE:
                default:
                  pendingRequestCode = -1;
                  pendingRequestType = -1;
                  break;
                }
              }
            }, new DialogInterface.OnCancelListener() {

              public void onCancel(DialogInterface p1) {
                pendingRequestCode = -1;
                pendingRequestType = -1;
              }
            });
      } else {
        // The code passed here, 1 to 3, comes back to onRequestPermissionsResult, which reads the
        // stored position from pendingRequestType.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
      }
    } else {
      // Codes map 1 to ringtone, 2 to notification and 3 to alarm, matching the context menu
      // groups.
      switch (type) {
      case 1:
        setAsRingtone(action, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        setAsRingtone(action, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        setAsRingtone(action, RingtoneManager.TYPE_ALARM);
        break;
      }

      pendingRequestCode = -1;
      pendingRequestType = -1;
    }
  }

  /**
   * Asks the playlist manager service to read the saved JSON playlist, passing maxAgeMillis as the
   * max-age extra. The outcome arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
   * to PlaylistManagerReceiver, and the second triggers expandPlaylist.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent loadIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.action.LOAD",
        null, this, Audio252300_PlaylistManager.class);
    loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252300_playlist.json");
    loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(loadIntent);
  }

  /**
   * Shows stream info for an item. Pending state is cleared at once. The dialog work is posted to
   * the Handler created with the activity, so it runs on the main thread even when the caller does
   * not.
   */
  private void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
    pendingTask = null;
    pendingItem = null;

    if (handler != null) {
      handler.post(new Runnable() {
        public void run() {
          removeDialog(DIALOG_GETTING_TRACK_INFO);

          String shoutcastInfo;
          // TrackMetadata.empty() is compared by reference, so only that exact object counts as no
          // metadata.
          if (metadata != null && metadata != TrackMetadata.empty()) {
            String nl = System.getProperty("line.separator");

            // A stream song title, when present, goes under the playlist title after a blank line.
            if (metadata.getSongTitle().length() > 0) {
              trackInfoTitle = item.title + nl + nl + metadata.getSongTitle();
            } else {
              trackInfoTitle = item.title;
            }

            // A non-zero status reads as online. The following lines put listener counts and the
            // bitrate into their string resources, one per line.
            shoutcastInfo = (metadata.status != 0 ?
                getString(R.string.metadata_status_online) :
                getString(R.string.metadata_status_offline)) +
                nl + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) +
                nl + getString(R.string.metadata_peak_listeners, metadata.peakListeners) +
                nl + getString(R.string.metadata_max_listeners, metadata.maxListeners) +
                nl + getString(R.string.metadata_bitrate, metadata.bitrate);
          } else {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
          }

          // Artist, album and year stay empty for streams, so onPrepareDialog hides those
          // sections.
          trackInfoShoutcast = shoutcastInfo;
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = item.description;
          trackInfoScrollY = 0;
          showingTrackInfo = true;

          showDialog(DIALOG_TRACK_INFO);

          isNewHtml(item.uri);
        }
      });
    }
  }

  // True if the url is set and is not the last one whose info failed to load.
  private boolean isNewHtml(String url) {
    return url != null && !url.equals(lastBadHtml);
  }

  /**
   * The path is passed through the cache service to get the file location. The result is false
   * when the service is not bound or the path is null or empty.
   */
  private boolean isCachedFileAvailable(String path) {
    return audioCacheService != null && path != null && path.length() > 0
        && new File(audioCacheService.getCachedFilePath(path)).exists();
  }

  /**
   * SEQUENTIAL, and any unlisted mode, resets the shuffle drawable and tints it inactive. SHUFFLE
   * only changes the tint to the active colour.
   */
  private void updateShuffleIcon( Playlist.ShuffleMode mode ) {
    ImageButton indicator =
        (ImageButton) findViewById(R.id.indicator_shuffle );
    if ( indicator != null ) {
      int color = inactiveColor;
      switch( mode ) {
      default:
      case SEQUENTIAL:
        indicator.setImageDrawable(
            getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        color = inactiveColor;
        break;
      case SHUFFLE:
        color = activeColor;
        break;
      }

      indicator.setColorFilter( color,  PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Applies a shuffle mode to this screen's list and to the service's list, stores it, and shows
   * an optional toast. Choosing SHUFFLE reorders this list at once.
   */
  private void setShuffleMode( Playlist.ShuffleMode mode, String message ) {
    if ( playlist != null ) {
      playlist.shuffleMode = mode;
      if ( mode == Playlist.ShuffleMode.SHUFFLE ) {
        playlist.shuffle();
      }
    }

    Playlist currentPlaylist = null;
    if ( audioService != null ) {
      currentPlaylist = audioService.getPlaylist();
    }

    // The service's list gets the same mode. It is reshuffled only when its order differs from
    // this list, so a single instance shared by both is not shuffled twice.
    if ( currentPlaylist != null ) {
      currentPlaylist.shuffleMode = mode;
      if ( mode == Playlist.ShuffleMode.SHUFFLE &&
          ( playlist == null || !currentPlaylist.hasSameOrder( playlist ))) {
        currentPlaylist.shuffle();
      }
    }

    updateShuffleIcon( mode);

    // The mode is persisted here, and getShuffleMode reads it back. So the preferences, not the
    // playlist, decide what the icon and menus show.
    SharedPreferences prefs = getPrefs();
    if ( prefs != null ) {
      SharedPreferences.Editor editor = prefs.edit();
      if ( editor != null ) {
        editor.putString( PLAYLIST_MODE, mode.name());
        editor.commit();
      }
    }

    if ( message != null && message.length() > 0 ) {
      showToast( message );
    }
  }

  /**
   * Maps a mode to an icon. OFF shows the repeat icon in the inactive colour, ONE_TRACK shows the
   * repeat-one icon in the active colour, and ALL_TRACKS shows the repeat icon in the active
   * colour. The final SRC_IN tint decides the colour that shows.
   */
  private void updateRepeatIcon( Playlist.RepeatMode mode ) {
    ImageView rp = (ImageView) findViewById( R.id.indicator_repeat );
    if ( rp != null ) {
      int color = inactiveColor;
      switch( mode ) {
      case ONE_TRACK:
        rp.setImageDrawable(
            getResources().getDrawable( R.drawable.ic_repeat_one_black_24dp ));
        color = activeColor;
        break;
      case ALL_TRACKS:
        rp.setImageDrawable(
            getResources().getDrawable( R.drawable.ic_repeat_black_24dp ));
        rp.setColorFilter( ThemeUtils.resolveColor( this, R.attr.colorPrimary ));
        color = activeColor;
        break;
      default:
      case OFF:
        rp.setImageDrawable(
            getResources().getDrawable( R.drawable.ic_repeat_black_24dp ));
        color = inactiveColor;
      }
      rp.setColorFilter( color, PorterDuff.Mode.SRC_IN );
    }
  }

  /**
   * Pushes the mode to the service and to this list, updates the icon, and stores the mode under
   * REPEAT_MODE, where getRepeatMode reads it. The toast shows only for a non-empty message.
   */
  private void setRepeatMode( Playlist.RepeatMode mode, String message ) {
    if ( audioService != null ) {
      audioService.setRepeatMode(mode);
    }

    if ( playlist != null ) {
      playlist.repeatMode = mode;
    }

    updateRepeatIcon( mode );

    SharedPreferences prefs = getPrefs();
    if ( prefs != null ) {
      SharedPreferences.Editor editor = prefs.edit();
      if ( editor != null ) {
        editor.putString( REPEAT_MODE, mode.name());
        editor.commit();
      }
    }

    if ( message != null && message.length() > 0 ) {
      showToast( message );
    }
  }

  /**
   * The same listener serves both buttons and tells them apart by the button constant it receives.
   * Back or an outside tap goes to cancelListener instead.
   */
  private void showConfirmDialog(String text, DialogInterface.OnClickListener listener,
                                 DialogInterface.OnCancelListener cancelListener) {
    android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(this);
    b.setMessage(text)
        .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
        .setOnCancelListener(cancelListener).create().show();
  }

  /**
   * Exactly one of play and pause is visible. Pause shows only when v is true and the service
   * holds this playlist. The buttons are looked up lazily because they live in the inflated
   * controls stub.
   */
  private void updatePlayPauseButtons(boolean v) {
    boolean showPlayPause = v && isCurrentPlaylistPlaying();

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null) {
      if (showPlayPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (pauseButton != null) {
      if (showPlayPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Checks preconditions in order and otherwise hands the job to SetRingtoneService. Each failed
   * check shows a long toast and stops: storage not mounted, no playlist, bad position, a live
   * stream, or a ringtone on a device without a phone.
   */
  private void setAsRingtone(int pos, int which) {
    boolean storagePermissionGranted;

    String status = Environment.getExternalStorageState();
    // storagePermissionGranted holds whether external storage is mounted; the permission itself
    // was handled by the caller.
    storagePermissionGranted = Environment.MEDIA_MOUNTED.equals( status );

    if ( storagePermissionGranted ) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(pos)) {
          item = playlist.getItem(pos);
        }
        if (item != null) {
          // Can't set a streaming item as a ringtone.
          if (item.type.isLiveStream()) {
            String sorry = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(which));
            Toast.makeText(this, sorry, Toast.LENGTH_LONG).show();
            return;
          }

          // Only the ringtone type needs a phone radio; notification and alarm sounds are still
          // allowed.
          if (!isPhoneAvailable() && which == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }

          // The service receives the item, the playlist folder and the RingtoneManager type. Its
          // result comes back as a local broadcast to SetRingtoneReceiver.
          Intent ringtoneManager = new Intent(this, SetRingtoneService.class);
          ringtoneManager.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", item);
          ringtoneManager.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
          ringtoneManager.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE", which);
          startService(ringtoneManager);
        } else {
          String error = getString( R.string.error_could_not_get_selected_item);
          Toast.makeText( this, error, Toast.LENGTH_LONG ).show();
        }
      } else {
        String error = getString( R.string.error_no_playlist );
        Toast.makeText( this, error, Toast.LENGTH_LONG ).show();
      }
    } else {
      String error = getString( R.string.unable_to_set_no_external_storage, getRingtoneTypeName(which));
      Toast.makeText( this, error, Toast.LENGTH_LONG ).show();
    }

  }

  /**
   * A row tap plays that track. Negative positions, such as a row no longer attached, are ignored.
   */
  @Override
  public final void onItemClick(int position) {
    if (position < 0) {
      return;
    }
    playTrack(position);
    getEventAction();
    getActivityTitleForAnalytics();
  }

  /**
   * Builds the row menu. The group id selects the action and the item id carries the row position,
   * which onContextItemSelected reads back. Track info needs a real item, and ringtone also needs
   * a phone radio.
   */
  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int position) {
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem audioItem = playlist.getItem(position);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && isPhoneAvailable()) {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Handles the control bar. Play hands this playlist to the service and starts it at the list's
   * current index. Prev and next go to the service when it holds this playlist, and otherwise only
   * move the list's cursor and redraw the rows. Shuffle toggles, and repeat cycles OFF, ONE_TRACK,
   * ALL_TRACKS, then back to OFF.
   */
  @Override
  public void onClick(View view) {
    if ( view != null ) {
      int id = view.getId();
      if ( id == R.id.play ) {
        if ( audioService != null ) {
          // Always set the current playlist folder in case it changed.
          audioService.setPlaylist(playlist);
          audioService.startIndex = 0;

          Intent startPlaying = new Intent(audioService.getPlayAction(), null, this,
              audioService.getClass());

          // Play resumes at the list's own cursor, or at 0 when there is no playlist.
          int currentIndex = (playlist != null ? playlist.getCurrentIndex() : 0);

          startPlaying.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", currentIndex);
          startPlaying.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);

          startService(startPlaying);

          getEventAction();
          getActivityTitleForAnalytics();
        }
      } else if ( id == R.id.pause ) {
        if ( audioService != null ) {
          startService(new Intent(
              audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      } else if ( id == R.id.stop ) {
        if ( audioService != null ) {
          startService(new Intent(
              audioService.getStopAction(), null, this, audioService.getClass()));
        }
      } else if ( id == R.id.prev ) {
        if ( isCurrentPlaylistPlaying()) {
          startService(new Intent(
              audioService.getPrevAction(), null, this, audioService.getClass()));
        } else if ( playlist != null ) {
          playlist.previous();
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if ( adapter != null ) {
            adapter.notifyDataSetChanged();
          }
        } else {
          String error = getString( R.string.error_no_playlist );
          Toast.makeText( this, error, Toast.LENGTH_LONG ).show();
        }
      } else if ( id == R.id.next ) {
        if ( isCurrentPlaylistPlaying()) {
          startService(new Intent(
              audioService.getNextAction(), null, this, audioService.getClass()));
        } else if ( playlist != null ) {
          playlist.advance(Playlist.AdvanceMode.MANUAL);
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if ( adapter != null ) {
            adapter.notifyDataSetChanged();
          }
        } else {
          String error = getString( R.string.error_no_playlist );
          Toast.makeText( this, error, Toast.LENGTH_LONG ).show();
        }
      } else if ( id == R.id.indicator_shuffle ) {
        if ( getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ) {
          setShuffleMode(
              Playlist.ShuffleMode.SHUFFLE,
              getString( R.string.audio_shuffle_is_on ));
        } else {
          setShuffleMode(
              Playlist.ShuffleMode.SEQUENTIAL,
              getString( R.string.audio_shuffle_is_off ));
        }
      } else if ( id == R.id.indicator_repeat ) {
        Playlist.RepeatMode mode = getRepeatMode();
        switch( mode ) {
        case OFF:
          setRepeatMode(
              Playlist.RepeatMode.ONE_TRACK,
              getString( R.string.repeating_current_song ));
          break;
        case ONE_TRACK:
          setRepeatMode(
              Playlist.RepeatMode.ALL_TRACKS,
              getString( R.string.repeating_all_songs ));
          break;
        case ALL_TRACKS:
          setRepeatMode(
              Playlist.RepeatMode.OFF,
              getString( R.string.repeat_is_off ));
          break;
        }
      }
    }
  }

  /**
   * Dispatches row menu choices. The item id is the row position and the group id is the action.
   * Groups 1 to 3 start the permission chain for sound settings. The other groups share, show
   * info, manage the cache, or control playback. An id of -1 or an unknown group goes to the
   * superclass.
   */
  @Override
  public boolean onContextItemSelected( MenuItem item ) {
    int position = item.getItemId();
    if ( position != -1 ) {
      switch ( item.getGroupId()) {
      default:
        return super.onContextItemSelected(item);

      case 1: // ringtone
        if ( ringtoneEnabled ) {
          // On API 23 and later, changing system sounds needs WRITE_SETTINGS, which can only be
          // granted on a settings screen. That screen comes first, and onActivityResult then
          // resumes with the storage check.
          if ( Build.VERSION.SDK_INT >= 23 && !canWriteSettings()) {
            requestWriteSettingsPermission(1, position);
          } else {
            requestStoragePermission(1, position);
          }
        }
        return true;

      case 2: // notification sound
        if ( notificationEnabled ) {
          if ( Build.VERSION.SDK_INT >= 23 && !canWriteSettings()) {
            requestWriteSettingsPermission(2, position);
          } else {
            requestStoragePermission(2, position);
          }
        }
        return true;

      case 3: // alarm sound
        if ( alarmEnabled ) {
          if ( Build.VERSION.SDK_INT >= 23 && !canWriteSettings()) {
            requestWriteSettingsPermission(3, position);
          } else {
            requestStoragePermission(3, position);
          }
        }
        return true;

      // Shares the row's formatted text as plain text, falling back to the app name when the text
      // is empty. Errors show a toast and send nothing.
      case 4: // share
        if ( shareEnabled ) {
          Intent send = null;

          if ( playlist != null ) {
            AudioItem audioItem = playlist.getItem( position );
            if ( audioItem != null ) {
              String text = formatNowPlaying(audioItem);

              if ( text.length() == 0 ) {
                String appName = AppNameProvider.getAppName( this, appIconId );
                text = getString( R.string.listening_to, appName );
              }

              send = new Intent( Intent.ACTION_SEND );
              send.setType( "text/plain" );
              send.putExtra(Intent.EXTRA_TEXT, text);
            } else {
              String error = getString( R.string.error_could_not_get_selected_item );
              Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
          } else {
            String error = getString( R.string.error_no_playlist );
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
          }

          if ( send != null ) {
            startActivity( send );
          }
        }
        return true;

      // Stores the row as pendingItem. Showing dialog 3 runs onPrepareDialog, which starts the
      // metadata task for it.
      case 6: // track info
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            audioItem.type.isLiveStream();
            pendingItem = audioItem;
            showDialog(DIALOG_GETTING_TRACK_INFO);
          }
        }
        return true;

      // Downloads a cacheable, non-live track and has it played once cached. A PLAY PendingIntent
      // carries the track index, the playlist id, the manager prefix, the title, and a nested
      // PendingIntent that reloads the saved playlist.
      case 11: // download and play
        if ( playlist != null ) {
          AudioItem audioItem = playlist.getItem( position );
          if ( audioItem != null && audioItem.isCacheable()) {
            if ( !audioItem.type.isLiveStream()) {
              // Get a unique request code.
              int requestCode = IdGenerator.next();

              String loadError;

              int playerType = 0;
              Playlist currentPlaylist = playlist;
              String loadTitle = audioItem.title;
              Intent onSave =
                  new Intent( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY",
                      null, this, AudioService.class);
              onSave.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", position);
              onSave.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", playerType);
              if ( currentPlaylist != null ) {
                onSave.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", currentPlaylist.id);
              }

              onSave.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX",
                  Audio252300_PlaylistManager.getActionPrefix());

              if ( loadTitle != null && !loadTitle.isEmpty()) {
                onSave.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", loadTitle );
              }

              Intent loadIntent = Audio252300_PlaylistManager.createLoadIntent( this, "Audio252300_playlist.json" );

              // The load intent gets its own request code so the system does not treat it as the
              // same PendingIntent as the play one, since PendingIntents with the same request
              // code and an equal intent are reused.
              int load = IdGenerator.next();
              PendingIntent pendingLoad =
                  PendingIntent.getService( this, load, loadIntent, 0 );

              onSave.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
                  pendingLoad );

              PendingIntent pendingSave =
                  PendingIntent.getService( this, requestCode, onSave, 0 );

              // With the cache service bound, the download is queued directly. Otherwise it is
              // started by intent with AUTOPLAY set and the play PendingIntent attached.
              if ( pendingSave != null ) {
                if ( audioCacheService != null ) {
                  audioCacheService.download( audioItem.uri, false, true, pendingSave );
                } else {
                  Intent cache =
                      new Intent( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                          null, getApplicationContext(), AudioCacheService.class);

                  cache.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", audioItem.uri );
                  cache.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true );
                  cache.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT",
                      pendingSave );

                  startService( cache );
                }
              } else {
                loadError = getString( R.string.error_unable_to_start_audio_service );
                Toast.makeText( this, loadError, Toast.LENGTH_LONG ).show();
                return true;
              }

              getEventAction();
              getActivityTitleForAnalytics();
            }
          }
        }

        return true;

      // Caches a non-live track without playing it, either directly or through a DOWNLOAD intent
      // with AUTOPLAY false.
      case 12: // download
        if ( playlist != null ) {
          AudioItem audioItem = playlist.getItem( position );
          if ( audioItem != null && audioItem.isCacheable()) {
            if ( !audioItem.type.isLiveStream()) {
              if ( audioCacheService != null ) {
                audioCacheService.download( audioItem.uri );
              } else {
                Intent cache =
                    new Intent( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                        null, getApplicationContext(), AudioCacheService.class);

                cache.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", audioItem.uri );
                cache.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false );

                startService( cache );
              }
            }
          }
        }

        return true;

      // Stops an in-progress download of this row's uri; it does nothing unless the cache service
      // is bound.
      case 13:
        if ( playlist != null && audioCacheService != null ) {
          AudioItem audioItem = playlist.getItem( position );
          if ( audioItem != null ) {
            audioCacheService.cancelDownload( audioItem.uri );
          }
        }

        return true;

      // Both play choices start the row's track.
      case 14:
      case 15:

        playTrack(position);

        getEventAction();
        getActivityTitleForAnalytics();

        return true;

      // Pauses only when the row is the service's current track in this same playlist; any other
      // row is ignored.
      case 16: // pause
        if ( audioService != null && playlist != null ) {
          boolean ok = false;

          Playlist servicePlaylist = audioService.getPlaylist();

          if ( playlist.isSamePlaylist( servicePlaylist )) {
            ok = playlist.isCurrentIndex( position );
          }

          if ( ok ) {
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            Intent pause =
                new Intent( audioService.getPauseAction(), null, this,
                    audioService.getClass() );
            startService( pause );
          }
        }
        return true;

      case 17: // stop
        if ( audioService != null && playlist != null ) {
          boolean ok = false;

          Playlist servicePlaylist = audioService.getPlaylist();

          if ( playlist.isSamePlaylist( servicePlaylist )) {
            ok = playlist.isCurrentIndex( position );
          }

          if ( ok ) {
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            Intent stop =
                new Intent( audioService.getStopAction(), null, this,
                    audioService.getClass() );
            startService( stop );
          }
        }
        return true;

      // For the current track this rewinds playback to 0 and resets its cached progress. For any
      // other row only the cached progress is reset, and then only when the cache service is
      // bound. The rows are redrawn when anything changed.
      case 18: // restart from the beginning

        if ( audioService != null && playlist != null ) {
          boolean ok = false;
          boolean changed = false;

          Playlist servicePlaylist = audioService.getPlaylist();

          if ( playlist.isSamePlaylist( servicePlaylist )) {
            ok = playlist.isCurrentIndex( position );
          }

          if ( ok ) {
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            audioService.seekTo(0);

            if ( audioCacheService != null ) {
              audioCacheService.setPercentage( playlist.getUrl( position ), 0 );
            }
            changed = true;
          } else if ( audioCacheService != null ) {
            audioCacheService.setPercentage( playlist.getUrl( position ), 0 );
            changed = true;
          }

          if ( changed ) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if ( adapter != null ) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        return true;

      // Removes the row's cached file, either directly or by a DELETE intent when the cache
      // service is not bound.
      case 19: // delete from cache

        if ( playlist != null ) {
          AudioItem audioItem = playlist.getItem( position );
          if ( audioItem != null ) {

            if ( audioCacheService != null ) {
              audioCacheService.deleteFromCache( audioItem.uri );
            } else {
              Intent uncache =
                  new Intent( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE",
                      null, getApplicationContext(), AudioCacheService.class);

              uncache.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", audioItem.uri );

              startService( uncache );
            }
          }
        }

        return true;
      }
    }
    return super.onContextItemSelected(item);
  }

  /**
   * Stores the request, then asks for confirmation before opening the system write-settings screen
   * for this package. Cancel or dismissal drops the stored request.
   */
  private void requestWriteSettingsPermission( int type, int action ) {
    pendingRequestCode = type;
    pendingRequestType = action;

    String message = getString( R.string.write_settings_permission_request );

    DialogInterface.OnClickListener dialogButtonListener =
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            switch( which ) {
            default:
            case DialogInterface.BUTTON_NEGATIVE:
              pendingRequestCode = -1;
              pendingRequestType = -1;
              return;

            case DialogInterface.BUTTON_POSITIVE:
              Intent intent =
                  new Intent( Settings.ACTION_MANAGE_WRITE_SETTINGS );
              // Request code 50 is the one onActivityResult watches for this screen.
              intent.setData( Uri.parse( "package:com.SeldaTor.lagupersijaterbarudanterlengkap2018" ));
              startActivityForResult( intent, 50 );
            }
          }
        };

    DialogInterface.OnCancelListener cancelListener =
        new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            pendingRequestCode = -1;
            pendingRequestType = -1;
          }
        };

    showConfirmDialog( message, dialogButtonListener, cancelListener );
  }

  /**
   * After the write-settings screen, the stored request continues to the storage check if the
   * permission is now held, or on API levels below 23 where it is not needed. Otherwise it is
   * dropped.
   */
  @Override
  protected void onActivityResult( int requestCode, int responseCode,
      Intent data ) {
    if ( requestCode == 50 ) {
      // WRITE_SETTINGS
      if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M || canWriteSettings()) {
        if ( pendingRequestCode != -1 && pendingRequestType != -1 ) {
          requestStoragePermission( pendingRequestCode, pendingRequestType );
        }
      } else {
        pendingRequestCode = -1;
        pendingRequestType = -1;
      }
    }

    super.onActivityResult(requestCode, responseCode, data);
  }

  /**
   * A single Toast is reused, so rapid taps replace its text instead of queueing a new toast for
   * each tap.
   */
  private void showToast( String text ) {
    if ( text != null && text.length() > 0 ) {
      if ( toast == null ) {
        toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
      }

      if ( toast != null ) {
        toast.setText( text );
        toast.show();
      }
    }
  }

  /**
   * The time view is looked up lazily because it lives in the inflated controls.
   */
  private void setTimeCurrent(String text) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }

    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  /**
   * Moves the list's cursor, then asks the service to play that index. The item is taken from the
   * adapter, so a position the adapter can't resolve only moves the cursor. Nothing is sent while
   * the service is unbound.
   */
  private void playTrack(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }

    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

    AudioItem audioItem = null;
    if (adapter != null) {
      audioItem = (AudioItem) adapter.getItem(position);
    }

    if (audioItem != null) {
      if (audioService != null) {
        // Always set the current playlist folder in case it changed.
        audioService.setPlaylist(playlist);
        audioService.startIndex = 0;
        audioService.setAutoPlay(false);

        Intent startPlaying = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        startPlaying.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", position);
        startService(startPlaying);

        // Clearing the cached view makes updateControls treat the title as not yet shown and
        // refresh it from the service.
        trackTitleView = null;

        // Binding again is needed when playback starts while unbound; otherwise the controls are
        // refreshed straight away.
        if (!serviceBound) {
          serviceBinding = true;
          bindService(startPlaying, playerConnection, Context.BIND_AUTO_CREATE);
        } else {
          updateControls();
        }
      }
    }
  }

  /**
   * Maps a RingtoneManager type to its display name for toasts. Any other type throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeName(int which)
  {
    String ringtoneTypeName;

    switch (which) {
      default:
        throw new IllegalArgumentException("Invalid type: " + which);

      case RingtoneManager.TYPE_RINGTONE:
        ringtoneTypeName = getString(R.string.ringtone);
        break;

      case RingtoneManager.TYPE_NOTIFICATION:
        ringtoneTypeName = getString(R.string.notification_sound);
        break;

      case RingtoneManager.TYPE_ALARM:
        ringtoneTypeName = getString(R.string.alarm_sound);
        break;
    }

    return ringtoneTypeName;
  }

  /**
   * Also records the text in statusText, which is saved across recreation and compared with
   * no_track to decide whether a newer title may replace it.
   */
  private void setTrackTitle(String text) {
    statusText = text;

    if ( trackTitleView == null ) {
      trackTitleView = (TextView) findViewById( R.id.track_title );
    }

    if ( trackTitleView != null ) {
      trackTitleView.setText(text);
    }
  }

  /**
   * Asks the playlist manager to rebuild the list from the resource arrays and save the result.
   * The playlist built here has no tracks added; it is set as the manager's current playlist
   * before the intent goes out, and the track arrays travel as resource ids. The outcome arrives
   * as PLAYLIST_EXPANDED or ERROR.
   */
  private void expandPlaylist() {
    Intent expand =
        new Intent( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.action.EXPAND",
            null, getApplicationContext(),
            Audio252300_PlaylistManager.class);

    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.path = "Audio252300/playlist_732749_417767_252300";
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = getRepeatMode();
    builder.id = getClass().getName();

    Audio252300_PlaylistManager.setCurrentPlaylist(builder.build());

    expand.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID", R.array.Audio252300_track_files);
    expand.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio252300_track_titles);
    expand.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio252300_track_descriptions);
    expand.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio252300_track_types);

    expand.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252300_playlist.json");
    expand.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    startService(expand);

    // The refresh spinner runs until PLAYLIST_EXPANDED or an expansion error hides it.
    showRefreshProgress();
  }

  /**
   * Preference keys for the stored shuffle and repeat mode names.
   */
  private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

  private static final String REPEAT_MODE = "REPEAT_MODE";

  /**
   * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions.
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
   * Turns player broadcasts into UI updates: state changes drive the seek bar, buttons, blink and
   * rows; position and now-playing text update their views; errors replace the title.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ( !isCurrentPlaylistPlaying()) {
        // Ignore all service broadcasts if our playlist is not the one playing.
        return;
      }

      if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE" );
        int playerType =
            intent.getIntExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);

        switch( AudioService.PlaybackState.valueOf( state )) {
        // On stop the bar and time return to 0 and the buttons show play.
        case Stopped:
          if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
          }
          if (seekBar != null) {
            seekBar.setProgress(0);
          }

          setTimeCurrent("0:00");

          updatePlayPauseButtons(false);
          resetBlink();

          // The title is blanked on stop, unless it already reads no_track, which is kept.
          if ( statusText != null && !statusText.equals( getString( R.string.no_track ))) {
            setTrackTitle( "" );
          }
          break;

        // A track about to start shows its now-playing text and the pause button from 0:00.
        case Preparing:
          if ( audioService != null ) {
            setTrackTitle( audioService.getNowPlayingText());
          }

          updatePlayPauseButtons( true );
          resetBlink();

          if (seekBar != null) {
            seekBar.setProgress(0);
          }

          setTimeCurrent("0:00");
          break;

        // Paused shows the play button and starts the time blinking.
        case Paused:
          updatePlayPauseButtons(false);

          if (blinkTimer != null) {
            blinkTimer.start();
          }
          break;

        case Playing:
          updateControls();

          updatePlayPauseButtons(true);
          resetBlink();
          break;

        default:
          break;
        }

        // Rows are redrawn after every state change so the current-track marker follows.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action)) {

        // Ignored until updateControls has found the seek bar.
        if (seekBar != null) {
          int position = intent.getIntExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setTimeCurrent(TimeFormatter.format(position));
        }
      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

        String value = intent.getStringExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT" );

        // Empty text becomes no_track. Text arriving while the service is stopped is blanked,
        // unless the title already reads no_track.
        if ( value == null || value.length() == 0 ) {
          value = getString( R.string.no_track );
        } else if ( audioService != null &&
            audioService.getState() == AudioService.PlaybackState.Stopped &&
            statusText != null &&
            !statusText.equals( getString( R.string.no_track ))) {
          value = "";
        }

        setTrackTitle(value);
      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action)) {

      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action)) {
        // An error message replaces the title; a null message is ignored.
        String value = intent.getStringExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE" );

        if ( value != null ) {
          setTrackTitle(value);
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
   * Attaches or refreshes the adapter for the current playlist, restores the saved scroll
   * position, then runs any pending auto-play. It is called when the playlist is first built and
   * whenever a loaded or expanded one arrives.
   */
  void updateList() {
    if (recyclerView == null) {
      return;
    }

    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
          R.layout.audio_list_row_audio252300));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    // Scroll position lives in the activity's own preferences, not in the named file getPrefs
    // uses.
    SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      int listIndex = prefs.getInt("listIndex", 0);

      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }

    // Same auto-play rule as the bind callback, for when the playlist arrives after the service is
    // already bound. It plays only if the service is stopped, or paused on a different list.
    if (playlist != null && audioService != null) {
      if (autoPlayTrack >= 0) {
        boolean differentPlaylist =
            !playlist.isSamePlaylist(audioService.getPlaylist());

        if (audioService.isStopped() ||
            (audioService.isPaused() && differentPlaylist)) {
          playTrack(autoPlayTrack);
        }

        autoPlayTrack = -1;
      } else if (!autoPlayPending) {
        return;
      } else {
        boolean differentPlaylist =
            !playlist.isSamePlaylist(audioService.getPlaylist());

        if (audioService.isStopped() ||
            (audioService.isPaused() && differentPlaylist)) {
          playTrack(0);
        }
      }
      autoPlayPending = false;
    }
  }

  /**
   * Name of the preferences file that holds the shuffle and repeat modes.
   */
  private static final String PREFERENCES_SUFFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity";

  private SharedPreferences getPrefs() {
    return getSharedPreferences( PREFERENCES_SUFFIX, Context.MODE_PRIVATE );
  }

  /**
   * Reads the stored repeat mode name, defaulting to OFF when absent. The fallbacks to the
   * playlist and the service run only if getPrefs returns null.
   */
  private Playlist.RepeatMode getRepeatMode() {
    Playlist.RepeatMode mode = null;
    SharedPreferences prefs = getPrefs();
    if ( prefs != null ) {
      mode = Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
    }

    if ( mode == null ) {
      if ( playlist != null ) {
        mode = playlist.repeatMode;
      } else if ( audioService != null ){
        mode = audioService.getRepeatMode();
      } else {
        mode = Playlist.RepeatMode.OFF;
      }
    }

    return mode;
  }

  /**
   * Same pattern as getRepeatMode, defaulting to SEQUENTIAL.
   */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode mode = null;
    SharedPreferences prefs = getPrefs();
    if ( prefs != null ) {
      mode = Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
    }

    if ( mode == null ) {
      if ( playlist != null ) {
        mode = playlist.shuffleMode;
      } else if ( audioService != null ){
        mode = audioService.getShuffleMode();
      } else {
        mode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }

    return mode;
  }

  /**
   * Stores the first fully visible row, or 0 when none is fully visible and the call returns -1.
   * It also stores the playlist's player state and current index, all in the activity's own
   * preferences.
   */
  private void savePreferences() {
    if (layoutManager != null) {
      int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
      if(listIndex == -1){
        listIndex = 0;
      }

      SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor e = prefs.edit();
        if (e != null) {
          e.putInt("listIndex", listIndex);

          if (playlist != null) {
            e.putString("playerState", playlist.playerState.name());
            e.putInt("currentTrack", playlist.getCurrentIndex());
          }

          e.commit();
        }
      }
    }
  }

  /**
   * True whenever the service holds this screen's playlist, whether it is playing, paused or
   * stopped. Most UI updates and every service broadcast depend on it.
   */
  private boolean isCurrentPlaylistPlaying() {
    boolean playListPlaying = false;
    if ( audioService != null && playlist != null ) {
      playListPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
    }
    return playListPlaying;
  }

  /**
   * Sets up the controls and list, restores dialog and refresh state, then gets a playlist. If a
   * manager load is already running it waits for its broadcast. An expandable list starts a load,
   * and any other list is built from the resource arrays at once.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    broadcastManager = LocalBroadcastManager.getInstance( this );

    setToolbarTitle( R.string.Audio252300_activity_title );

    // The controls bar is inflated from a stub. NO_ID keeps the inflated view's own id, and a
    // failed inflate hides the stub.
    ViewStub controlsStub = (ViewStub) findViewById( R.id.music_controls );
    if ( controlsStub != null ) {
      controlsStub.setLayoutResource( R.layout.music_controls );
      controlsStub.setInflatedId( View.NO_ID );

      View controls = controlsStub.inflate();
      if ( controls == null ) {
        controlsStub.setVisibility( View.GONE );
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

    ImageButton button = (ImageButton) findViewById( R.id.prev );
    if ( button != null ) {
      button.setOnClickListener( this );
    }

    button = (ImageButton) findViewById( R.id.next );
    if ( button != null ) {
      button.setOnClickListener( this );
    }

    button = (ImageButton) findViewById( R.id.indicator_shuffle );
    if ( button != null ) {
      button.setOnClickListener( this );
    }

    button = (ImageButton) findViewById( R.id.indicator_repeat );
    if ( button != null ) {
      button.setOnClickListener( this );
    }

    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if ( appIconId == -1 ) {
      appIconId = AppNameProvider.getAppNameResId( this );
    }

    // True if the track info dialog was showing or being prepared.
    boolean showingInspector;

    // Keys must match those written in onSaveInstanceState.
    if ( savedInstanceState != null ) {
      showingInspector = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = showingInspector;
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      // Info still loading counts as the dialog being open, which sets the load age below to 0.
      pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
      if(pendingItem != null){
        showingInspector = true;
      }

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString( "StatusText" );
      if ( statusText != null ) {
        setTrackTitle( statusText );
      }
      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
    } else {
      showingInspector = false;
    }

    Intent intent = getIntent();
    boolean monitor = false;
    if (intent != null) {
      // AutoPlayTrack is honoured only on first creation, so rotating does not start the track
      // again.
      autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
      monitor = intent.getBooleanExtra("fromNotification", false);
    }

    // Opened from a notification, the screen only watches the current playback and does not start
    // anything.
    autoPlayPending = savedInstanceState == null && !monitor;

    // When a load is already running, the refresh action is offered only if the list can be
    // expanded, and progress shows if the running job is an expansion.
    if ( Audio252300_PlaylistManager.isLoading( this )) {
      if ( savedInstanceState == null ) {
        playlistExpandable = Playlist.isExpandable( this,
            R.array.Audio252300_track_types,
            R.array.Audio252300_track_files);
        needRefresh = playlistExpandable;
      }

      if ( Audio252300_PlaylistManager.isExpanding( this )) {
        showRefreshProgress();
      }
    } else {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Audio252300_track_types,
          R.array.Audio252300_track_files);
      if ( playlistExpandable ) {
        // The load age is 86400000 ms, that is 24 hours, normally, and 0 when the info dialog was
        // open or loading. The manager decides what each age means.
        boolean force = (!showingTrackInfo && !showingInspector);
        loadPlaylist(force ? 86400000L : 0);
        needRefresh = true;
      } else {
        // A list that needs no expansion is built directly from the four resource arrays, with the
        // stored modes and the class name as its id.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.path = "Audio252300/playlist_732749_417767_252300";
        builder = builder.addTracks(this,
        R.array.Audio252300_track_files,
        R.array.Audio252300_track_titles,
        R.array.Audio252300_track_descriptions,
        R.array.Audio252300_track_types);
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        playlist = builder.build();
        updateList();
      }
    }

    // Volume keys adjust music volume while this screen is in front.
    setVolumeControlStream( AudioManager.STREAM_MUSIC );

        // The content ad goes into contentAdLayout; onDelayedAdLoad loads it again.
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);

    WindowManager wm = (WindowManager) getSystemService( WINDOW_SERVICE );
    Display display = wm.getDefaultDisplay();
    if ( display != null ) {
      rotation = display.getRotation();
    }

    // -1 asks applyThemeColors to take the colours from the toolbar theme.
    applyThemeColors( -1 );
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * Cancels an info load in progress and stops the blink so neither outlives the activity.
   */
  @Override
  protected void onDestroy() {
    if (pendingTask != null) {
      pendingTask.cancel(true);
      pendingTask = null;
    }
    pendingItem = null;
    if (blinkTimer != null) {
      blinkTimer.stop();
    }
    audioService = null;
    super.onDestroy();
  }

  /**
   * The scroll and player state are saved whenever the screen leaves the foreground.
   */
  @Override
  protected void onPause() {
    super.onPause();
    savePreferences();
    retaining = false;
  }

  /**
   * Inflates the list menu, keeping share as a pinned action only when showShareAction is set.
   * Refresh is kept only when needRefresh is set, and a progress request that came in earlier is
   * applied now that the item exists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    boolean share = showShareAction;

    if (share) {
      MenuItem actionItem = menu.findItem(R.id.share);
      if ( actionItem != null ) {
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      }
      if (actionItem != null) {
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        actionItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    } else {
      menu.removeItem(R.id.share);
    }

    if ( needRefresh ) {
      refreshItem = menu.findItem( R.id.refresh );
      if ( startProgressWhenReady ) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem( R.id.refresh );
    }

    return super.onCreateOptionsMenu( inflater, menu, false );
  }

  /**
   * If the menu is not built yet, the request is remembered in startProgressWhenReady and
   * onCreateOptionsMenu starts it later; otherwise the refresh item expands to show progress.
   */
  private void showRefreshProgress() {
    boolean startProgressWhenReady = true;

    if ( refreshItem != null ) {
      startProgressWhenReady = false;

      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }

    this.startProgressWhenReady = startProgressWhenReady;
  }

  /**
   * Clears any remembered progress request as well, so a later menu build does not start the
   * spinner again.
   */
  private void hideRefreshProgress() {
    if ( refreshItem != null ) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
    }

    this.startProgressWhenReady = false;
  }

  /**
   * Stops the blink and forces the time to be visible, so stopping mid-blink cannot leave it
   * hidden. It does nothing before the time view has been looked up.
   */
  private void resetBlink() {
    if (blinkTimer != null && timeCurrentView != null) {
      blinkTimer.stop();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Handles toolbar items. Shuffle choices change the mode but leave handled false, so the item
   * still goes to the superclass, whose result becomes the return value. Repeat choices count only
   * when a playlist exists.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    int id = item.getItemId();

    Playlist.ShuffleMode shuffleMode;
    Playlist.RepeatMode repeatMode;

    switch( id ) {
    case R.id.shuffle_mode_off:
      shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      setShuffleMode( shuffleMode, null );
      break;
    case R.id.shuffle_mode_on:
      shuffleMode = Playlist.ShuffleMode.SHUFFLE;
      setShuffleMode( shuffleMode, null );
      break;
    case R.id.goto_current_track:
      Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
      handled = true;
      break;
    // Saves the scroll position first, then asks the manager to rebuild the list.
    case R.id.refresh:
    {
      savePreferences();
      expandPlaylist();

      getEventAction();
      getActivityTitleForAnalytics();
      handled = true;
    }
      break;
    case R.id.repeat_mode_off:
      if ( playlist != null ) {
        repeatMode = Playlist.RepeatMode.OFF;
        setRepeatMode( repeatMode, null );
        handled = true;
      }
      break;
    case R.id.repeat_mode_all:
      if ( playlist != null ) {
        repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        setRepeatMode( repeatMode, null );
        handled = true;
      }
      break;
    case R.id.repeat_mode_single:
      if ( playlist != null ) {
        repeatMode = Playlist.RepeatMode.ONE_TRACK;
        setRepeatMode( repeatMode, null );
        handled = true;
      }
      break;
    // Prefers the service's now-playing text, appending the uri for a remote item. Without a
    // service track it formats the list's current item, and with nothing at all the app name fills
    // in.
    case R.id.share:
      Intent send = null;

      String text = "";

      if (audioService != null && audioService.hasTrack()) {
        String nowPlayingText = audioService.getNowPlayingText();
        if (nowPlayingText != null && nowPlayingText.length() > 0 &&
            !nowPlayingText.equals( getString( R.string.no_track ))) {
          text = getString( R.string.listening_to, nowPlayingText );
        }

        AudioItem currentAudioItem = audioService.getCurrentItem();
        if (currentAudioItem != null && currentAudioItem.isRemote()) {
          if (text.length() > 0) {
            text += " ";
          }
          text += currentAudioItem.uri;
        }
      } else if (playlist != null) {
        int position = playlist.getCurrentIndex();
        if ( position != -1 ) {
          text = formatNowPlaying(playlist.getCurrentItem());
        }
      }

      if ( text.length() == 0 ) {
        String appName = AppNameProvider.getAppName( this, appIconId );
        text = getString( R.string.listening_to, appName );
      }

      send = new Intent( Intent.ACTION_SEND );
      send.setType( "text/plain" );
      send.putExtra(Intent.EXTRA_TEXT, text);

      if ( send != null ) {
        startActivity( send );
      }

      handled = true;
      break;
    case R.id.stop:
      if ( audioService != null ) {
        startService(new Intent( audioService.getStopAction(), null, this, audioService.getClass()));
      }
      handled = true;
      break;
    }

    if ( !handled ) {
      if ( !super.onOptionsItemSelected( item )) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
   * opens.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
      SubMenu smItem = item.getSubMenu();
      if (smItem != null) {
        Playlist.ShuffleMode mode = getShuffleMode();

        int m = mode == Playlist.ShuffleMode.SEQUENTIAL ?
            R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem mi = smItem.findItem(m);
        if (mi != null) {
          mi.setChecked(true);
        }
      }
    }

    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      SubMenu smItem = item.getSubMenu();
      if (smItem != null) {
        Playlist.RepeatMode mode = getRepeatMode();

        int m = R.id.repeat_mode_off;
        switch( mode ) {
        case ONE_TRACK:
          m = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          m = R.id.repeat_mode_all;
          break;
        default:
          break;
        }
        MenuItem mi = smItem.findItem(m);
        if (mi != null) {
          mi.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Codes 1 to 3 are those given to requestPermissions, and pendingRequestType carries the row
   * position. A refusal or an empty result does nothing, and the stored request is cleared in
   * every case.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
    case 1:
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setAsRingtone(pendingRequestType, RingtoneManager.TYPE_RINGTONE);
      }
      break;
    case 2:
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setAsRingtone(pendingRequestType, RingtoneManager.TYPE_NOTIFICATION);
      }
      break;
    case 3:
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setAsRingtone(pendingRequestType, RingtoneManager.TYPE_ALARM);
      }
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }

    pendingRequestCode = -1;
    pendingRequestType = -1;
  }

  /**
   * When coming back, an expandable list is refreshed from the manager's last status: EXPANDED
   * rebuilds it, and SAVED reloads the file with a 24 hour age.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdManager.refresh();
      PlaylistStatus status = Audio252300_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
        return;
      }
      if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Marks that the activity is being recreated for a configuration change.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retaining = true;
    
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Saves dialog, title and refresh state. Each key must match what onCreate reads back.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    if(pendingItem != null){
      savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
    }

    savedInstanceState.putString("LastBad7Html", lastBadHtml);
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read from the live dialog so onPrepareDialog can restore it after
    // recreation.
    if(showingTrackInfo && trackInfoView != null){
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if(scrollView != null){
        trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString( "StatusText", statusText );
  }

  /**
   * Binds the player and registers the three local receivers. Each step is skipped if already
   * done, and each is undone in onStop.
   */
  @Override
  protected void onStart() {
    super.onStart();

    playerType = PodcastPreferences.getPlayerType(this);

    // serviceBinding prevents a second bind while one is already in flight. onStop resets both
    // flags, also while a bind is still pending.
    if (!serviceBound && !serviceBinding) {
      serviceBinding = true;

      // The START intent binds with BIND_AUTO_CREATE; the result arrives in playerConnection.
      Intent startPlaying = new Intent( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START",
          null, this, AudioService.class);
      startPlaying.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
      bindService(startPlaying, playerConnection, Context.BIND_AUTO_CREATE);
    }

    if ( audioServiceReceiver == null ) {
      IntentFilter filter =
          new IntentFilter( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED" );
      filter.addAction( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED" );
      filter.addAction( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED" );
      filter.addAction( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED" );
      filter.addAction( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR" );
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        broadcastManager.registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (setRingtoneReceiver == null) {
      IntentFilter filter =
          new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        broadcastManager.registerReceiver(setRingtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter filter =
          new IntentFilter( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.PLAYLIST_LOADED" );
      filter.addAction( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
      filter.addAction( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.PLAYLIST_SAVED" );
      filter.addAction( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
      filter.addAction( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.ERROR" );
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        broadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Resets or refreshes the controls now; if binding is still pending they show the idle state
    // until the callback runs.
    updateControls();
  }

  /**
   * Saves an expandable list, cancels the cache sync, unbinds, unregisters every receiver and
   * drops cached views, so the next onStart starts from a clean state.
   */
  @Override
  protected void onStop() {
    super.onStop();

    // Saving is skipped while the manager is already saving.
    if (playlistExpandable && !Audio252300_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }

    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    if (serviceBound || serviceBinding) {
      // Unbinding is needed even for a bind that has not connected yet, because bindService has
      // already registered the connection.
      unbindService(playerConnection);
      serviceBound = false;
      serviceBinding = false;
    }

    if (audioServiceReceiver != null) {
      broadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (setRingtoneReceiver != null) {
      broadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    if (playlistManagerReceiver != null) {
      broadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Cached views are dropped so they are looked up again after a restart.
    trackTitleView = null;
    seekBar = null;

    hideRefreshProgress();
  }

  /**
   * Before API 23 the permission is granted at install, so the result is true.
   */
  private boolean canWriteSettings() {
    boolean canWriteSettings = true;
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
      canWriteSettings = Settings.System.canWrite( this );
    }
    return canWriteSettings;
  }

  /**
   * With no telephony service at all it assumes a phone is present.
   */
  private boolean isPhoneAvailable() {
    TelephonyManager telephony =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return telephony == null || telephony.getPhoneType() !=
        TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Syncs the seek bar, times, title and buttons with the service. When the service is missing or
   * holds another list everything resets to idle with no_track. Otherwise it shows the position
   * and duration, starts the once-a-second updater while playing, and installs a seek listener.
   */
  private void updateControls() {
    String text = "";

    // The seek bar is looked up again on each call, since onStop clears it.
    seekBar = (SeekBar) findViewById(R.id.seekbar);

    if (seekBar != null) {
      if (audioService == null || !isCurrentPlaylistPlaying()) {
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setTimeCurrent("0:00");
        setTimeTotal("0:00");
        setTrackTitle( getString( R.string.no_track ));
        resetBlink();

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        seekBar.setEnabled(true);

        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());

          // The title is refreshed only when nothing meaningful is shown, so a broadcast title or
          // error message is not overwritten.
          if ( trackTitleView == null ||
              statusText == null ||
              statusText.equals( getString( R.string.no_track )) ) {
            setTrackTitle(audioService.getNowPlayingText());
          }

          int position = audioService.getPosition();
          if (position != -1) {
            seekBar.setProgress(position);
            text = TimeFormatter.format(position);
          } else {
            seekBar.setProgress(0);
            text = "0:00";
          }
          setTimeCurrent(text);

          // A duration of -1 shows as "0:00".
          int duration = audioService.getDuration();
          if (duration != -1) {
            text = TimeFormatter.format(duration);
          } else {
            text = "0:00";
          }
          setTimeTotal(text);

          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }

        // A user drag seeks only when the service holds this playlist, while the label follows the
        // thumb in either case.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && audioService != null) {
              if (isCurrentPlaylistPlaying()) {
                audioService.seekTo(progress);
              }

              setTimeCurrent(TimeFormatter.format(progress));
            }
          }

          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          public void onStopTrackingTouch(SeekBar seekBar) {
          }
        });

        // The button state follows whether the service is playing right now.
        updatePlayPauseButtons(audioService.isPlaying());
      }
    }
  }

  private void setTimeTotal(String text) {
    if (timeTotalView == null) {
      timeTotalView = (TextView) findViewById(R.id.time_total);
    }

    if (timeTotalView != null) {
      timeTotalView.setText(text);
    }
  }

  /**
   * Hands the current list to the manager through its static holder, then starts the SAVE action.
   * The holder must be set before the intent is sent.
   */
  private void savePlaylist() {
    Intent save =
        new Intent( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.action.SAVE",
            null, this, Audio252300_PlaylistManager.class);

    save.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252300_playlist.json");

    Audio252300_PlaylistManager.setCurrentPlaylist(playlist);

    startService(save);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  @Override
  protected boolean isParentReachable() {
    return reachabilityChecker.isReachable( this, "material" );
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audio252300_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * Fills a dialog just before it shows. For the info dialog it copies the stored fields into the
   * view. For the progress dialog it starts the metadata task that suits the item.
   */
  @Override
  protected void onPrepareDialog(int type, Dialog dialog) {
    super.onPrepareDialog(type, dialog);

    switch(type) {
    case DIALOG_TRACK_INFO:
      {
        // Artist, album, year, stream info and description each appear with their heading and rule
        // only when non-empty, and are otherwise hidden.
        if (this.showingTrackInfo && trackInfoView != null) {
          TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (titleView != null) {
            String trackTitle = null;
            if (trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
              trackTitle = trackInfoTitle;
            } else {
              trackTitle = getString(R.string.track_has_no_title);
            }
            titleView.setText(trackTitle);
          }

          View heading = trackInfoView.findViewById(R.id.artist_heading);
          View line = trackInfoView.findViewById(R.id.artist_line);
          TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoArtist);
              textView.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }

          heading = trackInfoView.findViewById(R.id.album_heading);
          line = trackInfoView.findViewById(R.id.album_line);
          textView = (TextView) trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoAlbum);
              textView.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }

          heading = trackInfoView.findViewById(R.id.year_heading);
          line = trackInfoView.findViewById(R.id.year_line);
          textView = (TextView) trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoYear);
              textView.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }

          heading = trackInfoView.findViewById(R.id.shoutcast_heading);
          line = trackInfoView.findViewById(R.id.shoutcast_line);
          textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoShoutcast);
              textView.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }

          heading = trackInfoView.findViewById(R.id.description_heading);
          line = trackInfoView.findViewById(R.id.description_line);
          textView = (TextView) trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoDescription);
              textView.setVisibility(View.VISIBLE);

              // The scroll is posted so it runs after layout; the saved offset is restored only
              // when there is a description.
              final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                scrollView.post(new Runnable() {
                  public void run() {
                    scrollView.scrollTo(0, trackInfoScrollY );
                  }
                });
              }
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
        }

        break;
      }

    // Live streams fetch stream info unless the last failure was for the same uri, in which case
    // they show the info without metadata. Asset files are read through a file descriptor, and
    // other files through their uri. The callbacks later close this dialog and open the info
    // dialog.
    case DIALOG_GETTING_TRACK_INFO:
      {
        final AudioItem item = pendingItem;

        if (item != null) {
          boolean isLive = item.type.isLiveStream();

          if (isLive) {
            if (isNewHtml(item.uri)) {
              pendingItem = item;

              StreamInfoCallback callback = new StreamInfoCallback(this, item);

              StreamInfoTask streamTask = new StreamInfoTask(callback);

              pendingTask = streamTask;

              streamTask.execute(new String[] { item.uri });
            } else {
              showTrackInfo(item, TrackMetadata.empty());
            }
          } else {
            pendingItem = item;

            FileInfoCallback callback = new FileInfoCallback(this, item);

            if (item.isAsset()) {
              AssetMetadataTask fileTask = new AssetMetadataTask(callback);

              pendingTask = fileTask;

              try {
                String relativeFileName = item.uri;
                String audioFolder = playlist != null ? playlist.folder : null;
                String assetFileName = relativeFileName;
                // Example: folder "music" and uri "a.mp3" open "music/a.mp3", while a null or
                // empty folder opens "a.mp3".
                if (audioFolder != null && !"".equals(audioFolder)) {
                  assetFileName = audioFolder + "/" + relativeFileName;
                }

                AssetFileDescriptor afd =
                    getAssets().openFd(assetFileName);

                fileTask.execute(new AssetFileDescriptor[] { afd });
              } catch (IOException e) {
                e.printStackTrace();

                pendingTask = null;
                pendingItem = null;

                if (handler != null) {
                  handler.post(new TrackErrorRunnable(this, item));
                }
              }
            } else {
              FileMetadataTask fileTask = new FileMetadataTask(callback);

              pendingTask = fileTask;

              fileTask.execute(new String[] { item.uri });
            }
          }
        } else {
          if (handler != null) {
            // Without a pending item there is nothing to load, so the progress dialog is dismissed
            // and a toast says the info could not be got.
            handler.post(new Audio252300InfoErrorRunnable(this));
          }
        }

        break;
      }
    }
  }

  /**
   * Creates the two dialogs on first show. The info dialog keeps its content view in trackInfoView
   * for onPrepareDialog, and both OK and cancel clear showingTrackInfo.
   */
  @Override
  protected Dialog onCreateDialog(int type) {
    Dialog dialog;

    switch(type) {

    case DIALOG_TRACK_INFO:
      {
        LayoutInflater inflater = LayoutInflater.from(this);
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener () {
              public void onClick(DialogInterface dialog, int which){
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener( new DialogInterface.OnCancelListener() {
              public void onCancel(DialogInterface dialog) {
                showingTrackInfo = false;
              }
            })
            .create();
      }
      break;

    case DIALOG_GETTING_TRACK_INFO:
      ProgressDialog progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      // Cancelling stops the running task and removes the dialog, so its next use is created and
      // prepared afresh.
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
          if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
            pendingItem = null;
            removeDialog(DIALOG_GETTING_TRACK_INFO);
          }
        }
      });

      dialog = progressDialog;

      break;

    default:
      dialog = super.onCreateDialog(type);
    }

    return dialog;
  }

  /**
   * Sets the active colour from the given colour, or from the toolbar theme's text colour when the
   * argument is -1. Inactive is the theme's dimmed form of the active colour. Play, pause, prev,
   * next and the texts take the active colour, and the shuffle and repeat icons start inactive.
   */
  private void applyThemeColors(int toolbarColor) {
    if (toolbarColor == -1) {
      int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
      if (themeId != 0) {
        activeColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeId));
      }
    } else {
      activeColor = toolbarColor;
    }

    // Inactive icons fall back to the active colour. When the toolbar theme resolves, they are
    // dimmed by that theme instead.
    inactiveColor = activeColor;

    // The dimmed colour applies only when the toolbar theme resolves to a resource.
    int resId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
    if (resId != 0) {
      Context color = ThemeUtils.obtainTheme(this, resId);
      inactiveColor = ThemeUtils.getDimmedColor(color, activeColor);
    }

    ImageView iconView = (ImageView) findViewById(R.id.play);
    if (iconView != null) {
      iconView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }

    iconView = (ImageView) findViewById(R.id.pause);
    if (iconView != null) {
      iconView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }

    TextView textView = (TextView) findViewById(R.id.track_title);
    if (textView != null) {
      textView.setTextColor(activeColor);
    }

    textView = (TextView) findViewById(R.id.time_current);
    if (textView != null) {
      textView.setTextColor(activeColor);
    }

    iconView = (ImageView) findViewById(R.id.prev);
    if (iconView != null) {
      iconView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }

    iconView = (ImageView) findViewById(R.id.next);
    if (iconView != null) {
      iconView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }

    iconView = (ImageView) findViewById(R.id.indicator_shuffle);
    if (iconView != null) {
      iconView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }

    iconView = (ImageView) findViewById(R.id.indicator_repeat);
    if (iconView != null) {
      iconView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }

    textView = (TextView) findViewById(R.id.time_total);
    if (textView != null) {
      textView.setTextColor(activeColor);
    }
  }

  /**
   * A usable toolbar colour becomes the controls background. The second colour always goes to
   * applyThemeColors, where -1 selects the theme's text colour.
   */
  @Override
  protected void onToolbarSwatchReady(int toolbarColor, int dontCareColor) {
    if (toolbarColor != -1) {
      this.toolbarColor = toolbarColor;

      LinearLayout musicControlsLayout =
          (LinearLayout) findViewById(R.id.music_controls);
      if (musicControlsLayout != null) {
        musicControlsLayout.setBackgroundColor(this.toolbarColor);
      }
    }

    applyThemeColors(dontCareColor);
  }

  /**
   * Reacts to playlist manager results. A load or expansion replaces the screen's list, reapplies
   * the stored modes and passes it to the player. A failed load falls back to expansion, and an
   * expansion error ends the refresh progress.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before playlist is replaced, so it compares the service's list with the old
        // list. A service without a list counts as ours.
        boolean audioServicePlaylistIsOurs = audioService != null &&
            ( audioService.getPlaylist() == null ||
                audioService.getPlaylist().isSamePlaylist( playlist ));

        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();

        Playlist loadedPlaylist = Audio252300_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          expandInto(playlist);

          updateList();

          updateShuffleIcon(getShuffleMode());
          updateRepeatIcon(getRepeatMode());

          savePlaylist();

          // The service gets the new list only when it was already playing this screen's list or
          // none.
          if (audioServicePlaylistIsOurs) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }

          updateControls();

          // Reapplies the paused blink that the bind callback would have started.
          if (audioService != null && isCurrentPlaylistPlaying()) {
            if (audioService.getState() == AudioService.PlaybackState.Paused) {
              if (blinkTimer != null) {
                blinkTimer.start();
              }
            }
          }
        }

      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // No saved list could be loaded, so the list is rebuilt from resources.
        expandPlaylist();

      } else if ( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        boolean audioServicePlaylistIsOurs = audioService != null &&
            ( audioService.getPlaylist() == null ||
                audioService.getPlaylist().isSamePlaylist( playlist ));

        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();

        Playlist loadedPlaylist = Audio252300_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          expandInto(playlist);

          updateList();
          updateShuffleIcon(getShuffleMode());
          updateRepeatIcon(getRepeatMode());

          if (audioServicePlaylistIsOurs) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }
        }

        // Progress ends even when the manager had no playlist to hand over.
        hideRefreshProgress();
      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252300.PlaylistManager.broadcast.ERROR".equals(action)) {
        String s = intent.getStringExtra(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS" );
        if ( s != null ) {
          // Only an expansion error needs handling here, by ending the refresh progress.
          PlaylistStatus status = PlaylistStatus.valueOf(s);

          switch (status) {
            case ERROR_LOADING:
            case ERROR_SAVING:
              break;

            case ERROR_EXPANDING:
              hideRefreshProgress();
              break;

            default:
              break;
          }
        }
      }
    }

    /**
     * Hands a freshly built list to the service while keeping playback in place. When the
     * service's list is a different instance of the same playlist, its current track is found in
     * the new list by index, item or uri. The player state is copied, and an unrelated list
     * returns without changing the service.
     */
    private void expandInto(Playlist expandedPlaylist) {
      if (audioService != null && expandedPlaylist != null) {
        Playlist serviceList = audioService.getPlaylist();
        if (serviceList != null) {
          Playlist.prepare();

          if (!serviceList.isEqualTo( (Object) playlist )) {
            if (!serviceList.isSamePlaylist(expandedPlaylist)) {
              // The lists are different; don't copy the state.
              return;
            }

            // Keep the service's position if it still points at the current item,
            // otherwise look the current item up in the expanded playlist.
            int newPos = serviceList.getCurrentIndex();
            if (newPos == -1 || !AudioItem.areSame(serviceList.getItem(newPos), audioService.getCurrentItem())) {
              AudioItem currentAudioItem = audioService.getCurrentItem();
              if (currentAudioItem != null) {
                newPos = expandedPlaylist.indexOf(currentAudioItem);
                if (newPos == -1) {
                  newPos = expandedPlaylist.indexOfUri(currentAudioItem.uri);
                }
              } else {
                newPos = -1;
              }
            }

            if (expandedPlaylist.isValidIndex(newPos)) {
              expandedPlaylist.setCurrentIndex(newPos);
            }
          }

          // The new list records the service's playback state.
          expandedPlaylist.playerState = audioService.getState();
        }

        // Runs also when the service had no list, so it receives the new one.
        audioService.setPlaylist(expandedPlaylist);
        audioService.startIndex = 0;
      }
    }
  }

  /**
   * Receives the outcome of a stream info task for one item and forwards it to the activity.
   */
  private class StreamInfoCallback implements StreamInfoTask.TrackCallback {
    Audio252300 activity;
    AudioItem item;

    public StreamInfoCallback( Audio252300 activity, AudioItem item ) {
      this.activity = activity;
      this.item = item;
    }

    /**
     * A null result is shown as if the stream had no metadata.
     */
    public void onMetadata( TrackMetadata value ) {
      // Anything other than a TrackMetadata, null included, is shown as if the stream had no
      // metadata.
      activity.showTrackInfo( item,
          value instanceof TrackMetadata ? (TrackMetadata) value : TrackMetadata.empty());
    }

    /**
     * Code -2 is a cancelled load. Only codes -3 and -1 are failures; the task then shows the info
     * without stream metadata.
     */
    public void onError( String url, int code ) {
      // Code -2 cancels quietly and removes the progress dialog, while -3 and -1 record the uri so
      // the next request skips the stream fetch.
      switch ( code ) {
        case -2:
          activity.pendingTask = null;
          activity.pendingItem = null;
          activity.removeDialog(DIALOG_GETTING_TRACK_INFO);
          break;
        case -3:
        case -1:
          activity.lastBadHtml = item.uri;
          break;
      }
    }
  }

  /**
   * Receives tag data for a file or asset and shows it in the info dialog on the main thread.
   */
  private class FileInfoCallback implements TrackInfoCallback {
    Audio252300 activity;
    AudioItem item;

    public FileInfoCallback( Audio252300 activity, AudioItem item ) {
      this.activity = activity;
      this.item = item;
    }

    public void onTrackInfo( final TrackInfo value ) {

      // Pending state is cleared before posting, so onDestroy and the dialog's cancel handler no
      // longer see a finished task.
      activity.pendingItem = null;
      activity.pendingTask = null;

      Handler handler = activity.handler;
      if ( handler != null ) {
        handler.post(new Runnable() {
          public void run() {
            activity.removeDialog( DIALOG_GETTING_TRACK_INFO );
            activity.resetBlink();

            String title = item.title;
            String album = null;
            String artist = null;
            String year = null;

            // Title, album, artist and year come from the tags; null info means none were read.
            // Only a null title falls back to the playlist title, while an empty one is kept.
            if ( value != null ) {
              title = value.title;
              album = value.album;
              artist = value.artist;
              year = value.year;
            }

            if ( title == null ) {
              title = item.title;
            }

            if ( artist == null || artist.length() == 0 ) {
              artist = "";
            }

            if ( album == null || album.length() == 0 ) {
              album = "";
            }

            if ( year == null || year.length() == 0 ) {
              year = "";
            }

            activity.trackInfoTitle = title;
            activity.trackInfoArtist = artist;
            activity.trackInfoAlbum = album;
            activity.trackInfoYear = year;
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.description;
            activity.trackInfoScrollY = 0;
            activity.showingTrackInfo = true;

            activity.showDialog(DIALOG_TRACK_INFO);
          }
        });
      }
    }
  }

  /**
   * Shows the info dialog without metadata after an asset could not be opened; it is posted so it
   * runs on the main thread.
   */
  private class TrackErrorRunnable implements Runnable {
    Audio252300 activity;
    AudioItem item;

    public TrackErrorRunnable( Audio252300 activity, AudioItem item ) {
      this.activity = activity;
      this.item = item;
    }

    public void run() {
      activity.resetBlink();
      activity.showTrackInfo( item, TrackMetadata.empty());
    }
  }

  // Brings the cache states of the playlist's items in line with the files and the player.
  final class CacheSyncTask extends AsyncTask {
    /**
     * Must be set before execute, since doInBackground reads all state through it.
     */
    Audio252300 activity;

    /**
     * Walks the list in the background and brings each cached entry in line with the files on
     * storage and the player. It stops early if cancelled. It returns whether anything changed, so
     * onPostExecute redraws the rows only then.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
      Playlist currentPlaylist = activity.playlist;
      boolean changed = false;
      if (currentPlaylist != null && activity.audioCacheService != null) {
        boolean storageAvailable = CacheSettings.isCacheEnabled();
        boolean downloadAllowed = CacheSettings.isQueueEnabled();
        if (activity.audioService != null) {
          boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
          AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = activity.playlist.size();
          changed = false;
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem audioItem = activity.playlist.getItem(i);
            if (audioItem != null) {
              String url = audioItem.uri;
              boolean isCurrent = audioItem.isSameAs(currentItem);
              if (activity.audioCacheService.contains(url)) {
                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                // A file marked as downloaded that is now gone, or caching that is turned off,
                // clears the flag. A DOWNLOADED state without the flag is confirmed when the file
                // exists and reset to NONE otherwise.
                if (cacheItem.downloaded) {
                  if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))) {
                    activity.audioCacheService.setCached(url, false);
                    changed = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    activity.audioCacheService.setCached(url, true);
                  } else {
                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState state = cacheItem.state;
                // Queued items start downloading when queueing is allowed. A PLAYING or STREAMING
                // marker on any item but the service's current one becomes STOPPED.
                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                  if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                    activity.audioCacheService.download(audioItem.uri);
                  }
                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                    && (!samePlaylist || !isCurrent)) {
                  activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The current item is marked STREAMING, PLAYING or PAUSED to match the player, and
              // left alone when the player is stopped.
              if (samePlaylist && isCurrent) {
                AudioCacheService service;
                CacheItem.CacheState newState;
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    service = activity.audioCacheService;
                    newState = CacheItem.CacheState.STREAMING;
                  } else {
                    service = activity.audioCacheService;
                    newState = CacheItem.CacheState.PLAYING;
                  }
                } else {
                  if (!activity.audioService.isPaused()) {
                    continue;
                  }
                  service = activity.audioCacheService;
                  newState = CacheItem.CacheState.PAUSED;
                }
                service.setStatus(url, newState);
                changed = true;
              }
            }
          }
        } else {
          // Without a player only the file checks run, and an entry whose file matches its state
          // is skipped.
          int count = activity.playlist.size();
          changed = false;
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem audioItem = activity.playlist.getItem(i);
            if (audioItem != null) {
              String url = audioItem.uri;
              if (activity.audioCacheService.contains(url)) {
                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                if (cacheItem.downloaded) {
                  if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    continue;
                  }
                  activity.audioCacheService.setCached(url, false);
                } else {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    activity.audioCacheService.setCached(url, true);
                  } else {
                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService service = activity.audioCacheService;
      }
      return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {}

    /**
     * Redraws the rows only when the sync changed something and was not cancelled.
     */
    @Override
    protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      if (!isCancelled() && changed && activity.recyclerView != null) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
