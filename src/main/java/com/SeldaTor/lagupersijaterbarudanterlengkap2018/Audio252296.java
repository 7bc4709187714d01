/*
 * Runs a music-player screen. It builds or loads a track list, shows it in a RecyclerView, and
 * sends play, pause, stop, skip and seek requests to a bound AudioService. It then mirrors that
 * service's state in the seek bar, time labels, title and play/pause buttons. Service events
 * arrive as local broadcasts on the inner receivers and through playbackConnection, and the
 * service receiver drops every event unless isPlayingThisPlaylist holds. The list comes from
 * Audio252296_PlaylistManager through its static current-playlist slot: onCreate either builds it
 * in place or starts a LOAD, a NOT_LOADED reply triggers an EXPAND, and the LOADED/EXPANDED
 * replies swap the new list into the activity and, when it is the one playing, into the service.
 * Shuffle and repeat modes live in a named preferences file and are copied onto each list the
 * manager delivers, while a per-track context menu sets sounds after permission checks, shares
 * text, shows metadata dialogs and drives cache downloads.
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
 * The activity is the click listener for the control bar and also the adapter's item-click and
 * context-menu listener, so taps on rows and buttons all end in methods of this class.
 */
public class Audio252296 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions of SetRingtoneService and
     * unregistered in onStop; its onReceive compares the action but changes no field or view of
     * the activity.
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
     * Handles replies from Audio252296_PlaylistManager. LOADED and EXPANDED both take the list the
     * manager holds in its static slot, copy the persisted modes onto it and hand it to the
     * service when that service is on this list; LOADED also saves the list back, resyncs the
     * controls and restarts the pause blink, while EXPANDED stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares against the old list: true
                // when the service holds no list yet or holds one isSamePlaylist with the old
                // list. A bound service that is playing another screen's list gives false and
                // keeps that list.
                boolean playingThisPlaylist = (audioService == null) ? false :
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // Modes come from preferences, not from the incoming list, so a user's shuffle or
                // repeat choice survives a reload from file; the list's own stored modes are
                // overwritten below.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // Null means the manager produced nothing; then the current list, adapter and
                // service are all left untouched.
                Playlist pendingPlaylist = Audio252296_PlaylistManager.getCurrentPlaylist();
                if (pendingPlaylist != null) {
                    playlist = pendingPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // applyPlaylist runs after playlist was reassigned above, so its isEqualTo
                    // check compares the service list with the new list, and the new list picks up
                    // the service's current index before the adapter redraws.
                    applyPlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIcons();
                    // Writes the list straight back through the manager, so a list read from file
                    // is saved again with the modes just applied.
                    savePlaylist();
                    // Every setPlaylist call in this class is followed by resetting startIndex to
                    // 0.
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updateServiceState();
                    // When the service is already paused on this list no Paused broadcast may
                    // follow the swap, so the elapsed-time blink is started here directly.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to rebuilding the list from the resource arrays;
                // expandPlaylist also starts the refresh animation that EXPANDED or
                // ERROR_EXPANDING later stops.
                expandPlaylist();
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as the LOADED branch but without savePlaylist, updateServiceState or
                // the blink; the EXPAND request itself asked the manager to save after expanding.
                boolean playingThisPlaylist = (audioService == null) ? false :
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist pendingPlaylist = Audio252296_PlaylistManager.getCurrentPlaylist();
                if (pendingPlaylist != null) {
                    playlist = pendingPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIcons();
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Runs whether or not a list arrived, so the spinner cannot stay on after an
                // expansion that produced nothing.
                stopRefreshAnimation();
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra holds a PlaylistStatus constant name; valueOf throws
                // IllegalArgumentException for a name that matches no constant. Only
                // ERROR_EXPANDING changes the screen, by stopping the animation expandPlaylist
                // started; save and load errors are absorbed.
                String statusString = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_SAVING:
                        case ERROR_LOADING:
                            break;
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

    /**
     * Mirrors AudioService broadcasts into the controls. The early return means another screen's
     * playback never moves this seek bar or changes this title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // isPlayingThisPlaylist is false while audioService or playlist is null, so events
            // that arrive before binding completes are ignored; onServiceConnected then calls
            // updateServiceState to catch up.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
                intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant; a null or unknown name makes
                // valueOf throw inside onReceive.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // Shows the new track's text and the pause button straight away and resets the
                    // position to 0:00 before the first POSITION_CHANGED arrives, stopping any
                    // pause blink left from the previous track.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayControls(true);
                        stopTimeBlink();
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // progressBar is nulled in onStop, so it may need a fresh lookup here. The
                    // title is blanked unless it already shows the no-track string, which is left
                    // as it is.
                    case Stopped:
                        if (progressBar == null) {
                            progressBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayControls(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // updateServiceState re-reads duration and position and starts the one-second
                    // progressUpdater loop because the service now reports playing.
                    case Playing:
                        updateServiceState();
                        updatePlayControls(true);
                        stopTimeBlink();
                        break;
                    // The play button comes back and the elapsed time blinks through timeBlinker
                    // until a later Preparing, Stopped or Playing state stops it.
                    case Paused:
                        updatePlayControls(false);
                        startTimeBlink();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after each state change so the adapter can restyle the current
                // track; trackList is set in onCreate, before onStart registers this receiver.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action)) {
                if (progressBar != null) {
                    // Progress shares its scale with the bar's max, which updateServiceState sets
                    // from getDuration; a missing extra reads as 0.
                    int position = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty or missing text becomes the no-track string. When the service is Stopped
                // and the title already shows something other than no-track, the title is blanked
                // instead, matching the Stopped branch.
                String text = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action)) {
                // A null message leaves the current title as it was; a present one replaces it,
                // and updateServiceState does not overwrite it later because it only fills empty
                // or no-track titles.
                String errorMessage = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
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
     * Reconciles the cache service's record for each track of the owner's list with the files on
     * disk and with the service's playback state, off the UI thread, then redraws rows if any
     * record changed. Every field is read through owner, so owner must be assigned before execute.
     */
    final class CacheSyncTask extends AsyncTask {

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is the Boolean from doInBackground. Rows are redrawn only for a change on
            // an uncancelled task whose owner still has a list view; onStop cancels the task.
            Boolean success = (Boolean) result;
            if (!isCancelled() && success && owner.trackList != null) {
                RecyclerView.Adapter adapter = owner.trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist ownerPlaylist = owner.playlist;
            boolean changed = false;
            // Without both a list and a bound cache service nothing is reconciled and the result
            // is false, so no redraw happens.
            if (ownerPlaylist != null && owner.cacheService != null) {
                // Both settings are read once per run; a change during the walk takes effect on
                // the next run.
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean downloadsEnabled = CacheSettings.isQueueEnabled();
                if (owner.audioService != null) {
                    // When this activity's list is not the one the service holds, currentItem
                    // falls back to AudioItem.empty(). The result of isSameAs against it never
                    // matters, because isCurrentItem is only ever read together with
                    // isSamePlaylist (as "!isSamePlaylist || !isCurrentItem" and "isSamePlaylist
                    // && isCurrentItem").
                    boolean isSamePlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                    AudioItem currentItem = isSamePlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int size = owner.playlist.size();
                    // Checking isCancelled on each step lets cancel(true) from onStop end the walk
                    // between tracks rather than after the whole list.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String itemUrl = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (owner.cacheService.contains(itemUrl)) {
                                CacheItem cacheItem = owner.cacheService.getItem(itemUrl);
                                // A record flagged downloaded is demoted to not cached when
                                // caching is off or its file no longer exists; for example a
                                // record whose fileName points at a deleted file gets
                                // setCached(url, false) and marks a change.
                                if (cacheItem.downloaded) {
                                    if (!(cachingEnabled && Audio252296.isCachedFile(owner, cacheItem.fileName))) {
                                        owner.cacheService.setCached(itemUrl, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && Audio252296.isCachedFile(owner, cacheItem.fileName)) {
                                        owner.cacheService.setCached(itemUrl, true);
                                    } else {
                                        owner.cacheService.setStatus(itemUrl, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued tracks are handed to download only when queueing is
                                // enabled and the item is cacheable and not a live stream.
                                // Otherwise a PLAYING or STREAMING marker is kept only on the
                                // service's current item of this list; any other track still
                                // carrying one is set to STOPPED.
                                if (downloadsEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        owner.cacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isSamePlaylist || !isCurrentItem)) {
                                    owner.cacheService.setStatus(itemUrl, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's marker follows the service: STREAMING or PLAYING
                            // while playing, PAUSED when paused. When the service is neither,
                            // continue skips the write and leaves changed as it stood.
                            if (isSamePlaylist && isCurrentItem) {
                                CacheItem.CacheState newState;
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!owner.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                owner.cacheService.setStatus(itemUrl, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the file checks run; playback markers and
                    // queued downloads are left as they are.
                    int size = owner.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String itemUrl = item.uri;
                            if (owner.cacheService.contains(itemUrl)) {
                                CacheItem cacheItem = owner.cacheService.getItem(itemUrl);
                                // A downloaded record whose file is still present is skipped
                                // without counting a change; a record not flagged downloaded is
                                // touched only when its state is DOWNLOADED.
                                if (cacheItem.downloaded) {
                                    if (cachingEnabled && Audio252296.isCachedFile(owner, cacheItem.fileName)) {
                                        continue;
                                    }
                                    owner.cacheService.setCached(itemUrl, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && Audio252296.isCachedFile(owner, cacheItem.fileName)) {
                                        owner.cacheService.setCached(itemUrl, true);
                                    } else {
                                        owner.cacheService.setStatus(itemUrl, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService service = owner.cacheService;
            }
            return new Boolean(changed);
        }

        CacheSyncTask() {
        }

        Audio252296 owner;
    }

    /**
     * Shows exactly one of the play and pause buttons. isPlaying is combined with
     * isPlayingThisPlaylist, so the play button shows whenever the service is busy with another
     * list. Buttons are found lazily because the control bar comes from a stub inflated in
     * onCreate.
     */
    private void updatePlayControls(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio252296_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Negative positions are ignored; any other tapped row starts playing through playTrack, which
     * also hands this list to the service.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Context-menu group ids. Each entry's item id is the track index, which onContextItemSelected
     * reads back; the group decides the action.
     */
    static final int MENU_GROUP_RINGTONE = 1;
    static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    static final int MENU_GROUP_ALARM_SOUND = 3;

    static final int MENU_GROUP_SHARE = 4;

    static final int MENU_GROUP_TRACK_INFO = 6;

    static final int MENU_GROUP_DOWNLOAD_START = 11;
    static final int MENU_GROUP_DOWNLOAD_QUEUE = 12;
    static final int MENU_GROUP_DOWNLOAD_CANCEL = 13;
    static final int MENU_GROUP_PLAY = 14;
    static final int MENU_GROUP_LONG_PRESS_PLAY = 15;
    static final int MENU_GROUP_LONG_PRESS_PAUSE = 16;
    static final int MENU_GROUP_LONG_PRESS_STOP = 17;
    static final int MENU_GROUP_LONG_PRESS_SKIP = 18;
    static final int MENU_GROUP_DOWNLOAD_DELETE = 19;

    /**
     * Entries are added only for a valid index, each with the index as its item id. Track info
     * needs an existing item, and the ringtone entry also needs a phone radio per hasPhoneService.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_GROUP_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (showRingtoneOption && hasPhoneService()) {
                menu.add(MENU_GROUP_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(MENU_GROUP_NOTIFICATION_SOUND, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(MENU_GROUP_ALARM_SOUND, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(MENU_GROUP_SHARE, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * True while the track-info dialog 2 is up; saved across recreation and used in onCreate to
     * pick the playlist max age.
     */
    boolean showingTrackInfo;

    /**
     * Scroll offset of dialog 2, captured in onSaveInstanceState while the dialog shows and
     * reapplied by onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Text fields shown by dialog 2; setTrackInfo fills them and they are saved and restored with
     * the instance state so a recreated dialog shows the same content.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;

    /**
     * Track whose metadata is being fetched for dialog 3. It is saved across recreation and
     * onPrepareDialog for dialog 3 starts a fetch for it; a null value there posts the error
     * runnable instead.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task; cancelled when dialog 3 is cancelled and in onDestroy, and cleared by
     * showTrackInfoDialogFor.
     */
    InfoLoadTask infoTask;

    // stream URL whose track info could not be fetched last time
    volatile String lastBadInfoUrl;

    private static boolean enabledFlag = true;
    /**
     * Shared by all instances; isParentReachable asks it with the key "material".
     */
    private static AndromoActivity.ActivityReachabilityChecker reachabilityChecker = new AndromoActivity.ActivityReachabilityChecker();

    protected RecyclerView trackList;
    protected LinearLayoutManager layoutManager;

    /**
     * Present only when the menu keeps the refresh item; startRefreshAnimation and
     * stopRefreshAnimation expand and collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh started before the options menu existed, so onCreateOptionsMenu can
     * start the animation once refreshMenuItem is found.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh item in the options menu; set for expandable lists and saved across
     * recreation.
     */
    private boolean needRefresh;
    /**
     * True when the resource arrays describe a list the manager can expand; it gates saving in
     * onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Requests playing track 0 on a first launch that did not come from a notification; consumed
     * by refreshPlaylistView or onServiceConnected, whichever first sees both a list and a
     * service.
     */
    private boolean autoPlayPending;

    /**
     * String resource id for the app name used in fallback share text; filled once in onCreate.
     */
    int contextId = -1;
    /**
     * Pending sound request across the permission screens: code 1 is ringtone, 2 notification, 3
     * alarm, with the chosen track index. Both return to -1 whenever the flow ends or is
     * abandoned.
     */
    private int permissionRequestCode = -1;
    private int permissionTrackIndex = -1;

    /**
     * Last text given to setTrackTitle; compared with the no-track string to decide whether to
     * overwrite the title, and saved across recreation.
     */
    private String statusText;
    /**
     * View references found on first use; progressBar and titleView are nulled in onStop and
     * titleView also in playTrack, so later writes look the views up again.
     */
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    /**
     * The list this screen shows. After onServiceConnected it may be the very object the service
     * holds, since the activity adopts the service's copy when isSamePlaylist holds.
     */
    private Playlist playlist;
    private CacheController pendingRequest;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private boolean retainedForConfigChange;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * In-process broadcaster used by all three receivers; set in onCreate before onStart registers
     * them.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Cancelled and dropped in onStop so it cannot redraw a hidden screen.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Track index from the AutoPlayTrack extra on first creation, -1 when none; it takes
     * precedence over autoPlayPending and is consumed once.
     */
    private int autoPlayTrack = -1;

    /**
     * Content view of dialog 2, inflated in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll.
     */
    private View trackInfoView;

    /**
     * Set by cacheConnection; while it is null, cache actions in the context menu go to
     * AudioCacheService as start intents instead of direct calls.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;

    /**
     * One Toast reused by showToast, created with empty text on first use; each new message
     * replaces its text.
     */
    private Toast toast = null;
    /**
     * primaryColor tints controls and text and marks active mode icons; secondaryColor is the
     * dimmed tint for inactive mode icons. applyToolbarColors recomputes both.
     */
    private int toolbarColor;
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * serviceBound is set when playbackConnection connects; serviceStartRequested marks a
     * bindService call already issued, so onStart and playTrack do not bind twice and onStop
     * unbinds when either is set.
     */
    private boolean serviceBound = false;
    private boolean serviceStartRequested = false;

    /**
     * Switches for the context-menu entries and the share toolbar button; the menu and handlers
     * check them before acting.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareButton = true;

    /**
     * Flipped on each blink tick so the label alternates between visible and invisible.
     */
    private boolean timeVisible = false;

    /**
     * Bound service taken from playbackConnection; null before binding and after onDestroy, so
     * most uses check it first.
     */
    private AudioService audioService;
    /**
     * Created on the thread constructing the activity, so runnables posted from metadata callbacks
     * run on the UI thread and can touch dialogs.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    /**
     * True only when the cache service is bound, the record names a file and that file exists at
     * the path the service resolves; a null or empty name is treated as not cached without
     * touching disk.
     */
    private static boolean isCachedFile(Audio252296 activity, String fileName) {
        return activity.cacheService != null && fileName != null && fileName.length() > 0
                && new File(activity.cacheService.getCachedFilePath(fileName)).exists();
    }

    /**
     * False for null and for the URL remembered in lastBadInfoUrl, so a stream whose info failed
     * before shows the empty-metadata dialog directly instead of fetching again.
     */
    private boolean isNewTrackInfoUrl(String url) {
        if (url != null && !url.equals(lastBadInfoUrl)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the code and track so the permission callback can resume. Without
     * WRITE_EXTERNAL_STORAGE it either explains first, when the system says a rationale is due, or
     * asks straight away, then returns; onRequestPermissionsResult finishes the job. With the
     * permission it sets the sound now and clears the state.
     */
    private void requestStoragePermissionThenSet(int permissionRequestCode, int trackIndex) {
        this.permissionRequestCode = permissionRequestCode;
        this.permissionTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int button) {
                                // This listener also serves the Cancel button, see
                                // showPermissionDialog, so any button other than OK abandons the
                                // flow and resets the state.
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio252296.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                Audio252296.this.permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        Audio252296.this.permissionRequestCode = -1;
                                        Audio252296.this.permissionTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Audio252296.this.permissionRequestCode = -1;
                                Audio252296.this.permissionTrackIndex = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
            return;
        }
        // Maps the code to a RingtoneManager type; for example code 2 with track 5 calls
        // setRingtoneOfType(5, TYPE_NOTIFICATION). An unknown code sets nothing but still clears
        // the state.
        switch (permissionRequestCode) {
            case 1:
                setRingtoneOfType(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtoneOfType(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtoneOfType(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.permissionRequestCode = -1;
        this.permissionTrackIndex = -1;
    }

    /**
     * Asks the manager to read the saved JSON list; the answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED. maxAge is passed through as given: onCreate uses 0 while track info is
     * shown or pending, and 86400000 otherwise.
     */
    private void loadPlaylistService(long maxAge) {
        Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.action.LOAD",
                null, this, Audio252296_PlaylistManager.class);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
                "Audio252296_playlist.json");
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * Fills the dialog 2 fields. With real metadata, the stream's song title goes below the item
     * title after a blank line and a block of online status, listener counts and bitrate is built;
     * otherwise only the item title and description remain. Artist, album and year are cleared on
     * every call, so onPrepareDialog hides those rows.
     */
    private void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        String shoutcastText;
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackTitle = item.title + separator + separator + metadata.getSongTitle();
            } else {
                trackTitle = item.title;
            }
            // A nonzero status reads as online and zero as offline; each following value sits on
            // its own line, separated by the platform line separator.
            shoutcastText = getString(metadata.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) +
                    separator +
                    getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners),
                            Integer.valueOf(metadata.uniqueListeners)) +
                    separator +
                    getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners)) +
                    separator +
                    getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners)) +
                    separator +
                    getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate));
        } else {
            trackTitle = item.title;
            shoutcastText = "";
        }
        trackShoutcast = shoutcastText;
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.description;
    }

    /**
     * Clears the task state at once, then on the UI thread removes progress dialog 3, fills the
     * fields through setTrackInfo and shows dialog 2 scrolled to the top.
     */
    void showTrackInfoDialogFor(final AudioItem item, final TrackMetadata metadata) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    setTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewTrackInfoUrl(item.uri);
                }
            });
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with primaryColor; SEQUENTIAL and any other
     * value reset the drawable and dim it with secondaryColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Updates both the activity's list and the service's list. The service's list is shuffled on
     * its own only when hasSameOrder does not report it as the activity's list, which was already
     * shuffled above. The mode is stored under "PLAYLIST_MODE", and getShuffleMode reads it from
     * there.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        Playlist itemPlaylist = playlist;
        if (itemPlaylist != null) {
            itemPlaylist.shuffleMode = shuffleMode;

            // Only turning shuffle on reorders here; switching to SEQUENTIAL just records the
            // mode.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                itemPlaylist.shuffle();
            }
        }

        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(shuffleMode);

        SharedPreferences preferences = getPlaybackPreferences();
        SharedPreferences.Editor editor = (preferences != null) ? preferences.edit() : null;
        if (editor != null) {
            editor.putString("PLAYLIST_MODE", shuffleMode.name());
            // commit writes the preference before returning, and getShuffleMode reads it back on
            // the next toggle or menu preparation.
            editor.commit();
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * ONE_TRACK swaps in the repeat-one drawable; ALL_TRACKS uses the plain repeat drawable tinted
     * primary, and OFF or any other value the same drawable dimmed with secondaryColor.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch (repeatMode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service, the list and the icon and persists it under REPEAT_MODE for
     * getRepeatMode. The options-menu path passes null text, so no toast appears there.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);

        SharedPreferences preferences = getPlaybackPreferences();
        SharedPreferences.Editor editor = (preferences != null) ? preferences.edit() : null;
        if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The single click listener is attached to both OK and Cancel, so callers tell them apart by
     * the button argument; back or an outside touch goes to cancelListener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, positiveListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Hands newPlaylist to the service while keeping the service on its current track. If the
     * service is on some other list, meaning not isEqualTo the current playlist and not
     * isSamePlaylist with the new one, the method returns and the service is left alone.
     */
    private void applyPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Both callers assign the new list to playlist before calling, so this compares
                // the service's list with the new list; a service already holding that list skips
                // the index search below.
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service on its track: if its own current index does not point at
                    // the item it is playing, that item is looked up in the new list with indexOf
                    // and then by URI. For example a service playing URI X that sits at position 4
                    // of the new list yields index 4.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list carries the service's playback state, which savePlaybackState later
                // stores as playerState.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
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
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Ignores null or empty text; otherwise the shared Toast gets the new text and is shown again.
     */
    private void showToast(String toastText) {
        if (toastText == null || toastText.length() <= 0) {
            return;
        } else {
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
     * A color of -1 means no swatch: primary then comes from the toolbar theme's text colour when
     * that theme attribute resolves, and keeps its previous value otherwise. secondaryColor is a
     * dimmed form of primary from the same theme, or equal to primary if the theme does not
     * resolve.
     */
    private void applyToolbarColors(int color) {
        if (color == -1) {
            int resourceId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (resourceId != 0) {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, resourceId));
            }
        } else {
            primaryColor = color;
        }
        // SRC_IN tinting below paints only each icon's shape; shuffle and repeat start dimmed and
        // updateModeIcons re-tints them to match the current modes.
        secondaryColor = primaryColor;
        int resourceId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (resourceId != 0) {
            secondaryColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, resourceId), primaryColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(primaryColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(primaryColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(primaryColor);
        }
    }

    /**
     * Checks in order that external storage is mounted, a list exists, the index gives an item,
     * the item is not a live stream and, for TYPE_RINGTONE only, a phone radio is present. Each
     * failure shows a long toast and stops; success hands item, folder and type to
     * SetRingtoneService.
     */
    private void setRingtoneOfType(int trackIndex, int ringtoneType) {
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        } else {
            if (item.type.isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                        getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                        .show();
                return;
            }
            final boolean hasPhoneService = hasPhoneService();
            if (!hasPhoneService && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            } else {
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            }
        }
    }

    /**
     * From API 23 the app needs the per-app write-settings grant reported by
     * Settings.System.canWrite; earlier versions return true here, so the grant screen is skipped.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        } else {
            return true;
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
     * Moves the list's current index, then, if the adapter has an item there and the service is
     * bound, hands the list to the service with autoplay off and sends PLAY with TRACK_INDEX.
     * Without an adapter item or a service, only the index moves.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // trackList is set in onCreate, so this must not run before it.
        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
        AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);

            // Forces the next title write to look up the view again.
            titleView = null;
            // Without a live binding a bind is issued with the same intent and onServiceConnected
            // refreshes the controls; with one, updateServiceState does it now.
            if (!serviceBound) {
                serviceStartRequested = true;
                bindService(playIntent, playbackConnection, 0x00000001);
            } else {
                updateServiceState();
            }
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Gives "audio_event": the lowercased type name plus a suffix.
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers pass only those three.
     */
    private String getRingtoneTypeName(int type) {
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
     * statusText is updated even when the view is missing, so later checks against the no-track
     * string and the saved state reflect the intended title.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Builds an empty expander list with the persisted modes and this class name as id, places it
     * in the manager's static slot, and asks the manager to fill it from the four resource arrays
     * and then save it as JSON. The reply is PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING;
     * both stop the animation started here.
     */
    private void expandPlaylist() {
        Intent loadIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio252296_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Audio252296/playlist_732749_417767_252296";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        // The PLAYLIST_EXPANDED branch later reads the result back from the same static slot.
        Audio252296_PlaylistManager.setCurrentPlaylist(expander.build());
        loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio252296_track_files);
        loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio252296_track_titles);
        loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio252296_track_descriptions);
        loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio252296_track_types);
        loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
                "Audio252296_playlist.json");
        loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(loadIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call and afterwards swaps in the current list, then scrolls
     * to the row savePlaybackState stored under listIndex, 0 if none. When both list and service
     * exist it also runs any pending autoplay.
     */
    private void refreshPlaylistView() {
        if (trackList == null) {
            return;
        }

        if (trackList.getAdapter() == null) {
            trackList.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio252296));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // getPreferences is this activity's own file, separate from getPlaybackPreferences, which
        // holds the modes.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }

        if (playlist == null) {
            return;
        }
        if (audioService == null) {
            return;
        }

        // An explicit AutoPlayTrack takes precedence over the default autoplay of track 0. A track
        // is played only when the service isStopped or is paused on another list. Both flags are
        // consumed either way, so autoplay is tried at most once.
        if (autoPlayTrack >= 0) {
            boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
            autoPlayPending = false;
        } else if (autoPlayPending) {
            boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                playTrack(0);
            }
            autoPlayPending = false;
        }
    }

    /**
     * Modes live in this named file so the PLAYLIST_MODE and REPEAT_MODE keys are read and written
     * in one place.
     */
    private SharedPreferences getPlaybackPreferences() {
        return getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The stored value wins, with OFF as the default when nothing is stored. The list and service
     * are consulted only when getSharedPreferences returns null. A stored name that matches no
     * constant makes valueOf throw.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences preferences = getPlaybackPreferences();
        if (preferences != null) {
            repeatMode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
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

    /**
     * Same lookup as getRepeatMode, with key PLAYLIST_MODE and default SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences preferences = getPlaybackPreferences();
        if (preferences != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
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
     * Stores the first fully visible row, mapping -1 to 0, plus the list's player state and
     * current index. For example, with rows 3 to 10 fully visible, listIndex becomes 3 and
     * refreshPlaylistView later scrolls back to 3. Nothing is saved without a layoutManager.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = (preferences != null) ? preferences.edit() : null;
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                if (playlist != null) {
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False until both the binding and the list exist; otherwise asks isSamePlaylist against the
     * service's list.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService == null || playlist == null) ? false : playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A device without telephony reports PHONE_TYPE_NONE; a missing TelephonyManager counts as
     * having a phone.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null) ? true : tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * If the menu is not built yet, the request is kept in progressWhenReady and replayed from
     * onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also clears progressWhenReady so a menu created later does not start an animation that has
     * already ended.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Looks up the seek bar again and syncs every control with the service. Unbound or on another
     * list, it resets everything to 0:00 and no-track and returns. Otherwise it sets the bar's max
     * to the duration and fills position and time labels, and starts progressUpdater while
     * playing. The seek listener is reattached each call.
     */
    private void updateServiceState() {
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        if (progressBar != null) {
            if (!(audioService != null && isPlayingThisPlaylist())) {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
                updatePlayControls(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            progressBar.setEnabled(true);

            if (audioService.hasTrack()) {
                progressBar.setMax(audioService.getDuration());
                // An existing title other than no-track is kept, so text from an ERROR broadcast
                // is not overwritten here.
                if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int curPos = audioService.getPosition();
                // -1 from getPosition or getDuration means unknown and shows 0:00.
                if (curPos != -1) {
                    progressBar.setProgress(curPos);
                    setCurrentTimeText(TimeFormatter.format(curPos));
                } else {
                    progressBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int maxPos = audioService.getDuration();
                if (maxPos != -1) {
                    setTotalTimeText(TimeFormatter.format(maxPos));
                } else {
                    setTotalTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // Starts the one-second polling in progressUpdater, which keeps re-posting
                    // itself while the service plays.
                    progressBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                progressBar.setProgress(0);
            }
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek; progress set by code arrives with fromUser false and
                    // does not loop back into seekTo. The time label follows the drag even when
                    // the service is on another list and no seek is sent.
                    if (fromUser && audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(TimeFormatter.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            updatePlayControls(audioService.isPlaying());
        }
    }

    /**
     * The manager reads the list from its static slot, so setCurrentPlaylist must happen before
     * startService; the reply is PLAYLIST_SAVED or ERROR with ERROR_SAVING.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.action.SAVE",
                null, this, Audio252296_PlaylistManager.class);
        saveIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
                "Audio252296_playlist.json");
        Audio252296_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Forces the label visible after stopping, since a blink may have left it hidden; nothing
     * happens until currentTimeView has been looked up.
     */
    void stopTimeBlink() {
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * On connect it stores the service, syncs the controls and reconciles lists. If the service
     * holds a non-empty list that isSamePlaylist with this one, the activity adopts the service's
     * object so both share state; if it holds no list or an empty one, it receives this one. A
     * different non-empty list stays in the service.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            updateServiceState();
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }

            // Everything below needs both a list and a service; without a list only the mode icons
            // are refreshed.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }
                // A stopped service, or one paused on another list, may be taken over; a playing
                // service or one paused on this list is left alone. Either way the autoplay
                // request is consumed, so it fires at most once.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
            updateModeIcons();
        }

        // Only the flag is cleared; audioService keeps its reference until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Stores the cache service and, on connect, merges and deletes audio_cache.dat before making
     * this screen's cache file current.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.makeCurrent("Audio252296_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            pendingRequest = null;
        }
    };

    // blinks the elapsed time while playback is paused
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {

        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Polls the position once a second and re-posts itself only while the service plays; the loop
     * ends when playback stops, when the service reference is gone or when onStop nulls
     * progressBar.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run() {
            if (audioService == null) {
                return;
            }
            if (progressBar == null) {
                return;
            }
            int curPos = audioService.getPosition();
            if (curPos == -1) {
                progressBar.setProgress(curPos);
                setCurrentTimeText("0:00");
            } else {
                progressBar.setProgress(curPos);
                setCurrentTimeText(TimeFormatter.format(curPos));
            }
            if (audioService.isPlaying()) {
                progressBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Without a title the URI alone is used. With one, any present album, artist and year are
     * appended in that order inside parentheses, comma-separated, and remote items get the URI
     * after a space. Example: title Song, artist Ann, year 1999, local file gives "Song (Ann,
     * 1999)" inside the listening_to string; no title and no URI gives "".
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title == null || title.length() <= 0) {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    text = item.uri;
                }
            } else {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    String details = title + " (";
                    if (hasAlbum) {
                        details += album;
                        if (hasArtist) {
                            details += ", " + artist;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasArtist) {
                        details += artist;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    title = details + ")";
                }
                if (item.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    text = title;
                }
            }
        }
        // An empty result stays empty so callers can substitute the app-name text.
        return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Play hands this screen's list to the service even if it held another, and starts at the
        // list's current index, 0 without a list.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                startService(playIntent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            // When the service plays this list, prev and next go to the service; otherwise only
            // the highlighted track in the local list moves, so the next Play starts from it.
            if (isPlayingThisPlaylist()) {
                Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(prevIntent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between the two shuffle modes based on the persisted value, with a toast for
            // each.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF on each tap, each step
            // with a toast.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dialog 2 is the track-info box around trackInfoView; dialog 3 is an indeterminate progress
     * shown while metadata loads. Both are managed dialogs, so onPrepareDialog fills them each
     * time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int button) {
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
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the task and removes the dialog,
                        // so the next showDialog(3) creates a fresh one and prepares a new fetch.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return progress;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Request 50 is the return from the write-settings page opened by
     * requestWriteSettingsPermission. The grant is judged by canWriteSettings, not resultCode: if
     * granted and a request is still pending, the storage check continues; otherwise the pending
     * request is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionTrackIndex != -1) {
                    requestStoragePermissionThenSet(permissionRequestCode, permissionTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stores the pending request, explains why, and on OK opens the system write-settings page for
     * this package with request code 50; the flow continues in onActivityResult.
     */
    private void requestWriteSettingsPermission(int permissionRequestCode, int trackIndex) {
        this.permissionRequestCode = permissionRequestCode;
        permissionTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                Audio252296.this.permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audio252296.this.permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                    }
                }
        );
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * A color of -1 leaves the control bar background unchanged; applyToolbarColors then resolves
     * the foreground from the theme when foregroundColor is also -1.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int foregroundColor) {
        if (color != -1) {
            toolbarColor = color;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(foregroundColor);
    }

    /**
     * The item id carries the track index set in onCreateItemContextMenu; -1 marks an item from
     * elsewhere, which goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int playlistIndex = menuItem.getItemId();
        if (playlistIndex == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            // Stores the item and shows dialog 3; onPrepareDialog starts the fetch for
            // pendingItem.
            case MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(playlistIndex);
                    if (item != null) {
                        item.type.isLiveStream();
                        pendingItem = item;
                        showDialog(3);
                    }
                }
                return true;
            // Ringtone, notification and alarm share one path: without the write-settings grant,
            // ask for it first; then check storage permission and set. Codes 1, 2 and 3 identify
            // the type through both permission flows.
            case MENU_GROUP_RINGTONE:
                if (showRingtoneOption) {
                    if (canWriteSettings()) {
                        requestStoragePermissionThenSet(1, playlistIndex);
                    } else {
                        requestWriteSettingsPermission(1, playlistIndex);
                    }
                }
                return true;
            case MENU_GROUP_NOTIFICATION_SOUND:
                if (showNotificationOption) {
                    if (canWriteSettings()) {
                        requestStoragePermissionThenSet(2, playlistIndex);
                    } else {
                        requestWriteSettingsPermission(2, playlistIndex);
                    }
                }
                return true;
            case MENU_GROUP_ALARM_SOUND:
                if (showAlarmOption) {
                    if (canWriteSettings()) {
                        requestStoragePermissionThenSet(3, playlistIndex);
                    } else {
                        requestWriteSettingsPermission(3, playlistIndex);
                    }
                }
                return true;
            // Shares the item's now-playing text, or the listening_to text with the app name when
            // the item gives none; a missing list or item shows a toast instead.
            case MENU_GROUP_SHARE:
                if (showShareOption) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(playlistIndex);
                        if (item != null) {
                            String nowPlayingText = buildNowPlayingText(item);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to, AppNameProvider.getAppName(this, contextId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
            // Builds a PLAY intent for this track, with a PendingIntent to the manager's LOAD so
            // the service can read the list, and passes it as the autoplay action of a download.
            // Each PendingIntent gets a fresh IdGenerator request code so an older one with other
            // extras is not returned instead.
            case MENU_GROUP_DOWNLOAD_START:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(playlistIndex);
                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                        int requestCode = IdGenerator.next();
                        Playlist itemPlaylist = playlist;
                        String title = item.title;
                        Intent playIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", playlistIndex);
                        playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                        if (itemPlaylist != null) {
                            playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", itemPlaylist.id);
                        }
                        playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio252296_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", title);
                        }
                        Intent loadIntent = Audio252296_PlaylistManager.createLoadIntent(this, "Audio252296_playlist.json");
                        playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent playIntentSender = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playIntentSender == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            return true;
                        }
                        if (cacheService != null) {
                            cacheService.download(item.uri, false, true, playIntentSender);
                        } else {
                            Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", item.uri);
                            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
                            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", playIntentSender);
                            startService(intent);
                        }
                        break;
                    }
                }
                return true;
            case MENU_GROUP_DOWNLOAD_QUEUE:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(playlistIndex);
                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(item.uri);
                        } else {
                            Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", item.uri);
                            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                return true;
            case MENU_GROUP_DOWNLOAD_CANCEL:
                if (playlist != null && cacheService != null) {
                    AudioItem item = playlist.getItem(playlistIndex);
                    if (item != null) {
                        cacheService.cancelDownload(item.uri);
                    }
                }
                return true;
            // Unlike the other groups, which return at once, the play groups break to the shared
            // tail after the switch.
            case MENU_GROUP_PLAY:
            case MENU_GROUP_LONG_PRESS_PLAY:
                playTrack(playlistIndex);
                break;
            // Pause and stop act only when the service plays this list and the pressed row is its
            // current track.
            case MENU_GROUP_LONG_PRESS_PAUSE:
                if (audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(playlistIndex)) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                return true;
            case MENU_GROUP_LONG_PRESS_STOP:
                if (audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(playlistIndex)) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                return true;
            // On the service's current track of this list it seeks to the start and resets the
            // cached percentage to 0; on any other track only the percentage is reset, and only
            // with a bound cache. Rows redraw when either happened.
            case MENU_GROUP_LONG_PRESS_SKIP:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPercentage(playlist.getUrl(playlistIndex), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setPercentage(playlist.getUrl(playlistIndex), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            // Deletes through the bound cache service, or by a DELETE start intent when no binding
            // exists.
            case MENU_GROUP_DOWNLOAD_DELETE:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(playlistIndex);
                    if (item != null) {
                        if (cacheService != null) {
                            cacheService.deleteFromCache(item.uri);
                        } else {
                            Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", item.uri);
                            startService(intent);
                        }
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        return true;
    }

    /**
     * Inflates the control bar, wires the buttons, restores dialog and title state after
     * recreation, and decides how to obtain the list: if the manager is idle, an expandable list
     * starts a LOAD and any other is built in place; if the manager is busy, the screen waits for
     * its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio252296_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated layout keep its own id instead of taking the stub's.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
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
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }
        trackList = (RecyclerView) findViewById(R.id.recycler);
        trackList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(layoutManager);
        // Computed only once per instance; later calls keep the stored id.
        if (contextId == -1) {
            contextId = AppNameProvider.getAppNameResId(this);
        }
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadInfoUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pendingItem means a fetch was interrupted; it counts as pending track info
            // for the max-age choice below.
            if (pendingItem != null) {
                trackInfoPending = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The autoplay extra is honoured only on first creation, so recreation does not replay
            // it; a launch from a notification also suppresses the default autoplay of track 0.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = (savedInstanceState == null && !fromNotification);

        // When the manager is already loading or expanding, no new request is sent; on a fresh
        // start only the flags are recomputed, and the spinner resumes if it is expanding.
        if (Audio252296_PlaylistManager.isLoadingOrExpanding(this) == false) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio252296_track_types,
                    R.array.Audio252296_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                long maxAge = (!showingTrackInfo && !trackInfoPending)
                        ? 86400000L
                        : 0L;
                loadPlaylistService(maxAge);
            } else {
                // A non-expandable list is built synchronously from the same resource arrays with
                // the persisted modes and shown at once; no manager broadcast follows for it.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Audio252296/playlist_732749_417767_252296";
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
                        R.array.Audio252296_track_files,
                        R.array.Audio252296_track_titles,
                        R.array.Audio252296_track_descriptions,
                        R.array.Audio252296_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.id = getClass().getName();
                playlist = resourceExpander.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                needRefresh = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio252296_track_types,
                        R.array.Audio252296_track_files);
            }
            if (Audio252296_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // Initial tint from the theme; onToolbarSwatchReady may re-tint later with swatch colours.
        applyToolbarColors(-1);
    }

    /**
     * Cancels any metadata task and stops the blink so no callback touches views after
     * destruction; audioService is dropped because onStop has already released the binding.
     */
    @Override
    protected void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        if (timeBlinker != null) {
            timeBlinker.stop();
        }
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * A grant for code 1, 2 or 3 sets the matching sound for the stored track; denial or an empty
     * result only clears the pending state, which is reset in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOfType(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOfType(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOfType(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    /**
     * Binds the service at most once per start, registers the three local receivers if absent and
     * syncs the controls; onStop undoes each step, so binding and registration are paired per
     * start/stop cycle.
     */
    @Override
    protected void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceStartRequested) {
            serviceStartRequested = true;
            Intent startIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null,
                    this, AudioService.class);
            startIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playbackConnection, 0x00000001);
        }
        if (audioServiceReceiver == null) {
            IntentFilter eventFilter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
            eventFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
            eventFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
            eventFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
            eventFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
            eventFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, eventFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter eventFilter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.PLAYLIST_LOADED");
            eventFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            eventFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.PLAYLIST_SAVED");
            eventFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            eventFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252296.PlaylistManager.broadcast.ERROR");
            eventFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, eventFilter);
            }
        }
        updateServiceState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable list unless the manager is already saving or expanding it.
        if (playlistExpandable && !Audio252296_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds when a bind was only requested and not yet connected too, because bindService
        // was already called.
        if (serviceBound || serviceStartRequested) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceStartRequested = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropped so the next lookups happen fresh when the screen returns.
        titleView = null;
        progressBar = null;
        stopRefreshAnimation();
    }

    /**
     * The refresh item exists only when needRefresh is set; a refresh started before the menu
     * existed is replayed here through progressWhenReady.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareButton) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the submenu entries that match the persisted modes each time the menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null) {
                MenuItem menuItem = shuffleSubMenu.findItem((getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int menuId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem menuItem = repeatSubMenu.findItem(menuId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();
        if (itemId == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        } else if (itemId == R.id.refresh) {
            // Saves the scroll position before expanding so refreshPlaylistView can restore it
            // when the new list arrives.
            savePlaybackState();
            expandPlaylist();
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            handled = true;
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (itemId == R.id.share) {
            // With a loaded track the service's now-playing text is used, with the URI appended
            // for remote items; for example service text Song for a remote item at URI U gives the
            // listening_to text for Song, a space, then U. Otherwise the list's current item is
            // described, and with neither the app name is shared.
            String nowPlaying = "";
            if (audioService != null && audioService.hasTrack()) {
                String trackTitle = audioService.getNowPlayingText();
                if (trackTitle != null && trackTitle.length() > 0
                        && !trackTitle.equals(getString(R.string.no_track))) {
                    nowPlaying = getString(R.string.listening_to, trackTitle);
                }
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null && audioItem.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += audioItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
            }
            if (nowPlaying.length() == 0) {
                nowPlaying = getString(R.string.listening_to, AppNameProvider.getAppName(this, contextId));
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
            startActivity(intent);
            handled = true;
        } else if (itemId == R.id.shuffle_mode_off) {
            // The shuffle items leave handled false, so the superclass also receives them.
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        } else if (itemId == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        } else if (itemId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // For dialog 2, each optional field's heading, divider and text are shown together
                // when the field is non-empty and hidden together otherwise; the title falls back
                // to a no-title string.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        String title = (trackTitle != null && trackTitle.length() > 0)
                                ? trackTitle
                                : getString(R.string.track_has_no_title);
                        titleText.setText(title);
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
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
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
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
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackYear != null && trackYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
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
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackShoutcast != null && trackShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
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
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the new description has been
                                // laid out and the view has room to move.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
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
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Dialog 3 starts the fetch for pendingItem: live streams use StreamInfoTask unless
            // their URL failed before, in which case the empty-metadata dialog appears directly;
            // assets open a file descriptor; other items read metadata from the URI.
            case 3:
                final AudioItem item = pendingItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (isNewTrackInfoUrl(item.uri)) {
                            pendingItem = item;
                            StreamInfoTask streamTask = new StreamInfoTask(new Audio252296StreamCallback(this, item));
                            infoTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        } else {
                            showTrackInfoDialogFor(item, TrackMetadata.empty());
                        }
                    } else {
                        pendingItem = item;
                        TrackInfoCallback listener2 = new Audio252296InfoLoadedCallback(this, item);
                        if (item.isAsset()) {
                            AssetMetadataTask assetTask = new AssetMetadataTask(listener2);
                            infoTask = assetTask;
                            try {
                                String assetUrl = item.uri;
                                String audioFolder = playlist != null ? playlist.folder : null;
                                // A folder of "music" and URI "a.mp3" give "music/a.mp3"; a null
                                // or empty folder uses the URI as is.
                                String assetPath = (audioFolder != null && !"".equals(audioFolder))
                                        ? audioFolder + "/" + assetUrl
                                        : assetUrl;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Audio252296InfoFallback(this, item));
                                }
                            }
                        } else {
                            FileMetadataTask fileTask = new FileMetadataTask(listener2);
                            infoTask = fileTask;
                            fileTask.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    // Without a pending item no fetch is possible, so an error runnable is posted
                    // instead.
                    handler.post(new Audio252296InfoErrorRunnable(this));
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

    /**
     * Saves the scroll and track state on each pause so refreshPlaylistView can restore the
     * position.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePlaybackState();
        retainedForConfigChange = false;
    }

    /**
     * For expandable lists it repeats what the manager last finished: a list last expanded is
     * expanded again, and one last saved is reloaded with the same max age that onCreate uses when
     * no track info is pending.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audio252296_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistService(86400000L);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Stores the dialog, title and menu state that onCreate reads back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadInfoUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll of dialog 2 is read only while it is showing; otherwise the key is left out
        // and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedForConfigChange = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
}
