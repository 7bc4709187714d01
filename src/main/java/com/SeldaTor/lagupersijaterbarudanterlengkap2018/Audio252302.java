/*
 * Shows one fixed playlist of audio tracks in a RecyclerView, with play, pause, previous, next,
 * shuffle and repeat controls. It drives a bound AudioService through start intents and redraws
 * from the local broadcasts the service sends. The playlist is either built at once from resource
 * arrays, or loaded, expanded and saved through Audio252302_PlaylistManager; those results come
 * back as broadcasts to PlaylistManagerReceiver, which swaps the shared playlist field and hands
 * it to the service. onCreate builds or requests the playlist, onStart binds the service and
 * registers the receivers, and onStop saves, unbinds and unregisters. A per-track context menu
 * adds track info dialogs, setting a ringtone behind permission prompts, sharing, and cache
 * download actions.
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
 * Acts as the click listener for the transport buttons and as the row-click and context-menu
 * listener handed to PlaylistAdapter in refreshPlaylistView.
 */
public class Audio252302 extends AndromoActivity implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{
    // ========================================================================
    // PUBLIC INNER CLASSES
    // ========================================================================

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action;

            action = intent.getAction();
            if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Registered in onStart for the manager's loaded, not-loaded, saved, expanded and error
     * actions, and unregistered in onStop, so it only reacts while the activity is started.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action;

            action = intent.getAction();
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                boolean playing;
                Playlist newPlaylist;

