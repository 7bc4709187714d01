/*
 * Shows a fixed playlist of audio tracks with play, pause, previous, next, shuffle and repeat
 * controls, and drives AudioService mostly through startService intents that carry an action and a
 * track index. The playlist is either built at once from resource arrays or, when it is
 * expandable, loaded or expanded by Audio252310_PlaylistManager, which reports back through local
 * broadcasts to PlaylistManagerReceiver. onStart binds the player service and registers the
 * receivers; onStop saves the playlist, unbinds and unregisters them, so service updates only
 * reach the screen between those two calls. Shuffle and repeat choices are stored in a named
 * preferences file and copied into both the activity's playlist and the service's. A long-press
 * menu per row can set a track as ringtone, notification or alarm sound after write-settings and
 * storage permission steps, share it, or show its details in a dialog filled by background
 * metadata tasks.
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
 * Implements the row click and row context-menu callbacks of PlaylistAdapter, so the adapter
 * created in refreshPlaylistView reports taps and long-presses back to this activity with the row
 * position.
 */
public class Audio252310 extends AndromoActivity implements View.OnClickListener,
    PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

  @SuppressWarnings("FieldCanBeLocal")
  private static boolean enabled = true;
  /**
   * Static, so one checker is shared by every instance; isParentReachable is the only caller.
   */
  private static AndromoActivity.ActivityReachabilityChecker parentChecker =
      new AndromoActivity.ActivityReachabilityChecker();

  private ImageButton playButton;
  private ImageButton pauseButton;
  private SeekBar seekBar;

  /**
   * -1 means not yet resolved; onCreate fills it with the app name resource id, which the share
   * paths use for their fallback text.
   */
  int sourceId = -1;

  private int toolbarColor;

  /**
   * Holds the requested sound type while a permission flow is in progress: 1 ringtone, 2
   * notification, 3 alarm, -1 when none. The same value is used as the permission request code, so
   * onRequestPermissionsResult can map it back.
   */
  private int pendingRequestCode = -1;
  /**
   * Holds the playlist index of the track waiting to be set as a sound during the permission flow;
   * -1 when no request is pending. It is read after the permission result arrives, not passed
   * through the request itself.
   */
  private int pendingRequestType = -1;

  /**
   * Refreshed from PodcastPreferences on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;

  /**
   * The last text given to setTrackTitle, kept even when the title view is not found. Several
   * paths compare it with the no_track string to decide whether the title may be replaced, and it
   * is saved across recreation.
   */
  private String statusText;
  private TextView trackTitleView;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private Toast toast = null;
  /**
   * Starting colors used until applyToolbarColors runs in onCreate and again when the toolbar
   * swatch arrives; iconColor paints the main controls and text, tintColor is the dimmed variant
   * that marks shuffle and repeat as off.
   */
  private int iconColor = -536870913;
  private int tintColor = -536870913;
  /**
   * serviceBound turns true only in onServiceConnected, while serviceBindRequested turns true as
   * soon as bindService is called. onStop unbinds when either is set, so a bind still in progress
   * is also released, and then clears both.
   */
  private boolean serviceBound = false;
  private AudioServiceReceiver audioServiceReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  /**
   * Guards onStart against issuing a second bindService before the first connection arrives.
   */
  private boolean serviceBindRequested = false;
  private boolean cacheBound;
  private AudioService audioService;
  /**
   * Set only by cacheConnection; while it is null, the cache actions in the context menu fall back
   * to sending intents to AudioCacheService.
   */
  private AudioCacheService audioCacheService;
  private CacheController cacheHelper;

  /**
   * The activity's own playlist. It is replaced by the playlist handed over by the manager after
   * loading or expanding, and by the service's instance when onServiceConnected finds both
   * describe the same playlist.
   */
  private Playlist playlist;
  private LocalBroadcastManager broadcastManager;

  private boolean shareEnabled = true;
  private boolean shareMenuItemEnabled = true;

  /**
   * Refresh menu item whose expanded action view serves as the progress indicator; null before the
   * menu is built or when refresh is not offered, in which case startProgressWhenReady defers the
   * request.
   */
  private MenuItem refreshItem;

  /**
   * Set when progress was requested before refreshItem existed; onCreateOptionsMenu then starts
   * it. Saved across recreation.
   */
  private boolean startProgressWhenReady;
  /**
   * True for expandable playlists; decides whether the options menu keeps the refresh item.
   */
  private boolean needRefreshAction;
  /**
   * Whether the track resource arrays describe a playlist that needs expanding by the manager;
   * controls loading in onCreate, reloading in onRestart and saving in onStop.
   */
  private boolean playlistExpandable;
  /**
   * Flags for the sound-setting context entries; they are checked when the menu is built and again
   * when an item is chosen.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;

  private View trackInfoView;
  /**
   * Track whose details are being fetched for progress dialog 3. It is saved in instance state,
   * and a saved value counts as restoring in onCreate so autoplay is not triggered.
   */
  AudioItem pendingTrackItem;
  /**
   * The running metadata fetch, if any. It is cancelled when the progress dialog is cancelled and
   * in onDestroy, and cleared by showTrackInfo once a result arrives.
   */
  InfoLoadTask metadataTask;
  /**
   * True while the track info dialog 2 should show its contents; onPrepareDialog leaves the dialog
   * unfilled when it is false, and both dialog buttons and cancel clear it.
   */
  boolean showingTrackInfo;
  /**
   * URI compared by isNewBadHtml; a live stream whose URI equals it skips the stream query and
   * shows its info at once. Declared volatile, so a write from one thread is visible to reads on
   * others.
   */
  volatile String lastBadHtml;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Scroll offset of the track info dialog, captured in onSaveInstanceState and reapplied after
   * the dialog is laid out.
   */
  int trackInfoScrollY;
  /**
   * Cancelled and dropped in onStop.
   */
  private CacheSyncTask cacheSyncTask;

  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private boolean autoPlayPending;
  /**
   * Index from the launching intent's AutoPlayTrack extra, -1 when absent or when the activity is
   * recreated. It takes priority over autoPlayPending, and both are cleared once an autoplay
   * decision has been made.
   */
  private int autoPlayTrack = -1;
  /**
   * True between onRetainCustomNonConfigurationInstance and the next onPause.
   */
  private boolean retainingInstance;
  private boolean blinkVisible = false;
  /**
   * Created with the activity, so runnables posted to it, such as the one in showTrackInfo, run on
   * the thread that created the activity.
   */
  private final Handler handler = new Handler();
  /**
   * Rotation of the default display captured once in onCreate.
   */
  private int displayRotation = -1;

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audio252310_activity_title);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  /**
   * Builds the event name for this activity type.
   */
  private static String buildEventName() {
    // Lowercasing "Audio" gives "audio", so the result is "audio_event".
    return "Audio".toLowerCase() + "_" + "event";
  }

  /**
   * Maps a RingtoneManager type to its label for error toasts; any other value throws
   * IllegalArgumentException, so callers must pass one of the three constants.
   */
  private String describeRingtoneType(int type) {
    final int stringResId;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        stringResId = R.string.ringtone;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        stringResId = R.string.notification_sound;
        break;
      case RingtoneManager.TYPE_ALARM:
        stringResId = R.string.alarm_sound;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return getString(stringResId);
  }

  /**
   * Builds the share line: the title, then album, artist and year in parentheses joined by ", "
   * with empty ones left out, then the URI for remote items, all wrapped in the listening_to
   * string. Example: title "Song" with only artist "Band" gives "Song (Band)"; with no album,
   * artist or year it stays "Song".
   */
  private String describeTrack(AudioItem trackItem) {
    String trackTitle = "";
    if (trackItem != null) {
      final String title = trackItem.title;
      if (title != null && title.length() > 0) {
        final String album = trackItem.album;
        final String artist = trackItem.artist;
        final String year = trackItem.year;
        final boolean hasAlbum = album != null && album.length() > 0;
        final boolean hasArtist = artist != null && artist.length() > 0;
        final boolean hasYear = year != null && year.length() > 0;
        trackTitle = title;
        if (hasAlbum || hasArtist || hasYear) {
          trackTitle += " (";
          if (hasAlbum) {
            trackTitle += album;
            if (hasArtist) {
              trackTitle += ", " + artist;
            }
            if (hasYear) {
              trackTitle += ", " + year;
            }
          } else if (hasArtist) {
            trackTitle += artist;
            if (hasYear) {
              trackTitle += ", " + year;
            }
          } else if (hasYear) {
            trackTitle += year;
          }
          trackTitle += ")";
        }
        // Remote items get their URI appended after a space, so the shared text also carries where
        // the stream lives.
        if (trackItem.isRemote()) {
          if (trackTitle.length() > 0) {
            trackTitle += " ";
          }
          trackTitle += trackItem.uri;
        }
      } else {
        // With no title, the URI alone is used, and the remote suffix is not added. A null item,
        // or one with neither title nor URI, gives an empty string.
        final String uri = trackItem.uri;
        if (uri != null && uri.length() > 0) {
          trackTitle = trackItem.uri;
        }
      }
    }
    // An empty result lets both share paths substitute their app-name fallback.
    return (trackTitle.length() > 0) ? getString(R.string.listening_to, trackTitle) : "";
  }

  /**
   * Storage step of setting a track as a sound. It records the pending request, then asks for
   * WRITE_EXTERNAL_STORAGE, showing the rationale dialog first when the platform says one is due,
   * or, when the permission is already held, calls setAsRingtone right away. The type doubles as
   * the permission request code that onRequestPermissionsResult maps back to 1 ringtone, 2
   * notification, 3 alarm.
   */
  private void ensureStoragePermission(int type, int trackIndex) {

    // Stored before the check so the dialog callbacks and onRequestPermissionsResult can still
    // find the request after this method has returned.
    pendingRequestCode = type;
    pendingRequestType = trackIndex;

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showChoiceDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    // Uses the stored field rather than the parameter, since the callback runs
                    // later; it still equals type unless another request replaced it while the
                    // dialog was open.
                    ActivityCompat.requestPermissions(Audio252310.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                  default:
                    // Declining clears the pending request so nothing stale is left for a later
                    // permission result to act on.
                    pendingRequestCode = -1;
                    pendingRequestType = -1;
                    break;
                }
              }
            }, new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingRequestType = -1;
              }
            }
        );
      } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
      }
    } else {
      // Permission already held: the request type is mapped to its RingtoneManager constant; any
      // value other than 1, 2 or 3 does nothing.
      switch (type) {
        case 1:
          setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
          break;
      }
      // Cleared at once because no asynchronous result will follow on this path.
      pendingRequestCode = -1;
      pendingRequestType = -1;
    }

  }

  /**
   * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
   * milliseconds as the maximum age. onCreate passes 0 while track info is shown or pending and
   * 86400000 (24 × 60 × 60 × 1000, one day) otherwise. The answer comes back as a PLAYLIST_LOADED
   * or PLAYLIST_NOT_LOADED broadcast.
   */
  private void loadPlaylistFile(long maxAge) {
    Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.action.LOAD",
        null, this, Audio252310_PlaylistManager.class);
    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
        "Audio252310_playlist.json");
    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAge);
    startService(intent);
  }

  /**
   * Result target for the metadata fetch: it clears the pending fetch, then on the handler's
   * thread closes progress dialog 3, fills the trackInfo fields and opens dialog 2. With stream
   * metadata it shows online status, listener counts and bitrate, and appends the current song
   * title after a blank line; otherwise only the item's title and description appear.
   */
  void showTrackInfo(final AudioItem trackItem, final TrackMetadata metadata) {
    metadataTask = null;
    pendingTrackItem = null;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          removeDialog(3);

          // TrackMetadata.empty() is compared by identity, so that shared value counts as no
          // metadata, just like null.
          if (metadata != null && metadata != TrackMetadata.empty()) {
            // Platform line separator, so each status line and the blank line before the song
            // title follow the system convention.
            String cr = System.getProperty("line.separator");
            String status = getString(metadata.status != 0 ?
                R.string.metadata_status_online : R.string.metadata_status_offline);
            status += cr + getString(R.string.metadata_current_listeners,
                metadata.currentListeners, metadata.uniqueListeners);
            status += cr + getString(R.string.metadata_peak_listeners, metadata.peakListeners);
            status += cr + getString(R.string.metadata_max_listeners, metadata.maxListeners);
            status += cr + getString(R.string.metadata_bitrate, metadata.bitrate);
            trackInfoTitle = trackItem.title;
            if (metadata.getSongTitle().length() > 0) {
              trackInfoTitle += cr + cr + metadata.getSongTitle();
            }
            trackInfoShoutcast = status;
          } else {
            trackInfoTitle = trackItem.title;
            trackInfoShoutcast = "";
          }
          // Artist, album and year are blanked on both branches, so those sections of dialog 2
          // stay hidden for results that pass through here.
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = trackItem.description;
          trackInfoScrollY = 0;

          showingTrackInfo = true;
          showDialog(2);
          isNewBadHtml(trackItem.uri);
        }
      });
    }
  }

  /**
   * SHUFFLE keeps the current drawable and uses the full icon color; SEQUENTIAL and any other mode
   * reset the drawable and use the dimmed tint, which marks shuffle as off. Nothing happens when
   * the indicator view is not in the layout.
   */
  @SuppressWarnings("deprecation")
  void updateShuffleIcon(final Playlist.ShuffleMode shuffleMode) {
    ImageButton shuffleIcon = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffleIcon != null) {
      int colorFilter;
      switch (shuffleMode) {
        case SEQUENTIAL:
          shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          colorFilter = tintColor;
          break;
        case SHUFFLE:
          colorFilter = iconColor;
          break;
        default:
          shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffleIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
          return;
      }
      shuffleIcon.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Applies the mode to the activity's playlist and the service's playlist, updates the icon,
   * stores the mode under PLAYLIST_MODE and shows the message if one is given. Turning shuffle on
   * reorders the lists; turning it off only changes the mode field.
   */
  void applyShuffleMode(final Playlist.ShuffleMode shuffleMode, final String message) {
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffleMode;
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
        // The activity's playlist has just been shuffled; a service list that already has the same
        // order is left alone, so a list shared with the activity is not shuffled a second time.
        if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
          servicePlaylist.shuffle();
        }
      }
    }
    updateShuffleIcon(shuffleMode);
    final SharedPreferences tempPrefs = getAppPreferences();
    if (tempPrefs != null) {
      SharedPreferences.Editor tempEd = tempPrefs.edit();
      if (tempEd != null) {
        tempEd.putString("PLAYLIST_MODE", shuffleMode.name());
        // commit writes synchronously, so the stored mode is on disk before the toast shows.
        tempEd.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * OFF shows the plain repeat icon in the dimmed tint, ONE_TRACK the repeat-one icon in full
   * color, ALL_TRACKS the plain icon in full color. Any other value resets to the plain dimmed
   * icon and returns early.
   */
  @SuppressWarnings("deprecation")
  void updateRepeatIcon(final Playlist.RepeatMode repeatMode) {
    int colorFilter;
    ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatIcon != null) {
      switch (repeatMode) {
        case OFF:
          colorFilter = tintColor;
          repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          break;
        case ONE_TRACK:
          colorFilter = iconColor;
          repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          break;
        case ALL_TRACKS:
          colorFilter = iconColor;
          repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
          break;
        default:
          colorFilter = tintColor;
          repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatIcon.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
          return;
      }
      repeatIcon.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Pushes the mode to the service first, then to the activity's playlist, updates the icon and
   * stores it under REPEAT_MODE; the options menu passes a null message, so no toast is shown
   * there.
   */
  void applyRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
    if (audioService != null) {
      // The service receives the mode through its setter, whereas the activity's playlist field is
      // assigned directly.
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }
    updateRepeatIcon(repeatMode);
    final SharedPreferences tempPrefs = getAppPreferences();
    if (tempPrefs != null) {
      SharedPreferences.Editor tempEd = tempPrefs.edit();
      if (tempEd != null) {
        tempEd.putString("REPEAT_MODE", repeatMode.name());
        tempEd.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Both buttons share btnClick, which tells them apart by its which argument; back or a touch
   * outside goes to cancelListener, so callers must clear their pending state in both places.
   */
  private void showChoiceDialog(String msg, DialogInterface.OnClickListener btnClick,
                                DialogInterface.OnCancelListener cancelListener) {
    new AlertDialog.Builder(this)
        .setMessage(msg)
        .setPositiveButton(android.R.string.ok, btnClick)
        .setNegativeButton(android.R.string.cancel, btnClick)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
  }

  /**
   * Shows pause only when playing is true and the service holds this activity's playlist;
   * otherwise play is shown. Playback of a different playlist therefore leaves the play button
   * visible here.
   */
  private void updatePlayPauseButtons(boolean playing) {

    boolean playingThisPlaylist = playing && isPlayingThisPlaylist();

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (playingThisPlaylist) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (playingThisPlaylist) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }

  }

  /**
   * True when uri is non-null and differs from lastBadHtml. A null uri gives false, and a null
   * lastBadHtml with any uri gives true.
   */
  boolean isNewBadHtml(String uri) {
    return uri == null ? false : !uri.equals(lastBadHtml);
  }

  /**
   * First step on API 23 and later when the app may not write system settings: it records the
   * request, explains, then opens the system write-settings screen for this package with request
   * code 50, and onActivityResult continues from there.
   */
  private void requestWriteSettingsPermission(int type, int trackIndex) {
    pendingRequestCode = type;
    pendingRequestType = trackIndex;
    showChoiceDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
                // Request code 50 is the value onActivityResult looks for.
                startActivityForResult(intent, 50);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                pendingRequestCode = -1;
                pendingRequestType = -1;
                break;
            }
          }
        }, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        pendingRequestCode = -1;
        pendingRequestType = -1;
      }
    }
    );
  }

  // Brings the service's playlist in line with a newly loaded or expanded playlist.
  private void syncServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepare();
        // When the service's list is not equal to the activity's current one, the new list takes
        // over the service's selected track: the service's own current index is used if it still
        // points at the item being played, else the new list is searched by item and then by URI.
        if (!servicePlaylist.isEqualTo(playlist)) {
          // A service on some other playlist keeps it; the method returns without handing over the
          // new list.
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // Starts from the service's selection; -1 or a mismatch with the playing item sends the
          // search into the new list.
          int selectedIndex = servicePlaylist.getCurrentIndex();
          if (selectedIndex == -1 ||
              !AudioItem.areSame(servicePlaylist.getItem(selectedIndex), audioService.getCurrentItem())) {
            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null) {
              selectedIndex = newPlaylist.indexOf(trackItem);
              if (selectedIndex == -1) {
                selectedIndex = newPlaylist.indexOfUri(trackItem.uri);
              }
            } else {
              selectedIndex = -1;
            }
          }
          // An index that was not found stays -1 and is rejected here, leaving the new list's own
          // current index in place.
          if (newPlaylist.isValidIndex(selectedIndex)) {
            newPlaylist.setCurrentIndex(selectedIndex);
          }
        }
        // Copies the service's playback state onto the new list whenever the service has a
        // playlist.
        newPlaylist.playerState = audioService.getState();
      }
      // Also reached when the service has no playlist yet, so it receives the new one in that
      // case.
      audioService.setPlaylist(newPlaylist);
      audioService.startIndex = 0;
    }
  }

  /**
   * Reuses one Toast, updating its text, instead of creating a new one for every message; null or
   * empty messages are ignored.
   */
  private void showToast(final String message) {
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

  /**
   * A background of -1 means no swatch color, so the control bar keeps its color; the foreground
   * is always passed on, and -1 there makes applyToolbarColors fall back to the toolbar theme.
   */
  @Override
  protected void onToolbarSwatchReady(int background, int foreground) {
    if (background != -1) {
      toolbarColor = background;
      LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
      if (musicControls != null) {
        musicControls.setBackgroundColor(toolbarColor);
      }
    }
    applyToolbarColors(foreground);
  }

  /**
   * Before API 23 there is no runtime check for writing system settings, so it returns true; from
   * 23 on, Settings.System.canWrite decides.
   */
  private boolean canWriteSettings() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }
    return Settings.System.canWrite(this);
  }

  /**
   * Computes iconColor from the argument, or from the toolbar theme's text color when the argument
   * is -1, and tintColor as a dimmed version of it, then paints the controls. With -1 and no
   * toolbar theme, the previous iconColor is kept. Shuffle and repeat receive the tint, the off
   * look, until updateShuffleIcon and updateRepeatIcon run.
   */
  private void applyToolbarColors(int iconColor) {

    if (iconColor == -1) {
      int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0) {
        iconColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarTheme));
        this.iconColor = iconColor;
      }
    }
    else {
      this.iconColor = iconColor;
    }
    // The tint starts equal to the icon color and stays so when no toolbar theme exists to dim it
    // with.
    this.tintColor = this.iconColor;

    // The theme is resolved again because the first lookup only happens when the argument was -1.
    int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      this.tintColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, toolbarTheme),
          this.iconColor);
    }

    ImageView pauseIcon;
    ImageView playIcon = (ImageView)findViewById(R.id.play);
    if (playIcon != null) {
      playIcon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
    }
    pauseIcon = (ImageView)findViewById(R.id.pause);
    if (pauseIcon != null) {
      pauseIcon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
    }

    TextView titleView = (TextView)findViewById(R.id.track_title);
    if (titleView != null) {
      titleView.setTextColor(this.iconColor);
    }

    TextView position = (TextView)findViewById(R.id.time_current);
    if (position != null) {
      position.setTextColor(this.iconColor);
    }

    ImageView prevIcon = (ImageView)findViewById(R.id.prev);
    if (prevIcon != null) {
      prevIcon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView nextIcon = (ImageView)findViewById(R.id.next);
    if (nextIcon != null) {
      nextIcon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
    }

    // Shuffle and repeat take the dimmed tint; all the other controls and texts take the full icon
    // color.
    ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleIcon != null) {
      shuffleIcon.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatIcon != null) {
      repeatIcon.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
    }

    TextView duration = (TextView)findViewById(R.id.time_total);
    if (duration != null) {
      duration.setTextColor(this.iconColor);
    }
  }

  /**
   * Final step of setting a sound, reached once permissions are in place. It requires mounted
   * external storage, a playlist, a valid index, a non-live item and, for the ringtone type,
   * telephony, showing a long toast for each failure. Otherwise it hands the item, the playlist
   * folder and the type to SetRingtoneService, whose outcome comes back as a broadcast to
   * SetRingtoneReceiver.
   */
  private void setAsRingtone(int trackIndex, int type) {

    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        final AudioItem trackItem = playlist.isValidIndex(trackIndex) ?
            playlist.getItem(trackIndex) : null;
        if (trackItem != null) {
          // Live streams are refused before anything is started, with the label of the requested
          // type in the message.
          if (trackItem.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                describeRingtoneType(type)), Toast.LENGTH_LONG).show();
            return;
          }
          // Only the ringtone type needs a phone radio; notification and alarm sounds are allowed
          // without one.
          if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG).show();
            return;
          }
          // Start the service and allow it to continue until the ringtone is set.
          Intent intent = new Intent(this, SetRingtoneService.class);
          // The item itself is put in the intent, so the service works from this copy rather than
          // from the index.
          intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM",
              trackItem);
          intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER",
              playlist.folder);
          intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE",
              type);
          startService(intent);
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
          describeRingtoneType(type)), Toast.LENGTH_LONG).show();
    }

  }

  /**
   * The view is looked up on first use and cached; onStop does not clear this cache.
   */
  private void setCurrentTimeText(String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  private void setTotalTimeText(String text) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  /**
   * statusText is recorded even when the view cannot be found, so later comparisons still see the
   * intended title.
   */
  private void setTrackTitle(String trackTitle) {
    statusText = trackTitle;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(trackTitle);
    }
  }

  /**
   * Selects the index in the activity's playlist, gives the service this playlist and sends a play
   * intent with TRACK_INDEX. If the connection is not marked bound, it binds with the same intent
   * and leaves the control refresh to onServiceConnected; otherwise it refreshes at once. Nothing
   * is sent when the adapter has no item at the index or the service reference is null.
   */
  private void playTrackAt(int index) {

    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    final AudioItem trackItem = adapter != null ? (AudioItem)adapter.getItem(index) : null;
    if (trackItem != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.startIndex = 0;
      // Autoplay is turned off so the service only plays the index named in the intent.
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", index);
      startService(intent);
      // Clearing the cached view makes updateControls rewrite the title from the service's
      // now-playing text instead of keeping the old one.
      trackTitleView = null;
      // Reached after onServiceDisconnected cleared the flag, since the service reference must
      // already be set to get here.
      if (!serviceBound) {
        serviceBindRequested = true;
        bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
      } else {
        updateControls();
      }
    }

  }

  /**
   * Requests a fresh expansion from the playlist manager. The expander carries the resource path,
   * current shuffle and repeat modes and the class name as id, but unlike onCreate no tracks; the
   * resource array ids travel in the intent instead, and the manager is asked to save the result
   * to the JSON file. Progress shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
   */
  void expandPlaylist() {

    Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Audio252310_PlaylistManager.class);
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.path = "Audio252310/playlist_732749_417767_252310";
    expander.source = Playlist.PlaylistSource.AUTOMATIC;
    expander.shuffleMode = getShuffleMode();
    expander.repeatMode = getRepeatMode();
    // The class name is the playlist id, so every playlist built by this activity carries the same
    // id.
    expander.id = this.getClass().getName();

    Playlist expandedPlaylist = expander.build();
    // The manager receives the expander's playlist through its static slot before the EXPAND
    // request is sent.
    Audio252310_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID",
        R.array.Audio252310_track_files);
    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Audio252310_track_titles);
    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audio252310_track_descriptions);
    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Audio252310_track_types);
    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
        "Audio252310_playlist.json");
    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        true);
    startService(intent);

    // Shown now or deferred to onCreateOptionsMenu when the refresh item does not exist yet.
    showRefreshProgress();

  }

  /**
   * Creates the adapter on the first call and afterwards only swaps in the playlist, restores the
   * scroll position, then performs any pending autoplay once both a playlist and the service are
   * present. onServiceConnected runs the same autoplay check, so whichever of the playlist's
   * arrival and the service connection happens second starts playback.
   */
  private void refreshPlaylistView() {

    if (recyclerView == null) {
      return;
    }

    // The activity serves as both click and context-menu listener, and rows use the
    // audio_list_row_audio252310 layout.
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this,
        this, this, playlist, R.layout.audio_list_row_audio252310));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      // Position saved by savePlaybackState; 0, the top, when nothing was saved.
      int listIndex = prefs.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }

    if (playlist == null || audioService == null) {
      return;
    }

    // autoPlayTrack takes priority over autoPlayPending; both are cleared even when playback was
    // not started, so autoplay is attempted at most once per launch.
    if (autoPlayTrack >= 0) {
      boolean playingSame = playlist.isSamePlaylist(audioService.getPlaylist());
      // Autoplay only starts when the service is stopped, or paused on a different playlist. A
      // paused session of this same playlist is not restarted.
      if (audioService.isStopped() || (audioService.isPaused() && !playingSame)) {
        playTrackAt(autoPlayTrack);
      }
      autoPlayTrack = -1;
      autoPlayPending = false;
    }
    else if (autoPlayPending) {
      boolean playingSame = playlist.isSamePlaylist(audioService.getPlaylist());
      if (audioService.isStopped() || (audioService.isPaused() && !playingSame)) {
        // A plain launch with no requested track starts from the first row.
        playTrackAt(0);
      }
      autoPlayPending = false;
    }

  }

  /**
   * Named file holding REPEAT_MODE and PLAYLIST_MODE, separate from the activity-private
   * preferences used for the list position.
   */
  private SharedPreferences getAppPreferences() {
    return getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", Context.MODE_PRIVATE);
  }

  /**
   * Reads the stored name with OFF as default and converts it with valueOf, so a stored name that
   * is not a RepeatMode constant throws IllegalArgumentException.
   */
  private Playlist.RepeatMode getRepeatMode() {
    final SharedPreferences tempPrefs = getAppPreferences();
    Playlist.RepeatMode repeatMode = tempPrefs != null ?
        Playlist.RepeatMode.valueOf(tempPrefs.getString("REPEAT_MODE",
            Playlist.RepeatMode.OFF.name())) : null;

    // The playlist, service and OFF fallbacks apply only when the preferences object is null.
    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.repeatMode;
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = Playlist.RepeatMode.OFF;
      }
    }

    return repeatMode;
  }

  private Playlist.ShuffleMode getShuffleMode() {
    final SharedPreferences tempPrefs = getAppPreferences();
    Playlist.ShuffleMode shuffleMode = tempPrefs != null ?
        Playlist.ShuffleMode.valueOf(tempPrefs.getString("PLAYLIST_MODE",
            Playlist.ShuffleMode.SEQUENTIAL.name())) : null;

    if (shuffleMode == null) {
      if (playlist != null) {
        shuffleMode = playlist.shuffleMode;
      } else if (audioService != null) {
        shuffleMode = audioService.getShuffleMode();
      } else {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }

    return shuffleMode;
  }

  /**
   * Stores the first fully visible row as listIndex, and the playlist's state and current index,
   * in the activity-private preferences. Nothing is saved when layoutManager is null; it runs in
   * onPause and before a refresh.
   */
  private void savePlaybackState() {

    if (layoutManager != null) {
      int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
      // -1 means no row is fully visible, for example an empty list, and is stored as 0.
      if (firstCompletelyVisibleItem == -1) {
        firstCompletelyVisibleItem = 0;
      }

      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {

          editor.putInt("listIndex", firstCompletelyVisibleItem);

          // Without a playlist only the scroll position is written.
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
   * True when the service is known and its playlist is the same logical playlist as this one; it
   * says nothing about whether audio is playing.
   */
  private boolean isPlayingThisPlaylist() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports false.
   */
  private boolean hasTelephony() {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Progress needs the menu item; without it the flag asks onCreateOptionsMenu to start it later.
   */
  private void showRefreshProgress() {
    if (refreshItem != null) {
      MenuItemCompat.expandActionView(refreshItem);
      startProgressWhenReady = false;
    } else {
      startProgressWhenReady = true;
    }
  }

  /**
   * The deferred flag is cleared as well, so a menu built later does not start progress.
   */
  private void hideRefreshProgress() {
    if (refreshItem != null) {
      MenuItemCompat.collapseActionView(refreshItem);
    }
    startProgressWhenReady = false;
  }

  /**
   * Refreshes the seek bar, times, title and buttons from the service. When the service holds this
   * playlist and has a track, the bar range is the duration, the title is rewritten if missing or
   * still no_track, and progressUpdater starts ticking while playing. Otherwise everything resets
   * to 0:00 and no_track, blinking stops and the list rows are redrawn.
   */
  void updateControls() {
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
      // Another playlist playing in the service counts the same as no service for these controls.
      if (audioService != null && isPlayingThisPlaylist()) {
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null || statusText == null ||
              statusText.equals(getString(R.string.no_track))) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int position = audioService.getPosition();
          String text;
          // A position of -1 means unknown and is shown as 0 and 0:00; the duration is treated the
          // same way below.
          if (position != -1) {
            seekBar.setProgress(position);
            text = TimeFormatter.format(position);
          } else {
            seekBar.setProgress(0);
            text = "0:00";
          }
          setCurrentTimeText(text);
          text = "0:00";
          int duration = audioService.getDuration();
          if (duration != -1) {
            text = TimeFormatter.format(duration);
          }
          setTotalTimeText(text);
          if (audioService.isPlaying()) {
            // progressUpdater reposts itself every 1000 ms while playback continues.
            seekBar.postDelayed(progressUpdater, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; setProgress calls from the updater also reach this listener,
            // with fromUser false, and are ignored.
            if (fromUser && audioService != null) {
              if (isPlayingThisPlaylist()) {
                audioService.seekTo(progress);
              }
              setCurrentTimeText(TimeFormatter.format(progress));
            }
          }
          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
          }
          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
          }
        });
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTimeText("0:00");
        setTotalTimeText("0:00");
        setTrackTitle(getString(R.string.no_track));
        startTitleBlink();
        // Redraws every row so anything tied to the playing track is cleared.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Sends the activity's playlist to the manager for saving to the JSON file; onStop calls it for
   * expandable playlists when the manager is not already saving or expanding.
   */
  private void savePlaylist() {
    Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.action.SAVE",
            null, this, Audio252310_PlaylistManager.class);
    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
        "Audio252310_playlist.json");
    // The playlist is handed over through the manager's static slot, set before the SAVE request
    // is sent.
    Audio252310_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Stops the blink timer and leaves the elapsed time visible; it is called when playback starts,
   * stops or the controls reset, while blinking is started only on the paused paths.
   */
  void startTitleBlink() {
    if (blinkTimer != null && currentTimeView != null) {
      blinkTimer.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Negative positions such as RecyclerView.NO_POSITION (-1) are ignored.
   */
  @Override
  public void onItemClick(int position) {
    if (position < 0) {
      return;
    }
    playTrackAt(position);
    buildEventName();
    getActivityTitleForAnalytics();
  }

  /**
   * Each entry's group id names the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share)
   * and its item id carries the row position, which onContextItemSelected reads back. Nothing is
   * added for an invalid position.
   */
  @Override
  public void onCreateItemContextMenu(ContextMenu menu, int position) {
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem trackItem = playlist.getItem(position);
      if (trackItem != null) {
        menu.setHeaderTitle(trackItem.title);
        // The info entry is offered only when the item exists, so a null item still gets the sound
        // and share entries.
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry also needs a phone radio; hasTelephony is checked again in
      // setAsRingtone.
      if (ringtoneEnabled && hasTelephony()) {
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

  @Override
  public void onClick(View view) {

    // Views without an id in the cases below are ignored by the switch.
    if (view == null) {
      return;
    }

    switch (view.getId()) {

      case R.id.play:
        // Hands this playlist to the service and plays its current index, or 0 without a playlist;
        // the service's own playlist is replaced even if it was playing another one.
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.startIndex = 0;
          Intent intent = new Intent(audioService.getPlayAction(),
              null, this, audioService.getClass());
          intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
              playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
          startService(intent);
          buildEventName();
          getActivityTitleForAnalytics();
        }
        break;

      case R.id.pause:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(),
              null, this, audioService.getClass());
          startService(intent);
        }
        break;

      case R.id.stop:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(),
              null, this, audioService.getClass());
          startService(intent);
        }
        break;

      // When the service is on this playlist, previous and next go to the service; otherwise only
      // the selection in the activity's list moves and the rows are redrawn, without starting
      // playback.
      case R.id.prev:
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getPrevAction(),
              null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          // Moves the selection within the activity's own list only.
          playlist.previous();
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist,
              Toast.LENGTH_LONG).show();
        }
        break;

      case R.id.next:
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(),
              null, this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null) {
          playlist.advance(Playlist.AdvanceMode.MANUAL);
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist,
              Toast.LENGTH_LONG).show();
        }
        break;

      case R.id.indicator_shuffle: {
        Playlist.ShuffleMode shuffleMode = getShuffleMode();

        // Any mode other than SEQUENTIAL turns shuffle off.
        if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
          shuffleMode = Playlist.ShuffleMode.SHUFFLE;
          applyShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
        } else {
          shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
          applyShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
        }

        break;
      }

      case R.id.indicator_repeat: {
        // Cycle through repeat modes.
        Playlist.RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
          case OFF:
            // Change off to current.
            repeatMode = Playlist.RepeatMode.ONE_TRACK;
            applyRepeatMode(repeatMode, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            // Change current to all.
            repeatMode = Playlist.RepeatMode.ALL_TRACKS;
            applyRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            // Change all to off.
            repeatMode = Playlist.RepeatMode.OFF;
            applyRepeatMode(repeatMode, getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }

        break;
      }

    }

  }

  /**
   * The item id is the row position set in onCreateItemContextMenu and the group id is the action.
   * Groups 1 to 3 start the sound flow, with the write-settings step first when needed; 4 shares;
   * 6 opens progress dialog 3, whose preparation starts the metadata fetch; 11 to 19 handle cache
   * and per-row playback actions.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {

    // -1 is not a row, so such items go straight to the superclass.
    final int position = item.getItemId();
    if (position != -1) {
      switch (item.getGroupId()) {
        // Setting pendingTrackItem before showDialog is required, because onPrepareDialog reads it
        // to decide what to fetch.
        case 6:
          if (playlist != null) {
            final AudioItem trackItem = playlist.getItem(position);
            if (trackItem != null) {
              trackItem.type.isLiveStream();
              pendingTrackItem = trackItem;
              showDialog(3);
            }
          }
          break;
        case 1:
          // The flag is checked again here; when false the item still falls through to the final
          // return true.
          if (ringtoneEnabled) {
            if (canWriteSettings()) {
              ensureStoragePermission(1, position);
            } else {
              requestWriteSettingsPermission(1, position);
            }
            return true;
          }
          break;
        case 2:
          if (notificationEnabled) {
            if (canWriteSettings()) {
              ensureStoragePermission(2, position);
            } else {
              requestWriteSettingsPermission(2, position);
            }
            return true;
          }
          break;
        case 3:
          if (alarmEnabled) {
            if (canWriteSettings()) {
              ensureStoragePermission(3, position);
            } else {
              requestWriteSettingsPermission(3, position);
            }
            return true;
          }
          break;
        // Uses the selected row rather than the playing track, unlike the share entry in the
        // options menu.
        case 4: {
          // Share feature
          if (shareEnabled) {
            Intent shareIntent = null;
            if (playlist != null) {
              AudioItem trackItem = playlist.getItem(position);
              if (trackItem != null) {
                String shareBody = describeTrack(trackItem);
                // describeTrack gives an empty string when the item has neither title nor URI, so
                // the app name is shared instead.
                if (shareBody.length() == 0) {
                  shareBody = getString(R.string.listening_to, AppNameProvider.getAppName(this, sourceId));
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
              return true;
            }
          }
        }
        break;
        // Download then play: builds a PendingIntent that plays this row of this playlist and
        // gives it to the cache service to fire once the download is done. A load intent for the
        // saved playlist file is attached as another PendingIntent. Live streams and items that
        // are not cacheable are skipped.
        case 11:
          if (playlist != null) {
            final AudioItem trackItem = playlist.getItem(position);
            if (trackItem != null && trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
              // A fresh request code per PendingIntent keeps it from matching, and being replaced
              // by, an earlier one whose intent differs only in its extras.
              int requestCode = IdGenerator.next();
              Playlist currentPlaylist = playlist;
              String title = trackItem.title;
              Intent playIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY",
                  null, this, AudioService.class);
              playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
                  position);
              playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
              if (currentPlaylist != null) {
                playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID",
                    currentPlaylist.id);
              }
              playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX",
                  Audio252310_PlaylistManager.getActionPrefix());
              if (title != null && !title.isEmpty()) {
                playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", title);
              }
              Intent loadIntent = Audio252310_PlaylistManager.buildLoadIntent(this,
                  "Audio252310_playlist.json");
              playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
                  PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
              // Flags 0 means an existing PendingIntent with the same request code and intent
              // would be reused; the fresh code makes this one new.
              PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
              if (pendingIntent != null) {
                if (audioCacheService != null) {
                  audioCacheService.download(trackItem.uri, false, true, pendingIntent);
                } else {
                  // Without a bound cache service the same download is requested by intent, with
                  // the play intent attached as AUTOPLAY_INTENT.
                  Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                      null, getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
                      trackItem.uri);
                  intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
                  intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT",
                      pendingIntent);
                  startService(intent);
                }
                buildEventName();
                getActivityTitleForAnalytics();
                return true;
              } else {
                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                    Toast.LENGTH_LONG).show();
                return true;
              }
            }
          }
          break;
        // Download only, with autoplay off; the same cacheable and non-live checks apply.
        case 12:
          if (playlist != null) {
            final AudioItem trackItem = playlist.getItem(position);
            if (trackItem != null && trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(trackItem.uri);
              } else {
                Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
                    trackItem.uri);
                intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
                startService(intent);
              }
              return true;
            }
          }
          break;
        // Cancelling is only possible through a bound cache service; there is no intent fallback
        // here.
        case 13:
          if (playlist != null && audioCacheService != null) {
            final AudioItem trackItem = playlist.getItem(position);
            if (trackItem != null) {
              audioCacheService.cancelDownload(trackItem.uri);
              return true;
            }
          }
          break;
        // Both groups simply play the chosen row.
        case 14:
        case 15:
          playTrackAt(position);
          buildEventName();
          getActivityTitleForAnalytics();
          return true;
        // Pause and stop act only when the row is the service's current track of this playlist;
        // otherwise they fall through to the final return true without acting.
        case 16:
          if (audioService != null && playlist != null &&
              playlist.isSamePlaylist(audioService.getPlaylist()) &&
              playlist.isCurrentIndex(position)) {
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPauseAction(),
                null, this, audioService.getClass());
            startService(intent);
            return true;
          }
          break;
        case 17:
          if (audioService != null && playlist != null &&
              playlist.isSamePlaylist(audioService.getPlaylist()) &&
              playlist.isCurrentIndex(position)) {
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getStopAction(),
                null, this, audioService.getClass());
            startService(intent);
            return true;
          }
          break;
        // Restart: for the current track it seeks to 0 and resets the cached percentage; for
        // another row it only resets the percentage, which needs a bound cache service. The rows
        // are redrawn when something was done.
        case 18:
          if (audioService != null && playlist != null) {
            boolean handled = false;
            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(position)) {
              audioService.startIndex = 0;
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService.setPercentage(playlist.getUrl(position), 0);
              }
              handled = true;
            } else if (audioCacheService != null) {
              audioCacheService.setPercentage(playlist.getUrl(position), 0);
              handled = true;
            }
            if (handled) {
              RecyclerView.Adapter adapter = recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
                return true;
              }
            }
          }
          break;
        // Removes the row's file from the cache, directly or by a DELETE intent when the cache
        // service is not bound.
        case 19:
          if (playlist != null) {
            final AudioItem trackItem = playlist.getItem(position);
            if (trackItem != null) {
              if (audioCacheService != null) {
                audioCacheService.deleteFromCache(trackItem.uri);
              } else {
                Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE",
                    null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
                    trackItem.uri);
                startService(intent);
              }
              return true;
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      }
      // Groups that break without acting still report the item as handled; only unknown groups and
      // position -1 reach the superclass.
      return true;
    }

    return super.onContextItemSelected(item);

  }

  /**
   * Inflates the music controls, wires the buttons, sets up the list, restores dialog and progress
   * state, decides on autoplay and then obtains the playlist. Expandable playlists come
   * asynchronously from the manager's saved file, fixed ones are built here from the resource
   * arrays. Binding to the player service is left to onStart.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    broadcastManager = LocalBroadcastManager.getInstance(this);

    setToolbarTitle(R.string.Audio252310_activity_title);

    ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
    if (musicControls != null) {
      musicControls.setLayoutResource(R.layout.music_controls);
      // With NO_ID the inflated root keeps the id from its own layout file instead of taking the
      // stub's.
      musicControls.setInflatedId(View.NO_ID);
      View inflated = musicControls.inflate();
      if (inflated == null) {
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
    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null) {
      shuffleButton.setOnClickListener(this);
    }
    ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
    if (repeatButton != null) {
      repeatButton.setOnClickListener(this);
    }

    // Set up list and selection handling.
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    // Row changes do not alter the list's own size, so RecyclerView may skip relayout of its
    // bounds.
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (sourceId == -1) {
      sourceId = AppNameProvider.getAppNameResId(this);
    }

    // Any saved state, or a track-info fetch in progress, counts as restoring, which turns
    // autoplay off.
    boolean restoring = (savedInstanceState != null);

    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      // These keys must match the ones written in onSaveInstanceState.
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingTrackItem != null) {
        restoring = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    boolean fromNotification = false;
    Intent intent = getIntent();
    if (intent != null) {
      // The requested track is read only on a fresh launch, so recreating the activity does not
      // play it again.
      autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    }

    // Launches from the notification and recreations never autoplay; other launches play the first
    // row once possible.
    if (!restoring && !fromNotification) {
      autoPlayPending = true;
    } else {
      autoPlayPending = false;
    }

    // Load a playlist from the saved playlist file.
    if (!Audio252310_PlaylistManager.isLoadingOrExpanding(this)) {

      // Runs only when the manager is idle; if it is already loading or expanding, its result
      // broadcast delivers the playlist instead.
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Audio252310_track_types, R.array.Audio252310_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        long maxAge = 0;
        // One day normally, 0 while the track info dialog is shown or its fetch is pending.
        if (!showingTrackInfo && pendingTrackItem == null) {
          maxAge = 86400000L;
        }
        loadPlaylistFile(maxAge);
      } else {

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Audio252310/playlist_732749_417767_252310";
        expander = expander.addTracks(this,
            R.array.Audio252310_track_files,
            R.array.Audio252310_track_titles,
            R.array.Audio252310_track_descriptions,
            R.array.Audio252310_track_types);
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = this.getClass().getName();

        playlist = expander.build();
        refreshPlaylistView();

      }

    } else {

      // While the manager is busy, the flags are recomputed only on a fresh start; a recreated
      // instance keeps the values from its saved state.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
            R.array.Audio252310_track_types, R.array.Audio252310_track_files);
        needRefreshAction = playlistExpandable;
      }

      // An expansion already running shows its progress in this new instance as well.
      if (Audio252310_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // Hardware volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // Set up ads.
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

    // Remember the screen rotation.
    Display display = ((WindowManager)getSystemService(
        Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }

    // -1 makes applyToolbarColors take the icon color from the toolbar theme until a swatch
    // arrives.
    applyToolbarColors(-1);

  }

  /**
   * Managed dialogs: 3 is the indeterminate "getting track info" progress, whose cancel aborts the
   * fetch; 2 is the track info dialog built on the audio_track_info layout, kept in trackInfoView
   * for onPrepareDialog to fill.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case 3:
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            // Cancel only cleans up while a fetch exists; removeDialog then makes the next
            // showDialog(3) create a new dialog.
            if (metadataTask != null) {
              metadataTask.cancel(true);
              metadataTask = null;
              pendingTrackItem = null;
              removeDialog(3);
            }
          }
        });
        return progressDialog;
      case 2:
        // The inflated view is stored so onPrepareDialog can fill it each time the dialog is
        // shown.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        return new AlertDialog.Builder(this)
            .setTitle(R.string.audio_context_menu_track_info)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                showingTrackInfo = false;
              }
            })
            .create();
    }
    return super.onCreateDialog(id);
  }

  /**
   * For dialog 3 the fetch starts each time the progress dialog is shown. For dialog 2 the stored
   * trackInfo fields are written into the view, and every optional section, with its heading and
   * divider line, is hidden when its text is empty.
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case 3:
        final AudioItem trackItem = pendingTrackItem;
        if (trackItem != null) {
          // Live streams are queried for stream status unless their URI equals lastBadHtml, in
          // which case info is shown at once without metadata.
          if (trackItem.type.isLiveStream()) {
            // pendingTrackItem stays set while the task runs, so a recreation restarts the fetch.
            if (isNewBadHtml(trackItem.uri)) {
              pendingTrackItem = trackItem;
              metadataTask = new StreamInfoTask(new Audio252310StreamCallback(this, trackItem));
              ((StreamInfoTask) metadataTask).execute(trackItem.uri);
            } else {
              showTrackInfo(trackItem, TrackMetadata.empty());
            }
          } else {
            pendingTrackItem = trackItem;
            TrackInfoCallback callback = new Audio252310InfoLoadedCallback(this, trackItem);
            // Asset tracks are read from an asset file descriptor; any other track is read by its
            // URI with FileMetadataTask.
            if (trackItem.isAsset()) {
              metadataTask = new AssetMetadataTask(callback);
              try {
                String trackUri = trackItem.uri;
                // Example: folder "music" and URI "a.mp3" open the asset "music/a.mp3"; with an
                // empty or missing folder, "a.mp3" itself is opened.
                String assetFileName = playlist != null ? playlist.folder : null;
                if (assetFileName != null && !"".equals(assetFileName)) {
                  assetFileName += "/" + trackUri;
                } else {
                  assetFileName = trackUri;
                }
                ((AssetMetadataTask) metadataTask).execute(getAssets().openFd(assetFileName));
              } catch (IOException e) {
                // An asset that cannot be opened clears the fetch and posts the fallback runnable
                // instead of leaving the progress dialog waiting.
                e.printStackTrace();
                metadataTask = null;
                pendingTrackItem = null;
                if (handler != null) {
                  handler.post(new Audio252310InfoFallback(this, trackItem));
                }
              }
              // The return keeps asset tracks away from the FileMetadataTask execute call below.
              return;
            } else {
              metadataTask = new FileMetadataTask(callback);
            }
            ((FileMetadataTask) metadataTask).execute(trackItem.uri);
          }
        } else {
          // Reached when the dialog is shown again with no pending item, for example after the
          // fetch finished.
          if (handler != null) {
            handler.post(new Audio252310InfoErrorRunnable(this));
          }
        }
        break;
      case 2:
        // Left unfilled unless showTrackInfo or a restored state marked the info as showing.
        if (!showingTrackInfo) {
          return;
        }
        if (trackInfoView != null) {
          TextView trackTitleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
          if (trackTitleTextView != null) {
            // An empty title shows the track_has_no_title text rather than a blank line.
            trackTitleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                trackInfoTitle : getString(R.string.track_has_no_title));
          }
          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
          TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
          // Each section is shown only for non-null, non-empty text; the same pattern repeats for
          // album, year, stream status and description.
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.VISIBLE);
            }
            if (artistTextView != null) {
              artistTextView.setText(trackInfoArtist);
              artistTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.GONE);
            }
            if (artistTextView != null) {
              artistTextView.setVisibility(View.GONE);
            }
          }
          View albumHeading = trackInfoView.findViewById(R.id.album_heading);
          View albumLine = trackInfoView.findViewById(R.id.album_line);
          TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (albumTextView != null) {
              albumTextView.setText(trackInfoAlbum);
              albumTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.GONE);
            }
            if (albumTextView != null) {
              albumTextView.setVisibility(View.GONE);
            }
          }
          View yearHeading = trackInfoView.findViewById(R.id.year_heading);
          View yearLine = trackInfoView.findViewById(R.id.year_line);
          TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (yearTextView != null) {
              yearTextView.setText(trackInfoYear);
              yearTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.GONE);
            }
            if (yearTextView != null) {
              yearTextView.setVisibility(View.GONE);
            }
          }
          View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastTextView != null) {
              shoutcastTextView.setText(trackInfoShoutcast);
              shoutcastTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastTextView != null) {
              shoutcastTextView.setVisibility(View.GONE);
            }
          }
          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionTextView != null) {
              descriptionTextView.setText(trackInfoDescription);
              descriptionTextView.setVisibility(View.VISIBLE);

              final ScrollView scrollView =
                  (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                // Posted so it runs after the dialog is laid out, restoring the saved offset after
                // a recreation.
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
            if (descriptionTextView != null) {
              descriptionTextView.setVisibility(View.GONE);
            }
          }

        }
        break;
    }
  }

  /**
   * Saves the list position and playback index each time the activity leaves the foreground.
   */
  @Override
  protected void onPause() {
    super.onPause();
    savePlaybackState();
    // A configuration change sets this again through onRetainCustomNonConfigurationInstance, which
    // the framework calls after onPause.
    retainingInstance = false;
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Saves the pending fetch, dialog text, refresh flags and title so onCreate can rebuild the same
   * screen.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (pendingTrackItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    }

    outState.putString("LastBad7Html", lastBadHtml);

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read live only while dialog 2 is shown; otherwise the key is left out
    // and onCreate reads 0.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    outState.putString("StatusText", statusText);

  }

  /**
   * Share stays as an action in the toolbar when enabled; the refresh item is kept only when
   * needRefreshAction is set, and any deferred progress request starts now that it exists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // When sharing is off the item is removed from the menu altogether.
    if (shareMenuItemEnabled) {
      MenuItem share = menu.findItem(R.id.share);
      if (share != null) {
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (share != null) {
          share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          share.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // Without refresh, refreshItem is nulled so showRefreshProgress only defers and never touches
    // a removed item.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(inflater, menu, false);

  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  /**
   * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
   * opens.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
    if (shuffleMode != null) {
      SubMenu subMenu = shuffleMode.getSubMenu();
      if (subMenu != null) {

        Playlist.ShuffleMode currentMode = getShuffleMode();
        // Any shuffle mode other than SEQUENTIAL checks the on entry.
        MenuItem modeItem = subMenu.findItem( currentMode == Playlist.ShuffleMode.SEQUENTIAL ?
            R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (modeItem != null) {
          modeItem.setChecked(true);
        }

      }
    }

    MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
    if (repeatMode != null) {
      SubMenu subMenu = repeatMode.getSubMenu();
      if (subMenu != null) {

        Playlist.RepeatMode currentMode = getRepeatMode();
        int resId = R.id.repeat_mode_off;
        switch (currentMode) {
          case ALL_TRACKS:
            resId = R.id.repeat_mode_all;
            break;
          case ONE_TRACK:
            resId = R.id.repeat_mode_single;
            break;
          default:
            break;
        }
        MenuItem modeItem = subMenu.findItem(resId);
        if (modeItem != null) {
          modeItem.setChecked(true);
        }

      }
    }

    return super.onPrepareOptionsMenu(menu);

  }

  /**
   * Handles the options menu; items left unhandled, including the shuffle entries after they are
   * applied, are passed on to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean handled = true;

    switch (item.getItemId()) {

      // Only shows a toast that there is no current track.
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        break;

      case R.id.repeat_mode_off:
        // Repeat entries need a playlist; without one they go to the superclass instead.
        if (playlist != null) {
          applyRepeatMode(Playlist.RepeatMode.OFF, null);
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        } else {
          handled = false;
        }
        break;

      case R.id.shuffle_mode_on:
        applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
      case R.id.shuffle_mode_off:
        applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;

      // The scroll position is saved before the list is rebuilt by the expansion.
      case R.id.refresh: {
        savePlaybackState();
        expandPlaylist();
        buildEventName();
        getActivityTitleForAnalytics();
        break;
      }

      case R.id.share: {

        // Share feature
        String currentTrack = "";
        // Prefers the service's now-playing text, plus the URI of a remote current item; otherwise
        // the activity's selected row; otherwise the app name.
        if (audioService != null && audioService.hasTrack()) {
          String title = audioService.getNowPlayingText();
          // The no_track placeholder is never shared as a title.
          if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
            currentTrack = getString(R.string.listening_to, title);
          }
          AudioItem trackItem = audioService.getCurrentItem();
          if (trackItem != null && trackItem.isRemote()) {
            if (currentTrack.length() > 0) {
              currentTrack += " ";
            }
            currentTrack += trackItem.uri;
          }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
          // Without a service track, the selected row in the activity's own playlist is described.
          AudioItem trackItem = playlist.getCurrentItem();
          currentTrack = describeTrack(trackItem);
        }
        // Empty means neither source gave text, so the app name is used.
        if (currentTrack.length() == 0) {
          currentTrack = getString(R.string.listening_to, AppNameProvider.getAppName(this, sourceId));
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, currentTrack);

        startActivity(sendIntent);
        break;
      }

      case R.id.stop:

        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(),
              null, this, audioService.getClass());
          startService(intent);
        }
        break;

      default:
        handled = false;
        break;
    }

    if (!handled) {
      if (super.onOptionsItemSelected(item)) {
        return true;
      } else {
        return false;
      }
    }

    return true;

  }


  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * Request 50 comes back from the write-settings screen. The result code is not used; the
   * permission is checked again, and if it is granted the stored request continues with the
   * storage step, otherwise it is dropped.
   */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (requestCode == 50) {
      // Both stored values must still be set; a request cleared in the meantime is not resumed.
      if (canWriteSettings()) {
        if (pendingRequestCode != -1 && pendingRequestType != -1) {
          ensureStoragePermission(pendingRequestCode, pendingRequestType);
        }
      } else {
        pendingRequestCode = -1;
        pendingRequestType = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Request codes 1 to 3 are the sound types from ensureStoragePermission, and the track index
   * comes from pendingRequestType. A denial, or an empty result when the request was interrupted,
   * does nothing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 1:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtone(pendingRequestType, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtone(pendingRequestType, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtone(pendingRequestType, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    // The pending request is cleared on every path, including unrelated request codes handed to
    // the superclass.
    pendingRequestCode = -1;
    pendingRequestType = -1;
  }

  /**
   * Marks that the activity is being recreated for a configuration change.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * On returning to a stopped activity with an expandable playlist, refreshes the ad and reloads
   * according to the manager's last status: EXPANDED expands again, SAVED reloads the file with a
   * one-day maximum age, and any other status leaves the list as it is.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdManager.refresh();
      // Status as read from the manager, which records the last operation it completed.
      PlaylistStatus status = Audio252310_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylistFile(86400000L);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Cancels the metadata fetch and the blink timer and drops the service reference; unbinding and
   * unregistering already happened in onStop.
   */
  @Override
  protected void onDestroy() {
    if (metadataTask != null) {
      metadataTask.cancel(true);
      metadataTask = null;
    }
    pendingTrackItem = null;
    if (blinkTimer != null) {
      blinkTimer.stop();
    }
    // Cleared last, after the tasks that might call back into the service are stopped.
    audioService = null;
    super.onDestroy();
  }

  /**
   * Binds to the player service and registers the state, ringtone and playlist receivers, then
   * refreshes the controls.
   */
  @Override
  protected void onStart() {
    super.onStart();

    playerType = PodcastPreferences.getPlayerType(this);

    // The flags keep onStart from binding twice while a connection is still pending.
    if (!serviceBound && !serviceBindRequested) {
      serviceBindRequested = true;
      Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START",
          null, this, AudioService.class);
      intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
      // bindService only connects and does not run the service's start command; playback is
      // started later by startService calls.
      bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
    }

    // Receivers exist only between onStart and onStop; the null checks pair with onStop, which
    // unregisters them and clears the fields.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
      filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
      filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
      filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        broadcastManager.registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        broadcastManager.registerReceiver(setRingtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        broadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Before the service connects this shows the idle state; onServiceConnected refreshes again
    // once the service is known.
    updateControls();

  }

  /**
   * Saves an expandable playlist unless the manager is busy, cancels the cache task, unbinds,
   * unregisters the receivers, drops cached views and hides refresh progress.
   */
  @Override
  protected void onStop() {

    super.onStop();

    // Skipped while the manager is saving or expanding, leaving the file to the manager.
    if (playlistExpandable && !Audio252310_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    // Cancelling lets the task's loop stop at its next isCancelled check.
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    // Unbinding also covers a bind that has not connected yet.
    if (serviceBound || serviceBindRequested) {
      unbindService(playerConnection);
      serviceBound = false;
      serviceBindRequested = false;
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

    // Dropped so they are looked up again after a restart, which also stops progressUpdater once
    // its seek bar reference is null.
    trackTitleView = null;
    seekBar = null;

    hideRefreshProgress();

  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET".equals(action)) {
      }
      else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }

  /**
   * Applies service broadcasts to the controls; every broadcast is ignored while the service holds
   * another playlist, so this screen only reflects its own playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      // Checked before looking at the action, so even errors from another playlist are not shown.
      if (!isPlayingThisPlaylist()) {
        return;
      }
      if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
        intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
        // The STATE extra must name a PlaybackState constant, as valueOf throws otherwise.
        switch (AudioService.PlaybackState.valueOf(state)) {
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            // Preparing already shows pause and resets the elapsed time to 0:00 before playback
            // begins.
            updatePlayPauseButtons(true);
            startTitleBlink();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");
            break;
          case Stopped:
            if (seekBar == null) {
              seekBar = (SeekBar) findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");
            updatePlayPauseButtons(false);
            startTitleBlink();
            // A stopped track blanks its real title, while a no_track title is kept.
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          case Playing:
            updateControls();
            updatePlayPauseButtons(true);
            startTitleBlink();
            break;
          case Paused:
            updatePlayPauseButtons(false);
            // Paused is the only state here that starts blinking; the other states stop it through
            // startTitleBlink.
            if (blinkTimer != null) {
              blinkTimer.start();
            }
            break;
          default:
            break;
        }
        // Every row is redrawn after any state change.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action)) {
        // Positions are applied only once updateControls or the Stopped case has cached the seek
        // bar.
        if (seekBar != null) {
          int position = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTimeText(TimeFormatter.format(position));
        }
      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
        // An empty text shows no_track; while the service is stopped, a real title is blanked
        // instead, matching the Stopped case.
        if (text == null || text.length() == 0) {
          text = getString(R.string.no_track);
        }
        else if (audioService != null &&
            audioService.getState() == AudioService.PlaybackState.Stopped &&
            statusText != null && !statusText.equals(getString(R.string.no_track))) {
          text = "";
        }
        setTrackTitle(text);
      }
      else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action)) {
      }
      else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action)) {
        String message = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
        if (message != null) {
          setTrackTitle(message);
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
   * Handles manager results. LOADED and EXPANDED both adopt the playlist from the manager's static
   * slot, apply the stored modes, sync the service and refresh the list and icons; LOADED then
   * saves and refreshes the controls, EXPANDED hides the progress. NOT_LOADED falls back to
   * expanding from the resources, and ERROR hides the progress only for an expanding error.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

      final String action = intent.getAction();

      if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

        // Computed before the field is replaced, so it compares against the old playlist: true
        // when the service had no playlist or held the same logical one, and then it is given the
        // new list as well.
        boolean hadServicePlaylist = audioService != null &&
            (audioService.getPlaylist() == null ||
                audioService.getPlaylist().isSamePlaylist(playlist));

        // Read before the playlist arrives so the stored modes override whatever the file carried.
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();

        // The manager hands the result over through a static slot.
        Playlist pendingPlaylist = Audio252310_PlaylistManager.getCurrentPlaylist();
        if (pendingPlaylist != null) {
          playlist = pendingPlaylist;
          // The stored modes replace the modes carried by the loaded list.
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          refreshPlaylistView();
          updateShuffleIcon(getShuffleMode());
          updateRepeatIcon(getRepeatMode());
          savePlaylist();
          // Gives the service the new list even where syncServicePlaylist returned early.
          if (hadServicePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }
          updateControls();
          // A paused session of this playlist resumes blinking after the controls are rebuilt.
          if (audioService != null && isPlayingThisPlaylist() &&
              audioService.getState() == AudioService.PlaybackState.Paused) {
            if (blinkTimer != null) {
              blinkTimer.start();
            }
          }
        }

      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // A missing or outdated saved file triggers a full expansion from the resource arrays.
        expandPlaylist();
      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

        // Same check as for LOADED, again done before the playlist field is replaced.
        boolean hadServicePlaylist = audioService != null &&
            (audioService.getPlaylist() == null ||
                audioService.getPlaylist().isSamePlaylist(playlist));

        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();

        Playlist pendingPlaylist = Audio252310_PlaylistManager.getCurrentPlaylist();
        if (pendingPlaylist != null) {
          playlist = pendingPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          refreshPlaylistView();
          updateShuffleIcon(getShuffleMode());
          updateRepeatIcon(getRepeatMode());
          if (hadServicePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }
        }

        // Progress is hidden even when the slot held no playlist.
        hideRefreshProgress();

      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.broadcast.ERROR".equals(action)) {
        String status = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
        if (status != null) {
          // The STATUS extra must name a PlaylistStatus constant, as valueOf throws otherwise.
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus) {
            case ERROR_LOADING:
              break;
            case ERROR_EXPANDING:
              hideRefreshProgress();
              break;
            case ERROR_SAVING:
              break;
            default:
              break;
          }
        }
      }

    }
  }

  /**
   * On connect: stores the service, refreshes the controls and starts blinking if this playlist is
   * paused, then reconciles playlists. An empty service receives this playlist; a service already
   * holding the same logical playlist has its instance adopted by the activity and adapter.
   * Pending autoplay is then resolved as in refreshPlaylistView, and the shuffle and repeat icons
   * are updated.
   */
  private ServiceConnection playerConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
      serviceBound = true;
      updateControls();

      if (audioService != null && isPlayingThisPlaylist() &&
              audioService.getState() == AudioService.PlaybackState.Paused) {
        if (blinkTimer != null) {
          blinkTimer.start();
        }
      }

      if (playlist != null && audioService != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        // A null or empty service playlist counts as none, so it receives the activity's list
        // without autoplay.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
          audioService.setPlaylist(playlist);
          audioService.startIndex = 0;
          audioService.setAutoPlay(false);
        } else {
          // Adopting the service's instance makes both refer to one object, so changes made by
          // either side are seen by the other.
          if (playlist.isSamePlaylist(servicePlaylist)) {
            playlist = servicePlaylist;
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        }
        // Recomputed after the possible hand-over above.
        boolean playingSame = playlist.isSamePlaylist(audioService.getPlaylist());
        // Example: the service paused on another playlist gives true and playback may start here;
        // paused on this playlist gives false, leaving that session untouched.
        boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playingSame);
        if (autoPlayTrack >= 0) {
          if (canAutoPlay) {
            playTrackAt(autoPlayTrack);
          }
          autoPlayTrack = -1;
          autoPlayPending = false;
        } else if (autoPlayPending) {
          if (canAutoPlay) {
            playTrackAt(0);
          }
          autoPlayPending = false;
        }
      }

      updateShuffleIcon(getShuffleMode());
      updateRepeatIcon(getRepeatMode());

    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // Only the flag is cleared; playTrackAt sees it false and binds again.
      serviceBound = false;
    }
  };

  /**
   * Stores the bound cache service, which the context-menu cache actions prefer over sending
   * intents, and sets its current cache file to this activity's.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
      cacheBound = true;
      audioCacheService.mergeAndDelete("audio_cache.dat");
      audioCacheService.makeCurrent("Audio252310_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      cacheBound = false;
      cacheHelper = null;
    }
  };

  /**
   * Each tick flips the elapsed-time view between visible and invisible; it is started for paused
   * playback and stopped by startTitleBlink and onDestroy.
   */
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      if (currentTimeView != null) {
        // blinkVisible holds the visibility to apply on the next tick.
        currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
        blinkVisible = !blinkVisible;
      }
    }
  });

  /**
   * Reads the position from the service, updates the bar and the elapsed time, and reposts itself
   * every 1000 ms while playing; it ends when playback stops or the seek bar reference has been
   * cleared.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (audioService != null) {
        if (seekBar != null) {
          int position = audioService.getPosition();
          String text;
          if (position != -1) {
            seekBar.setProgress(position);
            text = TimeFormatter.format(position);
          } else {
            // -1 passed to setProgress is clamped to the bar's minimum, and the text shows 0:00.
            seekBar.setProgress(position);
            text = "0:00";
          }
          setCurrentTimeText(text);
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        }
      }
    }
  };

  /**
   * Background pass that brings the cache entry of each playlist track in line with the files on
   * disk and with the player state, returning whether anything changed so onPostExecute redraws
   * the list. It reads the activity's fields through its activity field, which must be set before
   * execute.
   */
  final class CacheSyncTask extends AsyncTask {
    Audio252310 activity;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected Object doInBackground(Object... params) {
      boolean changed = false;
      // Needs both a playlist and a bound cache service; without them nothing is checked and false
      // is returned.
      if (activity.playlist != null && activity.audioCacheService != null) {
        boolean canCache = CacheSettings.isCacheEnabled();
        boolean edgeProtection = CacheSettings.isQueueEnabled();
        if (activity.audioService != null) {
          boolean isSamePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
          // With the service on another playlist the comparison item is AudioItem.empty(), and
          // isSamePlaylist being false already rules out the current-item updates.
          AudioItem compareItem = isSamePlaylist ?
              activity.audioService.getCurrentItem() : AudioItem.empty();
          int itemCount = activity.playlist.size();
          // The loop checks for cancellation on every step, so onStop can end it early.
          for (int trackIndex = 0; trackIndex < itemCount && !isCancelled(); ++trackIndex) {
            AudioItem trackItem = activity.playlist.getItem(trackIndex);
            if (trackItem != null) {
              String checkUri = trackItem.uri;
              boolean isSameItem = trackItem.isSameAs(compareItem);
              if (activity.audioCacheService.contains(checkUri)) {
                CacheItem cacheItem = activity.audioCacheService.getItem(checkUri);
                CacheItem.CacheState oldCacheState;
                // A downloaded entry is unmarked when caching is off, its file name is empty or
                // its file is missing.
                if (cacheItem.downloaded) {
                  if (!canCache || activity.audioCacheService == null
                      || cacheItem.fileName == null || cacheItem.fileName.length() <= 0
                      || !(new File(activity.audioCacheService.getCachedFilePath(cacheItem.fileName)).exists())) {
                    activity.audioCacheService.setCached(checkUri, false);
                    changed = true;
                  }
                } else {
                  // An entry in state DOWNLOADED but not flagged is flagged when caching is on and
                  // its file exists, and reset to NONE otherwise.
                  if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                    if (canCache && activity.audioCacheService != null && cacheItem.fileName != null &&
                        cacheItem.fileName.length() > 0 &&
                        new File(activity.audioCacheService.getCachedFilePath(cacheItem.fileName)).exists()) {
                      activity.audioCacheService.setCached(checkUri, true);
                    } else {
                      activity.audioCacheService.setStatus(checkUri, CacheItem.CacheState.NONE);
                    }
                    changed = true;
                  }
                }
                oldCacheState = cacheItem.state;
                // With queueing enabled, queued cacheable non-live tracks restart their download;
                // otherwise a PLAYING or STREAMING mark on any track that is not the service's
                // current item of this playlist becomes STOPPED.
                if (edgeProtection && oldCacheState == CacheItem.CacheState.QUEUED) {
                  if (trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
                    activity.audioCacheService.download(trackItem.uri);
                  }
                } else if ((oldCacheState == CacheItem.CacheState.PLAYING ||
                    oldCacheState == CacheItem.CacheState.STREAMING) &&
                    (!isSamePlaylist || !isSameItem)) {
                  activity.audioCacheService.setStatus(checkUri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The service's current track is marked STREAMING or PLAYING while playing and
              // PAUSED while paused; stopped leaves its state unchanged.
              if (isSamePlaylist && isSameItem) {
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    activity.audioCacheService.setStatus(checkUri,
                        CacheItem.CacheState.STREAMING);
                  } else {
                    activity.audioCacheService.setStatus(checkUri,
                        CacheItem.CacheState.PLAYING);
                  }
                  changed = true;
                } else if (activity.audioService.isPaused()) {
                  activity.audioCacheService.setStatus(checkUri, CacheItem.CacheState.PAUSED);
                  changed = true;
                }
              }
            }
          }
        } else {
          // Without a service, only the download flags are reconciled; play states are left alone.
          int itemCount = activity.playlist.size();
          for (int trackIndex = 0; trackIndex < itemCount && !isCancelled(); ++trackIndex) {
            AudioItem trackItem = activity.playlist.getItem(trackIndex);
            if (trackItem != null) {
              String checkUri = trackItem.uri;
              if (activity.audioCacheService.contains(checkUri)) {
                CacheItem cacheItem = activity.audioCacheService.getItem(checkUri);
                if (cacheItem.downloaded) {
                  if (!canCache || activity.audioCacheService == null
                      || cacheItem.fileName == null || cacheItem.fileName.length() <= 0
                      || !(new File(activity.audioCacheService.getCachedFilePath(cacheItem.fileName)).exists())) {
                    activity.audioCacheService.setCached(checkUri, false);
                    changed = true;
                  }
                } else {
                  if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                    if (canCache && activity.audioCacheService != null && cacheItem.fileName != null &&
                        cacheItem.fileName.length() > 0 &&
                        new File(activity.audioCacheService.getCachedFilePath(cacheItem.fileName)).exists()) {
                      activity.audioCacheService.setCached(checkUri, true);
                    } else {
                      activity.audioCacheService.setStatus(checkUri, CacheItem.CacheState.NONE);
                    }
                    changed = true;
                  }
                }
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService cacheService = activity.audioCacheService;
      }
      return Boolean.valueOf(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
      // The list is redrawn only when the task was not cancelled and reported a change.
      if (!isCancelled() && ((Boolean)result).booleanValue()) {
        if (activity.recyclerView != null) {
          RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  }

}
