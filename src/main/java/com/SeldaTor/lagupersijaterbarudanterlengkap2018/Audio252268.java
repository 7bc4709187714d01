/*
 * Shows an audio playlist in a list and drives playback through a bound AudioService, with an
 * AudioCacheService used for downloads when one is connected. The playlist is either built from
 * resource arrays in onCreate or loaded or expanded by Audio252268_PlaylistManager. The manager's
 * results arrive as local broadcasts in PlaylistManagerReceiver, which swaps in the new playlist,
 * syncs it with the service and refreshes the adapter. Playback changes arrive in
 * AudioServiceReceiver and update the seek bar, times, title, play/pause buttons and blinking
 * clock. onStart binds the service and registers the receivers, and onStop saves, unbinds and
 * unregisters them. Context-menu actions cover ringtone setting behind a permission flow, sharing,
 * caching, transport commands and a track info dialog pair.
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

/**
 * Presents the list of audio items.
 */
public class Audio252268 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    // Receive notifications when audio state changes
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Dispatches on the broadcast action. STATE_CHANGED drives the buttons, seek bar, blinking
         * and title. POSITION_CHANGED moves the seek bar, and NOW_PLAYING_TEXT_CHANGED and ERROR
         * replace the title. TRACK_CHANGED is in the filter registered in onStart, but no branch
         * here matches it, so it changes nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only react when the audio service is playing the displayed playlist
            if (!isPlayingCurrentPlaylist()) {
                // This early return also drops every broadcast that arrives before the service
                // connects, because isPlayingCurrentPlaylist is false while audioService is null.
                return;
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
                // valueOf throws IllegalArgumentException for an unknown name, and
                // NullPointerException if the extra is missing. The sender must therefore always
                // include a valid PlaybackState name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    case Preparing:
                        if (audioService != null) {
                            // Set initial track title
                            statusText = audioService.getNowPlayingText();
                            // setTrackTitle also writes statusText, so the field and the view end
                            // up holding the same text.
                            setTrackTitle(statusText);
                        }
                        // Update the control buttons
                        updatePlayPauseButtons(true);
                        // Stop blinking the time
                        stopBlinking();
                        if (seekBar != null) {
                            // A track that is only preparing has no position yet, so the bar and
                            // the clock go back to zero before the first POSITION_CHANGED.
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        // updateControls re-reads the duration, position and title from the
                        // service. If playing, it posts progressUpdater, so the bar then advances
                        // once per second without further broadcasts.
                        updateControls();
                        // Update the control buttons
                        updatePlayPauseButtons(true);
                        // Stop blinking the time
                        stopBlinking();
                        break;
                    case Paused:
                        // Update the control buttons
                        updatePlayPauseButtons(false);
                        // Start blinking the time
                        if (blinker != null) {
                            // The blinker's runnable flips currentTimeView between visible and
                            // invisible on each tick; stopBlinking later forces the view back to
                            // visible.
                            blinker.start();
                        }
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            // seekBar is nulled in onStop, so the view may have to be found again
                            // before it can be reset.
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        // Update the control buttons
                        updatePlayPauseButtons(false);
                        // Stop blinking the time
                        stopBlinking();
                        // Clear the track title temporarily unless no track is shown
                        if ((statusText != null) &&
                            (!statusText.equals(getString(R.string.no_track)))) {
                            // A no_track title is left showing. Any other title is blanked, and
                            // because setTrackTitle writes statusText, statusText becomes an empty
                            // string too.
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Change highlighted track in list
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // recyclerView is assigned in onCreate and read here without a null check. A full
                // data-set change lets the adapter redraw whichever row is highlighted for the new
                // state.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra defaults to 0 when absent. It uses the same units as the
                    // seek bar's max, which updateControls takes from getDuration, and
                    // TimeFormatter turns it into the clock text.
                    int position = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls to the else branch and shows the no_track string.
                if ((status != null) && (status.length() != 0)) {
                    // Set status text to current title only if we're not
                    // stopped with an error
                    if ((audioService != null) &&
                        (audioService.getState() == AudioService.PlaybackState.Stopped) &&
                        (statusText != null) &&
                        (!statusText.equals(getString(R.string.no_track)))) {
                        // While the service is stopped, any statusText other than no_track causes
                        // the incoming title to be replaced by an empty string.
                        status = "";
                    }
                } else {
                    status = getString(R.string.no_track);
                }
                statusText = status;
                setTrackTitle(status);
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action)) {
                // Display error message
                String msg = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title and statusText unchanged.
                if (msg != null) {
                    statusText = msg;
                    setTrackTitle(msg);
                }
            }
        }
    }
    // Audio services operations handled by the service receiver
    private AudioServiceReceiver audioServiceReceiver;

    // Receiver for caching state changes
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // Perform synchronization of cache service with playlist
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        // Back reference to containing activity
        Audio252268 owner;

        /**
         * Runs off the UI thread and walks every playlist item, reconciling each cache record with
         * the file on disk and with what the audio service is playing. It returns Boolean true if
         * any record changed. owner must be set before execute, because every access goes through
         * it. With an audio service it also writes playing, streaming, paused and stopped states
         * and resumes queued downloads. Without one it only reconciles the downloaded flag.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist p = owner.playlist;
            boolean statesUpdated = false;
            // Don't do anything unless we have both the playlist and the
            // cache service
            if ((p != null) && (owner.cacheService != null)) {
                // Both settings are read once per run, so toggling them while the task runs takes
                // effect only on the next run.
                boolean autocacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoqueueEnabled = CacheSettings.isQueueEnabled();
                AudioCacheService s = owner.cacheService;
                if (owner.audioService != null) {
                    boolean isCurrentPlaylist =
                        owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                    // When another playlist is playing, items are compared against
                    // AudioItem.empty() instead. In any case isCurrentTrack only changes a state
                    // when combined with isCurrentPlaylist.
                    AudioItem playingTrack = isCurrentPlaylist ?
                        owner.audioService.getCurrentItem() :
                        AudioItem.empty();
                    // The loop checks isCancelled before each item, so cancel(true) from onStop
                    // ends the walk early. Records already changed before that point stay changed.
                    int trackCount = owner.playlist.size();
                    // Go through list of audio items
                    for (int i = 0; !isCancelled() && (i < trackCount); ++i) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            // See if this item is the one currently playing
                            boolean isCurrentTrack = item.isSameAs(playingTrack);
                            // See if this item is already cataloged in the audio cache
                            if (s.contains(uri)) {
                                CacheItem cacheStatus = s.getItem(uri);
                                // Case table for a cataloged item. If it is downloaded, autocache
                                // is on and the file exists, it is left alone. If it is downloaded
                                // but the file is gone or autocache is off, it is set to not
                                // cached. If it is not downloaded but in state DOWNLOADED, it
                                // becomes cached when the file exists with autocache on, and NONE
                                // otherwise.
                                if (cacheStatus.downloaded) {
                                    if (!(autocacheEnabled && owner.hasCacheFile(cacheStatus.fileName))) {
                                        // Autocaching is off or the cache file was deleted,
                                        // so mark this item as removed
                                        s.setCached(uri, false);
                                        statesUpdated = true;
                                    }
                                } else if (cacheStatus.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (autocacheEnabled && owner.hasCacheFile(cacheStatus.fileName)) {
                                        // Item is still cached, so mark it as finished
                                        s.setCached(uri, true);
                                    } else {
                                        // No cache file, so mark the item as not cached
                                        s.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    statesUpdated = true;
                                }
                                CacheItem.CacheState state = cacheStatus.state;
                                // Example: track 3 still shows STREAMING from earlier while the
                                // service now plays track 5 of this list. Track 3 is set to
                                // STOPPED here, and track 5 gets its live state in the block
                                // below.
                                if (autoqueueEnabled && (state == CacheItem.CacheState.QUEUED)) {
                                    // Resume the download, unless this is a stream
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        s.download(item.uri);
                                    }
                                } else if (((state == CacheItem.CacheState.PLAYING) ||
                                            (state == CacheItem.CacheState.STREAMING)) &&
                                           ((!isCurrentPlaylist) || (!isCurrentTrack))) {
                                    // Not the item playing, so mark it as stopped
                                    s.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    statesUpdated = true;
                                }
                            }
                            // This block runs whether or not s.contains(uri) was true. Playing
                            // maps to STREAMING or PLAYING depending on isStreaming, and paused
                            // maps to PAUSED.
                            if (isCurrentPlaylist && isCurrentTrack) {
                                CacheItem.CacheState newStatus;
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        newStatus = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newStatus = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (owner.audioService.isPaused()) {
                                    newStatus = CacheItem.CacheState.PAUSED;
                                } else {
                                    // Any other service state skips only the status write for this
                                    // item; the loop still moves on to the next index.
                                    continue;
                                }
                                s.setStatus(uri, newStatus);
                                statesUpdated = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service nothing is known to be playing, so PLAYING and
                    // STREAMING marks are left as they are and only the downloaded flag is
                    // reconciled.
                    int trackCount = owner.playlist.size();
                    // Go through list of audio items
                    for (int i = 0; !isCancelled() && (i < trackCount); ++i) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (s.contains(uri)) {
                                CacheItem cacheStatus = s.getItem(uri);
                                if (cacheStatus.downloaded) {
                                    // A downloaded item whose file is present with autocache on is
                                    // the only downloaded case that changes nothing and leaves
                                    // statesUpdated alone.
                                    if (autocacheEnabled && owner.hasCacheFile(cacheStatus.fileName)) {
                                        // Item is cached
                                        continue;
                                    }
                                    s.setCached(uri, false);
                                } else {
                                    // Items that are neither downloaded nor in DOWNLOADED state
                                    // are skipped without touching statesUpdated.
                                    if (cacheStatus.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (autocacheEnabled && owner.hasCacheFile(cacheStatus.fileName)) {
                                        s.setCached(uri, true);
                                    } else {
                                        s.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                statesUpdated = true;
                            }
                        }
                    }
                }
            }
            // The flag is boxed for the Object-typed AsyncTask result, and onPostExecute casts it
            // back to Boolean.
            return new Boolean(statesUpdated);
        }

        /**
         * No UI work is needed on cancellation. A cancelled AsyncTask does not get onPostExecute,
         * so the list is not redrawn after onStop has cancelled the task.
         */
        @Override
        protected final void onCancelled() {

        }

        /**
         * Runs on the UI thread. The list is redrawn only when at least one cache record changed,
         * and only if the task was not cancelled meanwhile.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean statesUpdated = (Boolean) result;

            if (!isCancelled()) {
                // Repopulate list with updated values if we did anything to
                // the cache items
                if (statesUpdated && (owner.recyclerView != null)) {
                    RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // Cache synchronization task, if one is running
    private CacheSyncTask cacheSyncTask;

    // Receive notifications when playlist changes due to expand, save, or load
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Handles the manager's results. LOADED and EXPANDED both take the playlist from the
         * manager's static slot, reapply the saved shuffle and repeat modes, sync it with the
         * service and redraw the list. NOT_LOADED falls back to expanding from resources.
         * PLAYLIST_SAVED is in the filter registered in onStart, but no branch here matches it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service's list with the
                // old display list. A connected service with no playlist counts as current.
                // Example: if the service holds A and the screen showed A, the new copy of A is
                // handed over below; if the service plays B, B is left in place.
                boolean isCurrentPlaylist =
                    (audioService != null) &&
                    ((audioService.getPlaylist() == null) ||
                     audioService.getPlaylist().isSamePlaylist(playlist));
                // Get saved modes so they can be transferred
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
                Playlist sourcePlaylist =
                    Audio252268_PlaylistManager.getLoadedPlaylist();
                if (sourcePlaylist != null) {
                    // syncPlaylist copies the service's current index and player state into this
                    // object and hands it to the service. When the service holds a different
                    // playlist, it returns without handing anything over.
                    playlist = sourcePlaylist;
                    // Retain saved modes
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Synchronize the new playlist with the playing one
                    syncPlaylist(playlist);
                    // Refresh the display list
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getSavedShuffleMode());
                    updateRepeatIndicator(getSavedRepeatMode());
                    // Save the loaded playlist
                    savePlaylist();
                    if (isCurrentPlaylist) {
                        // Share updated playlist with audio service
                        audioService.setPlaylist(playlist);
                        // startIndex is reset to 0 every time this class hands the service a
                        // playlist.
                        audioService.startIndex = 0;
                    }
                    // The swap may change whether the service is playing this playlist, so seek
                    // bar, times and buttons are rebuilt for the new list.
                    updateControls();
                    // Blink the time if playback is paused
                    if ((audioService != null) &&
                        isPlayingCurrentPlaylist() &&
                        (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Expand the playlist
                expandPlaylist();
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // The same sequence as PLAYLIST_LOADED, except that nothing is saved here and the
                // controls are not rebuilt. The refresh animation that expandPlaylist started is
                // ended at the bottom of the branch.
                boolean isCurrentPlaylist =
                    (audioService != null) &&
                    ((audioService.getPlaylist() == null) ||
                     audioService.getPlaylist().isSamePlaylist(playlist));
                // Get saved modes so they can be transferred
                Playlist.RepeatMode repeatMode = getSavedRepeatMode();
                Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
                Playlist sourcePlaylist =
                    Audio252268_PlaylistManager.getLoadedPlaylist();
                if (sourcePlaylist != null) {
                    playlist = sourcePlaylist;
                    // Retain saved modes
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Synchronize the new playlist with the playing one
                    syncPlaylist(playlist);
                    // Refresh the display list
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getSavedShuffleMode());
                    updateRepeatIndicator(getSavedRepeatMode());
                    if (isCurrentPlaylist) {
                        // Share updated playlist with audio service
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Restore refresh action button
                stopRefreshAnimation();
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra names a PlaylistStatus constant. Only ERROR_EXPANDING needs UI
                // work, which is to end the refresh animation. valueOf throws on a name that is
                // not a constant.
                String statusName =
                    intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status =
                        PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_LOADING:
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            // Restore refresh action button
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Broadcast receiver for playlist manager messages
    private PlaylistManagerReceiver playlistReceiver;

    // Channel for local broadcasts
    private LocalBroadcastManager broadcastManager;

    // Current audio player type
    private PlayerType playerType = PlayerType.STREAM;

    // Ensure only one toast at a time, to prevent backup
    private Toast toast = null;

    // Used to prevent traffic from multiple service bind callbacks
    private boolean serviceBound = false;
    /**
     * serviceBindRequested is set before bindService and cleared only in onStop, so onStart does
     * not bind twice while a connection is pending. serviceBindRequested tells onStop whether an
     * unbindService is owed.
     */
    private boolean serviceBindRequested = false;

    // Connection to the audio service
    private ServiceConnection audioConnection = new ServiceConnection() {

        // Runs once bindService from onStart or playTrack succeeds. It first refreshes the
        // controls, then settles whose playlist instance is used. A service with an empty playlist
        // adopts this activity's list. A service already holding the same playlist lends its
        // instance to the activity. Otherwise the service keeps its own list. Any pending autoplay
        // is handled last.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The steps below test audioService for null before using it, and updateControls copes
            // with a null service by showing the disconnected state.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;
            updateControls();
            // See if audio is paused
            if ((audioService != null) &&
                isPlayingCurrentPlaylist() &&
                (audioService.getState() == AudioService.PlaybackState.Paused)) {
                // Set to blink
                if (blinker != null) {
                    blinker.start();
                }
            }
            // Transfer current playlist to service if a playlist is open
            if ((playlist != null) && (audioService != null)) {
                Playlist sharedPlaylist = audioService.getPlaylist();
                // Example: after a process restart the service holds an empty playlist. It
                // receives this one with autoplay switched off, so nothing starts unless the
                // autoplay block below decides so.
                if ((sharedPlaylist == null) ||
                    (sharedPlaylist.size() == 0)) {
                    // Load the playlist for the first time when the service
                    // is empty
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    // Don't autoplay between activity lifetimes
                    audioService.setAutoPlay(false);
                } else if (playlist.isSamePlaylist(sharedPlaylist)) {
                    // Use the playlist held by the service
                    playlist = sharedPlaylist;
                    // Adopting the service's instance keeps the displayed current index and player
                    // state in step with playback, instead of showing a separate copy.
                    audioService.startIndex = 0;
                    // Don't autoplay between activity lifetimes
                    audioService.setAutoPlay(false);
                    // Update displayed playlist
                    PlaylistAdapter adapter = (PlaylistAdapter)
                        recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(sharedPlaylist);
                    }
                }
                // Start playback if indicated, only if stopped, or paused on another playlist
                boolean readyToPlay = (playlist.isSamePlaylist(audioService.getPlaylist()));
                boolean canAutoPlay = (audioService.isStopped()) ||
                    (audioService.isPaused() && (!readyToPlay));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    // Both flags are cleared even when canAutoPlay was false, so the request is
                    // used up on the first connection and a later reconnect does not replay it.
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    // New activity instance
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }

            // Display the shuffle mode icon
            updateShuffleIndicator(getSavedShuffleMode());
            // Display the repeat mode icon
            updateRepeatIndicator(getSavedRepeatMode());
        }

        // The system calls this when the service's process goes away, not on unbindService.
        // audioService is kept as it is; only serviceBound is cleared, which makes playTrack bind
        // again.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    // Connection to the cache service
    private ServiceConnection cacheConnection = new ServiceConnection() {

        // Points the cache service at this activity's files. mergeAndDelete receives the shared
        // audio_cache.dat, then makeCurrent receives the per-activity file, in that order.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            // Specify the cache policy and cache report files for this playlist
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.makeCurrent("Audio252268_cache.dat");
        }

        // playlistLoader is tied to this connection's lifetime and is dropped with it.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            playlistLoader = null;
        }
    };

    // Used to blink the time text when we're buffering
    private BlinkTimer blinker = new BlinkTimer(
        new Runnable() {
            // Each tick shows the time when blinkVisible is set and hides it otherwise, then flips
            // the flag, so the text alternates. While currentTimeView is still null the flag is
            // left unchanged.
            @Override
            public void run() {
                if (currentTimeView != null) {
                    currentTimeView.setVisibility(blinkVisible ? View.VISIBLE
                            : View.INVISIBLE);
                    blinkVisible = !blinkVisible;
                }
            }
        });

    // Used to signal that the time should be shown on next blink
    private boolean blinkVisible = false;

    // Handler for scheduling runnables
    private final Handler handler = new Handler();

    // Used to keep track of the current screen orientation
    private int displayRotation = -1;

    // Track to play automatically, or -1 if none
    private int autoPlayTrack = -1;

    // If true, the playlist is expandable
    private boolean playlistExpandable;

    // If true, indicates playlist is ready to play with no autoplay track
    private boolean autoPlayPending;

    // Resource ID of the app name
    int appNameResId = -1;

    // Set when the instance is retained across a configuration change
    private boolean retainingInstance;

    // Used to display progress when loading the playlist
    private MenuItem refreshItem;
    // Set to true if the progress should start once the action is ready
    private boolean startProgressWhenReady;
    // True if the refresh action is required
    private boolean needRefreshAction;

    // Color used for highlighted controls
    private int highlightColor = 0xDFFFFFFF;
    // Color used for dimmed controls
    private int defaultColor = 0xDFFFFFFF;

    // Set to true only when we have a cache service connection
    private boolean cacheBound;

    // Current playlist
    private Playlist playlist;

    // Playlist loader, cleared when the cache service disconnects
    private Playlist.PlaylistLoader playlistLoader;

    // Loads playlist data into the display list
    protected RecyclerView recyclerView;

    // Layout manager for displayed list
    protected LinearLayoutManager layoutManager;

    // Background color
    private int backgroundColor;

    // Receive notifications when ringtone setting completes
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
        }
    }

    // Broadcast receiver for set ringtone messages
    private SetRingtoneReceiver ringtoneReceiver;

    // Permission request type and track index to use after permission request result received
    private int pendingRequestType = -1;
    /**
     * Both pending fields are -1 when nothing is waiting. They carry the chosen menu action and
     * track across the explanation dialog, the system settings screen and
     * onRequestPermissionsResult. They are reset to -1 once the request finishes or is declined.
     */
    private int pendingTrackIndex = -1;

    // If true, ringtone menu item is displayed
    private boolean ringtoneMenuEnabled = true;
    // If true, notification ringtone menu item is displayed
    private boolean notificationMenuEnabled = true;
    // If true, alarm ringtone menu item is displayed
    private boolean alarmMenuEnabled = true;
    // If true, share context menu item for track is displayed
    private boolean shareMenuEnabled = true;
    // If true, share action button is displayed
    private boolean shareActionEnabled = true;

    // Play/pause buttons
    private ImageButton playButton;
    /**
     * updatePlayPauseButtons shows exactly one of these two buttons, and looks either one up again
     * if onCreate did not find it.
     */
    private ImageButton pauseButton;

    // Checks whether the parent activity can be reached
    private static AndromoActivity.ActivityReachabilityChecker parentChecker =
        new AndromoActivity.ActivityReachabilityChecker();
    private static boolean enabled = true;

    // Set to true while the track info dialog is showing
    boolean showingTrackInfo;

    // Most recent URI whose track info could not be read
    volatile String lastBadHtml;

    // Set up progress updater to run when a track is playing
    private Runnable progressUpdater = new Runnable() {
        // Reposts itself every 1000 ms only while the service reports playing, so the loop ends by
        // itself on pause or stop; updateControls starts it again. A position of -1 means the
        // service has no valid position, and the clock then shows 0:00.
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // See if we have a valid position
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    // Reschedule while playing
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    // Seek bar
    private SeekBar seekBar;

    // Connection to the Audio Service
    private AudioService audioService;

    // Connection to the Cache Service
    private AudioCacheService cacheService;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio252268_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    // Returns the event name for this type of activity
    private static String getEventName() {
        // Lower-casing "Audio" and appending "_event" gives "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    // Play the track selected in the list
    @Override
    public final void onItemClick(int position) {
        // Check for bad position value
        if (position < 0) {
            return;
        }
        // Negative positions are filtered above. playTrack both sets the playlist's current index
        // and sends the play request to the service.
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    // Build the context menu for a track
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // The group id encodes the action and the item id carries the track index, which
        // onContextItemSelected reads back. The groups added here are 6 for track info, 1 for
        // ringtone, 2 for notification sound, 3 for alarm sound and 4 for share.
        if ((playlist != null) && (playlist.isValidIndex(position))) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Add a get info menu option
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                // With no item at this index, the remaining actions are still offered under a
                // generic header, but without the info entry.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Add a ringtone menu item to the context menu only if there's a
            // cellular radio
            if (ringtoneMenuEnabled && hasCellularRadio()) {
                // setRingtone checks the cellular radio again and refuses TYPE_RINGTONE without
                // one, so a menu built earlier cannot get past that rule.
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // See if the device has a cellular radio
    private boolean hasCellularRadio() {
        // Any phone type other than PHONE_TYPE_NONE counts as a radio. When no TelephonyManager is
        // returned, the answer defaults to true.
        TelephonyManager mgr =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean connected = true;

        if (mgr != null) {
            connected =
                (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return connected;
    }

    // Request write storage permission
    private void requestStoragePermission(int requestCode, int trackIndex) {
        // The request code doubles as the action: 1 is ringtone, 2 notification and 3 alarm,
        // matching the menu groups. The code and track are stored before any dialog, so the
        // asynchronous answer in onRequestPermissionsResult can find the track. When permission is
        // already held, the action runs at once and the pending pair is cleared.
        pendingRequestType = requestCode;
        pendingTrackIndex = trackIndex;
        // See if permission has not been granted
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Show a rationale if the permission was denied before
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // pendingRequestType is read when the button is clicked, so it
                                    // holds whatever request code was stored last.
                                    ActivityCompat.requestPermissions(
                                        Audio252268.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingRequestType);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingRequestType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface arg0) {
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                        }
                    });
            } else {
                // No rationale is needed, so the system prompt is shown directly; its answer
                // arrives in onRequestPermissionsResult with requestCode.
                ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    requestCode);
            }
        }
        else {
            switch (requestCode) {
                case 1:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    // Set the track as ringtone, notification sound or alarm sound
    private void setRingtone(int trackIndex, int ringtoneType) {
        // Checks run in order, each failure ending in a long toast. External storage must be
        // mounted, a playlist must exist, the index must be valid, the item must not be a live
        // stream, and TYPE_RINGTONE needs a cellular radio. Only then is SetRingtoneService
        // started with the item, the playlist folder and the type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(trackIndex) ?
                    playlist.getItem(trackIndex) :
                    null;
                if (item != null) {
                    // Streams can't be used as sounds
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasCellularRadio() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM",
                        item);
                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER",
                        playlist.folder);
                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE",
                        ringtoneType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this,
            getString(R.string.unable_to_set_no_external_storage,
                getRingtoneTypeName(ringtoneType)),
            Toast.LENGTH_LONG).show();
    }

    // Display name of a ringtone type
    private String getRingtoneTypeName(int ringtoneType) {
        // Maps TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to their display strings. Any other
        // value throws IllegalArgumentException, so callers may pass only these three.
        int nameResId;
        if (ringtoneType != RingtoneManager.TYPE_ALARM) {
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    nameResId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    nameResId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        } else {
            nameResId = R.string.alarm_sound;
        }
        return getString(nameResId);
    }

    // On Marshmallow and above, see if the user has write settings permission
    private boolean canWriteSettings() {
        // Below API 23 there is no runtime check for this permission, so the method returns true;
        // from API 23 on it asks Settings.System.canWrite.
        boolean canWrite = true;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    // Request write system settings permission
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        // Always shows the explanation dialog first. OK opens the system write-settings screen for
        // this package with request code 50, and onActivityResult then continues with the storage
        // permission step. The pending pair is stored first because the answer comes back in a
        // different callback.
        pendingRequestType = requestCode;
        pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent =
                                new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
                            startActivityForResult(intent,
                                50);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                            break;
                    }
                }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface arg0) {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    // Show a dialog asking for a permission
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener) {
        // One click listener serves both OK and Cancel, and callers tell them apart by
        // BUTTON_POSITIVE or BUTTON_NEGATIVE in which. Dismissal by back or an outside touch goes
        // to cancelListener instead.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    // Synchronize the new playlist with the playing one, minimizing disruption
    private void syncPlaylist(Playlist p) {
        // Keeps playback undisturbed when a new copy replaces the displayed playlist. The
        // service's current track is located in the new list and made current there, and the
        // service's player state is copied before the new list is given to the service. Nothing
        // happens without a connected service or a playlist.
        if ((audioService == null) || (p == null)) {
            return;
        }
        Playlist playingPlaylist = audioService.getPlaylist();

        if (playingPlaylist != null) {
            Playlist.prepare();
            // isEqualTo is tested against the field playlist, not against p. Both callers assign p
            // to the field first, so the two are the same object here.
            if (!playingPlaylist.isEqualTo((Object) playlist)) {
                if (!playingPlaylist.isSamePlaylist(p)) {
                    return;
                }
                // Same playlist; need to keep track
                int playingTrackIndex =
                    playingPlaylist.getCurrentIndex();
                // Find index of the playing track in the new playlist
                if ((playingTrackIndex == -1) ||
                    (!AudioItem.areSame(playingPlaylist.getItem(playingTrackIndex),
                        audioService.getCurrentItem()))) {
                    AudioItem item =
                        audioService.getCurrentItem();
                    if (item != null) {
                        // The lookup falls back from item identity to uri. The search runs only
                        // when the playing list's own index is -1 or no longer points at the
                        // service's current item. Otherwise that same index number is reused in p.
                        // Example: the old index is -1 and the new list holds the track at 6, so 6
                        // becomes current.
                        int trackIndex = p.indexOf(item);
                        if (trackIndex == -1) {
                            trackIndex = p.indexOfUri(item.uri);
                        }
                        playingTrackIndex = trackIndex;
                    } else {
                        playingTrackIndex = -1;
                    }
                }
                // An index that is not valid in p, -1 included, leaves p's own current index
                // unchanged.
                if (p.isValidIndex(playingTrackIndex)) {
                    p.setCurrentIndex(playingTrackIndex);
                }
            }
            // Copy current playing status
            p.playerState =
                audioService.getState();
        }
        // Set new playlist in service
        audioService.setPlaylist(p);
        audioService.startIndex = 0;
    }

    // Handle context menu selections for a track
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index and the group id is the action. A case that breaks,
        // because the feature is disabled or a precondition failed, still returns true from the
        // line after the switch. Only unknown groups reach super. Groups 11 to 19 cover
        // downloading, cancelling, playing, pausing, stopping, rewinding and removing from the
        // cache.
        int trackIndex = item.getItemId();
        // Test menu group using getGroupId(); ID is the track index
        if (trackIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // Ringtone
                    if (ringtoneMenuEnabled) {
                        // See if we have permission to write settings
                        if (canWriteSettings()) {
                            // With write-settings already granted, the storage permission step
                            // follows directly. Otherwise the settings screen comes first, and
                            // onActivityResult chains into the storage step.
                            requestStoragePermission(1, trackIndex);
                        } else {
                            requestWriteSettingsPermission(1,
                                trackIndex);
                        }
                        return true;
                    }
                    break;
                case 2:
                    // Notification
                    if (notificationMenuEnabled) {
                        // See if we have permission to write settings
                        if (canWriteSettings()) {
                            requestStoragePermission(2, trackIndex);
                        } else {
                            requestWriteSettingsPermission(2,
                                trackIndex);
                        }
                        return true;
                    }
                    break;
                case 3:
                    // Alarm
                    if (alarmMenuEnabled) {
                        // See if we have permission to write settings
                        if (canWriteSettings()) {
                            requestStoragePermission(3, trackIndex);
                        } else {
                            requestWriteSettingsPermission(3,
                                trackIndex);
                        }
                        return true;
                    }
                    break;
                case 4:
                    // Share
                    if (shareMenuEnabled) {
                        Intent i = null;
                        if (playlist != null) {
                            AudioItem audioItem =
                                playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                // describeTrack already wraps its text in listening_to. An empty
                                // result means nothing could be described, so the app-name message
                                // is used instead.
                                String text = describeTrack(audioItem);
                                if (text.length() == 0) {
                                    // Set default message
                                    text = getString(R.string.listening_to,
                                        AppNameProvider.getAppName(this,
                                            appNameResId));
                                }
                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        }
                        // Send the intent
                        if (i != null) {
                            startActivity(i);
                            return true;
                        }
                    }
                    break;
                // Get track info
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem =
                            playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            // onPrepareDialog for dialog 3 reads pendingTrackItem to start the
                            // metadata task. onSaveInstanceState also keeps it across recreation.
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Download, then play
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem =
                            playlist.getItem(trackIndex);
                        if ((audioItem != null) &&
                            (audioItem.isCacheable()) &&
                            (!audioItem.type.isLiveStream())) {
                            // Two PendingIntents get fresh IdGenerator request codes, so neither
                            // replaces the other or an earlier one. One asks the playlist manager
                            // to load the saved playlist file. The other carries that one and asks
                            // AudioService to play this track. The download request is given the
                            // playback intent, either through the connected cacheService or, when
                            // none is connected, through a DOWNLOAD intent with AUTOPLAY true.
                            int requestCode = IdGenerator.next();
                            Playlist p = playlist;
                            String title = audioItem.title;
                            Intent playbackIntent =
                                new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY",
                                    null,
                                    this,
                                    AudioService.class);
                            playbackIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
                                trackIndex);
                            playbackIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE",
                                0);
                            if (p != null) {
                                playbackIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID",
                                    p.id);
                            }
                            playbackIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio252268_PlaylistManager.getActionPrefix());
                            if ((title != null) && (!title.isEmpty())) {
                                playbackIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE",
                                    title);
                            }
                            // Load the playlist before playing
                            Intent loadPlaylistIntent =
                                Audio252268_PlaylistManager.createLoadIntent(this,
                                    "Audio252268_playlist.json");
                            playbackIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this,
                                    IdGenerator.next(),
                                    loadPlaylistIntent,
                                    0));
                            PendingIntent playbackPendingIntent =
                                PendingIntent.getService(this,
                                    requestCode,
                                    playbackIntent,
                                    0);
                            // A null PendingIntent leads to the error toast below, and the menu
                            // item is still reported as handled.
                            if (playbackPendingIntent != null) {
                                // Play the audio after it is cached
                                if (cacheService != null) {
                                    cacheService.download(audioItem.uri,
                                        false,
                                        true,
                                        playbackPendingIntent);
                                } else {
                                    Intent downloadAudioIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    downloadAudioIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
                                                audioItem.uri);
                                    downloadAudioIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",
                                                true);
                                    downloadAudioIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT",
                                                playbackPendingIntent);
                                    startService(downloadAudioIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                                return true;
                            }
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                            return true;
                        }
                    }
                    break;
                // Download without playing
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem =
                            playlist.getItem(trackIndex);
                        if ((audioItem != null) &&
                            (audioItem.isCacheable()) &&
                            (!audioItem.type.isLiveStream())) {
                            // Without a connected cache service, the same request is sent as an
                            // intent to AudioCacheService with AUTOPLAY false.
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri);
                                return true;
                            }
                            Intent downloadAudioIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            downloadAudioIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
                                        audioItem.uri);
                            downloadAudioIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",
                                        false);
                            startService(downloadAudioIntent);
                            return true;
                        }
                    }
                    break;
                // Cancel download
                case 13:
                    // Cancelling needs a connected cache service. Without one the case breaks and,
                    // like every break here, still returns true.
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem audioItem =
                            playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                            return true;
                        }
                    }
                    break;
                // Play
                case 14:
                // Groups 14 and 15 do the same thing: they make the track current and start it
                // through playTrack.
                case 15:
                    playTrack(trackIndex);
                    getEventName();
                    getActivityTitleForAnalytics();
                    return true;
                // Pause
                case 16:
                    // Pause, like stop below, acts only when the service holds this playlist and
                    // the track is its current one; otherwise nothing is sent.
                    if ((audioService != null) && (playlist != null) &&
                        (playlist.isSamePlaylist(audioService.getPlaylist())) &&
                        (playlist.isCurrentIndex(trackIndex))) {
                        audioService.startIndex = 0;
                        // Don't autoplay between activity lifetimes
                        audioService.setAutoPlay(false);
                        Intent pauseIntent =
                            new Intent(audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(pauseIntent);
                        return true;
                    }
                    break;
                // Stop
                case 17:
                    if ((audioService != null) && (playlist != null) &&
                        (playlist.isSamePlaylist(audioService.getPlaylist())) &&
                        (playlist.isCurrentIndex(trackIndex))) {
                        audioService.startIndex = 0;
                        // Don't autoplay between activity lifetimes
                        audioService.setAutoPlay(false);
                        Intent stopIntent =
                            new Intent(audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(stopIntent);
                        return true;
                    }
                    break;
                // Rewind
                case 18:
                    // For the track now playing from this playlist, the service seeks to 0 and the
                    // cached percentage is zeroed. For any other track only the cached percentage
                    // is zeroed, which needs the cache service. The list is redrawn so the row
                    // shows the reset.
                    if ((audioService != null) && (playlist != null)) {
                        boolean isCurrentPlaylist =
                            (playlist.isSamePlaylist(audioService.getPlaylist())) &&
                            (playlist.isCurrentIndex(trackIndex));
                        boolean rewound = false;
                        if (isCurrentPlaylist) {
                            audioService.startIndex = 0;
                            // Don't autoplay between activity lifetimes
                            audioService.setAutoPlay(false);
                            // Rewind
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPercentage(playlist.getUrl(trackIndex),
                                    0);
                            }
                            rewound = true;
                        } else if (cacheService != null) {
                            cacheService.setPercentage(playlist.getUrl(trackIndex),
                                0);
                            rewound = true;
                        }
                        if (rewound) {
                            // The adapter's return of true sits inside its null check; with no
                            // adapter the case breaks and still returns true after the switch.
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                return true;
                            }
                        }
                    }
                    break;
                // Remove from cache
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem =
                            playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteFromCache(audioItem.uri);
                                return true;
                            }
                            Intent deleteIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
                                        audioItem.uri);
                            startService(deleteIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views and the RecyclerView are wired before the playlist is built,
        // so refreshPlaylistAdapter can attach the adapter. Saved state is restored before
        // choosing how to load, because the track-info flags decide the cache age given to
        // loadPlaylist.
        super.onCreate(savedInstanceState);

        // Create broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Set activity title
        setToolbarTitle(R.string.Audio252268_activity_title);

        // Set up control panel
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            // NO_ID makes the inflated view keep the id from its own layout instead of taking one
            // from the stub.
            controlStub.setLayoutResource(R.layout.music_controls);
            controlStub.setInflatedId(View.NO_ID);
            View controlInflatedView = controlStub.inflate();
            if (controlInflatedView == null) {
               controlStub.setVisibility(View.GONE);
            }
        }

        // Bind buttons to play/pause
        if (playButton == null) {
            // The buttons are looked up only while still null; updatePlayPauseButtons does the
            // same lazy lookup later.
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
        // Set up shuffle indicator
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        // Set up repeat indicator
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // Set up the list view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // recyclerView is used without a null check, so the layout must contain R.id.recycler.
        recyclerView.setHasFixedSize(true);
        // Use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 marks an app name resource not yet resolved; the share fallback and describeTrack's
        // default both use it.
        if (appNameResId == -1) {
            appNameResId =
                AppNameProvider.getAppNameResId(this);
        }
        // Restore instance state
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Restore most recent bad URI so it isn't requested again unless it changes
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem =
                (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (pendingTrackItem != null);
            // Restore most recent track info
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // A missing value defaults to 0, the top of the description.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restore current track title after rotation
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restore refresh action state
            startProgressWhenReady =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // See if an autoplay track has been specified
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // AutoPlayTrack is read only on a fresh start. After recreation saved state exists, so
            // it is forced to -1 and a rotation does not replay the track.
            autoPlayTrack = (savedInstanceState == null) ?
                intent.getIntExtra("AutoPlayTrack",
                    -1) : -1;
            // fromNotification feeds autoPlayPending below. Example: a launch with no saved state
            // and no fromNotification flag sets autoPlayPending. Track 0 then plays on the first
            // connection or adapter refresh if the service is stopped. Opening from the
            // notification suppresses that.
            fromNotification =
                intent.getBooleanExtra("fromNotification", false);
        }
        // If no saved instance state, this is probably an initial start
        autoPlayPending = ((savedInstanceState == null)
            && (!fromNotification));
        // Restore playlist if available, and expand and save it if not
        if (!Audio252268_PlaylistManager.isLoading(this)) {
            // See if the playlist is expandable
            playlistExpandable =
                Playlist.isExpandable(this,
                    R.array.Audio252268_track_types,
                    R.array.Audio252268_track_files);
            // Expandable playlists go through the manager service and arrive later through
            // PlaylistManagerReceiver. Fixed ones are built from the resource arrays right here on
            // the main thread. The age limit is 60 * 24 * 60 * 1000 = 86,400,000 ms. While track
            // info is showing or pending, 0 is passed instead.
            if (playlistExpandable) {
                needRefreshAction = true;
                // Default expire is 1 day, but ignore expire time if track info is pending
                loadPlaylist((!showingTrackInfo) &&
                                (!gettingTrackInfo) ?
                                    (60 * 24 * 60 * 1000L) :
                                    0L);
            } else {
                // Build the playlist from array resources
                Playlist.PlaylistExpander expander =
                    new Playlist.PlaylistExpander(this);
                // The same path string appears in expandPlaylist.
                expander.path =
                    "Audio252268/playlist_732749_417767_252268";
                // addTracks returns the expander that the following assignments configure and
                // build.
                Playlist.PlaylistExpander resourceExpander =
                    expander.addTracks(this,
                        R.array.Audio252268_track_files,
                        R.array.Audio252268_track_titles,
                        R.array.Audio252268_track_descriptions,
                        R.array.Audio252268_track_types);
                resourceExpander.source =
                    Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode =
                    getSavedShuffleMode();
                resourceExpander.repeatMode =
                    getSavedRepeatMode();
                // expandPlaylist sets the same class-name id, so both ways of building the list
                // give it the same identity.
                resourceExpander.id =
                    getClass().getName();
                // The adapter is attached immediately here. For expandable playlists the same call
                // happens later, from the receiver.
                playlist = resourceExpander.build();
                refreshPlaylistAdapter();
            }
        } else {
            // Display "Refresh" as action until the expand or load completes
            if (savedInstanceState == null) {
                // While the manager is still busy, a fresh start re-derives the expandable flag;
                // after recreation the restored flags are kept.
                needRefreshAction = playlistExpandable =
                    Playlist.isExpandable(this,
                        R.array.Audio252268_track_types,
                        R.array.Audio252268_track_files);
            }
            // Only an expansion, not a load, shows the refresh animation. startRefreshAnimation
            // defers it through startProgressWhenReady if the menu does not exist yet.
            if (Audio252268_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Volume controls change the music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Create and view ad
        AdManager.loadContentAd(this,
            (LinearLayout) findViewById(R.id.contentAdLayout));

        // Keep track of the screen rotation
        Display display =
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Recorded once at creation; it stays -1 if no display is returned.
            displayRotation = display.getRotation();
        }

        // Initialize with default colors, which will be updated when a
        // swatch becomes available
        applyToolbarColors(-1);
    }

    // Apply the toolbar colors to the music controls
    private void applyToolbarColors(int swatchColor) {
        // -1 means no swatch has been received, so the highlight comes from the toolbar theme's
        // text colour when that theme attribute resolves. The dimmed colour is derived from the
        // highlight and used only for the shuffle and repeat indicators. Play, pause, prev, next,
        // the title and both times take the highlight.
        if (swatchColor == -1) {
            // Swatch has not been received yet
            int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                highlightColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeResId));
            }
        } else {
            // Swatch has been received
            highlightColor = swatchColor;
        }
        // Without a resolvable toolbar theme, the default colour equals the highlight, so inactive
        // indicators look the same as active ones.
        defaultColor = highlightColor;
        int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            defaultColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, themeResId), highlightColor);
        }
        // Set new color
        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(highlightColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(highlightColor);
        }
        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            iv.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            iv.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(highlightColor);
        }
    }

    // Update the shuffle indicator for the mode
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        // SEQUENTIAL shows a dimmed shuffle icon and SHUFFLE a highlighted one. Any other mode
        // resets to the dimmed icon and returns early. The switch throws on a null mode.
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = defaultColor;
                    break;
                // SHUFFLE keeps whatever drawable is already set and changes only the colour.
                case SHUFFLE:
                    color = highlightColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    // Update the repeat indicator for the mode
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        // ONE_TRACK swaps in the repeat-one icon. OFF and ALL_TRACKS share the plain icon and are
        // told apart only by dimmed versus highlight colour.
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = defaultColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = highlightColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    // The filter set after the switch replaces this one, so ALL_TRACKS ends up
                    // drawn in the highlight colour.
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = highlightColor;
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Pending track info text items
    String trackInfoTitle;
    /**
     * setTrackInfo fills these fields, onPrepareDialog shows each non-empty one in dialog 2, and
     * onSaveInstanceState keeps them across recreation.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves enough to rebuild an open or pending track-info dialog, namely the item, texts and
        // scroll position, plus the refresh-action flags and the title. onCreate reads the same
        // keys back.
        super.onSaveInstanceState(savedInstanceState);
        // If getting track info, save it so it can be restored
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo",
                pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        // Save to restore on rotation
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // If we have track info, save the current scrollview position
        if (showingTrackInfo) {
            // The scroll position is read from the live dialog only while it is showing; otherwise
            // no TrackInfoScrollY entry is written.
            if (trackInfoView != null) {
                View resultsView = trackInfoView.findViewById(R.id.scrollview);
                if (resultsView != null) {
                    trackInfoScrollY = resultsView.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        // Save track info text items
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Save the current track name if any
        savedInstanceState.putString("StatusText", statusText);
    }

    // Track whose info is being retrieved
    AudioItem pendingTrackItem;

    // Background task retrieving track info
    InfoLoadTask metadataTask;

    @Override
    protected void onPause() {
        // retainingInstance is cleared on each pause and set again by
        // onRetainCustomNonConfigurationInstance during a configuration change.
        super.onPause();

        // Save state in case the app gets killed
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dialog 2 shows track info in the inflated audio_track_info view, which is kept in
     * trackInfoView. Dialog 3 is the indeterminate progress shown while metadata loads. Closing
     * dialog 2 by OK or cancel clears showingTrackInfo. Cancelling dialog 3 cancels metadataTask
     * and drops the pending item.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Track info dialog
            case 2:
                trackInfoView =
                    LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                        null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface di) {
                            showingTrackInfo = false;
                        }
                    }).create();
                break;
            // Getting track info progress dialog
            case 3:
                ProgressDialog progressDialog =
                    new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // See if we can cancel the request
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask =
                                null;
                            // Don't display the track info
                            pendingTrackItem = null;
                            // removeDialog dismisses it and discards the instance the activity
                            // caches for that id.
                            removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * True for a non-null uri that differs from lastBadHtml. Example: if lastBadHtml holds the
     * same uri, no request is started and the playlist fields are shown instead.
     */
    private boolean isNewBadHtml(String html) {
        return (html != null) && (!html.equals(lastBadHtml));
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs each time a managed dialog is shown. For dialog 2 it fills every section, hiding
        // the heading, divider and text together when that field is empty. For dialog 3 it starts
        // the metadata task that fits the pending item: StreamInfoTask for live streams,
        // AssetMetadataTask for bundled assets and FileMetadataTask otherwise.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Track info dialog
            case 2:
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView tv;
                        tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (tv != null) {
                            // An empty or missing title still shows a row, using the
                            // track_has_no_title text instead.
                            tv.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ?
                                trackInfoTitle :
                                getString(R.string.track_has_no_title));
                        }
                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        // Set the track artist
                        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoArtist);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Hide the unused items
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                        // Set the track album
                        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoAlbum);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Hide the unused items
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                        // Set the track year
                        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoYear);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Hide the unused items
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        // Set the track Shoutcast metadata
                        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoShoutcast);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Hide the unused items
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                        // Set the track description
                        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoDescription);
                                tv.setVisibility(View.VISIBLE);
                                // Restore scroll position after window is ready
                                ScrollView resultsView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                // trackInfoScrollY is 0 for a newly shown dialog, since
                                // showTrackInfo resets it, and the saved value after recreation.
                                // The scroll is posted so it runs after the view has been laid
                                // out.
                                if (resultsView != null) {
                                    final ScrollView scrollView = resultsView;
                                    resultsView.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Hide the unused items
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            // Getting track info progress dialog
            case 3: {
                final AudioItem trackItem = pendingTrackItem;
                if (trackItem != null) {
                    // When a live stream's uri matches the last bad one, no new request is made.
                    // showTrackInfo is called directly with empty metadata, which removes dialog 3
                    // and opens dialog 2.
                    if (trackItem.type.isLiveStream()) {
                        // Don't start another request if this is a repeat of the last bad request
                        if (isNewBadHtml(trackItem.uri)) {
                            // metadataTask is stored so that cancelling dialog 3, or onDestroy,
                            // can cancel the running request.
                            pendingTrackItem = trackItem;
                            // Start a background task to read the stream metadata
                            StreamInfoTask streamTask =
                                new StreamInfoTask(new Audio252268StreamCallback(this, trackItem));
                            metadataTask = streamTask;
                            streamTask.execute(trackItem.uri);
                        } else {
                            // Show the info available from the playlist
                            showTrackInfo(trackItem, TrackMetadata.empty());
                        }
                    } else {
                        pendingTrackItem = trackItem;
                        TrackInfoCallback listener =
                            new Audio252268InfoLoadedCallback(this, trackItem);
                        if (trackItem.isAsset()) {
                            // Start a background task to extract metadata from the asset file
                            AssetMetadataTask assetTask =
                                new AssetMetadataTask(listener);
                            metadataTask = assetTask;
                            try {
                                // Get path of file based on the folder specified for the playlist
                                String assetPathname =
                                    trackItem.uri;
                                // Example: folder "music" and uri "a.mp3" open "music/a.mp3" from
                                // assets. A null or empty folder opens the uri as is.
                                String directory = (playlist != null) ? playlist.folder : null;
                                if ((directory != null) &&
                                    (!"".equals(directory))) {
                                    assetPathname = directory + "/" + assetPathname;
                                }
                                AssetFileDescriptor descriptor =
                                    getAssets().openFd(assetPathname);
                                assetTask.execute(descriptor);
                            } catch (IOException e) {
                                // If the asset cannot be opened, the task is dropped before it
                                // runs, and a fallback runnable is posted to the handler instead.
                                e.printStackTrace();
                                metadataTask =
                                    null;
                                pendingTrackItem =
                                    null;
                                if (handler != null) {
                                    handler.post(new Audio252268InfoFallback(this, trackItem));
                                }
                            }
                        } else {
                            // Start a background task to extract metadata from the file
                            FileMetadataTask fileTask =
                                new FileMetadataTask(listener);
                            metadataTask = fileTask;
                            fileTask.execute(trackItem.uri);
                        }
                    }
                } else {
                    // With no pending item no task is started, and an error runnable is posted
                    // instead.
                    if (handler != null) {
                        handler.post(new Audio252268InfoErrorRunnable(this));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the share line: the title, then any album, artist and year in parentheses separated
     * by commas, then the URI for remote items. Example: title "Song", album "A", artist "B" gives
     * "Song (A, B)"; with only an artist it is "Song (B)". Without a title the URI alone is used.
     * A non-empty result passes through listening_to; with nothing to describe it is "".
     */
    private String describeTrack(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                // Get additional info from metadata, which was stored
                // in the playlist
                String albumName = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = ((albumName != null) && (albumName.length() > 0));
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));

                // Commas join only the parts that are present, so no empty slot appears. Example:
                // album "A" and year "Y" with no artist give "Song (A, Y)".
                if (hasAlbum || hasArtist || hasYear) {
                    // Add album, artist, and year to track info, separating
                    // them with commas
                    String albumTitle = title;
                    albumTitle += " (";
                    if (hasAlbum) {
                        albumTitle += albumName;
                        if (hasArtist) {
                            albumTitle += ", " + artist;
                        }
                        if (hasYear) {
                            albumTitle += ", " + year;
                        }
                    } else if (hasArtist) {
                        albumTitle += artist;
                        if (hasYear) {
                            albumTitle += ", " + year;
                        }
                    } else if (hasYear) {
                        albumTitle += year;
                    }
                    albumTitle += ")";
                    title = albumTitle;
                }
                text = title;
                if (item.isRemote()) {
                    // Add the URI after the title
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            } else {
                String uri = item.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    text = item.uri;
                }
            }
        }
        return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Runs before each showing of the options menu, so the checked shuffle and repeat entries
     * match the saved preferences, including changes made through the indicator buttons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check shuffle item according to saved mode
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                Playlist.ShuffleMode shuffleMode =
                    getSavedShuffleMode();
                int shuffleMenuItemId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ?
                    R.id.shuffle_mode_off :
                    R.id.shuffle_mode_on;
                MenuItem mi = shuffleSubMenu.findItem(shuffleMenuItemId);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        // Check repeat mode item according to saved mode
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                Playlist.RepeatMode repeatMode =
                    getSavedRepeatMode();
                // Select menu item depending on repeat mode
                int repeatMenuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        repeatMenuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatMenuItemId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        break;
                }
                MenuItem mi = repeatSubMenu.findItem(repeatMenuItemId);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Share is pinned to the toolbar when enabled and removed otherwise. The refresh item is
        // kept only when needRefreshAction is set. Its reference is stored so
        // startRefreshAnimation can expand it, and an animation requested before the menu existed
        // starts here.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            // Show the share action, if present
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // Show without needing the action overflow
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            // Show the refresh action, if present
            refreshItem = menu.findItem(R.id.refresh);
            // Start progress, if indicated
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Calls made before onCreateOptionsMenu only set startProgressWhenReady. That flag is also
     * saved across recreation, so the animation resumes once the menu is built.
     */
    private void startRefreshAnimation() {
        // Make sure refresh item is ready, because it may be called too soon
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            // Get ready for menu to be created
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears the deferred flag, so a stop that comes before the menu exists cancels a pending
     * start.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        // Items handled here set handled. The shuffle entries leave it false, so
        // super.onOptionsItemSelected also sees them. Repeat entries count as handled only when a
        // playlist exists.
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This entry only shows a toast and changes no playback state.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                // Prefers the service's now-playing text, skipping the no_track placeholder, and
                // appends the uri of a remote item. Otherwise it describes this playlist's current
                // item. Example: service title T for a remote item gives listening_to(T), a space,
                // then the uri.
                String text = "";
                // Get track info for playing track
                if ((audioService != null) && (audioService.hasTrack())) {
                    String trackTitle = audioService.getNowPlayingText();
                    if ((trackTitle != null) &&
                        (trackTitle.length() > 0) &&
                        (!trackTitle.equals(getString(R.string.no_track)))) {
                        text = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem playingItem = audioService.getCurrentItem();
                    if ((playingItem != null) &&
                        (playingItem.isRemote())) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += playingItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    // Get the description of the current track
                    text = describeTrack(playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    // Default message is app name
                    text = getString(R.string.listening_to,
                        AppNameProvider.getAppName(this,
                            appNameResId));
                }
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(i);
                handled = true;
                break;
            case R.id.stop:
                // Stop playback
                if (audioService != null) {
                    Intent stopIntent =
                        new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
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
            case R.id.refresh:
                // Save the position on the list before refreshing
                savePlaybackState();
                // The row position is saved first, because refreshPlaylistAdapter scrolls back to
                // it when the expanded list arrives.
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // Change shuffle/sequential mode
    private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
        // Set the current display to the new mode
        if (playlist != null) {
            // Sets the mode on both the displayed and the playing playlist and reshuffles on
            // SHUFFLE. It then redraws the indicator, saves PLAYLIST_MODE and toasts the optional
            // message.
            playlist.shuffleMode = mode;
            // When switching to shuffle, create a new order
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // Transfer shuffle mode to playing playlist
        Playlist playingPlaylist = (audioService != null) ?
                audioService.getPlaylist() :
                null;
        // The playing list is reshuffled only when its order differs from the freshly shuffled
        // display list, or when no display list exists. A service that shares this very instance
        // is therefore not shuffled twice.
        if (playingPlaylist != null) {
            playingPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (((playlist != null) &&
                    (!playingPlaylist.hasSameOrder(playlist))) ||
                    (playlist == null)) {
                    playingPlaylist.shuffle();
                }
            }
        }
        // Update the indicator
        updateShuffleIndicator(mode);
        // Save it as a preference
        SharedPreferences settings = getActivityPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously and blocks until the value is stored.
                editor.commit();
            }
        }

        if ((message != null) &&
            (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Unlike shuffle, repeat reaches the service through setRepeatMode rather than by editing its
     * playlist. The displayed playlist is updated directly, and REPEAT_MODE is saved.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        // Tell the audio service
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        // Set the playlist to match
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        // Display new setting
        updateRepeatIndicator(mode);
        // Save it as a preference
        SharedPreferences settings = getActivityPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) &&
            (message.length() > 0)) {
            showToast(message);
        }
    }

    // Preferences shared by audio activities
    private SharedPreferences getActivityPreferences() {
        // Mode 0 is MODE_PRIVATE. This file is named once for the package, unlike
        // getPreferences(0), which is per activity and holds the list position.
        return getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", 0);
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        // Reads REPEAT_MODE with OFF as default. The fallbacks to the playlist, then the service,
        // then OFF apply only when no preferences object is returned. A stored name that is not a
        // RepeatMode constant makes valueOf throw.
        SharedPreferences settings = getActivityPreferences();
        Playlist.RepeatMode mode;
        if (settings != null) {
            mode = Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        } else {
            mode = null;
        }
        if (mode == null) {
            if (playlist != null) {
                return playlist.repeatMode;
            }
            if (audioService != null) {
                return audioService.getRepeatMode();
            }
            mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        // Mirrors getSavedRepeatMode, with PLAYLIST_MODE as the key and SEQUENTIAL as the default
        // and last fallback.
        SharedPreferences settings = getActivityPreferences();
        Playlist.ShuffleMode mode;
        if (settings != null) {
            mode = Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        } else {
            mode = null;
        }
        if (mode == null) {
            if (playlist != null) {
                return playlist.shuffleMode;
            }
            if (audioService != null) {
                return audioService.getShuffleMode();
            }
            mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * One Toast is reused, so rapid taps replace its text instead of queueing toasts. Null or
     * empty text is ignored.
     */
    private void showToast(String toastText) {
        if ((toastText != null) && (toastText.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Asks the manager service to load the saved JSON file, no older than maxAge. The receiver
     * handles PLAYLIST_LOADED, and PLAYLIST_NOT_LOADED leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        // Load the playlist
        Intent i = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.action.LOAD",
            null,
            this,
            Audio252268_PlaylistManager.class);
        i.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
            "Audio252268_playlist.json");
        i.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge);
        startService(i);
    }

    private void savePlaylist() {
        Intent i = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.action.SAVE",
            null,
            this,
            Audio252268_PlaylistManager.class);
        i.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
            "Audio252268_playlist.json");
        // Hand the playlist to the playlist manager directly rather than in the intent
        Audio252268_PlaylistManager.setLoadedPlaylist(playlist);
        // The slot is static and read by the service, so the playlist has to be placed there
        // before startService.
        startService(i);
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void expandPlaylist() {
        // Send intent to expand and save the playlist
        Intent i = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Audio252268_PlaylistManager.class);

        // The expander carries the path, source, saved modes and owner class. Its built playlist
        // goes into the manager's static slot before the service is started, and the resource
        // array ids travel as extras.
        Playlist.PlaylistExpander expander =
            new Playlist.PlaylistExpander(this);
        expander.path = "Audio252268/playlist_732749_417767_252268";
        expander.source =
            Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode =
            getSavedShuffleMode();
        expander.repeatMode =
            getSavedRepeatMode();
        expander.id = getClass().getName();
        Audio252268_PlaylistManager.setLoadedPlaylist(expander.build());
        i.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audio252268_track_files);
        i.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audio252268_track_titles);
        i.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audio252268_track_descriptions);
        i.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audio252268_track_types);
        i.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
            "Audio252268_playlist.json");
        i.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            true);
        // SAVE_AFTER_EXPANDING asks the manager to write the file itself, which is why the
        // PLAYLIST_EXPANDED branch does not call savePlaylist.
        startService(i);
        // Display in progress action item
        startRefreshAnimation();
    }

    // Populate the list view with the playlist
    private void refreshPlaylistAdapter() {
        // Creates the adapter on first use and otherwise swaps its playlist, then scrolls to the
        // row savePlaybackState stored. If the service is already connected, it also handles
        // pending autoplay by the same rules as onServiceConnected. Autoplay therefore happens on
        // whichever of the two, playlist or connection, is ready second.
        if (recyclerView == null) {
            return;
        }
        // Create a list adapter for the underlying data
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                new PlaylistAdapter(this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audio252268));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        SharedPreferences settings = getPreferences(0);
        // Show the saved list position
        if (settings != null) {
            int listIndex =
                settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
        // See if playlist autoplay is required
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean readyToPlay = (playlist.isSamePlaylist(audioService.getPlaylist()));
                // Start playback immediately if stopped, or paused on another playlist
                if ((audioService.isStopped()) ||
                    (audioService.isPaused() && (!readyToPlay))) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean readyToPlay = (playlist.isSamePlaylist(audioService.getPlaylist()));
                // Start playback immediately if stopped, or paused on another playlist
                if ((audioService.isStopped()) ||
                    (audioService.isPaused() && (!readyToPlay))) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    // Bookmark the list position, current track and play status
    private void savePlaybackState() {
        // Stores the first fully visible row, or 0 when no row is fully visible, plus the
        // playlist's player state name and current index. refreshPlaylistAdapter scrolls back to
        // the stored row.
        if (layoutManager != null) {
            int index =
                layoutManager.findFirstCompletelyVisibleItemPosition();
            // If no item is completely visible, set to first one
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    // Save play status
                    if (playlist != null) {
                        editor.putString("playerState",
                            playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    // Start playback of the specified track number
    private void playTrack(int trackNumber) {
        // Sets the current index, then sends the play request with the track index. The item is
        // fetched through the adapter, so nothing is sent when the adapter lacks that index or the
        // service is not connected.
        if (playlist != null) {
            playlist.setCurrentIndex(trackNumber);
        }
        PlaylistAdapter adapter =
            (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item =
            (adapter != null) ?
                (AudioItem) adapter.getItem(trackNumber) :
                null;
        if ((item != null) && (audioService != null)) {
            // Share current playlist with the audio service
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            // Don't autoplay between activity lifetimes
            audioService.setAutoPlay(false);
            // Start the audio service playing with this item
            Intent playbackIntent =
                new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            playbackIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
                trackNumber);
            startService(playbackIntent);
            // Clear the title view so it is looked up again
            trackTitleView =
                null;
            // If the binding was lost, the play intent doubles as the bind intent, and the
            // controls are refreshed from onServiceConnected instead of here.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(playbackIntent,
                    audioConnection,
                    Context.BIND_AUTO_CREATE);
                return;
            }
            updateControls();
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * 50 is the request code given to startActivityForResult for the write-settings screen. The
     * result code is ignored and canWriteSettings is asked directly. If permission is still
     * missing, the pending pair is cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write settings screen
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestType != -1) && (pendingTrackIndex != -1)) {
                    requestStoragePermission(pendingRequestType, pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 match those from requestStoragePermission. The track comes from
        // pendingTrackIndex, not from the result. A denial, or an empty result when the request is
        // interrupted, only clears the pending pair.
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        // For expandable playlists, coming back to a stopped screen follows the manager's last
        // status. EXPANDED starts a new expansion and SAVED a load with the one-day limit; other
        // statuses change nothing.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audio252268_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(60 * 24 * 60 * 1000L);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask does not deliver onPostExecute, so a late metadata result does not
        // reach this instance. The blinker is stopped before the service reference is dropped.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask =
                null;
        }
        pendingTrackItem =
            null;
        if (blinker != null) {
            blinker.stop();
        }
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // playerType is refreshed on each start, so a preference changed while the screen was
        // stopped takes effect.
        super.onStart();

        // Make sure the player type is current
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to the audio service
        if (!serviceBound) {
            // Avoid multiple requests
            if (!serviceBindRequested) {
                serviceBindRequested = true;
                // BIND_AUTO_CREATE creates the service if needed. An intent passed to bindService
                // only identifies the service and is not delivered to onStartCommand.
                Intent playbackIntent =
                    new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START",
                        null,
                        this,
                        AudioService.class);
                playbackIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE",
                    0);
                bindService(playbackIntent,
                    audioConnection,
                    Context.BIND_AUTO_CREATE);
            }
        }

        // Register to receive updates from the audio service
        if (audioServiceReceiver == null) {
            // Each receiver is created only when null. onStop unregisters and nulls all three, so
            // each start registers them once.
            IntentFilter filter =
                new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver =
                new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver,
                    filter);
            }
        }

        // Register receiver to get messages from the set ringtone service
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver =
                new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver,
                    filter);
            }
        }
        // Register receiver to get messages from the playlist manager
        if (playlistReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252268.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver =
                new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver,
                    filter);
            }
        }

        updateControls();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist unless a save is already running, cancels any cache sync,
        // unbinds, unregisters the three receivers and drops cached views. audioService itself is
        // kept until onDestroy.
        if (playlistExpandable && !Audio252268_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        // Nulling these makes the next updateControls and setTrackTitle look the views up again.
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchBackgroundColor, int swatchTextColor) {
        // -1 means there is no background swatch. The text colour is passed on either way, and
        // applyToolbarColors treats its own -1 as "use the theme".
        if (swatchBackgroundColor != -1) {
            backgroundColor = swatchBackgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(backgroundColor);
            }
        }
        applyToolbarColors(swatchTextColor);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this,
            (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    // Update the display to match the audio state
    private void updateControls() {
        // Rebuilds the control panel from the service. When the service holds this playlist, the
        // bar is enabled, its max comes from the duration and the times are drawn. The title is
        // refreshed when missing or showing no_track, and user drags seek the service. Otherwise
        // everything resets to 0:00, no_track and the play button, and the list is redrawn without
        // a highlight.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) &&
                (isPlayingCurrentPlaylist())) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // Set up seek bar based on length of track
                    seekBar.setMax(audioService.getDuration());
                    // Initialize track title
                    if ((trackTitleView == null) ||
                        (statusText == null) ||
                        (statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Set current time
                    int position = audioService.getPosition();
                    String timeText = "0:00";
                    // See if we have a valid position
                    if (position != -1) {
                        seekBar.setProgress(position);
                        timeText = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(timeText);

                    // Set total time
                    int duration = audioService.getDuration();
                    timeText = "0:00";
                    // A duration of -1 shows 0:00, just as a position of -1 does above.
                    if (duration != -1) {
                        timeText = TimeFormatter.format(duration);
                    }
                    setTotalTime(timeText);
                    // Start the seekbar moving again after a rotation
                    if (audioService.isPlaying()) {
                        // Posting here restarts the progress loop after a rotation or
                        // reconnection, since progressUpdater stops rescheduling itself once
                        // playback halts.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // Reset seek bar
                    seekBar.setProgress(0);
                }
                // Seek the player when the user moves the seek bar
                seekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                            int progress,
                            boolean fromUser) {
                            // Only user drags seek. setProgress calls from the broadcasts and from
                            // progressUpdater arrive with fromUser false, so they never feed back
                            // into seekTo.
                            if ((fromUser) &&
                                (audioService != null)) {
                                if (isPlayingCurrentPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormatter.format(progress));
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
                // There's no connection
                // Reset seek bar
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                // Reset time
                String timeText = "0:00";
                setCurrentTime(timeText);
                setTotalTime(timeText);
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                // Display without highlight
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // Stop blinking the time and make sure it is visible
    void stopBlinking() {
        // This needs currentTimeView, which setCurrentTime fills; before that the call does
        // nothing.
        if ((blinker != null) && (currentTimeView != null)) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Update the play/pause buttons depending on play state
    private void updatePlayPauseButtons(boolean playing) {
        // Pause is only shown while this playlist is playing
        boolean playEnabled = (playing) &&
            (isPlayingCurrentPlaylist());
        // Example: the service is playing list B while this screen shows A, so play is visible and
        // pause is gone, because pause applies only to this playlist.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playEnabled) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playEnabled) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // See if the audio service is playing the playlist displayed
    private boolean isPlayingCurrentPlaylist() {
        // Despite the name, this tests only that the service holds this playlist, not that audio
        // is playing; paused and stopped count too.
        return (audioService != null) && (playlist != null) &&
            (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    // See if the cache file with the given name exists
    private boolean hasCacheFile(String fileName) {
        // False with no cache service or an empty name. Otherwise it checks on disk the path the
        // service builds for that file name.
        return (cacheService != null) &&
            (fileName != null) &&
            (fileName.length() > 0) &&
            new File(cacheService.getCachedFilePath(fileName)).exists();
    }

    // Display the play time
    private TextView currentTimeView;

    private void setCurrentTime(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private void setTotalTime(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    // Display the track title
    private TextView trackTitleView;
    // Text currently shown as the track title
    private String statusText;
    private TextView totalTimeView;

    private void setTrackTitle(String title) {
        // statusText is written even when the view cannot be found, so the title survives until
        // the view exists and is saved in onSaveInstanceState.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands this playlist to the service and plays its current index, which may be -1
            // when nothing is current, or 0 with no playlist. Unlike playTrack it neither binds
            // nor refreshes the controls.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent playbackIntent = new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    playbackIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
                        (playlist != null) ?
                            playlist.getCurrentIndex() :
                            0);
                    playbackIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE",
                        0);
                    startService(playbackIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent =
                        new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                // Stop playback
                if (audioService != null) {
                    Intent stopIntent =
                        new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // Prev and next drive the service only when it holds this playlist; otherwise they
                // move the displayed current track without playing.
                if (isPlayingCurrentPlaylist()) {
                    Intent prevIntent =
                        new Intent(audioService.getPrevAction(),
                                null,
                                this,
                                audioService.getClass());
                    startService(prevIntent);
                } else {
                    // Just change current track without playing it
                    if (playlist != null) {
                        // The list is redrawn so the highlight follows the new current track.
                        playlist.previous();
                        // Change highlighted track in list
                        RecyclerView.Adapter adapter1 = recyclerView.getAdapter();
                        if (adapter1 != null) {
                            adapter1.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent nextIntent =
                        new Intent(audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(nextIntent);
                } else {
                    // Just change current track without playing it
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceMode.MANUAL);
                        // Change highlighted track in list
                        RecyclerView.Adapter adapter1 = recyclerView.getAdapter();
                        if (adapter1 != null) {
                            adapter1.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggle the shuffle mode
                Playlist.ShuffleMode mode = getSavedShuffleMode();
                // The toggle starts from the saved preference, not from the playlist's field, so
                // it matches what onPrepareOptionsMenu checks.
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    mode = Playlist.ShuffleMode.SHUFFLE;
                    setPlaylistMode(mode,
                        getString(R.string.audio_shuffle_is_on));
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                    setPlaylistMode(mode,
                        getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycle through the repeat modes
                Playlist.RepeatMode mode =
                    getSavedRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
                // toast.
                switch (mode) {
                    case OFF:
                        mode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(mode,
                            getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        mode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(mode,
                            getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        mode = Playlist.RepeatMode.OFF;
                        setRepeatMode(mode,
                            getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Clears the task and pending item at once, then posts the dialog work, so the dialogs are
     * changed on the main thread whichever thread calls this. The posted runnable removes progress
     * dialog 3, stores the texts, resets the scroll to the top and shows dialog 2, whose
     * onPrepareDialog fills the views.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        // Task is done
        metadataTask =
            null;
        pendingTrackItem =
            null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Removing dialog 3 first means the progress dialog is gone before dialog 2
                    // appears.
                    removeDialog(3);
                    setTrackInfo(item, metadata);
                    // Scroll back to top of track info
                    trackInfoScrollY = 0;
                    // Display the dialog
                    showingTrackInfo = true;
                    showDialog(2);
                }
            });
        }
    }

    // Store track info for recreation after configuration change
    private void setTrackInfo(AudioItem item, TrackMetadata trackMetadata) {
        // Only the title, the stream metadata block and the description come from here. Artist,
        // album and year are always set to empty, so dialog 2 hides those sections.
        String showInfo;
        if ((trackMetadata != null) &&
            (trackMetadata != TrackMetadata.empty())) {
            // Example: title "Radio" with song title "Tune" becomes "Radio", two line separators,
            // then "Tune". The Shoutcast block lists, one per line, the status (online when
            // status is nonzero), current and unique listeners, peak, max and bitrate.
            String def = System.getProperty("line.separator");
            // Add the song title after the track title if there is one
            trackInfoTitle = (trackMetadata.getSongTitle().length() > 0) ?
                item.title + def + def + trackMetadata.getSongTitle() :
                item.title;
            // Build a Shoutcast description
            showInfo = getString(trackMetadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                + def
                + getString(R.string.metadata_current_listeners,
                    trackMetadata.currentListeners,
                    trackMetadata.uniqueListeners) + def
                + getString(R.string.metadata_peak_listeners, trackMetadata.peakListeners) + def
                + getString(R.string.metadata_max_listeners, trackMetadata.maxListeners) + def
                + getString(R.string.metadata_bitrate, trackMetadata.bitrate);
        } else {
            // Display information from the playlist
            trackInfoTitle =
                item.title;
            showInfo = "";
        }
        // The metadata block is an empty string when no metadata was available, which makes
        // onPrepareDialog hide that section.
        trackInfoShoutcast = showInfo;
        trackInfoArtist =
            "";
        trackInfoAlbum =
            "";
        trackInfoYear =
            "";
        trackInfoDescription =
            item.description;
    }
    // Dialog to display track info
    View trackInfoView;
    // Scroll position of open track info
    int trackInfoScrollY;
}
