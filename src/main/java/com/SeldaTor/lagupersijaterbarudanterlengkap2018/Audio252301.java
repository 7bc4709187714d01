/*
 * Shows one audio playlist as a scrolling list with player controls, and drives a bound
 * AudioService through explicit intents, while local broadcasts from that service and from
 * Audio252301_PlaylistManager flow back into the controls and the rows. The playlist is either
 * built at once from string-array resources or requested from the manager, which loads a saved
 * JSON file or expands the resources and hands the result back through its static shared slot.
 * onStart binds the service and registers the receivers; onStop saves the list, unbinds and
 * unregisters them. Between those calls the fields audioService, playlist and the cached views are
 * shared by every callback. Row context menus set a track as ringtone, notification or alarm sound
 * once the write-settings and storage permissions are granted, share it, or show its track info
 * through two managed dialogs, and the context-item handler also passes caching actions to
 * AudioCacheService.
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

import com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioService.PlaybackState;
import com.SeldaTor.lagupersijaterbarudanterlengkap2018.CacheItem.CacheState;
import com.SeldaTor.lagupersijaterbarudanterlengkap2018.Playlist.RepeatMode;
import com.SeldaTor.lagupersijaterbarudanterlengkap2018.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener for the player buttons and as the adapter's row-click and
 * context-menu callback; onCreate wires the buttons to this, and refreshList passes this to the
 * PlaylistAdapter three times.
 */
