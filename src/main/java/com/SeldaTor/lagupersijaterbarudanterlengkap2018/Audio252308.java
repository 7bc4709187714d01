/*
 * Shows one fixed playlist of audio tracks in a scrolling list, with play, pause, previous, next,
 * a seek bar, and shuffle and repeat controls, and keeps all of them in step with a bound playback
 * service. onStart binds the playback service and registers three local broadcast receivers, and
 * onStop undoes both. When the service connects, the activity's list and the service's list are
 * reconciled, and a one-time autoplay may run. The list is either built at once from resource
 * arrays or, when expandable, loaded or expanded by a playlist manager service whose broadcasts
 * replace it. Row context menus lead to a track info dialog, sharing, cache actions, and setting a
 * track as a ringtone, notification or alarm sound after write-settings and storage permission
 * checks. Shuffle and repeat modes live in shared preferences and are read back each time they are
 * needed.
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
 * Row clicks and row context menus from PlaylistAdapter come back through onItemClick and
 * onCreateItemContextMenu. The buttons of the controls bar all share onClick, which tells them
 * apart by view id.
 */
public class Audio252308 extends AndromoActivity
        implements View.OnClickListener,
                   PlaylistAdapter.ItemClickListener,
                   PlaylistAdapter.ContextMenuListener {
    /**
     * Shared by every instance. isParentReachable asks it whether the parent screen can be
     * reached, passing the fixed key "material".
     */
    private static AndromoActivity.ActivityReachabilityChecker helper =
        new AndromoActivity.ActivityReachabilityChecker();
    /**
     * Background colour of the controls bar. It is set only when onToolbarSwatchReady passes a
     * value other than -1.
     */
    private int toolbarColor;
    /**
     * Last text handed to setTitle, kept even when the title view is not found. It is saved and
     * restored with the instance state, and updateControls and the service receiver compare it
     * with the no_track string to decide whether the title may be overwritten or blanked.
     */
    private String statusText;
    /**
     * Playback service read from the binder's serviceReference in onServiceConnected. It is null
     * before the first connection and after onDestroy, so every use is guarded by a null check or
     * by isPlayingThisPlaylist. A disconnect clears only serviceBound, not this reference.
     */
    private AudioService audioService;
    /**
     * The three receivers are created and registered with localBroadcastManager in onStart only
     * while null. onStop unregisters them and sets them back to null, so each start registers each
     * receiver once.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    /**
     * Cache service set by cacheConnection. While it is null, the download and delete actions in
     * onContextItemSelected send explicit intents to AudioCacheService instead. Cancel needs it
     * set, and restart resets the cache percentage only when it is set.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled with interruption and dropped in onStop, so a running sync does not outlive the
     * started activity.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Content view of dialog 2. It is inflated in onCreateDialog and filled again from the track
     * info fields in onPrepareDialog each time the dialog is prepared.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog's scroll view. onSaveInstanceState reads it from the view
     * while the dialog shows, onPrepareDialog scrolls back to it, and showTrackInfo resets it to 0
     * for a new item.
     */
    int trackInfoScrollY;
    /**
     * The track info strings are written by fillTrackInfo, saved in onSaveInstanceState and read
     * back in onCreate, so dialog 2 can be redrawn with the same text after the activity is
     * recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose information is being loaded behind the progress dialog 3. onPrepareDialog reads
     * it to pick a loader, and showTrackInfo, cancelling the dialog and onDestroy clear it. It is
     * saved as a parcelable, and onCreate treats a restored non-null value as a pending info
     * request.
     */
    AudioItem trackInfoItem;
    /**
     * Task loading metadata for the info dialog. Cancelling dialog 3 or destroying the activity
     * cancels it with interruption, and showTrackInfo sets it to null once results arrive.
     */
    InfoLoadTask infoTask;
    /**
     * isNewHtml compares a stream uri with this value. onPrepareDialog skips the stream lookup for
     * a live stream whose uri matches and shows empty metadata at once. It is saved under the key
     * LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources can be expanded by the playlist manager. In that case the list
     * arrives through PlaylistManagerReceiver broadcasts, is saved in onStop, and is reloaded or
     * re-expanded in onRestart. It is kept across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Set in onCreate only for a fresh launch that did not come from a notification. It is cleared
     * once the first autostart check has run, so recreation or a return from the notification does
     * not trigger the autostart again.
     */
    private boolean shouldAutoStart;
    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    protected RecyclerView trackList;
    protected LinearLayoutManager trackLayoutManager;
    /**
     * Refresh menu item found in onCreateOptionsMenu, or null when needRefreshAction removed it.
     * Its expanded action view serves as the busy indicator while a playlist expands.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a showRefreshItem call made while refreshMenuItem was still null, and
     * onCreateOptionsMenu replays it once the item exists. It is saved with the instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. It is set for expandable playlists and
     * saved with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 is meant to be visible. showTrackInfo sets it, the dialog's OK button or
     * cancel clears it, and it is saved so onCreate and onPrepareDialog can bring the dialog
     * contents back.
     */
    boolean showingTrackInfo;
    /**
     * The activity's own list. onServiceConnected may swap it for the service's instance when
     * isSamePlaylist matches, and the playlist manager broadcasts replace it with a newly loaded
     * or expanded list.
     */
    private Playlist playlist;
    private CacheController cacheBinding;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Stays -1 until onCreate asks AppNameProvider for a resource id. The fallback share text
     * builds the app name from it.
     */
    int appNumber = -1;
    /**
     * Pending sound action (1 ringtone, 2 notification, 3 alarm) and the track index it applies
     * to, carried across the confirm dialog, the system settings screen and the permission prompt.
     * -1 means nothing is pending. Each dialog exit, refusal and permission result sets both back
     * to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestExtra = -1;
    /**
     * Read from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Both colours start equal. applyThemeColors recomputes them, and the mode icons use
     * normalColor for an active mode and dimColor for an inactive one.
     */
    private int normalColor = -536870913;
    private int dimColor = -536870913;
    /**
     * serviceBound follows the playback connection. bindRequested stops onStart and playTrack from
     * issuing a second bindService while one is outstanding. onStop unbinds when either flag is
     * set and clears both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags decide which entries onCreateItemContextMenu adds and whether
     * onContextItemSelected acts on them. shareInMenu decides whether the share action stays in
     * the options menu.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean shareInMenu = true;
    /**
     * Phase of the blinking current-time label. Each blinker tick shows or hides the label
     * according to it and then flips it.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so runnables posted to it run on the activity's thread.
     * showTrackInfo and onPrepareDialog post dialog work through it from loader callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launch intent's AutoPlayTrack extra, read only when there is no saved
     * state; -1 means no request. Whichever of onServiceConnected or refreshList first sees it
     * with both a playlist and a service consumes it.
     */
    private int autoPlayIndex = -1;
    /**
     * Callbacks for the playback binding started in onStart or playTrack. On connect it stores the
     * service, redraws the controls, reconciles the activity's list with the service's list, runs
     * any pending autoplay and refreshes the mode icons.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
            serviceBound = true;
            // This runs before the lists are reconciled, so the controls first reflect whatever
            // list the service held when it connected.
            updateControls();

            // A service paused on this list makes the current time blink, as the Paused broadcast
            // would.
            if ( audioService != null && isPlayingThisPlaylist() &&
                    audioService.getState() == AudioService.PlaybackState.Paused )
                startBlinking();

            if ( playlist != null && audioService != null ) {
                Playlist playlistFromService = audioService.getPlaylist();
                // If the service already holds a non-empty list that isSamePlaylist matches, the
                // activity adopts the service's instance, so the service's current track shows in
                // the rows. An empty or absent service list receives the activity's list instead.
                // A non-empty service list for another playlist is left alone.
                if ( playlistFromService != null && playlistFromService.size() != 0 ) {
                    if ( playlist.isSamePlaylist(playlistFromService) ) {
                        playlist = playlistFromService;
                        // Adopting the list also resets startIndex to 0 and turns the service's
                        // autoplay off, as playTrack does before it sends its play intent.
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        // The adapter may not exist yet if refreshList has not run, so it is
                        // checked before the swap.
                        PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
                        if ( adapter != null )
                            adapter.setPlaylist(playlistFromService);
                    }
                } else {
                    // The activity's list becomes the service's list when the service has none or
                    // an empty one.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }

                // An explicit AutoPlayTrack index from the launch intent wins over the plain
                // fresh-launch autostart, which always starts at track 0. Both are used once and
                // then cleared. As in refreshList, a track starts only when the service is stopped,
                // or is paused on a different list.
                boolean canAutoPlay = audioService.isStopped() ||
                    audioService.isPaused() && !isPlayingThisPlaylist();
                if ( autoPlayIndex >= 0 ) {
                    if ( canAutoPlay )
                        playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    shouldAutoStart = false;
                } else if ( shouldAutoStart ) {
                    if ( canAutoPlay )
                        playTrack(0);
                    shouldAutoStart = false;
                }
            }

            // The icons come from the stored preferences, not from the list just reconciled.
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. audioService keeps its last reference until onDestroy, and
            // onStop still unbinds because bindRequested stays set after a connection.
            serviceBound = false;
        }
    };
    /**
     * Connection to the cache service. On connect it calls mergeAndDelete on the shared cache data
     * file and then makeCurrent on this activity's own file, in that order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName component, IBinder service) {
            cacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
            cacheBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.makeCurrent("Audio252308_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName component) {
            // A disconnect drops the bound flag and cacheBinding, and cacheService itself is left
            // as it was.
            cacheBound = false;
            cacheBinding = null;
        }
    };
    /**
     * Each tick flips the current-time label between visible and invisible, so a paused track
     * shows a blinking time. startBlinking starts the blinker, and hideBusy stops it and leaves
     * the label visible.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if ( currentTimeView != null ) {
                if ( blinkVisible )
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);

                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Updates the seek bar and current time once, then reposts itself after 1000 ms while the
     * service reports playing, so the loop ends on its own after a pause or stop. updateControls
     * starts it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if ( audioService != null ) {
                if ( seekBar != null ) {
                    int position = audioService.getPosition();
                    // An unknown position (-1) still goes to the seek bar, but the label shows
                    // 0:00.
                    if ( position != -1 ) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if ( audioService.isPlaying() )
                        seekBar.postDelayed(Audio252308.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Builds the share text for one item. The present tags go in parentheses after the title, in
     * artist, album, year order, separated by commas; empty ones are left out. For example, title
     * T, artist A, no album and year Y give "T (A, Y)", and album B alone gives "T (B)". A
     * shareable item gets a space and its uri appended. With no title only the uri is used, and a
     * null item gives an empty description. A non-empty description is wrapped in the
     * listening_to string; an empty one is returned as "".
     */
    private String describeTrack(AudioItem item) {
        String trackDescription = "";

        if ( item != null ) {
            String title = item.title;
            if ( title != null && title.length() > 0 ) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;

                if ( artist != null && artist.length() > 0 )
                    hasArtist = true;
                if ( album != null && album.length() > 0 )
                    hasAlbum = true;
                if ( year != null && year.length() > 0 )
                    hasYear = true;

                // Example: with no artist, an album B and a year Y, the else branch gives "(B,
                // Y)". A year alone gives "(Y)".
                if ( hasArtist || hasAlbum || hasYear ) {
                    title += " (";
                    if ( hasArtist ) {
                        title += artist;
                        if ( hasAlbum )
                            title += ", " + album;
                        if ( hasYear )
                            title += ", " + year;
                    } else {
                        if ( hasAlbum ) {
                            title += album;
                            if ( hasYear )
                                title += ", " + year;
                        } else {
                            if ( hasYear )
                                title += year;
                        }
                    }
                    title += ")";
                }
                trackDescription = title;
    /*
                Add the URL
    */
                if ( item.isRemote() ) {
                    // The space is added only when there is already text, and in this branch there
                    // always is, because the branch needs a non-empty title.
                    if ( trackDescription.length() > 0 )
                        trackDescription += " ";

                    trackDescription += item.uri;
                }
            } else {
                // Without a title the uri alone becomes the description, and the isRemote test is
                // skipped.
                String uri = item.uri;
                if ( uri != null && uri.length() > 0 )
                    trackDescription = item.uri;
            }
        }

        // getString formats listening_to with the description as its only argument.
        return ( trackDescription.length() > 0 ) ? getString(R.string.listening_to, trackDescription) : "";
    }

    /**
     * Runs the sound action type (1 ringtone, 2 notification, 3 alarm) for track id once
     * WRITE_EXTERNAL_STORAGE is granted. Both values go into the pending fields first. If the
     * permission is already granted, setAsSound runs at once and the fields are cleared. If a
     * rationale is due, showConfirmDialog asks first. Otherwise the permission is requested with
     * type as the request code, and onRequestPermissionsResult finishes using pendingRequestExtra
     * as the index. Example: type 2, id 5, already granted gives setAsSound(5, TYPE_NOTIFICATION).
     */
    private void ensureStoragePermission(int type, int id) {
        pendingRequestCode = type;
        pendingRequestExtra = id;

        int perm = ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if ( perm != PackageManager.PERMISSION_GRANTED ) {
            if ( ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int whichButton) {
                            // The same listener serves both buttons, so it switches on which one
                            // was pressed, and anything but OK drops the pending action.
                            switch ( whichButton ) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Audio252308.this.pendingRequestCode = -1;
                                    Audio252308.this.pendingRequestExtra = -1;
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The request code is the stored action, which
                                    // onRequestPermissionsResult matches against 1 to 3.
                                    ActivityCompat.requestPermissions(Audio252308.this,
                                        new String[] {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        }, Audio252308.this.pendingRequestCode
                                    );
                                    break;
                                default:
                                    Audio252308.this.pendingRequestCode = -1;
                                    Audio252308.this.pendingRequestExtra = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            // Back or a touch outside the dialog drops the pending action, just
                            // like the cancel button.
                            Audio252308.this.pendingRequestCode = -1;
                            Audio252308.this.pendingRequestExtra = -1;
                        }
                    }
                );
            } else {
                // No rationale is needed, so the system prompt appears directly and its answer
                // arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                    new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, type);
            }
        } else {
    /*
            Permission already granted, act on it now
    */
            switch ( type ) {
                case 1:
                    setAsSound(id, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(id, RingtoneManager.TYPE_ALARM);
                    break;
                // Any other type does nothing, but the pending fields are still cleared below.
                default:
                    break;
            }

            pendingRequestCode = -1;
            pendingRequestExtra = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
     * milliseconds. The result returns to PlaylistManagerReceiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the latter leads to expandPlaylist. onRestart passes 86400000 (one
     * day), and onCreate passes the same unless a track info dialog is to be restored, when it
     * passes 0.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.action.LOAD",
            null, this, Audio252308_PlaylistManager.class
        );
        intent.putExtra(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
            "Audio252308_playlist.json"
        );
        intent.putExtra(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge
        );
        startService(intent);
    }