                // Must be computed before playlist is replaced below, because isSamePlaylist compares
                // against the old list. True when the service has no playlist or plays the same
                // tracks, so the new list may replace the service's list.
                playing = ((audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist)));
                // Both modes are read before the playlist field is replaced, because getRepeatMode
                // and getShuffleMode can fall back to the current playlist. The loaded list then
                // takes the modes the user last chose instead of those stored with it.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager hands the finished list over through a static slot rather than the
                // intent; when that slot is null the old playlist and view stay as they are.
                newPlaylist = Audio252302_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Gives the new list to the service first, carrying over the service's current
                    // track index when both hold the same tracks, so the row highlight in
                    // refreshPlaylistView matches what is playing.
                    mergeServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    // Only the loaded branch asks for a save here; the expand request built in
                    // expandPlaylist already carries SAVE_AFTER_EXPANDING, so the expanded branch
                    // below skips it.
                    savePlaylistToService();
                    if (playing)
                    {
                        // Reached when the service had no playlist or was on this same list; the
                        // service then switches to the new object so later index changes are seen
                        // by both sides.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    refreshPlaybackUi();
                    // refreshPlaybackUi may start the time blink; when the service is paused on
                    // this list the current time is held steady instead.
                    if ((audioService != null)
                            && isPlayingThisPlaylist()
                            && (audioService.getState() == AudioService.PlaybackState.Paused))
                    {
                        stopProgressBlink();
                    }
                }
            }
            else
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // A not-loaded result means the saved playlist file could not be used, so the list
                // is rebuilt from the resource arrays through the manager's expand action.
                expandPlaylist();
            }
            else
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean playing;
                Playlist newPlaylist;

                // Same order as the loaded branch: playing is worked out against the old list
                // before playlist is replaced.
                playing = ((audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                newPlaylist = Audio252302_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergeServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    if (playing)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The refresh action view was expanded by expandPlaylist; collapsing it here ends
                // the progress indicator whether or not a new list arrived.
                hideRefreshItem();
            }
            else
            if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusStr;

                // The status travels as an enum name; PlaylistStatus.valueOf throws
                // IllegalArgumentException for a name it does not know.
                statusStr = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
                if (statusStr != null)
                {
                    // Only an expand failure changes the UI, by collapsing the refresh indicator;
                    // load and save failures leave the screen as it is.
                    switch (PlaylistStatus.valueOf(statusStr)) {
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;

                        case ERROR_LOADING:
                        case ERROR_SAVING:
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
     * Handles the service's state, position, now-playing and error broadcasts, registered in
     * onStart with CATEGORY_DEFAULT on the local broadcast manager.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action;

            action = intent.getAction();
            // Every broadcast is ignored while the service is playing another playlist, so this
            // screen's seek bar and title never show another activity's track.
            if (!isPlayingThisPlaylist())
            {
                return;
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action))
            {
                String statusStr;

                // The state arrives as an enum name; AudioService.PlaybackState.valueOf throws if
                // the extra is absent or unknown.
                statusStr = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
                intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(statusStr))
                {
                    // While a track prepares, the title comes from the service, the pause button
                    // shows, and progress is reset to zero until POSITION_CHANGED or Playing
                    // brings real values.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        startTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    // On stop the title is blanked unless it already shows the no-track text, so a
                    // leftover track name does not stay on screen.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        if ((statusText != null)
                                && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // refreshPlaybackUi re-reads duration and position and starts the
                        // one-second progressUpdater loop, which stops by itself once the service
                        // is no longer playing.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        startTitleBlink();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        // On pause the current time stops blinking and stays visible at the paused
                        // position.
                        stopProgressBlink();
                        break;

                    default:
                        break;
                }
                {
                    RecyclerView.Adapter adapter;

                    // After any state change all rows are redrawn so each row can show the new
                    // current track and its state.
                    adapter = recycler.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            else
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action))
            {
                if ((seekBar != null))
                {
                    int seekPos;

                    // The position defaults to 0 when absent and is used both as the seek bar
                    // value and, through TimeFormatter, as the current-time text.
                    seekPos = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                }
            }
            else
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying;

                nowPlaying = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
                // An empty or absent text shows the no-track string. A non-empty text is blanked
                // while the service is stopped and a title other than no-track is on screen,
                // matching the Stopped case above.
                if ((nowPlaying == null) || (nowPlaying.length() == 0))
                {
                    nowPlaying = getString(R.string.no_track);
                }
                else
                {
                    if ((audioService != null)
                            && (audioService.getState() == AudioService.PlaybackState.Stopped)
                            && (statusText != null)
                            && !statusText.equals(getString(R.string.no_track)))
                    {
                        nowPlaying = "";
                    }
                }
                setTrackTitle(nowPlaying);
            }
            else
            if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action)
                    && "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action))
            {
                String message;

                // A null message leaves the current title in place; otherwise the error text takes
                // the title slot.
                message = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Brings the cache state of the playlist's tracks in line with the files
     * on disk and with the state of the audio service.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Must be set before execute, since doInBackground reads the playlist, services and helper
         * methods through it.
         */
        Audio252302 activity;

        /**
         * Runs off the UI thread and returns a Boolean that says whether any cache entry changed.
         * The first loop is used while the audio service is bound and also syncs play states; the
         * second only reconciles download flags with the files on disk.
         */
        @Override
        protected final Object doInBackground(Object[] params)
        {
            Playlist playlist;
            boolean modified = false;

            playlist = activity.playlist;
            // Without a playlist or a connected cache service nothing is checked and the result is
            // false, so onPostExecute does not redraw.
            if ((playlist != null) && (activity.audioCacheService != null))
            {
                boolean cacheEnabled;
                boolean prefetchEnabled;

                cacheEnabled = CacheSettings.isCacheEnabled();
                prefetchEnabled = CacheSettings.isQueueEnabled();
                if (activity.audioService != null)
                {
                    boolean sameLocalPlaylist;
                    AudioItem localCurrentItem;
                    int count;

                    // Only when the service plays this same list does its current item count;
                    // otherwise a placeholder item stands in, so every track is treated as not
                    // current.
                    sameLocalPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    localCurrentItem = sameLocalPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    count = activity.playlist.size();
                    // The loop checks isCancelled on each pass, so cancel(true) from onStop ends
                    // the scan early and onPostExecute skips the redraw.
                    for (int i = 0; (i < count) && !isCancelled(); ++i)
                    {
                        AudioItem item;

                        item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String url;
                            boolean current;

                            url = item.uri;
                            current = item.isSameAs(localCurrentItem);
                            if (activity.audioCacheService.contains(url))
                            {
                                CacheItem cacheItem;
                                CacheItem.CacheState cacheState;

                                cacheItem = activity.audioCacheService.getItem(url);
                                // An entry marked downloaded loses that mark when caching is off
                                // or its file is no longer at the cache path, e.g. after the user
                                // cleared storage.
                                if (cacheItem.downloaded)
                                {
                                    if (!(cacheEnabled && activity.isCachedFileValid(cacheItem.fileName)))
                                    {
                                        activity.audioCacheService.setCached(url, false);
                                        modified = true;
                                    }
                                }
                                else
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (cacheEnabled && activity.isCachedFileValid(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setCached(url, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }

                                // make queued items match the prefetching state
                                cacheState = cacheItem.state;
                                // A queued entry is only started when prefetching is on, and never
                                // for live streams or items the item itself marks as not
                                // cacheable.
                                if (prefetchEnabled && (cacheState == CacheItem.CacheState.QUEUED))
                                {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                }
                                else
                                if (((cacheState == CacheItem.CacheState.PLAYING)
                                    ||
                                    (cacheState == CacheItem.CacheState.STREAMING))
                                &&
                                ((!sameLocalPlaylist || !current)))
                                {
                                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                            // The current track's state is overwritten with what the service
                            // reports: streaming gives STREAMING, other playback gives PLAYING,
                            // pause gives PAUSED. A stopped or preparing service leaves the stored
                            // state untouched through the continue below.
                            if (sameLocalPlaylist && current)
                            {
                                CacheItem.CacheState newState;

                                // set state to actual current playing state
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
                                activity.audioCacheService.setStatus(url, newState);
                                modified = true;
                            }
                        }
                    }
                }
                else
                {
                    // With no bound service, play states cannot be checked, so only the download
                    // flag and DOWNLOADED state are reconciled as above.
                    int count;

                    count = activity.playlist.size();
                    for (int i = 0; (i < count) && !isCancelled(); ++i)
                    {
                        AudioItem item;

                        item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String url;

                            url = item.uri;
                            if (activity.audioCacheService.contains(url))
                            {
                                CacheItem cacheItem;

                                cacheItem = activity.audioCacheService.getItem(url);
                                if (cacheItem.downloaded)
                                {
                                    // A downloaded entry whose file is valid and caching is on
                                    // needs no change, and continue keeps modified as it was.
                                    if (cacheEnabled && activity.isCachedFileValid(cacheItem.fileName))
                                    {
                                        continue;
                                    }
                                    activity.audioCacheService.setCached(url, false);
                                }
                                else
                                {
                                    // Entries that are neither flagged downloaded nor in
                                    // DOWNLOADED state are left alone here, unlike the first loop
                                    // which also handles queued and playing states.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFileValid(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setCached(url, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                modified = true;
                            }
                        }
                    }
                }
            }

            // The result is boxed so the raw AsyncTask can pass it to onPostExecute as an Object.
            return new Boolean(modified);
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Runs on the UI thread; the list is redrawn only when the task was not cancelled,
         * something changed and the RecyclerView exists.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean modified;

            modified = (Boolean)result;
            if (!isCancelled()
            &&
            modified
            &&
            (activity.recycler != null))
            {
                RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // ========================================================================
    // CONSTANTS
    // ========================================================================

    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms; passed to loadPlaylist as the maximum age of
     * the saved playlist file.
     */
    private static final long ONE_DAY_MILLISECS = 86400000L;

    /**
     * These values serve as context-menu group ids, and the ringtone, notification and alarm ones
     * also as permission request codes in setRingtoneWithPermission. Those three must stay
     * distinct from each other and from REQUEST_WRITE_SETTINGS.
     */
    private static final int MENU_RINGTONE = 1;
    private static final int MENU_NOTIFICATION = 2;
    private static final int MENU_ALARM = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY_NOW = 14;
    private static final int MENU_PLAY_NOW_PINNED = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE_CACHE = 19;

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_INFO = 3;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; both sides must use
     * the same keys.
     */
    private static final String KEY_GETTING_TRACK = "GettingTrackInfo";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";

    private static final String KEY_LAST_7_HTML = "LastBad7Html";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_REFRESH_NEEDED = "NeedRefreshAction";
    private static final String KEY_SHOW_REFRESH_PROGRESS = "StartProgressWhenActionReady";
    private static final String KEY_STATUS_TEXT = "StatusText";

    // ========================================================================
    // GLOBALS
    // ========================================================================

    private static boolean firstLaunch = true;

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ActivityReachabilityChecker parentChecker = new AndromoActivity.ActivityReachabilityChecker();

    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle. It is compared with the no-track string to decide whether
     * a new title may overwrite it, and it is saved in the instance state.
     */
    private String statusText;

    /**
     * Set in onServiceConnected and cleared in onDestroy; it is null until the bind completes,
     * which is why nearly every use checks it first.
     */
    private AudioService audioService;
    private AudioServiceReceiver serviceReceiver;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheTask;
    private View infoDialogView;

    /**
     * Content of the track info dialog: filled by fillTrackInfo, shown by onPrepareDialog, and
     * saved and restored across recreation with infoScrollY as the scroll offset.
     */
    int infoScrollY;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Track whose info is being fetched: set from the context menu before DIALOG_GETTING_INFO is
     * shown, and cleared when the result is shown or the progress dialog is cancelled.
     */
    AudioItem pendingItem;
    InfoLoadTask metadataTask;
    /**
     * URL compared in isNewMetadataUrl to skip a repeated stream lookup; volatile, so a write from
     * another thread is seen by the UI thread.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays need expanding by the playlist manager; this gates the reload
     * in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Set in onCreate for a fresh launch that did not come from the notification. Whichever of
     * refreshPlaylistView and onServiceConnected first has both playlist and service clears it,
     * starting track 0 if allowed.
     */
    private boolean autoPlayPending;
    /**
     * Set when a configuration change retains state, and cleared again in onPause.
     */
    private boolean retaining;

    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;

    /**
     * refreshVisible records a request to show the refresh progress before the menu exists;
     * onCreateOptionsMenu replays it. refreshNeeded decides whether the refresh item stays in the
     * menu at all.
     */
    private MenuItem refreshItem;
    private boolean refreshVisible;
    private boolean refreshNeeded;
    boolean showingTrackInfo;
    /**
     * Tracks shown in the list. After onServiceConnected it can be the very same object as the
     * service's playlist, so index changes on one are seen by the other.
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
     * -1 means not yet resolved; onCreate fills it from AppNameProvider, and the share actions use
     * it for the fallback message.
     */
    int shareIconRes = -1;
    /**
     * Menu group and track index kept across a permission request or the write-settings screen; -1
     * means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestArg = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;

    /**
     * Overwritten by applyThemeColors at the end of onCreate and again from onToolbarSwatchReady.
     */
    private int colorNormal = -536870913;
    private int colorActive = -536870913;

    /**
     * bindRequested stops a second bindService call while a connection is still on its way; onStop
     * unbinds if either flag is set and clears both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Gate which context-menu entries are added and are checked again when an entry is chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Flipped on every tick of progressBlinker.
     */
    private boolean blinkVisible = false;

    /**
     * Created on the thread that builds the activity, so posted runnables such as the dialog work
     * in showTrackInfo run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * rotation is read from the default display in onCreate. autoPlayTrack holds the AutoPlayTrack
     * intent extra from a fresh launch, with -1 for none.
     */
    private int rotation = -1;
    private int autoPlayTrack = -1;

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder iBinder)
        {
            // The binder carries a reference to the service; the result of get() is null-checked
            // before any use below.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            serviceBound = true;

            // The playback UI is refreshed first so the seek bar and title reflect the service
            // before the playlists are reconciled.
            refreshPlaybackUi();
            if ((audioService != null)
            &&
            isPlayingThisPlaylist()
            &&
            (audioService.getState() == AudioService.PlaybackState.Paused))
            {
                stopProgressBlink();
            }
            // Reconciles the two lists. If the service holds a non-empty list with the same
            // tracks, that object is adopted so both share one current index. If the service holds
            // nothing or an empty list, ours is handed over. A different non-empty list is left
            // playing.
            if ((playlist != null) && (audioService != null))
            {
                Playlist newPlaylist;

                newPlaylist = audioService.getPlaylist();
                if ((newPlaylist != null) && (newPlaylist.size() != 0))
                {
                    if (playlist.isSamePlaylist(newPlaylist))
                    {
                        playlist = newPlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recycler.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(newPlaylist);
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }
                // An explicit AutoPlayTrack index wins over the generic first-track auto-play.
                // Both flags are consumed here or in refreshPlaylistView, whichever first sees
                // both the playlist and the service. As there, a track plays only when the service
                // is stopped, or paused on another playlist.
                boolean mayAutoPlay = audioService.isStopped()
                    || (audioService.isPaused() && !isPlayingThisPlaylist());
                if (autoPlayTrack >= 0)
                {
                    if (mayAutoPlay)
                    {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else
                if (autoPlayPending)
                {
                    if (mayAutoPlay)
                    {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // The system calls this only when the service's connection is lost, not on
            // unbindService, so only the flag is cleared here.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder iBinder)
        {
            // Like the audio service, the cache service is reached through the binder's
            // serviceReference, after which the two cache file calls run in this order on each
            // connect.
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            cacheBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.makeCurrent("Audio252302_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            cacheBinding = null;
        }
    };

    /**
     * Started by startTitleBlink and halted by stopProgressBlink; each run toggles the
     * current-time text between visible and invisible.
     */
    private BlinkTimer progressBlinker = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                if (blinkVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service once a second for the position and updates the seek bar and current-time
     * text; a position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int currentPos = audioService.getPosition();
                    if (currentPos != -1)
                    {
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText(TimeFormatter.format(currentPos));
                    }
                    else
                    {
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText("0:00");
                    }
                    // The updater re-posts itself only while the service is playing, so the loop
                    // ends by itself on pause or stop and is restarted by refreshPlaybackUi.
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    // ========================================================================
    // METHODS
    // ========================================================================

    /**
     * Builds a text representation of item.
     * <p> Handles null item.
     * @param item May be null
     * @return Non-null string
     */
    private String formatTrackTitle(AudioItem item)
    {
        String text;

        text = "";
        if (item != null)
        {
            String title;

            title = item.title;
            if ((title != null) && (title.length() > 0))
            {
                String artist, album, year;
                boolean isArtist, isAlbum, isYear;

                artist = item.artist;
                album = item.album;
                year = item.year;
                isArtist = ((artist != null) && (artist.length() > 0));
                isAlbum = ((album != null) && (album.length() > 0));
                isYear = ((year != null) && (year.length() > 0));
                // Example: title "Song", artist "A", no album, year "Y" gives "Song (A, Y)"; with
                // only an album "B" it gives "Song (B)".
                if (isArtist || isAlbum || isYear)
                {
                    String detail;

                    detail = title + " (";
                    if (isArtist)
                    {
                        detail += artist;
                        if (isAlbum)
                        {
                            detail += ", " + album;
                        }
                        if (isYear)
                        {
                            detail += ", " + year;
                        }
                    }
                    else
                    if (isAlbum)
                    {
                        detail += album;
                        if (isYear)
                        {
                            detail += ", " + year;
                        }
                    }
                    else
                    if (isYear)
                    {
                        detail += year;
                    }
                    title = detail + ")";
                }
                // Remote items also carry their URI after a space, so a shared message lets the
                // receiver open the stream.
                if (item.isRemote())
                {
                    text = ((title.length() > 0) ? title + " " : title) + item.uri;
                }
                else
                {
                    text = title;
                }
            }
            else
            {
                String url;

                // With no title the URI alone is used; with neither, the text stays empty.
                url = item.uri;
                if ((url != null) && (url.length() > 0))
                {
                    text = item.uri;
                }
            }
        }

        // A non-empty text is wrapped in the listening_to string; callers replace the empty result
        // with a message built from the app name.
        return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Checks for permission to write storage and sets the ringtone or
     * prompts user to grant permission.
     * @param itemType Context menu group of the requested sound type
     * @param trackIndex Track index of the item to use
     */
    private void setRingtoneWithPermission(int itemType, int trackIndex)
    {
        // Stored first so the rationale dialog, onRequestPermissionsResult and onActivityResult
        // can still reach the request after this method returns.
        pendingRequestCode = itemType;
        pendingRequestArg = trackIndex;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // When Android asks for a rationale, a confirm dialog explains the need, and only OK
            // issues the request, reusing pendingRequestCode as its request code; Cancel or back
            // clears the pending values.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int choice)
                    {
                        switch (choice)
                        {
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                            {
                                pendingRequestCode = -1;
                                pendingRequestArg = -1;
                                break;
                            }
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                ActivityCompat.requestPermissions(Audio252302.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    pendingRequestCode);
                                break;
                            }
                        }
                    }
                }
                ,
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingRequestCode = -1;
                        pendingRequestArg = -1;
                    }
                }
                );
                return;
            }
            // The menu group doubles as the request code, so onRequestPermissionsResult can pick
            // the ringtone type by switching on MENU_RINGTONE, MENU_NOTIFICATION or MENU_ALARM.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                itemType);
            return;
        }
        // Storage permission is already granted, so the sound is set now; any other group does
        // nothing.
        switch (itemType)
        {
            default:
                break;

            case MENU_RINGTONE:
                setRingtoneFromPlaylist(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case MENU_NOTIFICATION:
                setRingtoneFromPlaylist(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case MENU_ALARM:
                setRingtoneFromPlaylist(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
        }
        // The request is finished here, so the pending values go back to -1.
        pendingRequestCode = -1;
        pendingRequestArg = -1;
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing expirationMillisecs as
     * the maximum-age extra. The outcome returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast; the latter leads to expandPlaylist.
     */
    private void loadPlaylist(long expirationMillisecs)
    {
        Intent intent;

        intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.action.LOAD",
            null, this, Audio252302_PlaylistManager.class);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
            "Audio252302_playlist.json");
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS",
            expirationMillisecs);
        startService(intent);
    }

    /**
     * Fills the track info fields from item and the retrieved metadata.
     */
    private void fillTrackInfo(AudioItem item, TrackMetadata metadata)
    {
        String shoutcast;

        // Metadata counts only when it is non-null and not the value TrackMetadata.empty()
        // returns; otherwise just the item's title and description are shown.
        if ((metadata != null) && (metadata != TrackMetadata.empty()))
        {
            String newLine = System.getProperty("line.separator");

            // A non-empty song title from the stream is placed under the item title, separated by
            // a blank line.
            infoTitle = (metadata.getSongTitle().length() > 0)
                ? item.title + newLine + newLine + metadata.getSongTitle()
                : item.title;
            // Builds the stream block: online or offline from a non-zero status, then current and
            // unique listeners, peak, maximum and bitrate, one per line.
            shoutcast = getString((metadata.status != 0)
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)
                + newLine + getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))
                + newLine + getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners))
                + newLine + getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners))
                + newLine + getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate));
        }
        else
        {
            infoTitle = item.title;
            shoutcast = "";
        }
        infoShoutcast = shoutcast;
        // Artist, album and year are always cleared here, so onPrepareDialog hides those rows in
        // the dialog.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        infoDescription = item.description;
    }

    /**
     * Receives the outcome of a metadata lookup. The task and pending item are cleared at once so
     * a late cancel of the progress dialog does nothing. The dialog work is posted to handler, so
     * it runs on the handler's thread.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata metadata)
    {
        metadataTask = null;
        pendingItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // The progress dialog is removed, not just dismissed, so it is built anew by
                    // onCreateDialog the next time.
                    removeDialog(DIALOG_GETTING_INFO);
                    fillTrackInfo(item, metadata);
                    infoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewMetadataUrl(item.uri);
                }
            });
        }
    }

    /**
     * Sequential mode shows the shuffle icon in colorActive, which applyThemeColors dims from
     * colorNormal; shuffle mode shows it in colorNormal.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode)
    {
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null)
        {
            int color;

            switch (mode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = colorActive;
                    break;
                case SHUFFLE:
                    color = colorNormal;
                    break;
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(colorActive, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to both the local list and the service's list, saves it to preferences and
     * shows the message if one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message)
    {
        Playlist servicePlaylist;

        if (playlist != null)
        {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        else
        {
            servicePlaylist = null;
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = mode;
            // The service's list is only reshuffled when its order differs from the local one;
            // when both are the same object it was already shuffled above and keeps that order.
            if ((mode == Playlist.ShuffleMode.SHUFFLE)
                    && ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)))
            {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                // Saved under PLAYLIST_MODE, which getShuffleMode reads first; commit writes at
                // once, so the next read sees the new mode.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * OFF shows the plain repeat icon dimmed; ONE_TRACK shows the repeat-one icon and ALL_TRACKS
     * the plain icon, both in colorNormal.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode)
    {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null)
        {
            int color;

            switch (mode)
            {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = colorActive;
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = colorNormal;
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = colorNormal;
                    break;
                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(colorActive, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeat.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service gets the mode directly, the local list gets it too, and REPEAT_MODE in
     * preferences keeps it for getRepeatMode.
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
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * One listener serves both buttons; it tells them apart by the choice argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
        DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .setOnCancelListener(cancelListener)
        .create().show()
        ;
    }

    /**
     * Exactly one of the two buttons is visible: pause only while isPlaying is true and the
     * service is on this playlist, play otherwise. Missing view references are looked up on
     * demand.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean isPlaythisPlaylist;

        isPlaythisPlaylist = isPlaying && isPlayingThisPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlaythisPlaylist)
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
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlaythisPlaylist)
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
     * True only when the cache service is connected, the name is non-empty and a file exists at
     * the path the service builds for it.
     */
    private boolean isCachedFileValid(String file)
    {
        return (audioCacheService != null)
            && (file != null)
            && (file.length() > 0)
            && new File(audioCacheService.getCachedFilePath(file)).exists();
    }

    /**
     * False for a null URL or one equal to lastBadHtml, which makes onPrepareDialog show empty
     * metadata instead of starting another stream lookup.
     */
    private boolean isNewMetadataUrl(String url)
    {
        return ((url != null) && !url.equals(lastBadHtml));
    }

    /**
     * After confirmation, opens the system screen that lets this package modify system settings.
     * Coming back lands in onActivityResult with REQUEST_WRITE_SETTINGS, which retries
     * setRingtoneWithPermission with the saved values.
     */
    private void requestWriteSettingsPermission(int itemType, int trackIndex)
    {
        pendingRequestCode = itemType;
        pendingRequestArg = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int choice)
            {
                switch (choice)
                {
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                    {
                        pendingRequestCode = -1;
                        pendingRequestArg = -1;
                        break;
                    }
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        Intent intent;

                        intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + "com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    }
                }
            }
        }
        ,
        new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
                pendingRequestCode = -1;
                pendingRequestArg = -1;
            }
        }
        );
    }

    /**
     * Hands prospective to the audio service, keeping the service's current
     * track when both playlists hold the same tracks.
     */
    private void mergeServicePlaylist(Playlist prospective)
    {
        if ((audioService != null) && (prospective != null))
        {
            Playlist servicePlaylist;

            servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                // Index repair only happens when the service's list is not equal to the current
                // local list; if the service holds different tracks from prospective, the method
                // returns and the service keeps its own list.
                if (!servicePlaylist.isEqualTo(playlist))
                {
                    int index;

                    if (!servicePlaylist.isSamePlaylist(prospective))
                    {
                        return;
                    }
                    // The service's stored index is trusted only if the item at it is the
                    // service's current item. Otherwise the current item is looked up in
                    // prospective, first as an item, then by URI. Example: service index 1 but
                    // current item now at 3 gives index 3 in prospective.
                    index = servicePlaylist.getCurrentIndex();
                    if ((index == -1)
                            || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = prospective.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = prospective.indexOfUri(currentItem.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (prospective.isValidIndex(index))
                    {
                        prospective.setCurrentIndex(index);
                    }
                }
                // prospective takes over the service's playback state, so savePlaylistState later
                // records what the service is doing.
                prospective.playerState = audioService.getState();
            }
            // Reached when the service has no list, when the lists are equal, or when they hold
            // the same tracks.
            audioService.setPlaylist(prospective);
            audioService.startIndex = 0;
        }
    }

    /**
     * A single Toast is kept and its text replaced, so quick repeated messages replace each other
     * instead of queuing.
     */
    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0))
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
     * An argument of -1 takes the text colour of the toolbar theme; any other value is used as is.
     * colorActive is then a dimmed form of it, and the controls are tinted: normal for buttons and
     * texts, active for the mode indicators.
     */
    protected void applyThemeColors(int appToolbarColor)
    {
        int toolbarTheme;

        if (appToolbarColor == -1)
        {
            toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0)
            {
                colorNormal = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarTheme));
            }
        }
        else
        {
            colorNormal = appToolbarColor;
        }
        colorActive = colorNormal;
        toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0)
        {
            colorActive = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, toolbarTheme), colorNormal);
        }
        ImageView image;
        TextView text;

        image = (ImageView)findViewById(R.id.play);
        if (image != null)
        {
            image.setColorFilter(colorNormal, PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView)findViewById(R.id.pause);
        if (image != null)
        {
            image.setColorFilter(colorNormal, PorterDuff.Mode.SRC_IN);
        }
        text = (TextView)findViewById(R.id.track_title);
        if (text != null)
        {
            text.setTextColor(colorNormal);
        }
        text = (TextView)findViewById(R.id.time_current);
        if (text != null)
        {
            text.setTextColor(colorNormal);
        }
        image = (ImageView)findViewById(R.id.prev);
        if (image != null)
        {
            image.setColorFilter(colorNormal, PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView)findViewById(R.id.next);
        if (image != null)
        {
            image.setColorFilter(colorNormal, PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView)findViewById(R.id.indicator_shuffle);
        if (image != null)
        {
            image.setColorFilter(colorActive, PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView)findViewById(R.id.indicator_repeat);
        if (image != null)
        {
            image.setColorFilter(colorActive, PorterDuff.Mode.SRC_IN);
        }
        text = (TextView)findViewById(R.id.time_total);
        if (text != null)
        {
            text.setTextColor(colorNormal);
        }
    }

    /**
     * Checks in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and a ringtone is not being set on a device without a phone
     * radio. Only then does it start SetRingtoneService with the item, folder and type.
     */
    private void setRingtoneFromPlaylist(int trackIndex, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex))
                {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null)
                {
                    if (item.type.isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasCellularRadio() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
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
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view is looked up on demand because onStop and other paths can leave the cached
     * reference null.
     */
    private void setTotalTimeText(String message)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(message);
        }
    }

    /**
     * Sets the local current index even when nothing can play. Playback starts only if the adapter
     * has an item at that index and the service is bound. The service gets this playlist and a
     * play intent carrying the index.
     */
    private void playTrack(int trackIndex)
    {
        PlaylistAdapter adapter;

        if (playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }
        adapter = (PlaylistAdapter) recycler.getAdapter();
        if ((((adapter != null) ? (AudioItem) adapter.getItem(trackIndex) : null) != null) && (audioService != null))
        {
            Intent intent;

            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing titleView makes setTrackTitle look the view up again on the next update.
            titleView = null;
            // If the service is not yet bound, the play intent is also used to bind, and
            // onServiceConnected refreshes the UI when the connection arrives.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    private void setCurrentTimeText(String message)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(message);
        }
    }

    private static String getEventName()
    {
        // Always returns "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps the three RingtoneManager types to their display names and throws
     * IllegalArgumentException for any other value.
     */
    private String getRingtoneTypeName(int type)
    {
        int resId;

        switch (type)
        {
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

    private void setTrackTitle(String message)
    {
        // statusText is stored before the view is updated, so it is kept and saved even when the
        // title view does not exist.
        statusText = message;
        if (titleView == null)
        {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null)
        {
            titleView.setText(message);
        }
    }

    /**
     * Seeds the manager with an empty list carrying this activity's path, modes and id, then asks
     * it to build the tracks from the four resource arrays and save the result to the JSON file.
     * The refresh indicator stays shown until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
     * arrives.
     */
    private void expandPlaylist()
    {
        Intent intent;
        Playlist.PlaylistExpander builder;

        intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audio252302_PlaylistManager.class);
        builder = new Playlist.PlaylistExpander(this);
        builder.path = "Audio252302/playlist_732749_417767_252302";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        // The class name serves as the playlist id, the same as for the list built directly in
        // onCreate.
        builder.id = getClass().getName();
        Audio252302_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audio252302_track_files);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audio252302_track_titles);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audio252302_track_descriptions);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audio252302_track_types);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
            "Audio252302_playlist.json");
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            true);
        startService(intent);
        showRefreshItem();
    }

    private void refreshPlaylistView()
    {
        boolean same;

        if (recycler == null)
        {
            return;
        }
        // The adapter is created once with this activity as row-click and context-menu listener;
        // later calls only swap its playlist.
        if (recycler.getAdapter() == null)
        {
            recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                R.layout.audio_list_row_audio252302));
        }
        else
        {
            PlaylistAdapter playlistAdapter;

            playlistAdapter = (PlaylistAdapter)recycler.getAdapter();
            if (playlistAdapter != null)
            {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            // Restores the scroll position saved by savePlaylistState, defaulting to the top.
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(position);
            }
        }
        if ((playlist != null) && (audioService != null))
        {
            // An explicit AutoPlayTrack index takes priority over the generic start of track 0,
            // and both are cleared once both playlist and service exist.
            if (autoPlayTrack >= 0)
            {
                same = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play starts only when the service is stopped, or is paused on another
                // playlist. A service already playing, preparing, or paused on this playlist is
                // left alone.
                if (audioService.isStopped()
                || (audioService.isPaused() && !same))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else
            {
                if (!autoPlayPending)
                {
                    // With nothing to auto-play the method ends here.
                    return;
                }
                same = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                    || (audioService.isPaused() && !same))
                {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    private SharedPreferences getPrefs()
    {
        // Holds the shuffle and repeat modes; the list scroll position lives in the activity's own
        // getPreferences file instead.
        return getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Gets the repeat mode last stored in this activity's preferences,
     * the repeat mode in the current playlist, the repeat mode last used
     * by the audio service, or OFF.
     * @return RepeatMode
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode mode;
        SharedPreferences prefs;

        prefs = getPrefs();
        if (prefs != null)
        {
            // Because a default is supplied, the fallbacks below only run when
            // getSharedPreferences returns null; a stored name that matches no RepeatMode makes
            // valueOf throw.
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        else {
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
     * Gets the shuffle mode last stored in this activity's preferences,
     * the shuffle mode in the current playlist, the shuffle mode last used
     * by the audio service, or SEQUENTIAL.
     * @return ShuffleMode
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode mode;
        SharedPreferences prefs;

        prefs = getPrefs();
        if (prefs != null)
        {
            // As for repeat mode, a default is supplied, so the fallbacks only run without a
            // preferences object, and an unknown stored name makes valueOf throw.
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        else {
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
     * Stores the first fully visible row, with 0 when none is fully visible, plus the playlist's
     * player state and current index, in the activity's own preferences.
     */
    private void savePlaylistState()
    {
        if (layoutManager != null)
        {
            int position;

            position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION)
            {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", position);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingThisPlaylist()
    {
        // True only when the service is bound, a local playlist exists and the service's playlist
        // holds the same tracks.
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean canWriteSettings()
    {
        // From API 23, changing system settings needs the user's explicit grant; earlier versions
        // always allow it.
        if (Build.VERSION.SDK_INT >= 23)
        {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    private boolean hasCellularRadio()
    {
        TelephonyManager telephonyManager;

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // A device whose TelephonyManager cannot be obtained is treated as having a radio; only
        // PHONE_TYPE_NONE counts as none.
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private void showRefreshItem()
    {
        // Expanding the action view shows the refresh progress, so no later request needs to be
        // remembered.
        if (refreshItem != null)
        {
            MenuItemCompat.expandActionView(refreshItem);
            refreshVisible = false;
        }
        else
        {
            // remember to show it once the menu item exists
            refreshVisible = true;
        }
    }

    private void resetProgress()
    {
        // Progress goes back to zero and the current-time text to 0:00.
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    private void hideRefreshItem()
    {
        if (refreshItem != null)
        {
            // The flag is cleared even without a menu item, so a later onCreateOptionsMenu does
            // not show the indicator again.
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshVisible = false;
    }

    private void refreshPlaybackUi()
    {
        // The seek bar is looked up on every call because onStop clears the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's now-playing text replaces the title only when there is no
                    // title yet or it still shows the no-track text, so a status or error message
                    // already on screen is kept.
                    if ((titleView == null)
                            || (statusText == null)
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    String currentString;
                    int currentPos = audioService.getPosition();
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        currentString = TimeFormatter.format(currentPos);
                    } else {
                        seekBar.setProgress(0);
                        currentString = "0:00";
                    }
                    setCurrentTimeText(currentString);

                    String totalString;
                    int total = audioService.getDuration();
                    // A duration of -1 is shown as 0:00.
                    if (total != -1) {
                        totalString = TimeFormatter.format(total);
                    } else {
                        totalString = "0:00";
                    }
                    setTotalTimeText(totalString);
                    // Starts the once-a-second position loop; progressUpdater re-posts itself only
                    // while the service keeps playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is set again on each call. A drag by the user seeks the service
                // only while it plays this playlist, but the time text always follows the thumb.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && (audioService != null)) {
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
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            // When the service is absent or on another playlist, the bar is disabled and reset,
            // the title shows no-track, and the rows are redrawn.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            startTitleBlink();
            RecyclerView.Adapter adapter = recycler.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void savePlaylistToService()
    {
        Intent intent;

        intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.action.SAVE",
            null, this, Audio252302_PlaylistManager.class);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
            "Audio252302_playlist.json");
        // The list is placed in the manager's static slot before the SAVE intent is sent, so the
        // manager has the list when it handles the intent.
        Audio252302_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void stopProgressBlink()
    {
        if (progressBlinker != null)
        {
            progressBlinker.stop();
        }
    }

    /**
     * Starts blinking only when the time view exists, and makes it visible at once so every blink
     * cycle starts from shown.
     */
    private void startTitleBlink()
    {
        if ((progressBlinker != null) && (currentTimeView != null))
        {
            progressBlinker.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateModeIndicators()
    {
        // Both icons follow getShuffleMode and getRepeatMode, so they reflect the saved
        // preferences first.
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    // ========================================================================
    // PUBLIC METHODS
    // ========================================================================

    @Override
    public final void onItemClick(int trackIndex)
    {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (trackIndex < 0)
        {
            return;
        }
        playTrack(trackIndex);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int trackIndex)
    {
        // Each entry uses the action as its group id and the track index as its item id;
        // onContextItemSelected splits them back apart.
        if ((playlist != null) && playlist.isValidIndex(trackIndex))
        {
            AudioItem item;

            item = playlist.getItem(trackIndex);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_TRACK_INFO, trackIndex, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is offered only on devices with a phone radio, while notification
            // and alarm depend only on their flags.
            if (ringtoneEnabled && hasCellularRadio())
            {
                menu.add(MENU_RINGTONE, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(MENU_NOTIFICATION, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(MENU_ALARM, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(MENU_SHARE, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audio252302_activity_title);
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

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Back from the write-settings screen: if the grant was given, the pending ringtone
        // request is retried, which may still ask for storage permission; otherwise it is dropped.
        if (requestCode == REQUEST_WRITE_SETTINGS)
        {
            if (canWriteSettings())
            {
                if ((pendingRequestCode != -1) && (pendingRequestArg != -1))
                {
                    setRingtoneWithPermission(pendingRequestCode, pendingRequestArg);
                }
            }
            else
            {
                pendingRequestCode = -1;
                pendingRequestArg = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            switch (v.getId()) {
                case R.id.play: {
                    // Play hands this playlist to the service and starts it at the local current
                    // index, or 0 without a playlist; nothing happens before the service is bound.
                    if (audioService != null) {
                        Intent intent;

                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                }
                case R.id.pause: {
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case R.id.stop: {
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case R.id.prev: {
                    // Previous and next go through the service when it plays this list; otherwise
                    // only the local current index moves and the rows are redrawn.
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.next: {
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.advance(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // Toggles between SEQUENTIAL and SHUFFLE based on the saved mode.
                case R.id.indicator_shuffle: {
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                case R.id.indicator_repeat: {
                    Playlist.RepeatMode repeatMode;

                    repeatMode = getRepeatMode();
                    // Cycles the repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AudioItem playlistItem;
        int trackIndex;
        int menuGroup;

        // The item id holds the track index set in onCreateItemContextMenu; -1 marks a menu item
        // that did not come from a track row.
        trackIndex = item.getItemId();
        if (trackIndex == -1)
        {
            return super.onContextItemSelected(item);
        }
        menuGroup = item.getGroupId();
        switch (menuGroup)
        {
            case MENU_TRACK_INFO:
            {
                if (playlist != null)
                {
                    playlistItem = playlist.getItem(trackIndex);
                    if (playlistItem != null)
                    {
                        playlistItem.type.isLiveStream();
                        // Only the item is stored here; onPrepareDialog for DIALOG_GETTING_INFO
                        // starts the matching metadata lookup.
                        pendingItem = playlistItem;
                        showDialog(DIALOG_GETTING_INFO);
                    }
                }
                return true;
            }

            case MENU_RINGTONE:
            case MENU_NOTIFICATION:
            case MENU_ALARM:
            {
                // The feature flag is checked again, then the write-settings grant, and only then
                // storage permission inside setRingtoneWithPermission.
                if (((menuGroup == MENU_RINGTONE) && ringtoneEnabled)
                ||
                ((menuGroup == MENU_NOTIFICATION) && notificationEnabled)
                ||
                ((menuGroup == MENU_ALARM) && alarmEnabled))
                {
                    if (canWriteSettings())
                    {
                        setRingtoneWithPermission(menuGroup, trackIndex);
                    }
                    else
                    {
                        requestWriteSettingsPermission(menuGroup, trackIndex);
                    }
                }
                return true;
            }

            case MENU_SHARE:
            {
                if (shareEnabled)
                {
                    Intent intent;

                    intent = null;
                    if (playlist != null)
                    {
                        playlistItem = playlist.getItem(trackIndex);
                        if (playlistItem != null)
                        {
                            String messageBody;

                            messageBody = formatTrackTitle(playlistItem);
                            // Without a usable title or URI the share text falls back to the
                            // listening_to string with the app name.
                            if (messageBody.length() == 0)
                            {
                                messageBody = getString(R.string.listening_to, AppNameProvider.getAppName(this, shareIconRes));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, messageBody);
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
                return true;
            }

            case MENU_DOWNLOAD_AND_PLAY:
            {
                if (playlist != null)
                {
                    playlistItem = playlist.getItem(trackIndex);
                    if ((playlistItem != null) && playlistItem.isCacheable() && !playlistItem.type.isLiveStream())
                    {
                        int serviceIntentId;
                        Intent serviceIntent;
                        PendingIntent serviceWrapper;
                        Playlist currentPlaylist;
                        String title;

                        // Separate ids from IdGenerator keep the play and load PendingIntents
                        // apart, since PendingIntents that differ only in extras but share a
                        // request code are treated as the same.
                        serviceIntentId = IdGenerator.next();
                        currentPlaylist = playlist;
                        title = playlistItem.title;
                        // The play intent carries the track index, playlist id, the manager's
                        // prefs name, the title when present, and a PendingIntent that reloads the
                        // saved playlist file, so the service can start the track once the
                        // download ends.
                        serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY",
                            null, this, AudioService.class);
                        serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", trackIndex);
                        serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null)
                        {
                            serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX",
                            Audio252302_PlaylistManager.getPrefsName());
                        if ((title != null) && !title.isEmpty())
                        {
                            serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", title);
                        }
                        Intent loadIntent = Audio252302_PlaylistManager.createLoadIntent(this, "Audio252302_playlist.json");
                        serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        serviceWrapper = PendingIntent.getService(this, serviceIntentId, serviceIntent, 0);
                        if (serviceWrapper == null)
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            return true;
                        }
                        // A connected cache service is called directly; otherwise the same
                        // download, with autoplay and the play PendingIntent, is requested through
                        // a start intent.
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(playlistItem.uri, false, true, serviceWrapper);
                        }
                        else
                        {
                            Intent intent;

                            intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", playlistItem.uri);
                            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
                            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", serviceWrapper);
                            startService(intent);
                        }
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                }
                return true;
            }

            case MENU_DOWNLOAD:
            {
                if (playlist != null)
                {
                    playlistItem = playlist.getItem(trackIndex);
                    if ((playlistItem != null) && playlistItem.isCacheable() && !playlistItem.type.isLiveStream())
                    {
                        // A connected cache service downloads directly; otherwise a DOWNLOAD
                        // intent with autoplay off is sent instead.
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(playlistItem.uri);
                            return true;
                        }
                        Intent intent;

                        intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", playlistItem.uri);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                return true;
            }

            case MENU_CANCEL_DOWNLOAD:
            {
                if ((playlist != null) && (audioCacheService != null))
                {
                    playlistItem = playlist.getItem(trackIndex);
                    if (playlistItem != null)
                    {
                        audioCacheService.cancelDownload(playlistItem.uri);
                    }
                }
                return true;
            }

            case MENU_PLAY_NOW:
            case MENU_PLAY_NOW_PINNED:
            {
                // Plays the chosen track the same way a row click does.
                playTrack(trackIndex);
                getEventName();
                getActivityTitleForAnalytics();
                return true;
            }

            case MENU_PAUSE:
            {
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing.
                if ((audioService != null) && (playlist != null)
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                return true;
            }

            case MENU_STOP:
            {
                if ((audioService != null) && (playlist != null)
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;
            }

            case MENU_REWIND:
            {
                if ((audioService != null) && (playlist != null))
                {
                    boolean modified;

                    modified = false;
                    // For the current track the service seeks to 0 and the cached percentage is
                    // reset. For any other track only the percentage is reset, which needs the
                    // cache service.
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                    &&
                    playlist.isCurrentIndex(trackIndex))
                    {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                        {
                            audioCacheService.setPercentage(playlist.getUrl(trackIndex), 0);
                        }
                        modified = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setPercentage(playlist.getUrl(trackIndex), 0);
                        modified = true;
                    }
                    if (modified)
                    {
                        RecyclerView.Adapter adapter;

                        adapter = recycler.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            }

            case MENU_DELETE_CACHE:
            {
                if (playlist != null)
                {
                    playlistItem = playlist.getItem(trackIndex);
                    if (playlistItem != null)
                    {
                        // A connected cache service deletes directly; otherwise a DELETE intent
                        // for the URI is sent.
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteFromCache(playlistItem.uri);
                            return true;
                        }
                        Intent intent;

                        intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", playlistItem.uri);
                        startService(intent);
                    }
                }
                return true;
            }

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio252302_activity_title);
        // The music controls are inflated from a ViewStub; the stub is hidden if inflation yields
        // no view.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(View.NO_ID);
            if (controls.inflate() == null) {
                controls.setVisibility(View.GONE);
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
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null)
        {
            shuffle.setOnClickListener(this);
        }
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null)
        {
            repeat.setOnClickListener(this);
        }
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        if (shareIconRes == -1)
        {
            shareIconRes = AppNameProvider.getAppNameResId(this);
        }

        // local copy of the track info state; also set when a track info request was pending
        boolean savedShowingInfo;

        if (state != null) {
            savedShowingInfo = state.getBoolean(KEY_SHOWING_TRACK_INFO);
            showingTrackInfo = savedShowingInfo;
            lastBadHtml = state.getString(KEY_LAST_7_HTML);
            pendingItem = (AudioItem) state.getParcelable(KEY_GETTING_TRACK);
            // A pending info request also counts as showing track info, so the playlist reload
            // below runs without a maximum age.
            if (pendingItem != null) {
                savedShowingInfo = true;
            }
            infoTitle = state.getString(KEY_TRACK_INFO_TITLE);
            infoAlbum = state.getString(KEY_TRACK_INFO_ALBUM);
            infoArtist = state.getString(KEY_TRACK_INFO_ARTIST);
            infoYear = state.getString(KEY_TRACK_INFO_YEAR);
            infoShoutcast = state.getString(KEY_TRACK_INFO_SHOUTCAST);
            infoDescription = state.getString(KEY_TRACK_INFO_DESCRIPTION);
            infoScrollY = state.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = state.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshVisible = state.getBoolean(KEY_SHOW_REFRESH_PROGRESS);
            refreshNeeded = state.getBoolean(KEY_REFRESH_NEEDED);
            playlistExpandable = state.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        } else {
            savedShowingInfo = false;
        }
        boolean passedInAutoPlay;
        Intent intent;

        intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack is only honoured on a fresh creation, so recreating the activity after
            // rotation does not restart the track.
            autoPlayTrack = (state == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            passedInAutoPlay = intent.getBooleanExtra("fromNotification", false);
        } else {
            passedInAutoPlay = false;
        }
        // Auto-play of track 0 is armed only on a fresh launch that did not come from the playback
        // notification.
        autoPlayPending = (state == null) && !passedInAutoPlay;

        // While the manager is already loading or expanding, no new request is sent; only the
        // expandable and refresh flags are restored, and the indicator is shown during an expand.
        if (!Audio252302_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio252302_track_types,
                R.array.Audio252302_track_files);
            if (playlistExpandable)
            {
                refreshNeeded = true;
                // reload at once when track info was being shown, otherwise only once a day
                loadPlaylist((!showingTrackInfo && !savedShowingInfo) ? ONE_DAY_MILLISECS : 0L);
            }
            else
            {
                // A list that needs no expansion is built at once from the resource arrays with
                // the saved modes and shown right away.
                Playlist.PlaylistExpander builder;

                builder = new Playlist.PlaylistExpander(this);
                builder.path = "Audio252302/playlist_732749_417767_252302";
                builder = builder.addTracks(this, R.array.Audio252302_track_files,
                    R.array.Audio252302_track_titles, R.array.Audio252302_track_descriptions,
                    R.array.Audio252302_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.id = getClass().getName();
                playlist = builder.build();
                refreshPlaylistView();
            }
        }
        else {
            if (state == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio252302_track_types,
                    R.array.Audio252302_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Audio252302_PlaylistManager.isExpanding(this))
            {
                showRefreshItem();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display;

        display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            rotation = display.getRotation();
        }
        // -1 makes applyThemeColors take colours from the toolbar theme until onToolbarSwatchReady
        // supplies a colour.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
            case DIALOG_TRACK_INFO:
            {
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                infoDialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(infoDialogView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                showingTrackInfo = false;
                            }
                        }
                        )
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        }
                        )
                        .create();
                break;
            }
            case DIALOG_GETTING_INFO:
            {
                ProgressDialog progressDialog;

                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels a running lookup and removes the dialog
                // so it is rebuilt next time; with no task running it only closes.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        if (metadataTask != null)
                        {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_INFO);
                        }
                    }
                }
                );
                dialog = progressDialog;
                break;
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater;

        menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is removed when disabled, or else kept always visible in the toolbar with
        // the share icon.
        if (!shareMenuEnabled)
        {
            menu.removeItem(R.id.share);
        }
        else
        {
            MenuItem menuItem;

            menuItem = menu.findItem(R.id.share);
            if (menuItem != null)
            {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null)
                {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        // The refresh item is kept only when the playlist can be refreshed, and a progress request
        // made before the menu existed is replayed now.
        if (refreshNeeded)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshVisible)
            {
                showRefreshItem();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onDestroy()
    {
        // A running metadata lookup is cancelled and the blink timer stopped before the activity
        // goes away.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;
        if (progressBlinker != null) {
            progressBlinker.stop();
        }
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled;

        switch (menuItem.getItemId()) {
            default:
                handled = false;
                break;

            // Always shows the no-current-track message.
            case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            case R.id.refresh:
            {
                // The scroll position is saved first, then the playlist is rebuilt from the
                // resource arrays.
                savePlaylistState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }

            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            }

            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            }

            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            }

            case R.id.share:
            {
                String message;
                String messageBody;

                messageBody = "";
                // Prefers the service's now-playing text, plus the URI for a remote item; without
                // a service track it uses the local current item, and without either the app name.
                if ((audioService != null) && audioService.hasTrack())
                {
                    String currentTitle;

                    currentTitle = audioService.getNowPlayingText();
                    if ((currentTitle != null)
                    &&
                    (currentTitle.length() > 0)
                    &&
                    !currentTitle.equals(getString(R.string.no_track)))
                    {
                        messageBody = getString(R.string.listening_to, currentTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && currentItem.isRemote())
                    {
                        if (messageBody.length() > 0)
                        {
                            messageBody += " ";
                        }
                        messageBody += currentItem.uri;
                    }
                }
                else
                if ((playlist != null) && (playlist.getCurrentIndex() != -1))
                {
                    messageBody = formatTrackTitle(playlist.getCurrentItem());
                }
                message = (messageBody.length() == 0)
                    ? getString(R.string.listening_to, AppNameProvider.getAppName(this, shareIconRes))
                    : messageBody;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_off:
            {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                // The shuffle choices set handled to false, so after the mode change the item is
                // still passed to super.onOptionsItemSelected.
                handled = false;
                break;
            }

            case R.id.shuffle_mode_on:
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }

            case R.id.stop:
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
        }
        if (!handled)
        {
            return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Saves the scroll position and player state each time the activity leaves the foreground.
        savePlaylistState();
        retaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // Runs on every showDialog. Each info section with empty text is hidden with its heading
        // and divider, and the description scroll is restored after layout through post.
        if (id == DIALOG_TRACK_INFO)
        {
            if (showingTrackInfo && (infoDialogView != null))
            {
                TextView text;
                View heading;
                View line;

                text = (TextView)infoDialogView.findViewById(R.id.title_text);
                if (text != null)
                {
                    text.setText(((infoTitle != null) && (infoTitle.length() > 0)) ? infoTitle : getString(R.string.track_has_no_title));
                }

                heading = infoDialogView.findViewById(R.id.artist_heading);
                line = infoDialogView.findViewById(R.id.artist_line);
                text = (TextView)infoDialogView.findViewById(R.id.artist_text);
                if ((infoArtist != null) && (infoArtist.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        text.setText(infoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = infoDialogView.findViewById(R.id.album_heading);
                line = infoDialogView.findViewById(R.id.album_line);
                text = (TextView)infoDialogView.findViewById(R.id.album_text);
                if ((infoAlbum != null) && (infoAlbum.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        text.setText(infoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = infoDialogView.findViewById(R.id.year_heading);
                line = infoDialogView.findViewById(R.id.year_line);
                text = (TextView)infoDialogView.findViewById(R.id.year_text);
                if ((infoYear != null) && (infoYear.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        text.setText(infoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = infoDialogView.findViewById(R.id.shoutcast_heading);
                line = infoDialogView.findViewById(R.id.shoutcast_line);
                text = (TextView)infoDialogView.findViewById(R.id.shoutcast_text);
                if ((infoShoutcast != null) && (infoShoutcast.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        text.setText(infoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = infoDialogView.findViewById(R.id.description_heading);
                line = infoDialogView.findViewById(R.id.description_line);
                text = (TextView)infoDialogView.findViewById(R.id.description_text);
                if ((infoDescription != null) && (infoDescription.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        text.setText(infoDescription);
                        text.setVisibility(View.VISIBLE);
                        final ScrollView scroll = (ScrollView)infoDialogView.findViewById(R.id.scrollview);
                        if (scroll != null)
                        {
                            scroll.post(new Runnable()
                                {
                                    @Override
                                    public final void run()
                                    {
                                        scroll.scrollTo(0, infoScrollY);
                                    }
                                }
                            );
                        }
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else
        if (id == DIALOG_GETTING_INFO)
        {
            // Picks a lookup by item kind. A live stream gets a StreamInfoTask unless its URL
            // equals lastBadHtml, in which case empty metadata is shown. An asset gets an
            // AssetMetadataTask, and any other item a FileMetadataTask.
            final AudioItem item = pendingItem;

            if (item != null)
            {
                if (item.type.isLiveStream())
                {
                    if (isNewMetadataUrl(item.uri))
                    {
                        StreamInfoTask task;

                        pendingItem = item;
                        task = new StreamInfoTask(new Audio252302StreamCallback(this, item));
                        metadataTask = task;
                        task.execute(new String[] { item.uri });
                        return;
                    }
                    showTrackInfo(item, TrackMetadata.empty());
                    return;
                }
                pendingItem = item;
                TrackInfoCallback listener = new Audio252302InfoLoadedCallback(this, item);
                if (item.isAsset())
                {
                    AssetMetadataTask task;

                    task = new AssetMetadataTask(listener);
                    metadataTask = task;
                    try
                    {
                        String url;
                        String folder;
                        String path;

                        url = item.uri;
                        folder = (playlist != null) ? playlist.folder : null;
                        // Asset paths sit under the playlist folder when it is set: folder "a" and
                        // URI "b.mp3" give "a/b.mp3".
                        path = ((folder != null) && !"".equals(folder)) ? folder + "/" + url : url;
                        task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        return;
                    }
                    catch (IOException exc)
                    {
                        exc.printStackTrace();
                        metadataTask = null;
                        pendingItem = null;
                        if (handler != null)
                        {
                            handler.post(new Audio252302InfoFallback(this, item));
                        }
                        return;
                    }
                }
                FileMetadataTask task;

                task = new FileMetadataTask(listener);
                metadataTask = task;
                task.execute(new String[] { item.uri });
                return;
            }
            // The dialog was shown without a pending item, for example after recreation, so an
            // error runnable is posted.
            if (handler != null)
            {
                handler.post(new Audio252302InfoErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItem;

        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null)
        {
            SubMenu subMenu;

            subMenu = menuItem.getSubMenu();
            if (subMenu != null)
            {
                MenuItem subMenuItem;
                int shuffleModeId;

                // Checks the submenu entries that match the saved shuffle and repeat modes each
                // time the menu is shown.
                shuffleModeId = (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                ?
                R.id.shuffle_mode_off
                :
                R.id.shuffle_mode_on;
                subMenuItem = subMenu.findItem(shuffleModeId);
                if (subMenuItem != null)
                {
                    subMenuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null)
        {
            SubMenu subMenu;

            subMenu = menuItem.getSubMenu();
            if (subMenu != null)
            {
                MenuItem subMenuItem;
                Playlist.RepeatMode repeatMode;
                int repeatModeId;

                repeatMode = getRepeatMode();
                repeatModeId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        repeatModeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                subMenuItem = subMenu.findItem(repeatModeId);
                if (subMenuItem != null)
                {
                    subMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The request codes are the menu groups passed in setRingtoneWithPermission; the sound is
        // set only when the first result is a grant, and the pending values are cleared in every
        // case.
        switch (requestCode)
        {
            case MENU_RINGTONE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setRingtoneFromPlaylist(pendingRequestArg, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case MENU_NOTIFICATION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setRingtoneFromPlaylist(pendingRequestArg, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case MENU_ALARM:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setRingtoneFromPlaylist(pendingRequestArg, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingRequestArg = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only an expandable playlist is refreshed on restart: an EXPANDED status expands again,
        // and a SAVED status reloads the file with a one-day maximum age.
        if (playlistExpandable)
        {
            PlaylistStatus status;

            AdManager.refresh();
            status = Audio252302_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(ONE_DAY_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle save)
    {
        super.onRestoreInstanceState(save);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that state is retained across a configuration change; onPause clears it again.
        retaining = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The pending item is saved only while a lookup is running, and onCreate treats its
        // presence as track info being shown.
        if (pendingItem != null)
        {
            outState.putParcelable(KEY_GETTING_TRACK, pendingItem);
        }
        outState.putString(KEY_LAST_7_HTML, lastBadHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && (infoDialogView != null))
        {
            View scrollView;

            scrollView = infoDialogView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                // The scroll offset is read from the dialog's view only while it is showing.
                infoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, infoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, infoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, infoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, infoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, infoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, infoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, infoDescription);
        outState.putBoolean(KEY_SHOW_REFRESH_PROGRESS, refreshVisible);
        outState.putBoolean(KEY_REFRESH_NEEDED, refreshNeeded);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Binds once with the START action; bindRequested keeps a second onStart or playTrack from
        // binding again before the connection arrives.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested)
        {
            Intent intent;

            bindRequested = true;
            intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered once per start and set to null in onStop, so it
        // is never registered twice.
        if (serviceReceiver == null)
        {
            IntentFilter filter;

            filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new AudioServiceReceiver();
            if (serviceReceiver != null)
            {
                broadcastManager.registerReceiver(serviceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter filter;

            filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null)
        {
            IntentFilter filter;

            filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes the playback UI at once; it is refreshed again when the service connects.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Saves the list through the manager only when it is not already saving or expanding, so a
        // second save never overlaps a running one.
        if (playlistExpandable && !Audio252302_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToService();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // The bind is undone even if it never completed, since bindService was already called once
        // bindRequested was set.
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (serviceReceiver != null) {
            broadcastManager.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // View references are dropped so refreshPlaybackUi and setTrackTitle look them up again
        // after the next start.
        titleView = null;
        seekBar = null;
        hideRefreshItem();
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int primaryDarkColor)
    {
        // The controls bar takes the toolbar colour, and applyThemeColors gets the dark primary
        // colour, where -1 means theme colours.
        if (toolbarColor != -1)
        {
            LinearLayout controlsView;

            this.toolbarColor = toolbarColor;
            controlsView = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsView != null)
            {
                controlsView.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(primaryDarkColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        // The base activity calls this to set the audio layout, which onCreate then fills.
        setContentView(R.layout.audio_main);
    }
}