public class Audio252301 extends AndromoActivity
	implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	/**
	 *  Constants
	 **/

	// Saved instance state keys
	private final static String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	/**
	 * Key for lastBadHtml. Every key here is written in onSaveInstanceState and read back in
	 * onCreate when a saved bundle exists. The scroll key is written only while the info dialog
	 * shows, so onCreate reads it with a default of 0.
	 */
	private final static String LAST_BAD7_HTML_KEY = "LastBad7Html";
	private final static String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private final static String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private final static String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private final static String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private final static String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private final static String TRACK_INFO_DESC_KEY = "TrackInfoDescription";
	private final static String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	/**
	 * Restoring this key as true also counts as track info being ready, which makes onCreate ask
	 * for the saved playlist with no age limit.
	 */
	public final static String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	public final static String STATUS_TEXT_KEY = "StatusText";
	/**
	 * Restores progressPending, so refresh progress that was still waiting for the menu item shows
	 * after recreation.
	 */
	public final static String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
	public final static String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	public final static String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

	/**
	 * Member variables
	 */

	private static boolean initialized = true;
	/**
	 * Static, so one checker serves every instance of this activity; isParentReachable asks it
	 * whether the parent activity can be reached.
	 */
	private static AndromoActivity.ActivityReachabilityChecker andromoHelper = new AndromoActivity.ActivityReachabilityChecker();
	/**
	 * displayRotation stays -1 until onCreate reads the display's rotation; toolbarColor is set
	 * only when onToolbarSwatchReady receives a background other than -1.
	 */
	private int displayRotation = -1, toolbarColor;

	// ID of track to play as soon as the playlist is loaded
	private int autoPlayTrack = -1;

	// Keep track of configuration mode changes
	private boolean retainingConfig;

	// Bound service
	private boolean serviceBound = false, serviceBinding = false, cacheServiceBound;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing. Several checks
	 * compare it with the no_track string to tell whether a real title is on screen, and it is
	 * saved across recreation.
	 */
	private String statusText;
	/**
	 * Set from the binder in onServiceConnected and cleared in onDestroy; uses check it for null
	 * because the connection can arrive after the first UI updates.
	 */
	private AudioService audioService;
	/**
	 * Set when the cache service connects. While it is null, the context-menu actions fall back to
	 * starting AudioCacheService with an intent, and CacheSyncTask does no per-item work.
	 */
	private AudioCacheService audioCacheService;
	private CacheController pendingAction;

	// Service receivers
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver is created and registered in onStart only when its field is null, then
	 * unregistered and nulled in onStop, so a null field means not registered.
	 */
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	// Local broadcast manager
	private LocalBroadcastManager broadcastManager;

	// Task for cache updates
	private CacheSyncTask cacheTask;
	
	// Track info
	boolean showingTrackInfo;
	/**
	 * Inflated anew each time onCreateDialog builds dialog 2 and filled by applyTrackInfo;
	 * onSaveInstanceState reads the scroll position from its scroll view.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Shown by applyTrackInfo, where a null or empty field hides its heading, divider line and
	 * text. showTrackInfo fills them, and all of them are kept in the saved state.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * The item whose info dialog 3 is fetching. It is non-null while a fetch is pending, saved
	 * across recreation, and cleared when the fetch finishes, fails or is cancelled.
	 */
	AudioItem pendingInfoItem;
	/**
	 * Running metadata task; cancelled when the progress dialog is cancelled and in onDestroy, and
	 * cleared by showTrackInfo and on an asset open failure.
	 */
	InfoLoadTask metadataTask;
	/**
	 * Compared with a stream's uri by hasNewHtml: a stream whose uri equals it gets its info
	 * dialog without a metadata request. volatile makes a write from any thread visible to the
	 * next read.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the playlist goes through Audio252301_PlaylistManager (loaded from the JSON file
	 * or expanded from resources); false when onCreate builds it directly. onRestart and onStop
	 * only involve the manager when it is true.
	 */
	private boolean playlistExpandable;

	// Should playback start immediately?
	private boolean startPlayback;

	// Track list
	protected RecyclerView recyclerView;
	/**
	 * Used by savePosition to store the first fully visible row and by refreshList to scroll back
	 * to it.
	 */
	protected LinearLayoutManager layoutManager;

	// Refresh menu item and its state
	private MenuItem refreshMenuItem;
	/**
	 * progressPending means the refresh progress should show as soon as the menu item exists;
	 * needRefresh means the refresh item is kept in the options menu at all. Both survive
	 * recreation through the saved state.
	 */
	private boolean progressPending, needRefresh;

	/**
	 * The activity's copy of the list. It is replaced by the service's copy when the service
	 * already holds the same playlist, and by the manager's shared playlist when a load or
	 * expansion finishes.
	 */
	private Playlist playlist;
	private PlayerType playerMode = PlayerType.STREAM;

	// Player controls
	private SeekBar seekBar;
	/**
	 * Looked up lazily by the setters. onStop clears titleView and seekBar, and playTrack clears
	 * titleView, so they are found again in the current layout.
	 */
	private TextView currentTimeView, totalTimeView, titleView;
	private ImageButton playButton, pauseButton;
	/**
	 * One Toast is reused, so a new message replaces the text of the one already on screen rather
	 * than queueing another.
	 */
	private Toast toast = null;
	/**
	 * String resource id of the app name, resolved once in onCreate; the share actions use it when
	 * no track can be described.
	 */
	int shareSourceId = -1;

	// Permission request waiting for the user
	private int pendingRequestCode = -1, pendingRequestArg = -1;

	// Control colors
	private int activeColor = -536870913, inactiveColor = -536870913;

	// Context menu options
	private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true, shareEnabled = true, shareMenuEnabled = true;

	/**
	 * Flipped on each blinker tick; its value is applied to the clock before flipping, so
	 * visibility alternates.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created with the activity on its main thread, so posted runnables run there, where views and
	 * dialogs may be changed.
	 */
	private final Handler handler = new Handler();

	/**
	 * Inner classes
	 */

	// Receiving broadcasts from AudioCache Service
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	// Receiving broadcasts from Audio Service
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		/**
		 * Updates the controls from AudioService broadcasts, but only while this activity's
		 * playlist is the one the service holds; broadcasts about another playlist are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (!isPlayingPlaylist()) return;

			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
				int playerType = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);

				// The STATE extra must hold a PlaybackState name; Enum.valueOf throws on an
				// unknown name or on null.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				switch (playbackState)
				{
				case Preparing: // New track
					// Refresh the track title and play/pause buttons
					if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
					// With isPlayingPlaylist already true, passing true shows the pause button and
					// hides play.
					updatePlayPauseButtons(true);
					// Stop clock blinking, reset progress bar
					startBlinking();
					if (seekBar != null) seekBar.setProgress(0);
					setCurrentTime("0:00");
					break;
				case Stopped:
					// Reset progress bar and times
					if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
					if (seekBar != null) seekBar.setProgress(0);
					setCurrentTime("0:00");
					updatePlayPauseButtons(false);
					startBlinking();
					// The title is blanked unless it already shows the no_track text, which stays
					// as it is.
					if ((statusText != null) && !statusText.equals(getString(R.string.no_track)))
						setTrackTitle("");
					break;
				case Playing:
					updatePlaybackState();
					updatePlayPauseButtons(true);
					// Clock blinking belongs to the paused state only, so every other state stops
					// it here and keeps the clock visible.
					startBlinking();
					break;

				case Paused:
					// Start clock blinking, change button
					updatePlayPauseButtons(false);
					// Paused is the only state that starts the blinker; it keeps toggling the
					// clock until a later state calls startBlinking.
					if (blinker != null) blinker.start();
					break;
				default:
				} // End switch on state
				// Notify the list adapter
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} // End handling of state change
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action))
			{
				// Position updates are dropped while seekBar is null.
				if (seekBar != null)
				{
					// The position is in the same unit as the seek bar's max, which
					// updatePlaybackState takes from getDuration; TimeFormatter renders it for the
					// clock.
					int position = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows no_track. A non-empty text that arrives while the
				// service is stopped is replaced by an empty string whenever the shown title is
				// anything other than no_track.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
					nowPlayingText = getString(R.string.no_track);
				else
				{
					// Check current state of the service to prevent stale broadcast from setting text
					if ((audioService != null) && (audioService.getState() == PlaybackState.Stopped))
					{
						// Not a legit update if we're not supposed to be showing a song title
						if ((statusText != null) && !statusText.equals(getString(R.string.no_track)))
							nowPlayingText = "";
					}
				}
				setTrackTitle(nowPlayingText);
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do on a track change
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action))
			{
				// A missing message leaves the title as it is; otherwise the error text takes the
				// title's place.
				String errorMessage = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					setTrackTitle(errorMessage);
			}
		}
	}

	// Receiving broadcasts from SetRingtone Service
	// Currently does nothing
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

	// Receiving broadcasts from PlaylistManager service
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Takes results from Audio252301_PlaylistManager; the playlist itself arrives through
			// the manager's static shared slot, not inside the intent.
			String action = intent.getAction();

			// The service has returned a playlist of results
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Is this playlist the one currently playing? If so, we want the AudioService
				// to play out the updated playlist
				boolean isCurrentPlaylist = ((audioService != null) &&
												((audioService.getPlaylist() == null) ||
												audioService.getPlaylist().isSamePlaylist(playlist)));

				// Get a reference to the new playlist
				RepeatMode oldRepeatMode = getRepeatMode();
				// Read before the swap. Both getters prefer the stored preferences, so the loaded
				// file's own modes are overwritten by the user's last choice.
				ShuffleMode oldShuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Audio252301_PlaylistManager.getSharedPlaylist();

				// Update the playlist and the display
				if (loadedPlaylist != null)
				{
					// Keep the last-used repeat and shuffle modes
					playlist = loadedPlaylist;
					playlist.repeatMode = oldRepeatMode;
					playlist.shuffleMode = oldShuffleMode;
					// Called before refreshList so the service's current track is already selected
					// in the new list when the rows are drawn.
					syncServicePlaylist(playlist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// Writes the loaded list back to the JSON file through the manager; the
					// expanded branch below does not, since expandPlaylist asks the manager to
					// save after expanding.
					savePlaylist();
					if (isCurrentPlaylist)
					{
						audioService.setPlaylist(playlist);
						// startIndex goes back to 0 after every setPlaylist in this class.
						audioService.startIndex = 0;
					}
					// Only the loaded branch refreshes the controls and restarts the blinker for a
					// paused list.
					updatePlaybackState();

					if ((audioService != null) && isPlayingPlaylist() && (audioService.getState() == PlaybackState.Paused))
					{
						if (blinker != null) blinker.start();
					}
				}
			}
			// The service was not able to load the playlist
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// Loading failed, so the list is rebuilt from the resource arrays through the
				// manager.
				expandPlaylist();
			}
			// The service has expanded the playlist from code
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Is this playlist the one currently playing? If so, we want the AudioService
				// to play out the updated playlist
				boolean isCurrentPlaylist = ((audioService != null) &&
						((audioService.getPlaylist() == null) ||
						audioService.getPlaylist().isSamePlaylist(playlist)));

				// Get a reference to the new playlist
				RepeatMode oldRepeatMode = getRepeatMode();
				ShuffleMode oldShuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Audio252301_PlaylistManager.getSharedPlaylist();

				// Update the playlist and the display
				if (loadedPlaylist != null)
				{
					// Keep the last-used repeat and shuffle modes
					playlist = loadedPlaylist;
					playlist.repeatMode = oldRepeatMode;
					playlist.shuffleMode = oldShuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (isCurrentPlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}
				// Runs even when no shared playlist was found, so the refresh progress stops once
				// expansion reports back.
				hideRefreshMenu();
			}
			// The service has saved the playlist
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{

			}
			// The service encountered a problem
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusString = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
				if (statusString != null) 
				{
					// The STATUS extra must be a PlaylistStatus name, as valueOf throws otherwise.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status)
					{
					case ERROR_SAVING:
						break;

					case ERROR_LOADING:
						break;

					// Only a failed expansion stops the refresh progress that expandPlaylist
					// started; save and load errors leave the UI unchanged.
					case ERROR_EXPANDING:
						hideRefreshMenu();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	// Managing the AudioService-bound connection
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		/**
		 * Called once the service is bound and ready
		 */
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder)
		{
        	// Get the service from the binder
        	audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();

        	// Set a flag to indicate that the service is bound
        	serviceBound = true;

        	// Set up the track title
    		updatePlaybackState();

			// A list that is paused in the service gets its clock blinking again after
			// reconnection.
			if ((audioService != null) && isPlayingPlaylist() && (audioService.getState() == PlaybackState.Paused))
			{
				if (blinker != null) blinker.start();
			}

			// Both the list and the service must exist. When the list is still loading, the
			// handover and autoplay wait for refreshList, which runs its own check once the list
			// arrives.
			if ((playlist != null) && (audioService != null))
			{
				// Playlist existing on the service?
				Playlist currentPlaylist = audioService.getPlaylist();
				// An empty or missing service list is replaced by this one without starting
				// playback.
				if ((currentPlaylist == null) || (currentPlaylist.size() == 0))
				{
					// No list yet, or empty list
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
				}
				else if (playlist.isSamePlaylist(currentPlaylist))
				{
					// Same playlist, so use the service's copy
					playlist = currentPlaylist;
					// The service's copy carries its own current index and state, so the activity
					// and the adapter now show the service's view of the list.
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
					
					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null)
						adapter.setPlaylist(currentPlaylist);
				}

				// autoPlayTrack takes precedence over startPlayback. Both are reset after use so
				// refreshList, which runs the same check, does not start a track a second time.
				// As in refreshList, a track plays only when the service is stopped, or paused on
				// another list.
				if (autoPlayTrack >= 0)
				{
					if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist()))
						playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					startPlayback = false;
				}
				else if (startPlayback)
				{
					if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist()))
						playTrack(0);
					startPlayback = false;
				}
			}

			// Set the shuffle and repeat indicators
			updateShuffleIndicator(getShuffleMode());
			// Set once the service exists, because getRepeatMode and getShuffleMode fall back to
			// the playlist and then the service when no preferences are returned.
			updateRepeatIndicator(getRepeatMode());
		}

		/**
		 * Called when the service disconnects (called only when the service crashes,
		 * NOT when it is unbound)
		 */
		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
        	// Only serviceBound changes here; serviceBinding stays as onStart set it, so onStop
        	// still unbinds.
        	serviceBound = false;
		}
	};

	// Managing the AudioCacheService-bound connection
	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		/**
		 * Called once the service is bound and ready
		 */
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder)
		{
        	// Get the service from the binder
        	audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();

        	// Set a flag to indicate that the service is bound
        	cacheServiceBound = true;

			// Runs on each connection: mergeAndDelete on the shared audio_cache.dat name first,
			// then makeCurrent on this activity's own cache file name.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.makeCurrent("Audio252301_cache.dat");
		}

		/**
		 * Called when the service disconnects (called only when the service crashes,
		 * NOT when it is unbound)
		 */
		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
        	cacheServiceBound = false;
        	// Any pending cache action is dropped together with the connection.
        	pendingAction = null;
		}
	};

	// Blink the current time display
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		// Each tick applies blinkVisible to the clock and flips it; nothing happens until
		// setCurrentTime has looked the clock view up.
		public void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		} });

	// Progress updater
	private Runnable progressUpdater = new Runnable()
	{ 
		// Moves the seek bar and clock to the service's position and reposts itself every 1000 ms
		// while the service plays. Once playback stops it stops reposting, and updatePlaybackState
		// starts it again.
		public void run()
		{
			if (audioService == null) return;
			if (seekBar == null) return;
			
			int position = audioService.getPosition(); 
			// -1 means the service reports no position, so the clock reads 0:00.
			if (position != -1)
			{
				seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.format(position));
 		  	}
			else
			{
				seekBar.setProgress(position);
				setCurrentTime("0:00");
			}

			// postDelayed on the seek bar runs the next update on the UI thread.
			if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
		} };

	/**
	 * Background task that brings the cache states of the playlist items up to date.
	 * It can be cancelled, as onStop does.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		// Main activity
		Audio252301 outer;

	    /**
	     * Runs on the UI thread after doInBackground and redraws the rows only when a cache state
	     * changed.
	     */
	    @Override
	    protected final void onPostExecute(Object o)
	    {
	    	// The result is the Boolean built at the end of doInBackground.
	    	Boolean refresh = (Boolean) o;
		    if (isCancelled()) return;
		    else if (refresh.booleanValue() == true)
		    {
		    	if (outer.recyclerView != null)
		    	{
		    		RecyclerView.Adapter adapter = outer.recyclerView.getAdapter();
		    		if (adapter != null) adapter.notifyDataSetChanged();
		    	}
		    }
	    }

	    @Override
	    protected final void onCancelled() {}

		/**
		 * Runs off the UI thread, reading the outer activity's playlist and both services; returns
		 * true when any cache entry changed, so the rows need redrawing.
		 */
		@Override
	    protected final Object doInBackground(Object[] ignored)
		{
			boolean performedCacheUpdate = false;
			if ((outer.playlist != null) && (outer.audioCacheService != null))
			{
				// With caching disabled, every file check below counts the cached file as missing.
				boolean offlineModeEnabled = CacheSettings.isCacheEnabled();
				// When true, QUEUED items that can be cached and are not live streams start
				// downloading.
				boolean preventSavedOfflineCaching = CacheSettings.isQueueEnabled();

				if (outer.audioService != null)
				{
					// When this list is not the one playing, currentItem is AudioItem.empty(), and
					// isPlayingList already blocks the current-item updates below.
					boolean isPlayingList = outer.playlist.isSamePlaylist(outer.audioService.getPlaylist());
					AudioItem currentItem = isPlayingList ? outer.audioService.getCurrentItem() : AudioItem.empty();

					// Check each item of the playlist
					int playlistSize = outer.playlist.size();
					// isCancelled is checked before each item, so the cancel in onStop ends the
					// loop between items.
					for (int i = 0; (i < playlistSize) && !isCancelled(); i++)
					{
						AudioItem item = outer.playlist.getItem(i);
						if (item != null)
						{
							String fromUri = item.uri;
							boolean isCurrentItem = item.isSameAs(currentItem);

							if (outer.audioCacheService.contains(fromUri))
							{
								CacheItem cacheItem = outer.audioCacheService.getItem(fromUri);

								// If saved offline, check whether the file still exists
								if (cacheItem.downloaded)
								{
									// A saved-offline entry stays saved only while caching is on
									// and its file exists. Example: caching disabled makes the
									// test !(false && ...) = true, so the flag is cleared even
									// though the file is there.
									if (!(offlineModeEnabled && outer.cachedFileExists(cacheItem.fileName)))
									{
										outer.audioCacheService.setCached(fromUri, false);
										performedCacheUpdate = true;
									}
								}
								// A downloaded file is kept as saved offline if it still exists
								else if (cacheItem.state == CacheState.DOWNLOADED)
								{
									// A finished download not yet flagged is marked saved when
									// caching is on and its file exists; otherwise its state falls
									// back to NONE. Either way the rows need redrawing.
									if (offlineModeEnabled && outer.cachedFileExists(cacheItem.fileName))
										outer.audioCacheService.setCached(fromUri, true);
									else
										outer.audioCacheService.setStatus(fromUri, CacheState.NONE);
									performedCacheUpdate = true;
								}

								// oldState is read from the CacheItem fetched before the updates
								// above.
								CacheState oldState = cacheItem.state;

								// Start queued downloads, and stop items that are marked as playing
								// or streaming but are not the current track of this playlist
								if (preventSavedOfflineCaching && (oldState == CacheState.QUEUED))
								{
									// Live streams and items that cannot be cached stay queued.
									if (item.isCacheable() && !item.type.isLiveStream())
										outer.audioCacheService.download(item.uri);
								}
								else if (((oldState == CacheState.PLAYING) || (oldState == CacheState.STREAMING)) && (!isPlayingList || !isCurrentItem))
								{
									// An entry marked playing or streaming that is not the
									// service's current track, or whose list is not the one
									// playing, becomes STOPPED.
									outer.audioCacheService.setStatus(fromUri, CacheState.STOPPED);
									performedCacheUpdate = true;
								}
							}

							// Update the state of the currently playing item
							if (isPlayingList && isCurrentItem)
							{
								// For the current track of the playing list the state follows the
								// service: STREAMING or PLAYING while it plays, PAUSED when
								// paused; a stopped service leaves the entry unchanged.
								if (outer.audioService.isPlaying()) 
								{
									if (outer.audioService.isStreaming())
										outer.audioCacheService.setStatus(fromUri, CacheState.STREAMING);
									else 
										outer.audioCacheService.setStatus(fromUri, CacheState.PLAYING);
									performedCacheUpdate = true;
								}
								else if (outer.audioService.isPaused())
								{
									outer.audioCacheService.setStatus(fromUri, CacheState.PAUSED);
									performedCacheUpdate = true;
								}
							}
						} // End processing of this item
					} // End examination of each playlist item
				} // End case where service exists
				else // No service
				{
					// Without the audio service only the file checks run; no entry is started,
					// stopped or given a playing state.
					int playlistSize = outer.playlist.size();
					for (int i = 0; (i < playlistSize) && !isCancelled(); i++)
					{
						AudioItem item = outer.playlist.getItem(i);
						if (item != null)
						{
							String fromUri = item.uri;
							if (outer.audioCacheService.contains(fromUri))
							{
								CacheItem cacheItem = outer.audioCacheService.getItem(fromUri);
								if (cacheItem.downloaded)
								{
									// continue skips the update flag, so an entry whose file is
									// still in place causes no redraw.
									if (offlineModeEnabled && outer.cachedFileExists(cacheItem.fileName))
										continue;
									outer.audioCacheService.setCached(fromUri, false);
								}
								else
								{
									// Entries that are neither saved nor DOWNLOADED are left
									// alone.
									if (cacheItem.state != CacheState.DOWNLOADED)
										continue;

									if (offlineModeEnabled && outer.cachedFileExists(cacheItem.fileName))
										outer.audioCacheService.setCached(fromUri, true);
									else
										outer.audioCacheService.setStatus(fromUri, CacheState.NONE);
								}
								performedCacheUpdate = true;
							}
						}
					}
				}
			} // End service exists
			else // No service
			{
				if (outer.playlist != null)
				{
					AudioCacheService service = outer.audioCacheService;
				}
			} // End no service

			// Boxed so onPostExecute can cast the Object result back to Boolean.
			return new Boolean(performedCacheUpdate);
	    }
	}

	/*
	 *  Static methods
	 */

	private static String getEventName()
	{
		// Lowercases the literal and appends the suffix, giving audio_event.
		return "Audio".toLowerCase() + "_event";
	}

	/*
	 *  Instance methods
	 */

	@Override
	public String[] getParentClassNamesArray() {
		// The parent activity class names come from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()     { return false; }
	@Override
	protected boolean getHandleCustomWindowColor() { return false; }
	@Override
	protected String getActivityTitleForAnalytics() { return getString(R.string.Audio252301_activity_title); }
	@Override
	protected String getActivityTypeForAnalytics() { return "Audio"; }
	@Override
	protected boolean isParentReachable() {
  		String coreName = "material";
	  	// Asks the shared checker, with the core name material, whether the parent can be reached.
	  	return andromoHelper.isReachable(this, coreName);
	}
	
	/**
	 * Repeat and shuffle modes live in this named preference file, while savePosition and
	 * refreshList use getPreferences, the activity's own file; the two stores do not overlap.
	 */
	private SharedPreferences getPrefs()
	{ return getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", Context.MODE_PRIVATE); }

	private RepeatMode getRepeatMode()
	{
		// The stored value wins, defaulting to OFF; valueOf throws if the stored text is not a
		// RepeatMode name. The playlist and then the service are asked only when no preferences
		// were returned.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeatMode == null)
			if (playlist != null) repeatMode = playlist.repeatMode;
			else if (audioService != null) repeatMode = audioService.getRepeatMode();
			else repeatMode = RepeatMode.OFF;

		return repeatMode;
	}

	private ShuffleMode getShuffleMode()
	{
		// Same lookup as getRepeatMode, with PLAYLIST_MODE as the key and SEQUENTIAL as the
		// default.
		ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
			shuffleMode = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		if (shuffleMode == null)
			if (playlist != null) shuffleMode = playlist.shuffleMode;
			else if (audioService != null) shuffleMode = audioService.getShuffleMode();
			else shuffleMode = ShuffleMode.SEQUENTIAL;
		return shuffleMode;
	}

	/**
	 * Save the list position and the playing state
	 */
	private void savePosition()
	{
		if (layoutManager == null) return;

		// Stored as listIndex; -1 (no fully visible row) becomes 0. Example: rows 4 to 9 fully
		// visible stores 4.
		int index = layoutManager.findFirstCompletelyVisibleItemPosition();
		if (index == -1) index = 0;
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		if (sharedPref == null) return;

		SharedPreferences.Editor editor = sharedPref.edit();
		if (editor != null)
		{
			editor.putInt("listIndex", index);
			if (playlist != null)
			{
				// playerState is stored by enum name and currentTrack as an index into the list.
				editor.putString("playerState", playlist.playerState.name());
				editor.putInt("currentTrack", playlist.getCurrentIndex());
			}

			// commit writes synchronously and returns once the values are stored.
			editor.commit();
		}
	}

	/**
	 * True only when the service is connected, a playlist exists and the service holds the same
	 * playlist; most control updates in this class are gated on it.
	 */
	private boolean isPlayingPlaylist()
	{ return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())); }

	private boolean canWriteSettings() {
		// Before API 23 (M) there is no separate write-settings grant, so true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}

		return true;
	}

	private boolean hasPhone()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE reports none,
		// which hides the ringtone option and blocks setting one.
		return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	// Checks whether a file of the audio cache exists on disk
	private boolean cachedFileExists(String path)
	{
		// False without a cache service or with a null or empty name; otherwise the service maps
		// the stored name to a path that is checked on disk.
		return (audioCacheService != null) && (path != null) && (path.length() > 0) &&
				new File(audioCacheService.getCachedFilePath(path)).exists();
	}

	// Hands the new playlist to the service, keeping the service's current track selected
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Both callers have just set playlist to newPlaylist, so the isEqualTo test compares the
		// service's list with the new one. When they differ but are the same playlist, the
		// service's current track is carried over; a different playlist returns early and leaves
		// the service untouched.
		if ((audioService == null) || (newPlaylist == null)) return;

		Playlist servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
		{
			Playlist.prepare();
			if (!servicePlaylist.isEqualTo((Object) playlist))
			{
				if (!servicePlaylist.isSamePlaylist(newPlaylist)) return;

				// The service list's index is kept when it still points at the service's current
				// item; otherwise the item is searched in the new list, first as an item and then
				// by uri. Example: index -1 with the current item at 5 in the new list gives 5; an
				// index failing isValidIndex leaves the selection unchanged.
				int index = servicePlaylist.getCurrentIndex();
				if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
				{
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null)
					{
						index = newPlaylist.indexOf(currentItem);
						if (index == -1)
							index = newPlaylist.indexOfUri(currentItem.uri);
					}
					else
						index = -1;
				}
				if (newPlaylist.isValidIndex(index))
					newPlaylist.setCurrentIndex(index);
			}
			// The new list also takes the service's playback state.
			newPlaylist.playerState = audioService.getState();
		}

		// Also reached when the service has no playlist yet. startIndex restarts at 0 after every
		// handover, as everywhere else setPlaylist is called.
		audioService.setPlaylist(newPlaylist);
		audioService.startIndex = 0;
	}

	/**
	 * Ask for the storage permission if needed, then set the ringtone
	 */
	private void requestStoragePermission(int requestCode, int position)
	{
		// Stored first so the dialog callbacks and onRequestPermissionsResult know which sound
		// type and row the request was for.
		pendingRequestCode = requestCode;
		pendingRequestArg = position;

		// When the permission is missing the method returns after asking; the sound is then set
		// from onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// showConfirmDialog gives both buttons this listener, so which tells
							// OK from Cancel; only OK asks for the permission, with the stored
							// code.
							if (which == DialogInterface.BUTTON_POSITIVE)
								ActivityCompat.requestPermissions(Audio252301.this,
										new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
							else
							{
								pendingRequestCode = -1;
								pendingRequestArg = -1;
							}
						}
					},
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							pendingRequestCode = -1;
							pendingRequestArg = -1;
						}
					});
				return;
			}

			// No explanation is needed, so the system prompt is shown directly with the same
			// request code.
			ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
			return;
		}

		// Permission already held: codes 1, 2 and 3 set ringtone, notification and alarm sound at
		// once, and any other code does nothing.
		switch (requestCode)
		{
		case 1:
			setRingtone(position, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			setRingtone(position, RingtoneManager.TYPE_ALARM);
			break;
		default:
			break;
		}

		pendingRequestCode = -1;
		pendingRequestArg = -1;
	}

	/**
	 * Ask the user to allow writing the system settings
	 */
	private void requestWriteSettings(int requestCode, int position)
	{
		// Stores the request, then asks the user before opening the system write-settings screen
		// for this package; the answer arrives in onActivityResult under request code 50.
		pendingRequestCode = requestCode;
		pendingRequestArg = position;

		showConfirmDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
						startActivityForResult(intent, 50);
					}
					else
					{
						pendingRequestCode = -1;
						pendingRequestArg = -1;
					}
				}
			},
			new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					pendingRequestCode = -1;
					pendingRequestArg = -1;
				}
			});
	}

	/**
	 * Set the selected track as ringtone, notification or alarm sound
	 */
	private void setRingtone(int position, int ringtoneType)
	{
		// Checks run in order, and each failure shows a toast and returns: storage not mounted, no
		// playlist, invalid row, live stream, then a ringtone on a device without a phone.
		// Example: row 7 of a 5-item list fails isValidIndex and reports that the item could not
		// be read.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
		if (item == null)
		{
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (item.type.isLiveStream())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (!hasPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
		{
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		// The work itself runs in SetRingtoneService, which receives the item, the playlist folder
		// and the ringtone type.
		Intent serviceIntent = new Intent(this, SetRingtoneService.class);
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", item);
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(serviceIntent);
	}

	private String getRingtoneTypeName(int ringtoneType)
	{
		int resId;
		switch (ringtoneType)
		{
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
			// Only the three RingtoneManager types have names; every caller in this class passes
			// one of them.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning from the write settings screen
		if (requestCode == 50)
		{
			// Back from the write-settings screen: when access is now granted, the stored request
			// continues to the storage-permission step; otherwise it is dropped.
			if (canWriteSettings())
			{
				// Both values must be set, as -1 marks no pending request.
				if ((pendingRequestCode != -1) && (pendingRequestArg != -1))
					requestStoragePermission(pendingRequestCode, pendingRequestArg);
			}
			else
			{
				pendingRequestCode = -1;
				pendingRequestArg = -1;
			}
		}
		// Every request code, 50 included, is passed on to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Reloads the content ad into the same layout used in onCreate.
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onClick(View view)
	{
		if (view == null) return;
		int id = view.getId();
		Intent serviceIntent = null;

		if (id == R.id.play)
		{
			if (audioService != null)
			{
				// Play hands this list to the service first, so pressing it while another list is
				// loaded switches the service to this one, starting at this list's current index,
				// or 0 without a playlist.
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;
				// Explicit intent built with the action the service itself reports, addressed to
				// the service's own class.
				serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
				serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
				startService(serviceIntent);

				getEventName();
				getActivityTitleForAnalytics();
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				// Pause and stop go to whatever the service is playing, even another list.
				serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
		}
	    else if (id == R.id.stop)
	    {
	    	if (audioService != null)
			{
				serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
	    }
		else if (id == R.id.prev)
		{
			// While this list plays, the service moves to the previous track; otherwise only the
			// local selection moves back and the rows redraw, without starting playback.
			if (isPlayingPlaylist())
			{
				serviceIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			else if (playlist != null)
			{
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.next)
		{
			// Mirrors Prev, using a MANUAL advance on the local list when it is not the one
			// playing.
			if (isPlayingPlaylist())
			{
				serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			else if (playlist != null)
			{
				playlist.advance(Playlist.AdvanceMode.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.indicator_shuffle)
		{
			// Toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
			ShuffleMode shuffleMode = getShuffleMode();
			if (shuffleMode == ShuffleMode.SEQUENTIAL)
				setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		}
		else if (id == R.id.indicator_repeat)
		{
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each step.
			RepeatMode repeatMode = getRepeatMode();
			switch (repeatMode)
			{
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;

			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;

			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			}
		}
	}

	/*
	 * Implements the adapter callbacks. These allow the recycler view
	 * to ask the activity to act on clicks and context menus.
	 */

	@Override
	public void onItemClick(int position)
	{
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0) return;
		playTrack(position);

		String eventName = getEventName();

		if ((eventName != null) && (eventName.length() > 0))
		{
			String label = getActivityTitleForAnalytics();
		}
	}

	@Override
	public void onCreateItemContextMenu(ContextMenu cm, int position)
	{
		// Each entry's group id names the action and its item id carries the row position, which
		// onContextItemSelected reads back. Track info needs a readable item, and the ringtone
		// entry also needs a phone.
		if ((playlist != null) && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				cm.setHeaderTitle(item.title);
				cm.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
			}
			else cm.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneEnabled && hasPhone())
				cm.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				cm.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				cm.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				cm.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void setContentView()
	{
	    setContentView(R.layout.audio_main);
	}

	// Called after setContentView
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Local broadcasts stay inside this app's process; the receivers are registered on this
		// manager in onStart.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audio252301_activity_title);

		// Configure player controls included as a separate layout at the bottom of this activity
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// setInflatedId(-1), which is View.NO_ID, lets the inflated root keep its own id; a failed
		// inflation hides the stub.
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			// Hide the stub if nothing was inflated
			if (inflated == null)
				stub.setVisibility(View.GONE);
		}

		// Play button
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		// Play and pause are kept in fields for updatePlayPauseButtons; the other buttons only
		// need the click listener.
		if (playButton != null)
			playButton.setOnClickListener(this);

		// Pause button
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		// Prev button
		ImageButton ib = (ImageButton) findViewById(R.id.prev);
		if (ib != null)
			ib.setOnClickListener(this);

		// Next button
		ib = (ImageButton) findViewById(R.id.next);
		if (ib != null)
			ib.setOnClickListener(this);

		// Shuffle button
		ib = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (ib != null)
			ib.setOnClickListener(this);

		// Repeat button
		ib = (ImageButton) findViewById(R.id.indicator_repeat);
		if (ib != null)
			ib.setOnClickListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Tells RecyclerView that item changes do not change its own size, so it can skip
		// re-measuring itself.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
	    recyclerView.setLayoutManager(layoutManager);
	    if (shareSourceId == -1)
	    	shareSourceId = AppNameProvider.getAppNameResId(this);

		// Becomes true when the restored state shows the info dialog or holds a pending info
		// fetch.
		boolean trackInfoReady = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = trackInfoReady = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
			pendingInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			if (pendingInfoItem != null) trackInfoReady = true;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESC_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			// The saved title is shown at once, before the service reconnects.
			if (statusText != null) setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
			needRefresh = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}

		boolean loadHard = false;
		Intent intent = getIntent();
		if (intent != null)
		{
			// AutoPlayTrack from the intent is honoured only on a fresh start, so recreation after
			// rotation does not replay the track.
			autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			loadHard= intent.getBooleanExtra("fromNotification", false);
		}

		// startPlayback is true only on a fresh start not opened from the notification. Example: a
		// rotated activity gives false, fromNotification true gives false, a plain launch gives
		// true, and then track 0 plays if the service is stopped.
		if ((savedInstanceState != null) || loadHard) startPlayback = false;
		else startPlayback = true;

		// If the playlist is expanding or loading, we don't start with one
		if (!Audio252301_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Does this playlist use xml (expand) or json (load)?
			playlistExpandable = Playlist.isExpandable(this,
										R.array.Audio252301_track_types,
										R.array.Audio252301_track_files);
			// Expandable lists are loaded from the saved file by the manager, so playlist stays
			// null until the manager answers, and the refresh item is kept.
			if (playlistExpandable)
			{
				needRefresh = true;
				// Skip the age limit while track info is shown or pending
				long maxAge = (!showingTrackInfo && !trackInfoReady) ? 86400000L : 0;
				// 86400000 ms is 24 hours, sent to the manager as the file's maximum age; 0 is
				// sent while track info is shown or pending.
				loadPlaylist(maxAge);
			}
			else
			{
				// Other lists are built here from the same resource arrays and shown at once, with
				// no manager round trip.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.path = "Audio252301/playlist_732749_417767_252301";
				expander = expander.addTracks(this,
						R.array.Audio252301_track_files,
						R.array.Audio252301_track_titles,
						R.array.Audio252301_track_descriptions,
						R.array.Audio252301_track_types);
				expander.source = Playlist.PlaylistSource.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.id = getClass().getName();
				playlist = expander.build();
				refreshList();
			}
		}
		else
		{
			// While the manager is busy the list arrives by broadcast; the expandable flag is
			// worked out again only on a fresh start, since a restored state already carries it.
			if (savedInstanceState == null)
				needRefresh = playlistExpandable = Playlist.isExpandable(this,
												R.array.Audio252301_track_types,
												R.array.Audio252301_track_files);
			// An expansion in progress keeps its refresh progress visible.
			if (Audio252301_PlaylistManager.isExpanding(this))
				showRefreshMenu();
		}

		// Set initial volume buttons to adjust media stream when playing
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

	    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null)
	    	displayRotation = display.getRotation();

		// Initial control colors come from the toolbar theme until onToolbarSwatchReady supplies
		// palette colors.
		applyTheme(-1);
	}

	// Called after onCreate or after onStop when returning to top level or from back stack 
	@Override
	protected void onStart()
	{
		super.onStart();

		// The player type is read again on every start.
		playerMode = PodcastPreferences.getPlayerType(this);

	    // Bind to the media playback service so we can interact with it
	    if (!serviceBound && !serviceBinding)
	    {
	    	// Set before bindService so another onStart before the connection arrives does not
	    	// bind a second time.
	    	serviceBinding = true;
	        Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
	    	// BIND_AUTO_CREATE creates the service if needed; the binder arrives in
	    	// audioServiceConnection.
	    	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	    }

		// Set up the broadcast receivers
		if (audioServiceReceiver == null)
		{
			// The filter lists every action that AudioServiceReceiver handles.
			IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
		}

	    // With no service reference yet, this shows the no-track state until onServiceConnected
	    // runs.
	    updatePlaybackState();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only manager-backed lists are refreshed when the activity comes back.
		if (!playlistExpandable) return;

		AdManager.refresh();
		// EXPANDED redoes the expansion, SAVED reloads the file with the 24-hour age limit, and
		// other statuses leave the list as it is.
		PlaylistStatus status = Audio252301_PlaylistManager.loadStatus(this);
		if (status == PlaylistStatus.EXPANDED)
		{
			expandPlaylist();
			return;
		}
		else if (status == PlaylistStatus.SAVED)
		{
			loadPlaylist(86400000L);
			return;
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

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks a configuration change in progress; onPause resets the flag to false.
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Row position and playing state are stored on every pause.
		savePosition();

		retainingConfig = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// Codes match those used by requestStoragePermission. An empty grantResults array means
		// the request was interrupted, so nothing is set.
		switch (requestCode)
		{
		case 1:
			if ((grantResults.length > 0) &&
				(grantResults[0] == PackageManager.PERMISSION_GRANTED))
			{
				setRingtone(pendingRequestArg, RingtoneManager.TYPE_RINGTONE);
			}
			break;

		case 2:
			if ((grantResults.length > 0) &&
				(grantResults[0] == PackageManager.PERMISSION_GRANTED))
			{
				setRingtone(pendingRequestArg, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

		case 3:
			if ((grantResults.length > 0) &&
				(grantResults[0] == PackageManager.PERMISSION_GRANTED))
			{
				setRingtone(pendingRequestArg, RingtoneManager.TYPE_ALARM);				
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		// The pending request is cleared whatever the outcome.
		pendingRequestCode = -1;
		pendingRequestArg = -1;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		// Save the item whose track info is being fetched
		if (pendingInfoItem != null)
			savedInstanceState.putParcelable(GETTING_TRACK_INFO_KEY, pendingInfoItem);
		savedInstanceState.putString(LAST_BAD7_HTML_KEY, lastBadHtml);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		// The scroll offset is read from the live dialog only while it shows; otherwise the key is
		// left out and onCreate falls back to 0.
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESC_KEY, trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, progressPending);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefresh);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT_KEY, statusText);
	}

	// Called when the activity is no longer visible
	@Override
	protected void onStop()
	{
		// Order: save the list, cancel the cache task, unbind the service, unregister the
		// receivers, drop cached views, then stop the refresh progress.
		super.onStop();

		// Save an expandable playlist unless the manager is already saving or expanding it
		if (playlistExpandable && !Audio252301_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		// Cancel the running caching task
		if (cacheTask != null)
		{
			// cancel(true) may interrupt the task's thread; doInBackground also checks isCancelled
			// before each item.
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Unbind from the service
	    if (serviceBound || serviceBinding)
	    {
	        unbindService(audioServiceConnection);
	        // Both flags reset so the next onStart binds afresh.
	        serviceBound = false;
	        serviceBinding = false;
	    }
	    
		// Unregister the broadcast receivers
		if (audioServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clear view references
		titleView = null;
		// These views are looked up again after the activity restarts.
		seekBar = null;

		// Collapses the refresh progress and clears progressPending.
		hideRefreshMenu();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{    
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);

	    // Show the share item in the action bar
	    if (shareMenuEnabled)
	    {
			// When sharing is enabled the share item sits in the action bar if there is room;
			// otherwise it is removed from the menu.
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
	    }
	    else
	    	menu.removeItem(R.id.share);

	    // Grab the refresh menu item and start animating it if necessary
	    if (needRefresh)
	    {
	    	// refreshMenuItem is set only when needRefresh holds; otherwise it is cleared and the
	    	// item removed, so showRefreshMenu just records progressPending.
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    	// Progress requested before the menu existed is shown now that the item is available.
	    	if (progressPending)
		    	showRefreshMenu();
	    }
	    else
	    {
	    	refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
	    }

	    return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item;
		SubMenu mode;

		// Which shuffle mode is playing?
		item = menu.findItem(R.id.shuffle_mode);
	    // The submenu entry matching the current mode is checked each time the menu opens.
	    if (item != null)
	    	if ((mode = item.getSubMenu()) != null)
	    	{
	    		ShuffleMode shuffleMode = getShuffleMode();
	    		MenuItem subitem = mode.findItem((shuffleMode == ShuffleMode.SEQUENTIAL) ? 
	    								R.id.shuffle_mode_off : R.id.shuffle_mode_on);
	    		if (subitem != null)
	    			subitem.setChecked(true);
	    	}

		// Which repeat mode is playing?
		item = menu.findItem(R.id.repeat_mode);
	    if (item != null)
	    	if ((mode = item.getSubMenu()) != null)
	    	{
	    		// The off entry is the default and covers OFF and any other value.
	    		int menuItemId = R.id.repeat_mode_off;
	    		RepeatMode repeatMode = getRepeatMode();
	    		switch (repeatMode)
	    		{
	    		case ONE_TRACK: menuItemId = R.id.repeat_mode_single; break;
	    		case ALL_TRACKS: menuItemId = R.id.repeat_mode_all; break;
	    		default: break;
	    		}
	    		MenuItem subitem = mode.findItem(menuItemId);
	    		if (subitem != null) subitem.setChecked(true);
	    	}

	    return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		int id = item.getItemId();

		if (id == R.id.goto_current_track)
		{
			// This entry only shows a toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
		}

		else if (id == R.id.share)
		{
			// The text starts empty and grows: the listening_to text with the service's title
			// unless it is no_track, then the uri of a remote current item. Example: title T and a
			// remote item give listening_to(T), one space, then the uri.
			String shareText = "";
			if ((audioService != null) && audioService.hasTrack())
			{
				String trackTitle = audioService.getNowPlayingText();
				if ((trackTitle != null) && (trackTitle.length() > 0) &&
					!trackTitle.equals(getString(R.string.no_track)))
				{
					shareText = getString(R.string.listening_to, trackTitle);
				}

				AudioItem item2 = audioService.getCurrentItem();
				if ((item2 != null) && item2.isRemote())
				{
					if (shareText.length() > 0)
						shareText += " ";
					shareText += item2.uri;
				}
			}
			else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
				shareText = describeItem(playlist.getCurrentItem());

			// An empty text falls back to listening_to with the app name.
			if (shareText.length() == 0)
				shareText = getString(R.string.listening_to, AppNameProvider.getAppName(this, shareSourceId));
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(sendIntent);
			handled = true;
		}

		else if (id == R.id.repeat_mode_off) 
		{ if (playlist != null) { setRepeatMode(RepeatMode.OFF, null); handled = true; } }
		else if (id == R.id.repeat_mode_single) 
		{ if (playlist != null) { setRepeatMode(RepeatMode.ONE_TRACK, null); handled = true; } }
		else if (id == R.id.repeat_mode_all) 
		{ if (playlist != null) { setRepeatMode(RepeatMode.ALL_TRACKS, null); handled = true; } }

	    else if (id == R.id.shuffle_mode_off) 
		{ setPlaylistMode(ShuffleMode.SEQUENTIAL, null); handled = false; }
		else if (id == R.id.shuffle_mode_on) 
		{ setPlaylistMode(ShuffleMode.SHUFFLE, null); handled = false; }

		else if (id == R.id.stop)
		{
			// Stop counts as handled even when no service is connected.
			if (audioService != null)
			{
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}

			handled = true;
		}

		else if (id == R.id.refresh)
		{
			// Rebuild the playlist from the resources
		  	savePosition();
		  	// The list position is saved first so refreshList can scroll back after the expansion.
		  	expandPlaylist();

			String eventName = getEventName();
			if ((eventName != null) && (eventName.length() > 0))
			{
				String label = getActivityTitleForAnalytics();
			}

			handled = true;
		}

		// Items not handled here are passed to the superclass.
		if (!handled)
			if (super.onOptionsItemSelected(item)) return true;

	    return handled;
	}
   	
    private void applyTrackInfo()
    {
    	// Does nothing until dialog 2 has inflated the view.
    	if (trackInfoView == null) return;

    	TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
    	if (textView != null)
    	{
    		// A null or empty title shows track_has_no_title.
    		String trackTitle = (trackInfoTitle != null) ? trackInfoTitle : "";
    		if (trackTitle.length() == 0)  trackTitle = getString(R.string.track_has_no_title);
    		textView.setText(trackTitle);
    	}

    	// Set the artist if provided
    	View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    	View artistLine = trackInfoView.findViewById(R.id.artist_line);
    	textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
    	// Artist, album, year, the trackInfoShoutcast text and the description each follow one
    	// rule: non-empty shows heading, divider line and text; null or empty hides all three with
    	// GONE.
    	if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
    	{
			if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
			if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
	    	if (textView != null)
	    	{
	        	textView.setText(trackInfoArtist);
	        	textView.setVisibility(View.VISIBLE);
	    	}
    	}
    	else
    	{
			if (artistHeading != null) artistHeading.setVisibility(View.GONE);
			if (artistLine != null) artistLine.setVisibility(View.GONE);
			if (textView != null) textView.setVisibility(View.GONE);
    	}

    	// Set the album if provided
    	View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    	View albumLine = trackInfoView.findViewById(R.id.album_line);
    	textView = (TextView) trackInfoView.findViewById(R.id.album_text);
    	if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
    	{
			if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
			if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
	    	if (textView != null) 
	    	{
	        	textView.setText(trackInfoAlbum);
	        	textView.setVisibility(View.VISIBLE);
	    	}
    	}
    	else
    	{
			if (albumHeading != null) albumHeading.setVisibility(View.GONE);
			if (albumLine != null) albumLine.setVisibility(View.GONE);
			if (textView != null) textView.setVisibility(View.GONE);
    	}

    	// Set the year if provided
    	View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    	View yearLine = trackInfoView.findViewById(R.id.year_line);
    	textView = (TextView) trackInfoView.findViewById(R.id.year_text);
    	if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
    	{
			if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
			if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
	    	if (textView != null) 
	    	{
	        	textView.setText(trackInfoYear);
	        	textView.setVisibility(View.VISIBLE);
	    	}
    	}
    	else
    	{
			if (yearHeading != null) yearHeading.setVisibility(View.GONE);
			if (yearLine != null) yearLine.setVisibility(View.GONE);
			if (textView != null) textView.setVisibility(View.GONE);
    	}

    	// Set the shoutcast info
    	View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
    	View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
    	textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    	if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
    	{
			if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
			if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
	    	if (textView != null) 
	    	{
	        	textView.setText(trackInfoShoutcast);
	        	textView.setVisibility(View.VISIBLE);
	    	}
    	}
    	else
    	{
			if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
			if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
			if (textView != null) textView.setVisibility(View.GONE);
    	}
    	
    	// Set the description if provided
    	View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    	View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    	textView = (TextView) trackInfoView.findViewById(R.id.description_text);
    	if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
    	{
    		if (descriptionHeading != null)  descriptionHeading.setVisibility(View.VISIBLE);
    		if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
    		if (textView != null)
    		{
    			textView.setText(trackInfoDescription);
    			textView.setVisibility(View.VISIBLE);
    			
    			// Restore the saved scroll position
    			final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
    			if (scrollView != null)
    			{
	    	        // Posted so the scroll runs after the new text is laid out and the saved
	    	        // offset can be reached.
	    	        scrollView.post(new Runnable() {
	    	            @Override
	    	            public void run() {
	    	                scrollView.scrollTo(0, trackInfoScrollY);
	    	            }
	    	        });
    			}
    		}
    	}
    	else
    	{ 
    		if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
    		if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
    		if (textView != null) textView.setVisibility(View.GONE);
    	}
    }
    
    private String describeItem(AudioItem item)
    {
    	// Builds the share description: the title with album, artist and year in brackets, plus
    	// the uri of a remote item; with no title the uri stands alone.
    	String text = "";
    	if ((item != null) && (item.title != null) && (item.title.length() > 0))
    	{
			String title = item.title, album = item.album, artist = item.artist, year = item.year;

			boolean hasAlbum  = ((album != null) && (album.length() > 0)),
					hasArtist = ((artist != null) && (artist.length() > 0)),
					hasYear   = ((year != null) && (year.length() > 0));
			// Example: album A, artist B, year Y gives Song (A, B, Y); artist and year only give
			// Song (B, Y); year alone gives Song (Y). No extra field leaves the title bare.
			if (hasAlbum || hasArtist || hasYear)
			{
				title += " (";
				if (hasAlbum)
				{
					title += album;
					if (hasArtist)
						title += (", " + artist);
					if (hasYear)
						title += (", " + year);
				}
				else if (hasArtist)
				{
					title += artist;
					if (hasYear) title += (", " + year);
				}
				else
					if (hasYear) title += year;
				title += ")";
			}
			// The title is non-empty here, so a remote item's uri always follows after one space.
			text = item.isRemote() ? (((title.length() > 0) ? (title + " ") : title) + item.uri) : title;
		}
		else
			if ((item != null) && (item.uri != null) && (item.uri.length() > 0))
				text = item.uri;

    	// Without a title the uri stands alone; with neither, text stays empty and so does the
    	// result.
    	return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
    }
    
   	private void setPlaylistMode(ShuffleMode shuffleMode, String message)
   	{
		// The activity's list takes the mode and is shuffled when shuffle turns on.
		if (playlist != null)
		{
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}

		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
   		if (servicePlaylist != null)
   		{
   			servicePlaylist.shuffleMode = shuffleMode;
   			if (shuffleMode == ShuffleMode.SHUFFLE)
   			{
   				// The service's list is shuffled only when its order differs from the activity
   				// list just shuffled, so a list already in that order is not shuffled a second
   				// time; with no activity list it is always reshuffled.
   				boolean samePlaylist = (playlist != null) ? servicePlaylist.hasSameOrder(playlist) : false;
   				if (!samePlaylist) servicePlaylist.shuffle();
   			}
   		}
   		
   		updateShuffleIndicator(shuffleMode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null)
			{
				// Stored under PLAYLIST_MODE, where getShuffleMode looks first.
				prefsEdit.putString("PLAYLIST_MODE", shuffleMode.name());
				prefsEdit.commit();
			}
		}

   		if ((message != null) && (message.length() > 0))
    		showToast(message);
   	} 
   	
   	private void updateShuffleIndicator(ShuffleMode shuffleMode)
   	{
		// SHUFFLE keeps the current icon and only switches to the active tint; any other mode
		// restores the shuffle icon with the inactive tint.
		ImageButton ib = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (ib != null)
		{
			switch (shuffleMode)
			{
			case SEQUENTIAL:
				ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				break;
				
			case SHUFFLE:
				ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
				break;
				
			default:
				ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
   	}

   	private void setRepeatMode(RepeatMode repeatMode, String message)
   	{
   		// The service, the activity's list, the indicator and the preferences all receive the
   		// mode, in that order.
   		if (audioService != null)
   			audioService.setRepeatMode(repeatMode);
   		if (playlist != null)
   			playlist.repeatMode = repeatMode;

   		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null)
			{
				prefsEdit.putString("REPEAT_MODE", repeatMode.name());
				prefsEdit.commit();
			}
		}

   		if ((message != null) && (message.length() > 0))
    		showToast(message);
   	}

   	private void updateRepeatIndicator(RepeatMode repeatMode)
   	{
		// ONE_TRACK shows the repeat-one icon, the other modes the plain icon; ONE_TRACK and
		// ALL_TRACKS end with the active tint, OFF with the inactive one.
		ImageView ib = (ImageView) findViewById(R.id.indicator_repeat);
		if (ib != null)
		{
			switch (repeatMode)
			{
			case OFF: 
				ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN); 
				break;

			case ONE_TRACK:
				ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN); 
				break;
				
			case ALL_TRACKS: 
				ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				ib.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN); 
				break;

			default: 
				ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN); 
				break;
			}
		}
   	}
   	
	private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener)
	{
    	// OK and Cancel share one click listener, so callers test which; a back press or outside
    	// tap goes to the cancel listener instead.
    	new android.support.v7.app.AlertDialog.Builder(this)
    		.setMessage(message)
    		.setPositiveButton(android.R.string.ok, onClickListener)
    		.setNegativeButton(android.R.string.cancel, onClickListener)
    		.setOnCancelListener(onCancelListener)
    		.create()
    		.show();
	}


	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
	    switch(id)
	    {
		// Dialog 2 shows track info; its view is inflated here, and OK or cancel clears
		// showingTrackInfo so it is not restored.
		case 2: // Track info
		{
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
		    dialog = new android.support.v7.app.AlertDialog.Builder(this)
 		        .setTitle(R.string.audio_context_menu_track_info)
 		        .setView(trackInfoView)
 		        .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() 
 			    {
 			        public void onClick(DialogInterface dialog, int id) 
 			        {
 			            showingTrackInfo = false;
 			        }
 			    })
 		        .setOnCancelListener(new DialogInterface.OnCancelListener() 
 			    {
 			        public void onCancel(DialogInterface dialog) 
 			        {
 			            showingTrackInfo = false;
 			        }
	    		})
 			    .create();
		    break;
		}

		case 3: // Progress while getting track info
		{
			// Dialog 3 is an indeterminate progress dialog; cancelling it cancels the running
			// fetch and removes the dialog so the next showDialog(3) builds a fresh one.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog)
				{
					// Without a running task, cancelling only dismisses the dialog.
					if (metadataTask != null)
					{
						metadataTask.cancel(true);
						metadataTask = null;
						pendingInfoItem = null;
						removeDialog(3);
					}
				} });

			dialog = progressDialog;
			break;
		}

	    default:
	    	dialog = super.onCreateDialog(id);
	    	break;
	    }

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Fill in the track info or start fetching it
		super.onPrepareDialog(id, dialog);
	    switch(id)
	    {
	    case 2:
	    {
	    	// Dialog 2 is filled from the trackInfo fields each time it is shown.
	    	if (showingTrackInfo && (trackInfoView != null))
	    	{
	        	applyTrackInfo();
	    	}
	    	break;
	    }
	    
	    case 3:
	    {
	    	// Dialog 3 starts a fetch for pendingInfoItem each time it is shown; with no item, an
	    	// error runnable is posted instead.
	    	AudioItem item = pendingInfoItem;
	    	if (item != null)
	    	{
	    		// For internet streams, get the stream's metadata
    			if (item.type.isLiveStream())
    			{
    		    	// A stream whose uri equals lastBadHtml skips the request and gets the dialog
    		    	// with empty metadata at once.
    		    	if (hasNewHtml(item.uri))
    		        {
    		    		pendingInfoItem = item;
	    	        	Audio252301StreamCallback callback = new Audio252301StreamCallback(this, item);
						StreamInfoTask task = new StreamInfoTask(callback);
						metadataTask = task;
	    	        	task.execute(new String[] { item.uri });
	    		    }
    		    	else
    		    		showTrackInfo(item, TrackMetadata.empty());
    		    	break;
    		   }

	    		pendingInfoItem = item;
    	    	Audio252301InfoLoadedCallback callback = new Audio252301InfoLoadedCallback(this, item);
	    	    // Assets are read through a file descriptor, with the playlist folder prefixed
	    	    // when set; other items are read from their uri.
	    	    if (item.isAsset())
	    		{
	    			AssetMetadataTask task = new AssetMetadataTask(callback);
	    			metadataTask = task;

					try
					{
						String fromUri = item.uri;
						String audioPath = (playlist != null) ? playlist.folder : null;
						// Example: folder audio and uri a.mp3 give audio/a.mp3; a null or empty
						// folder leaves the uri as it is.
						if ((audioPath != null) && !"".equals(audioPath))
							fromUri = audioPath + "/" + fromUri;
						task.execute(new AssetFileDescriptor[] { getAssets().openFd(fromUri) });
					}
					catch (IOException e)
					{
						// A failed open clears the pending state and posts Audio252301InfoFallback
						// for the item.
						e.printStackTrace();
						metadataTask = null;
						pendingInfoItem = null;
						if (handler != null)
							handler.post(new Audio252301InfoFallback(this, item));
					}
				}
	    		else
	    		{
	    			FileMetadataTask task = new FileMetadataTask(callback);
					metadataTask = task;
					task.execute(new String[] { item.uri });
	    		}
	    	}
	    	else
	    	{
	    		if (handler != null)
	    			handler.post(new Audio252301InfoErrorRunnable(this));
	    	}
	    	break;
	    }
	    
	    default:
	    	break;
	    }
	}

	private boolean hasNewHtml(String trackUrl) {
		// True for any non-null uri that differs from lastBadHtml; a null uri gives false.
		return ((trackUrl != null) && !trackUrl.equals(lastBadHtml));
	}

	void showTrackInfo(final AudioItem pendingItem, final TrackMetadata info)
	{
		// Cleared at once so the task no longer counts as running; the dialog work is posted to
		// the UI thread.
		metadataTask = null;
		pendingInfoItem = null;

		if (handler != null)
			handler.post(new Runnable() {
				public void run()
				{
					// The progress dialog is removed before the info dialog shows.
					removeDialog(3);

					String trackTitle = pendingItem.title,
							shoutcastText = "";

					// Add the stream metadata
					if ((info != null) && (info != TrackMetadata.empty()))
					{
						// Metadata counts only when non-null and not the TrackMetadata.empty()
						// instance, compared by reference; a song title is added after the item
						// title following a blank line.
						String lineSeparator = System.getProperty("line.separator");
						if (info.getSongTitle().length() > 0)
							trackTitle = trackTitle + lineSeparator + lineSeparator + info.getSongTitle();

						// Five lines: online or offline from a non-zero status, current and unique
						// listeners, peak, maximum and bitrate, joined with the platform line
						// separator.
						String online = getString((info.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline),
								currentListeners = getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners),
								peakListeners = getString(R.string.metadata_peak_listeners, info.peakListeners),
								maxListeners = getString(R.string.metadata_max_listeners, info.maxListeners),
								bitrate = getString(R.string.metadata_bitrate, info.bitrate);
						shoutcastText = online + lineSeparator + currentListeners + lineSeparator + peakListeners + lineSeparator + maxListeners + lineSeparator + bitrate;
					}

					trackInfoTitle = trackTitle;
					trackInfoShoutcast = shoutcastText;
					// Artist, album and year are blanked, the description comes from the item, and
					// the scroll starts at the top.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = pendingItem.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					// onPrepareDialog then calls applyTrackInfo, since showingTrackInfo is now
					// true.
					showDialog(2);
					hasNewHtml(pendingItem.uri);
				} });
	}

	/**
	 * Hand the playlist to the audio service and start playing the given track.
	 * 
	 * @param trackIndex Index of the track in the playlist
	 */
	private void playTrack(int trackIndex)
	{
		// The index is set on the activity's list before the adapter is asked for the row.
		if (playlist != null) playlist.setCurrentIndex(trackIndex);
		Intent playIntent = null;
		
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		// Nothing happens when the adapter has no item at that index or the service is not
		// connected.
		AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(trackIndex) : null;
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;
				audioService.setAutoPlay(false);

				playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// TRACK_INDEX tells the service which row of the handed-over list to start.
				playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", trackIndex);
				startService(playIntent);

				// The title view is looked up again on the next update
				titleView = null;

				// Bind if not yet bound, otherwise refresh the controls
				if (!serviceBound)
				{
					// When not yet bound, the play intent doubles as the bind intent and the
					// method returns; onServiceConnected then refreshes the controls.
					serviceBinding = true;
					bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
					return;
				}
				// Already bound, so the controls are refreshed at once.
				updatePlaybackState();
			}
		}
	}

	/**
	 * Create & save the playlist by reading the audio items from the string array resources
	 */
	private void expandPlaylist()
	{
		// Execute service call to expand the playlist in a thread
		Intent serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio252301_PlaylistManager.class);

		// A playlist with path, source, modes and id but no added tracks goes into the shared
		// slot; the tracks reach the manager as the resource ids in the intent.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.path = "Audio252301/playlist_732749_417767_252301";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.id = getClass().getName();
		Audio252301_PlaylistManager.setSharedPlaylist(expander.build());

		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID", R.array.Audio252301_track_files);
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio252301_track_titles);
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio252301_track_descriptions);
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio252301_track_types);

		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252301_playlist.json");
		// Asks the manager to save the result to the JSON file after expanding.
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(serviceIntent);

		// The refresh progress stays until the expansion reports back or onStop hides it.
		showRefreshMenu();
	}

	private void refreshList()
	{
		if (recyclerView == null) return;

		// The adapter is created once and afterwards only given the new playlist, which may be
		// null.
		if (recyclerView.getAdapter() == null)
		{
			PlaylistAdapter adapter =
				new PlaylistAdapter(this, this,
						this, playlist, R.layout.audio_list_row_audio252301);
			recyclerView.setAdapter(adapter);
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

	    SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
	    if (sharedPref != null)
	    {
		    // Scrolls to the row stored by savePosition, or to row 0 when none was stored.
		    int adapterIndex = sharedPref.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(adapterIndex);
	    }

		// Autoplay needs both the list and the service; onServiceConnected runs the same check, so
		// whichever of the two is ready last starts the track.
		if ((playlist == null) || (audioService == null)) return;

		if (autoPlayTrack >= 0)
		{
			boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isStopped() || (audioService.isPaused() && !isPlayingList))
				playTrack(autoPlayTrack);
			autoPlayTrack = -1;
			startPlayback = false;
		}
		else if (startPlayback)
		{
			boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isStopped() || (audioService.isPaused() && !isPlayingList))
				playTrack(0);
			startPlayback = false;
		}
	}

	/**
	 * Sync the seek bar, the times, the track title and the buttons with the audio service.
	 */
	private void updatePlaybackState()
	{
		// seekBar is looked up on every call, since onStop clears it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if ((audioService != null) && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					// The max is the track duration; the position and the progress updater use the
					// same unit.
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					
					// The title is replaced only when no title view is cached yet, no text was
					// set, or no_track is showing, so an error message from a broadcast stays.
					if ((titleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track)))
						setTrackTitle(audioService.getNowPlayingText());
					
					int seekTime = audioService.getPosition();
					seekBar.setProgress((seekTime != -1) ? seekTime : 0);
					setCurrentTime((seekTime != -1) ?
									TimeFormatter.format(seekTime) : "0:00");

					// The duration is read again for the total time; -1 shows 0:00.
					duration = audioService.getDuration();
					setTotalTime((duration != -1) ? TimeFormatter.format(duration) : "0:00");
					// Starts the once-a-second progress updates while playing.
					if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
				}
				else
					seekBar.setProgress(0);

				// Seek when the user drags the seek bar
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// Only user drags seek, and only while this list is playing; the clock
						// follows the drag either way.
						if ((fromUser) && (audioService != null))
						{
							if (isPlayingPlaylist()) audioService.seekTo(progress);

							setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
				});

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				// No list or another list: the bar is disabled, the times reset, no_track shown,
				// blinking stopped and the rows redrawn.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);

				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				startBlinking();

				// Refresh the list
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void setTrackTitle(String title)
	{
		// statusText is updated even if the view is missing, so the saved state and the title
		// checks see the latest text.
		statusText = title;
		if (titleView == null)
			titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setText(title);
	}

	private void setCurrentTime(String time)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}
	
	private void setTotalTime(String time)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);	
	}
	
	/**
	 * Save the playlist to a JSON file through the playlist manager service.
	 */
	private void savePlaylist()
	{
		Intent serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.action.SAVE", null, 
				this, Audio252301_PlaylistManager.class);
		// The playlist goes into the shared slot before the service starts, as the intent carries
		// only the file name.
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252301_playlist.json");
		Audio252301_PlaylistManager.setSharedPlaylist(playlist);
		startService(serviceIntent);
	}

	private void loadPlaylist(long maxAge)
	{
		// Execute service call to load the playlist in a thread
		Intent serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.action.LOAD", null, 
				this, Audio252301_PlaylistManager.class);
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252301_playlist.json");
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceIntent);
	}

	private void showRefreshMenu()
	{
		// Without the menu item yet, remember to show the progress once it exists
		progressPending = (refreshMenuItem == null);

		// Example: called from onCreate before the menu exists, it sets progressPending to true;
		// if needRefresh holds, onCreateOptionsMenu then finds the item and calls again, which
		// expands it and sets progressPending to false.
		if (refreshMenuItem == null) return;
		android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
	}
	
	private void hideRefreshMenu()
	{
		if (refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);

		progressPending = false;
	}
	
	private void showToast(String message)
	{
		if ((message != null) && (message.length() > 0))
		{
			// Created once with empty text; later calls only change the text.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
                toast.show();
			}
		}
	}

	/**
	 * Show the pause button while this playlist plays, the play button otherwise
	 */
	private void updatePlayPauseButtons(boolean showPlay)
	{
		// The pause button shows only when showPlay is true and this list is the one playing.
		// Example: showPlay true while another list plays gives false, so the play button stays
		// visible.
		boolean play = showPlay && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setVisibility(play ? View.GONE : View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setVisibility(play ? View.VISIBLE : View.GONE);
	}

	/**
	 * Stop the blinker and keep the current time visible
	 */
	void startBlinking()
	{
		// Does nothing until setCurrentTime has found the clock view.
		if ((blinker != null) && (currentTimeView != null))
		{
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AudioItem selectedItem;
		Intent serviceIntent, shareIntent;

		// The item id is the row position set by onCreateItemContextMenu; -1 marks an entry that
		// carries no row.
		int resId = item.getItemId();
		if (resId == -1) return super.onContextItemSelected(item);

		int groupId = item.getGroupId();
		switch (groupId)
		{
		// Groups 1 to 3 need write-settings access first; with it, the storage-permission step
		// runs next, without it the settings screen is offered. Example: group 2 on row 5 with
		// access ends in setRingtone(5, TYPE_NOTIFICATION).
		case 1:
			if (!ringtoneEnabled) break;
			if (canWriteSettings())
			{
				requestStoragePermission(1, resId);
				return true;
			}

			requestWriteSettings(1, resId);
			return true;

		case 2:
			if (!notificationEnabled) break;
			if (canWriteSettings())
			{
				requestStoragePermission(2, resId);
				return true;
			}

			requestWriteSettings(2, resId);
			return true;

		case 3:
			if (!alarmEnabled) break;
			if (canWriteSettings())
			{
				requestStoragePermission(3, resId);
				return true;
			}

			requestWriteSettings(3, resId);
			return true;

		case 4:
			if (shareEnabled)
			{
				shareIntent = null;
				if (playlist != null)
				{
					// The shared text comes from describeItem, or from the app name when the item
					// cannot be described.
					selectedItem = playlist.getItem(resId);
					if (selectedItem != null)
					{
						String shareText = describeItem(selectedItem);
						if (shareText.length() == 0)
							shareText = getString(R.string.listening_to, AppNameProvider.getAppName(this, shareSourceId));
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					}
					else
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				if (shareIntent != null)
				{
					startActivity(shareIntent);
					return true;
				}
			}
			break;

	    case 6: // Track info
	    	if (playlist != null)
	    		if ((selectedItem = playlist.getItem(resId)) != null)
	    		{
	    			selectedItem.type.isLiveStream();

	    			// The item is parked in pendingInfoItem, and dialog 3 starts the fetch in
	    			// onPrepareDialog.
	    			pendingInfoItem = selectedItem;
					showDialog(3);
	    		}
	    	break;
		
	    case 11: // Play
	    	if (playlist != null)
	    	{
				selectedItem = playlist.getItem(resId);
				if ((selectedItem != null) && selectedItem.isCacheable() && !selectedItem.type.isLiveStream())
				{
					// Fresh request codes from IdGenerator keep these PendingIntents from being
					// matched to earlier ones built from equal intents.
					int notificationId = IdGenerator.next();
					Playlist originPlaylist = playlist;
					String title = selectedItem.title;

					serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY", null, this, AudioService.class);
					serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", resId);
					serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
					if (originPlaylist != null)
						serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", originPlaylist.id);
					serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX", Audio252301_PlaylistManager.getPrefix());
					if ((title != null) && !title.isEmpty())
						serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", title);

					// A PendingIntent that reloads the saved playlist travels inside the play
					// intent, which is itself wrapped and handed to the cache service together
					// with the download.
					Intent loadIntent = Audio252301_PlaylistManager.createLoadIntent(this, "Audio252301_playlist.json");
					serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
						PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

					PendingIntent notificationActionIntent = PendingIntent.getService(this, notificationId, serviceIntent, 0);
					if (notificationActionIntent != null)
					{
						// If the service is running, simply call it
						if (audioCacheService != null)
							audioCacheService.download(selectedItem.uri, false, true, notificationActionIntent);
						else // Otherwise start the caching service with the autoplay intent
						{
							// Without a bound cache service, AudioCacheService is started with the
							// uri, autoplay on and the wrapped play intent.
							Intent serviceIntent2 = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent2.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", selectedItem.uri);
							serviceIntent2.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
							serviceIntent2.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", notificationActionIntent);
							startService(serviceIntent2);
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						return true;
					}

					getEventName();
					getActivityTitleForAnalytics();
					return true;
				}
			}
			break;

		// Both groups play the row at once through playTrack.
		case 14:
	    case 15:
	    	playTrack(resId);
	    	getEventName();
	    	getActivityTitleForAnalytics();
	    	return true;
	    
	    case 12: // Select episode for saved offline playback (downloading)
		   	if (playlist != null)
			{
				selectedItem = playlist.getItem(resId);
				// Only cacheable, non-live items are downloaded; the menu click counts as handled
				// either way.
				if ((selectedItem != null) && selectedItem.isCacheable() && !selectedItem.type.isLiveStream())
				{
					if (audioCacheService != null)
						audioCacheService.download(selectedItem.uri);
					else
					{
						serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", selectedItem.uri);
						serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
						startService(serviceIntent);
					}
				}
			}
			return true;
		
	    case 13: // De-select episode for saved offline playback (downloading)
	    	// Cancelling needs the bound cache service; without it nothing happens.
	    	if ((playlist != null) && (audioCacheService != null))
			{
				selectedItem = playlist.getItem(resId);
				if (selectedItem != null)
					audioCacheService.cancelDownload(selectedItem.uri);
			}
			return true;
		
	    case 19: // Delete selected cached track
	    	if (playlist != null)
			{
				selectedItem = playlist.getItem(resId);
				if (selectedItem != null)
				{
					// Deletion goes through the bound service, or by starting the service with a
					// DELETE intent.
					if (audioCacheService != null)
						audioCacheService.deleteFromCache(selectedItem.uri);
					else
					{
						serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", selectedItem.uri);
						startService(serviceIntent);
					}
					return true;
				}
			}
			break;
		
	    case 16: // Pause playback
	    	if ((audioService != null) && (playlist != null))
	    	{
	    		boolean listIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
		    	// Acts only on the row that is the current track of the list the service is
		    	// playing; otherwise the break below still consumes the click.
		    	if (listIsPlaying && playlist.isCurrentIndex(resId))
		    	{
		    		audioService.startIndex = 0;
		    		audioService.setAutoPlay(false);
		    		serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
			    	return true;
		    	}
	    	}
	    	break;

	    case 17: // Stop playback
	    	if ((audioService != null) && (playlist != null))
	    	{
	    		boolean listIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
		    	if (listIsPlaying && playlist.isCurrentIndex(resId))
		    	{
		    		audioService.startIndex = 0;
		    		audioService.setAutoPlay(false);
		    		serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
			    	return true;
		    	}
	    	}
	    	break;

	    case 18: // Reset playback
	    	if ((audioService != null) && (playlist != null))
	    	{
	    		int trackIndex = resId;
		    	boolean listIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
		    	// For the current track of the playing list, playback seeks to 0 and the stored
		    	// percentage is zeroed; for other rows only the percentage is zeroed, which needs
		    	// the cache service.
		    	boolean playTrack = listIsPlaying && playlist.isCurrentIndex(trackIndex);
		    	boolean refresh = false;

		    	if (playTrack)
		    	{
		    		audioService.startIndex = 0;
		    		audioService.setAutoPlay(false);
		    		audioService.seekTo(0);
		    		if (audioCacheService != null)
		    			audioCacheService.setPercentage(playlist.getUrl(trackIndex), 0);
		    		refresh = true;
		    	}
		    	else if (audioCacheService != null)
		    	{
		    		audioCacheService.setPercentage(playlist.getUrl(trackIndex), 0);
		    		refresh = true;
		    	}

				if (refresh)
				{
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
	    	}
	    	break;

	    default:
	    	return super.onContextItemSelected(item);
		}

		// Every break ends here, so disabled or failed actions still count as handled.
		return true;
	}

	@Override
	protected void onDestroy()
	{
		// The service reference is dropped, and the running fetch and the blinker are stopped.
		pendingInfoItem = null;
		audioService = null;

		if (metadataTask != null) { metadataTask.cancel(true); metadataTask = null; }
		if (blinker != null) blinker.stop();
		super.onDestroy();
	}

	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int textColor)
	{
		// -1 means no background swatch, so the controls bar keeps its color.
		if (backgroundColor != -1)
		{
			toolbarColor = backgroundColor;

			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null)
				layout.setBackgroundColor(toolbarColor);
		}

		applyTheme(textColor);
	}

	private void applyTheme(int textColor)
	{
		// A text color of -1 means no palette swatch was available,
		// so the colors come from the toolbar theme.

		TextView tw;
		ImageView iv;

		// The active color is the toolbar theme's text color when no swatch text color is given,
		// otherwise the given one.
		if (textColor == -1)
		{
			int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0)
				activeColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeId));
		}
		else
			activeColor = textColor;
		// Inactive starts equal to active and is dimmed only when the toolbar theme resolves.
		inactiveColor = activeColor;
		
		int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (theme != 0)
			inactiveColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, theme), activeColor);

		// Playback buttons, title and clock use the active color; shuffle and repeat start
		// inactive until their indicators are updated.
		iv = (ImageView) findViewById(R.id.play);
		if (iv != null) iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView) findViewById(R.id.pause);
		if (iv != null) iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

		tw = (TextView) findViewById(R.id.track_title);
		if (tw != null) tw.setTextColor(activeColor);
		tw = (TextView) findViewById(R.id.time_current);
		if (tw != null) tw.setTextColor(activeColor);

		iv = (ImageView) findViewById(R.id.prev);
		if (iv != null) iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView) findViewById(R.id.next);
		if (iv != null) iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

		iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

		tw = (TextView) findViewById(R.id.time_total);
		if (tw != null) tw.setTextColor(activeColor);
	}
}
