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
import android.text.format.DateUtils;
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

public class Audio252290
	extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{

	// STORAGE PERMISSION REQUEST CODES
	private final static int RINGTONE_PERMISSION_CHECK = 1;
	/**
	 * Together with RINGTONE_PERMISSION_CHECK these values serve both as ActivityCompat request
	 * codes and as the selector in handleStoragePermission and onRequestPermissionsResult, so they
	 * must stay distinct: 1 leads to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION and 3 to TYPE_ALARM.
	 */
	private final static int NOTIFICATION_PERMISSION_CHECK = 2;
	private final static int ALARM_PERMISSION_CHECK = 3;

	/**
	 * Request code for the system write-settings screen; onActivityResult matches on it to resume
	 * the ringtone request that was parked in the pending fields.
	 */
	private final static int WRITE_SETTINGS_RESULT_CODE = 50;

	private static boolean enabled = true;

	/**
	 * Shared by every instance; isParentReachable asks it whether the parent screen can be
	 * navigated to.
	 */
	private static AndromoActivity.ActivityReachabilityChecker navHelper = new AndromoActivity.ActivityReachabilityChecker();

	/**
	 * -1 means not loaded yet; onCreate fills it from AppNameProvider.getAppNameResId, and the
	 * value is later passed to AppNameProvider.getAppName when share text falls back to the app
	 * name.
	 */
	int accentColor = -1;
	private int toolbarColor;

	// PERMISSION PARAMETERS //////////////////////////////////////////////////////////////////////
	private int pendingRequestCode = -1;
	/**
	 * pendingRequestCode and pendingPermissionCode carry the permission request code and the
	 * playlist position across the asynchronous dialog, settings screen and permission prompt,
	 * because those callbacks read the fields rather than their own arguments; -1 in either means
	 * nothing is pending, and the handlers reset both once a request is finished or declined.
	 */
	private int pendingPermissionCode = -1;


	// PODCAST PARAMETERS ////////////////////////////////////////////////////////////////////////
	private PlayerType prefMode = PlayerType.STREAM;

	/**
	 * Kept so showToast can reuse one Toast, which makes a quick series of mode changes replace
	 * the visible message instead of queueing one toast per tap.
	 */
	private Toast toast = null;

	/*
	 * Start: Playlist
	 */
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * The screen's own playlist. It may be swapped for the service's instance when both represent
	 * the same playlist (onServiceConnected), or for the manager's playlist after a load or
	 * expansion broadcast.
	 */
	private Playlist playlist;
	/**
	 * Mirrors the last text given to setTrackTitle, even when the title view is missing; several
	 * checks compare it with the no_track string to decide whether a title may be overwritten or
	 * cleared, and it is saved in instance state.
	 */
	private String statusText;

	/*
	 * End: Playlist
	 */

	/*
	 *  Start audio player
	 */
	private int repeatColorOn = 0xdfffffff;
	/**
	 * Tints for active and inactive indicators; both start equal and are recomputed from the
	 * toolbar theme by applyToolbarColors.
	 */
	private int repeatColorOff = 0xdfffffff;
	/**
	 * serviceBound is set only by the connection callback, while bindRequested is set as soon as
	 * bindService is called, so onStart does not bind a second time while the first connection is
	 * still pending; onStop unbinds when either flag is set.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private TextView trackTitleView;
	private TextView timeCurrentView;
	private TextView timeTotalView;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private LocalBroadcastManager broadcastManager;

	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioService audioService;

	/**
	 * Ticks while playback is paused and flips the current-time view between visible and
	 * invisible; stopBlinking stops it and leaves the view visible.
	 */
	private BlinkTimer blinker;

	/**
	 * Cancelled and dropped in onStop so its background loop stops checking isCancelled and ends
	 * early.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Set from cacheConnection; cache commands call it directly when it is present and otherwise
	 * fall back to starting AudioCacheService with an intent.
	 */
	private AudioCacheService cacheService;
	private boolean cacheBound;

	private View trackInfoView;
	/**
	 * The trackInfo fields hold the content of the track info dialog (id 2) so onPrepareDialog can
	 * rebuild it and onSaveInstanceState can carry it across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The item whose info the progress dialog (id 3) is loading; it is saved as a Parcelable so a
	 * recreated activity treats track info as requested and reopens the load.
	 */
	AudioItem pendingItem;
	InfoLoadTask infoTask;
	/**
	 * A URI that shouldRefreshTrackInfo refuses to reload; declared volatile so a write made on
	 * another thread is seen by the UI thread.
	 */
	volatile String lastBadHtml;

	/**
	 * True on a fresh start that did not come from a notification; the first of onServiceConnected
	 * and refreshAdapter that sees both a playlist and a service consumes it, so auto play happens
	 * at most once.
	 */
	private boolean autoPlayPending;

	private boolean retainingConfig;
	/**
	 * Whether the track resources need expansion by the playlist manager; it decides whether the
	 * refresh menu item is kept, whether onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;


	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshItem;
	/**
	 * refreshPending remembers a progress request made before the refresh menu item existed;
	 * refreshNeeded decides whether onCreateOptionsMenu keeps that item at all.
	 */
	private boolean refreshPending;
	private boolean refreshNeeded;

	/**
	 * True while the track info dialog is meant to be on screen; cleared by its OK and cancel
	 * handlers.
	 */
	boolean showingTrackInfo;

	/**
	 * Dropped when the cache service disconnects.
	 */
	private InfoLoadTask cacheItemPending;

	// Context menu and action bar options
	private boolean showRingtoneMenu = true;
	/**
	 * These flags gate both the context menu entries and the matching branches in
	 * onContextItemSelected, so turning one off hides the entry and ignores the command.
	 */
	private boolean showNotificationMenu = true;
	private boolean showAlarmMenu = true;
	private boolean showShareMenu = true;
	private boolean showShareAction = true;

	/**
	 * Flipped on each blink tick; it decides what visibility the next tick applies.
	 */
	private boolean progressVisible;

	/**
	 * A no-argument Handler is bound to the looper of the thread that constructs the activity, so
	 * runnables posted through it run there even when the poster is a background task callback.
	 */
	private final Handler handler;

	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int rotation = -1;

	/**
	 * What position to auto-play on. -1 means don't auto-play.
	 * Set directly from an Intent.
	 */
	private int autoPlayTrack;

	/**
	 * Receives the AudioService binder; assigned in the constructor.
	 */
	private ServiceConnection playbackConnection;

	/**
	 * Receives the AudioCacheService binder; assigned in the constructor.
	 */
	private ServiceConnection cacheConnection;

	/**
	 * Builds the blinker and both service connections here so their anonymous classes capture this
	 * instance; none of them touch views until their callbacks fire after onCreate.
	 */
	public Audio252290()
	{
		this.progressVisible = false;
		this.handler = new Handler();
		this.autoPlayTrack = -1;
		this.cacheSyncTask = null;
		// progressVisible starts false, so the first tick hides the time and sets the flag to
		// true, the second shows it again, and so on.
		this.blinker = new BlinkTimer(new Runnable()
		{
			@Override
			public final void run()
			{
				if (timeCurrentView != null)
				{
					timeCurrentView.setVisibility(progressVisible ? View.VISIBLE : View.INVISIBLE);
					progressVisible = !progressVisible;
				}
			}
		});


		// On connect it refreshes the controls, adopts or seeds a playlist and then runs any
		// pending auto play, in that order, so auto play sees the final playlist.
		this.playbackConnection = new ServiceConnection()
		{
			@Override
			public final void onServiceConnected(ComponentName className, IBinder rawBinder)
			{
				ServiceBinder binder;
				Playlist servicePlaylist;
				PlaylistAdapter adapter;

				// Later checks allow audioService to be null, since the reference the binder holds
				// may not yield a service.
				binder = (ServiceBinder)rawBinder;
				audioService = (AudioService)binder.serviceReference.get();
				serviceBound = true;

				// Refreshing first makes the seek bar, times and title reflect the service before
				// any playlist is swapped.
				refreshPlaybackUi();

				if (audioService != null
					&& isServiceOnCurrentPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused)
				{
					// Blink the current time while playback is paused
					if (blinker != null)
						blinker.start();

				}

				if (playlist != null
					&& audioService != null)
				{
					// Replace our playlist with the service's if it has a non-empty
					// playlist that represents the same one.
					servicePlaylist = audioService.getPlaylist();


					// A non-empty service playlist that is the same playlist replaces the local
					// one, so the current index and shuffle order match what is playing; an empty
					// or missing one is filled with the local playlist. A non-empty but different
					// service playlist is left alone.
					if (servicePlaylist != null && servicePlaylist.size() != 0)
					{
						if (playlist.isSamePlaylist(servicePlaylist))
						{
							playlist = servicePlaylist;

							// This file resets startIndex to 0 and turns auto play off each time
							// it hands a playlist to the service.
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);

							// Update the adapter
							adapter = (PlaylistAdapter)recyclerView.getAdapter();
							if (adapter != null)
								adapter.setPlaylist(servicePlaylist);
						}
					}
					else
					{
						// Populate the audioService's "empty" playlist
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
					}


					// An explicit track from the intent wins over the generic pending flag.
					// Example: intent extra AutoPlayTrack = 3 and a stopped service leads to
					// playTrackAt(3); both flags are cleared afterwards so a reconnect does not
					// play again.
					if (autoPlayTrack >= 0)
					{
						// Start playing if the service is stopped, or paused on a different playlist
						if (audioService.isStopped() || (audioService.isPaused() && !isServiceOnCurrentPlaylist()))
							playTrackAt(autoPlayTrack);
						autoPlayTrack = -1;
						autoPlayPending = false;
					}
					else if (autoPlayPending)
					{
						if (audioService.isStopped() || (audioService.isPaused() && !isServiceOnCurrentPlaylist()))
							playTrackAt(0);
						autoPlayPending = false;
					}

				}

				// Icons are driven by the modes stored in preferences, not by the playlist just
				// adopted.
				updateShuffleIcon(getShuffleMode());
				updateRepeatIcon(getRepeatMode());
			}

			@Override
			public final void onServiceDisconnected(ComponentName className)
			{
				serviceBound = false;
			}
		};

		// Once bound, mergeAndDelete is called on one cache file name and then makeCurrent on this
		// screen's own file name, in that order.
		this.cacheConnection = new ServiceConnection()
		{
			@Override
			public final void onServiceConnected(ComponentName className, IBinder rawBinder)
			{
				ServiceBinder binder;

				binder = (ServiceBinder)rawBinder;
				cacheService = (AudioCacheService)binder.serviceReference.get();
				cacheBound = true;

				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.makeCurrent("Audio252290_cache.dat");
			}

			@Override
			public final void onServiceDisconnected(ComponentName className)
			{
				// A disconnect also drops cacheItemPending.
				cacheBound = false;
				cacheItemPending = null;
			}
		};

	}

	/*
	 * End audio player
	 */

	// NOTIFICATION CLASSES ///////////////////////////////////////////////////////////////////////

	/**
	 * This class listens for intents sent from the AudioService
	 */
	public class AudioServiceReceiver
		extends BroadcastReceiver
	{

		/**
		 * All broadcasts are ignored while the service is working on another playlist, so playback
		 * started elsewhere does not drive these controls.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action;
			String stateName;
			AudioService.PlaybackState state;
			String nowPlayingText;
			String message;
			int position;
			RecyclerView.Adapter adapter;

			action = intent.getAction();
			if (!isServiceOnCurrentPlaylist())
				return;

			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action))
			{
				stateName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
				intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the extra is missing.
				state = AudioService.PlaybackState.valueOf(stateName);
				switch (state)
				{
					// Preparing a new track resets the seek bar and current time to zero and shows
					// the playing layout.
					case Preparing:
                        if ( audioService != null )
                            setTrackTitle( audioService.getNowPlayingText() );
                        updatePlayPauseButtons(true);
						stopBlinking();
						if ( seekBar != null )
							seekBar.setProgress( 0 );
						setCurrentTime("0:00");
						break;

					// The seek bar is looked up again because onStop sets the field to null. The
					// title is cleared unless it already shows no_track.
					case Stopped:
						if ( seekBar == null )
							seekBar = (SeekBar)findViewById( R.id.seekbar );
						if ( seekBar != null )
							seekBar.setProgress( 0 );
						setCurrentTime("0:00");

						updatePlayPauseButtons(false);
						stopBlinking();
						if (statusText != null
							&& !statusText.equals( getString( R.string.no_track ) ) )
						{
							setTrackTitle("");
						}
						break;

					// refreshPlaybackUi also reads the duration and posts progressUpdater, which
					// keeps the seek bar moving.
					case Playing:
						refreshPlaybackUi();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;

					// A pause starts blinking the current time; the next Preparing, Stopped or
					// Playing state stops it.
					case Paused:
						updatePlayPauseButtons(false);
						if (blinker != null)
						{
							blinker.start();
						}
						break;

					default:
						break;
				}

				// Update the adapter
				adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action))
			{
				// Position updates are only applied while the seek bar field is set, that is
				// between refreshPlaybackUi and onStop.
				if ( seekBar != null )
				{
					position = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				nowPlayingText = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");

				// An empty text becomes no_track. A real text that arrives after the service has
				// stopped is blanked while a title other than no_track is on screen.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = getString(R.string.no_track);
				else if (audioService != null
					&& audioService.getState() == AudioService.PlaybackState.Stopped
					&& statusText != null
					&& !statusText.equals( getString(R.string.no_track)))
				{
					nowPlayingText = "";	// Clear the title once the stream has stopped
				}
				setTrackTitle(nowPlayingText);
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do here
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action))
			{
				// Error messages replace the track title; a missing message leaves it as it is.
				message = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
				if (message != null)
					setTrackTitle(message);
			}
		}
	}

	public class AudioCacheServiceReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	/**
	 * Applies playlists produced by Audio252290_PlaylistManager, pushes them into the service when
	 * it was playing the old one, and stops the refresh progress when an expansion ends.
	 */
	public class PlaylistManagerReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Playlist updatedPlaylist;
			Playlist.RepeatMode repeatMode;
			Playlist.ShuffleMode shuffleMode;
			String playlistStatusText;
			PlaylistStatus status;
			boolean forceUpdatePlaylist;


			String action = intent.getAction();
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// There was a playlist and it was loaded successfully

				forceUpdatePlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));

				// Modes are read from preferences before the swap and copied onto the new
				// playlist, so a loaded or expanded playlist keeps the user's current shuffle and
				// repeat choices.
				repeatMode = getRepeatMode();
				shuffleMode = getShuffleMode();
				updatedPlaylist = Audio252290_PlaylistManager.getCurrentPlaylist();

				if (updatedPlaylist != null)
				{
					playlist = updatedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					replaceCurrentPlaylist(playlist);
					refreshAdapter();

					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					// Save the playlist
					savePlaylist();

					// Update the AudioService, if necessary
					if (forceUpdatePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}

					refreshPlaybackUi();

					// Same paused-state blink as on connect, since the playlist swap may have
					// changed what isServiceOnCurrentPlaylist reports.
					if (audioService != null
						&& isServiceOnCurrentPlaylist()
						&& audioService.getState() == AudioService.PlaybackState.Paused)
					{
						// Blink the current time while playback is paused
						if (blinker != null)
							blinker.start();

					}
				}
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// Ask the service to expand the playlist
				expandPlaylist();
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{

				forceUpdatePlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));

				repeatMode = getRepeatMode();
				shuffleMode = getShuffleMode();

				updatedPlaylist = Audio252290_PlaylistManager.getCurrentPlaylist();
				if (updatedPlaylist != null)
				{
					playlist = updatedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					replaceCurrentPlaylist(playlist);

					refreshAdapter();

					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					if (forceUpdatePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}

				// Runs even when the manager returned no playlist, so the refresh spinner never
				// stays up after an expansion broadcast.
				hideRefreshProgress();
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				// The playlist was saved
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.broadcast.ERROR".equals(action))
			{
				playlistStatusText = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
				if (playlistStatusText != null)
				{
					// Enum.valueOf throws for a status name it does not know.
					status = PlaylistStatus.valueOf(playlistStatusText);
					switch (status)
					{
						case ERROR_SAVING:
						case ERROR_LOADING:
							break;

						// Only expansion errors stop the refresh progress; saving and loading
						// errors leave the screen unchanged.
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	// NOTIFICATION FUNCTIONS /////////////////////////////////////////////////////////////////////

	private boolean shouldRefreshTrackInfo(String uriString)
	{
		// Refresh unless the URI is the last "bad" one
		return (uriString != null && !uriString.equals(lastBadHtml));
	}

	/**
	 * Clears the task references at once and posts the dialog work through handler, so it runs on
	 * the handler's thread even when called from a task callback; onPrepareDialog(2) then reads
	 * the fields set here.
	 */
	void showTrackInfo(final AudioItem item, final TrackMetadata metadata)
	{
		// Clear the task references
		infoTask = null;
		pendingItem = null;

		if (handler != null)
		{
			handler.post(
				new Runnable() {
					@Override
					public final void run() {
						String shoutcastInfo;
						String lineSeparator;

						// Remove the progress dialog
						removeDialog(3);

						// Create the message (track title comes first)
						lineSeparator = System.getProperty("line.separator");

						// The comparison with TrackMetadata.empty() is by reference. Example: item
						// title "Song" with metadata song title "X" gives "Song", two line
						// separators, then "X"; an empty song title keeps just "Song".
						if (metadata != null && metadata != TrackMetadata.empty())
						{
							trackInfoTitle = metadata.getSongTitle().length() > 0
								? item.title + lineSeparator + lineSeparator + metadata.getSongTitle()
								: item.title;
							// A status of 0 reports offline and any other value online. The
							// listener and bitrate lines follow.
							shoutcastInfo = getString(metadata.status == 0
								? R.string.metadata_status_offline
								: R.string.metadata_status_online).toString()
								+ lineSeparator
								+ getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners).toString()
								+ lineSeparator
								+ getString(R.string.metadata_peak_listeners, metadata.peakListeners).toString() + lineSeparator
								+ getString(R.string.metadata_max_listeners, metadata.maxListeners).toString() + lineSeparator
								+ getString(R.string.metadata_bitrate, metadata.bitrate).toString();
						}
						else
						{
							trackInfoTitle = item.title;
							shoutcastInfo = "";
						}
						trackInfoShoutcast = shoutcastInfo;

						// Artist, album and year are blanked so onPrepareDialog hides those
						// sections; the description comes from the item.
						trackInfoArtist = "";
						trackInfoAlbum = "";
						trackInfoYear = "";

						trackInfoDescription = item.description;
						trackInfoScrollY = 0;

						showingTrackInfo = true;
						// The dialog is shown only after every field is set, because
						// onPrepareDialog reads them when it runs.
						showDialog(2);

						shouldRefreshTrackInfo(item.uri);
					}
				}
			);
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist, passing a maximum age in milliseconds (a
	 * day on a normal launch, 0 when track info was requested); the answer arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long milliseconds)
	{
		Intent intent;

		// Start loading the playlist
		intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.action.LOAD", null, this, Audio252290_PlaylistManager.class);
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252290_playlist.json");
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS", milliseconds);
		startService(intent);

	}

	private void updatePlayPauseButtons(boolean playing)
	{
		// A playing service on another playlist counts as not playing here, so this screen shows
		// its play button. Exactly one of play and pause is visible when both buttons exist.
		playing = playing && isServiceOnCurrentPlaylist();

		// Get the play button, if it hasn't been retrieved yet
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);

		// Update the play button's hidden state
		if (playButton != null)
		{
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		// Get the pause button, if it hasn't been retrieved already
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}

	}

	/**
	 * SEQUENTIAL and unknown modes restore the shuffle drawable with the off tint; SHUFFLE only
	 * applies the on tint and keeps the current drawable.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode mode)
	{

		ImageButton shuffleButton;

		shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleButton.setColorFilter(repeatColorOff, PorterDuff.Mode.SRC_IN);
					break;

				case SHUFFLE:
					shuffleButton.setColorFilter(repeatColorOn, PorterDuff.Mode.SRC_IN);
					break;

				default:
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleButton.setColorFilter(repeatColorOff, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Writes the mode to the local playlist, the service playlist, the icon and preferences, and
	 * shows an optional toast; a null or empty message shows nothing.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message)
	{
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		Playlist servicePlaylist;

		// Update our own playlist
		if (playlist != null)
		{
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}

		// Update the current service's playlist
		servicePlaylist = (audioService == null) ? null : audioService.getPlaylist();
		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
			{
				// The service playlist is reshuffled when there is no local playlist or when
				// hasSameOrder reports that its order differs from the local one.
				if (playlist == null ? true : !servicePlaylist.hasSameOrder(playlist))
					servicePlaylist.shuffle();
			}
		}

		// Update the UI
		updateShuffleIcon(mode);

		// Save the mode within the preferences
		prefs = getPrefs();
		if (prefs != null)
		{
			editor = prefs.edit();
			if (editor != null)
			{
				// commit writes synchronously; getShuffleMode reads the same PLAYLIST_MODE key
				// back.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Show a toast message, if necessary
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * OFF and unknown modes use the plain repeat drawable with the off tint, ONE_TRACK the
	 * repeat-one drawable and ALL_TRACKS the plain drawable, both with the on tint.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode repeatMode)
	{
		ImageView repeatIndicator;

		repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (repeatMode)
			{
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(repeatColorOff, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatIndicator.setColorFilter(repeatColorOn, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatIndicator.setColorFilter(repeatColorOn, PorterDuff.Mode.SRC_IN);
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(repeatColorOff, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Unlike setShuffleMode, the service gets the mode through setRepeatMode instead of a direct
	 * field write; the REPEAT_MODE key is what getRepeatMode reads back.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		// Update the current service's playlist
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.repeatMode = repeatMode;

		// Update the UI
		updateRepeatIcon( repeatMode );

		// Save the mode within the preferences
		prefs = getPrefs();
		if (prefs != null)
		{
			editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		// Show a toast message, if necessary
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Stores the codes first because the dialog and permission callbacks read the fields, not
	 * these arguments. Without permission it either explains and then asks, or asks at once; with
	 * permission it sets the sound directly and clears the codes.
	 */
	private void handleStoragePermission(int requestCode, int permissionCode)
	{
		pendingRequestCode = requestCode;
		pendingPermissionCode = permissionCode;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
			PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showPermissionDialog(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dlg, int button) {
							switch (button)
							{
								// Requesting with pendingRequestCode makes the grant come back to
								// onRequestPermissionsResult under the same code, which then uses
								// pendingPermissionCode as the position.
								case Dialog.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Audio252290.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										pendingRequestCode);
									break;
								case Dialog.BUTTON_NEGATIVE:
									pendingRequestCode = -1;
									pendingPermissionCode = -1;
									break;
								default:
									pendingRequestCode = -1;
									pendingPermissionCode = -1;
									break;
							}
						}
					},
					new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dlg) {
							pendingRequestCode = -1;
							pendingPermissionCode = -1;
						}
					});
			}
			else
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
		}
		else
		{
			// We have permission!
			switch (requestCode)
			{
				case RINGTONE_PERMISSION_CHECK:
					setAsRingtone(permissionCode, RingtoneManager.TYPE_RINGTONE);
					break;

				case NOTIFICATION_PERMISSION_CHECK:
					setAsRingtone(permissionCode, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case ALARM_PERMISSION_CHECK:
					setAsRingtone(permissionCode, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingRequestCode = -1;
			pendingPermissionCode = -1;
		}
	}

	/**
	 * One listener serves both buttons and tells them apart by the button constant; the cancel
	 * listener handles back presses and taps outside the dialog.
	 */
	private void showPermissionDialog(String message,
		DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener dismissListener)
	{
		new AlertDialog.Builder( this )
			.setMessage( message )
			.setPositiveButton( android.R.string.ok, listener )
			.setNegativeButton( android.R.string.cancel, listener )
			.setOnCancelListener( dismissListener )
			.create()
			.show();
	}

	/**
	 * Parks the request and opens the system screen for this package on OK; the result returns to
	 * onActivityResult under WRITE_SETTINGS_RESULT_CODE, which continues with the storage
	 * permission.
	 */
	private void showWriteSettingsDialog(int requestCode, int position)
	{
		pendingRequestCode = requestCode;
		pendingPermissionCode = position;

		showPermissionDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dlg, int button) {
					Intent intent;

					switch (button)
					{
						case Dialog.BUTTON_POSITIVE:
							intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
							startActivityForResult(intent, WRITE_SETTINGS_RESULT_CODE);
							break;
						case Dialog.BUTTON_NEGATIVE:
							pendingRequestCode = -1;
							pendingPermissionCode = -1;
							break;
						default:
							pendingRequestCode = -1;
							pendingPermissionCode = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dlg) {
					pendingRequestCode = -1;
					pendingPermissionCode = -1;
				}
			});
	}

	/**
	 * The Toast is created once with empty text and then re-texted, so only the newest message is
	 * on screen.
	 */
	private void showToast(String toastMessage)
	{
		if (toastMessage != null && toastMessage.length() > 0)
		{
			// Reuse the toast if at all possible
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

			// If we were able to get the toast
			if (toast != null)
			{
				toast.setText( toastMessage );
				toast.show();
			}
		}
	}

	/**
	 * A color of -1 means: take the toolbar theme's text color. If the theme attribute resolves to
	 * 0, repeatColorOn keeps its earlier value. The off color is the theme's dimmed form of the on
	 * color, or equals it when there is no theme.
	 */
	private void applyToolbarColors(int color)
	{
		int toolbarThemeId;
		ImageView play;
		ImageView pause;
		TextView title;
		TextView timeCurrent;
		ImageView prev;
		ImageView next;
		ImageView shuffle;
		ImageView repeat;
		TextView timeTotal;

		// Determine which foreground color to use
		if (color == -1)
		{
			// Determine the foreground color based on the toolbar's theme
			toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (toolbarThemeId != 0)
			{
				color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarThemeId));
				repeatColorOn = color;
			}
		}
		else
			repeatColorOn = color;

		// Set the repeat off color
		repeatColorOff = repeatColorOn;
		// The theme is resolved again because the first lookup only runs when color is -1;
		// onToolbarSwatchReady passes an explicit color.
		toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (toolbarThemeId != 0)
		{
			repeatColorOff = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, toolbarThemeId), repeatColorOn);
		}

		// Set the colors of the various indicators
		play = (ImageView)findViewById(R.id.play);
		if (play != null)
			play.setColorFilter(repeatColorOn, PorterDuff.Mode.SRC_IN);

		pause = (ImageView)findViewById(R.id.pause);
		if (pause != null)
			pause.setColorFilter(repeatColorOn, PorterDuff.Mode.SRC_IN);

		title = (TextView)findViewById(R.id.track_title);
		if (title != null)
			title.setTextColor(repeatColorOn);

		timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setTextColor(repeatColorOn);

		prev = (ImageView)findViewById(R.id.prev);
		if (prev != null)
			prev.setColorFilter(repeatColorOn, PorterDuff.Mode.SRC_IN);

		next = (ImageView)findViewById(R.id.next);
		if (next != null)
			next.setColorFilter(repeatColorOn, PorterDuff.Mode.SRC_IN);

		// Shuffle and repeat always get the off tint here; updateShuffleIcon and updateRepeatIcon
		// apply the mode-specific tint when they run.
		shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffle != null)
			shuffle.setColorFilter(repeatColorOff, PorterDuff.Mode.SRC_IN);

		repeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeat != null)
			repeat.setColorFilter(repeatColorOff, PorterDuff.Mode.SRC_IN);

		timeTotal = (TextView)findViewById(R.id.time_total);
		if (timeTotal != null)
			timeTotal.setTextColor(repeatColorOn);

	}

	/**
	 * Checks in this order, showing a long toast and stopping at the first failure: external
	 * storage mounted, playlist present, item found at a valid index, item not a live stream, and
	 * for TYPE_RINGTONE only, a phone radio. Only then is SetRingtoneService started with the
	 * item, folder and type.
	 */
	private void setAsRingtone(int position, int type)
	{
		AudioItem item;
		Intent intent;

		// Alert if external storage is not currently mounted
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
			return;
		}

		item = null;
		if (playlist != null)
		{
			// An invalid index leaves item null, which leads to the could-not-get-selected-item
			// toast.
			if (playlist.isValidIndex(position))
				item = playlist.getItem(position);
			if (item != null)
			{
				// Cannot set live streams as ringtones
				if (item.type.isLiveStream())
				{
					Toast.makeText( this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG ).show();
					return;
				}

				// Ringtones can only be set on devices with a phone
				if (!isCellularPhone() && type == RingtoneManager.TYPE_RINGTONE)
				{
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}

				intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);
			}
			else
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
					Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, R.string.error_no_playlist,
				Toast.LENGTH_LONG).show();
		}
	}

	private void setCurrentTime(String timeString)
	{
		// The view is looked up lazily because onStop drops the cached reference and the layout
		// may lack it.
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById( R.id.time_current );
		if (timeCurrentView != null)
			timeCurrentView.setText( timeString );
	}

	private void setTotalTime(String timeString)
	{
		if (timeTotalView == null)
			timeTotalView = (TextView)findViewById( R.id.time_total );
		if (timeTotalView != null)
			timeTotalView.setText( timeString );
	}

	private void setTrackTitle(String message)
	{
		// statusText is set before the view check, so later comparisons see the intended text even
		// when no title view exists.
		statusText = message;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById( R.id.track_title );
		if (trackTitleView != null)
			trackTitleView.setText( message );
	}

	/**
	 * Only the three RingtoneManager types used here have labels; any other type throws, so
	 * callers must pass one of them.
	 */
	private String getRingtoneTypeLabel(int type)
	{
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
			default: throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Marks the position current in the local playlist first, so the list reflects the choice even
	 * when the service is missing; playback starts only when the adapter has an item there and the
	 * service is known.
	 */
	private void playTrackAt(int position)
	{
		PlaylistAdapter adapter;
		AudioItem item;
		Intent intent;

		if (playlist != null)
			playlist.setCurrentIndex(position);

		// Make sure the adapter is not null and the item exists
		adapter = (PlaylistAdapter)recyclerView.getAdapter();
		item = adapter == null ? null : (AudioItem)adapter.getItem(position);
		if (item != null && audioService != null)
		{
			// The local playlist is handed to the service before the play intent, so TRACK_INDEX
			// refers to this list.
			audioService.setPlaylist(playlist);				// make sure real playlist is set
			audioService.startIndex = 0;
			audioService.setAutoPlay(false);

			// Create the intent and include the track index as its pending parameter
			intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", position);
			startService(intent);

			// Connect to the service, if necessary
			trackTitleView = null;
			// The same play intent doubles as the bind intent when not bound yet; when bound, the
			// controls are refreshed at once.
			if ( !serviceBound )
			{
				bindRequested = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			}
			else
				refreshPlaybackUi();
		}
	}

	/**
	 * Registers an empty playlist skeleton (path, source, current modes, class name as id) with
	 * the manager before starting it, then passes the four track resource arrays and asks for a
	 * save after expanding; the result comes back as PLAYLIST_EXPANDED or ERROR.
	 */
	private void expandPlaylist()
	{
		Intent intent;
		Playlist.PlaylistExpander builder;

		// Start expanding the playlist
		intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio252290_PlaylistManager.class);

		builder = new Playlist.PlaylistExpander( this );
		builder.path = "Audio252290/playlist_732749_417767_252290";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.id = getClass().getName();

		Audio252290_PlaylistManager.setCurrentPlaylist( builder.build() );

		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID", R.array.Audio252290_track_files );
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio252290_track_titles );
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio252290_track_descriptions );
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio252290_track_types );
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252290_playlist.json");
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		// Update the refresh item
		updateRefreshMenuItem();

	}

	private static String analyticsEventName()
	{
		// Always yields "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Creates the adapter the first time and later only swaps its playlist, restores the scroll
	 * position that savePlaylistState stored, and then runs pending auto play the same way
	 * onServiceConnected does.
	 */
	private void refreshAdapter()
	{
		SharedPreferences prefs;
		int lastListIndex;
		PlaylistAdapter adapter;
		boolean isCurrentPlaylist;

		if (recyclerView == null)
			return;
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio252290));
		}
		else
		{
			adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		// Scroll to the last list index
		prefs = getPreferences(0);
		if (prefs != null)
		{
			// listIndex lives in getPreferences(0), the per-activity store, not in the shared
			// getPrefs file.
			lastListIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(lastListIndex);
		}

		if (playlist != null
			&& audioService != null)
		{
			// An explicitly requested track (from the intent) takes priority
			if (autoPlayTrack >= 0)
			{
				isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				// Start playing if the service is stopped, or paused on a different playlist
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist))
				{
					playTrackAt(autoPlayTrack);
				}

				autoPlayTrack = -1;
			}
			else
			{
				// Without a pending request nothing more is done here.
				if (!autoPlayPending)
					return;

				isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				// Start playing if the service is stopped, or paused on a different playlist
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist))
				{
					playTrackAt(0);
				}
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Get preferences for the current activity
	 */
	private SharedPreferences getPrefs()
	{
		// A named preferences file for the modes, separate from getPreferences(0), which holds the
		// list index and player state.
		return getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", 0);
	}

	/**
	 * Get the saved repeat mode from the preferences
	 */
	private Playlist.RepeatMode getRepeatMode()
	{
		SharedPreferences prefs;
		String prefString;
		Playlist.RepeatMode mode;

		mode = null;
		prefs = getPrefs();
		if (prefs != null)
		{
			prefString = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			mode = Playlist.RepeatMode.valueOf(prefString);
		}
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.repeatMode;
			else
			{
				if (audioService != null)
					mode = audioService.getRepeatMode();
				else
					mode = Playlist.RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Get the saved shuffle mode from the preferences
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		SharedPreferences prefs;
		String prefString;
		Playlist.ShuffleMode mode;

		mode = null;
		prefs = getPrefs();
		if (prefs != null)
		{
			prefString = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			mode = Playlist.ShuffleMode.valueOf(prefString);
		}
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.shuffleMode;
			else
			{
				if (audioService != null)
					mode = audioService.getShuffleMode();
				else
					mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Looks the seek bar up on every call and stores it in the field, since onStop clears it. With
	 * the service on this playlist it shows duration, position and buttons from the service;
	 * otherwise it resets everything to the no_track state.
	 */
	private void refreshPlaybackUi()
	{
		int position;
		SeekBar seekBar;
		RecyclerView.Adapter adapter;

		// Set the seek bar's maximum value and current progress
		seekBar = (SeekBar)findViewById( R.id.seekbar );
		this.seekBar = seekBar;
		if ( seekBar != null )
		{
			if (audioService != null && isServiceOnCurrentPlaylist())
			{
				seekBar.setEnabled( true );

				if ( audioService.hasTrack() )
				{
					seekBar.setMax( audioService.getDuration() );

					// Set the status text if it hasn't already been set
					if (trackTitleView == null
						|| statusText == null
						|| statusText.equals(getString(R.string.no_track)))
							setTrackTitle(audioService.getNowPlayingText() );

					// Set the text and progress position
					position = audioService.getPosition();
					// -1 from the service shows as 0 and "0:00". Example: position 65000 with a
					// formatter of minutes and seconds would read "1:05".
					if (position != -1)
					{
						seekBar.setProgress( position );
						setCurrentTime( TimeFormatter.format( position ) );
					}
					else
					{
						seekBar.setProgress( 0 );
						setCurrentTime("0:00");
					}

					// Set the total time
					position = audioService.getDuration();
					setTotalTime(position != -1 ? TimeFormatter.format( position ) : "0:00" );

					// Request the next position after one second
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				}
				else
				{
					seekBar.setProgress( 0 );
				}
				// Each call installs a new listener. Only user drags are sent to the service, and
				// only while it plays this playlist; the time label follows the drag either way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser && audioService != null)
						{
							// Set the service's progress
							if (isServiceOnCurrentPlaylist())
								audioService.seekTo( progress );

							// Set the cue time
							setCurrentTime( TimeFormatter.format( progress ) );
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public final void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

				// Update button states
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled( false );
				seekBar.setProgress( 0 );
				// Also reached when the service is bound to another playlist, so this screen shows
				// idle controls while other playback goes on.
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();

				adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Updates the seek bar and current time from the service once a second and re-posts itself
	 * while the service reports playing; it stops by itself once playback stops or onStop clears
	 * the seek bar.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public final void run()
		{
			int position;

			if (audioService != null)
			{
				if ( seekBar != null )
				{
					position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress( position );
						setCurrentTime( TimeFormatter.format( position ) );
					}
					else
					{
						seekBar.setProgress( position );
						setCurrentTime("0:00");
					}

					// If the audio service is still playing, then make another request in one second
					if (audioService.isPlaying())
						seekBar.postDelayed(this, 1000);
				}
			}
		}
	};

	/**
	 * Saves the first fully visible row, the local player state and the current track into
	 * getPreferences(0); refreshAdapter reads listIndex back. Example: no row fully visible gives
	 * -1, which is stored as 0. Nothing is saved before the layout manager exists.
	 */
	private void savePlaylistState()
	{
		int firstScrolledItem;
		int lastListIndex;
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		// Only save the state if we have a list view
		if (layoutManager != null)
		{
			// Save the first scrolled item. If it's -1 (no items are visibly scrolled),
			// replace it with zero
			firstScrolledItem = layoutManager.findFirstCompletelyVisibleItemPosition();
			lastListIndex = (firstScrolledItem == -1) ? 0 : firstScrolledItem;

			prefs = getPreferences(0);
			if (prefs != null)
			{
				editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", lastListIndex);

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
	private void savePlaylist()
	{
		Intent intent;

		// Start saving the playlist
		intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.action.SAVE", null, this, Audio252290_PlaylistManager.class);
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252290_playlist.json");
		// The playlist is registered with the manager before the SAVE intent is started, because
		// the intent itself carries only the file name.
		Audio252290_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Hand a new playlist to the audio service, keeping the service's current track selected
	 */
	private void replaceCurrentPlaylist(Playlist newPlaylist)
	{
		Playlist servicePlaylist;
		AudioItem currentItem;
		int index;

		if (audioService != null && newPlaylist != null)
		{
			servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;

					// Example: the service index is 4 and its item 4 is the current item, so index
					// 4 is kept. If item 4 is not the current item, the current item is searched
					// in the new list, first as an object and then by URI; found at 2 gives 2. Not
					// found gives -1, which isValidIndex rejects, leaving the index unchanged.
					index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						currentItem = audioService.getCurrentItem();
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
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startIndex = 0;
		}
	}

	private boolean cachedFileExists(String fileName)
	{
		// False without a bound cache service or with a null or empty file name; otherwise it
		// checks the path the cache service reports for that name.
		return cacheService != null && fileName != null && fileName.length() > 0
			&& new File(cacheService.getCachedFilePath(fileName)).exists();
	}

	private boolean isServiceOnCurrentPlaylist()
	{
		// True if both audioService and playlist are non-null and they represent the
		// same playlist
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean canWriteSettings()
	{
		// Settings.System.canWrite exists from API 23 (M); earlier versions grant write-settings
		// access at install time, so true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.System.canWrite(this);
		else
			return true;
	}

	private boolean isCellularPhone()
	{
		TelephonyManager telephonyManager;

		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE returns false.
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private void updateRefreshMenuItem()
	{
		// Expanding the action view shows the refresh progress; without the item the request is
		// remembered in refreshPending for onCreateOptionsMenu.
		if (refreshItem != null)
		{
			MenuItemCompat.expandActionView(refreshItem);
			refreshPending = false;
		}
		else
			refreshPending = true;
	}

	private void hideRefreshProgress()
	{
		if (refreshItem != null)
			MenuItemCompat.collapseActionView(refreshItem);
		// refreshPending is cleared in both cases so a later menu creation does not show stale
		// progress.
		refreshPending = false;
	}

	void stopBlinking()
	{
		// Acts only once timeCurrentView has been looked up, since the blink runnable toggles only
		// that view; the view is then forced visible so it does not stay hidden mid-blink.
		if (blinker != null)
		{
			if (timeCurrentView != null)
			{
				blinker.stop();
				timeCurrentView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onItemClick(int position)
	{
		// Negative positions are dropped before playTrackAt touches the playlist.
		if (position < 0)
			return;

		playTrackAt(position);

		// Analytics
		analyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * The group id carries the command and the item id the playlist position: 6 track info, 1
	 * ringtone (only on devices with a phone radio), 2 notification, 3 alarm, 4 share.
	 * onContextItemSelected decodes the same pair.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position)
	{
		AudioItem item;

		if (playlist != null && playlist.isValidIndex(position))
		{
			item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (showRingtoneMenu && isCellularPhone())
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			if (showNotificationMenu)
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			if (showAlarmMenu)
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			if (showShareMenu)
				menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}


	// BUILT-IN ACTIVITY FUNCTIONS ////////////////////////////////////////////////////////////////


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result code is not used; access is checked again through Settings.System.canWrite.
		// When granted and a request is parked, it goes on to the storage permission; otherwise
		// the parked request is dropped.
		switch (requestCode)
		{
			case WRITE_SETTINGS_RESULT_CODE:
				// Get the result flag using the Settings class
				if (canWriteSettings())
				{
					if (pendingRequestCode != -1 && pendingPermissionCode != -1)
						handleStoragePermission(pendingRequestCode, pendingPermissionCode);
				}
				else
				{
					pendingRequestCode = -1;
					pendingPermissionCode = -1;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop send intents to the service class; previous and next use the service
	 * when it plays this playlist and otherwise only move the local selection; shuffle toggles and
	 * repeat cycles.
	 */
	@Override
	public void onClick(View view)
	{
		RecyclerView.Adapter adapter;

		if (view != null)
		{
			switch (view.getId())
			{
				case R.id.play:
					if (audioService != null)
					{
						// The local playlist is handed over first so the index below refers to it;
						// with no playlist the index is 0.
						audioService.setPlaylist(playlist);		// make sure real playlist is set
						audioService.startIndex = 0;

						// Create the intent and include the track index as its pending parameter
						Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );

						intent.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0 );
						intent.putExtra( "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0 );
						startService( intent );

						// Analytics
						analyticsEventName();
						getActivityTitleForAnalytics();
					}
					break;

				case R.id.pause:
					if (audioService != null)
						startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
					break;

				case R.id.stop:
					if (audioService != null)
						startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
					break;

				case R.id.prev:
					// Without the service on this playlist, previous only moves the highlighted
					// row; nothing starts playing.
					if (isServiceOnCurrentPlaylist())
						startService( new Intent( audioService.getPrevAction(), null, this, audioService.getClass() ) );
					else if (playlist != null)
					{
						playlist.previous();
						adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					break;

				case R.id.next:
					if (isServiceOnCurrentPlaylist())
						startService( new Intent( audioService.getNextAction(), null, this, audioService.getClass() ) );
					else if (playlist != null)
					{
						playlist.advance(Playlist.AdvanceMode.MANUAL);
						adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					break;

				case R.id.indicator_shuffle:
					if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
						setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					else
						setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					break;

				case R.id.indicator_repeat:
					// Cycle the repeat mode
					Playlist.RepeatMode repeatMode = getRepeatMode();

					switch (repeatMode)
					{
						case OFF:
							setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
							break;

						case ONE_TRACK:
							setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
							break;

						case ALL_TRACKS:
							setRepeatMode( Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
							break;

						default:
							break;
					}
					break;
			}
		}

	}

	/**
	 * The item id is the playlist position and the group id the command; an id of -1 goes to the
	 * superclass. Cases 11, 14 and 15 break out to the analytics calls at the end; the others
	 * return true directly.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int commandId;
		Intent intent;
		AudioItem ai;
		RecyclerView.Adapter adapter;
		boolean refresh;

		commandId = item.getItemId();
		if (commandId == -1)
			return super.onContextItemSelected(item);

		switch (item.getGroupId())
		{
			case 6:
				// Track info
				if (playlist != null)
				{
					ai = playlist.getItem(commandId);
					if (ai != null)
					{
						ai.type.isLiveStream();
						pendingItem = ai;
						// Showing progress dialog 3 makes onPrepareDialog start loading info for
						// pendingItem.
						showDialog(3);
					}
				}
				return true;

			case 1:
				// Ringtone
				if (showRingtoneMenu)
				{
					// Ask for the write settings permission first if it hasn't been granted
					if (canWriteSettings())
						handleStoragePermission(RINGTONE_PERMISSION_CHECK, commandId);
					else
						showWriteSettingsDialog(RINGTONE_PERMISSION_CHECK, commandId);
				}
				return true;

			case 2:
				// Notification sound
				if (showNotificationMenu)
				{
					if (canWriteSettings())
						handleStoragePermission(NOTIFICATION_PERMISSION_CHECK, commandId);
					else
						showWriteSettingsDialog(NOTIFICATION_PERMISSION_CHECK, commandId);
				}
				return true;

			case 3:
				// Alarm sound
				if (showAlarmMenu)
				{
					if (canWriteSettings())
						handleStoragePermission(ALARM_PERMISSION_CHECK, commandId);
					else
						showWriteSettingsDialog(ALARM_PERMISSION_CHECK, commandId);
				}
				return true;

			case 4:
				// Share
				if (showShareMenu)
				{
					intent = null;

					if (playlist != null)
					{
						ai = playlist.getItem(commandId);
						if (ai != null)
						{
							// Get the now playing text and create the share intent
							String nowPlayingText = buildNowPlayingText(ai);
							// Falls back to listening_to with the app name when the item yields no
							// text.
							if (nowPlayingText.length() == 0)
								nowPlayingText = getString(R.string.listening_to, AppNameProvider.getAppName(this, accentColor));

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

					if (intent != null)
						startActivity(intent);
				}
				return true;

			case 11:
				// Cache and play
				if (this.playlist != null)
				{
					ai = this.playlist.getItem(commandId);

					// Only cacheable items that are not live streams
					if (ai != null && ai.isCacheable() && !ai.type.isLiveStream())
					{
						// A fresh request code from IdGenerator for each PendingIntent keeps it
						// from matching an earlier one with equal intents, which with flags 0
						// would be returned as is with its old extras.
						int requestCode = IdGenerator.next();
						Playlist currentPlaylist = this.playlist;
						String title = ai.title;

						Intent autoPlayIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY", null, this, AudioService.class);
						autoPlayIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", commandId);
						autoPlayIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null)
							autoPlayIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", currentPlaylist.id);
						autoPlayIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX", Audio252290_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty())
							autoPlayIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", title);

						// Intent that reloads the playlist after the download completes
						Intent loadIntent = Audio252290_PlaylistManager.buildLoadIntent(this, "Audio252290_playlist.json");
						// The playlist load intent travels inside the play intent as a
						// PendingIntent of its own.
						autoPlayIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

						PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, autoPlayIntent, 0);

						if (pendingIntent == null)
						{
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							return true;
						}

						// Pass this intent to the cache, which starts playback when done
						if (cacheService != null)
						{
							cacheService.download(ai.uri, false, true, pendingIntent);
						}
						else
						{
							intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", ai.uri);
							intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
							intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(intent);
						}
						break;
					}
				}
				return true;

			case 12:
				// Cache
				if (this.playlist != null)
				{
					ai = this.playlist.getItem(commandId);

					// Only cacheable items that are not live streams
					if (ai != null && ai.isCacheable() && !ai.type.isLiveStream())
					{
						if (cacheService != null)
							cacheService.download(ai.uri);
						else
						{
							intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", ai.uri);
							intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				return true;

			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (this.playlist != null && cacheService != null)
				{
					ai = this.playlist.getItem(commandId);
					if (ai != null)
						cacheService.cancelDownload(ai.uri);
				}
				return true;

			case 14:
			case 15:
				playTrackAt(commandId);
				break;

			case 16:
				// Pause
				if (audioService != null && this.playlist != null
					&& this.playlist.isSamePlaylist(audioService.getPlaylist()) && this.playlist.isCurrentIndex(commandId))
				{
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);

					startService( new Intent(audioService.getPauseAction(), null, this, audioService.getClass()) );
				}
				return true;

			case 17:
				// Stop
				if (audioService != null && this.playlist != null
					&& this.playlist.isSamePlaylist(audioService.getPlaylist()) && this.playlist.isCurrentIndex(commandId))
				{
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);

					startService( new Intent(audioService.getStopAction(), null, this, audioService.getClass()) );
				}
				return true;

			case 18:
				// Start at the beginning of the track
				if (audioService != null && this.playlist != null)
				{
					refresh = false;
					// The current track is sought to 0 and its cached progress reset; another row
					// only gets its cached percentage reset, which needs the cache service. The
					// list is refreshed when either happened.
					if (this.playlist.isSamePlaylist(audioService.getPlaylist()) && this.playlist.isCurrentIndex(commandId))
					{
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (cacheService != null)
							cacheService.setPercentage(this.playlist.getUrl(commandId), 0);
						refresh = true;
					}
					else if (cacheService != null)
					{
						cacheService.setPercentage(this.playlist.getUrl(commandId), 0);
						refresh = true;
					}

					if (refresh)
					{
						adapter = this.recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				return true;

			case 19:
				// Delete from the cache
				if (this.playlist != null)
				{
					ai = this.playlist.getItem(commandId);
					if (ai != null)
					{
						// Deletion goes to the bound cache service, or otherwise to
						// AudioCacheService as a DELETE intent carrying the URI.
						if (cacheService != null)
						{
							cacheService.deleteFromCache(ai.uri);
						}
						else
						{
							intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", ai.uri);
							startService(intent);
						}
					}
				}
				return true;

			default:
				return super.onContextItemSelected(item);
		}


		analyticsEventName();
		getActivityTitleForAnalytics();

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		boolean trackInfoRequested;

		// Order matters: the controls stub must be inflated before buttons are looked up, and the
		// RecyclerView must exist before refreshAdapter runs below.
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance( this );

		setToolbarTitle(R.string.Audio252290_activity_title);

		// Inflate the music controls
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// -1 leaves the inflated root with its own id instead of assigning a new one.
			stub.setInflatedId( -1 );
			if (stub.inflate() == null)
				stub.setVisibility(View.GONE);
		}

		// Set the play button click handler
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		// Set the pause button click handler
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		// Set the previous button click handler
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);

		// Set the next button click handler
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		// Set the shuffle button click handler
		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null)
			shuffleButton.setOnClickListener(this);

		// Set the repeat button click handler
		ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatButton != null)
			repeatButton.setOnClickListener(this);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Load the accent color, if necessary
		if (accentColor == -1)
			accentColor = AppNameProvider.getAppNameResId(this);

		// If the saved instance state is available, restore the track info
		// and refresh action icon state
		if (savedInstanceState != null)
		{
			// Restores the dialog, title and refresh state saved by onSaveInstanceState under the
			// same keys.
			trackInfoRequested = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoRequested;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A load still in progress counts as requested info, which makes loadPlaylist below
			// use a maximum age of 0.
			if (pendingItem != null)
				trackInfoRequested = true;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if ( statusText != null )
				setTrackTitle( statusText );

			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
			trackInfoRequested = false;

		// Load the intent values
		boolean fromNotification;
		Intent intent = getIntent();
		if (intent != null)
		{
			// The AutoPlayTrack extra is honoured only on a fresh start, so recreating the
			// activity, for example on rotation, does not restart the track.
			autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		else
		{
			fromNotification = false;
		}

		// Don't auto-start if we were started from a notification
		autoPlayPending = (savedInstanceState == null && !fromNotification);

		// Create the adapter (or load the playlist) unless the playlist is already loading
		if (!Audio252290_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio252290_track_types, R.array.Audio252290_track_files);
			if (playlistExpandable)
			{
				refreshNeeded = true;
				// Example: a fresh launch without the info dialog passes DAY_IN_MILLIS; a
				// recreation while the dialog is showing passes 0.
				loadPlaylist(!showingTrackInfo && !trackInfoRequested
					? DateUtils.DAY_IN_MILLIS
					: 0);
			}
			else
			{
				Playlist.PlaylistExpander builder;

				// Without expansion the playlist is built straight from the track resources and
				// shown at once.
				builder = new Playlist.PlaylistExpander(this);
				builder.path = "Audio252290/playlist_732749_417767_252290";
				builder = builder.addTracks(
					this,
					R.array.Audio252290_track_files,
					R.array.Audio252290_track_titles,
					R.array.Audio252290_track_descriptions,
					R.array.Audio252290_track_types
				);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = getRepeatMode();
				builder.id = getClass().getName();

				playlist = builder.build();
				refreshAdapter();
			}
		}

		else	// loading playlist
		{
			// Restored instances already have these flags from the saved state, so they are
			// recomputed only on a fresh start.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio252290_track_types, R.array.Audio252290_track_files);
				refreshNeeded = playlistExpandable;
			}

			// If the playlist is expanding, then update the refresh action item's
			// icon
			if (Audio252290_PlaylistManager.isExpanding(this))
				updateRefreshMenuItem();
		}


		// Set the volume control stream to the music stream
		setVolumeControlStream( AudioManager.STREAM_MUSIC );


		// Load the ad layout
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Determine the orientation
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();

		// -1 asks for the theme-derived color; onToolbarSwatchReady may apply another color later.
		applyToolbarColors(-1);

	}

	/**
	 * Dialog 2 is the track info dialog whose contents onPrepareDialog fills; dialog 3 is the
	 * indeterminate progress shown while info loads.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		LayoutInflater inflater;

		switch (id)
		{
			case 2:
				// The layout details are set in onPrepareDialog()
				inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				return new AlertDialog.Builder(this)
					.setTitle(R.string.audio_context_menu_track_info)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dlg, int button) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dlg) {
							showingTrackInfo = false;
						}
					})
					.create();

			case 3:

				// Create the progress dialog box
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling stops the info task and removes the dialog, so the next showDialog(3)
				// builds a fresh one and onPrepareDialog starts a new load.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dlg) {
						if (infoTask != null)
						{
							infoTask.cancel(true);

							// Clear the task references
							infoTask = null;
							pendingItem = null;

							removeDialog(3);
						}
					}
				});
				return progressDialog;

			default:
				break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * The share item is always shown as an action with the share icon or removed; the refresh item
	 * is kept only when refreshNeeded, and a deferred progress request is replayed once it exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater;
		MenuItem shareItem;

		inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Create the share menu item
		if (showShareAction)
		{
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				// Default the icon to the share icon
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}

			}
		}
		else
			menu.removeItem(R.id.share);

		// Create the refresh menu item
		if (refreshNeeded)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending)
				updateRefreshMenuItem();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.loadContentAd( this, (LinearLayout)findViewById( R.id.contentAdLayout ) );
	}

	@Override
	protected void onDestroy()
	{
		// Cancels the running info task and the blinker so neither touches this activity after it
		// is destroyed.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		if (blinker != null)
			blinker.stop();

		pendingItem = null;

		audioService = null;

		super.onDestroy();
	}

	/**
	 * Handled items return true here. Shuffle items and repeat items without a playlist are also
	 * passed to the superclass, whose answer becomes the result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		String nowPlayingText;
		boolean handledHere;
		Intent intent;
		Playlist.ShuffleMode shuffleMode;
		Playlist.RepeatMode repeatMode;

		handledHere = true;
		switch (item.getItemId())
		{
			case R.id.shuffle_mode_on:
				shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				handledHere = false;
				break;

			case R.id.shuffle_mode_off:
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				handledHere = false;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
				}
				else
					handledHere = false;
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
				}
				else
					handledHere = false;
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
				}
				else
					handledHere = false;
				break;

			case R.id.stop:
				if (audioService != null)
					startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
				break;

			case R.id.share:
				nowPlayingText = "";

				// Try to get the now playing text from the service
				if (audioService != null && audioService.hasTrack())
				{
					nowPlayingText = audioService.getNowPlayingText();
					if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
							nowPlayingText = getString(R.string.listening_to, nowPlayingText);
					else
						nowPlayingText = "";

					final AudioItem track = audioService.getCurrentItem();
					if (track != null
						&& track.isRemote())
					{
						if (nowPlayingText.length() > 0)
							nowPlayingText += " ";
						nowPlayingText += track.uri;
					}
				}
				else
				{
					if (playlist != null && playlist.getCurrentIndex() != -1 )
						nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
				}

				// Create the share intent
				if (nowPlayingText.length() == 0)
					nowPlayingText = getString(R.string.listening_to, AppNameProvider.getAppName( this, accentColor ) );

				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
				startActivity(intent);
				break;

			case R.id.refresh:
				// Saving the scroll position first lets refreshAdapter scroll back after the
				// expanded playlist arrives.
				savePlaylistState();
				expandPlaylist();
				analyticsEventName();
				getActivityTitleForAnalytics();
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
				break;

			default:
				handledHere = false;
				break;
		}

		if ( handledHere )
			return true;

		if (!super.onOptionsItemSelected(item))
			return false;
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Save the playlist position
		savePlaylistState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		View view;

		// Runs on every showDialog, so the content always reflects the current fields, not those
		// from the dialog's creation.
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			case 2:
				if (showingTrackInfo && trackInfoView != null)
				{
					// Update the title text
					view = trackInfoView.findViewById( R.id.title_text );
					// An empty or missing title shows track_has_no_title.
					if (view != null)
						((TextView)view).setText( trackInfoTitle == null || trackInfoTitle.length() == 0 ? getString( R.string.track_has_no_title ) : trackInfoTitle );


					// Show the artist view
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Each section (artist, album, year, shoutcast, description) hides its
					// heading, rule line and text when its field is null or empty, and shows and
					// fills them otherwise.
					if (trackInfoArtist == null || trackInfoArtist.length() == 0)
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artistText != null)
							artistText.setVisibility(View.GONE);
					}
					else
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artistText != null)
						{
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}

					// Show the album view
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() == 0)
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (albumText != null)
							albumText.setVisibility(View.GONE);
					}
					else
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (albumText != null)
						{
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}

					// Show the year view
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() == 0)
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (yearText != null)
							yearText.setVisibility(View.GONE);
					}
					else
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (yearText != null)
						{
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}

					// Show the shoutcast view
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0)
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null)
							shoutcastText.setVisibility(View.GONE);
					}
					else
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null)
						{
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}

					// Show the description view
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() == 0)
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null)
							descriptionText.setVisibility(View.GONE);
					}
					else
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null)
						{
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							// Scroll the view to the saved position now that we have the text
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							// The scroll is posted so it runs after the new text has been laid
							// out; scrolling at once could be cut short by the old content height.
							if (scrollView != null)
							{
								scrollView.post(new Runnable() {
									@Override
									public final void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}

				}
				break;

			case 3:
				if (pendingItem != null)
				{
					// A live stream starts a stream info task, unless its URI is lastBadHtml, in
					// which case the dialog opens at once with empty metadata.
					if (pendingItem.type.isLiveStream())
					{
						if (shouldRefreshTrackInfo(pendingItem.uri))
						{
							final AudioItem item = pendingItem;
							pendingItem = item;
							StreamInfoTask streamTask = new StreamInfoTask(new Audio252290StreamCallback(this, item));
							infoTask = streamTask;
							streamTask.execute(new String[] { item.uri });
						}
						else
							showTrackInfo(pendingItem, TrackMetadata.empty());
					}
					else
					{
						final AudioItem item = pendingItem;
						pendingItem = item;
						TrackInfoCallback onLoad = new Audio252290InfoLoadedCallback(this, item);
						if (item.isAsset())
						{
							AssetMetadataTask assetTask = new AssetMetadataTask(onLoad);
							infoTask = assetTask;
							try
							{
								String filename = item.uri;
								String parent = playlist != null ? playlist.folder : null;
								// Asset paths are resolved under the playlist folder. Example:
								// folder "music" and URI "a.mp3" open "music/a.mp3". A failed open
								// clears the task references and posts the fallback runnable
								// instead.
								if (parent != null && !"".equals(parent))
									filename = parent + "/" + filename;
								assetTask.execute(getAssets().openFd(filename));
							} catch (IOException e)
							{
								e.printStackTrace();

								// Clear the task references
								infoTask = null;
								pendingItem = null;

								if (handler != null)
								{
									handler.post(new Audio252290InfoFallback(this, item));
								}
							}
						}
						else
						{
							FileMetadataTask fileTask = new FileMetadataTask(onLoad);
							infoTask = fileTask;
							fileTask.execute(new String[] { item.uri });
						}

					}
				}
				else
				{
					// With no pending item, for example after a cancel, the error runnable is
					// posted.
					if (handler != null)
					{
						handler.post(new Audio252290InfoErrorRunnable(this));
					}
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Re-checks the shuffle and repeat radio items from preferences each time the menu is about to
	 * show, so changes made through the toolbar buttons appear in the menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item;
		SubMenu subMenu;

		// Check the appropriate shuffle mode
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				item = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}

		// Check the appropriate repeat mode
		item = menu.findItem(R.id.repeat_mode);
		if (item != null)
		{
			subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				Playlist.RepeatMode mode = getRepeatMode();
				int modeId;
				switch (mode)
				{
					case ALL_TRACKS: modeId = R.id.repeat_mode_all; break;
					case ONE_TRACK: modeId = R.id.repeat_mode_single; break;
					case OFF:
					default: modeId = R.id.repeat_mode_off; break;
				}

				item = subMenu.findItem(modeId);
				if (item != null)
					item.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The position comes from pendingPermissionCode, set before the request, and only a grant
		// of the first permission counts.
		switch (requestCode)
		{
			case RINGTONE_PERMISSION_CHECK:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setAsRingtone(pendingPermissionCode, RingtoneManager.TYPE_RINGTONE);
				break;

			case NOTIFICATION_PERMISSION_CHECK:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setAsRingtone(pendingPermissionCode, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case ALARM_PERMISSION_CHECK:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setAsRingtone(pendingPermissionCode, RingtoneManager.TYPE_ALARM);
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		// Cleared for every request code, including those passed to the superclass.
		pendingRequestCode = -1;
		pendingPermissionCode = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// For expandable playlists the stored manager status decides: EXPANDED re-expands from
		// resources, SAVED reloads with a day's maximum age, and any other status does nothing.
		if ( playlistExpandable )
		{
			AdManager.refresh();
            PlaylistStatus status = Audio252290_PlaylistManager.getStoredStatus( this );
            if ( status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if ( status == PlaylistStatus.SAVED )
                loadPlaylist( DateUtils.DAY_IN_MILLIS );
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
		// Marks a configuration retain; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The keys written here are the ones onCreate reads back; the scroll position is captured
		// only while the info dialog is showing.
		super.onSaveInstanceState(outState);

		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastBadHtml);

		// Save the current track info
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if ( showingTrackInfo && trackInfoView != null )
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

		// Save the action item state
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);

	}

	@Override
	protected void onStart()
	{
		Intent intent;

		super.onStart();

		// The preferred player type is re-read on each start.
		prefMode = PodcastPreferences.getPlayerType( this );

		// Start the audio service, connecting only to it for now
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		// Create the broadcast receiver(s)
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
				broadcastManager.registerReceiver( audioReceiver, filter );
		}

		// Create the ringtone receiver
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				broadcastManager.registerReceiver( ringtoneReceiver, filter );
		}

		// Create the playlist manager receiver
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252290.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				broadcastManager.registerReceiver( playlistReceiver, filter );
		}

		// Update the views
		refreshPlaybackUi();

	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Expandable playlists are saved on stop unless the manager is already saving.
		if ( playlistExpandable
				&& !Audio252290_PlaylistManager.isSaving(this) )
			savePlaylist();

		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel( true );
			cacheSyncTask = null;
		}

		// Disconnect from the audio service
		if (serviceBound || bindRequested)
		{
			// Unbinds when a bind was requested even if it never connected, and resets both flags
			// so onStart binds again.
			unbindService(playbackConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Disconnect the broadcast receiver(s)
		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver( audioReceiver );
			audioReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver( ringtoneReceiver );
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver( playlistReceiver );
			playlistReceiver = null;
		}

		// Dropping the cached views makes the next refresh look them up again in the current
		// layout.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
	}

	@Override
	protected void onToolbarSwatchReady(int swatchIndex, int secondaryIndex)
	{
		LinearLayout musicControls;

		// A swatch of -1 leaves the controls' background as it is; the secondary value is still
		// passed on, and -1 there means the theme color.
		if (swatchIndex != -1)
		{
			toolbarColor = swatchIndex;
			musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null)
				musicControls.setBackgroundColor(toolbarColor);
		}

		applyToolbarColors(secondaryIndex);
	}

	/**
	 * The superclass call is skipped.
	 */
	@Override
	protected void onUserLeaveHint()
	{
		// Don't call super
	}

	/**
	 * Supplies the layout through the superclass's hook.
	 */
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	/**
	 * Returns a string describing the track for the purpose of sharing.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		// Builds "title (genre, artist, album)" with empty parts left out, then a space and the
		// URI when it is shareable, all wrapped in listening_to. Example: title "Song", no genre,
		// artist "A", album "B" gives "Song (A, B)". Without a title only the URI is used, and a
		// null item, or one with no title or URI, gives "".
		String trackText;
		String genre;
		String title;
		String artist;
		String album;
		boolean hasGenre;
		boolean hasArtist;
		boolean hasAlbum;

		trackText = "";
		if (item != null)
		{
			title = item.title;
			if (title != null && title.length() > 0)
			{
				genre = item.year;
				artist = item.artist;
				album = item.album;

				hasGenre = (genre != null && genre.length() > 0);
				hasArtist = (artist != null && artist.length() > 0);
				hasAlbum = (album != null && album.length() > 0);

				trackText = title;
				if (hasGenre || hasArtist || hasAlbum)
				{
					trackText += " (";
					if (hasGenre)
					{
						trackText += genre;
						if (hasArtist)
							trackText += ", " + artist;
						if (hasAlbum)
							trackText += ", " + album;
					}
					else if (hasArtist)
					{
						trackText += artist;
						if (hasAlbum)
							trackText += ", " + album;
					}
					else if (hasAlbum)
						trackText += album;
					trackText += ")";
				}
				if (item.isRemote())
				{
					if (trackText.length() > 0)
						trackText += " ";
					trackText += item.uri;
				}
			}
			else if (item.uri != null && item.uri.length() > 0)
				trackText = item.uri;
		}

		return (trackText.length() > 0) ? getString( R.string.listening_to, trackText ) : "";
	}


	@Override
	public String[] getParentClassNamesArray()
	{
		// Class names of possible parent screens, read from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable()
	{
		// Uses the shared checker with the "material" key to decide whether the parent screen can
		// be reached.
		return navHelper.isReachable(this, "material");
	}


	@Override
	protected boolean getHandleCustomWindowColor()
	{
		// False keeps the window colors out of this activity's hands.
		return false;
	}

	/**
	 * @return "Audio"
	 */
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Audio";
	}

	/**
	 * Return the activity title for analytics
	 * @return Activity title
	 */
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Audio252290_activity_title);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	/**
	 * Brings the cache state of each playlist item in line with the files on disk
	 * and the audio service's current track
	 */
	final class CacheSyncTask
		extends AsyncTask
	{
		/**
		 * All reads go through this reference; it must be set before execute, or doInBackground
		 * fails on its first access.
		 */
		Audio252290 activity;

		/**
		 * Walks every playlist item until cancelled. With a service it reconciles cache flags with
		 * files on disk, resumes queued downloads when the queue is enabled, stops play states on
		 * tracks that are not current, and copies the current track's state from the service;
		 * without a service it only reconciles files.
		 */
		@Override
		protected final Object doInBackground(Object[] params)
		{
			Playlist currentPlaylist = activity.playlist;
			boolean changed = false;
			if (currentPlaylist != null && activity.cacheService != null)
			{
				// Names follow what each setting gates: the cache setting stands in for usable
				// storage and the queue setting for allowed downloads.
				boolean storageMounted = CacheSettings.isCacheEnabled();
				boolean networkAvailable = CacheSettings.isQueueEnabled();
				if (activity.audioService != null)
				{
					boolean onCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					AudioItem currentItem = onCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					changed = false;
					for (int index = 0; index < count && !isCancelled(); index++)
					{
						AudioItem item = activity.playlist.getItem(index);
						if (item != null)
						{
							String uri = item.uri;
							boolean isCurrent = item.isSameAs(currentItem);
							if (activity.cacheService.contains(uri))
							{
								CacheItem cacheItem = activity.cacheService.getItem(uri);
								if (cacheItem.downloaded)
								{
									// Example: an item marked downloaded whose file is gone, or
									// with the cache setting off, is marked not cached and counts
									// as a change.
									if (!(storageMounted && activity.cachedFileExists(cacheItem.fileName)))
									{
										activity.cacheService.setCached(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (storageMounted && activity.cachedFileExists(cacheItem.fileName))
										activity.cacheService.setCached(uri, true);
									else
										activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								if (networkAvailable && state == CacheItem.CacheState.QUEUED)
								{
									if (item.isCacheable() && !item.type.isLiveStream())
										activity.cacheService.download(item.uri);
								}
								else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!onCurrentPlaylist || !isCurrent))
								{
									activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The current track gets STREAMING or PLAYING while playing and PAUSED
							// while paused; in any other service state it is left untouched.
							if (onCurrentPlaylist && isCurrent)
							{
								AudioCacheService service;
								CacheItem.CacheState newState;
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										service = activity.cacheService;
										newState = CacheItem.CacheState.STREAMING;
									}
									else
									{
										service = activity.cacheService;
										newState = CacheItem.CacheState.PLAYING;
									}
								}
								else
								{
									if (!activity.audioService.isPaused())
										continue;
									service = activity.cacheService;
									newState = CacheItem.CacheState.PAUSED;
								}
								service.setStatus(uri, newState);
								changed = true;
							}
						}
					}
				}
				else
				{
					int count = activity.playlist.size();
					changed = false;
					for (int index = 0; index < count && !isCancelled(); index++)
					{
						AudioItem item = activity.playlist.getItem(index);
						if (item != null)
						{
							String uri = item.uri;
							if (activity.cacheService.contains(uri))
							{
								CacheItem cacheItem = activity.cacheService.getItem(uri);
								if (cacheItem.downloaded)
								{
									// Without a service, downloaded items whose files exist are
									// skipped, and items neither downloaded nor in DOWNLOADED
									// state are skipped.
									if (storageMounted && activity.cachedFileExists(cacheItem.fileName))
										continue;
									activity.cacheService.setCached(uri, false);
								}
								else
								{
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
										continue;
									if (storageMounted && activity.cachedFileExists(cacheItem.fileName))
										activity.cacheService.setCached(uri, true);
									else
										activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
								}
								changed = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				AudioCacheService service = activity.cacheService;
			}
			// true tells onPostExecute that at least one cache state changed.
			return new Boolean(changed);
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			Boolean changed = (Boolean)result;
			// Refreshes the list only when something changed, the task was not cancelled and the
			// RecyclerView exists.
			if (!isCancelled() && changed && activity.recyclerView != null)
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}


}