/*
    Fill the track info fields from the item and its stream metadata
*/
    private void fillTrackInfo(AudioItem item, TrackMetadata metadata) {
        String shoutcast;
        // Metadata counts only when it is non-null and not the instance returned by
        // TrackMetadata.empty(), compared by reference. With metadata, the stream text lists
        // status, current and unique listeners, peak, maximum and bitrate on separate lines.
        if ( metadata != null && metadata != TrackMetadata.empty() ) {
            String eol = System.getProperty("line.separator");

            // Example: item title T and song title S give T, two line separators, then S. An empty
            // song title leaves T alone.
            if ( metadata.getSongTitle().length() > 0 )
                trackInfoTitle = item.title + eol + eol + metadata.getSongTitle();
            else
                trackInfoTitle = item.title;

            shoutcast = new StringBuilder()
                .append(getString(metadata.status != 0 ?
                    R.string.metadata_status_online : R.string.metadata_status_offline))
                .append(eol)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.currentListeners),
                    Integer.valueOf(metadata.uniqueListeners)))
                .append(eol)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.peakListeners)))
                .append(eol)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.maxListeners)))
                .append(eol)
                .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.bitrate)))
                .toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Artist, album and year are always emptied, so onPrepareDialog hides those rows. Only the
        // title, the stream details and the item's description can appear.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Receives finished track info. It clears infoTask and trackInfoItem at once, so cancelling
     * and onSaveInstanceState no longer see a load in progress. It then posts the dialog switch to
     * handler: the progress dialog 3 is removed, the fields are filled, the scroll is reset,
     * showingTrackInfo is set and dialog 2 is shown, with its contents drawn by onPrepareDialog.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        infoTask = null;
        trackInfoItem = null;

        if ( handler != null ) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    fillTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * SEQUENTIAL resets the shuffle drawable and dims it. SHUFFLE keeps the current drawable and
     * uses normalColor. Any other value falls back to the dimmed drawable and returns early.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if ( button != null ) {
            int colorFilter;
            switch ( shuffleMode ) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    colorFilter = dimColor;
                    break;
                case SHUFFLE:
                    colorFilter = normalColor;
                    break;
                default:
                    button.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to the activity's list, the service's list, the icon and the
     * PLAYLIST_MODE preference, in that order, and shows message when it is non-empty. SHUFFLE
     * calls shuffle on the activity's list at once, while SEQUENTIAL only changes the flag. commit
     * writes synchronously, so getShuffleMode reads the new value right after.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if ( playlist != null ) {
            playlist.shuffleMode = shuffleMode;
            if ( shuffleMode == Playlist.ShuffleMode.SHUFFLE )
                playlist.shuffle();
        }
        Playlist svcPlaylist = null;
        if ( audioService != null )
            svcPlaylist = audioService.getPlaylist();
        if ( svcPlaylist != null ) {
            svcPlaylist.shuffleMode = shuffleMode;
            // The service's list is shuffled only if hasSameOrder says it is not the activity's list,
            // which was already shuffled above.
            if ( shuffleMode == Playlist.ShuffleMode.SHUFFLE &&
                    (playlist == null || !svcPlaylist.hasSameOrder(playlist)) )
                svcPlaylist.shuffle();
        }

        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPrefs();

        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if ( message != null && message.length() > 0 )
            showToast(message);
    }

    /**
     * OFF shows the repeat icon dimmed, ONE_TRACK shows the repeat-one icon in normalColor, and
     * ALL_TRACKS shows the repeat icon. The setColorFilter call after the switch decides the final
     * colour. Any other value gets the dimmed repeat icon and returns early.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView button = (ImageView)findViewById(R.id.indicator_repeat);
        if ( button != null ) {
            int colorFilter;
            switch ( repeatMode ) {
                case OFF:
                    button.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorFilter = dimColor;
                    break;
                case ONE_TRACK:
                    button.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    colorFilter = normalColor;
                    break;
                case ALL_TRACKS:
                    button.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    colorFilter = normalColor;
                    break;
                default:
                    button.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the repeat mode on the service first, then on the activity's list, then updates the
     * icon and stores the name under REPEAT_MODE for getRepeatMode. Unlike shuffle, the service
     * receives the mode through setRepeatMode rather than through its list.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if ( audioService != null )
            audioService.setRepeatMode(repeatMode);

        if ( playlist != null )
            playlist.repeatMode = repeatMode;

        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getPrefs();
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ( message != null && message.length() > 0 )
            showToast(message);
    }
/*
    showConfirmDialog
    Tell the user what we want to do, allow to cancel.
*/
    private void showConfirmDialog(String message,
            DialogInterface.OnClickListener clickHandler,
            DialogInterface.OnCancelListener cancelHandler) {
        // OK and Cancel share clickHandler, which must therefore switch on the button.
        // cancelHandler covers back and outside touches, which fire neither button.
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, clickHandler)
            .setNegativeButton(android.R.string.cancel, clickHandler)
            .setOnCancelListener(cancelHandler)
            .create()
            .show();
    }

    /**
     * Exactly one of play and pause is visible. Playing counts only when the service plays this
     * activity's list, so a service busy with another list still shows play. Both buttons are
     * looked up on first use and cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();
        if ( playButton == null )
            playButton = (ImageButton)findViewById(R.id.play);
        if ( playButton != null ) {
            if ( isPlaying )
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if ( pauseButton == null )
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if ( pauseButton != null ) {
            if ( isPlaying )
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the cache service is set, path is non-empty, and the file at the cache
     * service's mapped path exists on disk. CacheSyncTask uses it to check downloaded entries.
     */
    private boolean isCachedFilePresent(String path) {
        return cacheService != null && path != null && path.length() > 0 &&
            new File(cacheService.getCachedFilePath(path)).exists();
    }

    /**
     * Null is never new, and any other string is new unless it equals lastBadHtml.
     */
    private boolean isNewHtml(String s) {
        return s != null && !s.equals(lastBadHtml);
    }
