/*
 * Shows one fixed playlist in a list and drives playback through a bound AudioService. The list is
 * built at once from resource arrays or, when it needs expanding, loaded, expanded and saved by
 * Audio252311_PlaylistManager. The manager's answers arrive as local broadcasts and are handed on
 * to the service, so both share the same tracks and current index. Service broadcasts and a
 * one-second poll update the seek bar, times, title and play or pause button. Long-pressing a
 * track offers info, sound settings, sharing and cache actions, and shuffle and repeat modes
 * persist in preferences. onStart binds and registers receivers; onStop saves, unbinds and
 * unregisters.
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
 * Acts as the click listener for the player buttons wired in onCreate. It is also the item-click
 * and context-menu listener of the PlaylistAdapter that showPlaylist creates, so taps and long
 * presses on rows land in onItemClick and onCreateItemContextMenu here.
 */
public class Audio252311 extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
    {
    /**
     * Managed dialog ids passed to showDialog and removeDialog; onCreateDialog and onPrepareDialog
     * switch on them. GETTING_TRACK_INFO is the indeterminate progress dialog whose preparation
     * starts the metadata fetch, and METADATA_DIALOG shows the fields that fetch filled in.
     */
    final static int METADATA_DIALOG = 2;
    final static int GETTING_TRACK_INFO = 3;

    /**
     * One file name is passed to the load, save and expand requests and to createLoadIntent, so
     * every request of this screen reads and writes the same saved playlist.
     */
    private final static String PLAYLIST_FILENAME = "Audio252311_playlist.json";

    private static boolean enabledByDefault = true;

    /**
     * Static, so one checker serves every instance of this screen; isParentReachable asks it with
     * the "material" key.
     */
    private static AndromoActivity.ActivityReachabilityChecker sParentChecker = new AndromoActivity.ActivityReachabilityChecker();

    /**
     * Last background colour reported by onToolbarSwatchReady, painted onto the music controls
     * layout. It stays 0 until a swatch other than -1 arrives.
     */
    private int toolbarColor;

    /**
     * Mirror of the text last given to setTrackTitleText, kept even when the title view is
     * missing. Several paths compare it with the no_track string to decide whether a fresh title
     * may overwrite it. It is saved across recreation and put back into the title in onCreate.
     */
    private String statusText;

    /**
     * Null until playerConnection connects, and set back to null in onDestroy, so almost every
     * method checks it before use. onServiceDisconnected only clears serviceBound, so the
     * reference outlives a lost connection.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * Set when cacheConnection connects. Cache actions in onContextItemSelected call it directly
     * when present and otherwise fall back to sending an intent to AudioCacheService.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Receivers are registered through this instance in onStart and unregistered in onStop, so
     * broadcasts only reach the screen between those two calls.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Cancelled and dropped in onStop, so a sync never outlives the visible screen.
     */
    private CacheSyncTask cacheTask;

    /**
     * Inflated anew each time onCreateDialog builds METADATA_DIALOG. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position, so both skip their work while it is null.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's text. showTrackInfo resets it to 0 for each new result,
     * onSaveInstanceState captures it from the live view, and onPrepareDialog scrolls back to it
     * after layout.
     */
    int trackInfoScrollY;
    /**
     * Values rendered by onPrepareDialog, where a null or empty one hides its heading, divider and
     * text. setTrackInfo always sets artist, album and year to "", so those three sections show
     * only when restored from a saved state that holds text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. onContextItemSelected sets it before showing the progress
     * dialog, and onPrepareDialog reads it to pick a fetch task; a null value there ends in the
     * error runnable. It is saved as a parcelable, and a non-null value on recreation counts as
     * the info dialog being open.
     */
    AudioItem trackInfoItem;

    // Background task that fetches the information shown in the track info dialog.
    InfoLoadTask trackInfoTask;

    /**
     * Read by newBadUrl: a live stream whose URI equals this value is shown with empty metadata
     * instead of being fetched again. It is volatile so reads from other threads see the latest
     * value, and onCreate restores it from saved state.
     */
    volatile String lastBadUrl;

    /**
     * True when the track resource arrays need expanding. In that case the playlist only arrives
     * through the playlist manager, onStop saves it, onRestart reloads or re-expands it, and the
     * refresh menu action is kept.
     */
    private boolean playlistExpandable;

    /**
     * True only on a fresh create that did not come from a notification. Whichever of showPlaylist
     * and onServiceConnected first finds both a playlist and a connected service consumes it, so
     * playback starts at most once.
     */
    private boolean autoStartPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;

    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;

    /**
     * Refresh menu item, or null when the menu has none. startRefreshAnimation needs it; without
     * it the start is deferred through startProgressWhenReady until onCreateOptionsMenu runs.
     */
    private MenuItem refreshItem;
    /**
     * Pending flag for the refresh animation. It is saved across recreation, so an expansion still
     * in progress shows its animation again.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays; it is set whenever the
     * playlist is expandable.
     */
    private boolean needRefreshAction;

    /**
     * True while METADATA_DIALOG is open: set just before showDialog and cleared by its OK button
     * or by cancelling. onPrepareDialog fills the view only when it is set.
     */
    boolean showingTrackInfo;

    /**
     * The list this screen displays. onServiceConnected may replace it with the service's own
     * object when both describe the same playlist; after that, changes made through one reference
     * are seen through the other.
     */
    private Playlist playlist;

    private CacheController cacheHelper;

    /** The progress of the current track */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * String resource id of the app name, looked up once in onCreate. Share actions fall back to
     * "listening to" plus this name when a track gives no text.
     */
    int brandId = -1;

    /**
     * Ringtone request waiting for a permission answer, where -1 means none. Types 1, 2 and 3
     * stand for ringtone, notification and alarm sound. The same codes serve as runtime permission
     * request codes, which is how onRequestPermissionsResult maps its answer back.
     */
    private int pendingType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Refreshed from PodcastPreferences each time the screen starts.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Single toast reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;

    /**
     * Starting colours only; applyTextColor overwrites both in onCreate and again when the toolbar
     * swatch is ready. textColor tints the active controls and iconColor the dimmed shuffle and
     * repeat indicators.
     */
    private int textColor = -536870913;
    private int iconColor = -536870913;

    // Indicators used to keep track of whether the AudioService is bound.
    private boolean serviceBound = false;
    /**
     * Set before bindService so that a second onStart before the connection arrives does not bind
     * again. onStop unbinds when either this flag or serviceBound is set, then clears both.
     */
    private boolean bindRequested = false;

    /**
     * Feature switches checked both when the context menu is built and again when an entry is
     * chosen. shareAsAction decides whether the share item is pinned to the toolbar or removed
     * from the menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareAsAction = true;

    /**
     * Visibility the next blink tick applies to the current time; it is flipped on every tick.
     */
    private boolean blinkVisible = false;

    /**
     * Created with the activity, so runnables posted to it run on the main thread. Metadata
     * results and errors are posted through it before any dialog is touched.
     */
    private final Handler handler = new Handler();

    /**
     * Screen rotation read from the default display in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh create so
     * recreation does not replay it; -1 means none. It takes priority over autoStartPending and is
     * reset to -1 once used.
     */
    private int autoPlayTrack = -1;

    /** Defines callbacks for the service binding, passed to bindService() */
    private ServiceConnection playerConnection = new ServiceConnection()
        {
        // Runs on the main thread once bindService succeeds. The steps below bring the controls,
        // the playlist and the indicators in line with whatever the service was already doing.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
            {
            // The binder carries a reference to the service; the code that follows checks
            // audioService for null before use.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            // Controls are refreshed before the playlists are reconciled, and they only show live
            // data when isPlayingThisPlaylist already holds.
            refreshPlayerControls();

            // A service paused on this playlist makes the current time blink, matching what the
            // Paused broadcast does.
            if (audioService != null && isPlayingThisPlaylist())
                {
                AudioService.PlaybackState state = audioService.getState();
                if (state == AudioService.PlaybackState.Paused)
                    {
                    if (blinkHelper != null)
                        {
                        blinkHelper.start();
                        }
                    }
                }

            // Make sure the services are using the same playlist.
            if (playlist != null && audioService != null)
                {
                Playlist serviceList = audioService.getPlaylist();
                // Three cases are handled. If the service holds a non-empty list of the same
                // playlist, the activity adopts that very object and rebinds the adapter. A
                // non-empty list of another playlist is left alone. If the service holds nothing
                // or an empty list, it is given this screen's list.
                if (serviceList != null && serviceList.size() != 0)
                    {
                    // The service has a non-empty list; make sure the activity has the same list.
                    if (playlist.isSamePlaylist(serviceList))
                        {
                        playlist = serviceList;
                        // startIndex is reset to 0 and auto-play turned off, the same reset
                        // playTrack makes when it hands over a list.
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null)
                            {
                            adapter.setPlaylist(serviceList);
                            }
                        }
                    }
                else
                    {
                    audioService.setPlaylist(playlist);

                    // Start at the beginning of the original track.
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    }

                // An explicit auto-play track takes priority over auto-start. Both flags are
                // cleared, so reconnecting does not start playback again. As in showPlaylist,
                // playback starts only when the service is stopped, or paused on another playlist.
                boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !isPlayingThisPlaylist();
                if (autoPlayTrack >= 0)
                    {
                    if (canAutoPlay)
                        {
                        playTrack(autoPlayTrack);
                        }
                    autoPlayTrack = -1;
                    autoStartPending = false;
                    }
                else if (autoStartPending)
                    {
                    if (canAutoPlay)
                        {
                        playTrack(0);
                        }
                    autoStartPending = false;
                    }
                }

            // Indicators are redrawn here as well as at other points because loadShuffleMode and
            // loadRepeatMode consult the service only when the preferences give no answer.
            updateShuffleIcon(loadShuffleMode());
            updateRepeatIcon(loadRepeatMode());
            }

        @Override
        public final void onServiceDisconnected(ComponentName name)
            {
            // Only the flag is cleared; audioService keeps its value until onDestroy, and onStop
            // uses serviceBound or bindRequested to decide on unbinding.
            serviceBound = false;
            }
        };

    /** Defines callbacks for the cache service binding */
    private ServiceConnection cacheConnection = new ServiceConnection()
        {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
            {
            // Uses the same binder pattern as the player connection; cacheBound records the
            // binding.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;

            // Both calls are made in this order on every connection: the shared cache file name
            // first, then this screen's own file name.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.makeCurrent("Audio252311_cache.dat");
            }

        @Override
        public final void onServiceDisconnected(ComponentName name)
            {
            cacheBound = false;
            // cacheHelper is cleared along with the binding, while cacheService keeps its
            // reference.
            cacheHelper = null;
            }
        };

    // Toggles the current time text so that it blinks while playback is paused.
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable()
        {
        @Override
        public final void run()
            {
            if (currentTimeView != null)
                {
                // Each tick shows the time if it was hidden and hides it if it was shown.
                // startBlinking stops the timer and forces the view visible, so the text is never
                // left hidden.
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
                }
            }
        });

    // Updates the seek bar and the current time once a second while the track is playing.
    private Runnable progressUpdater = new Runnable()
        {
        @Override
        public final void run()
            {
            // Stops silently when the service or the seek bar is gone, for example after onStop
            // has dropped seekBar.
            if (audioService != null)
                {
                if (seekBar != null)
                    {
                    int position = audioService.getPosition();
                    // -1 means the service has no position; the time text then shows "0:00".
                    if (position != -1)
                        {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                        }
                    else
                        {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                        }

                    // The poll only re-posts itself while playing, so it ends by itself on pause
                    // or stop, and refreshPlayerControls starts a new chain when playback resumes.
                    // Posting through the seek bar keeps it on the main thread.
                    if (audioService.isPlaying())
                        {
                        seekBar.postDelayed(progressUpdater, 1000L);
                        }
                    }
                }
            }
        };

    /**
     * Builds the share text "Title (artist, album, year)", using only the parts that are
     * non-empty. For example, title "Song" with artist "A" and year "C" gives "Song (A, C)".
     * Remote items get their URI appended. An item with no title falls back to its URI alone. A
     * null item or an empty URI leaves the text empty. A non-empty text is wrapped in the
     * listening_to string; an empty one is returned as "".
     */
    private String formatNowPlaying(AudioItem item)
        {
        String nowPlaying = "";

        if (item != null)
            {
            String title = item.title;
            if (title != null && title.length() > 0)
                {
                String artistName, albumName, composerName;

                artistName = item.artist;
                albumName = item.album;
                // composerName holds item.year, so the third part inside the parentheses is the
                // year.
                composerName = item.year;

                boolean hasArtist = (artistName != null && artistName.length() > 0);
                boolean hasAlbum = (albumName != null && albumName.length() > 0);
                boolean hasComposer = (composerName != null && composerName.length() > 0);

                // Parts are joined with ", " in artist, album, year order, and missing ones are
                // skipped without leaving empty separators. For example, album "B" alone gives
                // "Song (B)", and artist "A" with album "B" gives "Song (A, B)".
                if (hasArtist || hasAlbum || hasComposer)
                    {
                    title += " (";
                    if (hasArtist)
                        {
                        title += artistName;
                        if (hasAlbum)
                            {
                            title += ", " + albumName;
                            }
                        if (hasComposer)
                            {
                            title += ", " + composerName;
                            }
                        }
                    else if (hasAlbum)
                        {
                        title += albumName;
                        if (hasComposer)
                            {
                            title += ", " + composerName;
                            }
                        }
                    else if (hasComposer)
                        {
                        title += composerName;
                        }
                    title += ")";
                    }

                if (item.isRemote())
                    {
                    if (title.length() > 0)
                        {
                        title += " ";
                        }
                    title += item.uri;
                    }

                nowPlaying = title;
                }
            else
                {
                String uri = item.uri;
                // With no title, an item with a non-empty URI is shared as that URI alone. An
                // empty URI leaves nowPlaying empty, and the callers supply a fallback.
                if (uri != null && uri.length() > 0)
                    {
                    nowPlaying = item.uri;
                    }
                }
            }

        // Format the "Listening to ..." text.
        return (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";
        }

    /**
     * Entry point for the three sound-setting menu entries once the settings right is available.
     * The request is stored first so any later permission callback can finish it. With storage
     * permission already granted it calls setAsRingtone at once and clears the pending request.
     * Otherwise it shows a rationale dialog or asks the system directly, using ringtoneType as the
     * request code. For example, type 2 for track 5 becomes setAsRingtone(5, TYPE_NOTIFICATION).
     */
    private void setRingtoneOrRequestPermission(int ringtoneType, int itemIndex)
        {
        this.pendingType = ringtoneType;
        this.pendingTrackIndex = itemIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)
            {
            // The system answers true when this permission was asked for earlier and refused. In
            // that case a rationale dialog comes first, and only its OK button issues the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                            {
                            @Override
                            public final void onClick(DialogInterface dialog, int button)
                                {
                                switch (button)
                                    {
                                    // Cancel and any other button drop the pending request, so a
                                    // later permission answer cannot act on it.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        {
                                        Audio252311.this.pendingType = -1;
                                        Audio252311.this.pendingTrackIndex = -1;
                                        break;
                                        }

                                    case DialogInterface.BUTTON_POSITIVE:
                                        {
                                        // The request code is the pending type, 1 to 3, which
                                        // onRequestPermissionsResult maps back to a
                                        // RingtoneManager type.
                                        ActivityCompat.requestPermissions(Audio252311.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                Audio252311.this.pendingType);
                                        break;
                                        }

                                    default:
                                        {
                                        Audio252311.this.pendingType = -1;
                                        Audio252311.this.pendingTrackIndex = -1;
                                        break;
                                        }
                                    }
                                }
                            },
                        new DialogInterface.OnCancelListener()
                            {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                                {
                                Audio252311.this.pendingType = -1;
                                Audio252311.this.pendingTrackIndex = -1;
                                }
                            });
                // The pending type and index stay set here, because the permission answer arrives
                // later in onRequestPermissionsResult and needs them.
                return;
                }

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ringtoneType);
            return;
            }

        // Only 1, 2 and 3 are acted upon; any other value just clears the pending request below.
        switch (ringtoneType)
            {
            case 1:
                setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
            }
        pendingType = -1;
        pendingTrackIndex = -1;
        }

    /**
     * Asks the playlist manager service to load the saved playlist file. The answer arrives
     * asynchronously as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * PlaylistManagerReceiver, which adopts the list or falls back to expandPlaylist. maxAge is in
     * milliseconds. onCreate passes 86400000 (24 hours) normally and 0 while the info dialog is
     * being restored, and onRestart passes 86400000.
     */
    private void loadPlaylistFile(long maxAge)
        {
        Intent playlistIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.action.LOAD",
                null, this, Audio252311_PlaylistManager.class);
        playlistIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        playlistIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(playlistIntent);
        }

    // Fills in the fields shown in the track info dialog.
    private void setTrackInfo(AudioItem item, TrackMetadata shoutcastInfo)
        {
        String shoutcastText;
        // The empty info is compared by identity with the TrackMetadata.empty() instance, not by
        // value.
        if (shoutcastInfo != null && shoutcastInfo != TrackMetadata.empty())
            {
            final String lineEnd = System.getProperty("line.separator");
            // When the stream metadata has a song title, the title becomes the item title, two
            // line breaks, then that song title; otherwise it is the item title alone.
            if (shoutcastInfo.getSongTitle().length() > 0)
                {
                this.trackInfoTitle = item.title + lineEnd + lineEnd + shoutcastInfo.getSongTitle();
                }
            else
                {
                this.trackInfoTitle = item.title;
                }
            // A status of 0 reads as offline and anything else as online. Five lines follow,
            // joined by the platform line separator: status, current and unique listeners, peak
            // listeners, maximum listeners and bitrate.
            shoutcastText = getString(shoutcastInfo.status != 0 ?
                            R.string.metadata_status_online : R.string.metadata_status_offline) + lineEnd +
                    getString(R.string.metadata_current_listeners, Integer.valueOf(shoutcastInfo.currentListeners),
                            Integer.valueOf(shoutcastInfo.uniqueListeners)) + lineEnd +
                    getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutcastInfo.peakListeners)) + lineEnd +
                    getString(R.string.metadata_max_listeners, Integer.valueOf(shoutcastInfo.maxListeners)) + lineEnd +
                    getString(R.string.metadata_bitrate, Integer.valueOf(shoutcastInfo.bitrate));
            }
        else
            {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
            }

        this.trackInfoShoutcast = shoutcastText;
        // Artist, album and year are always emptied here, so the dialog hides those sections for
        // freshly fetched info.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
        }

    /**
     * Clears the fetch state at once, then posts the dialog work to the main-thread handler so it
     * can be called from any thread. Inside the runnable the progress dialog is removed first,
     * then the fields are filled and the scroll position reset. showingTrackInfo is set before
     * showDialog because onPrepareDialog only fills the view while that flag is true.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata shoutcastInfo)
        {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null)
            {
            handler.post(new Runnable()
                {
                @Override
                public final void run()
                    {
                    removeDialog(GETTING_TRACK_INFO);
                    setTrackInfo(item, shoutcastInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(METADATA_DIALOG);
                    newBadUrl(item.uri);
                    }
                });
            }
        }

    /**
     * SEQUENTIAL shows the shuffle icon in the dimmed iconColor, and SHUFFLE keeps the current
     * drawable and tints it with textColor. Any other value resets the icon and the dim tint, then
     * returns before the shared tint below.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode)
        {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null)
            {
            int color;
            switch (mode)
                {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = iconColor;
                    break;
                case SHUFFLE:
                    color = textColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

    /**
     * Applies the mode to the activity's list and, separately, to the service's list, because the
     * two may be different objects. The service's list is shuffled only when there is no activity
     * list or hasSameOrder reports that it differs from it. The mode is then drawn, stored under
     * PLAYLIST_MODE with a synchronous commit, and announced only when message is non-empty; menu
     * paths pass null.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String message)
        {
        if (playlist != null)
            {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
                {
                playlist.shuffle();
                }
            }

        Playlist serviceList;
        if (audioService != null)
            {
            serviceList = audioService.getPlaylist();
            }
        else
            {
            serviceList = null;
            }
        if (serviceList != null)
            {
            serviceList.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !serviceList.hasSameOrder(playlist)))
                {
                serviceList.shuffle();
                }
            }

        updateShuffleIcon(mode);

        // Save the shuffle mode in a shared preference.
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null)
            {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
                {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
                }
            }

        if (message != null && message.length() > 0)
            {
            showToast(message);
            }
        }

    /**
     * OFF shows the plain repeat icon dimmed, ONE_TRACK shows the repeat-one icon, and ALL_TRACKS
     * shows the plain repeat icon; the last two both end in textColor. OFF and ALL_TRACKS
     * therefore differ only by tint. Any other value resets to the dimmed plain icon and returns.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode)
        {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null)
            {
            int color;
            switch (mode)
                {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = iconColor;
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = textColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = textColor;
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

    /**
     * The service is updated before the activity's list, then the icon is redrawn and the
     * REPEAT_MODE preference that loadRepeatMode reads back is written. A message is shown only
     * when non-empty, and menu paths pass null.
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

        updateRepeatIcon(mode);

        SharedPreferences prefs = getAppPreferences();
        if (prefs != null)
            {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
                {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
                }
            }

        if (message != null && message.length() > 0)
            {
            showToast(message);
            }
        }

    /**
     * One click listener receives both buttons, so callers switch on the button id. The cancel
     * listener covers back presses and touches outside the dialog, where no button is reported.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener clickEvent, DialogInterface.OnCancelListener cancelEvent)
        {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message).setPositiveButton(android.R.string.ok, clickEvent).setNegativeButton(android.R.string.cancel, clickEvent).setOnCancelListener(cancelEvent).create().show();
        }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the caller reports playing
     * and the service holds this playlist, so playback of another list still shows play here. Both
     * buttons are looked up lazily because the controls are inflated from a ViewStub in onCreate.
     */
    private void updatePlayPauseButtons(boolean playing)
        {
        boolean showPause = playing && isPlayingThisPlaylist();

        if (playButton == null)
            {
            playButton = (ImageButton) findViewById(R.id.play);
            }
        if (playButton != null)
            {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
            }

        if (pauseButton == null)
            {
            pauseButton = (ImageButton) findViewById(R.id.pause);
            }
        if (pauseButton != null)
            {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
            }
        }

    /**
     * Returns false without a cache service or with a null or empty path. Otherwise the cache
     * service maps the path to a local file, and the answer is whether that file exists.
     * CacheSyncTask calls this off the main thread.
     */
    private boolean isFileCached(String path)
        {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getCachedFilePath(path)).exists();
        }

    /**
     * True for a non-null URL that differs from lastBadUrl; null is never new. For example, with
     * lastBadUrl null, any non-null URI counts as new.
     */
    private boolean newBadUrl(String url)
        {
        return (url != null && !url.equals(lastBadUrl));
        }

    /**
     * First of two permission steps for sound settings. It stores the request and, on OK, opens
     * the system page that lets this package modify system settings, using request code 50.
     * onActivityResult checks that code and, if the right was granted, resumes through
     * setRingtoneOrRequestPermission, which may still ask for storage permission.
     */
    private void requestSettingsPermission(int ringtoneType, int itemIndex)
        {
        this.pendingType = ringtoneType;
        this.pendingTrackIndex = itemIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                    {
                    @Override
                    public final void onClick(DialogInterface dialog, int button)
                        {
                        switch (button)
                            {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audio252311.this.pendingType = -1;
                                Audio252311.this.pendingTrackIndex = -1;
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
                                startActivityForResult(intent, 50);
                                break;

                            default:
                                Audio252311.this.pendingType = -1;
                                Audio252311.this.pendingTrackIndex = -1;
                                break;
                            }
                        }
                    },
                new DialogInterface.OnCancelListener()
                    {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                        {
                        Audio252311.this.pendingType = -1;
                        Audio252311.this.pendingTrackIndex = -1;
                        }
                    });
        }

    // Hands the newly loaded playlist to the service, keeping the track that is being played.
    private void syncServicePlaylist(Playlist newList)
        {
        // Without a service or a new list nothing happens; a service without a list simply
        // receives the new one.
        if (audioService != null && newList != null)
            {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null)
                {
                Playlist.prepare();

                // When the service's list already equals this screen's list, the index search is
                // skipped and only the player state is copied.
                if (!serviceList.isEqualTo(playlist))
                    {
                    // A different playlist playing in the service is left alone, and the new list
                    // is not handed over.
                    if (!serviceList.isSamePlaylist(newList))
                        {
                        return;
                        }

                    // Check whether the item being played in the service's list is at the same
                    // index in the new list.
                    int newTrack = serviceList.getCurrentIndex();
                    // The old index is kept only if the service's list still has the playing item
                    // there. Otherwise the playing item is looked up in the new list, first as an
                    // item and then by URI. For example, a track played at index 3 that now sits
                    // at index 5 ends up current at 5.
                    if (newTrack == -1 || !AudioItem.areSame(serviceList.getItem(newTrack),
                            audioService.getCurrentItem()))
                        {
                        // Find the new index of the track being played.
                        AudioItem nowPlayingItem = audioService.getCurrentItem();
                        if (nowPlayingItem != null)
                            {
                            newTrack = newList.indexOf(nowPlayingItem);
                            if (newTrack == -1)
                                {
                                // Find an item with the same URI.
                                newTrack = newList.indexOfUri(nowPlayingItem.uri);
                                }
                            }
                        else
                            {
                            newTrack = -1;
                            }
                        }

                    // Set the playlist's current track.
                    if (newList.isValidIndex(newTrack))
                        {
                        // An index that was not found stays -1 and fails this check, leaving the
                        // new list's current index unchanged.
                        newList.setCurrentIndex(newTrack);
                        }
                    }

                // Copy the player state from the old list.
                newList.playerState = audioService.getState();
                }

            // startIndex is reset to 0 with this hand-over, as in playTrack and onClick.
            audioService.setPlaylist(newList);
            audioService.startIndex = 0;
            }
        }

    /**
     * Empty or null messages show nothing. The toast is created with empty text the first time and
     * reused afterwards.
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
     * -1 means no colour was given, so the text colour comes from the toolbar theme and stays as
     * it was when the theme attribute is missing. iconColor is derived from textColor through the
     * theme's dimming, or equals textColor without a theme. Text and transport buttons get
     * textColor, while shuffle and repeat get iconColor until the indicator updaters tint them per
     * mode. onCreate calls this with -1, and onToolbarSwatchReady with the swatch's foreground
     * colour.
     */
    private void applyTextColor(int color)
        {
        if (color == -1)
            {
            int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0)
                {
                textColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeResId));
                }
            }
        else
            {
            textColor = color;
            }

        iconColor = textColor;
        int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0)
            {
            iconColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, themeResId), textColor);
            }

        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null)
            {
            playView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null)
            {
            pauseView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null)
            {
            trackTitle.setTextColor(textColor);
            }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null)
            {
            timeCurrent.setTextColor(textColor);
            }
        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null)
            {
            prevView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null)
            {
            nextView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            }
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null)
            {
            shuffleView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null)
            {
            repeatView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null)
            {
            timeTotal.setTextColor(textColor);
            }
        }

    /**
     * Checks, in order, for mounted external storage, a playlist, a valid index, a non-live item,
     * and a phone radio when the type is ringtone; each failure shows a long toast. On success the
     * item, the playlist folder and the type go to SetRingtoneService, which does the work off
     * this screen.
     */
    private void setAsRingtone(int index, int ringtoneType)
        {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            {
            if (playlist != null)
                {
                AudioItem item = null;
                if (playlist.isValidIndex(index))
                    {
                    item = playlist.getItem(index);
                    }

                if (item != null)
                    {
                    if (item.type.isLiveStream())
                        {
                        // getRingtoneTypeLabel names the sound type in the message, and would
                        // throw for a type other than the three RingtoneManager constants.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                        }
                    else if (!hasPhoneService() &&
                            ringtoneType == RingtoneManager.TYPE_RINGTONE)
                        {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    else
                        {
                        Intent intent;

                        intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                        }
                    }
                else
                    {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                }
            else
                {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        else
            {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
            }
        }

    private void setTotalTimeText(String text)
        {
        if (totalTimeView == null)
            {
            totalTimeView = (TextView) findViewById(R.id.time_total);
            }
        if (totalTimeView != null)
            {
            totalTimeView.setText(text);
            }
        }

    /**
     * Makes index current on the activity's list even when nothing else happens. Playback starts
     * only if the adapter has an item at index and the service reference exists; then the list is
     * handed over and a PLAY intent with TRACK_INDEX is sent. titleView is dropped so the next
     * refresh takes the service's now-playing text. If the service is not yet bound, this binds
     * with the same intent and returns, leaving the refresh to onServiceConnected.
     */
    private void playTrack(int index)
        {
        if (playlist != null)
            {
            playlist.setCurrentIndex(index);
            }

        // playlistView is set in onCreate, so this lookup relies on the screen having been
        // created.
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null)
            {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", index);
            startService(intent);

            titleView = null;
            if (!serviceBound)
                {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
                }
            refreshPlayerControls();
            }
        }

    private void setCurrentTimeText(String text)
        {
        if (currentTimeView == null)
            {
            currentTimeView = (TextView) findViewById(R.id.time_current);
            }
        if (currentTimeView != null)
            {
            currentTimeView.setText(text);
            }
        }

    /**
     * Always returns "audio_event".
     */
    private static String getAnalyticsEventName()
        {
        return "Audio".toLowerCase() + "_event";
        }

    /**
     * TYPE_ALARM is tested first, then ringtone and notification; any other value throws
     * IllegalArgumentException. Callers only pass the three RingtoneManager constants.
     */
    private String getRingtoneTypeLabel(int ringtoneType)
        {
        int labelRes;
        if (ringtoneType != RingtoneManager.TYPE_ALARM)
            {
            switch (ringtoneType)
                {
                case RingtoneManager.TYPE_RINGTONE:
                    labelRes = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    labelRes = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + ringtoneType);
                }
            }
        else
            {
            labelRes = R.string.alarm_sound;
            }
        return getString(labelRes);
        }

    /**
     * statusText is recorded even when the view cannot be found, so later comparisons and the
     * saved state still see the text.
     */
    private void setTrackTitleText(String text)
        {
        statusText = text;
        if (titleView == null)
            {
            titleView = (TextView) findViewById(R.id.track_title);
            }
        if (titleView != null)
            {
            titleView.setText(text);
            }
        }

    /**
     * Rebuilds the playlist from the resource arrays in the background. A list descriptor with
     * path, source, saved modes and id, with no tracks added here, is published as the manager's
     * current playlist before the EXPAND intent is sent with the four array ids.
     * SAVE_AFTER_EXPANDING asks the manager to store the result in PLAYLIST_FILENAME. The refresh
     * animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist()
        {
        Intent playlistIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio252311_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        // Same path as the list built directly in onCreate.
        builder.path = "Audio252311/playlist_732749_417767_252311";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = loadShuffleMode();
        builder.repeatMode = loadRepeatMode();
        // The class name is the playlist id, the same id the directly built list gets in onCreate.
        builder.id = getClass().getName();
        Audio252311_PlaylistManager.setCurrentPlaylist(builder.build());

        playlistIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio252311_track_files);
        playlistIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio252311_track_titles);
        playlistIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio252311_track_descriptions);
        playlistIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio252311_track_types);
        playlistIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        playlistIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(playlistIntent);

        startRefreshAnimation();
        }

    /**
     * Binds playlist to the list view, creating the adapter once and rebinding it afterwards, then
     * scrolls to the row stored by savePlaybackState. Auto-play is handled only when both a
     * playlist and the service exist; otherwise autoPlayTrack and autoStartPending stay set for
     * onServiceConnected.
     */
    private void showPlaylist()
        {
        if (playlistView == null)
            {
            return;
            }

        if (playlistView.getAdapter() == null)
            {
            playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audio252311));
            }
        else
            {
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if (adapter != null)
                {
                adapter.setPlaylist(playlist);
                }
            }

        // Activity-private preferences, separate from the named file used for shuffle and repeat.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
            {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                {
                layoutManager.scrollToPosition(listIndex);
                }
            }

        if (playlist != null && audioService != null)
            {
            // A pending track index wins. It is played only if the service is stopped, or paused
            // on another playlist, and both flags are cleared either way.
            if (autoPlayTrack >= 0)
                {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    {
                    playTrack(autoPlayTrack);
                    }
                autoPlayTrack = -1;
                }
            else
                {
                // Nothing is pending, so this returns without touching autoStartPending.
                if (!autoStartPending)
                    {
                    return;
                    }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    {
                    playTrack(0);
                    }
                }
            autoStartPending = false;
            }
        }

    /**
     * Named preference file holding PLAYLIST_MODE and REPEAT_MODE, distinct from the
     * activity-private file used for the list position.
     */
    private SharedPreferences getAppPreferences()
        {
        return getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", Context.MODE_PRIVATE);
        }

    /**
     * getString returns OFF's name when the key is absent, so whenever preferences are present
     * mode is never null. The playlist, the service and finally OFF are used only when no
     * preferences object is returned. A stored name that is not a RepeatMode constant makes
     * valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode loadRepeatMode()
        {
        SharedPreferences prefs = getAppPreferences();
        Playlist.RepeatMode mode;
        if (prefs != null)
            {
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
            }
        else
            {
            mode = null;
            }

        if (mode == null)
            {
            if (playlist != null)
                {
                return playlist.repeatMode;
                }
            if (audioService != null)
                {
                return audioService.getRepeatMode();
                }
            mode = Playlist.RepeatMode.OFF;
            }
        return mode;
        }

    /**
     * Follows the same pattern as loadRepeatMode, defaulting to SEQUENTIAL; an unknown stored name
     * makes valueOf throw.
     */
    private Playlist.ShuffleMode loadShuffleMode()
        {
        SharedPreferences prefs = getAppPreferences();
        Playlist.ShuffleMode mode;
        if (prefs != null)
            {
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
            }
        else
            {
            mode = null;
            }

        if (mode == null)
            {
            if (playlist != null)
                {
                return playlist.shuffleMode;
                }
            if (audioService != null)
                {
                return audioService.getShuffleMode();
                }
            mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        return mode;
        }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, plus the playlist's
     * player state and current index, with a synchronous commit. Nothing is written without a
     * layout manager. showPlaylist reads listIndex back to restore the scroll.
     */
    private void savePlaybackState()
        {
        if (layoutManager != null)
            {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1)
                {
                firstVisible = 0;
                }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
                {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null)
                    {
                    prefsEditor.putInt("listIndex", firstVisible);
                    if (playlist != null)
                        {
                        prefsEditor.putString("playerState", playlist.playerState.name());
                        prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                        }
                    prefsEditor.commit();
                    }
                }
            }
        }

    /**
     * True only when the service's list is the same playlist as this screen's. Broadcast handling,
     * the play or pause display and seeking all depend on it.
     */
    private boolean isPlayingThisPlaylist()
        {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        }

    /**
     * Before API 23 the right to write settings comes with installation, so true is returned.
     */
    private boolean canWriteSettings()
        {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
            return Settings.System.canWrite(this);
            }
        return true;
        }

    /**
     * A missing TelephonyManager counts as having a phone. PHONE_TYPE_NONE, as on a device without
     * a cellular radio, gives false and hides the ringtone entry.
     */
    private boolean hasPhoneService()
        {
        boolean phoneService = false;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getPhoneType() !=
                TelephonyManager.PHONE_TYPE_NONE)
            {
            phoneService = true;
            }

        return phoneService;
        }

    // Starts the refresh animation, or remembers to start it once the menu item exists.
    private void startRefreshAnimation()
        {
        boolean pending;
        if (refreshItem != null)
            {
            MenuItemCompat.expandActionView(refreshItem);
            pending = false;
            }
        else
            {
            pending = true;
            }
        startProgressWhenReady = pending;
        }

    /**
     * Clearing startProgressWhenReady keeps a later onCreateOptionsMenu from starting the
     * animation again.
     */
    void stopRefreshAnimation()
        {
        if (refreshItem != null)
            {
            MenuItemCompat.collapseActionView(refreshItem);
            }
        startProgressWhenReady = false;
        }

    /**
     * Finds the seek bar again on each call, since onStop drops it, and does nothing if the layout
     * has none. With the service on this playlist, the bar is enabled, sized to the track duration
     * and set to the current position. The times and title are updated, polling starts while
     * playing, a seek listener is attached, and the method returns. Otherwise the controls are
     * reset to a disabled bar, "0:00", the no_track title and a visible time, and the rows are
     * redrawn.
     */
    private void refreshPlayerControls()
        {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null)
            {
            if (audioService != null && isPlayingThisPlaylist())
                {
                this.seekBar.setEnabled(true);
                if (audioService.hasTrack())
                    {
                    this.seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when there is no view yet, no text, or the
                    // no_track text. playTrack sets titleView to null, which makes this branch
                    // take the new track's text.
                    if (titleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track)))
                        {
                        setTrackTitleText(audioService.getNowPlayingText());
                        }

                    int position = audioService.getPosition();
                    String positionText;
                    if (position != -1)
                        {
                        this.seekBar.setProgress(position);
                        positionText = TimeFormatter.format(position);
                        }
                    else
                        {
                        this.seekBar.setProgress(0);
                        positionText = "0:00";
                        }
                    setCurrentTimeText(positionText);

                    int duration = audioService.getDuration();
                    // A duration of -1 is shown as "0:00"; any other duration is formatted by
                    // TimeFormatter.
                    setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");

                    if (audioService.isPlaying())
                        {
                        this.seekBar.postDelayed(progressUpdater, 1000L);
                        }
                    }
                else
                    {
                    this.seekBar.setProgress(0);
                    }

                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                    {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                        {
                        // setProgress calls from the poll and from broadcasts arrive with fromUser
                        // false, so only drags by the user seek. While another playlist plays, a
                        // drag only moves the time text.
                        if (fromUser && audioService != null)
                            {
                            if (isPlayingThisPlaylist())
                                {
                                audioService.seekTo(progress);
                                }
                            setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar)
                        {
                        }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar)
                        {
                        }
                    });

                updatePlayPauseButtons(audioService.isPlaying());
                return;
                }

            // Reached when the service is missing or holds another playlist.
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitleText(getString(R.string.no_track));
            startBlinking();

            RecyclerView.Adapter adapter = playlistView.getAdapter();
            if (adapter != null)
                {
                adapter.notifyDataSetChanged();
                }
            }
        }

    /**
     * The list is published through the static setCurrentPlaylist before the SAVE intent goes out
     * to the manager, and the manager receives only the file name. The PLAYLIST_SAVED broadcast
     * that follows needs no action here.
     */
    private void savePlaylistFile()
        {
        Intent playlistIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.action.SAVE",
                null, this, Audio252311_PlaylistManager.class);
        playlistIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        Audio252311_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
        }

    /**
     * Stops the blink timer and leaves the current time visible; the Paused handling calls
     * blinkHelper.start() instead. It does nothing while currentTimeView has not been looked up
     * yet.
     */
    void startBlinking()
        {
        if (blinkHelper != null && currentTimeView != null)
            {
            blinkHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
            }
        }

    /**
     * Negative positions are ignored; any other row is played through playTrack.
     */
    @Override
    public final void onItemClick(int i)
        {
        if (i < 0)
            {
            return;
            }

        playTrack(i);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        }

    /**
     * Each entry encodes the action in its group id and the track in its item id, which
     * onContextItemSelected decodes. Group 6 is track info, 1 to 3 are the sound types using the
     * same codes as pendingType, and 4 is share. The info entry needs a non-null item, and the
     * ringtone entry also needs a phone radio; an invalid index yields an empty menu.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int itemIndex)
        {
        if (playlist != null && playlist.isValidIndex(itemIndex))
            {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null)
                {
                menu.setHeaderTitle(item.title);
                menu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
                }
            else
                {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

            if (ringtoneEnabled && hasPhoneService())
                {
                menu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
                }
            if (notificationEnabled)
                {
                menu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
                }
            if (alarmEnabled)
                {
                menu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
                }
            if (shareEnabled)
                {
                menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
                }
            }
        }

    @Override
    protected String getActivityTitleForAnalytics()
        {
        return getString(R.string.Audio252311_activity_title);
        }

    @Override
    protected String getActivityTypeForAnalytics()
        {
        String activityTypeForAnalytics = "Audio";
        return activityTypeForAnalytics;
        }

    @Override
    protected boolean getHandleCustomWindowColor()
        {
        return false;
        }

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
     * The static checker answers for the "material" key.
     */
    @Override
    protected boolean isParentReachable()
        {
        return sParentChecker.isReachable(this, "material");
        }

    @Override
    protected boolean isToolbarEnabled()
        {
        return true;
        }

    /**
     * Code 50 comes back from the settings page opened by requestSettingsPermission. If writing
     * settings is now allowed and a request is pending, it is resumed, possibly asking for storage
     * permission next; otherwise the request is dropped. super always receives the result as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
        if (requestCode == 50)
            {
            if (canWriteSettings())
                {
                if (pendingType != -1 && pendingTrackIndex != -1)
                    {
                    setRingtoneOrRequestPermission(pendingType, pendingTrackIndex);
                    }
                }
            else
                {
                pendingType = -1;
                pendingTrackIndex = -1;
                }
            }
        super.onActivityResult(requestCode, resultCode, data);
        }

    @Override
    public void onBackPressed()
        {
        super.onBackPressed();
        }

    /**
     * Dispatches the control bar by view id. Play hands the list to the service and starts
     * playback at the list's current index, or 0 without a list. Pause and stop only send service
     * actions. Previous and next go to the service when it holds this playlist; otherwise only the
     * list's own selection moves and the rows are redrawn, without playback.
     */
    @Override
    public void onClick(View v)
        {
        if (v != null)
            {
            int id = v.getId();
            if (id == R.id.play)
                {
                if (audioService != null)
                    {
                    // The list is handed over on every press, whatever the service held before.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());

                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    }
                }
            else if (id == R.id.pause)
                {
                if (audioService != null)
                    {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                    }
                }
            else if (id == R.id.stop)
                {
                if (audioService != null)
                    {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                    }
                }
            else if (id == R.id.prev)
                {
                if (isPlayingThisPlaylist())
                    {
                    startService(new Intent(audioService.getPrevAction(), null, this,
                            audioService.getClass()));
                    }
                else if (playlist != null)
                    {
                    playlist.previous();

                    // Update the list view.
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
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
                if (isPlayingThisPlaylist())
                    {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                    }
                else if (playlist != null)
                    {
                    playlist.advance(Playlist.AdvanceMode.MANUAL);

                    // Update the list view.
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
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
                // Two-state toggle based on the stored mode: SEQUENTIAL turns shuffle on, and
                // anything else turns it off.
                if (loadShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                else
                    {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                }
            else if (id == R.id.indicator_repeat)
                {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the
                // new mode.
                Playlist.RepeatMode currentMode = loadRepeatMode();
                switch (currentMode)
                    {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                    }
                }
            }
        }

    /**
     * The item id is the track index and the group id the action, as set up in
     * onCreateItemContextMenu. An id of -1 belongs to another menu and goes to super. Groups 11 to
     * 19 handle cache and playback actions by the same scheme, and handled groups return true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
        {
        int trackIndex = item.getItemId();
        if (trackIndex == -1)
            {
            return super.onContextItemSelected(item);
            }

        int groupId = item.getGroupId();
        if (groupId == 6)
            {
            // Track info.
            if (playlist != null)
                {
                // The item is remembered before showDialog because onPrepareDialog of the progress
                // dialog reads it to start the fetch.
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null)
                    {
                    audioItem.type.isLiveStream();
                    trackInfoItem = audioItem;
                    showDialog(GETTING_TRACK_INFO);
                    }
                }
            return true;
            }

        switch (groupId)
            {
            case 1:
                if (ringtoneEnabled)
                    {
                    // Sound settings need two rights. The settings right is asked for first when
                    // missing, and storage permission follows in setRingtoneOrRequestPermission.
                    if (canWriteSettings())
                        {
                        setRingtoneOrRequestPermission(1, trackIndex);
                        }
                    else
                        {
                        requestSettingsPermission(1, trackIndex);
                        }
                    }
                break;

            case 2:
                if (notificationEnabled)
                    {
                    if (canWriteSettings())
                        {
                        setRingtoneOrRequestPermission(2, trackIndex);
                        }
                    else
                        {
                        requestSettingsPermission(2, trackIndex);
                        }
                    }
                break;

            case 3:
                if (alarmEnabled)
                    {
                    if (canWriteSettings())
                        {
                        setRingtoneOrRequestPermission(3, trackIndex);
                        }
                    else
                        {
                        requestSettingsPermission(3, trackIndex);
                        }
                    }
                break;

            case 4:
                if (shareEnabled)
                    {
                    Intent intent = null;

                    if (playlist != null)
                        {
                        AudioItem item1 = playlist.getItem(trackIndex);
                        if (item1 != null)
                            {
                            // An empty formatted text is replaced by "listening to" plus the app
                            // name, so the share sheet never gets an empty message.
                            String nowPlaying = formatNowPlaying(item1);
                            if (nowPlaying.length() == 0)
                                {
                                nowPlaying = getString(R.string.listening_to, AppNameProvider.getAppName(this, brandId));
                                }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            }
                        else
                            {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                    else
                        {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                    if (intent != null)
                        {
                        startActivity(intent);
                        }
                    }
                break;

            case 11:
                // Download the track and play it when the download is done.
                if (playlist != null)
                    {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if (item1 != null && item1.isCacheable() && !item1.type.isLiveStream())
                        {
                        // Each PendingIntent gets its own request code from IdGenerator.
                        // PendingIntents that differ only in extras count as the same to the
                        // system, and with flags 0 the existing one is returned unchanged. A
                        // shared code would therefore let a later download reuse an earlier
                        // track's play intent.
                        int requestCode = IdGenerator.next();

                        Playlist currentPlaylist = this.playlist;
                        String itemTitle = item1.title;
                        // The PLAY intent carries the index, player type 0, the playlist id, the
                        // manager prefix and the title when known. A reload of PLAYLIST_FILENAME
                        // is wrapped as its own PendingIntent and attached as well.
                        Intent playFile = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY",
                                null, this, AudioService.class);
                        playFile.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", trackIndex);
                        playFile.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null)
                            {
                            playFile.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                            }

                        playFile.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio252311_PlaylistManager.getActionPrefix());
                        if (itemTitle != null && !itemTitle.isEmpty())
                            {
                            playFile.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", itemTitle);
                            }

                        Intent playlistLoadIntent = Audio252311_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        playFile.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), playlistLoadIntent, 0));

                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playFile, 0);
                        // A null PendingIntent ends the action with a toast and no download
                        // request.
                        if (pendingIntent == null)
                            {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                            return true;
                            }

                        // A bound cache service takes the download directly. Otherwise an
                        // AudioCacheService intent carries the URI, autoplay true and the play
                        // intent.
                        if (cacheService != null)
                            {
                            cacheService.download(item1.uri, false, true, pendingIntent);
                            }
                        else
                            {
                            Intent downloadIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", item1.uri);
                            downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(downloadIntent);
                            }

                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                        }
                    }
                break;

            case 12:
                // Download the track.
                if (playlist != null)
                    {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if (item1 != null && item1.isCacheable() && !item1.type.isLiveStream())
                        {
                        // Makes the same choice as the previous action: a direct call when bound,
                        // otherwise an intent with autoplay false.
                        if (cacheService != null)
                            {
                            cacheService.download(item1.uri);
                            return true;
                            }
                        Intent downloadIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", item1.uri);
                        downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                        }
                    }
                break;

            case 13:
                // Cancel the download.
                if (playlist != null && cacheService != null)
                    {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if (item1 != null)
                        {
                        cacheService.cancelDownload(item1.uri);
                        }
                    }
                break;

            case 14:
            case 15:
                playTrack(trackIndex);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case 16:
                // Pause and stop act only when the service holds this playlist and the chosen row
                // is its current track.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                    {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                    }
                break;

            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                    {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                    }
                break;

            case 18:
                // Move back to the start of the track.
                if (audioService != null && playlist != null)
                    {
                    boolean changed = false;
                    // On the current track the service seeks to 0 and the stored cache percentage
                    // is reset. On any other row only the percentage is reset, which needs the
                    // cache service. Rows are redrawn only if something changed.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                        {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null)
                            {
                            cacheService.setPercentage(playlist.getUrl(trackIndex), 0);
                            }
                        changed = true;
                        }
                    else if (cacheService != null)
                        {
                        cacheService.setPercentage(playlist.getUrl(trackIndex), 0);
                        changed = true;
                        }

                    if (changed)
                        {
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null)
                            {
                            adapter.notifyDataSetChanged();
                            }
                        }
                    }
                break;

            case 19:
                // Delete the cached file.
                if (playlist != null)
                    {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if (item1 != null)
                        {
                        // Deletion goes straight to a bound cache service, otherwise through a
                        // DELETE intent to AudioCacheService.
                        if (cacheService != null)
                            {
                            cacheService.deleteFromCache(item1.uri);
                            return true;
                            }
                        Intent deleteIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", item1.uri);
                        startService(deleteIntent);
                        }
                    }
                break;

            default:
                return super.onContextItemSelected(item);
            }
        return true;
        }

    /**
     * Sets up the screen in a fixed order: controls and listeners, the list view, restored state,
     * launch extras, then the playlist source. The playlist source comes last because it needs the
     * restored flags and autoPlayTrack to be in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio252311_activity_title);

        // The controls layout comes from a ViewStub. With NO_ID as the inflated id, the inflated
        // view keeps the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
            {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null)
                {
                stub.setVisibility(View.GONE);
                }
            }

        if (playButton == null)
            {
            playButton = (ImageButton) findViewById(R.id.play);
            }
        if (playButton != null)
            {
            playButton.setOnClickListener(this);
            }
        if (pauseButton == null)
            {
            pauseButton = (ImageButton) findViewById(R.id.pause);
            }
        if (pauseButton != null)
            {
            pauseButton.setOnClickListener(this);
            }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
            {
            prevButton.setOnClickListener(this);
            }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            {
            nextButton.setOnClickListener(this);
            }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            {
            shuffleButton.setOnClickListener(this);
            }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            {
            repeatButton.setOnClickListener(this);
            }

        // playlistView must exist before showPlaylist runs below, which returns early without it.
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        if (brandId == -1)
            {
            brandId = AppNameProvider.getAppNameResId(this);
            }

        boolean showingInfo;
        // When restoring state, a pending trackInfoItem counts as the info dialog being shown.
        // This changes the playlist load below to a max age of 0.
        if (savedInstanceState != null)
            {
            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingInfo;
            lastBadUrl = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
                {
                showingInfo = true;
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
                setTrackTitleText(statusText);
                }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            }
        else
            {
            showingInfo = false;
            }

        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null)
            {
            // Extras are read only on a fresh create, so recreation after a rotation does not
            // auto-play again.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
            }
        else
            {
            fromNotification = false;
            }
        // Launches from a notification never auto-start.
        autoStartPending = savedInstanceState == null && !fromNotification;

        // If the manager is not already loading, an expandable list is loaded from its file and
        // the screen waits for the broadcast. A plain list is built at once from the four resource
        // arrays and shown. If loading is already under way, the playlist stays null until the
        // broadcast, and only the flags and a running expansion animation are restored.
        if (!Audio252311_PlaylistManager.isLoading(this))
            {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio252311_track_types,
                    R.array.Audio252311_track_files);
            if (playlistExpandable)
                {
                needRefreshAction = true;
                loadPlaylistFile(!showingTrackInfo && !showingInfo ? 86400000L : 0L);
                }
            else
                {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.path = "Audio252311/playlist_732749_417767_252311";
                Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this,
                        R.array.Audio252311_track_files,
                        R.array.Audio252311_track_titles,
                        R.array.Audio252311_track_descriptions,
                        R.array.Audio252311_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksBuilder.shuffleMode = loadShuffleMode();
                tracksBuilder.repeatMode = loadRepeatMode();
                tracksBuilder.id = getClass().getName();
                playlist = tracksBuilder.build();
                showPlaylist();
                }
            }
        else
            {
            if (savedInstanceState == null)
                {
                // On a fresh create while loading, the flags are recomputed from the resource
                // arrays; after recreation the saved values stay.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio252311_track_types, R.array.Audio252311_track_files);
                }
            if (Audio252311_PlaylistManager.isExpanding(this))
                {
                startRefreshAnimation();
                }
            }

        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null)
            {
            displayRotation = defaultDisplay.getRotation();
            }

        // Theme-based colours are used until onToolbarSwatchReady supplies the swatch's colours.
        applyTextColor(-1);
        }

    /**
     * METADATA_DIALOG gets a new info view each time it is created, and both its OK button and
     * cancelling clear showingTrackInfo. GETTING_TRACK_INFO is an indeterminate progress dialog.
     * Cancelling it while a fetch runs stops the fetch, clears the fetch state and removes the
     * dialog so it is built afresh next time.
     */
    @Override
    protected Dialog onCreateDialog(int id)
        {
        switch (id)
            {
            case METADATA_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                    @Override
                    public final void onClick(DialogInterface dialog, int button)
                        {
                        showingTrackInfo = false;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                        {
                        showingTrackInfo = false;
                        }
                    }).create();

            case GETTING_TRACK_INFO:
                {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                        {
                        if (trackInfoTask != null)
                            {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(GETTING_TRACK_INFO);
                            }
                        }
                    });
                return dialog;
                }

            default:
                return super.onCreateDialog(id);
            }
        }

    /**
     * The share item is either pinned to the toolbar with its icon or removed. The refresh item is
     * kept only while needRefreshAction holds. Holding refreshItem here lets a deferred animation
     * start now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
        {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareAsAction)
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

        if (needRefreshAction)
            {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                {
                startRefreshAnimation();
                }
            }
        else
            {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
            }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
        }

    /**
     * Reloads the content ad into the same layout used in onCreate once the base class reports a
     * delayed ad load.
     */
    @Override
    public void onDelayedAdLoad()
        {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        }

    /**
     * Stops the fetch and the blinking before the activity goes away. The service was already
     * unbound in onStop, so only the reference is dropped here.
     */
    @Override
    protected void onDestroy()
        {
        if (trackInfoTask != null)
            {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
            }
        trackInfoItem = null;
        if (blinkHelper != null)
            {
            blinkHelper.stop();
            }
        audioService = null;
        super.onDestroy();
        }

    /**
     * Items handled here return true. Unhandled ones, including the two shuffle items after they
     * change the mode, go on to super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
        {
        boolean handled;

        switch (item.getItemId())
            {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // The visible row is stored first so that showPlaylist can scroll back once the
            // expanded list arrives.
            case R.id.refresh:
                // Note the index of the visible items.
                savePlaybackState();

                // Expand the playlist.
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            // The three repeat items act only when a playlist exists; without one they fall
            // through to super.
            case R.id.repeat_mode_all:
                if (playlist != null)
                    {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                    }
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                    {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                    }
                handled = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                    {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                    }
                handled = false;
                break;

            // The share text is chosen in this order of preference. First comes the service's
            // now-playing text, unless empty or no_track, followed by the URI of a remote item.
            // Next is the formatted current item of this screen's list, and last "listening to"
            // plus the app name. For example, with no service track and current item "Song" by
            // artist "A", the listening_to text wraps "Song (A)".
            case R.id.share:
                {
                String nowPlaying = "";
                if (audioService != null && audioService.hasTrack())
                    {
                    // Create a string showing what's playing.
                    String currentTitle = audioService.getNowPlayingText();
                    if (currentTitle != null && currentTitle.length() > 0 &&
                            !currentTitle.equals(getString(R.string.no_track)))
                        {
                        nowPlaying = getString(R.string.listening_to, currentTitle);
                        }

                    AudioItem activeItem = audioService.getCurrentItem();
                    if (activeItem != null && activeItem.isRemote())
                        {
                        if (nowPlaying.length() > 0)
                            {
                            nowPlaying = nowPlaying + " ";
                            }
                        nowPlaying = nowPlaying + activeItem.uri;
                        }
                    }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                    {
                    nowPlaying = formatNowPlaying(playlist.getCurrentItem());
                    }

                String shareText = nowPlaying.length() == 0
                        ? getString(R.string.listening_to, AppNameProvider.getAppName(this, brandId)) : nowPlaying;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                handled = true;
                break;
                }

            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.stop:
                if (audioService != null)
                    {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                handled = true;
                break;

            default:
                handled = false;
                break;
            }

        if (!handled)
            {
            if (super.onOptionsItemSelected(item))
                {
                return true;
                }
            return false;
            }
        return true;
        }

    /**
     * Saves the list position and player state on every pause, so the next showPlaylist restores
     * the scroll.
     */
    @Override
    protected void onPause()
        {
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
        }

    /**
     * Runs each time a managed dialog is shown. For METADATA_DIALOG it fills the view from the
     * trackInfo fields when showingTrackInfo is set, showing or hiding each heading, divider and
     * text together. For GETTING_TRACK_INFO it starts the fetch suited to trackInfoItem and
     * records it in trackInfoTask, so cancelling the dialog can stop it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
        {
        super.onPrepareDialog(id, dialog);

        if (id == METADATA_DIALOG)
            {
            if (showingTrackInfo && trackInfoView != null)
                {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                    {
                    // A missing or empty title shows the track_has_no_title text.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                    }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                    if (artistHeading != null)
                        {
                        artistHeading.setVisibility(View.VISIBLE);
                        }
                    if (artistLine != null)
                        {
                        artistLine.setVisibility(View.VISIBLE);
                        }
                    if (artistText != null)
                        {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                        }
                    }
                else
                    {
                    if (artistHeading != null)
                        {
                        artistHeading.setVisibility(View.GONE);
                        }
                    if (artistLine != null)
                        {
                        artistLine.setVisibility(View.GONE);
                        }
                    if (artistText != null)
                        {
                        artistText.setVisibility(View.GONE);
                        }
                    }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                    if (albumHeading != null)
                        {
                        albumHeading.setVisibility(View.VISIBLE);
                        }
                    if (albumLine != null)
                        {
                        albumLine.setVisibility(View.VISIBLE);
                        }
                    if (albumText != null)
                        {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                        }
                    }
                else
                    {
                    if (albumHeading != null)
                        {
                        albumHeading.setVisibility(View.GONE);
                        }
                    if (albumLine != null)
                        {
                        albumLine.setVisibility(View.GONE);
                        }
                    if (albumText != null)
                        {
                        albumText.setVisibility(View.GONE);
                        }
                    }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                    if (yearHeading != null)
                        {
                        yearHeading.setVisibility(View.VISIBLE);
                        }
                    if (yearLine != null)
                        {
                        yearLine.setVisibility(View.VISIBLE);
                        }
                    if (yearText != null)
                        {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                        }
                    }
                else
                    {
                    if (yearHeading != null)
                        {
                        yearHeading.setVisibility(View.GONE);
                        }
                    if (yearLine != null)
                        {
                        yearLine.setVisibility(View.GONE);
                        }
                    if (yearText != null)
                        {
                        yearText.setVisibility(View.GONE);
                        }
                    }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                    if (shoutcastHeading != null)
                        {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                    if (shoutcastLine != null)
                        {
                        shoutcastLine.setVisibility(View.VISIBLE);
                        }
                    if (shoutcastText != null)
                        {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                else
                    {
                    if (shoutcastHeading != null)
                        {
                        shoutcastHeading.setVisibility(View.GONE);
                        }
                    if (shoutcastLine != null)
                        {
                        shoutcastLine.setVisibility(View.GONE);
                        }
                    if (shoutcastText != null)
                        {
                        shoutcastText.setVisibility(View.GONE);
                        }
                    }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                    if (descriptionHeading != null)
                        {
                        descriptionHeading.setVisibility(View.VISIBLE);
                        }
                    if (descriptionLine != null)
                        {
                        descriptionLine.setVisibility(View.VISIBLE);
                        }
                    if (descriptionText != null)
                        {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Restore the scroll position once the dialog has been laid out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            {
                            // Posting defers the scroll until the dialog has been laid out, when
                            // the text height is known.
                            scrollView.post(new Runnable()
                                {
                                @Override
                                public final void run()
                                    {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        // The method ends here once the description is filled.
                        return;
                        }
                    }
                else
                    {
                    if (descriptionHeading != null)
                        {
                        descriptionHeading.setVisibility(View.GONE);
                        }
                    if (descriptionLine != null)
                        {
                        descriptionLine.setVisibility(View.GONE);
                        }
                    if (descriptionText != null)
                        {
                        descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        else if (id == GETTING_TRACK_INFO)
            {
            // Without an item the progress dialog is dismissed, and the user told.
            final AudioItem item = trackInfoItem;
            if (item != null)
                {
                // A live stream is fetched by StreamInfoTask unless its URI equals lastBadUrl; in
                // that case empty metadata is shown at once.
                if (item.type.isLiveStream())
                    {
                    if (newBadUrl(item.uri))
                        {
                        trackInfoItem = item;
                        StreamInfoTask shoutcastTask = new StreamInfoTask(new Audio252311StreamCallback(this, item));
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{item.uri});
                        return;
                        }
                    showTrackInfo(item, TrackMetadata.empty());
                    return;
                    }

                trackInfoItem = item;
                TrackInfoCallback metadataListener = new Audio252311InfoLoadedCallback(this, item);

                // An asset is opened from the app assets under the playlist folder: folder "f" and
                // URI "a.mp3" open "f/a.mp3", while a null or empty folder leaves the URI as is.
                // If opening fails, the fetch state is cleared and the fallback runnable is
                // posted.
                if (item.isAsset())
                    {
                    AssetMetadataTask assetTask = new AssetMetadataTask(metadataListener);
                    trackInfoTask = assetTask;
                    try
                        {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                        }
                    catch (IOException e)
                        {
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null)
                            {
                            handler.post(new Audio252311InfoFallback(this, item));
                            }
                        return;
                        }
                    }

                // Any other item is read by FileMetadataTask from its URI.
                FileMetadataTask fileTask = new FileMetadataTask(metadataListener);
                trackInfoTask = fileTask;
                fileTask.execute(new String[]{item.uri});
                return;
                }

            if (handler != null)
                {
                handler.post(new Audio252311InfoErrorRunnable(this));
                }
            }
        }

    /**
     * Both submenus get the entry for the stored mode checked; a RepeatMode other than ONE_TRACK
     * or ALL_TRACKS checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
        {
        // The shuffle menu is in a submenu. Mark the selected mode as checked.
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null)
            {
            SubMenu submenu = shuffleMenuItem.getSubMenu();
            if (submenu != null)
                {
                MenuItem checkedItem = submenu.findItem(loadShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null)
                    {
                    checkedItem.setChecked(true);
                    }
                }
            }

        // The repeat menu is in a submenu. Mark the selected mode as checked.
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null)
            {
            SubMenu submenu = repeatMenuItem.getSubMenu();
            if (submenu != null)
                {
                Playlist.RepeatMode selectedMode = this.loadRepeatMode();
                int resId = R.id.repeat_mode_off;
                switch (selectedMode)
                    {
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;

                    default:
                        break;
                    }
                MenuItem checkedItem = submenu.findItem(resId);
                if (checkedItem != null)
                    {
                    checkedItem.setChecked(true);
                    }
                }
            }

        return super.onPrepareOptionsMenu(menu);
        }

    /**
     * Request codes 1 to 3 are the sound types set by setRingtoneOrRequestPermission. A grant
     * applies the stored track index to the matching RingtoneManager type, while a denial or an
     * empty result does nothing. The pending request is cleared afterwards for every code,
     * including those passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
        {
        switch (requestCode)
            {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                    setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                    setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                    setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        pendingType = -1;
        this.pendingTrackIndex = -1;
        }

    /**
     * Acts only for expandable playlists. An EXPANDED status expands the list again, a SAVED
     * status reloads the file with a 24-hour max age, and any other status does nothing.
     */
    @Override
    protected void onRestart()
        {
        super.onRestart();
        if (playlistExpandable)
            {
            AdManager.refresh();
            PlaylistStatus status = Audio252311_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                {
                expandPlaylist();
                return;
                }
            if (status == PlaylistStatus.SAVED)
                {
                loadPlaylistFile(86400000L);
                }
            }
        }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
        {
        super.onRestoreInstanceState(savedInstanceState);
        }

    @Override
    protected void onResume()
        {
        super.onResume();
        }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
        {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
        }

    /**
     * The keys must match those read in onCreate. The scroll position is taken from the live view
     * only while the info dialog is shown; otherwise the key is omitted and onCreate falls back to
     * 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
        {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null)
            {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
            }
        outState.putString("LastBad7Html", lastBadUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
            {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
                {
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
     * Binds to the service with a START intent once per start, guarded by both binding flags, then
     * registers the three receivers, each only if not already held. Controls are refreshed right
     * away, which shows the no-track state until onServiceConnected refreshes them again.
     */
    @Override
    protected void onStart()
        {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested)
            {
            bindRequested = true;
            Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }

        if (audioReceiver == null)
            {
            IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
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
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
                }
            }

        if (playlistReceiver == null)
            {
            IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
                }
            }

        refreshPlayerControls();
        }

    /**
     * Saves an expandable playlist unless the manager is already saving, stops the cache sync,
     * unbinds when bound or when a bind is pending, and unregisters all receivers. titleView and
     * seekBar are dropped so the next start looks them up again, and the refresh animation is
     * stopped.
     */
    @Override
    protected void onStop()
        {
        super.onStop();

        if (playlistExpandable && !Audio252311_PlaylistManager.isSaving(this))
            {
            savePlaylistFile();
            }

        if (cacheTask != null)
            {
            cacheTask.cancel(true);
            cacheTask = null;
            }

        if (serviceBound || bindRequested)
            {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
            }

        if (audioReceiver != null)
            {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
            }
        if (ringtoneReceiver != null)
            {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
            }
        if (playlistReceiver != null)
            {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
            }

        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
        }

    /**
     * A background of -1 means no colour, leaving the controls unpainted. The foreground goes to
     * applyTextColor, where -1 falls back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor)
        {
        if (backgroundColor != -1)
            {
            toolbarColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
                {
                layout.setBackgroundColor(toolbarColor);
                }
            }
        applyTextColor(foregroundColor);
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

    public class SetRingtoneReceiver extends BroadcastReceiver
        {
        @Override
        public void onReceive(Context context, Intent intent)
            {
            String action = intent.getAction();
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET".equals(action))
                {
                }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR".equals(action))
                {
                }
            }
        }

    /**
     * Receives the playlist manager's results. LOADED and EXPANDED adopt the manager's current
     * list, overwrite its modes with the stored ones, reconcile it with the service and show it.
     * LOADED also saves the list back and refreshes the controls, while EXPANDED stops the refresh
     * animation. NOT_LOADED falls back to expansion, and an ERROR with ERROR_EXPANDING status
     * stops the animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
        {
        @Override
        public void onReceive(Context context, Intent intent)
            {
            String action = intent.getAction();

            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
                {
                // Whether the service is already using the activity's playlist.
                boolean matchedPlaylist = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode savedRepeatMode = loadRepeatMode();
                Playlist.ShuffleMode savedShuffleMode = loadShuffleMode();
                Playlist loadedPlaylist = Audio252311_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                    {
                    playlist = loadedPlaylist;
                    // The stored repeat and shuffle modes override whatever the loaded list
                    // carried.
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;

                    syncServicePlaylist(playlist);
                    showPlaylist();
                    updateShuffleIcon(loadShuffleMode());
                    updateRepeatIcon(loadRepeatMode());

                    // The adopted list is saved back right after loading.
                    savePlaylistFile();

                    if (matchedPlaylist)
                        {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        }
                    refreshPlayerControls();

                    // A service paused on this list makes the time blink, as in
                    // onServiceConnected.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                        {
                        if (blinkHelper != null)
                            {
                            blinkHelper.start();
                            }
                        }
                    }
                }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
                {
                // Couldn't load the playlist file, so expand it.
                expandPlaylist();
                }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
                {
                boolean matchedPlaylist = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode savedRepeatMode = loadRepeatMode();
                Playlist.ShuffleMode savedShuffleMode = loadShuffleMode();
                Playlist loadedPlaylist = Audio252311_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                    {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;

                    syncServicePlaylist(playlist);
                    showPlaylist();
                    updateShuffleIcon(loadShuffleMode());
                    updateRepeatIcon(loadRepeatMode());

                    if (matchedPlaylist)
                        {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        }
                    }
                stopRefreshAnimation();
                }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
                {
                }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.broadcast.ERROR".equals(action))
                {
                String statusName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
                if (statusName != null)
                    {
                    // valueOf throws for a status name not in PlaylistStatus; only ERROR_EXPANDING
                    // is acted upon.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status)
                        {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver
        {
        @Override
        public void onReceive(Context context, Intent intent)
            {
            }
        }

    /**
     * Every broadcast is ignored unless the service holds this screen's playlist. State changes
     * drive the buttons, blinking, progress and title, then redraw the rows. Position, now-playing
     * text and error messages each update their own views.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
        {
        @Override
        public void onReceive(Context context, Intent intent)
            {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist())
                {
                // Ignore broadcasts about other playlists.
                return;
                }

            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action))
                {
                String stateText = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
                intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                // The state name comes from the STATE extra, and a missing or unknown name makes
                // valueOf throw.
                switch (AudioService.PlaybackState.valueOf(stateText))
                    {
                    // Preparing shows pause and the new title and resets the progress before the
                    // track has a position.
                    case Preparing:
                        if (audioService != null)
                            {
                            setTrackTitleText(audioService.getNowPlayingText());
                            }
                        updatePlayPauseButtons(true);
                        startBlinking();

                        if (seekBar != null)
                            {
                            seekBar.setProgress(0);
                            }
                        setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        if (seekBar == null)
                            {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                        if (seekBar != null)
                            {
                            seekBar.setProgress(0);
                            }
                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);
                        startBlinking();

                        // After a stop the title is emptied, unless it already shows no_track.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track)))
                            {
                            setTrackTitleText("");
                            }
                        break;

                    case Playing:
                        // Playing refreshes everything, which also restarts the one-second poll.
                        refreshPlayerControls();
                        updatePlayPauseButtons(true);
                        startBlinking();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkHelper != null)
                            {
                            blinkHelper.start();
                            }
                        break;

                    default:
                        break;
                    }

                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null)
                    {
                    adapter.notifyDataSetChanged();
                    }
                }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action))
                {
                if (seekBar != null)
                    {
                    int updatedPosition = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(updatedPosition);
                    setCurrentTimeText(TimeFormatter.format(updatedPosition));
                    }
                }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                String nowPlaying = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. A real text that arrives while the service is
                // stopped and a title other than no_track is shown empties the title, matching the
                // Stopped handling.
                if (nowPlaying == null || nowPlaying.length() == 0)
                    {
                    nowPlaying = getString(R.string.no_track);
                    }
                else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track)))
                    {
                    nowPlaying = "";
                    }

                setTrackTitleText(nowPlaying);
                }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action))
                {
                }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action))
                {
                String errorMessage = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    {
                    setTrackTitleText(errorMessage);
                    }
                }
            }
        }

    // Brings the cache states of the playlist's items in line with the files on disk and
    // the player's state.
    final class CacheSyncTask extends AsyncTask
        {
        /**
         * doInBackground reads everything through this reference, so it has to be assigned before
         * execute.
         */
        Audio252311 activity;

        @Override
        protected final Object doInBackground(Object[] params)
            {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.cacheService != null)
                {
                // Both CacheSettings flags are read once per run. The first decides whether cached
                // files count, and the second whether queued items start downloading.
                boolean storageAvailable = CacheSettings.isCacheEnabled();
                boolean networkAvailable = CacheSettings.isQueueEnabled();
                if (activity.audioService != null)
                    {
                    // Items from a playlist the service is not playing are never marked as
                    // playing. Those items are compared against the AudioItem.empty() instance
                    // instead.
                    boolean playingThisList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem playingItem = playingThisList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // Each loop checks isCancelled, so the cancel from onStop ends the sweep
                    // early.
                    for (int i = 0; i < count && !isCancelled(); i++)
                        {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null)
                            {
                            String uri = audioItem.uri;
                            boolean isPlayingItem = audioItem.isSameAs(playingItem);
                            if (activity.cacheService.contains(uri))
                                {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                // A record marked downloaded whose file is gone, or any such
                                // record while caching is off, is unmarked. A record in DOWNLOADED
                                // state but not marked is marked if its file exists, and otherwise
                                // reset to NONE.
                                if (cacheItem.downloaded)
                                    {
                                    if (!(storageAvailable && activity.isFileCached(cacheItem.fileName)))
                                        {
                                        activity.cacheService.setCached(uri, false);
                                        changed = true;
                                        }
                                    }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                    {
                                    if (storageAvailable && activity.isFileCached(cacheItem.fileName))
                                        {
                                        activity.cacheService.setCached(uri, true);
                                        }
                                    else
                                        {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                    changed = true;
                                    }

                                CacheItem.CacheState state = cacheItem.state;
                                // Queued cacheable non-live items start downloading when the queue
                                // is enabled. PLAYING or STREAMING records that are not the
                                // service's current item on this list are set to STOPPED.
                                if (networkAvailable && state == CacheItem.CacheState.QUEUED)
                                    {
                                    if (audioItem.isCacheable() && !audioItem.type.isLiveStream())
                                        {
                                        activity.cacheService.download(audioItem.uri);
                                        }
                                    }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playingThisList || !isPlayingItem))
                                    {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                    }
                                }

                            // The service's current item gets STREAMING, PLAYING or PAUSED. When
                            // the service neither plays nor pauses, the record is left as it is.
                            if (playingThisList && isPlayingItem)
                                {
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying())
                                    {
                                    if (activity.audioService.isStreaming())
                                        {
                                        newState = CacheItem.CacheState.STREAMING;
                                        }
                                    else
                                        {
                                        newState = CacheItem.CacheState.PLAYING;
                                        }
                                    }
                                else
                                    {
                                    if (!activity.audioService.isPaused())
                                        {
                                        continue;
                                        }
                                    newState = CacheItem.CacheState.PAUSED;
                                    }
                                activity.cacheService.setStatus(uri, newState);
                                changed = true;
                                }
                            }
                        }
                    }
                else
                    {
                    // Without a service only the downloaded-file consistency is checked, and play
                    // states are not touched.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++)
                        {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null)
                            {
                            String uri = audioItem.uri;
                            if (activity.cacheService.contains(uri))
                                {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.downloaded)
                                    {
                                    if (storageAvailable && activity.isFileCached(cacheItem.fileName))
                                        {
                                        continue;
                                        }
                                    activity.cacheService.setCached(uri, false);
                                    }
                                else
                                    {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                        {
                                        continue;
                                        }
                                    if (storageAvailable && activity.isFileCached(cacheItem.fileName))
                                        {
                                        activity.cacheService.setCached(uri, true);
                                        }
                                    else
                                        {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                    }
                                changed = true;
                                }
                            }
                        }
                    }
                }
            // The Boolean tells onPostExecute whether any cache record changed.
            return Boolean.valueOf(changed);
            }

        @Override
        protected final void onCancelled()
            {
            }

        @Override
        protected final void onPostExecute(Object result)
            {
            // Rows are redrawn only when the sweep changed something and was not cancelled.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.playlistView != null)
                {
                RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                if (adapter != null)
                    {
                    adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
