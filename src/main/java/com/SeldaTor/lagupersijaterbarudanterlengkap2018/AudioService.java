/*
 * Plays a playlist's tracks with one MediaPlayer and reports what it does through local
 * broadcasts. onStartCommand takes PLAY, PAUSE, STOP, NEXT and PREVIOUS, and bound screens call
 * the getters, seekTo and setPlaylist. A PLAY naming a playlist the service does not hold records
 * that id, sets autoPlay and fires the load PendingIntent. The PlaylistManager hooks then post to
 * the main thread and start startIndex if that play is still wanted. prepareCurrent replaces the
 * player and prepares the new one asynchronously. Completion advances or stops, and any failure
 * broadcasts ERROR, then stops the player and the service.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Plays the tracks of a playlist with a MediaPlayer: assets from the playlist's folder, files and
 * urls. Screens bind to it and send it PLAY, PAUSE, STOP, NEXT and PREVIOUS; it reports through
 * local broadcasts. A PLAY for a playlist it does not hold waits for that playlist's
 * PlaylistManager to load it (onPlaylistLoaded / onPlaylistExpanded).
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Preparing lasts from prepareAsync until onPrepared. hasTrack counts only Playing and Paused.
     */
    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    static final String STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String ERROR = PREFIX + "broadcast.ERROR";

    // The running service, for the PlaylistManagers' hooks
    private static volatile AudioService instance;

    // Track that a waiting PLAY, or a PLAY with no valid track index, starts; screens set it before their plays.
    public int startIndex;
    /**
     * True while a PLAY waits for its playlist. It is cleared when the load intent was canceled,
     * when the wait completes, or through setAutoPlay(false).
     */
    private volatile boolean autoPlay;
    /**
     * It is not cleared after the wait completes; autoPlay alone decides whether a hook call still
     * plays.
     */
    private String pendingPlaylistId;

    private volatile Playlist playlist;
    private volatile PlaybackState state = PlaybackState.Stopped;
    private volatile AudioItem currentItem;
    private String nowPlayingText = "";
    /**
     * Null between stop or onDestroy and the next prepareCurrent.
     */
    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent != null) ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // Without TRACK_INDEX the default is the held playlist's current index, or -1 with no
            // playlist. -1 fails isValidIndex, so play falls back to startIndex.
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, (playlist != null) ? playlist.getCurrentIndex() : -1);
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            // A PLAY waits only when it names a playlist other than the held one. A PLAY with no
            // playlist id plays the held list.
            if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
                // Play once the playlist's manager has loaded it
                pendingPlaylistId = playlistId;
                // Without TRACK_INDEX, startIndex keeps the value a screen set earlier.
                if (intent.hasExtra(EXTRA_TRACK_INDEX)) {
                    startIndex = index;
                }
                autoPlay = true;
                PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
                // With no load intent, the play still waits for a hook call. A canceled intent
                // clears autoPlay so that a later hook does not start it.
                if (loadIntent != null) {
                    try {
                        loadIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        autoPlay = false;
                    }
                }
            } else {
                // An out-of-range index falls back to startIndex; for example, index 7 on a
                // five-track list plays startIndex instead.
                play((playlist != null && playlist.isValidIndex(index)) ? index : startIndex);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            // A PAUSE arriving while Preparing or Paused is ignored.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            // When advance returns false nothing changes, and the current track keeps playing.
            if (playlist != null && playlist.advance(Playlist.AdvanceMode.MANUAL)) {
                prepareCurrent();
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) {
                prepareCurrent();
            }
        }
        return START_NOT_STICKY;
    }

    public static void onPlaylistLoaded(Playlist loaded) {
        completePendingPlay(loaded);
    }

    public static void onPlaylistExpanded(Playlist expanded) {
        completePendingPlay(expanded);
    }

    // Runs on a PlaylistManager's worker thread: hand over to the main thread.
    private static void completePendingPlay(final Playlist loaded) {
        final AudioService service = instance;
        // No running service or no playlist leaves nothing to start.
        if (service == null || loaded == null) {
            return;
        }
        // The check and the play run on the main thread, where onStartCommand also changes
        // autoPlay, pendingPlaylistId and startIndex.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // All three must hold. An invalid startIndex leaves autoPlay set, so a later hook
                // call for the same id can still start the play.
                if (service.autoPlay && TextUtils.equals(loaded.id, service.pendingPlaylistId) && loaded.isValidIndex(service.startIndex)) {
                    service.autoPlay = false;
                    service.setPlaylist(loaded);
                    service.play(service.startIndex);
                }
            }
        });
    }

    private void play(int index) {
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        // Resumes without preparing again only for the same index, and only when the item there
        // still has the uri of currentItem. Otherwise the track is prepared from the start.
        if (state == PlaybackState.Paused && playlist.isCurrentIndex(index) && AudioItem.areSame(currentItem, playlist.getCurrentItem())) {
            player.start();
            setState(PlaybackState.Playing);
            return;
        }
        playlist.setCurrentIndex(index);
        prepareCurrent();
    }

    private void prepareCurrent() {
        // The old player is released first, so only one MediaPlayer exists at a time.
        releasePlayer();
        AudioItem item = playlist.getCurrentItem();
        currentItem = item;
        // The title and TRACK_CHANGED go out before preparing, so screens show the new track while
        // it is Preparing.
        setNowPlayingText(item.title);
        send(new Intent(TRACK_CHANGED));
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist.folder;
                // An asset uri is joined to the playlist folder. Folder "a" with uri "b.mp3" opens
                // "a/b.mp3", and an empty or null folder uses the uri alone.
                AssetFileDescriptor fd = getAssets().openFd(TextUtils.isEmpty(folder) ? item.uri : folder + "/" + item.uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // setDataSource has taken the descriptor by now, so it can be closed here.
                fd.close();
            } else {
                player.setDataSource(item.uri);
            }
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException e) {
            // An IOException from openFd or setDataSource is reported like a player error and
            // stops playback.
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When the playlist has no next track under AUTOMATIC, playback stops and the service
        // stops itself.
        if (playlist != null && playlist.advance(Playlist.AdvanceMode.AUTOMATIC)) {
            prepareCurrent();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void fail() {
        String title = (currentItem != null) ? currentItem.title : "";
        Intent intent = new Intent(ERROR);
        // The title is read before stop clears currentItem.
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play_track, title));
        send(intent);
        stop();
    }

    private void stop() {
        releasePlayer();
        currentItem = null;
        setNowPlayingText("");
        setState(PlaybackState.Stopped);
        // The started service ends here, though bound screens keep it alive until they unbind.
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        Intent intent = new Intent(STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        // The player type sent is STREAM whatever the track's type.
        intent.putExtra(EXTRA_PLAYER_TYPE, PlayerType.STREAM.ordinal());
        send(intent);
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        Intent intent = new Intent(NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
        send(intent);
    }

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    // Keeps playing: the screens hand over the list that is playing, or carry its track over.
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    // A false cancels a PLAY that waits for its playlist.
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    // A prepared track is playing or paused
    public boolean hasTrack() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    // The current track comes from the network
    public boolean isStreaming() {
        AudioItem item = currentItem;
        return item != null && item.isRemote();
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    // Milliseconds; -1 when no track is prepared
    public int getPosition() {
        // The hasTrack check keeps calls away from a null or still-preparing player. Each of these
        // getters returns -1 otherwise.
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    /**
     * Seeks only in Playing or Paused. POSITION_CHANGED carries the requested position, not the
     * one the player reaches.
     */
    public void seekTo(int position) {
        if (hasTrack()) {
            player.seekTo(position);
            Intent intent = new Intent(POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, position);
            send(intent);
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        // With no playlist, the getters give OFF and SEQUENTIAL, and setRepeatMode does nothing.
        return (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return (playlist != null) ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * Screens build their command intents from these getters.
     */
    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPrevAction() {
        return ACTION_PREVIOUS;
    }
}