/*
    requestWriteSettingsPermission()
    Ask to allow permission for changing ringtones and such
*/
    private void requestWriteSettingsPermission(int action, int extra) {
        // Records the action and index, then asks through showConfirmDialog before opening the
        // system write-settings screen for this package with request code 50. onActivityResult
        // continues from there: if writing is then allowed, it goes on to ensureStoragePermission
        // with the same pending values.
        pendingRequestCode = action;
        pendingRequestExtra = extra;

        String message = getString(R.string.write_settings_permission_request);

        showConfirmDialog(message,
            new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int whichButton) {
                    switch ( whichButton ) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            Audio252308.this.pendingRequestCode = -1;
                            Audio252308.this.pendingRequestExtra = -1;
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" +
                                "com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
                            Audio252308.this.startActivityForResult(intent, 50);
                            break;
                        default:
                            Audio252308.this.pendingRequestCode = -1;
                            Audio252308.this.pendingRequestExtra = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    Audio252308.this.pendingRequestCode = -1;
                    Audio252308.this.pendingRequestExtra = -1;
                }
            }
        );
    }
/*
    Hand the newly loaded playlist to the service, keeping the
    service's current track if it was playing the same list
*/
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new list. When the service has no list, the new
        // list is handed over unchanged.
        if ( audioService != null && newPlaylist != null ) {
            Playlist svcPlaylist = audioService.getPlaylist();
            if ( svcPlaylist != null ) {
                Playlist.prepare();
                // When the service's list matches the activity's current list by isEqualTo, only
                // the state copy and the hand-over below run. Otherwise the service's list must be
                // the same playlist as newPlaylist, or the method returns and the service keeps
                // its list.
                if ( !svcPlaylist.isEqualTo(playlist) ) {
                    if ( !svcPlaylist.isSamePlaylist(newPlaylist) )
                        return;

                    // The service's index is kept when its row still holds the service's current
                    // item. Otherwise the current item is looked up in the new list, first by item
                    // and then by uri. Example: service index -1 and current item found only by
                    // uri at 7 make 7 the new list's current index.
                    int svcIndex = svcPlaylist.getCurrentIndex();
                    if ( svcIndex == -1 ||
                            !AudioItem.areSame(svcPlaylist.getItem(svcIndex), audioService.getCurrentItem()) ) {
                        AudioItem item = audioService.getCurrentItem();
                        if ( item != null ) {
                            svcIndex = newPlaylist.indexOf(item);
                            if ( svcIndex == -1 )
                                svcIndex = newPlaylist.indexOfUri(item.uri);
                        } else {
                            svcIndex = -1;
                        }
                    }

                    // An index outside the new list leaves that list's current index untouched.
                    if ( newPlaylist.isValidIndex(svcIndex) )
                        newPlaylist.setCurrentIndex(svcIndex);
                }
                // The service's player state is copied onto the new list before the hand-over.
                newPlaylist.playerState = audioService.getState();
            }
            // The new list ends up in the service unless the early return above was taken.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }
/*
    showToast
    Lazy instantiated one-duration toast to show transient messages to user
*/
    private void showToast(String message) {
        // One Toast is created on first use and reused, so a new message replaces the text of the
        // toast on screen.
        if ( message != null && message.length() > 0 ) {
            if ( toast == null )
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if ( toast != null ) {
                toast.setText(message);
                toast.show();
            }
        }
    }
/*
    applyThemeColors
*/
    private void applyThemeColors(int action) {
        // action is either a colour or -1, which means take the text colour of the toolbar theme.
        // If -1 arrives with no toolbar theme, normalColor keeps its previous value. dimColor
        // starts equal to normalColor and is dimmed through the theme when one resolves. Transport
        // buttons and time labels get normalColor, and the shuffle and repeat indicators start
        // dimmed until updateShuffleIcon or updateRepeatIcon recolours them.
        if ( action == -1 ) {
            int resId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if ( resId != 0 ) {
                action = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, resId));
                normalColor = action;
            }
        } else {
            normalColor = action;
        }

        dimColor = normalColor;

        int resId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if ( resId != 0 )
            dimColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, resId), normalColor);

        ImageView button = (ImageView)findViewById(R.id.play);
        if ( button != null )
            button.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView)findViewById(R.id.pause);
        if ( button != null )
            button.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);

        TextView tv = (TextView)findViewById(R.id.track_title);
        if ( tv != null ) {
            tv.setTextColor(normalColor);
        }
        tv = (TextView)findViewById(R.id.time_current);
        if ( tv != null )
            tv.setTextColor(normalColor);

        button = (ImageView)findViewById(R.id.prev);
        if ( button != null ) {
            button.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView)findViewById(R.id.next);
        if ( button != null ) {
            button.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView)findViewById(R.id.indicator_shuffle);
        if ( button != null )
            button.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView)findViewById(R.id.indicator_repeat);
        if ( button != null )
            button.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);

        tv = (TextView)findViewById(R.id.time_total);
        if ( tv != null )
            tv.setTextColor(normalColor);
    }
