/*
 * Runs one screen that plays a single audio playlist, keeps it in step with a bound playback
 * service, and offers per-track actions. onCreate either builds the playlist at once from resource
 * arrays or asks the playlist-manager service to load or expand it; the result comes back as a
 * local broadcast to PlaylistManagerReceiver, which adopts the list, hands it to the service and
 * redraws the list. Playback state flows the other way, through audioConnection and
 * AudioServiceReceiver, into the seek bar, time labels, title and play/pause buttons. Shuffle and
 * repeat modes live in shared preferences, and the playlist, service and icons are updated from
 * there. onStart binds the service and registers three receivers, and onStop undoes both, so the
 * two calls must stay paired.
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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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

/**
 * Implements the button, row-click and row-context-menu callbacks itself. onCreate sets it as
 * click listener on every control-bar button, and refreshPlaylistView passes it three times to the
 * PlaylistAdapter, so row taps and long-presses also come back here.
 */
public class Audio252277 extends AndromoActivity
    implements View.OnClickListener,
               PlaylistAdapter.ItemClickListener,
               PlaylistAdapter.ContextMenuListener {
    private static boolean sInitialized = true;
    /**
     * Shared by every instance of the screen; isParentReachable asks it whether the parent can be
     * reached, passing the fixed key "material".
     */
    private static AndromoActivity.ActivityReachabilityChecker reachabilityChecker = new AndromoActivity.ActivityReachabilityChecker();

    // Fields
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing. It is saved under
     * "StatusText" and compared against R.string.no_track to decide whether a new now-playing text
     * may overwrite it.
     */
    private String statusText;
    /**
     * Playback service from the binder. It stays null until onServiceConnected and is set back to
     * null in onDestroy, so the code checks it before use.
     */
    private AudioService audioService;
    /**
     * Non-null only while registered, from onStart to onStop; the null checks there keep a
     * receiver from being registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    /**
     * Cache service reached through cacheConnection. When it is null, the cache actions in
     * onContextItemSelected fall back to starting AudioCacheService with an explicit intent.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Local (in-process) broadcast manager taken in onCreate; onStart and onStop register and
     * unregister all three receivers with it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Background cache reconciliation task; onStop cancels it, and its onPostExecute does nothing
     * once cancelled.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info text, saved across recreation and reapplied after the
     * description is laid out.
     */
    int trackInfoScrollY;
    /**
     * The info strings fill the track-info dialog. A null or empty one hides its heading, divider
     * and text, and all six are saved and restored through the instance bundle.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Item whose info is being fetched while progress dialog 3 is up. It is saved as a parcelable,
     * so after recreation onCreate treats info as still active.
     */
    AudioItem pendingInfoItem;
    /**
     * Running metadata loader. Cancelling the progress dialog or destroying the activity cancels
     * it and sets it to null.
     */
    InfoLoadTask infoLoadTask;
    /**
     * URI checked by shouldFetchHtml: a live stream whose URI equals it skips the network fetch.
     * volatile makes a write from any thread visible to the UI thread.
     */
    volatile String lastHtmlUrl;
    /**
     * True when the resource arrays have to be expanded by the playlist manager. It decides
     * whether onStop saves the playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch not opened from a notification. Set false once an auto-play
     * attempt has been made, so rebinding never starts playback again.
     */
    private boolean autoPlayFirst;
    /**
     * Set when a configuration-change instance is retained and cleared again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item, or null before the menu exists or when refresh was removed.
     * startRefreshAnimation falls back to startProgressWhenReady while it is null.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a refresh-animation request made before the options menu existed;
     * onCreateOptionsMenu replays it, and it is saved in the bundle.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; true only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is open; its OK and cancel handlers clear it, and
     * onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * This screen's own playlist. The service can hold the same list, an equal copy or a different
     * one, and isSamePlaylist tells these apart.
     */
    private Playlist playlist;
    private InfoLoadTask trackInfoLoader;
    /**
     * Views found lazily by the setters below. onStop drops seekBar and trackTitleView, so the
     * next use looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means the app-name resource is not resolved yet; onCreate fills it, and the share
     * fallback text uses it.
     */
    int appNameRes = -1;
    /**
     * A pending ringtone-type request: the context-menu group (1 ringtone, 2 notification, 3
     * alarm) and the row index, with -1 meaning none. It lives across the permission dialog and
     * the system settings screen, and the group number doubles as the permission request code.
     */
    private int pendingSoundType = -1;
    private int pendingSoundIndex = -1;
    /**
     * Read from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One reused Toast, so a second message replaces the text of the first instead of queuing
     * behind it.
     */
    private Toast toast = null;
    /**
     * Starting colours; applyTint replaces both. inactiveColor is a dimmed tintColor used for
     * shuffle and repeat when they are off.
     */
    private int tintColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * bindRequested is set when bindService is called and audioBound once the connection arrives.
     * onStop unbinds when either is set, so a bind still waiting for its connection is undone as
     * well.
     */
    private boolean audioBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches. The first four decide which rows onCreateItemContextMenu adds and which
     * groups onContextItemSelected acts on; shareMenuEnabled decides whether the share action
     * stays in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Phase of the paused-time blink, flipped on every tick.
     */
    private boolean blinkOn = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it (track info,
     * fallbacks, errors) run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Row to start on a fresh launch, taken from the "AutoPlayTrack" extra; -1 means none.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Runs once the playback service is bound: it stores the service, refreshes the controls,
     * reconciles the two playlists and then carries out any auto-play left pending from onCreate.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            Audio252277.this.audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            Audio252277.this.audioBound = true;
            // The controls are refreshed before the playlists are reconciled, so the seek bar and
            // title show the service's current track at once.
            Audio252277.this.refreshPlayerUi();
            // A service paused on this list makes the elapsed time blink straight away; otherwise
            // it would only start blinking at the next Paused broadcast.
            if (Audio252277.this.audioService != null && Audio252277.this.isPlayingThisPlaylist()
                    && Audio252277.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audio252277.this.startBlink();
            }
            if (Audio252277.this.playlist != null && Audio252277.this.audioService != null) {
                Playlist servicePlaylist = Audio252277.this.audioService.getPlaylist();
                // If the service already holds a non-empty list with the same identity, the screen
                // adopts the service's instance, so current index and shuffle order come from the
                // service, and the adapter is pointed at it.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Audio252277.this.playlist.isSamePlaylist(servicePlaylist)) {
                        Audio252277.this.playlist = servicePlaylist;
                        // startIndex 0 with auto-play off hands the list over without the service
                        // starting playback on its own.
                        Audio252277.this.audioService.startIndex = 0;
                        Audio252277.this.audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) Audio252277.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // A service with no list or an empty one is given this screen's list, again
                    // without starting playback.
                    Audio252277.this.audioService.setPlaylist(Audio252277.this.playlist);
                    Audio252277.this.audioService.startIndex = 0;
                    Audio252277.this.audioService.setAutoPlay(false);
                }
                // Auto-play waits until the service is bound because playTrack needs audioService.
                // Both flags are cleared so a later reconnect does not start playback again.
                // As in refreshPlaylistView, playback already on this list, or paused on it, is
                // not interrupted.
                final boolean canAutoPlay = Audio252277.this.audioService.isStopped()
                        || (Audio252277.this.audioService.isPaused()
                        && !Audio252277.this.playlist.isSamePlaylist(Audio252277.this.audioService.getPlaylist()));
                // A requested row wins over auto-play of the first row. Example: launched with
                // AutoPlayTrack 2 while the service is stopped, so track 2 plays and both flags
                // are cleared.
                if (Audio252277.this.autoPlayTrackIndex >= 0) {
                    if (canAutoPlay) {
                        Audio252277.this.playTrack(Audio252277.this.autoPlayTrackIndex);
                    }
                    Audio252277.this.autoPlayTrackIndex = -1;
                    Audio252277.this.autoPlayFirst = false;
                } else if (Audio252277.this.autoPlayFirst) {
                    if (canAutoPlay) {
                        Audio252277.this.playTrack(0);
                    }
                    Audio252277.this.autoPlayFirst = false;
                }
            }
            // Shuffle and repeat icons come from the stored modes, not from the service.
            Audio252277.this.updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the bound flag is cleared here; the audioService field keeps its last value.
            Audio252277.this.audioBound = false;
        }
    };

    /**
     * Connection for the cache service; while bound, cache actions call the service directly
     * instead of sending intents.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            Audio252277.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            Audio252277.this.cacheServiceBound = true;
            // Called with the shared file name before makeCurrent is called with this screen's own
            // file name.
            Audio252277.this.cacheService.mergeAndDelete("audio_cache.dat");
            Audio252277.this.cacheService.makeCurrent("Audio252277_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Audio252277.this.cacheServiceBound = false;
            // trackInfoLoader is dropped together with the cache binding.
            Audio252277.this.trackInfoLoader = null;
        }
    };

    // Blinks the elapsed time while playback is paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // currentTimeView is null until setCurrentTime or resetProgress has looked it up, and
            // until then a tick does nothing.
            if (Audio252277.this.currentTimeView != null) {
                if (Audio252277.this.blinkOn) {
                    Audio252277.this.currentTimeView.setVisibility(0);
                } else {
                    // INVISIBLE rather than GONE keeps the label's space, so the controls beside
                    // it do not move on every blink.
                    Audio252277.this.currentTimeView.setVisibility(4);
                }
                Audio252277.this.blinkOn = !Audio252277.this.blinkOn;
            }
        }
    });

    /**
     * Ticks once a second while the service plays. It reads the position, moves the seek bar and
     * time label, and posts itself again.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            if (Audio252277.this.audioService != null) {
                if (Audio252277.this.seekBar != null) {
                    final int position = Audio252277.this.audioService.getPosition();
                    // -1 from getPosition means no position is known, so the label shows 0:00.
                    if (position != -1) {
                        Audio252277.this.seekBar.setProgress(position);
                        Audio252277.this.setCurrentTime(TimeFormatter.format(position));
                    } else {
                        Audio252277.this.seekBar.setProgress(position);
                        Audio252277.this.setCurrentTime("0:00");
                    }
                    // It only reposts while playing, so a pause or stop ends the loop;
                    // refreshPlayerUi posts it again when playback resumes.
                    if (Audio252277.this.audioService.isPlaying()) {
                        Audio252277.this.seekBar.postDelayed(Audio252277.this.progressTicker, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text for one item. Example: title "T", artist "A", album "B" gives "T (A,
     * B)". Title "T" with only a year "Y" gives "T (Y)". With isRemote the URI follows after
     * a space. Without a title the URI alone is used. A non-empty result is wrapped in
     * R.string.listening_to; an empty one is returned as "".
     */
    private String describeItem(final AudioItem audioItem) {
        String s = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                final String artist = audioItem.artist;
                final String album = audioItem.album;
                final String year = audioItem.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one detail exists. Example: a title
                // with no artist, album or year stays as just the title.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // Remote items also carry their URI, so the shared text points at the stream. The
                // title is non-empty here, so a single space separates it from the URI.
                if (audioItem.isRemote()) {
                    s = (title.length() > 0 ? title + " " : title) + audioItem.uri;
                } else {
                    s = title;
                }
            } else {
                // Item without a title. Fall back to the URI. If the URI is empty too, the
                // result is "".
                final String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    s = audioItem.uri;
                }
            }
        }
        // Example: title "T", artist "A", non-remote gives R.string.listening_to formatted with "T
        // (A)".
        return s.length() > 0 ? this.getString(R.string.listening_to, s) : "";
    }

    /**
     * Applies a ringtone-type request once storage may be written. The request is stored first; if
     * the WRITE_EXTERNAL_STORAGE permission is missing, a rationale dialog or the system prompt
     * follows, and onRequestPermissionsResult picks the stored index up again. With the permission
     * present, the group is mapped to a sound type and applied at once.
     */
    private void setSoundWithPermission(final int pendingSoundType, final int pendingSoundIndex) {
        this.pendingSoundType = pendingSoundType;
        this.pendingSoundIndex = pendingSoundIndex;
        // Non-zero means not PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // True after an earlier refusal, so the user gets an explanation before the system
            // prompt appears again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showAlertDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            // -2 is the negative button and -1 the positive one; only the positive
                            // button goes on to the system permission prompt.
                            case -2:
                                Audio252277.this.pendingSoundType = -1;
                                Audio252277.this.pendingSoundIndex = -1;
                                return;
                            case -1:
                                ActivityCompat.requestPermissions(Audio252277.this,
                                        new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Audio252277.this.pendingSoundType);
                                return;
                            default:
                                Audio252277.this.pendingSoundType = -1;
                                Audio252277.this.pendingSoundIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audio252277.this.pendingSoundType = -1;
                        Audio252277.this.pendingSoundIndex = -1;
                    }
                });
                // The pending values stay set while the dialog is open; its buttons and cancel
                // listener decide whether they are used or cleared.
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingSoundType);
            return;
        }
        switch (pendingSoundType) {
            case 1:
                this.setSoundFromTrack(pendingSoundIndex, 1);
                break;
            case 2:
                this.setSoundFromTrack(pendingSoundIndex, 2);
                break;
            case 3:
                // Menu group 3 (alarm) becomes sound type 4. getSoundTypeName accepts only 1, 2
                // and 4 and throws on 3.
                this.setSoundFromTrack(pendingSoundIndex, 4);
                break;
            default:
                break;
        }
        // Cleared after use, so a later permission result cannot apply the same request twice.
        this.pendingSoundType = -1;
        this.pendingSoundIndex = -1;
    }

    /**
     * Asks the playlist-manager service to load this screen's JSON playlist, with an age limit in
     * milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * and NOT_LOADED leads to expandPlaylist.
     */
    private void loadSavedPlaylist(final long maxAge) {
        final Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.action.LOAD", null, this, Audio252277_PlaylistManager.class);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252277_playlist.json");
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Fills the track-info fields for a live stream. Artist, album and year are set to empty, so
     * onPrepareDialog hides those sections and the stream statistics take their place.
     */
    private void applyStreamMetadata(final AudioItem audioItem, final TrackMetadata trackMetadata) {
        String shoutcast;
        // Compared by reference with TrackMetadata.empty(), so the shared empty instance gives
        // just the item title and no stream section. Example: item "Radio" with song "Song" gives
        // "Radio", two line separators, then "Song".
        if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
            final String property = System.getProperty("line.separator");
            this.infoTitle = trackMetadata.getSongTitle().length() > 0
                    ? audioItem.title + property + property + trackMetadata.getSongTitle() : audioItem.title;
            // One line each for online status, current/unique listeners, peak listeners, max
            // listeners and bitrate, joined with the platform line separator.
            shoutcast = new StringBuilder()
                    .append(this.getString(trackMetadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(property)
                    .append(this.getString(R.string.metadata_current_listeners, trackMetadata.currentListeners, trackMetadata.uniqueListeners))
                    .append(property)
                    .append(this.getString(R.string.metadata_peak_listeners, trackMetadata.peakListeners))
                    .append(property)
                    .append(this.getString(R.string.metadata_max_listeners, trackMetadata.maxListeners))
                    .append(property)
                    .append(this.getString(R.string.metadata_bitrate, trackMetadata.bitrate))
                    .toString();
        } else {
            this.infoTitle = audioItem.title;
            shoutcast = "";
        }
        this.infoShoutcast = shoutcast;
        this.infoArtist = "";
        this.infoAlbum = "";
        this.infoYear = "";
        this.infoDescription = audioItem.description;
    }

    /**
     * Finishes an info request. The loader references are cleared at once, and on the UI thread
     * the progress dialog is replaced by the filled track-info dialog, scrolled to the top.
     */
    void showTrackInfo(final AudioItem audioItem, final TrackMetadata trackMetadata) {
        this.infoLoadTask = null;
        this.pendingInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog rather than dismiss, so dialog 3 is built anew, with a fresh
                    // cancel listener, for the next request.
                    Audio252277.this.removeDialog(3);
                    Audio252277.this.applyStreamMetadata(audioItem, trackMetadata);
                    Audio252277.this.trackInfoScrollY = 0;
                    Audio252277.this.showingTrackInfo = true;
                    Audio252277.this.showDialog(2);
                    Audio252277.this.shouldFetchHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Icon for the shuffle mode. SHUFFLE keeps the drawable it has and only takes the active tint;
     * SEQUENTIAL and any other mode take the dimmed tint.
     */
    private void updateShuffleIcon(final Playlist.ShuffleMode shuffleMode) {
        final ImageButton imageButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.inactiveColor;
                    break;
                case SHUFFLE:
                    color = this.tintColor;
                    break;
                default:
                    imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the shuffle mode on the local list and on the service's list, updates the icon, stores
     * the mode and shows the optional message. A shuffled local list is shuffled before the
     * service list is looked at.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String s) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service list is shuffled only when its order differs from the local list's, so a
            // list that already has the local order is not shuffled a second time.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIcon(shuffleMode);
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                // Stored as the enum name, which loadShuffleMode reads back with valueOf; commit
                // writes it synchronously.
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        // The options-menu path passes null to stay silent; the control-bar toggle passes a
        // message to show.
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }

    /**
     * Icon and tint for the repeat mode. ONE_TRACK switches to the repeat-one drawable; OFF takes
     * the dimmed tint and the others the active tint.
     */
    private void updateRepeatIcon(final Playlist.RepeatMode repeatMode) {
        final ImageView imageView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.inactiveColor;
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.tintColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.tintColor;
                    break;
                default:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the repeat mode on the service and the local list, updates the icon, stores it under
     * "REPEAT_MODE" and shows the optional message.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        this.updateRepeatIcon(repeatMode);
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the button value; the
     * cancel listener covers back presses and taps outside the dialog.
     */
    private void showAlertDialog(final String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the caller reports playing
     * and the service holds this playlist, so playback of another list still shows play here.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }
    }

    /**
     * False with no cache service or an empty name; otherwise checks that a file exists at the
     * path the cache service gives for that name.
     */
    private boolean isCachedFilePresent(final String fileName) {
        return this.cacheService != null && fileName != null && fileName.length() > 0
                && new File(this.cacheService.getCachedFilePath(fileName)).exists();
    }

    /**
     * True for a non-null URI that differs from lastHtmlUrl; a null URI gives false.
     */
    private boolean shouldFetchHtml(final String s) {
        return s != null && !s.equals(this.lastHtmlUrl);
    }

    /**
     * Used when the app may not change system settings. After the explanation, the positive button
     * opens the system write-settings screen for this package; request code 50 brings the user
     * back to onActivityResult, which goes on with the stored request.
     */
    private void requestWriteSettingsPermission(final int pendingSoundType, final int pendingSoundIndex) {
        this.pendingSoundType = pendingSoundType;
        this.pendingSoundIndex = pendingSoundIndex;
        this.showAlertDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case -2:
                        Audio252277.this.pendingSoundType = -1;
                        Audio252277.this.pendingSoundIndex = -1;
                        return;
                    case -1: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
                        Audio252277.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default:
                        Audio252277.this.pendingSoundType = -1;
                        Audio252277.this.pendingSoundIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Audio252277.this.pendingSoundType = -1;
                Audio252277.this.pendingSoundIndex = -1;
            }
        });
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Everything below runs only when the service already holds a list.
                Playlist.prepare();
                // A service list equal to the local one needs no index search. A list with a
                // different identity is left alone, and the method returns without handing
                // anything over.
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when it still points at the service's current
                    // item. Otherwise the item is searched for in the new list, first as an item
                    // and then by URI.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Example: the service plays item X, its list has no valid index, and
                            // the new list holds X at row 5, so the new list's current index
                            // becomes 5.
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's playback state, so rows can show playing
                // or paused right away.
                newPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startIndex = 0;
        }
    }

    /**
     * Empty or null text shows nothing. The toast is created once and only its text changes later.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * Colours the control bar. -1 means "use the toolbar theme's text colour"; any other value is
     * used as given. The inactive colour is derived from the tint through the same theme and stays
     * equal to the tint when the theme cannot be resolved. Shuffle and repeat start dimmed here,
     * and their update methods give active modes the full tint.
     */
    private void applyTint(final int color) {
        if (color == -1) {
            final int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                this.tintColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, theme));
            }
        } else {
            this.tintColor = color;
        }
        this.inactiveColor = this.tintColor;
        final int theme2 = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (theme2 != 0) {
            this.inactiveColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, theme2), this.tintColor);
        }
        final ImageView imageView = (ImageView) this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView imageView2 = (ImageView) this.findViewById(R.id.pause);
        if (imageView2 != null) {
            imageView2.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView textView = (TextView) this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.tintColor);
        }
        final TextView textView2 = (TextView) this.findViewById(R.id.time_current);
        if (textView2 != null) {
            textView2.setTextColor(this.tintColor);
        }
        final ImageView imageView3 = (ImageView) this.findViewById(R.id.prev);
        if (imageView3 != null) {
            imageView3.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView imageView4 = (ImageView) this.findViewById(R.id.next);
        if (imageView4 != null) {
            imageView4.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView imageView5 = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (imageView5 != null) {
            imageView5.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView imageView6 = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (imageView6 != null) {
            imageView6.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView textView3 = (TextView) this.findViewById(R.id.time_total);
        if (textView3 != null) {
            textView3.setTextColor(this.tintColor);
        }
    }

    /**
     * soundType is 1, 2 or 4 here (see setSoundWithPermission). Each failure path shows a long
     * toast and stops.
     */
    private void setSoundFromTrack(final int index, final int soundType) {
        // Storage must be mounted, and the item must exist and not be a live stream. A ringtone
        // also needs a phone radio. The real work is handed to SetRingtoneService together with
        // the item, its folder and the sound type.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    // A live stream has no fixed file that could become a ringtone.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the ringtone type needs telephony; notification and alarm sounds are
                    // allowed without it.
                    if (!this.hasPhoneService() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE", soundType);
                    this.startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
    }

    private void setTotalTime(final String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Starts playback of a row. The local current index moves first; then, if the adapter has that
     * row and the service exists, the list is handed to the service and a play intent with the row
     * index is sent.
     */
    private void playTrack(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        // Without an adapter or a service nothing is sent, but the local current index has already
        // moved.
        final AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startIndex = 0;
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Dropping the cached title view makes refreshPlayerUi replace the title with the
            // service's now-playing text.
            this.trackTitleView = null;
            // If the service is not bound yet, the same intent is used to bind, and
            // onServiceConnected refreshes the UI later. Flag 1 is BIND_AUTO_CREATE.
            if (!this.audioBound) {
                this.bindRequested = true;
                this.bindService(intent, this.audioConnection, 1);
                return;
            }
            this.refreshPlayerUi();
        }
    }

    private void setCurrentTime(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Display name for a sound type. Only 1, 2 and 4 are valid; anything else throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int soundType) {
        switch (soundType) {
            case 1:
                return this.getString(R.string.ringtone);
            case 2:
                return this.getString(R.string.notification_sound);
            case 4:
                return this.getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
    }

    /**
     * The text is kept in statusText even when no view is found, so it can still be saved in the
     * bundle.
     */
    private void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    /**
     * Rebuilds the playlist from this screen's resource arrays through the playlist-manager
     * service. A playlist with the current modes and the class name as id is first stored as the
     * manager's current playlist; the service is then asked to expand the arrays and save the
     * result to JSON. The refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status arrives.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio252277_PlaylistManager.class);
        final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.path = "Audio252277/playlist_732749_417767_252277";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = this.loadShuffleMode();
        playlistExpander.repeatMode = this.loadRepeatMode();
        playlistExpander.id = this.getClass().getName();
        Audio252277_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID", R.array.Audio252277_track_files);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio252277_track_titles);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio252277_track_descriptions);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio252277_track_types);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252277_playlist.json");
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshAnimation();
    }

    /**
     * Shows the current playlist. The adapter is created once and later only given the new list,
     * the scroll position saved by savePlayerState is restored, and any pending auto-play is
     * carried out when the service is already bound.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio252277));
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrackIndex >= 0) {
                final boolean sameList = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Playback starts only when the service is stopped, or paused on a different list;
                // a list playing or paused here is not interrupted. Example: the service is paused
                // on this list with AutoPlayTrack 2, so nothing plays and the index is cleared.
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameList)) {
                    this.playTrack(this.autoPlayTrackIndex);
                }
                this.autoPlayTrackIndex = -1;
            } else {
                if (!this.autoPlayFirst) {
                    // Nothing is pending, so the flags are left as they are.
                    return;
                }
                final boolean sameList = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameList)) {
                    this.playTrack(0);
                }
            }
            // Reached only with a service and a list, so without a service the flags wait for
            // onServiceConnected.
            this.autoPlayFirst = false;
        }
    }

    /**
     * Named preference file holding the shuffle and repeat modes, unlike getPreferences(0), which
     * is private to this activity and holds the list position and player state.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", 0);
    }

    /**
     * Reads the stored repeat mode, with OFF when the key is absent. If no preferences are
     * available, it uses the local list's mode, then the service's mode, then OFF.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        final SharedPreferences prefs = this.getPrefs();
        Playlist.RepeatMode repeatMode;
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        } else {
            repeatMode = null;
        }
        if (repeatMode == null) {
            if (this.playlist != null) {
                return this.playlist.repeatMode;
            }
            if (this.audioService != null) {
                return this.audioService.getRepeatMode();
            }
            repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same lookup as loadRepeatMode for shuffle: the stored name, SEQUENTIAL when absent, and
     * otherwise the local list, the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        final SharedPreferences prefs = this.getPrefs();
        Playlist.ShuffleMode shuffleMode;
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        } else {
            shuffleMode = null;
        }
        if (shuffleMode == null) {
            if (this.playlist != null) {
                return this.playlist.shuffleMode;
            }
            if (this.audioService != null) {
                return this.audioService.getShuffleMode();
            }
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Saves the list position and player state to the activity's private preferences. It does
     * nothing until the layout manager exists.
     */
    private void savePlayerState() {
        if (this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible; 0 is stored instead, so the restore in
            // refreshPlaylistView scrolls to the top.
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            final SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", firstVisible);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playerState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * True when the service holds a list with this playlist's identity, whether it is playing,
     * paused or stopped.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * From API 23 on, changing system sounds needs the write-settings grant, checked with
     * Settings.System.canWrite. Earlier versions need no check.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Phone type 0 is PHONE_TYPE_NONE, a device without telephony. If no TelephonyManager is
     * returned, the device is treated as having a phone.
     */
    private boolean hasPhoneService() {
        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Expands the refresh item's action view. Before the menu exists, the request is kept in
     * startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        boolean startProgressWhenReady;
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
        this.startProgressWhenReady = startProgressWhenReady;
    }

    /**
     * Sets the seek bar and elapsed time to zero, looking the seek bar up again if onStop dropped
     * it.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }

    /**
     * Collapses the refresh action view and drops any request still waiting for the menu.
     */
    private void stopRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Syncs the control bar with the service. The seek bar is looked up again each time because
     * onStop drops it. When the service holds this list, the bar is enabled and filled from the
     * service and a seek listener is attached; otherwise everything is reset to zero and "no
     * track".
     */
    private void refreshPlayerUi() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                // Without a loaded track only the progress is zeroed; the seek listener and
                // buttons are still updated below.
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is replaced only when no view is cached, no text is set or it
                    // reads "no track", so an error or status text already shown is kept.
                    if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getPosition();
                    String formattedTime;
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        formattedTime = TimeFormatter.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        formattedTime = "0:00";
                    }
                    this.setCurrentTime(formattedTime);
                    final int duration = this.audioService.getDuration();
                    // -1 from getDuration means unknown, so the label shows 0:00.
                    this.setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    // Starts the one-second ticker. It stops rescheduling itself once playback is
                    // no longer playing.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressTicker, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                        // Only user drags seek. Progress set from code arrives with fromUser
                        // false, which keeps the ticker and broadcasts from feeding back into
                        // seekTo.
                        if (fromUser && Audio252277.this.audioService != null) {
                            // The time label follows the drag even when the service holds another
                            // list, but seeking only happens on this list.
                            if (Audio252277.this.isPlayingThisPlaylist()) {
                                Audio252277.this.audioService.seekTo(progress);
                            }
                            Audio252277.this.setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(final SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                });
                this.updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            this.updatePlayPauseButtons(false);
            this.setCurrentTime("0:00");
            this.setTotalTime("0:00");
            this.setTrackTitle(this.getString(R.string.no_track));
            this.stopBlink();
            // The list is redrawn so rows drop any playing or paused marks.
            final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the current playlist with the manager, then asks its service to write it to this
     * screen's JSON file; the manager answers with PLAYLIST_SAVED or ERROR.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.action.SAVE", null, this, Audio252277_PlaylistManager.class);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252277_playlist.json");
        Audio252277_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    private void startBlink() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    /**
     * Called when playback resumes or stops. The label is made visible again, so a blink stopped
     * in its off phase does not leave the time hidden.
     */
    void stopBlink() {
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(0);
        }
    }

    /**
     * Both icons come from the stored preferences, through the load methods' fallbacks.
     */
    private void updateModeIcons() {
        this.updateShuffleIcon(this.loadShuffleMode());
        this.updateRepeatIcon(this.loadRepeatMode());
    }

    @Override
    public final void onItemClick(final int index) {
        // Negative indices are ignored.
        if (index < 0) {
            return;
        }
        this.playTrack(index);
        getEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu for a row. The group id names the action (6 info, 1 ringtone, 2
     * notification, 3 alarm, 4 share), and the item id is the row index, which
     * onContextItemSelected reads back. An invalid index adds nothing.
     */
    @Override
    public final void onCreateItemContextMenu(final ContextMenu contextMenu, final int index) {
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            final AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                // Track info is offered only when the row has an item; a null item gets a generic
                // header instead.
                contextMenu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, matching the check in
            // setSoundFromTrack.
            if (this.ringtoneEnabled && this.hasPhoneService()) {
                contextMenu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundEnabled) {
                contextMenu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundEnabled) {
                contextMenu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audio252277_activity_title);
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
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Uses the shared static checker with the fixed key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return Audio252277.reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // 50 is the request code used when the write-settings screen was opened. If the grant is
        // now present, the stored request continues through the storage-permission step; if not,
        // it is dropped. Other codes pass straight through to super.
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingSoundType != -1 && this.pendingSoundIndex != -1) {
                    this.setSoundWithPermission(this.pendingSoundType, this.pendingSoundIndex);
                }
            } else {
                this.pendingSoundType = -1;
                this.pendingSoundIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the control-bar buttons by view id. Play, pause and stop need a service. Prev and
     * next fall back to moving the local selection when the service holds another list. Shuffle
     * and repeat toggle the stored mode.
     */
    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                // The list is handed to the service before play so the service plays this screen's
                // list; the track index is the local current index, or 0 with no list. Nothing
                // happens while the service is unbound.
                this.audioService.setPlaylist(this.playlist);
                this.audioService.startIndex = 0;
                final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
                        this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                this.startService(intent);
                getEventName();
                this.getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.previous();
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.advance(Playlist.AdvanceMode.MANUAL);
                final RecyclerView.Adapter adapter2 = this.recyclerView.getAdapter();
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between the two modes, based on the stored value rather than the playlist's.
            if (this.loadShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
            switch (this.loadRepeatMode()) {
                case OFF:
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles row context actions. The item id is the row index, and the group decides the action.
     * Every branch except the fallback returns true, even when nothing could be done.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        final int groupId = menuItem.getGroupId();
        // Track info only sets the pending item and opens progress dialog 3; onPrepareDialog
        // starts the loader that then replaces the dialog with the info.
        if (groupId == 6) {
            if (this.playlist != null) {
                final AudioItem item = this.playlist.getItem(itemId);
                if (item != null) {
                    item.type.isLiveStream();
                    this.pendingInfoItem = item;
                    this.showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1:
                // Each sound type first needs the write-settings grant and then, in
                // setSoundWithPermission, the storage permission; either step can pause for the
                // user and resume later.
                if (this.ringtoneEnabled) {
                    if (this.canWriteSettings()) {
                        this.setSoundWithPermission(1, itemId);
                    } else {
                        this.requestWriteSettingsPermission(1, itemId);
                    }
                }
                return true;
            case 2:
                if (this.notificationSoundEnabled) {
                    if (this.canWriteSettings()) {
                        this.setSoundWithPermission(2, itemId);
                    } else {
                        this.requestWriteSettingsPermission(2, itemId);
                    }
                }
                return true;
            case 3:
                if (this.alarmSoundEnabled) {
                    if (this.canWriteSettings()) {
                        this.setSoundWithPermission(3, itemId);
                    } else {
                        this.requestWriteSettingsPermission(3, itemId);
                    }
                }
                return true;
            case 4: {
                if (this.shareEnabled) {
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            final String itemText = this.describeItem(item);
                            // Example: an item without title or URI makes describeItem return "",
                            // so the text becomes "listening to" with the app name.
                            final String text = itemText.length() == 0
                                    ? this.getString(R.string.listening_to, AppNameProvider.getAppName(this, this.appNameRes))
                                    : itemText;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                }
                return true;
            }
            // Cache and play: only for cacheable items that are not live streams. A play
            // PendingIntent for the service is built with the row, the playlist id, the manager
            // prefix, the title and a PendingIntent that reloads the saved playlist, and it is
            // given to the download as what to run once the file is cached.
            case 11: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                        // Each PendingIntent gets its own request code from IdGenerator. With
                        // flags 0, a PendingIntent matching an earlier one would reuse that one
                        // and its old extras.
                        final int requestCode = IdGenerator.next();
                        final Playlist currentPlaylist = this.playlist;
                        final String title = item.title;
                        final Intent playIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX", Audio252277_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", title);
                        }
                        final Intent loadIntent = Audio252277_PlaylistManager.createLoadIntent(this, "Audio252277_playlist.json");
                        playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        final PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (service == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            return true;
                        }
                        if (this.cacheService != null) {
                            this.cacheService.download(item.uri, false, true, service);
                        } else {
                            // Without a bound cache service, the download goes through an intent
                            // carrying the autoplay flag and the play PendingIntent.
                            final Intent downloadIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", item.uri);
                            downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", service);
                            this.startService(downloadIntent);
                        }
                        getEventName();
                        this.getActivityTitleForAnalytics();
                        return true;
                    }
                }
                return true;
            }
            // Downloads the item to the cache without playing it, under the same cacheable and
            // not-a-live-stream rules.
            case 12: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                        if (this.cacheService != null) {
                            this.cacheService.download(item.uri);
                            return true;
                        }
                        final Intent downloadIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", item.uri);
                        downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
                        this.startService(downloadIntent);
                        return true;
                    }
                }
                return true;
            }
            // Cancelling a download needs the bound cache service; without it nothing happens.
            case 13: {
                if (this.playlist != null && this.cacheService != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        this.cacheService.cancelDownload(item.uri);
                        return true;
                    }
                }
                return true;
            }
            case 14:
            case 15:
                this.playTrack(itemId);
                getEventName();
                this.getActivityTitleForAnalytics();
                return true;
            // Pause and stop act only when this row is the current track of this list in the
            // service, so they cannot interrupt another list.
            case 16:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    return true;
                }
                return true;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    return true;
                }
                return true;
            // Restart: the current row of this list is sought to 0 and its cache percentage reset;
            // any other row only has its percentage reset, and only with a bound cache service.
            // The rows are redrawn when something changed.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.startIndex = 0;
                        this.audioService.setAutoPlay(false);
                        this.audioService.seekTo(0);
                        if (this.cacheService != null) {
                            this.cacheService.setPercentage(this.playlist.getUrl(itemId), 0);
                        }
                        changed = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setPercentage(this.playlist.getUrl(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
                return true;
            }
            // Removes the item from the cache, through the bound service or, without it, through a
            // DELETE intent.
            case 19: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        if (this.cacheService != null) {
                            this.cacheService.deleteFromCache(item.uri);
                            return true;
                        }
                        final Intent deleteIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", item.uri);
                        this.startService(deleteIntent);
                        return true;
                    }
                }
                return true;
            }
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    /**
     * Sets up the screen in order: control bar, buttons and list; state restored from the bundle;
     * auto-play requests from the launch intent; and then the playlist. The playlist is either
     * built at once or requested from the playlist manager, whose answer arrives through the
     * receiver registered in onStart.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audio252277_activity_title);
        final ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
            viewStub.setInflatedId(-1);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(8);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton imageButton = (ImageButton) this.findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        final ImageButton imageButton2 = (ImageButton) this.findViewById(R.id.next);
        if (imageButton2 != null) {
            imageButton2.setOnClickListener(this);
        }
        final ImageButton imageButton3 = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (imageButton3 != null) {
            imageButton3.setOnClickListener(this);
        }
        final ImageButton imageButton4 = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (imageButton4 != null) {
            imageButton4.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        // Row changes do not change the RecyclerView's own size, so it can skip a full layout pass
        // on updates.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appNameRes == -1) {
            this.appNameRes = AppNameProvider.getAppNameResId(this);
        }
        boolean trackInfoActive;
        if (bundle != null) {
            // Info counts as active if the dialog was showing or a fetch was under way, since a
            // saved pending item means the fetch is resumed.
            trackInfoActive = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoActive;
            this.lastHtmlUrl = bundle.getString("LastBad7Html");
            this.pendingInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (this.pendingInfoItem != null) {
                trackInfoActive = true;
            }
            this.infoTitle = bundle.getString("TrackInfoTitle");
            this.infoAlbum = bundle.getString("TrackInfoAlbum");
            this.infoArtist = bundle.getString("TrackInfoArtist");
            this.infoYear = bundle.getString("TrackInfoYear");
            this.infoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.infoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoActive = false;
        }
        final Intent intent = this.getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // The auto-play row is read only on a fresh launch; after recreation it is -1, so
            // rotating the screen does not start the track again.
            this.autoPlayTrackIndex = bundle == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayFirst = bundle == null && !fromNotification;
        // If the manager is not already loading or expanding, the playlist is started here;
        // otherwise the running job's broadcast will deliver it.
        if (!Audio252277_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio252277_track_types, R.array.Audio252277_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is 24 hours. The limit is 0 when track info was showing or being
                // fetched before recreation.
                this.loadSavedPlaylist(!this.showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays,
                // with the stored modes, and shown at once.
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Audio252277/playlist_732749_417767_252277";
                final Playlist.PlaylistExpander withResources = expander.addTracks(this, R.array.Audio252277_track_files, R.array.Audio252277_track_titles, R.array.Audio252277_track_descriptions, R.array.Audio252277_track_types);
                withResources.source = Playlist.PlaylistSource.AUTOMATIC;
                withResources.shuffleMode = this.loadShuffleMode();
                withResources.repeatMode = this.loadRepeatMode();
                withResources.id = this.getClass().getName();
                this.playlist = withResources.build();
                this.refreshPlaylistView();
            }
        } else {
            // On a fresh start while the manager is busy, the expandable flags are worked out
            // again; after recreation the values restored from the bundle are kept.
            if (bundle == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio252277_track_types, R.array.Audio252277_track_files);
            }
            if (Audio252277_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        // 3 is STREAM_MUSIC, so the volume keys control playback volume on this screen.
        this.setVolumeControlStream(3);
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        final Display defaultDisplay = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
        // The theme-based tint is a first pass; onToolbarSwatchReady calls applyTint again with
        // the swatch colour.
        this.applyTint(-1);
    }

    /**
     * Managed dialogs: 2 is the track-info alert built around trackInfoView, and 3 is an
     * indeterminate progress dialog shown while info loads.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        Audio252277.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audio252277.this.showingTrackInfo = false;
                    }
                }).create();
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Cancelling the progress dialog also cancels the loader and removes the
                        // dialog, so a late result finds no pending item and the next request
                        // builds a fresh dialog.
                        if (Audio252277.this.infoLoadTask != null) {
                            Audio252277.this.infoLoadTask.cancel(true);
                            Audio252277.this.infoLoadTask = null;
                            Audio252277.this.pendingInfoItem = null;
                            Audio252277.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // 2 is SHOW_AS_ACTION_ALWAYS, so share always sits in the toolbar with its icon.
                item.setShowAsAction(2);
                if (item != null) {
                    item.setShowAsAction(2);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only for expandable playlists; a refresh animation requested
        // before the menu existed starts now.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.startRefreshAnimation();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels the info loader and the blink and drops the service reference. Unbinding and
     * receiver cleanup already happened in onStop.
     */
    @Override
    protected void onDestroy() {
        if (this.infoLoadTask != null) {
            this.infoLoadTask.cancel(true);
            this.infoLoadTask = null;
        }
        this.pendingInfoItem = null;
        if (this.blinkTimer != null) {
            this.blinkTimer.stop();
        }
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The list position and player state are saved before the playlist is rebuilt from its
            // resources.
            case R.id.refresh:
                this.savePlayerState();
                this.expandPlaylist();
                getEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                // The repeat items count as handled only when a playlist exists; otherwise they go
                // on to super.
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share: {
                String itemDescription = "";
                // Share text prefers the service's now-playing text, followed by the current
                // item's URI when that item is remote. Without a loaded track, it describes the
                // local current item, and with neither it falls back to the app name.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    final String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        itemDescription = this.getString(R.string.listening_to, nowPlaying);
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (itemDescription.length() > 0) {
                            itemDescription = itemDescription + " ";
                        }
                        itemDescription = itemDescription + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    itemDescription = this.describeItem(this.playlist.getCurrentItem());
                }
                final String text = itemDescription.length() == 0
                        ? this.getString(R.string.listening_to, AppNameProvider.getAppName(this, this.appNameRes))
                        : itemDescription;
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                // handled stays false after setting the mode, so super.onOptionsItemSelected also
                // receives these items.
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        if (!handled) {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the list position ready for refreshPlaylistView after the
        // screen returns.
        this.savePlayerState();
        this.retainingInstance = false;
    }

    /**
     * Prepares a managed dialog before it is shown. For 2 it fills the sections from the info
     * fields; for 3 it starts the loader that fetches the info.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows R.string.track_has_no_title instead of a blank line.
                    textView.setText(this.infoTitle != null && this.infoTitle.length() > 0
                            ? this.infoTitle : this.getString(R.string.track_has_no_title));
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, divider and text are shown or hidden together, so an
                // empty field leaves no stray heading. The same pattern repeats for album, year,
                // stream and description.
                if (this.infoArtist != null && this.infoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(0);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(0);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.infoArtist);
                        textView2.setVisibility(0);
                    }
                } else {
                    if (viewById != null) {
                        viewById.setVisibility(8);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(8);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(8);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.infoAlbum != null && this.infoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(0);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(0);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.infoAlbum);
                        textView3.setVisibility(0);
                    }
                } else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(8);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(8);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(8);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.infoYear != null && this.infoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(0);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(0);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.infoYear);
                        textView4.setVisibility(0);
                    }
                } else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(8);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(8);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(8);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.infoShoutcast != null && this.infoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(0);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(0);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.infoShoutcast);
                        textView5.setVisibility(0);
                    }
                } else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(8);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(8);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(8);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.infoDescription != null && this.infoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(0);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(0);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.infoDescription);
                        textView6.setVisibility(0);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text has been laid
                            // out; scrolling earlier would be limited by the old content height.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audio252277.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(8);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(8);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(8);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem pendingItem = this.pendingInfoItem;
            if (pendingItem != null) {
                if (pendingItem.type.isLiveStream()) {
                    // A stream whose URI differs from lastHtmlUrl is fetched in the background;
                    // otherwise the dialog is shown at once with empty metadata, and
                    // applyStreamMetadata then gives the title only.
                    if (this.shouldFetchHtml(pendingItem.uri)) {
                        this.pendingInfoItem = pendingItem;
                        final StreamInfoTask streamTask = new StreamInfoTask(new Audio252277StreamCallback(this, pendingItem));
                        this.infoLoadTask = streamTask;
                        streamTask.execute(new String[] { pendingItem.uri });
                        return;
                    }
                    this.showTrackInfo(pendingItem, TrackMetadata.empty());
                    return;
                }
                // For a file, the tags fill artist, album and year, and the stream section
                // stays empty.
                this.pendingInfoItem = pendingItem;
                final TrackInfoCallback fileListener = new Audio252277InfoLoadedCallback(this, pendingItem);
                // An asset is opened relative to the playlist folder. Example: folder "music" and
                // uri "a.mp3" open "music/a.mp3", while an empty or null folder opens "a.mp3".
                if (pendingItem.isAsset()) {
                    final AssetMetadataTask assetTask = new AssetMetadataTask(fileListener);
                    this.infoLoadTask = assetTask;
                    try {
                        final String uri = pendingItem.uri;
                        final String folder = this.playlist != null ? this.playlist.folder : null;
                        final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        return;
                    } catch (IOException ex) {
                        // If the asset cannot be opened, the request is dropped and a fallback
                        // runnable for the item is posted to the UI thread.
                        ex.printStackTrace();
                        this.infoLoadTask = null;
                        this.pendingInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Audio252277InfoFallback(this, pendingItem));
                        }
                        return;
                    }
                }
                final FileMetadataTask fileTask = new FileMetadataTask(fileListener);
                this.infoLoadTask = fileTask;
                fileTask.execute(new String[] { pendingItem.uri });
                return;
            }
            // A prepare call with no pending item, for example after a cancel, posts the error
            // runnable instead.
            if (this.handler != null) {
                this.handler.post(new Audio252277InfoErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes; a mode other than
     * ONE_TRACK or ALL_TRACKS checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                final MenuItem item2 = subMenu.findItem((this.loadShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item2 != null) {
                    item2.setChecked(true);
                }
            }
        }
        final MenuItem item3 = menu.findItem(R.id.repeat_mode);
        if (item3 != null) {
            final SubMenu subMenu2 = item3.getSubMenu();
            if (subMenu2 != null) {
                final Playlist.RepeatMode repeatMode = this.loadRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                final MenuItem item4 = subMenu2.findItem(checkedId);
                if (item4 != null) {
                    item4.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the context-menu groups, mapped to sound types 1, 2 and 4. An empty
     * result array, as when the prompt is interrupted, counts as denied. The pending request is
     * cleared afterwards whatever the code.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setSoundFromTrack(this.pendingSoundIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setSoundFromTrack(this.pendingSoundIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setSoundFromTrack(this.pendingSoundIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingSoundType = -1;
        this.pendingSoundIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Expandable playlists only: EXPANDED is expanded again and SAVED is reloaded with the
        // 24-hour limit; other statuses leave the list as it is.
        if (this.playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus status = Audio252277_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                this.loadSavedPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Marks a configuration-change restart; onPause clears it again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves under the same keys onCreate restores. The scroll position is read from the live
     * dialog only while it is showing, so otherwise onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastHtmlUrl);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.infoTitle);
        bundle.putString("TrackInfoAlbum", this.infoAlbum);
        bundle.putString("TrackInfoArtist", this.infoArtist);
        bundle.putString("TrackInfoYear", this.infoYear);
        bundle.putString("TrackInfoShoutcast", this.infoShoutcast);
        bundle.putString("TrackInfoDescription", this.infoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Player type is read again on every start, as preferences may have changed.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Binds only when neither bound nor already requested, so repeated starts do not stack
        // bindings. The START intent carries player type 0, and flag 1 is BIND_AUTO_CREATE.
        if (!this.audioBound && !this.bindRequested) {
            this.bindRequested = true;
            final Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioConnection, 1);
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
            // The DEFAULT category is added to each filter alongside its actions.
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        // Runs before the service connects, so it usually shows "no track" until
        // onServiceConnected refreshes again.
        this.refreshPlayerUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Writes the expandable playlist back unless the manager is already saving or expanding
        // it.
        if (this.playlistExpandable && !Audio252277_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Unbinds even if the connection never arrived, then clears both flags, so the next
        // onStart binds again.
        if (this.audioBound || this.bindRequested) {
            this.unbindService(this.audioConnection);
            this.audioBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Views are dropped here and looked up again after restart.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(final int backgroundColor, final int foregroundColor) {
        // -1 means no background colour; the foreground is still passed on, and applyTint treats
        // -1 as the theme colour.
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            final LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyTint(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts from the ringtone service,
     * and unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Takes the playlist manager's answers. LOADED and EXPANDED adopt the manager's current
     * playlist with the stored modes and sync it to the service, NOT_LOADED starts an expansion,
     * and an ERROR_EXPANDING status stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            boolean sameAsService = true;
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist is replaced. It is false with no service or when
                // the service holds a different list; a service with no list counts as the same.
                if (Audio252277.this.audioService == null
                        || Audio252277.this.audioService.getPlaylist() != null && !Audio252277.this.audioService.getPlaylist().isSamePlaylist(Audio252277.this.playlist)) {
                    sameAsService = false;
                }
                final Playlist.RepeatMode repeatMode = Audio252277.this.loadRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Audio252277.this.loadShuffleMode();
                final Playlist loaded = Audio252277_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Audio252277.this.playlist = loaded;
                    // The stored modes override whatever the loaded file held, so the icons and
                    // the list agree.
                    Audio252277.this.playlist.repeatMode = repeatMode;
                    Audio252277.this.playlist.shuffleMode = shuffleMode;
                    Audio252277.this.syncServicePlaylist(Audio252277.this.playlist);
                    Audio252277.this.refreshPlaylistView();
                    Audio252277.this.updateModeIcons();
                    // The loaded list is saved back at once. An expanded list is not, since the
                    // expand request already asked for saving after expanding.
                    Audio252277.this.savePlaylist();
                    // Example: the service has no list, so sameAsService is true and the service
                    // takes the loaded list without starting playback.
                    if (sameAsService) {
                        Audio252277.this.audioService.setPlaylist(Audio252277.this.playlist);
                        Audio252277.this.audioService.startIndex = 0;
                    }
                    Audio252277.this.refreshPlayerUi();
                    if (Audio252277.this.audioService != null && Audio252277.this.isPlayingThisPlaylist()
                            && Audio252277.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audio252277.this.startBlink();
                    }
                }
                return;
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audio252277.this.expandPlaylist();
                return;
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (Audio252277.this.audioService == null
                        || Audio252277.this.audioService.getPlaylist() != null && !Audio252277.this.audioService.getPlaylist().isSamePlaylist(Audio252277.this.playlist)) {
                    sameAsService = false;
                }
                final Playlist.RepeatMode repeatMode = Audio252277.this.loadRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Audio252277.this.loadShuffleMode();
                final Playlist expanded = Audio252277_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    Audio252277.this.playlist = expanded;
                    Audio252277.this.playlist.repeatMode = repeatMode;
                    Audio252277.this.playlist.shuffleMode = shuffleMode;
                    Audio252277.this.syncServicePlaylist(Audio252277.this.playlist);
                    Audio252277.this.refreshPlaylistView();
                    Audio252277.this.updateModeIcons();
                    if (sameAsService) {
                        Audio252277.this.audioService.setPlaylist(Audio252277.this.playlist);
                        Audio252277.this.audioService.startIndex = 0;
                    }
                }
                // The animation stops whether or not the manager delivered a playlist.
                Audio252277.this.stopRefreshAnimation();
                return;
            }
            if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252277.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(stringExtra);
                    switch (status) {
                        case ERROR_SAVING:
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            Audio252277.this.stopRefreshAnimation();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Takes playback broadcasts from the audio service. All of them are ignored while the service
     * holds another list, so another screen's playback never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!Audio252277.this.isPlayingThisPlaylist()) {
                return;
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
                intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing: shows the pause button and zero progress with the new title
                    // before audio starts.
                    case Preparing:
                        if (Audio252277.this.audioService != null) {
                            Audio252277.this.setTrackTitle(Audio252277.this.audioService.getNowPlayingText());
                        }
                        Audio252277.this.updatePlayPauseButtons(true);
                        Audio252277.this.stopBlink();
                        if (Audio252277.this.seekBar != null) {
                            Audio252277.this.seekBar.setProgress(0);
                        }
                        Audio252277.this.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        Audio252277.this.resetProgress();
                        Audio252277.this.updatePlayPauseButtons(false);
                        Audio252277.this.stopBlink();
                        // Stopped clears the title, but a "no track" text is left in place.
                        if (Audio252277.this.statusText != null && !Audio252277.this.statusText.equals(Audio252277.this.getString(R.string.no_track))) {
                            Audio252277.this.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing does a full refresh, which sets duration and position and
                        // restarts the one-second ticker.
                        Audio252277.this.refreshPlayerUi();
                        Audio252277.this.updatePlayPauseButtons(true);
                        Audio252277.this.stopBlink();
                        break;
                    case Paused:
                        Audio252277.this.updatePlayPauseButtons(false);
                        Audio252277.this.startBlink();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so their playing or paused marks
                // follow the service.
                final RecyclerView.Adapter adapter = Audio252277.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audio252277.this.seekBar != null) {
                    // The position comes from the broadcast, 0 when the extra is missing.
                    final int position = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
                    Audio252277.this.seekBar.setProgress(position);
                    Audio252277.this.setCurrentTime(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
                // An empty text becomes "no track". A non-empty one that arrives while the service
                // is stopped and the title is not "no track" is replaced by "", matching what the
                // Stopped handler shows.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (Audio252277.this.audioService != null && Audio252277.this.audioService.getState() == AudioService.PlaybackState.Stopped
                            && Audio252277.this.statusText != null && !Audio252277.this.statusText.equals(Audio252277.this.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = Audio252277.this.getString(R.string.no_track);
                }
                Audio252277.this.setTrackTitle(nowPlaying);
                return;
            }
            if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action)
                    && "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action)) {
                // An error message, when present, takes the title's place.
                final String errorMessage = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audio252277.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache state of every playlist item in line with the cached files and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute, as doInBackground reads the playlist and both services
         * through it.
         */
        Audio252277 activity;

        /**
         * Walks the playlist and returns whether any cache entry changed. With a playback service
         * bound, it also matches PLAYING, STREAMING and PAUSED to the service's current item;
         * without one, it only checks downloaded files. Cancelling ends the loop early.
         */
        @Override
        protected final Object doInBackground(final Object[] params) {
            final Playlist currentPlaylist = this.activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && this.activity.cacheService != null) {
                final boolean cacheEnabled = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isQueueEnabled();
                if (this.activity.audioService != null) {
                    final boolean playingThisPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    // When the service holds another list, AudioItem.empty() is compared instead,
                    // and the current-item branch further down also needs playingThisPlaylist.
                    final AudioItem currentItem = playingThisPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        final AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean isCurrent = item.isSameAs(currentItem);
                            if (this.activity.cacheService.contains(uri)) {
                                final CacheItem cacheItem = this.activity.cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    // The downloaded flag is kept only when caching is on and the
                                    // file exists. Example: with caching disabled, the flag is
                                    // cleared even if the file is still on disk.
                                    if (!(cacheEnabled && this.activity.isCachedFilePresent(cacheItem.fileName))) {
                                        this.activity.cacheService.setCached(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                        this.activity.cacheService.setCached(uri, true);
                                    } else {
                                        this.activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheState state = cacheItem.state;
                                // Queued items are downloaded only when the queue setting is on,
                                // and only if cacheable and not a live stream.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        this.activity.cacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                                    this.activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            if (playingThisPlaylist && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                // The current item is marked STREAMING or PLAYING while playing
                                // and PAUSED while paused; in any other state it is skipped and
                                // keeps its mark.
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        service = this.activity.cacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = this.activity.cacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = this.activity.cacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    final int count = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        final AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            if (this.activity.cacheService.contains(uri)) {
                                final CacheItem cacheItem = this.activity.cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    // Without a service, only file presence is reconciled. An
                                    // entry whose flag and file already agree is skipped and does
                                    // not count as a change.
                                    if (cacheEnabled && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.cacheService.setCached(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                        this.activity.cacheService.setCached(uri, true);
                                    } else {
                                        this.activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                final AudioCacheService service = this.activity.cacheService;
            }
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(final Object o) {
            final Boolean changed = (Boolean) o;
            // The list is redrawn only when something changed and the task was not cancelled,
            // which onStop does.
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
