/*
 * Shows a list of audio tracks with playback controls and drives a bound AudioService. It controls
 * the service by starting it with action intents for play, pause, stop, previous and next, and
 * reads state back through local broadcasts. The playlist comes from one of two paths. A fixed
 * playlist is built at once from resource arrays. An expandable one is loaded, expanded and saved
 * by Audio252263_PlaylistManager, which reports back to PlaylistManagerReceiver. onStart binds the
 * service and registers three receivers, and onStop saves, unbinds and unregisters, so the
 * serviceBound, serviceBinding and receiver fields must change in those pairs. Track info runs
 * through dialog 3, which starts a metadata task, and then dialog 2, which shows the result.
 * Ringtone requests first pass the write-settings check and then the storage permission check.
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
 * Main activity for the audio player.
 */
public class Audio252263 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean enabled = true;

    /**
     * One checker is shared by every instance of this activity. isParentReachable asks it whether
     * the parent named "material" can be reached from here.
     */
    private static AndromoActivity.ActivityReachabilityChecker reachabilityChecker = new AndromoActivity.ActivityReachabilityChecker();

    // Index of the app name used in share text
    private int appTitleIndex = -1;

    // The playlist for the current audio session
    private Playlist playlist;

    // Task that syncs the cache state
    private CacheSyncTask cacheSyncTask;

    // Request code and track index of a pending ringtone request
    private int pendingRequestType = -1;
    /**
     * A value of -1 in both fields means no ringtone request is waiting. requestRingtoneAccess and
     * requestWriteSettingsAccess set the pair. Dialog replies, onActivityResult and
     * onRequestPermissionsResult reset both to -1. The request type (1, 2 or 3) is also used as
     * the permission request code.
     */
    private int pendingTrackIndex = -1;

    // Player type to use when playing, read from the podcast preferences.
    private PlayerType playerType = PlayerType.STREAM;

    // RecyclerView and its LayoutManager
    protected RecyclerView recyclerView;
    /**
     * Also used to read the first fully visible row when saving state and to scroll back to the
     * saved row in refreshPlaylistView.
     */
    protected LinearLayoutManager layoutManager;

    // When the playlist is expandable, show an options menu item to refresh it
    private boolean playlistExpandable;
    /**
     * Set in onCreateOptionsMenu. It stays null until the menu is built, and is set to null when
     * no refresh action is wanted. updateRefreshAction and hideRefreshAction expand or collapse
     * its action view to show progress.
     */
    private MenuItem refreshItem;
    /**
     * Records that refresh progress was asked for before refreshItem existed, so
     * onCreateOptionsMenu can show it once the menu is built. It is saved across configuration
     * changes.
     */
    private boolean startRefreshWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps or removes the refresh item. It is true whenever
     * the playlist was found to be expandable.
     */
    private boolean needRefreshAction;

    // Background color from the toolbar swatch
    private int swatchColor;

    // Active and inactive colors to be used in the music controls
    private int activeColor = 0xDFFFFFFF;
    /**
     * Both colors start at the same value. applyToolbarColors replaces them with theme-derived
     * colors. The shuffle and repeat icons use inactiveColor while their mode is off.
     */
    private int inactiveColor = 0xDFFFFFFF;

    // Broadcast receivers
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver field is non-null exactly while its receiver is registered. onStart creates
     * and registers any that are null, and onStop unregisters each one and sets it back to null,
     * so a second onStart cannot register twice.
     */
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    // Local broadcast manager for AudioService, PlaylistManager, SetRingtoneService
    private LocalBroadcastManager localBroadcastManager;

    // Indicate whether AudioService is bound to this activity
    private boolean serviceBound = false;
    /**
     * serviceBinding becomes true when bindService is called and stays true after the connection
     * arrives. Only onStop clears it. onStart checks both flags so it never issues a second bind
     * while one is outstanding.
     */
    private boolean serviceBinding = false;

    // Context menu item enabled flags
    private boolean ringtoneMenuEnabled = true;
    /**
     * These flags gate both the entries added in onCreateItemContextMenu and the handling of those
     * entries in onContextItemSelected.
     */
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;

    // Local reference to AudioService
    private AudioService audioService;

    // Local reference to CacheService
    private AudioCacheService audioCacheService;
    /**
     * Set by cacheConnection. audioCacheService itself is used through null checks, so code that
     * talks to the cache falls back to starting AudioCacheService with an intent when no reference
     * is held.
     */
    private boolean cacheBound;

    // Share action item enabled flag
    private boolean shareActionEnabled = true;

    // Auto-play the first track once the playlist is loaded
    private boolean playFirstOnLoad;

    // UI components and other variables
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread. Runnables posted to it, such as those from
     * showTrackInfo and onPrepareDialog, therefore run on the UI thread, even when the metadata
     * callbacks arrive from elsewhere.
     */
    private final Handler handler = new Handler();
    /**
     * The view fields below are looked up lazily by the setters that use them. onStop clears
     * trackTitleView and seekBar so they are found again after a restart.
     */
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    // View shown by Track Info dialog
    private View trackInfoView;

    // Last track URI whose info was fetched; restored across configuration changes
    volatile String lastFetchedHtml;

    // Track info values, kept so they can be restored in a configuration change
    String trackInfoTitle;
    /**
     * showTrackInfo fills these fields, onPrepareDialog reads them when dialog 2 is shown, and
     * onSaveInstanceState and onCreate carry them across a configuration change. A null or empty
     * value hides that section of the dialog.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    // Item whose info is being loaded
    AudioItem gettingInfoItem;

    /**
     * Cleared when the cache service disconnects.
     */
    private InfoLoadTask trackInfoLoader;

    // Track title text, kept so it can be restored in a configuration change
    private String statusText;

    // Task for loading info
    InfoLoadTask pendingInfoTask;

    // Flag for whether we are showing the Track Info dialog
    boolean showingTrackInfo;

    // Index for auto-play track when activity first loads
    private int autoPlayIndex = -1;

    // Connection to Audio service
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service reference is read from the binder. Later code checks audioService for
            // null before each use, so a missing reference only skips those steps.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            // The controls are refreshed first, so the seek bar, title and buttons match the
            // service before any auto-play decision below changes them.
            refreshPlaybackUi();
            // If the service is paused on this playlist, the time display resumes blinking, just
            // as a Paused broadcast would make it.
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
                AudioService.PlaybackState playbackState = audioService.getState();
                if (playbackState == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }
            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // The service has no tracks, so it is given this playlist with auto-play off, and
                // playback starts only on request. If the service holds a different playlist, that
                // playlist is left in place.
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }
                else {
                    // When both sides hold the same playlist, the activity adopts the service's
                    // instance. The current index and player state are then shared, and the
                    // adapter is switched to that instance so the rows show the live state.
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
                // Switch to pending auto-play track, or first track value, only if the service is
                // stopped, or paused on another playlist
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isPlayingCurrentPlaylist());
                // Example: the service is paused on another playlist, so canAutoPlay is true and
                // the track at autoPlayIndex starts. If the service is playing, nothing starts.
                // Either way both triggers are cleared, so they fire at most once per load.
                if (autoPlayIndex >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    playFirstOnLoad = false;
                }
                else if (playFirstOnLoad) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    playFirstOnLoad = false;
                }
            }
            // The icons are redrawn from the stored modes once the service is known, since
            // getShuffleMode and getRepeatMode can fall back to its values.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    // Connection to Audio cache service
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // As with the audio connection, the service instance is read from the binder's
            // serviceReference.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            // The data file audio_cache.dat is merged in and deleted first, and only then is this
            // activity's own cache file made current.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.makeCurrent("Audio252263_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            // Dropping the loader here means a later info request does not reuse one created while
            // the cache was connected.
            trackInfoLoader = null;
        }
    };

    // Timer that blinks the current time display while paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
       @Override
        public void run() {
           // Each tick flips the visibility of the current-time text. blinkVisible holds the next
           // state to apply. Ticks do nothing once the view is gone.
           if (currentTimeView != null) {
               currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
               blinkVisible = !blinkVisible;
           }
       }
    });

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // The content ad is reloaded into the same container used by onCreate, after the base
        // class has done its delayed load.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;

        // Dialogs are created once per id and reused by showDialog, and onPrepareDialog fills them
        // each time. Id 2 shows the track info and id 3 is the progress dialog that starts loading
        // it. Other ids go to the base class.
        switch (id) {
            case 2:
                // Track Info dialog box
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in a field because onPrepareDialog fills its fields
                // and onSaveInstanceState reads its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                d = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the flag on OK, and on cancel below, stops onCreate
                                // from treating the dialog as open after a configuration change.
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
                break;

            case 3:
                // Create track info waiting dialog
                ProgressDialog progress;
                progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Remove download task on cancellation
                        if (pendingInfoTask != null) {
                            // Cancelling the task with interruption, then dropping both fields,
                            // stops a late result from opening dialog 2. removeDialog makes the
                            // next request build a fresh progress dialog.
                            pendingInfoTask.cancel(true);
                            pendingInfoTask = null;
                            gettingInfoItem = null;
                            // Remove the progress dialog
                            removeDialog(3);
                        }
                    }
                });
                d = progress;
                break;

            default:
                d = super.onCreateDialog(id);
                break;
        }

        return d;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are checked on return. The manager's stored status decides the
        // action: EXPANDED runs a fresh expansion, and SAVED reloads the saved file with a
        // 86400000 ms limit (24 × 60 × 60 × 1000, one day). Any other status does nothing here.
        if (playlistExpandable) {
            // Check playlist status so playlist can be loaded or expanded
            AdManager.refresh();
            PlaylistStatus status = Audio252263_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Sets up the activity when it is created.
     * @param icicle the prior instance's saved state, or null
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // This must be set before onStart, which registers all three receivers through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Set toolbar title text
        setToolbarTitle(R.string.Audio252263_activity_title);

        // Set up playback control buttons
        ViewStub musicControlsViewStub = (ViewStub) findViewById(R.id.music_controls);
        // The controls layout is placed into the stub. If inflation returns null, the stub is
        // hidden instead of leaving empty space.
        if (musicControlsViewStub != null) {
            musicControlsViewStub.setLayoutResource(R.layout.music_controls);
            musicControlsViewStub.setInflatedId(View.NO_ID);
            if (musicControlsViewStub.inflate() == null) {
                // Controls didn't load, so hide them
                musicControlsViewStub.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are looked up only if still null, since they are cached in
        // fields that updatePlayPauseButtons also uses.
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

        // The recycler view is used without a null check, here and in later methods, so the layout
        // must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Use this setting to improve performance if you know that changes in content do
        // not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // Use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Look up the app name index
        if (appTitleIndex == -1) {
            // The lookup runs once per instance. The index is then used to build share text when
            // no track can be described.
            appTitleIndex = AppNameProvider.getAppNameResId(this);
        }

        // Restore saved instance state variables if available
        boolean showPlayer = false;

        // A saved state means a recreation. showPlayer becomes true when the info dialog was open
        // or info was still loading, and that choice forces a fresh playlist load below.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            showPlayer = showingTrackInfo;
            // The key names here must match those written in onSaveInstanceState, or the values
            // come back null, false or zero.
            lastFetchedHtml = icicle.getString("LastBad7Html");
            gettingInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            if (gettingInfoItem != null) {
                showPlayer = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            // The title text is only restored when one was saved, which keeps the view's layout
            // text on a first start.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startRefreshWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        // Get intent for activity, and store some of its values
        Intent intent = getIntent();
        if (intent != null) {
            // The auto-play track is taken from the intent only on a fresh start. A recreation
            // passes -1, so a rotation does not start the track again.
            autoPlayIndex = icicle == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            intent.getBooleanExtra("fromNotification", false);
        }
        playFirstOnLoad = false;

        // Create the playlist if PlaylistManager is not loading or expanding
        boolean playlistBeingUpdated = Audio252263_PlaylistManager.isLoadingOrExpanding(this);
        // While the manager is loading or expanding, no new playlist is made here.
        // PlaylistManagerReceiver sets the playlist when the manager broadcasts its result.
        if (!playlistBeingUpdated) {
            // Look for saved playlist and see if it's expandable
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio252263_track_types, R.array.Audio252263_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // On a normal start the saved playlist may be up to 86400000 ms old. When the info
                // dialog was open or loading, 0 is passed instead.
                long maxPlaylistAge = (!showingTrackInfo && !showPlayer) ? 86400000L : 0L;
                loadPlaylist(maxPlaylistAge);
            } else {
                // Expand playlist with static data
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                // This path and id are the same values expandPlaylist gives the manager's
                // playlist.
                playlistExpander.path = "Audio252263/playlist_732749_417767_252263";
                Playlist.PlaylistExpander expanderWithTracks = playlistExpander.addTracks(this, R.array.Audio252263_track_files, R.array.Audio252263_track_titles, R.array.Audio252263_track_descriptions, R.array.Audio252263_track_types);
                expanderWithTracks.source = Playlist.PlaylistSource.AUTOMATIC;
                expanderWithTracks.shuffleMode = this.getShuffleMode();
                expanderWithTracks.repeatMode = this.getRepeatMode();
                // The id is the activity's class name.
                expanderWithTracks.id = this.getClass().getName();
                playlist = expanderWithTracks.build();

                // Create and attach adapter
                refreshPlaylistView();
            }
        }
        else {
            // On a recreation, playlistExpandable and needRefreshAction keep their restored
            // values. They are only computed when there is no saved state.
            if (icicle == null) {
                // Check if playlist is expandable
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio252263_track_types, R.array.Audio252263_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Show refresh progress in the options menu
            if (Audio252263_PlaylistManager.isExpanding(this)) {
                // If the manager is already expanding, the refresh progress is requested now. It
                // shows at once if the menu exists, or later through startRefreshWhenReady.
                updateRefreshAction();
            }
        }

        // Adjust the audio volume controls to be used in media
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set ad if applicable
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);

        // The display rotation at creation is recorded in lastRotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            lastRotation = d.getRotation();
        }

        // Passing -1 makes applyToolbarColors take the active color from the toolbar theme.
        // onToolbarSwatchReady later calls it again with a real color.
        applyToolbarColors(-1);
    }

    /**
     * Sets the activity's content view.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Returns true if the current playlist is being managed by the audio service, false otherwise
     */
    private boolean isPlayingCurrentPlaylist() {
        // True only when a service is bound, a playlist exists, and the service holds the same
        // playlist. Most control and broadcast handling depends on this check.
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // A playing service counts as playing here only when it plays this playlist. Otherwise the
        // play button shows, so pressing it starts this list.
        isPlaying = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE: View.GONE);
        }
    }

    private void showToast(String message) {
        // Null or empty messages are ignored. A single Toast is reused, so a new message replaces
        // the text of one still on screen instead of queueing behind it.
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private Toast toast = null;

    /**
     * Returns true if the given track URI differs from the last one whose info was fetched.
     * @param html The track URI to check.
     * @return True if the URI has changed, false otherwise.
     */
    private boolean isTrackInfoShownCheck(String html) {
        // A null URI gives false. Example: lastFetchedHtml "a" and html "b" give true, while html
        // "a" gives false.
        return ((html != null) && !html.equals(lastFetchedHtml));
    }

    void showTrackInfo(AudioItem item, final TrackMetadata metadata) {
        // The pending fields are cleared at once, on the caller's thread. The UI work is posted to
        // the handler so it runs on the main thread.
        pendingInfoTask = null;
        gettingInfoItem = null;

        if (handler != null) {
            final Audio252263 thisActivity = this;
            final AudioItem displayedItem = item;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Remove the progress dialog
                    removeDialog(3);

                    // Fill in the track info values
                    if ((metadata != null) && (metadata != TrackMetadata.empty())) {
                        // Example: title "Track" with song title "Live" gives "Track", two line
                        // separators, then "Live". An empty song title leaves just "Track".
                        String nl = System.getProperty("line.separator");
                        String descriptionText = metadata.getSongTitle();
                        trackInfoTitle = (descriptionText.length() > 0) ? displayedItem.title + nl + nl + descriptionText : displayedItem.title;
                        // The stream section is built as five lines joined by the line separator:
                        // online or offline status, current and unique listeners, peak, maximum,
                        // and bitrate.
                        trackInfoShoutcast = getString((metadata.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                                getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + nl +
                                getString(R.string.metadata_peak_listeners, metadata.peakListeners) + nl +
                                getString(R.string.metadata_max_listeners, metadata.maxListeners) + nl +
                                getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = displayedItem.title;
                        trackInfoShoutcast = "";
                    }
                    // The artist, album and year fields are set to empty, so onPrepareDialog hides
                    // those three sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = displayedItem.description;

                    // Show the track info dialog
                    trackInfoScrollY = 0;
                    // The flag must be set before showDialog(2), because onPrepareDialog returns
                    // early without it.
                    showingTrackInfo = true;
                    // The return value of the following check is not used.
                    thisActivity.showDialog(2);
                    thisActivity.isTrackInfoShownCheck(displayedItem.uri);
                }
            });
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Without the flag or the inflated view, the dialog keeps whatever content it had
                // before.
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }

                // Update track title
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    // An empty or null title shows the track_has_no_title string instead.
                    title.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                // Show or hide artist
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section uses the same rule: the heading, the divider line and the text are
                // shown together when the value is non-empty, and all three are hidden otherwise.
                // Any view missing from the layout is skipped.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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

                // Show or hide album
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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

                // Show or hide year
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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

                // Show or hide Shoutcast info
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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

                // Show or hide description
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Restore the saved scroll position once the view is laid out
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so it runs after the dialog's views are laid out.
                        // trackInfoScrollY is 0 for a fresh dialog and the saved offset after
                        // recreation.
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
                break;

            case 3:
                // Current prepared audio item
                final AudioItem currItem = gettingInfoItem;
                // With nothing to load, an error runnable is posted and no task starts. Showing
                // dialog 3 is what starts loading.
                if (currItem == null) {
                    // Nothing to load, so remove the progress dialog
                    if (handler != null) {
                        handler.post(new Audio252263ErrorRunnable(this));
                    }
                    return;
                }

                // For live streams, get Shoutcast information
                if (currItem.type.isLiveStream()) {
                    // For a live stream, stream info is fetched only when its URI differs from
                    // lastFetchedHtml. The same URI shows the dialog at once with empty metadata.
                    if (isTrackInfoShownCheck(currItem.uri)) {
                        gettingInfoItem = currItem;
                        // The task is kept in pendingInfoTask so cancelling the progress dialog or
                        // destroying the activity can cancel it.
                        StreamInfoTask task = new StreamInfoTask(new Audio252263LoadCallback(this, currItem));
                        pendingInfoTask = task;
                        task.execute(currItem.uri);
                    } else {
                        showTrackInfo(currItem, TrackMetadata.empty());
                    }

                } else {
                    // Non-live items are read for tag metadata, from the app's assets or from a
                    // file path.
                    gettingInfoItem = currItem;
                    TrackInfoCallback callback = new Audio252263InfoCallback(this, currItem);
                    // If local asset, execute asset metadata task
                    if (currItem.isAsset()) {
                        AssetMetadataTask task = new AssetMetadataTask(callback);
                        pendingInfoTask = task;
                        // Open asset file descriptor and execute metadata task
                        try {
                            // Example: playlist folder "music" and URI "a.mp3" open "music/a.mp3".
                            // A null or empty folder opens the URI as is.
                            String fileName = currItem.uri;
                            String baseFolderPath = (playlist != null) ? playlist.folder : null;
                            if ((baseFolderPath != null) && !"".equals(baseFolderPath)) {
                                fileName = baseFolderPath + "/" + fileName;
                            }
                            // openFd throws IOException when the asset can't be opened as a file
                            // descriptor, and the catch handles that case.
                            task.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure both fields are cleared and a runnable is posted to show
                            // the basic track info without metadata.
                            pendingInfoTask = null;
                            gettingInfoItem = null;
                            // Show the basic track info instead
                            if (handler != null) {
                                handler.post(new Audio252263StartRunnable(this, currItem));
                            }
                        }

                    } else {
                        // Any non-asset item is passed to the file task by its URI string.
                        FileMetadataTask task = new FileMetadataTask(callback);
                        pendingInfoTask = task;
                        task.execute(currItem.uri);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The list position and player state are saved each time the activity leaves the
        // foreground. configRetained stays false until onRetainCustomNonConfigurationInstance sets
        // it.
        savePlaybackState();
        configRetained = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // This is set only on the configuration-change path. The next onPause sets it back to
        // false.
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    boolean configRetained;

    /**
     * Called after onCreate() or onRestart() when the activity is starting.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Read the player type
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the service, if necessary
        if (!serviceBound && !serviceBinding) {
            // The flag is set before bindService, so a second onStart before the connection
            // arrives does not bind again. BIND_AUTO_CREATE creates the service if it isn't
            // running.
            serviceBinding = true;
            Intent audioIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // Register Audio service receiver, if necessary
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to all three filters, so the matching broadcasts must
            // carry that category to be received.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Register SetRingtoneService receiver, if necessary
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Register PlaylistManager receiver, if necessary
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252263.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252263.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252263.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252263.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252263.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // The controls are refreshed on every start. If the service isn't connected yet, this
        // shows the idle state until onServiceConnected refreshes them again.
        refreshPlaybackUi();
    }

    private void setTrackTitle(String title) {
        // statusText is stored even when the view can't be found, so onSaveInstanceState can keep
        // the title.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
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

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Persist playback state when the app switches to the background.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            // Example: with no row fully visible, such as an empty list, NO_POSITION becomes 0.
            // This value is stored in the activity's own preferences and used by
            // refreshPlaylistView to scroll back.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        // The player state and current track are stored only when a playlist
                        // exists. The list index is always written.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are on disk before the activity
                    // goes to the background.
                    editor.commit();
                }
            }
        }
    }

    void stopBlinking() {
        // Blinking stops only when the time view exists. The view is then forced visible, so it
        // can't stay hidden mid-blink.
        if (blinker != null) {
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called when the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // An expandable playlist is saved on stop unless the manager is already saving or
            // expanding. The expansion started in expandPlaylist saves on its own.
            if (!Audio252263_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // The background sync task is cancelled so it doesn't keep reading this activity's fields
        // after stop.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind service
        if (serviceBound || serviceBinding) {
            // Unbinding also covers a bind still pending and a connection that was lost after
            // binding.
            unbindService(audioConnection);
            // Both flags are cleared together so the next onStart binds again.
            serviceBound = false;
            serviceBinding = false;
        }

        // Unregister Audio service message monitor receiver
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Unregister SetRingtoneService receiver, if necessary
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Unregister PlaylistManager receiver, if necessary
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Erase member variables to prevent accidental use while stopped
        trackTitleView = null;
        // Clearing these cached views makes the lazy lookups find them again. progressUpdater also
        // stops rescheduling itself while seekBar is null.
        seekBar = null;

        // Any refresh progress is collapsed. startRefreshWhenReady is also cleared, so the
        // progress doesn't reappear on restart.
        hideRefreshAction();
    }

    @Override
    protected void onDestroy() {
        // The metadata task is cancelled and the blinker stopped, so neither keeps running into a
        // destroyed activity.
        if (pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }
        gettingInfoItem = null;
        if (blinker != null) {
            blinker.stop();
        }
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio252263_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    private static String getEventName() {
        // Returns "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onClick(View view) {
        // A null view is ignored. The cases below match the ids wired in onCreate, plus R.id.stop.
        if (view == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // The service is handed the current playlist, which may be null, and told to
                    // play from the playlist's current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    audioIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    audioIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                    startService(audioIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
                break;

            case R.id.prev:
                // When the service plays this playlist, it moves the track. Otherwise only the
                // local selection moves and the list is redrawn, with nothing played.
                if (isPlayingCurrentPlaylist()) {
                    // Start service to switch to the previous track
                    Intent audioIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.next:
                if (isPlayingCurrentPlaylist()) {
                    // Start service to switch to the next track
                    Intent audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
                else if (playlist != null) {
                    // advance with MANUAL moves the local selection forward. Its end-of-list
                    // behavior depends on the repeat mode and belongs to Playlist.
                    playlist.advance(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.indicator_shuffle:
                // Toggle shuffle mode
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The button toggles between two states. Any mode other than SEQUENTIAL is turned
                // off, and setShuffleMode stores the choice and shows the toast.
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat:
                // Cycle repeat mode
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // The repeat button cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. Each step is stored
                // in preferences and announced with a toast.
                switch (repeatMode) {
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

    /**
     * Handles the selections of the track context menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;

        // The item ID is the track's position in the list, and the group ID is the action
        int groupId = (item.getItemId() != -1) ? item.getGroupId() : -1;
        // Each context entry carries the track's position as its item id and its action as its
        // group id. An item id of -1 sends the event to the base class.
        int trackIndex = item.getItemId();

        switch (groupId) {
            case 6:
                // Display Track Information dialog box
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        trackItem.type.isLiveStream();

                        // Get track info asynchronously and show it when the task is complete
                        gettingInfoItem = trackItem;
                        // Only the item is stored here. Showing dialog 3 runs onPrepareDialog,
                        // which starts the metadata task for gettingInfoItem.
                        showDialog(3);
                    }
                }
                handled = true;
                break;

            case 4:
                // Share the selected track
                Intent shareIntent = null;
                if (shareMenuEnabled) {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            String nowPlaying = describeTrack(trackItem);
                            // If describeTrack finds nothing to say, the share text falls back to
                            // the listening_to string with the app name.
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to, AppNameProvider.getAppName(this, appTitleIndex));
                            }
                            // The share intent is started only when a track was found. The error
                            // toasts above leave shareIntent null.
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                handled = true;
                break;

            case 14:
            case 15:
                // Groups 14 and 15 both play the selected track.
                playTrack(trackIndex);
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case 16:
                // Pause the selected item if it is the current track
                if ((audioService != null) && (playlist != null)) {
                    // Pause is sent only when the service plays this playlist and the selected row
                    // is its current track. A request for any other row does nothing.
                    if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(trackIndex)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                }
                handled = true;
                break;

            case 17:
                // Stop the selected item if it is the current track
                if ((audioService != null) && (playlist != null)) {
                    if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(trackIndex)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                }
                handled = true;
                break;

            case 18:
                // Reset the playback position of the selected track and refresh the view, if necessary
                if ((audioService != null) && (playlist != null)) {
                    boolean stateChanged = false;
                    // For the current track, the player seeks to 0 and its cached progress is set
                    // to 0. For any other track, only the cached progress is reset, and only when
                    // the cache service is bound.
                    if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(trackIndex)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            String trackId = playlist.getUrl(trackIndex);
                            audioCacheService.setPercentage(trackId, 0);
                        }
                        stateChanged = true;
                    }
                    else if (audioCacheService != null) {
                        // Tracks are identified in the cache by their playlist URL.
                        String trackId = playlist.getUrl(trackIndex);
                        audioCacheService.setPercentage(trackId, 0);
                        stateChanged = true;
                    }
                    // The list is redrawn only when something was reset, so the row shows its new
                    // progress.
                    if (stateChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;

            case 11:
                // Download the selected item and play it when ready
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    // Only cacheable items that aren't live streams are downloaded. Other items do
                    // nothing.
                    if ((trackItem != null) && trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
                        // Pending intent that starts playback once the download is ready
                        int requestCode = IdGenerator.next();
                        // The download carries a PendingIntent that will start the service playing
                        // this track. The intent adds the playlist id, the manager's action
                        // prefix, the title, and a second PendingIntent that loads the saved
                        // playlist file, so playback can find its playlist later.
                        Playlist currentPlaylist = playlist;
                        String title = trackItem.title;
                        Intent startServiceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY", null, this, AudioService.class);
                        startServiceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", trackIndex);
                        startServiceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            startServiceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        startServiceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX", Audio252263_PlaylistManager.getActionPrefix());
                        if ((title != null) && !title.isEmpty()) {
                            startServiceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", title);
                        }
                        Intent loadPlaylistIntent = Audio252263_PlaylistManager.createLoadIntent(this, "Audio252263_playlist.json");
                        startServiceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0));
                        // Each PendingIntent gets a new request code from IdGenerator.
                        // PendingIntents that differ only in extras and share a request code would
                        // match one another, so distinct codes keep them apart.
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, startServiceIntent, 0);
                        if (autoplayIntent != null) {
                            // A bound cache service takes the request directly. Otherwise a
                            // DOWNLOAD intent with the same URI, autoplay flag and PendingIntent
                            // starts the service.
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.uri, false, true, autoplayIntent);
                            }
                            else {
                                Intent cacheServiceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheServiceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", trackItem.uri);
                                cacheServiceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
                                cacheServiceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(cacheServiceIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                handled = true;
                break;

            case 12:
                // Queue selected item for download without autoplay
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if ((trackItem != null) && trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
                        // This is a plain download with no autoplay intent, and it takes the same
                        // bound-or-intent route as the case above.
                        if (audioCacheService != null) {
                            audioCacheService.download(trackItem.uri);
                        }
                        else {
                            Intent cacheServiceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheServiceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", trackItem.uri);
                            cacheServiceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
                            startService(cacheServiceIntent);
                        }
                    }
                }
                handled = true;
                break;

            case 13:
                // Cancel queued item
                if ((playlist != null) && (audioCacheService != null)) {
                    // Cancelling needs the bound cache service. With none bound, this case does
                    // nothing.
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        audioCacheService.cancelDownload(trackItem.uri);
                    }
                }
                handled = true;
                break;

            case 19:
                // Remove cached item
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        // Deletion works with or without a bound service, using a DELETE intent as
                        // the fallback.
                        if (audioCacheService != null) {
                            audioCacheService.deleteFromCache(trackItem.uri);
                        }
                        else {
                            Intent cacheServiceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheServiceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", trackItem.uri);
                            startService(cacheServiceIntent);
                        }
                    }
                }
                handled = true;
                break;

            case 1:
                // Set track as ringtone
                if (ringtoneMenuEnabled) {
                    // Each sound type first needs permission to write system settings. Without it,
                    // the user is asked to grant that access, and the storage permission step
                    // comes later.
                    if (canWriteSettings()) {
                        requestRingtoneAccess(1, trackIndex);
                    } else {
                        requestWriteSettingsAccess(1, trackIndex);
                    }
                }
                handled = true;
                break;

            case 2:
                // Set track as notification sound
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestRingtoneAccess(2, trackIndex);
                    } else {
                        requestWriteSettingsAccess(2, trackIndex);
                    }
                }
                handled = true;
                break;

            case 3:
                // Set track as alarm sound
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestRingtoneAccess(3, trackIndex);
                    } else {
                        requestWriteSettingsAccess(3, trackIndex);
                    }
                }
                handled = true;
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    private boolean canWriteSettings() {
        boolean result = true;

        // Before Android 6.0 (API 23), writing system settings needs no runtime grant, so the
        // result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = android.provider.Settings.System.canWrite(this);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 marks the return from the write-settings screen started in
        // requestWriteSettingsAccess.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // If access was granted and a request is still waiting, the flow continues to the
                // storage permission step with the saved type and track.
                if ((pendingRequestType != -1) && (pendingTrackIndex != -1)) {
                    requestRingtoneAccess(pendingRequestType, pendingTrackIndex);
                }
            }
            else {
                // Access was refused, so the waiting request is dropped.
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when a track in the list is clicked.
     * @param position The index of the track.
     */
    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Holds the display rotation read in onCreate, or -1 when no display was available.
     */
    private int lastRotation = -1;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    private void setAsRingtone(int index, int type) {
        // Check out external storage availability
        String externalStorageState = Environment.getExternalStorageState();
        // The item is passed on only with external storage mounted. Otherwise a toast names the
        // sound type and nothing is started.
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            // Get the selected audio item
            AudioItem currentItem = null;
            if (playlist != null) {
                // Out-of-range indices leave currentItem null, which gives the could-not-get-item
                // toast.
                if (playlist.isValidIndex(index)) {
                    currentItem = playlist.getItem(index);
                }
                if (currentItem != null) {
                    // Live streams can't be set as any sound type.
                    if (currentItem.type.isLiveStream()) {
                        // Show a Toast message if the item is a live stream
                        String toastMessage = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the ringtone type is refused on a device without phone service.
                    // Notification and alarm sounds still go ahead.
                    if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        // Phone type is "none" (WiFi-only device) and user is trying to set a ringtone
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // SetRingtoneService receives the item, the playlist folder and the
                    // RingtoneManager type. SetRingtoneReceiver listens for its broadcasts.
                    Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                    ringtoneIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", currentItem);
                    ringtoneIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    ringtoneIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(ringtoneIntent);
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
            String toastMessage = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasPhoneService() {
        boolean result = true;

        // With no telephony service at all, the result stays true. Only a reported phone type of
        // NONE makes it false.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }

        return result;
    }

    @Override
    protected void onToolbarSwatchReady(int swatchIndex, int color) {
        // The value in swatchIndex is applied as the music controls' background when it isn't -1.
        // The color argument always goes to applyToolbarColors.
        if (swatchIndex != -1) {
            // Use the swatch as background of the music controls
            swatchColor = swatchIndex;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(swatchColor);
            }
        }

        applyToolbarColors(color);
    }

    private void applyToolbarColors(int color) {

        // Set active color based on toolbar theme
        if (color == -1) {
            // For -1 the active color becomes the text color of the toolbar theme. If the theme
            // attribute doesn't resolve (0), activeColor keeps its previous value.
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarTheme));
                activeColor = color;
            }
        }
        else {
            activeColor = color;
        }

        // Set inactive color based on active color
        inactiveColor = activeColor;
        // The inactive color starts equal to the active one and is dimmed only when a toolbar
        // theme resolves. Example: no theme gives the same color for both.
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, toolbarTheme), activeColor);
        }

        // The play and pause buttons, the title and both time texts take the active color. The
        // shuffle and repeat indicators below start with the inactive color until their update
        // methods run.
        ImageView buttonView = (ImageView) findViewById(R.id.play);
        if (buttonView != null) {
            buttonView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        buttonView = (ImageView) findViewById(R.id.pause);
        if (buttonView != null) {
            buttonView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }

        buttonView = (ImageView) findViewById(R.id.prev);
        if (buttonView != null) {
            buttonView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        buttonView = (ImageView) findViewById(R.id.next);
        if (buttonView != null) {
            buttonView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        buttonView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (buttonView != null) {
            buttonView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        buttonView = (ImageView) findViewById(R.id.indicator_repeat);
        if (buttonView != null) {
            buttonView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled = false;
        MenuInflater inflater = getMenuInflater();

        // Add action menu items
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Show the share action as an icon
        if (shareActionEnabled) {
            // The share item is forced to show as an action icon.
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // Add refresh menu item if the playlist is expandable
        if (needRefreshAction) {
            // The refresh item is kept for later progress updates. If progress was requested
            // before the menu existed, it is shown now.
            refreshItem = menu.findItem(R.id.refresh);
            if (startRefreshWhenReady) {
                updateRefreshAction();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class finishes building the menu with the inflater, the menu and false.
        handled = super.onCreateOptionsMenu(inflater, menu, false);

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        Playlist.ShuffleMode shuffleMode = null;

        switch (item.getItemId()) {
            case R.id.refresh:
                // Refresh playlist
                this.savePlaybackState();
                // Expansion shows refresh progress through updateRefreshAction.
                // PlaylistManagerReceiver hides it when the manager reports EXPANDED or
                // ERROR_EXPANDING.
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.share:
                // The share text is built from the service's now-playing text, excluding the
                // no_track placeholder. The item's URI is appended for remote items. Example:
                // title "T" and a remote URI give the listening_to text for "T", a space, then the
                // URI.
                String nowPlaying = "";
                // Get the text describing the current track or station, if any.
                if ((audioService != null) && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if ((audioItem != null) && audioItem.isRemote()) {
                        String url = audioItem.uri;
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += url;
                    }
                }
                else {
                    // Get title text describing the item
                    if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                        // With no service track, the playlist's selected item is described
                        // instead, unless its current index is -1.
                        AudioItem item2 = playlist.getCurrentItem();
                        nowPlaying = describeTrack(item2);
                    }
                }

                // Get default text if app is not currently playing a track
                if (nowPlaying.length() == 0) {
                    // The app-name text is used whenever nothing else produced share text.
                    nowPlaying = getString(R.string.listening_to, AppNameProvider.getAppName(this, appTitleIndex));
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.shuffle_mode_off:
                // The off case falls through into the on case. The null check there keeps
                // SEQUENTIAL when coming from the off case. handled stays false, so the base class
                // also sees the item.
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            case R.id.shuffle_mode_on:
                if (shuffleMode == null) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                }
                setShuffleMode(shuffleMode, null);
                break;

            case R.id.repeat_mode_single:
                // The repeat choices are applied only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
                handled = true;
                break;

            case R.id.goto_current_track:
                // This item always shows the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }

        if (!handled) {
            // Items not handled here go to the base class.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check selected shuffle mode
        MenuItem parentItem = menu.findItem(R.id.shuffle_mode);
        // The radio item matching the stored shuffle mode is checked each time the menu is about
        // to show.
        if (parentItem != null) {
            SubMenu submenu = parentItem.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
                MenuItem item = submenu.findItem((currentShuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        // Check selected repeat mode
        parentItem = menu.findItem(R.id.repeat_mode);
        if (parentItem != null) {
            SubMenu submenu = parentItem.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode currentRepeatMode = getRepeatMode();
                // The off entry is checked by default. ONE_TRACK and ALL_TRACKS pick their own
                // entries.
                int groupId = R.id.repeat_mode_off;
                switch (currentRepeatMode) {
                    case ONE_TRACK:
                        groupId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        groupId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem item = submenu.findItem(groupId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Saves the activity instance state.
     * @param outState A bundle containing saved state values for the activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The item being loaded is saved only when a load is in progress. onCreate treats its
        // presence as a reason to reopen the player state.
        if (gettingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingInfoItem);
        }
        outState.putString("LastBad7Html", lastFetchedHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live dialog only while it is showing. Otherwise the
        // last stored trackInfoScrollY is kept but not written.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // All these keys are read back in onCreate under the same names.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startRefreshWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Broadcast Intent handler that receives state messages from the Audio service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are ignored while the service plays another playlist, so that playlist's
            // state never reaches these controls.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            // Update play/pause buttons and title if player state has changed
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
                intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                // valueOf requires the STATE extra to be an exact PlaybackState name. A missing or
                // unknown value throws.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    // On pause the buttons show play and the time display starts blinking. Playing
                    // and Preparing stop the blinking again.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;

                    case Stopped:
                        // The seek bar is looked up again here because onStop may have cleared it.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // On stop the title is cleared unless it already shows the no_track text,
                        // so a stopped player shows an empty title.
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    // Preparing shows the pause button before audio starts, and resets the
                    // position display to 0:00.
                    case Preparing:
                        // Update title
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                 }
                // The list is redrawn after every state change so row indicators follow the
                // player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are skipped while no seek bar is cached. The position value
                // drives both the bar and the formatted time.
                if (seekBar != null) {
                    int currentPosition = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(formatTimeOrDefault(currentPosition));
                }
            }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text arriving while stopped becomes empty,
                // unless the title already shows no_track.
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null) {
                    AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Stopped) {
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
                // Error messages replace the track title.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Broadcast Intent handler that receives messages from the Set Ringtone service.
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
     * Broadcast receiver for audio cache service messages.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Broadcast Intent handler that receives messages from the Playlist Manager service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            // The two result actions follow the same steps. The manager's playlist is adopted with
            // the stored shuffle and repeat modes, synced to the service, redrawn, and, after a
            // load, saved again.
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252263.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Check whether the service is playing the current playlist
                boolean playingCurrentPlaylist = false;
                // The service counts as playing this playlist when it has none or holds the same
                // one. That decides whether its playlist is swapped below.
                if (audioService != null) {
                    Playlist activePlaylist = audioService.getPlaylist();
                    if ((activePlaylist == null) || activePlaylist.isSamePlaylist(playlist)) {
                        playingCurrentPlaylist = true;
                    }
                }

                // Keep the session modes of the current playlist
                Playlist.RepeatMode currentRepeatMode = getRepeatMode();
                Playlist.ShuffleMode currentShuffleMode = getShuffleMode();

                // Get the new playlist and copy these values
                Playlist loadedPlaylist = Audio252263_PlaylistManager.getCurrentPlaylist();
                // A null result from the manager leaves the current playlist and view unchanged.
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = currentRepeatMode;
                    playlist.shuffleMode = currentShuffleMode;

                    // This runs after playlist is reassigned, so syncServicePlaylist compares
                    // against the new playlist.
                    syncServicePlaylist(playlist);

                    // Refresh the playlist
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Save the new playlist
                    savePlaylist();

                    // When the service was on this playlist or had none, it takes the new
                    // instance, even if syncServicePlaylist already set it.
                    if (playingCurrentPlaylist) {
                        // Swap playlists in audio service
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    // The controls are refreshed for the new playlist. The time display blinks
                    // again if the service is paused on it.
                    refreshPlaybackUi();
                    if ((audioService != null) && isPlayingCurrentPlaylist()) {
                        AudioService.PlaybackState playbackState = audioService.getState();
                        if (playbackState == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252263.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Start expanding playlist
                expandPlaylist();
            }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252263.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Check whether the service is playing the current playlist
                boolean playingCurrentPlaylist = false;
                // Same check and adoption as the loaded case. An expansion result is not saved
                // here, and the refresh progress is hidden afterwards whether or not a playlist
                // arrived.
                if (audioService != null) {
                    Playlist activePlaylist = audioService.getPlaylist();
                    if ((activePlaylist == null) || activePlaylist.isSamePlaylist(playlist)) {
                        playingCurrentPlaylist = true;
                    }
                }

                // Keep the session modes of the current playlist
                Playlist.RepeatMode currentRepeatMode = getRepeatMode();
                Playlist.ShuffleMode currentShuffleMode = getShuffleMode();

                // Get the new playlist and copy these values
                Playlist expandedPlaylist = Audio252263_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = currentRepeatMode;
                    playlist.shuffleMode = currentShuffleMode;

                    syncServicePlaylist(playlist);

                    // Refresh the playlist
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (playingCurrentPlaylist) {
                        // Swap playlists in audio service
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                // Stop the refresh progress
                hideRefreshAction();
            }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252263.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252263.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The error status must be a PlaylistStatus name. Only ERROR_EXPANDING changes the
                // UI, by stopping the refresh progress. Loading and saving errors are ignored.
                String playlistStatus = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
                if (playlistStatus != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
                    switch (status) {
                        case ERROR_LOADING:
                        case ERROR_SAVING:
                            break;

                        case ERROR_EXPANDING:
                            // Stop the refresh progress
                            hideRefreshAction();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track
     * when both playlists hold the same tracks.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            // With no service playlist, the new playlist goes straight to the service. Otherwise
            // the current track is carried across first.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Playlist.prepare is called before the comparisons below.
                Playlist.prepare();
                // The comparison is with the playlist field, which callers have already set to
                // newPlaylist. Equal playlists skip the track search.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service playlist that isn't the same playlist is left alone. The method
                    // returns without changing the service.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is trusted only if the item at that index
                    // matches the service's current item. Otherwise the track is searched for.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if ((trackIndex == -1) || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrackItem = audioService.getCurrentItem();
                        if (currentTrackItem != null) {
                            // Example: the service's current track moved from row 3 to row 5 in
                            // the new list. indexOf finds 5, or the URI search finds it if the
                            // items don't match as objects.
                            trackIndex = newPlaylist.indexOf(currentTrackItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentTrackItem.uri);
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes the service's player state, so row indicators stay right
                // after the swap.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    private void refreshPlaylistView() {
        // Without the recycler view nothing is drawn, and pending auto-play is not handled.
        if (recyclerView == null) {
            return;
        }

        // Create the adapter or hand it the current playlist
        if (recyclerView.getAdapter() == null) {
            // The adapter is created once, with this activity as its click and context-menu
            // listener. Later calls only hand it the new playlist.
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio252263));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore the list scroll position
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // The list scrolls back to the row saved by savePlaybackState, or to 0 if none was saved.
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }

        // Start a pending track if the service is not busy with this playlist
        if ((playlist != null) && (audioService != null)) {
            // && binds tighter than ||, so the test reads stopped OR (paused AND another
            // playlist). A service playing anything, or paused on this list, keeps its track.
            if (autoPlayIndex >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            }
            else {
                // Nothing is pending, so the method stops here.
                if (!playFirstOnLoad) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            // Clearing the flag means the first track is started at most once per load.
            playFirstOnLoad = false;
        }
    }

    private void refreshPlaybackUi() {
        // Get seek bar
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The seek bar is looked up on every call. With no seek bar in the layout, nothing here is
        // updated.
        if (seekBar != null) {
            // Set the seek bar range and current time from the service
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
                // Seeking is allowed only when the service plays this playlist. The idle branch
                // below disables it.
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's range is the track duration, so progress values are positions in
                    // the same units the service reports.
                    seekBar.setMax(audioService.getDuration());
                    // Don't set the title if it is already set
                    if ((trackTitleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track))) {
                        // The service's title is applied only when no title is set yet or it shows
                        // no_track, so a restored or error title stays.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    // A position of -1 resets to 0:00. The total time is treated the same way just
                    // below.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(formatTimeOrDefault(currentPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(formatTimeOrDefault(totalTime));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // While playing, progressUpdater is posted to run after 1000 ms. From then
                        // on it reschedules itself each second.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // Update playback position when the user moves the seek bar
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                        // Only user drags seek. Changes made by setProgress in code have fromUser
                        // false and are ignored.
                        if (fromUser && (audioService != null)) {
                            // The playlist check repeats at drag time because the service may have
                            // switched playlists since the listener was set. The time text updates
                            // either way.
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(value);
                            }
                            setCurrentTime(formatTimeOrDefault(value));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                // Set button controls based on whether player is playing
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                // Disable the progress bar and set play button visibility
                seekBar.setEnabled(false);
                // In the idle state the bar, times and title are reset, blinking stops, and rows
                // are redrawn so none shows as playing.
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private String formatTimeOrDefault(int timeMs) {
        // Formatting of the time value is left to TimeFormatter.
        return TimeFormatter.format(timeMs);
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Once audioService is null the loop ends and the runnable is not posted again.
            if (audioService == null) {
                return;
            }

            if (seekBar != null) {
                int currentTime = audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the text shows 0:00.
                if (currentTime != -1) {
                    seekBar.setProgress(currentTime);
                    setCurrentTime(formatTimeOrDefault(currentTime));
                }
                else {
                    seekBar.setProgress(currentTime);
                    setCurrentTime("0:00");
                }

                // The loop reposts itself every 1000 ms only while playing and while a seek bar is
                // cached. It ends on pause or stop, and after onStop clears seekBar.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    private int getRingtoneTypeString(int type) {
        int resId;
        // The cases match RingtoneManager's constants: TYPE_RINGTONE 1, TYPE_NOTIFICATION 2 and
        // TYPE_ALARM 4, which are what setAsRingtone receives.
        switch (type) {
            case 4:
                resId = R.string.alarm_sound;
                break;

            case 2:
                resId = R.string.notification_sound;
                break;

            case 1:
                resId = R.string.ringtone;
                break;

            default:
                // Any other value throws, so callers must pass one of those three constants.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return resId;
    }

    private String getRingtoneTypeName(int type) {
        int stringResId = getRingtoneTypeString(type);
        return getString(stringResId);
    }

    /**
     * Asks the playlist manager to expand the playlist from its resource arrays.
     */
    private void expandPlaylist() {
        // Start playlist manager to expand playlist
        Intent playlistManagerIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252263.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio252263_PlaylistManager.class);

        // A playlist with this activity's path, modes and id, but with no tracks added, is
        // registered with the manager before the service starts. The track arrays travel in the
        // intent instead.
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.path = "Audio252263/playlist_732749_417767_252263";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.id = this.getClass().getName();
        Audio252263_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

        // The manager receives the resource ids of the four track arrays rather than their
        // contents.
        playlistManagerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID", R.array.Audio252263_track_files);
        playlistManagerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio252263_track_titles);
        playlistManagerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio252263_track_descriptions);
        playlistManagerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio252263_track_types);
        playlistManagerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252263_playlist.json");
        // With this flag the manager saves after expanding. For that reason onStop doesn't start
        // its own save while an expansion runs.
        playlistManagerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        // Progress is requested right after starting the service. It is hidden when the EXPANDED
        // or ERROR_EXPANDING broadcast arrives.
        startService(playlistManagerIntent);

        // Show refresh progress
        updateRefreshAction();
    }

    private void savePlaylist() {
        Intent playlistManagerIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252263.PlaylistManager.action.SAVE", null, this, Audio252263_PlaylistManager.class);
        playlistManagerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252263_playlist.json");
        // The manager saves whatever playlist it holds as current, so this activity's playlist is
        // set there before the SAVE intent starts.
        Audio252263_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistManagerIntent);
    }

    private void loadPlaylist(long maxAge) {
        Intent playlistManagerIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252263.PlaylistManager.action.LOAD", null, this, Audio252263_PlaylistManager.class);
        playlistManagerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252263_playlist.json");
        // The maximum age in milliseconds goes to the manager, which answers with PLAYLIST_LOADED
        // or PLAYLIST_NOT_LOADED. The second answer starts an expansion.
        playlistManagerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(playlistManagerIntent);
    }

    /**
     * The result goes through the listening_to string, or is empty when there is nothing to
     * describe. Title, album, artist and year give,
     * for example, "Song (A, B)" from title "Song", album "A" and artist "B". Without a title the
     * item URI is used, and the URI is appended when shareUri applies.
     */
    private String describeTrack(AudioItem item) {
        String trackName = "";
        // A null item yields an empty string.
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                String album = item.album;
                String artistName = item.artist;
                String year = item.year;
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artistName != null) && (artistName.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                // Example: title "Song", no album, artist "B", year "Y" gives "Song (B, Y)". With
                // none of the three, just "Song" is used.
                if (hasAlbum || hasArtist || hasYear) {
                    trackName = title + " (";
                    if (hasAlbum) {
                        trackName += album;
                        if (hasArtist) {
                            trackName += ", " + artistName;
                        }
                        if (hasYear) {
                            trackName += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        trackName += artistName;
                        if (hasYear) {
                            trackName += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        trackName += year;
                    }
                    trackName += ")";
                }
                else {
                    trackName = title;
                }
                // Remote items get their URI appended after a space.
                if (item.isRemote()) {
                    String podcastTitle = item.uri;
                    trackName += (trackName.length() > 0) ? " " + podcastTitle : podcastTitle;
                }
            }
            else {
                // With no title, the item's URI stands in for the name. An empty or null URI
                // leaves nothing, and the result is empty.
                String url = item.uri;
                if ((url != null) && (url.length() > 0)) {
                    trackName = item.uri;
                }
            }
        }
        // A non-empty name is wrapped in the listening_to string. Callers check for the empty
        // result and use their own fallback.
        return (trackName.length() > 0) ? getString(R.string.listening_to, trackName) : "";
    }

    private Playlist.RepeatMode getRepeatMode() {
        // Get repeat mode from shared preferences, if available
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            // The default name is OFF. A stored name must be an exact RepeatMode name, or valueOf
            // throws.
            String repeatModeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
        }

        // If not set, use the playlist's or the service's
        if (repeatMode == null) {
            // The playlist or service value is used only when no preferences object was returned.
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
        if (icon != null) {
            int newColor = 0;
            // OFF and ONE_TRACK set their icon and color. For ALL_TRACKS the primary-color filter
            // set here is replaced by the activeColor filter at the end of the method.
            switch (repeatMode) {
                case OFF:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    newColor = inactiveColor;
                    break;

                case ONE_TRACK:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    newColor = activeColor;
                    break;

                case ALL_TRACKS:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    icon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    newColor = activeColor;
                    break;

                default:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    icon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            // Every mode except the default case reaches this line with its chosen color.
            icon.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // Get shuffle mode from shared preferences, if available
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            // The default name is SEQUENTIAL. A stored name must be an exact ShuffleMode name, or
            // valueOf throws.
            String shuffleModeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeName);
        }

        // If not set, use the playlist's or the service's
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton icon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (icon != null) {
            int newColor = 0;
            // SEQUENTIAL restores the plain icon in the inactive color. SHUFFLE keeps the current
            // drawable and only switches to the active color.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    newColor = inactiveColor;
                    break;

                case SHUFFLE:
                    newColor = activeColor;
                    break;

                default:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    icon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            icon.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String statusMessage) {
        // Update track order
        if (playlist != null) {
            // The local playlist is reordered at once when shuffle is turned on. Turning it off
            // only changes the mode field.
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // If service has a playlist, make sure its order is shuffled too
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's playlist is shuffled only when it doesn't already have the same
                // order as this playlist, or when there is no local playlist.
                if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        // Update view
        updateShuffleIcon(shuffleMode);

        // Update shared preferences
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The mode is stored under PLAYLIST_MODE, the key getShuffleMode reads, so the
                // choice survives restarts.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        // Show status message
        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            showToast(statusMessage);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String statusMessage) {
        if (audioService != null) {
            // The service, the local playlist, the icon and the REPEAT_MODE preference are all
            // updated, so every later getRepeatMode call sees the new mode.
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);

        // Update shared preferences
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Show status message
        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            showToast(statusMessage);
        }
    }

    private SharedPreferences getAppPreferences() {
        // This named preferences file holds the shuffle and repeat modes. It is separate from the
        // getPreferences file used for the list position.
        return getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", MODE_PRIVATE);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    private void updateRefreshAction() {
        // Without a menu item yet, the request is remembered in startRefreshWhenReady and applied
        // in onCreateOptionsMenu.
        if (refreshItem != null) {
            // We have a valid menu item, so show the progress now
            MenuItemCompat.expandActionView(refreshItem);
            startRefreshWhenReady = false;
        }
        else {
            startRefreshWhenReady = true;
        }
    }

    private void hideRefreshAction() {
        // Stop the refresh progress
        if (refreshItem != null) {
            // The remembered request is always cleared, even when there is no item to collapse.
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startRefreshWhenReady = false;
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int menuItemIndex) {
        // Entries are added only for a valid index. The group ids here must match the cases in
        // onContextItemSelected, and the item id carries the track position.
        if ((playlist != null) && playlist.isValidIndex(menuItemIndex)) {
            AudioItem item = playlist.getItem(menuItemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // The track-info entry is added only when the item exists.
                menu.add(6, menuItemIndex, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry appears only on devices with phone service, the same rule
            // setAsRingtone applies.
            if (ringtoneMenuEnabled && hasPhoneService()) {
                menu.add(1, menuItemIndex, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, menuItemIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, menuItemIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, menuItemIndex, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    private boolean isCachedFileAvailable(String uri) {
        // A null or empty path, or an unbound cache service, gives false. Otherwise the result is
        // whether the cached file exists on disk.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getCachedFilePath(uri)).exists();
    }

    private void requestRingtoneAccess(int requestType, int trackIndex) {
        // Show permission request and handle reply
        pendingRequestType = requestType;
        // The type and track are saved first, since the permission callbacks and dialogs only get
        // the request code.
        pendingTrackIndex = trackIndex;

        // With WRITE_EXTERNAL_STORAGE already granted, the sound is set at once and the pending
        // pair is cleared.
        boolean approved = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!approved) {
            // When the system advises a rationale, a confirm dialog explains it first. The actual
            // request happens only if the user presses OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            switch (button) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The pending type is used as the request code, so
                                    // onRequestPermissionsResult can tell ringtone (1),
                                    // notification (2) and alarm (3) apart.
                                    ActivityCompat.requestPermissions(Audio252263.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Cancel, any other button, and dismissal all drop the pending
                                    // request.
                                    pendingRequestType = -1;
                                    pendingTrackIndex = -1;
                                    break;

                                default:
                                    pendingRequestType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                        }
                    }
                );
            }
            else {
                // Without a rationale the permission is requested directly, using the request type
                // as the code.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
            }
        }
        else {
            // The user has previously approved permission, so it can be set immediately
            switch (requestType) {
                // Request types 1, 2 and 3 map to the RingtoneManager ringtone, notification and
                // alarm types.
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
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    private void requestWriteSettingsAccess(int requestType, final int trackIndex) {
        // Show permission request and handle reply
        pendingRequestType = requestType;
        // The pair stays pending while the settings screen is open. onActivityResult continues
        // from it.
        pendingTrackIndex = trackIndex;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        Intent intent;
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The settings screen is opened for this app's package. Its result
                                // returns under request code 50.
                                intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
                                startActivityForResult(intent, 50);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;

                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only a non-empty result whose first entry is granted sets the sound, using the
                // saved track index.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending pair is cleared after every result, including denials and codes passed on to
        // the base class.
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons and tells them apart by the button value. Back or
        // outside-touch dismissal goes to the cancel listener.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private void playTrack(int trackIndex) {
        // The selection moves even when playback can't start, so the list shows the chosen row.
        if (playlist != null) {
            // Select the track in the playlist
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item is read through the adapter. With no adapter, or no item at that index, nothing
        // is sent to the service.
        AudioItem firstItem = (adapter != null) ? (AudioItem) adapter.getItem(trackIndex) : null;

        // The service takes this playlist with auto-play off and is told to play the given index.
        if ((firstItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            audioIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", trackIndex);
            startService(audioIntent);
            // Clearing the cached title view makes setTrackTitle look it up again.
            trackTitleView = null;
            // If the service isn't bound yet, the same intent is used to bind. onServiceConnected
            // then refreshes the controls, while a bound service refreshes them at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Task that brings the cache states of the playlist items up to date.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute. doInBackground reads the playlist and both services through
         * it on a worker thread.
         */
        Audio252263 activity;

        /**
         * Compares each playlist item's cache record with the files on disk and with the player,
         * and returns true when any record changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // Nothing is checked without both a playlist and a bound cache service, and the result
            // is then false.
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // Both cache settings are read once per run. Missing storage makes every
                // downloaded record count as unavailable.
                boolean storageAvailable = CacheSettings.isCacheEnabled();
                boolean downloadAllowed = CacheSettings.isQueueEnabled();
                // With a bound service, the player's state is also compared. Without one, only
                // file presence is reconciled in the loop further down.
                if (activity.audioService != null) {
                    // The track of the service is marked as current only when the service plays
                    // this playlist. Otherwise AudioItem.empty() stands for "no current item".
                    boolean playingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    // The loop checks for cancellation before each item, so a cancel from onStop
                    // ends it early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem != null) {
                            String uri = trackItem.uri;
                            boolean isCurrent = trackItem.isSameAs(currentItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A record marked downloaded whose file is gone, or whose storage
                                // is off, is set back to not cached.
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setCached(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A record in DOWNLOADED state but not yet flagged becomes
                                    // cached if its file exists. Otherwise it is reset to NONE.
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setCached(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                // With queueing allowed, queued items are handed to the
                                // downloader. Live streams and items that can't be cached are
                                // skipped.
                                if (downloadAllowed && status == CacheItem.CacheState.QUEUED) {
                                    if (trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
                                        activity.audioCacheService.download(trackItem.uri);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                                    // A record still marked PLAYING or STREAMING for a track that
                                    // is not current on this playlist is set to STOPPED.
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's record follows the player: STREAMING or PLAYING
                            // while playing, and PAUSED while paused.
                            if (playingThisPlaylist && isCurrent) {
                                CacheItem.CacheState newStatus;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newStatus = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newStatus = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // A player that is neither playing nor paused leaves the
                                    // current track's record as it is.
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newStatus = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only file presence is reconciled. Each record
                    // whose state changes sets changed.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem != null) {
                            String uri = trackItem.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // Downloaded records whose file is still there are skipped. The
                                // rest are set back to not cached.
                                if (cacheItem.downloaded) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setCached(uri, false);
                                } else {
                                    // Only records in DOWNLOADED state that are not flagged are
                                    // updated. All other records are skipped.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setCached(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            // The result is boxed because the task uses raw Object types. onPostExecute casts it
            // back to Boolean.
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // On the main thread, rows are redrawn only when something changed and the task wasn't
            // cancelled.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
