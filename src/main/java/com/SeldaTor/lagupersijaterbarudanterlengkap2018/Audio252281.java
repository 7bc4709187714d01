/*
 * Shows a single audio playlist as a scrolling track list with a music control panel. It drives a
 * bound AudioService by sending it start-service intents for play, pause, stop and skip. The
 * playlist is either built at once from resource arrays or, when those arrays need expanding,
 * loaded or expanded by Audio252281_PlaylistManager, whose results come back as local broadcasts
 * to PlaylistManagerReceiver; playback state, position and title updates come back the same way to
 * AudioServiceReceiver. Shuffle and repeat modes persist in a named preferences file, while the
 * list scroll position and current track persist in the activity's own preferences. A long press
 * on a track offers track info, ringtone, notification and alarm sounds, and sharing, with the
 * permission steps chained through pendingRequestCode and pendingTrackIndex. onStart binds the
 * service and registers the receivers, and onStop saves the playlist, unbinds and unregisters
 * them.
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

public class Audio252281 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
   /**
    * One row per playlist item; the adapter is created lazily in refreshTrackList, and every
    * change to the current index or cache state ends with notifyDataSetChanged on it so the rows
    * redraw.
    */
   protected RecyclerView trackList; 
   /**
    * Its first completely visible position is written by savePlaybackState and scrolled back to by
    * refreshTrackList, so the list reopens where the user left it.
    */
   protected LinearLayoutManager trackListLayout;
   
   /**
    * Assigned only in onToolbarSwatchReady when the swatch colour is not -1, and then painted as
    * the background of the music control panel.
    */
   private int toolbarColor; // color of top toolbar at the time it was rendered
   /**
    * Cached lookup of the title text view; onStop and playTrackAt set it to null so setTrackTitle
    * looks it up again, and refreshPlaybackUi treats null as a reason to overwrite the title with
    * the service's now-playing text.
    */
   private TextView trackTitleView;
   /**
    * Looked up again on every refreshPlaybackUi and set to null in onStop; the position broadcast
    * and progressUpdater skip their updates while it is null.
    */
   private SeekBar seekBar;

   private static boolean enabled = true;
   /**
    * Shared by every instance of this activity; isParentReachable asks it with the key "material".
    */
   private static AndromoActivity.ActivityReachabilityChecker reachabilityChecker = new AndromoActivity.ActivityReachabilityChecker();
   
   /**
    * True while the track info dialog should be on screen: set by showTrackInfo, cleared by the
    * dialog's OK button or cancel, and saved across recreation, where a restored true makes
    * onCreate load the playlist with a maximum age of zero.
    */
   boolean showingTrackInfo;
   /**
    * Vertical scroll offset of the info dialog's scroll view; captured in onSaveInstanceState only
    * while the dialog shows, applied again in onPrepareDialog, and reset to 0 whenever
    * showTrackInfo fills in new text.
    */
   int trackInfoScrollY;
   /**
    * The info dialog's five text sections; onPrepareDialog hides the heading, divider and text of
    * any section whose string is null or empty, and all six strings are saved and restored with
    * the instance state.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Compared by isNewBadUrl; live stream metadata is fetched only for a url different from this
    * one. Volatile because it is read from the info callbacks, and it is kept in the instance
    * state bundle.
    */
   volatile String lastBadUrl;
   /**
    * The item whose details are being fetched: set just before showDialog(DIALOG_PROGRESS) so
    * onPrepareDialog can pick it up, saved as a parcelable so a recreated activity shows the
    * progress state again, and cleared when info arrives, when the progress dialog is cancelled,
    * when opening an asset fails and in onDestroy.
    */
   AudioItem pendingItem;
   /**
    * Inflated each time onCreateDialog builds DIALOG_WEB_PAGE; onPrepareDialog fills its sections
    * and onSaveInstanceState reads its scroll offset.
    */
   private View trackInfoView;
   /**
    * The running metadata task, kept so the progress dialog's cancel and onDestroy can cancel it;
    * showTrackInfo sets it back to null once a result arrives.
    */
   InfoLoadTask trackInfoTask;
   
   /**
    * True when Playlist.isExpandable reports that the track resource arrays need expanding; then
    * the playlist comes from the manager service, is saved in onStop and is reloaded or
    * re-expanded in onRestart.
    */
   private boolean playlistExpandable;
   /**
    * Remembers a request to show the refresh progress view made before refreshMenuItem existed;
    * onCreateOptionsMenu acts on it once the item is found, and it is saved in the instance state.
    */
   private boolean refreshSpinning;
   /**
    * Whether the refresh menu item is kept; when false onCreateOptionsMenu removes it and clears
    * refreshMenuItem.
    */
   private boolean refreshAvailable;
   /**
    * Null until onCreateOptionsMenu finds the refresh item; showRefreshItem and hideRefreshItem
    * expand or collapse its action view only while it is set.
    */
   private MenuItem refreshMenuItem;
   /**
    * Cancelled and cleared in onStop so its loop, which checks isCancelled on every item, stops
    * early.
    */
   private CacheSyncTask cacheSyncTask;
   /**
    * Cleared when the cache service disconnects.
    */
   private CacheController cacheSession;
   /**
    * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
    */
   private boolean retainingConfig;

   /**
    * Managed dialog id for the indeterminate progress dialog; removeDialog after each use makes
    * onCreateDialog build a new one next time.
    */
   static final int DIALOG_PROGRESS = 3;
   
   /**
    * Managed dialog id for the track info dialog that onPrepareDialog fills from the trackInfo
    * fields.
    */
   static final int DIALOG_WEB_PAGE = 2;
  
   /**
    * The three REQUEST_SET codes serve both as permission request codes and as pendingRequestCode
    * values; ensureStorageAndApply and onRequestPermissionsResult map 1, 2 and 3 to the ringtone,
    * notification and alarm types of RingtoneManager.
    */
   private static final int REQUEST_SET_RINGTONE = 1;
   
   private static final int REQUEST_SET_NOTIFICATION_SOUND = 2;
   
   private static final int REQUEST_SET_ALARM_SOUND = 3;
   
   /**
    * Context menu group ids, added in onCreateItemContextMenu in the order info, ringtone,
    * notification, alarm, share; the ringtone entry is added only when hasPhoneService reports a
    * phone.
    */
   private static final int GROUP_WEB_PAGE = 6;
   private static final int GROUP_ALARM_SOUND = 3;
   private static final int GROUP_NOTIFICATION_SOUND = 2;
   private static final int GROUP_RINGTONE = 1;
   private static final int GROUP_SHARE = 4;

   /**
    * Request code for the system write-settings screen; it differs from the permission codes 1 to
    * 3, so onActivityResult can pick it out on its own.
    */
   private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
   
   /**
    * Resource id of the app name, resolved once in onCreate while still -1; the share actions use
    * it for a fallback text when no track can be described.
    */
   int appTitleId = -1;
   
   /**
    * Key in the activity's own preferences (getPreferences), not in the PREF_NAME file, that holds
    * the first completely visible list row.
    */
   private static final String LIST_POSITION = "listIndex";
   
   /**
    * Repeat and shuffle keys live in the PREF_NAME file; their stored values are enum constant
    * names that getSavedRepeatMode and getSavedShuffleMode turn back with valueOf, so the keys and
    * the constant names must stay stable for saved values to read back.
    */
   private static final String SETTING_REPEAT_MODE = "REPEAT_MODE";
   
   private static final String SETTING_SHUFFLE_MODE = "PLAYLIST_MODE";
   
   /**
    * Written by savePlaybackState with the playlist's current index and player state name.
    */
   private static final String SETTING_PLAYLIST_POS = "currentTrack";
   private static final String SETTING_PLAYER_STATE = "playerState";
   private static final String PREF_NAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity";
   /**
    * A ringtone-type request waiting on a dialog, the settings screen or a permission answer; -1
    * in both fields means nothing is pending, and each outcome (done, declined, cancelled) resets
    * them.
    */
   private int pendingRequestCode = -1; // from onRequestPermissionResult
   private int pendingTrackIndex = -1;
   
   /**
    * Play and pause occupy the same spot; updatePlayPauseButtons keeps exactly one of them
    * visible.
    */
   private ImageButton playButton;

   private ImageButton pauseButton;

   /**
    * May stay null until the manager service broadcasts a loaded or expanded playlist; it can be
    * replaced by the loaded playlist or by the service's own copy when the service already holds
    * the same playlist.
    */
   private Playlist playlist;
   
   /**
    * Re-read from PodcastPreferences on every onStart.
    */
   private PlayerType streamMode = PlayerType.STREAM; 
   
   // for accessing audio service
   private AudioService audioService;
   
   /**
    * Set only by cacheConnection; while it is null, downloads and deletions fall back to
    * start-service intents for AudioCacheService, and cancelling a download does nothing.
    */
   private AudioCacheService cacheService;
   
   // for service binding
   private boolean serviceBinding;
   
   // to handle service binding completions
   private boolean serviceBound;
   
   // to handle cache service binding completions
   private boolean cacheBound;
   
   /**
    * True only for a fresh launch that did not come from a notification; the first of
    * refreshTrackList or the service connection to have both the playlist and the service consumes
    * it and sets it to false.
    */
   private boolean startPlaybackOnLaunch;
   
   // UI update intent receiver
   private AudioServiceReceiver playbackReceiver;
   
   // ringtone update intent receiver
   private SetRingtoneReceiver ringtoneReceiver;
   
   // playlist update intent receiver
   private PlaylistManagerReceiver playlistReceiver;
   
   /**
    * A single reused toast, so a quick series of mode changes replaces the shown text instead of
    * queueing several toasts.
    */
   private Toast toast = null;
   
   /**
    * Replaced by applyThemeColors in onCreate and again when the toolbar swatch arrives; it tints
    * play, pause, prev and next, the title and both times, and the shuffle and repeat indicators
    * in their on states.
    */
   private int accentColor = -536870913;
   
   /**
    * Tint for the shuffle and repeat indicators in their off states; applyThemeColors derives it
    * from accentColor with ThemeUtils.getDimmedColor when the toolbar theme resolves, and
    * otherwise makes it equal to accentColor.
    */
   private int inactiveColor = -536870913;
   
   /**
    * The two time views are looked up on first use by setCurrentTimeText and setTotalTimeText and
    * then kept.
    */
   private TextView currentTimeView;
   
   private TextView totalTimeView;
   
   /**
    * Every receiver here is registered with this LocalBroadcastManager, so only broadcasts sent
    * inside this app process reach them.
    */
   private LocalBroadcastManager broadcastManager;
   
   /**
    * Each menu flag gates both adding its entry in onCreateItemContextMenu and acting on it in
    * onContextItemSelected.
    */
   private boolean ringtoneMenuEnabled = true;
   
   private boolean notificationMenuEnabled = true;
   
   private boolean alarmMenuEnabled = true;
   
   private boolean shareMenuEnabled = true;
   
   /**
    * When false, onCreateOptionsMenu removes the share action from the toolbar menu.
    */
   private boolean shareActionVisible = true;
   /**
    * The last text passed to setTrackTitle, kept even when the title view is missing; it is saved
    * in the instance state and compared with the no_track string to decide whether a new service
    * title may replace it.
    */
   private String statusText;
   
   /**
    * Created when the activity is constructed, so runnables posted to it run on the main thread;
    * this is how showTrackInfo and the info fallbacks reach the UI from background callbacks.
    */
   private final Handler mainHandler = new Handler();

   /**
    * Flipped on each blinker tick to alternate the current time between visible and invisible.
    */
   private boolean blinkVisible = false;
   /**
    * Display rotation recorded in onCreate.
    */
   private int lastRotation = -1;
   /**
    * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh creation
    * so a recreated activity does not start it again; -1 means none, and it is reset to -1 once
    * acted on.
    */
   private int autoPlayTrack = -1;
    
   /**
    * Builds the share text "title (artist, album, year)", leaving out missing parts and appending
    * the url for remote items. For example, title "Song", artist "A", no album and year "2001"
    * give "Song (A, 2001)". Without a title only the url is used, and a null item gives an empty
    * description. A non-empty result goes through listening_to; an empty one stays empty.
    */
   private String describeItem(AudioItem item)
   {
      String description = "";
      
      if (item != null)
      {
         // describe selected track
         
         String title = item.title;
         
         if (title != null && title.length() > 0)
         {
            String artist = item.artist;
            String album = item.album;
            String year = item.year; 
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            
            description = title;
            
            if (hasArtist || hasAlbum || hasYear)
            {
               description = title + " (";
               
               if (hasArtist)
               {
                  description += artist;
                  
                  if (hasAlbum)
                  {
                     description += ", " +  album;
                  }
                  
                  if (hasYear)
                  {
                     description += ", " + year;
                  }
               }
               else
               {
                  if (hasAlbum)
                  {
                     description += album;
                     
                     if (hasYear)
                     {
                        description += ", " + year;
                     }
                  }
                  else if (hasYear)
                  {
                     description += year;
                  }
               }

               description += ")";
            }
            
            // For a remote item the uri follows the title part after a space, for example title
            // "Song" with artist "A" gives "Song (A)", then a space, then the uri.
            if (item.isRemote())
            {
               if (description.length() > 0)
               {
                  description += " ";
               }
               
               description += item.uri;
            }
         }
         else
         {
            // Without a title the uri alone is the description, whether or not the item is remote.
            if (item.uri != null && item.uri.length() > 0)
            {
               description = item.uri;
            }
         }
      }
      
      // Returning "" rather than the formatted string lets callers detect that nothing could be
      // described and substitute the app name.
      return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
   }
    
   /**
    * Records the request as pending, then takes one of three paths on WRITE_EXTERNAL_STORAGE:
    * already granted runs it now and clears the pending fields; a rationale case shows a confirm
    * dialog whose OK asks for the permission; otherwise it asks directly. A permission request's
    * answer arrives in onRequestPermissionsResult under requestCode, which maps it back to a
    * ringtone type and uses pendingTrackIndex for the track.
    */
   private void ensureStorageAndApply(int requestCode, int index)
   {
      pendingRequestCode = requestCode;
      pendingTrackIndex = index;
      
      int permissionState = 
         ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            
      if (permissionState == PackageManager.PERMISSION_GRANTED)
      {
         // Codes outside 1 to 3 do nothing here, but the pending fields are still cleared below.
         switch (requestCode)
         {
            case REQUEST_SET_RINGTONE:
               startSetRingtoneService(index, RingtoneManager.TYPE_RINGTONE);
               break;
               
            case REQUEST_SET_NOTIFICATION_SOUND:
               startSetRingtoneService(index, RingtoneManager.TYPE_NOTIFICATION);
               break;
               
            case REQUEST_SET_ALARM_SOUND:
               startSetRingtoneService(index, RingtoneManager.TYPE_ALARM);
               break;
               
            default:
               break;
         }
         
         // The request finished synchronously, so nothing is left pending.
         pendingRequestCode = -1;
         pendingTrackIndex = -1;
         
         return;
      }
      
      if (ActivityCompat.shouldShowRequestPermissionRationale(
         this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
         // explain why the permission is needed before asking for it
         
         String message = 
            getString(R.string.file_save_permission_request);

         showConfirmDialog(
            message,
               
            new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int which)
               {
                  switch (which)
                  {
                     case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                        
                     case DialogInterface.BUTTON_POSITIVE:
                        // Uses the field rather than the parameter, so the permission answer comes
                        // back under whatever request is pending when OK is pressed.
                        ActivityCompat.requestPermissions(Audio252281.this,
                           new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                           pendingRequestCode);
                        break;
                        
                     // Any other button value is treated like Cancel and drops the request.
                     default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                  }
               }
            },

            new DialogInterface.OnCancelListener()
            {
               public void onCancel(DialogInterface dialog)
               {
                  // Dismissing with back or outside touch also drops the request, so a later
                  // permission answer cannot act on a stale index.
                  pendingRequestCode = -1;
                  pendingTrackIndex = -1;
               }
            }
         );
      }
      else
      {
         // We can request the permission.
         
         ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            requestCode);

         // The callback onRequestPermissionsResult will be called with the
         // user response.
      }
   }
     
   /**
    * Asks the manager service to load the saved JSON playlist, passing maxAge in milliseconds; the
    * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter makes
    * PlaylistManagerReceiver start an expansion instead.
    */
   private void loadPlaylist(long maxAge)
   {
      // See if we have a saved playlist

      Intent intent = new Intent(
         "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.action.LOAD",
         null, this, 
         Audio252281_PlaylistManager.class
      );

      intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252281_playlist.json");
      intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(intent);
   }
   
   @Override
   protected String getActivityTitleForAnalytics()
   {
      return getString(R.string.Audio252281_activity_title);
   }

   @Override
   protected String getActivityTypeForAnalytics()
   {
      return "Audio";
   }
   
   @Override
   protected boolean getHandleCustomWindowColor()
   {
      return false;
   }
   
   /**
    * Reads the class names from the activity_000_classes string array resource.
    */
   @Override
   public String[] getParentClassNamesArray()
   {
      return getResources().getStringArray(R.array.activity_000_classes);
   }
   
   @Override
   protected boolean isDetailActivity()
   {
      return false;
   }
   
   /**
    * Delegates to the shared static checker with the key "material".
    */
   @Override
   protected boolean isParentReachable()
   {
      return reachabilityChecker.isReachable(this, "material");
   }
   
   @Override
   protected boolean isToolbarEnabled()
   {
      return true;
   }
   
   /**
    * Returns from the write-settings screen. The result code is ignored and canWriteSystemSettings
    * is checked again instead; when writing is now allowed and a request is still pending, it
    * continues to the storage permission step, otherwise the pending request is dropped. The
    * superclass still sees every result.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) 
   {
      switch (requestCode)
      {
         // Check the request code to see if it was to set write system setting.
         
         case REQUEST_CODE_WRITE_SETTINGS:

            if (canWriteSystemSettings())
            {
               if (pendingRequestCode != -1 && pendingTrackIndex != -1)
               {
                  ensureStorageAndApply(pendingRequestCode, pendingTrackIndex);
               }
            }
            else
            {
               pendingRequestCode = -1;
               pendingTrackIndex = -1;
            }
               
            break;
            
         default:
            break;
      }
      
      super.onActivityResult(requestCode, resultCode, data);
   }
   
   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
   }
   
   /**
    * Routes the music control buttons by view id. Play first hands this activity's playlist to the
    * service so it plays this list even if it held another, with the current index or 0 when there
    * is no playlist. Prev and next go to the service only while it plays this playlist; otherwise
    * they move the selection inside the local playlist and redraw the rows. Pause and stop are
    * sent whenever the service is bound.
    */
   @Override
   public void onClick(View view)
   {
      if (view != null)
      {
         int id = view.getId();
         Intent intent;
         Playlist.ShuffleMode shuffleMode;
         Playlist.RepeatMode repeatMode;
         
         if (id == R.id.play)
         {
            if (audioService != null)
            {
               // switch the service back to this activity's playlist
               
               audioService.setPlaylist(playlist);
               audioService.startIndex = 0;
               
               // start playing audio service
               
               intent = new Intent(
                  audioService.getPlayAction(), null, 
                  this, audioService.getClass());
               
               intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
               startService(intent);     
               
               // dispatch analytics event
               
               getEventName();
               getActivityTitleForAnalytics();
            }
         }
         else if (id == R.id.pause)
         {
            if (audioService != null)
            {
               intent = new Intent(
                  audioService.getPauseAction(), null, 
                  this, audioService.getClass());
                  
               startService(intent);         	
            }
         }
         else if (id == R.id.stop)
         {
            if (audioService != null)
            {
               intent = new Intent(
                  audioService.getStopAction(), null, 
                  this, audioService.getClass());
                  
               startService(intent);         	
            }
         }
         else if (id == R.id.prev)
         {
            if (isPlayingOurPlaylist())
            {
               intent = new Intent(
                  audioService.getPrevAction(), null, 
                  this, audioService.getClass());
                  
               startService(intent);         	
            }
            else if (playlist != null)
            {
               playlist.previous();
               RecyclerView.Adapter adapter = trackList.getAdapter();
               
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.next)
         {
            if (isPlayingOurPlaylist())
            {
               intent = new Intent(
                  audioService.getNextAction(), null, 
                  this, audioService.getClass());
                  
               startService(intent);        	
            }
            else if (playlist != null)
            {
               playlist.advance(Playlist.AdvanceMode.MANUAL);
               RecyclerView.Adapter adapter = trackList.getAdapter();
               
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.indicator_shuffle)
         {
            // The toggle reads the saved mode, not the playlist's field, so it flips whatever the
            // user last chose: SEQUENTIAL becomes SHUFFLE and anything else becomes SEQUENTIAL.
            shuffleMode = getSavedShuffleMode();

            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
            {
               setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
               setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat)
         {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
            // toast.
            repeatMode = getSavedRepeatMode();
            
            switch (repeatMode)
            {
               case ALL_TRACKS:
                  setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off)); 
                  break;
                  
               case OFF:
                  setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;
               
               case ONE_TRACK:
                  setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); 
                  break;
                  
               default:
                  break;
            }
         }
      }
   }

   /**
    * Most cases return true themselves; case 11 after it starts a download and cases 14 and 15
    * leave the switch with break and reach the shared true return at the end, while unknown groups
    * go to the superclass.
    */
   @Override
   public boolean onContextItemSelected(MenuItem item)
   {
      // The item id carries the list position and the group id carries the action, as added by
      // onCreateItemContextMenu. Group values share numbers with the REQUEST_ codes but form a
      // separate set.
      int index = item.getItemId();

      // An item id of NO_POSITION carries no list position, so the menu item is passed to the
      // superclass.
      if (index != RecyclerView.NO_POSITION)
      {
         Intent intent;
         String title;
         AudioItem audioItem;
         int group = item.getGroupId();
         
         switch (group)
         {
            // Stores the item in pendingItem and shows the progress dialog; the fetch itself is
            // started by onPrepareDialog when that dialog is prepared.
            case GROUP_WEB_PAGE:
               
               if (playlist != null)
               {
                  audioItem = playlist.getItem(index);
                  
                  if (audioItem != null)
                  {
                     audioItem.type.isLiveStream();
                     pendingItem = audioItem;
                     showDialog(DIALOG_PROGRESS);
                  }
               }

               return true;
               
            // Ringtone, notification and alarm follow the same chain: the write-settings grant
            // first, through the settings screen when missing, then the storage permission in
            // ensureStorageAndApply, which finally starts SetRingtoneService.
            case GROUP_RINGTONE:

               if (ringtoneMenuEnabled)
               {
                  if (canWriteSystemSettings())
                  {
                     ensureStorageAndApply(REQUEST_SET_RINGTONE, index);
                  }
                  else
                  {
                     requestWriteSettingsAndSet(REQUEST_SET_RINGTONE, index);
                  }
               }

               return true;
               
            case GROUP_NOTIFICATION_SOUND:

               if (notificationMenuEnabled)
               {
                  if (canWriteSystemSettings())
                  {
                     ensureStorageAndApply(REQUEST_SET_NOTIFICATION_SOUND, index);
                  }
                  else
                  {
                     requestWriteSettingsAndSet(REQUEST_SET_NOTIFICATION_SOUND, index);
                  }
               }

               return true;
               
            case GROUP_ALARM_SOUND:

               if (alarmMenuEnabled)
               {
                  if (canWriteSystemSettings())
                  {
                     ensureStorageAndApply(REQUEST_SET_ALARM_SOUND, index);
                  }
                  else
                  {
                     requestWriteSettingsAndSet(REQUEST_SET_ALARM_SOUND, index);
                  }
               }

               return true;
               
            // Shares describeItem's text, or "listening to" plus the app name when the item yields
            // no description; an unknown item or missing playlist shows an error toast instead of
            // a share sheet.
            case GROUP_SHARE:

               if (shareMenuEnabled)
               {
                  int message = -1;
                  
                  if (playlist != null)
                  {
                     audioItem = playlist.getItem(index);

                     if (audioItem != null)
                     {
                        // describe selected track
                     
                        title = describeItem(audioItem);
                        
                        if (title.length() == 0)
                        {
                           // use the app name as the title if there is no description
                           
                           title = getString(R.string.listening_to, AppNameProvider.getAppName(this, appTitleId));
                        }
                        
                        // create a share intent with the title to share it
                        
                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
                     }
                     else
                     {
                        message = R.string.error_could_not_get_selected_item;
                        intent = null;
                     }
                  }
                  else
                  {
                     message = R.string.error_no_playlist;
                     intent = null;
                  }
                  
                  if (intent != null)
                  {
                     startActivity(intent);
                  }
                  else
                  {
                     if (message != -1)
                     {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                     }
                  }
               }
         
               return true;
            
            // Builds a PlaySwitch intent for AudioService carrying the index, playlist id, the
            // manager's preferences name, the title and a nested PendingIntent that loads the
            // playlist file, then hands it to the cache service with the download. Each
            // PendingIntent gets its own IdGenerator request code, since PendingIntent.getService
            // would otherwise return the same instance for intents differing only in extras.
            case 11:
               
               // download the track and play it when the download completes
      
               if (playlist != null)
               {
                  audioItem = playlist.getItem(index);
               
                  // Only cacheable items that are not live streams are downloaded; any other item
                  // just returns true.
                  if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
                  {
                     int notificationId = IdGenerator.next();
                     Playlist p = playlist;
                     String t = audioItem.title;
                     
                     // build autoplay intent
                            
                     Intent autoIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY", null, this, AudioService.class);
                     autoIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", index);
                     autoIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                     
                     if (p != null)
                     {
                        autoIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", p.id);
                     }
                     
                     autoIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX", Audio252281_PlaylistManager.getPreferencesName());
                     
                     if (t != null && !t.isEmpty())   
                     {
                        autoIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", t);
                     }
                           
                     // intent that lets the service load the playlist before autoplaying
                     
                     Intent loadIntent = Audio252281_PlaylistManager.createLoadIntent(
                        this, "Audio252281_playlist.json");
                        
                     autoIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT", 
                        PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                 
                     // pending intent will send the autoplay intent to our service
   
                     PendingIntent autoPlay = PendingIntent.getService(this, notificationId, autoIntent, 0);
                        
                     if (autoPlay != null)
                     {    
                        // When the cache service is bound it is called directly; otherwise the
                        // same uri, autoplay flag and PendingIntent go to AudioCacheService as a
                        // DOWNLOAD start intent.
                        if (cacheService != null)
                        {
                           cacheService.download(audioItem.uri, false, true, autoPlay);
                        }
                        else
                        {  
                           intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", audioItem.uri);
                           intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
                           intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", autoPlay);
                           startService(intent);
                        }
                     }
                     else
                     {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        return true;
                     }
                     
                     break;
                  }
               }
               
               return true;
               
            // Same checks as case 11, but the download carries no autoplay request.
            case 12:
               
               // download the track without playing it
      
               if (playlist != null)
               {
                  audioItem = playlist.getItem(index);
               
                  if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
                  {
                     if (cacheService != null)
                     {
                        cacheService.download(audioItem.uri);
                     }
                     else
                     {  
                        intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", audioItem.uri);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               
               return true;
               
            // Cancelling needs the bound cache service; without it this case does nothing.
            case 13:
               
               // cancel a download
      
               if (playlist != null && cacheService != null)
               {
                  audioItem = playlist.getItem(index);
               
                  if (audioItem != null)
                  {
                     cacheService.cancelDownload(audioItem.uri);
                  }
               }
               
               return true;
   
            // Both groups start playback of the chosen row through playTrackAt.
            case 14:
            case 15:
   
               playTrackAt(index);
               break;
               
            // Pauses only when the service plays this playlist and the chosen row is its current
            // index; autoplay is switched off first.
            case 16:
               
               // pause the current track
               
               if (audioService != null && playlist != null 
                  && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
               {
                  audioService.startIndex = 0;
                  audioService.setAutoPlay(false);
                  
                  intent = new Intent(
                     audioService.getPauseAction(), null, 
                     this, audioService.getClass());
         
                  startService(intent);    
               }
               
               return true;
               
            // Same guard as pause: only the current track of this playlist is stopped.
            case 17:
               
               // stop the current track
               
               if (audioService != null && playlist != null 
                  && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
               {
                  audioService.startIndex = 0;
                  audioService.setAutoPlay(false);
                  
                  intent = new Intent(
                     audioService.getStopAction(), null, 
                     this, audioService.getClass());
         
                  startService(intent);    
               }
               
               return true;
               
            // For the track playing in the service it seeks to 0 and resets the cached percentage;
            // for any other track it only resets the percentage, and that needs the cache service.
            // The rows redraw only when one of these happened.
            case 18:
               
               // move the track back to its start
               
               if (audioService != null && playlist != null)
               {
                  boolean handled = false;
                  
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                  {
                     audioService.startIndex = 0;
                     audioService.setAutoPlay(false);
                     audioService.seekTo(0);
                     
                     if (cacheService != null)
                     {
                        cacheService.setPercentage(playlist.getUrl(index), 0);
                     }
                     
                     handled = true;
                  }
                  else if (cacheService != null)
                  {
                     cacheService.setPercentage(playlist.getUrl(index), 0);
                     handled = true;
                  }
                  
                  if (handled)
                  {
                     RecyclerView.Adapter adapter = trackList.getAdapter();
                  
                     if (adapter != null)
                     {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               
               return true;
   
            // Removes the cached copy directly when the cache service is bound, or through a
            // DELETE start intent for AudioCacheService when it is not.
            case 19:
               
               // delete the cached copy
      
               if (playlist != null)
               {
                  audioItem = playlist.getItem(index);
      
                  if (audioItem != null)
                  {
                     if (cacheService != null)
                     {
                        cacheService.deleteFromCache(audioItem.uri);
                     }
                     else
                     {  
                        intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", audioItem.uri);
                        startService(intent);
                     }
                  }
               }
               
               return true;
                  
            default:
               return super.onContextItemSelected(item);
         }
                  
         // dispatch analytics event
         
         getEventName();
         getActivityTitleForAnalytics();
         return true;
      }

      return super.onContextItemSelected(item);
    }
   
   /**
    * Inflates the music controls before looking up any button, because the buttons live in that
    * inflated layout. It then wires listeners, sets up the list, restores saved fields, reads the
    * launch extras and either starts the manager service or builds the playlist directly, and
    * finally loads ads and applies theme colours.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   { 
      super.onCreate(savedInstanceState);      
      broadcastManager = LocalBroadcastManager.getInstance(this);
      
      setToolbarTitle(R.string.Audio252281_activity_title);

      // inflate the music controls here

      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

      if (stub != null)
      {
         // setInflatedId(NO_ID) lets the inflated root keep the id from its own layout instead of
         // taking one from the stub.
         stub.setLayoutResource(R.layout.music_controls);
         stub.setInflatedId(ViewStub.NO_ID);
   
         View controls = stub.inflate();  
          
         if (controls == null)
         {
            stub.setVisibility(View.GONE);
         }
      }
      
      // set listener on play and cache reference to it for later use
      
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      
      if (playButton != null)
      {
         playButton.setOnClickListener(this);
      }
      
      // set listener on pause
      
      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      
      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(this);
      }

      // set listener on prev button

      ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
      
      if (prevButton != null)
      {
         prevButton.setOnClickListener(this);
      }
      
      // set listener on next button

      ImageButton nextButton = (ImageButton)findViewById(R.id.next);
      
      if (nextButton != null)
      {
         nextButton.setOnClickListener(this);
      }
      
      // set listener on shuffle button

      ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
      
      if (shuffleButton != null)
      {
         shuffleButton.setOnClickListener(this);
      }
      
      // set listener on repeat button

      ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
      
      if (repeatButton != null)
      {
         repeatButton.setOnClickListener(this);
      }
      
      // Unlike the buttons this lookup is not null-checked, so the layout must contain
      // R.id.recycler.
      trackList = (RecyclerView)findViewById(R.id.recycler);
      trackList.setHasFixedSize(true);
      
      // use a linear layout manager
      
      trackListLayout = new LinearLayoutManager(this);
      trackList.setLayoutManager(trackListLayout);
      
      if (appTitleId == -1)
      {
         appTitleId = AppNameProvider.getAppNameResId(this);
      }
      
      boolean startProgress = false;
      
      if (savedInstanceState != null) 
      {
         // Restore value of members from saved state and determine if
         // we should put the activity in progress state
         
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         // A restored info dialog or a pending info fetch marks progress, which makes the playlist
         // load below use a maximum age of zero.
         startProgress = showingTrackInfo;
         lastBadUrl = savedInstanceState.getString("LastBad7Html");
         
         pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         
         if (pendingItem != null)
         {
            startProgress = true;
         }
         
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
         statusText = savedInstanceState.getString("StatusText");
         
         if (statusText != null)
         {
            setTrackTitle(statusText);
         }
         
         refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      
      boolean fromNotification = false;
         
      Intent intent = getIntent();
      
      if (intent != null)
      {
         // Read only when there is no saved state, so rotation or recreation does not start the
         // same track again.
         autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
         fromNotification = intent.getBooleanExtra("fromNotification", false);
      }
      
      // A launch from a notification returns to playback already under way, so it must not start
      // track 0.
      startPlaybackOnLaunch = savedInstanceState == null && !fromNotification;
 
      // start expanding or loading the audio playlist
      
      if (!Audio252281_PlaylistManager.isLoadingOrExpanding(this))
      {
         // When the manager is idle, an expandable playlist is loaded from its saved file; a plain
         // one is built here at once from the resource arrays.
         playlistExpandable = Playlist.isExpandable(this, R.array.Audio252281_track_types, R.array.Audio252281_track_files);
         
         if (playlistExpandable)
         {
            refreshAvailable = true;
            // 86400000 ms is one day, the normal age limit for the saved playlist; 0 is passed
            // when an info dialog or fetch is being restored.
            long maxAge = !showingTrackInfo && !startProgress ? 86400000L : 0L;
            
            loadPlaylist(maxAge);
         }
         else
         {
            // The playlist id is the activity class name, the same id expandPlaylist sets, and the
            // saved shuffle and repeat modes are applied before build.
            Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
            
            expander.path = "Audio252281/playlist_732749_417767_252281";
            
            expander = expander.addTracks(this, 
               R.array.Audio252281_track_files,
               R.array.Audio252281_track_titles,
               R.array.Audio252281_track_descriptions,
               R.array.Audio252281_track_types);
       
            expander.source = Playlist.PlaylistSource.AUTOMATIC;
            expander.shuffleMode = getSavedShuffleMode();
            expander.repeatMode = getSavedRepeatMode();
            expander.id = getClass().getName();
            
            playlist = expander.build();
            
            refreshTrackList();
         }
      }
      else
      {
         // With the manager already busy, no new request is started and the coming broadcast
         // delivers the playlist; on a fresh create the flags are computed again, on a recreate
         // the restored ones are kept.
         if (savedInstanceState == null)
         {
            // assume refresh is available and playlist is expandable if any tracks
            // are specified in the resource arrays
            
            refreshAvailable = playlistExpandable = Playlist.isExpandable(this, R.array.Audio252281_track_types, R.array.Audio252281_track_files);
         }
         
         if (Audio252281_PlaylistManager.isExpanding(this))
         {
            // show a progress icon for the action bar refresh item
            
            showRefreshItem();
         }
      }

      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      // load any ads
      
      LinearLayout adHeader = (LinearLayout)findViewById(R.id.contentAdLayout);
      
      AdManager.loadContentAd(this, adHeader);
      
      // Records the display rotation at creation.
      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      
      if (display != null)
      {
         lastRotation = display.getRotation();
      }
      
      // -1 takes the accent from the toolbar theme's text colour until onToolbarSwatchReady
      // supplies the real title colour.
      applyThemeColors(-1);
   }
   
   /**
    * Managed dialogs are created once per id and then reused until removeDialog. The progress
    * dialog's cancel stops the running info task and removes the dialog, so the next request
    * builds a fresh one; the info dialog's OK and cancel both clear showingTrackInfo so it is not
    * restored after recreation.
    */
   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog;
      
      switch (id)
      {
         case DIALOG_PROGRESS:
         {
            ProgressDialog progressDialog = new ProgressDialog(this);
            
             progressDialog.setMessage(getString(R.string.getting_track_info));
             progressDialog.setIndeterminate(true);
             
             progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() 
             {
                public void onCancel(DialogInterface dialog) 
                {
                   // With no task running, cancelling leaves pendingItem and the dialog as they
                   // are.
                   if (trackInfoTask != null)
                   {
                      trackInfoTask.cancel(true);
                      trackInfoTask = null;
                      pendingItem = null;
                      removeDialog(DIALOG_PROGRESS);
                   }
                }
             });
             
             dialog = progressDialog;
             break;
         }
        
         case DIALOG_WEB_PAGE:

            Context context = this;
            LayoutInflater inflater = LayoutInflater.from(context);
            
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            
            AlertDialog.Builder builder = 
               new AlertDialog.Builder(this)
               .setTitle(R.string.audio_context_menu_track_info)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok,
                  new DialogInterface.OnClickListener()
                     {
                        public void onClick(DialogInterface dialog, int id) 
                        {
                           // OK clicked, user has read info
                        	
                           showingTrackInfo = false;
                        }
                     }
               )
               .setOnCancelListener(
                  new DialogInterface.OnCancelListener() 
                  {
                     public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                     }
                  }
               );
             
            dialog = builder.create();
            break;

         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      
      return dialog;
   }
   
   /**
    * Keeps the share action only when shareActionVisible is set and the refresh item only when
    * refreshAvailable is set. A refresh progress view requested before the menu existed is shown
    * once the item is found, and the three-argument superclass overload is called with false.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) 
   {
      MenuInflater menuInflater = getMenuInflater();
      
      menuInflater.inflate(R.menu.audio_list_options_menu, menu);
      
      if (shareActionVisible)
      {
         MenuItem shareItem = menu.findItem(R.id.share);
         
         if (shareItem != null)
         {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if (shareItem != null)
            {
               shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      }
      else
      {
         menu.removeItem(R.id.share);
      }
      
      if (refreshAvailable)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);

         if (refreshSpinning)
         {
            showRefreshItem();
         }
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      
      return super.onCreateOptionsMenu(menuInflater, menu, false);
   }  

   /**
    * Loads the content ad into the same header as onCreate does.
    */
   @Override
   public void onDelayedAdLoad() 
   {
      super.onDelayedAdLoad();
      
      // load any ads
  	
      LinearLayout adHeader = (LinearLayout)findViewById(R.id.contentAdLayout);
      
      AdManager.loadContentAd(this, adHeader);
   }

   /**
    * Cancels a running info task and stops the blinker before the activity goes away, and drops
    * the service and pending item references.
    */
   @Override
   protected void onDestroy() 
   {
      if (trackInfoTask != null)
      {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      
      if (blinker != null)
      {
         blinker.stop();
      }

      pendingItem = null;
      audioService = null;
      super.onDestroy();
   }
   
   /**
    * Share prefers the service's now-playing text plus the uri for a remote item, then describes
    * the playlist's current item, and falls back to the app name. The shuffle items never set
    * done, so the superclass also sees them, and the repeat items count as handled only when a
    * playlist exists.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem)
   {
      boolean done = false;

      switch (menuItem.getItemId())
      {
         case R.id.goto_current_track:
            
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            done = true;
            break;
            
         case R.id.stop:
            
            if (audioService != null)
            {
               // stop playing audio service            
               Intent intent = new Intent(
                  audioService.getStopAction(), null, 
                  this, audioService.getClass());
                  
               startService(intent);         	
            }
               
            done = true;
            break;
            
         case R.id.share:
            
            String description = "";
            String title;
            
            if (audioService != null && audioService.hasTrack())
            {
               title = audioService.getNowPlayingText();
               
               // The no_track placeholder is not worth sharing, so it leaves the description
               // empty.
               if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
               {
                  description = getString(R.string.listening_to, title);
               }
               
               AudioItem item = audioService.getCurrentItem();
               
               if (item != null && item.isRemote())
               {
                  if (description.length() > 0)
                  {
                     description += " ";
                  }
                  
                  description += item.uri;
               }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1)
            {
               description = describeItem(playlist.getCurrentItem());
            }
            
            if (description.length() == 0)
            {
               description = getString(R.string.listening_to, AppNameProvider.getAppName(this, appTitleId));
            }

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
            startActivity(intent);

            done = true;
            break;
         
         // Saves scroll and track position first, then starts a fresh expansion that shows the
         // refresh progress view.
         case R.id.refresh:
      
            savePlaybackState();
            expandPlaylist();
            
            // dispatch analytics event
            
            getEventName();
            getActivityTitleForAnalytics();
            done = true;
            break;
         
         case R.id.shuffle_mode_on:
            
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            break;
            
         case R.id.shuffle_mode_off:

            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;
            
         case R.id.repeat_mode_off:
         
            if (playlist != null)
            {
               setRepeatMode(Playlist.RepeatMode.OFF, null);
               done = true;
            }

            break;
            
         case R.id.repeat_mode_all:
            
            if (playlist != null)
            {
               setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
               done = true;
            }

            break;
            
         case R.id.repeat_mode_single:
         
            if (playlist != null)
            {
               setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
               done = true;
            }

            break;
            
         default:
            break;
      }
         
      if (done)
      {
         return true;
      }
            
      return (super.onOptionsItemSelected(menuItem));
   }
 
   /**
    * Saves scroll position and current track on every pause, so they survive whatever follows.
    */
   @Override
   protected void onPause() 
   {
      super.onPause();
      savePlaybackState();
      retainingConfig = false;
   }
   
   /**
    * Runs each time a managed dialog is shown. For the info dialog it fills the five sections from
    * the trackInfo fields; for the progress dialog it starts the metadata task that fits
    * pendingItem, whose callbacks end in showTrackInfo.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) 
   {
      super.onPrepareDialog(id, dialog);
      TextView textView;
      View headingView;
      View divider;
      
      // Each of the five sections follows one pattern: a non-empty value shows heading, divider
      // and text, an empty or null value hides all three.
      if (id == DIALOG_WEB_PAGE)
      {
         if (showingTrackInfo && trackInfoView != null)
         {
            textView = (TextView)trackInfoView.findViewById(R.id.title_text);
            
            if (textView != null)
            {
               // An empty title is replaced by the track_has_no_title string rather than being
               // hidden like the other sections.
               textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
            }
            
            headingView = trackInfoView.findViewById(R.id.artist_heading);
            divider = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
            
            if (trackInfoArtist != null && trackInfoArtist.length() > 0)
            {
               if (headingView != null)
               {
                  headingView.setVisibility(View.VISIBLE);
               }
               
               if (divider != null)
               {
                  divider.setVisibility(View.VISIBLE);
               }
               
               if (textView != null)
               {
                  textView.setText(trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (headingView != null)
               {
                  headingView.setVisibility(View.GONE);
               }
               
               if (divider != null)
               {
                  divider.setVisibility(View.GONE);
               }
               
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            headingView = trackInfoView.findViewById(R.id.album_heading);
            divider = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView)trackInfoView.findViewById(R.id.album_text);
            
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
            {
               if (headingView != null)
               {
                  headingView.setVisibility(View.VISIBLE);
               }
               
               if (divider != null)
               {
                  divider.setVisibility(View.VISIBLE);
               }
               
               if (textView != null)
               {
                  textView.setText(trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (headingView != null)
               {
                  headingView.setVisibility(View.GONE);
               }
               
               if (divider != null)
               {
                  divider.setVisibility(View.GONE);
               }
               
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            headingView = trackInfoView.findViewById(R.id.year_heading);
            divider = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView)trackInfoView.findViewById(R.id.year_text);
            
            if (trackInfoYear != null && trackInfoYear.length() > 0)
            {
               if (headingView != null)
               {
                  headingView.setVisibility(View.VISIBLE);
               }
               
               if (divider != null)
               {
                  divider.setVisibility(View.VISIBLE);
               }
               
               if (textView != null)
               {
                  textView.setText(trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (headingView != null)
               {
                  headingView.setVisibility(View.GONE);
               }
               
               if (divider != null)
               {
                  divider.setVisibility(View.GONE);
               }
               
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            divider = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
            {
               if (headingView != null)
               {
                  headingView.setVisibility(View.VISIBLE);
               }
               
               if (divider != null)
               {
                  divider.setVisibility(View.VISIBLE);
               }
               
               if (textView != null)
               {
                  textView.setText(trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (headingView != null)
               {
                  headingView.setVisibility(View.GONE);
               }
               
               if (divider != null)
               {
                  divider.setVisibility(View.GONE);
               }
               
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            headingView = trackInfoView.findViewById(R.id.description_heading);
            divider = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView)trackInfoView.findViewById(R.id.description_text);
            
            if (trackInfoDescription != null && trackInfoDescription.length() > 0)
            {
               if (headingView != null)
               {
                  headingView.setVisibility(View.VISIBLE);
               }
               
               if (divider != null)
               {
                  divider.setVisibility(View.VISIBLE);
               }
               
               if (textView != null)
               {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);
                 
                  // restore the description's scroll position from the last showing
                  
                  final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  
                  if (scrollView != null)
                  {
                     // Posted so the scroll runs after the dialog has been laid out; scrolling an
                     // unmeasured view has no effect.
                     scrollView.post(new Runnable() 
                     { 
                        public void run() 
                        { 
                           scrollView.scrollTo(0, trackInfoScrollY); 
                        } 
                     });
                  }
               }
            }
            else
            {
               if (headingView != null)
               {
                  headingView.setVisibility(View.GONE);
               }
               
               if (divider != null)
               {
                  divider.setVisibility(View.GONE);
               }
               
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
         }
         
         return;
      }
      
      if (id == DIALOG_PROGRESS)
      {
         final AudioItem item = pendingItem;
         
         if (item != null)
         {
            boolean isLive = item.type.isLiveStream();

            // Live streams only offer stream metadata, fetched when the uri differs from
            // lastBadUrl; otherwise TrackMetadata.empty() is passed on, which showTrackInfo checks
            // by reference to show just the title and description.
            if (isLive)
            {
               // only info we get from live streams is metadata
               
               boolean okToFetch = isNewBadUrl(item.uri);
               
               if (okToFetch)
               {
                  pendingItem = item;
                  StreamInfoTask task = new StreamInfoTask(new Audio252281StreamCallback(this, item));
                  trackInfoTask = task;
                  task.execute(item.uri);
                  return;
               }
               
               TrackMetadata metadata = TrackMetadata.empty();
               showTrackInfo(item, metadata);
               return;
            }
            
            pendingItem = item;
            TrackInfoCallback listener = new Audio252281InfoLoadedCallback(this, item);

            // Assets are opened through the asset manager, with the playlist folder prefixed, for
            // example folder "a" and uri "b.mp3" give "a/b.mp3".
            if (item.isAsset())
            {
               AssetMetadataTask task = new AssetMetadataTask(listener);
               trackInfoTask = task;
                
                try
                {
                   String path = item.uri;
                   String folder = playlist != null ? playlist.folder : null;
                   
                   if (folder != null && !"".equals(folder))
                   {
                      path = folder + "/" + path;
                   }
                   
                   task.execute(getAssets().openFd(path));
                   return;
                }
                catch (IOException e)
                {
                   e.printStackTrace();
                }
                   
                // Opening the asset failed, so the fetch state is cleared and a fallback runnable
                // for this item is posted to the main thread.
                trackInfoTask = null;
                pendingItem = null;
                
                if (mainHandler != null)
                {
                   mainHandler.post(new Audio252281InfoFallback(this, item));
                }
                
                return;
            }
            
            // Any other item is read from its uri by FileMetadataTask.
            FileMetadataTask task = new FileMetadataTask(listener);
            trackInfoTask = task;
            task.execute(item.uri);
            return;
         }

         // no item to describe
         
         if (mainHandler != null)
         {
            // No pending item reached the progress dialog, so an error runnable is posted instead
            // of starting a fetch.
            mainHandler.post(new Audio252281InfoErrorRunnable(this));
         }
      }
   }
   
   /**
    * Checks the submenu entries that match the saved shuffle and repeat modes; a repeat mode other
    * than ONE_TRACK or ALL_TRACKS checks the off entry.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
      
      if (shuffleItem != null)
      {
         SubMenu subMenu = shuffleItem.getSubMenu();
         
         if (subMenu != null)
         {
            MenuItem checkedItem = subMenu.findItem(getSavedShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
               ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            
            if (checkedItem != null)
            {
               checkedItem.setChecked(true);
            }
         }
      }
      
      MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
      
      if (repeatItem != null)
      {
         SubMenu subMenu = repeatItem.getSubMenu();
         
         if (subMenu != null)
         {
            int itemId = R.id.repeat_mode_off;
            
            switch (getSavedRepeatMode())
            {
               case ONE_TRACK:
                  itemId = R.id.repeat_mode_single;
                  break;
                  
               case ALL_TRACKS:
                  itemId = R.id.repeat_mode_all;
                  break;
                  
               default:
                  break;
            }
            
            MenuItem checkedItem = subMenu.findItem(itemId);
            
            if (checkedItem != null)
            {
               checkedItem.setChecked(true);
            }
         }
      }
      
      return super.onPrepareOptionsMenu(menu);
   }
   
   /**
    * Maps the three request codes back to ringtone types and uses pendingTrackIndex for the track;
    * an empty grantResults means the dialog was cancelled and nothing runs. The pending fields are
    * cleared afterwards whatever the code, including codes passed to the superclass.
    */
   @Override
   public void onRequestPermissionsResult(
      int requestCode, String permissions[], int[] grantResults)
   {
      switch (requestCode)
      {
         // Check the request code to see if it was ours. If grantResults
         // is empty, the request was cancelled.
         
         case REQUEST_SET_RINGTONE:

            if (grantResults.length > 0
               && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               startSetRingtoneService(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            
            break;
            
         case REQUEST_SET_NOTIFICATION_SOUND:

            if (grantResults.length > 0
               && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               startSetRingtoneService(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            
            break;
            
         case REQUEST_SET_ALARM_SOUND:
            
            if (grantResults.length > 0
               && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               startSetRingtoneService(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            }

            break;
            
         default:
            super.onRequestPermissionsResult(
               requestCode, permissions, grantResults);
            
            break;
      }
      
      pendingRequestCode = -1;
      pendingTrackIndex = -1;
   }
   
   /**
    * For expandable playlists it refreshes ads and reads the manager's status: EXPANDED starts a
    * new expansion, SAVED loads the saved file with a one-day age limit, and any other status
    * leaves the playlist as it is.
    */
   @Override
   protected void onRestart()
   {
      super.onRestart();
   
      // start expanding or loading the audio playlist
      
      if (playlistExpandable)
      {
         AdManager.refresh();
         PlaylistStatus status = Audio252281_PlaylistManager.readStatus(this);
         
         if (status == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED)
         {
            // See if we have a saved playlist
            
            loadPlaylist(86400000L);
         }
      }
   }
   
   @Override
   protected void onRestoreInstanceState(Bundle state) 
   {
      super.onRestoreInstanceState(state);
   }

   @Override
   protected void onResume() 
   {
      super.onResume();
   }

   /**
    * Marks that a configuration change is retaining this instance; onPause clears the mark.
    */
   @Override
   public Object onRetainCustomNonConfigurationInstance()
   {
      retainingConfig = true;
      
      return super.onRetainCustomNonConfigurationInstance();
   }
   
   /**
    * Every key written here is read back under the same name in onCreate, so renaming one side
    * loses that value on recreation. The info dialog's scroll offset is captured only while the
    * dialog is showing.
    */
   @Override
   public void onSaveInstanceState(Bundle bundle) 
   {
      super.onSaveInstanceState(bundle);
      
      if (pendingItem != null)
      {
         bundle.putParcelable("GettingTrackInfo", pendingItem);
      }
      
      bundle.putString("LastBad7Html", lastBadUrl);
      
      bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
      
      if (showingTrackInfo && trackInfoView != null)
      {   
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         
         if (scrollView != null)
         {
            trackInfoScrollY = scrollView.getScrollY();
            bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      
      bundle.putString("TrackInfoTitle", trackInfoTitle);
      bundle.putString("TrackInfoAlbum", trackInfoAlbum);
      bundle.putString("TrackInfoArtist", trackInfoArtist);
      bundle.putString("TrackInfoYear", trackInfoYear);
      bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
      bundle.putString("TrackInfoDescription", trackInfoDescription);
      bundle.putBoolean("StartProgressWhenActionReady", refreshSpinning);
      bundle.putBoolean("NeedRefreshAction", refreshAvailable);
      bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
      bundle.putString("StatusText", statusText);
   }
   
   /**
    * Binds AudioService with a START action intent and BIND_AUTO_CREATE, setting serviceBinding so
    * a second onStart before the connection does not bind twice. Then it registers the playback,
    * ringtone and playlist receivers and refreshes the controls, which stay disabled until the
    * service connects.
    */
   @Override
   protected void onStart() 
   {
      super.onStart();
      
      streamMode = PodcastPreferences.getPlayerType(this);
      
      if (!serviceBound && !serviceBinding)
      {
         serviceBinding = true;

         // start and bind to the player service
            
         Intent intent = new Intent(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null, 
            this, AudioService.class);
            
         intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
         bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
      }
      
      if (playbackReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playbackReceiver = new AudioServiceReceiver();
         
         if (playbackReceiver != null)
         {
            broadcastManager.registerReceiver(playbackReceiver, filter);
         }
      }
      
      if (ringtoneReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new SetRingtoneReceiver();
         
         if (ringtoneReceiver != null)
         {
            broadcastManager.registerReceiver(ringtoneReceiver, filter);
         }
      }
      
      // register a receiver to listen for playlist loading and expansion
      
      if (playlistReceiver == null)
      {  
         IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new PlaylistManagerReceiver();
         
         if (playlistReceiver != null)
         {
            broadcastManager.registerReceiver(playlistReceiver, filter);
         }
      }
      
      refreshPlaybackUi();
   }

   /**
    * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
    * cache sync, unbinds and unregisters everything that onStart set up, and drops cached views so
    * they are looked up again after restart. hideRefreshItem also clears refreshSpinning.
    */
   @Override
   protected void onStop() 
   {
      super.onStop();
      
      if (playlistExpandable && !Audio252281_PlaylistManager.isSavingOrExpanding(this))
      {
         savePlaylist();
      }
      
      if (cacheSyncTask != null)
      {
         cacheSyncTask.cancel(true);
         cacheSyncTask = null;
      }

      // unbindService throws IllegalArgumentException for a connection that was never bound, hence
      // the check. A bind still pending is released as well.
      if (serviceBound || serviceBinding)
      {
         unbindService(playbackConnection);
         serviceBound = false;
         serviceBinding = false;
      }
      
      if (playbackReceiver != null)
      {
         broadcastManager.unregisterReceiver(playbackReceiver);
         playbackReceiver = null;
      }
      
      if (ringtoneReceiver != null)
      {
         broadcastManager.unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }
      
      if (playlistReceiver != null)
      {
         broadcastManager.unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }
      
      trackTitleView = null;
      seekBar = null;
      hideRefreshItem();
   }

   /**
    * A swatch colour of -1 keeps the current control panel background; the title colour is always
    * handed to applyThemeColors.
    */
   @Override
   protected void onToolbarSwatchReady(int rgb, int titleRgb)
   {
      if (rgb != -1)
      {
         toolbarColor = rgb;
      
         // set the music control panel to the toolbar background color
         
         LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
      
         if (layout != null)
         {
            layout.setBackgroundColor(toolbarColor);
         }
      }
      
      applyThemeColors(titleRgb);
   }
   
   @Override
   protected void onUserLeaveHint() 
   {
   }
   
   @Override
   protected void setContentView()
   {
      setContentView(R.layout.audio_main);
   }
   
   /**
    * Builds an empty playlist with the same path, modes and id as the directly built one and
    * stores it in the manager, then passes the four resource array ids and the file name so the
    * manager expands the tracks and saves the result. The outcome arrives as PLAYLIST_EXPANDED, or
    * as ERROR with ERROR_EXPANDING, and either hides the progress view that this method shows.
    */
   private void expandPlaylist()
   {
      Intent intent = new Intent(
         "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.action.EXPAND", 
         null, getApplicationContext(), 
         Audio252281_PlaylistManager.class
      );

      Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
      
      expander.path = "Audio252281/playlist_732749_417767_252281";
      expander.source = Playlist.PlaylistSource.AUTOMATIC;
      expander.shuffleMode = getSavedShuffleMode();
      expander.repeatMode = getSavedRepeatMode();
      expander.id = getClass().getName();
                  
      // set playlist into resource manager

      Audio252281_PlaylistManager.setLoadedPlaylist(expander.build());
      
      // set the resources to build

      intent.putExtra(
         "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID", 
         R.array.Audio252281_track_files);

      intent.putExtra(
         "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID", 
         R.array.Audio252281_track_titles);

      intent.putExtra(
         "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
         R.array.Audio252281_track_descriptions);

      intent.putExtra(
         "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
         R.array.Audio252281_track_types);

      intent.putExtra(
         "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", 
         "Audio252281_playlist.json");
      
      intent.putExtra(
         "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      
      startService(intent);

      // show a progress icon for the action bar refresh item

      showRefreshItem();
   }
   
   /**
    * Creates the adapter on the first call and afterwards only swaps its playlist, then scrolls to
    * the saved row. It also handles launch playback: a track from the launch intent takes priority
    * over track 0, and both flags are cleared once the service and playlist are both present.
    */
   private void refreshTrackList()
   {
      if (trackList == null)
      {
         return;
      }
      
      if (trackList.getAdapter() == null)
      {
          int layout = R.layout.audio_list_row_audio252281;
          trackList.setAdapter(new PlaylistAdapter(this, this, this, playlist, layout));
      }
      else
      {
         // items exist, just re-set the playlist

         PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
     
         if (adapter != null)
         {
            adapter.setPlaylist(playlist);
         }
      }
      
      // restore scroll position
      
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

      if (prefs != null)
      {
         // The saved row defaults to 0 when nothing has been stored yet.
         int listIndex = prefs.getInt(LIST_POSITION, 0);

         if (trackListLayout != null)
         {
             trackListLayout.scrollToPosition(listIndex);
         }
      }
      
      // start playing selected track
      
      if (playlist != null && audioService != null)
      {
         if (autoPlayTrack >= 0)
         {
            boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
            // && binds tighter than ||. Playback starts when the service is stopped, or when it
            // is paused on some other playlist. A service already playing, or paused on ours, is
            // left alone.
            boolean resume = audioService.isStopped() || audioService.isPaused() && !playing;
            
            if (resume)
            {
               playTrackAt(autoPlayTrack);
            }
            
            autoPlayTrack = -1;
            startPlaybackOnLaunch = false;
         }
         else if (startPlaybackOnLaunch)
         {
            // Same rule as above for launch playback of track 0.
            boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
            boolean resume = audioService.isStopped() || audioService.isPaused() && !playing;
            
            if (resume)
            {
               playTrackAt(0);
            }
   
            startPlaybackOnLaunch = false;
         }
      }
   }
    
   /**
    * Named preference file; mode 0 is MODE_PRIVATE.
    */
   private SharedPreferences getPrefs()
   {
      return getSharedPreferences(PREF_NAME, 0);  
   }
   
   /**
    * A stored name goes through valueOf, which throws for a name that is not a RepeatMode
    * constant, so stored values must be exact constant names. With preferences present the default
    * name OFF is used when nothing is stored, so the playlist and service fallbacks apply only
    * when getPrefs returns null.
    */
   private Playlist.RepeatMode getSavedRepeatMode()
   {
      Playlist.RepeatMode mode = null;
      SharedPreferences prefs = getPrefs();
      
      if (prefs != null)
      {
         String text = prefs.getString(SETTING_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
         mode = Playlist.RepeatMode.valueOf(text);
      }
      
      if (mode == null)
      {
         if (playlist != null)
         {
            mode = playlist.repeatMode;
         }
         else if (audioService != null)
         {
            mode = audioService.getRepeatMode();
         }
         else
         {
            mode = Playlist.RepeatMode.OFF;
         }
      }
            
      return mode;
   }
 
   /**
    * Same lookup as getSavedRepeatMode: the stored name or SEQUENTIAL goes through valueOf, and
    * the playlist and service fallbacks apply only without preferences.
    */
   private Playlist.ShuffleMode getSavedShuffleMode()
   {
      Playlist.ShuffleMode mode = null;
      SharedPreferences prefs = getPrefs();
      
      if (prefs != null)
      {
         String name = Playlist.ShuffleMode.SEQUENTIAL.name();
         String text = prefs.getString(SETTING_SHUFFLE_MODE, name);
         mode = Playlist.ShuffleMode.valueOf(text);
      }
      
      if (mode == null)
      {
         if (playlist != null)
         {
            mode = playlist.shuffleMode;
         }
         else if (audioService != null)
         {
            mode = audioService.getShuffleMode();
         }
         else
         {
            mode = Playlist.ShuffleMode.SEQUENTIAL;
         }
      }
            
      return mode;
   }
 
   /**
    * Collapsing the action view ends the progress display; refreshSpinning is cleared even without
    * a menu item, so a later menu does not show it again.
    */
   private void hideRefreshItem()
   {
      if (refreshMenuItem != null)
      {
         MenuItemCompat.collapseActionView(refreshMenuItem);
      }
      
      refreshSpinning = false;
   }
 
   /**
    * True only when the bound service holds a playlist that isSamePlaylist matches with this
    * activity's; the controls, seek bar and broadcasts all depend on it.
    */
   private boolean isPlayingOurPlaylist()
   {
      return audioService != null 
         && playlist != null
         && playlist.isSamePlaylist(audioService.getPlaylist());
   }
   
   /**
    * Needs the bound cache service and a non-empty path, then checks that the file the service
    * maps the path to exists.
    */
   private boolean isCachedFilePresent(String path)
   {
      return cacheService != null && path != null && path.length() > 0
         && new File(cacheService.getCachedFilePath(path)).exists();
   }
   
   /**
    * Gives the service the newly loaded playlist while keeping the service's position. If the
    * service holds a playlist not equal to this one but matching the loaded one, it finds the
    * service's current item in the loaded list: the saved index when the item there matches,
    * otherwise by item and then by uri, so an item moved from index 3 to 5 makes 5 current. A
    * service playlist from another source stays untouched; otherwise the player state is copied
    * and the loaded list is handed over.
    */
   private void syncServicePlaylist(Playlist loaded)
   {
      if (audioService != null && loaded != null)
      {
         Playlist saved = audioService.getPlaylist();
         
         if (saved != null)
         {
            Playlist.prepare();
            
            if (!saved.isEqualTo(playlist))
            {
               // The service is busy with some other playlist, so it keeps it.
               if (!saved.isSamePlaylist(loaded))
               {
                  return;
               }
               
               // find the service's current item in the loaded playlist
               
               int index = saved.getCurrentIndex();
               
               if (index == -1 || !AudioItem.areSame(saved.getItem(index), audioService.getCurrentItem()))
               {
                  AudioItem savedItem = audioService.getCurrentItem();
                  
                  if (savedItem != null)
                  {
                     index = loaded.indexOf(savedItem);
                     
                     if (index == -1)
                     {
                        index = loaded.indexOfUri(savedItem.uri);
                     }
                  }
                  else
                  {
                     index = -1;
                  }
               }
               
               // An index of -1 from a failed search leaves the loaded playlist's current index as
               // it was.
               if (loaded.isValidIndex(index))
               {
                  loaded.setCurrentIndex(index);
               }
            }
            
            loaded.playerState = audioService.getState();
         }
         
         audioService.setPlaylist(loaded);
         audioService.startIndex = 0;
      }
   }
   
   /**
    * Looks up the seek bar again and shows one of two states. Without a service playing this
    * playlist, the bar is disabled at 0 with "0:00" times and the no_track title. Otherwise the
    * bar's maximum becomes the duration, position and duration are shown with -1 read as "0:00",
    * and progressUpdater is scheduled one second ahead while playing.
    */
   private void refreshPlaybackUi()
   {
      seekBar = (SeekBar)findViewById(R.id.seekbar);

      if (seekBar != null)
      {  
         if (audioService == null || !isPlayingOurPlaylist())
         {
            // service isn't ready yet, disable the seek bar and time
            
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            
            updatePlayPauseButtons(false);
            
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinkingTime();
            
            RecyclerView.Adapter adapter = trackList.getAdapter();

            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }
            
            return;
         }
         
         // service is ready, enable the seek bar and update time and duration
         
         seekBar.setEnabled(true);

         if (audioService.hasTrack())
         {
            seekBar.setMax(audioService.getDuration());
            
            // The service title replaces the current one only when no title view is cached, no
            // text was set, or the no_track placeholder is showing, so an error message from a
            // broadcast is not overwritten.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
            {
               setTrackTitle(audioService.getNowPlayingText());
            }
            
            int position = audioService.getPosition();
            String value;
            
            if (position != -1)
            {
               seekBar.setProgress(position);
               value = TimeFormatter.format(position);
            }
            else
            {
               seekBar.setProgress(0);
               value = "0:00";
            }
            
            setCurrentTimeText(value);
               
            position = audioService.getDuration();
            
            if (position != -1)
            {
               value = TimeFormatter.format(position);
            }
            else
            {
               value = "0:00";
            }
            
            setTotalTimeText(value);
            
            if (audioService.isPlaying())
            {
               seekBar.postDelayed(this.progressUpdater, 1000);
            }
         }
         else
         {
            seekBar.setProgress(0);
          }
          
         // The listener is replaced on every refresh. A drag seeks only while the service plays
         // this playlist, but the current time text follows the thumb in either case.
         seekBar.setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener() 
            {
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromTouch) 
                {
                    if (fromTouch && audioService != null)
                    {
                       // only seek when the service plays the displayed playlist
                       
                       if (isPlayingOurPlaylist())
                       {
                          audioService.seekTo(value);
                       }
                       
                       String text = TimeFormatter.format(value);
                        
                       setCurrentTimeText(text);
                    }
                }
                public void onStartTrackingTouch(SeekBar seekBar) {}
                public void onStopTrackingTouch(SeekBar seekBar) {}
            }
        );

         // set button images based on playback state
         
         updatePlayPauseButtons(audioService.isPlaying());
      }
   }
   
   /**
    * May be called from a background callback, so the UI work is posted to the main handler; the
    * task and pending item are cleared at once. With metadata, the song title follows the item
    * title after a blank line, for example "Radio" and "Song" give "Radio", two line separators,
    * then "Song", and the stream section lists status, listeners, peak, maximum and bitrate.
    * Without metadata only title and description are filled and the empty stream text hides that
    * section.
    */
   void showTrackInfo(final AudioItem item, final TrackMetadata info)
   {
      trackInfoTask = null;
      pendingItem = null;
      
      if (mainHandler != null)
      {
         mainHandler.post(new Runnable() 
         { 
            public void run() 
            { 
               removeDialog(DIALOG_PROGRESS);
               
               if (info != null && info != TrackMetadata.empty())
               {
                  String lineSeparator = System.getProperty("line.separator");
                  String currentStatus = item.title;
                  
                  if (info.getSongTitle().length() > 0)
                  {
                     currentStatus += lineSeparator + lineSeparator + info.getSongTitle();
                  }
                  
                  trackInfoTitle = currentStatus;
                  
                  int message = R.string.metadata_status_offline;
                  
                  // A non-zero status selects the online text; zero means offline.
                  if (info.status != 0)
                  {
                     message = R.string.metadata_status_online;
                  }
                      
                  currentStatus = getString(message) + lineSeparator +
                     getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + 
                     lineSeparator + 
                     getString(R.string.metadata_peak_listeners, info.peakListeners) +
                     lineSeparator +
                     getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator +
                     getString(R.string.metadata_bitrate, info.bitrate);
                  
                  trackInfoShoutcast = currentStatus;
                  
                  trackInfoArtist = "";
                  trackInfoAlbum = "";
                  trackInfoYear = "";
                  trackInfoDescription = item.description;
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                     
                  // show live track info
                  
                  showDialog(DIALOG_WEB_PAGE); 
                  isNewBadUrl(item.uri);
                  return;
               }
         
               // no online info
                
               String message = "";
                  
               trackInfoTitle = item.title;
               trackInfoShoutcast = message;
               trackInfoArtist = "";
               trackInfoAlbum = "";
               trackInfoYear = "";
               trackInfoDescription = item.description;
               trackInfoScrollY = 0;
               showingTrackInfo = true;
                  
               // show track item description
                  
               showDialog(DIALOG_WEB_PAGE);
               isNewBadUrl(item.uri);
            }
         }); 	
      }
   }

   /**
    * Stores the first completely visible row, with NO_POSITION mapped to 0, plus the playlist's
    * player state and current index. commit writes synchronously, so the values are on disk before
    * the activity can be stopped.
    */
   private void savePlaybackState()
   {
      if (trackListLayout != null)
      {
         // save layout index
         
         int listIndex = trackListLayout.findFirstCompletelyVisibleItemPosition();
         
         if (listIndex == RecyclerView.NO_POSITION)
         {
            listIndex = 0;
         }
         
         SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

         if (prefs != null)
         {
            SharedPreferences.Editor editor = prefs.edit(); 
            
            if (editor != null)
            {
               editor.putInt(LIST_POSITION, listIndex);
               
               if (playlist != null)
               {
                  editor.putString(SETTING_PLAYER_STATE, playlist.playerState.name());
                  editor.putInt(SETTING_PLAYLIST_POS, playlist.getCurrentIndex());
               }
               
               editor.commit();
            }
         }
      }
   }

   /**
    * Puts the current playlist into the manager's loaded slot before starting the SAVE action,
    * since the intent itself carries only the file name.
    */
   private void savePlaylist()
   {
      Intent intent = new Intent(
         "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.action.SAVE", 
         null, this, Audio252281_PlaylistManager.class
      );

      intent.putExtra(
         "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", 
         "Audio252281_playlist.json"
      );
      
      Audio252281_PlaylistManager.setLoadedPlaylist(playlist);
      startService(intent);	
   }
   
   private void setCurrentTimeText(String value)
   {
      if (currentTimeView == null)
      {
         currentTimeView = (TextView)findViewById(R.id.time_current);
      }
      
      if (currentTimeView != null)
      {
         currentTimeView.setText(value);
      }
   }
   
   private void setTotalTimeText(String value)
   {
      if (totalTimeView == null)
      {
         totalTimeView = (TextView)findViewById(R.id.time_total);
      }
      
      if (totalTimeView != null)
      {
         totalTimeView.setText(value);
      }
   }

   /**
    * statusText is updated even when the title view cannot be found, so the text still survives
    * recreation and is compared by later updates.
    */
   private void setTrackTitle(String text)
   {
      statusText = text;
      
      if (trackTitleView == null)
      {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      
      if (trackTitleView != null)
      {
         trackTitleView.setText(text);
      }
   }
   
   /**
    * Applies the mode to this activity's playlist, shuffling it when turned on, and to the
    * service's playlist. The service's list is reshuffled only when hasSameOrder against this
    * playlist returns false, or when this activity has no playlist. The mode is then shown on the
    * indicator, saved for later sessions and announced when a message is given.
    */
   private void setShuffleMode(Playlist.ShuffleMode mode,
         String message)
   {
      if (playlist != null)
      {
         playlist.shuffleMode = mode;
         
         if (mode == Playlist.ShuffleMode.SHUFFLE)
         {
            playlist.shuffle();
         }
      }
                  
      Playlist source = audioService != null ? audioService.getPlaylist() : null;
      
      if (source != null)
      {
         source.shuffleMode = mode;
         
         if (mode == Playlist.ShuffleMode.SHUFFLE)
         {
            if (playlist != null)
            {
               if (!source.hasSameOrder(playlist))
               {
                  source.shuffle();
               }
            }
            else
            {
               source.shuffle();
            }
         }
      }
      
      updateShuffleIndicator(mode);
      
      SharedPreferences prefs = getPrefs();
      
      if (prefs != null)
      {
         // save the shuffle mode for the next session
         
         SharedPreferences.Editor editor = prefs.edit();
         
         if (editor != null)
         {
            editor.putString(SETTING_SHUFFLE_MODE, mode.name());
            editor.commit();
         }
      }
      
      // show mode change if message is non-empty
      
      if (message != null && message.length() > 0)
      {
         showToast(message);
      }
   }
   
   /**
    * Applies the mode to the service and the local playlist, updates the indicator, saves it and
    * shows the optional message.
    */
   private void setRepeatMode(Playlist.RepeatMode mode, String message)
   {
      if (audioService != null)
      {
         audioService.setRepeatMode(mode);
      }
      
      if (playlist != null)
      {
         playlist.repeatMode = mode; 
      }

      updateRepeatIndicator(mode);
      
      SharedPreferences prefs = getPrefs();
      
      if (prefs != null)
      {
         // save the repeat mode for the next session
         
         SharedPreferences.Editor editor = prefs.edit();
         
         if (editor != null)
         {
            editor.putString(SETTING_REPEAT_MODE, mode.name());
            editor.commit();
         }
      }
      
      // show mode change if message is non-empty
      
      if (message != null && message.length() > 0)
      {
         showToast(message);
      }    
   }
   
   /**
    * From API 23 writing system settings needs the user's grant through Settings.System.canWrite;
    * earlier versions have no such runtime check, so true is returned.
    */
   private boolean canWriteSystemSettings()
   {
      if (Build.VERSION.SDK_INT >= 23)
      {
         return Settings.System.canWrite(this);
      }
      
      return true;
   }

   /**
    * Stores the pending request, then asks in a confirm dialog; OK opens the write-settings screen
    * for this package with REQUEST_CODE_WRITE_SETTINGS, and Cancel or dismissal drops the request.
    */
   private void requestWriteSettingsAndSet(
      int requestCode, int index)
   {
      pendingRequestCode = requestCode;
      pendingTrackIndex = index;

      String message = 
         getString(R.string.write_settings_permission_request);

      showConfirmDialog(
         message,
            
         new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int which)
            {
               switch (which)
               {
                  case DialogInterface.BUTTON_NEGATIVE:
                     pendingRequestCode = -1;
                     pendingTrackIndex = -1;
                     break;
                     
                  case DialogInterface.BUTTON_POSITIVE:
                     // Launch the write system settings screen
     
                     Intent intent =
                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                     intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
                     startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                     break;
                     
                  default:
                     pendingRequestCode = -1;
                     pendingTrackIndex = -1;
                     break;
               }
            }
         },

         new DialogInterface.OnCancelListener()
         {
            public void onCancel(DialogInterface dialog)
            {
               pendingRequestCode = -1;
               pendingTrackIndex = -1;
            }
         }
      );
      
      // the request continues in onActivityResult
   }
   
   /**
    * The same click listener serves OK and Cancel, which tell themselves apart by the which
    * argument.
    */
   private void showConfirmDialog(
      String message,
      DialogInterface.OnClickListener clickListener,
      DialogInterface.OnCancelListener cancelListener)
   {
      AlertDialog.Builder dialogBuilder = 
         new AlertDialog.Builder(this)
         
         .setMessage(message)
         .setPositiveButton(android.R.string.ok, clickListener)
         .setNegativeButton(android.R.string.cancel, clickListener)
         .setOnCancelListener(cancelListener);

      dialogBuilder.create().show();
   }
   
   /**
    * With the item present its action view is expanded and refreshSpinning becomes false; with no
    * item yet, refreshSpinning becomes true so onCreateOptionsMenu shows the progress once the
    * item exists.
    */
   private void showRefreshItem()
   {
      // show the refresh icon in the action bar, or remember to do so once the menu exists
      
      if (refreshMenuItem != null)
      {
         MenuItemCompat.expandActionView(refreshMenuItem);
      }
      
      refreshSpinning = refreshMenuItem == null;
   }
   
   /**
    * Empty or null messages are ignored; otherwise the shared toast gets the new text and is shown
    * again.
    */
   private void showToast(String message)
   {
      if (message != null && message.length() > 0)
      {
         if (toast == null)
         {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         
         if (toast != null)
         {
            toast.setText(message);
            toast.show();
         }
      }
   }
   
   /**
    * Visibility is restored because the blinker may have stopped while the time was invisible;
    * nothing happens before the time view has been looked up.
    */
   void stopBlinkingTime()
   {
      if (blinker != null && currentTimeView != null)
      {
         blinker.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }
   
   /**
    * The pause button shows only while the service is playing and holds this playlist; in every
    * other case the play button shows.
    */
   private void updatePlayPauseButtons(boolean isPlaying)
   {
      // show the pause button only while this activity's playlist is playing

      isPlaying = isPlaying && isPlayingOurPlaylist();
      
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      
      if (playButton != null)
      {
         if (isPlaying)
         {
            playButton.setVisibility(View.GONE);
         }
         else
         {
            playButton.setVisibility(View.VISIBLE);
         }
      }

      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }

      if (pauseButton != null)
      {
         if (isPlaying)
         {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else
         {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * SEQUENTIAL draws the plain shuffle icon in the inactive colour; SHUFFLE keeps the current
    * drawable and tints it with the accent colour.
    */
   private void updateShuffleIndicator(Playlist.ShuffleMode mode)
   {
      ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);   

      if (shuffleButton != null)
      {
         int color;
         
         switch (mode)
         {
            case SEQUENTIAL:
               
               shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
               color = inactiveColor;
               
               break;
               
            case SHUFFLE:

               color = accentColor;
               
               break;
               
            default:
               shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
               shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
               return;
         }
         
         shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
   }
   
   /**
    * ONE_TRACK switches to the repeat-one icon and the other modes use the plain repeat icon; OFF
    * is tinted inactive, the two repeating modes with the accent colour.
    */
   private void updateRepeatIndicator(Playlist.RepeatMode mode)
   {
      ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);   
      
      if (repeatButton != null)
      {
         int color;
         
         switch (mode)
         {
            case ALL_TRACKS:
               
               repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
               color = accentColor;
               
               break;
               
            case OFF:
               repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               color = inactiveColor;
               
               break;
               
            case ONE_TRACK:
               
               repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));

               color = accentColor;
               break;
               
            default:
               repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
               return;
         }
         
         repeatButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
   }
   
   /**
    * True for any non-null url that differs from lastBadUrl, so a null url never counts as new.
    */
   private boolean isNewBadUrl(String url)
   {
      return url != null && !url.equals(lastBadUrl);
   }

   /**
    * Makes the row current in the local playlist, then, when the adapter yields an item and the
    * service is known, hands the service this playlist and sends PLAY with the index. The title
    * view is dropped so the next title update finds it again, and the service is bound if needed,
    * otherwise the controls are refreshed at once.
    */
   private void playTrackAt(int listIndex)
   {
      if (playlist != null)
      {
         playlist.setCurrentIndex(listIndex);
      }
      
      PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
      
      AudioItem item = adapter != null ? (AudioItem)adapter.getItem(listIndex) : null;
      
      if (item != null && audioService != null)
      {
         audioService.setPlaylist(playlist);
         audioService.startIndex = 0;
         audioService.setAutoPlay(false);
         
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", listIndex);
         startService(intent); 
           
         trackTitleView = null;           

         if (!serviceBound)
         {
            serviceBinding = true;
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
         }
         else
         {
            refreshPlaybackUi();
         }
      }
   }
   
   /**
    * -1 means the accent colour comes from the toolbar theme's text colour; any other value is
    * used as is. The inactive colour is a dimmed form of the accent when the toolbar theme
    * resolves, otherwise equal to it, and both colours are then applied to every control present.
    */
   private void applyThemeColors(int titleRgb)
   {
      // use the title color as accent color; -1 means take it from the toolbar theme
      
      if (titleRgb == -1)
      {
         int resId = ThemeUtils.resolveResourceId(
            this, R.attr.toolbar_theme);
            
         if (resId != 0)
         {
            accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, resId));
         }
      }
      else
      {
         accentColor = titleRgb;
      }
      
      inactiveColor = accentColor;
      
      // derive the inactive color from the toolbar theme
      
      int resId = ThemeUtils.resolveResourceId(
         this, R.attr.toolbar_theme);
      
      if (resId != 0)
      {
         inactiveColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, resId), accentColor);
      }
      
      ImageView playButton = (ImageView)findViewById(R.id.play);
      
      if (playButton != null)
      {
         playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
      }
      
      ImageView pauseButton = (ImageView)findViewById(R.id.pause);
      
      if (pauseButton != null)
      {
         pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
      }
      
      TextView textView = (TextView)findViewById(R.id.track_title);
   
      if (textView != null)
      {
         textView.setTextColor(accentColor);
      }
      
      textView = (TextView)findViewById(R.id.time_current);
   
      if (textView != null)
      {
         textView.setTextColor(accentColor);
      }
      
      ImageView buttonView = (ImageView)findViewById(R.id.prev);
      
      if (buttonView != null)
      {
         buttonView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
      }
      
      buttonView = (ImageView)findViewById(R.id.next);
      
      if (buttonView != null)
      {
         buttonView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
      }
      
      buttonView = (ImageView)findViewById(R.id.indicator_shuffle);
      
      if (buttonView != null)
      {
         buttonView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
      }
      
      buttonView = (ImageView)findViewById(R.id.indicator_repeat);
      
      if (buttonView != null)
      {
         buttonView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
      }
      
      textView = (TextView)findViewById(R.id.time_total);
   
      if (textView != null)
      {
         textView.setTextColor(accentColor);
      }
   }
   
   /**
    * Refuses, with a toast, when external storage is not mounted, the index is invalid, the item
    * is a live stream, or a ringtone is wanted on a device without phone service. Otherwise it
    * sends the item, playlist folder and type to SetRingtoneService, whose outcome returns as a
    * broadcast to SetRingtoneReceiver.
    */
   private void startSetRingtoneService(int index, int ringtoneType)
   {
      // setting a ringtone needs external storage
      
      String state = Environment.getExternalStorageState();
      
      if (!Environment.MEDIA_MOUNTED.equals(state))
      {
         String message = getString(
            R.string.unable_to_set_no_external_storage, 
            getRingtoneTypeLabel(ringtoneType));

         Toast.makeText(
            Audio252281.this, message, Toast.LENGTH_LONG).show();

         return;
      }
      
      AudioItem item = null;
      
      if (playlist != null)
      {
         item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                           
         if (item != null)
         {
            if (item.type.isLiveStream())
            {
               String message = getString(
                  R.string.unable_to_set_live_stream, 
                  getRingtoneTypeLabel(ringtoneType));
                     
               Toast.makeText(Audio252281.this, message, Toast.LENGTH_LONG).show();
            }
            else
            {
               boolean phone = true;
               
               if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
               {
                  phone = false;
               }

               if (!phone)
               {
                  int message = R.string.unable_to_set_ringtone_on_wifi;
                        
                  Toast.makeText(
                     Audio252281.this, message, Toast.LENGTH_LONG).show();
               }
               else
               {
                  Intent intent = new Intent(
                     Audio252281.this, SetRingtoneService.class);
                        
                  intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                  intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                  startService(intent);
               }
            }
         }
         else
         {
            int message = R.string.error_could_not_get_selected_item;

            Toast.makeText(
               Audio252281.this, message, Toast.LENGTH_LONG).show();
         }
      }
      else
      {
         int message = R.string.error_no_playlist;

         Toast.makeText(
            Audio252281.this, message, Toast.LENGTH_LONG).show();
      }
   }
   
   /**
    * A missing TelephonyManager counts as having a phone; only a phone type of PHONE_TYPE_NONE
    * counts as none.
    */
   private boolean hasPhoneService()
   {
      TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      
      return (manager == null || 
         manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
   }
   
   /**
    * Returns "audio_event".
    */
   private static String getEventName()
   {
        String value = "Audio";
        value = value.toLowerCase();
        value += "_event";
        return value;
   }
   
   /**
    * Maps the three RingtoneManager types to their label strings and throws
    * IllegalArgumentException for any other value.
    */
   private String getRingtoneTypeLabel(int ringtoneType)
   {   
      int value;
      
      switch (ringtoneType)
      {
         case RingtoneManager.TYPE_RINGTONE:
            value = R.string.ringtone;
            break;
            
         case RingtoneManager.TYPE_NOTIFICATION:
            value = R.string.notification_sound;
            break;
            
         case RingtoneManager.TYPE_ALARM:
            value = R.string.alarm_sound;
            break;
            
         default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      
      return getString(value);
   }
   
   /**
    * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
    */
   public class SetRingtoneReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();

         // results of setting a ringtone are not reported to the user
         
         if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET".equals(action))
         {
         }
         else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR".equals(action))
         {
         }
       }
   }

   /**
    * Ignores every broadcast it receives.
    */
   public class AudioCacheServiceReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      { 
      }
   }
   
   /**
    * Every broadcast is ignored while the service is not playing this activity's playlist, so
    * another screen's playback never changes these controls.
    */
   public class AudioServiceReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      { 
         String action = intent.getAction();
         
         if (!isPlayingOurPlaylist())
         {
            return;
         }
         
         if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action))
         {
            String stateName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
            
            intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
            
            // valueOf throws when the state extra is missing or is not a PlaybackState name.
            AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
               
            switch (state)
            {
               // Preparing shows the pause button early, stops the blinking and resets the
               // position to 0.
               case Preparing:
                  
                  if (audioService != null)
                  {
                     setTrackTitle(audioService.getNowPlayingText());
                  }
                  
                  updatePlayPauseButtons(true);
                  stopBlinkingTime();
                  
                  if (seekBar != null)
                  {
                      seekBar.setProgress(0);
                  }
                  
                  setCurrentTimeText("0:00");
                  break;
                  
               // Stopped resets position and buttons and blanks a real title; the no_track
               // placeholder stays.
               case Stopped:
                  
                  if (seekBar == null)
                  {
                     seekBar = (SeekBar)findViewById(R.id.seekbar);
                  }
                  
                  if (seekBar != null)
                  {
                     seekBar.setProgress(0);
                  }
                  
                  setCurrentTimeText("0:00");
                    
                  updatePlayPauseButtons(false);
                  stopBlinkingTime();
                  
                  if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                  {
                     setTrackTitle("");
                  }
                  
                  break;
                  
               // Playing rebuilds the whole control state, which also schedules progressUpdater.
               case Playing:
                  
                  refreshPlaybackUi();
                  
                  updatePlayPauseButtons(true);
                  stopBlinkingTime();
               
                  break;
                  
               // Paused shows play and starts the blinking time.
               case Paused:
                  
                  updatePlayPauseButtons(false);
                  
                  if (blinker != null)
                  {
                     blinker.start();
                  }
                  
                  break;
                  
               default:
                  break;
            }
            
            // Every state change redraws the rows so the current track's marker follows the
            // service.
            RecyclerView.Adapter adapter = trackList.getAdapter();

            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action))
         {
            // Position updates are dropped while the seek bar is not looked up.
            if (seekBar != null)
            {
               int position = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
            
               seekBar.setProgress(position);
               setCurrentTimeText(TimeFormatter.format(position));
            }
         }
         else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            String text = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
            
            // no text means no track
            
            if (text == null || text.length() == 0)
            {
               text = getString(R.string.no_track);
            }
            else
            {
               // the service is stopped but still announces a track: clear the title
               
               if (audioService != null && 
                  audioService.getState() == AudioService.PlaybackState.Stopped &&
                  statusText != null && !statusText.equals(getString(R.string.no_track)))
               {
                  text = "";
               }
            }
            
            setTrackTitle(text);
          }
         else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action))
         {
         }
         else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action))
         {
            // An error message replaces the title; a missing message changes nothing.
            String message = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");

            if (message != null)
            {
               setTrackTitle(message);
            }
         }
      }
   }
   
   /**
    * Reconciles cache records for each playlist item in the background and returns true when any
    * record changed, so onPostExecute redraws the rows. It reads the activity's playlist and
    * services directly and checks isCancelled on every item, so onStop can cut it short.
    */
   final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> 
   {
      Audio252281 activity;
      
      @Override
      protected Boolean doInBackground(Object... params) 
      { 
         Playlist list = activity.playlist;
         boolean structureChanged = false;
         
         if (list != null && activity.cacheService != null)
         {
            boolean keepCached = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isQueueEnabled();
            
            if (activity.audioService != null)
            {
               boolean playingSamePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
               AudioItem playingItem = playingSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
               int entryCount = activity.playlist.size();

               for (int i = 0; i < entryCount && !isCancelled(); ++i)
               {
                  AudioItem mediaItem = activity.playlist.getItem(i);
                  
                  if (mediaItem != null)
                  {
                     String url = mediaItem.uri;
                     boolean playing = mediaItem.isSameAs(playingItem);
                     
                     if (activity.cacheService.contains(url))
                     {
                        CacheItem entry = activity.cacheService.getItem(url);
                        
                        // Marked as downloaded, but caching is off or the file is gone: the record
                        // is marked not cached.
                        if (entry.downloaded)
                        {
                           if (!(keepCached && activity.isCachedFilePresent(entry.fileName)))
                           {
                              activity.cacheService.setCached(url, false);
                              structureChanged = true;
                           }
                        }
                        else if (entry.state == CacheItem.CacheState.DOWNLOADED)
                        {
                           if (keepCached && activity.isCachedFilePresent(entry.fileName))
                           {
                              activity.cacheService.setCached(url, true);
                           }
                           else
                           {
                              activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                           }
                           
                           structureChanged = true;
                        }
                        
                        CacheItem.CacheState state = entry.state;
                        
                        // Queued items are downloaded when the queue setting is on, except live
                        // streams and items that are not cacheable.
                        if (autoDownload && state == CacheItem.CacheState.QUEUED)
                        {
                           if (mediaItem.isCacheable() && !mediaItem.type.isLiveStream())
                           {
                              activity.cacheService.download(mediaItem.uri);
                           }
                        }
                        else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                           && (!playingSamePlaylist || !playing))
                        {
                           activity.cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                           structureChanged = true;
                        }
                     }
                     
                     // The playing item's record follows the player: STREAMING or PLAYING while
                     // playing, PAUSED while paused, and left as it is in any other state.
                     if (playingSamePlaylist && playing)
                     {
                        // mirror the player's state on the playing item
                        
                        CacheItem.CacheState state;
                        
                        if (activity.audioService.isPlaying())
                        {
                           if (activity.audioService.isStreaming())
                           {
                              state = CacheItem.CacheState.STREAMING;
                           }
                           else
                           {
                              state = CacheItem.CacheState.PLAYING;
                           }
                        }
                        else
                        {
                           if (!activity.audioService.isPaused())
                           {
                              continue;
                           }
                           
                           state = CacheItem.CacheState.PAUSED;
                        }
                        
                        activity.cacheService.setStatus(url, state);
                        structureChanged = true;
                     }
                  }
               }
            }
            else
            {
               // Without the playback service only the file checks run, with the same outcomes as
               // above.
               int entryCount = activity.playlist.size();
               
               for (int i = 0; i < entryCount && !isCancelled(); ++i)
               {
                  AudioItem mediaItem = activity.playlist.getItem(i);
                  
                  if (mediaItem != null)
                  {
                     String url = mediaItem.uri;
                     
                     if (activity.cacheService.contains(url))
                     {
                        CacheItem entry = activity.cacheService.getItem(url);
                        
                        if (entry.downloaded)
                        {
                           if (keepCached && activity.isCachedFilePresent(entry.fileName))
                           {
                              continue;
                           }
                           
                           activity.cacheService.setCached(url, false);
                        }
                        else
                        {
                           if (entry.state != CacheItem.CacheState.DOWNLOADED)
                           {
                              continue;
                           }
                           
                           if (keepCached && activity.isCachedFilePresent(entry.fileName))
                           {
                              activity.cacheService.setCached(url, true);
                           }
                           else
                           {
                              activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                           }
                        }
                        
                        structureChanged = true;
                     }
                  }
               }
            }
         }
         else if (activity.playlist != null)
         {
            AudioCacheService service = activity.cacheService;
         }

         return structureChanged;
      }
      
      @Override
      protected void onCancelled()
      {
      }
 
      /**
       * Redraws only when the task was not cancelled, a record changed and the list still exists.
       */
      @Override
      protected void onPostExecute(Boolean result) 
      { 
         if (!isCancelled() && result && activity.trackList != null)
         {
            RecyclerView.Adapter adapter = activity.trackList.getAdapter();
            
            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }
         }
      }
   }
   
   /**
    * Handles the manager's results. A loaded or expanded playlist replaces the current one with
    * the saved modes applied, is synced into the service, shown and, if the service was on this
    * playlist or had none, handed to it. A failed load starts an expansion, and an expansion error
    * hides the progress view.
    */
   public class PlaylistManagerReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      { 
         String action = intent.getAction();
         
         if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
         {
            // check whether the service was playing this activity's playlist
            
            boolean wasPlayingPlaylist = audioService != null 
               && (audioService.getPlaylist() == null
               || audioService.getPlaylist().isSamePlaylist(playlist));
            
            // save settings so that we can re-apply them after loading
            
            Playlist.RepeatMode repeatMode = getSavedRepeatMode();
            Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
               
            Playlist loaded = Audio252281_PlaylistManager.getLoadedPlaylist();
               
            if (loaded != null)
            {
               playlist = loaded;
               
               playlist.repeatMode = repeatMode;
               playlist.shuffleMode = shuffleMode;
               
               syncServicePlaylist(playlist);

               // show the playlist
               
               refreshTrackList();
               
               updateShuffleIndicator(getSavedShuffleMode());
               updateRepeatIndicator(getSavedRepeatMode());
               
               // The loaded playlist, with the current modes, is written back to its file.
               savePlaylist();
               
               if (wasPlayingPlaylist)
               {
                  audioService.setPlaylist(playlist);
                  audioService.startIndex = 0;
               }
               
               refreshPlaybackUi();
               
               // keep the time blinking while paused

               if (audioService != null && isPlayingOurPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
               {
                  if (blinker != null)
                  {
                     blinker.start();
                  }
               }
            }
         }
         else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
         {
            // not loaded -- expand instead
            
            expandPlaylist();
         }
         else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
         {
            // Same steps as a load, without the save, which SAVE_AFTER_EXPANDING in expandPlaylist
            // already asked the manager for.
            boolean wasPlayingPlaylist = audioService != null 
               &&  (audioService.getPlaylist() == null
               || audioService.getPlaylist().isSamePlaylist(playlist));
               
            // save settings so that we can re-apply them after expanding
            
            Playlist.RepeatMode repeatMode = getSavedRepeatMode();
            Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
               
            Playlist loaded = Audio252281_PlaylistManager.getLoadedPlaylist();
               
            if (loaded != null)
            {
               playlist = loaded;
               
               playlist.repeatMode = repeatMode;
               playlist.shuffleMode = shuffleMode;
               
               syncServicePlaylist(playlist);

               // show the playlist
               
               refreshTrackList();
               
               updateShuffleIndicator(getSavedShuffleMode());
               updateRepeatIndicator(getSavedRepeatMode());
               
               if (wasPlayingPlaylist)
               {
                  audioService.setPlaylist(playlist);
                  audioService.startIndex = 0;
               }
            }

            // The expansion is over, so the progress view goes away even when no playlist came
            // back.
            hideRefreshItem();
         }
         else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
         {
         }
         else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252281.PlaylistManager.broadcast.ERROR".equals(action))
         {
            String value = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
            
            if (value != null)
            {
               // valueOf throws for a status name that is not a PlaylistStatus constant; only
               // ERROR_EXPANDING hides the progress view.
               PlaylistStatus status = PlaylistStatus.valueOf(value);
               
               switch (status)
               {
                  case ERROR_EXPANDING:

                     hideRefreshItem();
                     
                     break;
                     
                  case ERROR_LOADING:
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
    * On connection the service is taken from the binder's serviceReference and the controls are
    * refreshed. If the service already holds a non-empty playlist that isSamePlaylist matches, its
    * copy becomes this activity's playlist; if it holds none, or an empty one, it is given this
    * activity's playlist.
    */
   private ServiceConnection playbackConnection = new ServiceConnection()
   {
      @Override
      public void onServiceConnected(
         ComponentName className, IBinder binder) 
      {
         audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
         serviceBound = true;
         refreshPlaybackUi();
         
         // keep the time blinking while paused

         if (audioService != null && isPlayingOurPlaylist() 
            && audioService.getState() == AudioService.PlaybackState.Paused)
         {
            if (blinker != null)
            {
               blinker.start();
            }
         }
         
         // if the service already has this playlist, use the service's copy
         
         if (playlist != null && audioService != null)
         {
            Playlist saved = audioService.getPlaylist();

            if (saved != null && (saved.size() != 0))
            {
               if (playlist.isSamePlaylist(saved))
               {
                  playlist = saved;
                  audioService.startIndex = 0;
                  audioService.setAutoPlay(false);
                  
                  PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
                  
                  if (adapter != null)
                  {
                     adapter.setPlaylist(saved);
                  }
               }
            }
            else
            {
               audioService.setPlaylist(playlist); // first load, set this activity's playlist into the service
               audioService.startIndex = 0;
               audioService.setAutoPlay(false);
            }
      
            // Launch playback is started by whichever runs second, this callback or
            // refreshTrackList: refreshTrackList needs the service, and this needs the playlist.
            // Resetting autoPlayTrack and startPlaybackOnLaunch stops the other path from starting
            // it again. As in refreshTrackList, a track plays only when the service is stopped, or
            // paused on another playlist.
            boolean resume = audioService.isStopped() || audioService.isPaused() && !isPlayingOurPlaylist();
            if (autoPlayTrack >= 0)
            {
               if (resume)
               {
                  playTrackAt(autoPlayTrack);
               }
               autoPlayTrack = -1;
               startPlaybackOnLaunch = false;
            }
            else if (startPlaybackOnLaunch)
            {
               if (resume)
               {
                  playTrackAt(0);
               }
               startPlaybackOnLaunch = false;
            }
         }
         
         // The indicators are set from the saved modes whether or not a playlist exists yet.
         updateShuffleIndicator(getSavedShuffleMode());
         updateRepeatIndicator(getSavedRepeatMode());
      }

      @Override
      public void onServiceDisconnected(ComponentName className) 
      {
         // Only serviceBound is cleared; audioService keeps its last reference.
         serviceBound = false;
      }
   };

   /**
    * On connection it records the cache service, calls mergeAndDelete with the shared cache file
    * name and then makes this activity's own cache file current.
    */
   private ServiceConnection cacheConnection = new ServiceConnection()
   {
      @Override
      public void onServiceConnected(
         ComponentName className, IBinder binder) 
      {
         cacheService = (AudioCacheService)((ServiceBinder)binder).serviceReference.get();
         cacheBound = true;
         
         cacheService.mergeAndDelete("audio_cache.dat");
         cacheService.makeCurrent("Audio252281_cache.dat");
      }

      @Override
      public void onServiceDisconnected(ComponentName className) 
      {
         cacheBound = false;
         cacheSession = null;
      }  
   };

   /**
    * Each tick flips the current time between visible and invisible; it is started when playback
    * pauses and stopped by stopBlinkingTime and onDestroy.
    */
   private BlinkTimer blinker = new BlinkTimer(
         new Runnable()
         {
             @Override
             public void run() 
             {
                if (currentTimeView != null)
                {
                   // toggle hidden and shown
                   
                   currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                   blinkVisible = !blinkVisible;
                }
             }
         }
      );
   
   /**
    * Shows the service position on the seek bar and time text, with -1 shown as "0:00", and posts
    * itself again one second later while the service is playing; it stops once playback stops or
    * the seek bar is gone.
    */
   private Runnable progressUpdater = new Runnable()
   {
      public void run() 
      {
         if (audioService == null)
         {
            return;
         }

         if (seekBar != null)
         {
            int value = audioService.getPosition();
             
            if (value != -1)
            {
               seekBar.setProgress(value);
               setCurrentTimeText(TimeFormatter.format(value));
            }
            else
            {
               seekBar.setProgress(value);
               setCurrentTimeText("0:00");
            }
                          
            // check back in one second
            
            if (audioService.isPlaying())
            {
               seekBar.postDelayed(progressUpdater, 1000);
            }
         }
      }
   };
   
   /**
    * Negative positions, such as NO_POSITION, are ignored; any other row starts playing.
    */
   @Override
   public void onItemClick(int position)
   {
      if (position < 0)
      {
         return;
      }
      
      playTrackAt(position);

      getEventName();
      getActivityTitleForAnalytics();
   }

   /**
    * The item id of each entry is the row position, which onContextItemSelected reads back. The
    * info entry is added only when the item exists, the ringtone entry also needs phone service,
    * and nothing is added for an invalid position or a missing playlist.
    */
   @Override
   public void onCreateItemContextMenu(ContextMenu menu, int position)
   {
      if (playlist != null && playlist.isValidIndex(position))
      {
         AudioItem item = playlist.getItem(position);
         
         if (item != null)
         {
            menu.setHeaderTitle(item.title);
            menu.add(GROUP_WEB_PAGE, position, 0, R.string.audio_context_menu_track_info);
         }
         else
         {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         
         if (ringtoneMenuEnabled && hasPhoneService())
         {
            menu.add(GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
         }
         
         if (notificationMenuEnabled)
         {
            menu.add(GROUP_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
         }
         
         if (alarmMenuEnabled)
         {
            menu.add(GROUP_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if (shareMenuEnabled)
         {
            menu.add(GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
         }
      }
   }
}
