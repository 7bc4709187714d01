/*
 * An activity that shows an audio playlist in a RecyclerView under a playback control bar, and
 * binds to AudioService, which does the actual playing. The playlist is built straight from
 * resource arrays, or is loaded or expanded by the Audio252276_PlaylistManager service; that
 * service reports back through local broadcasts, which PlaylistManagerReceiver handles.
 * AudioServiceReceiver turns playback broadcasts into seek bar, time and title updates. Shuffle
 * and repeat modes are stored in shared preferences and copied onto both the activity's playlist
 * and the service's playlist. Row context menus lead to track-info dialogs, sharing, cache
 * downloads, and a ringtone flow that parks its request in pendingRequest and pendingTrackIndex
 * while permission screens are open.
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

public class Audio252276 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean sEnabled;
    /**
     * Shared by every instance; isParentReachable asks it, with the "material" key, whether the
     * parent activity can be reached.
     */
    private static AndromoActivity.ActivityReachabilityChecker sReachabilityChecker;
    /**
     * Background colour of the control bar, taken from the toolbar swatch in onToolbarSwatchReady
     * when one is supplied.
     */
    private int musicControlsColor;
    /**
     * Last text passed to setStatusText. It is kept even when the title view is missing, compared
     * against the no_track string to decide whether to overwrite it, and saved across recreation.
     */
    private String statusText;
    /**
     * Taken from the binder in onServiceConnected and set to null in onDestroy. Nearly every
     * control path checks it for null, because playback commands can only be built once the
     * service class and its actions are known.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    /**
     * While this is null, the cache actions in onContextItemSelected send intents to
     * AudioCacheService instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and cleared in onStop, so a background pass never outlives the visible activity.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated once in onCreateDialog for dialog 2. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * The item whose details dialog 3 is fetching. It is set before showDialog(3), cleared when
     * the info is shown or the load is cancelled, and saved in the bundle so a recreation during
     * loading can resume.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running metadata load. Cancelling the progress dialog cancels it, and so does onDestroy.
     */
    InfoLoadTask infoLoadTask;
    /**
     * True when the track resource arrays need PlaylistManager expansion. It decides whether
     * onStop saves the playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistIsExpandable;
    /**
     * Set in onCreate only on a fresh launch that did not come from a notification. It is consumed
     * once the service and the playlist are both available.
     */
    private boolean autoPlayFirstTrack;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The toolbar refresh item, or null before the menu exists or when the refresh entry has been
     * removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh-progress request made before the menu existed, so onCreateOptionsMenu
     * can start the progress late.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Whether the options menu keeps its refresh entry; it is turned on for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * The activity's own playlist. When the bound service already holds the same playlist, the
     * service's object replaces this one, so both share the current index and player state.
     */
    private Playlist playlist;
    private InfoLoadTask trackInfoLoader;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 until onCreate resolves it through AppNameProvider; used for the fallback share text.
     */
    int appNameResId;
    /**
     * Request code 1, 2 or 3 (ringtone, notification or alarm) parked while a permission dialog or
     * a settings screen is open; -1 means nothing is pending.
     */
    private int pendingRequest;
    /**
     * Playlist row index that belongs to pendingRequest; -1 when nothing is pending.
     */
    private int pendingTrackIndex;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType preferredPlayerType;
    private Toast toast;
    /**
     * Full-strength tint for buttons, time text and active indicators.
     */
    private int controlColor;
    /**
     * Dimmed tint for the shuffle and repeat indicators when they are off, derived from
     * controlColor in applyControlColor.
     */
    private int indicatorColor;
    /**
     * True once onServiceConnected has run, and false after a disconnect or an unbind in onStop.
     */
    private boolean serviceBound;
    /**
     * Set before bindService so that onStart and playTrack do not bind twice while a connection is
     * pending. onStop unbinds when either this flag or serviceBound is set.
     */
    private boolean serviceBinding;
    /**
     * Each of these flags starts true and gates one context-menu entry, together with its handler
     * in onContextItemSelected.
     */
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    private boolean shareTrackEnabled;
    private boolean shareMenuEnabled;
    /**
     * Blink phase for the current-time label; true while the label is hidden.
     */
    private boolean timeHidden;
    /**
     * Created in the constructor and so bound to the main looper. showTrackInfo and the info-load
     * error paths post their UI work through it.
     */
    private final Handler handler;
    private int displayRotation;
    /**
     * Track index passed in the launch intent as "AutoPlayTrack"; -1 means none. It is cleared
     * once it has been acted on.
     */
    private int autoPlayTrack;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    private BlinkTimer blinkTimer;
    /**
     * Runs once a second while playing, moving the seek bar and the elapsed time forward.
     */
    private Runnable progressUpdater;
    /**
     * Fields from here down hold the content of the track-info dialog (id 2). They are saved and
     * restored so the dialog can be rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Read by isUsableUrl and kept across recreation. Declared volatile so that a write from a
     * worker thread is seen by the main thread.
     */
    volatile String lastBad7Html;

    /**
     * Sets the sentinels used throughout: -1 marks "none" for the app-name resource, pending
     * request, track index, rotation and auto-play track.
     */
    public Audio252276() {
        super();
        this.appNameResId = -1;
        this.pendingRequest = -1;
        this.pendingTrackIndex = -1;
        this.preferredPlayerType = PlayerType.STREAM;
        this.toast = null;
        this.controlColor = -536870913;
        this.indicatorColor = -536870913;
        this.serviceBound = false;
        this.serviceBinding = false;
        this.ringtoneEnabled = true;
        this.notificationSoundEnabled = true;
        this.alarmSoundEnabled = true;
        this.shareTrackEnabled = true;
        this.shareMenuEnabled = true;
        this.timeHidden = false;
        this.handler = new Handler();
        this.displayRotation = -1;
        this.autoPlayTrack = -1;
        // When the service connects, the activity either adopts the service's playlist, if it is
        // the same one, so the list shows live state, or hands over its own playlist without
        // playing it. Any auto-play deferred until binding runs afterwards.
        this.audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName name, final IBinder service) {
                // The binder carries a reference to the service rather than the service itself;
                // get() may yield null, which is why the checks below test audioService again.
                Audio252276.this.audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
                Audio252276.this.serviceBound = true;
                // Until now the controls showed the unbound no-track state; a refresh picks up any
                // track already loaded in the service.
                Audio252276.this.updatePlayerControls();
                // Reopening the activity while the service is paused on this playlist resumes the
                // blinking time display straight away.
                if (Audio252276.this.audioService != null && Audio252276.this.isPlaylistActive()
                        && Audio252276.this.audioService.getState() == AudioService.PlaybackState.Paused
                        && Audio252276.this.blinkTimer != null) {
                    Audio252276.this.blinkTimer.start();
                }
                if (Audio252276.this.playlist != null && Audio252276.this.audioService != null) {
                    final Playlist servicePlaylist = Audio252276.this.audioService.getPlaylist();
                    // The service already holds tracks. It is only touched when they come from
                    // this same playlist; a different playlist in the service is left as it is.
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        // Adopting the service's object keeps its current index and player state,
                        // so row highlighting matches what is actually playing.
                        if (Audio252276.this.playlist.isSamePlaylist(servicePlaylist)) {
                            Audio252276.this.playlist = servicePlaylist;
                            // Resetting the start index and turning auto-play off is the same pair
                            // of steps this class performs wherever it hands a playlist to the
                            // service.
                            Audio252276.this.audioService.startIndex = 0;
                            Audio252276.this.audioService.setAutoPlay(false);
                            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) Audio252276.this.recyclerView.getAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.setPlaylist(servicePlaylist);
                            }
                        }
                    }
                    else {
                        // The service has no tracks, so it receives this playlist; with auto-play
                        // off, nothing starts playing until a play request arrives.
                        Audio252276.this.audioService.setPlaylist(Audio252276.this.playlist);
                        Audio252276.this.audioService.startIndex = 0;
                        Audio252276.this.audioService.setAutoPlay(false);
                    }
                    // Auto-play waits until the service is bound. A track index passed in the
                    // launch intent wins over first-track auto-play. Both are cleared so a later
                    // rebind does not restart playback.
                    // As in updatePlaylistView, a service already playing or paused on this
                    // playlist is left alone.
                    final boolean same = Audio252276.this.playlist.isSamePlaylist(Audio252276.this.audioService.getPlaylist());
                    // For example, a service paused on another playlist gives true, a service
                    // paused on this playlist gives false, and a service playing anything gives
                    // false.
                    final boolean canAutoPlay = Audio252276.this.audioService.isStopped() || (Audio252276.this.audioService.isPaused() && !same);
                    if (Audio252276.this.autoPlayTrack >= 0) {
                        if (canAutoPlay) {
                            Audio252276.this.playTrack(Audio252276.this.autoPlayTrack);
                        }
                        // Both flags are cleared even when canAutoPlay was false, so the launch
                        // request is dropped rather than retried on a later bind.
                        Audio252276.this.autoPlayTrack = -1;
                        Audio252276.this.autoPlayFirstTrack = false;
                    }
                    else if (Audio252276.this.autoPlayFirstTrack) {
                        if (canAutoPlay) {
                            Audio252276.this.playTrack(0);
                        }
                        Audio252276.this.autoPlayFirstTrack = false;
                    }
                }
                // Indicators follow the stored preferences, which getShuffleMode and getRepeatMode
                // read before falling back to the playlist or service.
                Audio252276.this.updateShuffleIndicator(Audio252276.this.getShuffleMode());
                Audio252276.this.updateRepeatIndicator(Audio252276.this.getRepeatMode());
            }

            // Only the bound flag is cleared; audioService keeps its last reference until
            // onDestroy, so calls made in this gap still reach that object.
            @Override
            public final void onServiceDisconnected(final ComponentName name) {
                Audio252276.this.serviceBound = false;
            }
        };
        // Connection for AudioCacheService. It records the service, then sets up its data file in
        // a fixed order.
        this.cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName name, final IBinder service) {
                Audio252276.this.audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
                Audio252276.this.cacheServiceBound = true;
                // mergeAndDelete runs on the shared file name before makeCurrent switches to the
                // file named for this activity.
                Audio252276.this.audioCacheService.mergeAndDelete("audio_cache.dat");
                Audio252276.this.audioCacheService.makeCurrent("Audio252276_cache.dat");
            }

            @Override
            public final void onServiceDisconnected(final ComponentName name) {
                Audio252276.this.cacheServiceBound = false;
                // The track-info loader is dropped along with the cache connection.
                Audio252276.this.trackInfoLoader = null;
            }
        };
        // Makes the current time blink while playback is paused.
        this.blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                // Nothing happens until setCurrentTime or stopTimeBlink has looked up the label,
                // so early ticks are ignored.
                if (Audio252276.this.currentTimeView != null) {
                    // When the label is hidden it becomes visible, and otherwise invisible; the
                    // flag then records the new phase.
                    Audio252276.this.currentTimeView.setVisibility(Audio252276.this.timeHidden ? View.VISIBLE : View.INVISIBLE);
                    Audio252276.this.timeHidden = !Audio252276.this.timeHidden;
                }
            }
        });
        // Polls the service position once a second. It reschedules itself only while the service
        // reports playing, so a pause or stop ends the loop without an explicit cancel.
        this.progressUpdater = new Runnable() {
            @Override
            public final void run() {
                // Nothing is drawn without a service or a seek bar; onStop clears seekBar, which
                // also ends the loop.
                if (Audio252276.this.audioService != null && Audio252276.this.seekBar != null) {
                    final int position = Audio252276.this.audioService.getPosition();
                    // A position of -1 means the service has none; the label then shows "0:00"
                    // instead of a formatted time.
                    if (position != -1) {
                        Audio252276.this.seekBar.setProgress(position);
                        Audio252276.this.setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        Audio252276.this.seekBar.setProgress(position);
                        Audio252276.this.setCurrentTime("0:00");
                    }
                    // postDelayed on the seek bar runs the next tick on the UI thread;
                    // updatePlayerControls posts the same runnable when playback starts.
                    if (Audio252276.this.audioService.isPlaying()) {
                        Audio252276.this.seekBar.postDelayed(Audio252276.this.progressUpdater, 1000L);
                    }
                }
            }
        };
    }

    /**
     * Builds "Title (Album, Artist, Year)" from the non-empty parts only; for example, title
     * "Intro" with only artist "Band" gives "Intro (Band)". URL items add a space and their uri.
     * With no title, only the uri is used. A non-empty result is wrapped in listening_to; with
     * nothing to describe, including a null item, the result is "".
     */
    private String getShareText(final AudioItem audioItem) {
        // Stays "" for a null item or one with neither title nor uri, and then the final check
        // returns "".
        String s = "";
        if (audioItem != null) {
            String str = audioItem.title;
            if (str != null && str.length() > 0) {
                String str2 = audioItem.album;
                final String artist = audioItem.artist;
                final String year = audioItem.year;
                // Flags for which optional parts are non-empty; the opening bracket is only added
                // when at least one of them is present.
                final boolean b = str2 != null && str2.length() > 0;
                final boolean b2 = artist != null && artist.length() > 0;
                final boolean b3 = year != null && year.length() > 0;
                if (b || b2 || b3) {
                    str = str + " (";
                    // With an album the order is album, then artist, then year, each after ", ":
                    // "Intro (Best, Band, 1999)".
                    if (b) {
                        str2 = str + str2;
                        if (b2) {
                            str2 = str2 + ", " + artist;
                        }
                        str = str2;
                        if (b3) {
                            str = str + ", " + year;
                        }
                    }
                    else if (b2) {
                        // Without an album the artist leads: "Intro (Band, 1999)".
                        str2 = str + artist;
                        str = str2;
                        if (b3) {
                            str = str2 + ", " + year;
                        }
                    }
                    else {
                        // Year alone gives "Intro (1999)".
                        if (b3) {
                            str = str + year;
                        }
                    }
                    str += ")";
                }
                s = str;
                // Remote items append their uri after a single space, so the shared text carries a
                // link to the stream or file.
                if (audioItem.isRemote()) {
                    String string = str;
                    if (str.length() > 0) {
                        string = str + " ";
                    }
                    s = string + audioItem.uri;
                }
            }
            else {
                // The untitled branch shares the bare uri without the remote check, as long as it
                // is non-empty.
                final String uri = audioItem.uri;
                if (uri != null) {
                    if (uri.length() > 0) {
                        s = audioItem.uri;
                    }
                }
            }
        }
        // A non-empty result is formatted into the listening_to string; callers treat "" as a
        // signal to use their own fallback.
        return s.length() > 0 ? this.getString(R.string.listening_to, s) : "";
    }

    /**
     * The step after WRITE_SETTINGS: setting a sound also needs external storage write access.
     * Request codes 1, 2 and 3 become ringtone types 1, 2 and 4, the values getRingtoneTypeName
     * names ringtone, notification and alarm.
     */
    private void setRingtoneWithPermission(final int request, final int trackIndex) {
        // The request is parked first, because a permission prompt returns through a callback that
        // has to find the track again.
        this.pendingRequest = request;
        this.pendingTrackIndex = trackIndex;
        // 0 is PackageManager.PERMISSION_GRANTED, so the sound is set straight away and the
        // pending values are cleared.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            switch (request) {
                case 1: {
                    this.setRingtone(trackIndex, 1);
                    break;
                }
                case 2: {
                    this.setRingtone(trackIndex, 2);
                    break;
                }
                case 3: {
                    this.setRingtone(trackIndex, 4);
                    break;
                }
            }
            this.pendingRequest = -1;
            this.pendingTrackIndex = -1;
        }
        else {
            // After an earlier denial, Android advises an explanation first; the rationale dialog
            // asks before the system prompt is shown again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Positive (-1) sends the system request with pendingRequest as its code. Negative
                // (-2), any other button, or a cancel drops the pending work.
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            case -1: {
                                ActivityCompat.requestPermissions(Audio252276.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Audio252276.this.pendingRequest);
                                break;
                            }
                            case -2: {
                                Audio252276.this.pendingRequest = -1;
                                Audio252276.this.pendingTrackIndex = -1;
                                break;
                            }
                            default: {
                                Audio252276.this.pendingRequest = -1;
                                Audio252276.this.pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audio252276.this.pendingRequest = -1;
                        Audio252276.this.pendingTrackIndex = -1;
                    }
                });
            }
            else {
                // First request, or the user chose not to be asked again: the system dialog is
                // shown directly, and its result comes back in onRequestPermissionsResult under
                // this request code.
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, request);
            }
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist. The outcome arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter falls back to
     * expandPlaylist.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.action.LOAD", null, this, Audio252276_PlaylistManager.class);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252276_playlist.json");
        // Callers pass 86400000 ms (24 hours) normally, and 0 from onCreate when a track-info
        // dialog is being restored.
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Shows dialog 2 for an item. onPrepareDialog calls it with TrackMetadata.empty() when a live
     * stream's uri is not usable; it is package-private so other classes can reach it.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        // The task fields are cleared on the caller's thread before posting, so a cancel arriving
        // meanwhile finds nothing left to cancel.
        this.infoLoadTask = null;
        this.gettingTrackInfoItem = null;
        if (this.handler != null) {
            // The dialog work is posted to the main-thread handler, so this method can be called
            // from any thread.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The "getting track info" progress dialog (id 3) is discarded first;
                    // removeDialog also makes the next showDialog(3) build a fresh one.
                    Audio252276.this.removeDialog(3);
                    String string;
                    // Compared by reference with the shared empty instance; only real metadata
                    // fills the stream section.
                    if (metadata != null && metadata != TrackMetadata.empty()) {
                        final String property = System.getProperty("line.separator");
                        // A stream song title is added under the item title after a blank line,
                        // for example "Radio" + two line separators + "Live Set".
                        Audio252276.this.trackInfoTitle = metadata.getSongTitle().length() > 0
                                ? item.title + property + property + metadata.getSongTitle() : item.title;
                        // status 0 reads as offline and any other value as online; listener counts
                        // and bitrate follow, one per line.
                        string = new StringBuilder()
                                .append(Audio252276.this.getString(metadata.status != 0
                                        ? R.string.metadata_status_online : R.string.metadata_status_offline))
                                .append(property)
                                .append(Audio252276.this.getString(R.string.metadata_current_listeners,
                                        Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners)))
                                .append(property)
                                .append(Audio252276.this.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners)))
                                .append(property)
                                .append(Audio252276.this.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners)))
                                .append(property)
                                .append(Audio252276.this.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate)))
                                .toString();
                    }
                    else {
                        Audio252276.this.trackInfoTitle = item.title;
                        string = "";
                    }
                    Audio252276.this.trackInfoShoutcast = string;
                    // Artist, album and year are blanked, and onPrepareDialog hides any section
                    // whose text is empty.
                    Audio252276.this.trackInfoArtist = "";
                    Audio252276.this.trackInfoAlbum = "";
                    Audio252276.this.trackInfoYear = "";
                    Audio252276.this.trackInfoDescription = item.description;
                    // New content starts at the top; only a restored dialog scrolls back to a
                    // saved offset.
                    Audio252276.this.trackInfoScrollY = 0;
                    Audio252276.this.showingTrackInfo = true;
                    // The first showDialog(2) calls onCreateDialog; every showDialog(2) then calls
                    // onPrepareDialog, which copies these fields into the views.
                    Audio252276.this.showDialog(2);
                    Audio252276.this.isUsableUrl(item.uri);
                }
            });
        }
    }

    /**
     * Shuffle on tints the button with the full control colour; sequential or any other mode puts
     * back the shuffle icon with the dimmed indicator colour.
     */
    private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode) {
        final ImageButton imageButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (shuffleMode) {
                default: {
                    imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SEQUENTIAL: {
                    imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                // Only the tint changes here; the icon set by the other branches stays.
                case SHUFFLE: {
                    imageButton.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity playlist and to the service's playlist, stores it
     * under PLAYLIST_MODE and optionally shows a toast. The menu items pass a null message, so
     * they change the mode silently.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            // Turning shuffle on reorders right away; switching back to sequential only changes
            // the mode field and reorders nothing here.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // When the service holds the same object as this.playlist, it was just shuffled
                // above; hasSameOrder then reports true, which prevents a second shuffle.
                boolean sameOrder;
                if (this.playlist != null) {
                    sameOrder = servicePlaylist.hasSameOrder(this.playlist);
                }
                else {
                    sameOrder = false;
                }
                if (!sameOrder) {
                    servicePlaylist.shuffle();
                }
            }
        }
        this.updateShuffleIndicator(mode);
        // Stored in the fixed-name preferences file, where getShuffleMode reads it first.
        final SharedPreferences preferences = this.getAudioPreferences();
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                // commit() writes synchronously, so a getShuffleMode call right afterwards already
                // sees the new value.
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * OFF uses the repeat icon with the dimmed colour, ONE_TRACK the repeat-one icon in full
     * colour, and ALL_TRACKS the repeat icon in full colour.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode) {
        final ImageView imageView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Unlike shuffle, the service gets the repeat mode through its own setter; the activity
     * playlist field is set directly, and the mode is stored under REPEAT_MODE.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        this.updateRepeatIndicator(mode);
        final SharedPreferences preferences = this.getAudioPreferences();
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by which (-1 positive, -2
     * negative). Back or an outside touch goes to the cancel listener.
     */
    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    private void updatePlayPauseButtons(final boolean playing) {
        // Pause is only offered when playback belongs to this playlist; while another playlist
        // plays, this screen shows play.
        final boolean showPause = playing && this.isPlaylistActive();
        // Buttons are looked up lazily and cached, because this can run before or after the
        // controls stub is inflated.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when the cache service is not bound or the name is empty; otherwise it checks on disk
     * the path the service builds. CacheSyncTask calls it from a background thread.
     */
    private boolean isCachedFileAvailable(final String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getCachedFilePath(fileName)).exists();
    }

    /**
     * Null is never usable; any other value is usable unless it equals lastBad7Html.
     */
    private boolean isUsableUrl(final String s) {
        return s != null && !s.equals(this.lastBad7Html);
    }

    /**
     * WRITE_SETTINGS cannot be granted through requestPermissions, so after a confirmation dialog
     * this opens the system screen for this package. Request code 50 brings the result back to
     * onActivityResult, which resumes with the parked request.
     */
    private void requestWriteSettings(final int request, final int trackIndex) {
        // Parked here so onActivityResult can continue with the storage-permission step for the
        // same row.
        this.pendingRequest = request;
        this.pendingTrackIndex = trackIndex;
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case -1: {
                        // The package: URI opens the write-settings screen for this app alone.
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
                        Audio252276.this.startActivityForResult(intent, 50);
                        break;
                    }
                    case -2: {
                        Audio252276.this.pendingRequest = -1;
                        Audio252276.this.pendingTrackIndex = -1;
                        break;
                    }
                    default: {
                        Audio252276.this.pendingRequest = -1;
                        Audio252276.this.pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Audio252276.this.pendingRequest = -1;
                Audio252276.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service without losing the track it is
     * on. The receivers call it after setting this.playlist to newPlaylist, so the equality test
     * below compares against the new list.
     */
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist current = this.audioService.getPlaylist();
            // A service without a playlist just receives the new one at the end.
            if (current != null) {
                Playlist.prepare();
                // When the service's list already equals the new one, the index mapping is
                // skipped; only the player state is copied.
                if (!current.isEqualTo(this.playlist)) {
                    // The service holds a different playlist; it keeps it, and the new one is not
                    // pushed.
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service playlist's own index is trusted when it points at the item the
                    // service reports as current.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Otherwise the current item is looked up in the new list, first as an
                            // item and then by uri. For example, a track at index 3 before a
                            // refresh that moved it to index 5 yields 5.
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // A -1 or an out-of-range result leaves the new playlist's index as it is.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the service state keeps row indicators such as playing or paused correct
                // on the new object.
                newPlaylist.playerState = this.audioService.getState();
            }
            // startIndex is reset after every hand-over, as elsewhere in this class.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startIndex = 0;
        }
    }

    /**
     * A single Toast is reused so a new message replaces the previous one instead of queueing
     * behind it. Null or empty text is ignored.
     */
    private void showToast(final String s) {
        if (s != null && s.length() > 0) {
            // The Toast is created lazily with empty text; setText then reuses it for every later
            // message.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(s);
                this.toast.show();
            }
        }
    }

    /**
     * -1 means "no colour given": the text colour of the toolbar theme is used, and without such a
     * theme controlColor is left unchanged. The indicator tint is then derived, and both are
     * applied to every control view that is present.
     */
    private void applyControlColor(int color) {
        if (color == -1) {
            final int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeResId));
                this.controlColor = color;
            }
        }
        else {
            this.controlColor = color;
        }
        // Default indicator tint, used when there is no toolbar theme to dim against.
        this.indicatorColor = this.controlColor;
        // With a toolbar theme the indicators get a dimmed version of controlColor, so an active
        // shuffle or repeat state, tinted at full strength, stands out.
        final int themeResId2 = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeResId2 != 0) {
            this.indicatorColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, themeResId2), this.controlColor);
        }
        // Play, pause, previous and next take the full colour, and so do both time labels and the
        // title.
        final ImageView imageView = (ImageView) this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView imageView2 = (ImageView) this.findViewById(R.id.pause);
        if (imageView2 != null) {
            imageView2.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView textView = (TextView) this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.controlColor);
        }
        final TextView textView2 = (TextView) this.findViewById(R.id.time_current);
        if (textView2 != null) {
            textView2.setTextColor(this.controlColor);
        }
        final ImageView imageView3 = (ImageView) this.findViewById(R.id.prev);
        if (imageView3 != null) {
            imageView3.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView imageView4 = (ImageView) this.findViewById(R.id.next);
        if (imageView4 != null) {
            imageView4.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        // Shuffle and repeat are reset to the dimmed tint here; updateShuffleIndicator and
        // updateRepeatIndicator give the active ones full colour again on their next call.
        final ImageView imageView5 = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (imageView5 != null) {
            imageView5.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView imageView6 = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (imageView6 != null) {
            imageView6.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView textView3 = (TextView) this.findViewById(R.id.time_total);
        if (textView3 != null) {
            textView3.setTextColor(this.controlColor);
        }
    }

    /**
     * Validates the request and then sends the item, the playlist folder and the type to
     * SetRingtoneService. Each failure shows a long toast naming the reason and the type.
     */
    private void setRingtone(final int trackIndex, final int ringtoneType) {
        // "mounted" is Environment.MEDIA_MOUNTED; without writable external storage no sound is
        // set.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item = null;
                // An invalid index leaves item null and gives the "could not get selected item"
                // toast.
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }
                if (item != null) {
                    // Live streams have no file that could become a ringtone.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (this.hasTelephony() || ringtoneType != 1) {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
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
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view is looked up lazily and cached until onStop clears the other cached views.
     */
    private void setTotalTime(final String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Starts a track through the service and binds if needed. Without a bound service nothing is
     * sent, although the playlist index has already moved.
     */
    private void playTrack(final int index) {
        if (this.playlist != null) {
            // The activity playlist moves first, so the playlist handed to the service below
            // already points at the chosen track.
            this.playlist.setCurrentIndex(index);
        }
        AudioItem item;
        // The item is read through the adapter; an index it cannot resolve yields null, and
        // nothing is played.
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if (playlistAdapter != null) {
            item = (AudioItem) playlistAdapter.getItem(index);
        }
        else {
            item = null;
        }
        if (item != null && this.audioService != null) {
            // The service receives this playlist before the play command, so TRACK_INDEX refers to
            // these tracks.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startIndex = 0;
            this.audioService.setAutoPlay(false);
            // startService keeps the service running after the activity unbinds; binding alone
            // would tie its life to this screen.
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Clearing the cached title view makes updatePlayerControls treat the title as missing
            // and show the new now-playing text.
            this.trackTitleView = null;
            // Binding with flag 1 (BIND_AUTO_CREATE) lets onServiceConnected fill audioService; an
            // already bound service only needs the controls refreshed.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                this.bindService(intent, this.audioServiceConnection, 1);
            }
            else {
                this.updatePlayerControls();
            }
        }
    }

    /**
     * Also fills the view that the blink timer and stopTimeBlink toggle.
     */
    private void setCurrentTime(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Maps ringtone types 1, 2 and 4 to their display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int type) {
        int resId = 0;
        switch (type) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
            case 1: {
                resId = R.string.ringtone;
                break;
            }
            case 2: {
                resId = R.string.notification_sound;
                break;
            }
            case 4: {
                resId = R.string.alarm_sound;
                break;
            }
        }
        return this.getString(resId);
    }

    /**
     * The text is remembered even when no view exists yet, and onCreate re-applies the saved value
     * after recreation.
     */
    private void setStatusText(final String s) {
        this.statusText = s;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(s);
        }
    }

    /**
     * Yields "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from the resource arrays through the manager service and saves the
     * result to the JSON file. A PLAYLIST_EXPANDED broadcast, or an ERROR with ERROR_EXPANDING,
     * ends the refresh progress started here.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio252276_PlaylistManager.class);
        // Expansion starts from a skeleton playlist that carries the current shuffle and repeat
        // modes and uses the activity class name as its id.
        final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.path = "Audio252276/playlist_732749_417767_252276";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = this.getRepeatMode();
        builder.id = this.getClass().getName();
        // Registered with the manager before startService, so the service finds the skeleton when
        // it handles the intent.
        Audio252276_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID", R.array.Audio252276_track_files);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio252276_track_titles);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio252276_track_descriptions);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio252276_track_types);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252276_playlist.json");
        // With this flag the expanded list is written to the file that loadPlaylist reads.
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshProgress();
    }

    /**
     * Shows the current playlist, restores the saved scroll row and runs any pending auto-play
     * once the service is bound. Without a RecyclerView it does nothing.
     */
    private void updatePlaylistView() {
        if (this.recyclerView == null) {
            return;
        }
        // The adapter is created once and then only given new playlists, so the list keeps its
        // view state.
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio252276));
        }
        else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        // Per-activity preferences written by saveListState; a missing value scrolls to row 0.
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
        // Without a bound service both auto-play flags stay set, and onServiceConnected handles
        // them instead.
        if (this.playlist != null && this.audioService != null) {
            // An explicit track from the launch intent wins over first-track auto-play.
            if (this.autoPlayTrack >= 0) {
                final boolean same = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Auto-play is skipped when the service is playing, or paused on this same
                // playlist, so returning to the screen does not interrupt listening.
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !same)) {
                    this.playTrack(this.autoPlayTrack);
                }
                // The request is consumed even when it was skipped, so it runs at most once.
                this.autoPlayTrack = -1;
            }
            else {
                // Without any pending auto-play the method ends here.
                if (!this.autoPlayFirstTrack) {
                    return;
                }
                final boolean same2 = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !same2)) {
                    this.playTrack(0);
                }
            }
            // Reached after either auto-play branch; both requests are now consumed.
            this.autoPlayFirstTrack = false;
        }
    }

    /**
     * A fixed-name file holding the shuffle and repeat preferences, unlike getPreferences, which
     * keeps the list position for this activity alone.
     */
    private SharedPreferences getAudioPreferences() {
        return this.getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", 0);
    }

    /**
     * The stored name is read with an "OFF" default, so with a preferences file the result is
     * never null. The playlist, then the service, then OFF are only used when getSharedPreferences
     * returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        final SharedPreferences preferences = this.getAudioPreferences();
        Playlist.RepeatMode mode = null;
        if (preferences != null) {
            // valueOf throws IllegalArgumentException if the stored name matches no RepeatMode
            // constant.
            mode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.repeatMode;
            }
            else if (this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the default; valueOf throws on an
     * unknown stored name.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        final SharedPreferences preferences = this.getAudioPreferences();
        Playlist.ShuffleMode mode = null;
        if (preferences != null) {
            mode = Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            }
            else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first fully visible row, and the playlist's player state and current index, in
     * the per-activity preferences. It runs in onPause and before a manual refresh.
     */
    private void saveListState() {
        if (this.layoutManager != null) {
            int findFirstCompletelyVisibleItemPosition;
            // -1 comes back when no row is fully visible, for example with an empty list, and is
            // stored as row 0.
            if ((findFirstCompletelyVisibleItemPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition()) == -1) {
                findFirstCompletelyVisibleItemPosition = 0;
            }
            final SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", findFirstCompletelyVisibleItemPosition);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playerState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    // commit() finishes the write before the activity continues pausing.
                    edit.commit();
                }
            }
        }
    }

    /**
     * True only when the bound service holds this same playlist. Controls, seeks, prev and next,
     * and all AudioServiceReceiver updates depend on it.
     */
    private boolean isPlaylistActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Below API 23 the permission is granted at install; from 23 on, Settings.System.canWrite
     * reports the special grant.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(this);
    }

    /**
     * Returns true when no TelephonyManager is available, so only a manager reporting phone type 0
     * (PHONE_TYPE_NONE) counts as a device without telephony.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Expands the refresh item's action view to show progress. When the menu does not exist yet,
     * the request is remembered and onCreateOptionsMenu carries it out.
     */
    private void startRefreshProgress() {
        boolean pending;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            pending = false;
        }
        else {
            // The refresh item is not created yet; start once the menu is ready.
            pending = true;
        }
        // The flag is cleared once the action view has been expanded, so a later menu rebuild does
        // not expand it again.
        this.startProgressWhenActionReady = pending;
    }

    /**
     * Collapses the refresh action and drops any deferred start; it runs when expansion ends,
     * fails, or the activity stops.
     */
    private void stopRefreshProgress() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenActionReady = false;
    }

    /**
     * Brings the whole control bar in line with the service. The seek bar is looked up again on
     * every call, because onStop clears the cached reference.
     */
    private void updatePlayerControls() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            // Controls are only live when the service is playing this playlist; otherwise the bar
            // shows a reset no-track state.
            if (this.audioService != null && this.isPlaylistActive()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    // The seek bar range is the track duration, so progress and position use the
                    // same units as the service.
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is only replaced when it is missing or shows no_track, so an error
                    // message or a broadcast status text is not overwritten.
                    if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setStatusText(this.audioService.getNowPlayingText());
                    }
                    String current;
                    final int position = this.audioService.getPosition();
                    // -1 means the service has no position yet; the bar and label show zero.
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        current = TimeFormatter.format(position);
                    }
                    else {
                        this.seekBar.setProgress(0);
                        current = "0:00";
                    }
                    this.setCurrentTime(current);
                    final int duration = this.audioService.getDuration();
                    String total;
                    // A duration of -1 is shown as "0:00" rather than passed to the formatter.
                    if (duration != -1) {
                        total = TimeFormatter.format(duration);
                    }
                    else {
                        total = "0:00";
                    }
                    this.setTotalTime(total);
                    // Starts the once-a-second updater; it stops itself when playback stops.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
                // The listener is installed again on every call. Only user drags seek, and only
                // while this playlist is active; the label follows the drag either way.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(final SeekBar seekBar, final int position, final boolean fromUser) {
                        if (fromUser && Audio252276.this.audioService != null) {
                            if (Audio252276.this.isPlaylistActive()) {
                                Audio252276.this.audioService.seekTo(position);
                            }
                            Audio252276.this.setCurrentTime(TimeFormatter.format(position));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(final SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                });
                // Play and pause buttons follow the service state.
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else {
                // Inactive: the bar is disabled and zeroed, the times reset, blinking stops and
                // the title shows no_track.
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.updatePlayPauseButtons(false);
                this.setCurrentTime("0:00");
                this.setTotalTime("0:00");
                this.setStatusText(this.getString(R.string.no_track));
                this.stopTimeBlink();
                // Rows are redrawn so that no row keeps a playing or paused mark.
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Registers this.playlist with the manager and asks it to write the JSON file. The
     * PLAYLIST_SAVED broadcast that follows is ignored by PlaylistManagerReceiver.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.action.SAVE", null, this, Audio252276_PlaylistManager.class);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252276_playlist.json");
        // Set before startService, because the manager saves whatever playlist is registered when
        // it handles SAVE.
        Audio252276_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Stops the blink timer and leaves the time label visible. It does nothing before the label
     * has been looked up.
     */
    void stopTimeBlink() {
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping a row plays it right away.
     */
    @Override
    public final void onItemClick(final int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }
        this.playTrack(position);
        getAnalyticsEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu for a row. Each entry's group id names the action and its item id
     * carries the row position, and onContextItemSelected reads both back.
     */
    @Override
    public final void onCreateItemContextMenu(final ContextMenu contextMenu, final int position) {
        // Invalid positions get no menu entries at all.
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                // Group 6 opens track info; it is only offered when the row's item could be read.
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Group 1 sets the phone ringtone; it also needs telephony, matching the check in
            // setRingtone.
            if (this.ringtoneEnabled && this.hasTelephony()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundEnabled) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundEnabled) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareTrackEnabled) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audio252276_activity_title);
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
     * Asks the shared checker, under the "material" key, whether the parent screen is reachable.
     */
    @Override
    protected boolean isParentReachable() {
        return Audio252276.sReachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Handles the return from the write-settings screen opened by requestWriteSettings.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        switch (requestCode) {
            // 50 is the request code requestWriteSettings passes to startActivityForResult.
            case 50: {
                if (this.canWriteSettings()) {
                    // The grant now exists, so the parked request continues to the
                    // storage-permission step for the same row.
                    if (this.pendingRequest != -1 && this.pendingTrackIndex != -1) {
                        this.setRingtoneWithPermission(this.pendingRequest, this.pendingTrackIndex);
                        break;
                    }
                    break;
                }
                else {
                    // Settings permission still missing: the pending ringtone request is dropped.
                    this.pendingRequest = -1;
                    this.pendingTrackIndex = -1;
                    break;
                }
            }
        }
        // Every result, including code 50, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * One click handler for all control-bar buttons, dispatched on view id. Transport buttons only
     * act with a bound service; prev and next can also move the local selection without one.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            // Play sends the activity playlist to the service and resumes at its current index, or
            // at 0 when there is no playlist.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Handing over the playlist first means pressing play always plays this
                    // screen's list, even if the service held another one.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startIndex = 0;
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    getAnalyticsEventName();
                    this.getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                // Pause and stop go through startService intents built from the service's own
                // action names, not through direct method calls.
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // While this playlist is active the service moves tracks; otherwise only the local
                // index moves and the rows are redrawn to show the new selection.
                if (this.isPlaylistActive()) {
                    this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    // Moves the local selection back one track without starting playback.
                    this.playlist.previous();
                    final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                // Next mirrors prev: the service advances while this playlist is active.
                if (this.isPlaylistActive()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    // MANUAL advance of the local selection only, with no playback.
                    this.playlist.advance(Playlist.AdvanceMode.MANUAL);
                    final RecyclerView.Adapter adapter2 = this.recyclerView.getAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Toggles between sequential and shuffle with a confirming toast; the stored
                // preference decides the current state.
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Cycles the repeat mode OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF,
                // each with a toast.
                switch (this.getRepeatMode()) {
                    case OFF: {
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        return;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        return;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        return;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles the row context-menu actions. The group id selects the action and the item id is the
     * row index; handled groups return true even when nothing could be done.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // -1 means the item carries no row position, so the superclass handles it.
        if (itemId != -1) {
            final int groupId = menuItem.getGroupId();
            switch (groupId) {
                // Group 6 shows the progress dialog; onPrepareDialog for id 3 then starts the load
                // for gettingTrackInfoItem.
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            item.type.isLiveStream();
                            // Set before showDialog, because onPrepareDialog reads it
                            // synchronously.
                            this.gettingTrackInfoItem = item;
                            this.showDialog(3);
                        }
                    }
                    return true;
                }
                // Groups 1 to 3 first make sure WRITE_SETTINGS is granted, then move on to the
                // storage-permission step.
                case 1: {
                    if (this.ringtoneEnabled) {
                        if (this.canWriteSettings()) {
                            this.setRingtoneWithPermission(1, itemId);
                            return true;
                        }
                        // No settings grant yet: the request waits on the system screen and
                        // resumes in onActivityResult.
                        this.requestWriteSettings(1, itemId);
                    }
                    return true;
                }
                case 2: {
                    if (this.notificationSoundEnabled) {
                        if (this.canWriteSettings()) {
                            this.setRingtoneWithPermission(2, itemId);
                            return true;
                        }
                        this.requestWriteSettings(2, itemId);
                    }
                    return true;
                }
                case 3: {
                    if (this.alarmSoundEnabled) {
                        if (this.canWriteSettings()) {
                            this.setRingtoneWithPermission(3, itemId);
                            return true;
                        }
                        this.requestWriteSettings(3, itemId);
                    }
                    return true;
                }
                // Shares the row's description as plain text through the system chooser flow.
                case 4: {
                    if (this.shareTrackEnabled) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            final AudioItem item2 = this.playlist.getItem(itemId);
                            if (item2 != null) {
                                final String s = this.getShareText(item2);
                                // When getShareText finds nothing to say, the share names the app
                                // instead.
                                final String text = s.length() == 0
                                        ? this.getString(R.string.listening_to, AppNameProvider.getAppName(this, this.appNameResId)) : s;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    return true;
                }
                // Group 11 downloads the track into the cache and plays it when the download
                // finishes. Live streams and items that cannot be cached are skipped.
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item3 = this.playlist.getItem(itemId);
                        if (item3 != null && item3.isCacheable() && !item3.type.isLiveStream()) {
                            // Each PendingIntent gets a fresh request code from IdGenerator;
                            // PendingIntents differing only in extras would otherwise be treated
                            // as one and share extras.
                            final int requestCode = IdGenerator.next();
                            final Playlist currentPlaylist = this.playlist;
                            final String title = item3.title;
                            // The deferred play intent carries the row index, the playlist id, the
                            // manager's action prefix and the title, so the service can play this
                            // track later without the activity.
                            final Intent playIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", itemId);
                            playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX", Audio252276_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", title);
                            }
                            // A PendingIntent that reloads this playlist's JSON file goes along
                            // with the play intent.
                            final Intent loadIntent = Audio252276_PlaylistManager.createLoadIntent(this, "Audio252276_playlist.json");
                            playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            // The play intent wrapped for the cache service to fire after the
                            // download; flags 0 keep the default PendingIntent behaviour.
                            final PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (service != null) {
                                // With the cache service bound the call is direct; otherwise the
                                // same request goes as a DOWNLOAD intent with AUTOPLAY set.
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(item3.uri, false, true, service);
                                }
                                else {
                                    // The application context is used as the base of the fallback
                                    // intent, so it does not refer to this activity.
                                    final Intent downloadIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", item3.uri);
                                    downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", service);
                                    this.startService(downloadIntent);
                                }
                                getAnalyticsEventName();
                                this.getActivityTitleForAnalytics();
                                return true;
                            }
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            return true;
                        }
                    }
                    return true;
                }
                // Group 12 downloads without playing; the fallback intent sets AUTOPLAY to false.
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item4 = this.playlist.getItem(itemId);
                        if (item4 != null && item4.isCacheable() && !item4.type.isLiveStream()) {
                            // Direct call when bound; otherwise a DOWNLOAD intent does the same.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item4.uri);
                                return true;
                            }
                            final Intent intent2 = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", item4.uri);
                            intent2.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
                            this.startService(intent2);
                            return true;
                        }
                    }
                    return true;
                }
                // Group 13 cancels a download; it only works with the cache service bound, since
                // no intent fallback exists for it.
                case 13: {
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem item5 = this.playlist.getItem(itemId);
                        if (item5 != null) {
                            this.audioCacheService.cancelDownload(item5.uri);
                            return true;
                        }
                    }
                    return true;
                }
                // Groups 14 and 15 both play the row, just as a tap does.
                case 14:
                case 15: {
                    this.playTrack(itemId);
                    getAnalyticsEventName();
                    this.getActivityTitleForAnalytics();
                    return true;
                }
                // Group 16 pauses, but only when the row is the current track of the playlist the
                // service is playing; otherwise nothing happens.
                case 16: {
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.startIndex = 0;
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        return true;
                    }
                    return true;
                }
                // Group 17 stops under the same condition as pause.
                case 17: {
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.startIndex = 0;
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        return true;
                    }
                    return true;
                }
                // Group 18 restarts a track. For the playing row it seeks to 0; for any row with
                // the cache bound it also resets the stored cache percentage to 0. The rows are
                // redrawn only if something changed.
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed = false;
                        // Restart of the current row in the active playlist: seek to the start,
                        // then reset the percentage if the cache is bound.
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.startIndex = 0;
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPercentage(this.playlist.getUrl(itemId), 0);
                            }
                            changed = true;
                        }
                        else if (this.audioCacheService != null) {
                            // Any other row: only the cache percentage is reset.
                            this.audioCacheService.setPercentage(this.playlist.getUrl(itemId), 0);
                            changed = true;
                        }
                        if (changed) {
                            final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                }
                // Group 19 deletes the row's cached file, directly or through a DELETE intent when
                // the cache service is not bound.
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item6 = this.playlist.getItem(itemId);
                        if (item6 != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteFromCache(item6.uri);
                                return true;
                            }
                            final Intent intent3 = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", item6.uri);
                            this.startService(intent3);
                            return true;
                        }
                    }
                    return true;
                }
                // Groups this class does not handle go to the superclass.
                default: {
                    return super.onContextItemSelected(menuItem);
                }
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Order matters here. Controls and list are set up before the saved state is restored, and
     * playlist building comes after that, because updatePlaylistView needs the RecyclerView and
     * the auto-play flags.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audio252276_activity_title);
        // The control bar lives in a ViewStub and is inflated on demand; if inflation yields
        // nothing, the stub is hidden.
        final ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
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
        // The list must exist before any playlist is shown, since updatePlaylistView returns early
        // without it.
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Resolved once; the share fallbacks need it.
        if (this.appNameResId == -1) {
            this.appNameResId = AppNameProvider.getAppNameResId(this);
        }
        boolean trackInfoPending;
        // Restores the state written in onSaveInstanceState, so dialogs, title text and refresh
        // progress survive recreation.
        if (savedInstanceState != null) {
            // trackInfoPending becomes true if the info dialog was open, or if a load was in
            // progress when the activity went down.
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastBad7Html = savedInstanceState.getString("LastBad7Html");
            this.gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // An unfinished info load counts as pending, too.
            if (this.gettingTrackInfoItem != null) {
                trackInfoPending = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setStatusText(this.statusText);
            }
            // Carries a deferred refresh-progress start across recreation; onCreateOptionsMenu
            // consumes it.
            this.startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoPending = false;
        }
        final Intent intent = this.getIntent();
        boolean fromNotification;
        if (intent != null) {
            // The intent's auto-play index only counts on a fresh launch; after rotation the
            // intent is the same, and playing it again would restart the track.
            this.autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        else {
            fromNotification = false;
        }
        // Launches from a notification, and recreations, do not auto-play the first track.
        this.autoPlayFirstTrack = savedInstanceState == null && !fromNotification;
        // If the manager is already loading or expanding, for example after a rotation in
        // mid-load, no second request starts; its broadcast will deliver the playlist.
        if (!Audio252276_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandable playlists go through the manager's saved file; others are built right
            // here from the resource arrays.
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio252276_track_types, R.array.Audio252276_track_files);
            if (this.playlistIsExpandable) {
                this.needRefreshAction = true;
                // Normally a file at most 86400000 ms (24 hours) old is accepted; with a
                // track-info dialog pending, 0 is passed instead.
                this.loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            }
            else {
                // Non-expandable: the playlist is built synchronously with the stored modes and
                // the class name as id, then shown at once.
                final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.path = "Audio252276/playlist_732749_417767_252276";
                final Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this, R.array.Audio252276_track_files,
                        R.array.Audio252276_track_titles, R.array.Audio252276_track_descriptions, R.array.Audio252276_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksBuilder.shuffleMode = this.getShuffleMode();
                tracksBuilder.repeatMode = this.getRepeatMode();
                tracksBuilder.id = this.getClass().getName();
                // Built here, so updatePlaylistView below can show it without waiting for a
                // broadcast.
                this.playlist = tracksBuilder.build();
                this.updatePlaylistView();
            }
        }
        else {
            // The flags are only recomputed on a fresh start; after recreation the values restored
            // from the bundle are kept.
            if (savedInstanceState == null) {
                // One chained assignment sets both needRefreshAction and playlistIsExpandable to
                // the same result.
                this.needRefreshAction = this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio252276_track_types, R.array.Audio252276_track_files);
            }
            // Only expansion shows progress; a plain load in flight does not.
            if (Audio252276_PlaylistManager.isExpanding(this)) {
                this.startRefreshProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys control music volume on this
        // screen.
        this.setVolumeControlStream(3);
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        // The display rotation is recorded at creation time.
        final Display defaultDisplay = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        // -1 tells applyControlColor to take the toolbar theme's text colour until a swatch
        // arrives.
        this.applyControlColor(-1);
    }

    /**
     * Managed dialogs: 2 is the track-info dialog and 3 the indeterminate "getting track info"
     * progress; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            // The content view is kept in trackInfoView so that onPrepareDialog and
            // onSaveInstanceState can reach its children.
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // OK or cancel clears the flag, so a later recreation does not reopen the
                        // dialog.
                        Audio252276.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audio252276.this.showingTrackInfo = false;
                    }
                }).create();
            }
            // Cancelling the progress dialog aborts the running load.
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Only acts while a load is running; the task is cancelled and the managed
                        // dialog discarded, so the next request builds it again.
                        if (Audio252276.this.infoLoadTask != null) {
                            Audio252276.this.infoLoadTask.cancel(true);
                            Audio252276.this.infoLoadTask = null;
                            Audio252276.this.gettingTrackInfoItem = null;
                            Audio252276.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }

    /**
     * Inflates the list menu, then keeps or removes the share and refresh entries according to the
     * flags.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // 2 is SHOW_AS_ACTION_ALWAYS, which keeps share in the toolbar instead of the
                // overflow menu.
                item.setShowAsAction(2);
                if (item != null) {
                    item.setShowAsAction(2);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // Expandable playlists keep refresh, and the item is captured for startRefreshProgress.
        if (this.needRefreshAction) {
            // Captured before the deferred start below, which needs this reference.
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenActionReady) {
                this.startRefreshProgress();
            }
        }
        else {
            // Without refresh the reference is cleared, so the progress methods do nothing.
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    /**
     * A delayed ad load re-fills the content ad slot.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any info load and stops blinking. Unbinding already happened in onStop.
     */
    @Override
    protected void onDestroy() {
        if (this.infoLoadTask != null) {
            this.infoLoadTask.cancel(true);
            this.infoLoadTask = null;
        }
        this.gettingTrackInfoItem = null;
        if (this.blinkTimer != null) {
            this.blinkTimer.stop();
        }
        // Dropping the reference ensures no later callback on this instance drives the service.
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Options menu actions. Items not handled here, including both shuffle entries after they have
     * applied their mode, go on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            // Always answers with the no_current_track toast.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // A manual refresh saves the scroll row first, so the re-expanded list returns to the
            // same place.
            case R.id.refresh: {
                this.saveListState();
                this.expandPlaylist();
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            // The repeat menu items only act when a playlist exists; they set the mode without a
            // toast.
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            // Share prefers what the service reports as now playing; failing that, the playlist's
            // current item; failing that, the app name.
            case R.id.share: {
                String s = "";
                // With a loaded track the now-playing text is used, unless it is the no_track
                // string, and for a remote item its uri is appended after a space.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    final String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        s = this.getString(R.string.listening_to, nowPlaying);
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (s.length() > 0) {
                            s = s + " ";
                        }
                        s = s + currentItem.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    // Without a service track the activity's current item is described by
                    // getShareText.
                    s = this.getShareText(this.playlist.getCurrentItem());
                }
                // An empty result falls back to listening_to with the app name.
                final String text = s.length() == 0
                        ? this.getString(R.string.listening_to, AppNameProvider.getAppName(this, this.appNameResId)) : s;
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            // Stop is sent only with a bound service but reported as handled either way.
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        if (!handled) {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Saves the scroll row and player state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.saveListState();
        // Cleared here and set in onRetainCustomNonConfigurationInstance, so it is only true
        // between a configuration-change retain and the next pause.
        this.retainingInstance = false;
    }

    /**
     * For id 2, fills the info view from the trackInfo fields; for id 3, starts the metadata load
     * that suits the item's kind.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Id 2 is only filled while showingTrackInfo is true and the view exists.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or null title shows track_has_no_title instead.
                    textView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0
                            ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Every section works the same way: with non-empty text its heading, divider and
                // text are shown; otherwise all three are hidden.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    // A description resets the scroll, so the saved offset is applied last, after
                    // the text has been laid out.
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Restore the scroll position after layout.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audio252276.this.trackInfoScrollY);
                                }
                            });
                        }
                        // Nothing follows the description section, so returning here skips no
                        // work.
                        return;
                    }
                }
                else {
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
        else if (id == 3) {
            // Id 3 starts the load for gettingTrackInfoItem; a null item posts the error runnable.
            final AudioItem item = this.gettingTrackInfoItem;
            if (item != null) {
                // Live streams get stream metadata from their uri; a uri that isUsableUrl rejects
                // goes straight to the info dialog with empty metadata.
                if (item.type.isLiveStream()) {
                    // Started as an AsyncTask with the uri; the callback receives the activity and
                    // the item.
                    if (this.isUsableUrl(item.uri)) {
                        this.gettingTrackInfoItem = item;
                        final StreamInfoTask streamTask = new StreamInfoTask(new Audio252276StreamCallback(this, item));
                        this.infoLoadTask = streamTask;
                        streamTask.execute(new String[] { item.uri });
                        return;
                    }
                    // No load runs; showTrackInfo closes the progress dialog and shows the title
                    // and description only.
                    this.showTrackInfo(item, TrackMetadata.empty());
                    return;
                }
                this.gettingTrackInfoItem = item;
                final TrackInfoCallback fileListener = new Audio252276InfoLoadedCallback(this, item);
                // Bundled assets are opened through the AssetManager; other items are read from
                // their uri by FileMetadataTask.
                if (item.isAsset()) {
                    final AssetMetadataTask assetTask = new AssetMetadataTask(fileListener);
                    this.infoLoadTask = assetTask;
                    try {
                        final String uri = item.uri;
                        final String folder = this.playlist != null ? this.playlist.folder : null;
                        // Asset paths are relative to the playlist folder: folder "music" and uri
                        // "a.mp3" give "music/a.mp3", while an empty or missing folder uses the
                        // uri alone.
                        final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        // openFd can throw IOException, for example for a missing or compressed
                        // asset, which the catch below handles.
                        assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        return;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        // On failure the task fields are cleared, and a fallback runnable posted
                        // through the handler takes over.
                        this.infoLoadTask = null;
                        this.gettingTrackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Audio252276InfoFallback(this, item));
                        }
                        return;
                    }
                }
                // Files and remote non-stream items are read by their uri.
                final FileMetadataTask fileTask = new FileMetadataTask(fileListener);
                this.infoLoadTask = fileTask;
                fileTask.execute(new String[] { item.uri });
                return;
            }
            // Nothing was selected, so the error runnable is posted through the handler.
            if (this.handler != null) {
                this.handler.post(new Audio252276InfoErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the radio entries that match the stored shuffle and repeat modes before the menu
     * appears.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                // Sequential checks "off"; any other shuffle mode checks "on".
                final MenuItem item2 = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item2 != null) {
                    item2.setChecked(true);
                }
            }
        }
        final MenuItem item3 = menu.findItem(R.id.repeat_mode);
        if (item3 != null) {
            final SubMenu subMenu2 = item3.getSubMenu();
            if (subMenu2 != null) {
                final Playlist.RepeatMode mode = this.getRepeatMode();
                // OFF is the default check, also used for any mode without a matching entry.
                int checkedId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK: {
                        checkedId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        break;
                    }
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
     * Result of the storage request made by setRingtoneWithPermission; codes 1, 2 and 3 map to
     * ringtone types 1, 2 and 4.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 1: {
                // 0 is PERMISSION_GRANTED. An empty result array, as when the request is
                // interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setRingtone(this.pendingTrackIndex, 1);
                    break;
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setRingtone(this.pendingTrackIndex, 2);
                    break;
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setRingtone(this.pendingTrackIndex, 4);
                    break;
                }
                break;
            }
        }
        // The pending request is cleared after every result, whether it was granted, denied or
        // belongs to another code.
        this.pendingRequest = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * On return from the background, an expandable playlist is refreshed to match whatever the
     * manager last did.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Non-expandable playlists come from the resource arrays and need no refresh.
        if (this.playlistIsExpandable) {
            AdManager.refresh();
            // EXPANDED re-runs the expansion, and SAVED reloads the file with the one-day maximum
            // age; any other status leaves the list unchanged.
            final PlaylistStatus status = Audio252276_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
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
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the state that onCreate restores: the pending info item, the dialog contents and
     * scroll offset, the refresh flags and the status text.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The item is only stored while a load is unfinished, and its presence tells onCreate that
        // an info dialog is pending.
        if (this.gettingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.gettingTrackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBad7Html);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read live from the open dialog, so a restored dialog scrolls back
        // to the same place.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        // Saves the deferred-progress and refresh flags, so the menu after recreation looks the
        // same.
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenActionReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds to the player and registers the three local receivers. onStop undoes each of these
     * steps.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on every start, so a change made on another screen takes effect.
        this.preferredPlayerType = PodcastPreferences.getPlayerType(this);
        // Guarded by both flags, so a bind already in flight, for example from playTrack, is not
        // repeated.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            // The START action with player type 0 is the bind intent; flag 1 is BIND_AUTO_CREATE,
            // so binding creates the service if needed.
            final Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioServiceConnection, 1);
        }
        // Each receiver is registered once per start, and the null check skips one that is already
        // registered.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter3);
            }
        }
        // Refreshes the controls at once; before binding completes they show the no-track state,
        // and onServiceConnected updates them again.
        this.updatePlayerControls();
    }

    /**
     * Saves, cancels, unbinds and unregisters in turn, so nothing from this activity runs while it
     * is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding, which
        // avoids overlapping writes.
        if (this.playlistIsExpandable && !Audio252276_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Unbinding covers a bind still in flight, too; both flags are cleared so that onStart
        // binds again.
        if (this.serviceBound || this.serviceBinding) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        // Unregistering matches the registrations in onStart, so no broadcast reaches a stopped
        // activity.
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cached views are dropped and looked up again later; a null seekBar also stops
        // progressUpdater from drawing.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshProgress();
    }

    /**
     * Tints the control bar from the toolbar colours once they are known.
     */
    @Override
    protected void onToolbarSwatchReady(final int backgroundColor, final int foregroundColor) {
        // A background of -1 means none was given, and the layout's own colour stays.
        if (backgroundColor != -1) {
            this.musicControlsColor = backgroundColor;
            final LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.musicControlsColor);
            }
        }
        // The foreground goes to applyControlColor, where -1 again means "derive from the toolbar
        // theme".
        this.applyControlColor(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    static {
        // Runs once when the class loads; the reachability checker is shared by all instances.
        sEnabled = true;
        Audio252276.sReachabilityChecker = new AndromoActivity.ActivityReachabilityChecker();
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Applies playback broadcasts from the service to the control bar. Broadcasts about another
     * playlist are ignored, so this screen only reflects its own tracks.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Every branch below depends on the service holding this playlist.
            if (Audio252276.this.isPlaylistActive()) {
                if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action)) {
                    final String state = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
                    intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                    // valueOf throws if the STATE extra is missing or names no PlaybackState
                    // constant.
                    switch (AudioService.PlaybackState.valueOf(state)) {
                        // Preparing shows the pause button early and zeros the time while the
                        // track loads.
                        case Preparing: {
                            if (Audio252276.this.audioService != null) {
                                Audio252276.this.setStatusText(Audio252276.this.audioService.getNowPlayingText());
                            }
                            Audio252276.this.updatePlayPauseButtons(true);
                            Audio252276.this.stopTimeBlink();
                            if (Audio252276.this.seekBar != null) {
                                Audio252276.this.seekBar.setProgress(0);
                            }
                            Audio252276.this.setCurrentTime("0:00");
                            break;
                        }
                        // Stopped resets the bar; the seek bar is looked up here because onStop
                        // may have cleared it.
                        case Stopped: {
                            if (Audio252276.this.seekBar == null) {
                                Audio252276.this.seekBar = (SeekBar) Audio252276.this.findViewById(R.id.seekbar);
                            }
                            if (Audio252276.this.seekBar != null) {
                                Audio252276.this.seekBar.setProgress(0);
                            }
                            Audio252276.this.setCurrentTime("0:00");
                            Audio252276.this.updatePlayPauseButtons(false);
                            Audio252276.this.stopTimeBlink();
                            // After a stop the title is blanked, unless it already shows no_track.
                            if (Audio252276.this.statusText != null && !Audio252276.this.statusText.equals(Audio252276.this.getString(R.string.no_track))) {
                                Audio252276.this.setStatusText("");
                            }
                            break;
                        }
                        // Playing runs a full refresh, which also restarts the once-a-second
                        // updater.
                        case Playing: {
                            Audio252276.this.updatePlayerControls();
                            Audio252276.this.updatePlayPauseButtons(true);
                            Audio252276.this.stopTimeBlink();
                            break;
                        }
                        // Paused shows play and starts the blinking time display.
                        case Paused: {
                            Audio252276.this.updatePlayPauseButtons(false);
                            if (Audio252276.this.blinkTimer != null) {
                                Audio252276.this.blinkTimer.start();
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // After any state change the rows are redrawn, so playing and paused marks
                    // follow the service.
                    final RecyclerView.Adapter adapter = Audio252276.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action)) {
                    if (Audio252276.this.seekBar != null) {
                        // A missing SEEK_POSITION extra reads as 0.
                        final int intExtra = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
                        Audio252276.this.seekBar.setProgress(intExtra);
                        Audio252276.this.setCurrentTime(TimeFormatter.format(intExtra));
                    }
                }
                else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String stringExtra = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
                    // Empty or missing text shows no_track. Text arriving while the service is
                    // stopped blanks the title, unless the title already shows no_track.
                    if (stringExtra != null && stringExtra.length() != 0) {
                        if (Audio252276.this.audioService != null && Audio252276.this.audioService.getState() == AudioService.PlaybackState.Stopped
                                && Audio252276.this.statusText != null
                                && !Audio252276.this.statusText.equals(Audio252276.this.getString(R.string.no_track))) {
                            stringExtra = "";
                        }
                    }
                    else {
                        stringExtra = Audio252276.this.getString(R.string.no_track);
                    }
                    Audio252276.this.setStatusText(stringExtra);
                }
                else if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action) && "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action)) {
                    // A null ERROR_MESSAGE leaves the title as it is.
                    final String stringExtra2 = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
                    if (stringExtra2 != null) {
                        Audio252276.this.setStatusText(stringExtra2);
                    }
                }
            }
        }
    }

    /**
     * Background pass that reconciles the cache records for each playlist item with the files on
     * disk and with the service's playback state. It returns whether anything changed, and
     * onPostExecute then redraws the rows.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object>
    {
        /**
         * The activity whose playlist and services this task reads.
         */
        Audio252276 audio;

        /**
         * Runs off the main thread and reads the activity's fields directly; each loop checks
         * isCancelled, so the cancel in onStop stops it between items.
         */
        @Override
        protected final Object doInBackground(final Object... params)
        {
            final Playlist playlist = this.audio.playlist;
            boolean changed = false;
            if (playlist != null && this.audio.audioCacheService != null)
            {
                // Cache settings are read once per pass: whether caching is enabled, and whether
                // queued items download automatically.
                final boolean cacheEnabled = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isQueueEnabled();
                if (this.audio.audioService != null)
                {
                    // With a bound service, playback state is reconciled as well; active means the
                    // service holds this playlist.
                    final boolean active = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() is compared instead,
                    // and isSameAs decides whether any row counts as current.
                    final AudioItem currentItem = active ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                    final int size = this.audio.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !this.isCancelled(); ++i)
                    {
                        final AudioItem item = this.audio.playlist.getItem(i);
                        if (item != null)
                        {
                            final String uri = item.uri;
                            // isCurrent marks the row the service is on.
                            final boolean isCurrent = item.isSameAs(currentItem);
                            if (this.audio.audioCacheService.contains(uri))
                            {
                                final CacheItem cacheItem = this.audio.audioCacheService.getItem(uri);
                                // Marked downloaded, but caching is off or the file is gone: the
                                // cached flag is cleared.
                                if (cacheItem.downloaded)
                                {
                                    // A downloaded record stays valid only while caching is
                                    // enabled and its file exists.
                                    if (!(cacheEnabled && this.audio.isCachedFileAvailable(cacheItem.fileName)))
                                    {
                                        this.audio.audioCacheService.setCached(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    // In state DOWNLOADED but not flagged: flagged as cached if
                                    // the file exists, otherwise reset to NONE.
                                    if (cacheEnabled && this.audio.isCachedFileAvailable(cacheItem.fileName))
                                    {
                                        this.audio.audioCacheService.setCached(uri, true);
                                    }
                                    else
                                    {
                                        this.audio.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheState state = cacheItem.state;
                                // Queued items start downloading when auto-download is on, unless
                                // they are live streams or not cacheable.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED)
                                {
                                    if (item.isCacheable() && !item.type.isLiveStream())
                                    {
                                        this.audio.audioCacheService.download(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!active || !isCurrent))
                                {
                                    this.audio.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row mirrors the service: STREAMING or PLAYING while
                            // playing, PAUSED while paused.
                            if (active && isCurrent)
                            {
                                // Streaming playback is marked STREAMING, playback from the cache
                                // PLAYING.
                                if (this.audio.audioService.isPlaying())
                                {
                                    if (this.audio.audioService.isStreaming())
                                    {
                                        this.audio.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else
                                    {
                                        this.audio.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else
                                {
                                    // Neither playing nor paused, as when stopped: the status is
                                    // left alone and the row is not counted as changed.
                                    if (!this.audio.audioService.isPaused()) {
                                        continue;
                                    }
                                    this.audio.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without a service only the file checks run; playback statuses are left
                    // untouched.
                    final int size2 = this.audio.playlist.size();
                    changed = false;
                    for (int j = 0; j < size2 && !this.isCancelled(); ++j)
                    {
                        final AudioItem item2 = this.audio.playlist.getItem(j);
                        if (item2 != null)
                        {
                            final String uri2 = item2.uri;
                            if (this.audio.audioCacheService.contains(uri2))
                            {
                                final CacheItem cacheItem2 = this.audio.audioCacheService.getItem(uri2);
                                if (cacheItem2.downloaded)
                                {
                                    // A consistent downloaded record is skipped, so it does not
                                    // count as a change.
                                    if (cacheEnabled && this.audio.isCachedFileAvailable(cacheItem2.fileName)) {
                                        continue;
                                    }
                                    this.audio.audioCacheService.setCached(uri2, false);
                                }
                                else
                                {
                                    // Records that are neither flagged downloaded nor in state
                                    // DOWNLOADED need nothing.
                                    if (cacheItem2.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && this.audio.isCachedFileAvailable(cacheItem2.fileName))
                                    {
                                        this.audio.audioCacheService.setCached(uri2, true);
                                    }
                                    else
                                    {
                                        this.audio.audioCacheService.setStatus(uri2, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (this.audio.playlist != null) {
                final AudioCacheService service = this.audio.audioCacheService;
            }
            // Boxed as an Object to fit the generic AsyncTask result; onPostExecute unboxes it.
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread after doInBackground; a cancelled task or an unchanged pass
         * skips the redraw.
         */
        @Override
        protected final void onPostExecute(final Object o) {
            final Boolean changed = (Boolean) o;
            // Unboxing assumes doInBackground returned a Boolean, which it does on every path.
            if (!this.isCancelled() && changed && this.audio.recyclerView != null) {
                final RecyclerView.Adapter adapter = this.audio.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles the manager's results: a loaded or expanded playlist replaces the current one, a
     * missing file triggers expansion, and errors end the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // PLAYLIST_LOADED adopts the file's playlist, keeps the stored modes and keeps the
            // service in step.
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced: the service is updated when it is bound
                // and holds no playlist or the same one as the old list, and left alone when it
                // plays a different playlist.
                boolean updateService = true;
                if (Audio252276.this.audioService == null || (Audio252276.this.audioService.getPlaylist() != null && !Audio252276.this.audioService.getPlaylist().isSamePlaylist(Audio252276.this.playlist))) {
                    updateService = false;
                }
                // The stored modes override whatever the file saved, so user choices win over the
                // loaded file.
                final Playlist.RepeatMode repeatMode = Audio252276.this.getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Audio252276.this.getShuffleMode();
                // The manager keeps its result in a static slot, which is read here; a null result
                // leaves everything unchanged.
                final Playlist loaded = Audio252276_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Audio252276.this.playlist = loaded;
                    Audio252276.this.playlist.repeatMode = repeatMode;
                    Audio252276.this.playlist.shuffleMode = shuffleMode;
                    // Hands over the new list while preserving the service's current track.
                    Audio252276.this.syncServicePlaylist(Audio252276.this.playlist);
                    Audio252276.this.updatePlaylistView();
                    Audio252276.this.updateShuffleIndicator(Audio252276.this.getShuffleMode());
                    Audio252276.this.updateRepeatIndicator(Audio252276.this.getRepeatMode());
                    // The adopted list, with the modes applied, is written back to the file.
                    Audio252276.this.savePlaylist();
                    // startIndex is reset after the hand-over, as on every other playlist
                    // hand-over in this class.
                    if (updateService) {
                        Audio252276.this.audioService.setPlaylist(Audio252276.this.playlist);
                        Audio252276.this.audioService.startIndex = 0;
                    }
                    Audio252276.this.updatePlayerControls();
                    if (Audio252276.this.audioService != null && Audio252276.this.isPlaylistActive() && Audio252276.this.audioService.getState() == AudioService.PlaybackState.Paused && Audio252276.this.blinkTimer != null) {
                        Audio252276.this.blinkTimer.start();
                    }
                }
            }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved file was usable, so the list is rebuilt from the resource arrays.
                Audio252276.this.expandPlaylist();
            }
            else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // PLAYLIST_EXPANDED follows the loaded case without saving, since
                // SAVE_AFTER_EXPANDING already asked the manager to save, and without a control
                // refresh; it ends the refresh progress.
                boolean updateService = true;
                if (Audio252276.this.audioService == null || (Audio252276.this.audioService.getPlaylist() != null && !Audio252276.this.audioService.getPlaylist().isSamePlaylist(Audio252276.this.playlist))) {
                    updateService = false;
                }
                final Playlist.RepeatMode repeatMode = Audio252276.this.getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Audio252276.this.getShuffleMode();
                final Playlist loaded = Audio252276_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Audio252276.this.playlist = loaded;
                    Audio252276.this.playlist.repeatMode = repeatMode;
                    Audio252276.this.playlist.shuffleMode = shuffleMode;
                    Audio252276.this.syncServicePlaylist(Audio252276.this.playlist);
                    Audio252276.this.updatePlaylistView();
                    Audio252276.this.updateShuffleIndicator(Audio252276.this.getShuffleMode());
                    Audio252276.this.updateRepeatIndicator(Audio252276.this.getRepeatMode());
                    if (updateService) {
                        Audio252276.this.audioService.setPlaylist(Audio252276.this.playlist);
                        Audio252276.this.audioService.startIndex = 0;
                    }
                }
                // Progress stops even when no playlist was returned.
                Audio252276.this.stopRefreshProgress();
            }
            else if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.broadcast.ERROR".equals(action)) {
                // ERROR broadcasts carry a PlaylistStatus name in STATUS; valueOf throws if the
                // name matches no constant.
                final String stringExtra = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // Only ERROR_EXPANDING has a visible effect, ending the refresh progress; load
                    // and save errors change nothing here.
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_SAVING:
                        case ERROR_LOADING: {
                            break;
                        }
                        case ERROR_EXPANDING: {
                            Audio252276.this.stopRefreshProgress();
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
