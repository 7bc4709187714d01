/*
 * Tests AudioService's playback control on a playlist of three asset tracks, driving it with
 * onStartCommand intents. Every media source reports a 1000 ms duration with no preparation delay,
 * so endTrack() can move the clock past a track's end. A local receiver turns each state,
 * now-playing and error broadcast into one string in events; the tests compare those strings, the
 * playlist's current index and the service state. The tests cover play, pause and resume, next and
 * previous in normal and shuffle order, what happens at the last track's end under each repeat
 * mode, a missing asset, and a play request for a playlist that is not yet loaded.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private AudioService service;
    private Playlist playlist;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // MediaInfo(1000, 0): each track lasts 1000 ms and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        playlist = threeTracks("track3.mp3");
        // The playlist is given to the service directly; the last test clears it to check the load
        // path.
        service.setPlaylist(playlist);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {AudioService.STATE_CHANGED, AudioService.NOW_PLAYING_TEXT_CHANGED, AudioService.ERROR}) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra(AudioService.EXTRA_STATE);
                String text = intent.getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT);
                // Each event is recorded as the state name, or "text " plus the now-playing text,
                // or failing both the error message. An empty now-playing text gives "text ".
                events.add(state != null ? state : text != null ? "text " + text : intent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
            }
        }, filter);
    }

    /**
     * Three asset tracks titled One, Two and Three in the same asset folder; only the third file
     * name changes, so a missing file can be put last.
     */
    private static Playlist threeTracks(String third) {
        return new Playlist.PlaylistExpander("Audio252263/playlist_732749_417767_252263", "owner")
                .expand(new String[] {"track1.mp3", "track2.mp3", third}, new String[] {"One", "Two", "Three"},
                        new String[] {"", "", ""}, new String[] {"ASSET", "ASSET", "ASSET"})
                .build();
    }

    /**
     * Calls onStartCommand directly with the track index, -1 where the action ignores it, and then
     * idles the main looper so the broadcasts are delivered before the assertions.
     */
    private void send(String action, int index) {
        Intent intent = new Intent(action, null, service, AudioService.class);
        intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void endTrack() {
        // 1100 ms is past the 1000 ms duration, so the current track finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void playPauseAndResume() {
        // With no current track, PLAY starts at the track the screens point to
        service.startIndex = 0;
        // Each play emits the new text first, then Preparing and Playing.
        send(service.getPlayAction(), playlist.getCurrentIndex());
        assertEquals(Arrays.asList("text One", "Preparing", "Playing"), events);
        events.clear();
        send(service.getPlayAction(), 1);
        assertEquals(Arrays.asList("text Two", "Preparing", "Playing"), events);
        assertEquals("Two", service.getNowPlayingText());
        assertEquals(1, playlist.getCurrentIndex());
        // The duration comes from the media info provider in setUp.
        assertEquals(1000, service.getDuration());
        events.clear();
        send(service.getPauseAction(), -1);
        // Playing the same index after a pause only resumes: no new text and no Preparing.
        send(service.getPlayAction(), 1);
        assertEquals(Arrays.asList("Paused", "Playing"), events);
    }

    @Test
    public void nextAndPreviousFollowPlayOrder() {
        send(service.getPlayAction(), 2);
        // From the last index, next wraps to 0 and previous wraps back to 2.
        send(service.getNextAction(), -1);
        assertEquals(0, playlist.getCurrentIndex());
        send(service.getPrevAction(), -1);
        assertEquals(2, playlist.getCurrentIndex());

        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        List<Integer> visited = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            send(service.getNextAction(), -1);
            visited.add(playlist.getCurrentIndex());
        }
        // Three nexts in shuffle mode visit three different indices, which is every track once.
        assertEquals(3, new HashSet<>(visited).size());
        send(service.getPrevAction(), -1);
        // Previous returns to the second index visited, the one before the current third.
        assertEquals(visited.get(1), Integer.valueOf(playlist.getCurrentIndex()));
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
    }

    @Test
    public void lastTrackEndStopsOrWrapsByRepeatMode() {
        send(service.getPlayAction(), 2);
        endTrack();
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());

        // Under ONE_TRACK the finished track starts again and stays at index 2.
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 2);
        endTrack();
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(AudioService.PlaybackState.Playing, service.getState());

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // Under ALL_TRACKS the end of the last track wraps to index 0 and keeps playing.
        endTrack();
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals("One", service.getCurrentItem().title);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
    }

    @Test
    public void missingAssetGivesError() {
        service.setPlaylist(threeTracks("missing.mp3"));
        send(service.getPlayAction(), 2);
        // A missing asset gives the new text, an error message with the title, an empty text and
        // Stopped, in that order.
        assertEquals(Arrays.asList("text Three", "Unable to play Three", "text ", "Stopped"), events);
    }

    @Test
    public void playOfAnotherPlaylistWaitsForItsLoad() {
        // With no playlist set, a play request carries the playlist id and a PendingIntent that
        // loads it.
        service.setPlaylist(null);
        Intent load = new Intent("load", null, service, AudioService.class);
        Intent play = new Intent(service.getPlayAction(), null, service, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, 1)
                .putExtra(AudioService.EXTRA_PLAYLIST_ID, playlist.id)
                .putExtra(AudioService.EXTRA_PLAYLIST_LOAD_INTENT, PendingIntent.getService(service, 0, load, PendingIntent.FLAG_IMMUTABLE));
        service.onStartCommand(play, 0, 1);
        // The play request first fires the load intent, seen as the started service with action
        // "load".
        assertEquals("load", shadowOf(service.getApplication()).getNextStartedService().getAction());

        // Once the playlist is reported loaded, the held request plays index 1, "Two".
        AudioService.onPlaylistLoaded(playlist);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(playlist, service.getPlaylist());
        assertEquals("Two", service.getNowPlayingText());
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
    }
}