/*
    setAsSound
    Tries to set the track at trackIndex of the current playlist as
    ringtone, notification or alarm sound, according to soundType
*/
    private void setAsSound(int trackIndex, int soundType) {
        // Checks, in order: external storage is mounted, a playlist exists, the index is valid,
        // the track is not a live stream, and a ringtone request has a phone. Each failure shows a
        // long toast. When all checks pass, the item, the playlist folder and the RingtoneManager
        // type go to SetRingtoneService, whose broadcasts reach SetRingtoneReceiver.
        String state = Environment.getExternalStorageState();
        if ( Environment.MEDIA_MOUNTED.equals(state) ) {
            if ( playlist != null ) {
                AudioItem track = null;
                if ( playlist.isValidIndex(trackIndex) )
                    track = playlist.getItem(trackIndex);
                if ( track != null ) {
                    if ( track.type.isLiveStream() ) {
                        String typeName = soundTypeName(soundType);
                        String message = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if ( !hasPhone() && soundType == RingtoneManager.TYPE_RINGTONE ) {
                        Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    } else {
/*
                        Pass off to service to finish
*/
                        Intent update = new Intent(
                            this, SetRingtoneService.class);
                        update.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM",
                            track);
                        update.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                        update.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE",
                            soundType);
                        startService(update);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // soundTypeName throws for any type other than the three RingtoneManager ones, so only
            // those may reach this method.
            String typeName = soundTypeName(soundType);
            String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The total-time label is looked up on first use and cached.
     */
    private void setTotalTime(String time) {
        if ( totalTimeView == null )
            totalTimeView = (TextView)findViewById(R.id.time_total);

        if ( totalTimeView != null )
            totalTimeView.setText(time);
    }

    /**
     * Marks index as current on the activity's list, then acts only when the adapter has an item
     * there and the service is known. It hands the list to the service, sends the play action with
     * TRACK_INDEX, and forgets titleView so the next setTitle looks it up again. If the service is
     * not bound yet, it binds with the same intent and leaves the controls to onServiceConnected.
     * Otherwise it redraws them now.
     */
    private void playTrack(int index) {
        if ( playlist != null )
            playlist.setCurrentIndex(index);

        PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
        if ( (adapter != null ? adapter.getItem(index) : null) != null && audioService != null ) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", index);
            startService(intent);

            titleView = null;
            if ( !serviceBound ) {
                bindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                return;
            }

            updateControls();
        }
    }

    private void setCurrentTime(String time) {
        if ( currentTimeView == null )
            currentTimeView = (TextView)findViewById(R.id.time_current);

        if ( currentTimeView != null )
            currentTimeView.setText(time);
    }
/*
    Conversions
*/
    private static String eventName() {
        // Always yields "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other type throws
     * IllegalArgumentException.
     */
    private String soundTypeName(int type) {
        int resId;
        switch ( type ) {
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resId);
    }

    /**
     * statusText is stored even if the view is missing, so the saved state and the no_track checks
     * always see the latest title.
     */
    private void setTitle(String title) {
        statusText = title;
        if ( titleView == null )
            titleView = (TextView)findViewById(R.id.track_title);

        if ( titleView != null )
            titleView.setText(title);
    }

    /**
     * Starts a full expansion. The manager's current playlist becomes one built from path, source,
     * modes and id, with no addTracks call. The EXPAND action then carries the four resource
     * arrays, the file name and the save-after-expanding flag. The result arrives in
     * PlaylistManagerReceiver as PLAYLIST_EXPANDED or ERROR, and the refresh item shows progress
     * until then.
     */
    private void expandPlaylist() {
        Intent expand = new Intent(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audio252308_PlaylistManager.class
        );
/*
        Re-expand the existing playlist
*/
        Playlist.PlaylistExpander expander =
            new Playlist.PlaylistExpander(this);
        expander.path = "Audio252308/playlist_732749_417767_252308";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();

        Audio252308_PlaylistManager.setCurrentPlaylist(expander.build());

        expand.putExtra(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audio252308_track_files);
        expand.putExtra(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audio252308_track_titles);
        expand.putExtra(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audio252308_track_descriptions);
        expand.putExtra(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audio252308_track_types);
        expand.putExtra(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
            "Audio252308_playlist.json"
        );
        expand.putExtra(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            true
        );
        startService(expand);
        showRefreshItem();
    }

    /**
     * On the first call it gives the RecyclerView its adapter, and on later calls it swaps the
     * list. It then scrolls to the listIndex saved by savePlaylistPosition and runs the one-time
     * autoplay when a playlist and a service are both present.
     */
    private void refreshList() {
        if ( trackList == null )
            return;

        if ( trackList.getAdapter() == null ) {
            trackList.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                R.layout.audio_list_row_audio252308));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
            if ( adapter != null )
                adapter.setPlaylist(playlist);
        }

        // getPreferences(0) is this activity's private file, separate from the named file that
        // getPrefs returns.
        SharedPreferences prefs = getPreferences(0);
        if ( prefs != null ) {
            int position = prefs.getInt("listIndex", 0);
            if ( trackLayoutManager != null )
                trackLayoutManager.scrollToPosition(position);
        }

        if ( playlist != null && audioService != null ) {
            // A pending AutoPlayTrack index is consumed whether or not it can play, and
            // shouldAutoStart is cleared along with it below.
            if ( autoPlayIndex >= 0 ) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if ( audioService.isStopped() || audioService.isPaused() && !samePlaylist )
                    playTrack(autoPlayIndex);
                autoPlayIndex = -1;
            } else {
                // Without a pending autostart, the method returns before clearing anything.
                if ( !shouldAutoStart )
                    return;
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Example: a service paused on another list gives isPaused true and samePlaylist
                // false, so track 0 starts. A service paused on this list starts nothing, but the
                // autostart is still spent.
                if ( audioService.isStopped() || audioService.isPaused() && !samePlaylist )
                    playTrack(0);
            }
            shouldAutoStart = false;
        }
    }

    /**
     * Named preferences file holding REPEAT_MODE and PLAYLIST_MODE.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", 0);
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF. Enum.valueOf throws on an unknown stored name and
     * never returns null, so the fallbacks to the list, the service and OFF run only when prefs
     * itself is null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode result = null;

        SharedPreferences prefs = getPrefs();
        if ( prefs != null ) {
            result = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                Playlist.RepeatMode.OFF.name()));
        }

        if ( result == null ) {
            if ( playlist != null ) {
                result = playlist.repeatMode;
            } else if ( audioService != null ) {
                result = audioService.getRepeatMode();
            } else {
                result = Playlist.RepeatMode.OFF;
            }
        }

        return result;
    }

    /**
     * Same pattern as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = null;
        SharedPreferences prefs = getPrefs();

        if ( prefs != null )
            result = Playlist.ShuffleMode.valueOf(prefs.getString(
                "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));

        if ( result == null ) {
            if ( playlist != null ) {
                result = playlist.shuffleMode;
            } else if ( audioService != null ) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, under listIndex for
     * refreshList, together with the list's player state and current index. It is called from
     * onPause and before a manual refresh.
     */
    private void savePlaylistPosition() {
        if ( trackLayoutManager != null ) {
            int position =
                trackLayoutManager.findFirstCompletelyVisibleItemPosition();
            if ( position == -1 )
                position = 0;

            SharedPreferences prefs = getPreferences(0);
            if ( prefs != null ) {
                SharedPreferences.Editor editor = prefs.edit();
                if ( editor != null ) {
                    editor.putInt("listIndex", position);
                    if ( playlist != null ) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when both the service and a playlist exist and isSamePlaylist says the service's
     * list is this one. Most controls and every AudioServiceReceiver event depend on it.
     */
    private boolean isPlayingThisPlaylist() {
        boolean result = false;
        if ( audioService != null && playlist != null ) {
            result = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * Before Android M there is no runtime write-settings grant, so writing counts as allowed.
     */
    private boolean canWriteSettings() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            return Settings.System.canWrite(this);
        return true;
    }

    /**
     * A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE means no phone,
     * and that blocks the ringtone action.
     */
    private boolean hasPhone() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Expands the refresh item's action view when the item exists. When it does not,
     * startProgressWhenReady records the request for onCreateOptionsMenu.
     */
    private void showRefreshItem() {
        if ( refreshMenuItem != null )
            MenuItemCompat.expandActionView(refreshMenuItem);
        startProgressWhenReady = refreshMenuItem == null;
    }

    /**
     * Looks the seek bar up again if onStop dropped it, then shows zero progress and 0:00.
     */
    private void resetProgress() {
        if ( seekBar == null )
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if ( seekBar != null )
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Collapses the refresh action view and cancels any pending request to show it.
     */
    private void hideRefreshItem() {
        if ( refreshMenuItem != null )
            MenuItemCompat.collapseActionView(refreshMenuItem);
        startProgressWhenReady = false;
    }

    /**
     * Redraws the transport from the service, looking the seek bar up anew each time. When the
     * service plays this list, it enables the bar, sets max to the duration, fills both times,
     * starts progressUpdater while playing, and installs a listener that seeks on user drags.
     * Otherwise it disables and zeroes everything, shows no_track, stops blinking and redraws the
     * rows.
     */
    private void updateControls() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if ( seekBar != null ) {
            if ( audioService != null && isPlayingThisPlaylist() ) {
                seekBar.setEnabled(true);
                if ( audioService.hasTrack() ) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when no title view is cached, nothing was shown
                    // yet, or no_track is showing, so a title set by a broadcast is kept.
                    if ( titleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track)) )
                        setTitle(audioService.getNowPlayingText());

                    int position = audioService.getPosition();
                    if ( position != -1 ) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    // A duration of -1 shows 0:00 as the total.
                    if ( duration != -1 ) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if ( audioService.isPlaying() ) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }

                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only while the service plays this list. The
                        // label follows the drag in either case.
                        if ( fromUser && audioService != null ) {
                            if ( isPlayingThisPlaylist() )
                                audioService.seekTo(progress);
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());

            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTitle(getString(R.string.no_track));
                hideBusy();

                // The rows are redrawn along with the reset controls.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if ( adapter != null )
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Publishes the activity's list through the manager's static setCurrentPlaylist, then sends
     * SAVE with the file name. It is called from onStop and after each load.
     */
    private void savePlaylistToService() {
        Intent intent = new Intent(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.action.SAVE",
            null, this, Audio252308_PlaylistManager.class
        );
        intent.putExtra(
            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
            "Audio252308_playlist.json"
        );
        Audio252308_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void startBlinking() {
        if ( blinker != null )
            blinker.start();
    }

    /**
     * Does nothing until currentTimeView has been looked up. After that it stops the blinker and
     * leaves the label visible.
     */
    void hideBusy() {
        if ( blinker != null && currentTimeView != null ) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both icons follow the stored preferences.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }
/*
    PlaylistAdapter callbacks
*/
    @Override
    public final void onItemClick(int index) {
        // Negative indexes are ignored.
        if ( index < 0 )
            return;

        playTrack(index);

        eventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        // Each entry uses the track index as its item id and the action as its group id, so
        // onContextItemSelected can recover both. Track info is offered only for a non-null item,
        // and the ringtone entry also needs a phone.
        if ( playlist == null || !playlist.isValidIndex(index) )
            return;

        AudioItem item = playlist.getItem(index);
        if ( item != null ) {
            menu.setHeaderTitle(item.title);
            menu.add(6, index, 0,
                R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if ( ringtoneAllowed && hasPhone() )
            menu.add(1, index, 0,
                R.string.audio_context_menu_ringtone);
        if ( notificationAllowed )
            menu.add(2, index, 0,
                R.string.audio_context_menu_notification_sound);
        if ( alarmAllowed )
            menu.add(3, index, 0,
                R.string.audio_context_menu_alarm_sound);
        if ( shareAllowed )
            menu.add(4, index, 0,
                R.string.audio_context_menu_share);
    }
/*
    AndromoActivity overrides
*/
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio252308_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared helper with the key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return helper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 comes back from the write-settings screen opened by
        // requestWriteSettingsPermission. If writing is now allowed and both pending fields are
        // set, the flow continues to the storage permission. If writing is still not allowed, the
        // pending action is dropped. Every result also goes to super.
        if ( requestCode == 50 ) {
            if ( canWriteSettings() ) {
                if ( pendingRequestCode != -1 && pendingRequestExtra != -1 ) {
                    ensureStoragePermission(pendingRequestCode, pendingRequestExtra);
                }
            } else {
                pendingRequestCode = -1;
                pendingRequestExtra = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
/*
    onClick
*/
    @Override
    public void onClick(View view) {
        // Dispatches the controls bar buttons by view id.
        if ( view != null ) {
            int viewId = view.getId();

            if ( viewId == R.id.play ) {
                if ( audioService != null ) {
                    // Play hands the activity's list to the service and starts it at the list's
                    // current index, or at 0 when there is no list.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    eventName();
                    getActivityTitleForAnalytics();
                }
            } else if ( viewId == R.id.pause ) {
                if ( audioService != null ) {
                    startService(new Intent(
                        audioService.getPauseAction(),
                        null, this, audioService.getClass()));
                }
            } else if ( viewId == R.id.stop ) {
                if ( audioService != null ) {
                    startService(new Intent(
                        audioService.getStopAction(),
                        null, this, audioService.getClass()));
                }
            } else if ( viewId == R.id.prev ) {
                // While the service plays this list, prev and next go to the service. Otherwise
                // they only move the activity's current index and redraw the rows, without
                // starting playback.
                if ( isPlayingThisPlaylist() ) {
                    startService(new Intent(
                        audioService.getPrevAction(),
                        null, this, audioService.getClass()));
                } else if ( playlist != null ) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if ( adapter != null )
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if ( viewId == R.id.next ) {
                if ( isPlayingThisPlaylist() ) {
                    startService(new Intent(
                        audioService.getNextAction(),
                        null, this, audioService.getClass()));
                } else if ( playlist != null ) {
                    playlist.advance(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if ( adapter != null )
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if ( viewId == R.id.indicator_shuffle ) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the stored mode.
                if ( getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL )
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            } else if ( viewId == R.id.indicator_repeat ) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // at each step.
                Playlist.RepeatMode repeatMode = getRepeatMode();

                switch ( repeatMode ) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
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
/*
    Context menu support
    Groups: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info,
    11-19 cache and playback actions
*/
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index set in onCreateItemContextMenu. Items without an id are passed
        // to the base class.
        int id = item.getItemId();

        if ( id == View.NO_ID )
            return super.onContextItemSelected(item);

        // Groups 1 to 3 first need write-settings access and then storage access before setAsSound
        // runs.
        int groupId = item.getGroupId();
        switch ( groupId ) {
            // Track info opens the progress dialog 3, whose onPrepareDialog starts the loader for
            // trackInfoItem.
            case 6:
                if ( playlist != null ) {
                    AudioItem iteminfo = playlist.getItem(id);
                    if ( iteminfo != null ) {
                        iteminfo.type.isLiveStream();
                        trackInfoItem = iteminfo;
                        showDialog(3);
                    }
                }
                break;
            case 1:
                // Without write-settings access, the system settings screen comes first, and
                // onActivityResult then continues into ensureStoragePermission.
                if ( ringtoneAllowed ) {
                    if ( canWriteSettings() )
                        ensureStoragePermission(1, id);
                    else
                        requestWriteSettingsPermission(1, id);
                    return true;
                }
                break;
            case 2:
                if ( notificationAllowed ) {
                    if ( canWriteSettings() )
                        ensureStoragePermission(2, id);
                    else
                        requestWriteSettingsPermission(2, id);
                    return true;
                }
                break;
            case 3:
                if ( alarmAllowed ) {
                    if ( canWriteSettings() )
                        ensureStoragePermission(3, id);
                    else
                        requestWriteSettingsPermission(3, id);
                    return true;
                }
                break;
            case 4:
                // Share sends the text from describeTrack, or listening_to with the app name when
                // that text is empty.
                if ( shareAllowed ) {
                    Intent intent = null;
                    if ( playlist != null ) {
                        AudioItem iteminfo = playlist.getItem(id);
                        if ( iteminfo != null ) {
                            String trackDescription = describeTrack(iteminfo);
                            if ( trackDescription.length() == 0 )
                                trackDescription = getString(R.string.listening_to,
                                    AppNameProvider.getAppName(this, appNumber));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if ( intent != null ) {
                        startActivity(intent);
                        return true;
                    }
                }
                break;
            case 11:
                if ( playlist != null ) {
                    AudioItem iteminfo = playlist.getItem(id);
                    if ( iteminfo != null && iteminfo.isCacheable() &&
                            !iteminfo.type.isLiveStream() ) {
/*
                        Download the track and play it once it's ready
*/
                        int requestId = IdGenerator.next();
                        Playlist pl = playlist;
                        String title = iteminfo.title;

                        Intent intent = new Intent(
                            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY",
                            null, this, AudioService.class);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", id);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);

                        if ( pl != null )
                            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", pl.id);
                        intent.putExtra(
                            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX",
                            Audio252308_PlaylistManager.getActionPrefix()
                        );
                        if ( title != null && !title.isEmpty() ) {
                            intent.putExtra(
                                "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE",
                                title
                            );
                        }
                        Intent loadIntent = Audio252308_PlaylistManager.buildLoadIntent(
                            this,
                            "Audio252308_playlist.json"
                        );
                        intent.putExtra(
                            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, IdGenerator.next(),
                                loadIntent, 0)
                        );
                        PendingIntent pending = PendingIntent.getService(this, requestId,
                            intent, 0);
                        if ( pending != null ) {
                            // A bound cache service receives the request directly. Otherwise an
                            // explicit DOWNLOAD intent to AudioCacheService carries the uri,
                            // autoplay set to true and the pending play intent.
                            if ( cacheService != null ) {
                                cacheService.download(iteminfo.uri, false, true, pending);
                            } else {
                                Intent download = new Intent(
                                    "com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                                download.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", iteminfo.uri);
                                download.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
                                download.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", pending);
                                startService(download);
                            }

                            eventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                        }
                        // Returns true even when the PendingIntent could not be made, after the
                        // error toast.
                        return true;
                    }
                }
                break;
            case 12:
                if ( playlist != null ) {
                    AudioItem iteminfo = playlist.getItem(id);
                    if ( iteminfo != null && iteminfo.isCacheable() &&
                            !iteminfo.type.isLiveStream() ) {
/*
                        Download track
*/
                        if ( cacheService != null ) {
                            // Download without autoplay. The intent fallback sets AUTOPLAY to
                            // false to match.
                            cacheService.download(iteminfo.uri);
                            return true;
                        }
                        Intent intent = new Intent(
                            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(),
                            AudioCacheService.class);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", iteminfo.uri);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
                        startService(intent);
                        return true;
                    }
                }
                break;
            case 13:
                // Cancelling a download needs the bound cache service, and there is no intent
                // fallback.
                if ( playlist != null && cacheService != null ) {
                    AudioItem iteminfo = playlist.getItem(id);
                    if ( iteminfo != null ) {
                        cacheService.cancelDownload(iteminfo.uri);
                        return true;
                    }
                }
                break;
            case 14:
            // Both groups play the row's track.
            case 15:
                playTrack(id);
                eventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause and stop act only on the current row of the list the service is playing.
                // For any other row, the switch breaks out and the method still returns true.
                if ( audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id) ) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(
                        audioService.getPauseAction(),
                        null, this, audioService.getClass()));
                    return true;
                }
                break;
            case 17:
                if ( audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id) ) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(
                        audioService.getStopAction(),
                        null, this, audioService.getClass()));
                    return true;
                }
                break;
            case 18:
                // Restart: a current playing row seeks to 0. In both branches the uri is set back
                // to 0 when the cache service is bound. The list is redrawn only after a change.
                if ( audioService != null && playlist != null ) {
                    boolean updated = false;
                    if ( playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id) ) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if ( cacheService != null )
                            cacheService.setPercentage(playlist.getUrl(id), 0);
                        updated = true;
                    } else if ( cacheService != null ) {
                        cacheService.setPercentage(playlist.getUrl(id), 0);
                        updated = true;
                    }

                    if ( updated ) {
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if ( adapter != null ) {
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
                break;
            case 19:
                if ( playlist != null ) {
                    AudioItem iteminfo = playlist.getItem(id);
                    if ( iteminfo != null ) {
                        if ( cacheService != null ) {
                            // Removes the uri from the cache directly, or through a DELETE intent
                            // when the service is not set.
                            cacheService.deleteFromCache(iteminfo.uri);
                            return true;
                        }
                        Intent intent = new Intent(
                            "com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE",
                            null, getApplicationContext(),
                            AudioCacheService.class);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", iteminfo.uri);
                        startService(intent);
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Every group listed in the switch reaches this line with true, even when its action could
        // not run, such as a disallowed ringtone.
        return true;
    }
/*
    onCreate
*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen. It inflates the controls bar into its stub and wires the buttons,
        // sets up the track list, restores track info and menu state, and reads autoplay from the
        // intent. It then either starts a playlist load or builds the list directly, and finally
        // applies theme colours.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio252308_activity_title);

        ViewStub bar = (ViewStub)findViewById(R.id.music_controls);
        if ( bar != null ) {
            bar.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id from its own layout.
            bar.setInflatedId(View.NO_ID);
            View v = bar.inflate();
            if ( v == null )
                bar.setVisibility(View.GONE);
        }

        if ( playButton == null )
            playButton = (ImageButton)findViewById(R.id.play);
        if ( playButton != null )
            playButton.setOnClickListener(this);
        if ( pauseButton == null )
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if ( pauseButton != null )
            pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if ( button != null )
            button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.next);
        if ( button != null )
            button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if ( button != null )
            button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.indicator_repeat);
        if ( button != null )
            button.setOnClickListener(this);

        trackList = (RecyclerView)findViewById(R.id.recycler);
        trackList.setHasFixedSize(true);
        trackLayoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(trackLayoutManager);

        if ( appNumber == -1 )
            appNumber = AppNameProvider.getAppNameResId(this);

        boolean trackInfoPending = false;
        // Restores the track info dialog state. A restored trackInfoItem means an info load was in
        // progress, and that also counts as pending.
        if ( savedInstanceState != null ) {
            trackInfoPending =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if ( trackInfoItem != null )
                trackInfoPending = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if ( statusText != null )
                setTitle(statusText);
            startProgressWhenReady =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if ( intent != null ) {
            // AutoPlayTrack is honoured only on a fresh launch, and after recreation the index
            // stays -1.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        shouldAutoStart = savedInstanceState == null && !fromNotification;

        // When the manager is not already loading, an expandable list is loaded from the saved
        // file, and a fixed list is built here from the four resource arrays and shown at once.
        // Example: a pending track info dialog makes maxAge 0 instead of one day.
        if ( !Audio252308_PlaylistManager.isLoading(this) ) {
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Audio252308_track_types,
                R.array.Audio252308_track_files
            );
            if ( playlistExpandable ) {
                needRefreshAction = true;

                long maxAge = 86400000L;
                if ( showingTrackInfo || trackInfoPending )
                    maxAge = 0L;
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistExpander expander =
                    new Playlist.PlaylistExpander(this);

                expander.path = "Audio252308/playlist_732749_417767_252308";

                Playlist.PlaylistExpander tracks = expander.addTracks(this,
                    R.array.Audio252308_track_files,
                    R.array.Audio252308_track_titles,
                    R.array.Audio252308_track_descriptions,
                    R.array.Audio252308_track_types
                );

                tracks.source = Playlist.PlaylistSource.AUTOMATIC;

                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.id = getClass().getName();

                playlist = tracks.build();

                refreshList();
            }
        } else {
            // While a load is already in progress, only the flags are set, and only on a fresh
            // launch. A running expansion shows the refresh progress.
            if ( savedInstanceState == null ) {
                playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audio252308_track_types,
                    R.array.Audio252308_track_files
                );
                needRefreshAction = playlistExpandable;
            }

            if ( Audio252308_PlaylistManager.isExpanding(this) )
                showRefreshItem();
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(
            Context.WINDOW_SERVICE)).getDefaultDisplay();
        if ( display != null )
            lastRotation = display.getRotation();

        // Passing -1 makes applyThemeColors take its colour from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 is the track info view, and its OK button and cancel clear showingTrackInfo.
        // Dialog 3 is an indeterminate progress dialog. Its cancel stops infoTask, forgets the
        // item and removes the dialog, so the dialog is built again next time.
        switch ( id ) {
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView =
                inflater.inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                .setTitle(R.string.audio_context_menu_track_info)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {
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
        case 3:
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(
                getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface arg0) {
                    // When no task is running, cancelling the progress dialog changes nothing
                    // here.
                    if ( infoTask != null ) {
                        infoTask.cancel(true);
                        infoTask = null;
                        trackInfoItem = null;
                        removeDialog(3);
                    }
                }
            });
            return dialog;
        default:
            return super.onCreateDialog(id);
        }
    }
/*
    onCreateOptionsMenu
*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Share is forced into the action bar when shareInMenu is set. The refresh item is kept
        // only when needRefreshAction holds, and a progress request made before the menu existed
        // is replayed now.
        if ( shareInMenu ) {
            MenuItem item = menu.findItem(R.id.share);
            if ( item != null ) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if ( item != null ) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if ( needRefreshAction ) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if ( startProgressWhenReady )
                showRefreshItem();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }
/*
    onDelayedAdLoad
*/
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad again into the same layout that onCreate used.
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }
/*
    onDestroy
*/
    @Override
    protected void onDestroy() {
        // Stops any metadata load and drops the service reference. Unbinding has already happened
        // in onStop.
        if ( infoTask != null ) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }
/*
    onOptionsItemSelected
*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled stays false for unknown items, so super can take them.
        boolean handled = false;
        switch ( item.getItemId() ) {
            case R.id.goto_current_track:
                // This entry always shows the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before the expansion replaces the list, so
                // refreshList can scroll back to it.
                savePlaylistPosition();
                expandPlaylist();
                eventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                // The repeat entries need a list, and without one they pass on to super.
                if ( playlist != null ) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if ( playlist != null ) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if ( playlist != null ) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share: {
                String trackDescription = "";
                // With a track in the service, the share text comes from its now-playing text,
                // skipped when that text is no_track, plus a remote item's uri. Otherwise
                // describeTrack of the list's current item is used. Empty text falls back to
                // listening_to with the app name.
                if ( audioService != null && audioService.hasTrack() ) {
                    String title = audioService.getNowPlayingText();
                    if ( title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track)) )
                        trackDescription =
                            getString(R.string.listening_to, title);
/*
                    Add the URL
*/
                    AudioItem iteminfo = audioService.getCurrentItem();
                    if ( iteminfo != null && iteminfo.isRemote() ) {
                        if ( trackDescription.length() > 0 )
                            trackDescription += " ";

                        trackDescription += iteminfo.uri;
                    }
                } else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
                    trackDescription = describeTrack(playlist.getCurrentItem());
                }
                if ( trackDescription.length() == 0 )
                    trackDescription = getString(R.string.listening_to,
                        AppNameProvider.getAppName(this, appNumber));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                // The shuffle entries apply the mode but leave handled false, so
                // super.onOptionsItemSelected is also called for them.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                // Stop counts as handled even without a service.
                if ( audioService != null ) {
                    startService(new Intent(
                        audioService.getStopAction(),
                        null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                break;
        }

        if ( !handled ) {
            if ( super.onOptionsItemSelected(item) )
                handled = true;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the list position every time the activity leaves the foreground.
        savePlaylistPosition();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 is refilled from the track info fields. Dialog 3 starts the loader that suits
        // trackInfoItem, and each loader reports through a callback object built with this
        // activity and the item.
        super.onPrepareDialog(id, dialog);

        switch ( id ) {
            case 2:
                if ( showingTrackInfo && trackInfoView != null ) {
                    String string;
                    TextView tv;

                    tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if ( tv != null ) {
                        // A missing or empty title shows track_has_no_title.
                        if ( trackInfoTitle != null && trackInfoTitle.length() > 0 )
                            string = trackInfoTitle;
                        else
                            string = getString(R.string.track_has_no_title);
                        tv.setText(string);
                    }

                    View header = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Each optional section shows its heading, divider line and text only when the
                    // text is non-empty, and hides all three otherwise. fillTrackInfo always
                    // leaves artist, album and year empty.
                    if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
                        if ( header != null )
                            header.setVisibility(View.VISIBLE);
                        if ( line != null )
                            line.setVisibility(View.VISIBLE);
                        if ( tv != null ) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( header != null )
                            header.setVisibility(View.GONE);
                        if ( line != null )
                            line.setVisibility(View.GONE);
                        if ( tv != null )
                            tv.setVisibility(View.GONE);
                    }

                    header = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
                        if ( header != null )
                            header.setVisibility(View.VISIBLE);
                        if ( line != null )
                            line.setVisibility(View.VISIBLE);
                        if ( tv != null ) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( header != null )
                            header.setVisibility(View.GONE);
                        if ( line != null )
                            line.setVisibility(View.GONE);
                        if ( tv != null )
                            tv.setVisibility(View.GONE);
                    }

                    header = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
                        if ( header != null )
                            header.setVisibility(View.VISIBLE);
                        if ( line != null )
                            line.setVisibility(View.VISIBLE);
                        if ( tv != null ) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( header != null )
                            header.setVisibility(View.GONE);
                        if ( line != null )
                            line.setVisibility(View.GONE);
                        if ( tv != null )
                            tv.setVisibility(View.GONE);
                    }

                    header = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
                        if ( header != null )
                            header.setVisibility(View.VISIBLE);
                        if ( line != null )
                            line.setVisibility(View.VISIBLE);
                        if ( tv != null ) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( header != null )
                            header.setVisibility(View.GONE);
                        if ( line != null )
                            line.setVisibility(View.GONE);
                        if ( tv != null )
                            tv.setVisibility(View.GONE);
                    }

                    header = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
                        if ( header != null )
                            header.setVisibility(View.VISIBLE);
                        if ( line != null )
                            line.setVisibility(View.VISIBLE);
                        if ( tv != null ) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);

                            final ScrollView scrollView =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if ( scrollView != null ) {
                                // The scroll is posted so it runs after the dialog's layout, when
                                // the saved offset can take effect.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if ( header != null )
                            header.setVisibility(View.GONE);
                        if ( line != null )
                            line.setVisibility(View.GONE);
                        if ( tv != null )
                            tv.setVisibility(View.GONE);
                    }
                }
                break;
            case 3: {
                final AudioItem item = trackInfoItem;
                if ( item != null ) {
                    // For live streams, a uri that differs from lastBadHtml starts a
                    // StreamInfoTask, and a matching uri shows the info at once with empty
                    // metadata.
                    if ( item.type.isLiveStream() ) {
                        if ( isNewHtml(item.uri) ) {
                            trackInfoItem = item;
                            StreamInfoTask task = new StreamInfoTask(new Audio252308StreamCallback(this, item));
                            infoTask = task;
                            task.execute(new String[] { item.uri });
                            return;
                        }
                        showTrackInfo(item, TrackMetadata.empty());
                        return;
                    }

                    trackInfoItem = item;
                    TrackInfoCallback listener = new Audio252308InfoLoadedCallback(this, item);
/*
                    Local file or asset
*/
                    if ( item.isAsset() ) {
                        // Assets are opened through the AssetManager at folder/uri, or at uri
                        // alone when the list has no folder. Example: folder songs and uri a.mp3
                        // open songs/a.mp3.
                        AssetMetadataTask task = new AssetMetadataTask(listener);
                        infoTask = task;
                        try {
                            String uri = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                            return;
                        } catch ( IOException ex ) {
                            // If the asset cannot be opened, the pending state is cleared and a
                            // fallback runnable is posted for the item.
                            ex.printStackTrace();

                            infoTask = null;
                            trackInfoItem = null;
                            if ( handler != null ) {
                                handler.post(new Audio252308InfoFallback(this, item));
                            }
                            return;
                        }
                    }

                    // Any other item is read as a file from its uri.
                    FileMetadataTask task = new FileMetadataTask(listener);
                    infoTask = task;
                    task.execute(new String[] { item.uri });
                    return;
                }

                // With no pending item, an error runnable is posted instead.
                if ( handler != null ) {
                    handler.post(new Audio252308InfoErrorRunnable(this));
                }
                break;
            }
            default:
                break;
        }
    }
/*
    onPrepareOptionsMenu
*/
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
/*
        Check the correct shuffle mode
*/
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        // SEQUENTIAL checks shuffle_mode_off, and any other mode checks shuffle_mode_on.
        if ( item != null ) {
            SubMenu shuffleMenu = item.getSubMenu();
            if ( shuffleMenu != null ) {
                int menuId;
                if ( getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL )
                    menuId = R.id.shuffle_mode_off;
                else
                    menuId = R.id.shuffle_mode_on;

                item = shuffleMenu.findItem(menuId);
                if ( item != null )
                    item.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if ( item != null ) {
            SubMenu repeatMenu = item.getSubMenu();
            if ( repeatMenu != null ) {
                // The repeat sub-menu checks the entry for the stored mode, and OFF is checked for
                // anything other than ONE_TRACK or ALL_TRACKS.
                int menuId = R.id.repeat_mode_off;
                switch ( getRepeatMode() ) {
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                item = repeatMenu.findItem(menuId);
                if ( item != null )
                    item.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
/*
    onRequestPermissionsResult
*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission,
            int[] granted) {
        // Request codes 1 to 3 are the actions from ensureStoragePermission, and a grant runs
        // setAsSound on pendingRequestExtra. A refusal or an empty result does nothing. The
        // pending fields are cleared after every result, including other codes passed to super.
        switch ( requestCode ) {
            case 1:
                if ( granted.length > 0 &&
                        granted[0] == PackageManager.PERMISSION_GRANTED )
                    setAsSound(pendingRequestExtra, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if ( granted.length > 0 &&
                        granted[0] == PackageManager.PERMISSION_GRANTED )
                    setAsSound(pendingRequestExtra, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if ( granted.length > 0 &&
                        granted[0] == PackageManager.PERMISSION_GRANTED )
                    setAsSound(pendingRequestExtra, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permission, granted);
                break;
        }

        pendingRequestCode = -1;
        pendingRequestExtra = -1;
    }
/*
    onRestart
*/
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists are refreshed on restart, according to the manager's last status.
        // EXPANDED re-expands, SAVED reloads with a one-day limit, and any other status leaves the
        // list as it is.
        if ( playlistExpandable ) {
            AdManager.refresh();
            PlaylistStatus status = Audio252308_PlaylistManager.readStatus(this);
            if ( status == PlaylistStatus.EXPANDED )
                expandPlaylist();
            else if ( status == PlaylistStatus.SAVED )
                loadPlaylist(86400000L);
        }
    }
/*
    onRestoreInstanceState
*/
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
/*
    onResume
*/
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Flags a configuration change, and onPause clears the flag again.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
/*
    onSaveInstanceState
*/
    @Override
    public void onSaveInstanceState(Bundle saveState) {
        // Saves the track info dialog state and the menu flags that onCreate reads back. The
        // scroll offset is read from the dialog only while it shows. Otherwise the key is not
        // written, and onCreate falls back to 0.
        super.onSaveInstanceState(saveState);
        if ( trackInfoItem != null )
            saveState.putParcelable("GettingTrackInfo", trackInfoItem);
        saveState.putString("LastBad7Html", lastBadHtml);
        saveState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ( showingTrackInfo && trackInfoView != null ) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if ( scrollView != null ) {
                trackInfoScrollY = scrollView.getScrollY();
                saveState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        saveState.putString("TrackInfoTitle", trackInfoTitle);
        saveState.putString("TrackInfoAlbum", trackInfoAlbum);
        saveState.putString("TrackInfoArtist", trackInfoArtist);
        saveState.putString("TrackInfoYear", trackInfoYear);
        saveState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        saveState.putString("TrackInfoDescription", trackInfoDescription);

        saveState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        saveState.putBoolean("NeedRefreshAction", needRefreshAction);
        saveState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        saveState.putString("StatusText", statusText);
    }
/*
    onStart
*/
    @Override
    protected void onStart() {
        // Binds the playback service with a START intent unless a bind is already made or pending,
        // then registers the three receivers on the local broadcast manager. Finally it redraws
        // the controls from whatever state is known.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if ( !serviceBound && !bindRequested ) {
            bindRequested = true;

            Intent intent = new Intent(
                "com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START",
                null, this, AudioService.class);
            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);

            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if ( audioServiceReceiver == null ) {
            IntentFilter filter = new IntentFilter(
                "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
            // The local broadcast manager delivers only broadcasts sent inside this app.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if ( audioServiceReceiver != null ) {
                localBroadcastManager.registerReceiver(
                    audioServiceReceiver, filter);
            }
        }

        if ( ringtoneReceiver == null ) {
            IntentFilter filter = new IntentFilter(
                "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if ( ringtoneReceiver != null ) {
                localBroadcastManager.registerReceiver(
                    ringtoneReceiver, filter);
            }
        }

        if ( playlistReceiver == null ) {
            IntentFilter filter = new IntentFilter(
                "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if ( playlistReceiver != null ) {
                localBroadcastManager.registerReceiver(
                    playlistReceiver, filter);
            }
        }

        updateControls();
    }
/*
    onStop
*/
    @Override
    protected void onStop() {
        // Undoes onStart. It saves an expandable list unless the manager is already saving,
        // cancels the cache sync, unbinds, and unregisters the receivers. It also drops cached
        // views that the next start looks up again, stops blinking and collapses the refresh item.
        super.onStop();
        if ( playlistExpandable &&
                !Audio252308_PlaylistManager.isSaving(this) ) {
            savePlaylistToService();
        }
        if ( cacheSyncTask != null ) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if ( serviceBound || bindRequested ) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if ( audioServiceReceiver != null ) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if ( ringtoneReceiver != null ) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if ( playlistReceiver != null ) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        titleView = null;
        seekBar = null;

        if ( blinker != null )
            blinker.stop();

        hideRefreshItem();
    }
/*
    onToolbarSwatchReady
*/
    @Override
    protected void onToolbarSwatchReady(int toolbar, int action) {
        // A toolbar colour of -1 leaves the controls bar background unchanged. action is passed
        // on, where -1 means take the colour from the theme.
        if ( toolbar != -1 ) {
            toolbarColor = toolbar;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if ( layout != null )
                layout.setBackgroundColor(toolbarColor);
        }

        applyThemeColors(action);
    }
/*
    onUserLeaveHint
*/
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
/*
    Broadcast receiver to get events from ringtone utility service
*/
    public class SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
         * started.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ( !"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET".equals(action) ) {
                "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
/*
    Broadcast receiver for updates from playlist manager
*/
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles the manager's results. LOADED and EXPANDED both adopt the manager's current list
         * with the stored modes, sync it into the service and redraw. NOT_LOADED starts an
         * expansion, and an ERROR with ERROR_EXPANDING status hides the refresh progress.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
                // Computed against the old list, before playlist is replaced. It is false without
                // a service or when the service holds a different list, and true when the service
                // holds no list or the same one.
                boolean playingPlaylist = true;
                if ( audioService == null ||
                        audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist) )
                    playingPlaylist = false;

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loaded = Audio252308_PlaylistManager.getCurrentPlaylist();
                if ( loaded != null ) {
                    playlist = loaded;
                    // The stored modes override whatever modes the loaded list carried.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIcons();
                    // The loaded list is saved back at once. The expanded branch skips this step
                    // because its expansion was requested with saving after expanding.
                    savePlaylistToService();
/*
                    Re-attach the playlist if the service
                    was previously running this playlist
    */
                    if ( playingPlaylist ) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    // The controls are redrawn after the list is settled, and a pause on this list
                    // brings the blinking back.
                    updateControls();
                    if ( audioService != null && isPlayingThisPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused )
                        startBlinking();
                }
                return;
            }
            if ( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
                // No saved list could be loaded, so the list is built by expansion instead.
                expandPlaylist();
                return;
            }
            if ( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
                boolean playingPlaylist = true;
                if ( audioService == null ||
                        audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist) )
                    playingPlaylist = false;

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loaded = Audio252308_PlaylistManager.getCurrentPlaylist();
                if ( loaded != null ) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIcons();
                    if ( playingPlaylist ) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The refresh progress ends whether or not a list came back.
                hideRefreshItem();
                return;
            }
            if ( !"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
                    "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252308.PlaylistManager.broadcast.ERROR".equals(action) ) {
                String status = intent.getStringExtra(
                    "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS"
                );
                if ( status != null ) {
                    // PlaylistStatus.valueOf throws on a status name it does not know.
                    switch ( PlaylistStatus.valueOf(status) ) {
                        case ERROR_SAVING:
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
/*
    Broadcast receiver to respond to cache service status messages
*/
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
/*
    Broadcast receiver to get events from playback service
*/
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every playback event is ignored unless the service is playing this activity's list.
            // State changes update the buttons, title, progress and blinking and then redraw the
            // rows. Position changes move the seek bar, text changes set the title, and errors
            // show their message as the title. TRACK_CHANGED is received but changes nothing.
            String action = intent.getAction();

            if ( !isPlayingThisPlaylist() )
                return;

            if ( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action) ) {
                String s = intent.getStringExtra(
                    "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE"
                );
                intent.getIntExtra(
                    "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE",
                    0
                );
                // AudioService.PlaybackState.valueOf throws if the STATE extra is missing or
                // unknown.
                switch ( AudioService.PlaybackState.valueOf(s) ) {
                    case Preparing:
                        // Preparing already shows pause, stops blinking and zeroes the time.
                        if ( audioService != null )
                            setTitle(audioService.getNowPlayingText());

                        updatePlayPauseButtons(true);
                        hideBusy();
                        if ( seekBar != null )
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        hideBusy();
                        // Stopping blanks the title unless no_track is already showing.
                        if ( statusText != null &&
                                !statusText.equals(getString(R.string.no_track)) )
                            setTitle("");
                        break;
                    case Playing:
                        // Playing redraws the full controls, which also restarts progressUpdater.
                        updateControls();
                        updatePlayPauseButtons(true);
                        hideBusy();
                        break;
                    case Paused:
                        // Paused shows play and makes the time blink.
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = trackList.getAdapter();
                if ( adapter != null ) {
                    adapter.notifyDataSetChanged();
                }
            } else if ( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action) ) {
                if ( seekBar != null ) {
                    int position = intent.getIntExtra(
                        "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION",
                        0
                    );
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
                String npt = intent.getStringExtra(
                    "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT"
                );
                // Empty text becomes no_track. Non-empty text is blanked while the service is
                // stopped and the title is not no_track, so a stopped player shows an empty title.
                if ( npt != null && npt.length() != 0 ) {
                    if ( audioService != null &&
                            audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null &&
                            !statusText.equals(getString(R.string.no_track)) )
                        npt = "";
                } else {
                    npt = getString(R.string.no_track);
                }

                setTitle(npt);
            } else if ( !"com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action) &&
                    "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action) ) {
                String error = intent.getStringExtra(
                    "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE"
                );
                if ( error != null )
                    setTitle(error);
            }
        }
    }
/*
    Task to sync up playlist and cache state
*/
    final class CacheSyncTask extends AsyncTask {
        /**
         * Background pass that reconciles each list item's cache entry with the files on disk and
         * with playback. The result says whether anything changed, and onPostExecute then redraws
         * the rows. owner supplies the list, the services and the views, so it must be set before
         * execute.
         */
        Audio252308 owner;

        @Override
        protected final Object doInBackground(Object[] args) {
            Playlist playlist = owner.playlist;
            boolean changed = false;

            // Needs both a list and the cache service. Otherwise changed stays false.
            if ( playlist != null && owner.cacheService != null ) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean queueEnabled = CacheSettings.isQueueEnabled();

                if ( owner.audioService != null ) {
                    boolean playingCurrentPlaylist =
                        owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                    // When the service plays another list, its current item is not used, and each
                    // row is compared with AudioItem.empty() instead.
                    AudioItem currentItem = playingCurrentPlaylist ?
                        owner.audioService.getCurrentItem() : AudioItem.empty();

                    int count = owner.playlist.size();
                    for ( int i = 0; i < count && !isCancelled(); i++ ) {
                        AudioItem item = owner.playlist.getItem(i);
                        if ( item == null )
                            continue;

                        String uri = item.uri;
                        boolean currentTrack = item.isSameAs(currentItem);
                        if ( owner.cacheService.contains(uri) ) {
                            CacheItem cacheItem = owner.cacheService.getItem(uri);
                            // Example: with the cache turned off, an entry flagged as downloaded
                            // gets setCached(uri, false), and the rows are redrawn.
                            if ( cacheItem.downloaded ) {
    /*
                                If cache off or file not there, clear the keep flag
    */
                                if ( !(cacheEnabled && owner.isCachedFilePresent(cacheItem.fileName)) ) {
                                    owner.cacheService.setCached(uri, false);
                                    changed = true;
                                }
                            } else if ( cacheItem.state == CacheItem.CacheState.DOWNLOADED ) {
                                if ( cacheEnabled && owner.isCachedFilePresent(cacheItem.fileName) )
                                    owner.cacheService.setCached(uri, true);
                                else
                                    owner.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                changed = true;
                            }

                            CacheItem.CacheState cacheState = cacheItem.state;
                            // Queued entries are downloaded again when queueing is on and the item
                            // is cacheable and not live. PLAYING or STREAMING marks on a row that
                            // is not the service's current track become STOPPED.
                            if ( queueEnabled && cacheState == CacheItem.CacheState.QUEUED ) {
                                if ( item.isCacheable() && !item.type.isLiveStream() )
                                    owner.cacheService.download(item.uri);
                            } else if ( (cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) &&
                                    (!playingCurrentPlaylist || !currentTrack) ) {
                                owner.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        if ( playingCurrentPlaylist && currentTrack ) {
    /*
                            Set the state according to the playback state
    */
                            if ( owner.audioService.isPlaying() ) {
                                if ( owner.audioService.isStreaming() )
                                    owner.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                else
                                    owner.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                            } else {
                                if ( !owner.audioService.isPaused() )
                                    continue;
                                owner.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                            }
                            changed = true;
                        }
                    }
                } else {
/*
                    Nothing is playing, only the cached files can be checked
*/
                    int count = owner.playlist.size();
                    // The same file checks as above run here, limited to the downloaded flag and
                    // the DOWNLOADED state.
                    for ( int i = 0; i < count && !isCancelled(); i++ ) {
                        AudioItem item = owner.playlist.getItem(i);
                        if ( item == null )
                            continue;

                        String uri = item.uri;
                        if ( owner.cacheService.contains(uri) ) {
                            CacheItem cacheItem = owner.cacheService.getItem(uri);
                            if ( cacheItem.downloaded ) {
                                if ( cacheEnabled && owner.isCachedFilePresent(cacheItem.fileName) )
                                    continue;
                                owner.cacheService.setCached(uri, false);
                            } else {
                                if ( cacheItem.state != CacheItem.CacheState.DOWNLOADED )
                                    continue;
                                if ( cacheEnabled && owner.isCachedFilePresent(cacheItem.fileName) )
                                    owner.cacheService.setCached(uri, true);
                                else
                                    owner.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }
                    }
                }
            } else if ( owner.playlist != null ) {
                AudioCacheService service = owner.cacheService;
            }

            // The flag is boxed because the AsyncTask is used with raw Object types.
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;

            // A cancelled task or an unchanged cache leaves the rows as they are.
            if ( !isCancelled() && changed && owner.trackList != null ) {
                RecyclerView.Adapter adapter = owner.trackList.getAdapter();
                if ( adapter != null )
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
