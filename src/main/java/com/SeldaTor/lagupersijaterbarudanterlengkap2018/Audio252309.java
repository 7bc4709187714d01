/*
 * Shows a list of audio tracks with bottom playback controls and drives a playback service, an
 * optional cache service and a playlist-manager service that loads, expands and saves the
 * playlist. onStart binds the playback service and registers three local broadcast receivers. When
 * the service connects, the activity either adopts the service's matching playlist or hands over
 * its own, then starts any pending auto-play. Playlist-manager broadcasts replace the activity's
 * playlist and push it to the service; playback broadcasts drive the seek bar, title, play/pause
 * buttons and the blinking time. Shuffle and repeat modes live in shared preferences and are
 * mirrored into both playlists. onStop unbinds and unregisters everything, and saves the playlist
 * when it is expandable.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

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

// a recyclerview that handles user touches and presents a list of items
// a set of music controls that control playback
public class Audio252309 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    // resource id used to look up the app name
    int deviceLabelKey = -1;

    // local variables that store track information appearing in info dialog
    String trackInfoTitle;
    /**
     * Together with trackInfoTitle these fields hold the text for the track-info dialog (id 2).
     * showTrackInfo fills them, onPrepareDialog reads them, and onSaveInstanceState and onCreate
     * carry them across recreation. showTrackInfo sets artist, album and year to empty strings,
     * and an empty or null value hides that section's heading, separator and text.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog's scroll view. onSaveInstanceState captures it
     * only while the dialog is showing, and onPrepareDialog reapplies it with a posted scrollTo
     * once a description has been set.
     */
    int trackInfoScrollY;

    /**
     * Request codes shared by requestStoragePermission, requestWriteSettings and
     * onRequestPermissionsResult. Each one selects the sound type that setAsRingtone will set: 1
     * for the ringtone, 2 for the notification sound, 3 for the alarm sound.
     */
    private static final int RINGTONE_METHOD_CONFIRM = 1;
    private static final int NOTIFICATION_METHOD_CONFIRM = 2;
    private static final int ALARM_METHOD_CONFIRM = 3;
    /**
     * The request code and the track position that wait for a permission answer; -1 means nothing
     * is pending. pendingPermissionType holds a track position, not a sound type. Both values are
     * reset together after each answer, cancel or refusal, so onActivityResult continues only with
     * a request that is still open.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionType = -1;

    // colors set in the theme .xml files
    private int accentColor = -536870913;
    /**
     * Starting colors used until applyThemeColors runs. accentColor is then replaced by the swatch
     * or by the toolbar theme's text color, and tintColor becomes a dimmed form of the accent when
     * a toolbar theme resolves.
     */
    private int tintColor = -536870913;
    private int toolbarColor;
    /**
     * Gates for the context-menu actions. Each flag decides both whether onCreateItemContextMenu
     * adds its entry and whether onContextItemSelected acts on that entry.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    /**
     * Read in onCreateOptionsMenu: when true the toolbar share item is pinned as an always-shown
     * action, and when false the item is removed.
     */
    private boolean shareVisible = true;

    // seekbar and time in bottom UI controls
    private SeekBar seekBar;
    /**
     * The time views are looked up the first time setCurrentTimeText or setTotalTimeText runs and
     * are cached after that. seekBar, by contrast, is fetched again on every updatePlayerView call
     * and is cleared in onStop.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Flipped on each blinker tick. The time view is shown when the flag was true before the flip
     * and hidden otherwise, which produces an on/off flash while playback is paused.
     */
    private boolean blinkState = false;
    /**
     * Created on the thread that constructs the activity, so the runnables posted to it (showing
     * track info, failure tasks) run on the UI thread.
     */
    private final Handler mainHandler = new Handler();

    // bottom UI controls that can be interacted with
    private TextView titleView;
    /**
     * Play and pause share one slot in the controls; updatePlayButtons makes exactly one of them
     * visible whenever both are found.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle. It is kept even when no title view exists, is saved in
     * instance state, and is compared against the no_track string to decide whether a new
     * now-playing text may replace the title.
     */
    private String statusText;
    /**
     * True when the track resource arrays allow the playlist manager to expand the list. It
     * switches on loading in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainCustomNonConfigurationInstance when the instance is kept across a
     * configuration change, and cleared again on the next onPause.
     */
    private boolean returningFromConfigChange;

    // used for short status messages
    private Toast toast = null;

    /**
     * Rotation read from the default display in onCreate; it stays -1 when no display is returned.
     */
    private int displayRotation = -1;

    // list of tracks
    protected RecyclerView recyclerView;
    /**
     * Linear layout for the track list. savePlaybackState stores its first fully visible position
     * as listIndex, and refreshList scrolls back to that position.
     */
    protected LinearLayoutManager layoutManager;

    // track data to manage playlist
    private Playlist playlist;
    /**
     * Dropped when the cache service disconnects.
     */
    private CacheController playlistLoader;

    // properties related to track info dialog
    private View trackInfoView;
    /**
     * URL compared by isNewBadHtml. A live stream whose URI equals it skips the metadata fetch and
     * shows empty info instead. It is saved and restored under the LastBad7Html key and is
     * volatile because it can be read from more than one thread.
     */
    volatile String lastBadHtml;
    /**
     * Track whose info is being fetched. It is set before showDialog(3) and saved as a parcelable,
     * so onCreate can tell that a fetch was running; showTrackInfo, a failed asset open and a
     * cancelled progress dialog each clear it.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running metadata task, kept so the progress dialog's cancel handler and onDestroy can
     * cancel it.
     */
    InfoLoadTask pendingInfoTask;
    /**
     * True while the info dialog is meant to be up. The dialog's OK and cancel handlers reset it,
     * and it is saved so a recreated activity can restore the dialog.
     */
    boolean showingTrackInfo;

    // refresh action and overflow menu related properties
    private boolean refreshActionVisible;
    /**
     * refreshActionVisible records a spinner request made before the menu existed, and
     * onCreateOptionsMenu replays it. needRefreshAction decides whether the refresh item stays in
     * the menu at all.
     */
    private boolean needRefreshAction;
    /**
     * Kept so showRefreshAction and hideRefreshAction can expand or collapse its action view. It
     * is null before the menu is built and after onCreateOptionsMenu has removed the item.
     */
    private MenuItem refreshMenuItem;

    // maintains a cache from which to draw content
    private AudioCacheService audioCacheService;
    /**
     * All three receivers register on this instance in onStart and unregister from it in onStop.
     */
    private LocalBroadcastManager localBroadcastManager;

    // maintain service connection to communicate state with MediaPlayer
    private AudioService audioService;
    /**
     * Receiver for playback broadcasts. onStart creates and registers it only when it is null, and
     * onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Replaced in onStart by the stored player-type preference.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    // handles interaction with audio service
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Runs on the main thread when a bind started in onStart or playTrack completes. The order
        // matters: the player view is drawn first, then the two playlists are reconciled, then any
        // pending auto-play starts against the reconciled list, and finally the shuffle and repeat
        // icons are redrawn from preferences.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder iBinder) {

            // get service, mark that it's bound to the AudioService instance
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            // From here on, onStop unbinds, and playTrack redraws the player instead of binding
            // again.
            serviceBound = true;

            // initialize the player view
            updatePlayerView();

            // start blinking if the audio service is paused
            if (audioService != null && isPlayingPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                // A paused service that is playing this list makes the current time flash, just as
                // a Paused broadcast would.
                if (blinker != null) {
                    blinker.start();
                }
            }

            // pass playlist to the audio service
            if (playlist != null && audioService != null) {

                // If the service already has a non-empty list that isSamePlaylist as ours, we adopt the
                // service's instance. Both sides then share one object, and index, shuffle order
                // and state changes made by either are seen by the other.
                Playlist currentPlaylist = audioService.getPlaylist();
                // A null or empty service list falls to the else branch and is replaced by ours. A
                // non-empty list that is a different playlist is left alone, so music started from
                // another list keeps playing.
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        playlist = currentPlaylist;

                        // startIndex is reset and auto-play is switched off, so the service does
                        // not start playback on its own after adopting the list.
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        // provide an opportunity to update items in the recycler to reflect playlist changes
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        // The adapter is pointed at the adopted instance, so row states follow the
                        // service's copy.
                        if (adapter != null) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                }
                else {
                    // The service had nothing to play, so it takes the activity's playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }

                // As in refreshList, auto-play starts only when the service is stopped, or when it
                // is paused on another list.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist());

                // we may be waiting to auto-play a particular track
                if (autoPlayTrackIndex >= 0) {
                    // The index comes from the AutoPlayTrack intent extra read in onCreate. It is
                    // used up whether or not playback starts, so a later reconnect won't replay
                    // it. For example, with an extra of 3 and a stopped service, track 3 plays;
                    // with the service playing another list, canAutoPlay is false, nothing plays,
                    // and the index is dropped.
                    if (canAutoPlay) {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                }
                else {

                    // otherwise start playing the first track if requested
                    if (autoPlayPending) {
                        // autoPlayPending is set only on a fresh launch that did not come from the
                        // notification, so reopening from the notification does not start track 0.
                        if (canAutoPlay) {
                            playTrack(0);
                        }
                        autoPlayPending = false;
                    }
                }
            }

            // The icons show the saved preferences rather than the service's modes, after any
            // playlist swap above.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is dropped; audioService keeps its last reference until
            // onDestroy clears it.
            serviceBound = false;
        }
    };
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private int autoPlayTrackIndex = -1;
    private boolean autoPlayPending;

    // handles interaction with audio cache service
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        // Takes the cache service from the binder, then calls mergeAndDelete with the shared cache
        // file name and makeCurrent with this list's cache file, in that order, so the list rows
        // can show cached state.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {

            // get service, mark that it's bound to the AudioCacheService instance
            audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).serviceReference.get();
            cacheBound = true;

            // load audio cache so cached content can be rendered in the list
            audioCacheService.mergeAndDelete(CACHE_FILENAME);
            audioCacheService.makeCurrent(AUDIO_CACHE_FILENAME);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // The loader is dropped together with the bound flag.
            cacheBound = false;
            playlistLoader = null;
        }
    };
    private boolean cacheBound;

    /**
     * Background pass that reconciles the cache service's entries with the playlist and, when a
     * playback service exists, with the player's current state. The activity field must be
     * assigned before execute. doInBackground returns a dirty flag, and onPostExecute redraws the
     * list only when something changed and the task was not cancelled.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Must be assigned before execute; every read in doInBackground goes through this
         * reference.
         */
        Audio252309 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Set whenever a cache entry's state is changed, so the rows are redrawn only when
            // needed.
            Boolean isDirty = false;

            // Nothing is done unless both a playlist and a cache service exist; in any other case
            // the result is false.
            if (activity.playlist != null && activity.audioCacheService != null) {

                // get caching preferences so we can validate items we know are cached
                boolean validateCache = CacheSettings.isCacheEnabled();

                // get preference regarding clearing queued audio items
                boolean clearQueued = CacheSettings.isQueueEnabled();

                // sync cache state/content with playlist
                if (activity.audioService == null) {
                    // Without a playback service only the downloaded flags are checked, because
                    // there is no current track to sync. The loop also ends early once the task is
                    // cancelled.
                    int count = activity.playlist.size();

                    // loop through all playlist items and look them up in the cache
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        // find the item in the cache list
                        String audioId = item.uri;

                        // Items that have no cache entry are skipped.
                        if (!activity.audioCacheService.contains(audioId)) {
                            continue;
                        }

                        // reconcile state of cache entry with audio file
                        CacheItem cacheItem = activity.audioCacheService.getItem(audioId);
                        // A downloaded entry stays cached only when validation is on, the entry
                        // has a non-empty file name and that file exists; in every other case it
                        // is marked uncached. With validation off, cacheValid stays false, so the
                        // entry is marked uncached.
                        if (cacheItem.downloaded) {
                            boolean cacheValid = false;
                            if (validateCache) {
                                if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                    if (new File(activity.audioCacheService.getCachedFilePath(cacheItem.fileName)).exists()) {
                                        cacheValid = true;
                                    }
                                }
                            }
                            if (!cacheValid) {
                                activity.audioCacheService.setCached(audioId, false);
                                isDirty = true;
                            }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            boolean cacheValid = false;
                            if (validateCache) {
                                if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                    if (new File(activity.audioCacheService.getCachedFilePath(cacheItem.fileName)).exists()) {
                                        cacheValid = true;
                                    }
                                }
                            }
                            if (cacheValid) {
                                activity.audioCacheService.setCached(audioId, true);
                            }
                            else {
                                activity.audioCacheService.setStatus(audioId, CacheItem.CacheState.NONE);
                            }
                            isDirty = true;
                        }
                    }
                } else {
                    // listIsPlaying tells whether the service plays this same playlist. When it
                    // doesn't, current is the empty item, and matchesCurrent compares against
                    // that.
                    boolean listIsPlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem current = listIsPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();

                    // loop through all playlist items and look them up in the cache
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        // find the item in the cache list
                        String audioId = item.uri;
                        // Computed for every item, including items without a cache entry, because
                        // the player-state sync at the end of the loop uses it.
                        boolean matchesCurrent = item.isSameAs(current);

                        // The cache checks below mirror the branch without a service, then go on
                        // to handle queued and stale entries.
                        if (activity.audioCacheService.contains(audioId)) {

                            // reconcile state of cache entry with audio file
                            CacheItem cacheItem = activity.audioCacheService.getItem(audioId);
                            if (cacheItem.downloaded) {
                                boolean cacheValid = false;
                                if (validateCache) {
                                    if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        File f = new File(activity.audioCacheService.getCachedFilePath(cacheItem.fileName));
                                        if (f.exists()) {
                                            cacheValid = true;
                                        }
                                    }
                                }
                                if (!cacheValid) {
                                    activity.audioCacheService.setCached(audioId, false);
                                    isDirty = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean cacheValid = false;
                                if (validateCache) {
                                    if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        File f = new File(activity.audioCacheService.getCachedFilePath(cacheItem.fileName));
                                        if (f.exists()) {
                                            cacheValid = true;
                                        }
                                    }
                                }
                                if (cacheValid) {
                                    activity.audioCacheService.setCached(audioId, true);
                                }
                                else {
                                    activity.audioCacheService.setStatus(audioId, CacheItem.CacheState.NONE);
                                }
                                isDirty = true;
                            }

                            // if clear queued is on, clear queued item
                            CacheItem.CacheState itemState = cacheItem.state;
                            // With clear-queued on, a QUEUED entry is handed to download, but only
                            // for a cacheable item that is not a live stream.
                            if (clearQueued && itemState == CacheItem.CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    if (!item.type.isLiveStream())
                                        activity.audioCacheService.download(item.uri);
                                }
                            }
                            else {
                                // check for any other indeterminate state
                                if (itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING) {
                                    // A PLAYING or STREAMING mark on a row that is not the
                                    // service's current track in this list is stale, so it becomes
                                    // STOPPED.
                                    if (!listIsPlaying || !matchesCurrent) {
                                        activity.audioCacheService.setStatus(audioId, CacheItem.CacheState.STOPPED);
                                        isDirty = true;
                                    }
                                }
                            }
                        }

                        // if the item is both in the current playlist and current, sync player status
                        if (listIsPlaying && matchesCurrent) {
                            // The current track's row takes the live player state: STREAMING or
                            // PLAYING while playing, PAUSED while paused. A stopped player leaves
                            // the entry as it is.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(audioId, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setStatus(audioId, CacheItem.CacheState.PLAYING);
                                }
                                isDirty = true;
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(audioId, CacheItem.CacheState.PAUSED);
                                isDirty = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }

            // Boxed as an Object because the AsyncTask is used without type parameters.
            return new Boolean(isDirty);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A cancelled task leaves the adapter untouched; onStop cancels the task with
            // interruption.
            Boolean doRefresh = (Boolean)result;
            if (!isCancelled()) {
                if (doRefresh) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * onStop cancels it with interruption and clears it.
     */
    private CacheSyncTask cacheTask;

    /**
     * Builds share text for a track: the title plus an optional parenthesised list of artist,
     * album and year, followed by the URI for remote tracks; with no title, the URI alone. The
     * result is wrapped in the listening_to string. For example, title S, artist A and year Y with
     * remote URI u give "S (A, Y) u", which listening_to then wraps. A null track, or one with
     * neither title nor URI, returns an empty string.
     */
    private String describeTrack(AudioItem track) {
        String description = "";
        if (null != track) {

            // get the track title or, if none provided, the URL
            String title = track.title;
            // Title branch; the URI is appended only when the track is remote.
            if (title != null && title.length() > 0) {

                // if artist, album or year is provided, append it to the track title
                boolean hasArtist = track.artist != null && track.artist.length() > 0;
                boolean hasAlbum = track.album != null && track.album.length() > 0;
                boolean hasYear = track.year != null && track.year.length() > 0;
                // Only the non-empty parts are joined with ", " inside a single pair of
                // parentheses, so artist A and album B with no year give " (A, B)", and a year
                // alone gives " (Y)".
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += track.artist;
                        if (hasAlbum) {
                            title += ", ";
                            title += track.album;
                            if (hasYear) {
                                title += ", ";
                                title += track.year;
                            }
                        }
                        else {
                            if (hasYear) {
                                title += ", ";
                                title += track.year;
                            }
                        }
                    }
                    else {
                        if (hasAlbum) {
                            title += track.album;
                            if (hasYear) {
                                title += ", ";
                                title += track.year;
                            }
                        }
                        else {
                            if (hasYear) {
                                title += track.year;
                            }
                        }
                    }
                    title += ")";
                }

                // if the URL can be shared, append it to the track info
                if (track.isRemote()) {
                    // Remote tracks get their URI appended so the recipient can open the stream.
                    description = title; // start with the title...
                    if (description.length() > 0) // if the title isn't empty, add a space...
                        description += " ";
                    description += track.uri; // ...and add the URL
                }
                else {
                    description = title; // otherwise, the description is the title
                }
            }
            else {
                // the title is empty, is the URL empty?
                String url = track.uri;
                // With neither a title nor a URI the description stays empty, and the final step
                // returns "".
                if (url != null && url.length() > 0) {
                    description = (track.uri);
                }
            }
        }

        // A non-empty description is passed through the listening_to string; an empty one is
        // returned as is.
        description = (description.length() > 0) ? getString(R.string.listening_to, description) : "";
        return description;
    }

    /**
     * Handles the playlist-manager service's local broadcasts. A loaded or expanded playlist
     * replaces the activity's list and is pushed to the playback service; a not-loaded result
     * starts an expansion; only an expansion error affects the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is matched against the same strings that onStart registers in the filter.
            String action = intent.getAction();
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // check if we're currently playing from this playlist
                boolean isPlaying = false;
                // isPlaying is also true when the service has no playlist at all, so an idle
                // service receives the loaded list too.
                if (audioService != null) {
                    Playlist currentPlaylist = audioService.getPlaylist();
                    if (currentPlaylist == null) {
                        isPlaying = true;
                    } else {
                        if (currentPlaylist.isSamePlaylist(playlist)) {
                            isPlaying = true;
                        }
                    }
                }

                // reapply the repeat/shuffle modes from the preferences
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The loaded list is taken from the manager's static slot, not from the intent,
                // and is stamped with the preference modes before use, so the saved modes win over
                // any stored in the file.
                Playlist loadedPlaylist = Audio252309_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    loadedPlaylist.repeatMode = repeatMode;
                    loadedPlaylist.shuffleMode = shuffleMode;

                    playlist = loadedPlaylist;

                    // syncServicePlaylist runs before refreshList so the service's current track
                    // is marked in the new list before the adapter shows it.
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Writes the list back through the manager, this time with the reapplied
                    // modes.
                    savePlaylist();

                    // isPlaying can only be true when audioService was non-null, so the calls
                    // below have a service.
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    // Redraws the controls and restarts the paused flash the way
                    // onServiceConnected does.
                    updatePlayerView();

                    if (audioService != null && isPlayingPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }
            else
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // try to expand the playlist
                expandPlaylist();
            }
            else
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // check if we're currently playing from this playlist
                boolean isPlaying = false;
                // Same playing check as the loaded case: a service with no list counts as playing
                // this one.
                if (audioService != null) {
                    Playlist currentPlaylist = audioService.getPlaylist();
                    if (currentPlaylist == null) {
                        isPlaying = true;
                    } else {
                        if (currentPlaylist.isSamePlaylist(playlist)) {
                            isPlaying = true;
                        }
                    }
                }

                // reapply the repeat/shuffle modes from the preferences
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // take the playlist held by the playlist manager
                Playlist loadedPlaylist = Audio252309_PlaylistManager.getCurrentPlaylist();
                // Same handling as a loaded list, except that nothing is saved here and the player
                // view is not redrawn.
                if (loadedPlaylist != null) {
                    loadedPlaylist.repeatMode = repeatMode;
                    loadedPlaylist.shuffleMode = shuffleMode;

                    playlist = loadedPlaylist;

                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                // The spinner started by expandPlaylist stops once the broadcast arrives, even if
                // the manager's slot held no playlist.
                hideRefreshAction();
            }
            else
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status name arrives as a string extra and is turned back into the enum;
                // valueOf throws on a name the enum doesn't have.
                String errorString = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
                if (errorString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(errorString);
                    // Only an expansion error needs the spinner stopped; load and save errors are
                    // ignored here.
                    switch (status) {
                        case ERROR_LOADING:
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Created and registered in onStart only when null; onStop unregisters it and sets it back to
     * null.
     */
    private Audio252309.PlaylistManagerReceiver playlistReceiver;

    /**
     * Hands newPlaylist to the playback service while keeping the service's current track
     * selected. If the service list differs from the playlist field and is a different playlist
     * from newPlaylist, it returns without handing anything over. Otherwise it finds the current
     * index: the service list's own index when it still points at the service's current item, else
     * by item and then by URI in newPlaylist. Example: the service list's index 4 no longer holds
     * the playing item, which is found at 7 in newPlaylist, so 7 becomes current.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Callers have already assigned newPlaylist to the field, so an equal service list
                // skips the index search, and only the player state is copied.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // keep the service's current track selected in the new playlist
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service list's own index is trusted only if it points at the item the
                    // service is actually playing.
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves newPlaylist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The copied state is what savePlaybackState later writes as playerState.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Records the request, then, if storage permission is missing, asks for WRITE_EXTERNAL_STORAGE
     * and returns; when the platform asks for a rationale, a confirm dialog comes first. If
     * permission is already granted, setAsRingtone runs at once with the sound type that matches
     * the request code. A system prompt's answer comes back through onRequestPermissionsResult
     * under the same code.
     */
    private void requestStoragePermission(final int requestType, final int trackPosition) {
        pendingPermissionRequest = requestType;
        pendingPermissionType = trackPosition;
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = getString(R.string.file_save_permission_request);
                // OK on the rationale dialog asks the system; Cancel or back clears the pending
                // request.
                showConfirmDialog(msg, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // yes	file save permission

                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Audio252309.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionRequest);
                                break;
                            }

                            // no	 file save permission
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                pendingPermissionRequest = -1;
                                pendingPermissionType = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionType = -1;
                    }
                });
            } else {
                // No rationale needed, so the system prompt is shown directly, with requestType as
                // the request code.
                ActivityCompat.requestPermissions(Audio252309.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType);
            }
            return;
        }
        // Permission is already granted, so the request is carried out immediately.
        switch (requestType) {
            case RINGTONE_METHOD_CONFIRM: {
                setAsRingtone(trackPosition, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case NOTIFICATION_METHOD_CONFIRM: {
                setAsRingtone(trackPosition, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case ALARM_METHOD_CONFIRM: {
                setAsRingtone(trackPosition, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
                break;
        }
        // Cleared after acting, so onActivityResult finds nothing pending later.
        pendingPermissionRequest = -1;
        pendingPermissionType = -1;
    }

    /**
     * Asks the playlist-manager service to load the saved JSON playlist, passing maxAge in
     * milliseconds: 1000*60*60*24 = 86,400,000 for a day, or 0 when a track-info dialog is being
     * restored. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.action.LOAD", null, this, Audio252309_PlaylistManager
                .class);
        loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Receives fetched metadata, or TrackMetadata.empty(), for a track. It clears the pending
     * fetch, then on the main thread removes the progress dialog, fills the info fields and shows
     * dialog 2. Stream metadata puts the song title under the track title, separated by two line
     * breaks, and builds a status block of lines: online state, current and unique listeners,
     * peak, maximum and bitrate.
     */
    void showTrackInfo(AudioItem track, TrackMetadata scInfo) {
        final AudioItem theTrack = track;
        final TrackMetadata theShoutcastInfo = scInfo;
        // Cleared before the post, so cancelling dialog 3 from now on finds no task and does
        // nothing.
        pendingInfoTask = null;
        pendingTrackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Dialog 3 is the progress dialog; removeDialog also discards the cached
                    // instance, so the next showDialog(3) creates and prepares it again.
                    removeDialog(3);
                    // empty() is compared by identity, so only that shared instance counts as
                    // having no stream data.
                    if (theShoutcastInfo != null && theShoutcastInfo != TrackMetadata.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        trackInfoTitle = theShoutcastInfo.getSongTitle().length() > 0 ? theTrack.title + lineSeparator + lineSeparator + theShoutcastInfo.getSongTitle() : theTrack.title;
                        String scInfo = "";
                        // A status of 0 reads as offline; any other value reads as online.
                        scInfo += ((theShoutcastInfo.status == 0) ? getString(R.string.metadata_status_offline) : getString(R.string.metadata_status_online)) + lineSeparator;
                        scInfo += getString(R.string.metadata_current_listeners, theShoutcastInfo.currentListeners, theShoutcastInfo.uniqueListeners);
                        scInfo += lineSeparator;
                        scInfo += getString(R.string.metadata_peak_listeners, theShoutcastInfo.peakListeners);
                        scInfo += lineSeparator;
                        scInfo += getString(R.string.metadata_max_listeners, theShoutcastInfo.maxListeners);
                        scInfo += lineSeparator;
                        scInfo += getString(R.string.metadata_bitrate, theShoutcastInfo.bitrate);
                        trackInfoShoutcast = scInfo;
                    } else {
                        trackInfoTitle = theTrack.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are set to empty strings here, which hides those
                    // sections in onPrepareDialog.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = theTrack.description;

                    // A fresh dialog starts scrolled to the top.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isNewBadHtml(theTrack.uri);
                }
            });
        }
    }

    /**
     * True for a non-null URL that differs from lastBadHtml. With lastBadHtml null, "x" gives
     * true; a URL equal to lastBadHtml gives false, and so does null. onPrepareDialog uses it to
     * decide whether a live stream gets a metadata fetch.
     */
    private boolean isNewBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Used when the app may not change system settings. It records the request and shows a confirm
     * dialog; on OK it opens the system screen for this package's write-settings access with
     * request code 50. onActivityResult then checks canWrite again and continues with
     * requestStoragePermission. Cancel or back clears the pending request.
     */
    private void requestWriteSettings(final int requestType, final int trackPosition) {
        pendingPermissionRequest = requestType;
        pendingPermissionType = trackPosition;
        String msg = getString(R.string.write_settings_permission_request);
        showConfirmDialog(msg, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // yes	write settings permission

                    case DialogInterface.BUTTON_POSITIVE: {
                        // The package URI points the settings screen at this app's own entry.
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
                        startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                        break;
                    }

                    // no	 write settings permission
                    case DialogInterface.BUTTON_NEGATIVE:
                    default: {
                        pendingPermissionRequest = -1;
                        pendingPermissionType = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingPermissionType = -1;
            }
        });
    }

    /**
     * The same listener serves both OK and Cancel, and callers tell them apart by the which
     * argument; the cancel listener covers back presses and taps outside the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Reuses one Toast instance and changes its text for each message; a null or empty message
     * shows nothing.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Sets accentColor from the given swatch, or with -1 from the toolbar theme's text color, and
     * derives tintColor by dimming the accent against that theme. It then paints the controls:
     * play, pause, prev, next, the title and both time texts use the accent, while the shuffle and
     * repeat indicators use the dimmed tint. Views that aren't found are skipped.
     */
    private void applyThemeColors(int swatchId) {
        // -1 means no swatch; if the toolbar theme does not resolve either, the previous accent
        // stays.
        if (swatchId == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarTheme));
            }
        } else {
            accentColor = swatchId;
        }

        // Without a toolbar theme the tint equals the accent.
        tintColor = accentColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            tintColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, toolbarTheme), accentColor);
        }

        // SRC_IN replaces each icon's colour with the accent while keeping the icon's shape.
        ImageView img = (ImageView) findViewById(R.id.play);
        if (img != null) {
            img.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        img = (ImageView) findViewById(R.id.pause);
        if (img != null) {
            img.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(accentColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(accentColor);
        }

        img = (ImageView) findViewById(R.id.prev);
        if (img != null) {
            img.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        img = (ImageView) findViewById(R.id.next);
        if (img != null) {
            img.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        // The mode indicators get the dimmed tint here; updateShuffleIcon and updateRepeatIcon
        // switch them to the accent when a mode is active.
        img = (ImageView) findViewById(R.id.indicator_shuffle);
        if (img != null) {
            img.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        img = (ImageView) findViewById(R.id.indicator_repeat);
        if (img != null) {
            img.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(accentColor);
        }
    }

    /**
     * Checks, in order, that external storage is mounted, that the position names a track, that
     * the track isn't a live stream, and that a ringtone is set only on a device with a phone
     * radio. Each failure shows a long toast and returns. Otherwise SetRingtoneService receives
     * the item, the playlist folder and the RingtoneManager type, and reports back through
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int trackPosition, int methodType) {
        String extStorageState = Environment.getExternalStorageState();
        if (!(Environment.MEDIA_MOUNTED.equals(extStorageState))) {
            int errorResId = R.string.unable_to_set_no_external_storage;
            String methodName = getSoundTypeName(methodType);
            String errorMessage = getString(errorResId, methodName);
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            return;
        }
        // Every path inside this block returns, so the no-playlist toast below is reached only
        // when playlist is null.
        if (playlist != null) {
            // An invalid position yields null, which leads to the could-not-get-item toast.
            AudioItem item = playlist.isValidIndex(trackPosition) ? playlist.getItem(trackPosition) : null;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    int errorResId = R.string.unable_to_set_live_stream;
                    String methodName = getSoundTypeName(methodType);
                    String errorMessage = getString(errorResId, methodName);
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Only the ringtone type needs a phone radio. On a device with no phone, a
                    // notification or alarm sound can still be set, but a ringtone shows the wifi
                    // toast.
                    if (!isGsmPhone() && methodType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast
                                .LENGTH_LONG).show();
                        return;
                    } else {
                        // The item is sent as an extra, so AudioItem must be parcelable or
                        // serializable for the intent to carry it.
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE", methodType);
                        startService(serviceIntent);
                        return;
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show
                        ();
                return;
            }
        }
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }

    /**
     * Looks the view up once and caches it; if no view is found, the text is dropped.
     */
    private void setTotalTimeText(String timeStr) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeStr);
        }
    }

    /**
     * Selects trackPos in the playlist, takes that row's item from the adapter, and when both the
     * item and the service exist, hands the playlist over and sends the play action with the
     * index. If the service isn't bound yet it also binds, and onServiceConnected will draw the
     * player; otherwise the view is redrawn now. With no adapter, no item or no service, nothing
     * is sent, though the playlist's index has already moved.
     */
    private void playTrack(int trackPos) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackPos);
        }

        AudioItem track = null;
        // recyclerView is set in onCreate before any click can reach here.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            track = (AudioItem) ((PlaylistAdapter) adapter).getItem(trackPos);
        }

        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setAutoPlay(false);

                // start playback of the selected track
                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                startIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", trackPos);
                startService(startIntent);

                titleView = null; // force the title view to be looked up again
                // Binding with the play intent makes onServiceConnected run when the bind
                // completes; serviceBinding tells onStop to unbind even if it hasn't.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // the service is already bound, update player view with service data
                    updatePlayerView();
                }
            }
        }
    }

    private void setCurrentTimeText(String timeStr) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeStr);
        }
    }

    /**
     * Lower-cases the type name and appends a suffix, which gives "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name for error toasts. Any other value throws
     * IllegalArgumentException; setAsRingtone passes only the ringtone, notification and alarm
     * types.
     */
    private String getSoundTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * statusText is updated even when no title view exists, so it still reaches instance state and
     * the no_track comparisons.
     */
    private void setTrackTitle (String trackTitle) {
        statusText = trackTitle;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(trackTitle);
        }
    }

    /**
     * Builds an empty automatic playlist that carries the preference modes and this class's name
     * as its id, stores it in the manager's static slot, then asks the manager service to fill it
     * from the four track resource arrays and save it afterwards. The refresh spinner stays
     * visible until a PLAYLIST_EXPANDED broadcast or an expansion error hides it.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio252309_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Audio252309/playlist_732749_417767_252309";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();

        // The intent carries only resource ids, the file name and a save flag, not the playlist,
        // so the skeleton is put in the manager's static slot before the service is started.
        Audio252309_PlaylistManager.setCurrentPlaylist(expander.build());

        // The four arrays hold track files, titles, descriptions and types; onCreate builds a
        // fixed list from the same arrays.
        expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID", R.array.Audio252309_track_files);
        expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio252309_track_titles);
        expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio252309_track_descriptions);
        expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio252309_track_types);
        expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        showRefreshAction();
    }

    /**
     * Attaches a new adapter on first use, or gives the existing adapter the current playlist,
     * then scrolls to the saved listIndex. With both a playlist and a service, it applies the same
     * auto-play rule as onServiceConnected. For example, a service paused on this same list blocks
     * auto-play, and the request is still dropped.
     */
    private void refreshList() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter
                    = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio252309);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        // getPreferences(0) is the activity's own preferences file, where savePlaybackState writes
        // listIndex; it differs from the named file that holds shuffle and repeat.
        SharedPreferences prefs = getPreferences(0);
        if (null != prefs) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }

        // Auto-play needs a service, so on a first launch this usually waits until
        // onServiceConnected.
        if (playlist != null && audioService != null) {
            // we may be waiting to auto-play a particular track
            if (autoPlayTrackIndex >= 0) {
                boolean isListSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isListSame)) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
                autoPlayPending = false;
            }
            else {
                // otherwise start playing the first track if requested
                if (autoPlayPending) {
                    boolean isListSame = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isListSame)) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }
    }

    /**
     * Named file holding REPEAT_MODE and PLAYLIST_MODE; it is separate from the activity-level
     * file that getPreferences(int) returns.
     */
    private SharedPreferences getPreferences() {
        return getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Reads REPEAT_MODE and defaults to OFF. Because getString is given a default, the result is
     * null only when prefs is null; the playlist's mode, the service's mode and finally OFF are
     * then tried, in that order. A stored name the enum doesn't have makes valueOf throw.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode result = null;

        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            String value = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            result = Playlist.RepeatMode.valueOf(value);
        }

        // Reached only without preferences; a playlist outranks the service as the source.
        if (result == null) {
            if (playlist != null) {
                result = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    result = audioService.getRepeatMode();
                } else {
                    result = Playlist.RepeatMode.OFF;
                }
            }
        }

        return result;
    }

    /**
     * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default and final
     * fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = null;

        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            String value = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            result = Playlist.ShuffleMode.valueOf(value);
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    result = audioService.getShuffleMode();
                } else {
                    result = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return result;
    }

    /**
     * Stores the first fully visible row and, when a playlist exists, its player state name and
     * current index in the activity's preferences. It runs in onPause and before a refresh, so the
     * list can be scrolled back afterwards.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible (for example, an empty list or a row taller than
            // the screen), so 0 is stored instead.
            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (null != prefs) {
                SharedPreferences.Editor editor = prefs.edit();
                if (null != editor) {
                    editor.putInt("listIndex", listIndex);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // commit writes synchronously before returning.
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service exists, the activity has a playlist, and isSamePlaylist matches
     * the service's list. Most controls and the playback receiver check it before acting on the
     * service.
     */
    private boolean isPlayingPlaylist() {
        boolean isPlaying = false;
        if (audioService != null) {
            if (playlist != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (playlist.isSamePlaylist(currentPlaylist)) {
                    isPlaying = true;
                }
            }
        }
        return isPlaying;
    }

    /**
     * Before API level M the write-settings permission is granted at install, so the result stays
     * true; from M on Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }

        return result;
    }

    // check if the device has a phone radio
    private boolean isGsmPhone() {
        boolean result = true; // we'll return true if no telephony manager is available
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Only PHONE_TYPE_NONE makes the result false; any other phone type returns true.
            int phoneType = tm.getPhoneType();
            if (TelephonyManager.PHONE_TYPE_NONE == phoneType) {
                result = false;
            }
        }
        return result;
    }

    /**
     * With a menu item present, its action view is expanded now and the deferred flag is cleared.
     * Before the menu exists, the flag records the request so onCreateOptionsMenu can show the
     * spinner later.
     */
    private void showRefreshAction() {
        boolean startDelayed = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startDelayed = false;
        }
        refreshActionVisible = startDelayed;
    }

    /**
     * The flag is cleared even without a menu item, so a deferred request is not replayed.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshActionVisible = false;
    }

    /**
     * Puts the activity's playlist into the manager's static slot, then starts the SAVE action,
     * whose intent carries only the file name.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.action.SAVE", null, this, Audio252309_PlaylistManager
                .class);
        saveIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // Must come before startService, since the intent carries no playlist of its own.
        Audio252309_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * File names for the saved playlist and for the two cache files that the cache connection
     * passes to the service; 50 is the request code for the write-settings screen.
     */
    private static final String PLAYLIST_FILENAME = "Audio252309_playlist.json";
    private static final String CACHE_FILENAME = "audio_cache.dat";
    private static final String AUDIO_CACHE_FILENAME = "Audio252309_cache.dat";
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    // decides whether the parent activity can be reached
    private static AndromoActivity.ActivityReachabilityChecker parentChecker = new AndromoActivity.ActivityReachabilityChecker();

    /**
     * For an expandable list, refreshes ads and acts on the manager's recorded status: EXPANDED
     * starts a new expansion, and SAVED reloads the file with a one-day maximum age. Other
     * statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audio252309_PlaylistManager.readStatus(this);
            // EXPANDED returns straight after expansion, so no load runs as well.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                // 1000*60*60*24 = 86,400,000 milliseconds.
                loadPlaylist(1000 * 60 * 60 * 24); // 24 hours
            }
        }
    }

    /**
     * Each tick flips the current-time view between visible and invisible. It starts when playback
     * is paused, and stopBlinking stops it and leaves the view visible. Ticks do nothing until the
     * view has been looked up.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (null != currentTimeView) {
                if (blinkState)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                blinkState = !blinkState;
            }
        }
    });

    private static boolean enabled = true;

    /**
     * The type and title are reported to the base activity's analytics hooks.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio252309_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    // tells if custom window colors are handled here
    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * The check goes through the shared static checker with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    // provides the array of classes that indicate the parent activity hierarchy
    @Override
    public String[] getParentClassNamesArray() {
        // Class names that make up this screen's parent chain, read from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Inflates the music controls, wires their clicks, sets up the list, restores dialog and title
     * state from a saved bundle and decides auto-play. It then gets the playlist: an expandable
     * list is requested from the manager service and arrives by broadcast, while a fixed list is
     * built from the resource arrays and shown at once. Binding and receiver registration wait
     * until onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get access to the local broadcast manager
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // setup activity title
        setToolbarTitle(R.string.Audio252309_activity_title);

        // setup the music controls
        ViewStub vs = (ViewStub)findViewById(R.id.music_controls);
        if (null != vs) {
            vs.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated root keep the id from its own layout instead of taking a new
            // one.
            vs.setInflatedId(ViewStub.NO_ID);
            View inflatedView = vs.inflate();
            if (null == inflatedView) {
                // failure to inflate view, don't display the empty view stub
                vs.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are cached for updatePlayButtons; all six controls send their
        // clicks to onClick.
        if (null == playButton) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }

        if (null == pauseButton) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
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

        // setup list
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // The list's own size does not depend on its contents, so adapter changes don't resize the
        // RecyclerView.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // look up the app name resource if not set yet
        if (deviceLabelKey == -1) deviceLabelKey = AppNameProvider.getAppNameResId(this);

        // True when a track-info fetch was running before recreation. Either this or a visible
        // info dialog turns the load's maximum age from a day down to 0.
        boolean trackInfoDialogNeeded = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoDialogNeeded = pendingTrackInfoItem != null;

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

            // The refresh flags and expandability are restored, so the menu and the reload logic
            // behave as before recreation.
            refreshActionVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // get the track to auto-play, if any
        boolean fromNotificationIntent = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra is used only on a first launch, never on recreation; -1
            // means no track.
            autoPlayTrackIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotificationIntent = intent.getBooleanExtra("fromNotification", false);
        }
        // A first launch that did not come from the notification asks for track 0 when no
        // particular track was requested.
        autoPlayPending = (savedInstanceState == null) && !fromNotificationIntent;

        // load data to fill list
        if (!Audio252309_PlaylistManager.isLoading(this)) {
            // Whether the list can be expanded depends on the track type and file arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio252309_track_types, R.array.Audio252309_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is a day normally, and 0 when info-dialog state needs restoring.
                loadPlaylist(!showingTrackInfo && !trackInfoDialogNeeded ? 1000 * 60 * 60 * 24 : 0); // 24 hours
            }
            else
            {
                // A fixed list is built synchronously from the resource arrays, so refreshList can
                // show it right away; its auto-play waits for the service to connect.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Audio252309/playlist_732749_417767_252309";
                expander = expander.addTracks(this, R.array.Audio252309_track_files, R.array.Audio252309_track_titles, R.array.Audio252309_track_descriptions, R.array.Audio252309_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();

                playlist = expander.build();
                refreshList();
            }
        } else {
            // A load is already running. On a first launch expandability is worked out again,
            // while a recreation keeps the restored value.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio252309_track_types, R.array.Audio252309_track_files);
                needRefreshAction = playlistExpandable;
            }
            // During an expansion the spinner is shown now, or deferred until the menu exists.
            if (Audio252309_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // While this screen is in front, the hardware volume keys change music volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // kick off ads
        AdManager.loadContentAd(this, ((LinearLayout)findViewById(R.id.contentAdLayout)));

        // remember the display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // displayRotation stays -1 when no display is returned.
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // apply the default theme colors
        applyThemeColors(-1);
    }

    /**
     * When the base activity signals a delayed ad load, the content ad is loaded again into the
     * same layout.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, ((LinearLayout)findViewById(R.id.contentAdLayout)));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the scroll position and player state each time the screen leaves the foreground, and
     * clears the config-change flag.
     */
    @Override
    protected void onPause() {
        super.onPause();

        savePlaybackState();

        returningFromConfigChange = false;
    }

    /**
     * A real swatch sets the controls' background color; the primary candidate then becomes the
     * accent, where -1 falls back to the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarSwatchId, int primaryColorCandidate) {
        if (toolbarSwatchId != -1) {
            toolbarColor = toolbarSwatchId;

            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (null != musicControls) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(primaryColorCandidate);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The stored player type is read again on each start.
        playerMode = PodcastPreferences.getPlayerType(this);

        // start player service
        if (!serviceBound) {
            // serviceBinding keeps a second bind from starting while one is already in flight.
            if (!serviceBinding) {
                serviceBinding = true;

                // BIND_AUTO_CREATE creates the service if needed. The START intent goes only to
                // bindService here, so it doesn't trigger onStartCommand.
                Intent startIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null, this, AudioService.class);
                startIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // register to receive player state change events
        if (audioServiceReceiver == null) {
            // The filter lists every action AudioServiceReceiver handles; an action left out here
            // would never reach it.
            IntentFilter statusIntentFilter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
            statusIntentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
            statusIntentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
            statusIntentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
            statusIntentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio252309.AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, statusIntentFilter);
            }
        }

        // register to receive ringtone set success/failure
        if (null == ringtoneReceiver) {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio252309.SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
            }
        }

        // register to receive playlist manager broadcasts
        if (null == playlistReceiver) {
            IntentFilter playlistIntentFilter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252309.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio252309.PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, playlistIntentFilter);
            }
        }

        // Draws the controls from whatever service state is known; until the bind completes, that
        // means the reset state.
        updatePlayerView();
    }

    /**
     * Undoes onStart: it saves an expandable playlist unless a save is already running, cancels
     * the cache task, unbinds, unregisters all three receivers, drops cached views and collapses
     * the refresh action. The service reference itself is kept until onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Only expandable lists are saved; a fixed list is rebuilt from resources on the next
        // create.
        if (playlistExpandable) {
            // save playlist so everything can be populated from serialized items
            if (!Audio252309_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (null != cacheTask) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // serviceBinding also covers a bind that is still in flight, so it is unbound as well.
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // if the audio service receiver is alive, unregister it
        if (null != audioServiceReceiver) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // if the ringtone service receiver is alive, unregister it
        if (null != ringtoneReceiver) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // if the playlist manager receiver is alive, unregister it
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The views are dropped, so the next start looks them up again; a null seekBar also ends
        // the progress polling.
        titleView = null;
        seekBar = null;

        // hide the refresh action
        hideRefreshAction();
    }

    /**
     * Redraws the bottom controls from the service. When the service plays this list, the seek bar
     * gets the duration and position, the title is refreshed if it is unset or reads no_track,
     * polling starts while playing, and user drags seek the service. Otherwise the controls reset
     * to 0:00, no_track and the play button, blinking stops and the rows redraw.
     */
    private void updatePlayerView () {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Playback of another list counts as not playing here, so this screen shows the reset
            // state.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                // show the position and duration of the current track
                if (audioService.hasTrack()) {
                    int maxPos = audioService.getDuration();
                    seekBar.setMax(maxPos);

                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int pos = audioService.getPosition();
                    // A position of -1 means none is known yet, and it is shown as 0 and 0:00.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int totalDuration = audioService.getDuration();
                    setTotalTimeText(totalDuration != -1 ? TimeFormatter.format(totalDuration) : "0:00");

                    if (audioService.isPlaying()) {
                        // Starts the once-a-second poll in progressUpdater, which reschedules
                        // itself only while playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener replaces the previous one on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek. The setProgress calls made by the poll and by
                        // broadcasts arrive with fromUser false, so they don't feed back into a
                        // seek.
                        if (fromUser) {
                            if (audioService != null) {
                                // Dragging while another list plays moves only the time label.
                                if (isPlayingPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    }
                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {}
                });

                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayButtons(false);

                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // updates the progress bar while a track is playing
    private Runnable progressUpdater = new Runnable() {
        // Polls the service every 1000 ms while it plays. The chain ends on the first tick after
        // playback stops, or when seekBar has been cleared in onStop. Each updatePlayerView call
        // made while playing posts one chain.
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Does nothing until currentTimeView has been looked up; otherwise it stops the timer and
     * leaves the time visible, whatever phase the blink was in.
     */
    void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the list menu, pins or removes share, and keeps or removes refresh according to
     * needRefreshAction, replaying a deferred spinner request. The base class's three-argument
     * variant then finishes the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareVisible) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is captured here, and showRefreshAction and hideRefreshAction need it to
        // show or hide the spinner.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshActionVisible) {
                showRefreshAction();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Each time the menu opens, checks the submenu entries that match the stored shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (null != menuItem) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (null != subMenu) {
                // Any mode other than SEQUENTIAL checks shuffle-on; a repeat mode other than
                // ALL_TRACKS or ONE_TRACK checks repeat-off.
                menuItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (null != menuItem) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (null != menuItem) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (null != subMenu) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int resId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ALL_TRACKS: {
                        resId = R.id.repeat_mode_all;
                        break;
                    }
                    case ONE_TRACK: {
                        resId = R.id.repeat_mode_single;
                        break;
                    }
                    case OFF:
                    default:
                        break;
                }
                menuItem = subMenu.findItem(resId);
                if (null != menuItem) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves the pending info item, lastBadHtml, the dialog flag and text, the dialog's live scroll
     * offset while it shows, the refresh flags, expandability and the status title. onCreate reads
     * back the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is taken from the live view only while the dialog is up; otherwise no
        // offset is written, and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    trackInfoScrollY = v.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshActionVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Marks that the instance is being kept across a configuration change; onPause clears the mark
     * on the next pause.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        returningFromConfigChange = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Creates the two managed dialogs. Id 2 is the track-info dialog, whose view is kept in
     * trackInfoView for onPrepareDialog and onSaveInstanceState. Id 3 is the indeterminate
     * "getting info" progress dialog, and cancelling it stops the fetch. Other ids go to the base
     * class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Closing with OK or back ends the showing state, so the dialog
                                // isn't restored after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }

            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // The cancel handler acts only while a fetch is pending. removeDialog then
                        // discards the instance, so the next fetch gets a fresh one.
                        if (pendingInfoTask != null) {
                            pendingInfoTask.cancel(true);
                            pendingInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progress;
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * For dialog 2 it fills the title and each optional section. For dialog 3 it starts the fetch
     * for pendingTrackInfoItem: stream metadata for a live stream whose URI passes isNewBadHtml,
     * asset metadata for bundled assets, and file metadata otherwise. The callback objects receive
     * the results. With no pending item, a failure task is posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (null != tv) {
                        // A null or empty title shows the track_has_no_title text instead.
                        String title = trackInfoTitle;
                        if (title == null || title.length() == 0) {
                            title = getString(R.string.track_has_no_title);
                        }
                        tv.setText(title);
                    }

                    View headerView = trackInfoView.findViewById(R.id.artist_heading);
                    View separatorView = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each section hides or shows its heading, separator and text together,
                    // depending on whether its value is empty.
                    if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                        if (headerView != null) headerView.setVisibility(View.GONE);
                        if (separatorView != null) separatorView.setVisibility(View.GONE);
                        if (null != tv) tv.setVisibility(View.GONE);
                    } else {
                        if (headerView != null) headerView.setVisibility(View.VISIBLE);
                        if (separatorView != null) separatorView.setVisibility(View.VISIBLE);
                        if (null != tv) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.album_heading);
                    separatorView = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                        if (headerView != null) headerView.setVisibility(View.GONE);
                        if (separatorView != null) separatorView.setVisibility(View.GONE);
                        if (null != tv) tv.setVisibility(View.GONE);
                    }
                    else {
                        if (headerView != null) headerView.setVisibility(View.VISIBLE);
                        if (separatorView != null) separatorView.setVisibility(View.VISIBLE);
                        if (null != tv) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.year_heading);
                    separatorView = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() == 0) {
                        if (headerView != null) headerView.setVisibility(View.GONE);
                        if (separatorView != null) separatorView.setVisibility(View.GONE);
                        if (null != tv) tv.setVisibility(View.GONE);
                    }
                    else {
                        if (headerView != null) headerView.setVisibility(View.VISIBLE);
                        if (separatorView != null) separatorView.setVisibility(View.VISIBLE);

                        if (null != tv) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    separatorView = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                        if (headerView != null) headerView.setVisibility(View.GONE);
                        if (separatorView != null) separatorView.setVisibility(View.GONE);
                        if (null != tv) tv.setVisibility(View.GONE);
                    }
                    else {
                        if (headerView != null) headerView.setVisibility(View.VISIBLE);
                        if (separatorView != null) separatorView.setVisibility(View.VISIBLE);
                        if (null != tv) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.description_heading);
                    separatorView = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                        if (headerView != null) headerView.setVisibility(View.GONE);
                        if (separatorView != null) separatorView.setVisibility(View.GONE);
                        if (null != tv) tv.setVisibility(View.GONE);
                    }
                    else {
                        if (headerView != null) headerView.setVisibility(View.VISIBLE);
                        if (separatorView != null) separatorView.setVisibility(View.VISIBLE);
                        if (null != tv) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);

                            // restore the dialog scroll position
                            final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            // The scroll is restored only when a description is shown, and it is
                            // posted so it runs after layout has measured the new text.
                            if (scroller != null) {
                                scroller.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scroller.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } else {
            // Prepare runs each time the dialog is shown, so each showDialog(3) starts one fetch.
            if (id == 3) {
                if (pendingTrackInfoItem != null) {
                    final AudioItem item = pendingTrackInfoItem;
                    if (item.type.isLiveStream()) { // if shoutcast stream...
                        // A stream URI equal to lastBadHtml skips the network fetch and shows the
                        // dialog with empty metadata.
                        if (isNewBadHtml(item.uri)) {
                            pendingTrackInfoItem = item;
                            StreamInfoTask task = new StreamInfoTask(new Audio252309TrackMetadataCallback(this, item));
                            pendingInfoTask = task;
                            task.execute(item.uri);
                        } else {
                            showTrackInfo(item, TrackMetadata.empty());
                        }
                    } else {
                        pendingTrackInfoItem = item;
                        TrackInfoCallback listener = new Audio252309TrackInfoLoadedCallback(this, item);
                        if (item.isAsset()) { // if content asset...
                            AssetMetadataTask task = new AssetMetadataTask(listener);
                            pendingInfoTask = task;
                            try {
                                String uri    = item.uri;
                                // Asset paths get the playlist folder in front when one is set;
                                // for example, folder f and uri a.mp3 open f/a.mp3.
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    uri = folder + "/" + uri;
                                }
                                // openFd throws IOException for an asset that is missing or stored
                                // compressed. The pending state is then cleared, and a show-info
                                // task for the item is posted instead.
                                AssetFileDescriptor fd = getAssets().openFd(uri);
                                task.execute(fd);
                            } catch (IOException ex) {
                                ex.printStackTrace();

                                pendingInfoTask = null;
                                pendingTrackInfoItem = null;

                                if (mainHandler != null) {
                                    mainHandler.post(new Audio252309ShowTrackInfoTask(this, item));
                                }
                            }
                        } else { // content file...
                            // Anything that is neither a stream nor an asset is read as a file
                            // from its URI.
                            FileMetadataTask task = new FileMetadataTask(listener);
                            pendingInfoTask = task;
                            task.execute(item.uri);
                        }
                    }
                } else {
                    // With no pending item, the progress dialog is still removed, and the user
                    // told, so it never stays open on its own.
                    if (mainHandler != null) {
                        mainHandler.post(new TrackInfoFailedTask(this));
                    }
                }
            }
        }
    }

    // handles events that go with the action bar
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // result tells the framework whether the item was handled; false lets the base class try
        // it.
        boolean result = false;

        switch (item.getItemId()) {
            // Shows the no_current_track message and counts as handled.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }
            case R.id.refresh: {
                // The scroll state is saved before expansion rebuilds the list.
                savePlaybackState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(newShuffleMode, null);
                // The shuffle items return false, so after changing the mode they still reach the
                // base class.
                result = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(newShuffleMode, null);
                result = false;
                break;
            }
            case R.id.repeat_mode_all: {
                // The repeat items act only when a playlist exists; otherwise they fall through to
                // the base class.
                if (playlist != null) {
                    Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(newRepeatMode, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(newRepeatMode, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(newRepeatMode, null);
                    result = true;
                }
                break;
            }
            // bring up UI to share the current track
            case R.id.share: {
                String trackTitle = "";

                // if the audio service has a track, return those details
                if (audioService != null && audioService.hasTrack()) {
                    // The now-playing text is preferred over the playlist's current item whenever
                    // the service has a track.
                    trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0) {
                        // The no_track text counts as having no title, which leaves the text
                        // empty.
                        if (!trackTitle.equals(getString(R.string.no_track))) {
                            trackTitle = getString(R.string.listening_to, trackTitle);
                        }
                        else {
                            trackTitle = "";
                        }
                    } else {
                        trackTitle = "";
                    }
                    AudioItem currentTrack = audioService.getCurrentItem();
                    // A remote track adds its URI: now-playing text T and URI u give
                    // listening_to(T), then a space, then u.
                    if (currentTrack != null && currentTrack.isRemote()) {
                        if (trackTitle.length() > 0)
                            trackTitle += " ";
                        trackTitle += currentTrack.uri;
                    }
                } else {
                    // is there a current track in the playlist?
                    if (playlist != null) {
                        // Without a service track, the playlist's current item is described
                        // instead; -1 means no item is selected.
                        int trackIndex = playlist.getCurrentIndex();
                        if (trackIndex != -1) {
                            AudioItem track = playlist.getCurrentItem();
                            trackTitle = describeTrack(track);
                        }
                    }
                }
                // With nothing to describe, the share text names the app instead.
                if (trackTitle.length() == 0) {
                    trackTitle = getString(R.string.listening_to, AppNameProvider.getAppName(this, deviceLabelKey));
                }

                // send share intent
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
                startActivity(shareIntent);
                result = true;
                break;
            }
            // stop playing audio
            case R.id.stop: {
                if (audioService != null) {
                    // The stop action goes to whatever class the service reports, with no check on
                    // which list it plays.
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                result = true;
                break;
            }
            default: {
                break;
            }
        }

        // Unhandled items fall through to the base class.
        if (!result) {
            if (super.onOptionsItemSelected(item))
                return true;
        }

        return result;
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist separately. When
     * shuffling, the activity's list is reshuffled, and the service's list is reshuffled only when
     * hasSameOrder reports a different order from the activity's list. The mode is then drawn,
     * saved as PLAYLIST_MODE and, with a non-empty message, shown in a toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode newShuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = newShuffleMode;
            if (newShuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        // The service's list may be the same object as the activity's list once onServiceConnected
        // has adopted it.
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = newShuffleMode;
            if (newShuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(newShuffleMode);

        // commit saves the mode before returning, so getShuffleMode reads it at once.
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newShuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the mode on the service and on the activity's playlist, redraws the icon, saves
     * REPEAT_MODE and shows the optional message.
     */
    private void setRepeatMode(Playlist.RepeatMode newRepeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newRepeatMode;
        }

        updateRepeatIcon(newRepeatMode);

        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * SEQUENTIAL draws the plain shuffle icon in the dimmed tint. SHUFFLE keeps the current
     * drawable and switches it to the accent color.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton ib = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (ib != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = tintColor;
                    break;
                }
                case SHUFFLE: {
                    color = accentColor;
                    break;
                }
                default: {
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }

            ib.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * OFF uses the repeat icon in the tint, ONE_TRACK the repeat-one icon in the accent, and
     * ALL_TRACKS the repeat icon in the accent.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);

        if (iv != null) {
            int color;
            switch (repeatMode) {
                case OFF: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = tintColor;
                    break;
                }
                case ONE_TRACK: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = accentColor;
                    break;
                }
                case ALL_TRACKS: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    // This primary-color filter is replaced by the SRC_IN accent filter at the end
                    // of the method.
                    iv.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = accentColor;
                    break;
                }
                default: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }

            iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Gives the base activity the layout to install.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint () {
    }

    /**
     * Cancels any metadata fetch, stops the blinker and drops the service reference; onStop has
     * already unbound the service.
     */
    @Override
    protected void onDestroy() {
        if (pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }
        pendingTrackInfoItem = null;

        if (blinker != null) {
            blinker.stop();
        }

        audioService = null;

        super.onDestroy();
    }

    // handles onClick events from the bottom music controls
    @Override
    public void onClick(View v) {
        // Dispatches clicks from the bottom controls; views with other ids are ignored.
        if (v != null) {
            switch (v.getId()) {
                // play selected track
                case R.id.play: {
                    if (audioService != null) {
                        // Play hands the service this playlist before starting, which makes this
                        // screen's list the one playing.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;

                        Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // Resumes from the playlist's current index, or from 0 when there is no
                        // playlist.
                        startIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        startIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                        startService(startIntent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                }

                // pause current track
                case R.id.pause: {
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                }

                case R.id.stop: {
                    if (audioService != null) {
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                }

                case R.id.prev: {
                    // Prev and next go through the service only when it plays this list; otherwise
                    // only the list's selection moves and the rows redraw, without starting
                    // playback.
                    if (isPlayingPlaylist()) {
                        Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                        startService(prevIntent);
                    }
                    else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }

                case R.id.next: {
                    if (isPlayingPlaylist()) {
                        Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(nextIntent);
                    }
                    else {
                        if (playlist != null) {
                            playlist.advance(Playlist.AdvanceMode.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }

                case R.id.indicator_shuffle: {
                    Playlist.ShuffleMode shuffleMode = getShuffleMode();
                    // Toggles between SEQUENTIAL and SHUFFLE, based on the stored mode.
                    if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                        Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
                        setShuffleMode(newShuffleMode, getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                        setShuffleMode(newShuffleMode, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }

                case R.id.indicator_repeat: {
                    Playlist.RepeatMode newRepeatMode = null;
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its
                    // own toast.
                    switch (repeatMode) {
                        case OFF: {
                            newRepeatMode = Playlist.RepeatMode.ONE_TRACK;
                            setRepeatMode(newRepeatMode, getString(R.string.repeating_current_song));
                            break;
                        }
                        case ALL_TRACKS: {
                            newRepeatMode = Playlist.RepeatMode.OFF;
                            setRepeatMode(newRepeatMode, getString(R.string.repeat_is_off));
                            break;
                        }
                        case ONE_TRACK: {
                            newRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
                            setRepeatMode(newRepeatMode, getString(R.string.repeating_all_songs));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored; any other position goes to playTrack.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu for a valid row. Each entry uses its group id as the action (6
     * info, 1 ringtone, 2 notification, 3 alarm, 4 share) and its item id as the track position,
     * which is how onContextItemSelected gets both back. A row without an item gets the generic
     * header and no info entry.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, which matches the check setAsRingtone
            // makes.
            if (ringtoneAllowed && isGsmPhone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // handles items selected from a track's context menu
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Reads the group as the action and the item id as the track position. Groups 1 to 3
        // ensure write-settings and then storage access before setting a sound, 4 shares, 6 starts
        // the info fetch through dialog 3, and 11 to 19 are cache and playback actions. Unknown
        // groups go to the base class.
        int trackPos = item.getItemId();
        if (trackPos != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    if (ringtoneAllowed) {
                        // Write-settings access is checked first; requestWriteSettings comes back
                        // through onActivityResult, which then calls requestStoragePermission.
                        if (canWriteSettings()) {
                            requestStoragePermission(RINGTONE_METHOD_CONFIRM, trackPos);
                        } else {
                            requestWriteSettings(RINGTONE_METHOD_CONFIRM, trackPos);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(NOTIFICATION_METHOD_CONFIRM, trackPos);
                        } else {
                            requestWriteSettings(NOTIFICATION_METHOD_CONFIRM, trackPos);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(ALARM_METHOD_CONFIRM, trackPos);
                        } else {
                            requestWriteSettings(ALARM_METHOD_CONFIRM, trackPos);
                        }
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        // The share intent is built only when both a playlist and the item exist;
                        // each missing piece gives its own toast.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(trackPos);
                            if (selectedItem != null) {
                                String trackTitle = describeTrack(selectedItem);
                                if (trackTitle.length() == 0) {
                                    trackTitle = getString(R.string.listening_to, AppNameProvider.getAppName(this, deviceLabelKey));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackPos);
                        if (audioItem != null) {
                            audioItem.type.isLiveStream();
                            // The pending item is set before showDialog(3), so onPrepareDialog
                            // starts the right fetch.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackPos);
                        if (track != null && track.isCacheable() && !track.type.isLiveStream()) {
                            // Two fresh ids make the PendingIntents distinct, since PendingIntents
                            // with equal intents and request codes would otherwise be matched to
                            // one another.
                            int audioFilePathCallbackId = IdGenerator.next();
                            Playlist pl = playlist;
                            String trackTitle = track.title;

                            Intent autoPlayIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY", null, this, AudioService.class);
                            autoPlayIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", trackPos);
                            autoPlayIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                            if (pl != null) {
                                autoPlayIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", pl.id);
                            }
                            autoPlayIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX", Audio252309_PlaylistManager.getPackagePrefix());
                            if (trackTitle != null && !trackTitle.isEmpty()) {
                                autoPlayIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", trackTitle);
                            }

                            // The playlist reload intent is wrapped in its own PendingIntent and
                            // carried inside the play intent; the play intent is then handed to
                            // the cache service as the auto-play callback.
                            Intent loadIntent = Audio252309_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                            autoPlayIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent autoPlayPendingIntent = PendingIntent.getService(this, audioFilePathCallbackId, autoPlayIntent, 0);
                            if (autoPlayPendingIntent != null) {
                                // With a cache service reference, the download is requested
                                // directly; otherwise the same request goes out as a DOWNLOAD
                                // intent with auto-play on.
                                if (audioCacheService != null) {
                                    audioCacheService.download(track.uri, false, true, autoPlayPendingIntent);
                                } else {
                                    Intent cacheIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService
                                            .class);
                                    cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", track.uri);
                                    cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", autoPlayPendingIntent);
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
                case 12:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackPos);
                        // Queues a download without auto-play, but only for a cacheable track that
                        // is not a live stream.
                        if (track != null && track.isCacheable() && !track.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.uri);
                            } else {
                                Intent queueIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService
                                        .class);
                                queueIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", track.uri);
                                queueIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
                                startService(queueIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a cache service reference; without one nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackPos);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                // Both groups play the track.
                case 14:
                case 15:
                    playTrack(trackPos);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    // Pause and stop act only when the row is the service's current track in this
                    // list. startIndex and auto-play are reset first.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPos)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        Intent toggleIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(toggleIntent);
                    }
                    break;
                case 17:
                    // Same guard as pause: stop acts only when the row is the service's current
                    // track in this list.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPos)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                // Resets a track to its start. When it is the current track of this list, the
                // service seeks to 0; in either case the cache's stored percentage is zeroed if a
                // cache service exists. The rows are redrawn only if something was reset.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean positionReset = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPos)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPercentage(playlist.getUrl(trackPos), 0);
                            }
                            positionReset = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPercentage(playlist.getUrl(trackPos), 0);
                            positionReset = true;
                        }
                        if (positionReset) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // With a cache service reference the entry is deleted directly; otherwise a DELETE
                // intent is sent.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackPos);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteFromCache(audioItem.uri);
                            } else {
                                Intent clearIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService
                                        .class);
                                clearIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", audioItem.uri);
                                startService(clearIntent);
                            }
                        }
                    }
                    break;
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            // Any recognised group returns true, even when its action did nothing.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Receives the answer to the storage request, under the code requestStoragePermission used. A
     * grant for the first permission sets the pending track as the matching sound type. The
     * pending state is cleared after every answer, denials included.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case RINGTONE_METHOD_CONFIRM: {
                // Only the first result is checked, because exactly one permission is requested.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingPermissionType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case NOTIFICATION_METHOD_CONFIRM: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingPermissionType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case ALARM_METHOD_CONFIRM: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingPermissionType, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingPermissionRequest = -1;
        pendingPermissionType = -1;
    }

    /**
     * After the write-settings screen, continues to the storage step only if write access is now
     * granted and both pending values are set; otherwise the request is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                // requestStoragePermission clears the pending values itself once it has acted or
                // been answered.
                if (pendingPermissionRequest != -1 && pendingPermissionType != -1)
                    requestStoragePermission(pendingPermissionRequest, pendingPermissionType);
            } else {
                pendingPermissionRequest = -1;
                pendingPermissionType = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created and registered in onStart only when null, and unregistered and cleared in onStop.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    // receives information back from the SetRingtoneService
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // receives information back from the AudioService
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Receives playback broadcasts. All of them are ignored unless the service plays this
         * list. STATE_CHANGED sets buttons, blinking and the title for each state and redraws the
         * rows; POSITION_CHANGED moves the bar; NOW_PLAYING_TEXT_CHANGED sets the title; ERROR
         * shows its message as the title.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This gate keeps broadcasts about another list's playback from changing this screen.
            if (isPlayingPlaylist()) {
                if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
                    intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                    // The state arrives as a name string; valueOf throws when it is null or not a
                    // PlaybackState name.
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                    switch (playbackState) {
                        case Paused: {
                            updatePlayButtons(false);
                            if (blinker != null) {
                                blinker.start();
                            }
                            break;
                        }
                        case Playing: {
                            // Playing triggers a full updatePlayerView, which also restarts the
                            // progress polling.
                            updatePlayerView();
                            updatePlayButtons(true);
                            stopBlinking();
                            break;
                        }
                        case Stopped: {
                            // seekBar may have been cleared, so it is looked up again here.
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            updatePlayButtons(false);

                            stopBlinking();

                            // On stop a real title is blanked, while no_track is left as it is.
                            if (statusText != null) {
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    setTrackTitle("");
                                }
                            }
                            break;
                        }
                        // Preparing shows the pause button and a zeroed position before playback
                        // begins.
                        case Preparing: {
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayButtons(true);

                            stopBlinking();

                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            break;
                        }
                        default:
                            break;
                    }

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action)) {
                    // A null seekBar drops the position update.
                    if (null != seekBar) {
                        int seekPos = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPos);
                        setCurrentTimeText(TimeFormatter.format(seekPos));
                    }
                } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes no_track. Non-empty text that arrives while the service
                    // is stopped blanks the title, unless the title currently reads no_track.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = getString(R.string.no_track);
                    } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null) {
                        if (!statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                    setTrackTitle(nowPlayingText);
                } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action)) {
                    // nothing to do
                } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action)) {
                    // A null message leaves the title unchanged.
                    String error = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
                    if (error != null)
                        setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Shows pause only when playing and the service's list is this one, and play otherwise;
     * whenever both buttons are found, exactly one is visible.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingPlaylist();
        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

}
