/*
 * Activity that lists an audio playlist and drives playback through a bound AudioService, with a
 * per-track context menu for track info, sharing, ringtone setting and cache actions. The playlist
 * is either built at once in onCreate from parallel resource arrays or obtained asynchronously
 * from Audio252306_PlaylistManager, whose load, expand and save results come back as local
 * broadcasts to PlaylistManagerReceiver. Binding completes later than onCreate, so
 * onServiceConnected and setupRecyclerAdapter both attempt the playlist hand-off and the one-time
 * auto-play; whichever finds both a playlist and a service first does it. onStart binds the
 * service and registers the receivers, and onStop undoes both. Shuffle and repeat modes are kept
 * in shared preferences and pushed to both the local and the service playlist.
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
 * Shows a list of audio tracks and controls for playback.
 */
public class Audio252306 extends AndromoActivity
	implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	private static boolean enabled = true;
	/**
	 * Shared by every instance of this activity; isParentReachable asks it whether the parent
	 * screen is reachable, passing the "material" key.
	 */
	static private AndromoActivity.ActivityReachabilityChecker parentChecker = new AndromoActivity.ActivityReachabilityChecker();

	/**
	 * Background color of the music controls, stored by onToolbarSwatchReady only when the swatch
	 * supplies a color other than -1.
	 */
	private int toolbarColor;
	/**
	 * Last text passed to setTrackTitle. It is saved as "StatusText" so a recreated activity shows
	 * the same title before the service is bound, and refreshPlayerState and the receivers compare
	 * it with the no_track string to decide whether to overwrite it.
	 */
	private String statusText;
	/**
	 * Set in onServiceConnected from the binder and cleared in onDestroy. Binding is asynchronous,
	 * so nearly every method checks it for null before use.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private boolean cacheServiceBound;
	/**
	 * Set when cacheConnection connects. While it is null, the cache actions of the context menu
	 * fall back to starting AudioCacheService with an explicit intent instead of calling it
	 * directly.
	 */
	private AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Background cache reconciliation task; onStop cancels it and drops the reference.
	 */
	private CacheSyncTask cacheTask;
	/**
	 * Root view of the track info dialog, inflated in onCreateDialog for id 2; onPrepareDialog
	 * fills it and onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;

	/**
	 * Becomes true in onRetainCustomNonConfigurationInstance and is reset to false in onPause.
	 */
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh menu item, found only when needRefreshAction is true; null until the options menu is
	 * created or when the item was removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Records that the refresh spinner was asked for before refreshItem existed, so
	 * onCreateOptionsMenu can show it once the item appears. It is saved as
	 * "StartProgressWhenActionReady".
	 */
	private boolean refreshPending;
	/**
	 * True for playlists that come from the playlist manager; onCreateOptionsMenu keeps the
	 * Refresh item only in that case.
	 */
	private boolean needRefreshAction;

	// Track info dialog state:
	boolean showingTrackInfo;
	/**
	 * Vertical scroll offset of the track info dialog; saved only while the dialog shows,
	 * otherwise restored as 0, and reset to 0 each time new track info arrives.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched. It is set from the context menu before the progress
	 * dialog opens, read by onPrepareDialog for dialog 3, cleared when the info arrives or the
	 * dialog is cancelled, and saved as "GettingTrackInfo" across recreation.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task for the track info dialog; cancelled when the progress dialog is
	 * cancelled and in onDestroy.
	 */
	InfoLoadTask loadTask;
	/**
	 * Compared with a live stream URI in hasNewLastBadHtml: stream info is fetched only for a URI
	 * that differs from this value. Saved under "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * True when the playlist is loaded or expanded by the playlist manager rather than built in
	 * onCreate; decides whether onStop saves it and onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * True only on a fresh launch that did not come from the notification. It is consumed once, by
	 * onServiceConnected or setupRecyclerAdapter, and set false afterwards whether or not playback
	 * was started.
	 */
	private boolean autoPlayOnStart;

	private Playlist playlist;
	private CacheController cacheObserver;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Holds the value returned by AppNameProvider.getAppNameResId and is passed back to
	 * AppNameProvider.getAppName when composing share text; -1 means it has not been fetched yet.
	 */
	int appColor = -1;
	/**
	 * Ringtone request (1, 2 or 3) waiting on a permission prompt; -1 when none is pending.
	 */
	private int pendingRequestCode = -1;
	/**
	 * Holds the second argument of setRingtoneWithPermission, which callers fill with the track
	 * position; setRingtoneForItem later receives it as the item index. -1 when none is pending.
	 */
	private int pendingRingtoneType = -1;
	/**
	 * Read from PodcastPreferences in every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int activeColor = -536870913;
	private int inactiveColor = -536870913;
	/**
	 * serviceBound turns true only in onServiceConnected; bindRequested turns true as soon as
	 * bindService is called. onStart binds only when both are false, and onStop unbinds when
	 * either is true so a bind still in progress is released too.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionVisible = true;
	/**
	 * Current phase of the blinking time text; each blink tick flips it.
	 */
	private boolean blinkState = false;
	/**
	 * Created on the thread that constructs the activity, so the runnables posted to it run on the
	 * UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation taken in onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Track index from the "AutoPlayTrack" extra, read only on first creation so a rotation does
	 * not replay it; -1 means no explicit track. Cleared once the hand-off code has seen it.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Connection for AudioService, bound in onStart and, if not bound yet, in playTrackAt; onStop
	 * unbinds it.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The binder exposes the service through serviceReference. Binding completes after onStart
			// has returned, so the player state, the blink state and the playlist hand-off are all
			// redone here.
			Audio252306.this.audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
			Audio252306.this.serviceBound = true;
			// The controls were drawn in onStart without a service, so they are redrawn now that
			// position, duration and state can be read.
			Audio252306.this.refreshPlayerState();
			// A paused player would not trigger a Paused broadcast after the activity comes back,
			// so blinking is resumed here.
			if ((Audio252306.this.audioService != null) && Audio252306.this.isPlayingThisPlaylist()
				&& (Audio252306.this.audioService.getState() == AudioService.PlaybackState.Paused))
				Audio252306.this.startBlinkingText();
			if ((Audio252306.this.playlist != null) && (Audio252306.this.audioService != null))
			{
				Playlist servicePlaylist = Audio252306.this.audioService.getPlaylist();
				// The service already holds a non-empty playlist. If it is the same playlist, this
				// activity adopts the service's instance so both share one current index and
				// order; if it is a different one, the service playlist is left alone.
				if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
				{
					if (Audio252306.this.playlist.isSamePlaylist(servicePlaylist))
					{
						Audio252306.this.playlist = servicePlaylist;
						Audio252306.this.audioService.startIndex = 0;
						Audio252306.this.audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter)Audio252306.this.recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(servicePlaylist);
					}
				}
				else
				{
					// The service has no playlist or an empty one, so this activity's playlist is
					// handed over without starting playback.
					Audio252306.this.audioService.setPlaylist(Audio252306.this.playlist);
					Audio252306.this.audioService.startIndex = 0;
					Audio252306.this.audioService.setAutoPlay(false);
				}
				boolean samePlaylist = Audio252306.this.playlist.isSamePlaylist(Audio252306.this.audioService.getPlaylist());
				// Auto-play is allowed when the service is stopped, or paused on some other
				// playlist. For example, paused on another activity's playlist gives true and this
				// list starts; paused on this same list gives false and the pause is kept.
				boolean mayAutoPlay = Audio252306.this.audioService.isStopped()
					|| (Audio252306.this.audioService.isPaused() && !samePlaylist);
				// An explicit track from the intent takes precedence over the plain auto-play, and
				// both flags are cleared so neither fires again, even when mayAutoPlay was false.
				if (Audio252306.this.autoPlayTrack >= 0)
				{
					if (mayAutoPlay)
						Audio252306.this.playTrackAt(Audio252306.this.autoPlayTrack);
					Audio252306.this.autoPlayTrack = -1;
					Audio252306.this.autoPlayOnStart = false;
				}
				else if (Audio252306.this.autoPlayOnStart)
				{
					if (mayAutoPlay)
						Audio252306.this.playTrackAt(0);
					Audio252306.this.autoPlayOnStart = false;
				}
			}
			// Icons follow the persisted modes, which may differ from those of the adopted service
			// playlist.
			Audio252306.this.updateShuffleIcon(Audio252306.this.getShuffleMode());
			Audio252306.this.updateRepeatIcon(Audio252306.this.getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Clears the bound flag. The binding stays registered until onStop unbinds it.
			Audio252306.this.serviceBound = false;
		}
	};

	/**
	 * Connection for AudioCacheService. On connect it passes the generic cache file name to
	 * mergeAndDelete before naming this activity's own cache file in makeCurrent.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			Audio252306.this.cacheService = (AudioCacheService)((ServiceBinder)binder).serviceReference.get();
			Audio252306.this.cacheServiceBound = true;
			Audio252306.this.cacheService.mergeAndDelete("audio_cache.dat");
			Audio252306.this.cacheService.makeCurrent("Audio252306_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the flag and the observer are cleared; the cacheService reference itself is
			// kept.
			Audio252306.this.cacheServiceBound = false;
			Audio252306.this.cacheObserver = null;
		}
	};

	// Toggles the current time text on and off while playback is paused.
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			// Does nothing until the time view has been looked up. Each tick flips the phase: with
			// blinkState false the text is hidden and blinkState becomes true, and the next tick
			// shows it again.
			if (Audio252306.this.currentTimeView != null)
			{
				if (Audio252306.this.blinkState)
					Audio252306.this.currentTimeView.setVisibility(View.VISIBLE);
				else
					Audio252306.this.currentTimeView.setVisibility(View.INVISIBLE);
				Audio252306.this.blinkState = !Audio252306.this.blinkState;
			}
		}
	});

	/**
	 * Progress polling: while the service reports playing, it reads the position once a second,
	 * shows it on the seek bar and as formatted text, and reposts itself on the seek bar. A
	 * position of -1 shows 0:00.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (Audio252306.this.audioService != null)
			{
				if (Audio252306.this.seekBar != null)
				{
					int position = Audio252306.this.audioService.getPosition();
					if (position != -1)
					{
						Audio252306.this.seekBar.setProgress(position);
						Audio252306.this.setCurrentTimeText(TimeFormatter.format(position));
					}
					else
					{
						Audio252306.this.seekBar.setProgress(position);
						Audio252306.this.setCurrentTimeText("0:00");
					}
					// Rescheduling stops as soon as playback is not running; refreshPlayerState
					// starts the loop again when playing resumes.
					if (Audio252306.this.audioService.isPlaying())
						Audio252306.this.seekBar.postDelayed(Audio252306.this.progressUpdater, 1000L);
				}
			}
		}
	};

	/**
	 * Builds a String describing the audio track, used when sharing it.
	 * @param audioItem an AudioItem describing the track to share.
	 * @return a String that describes the track.
	 */
	private String buildNowPlayingText(AudioItem audioItem)
	{
		// Builds "title (artist, album, year)", leaving out empty parts. For example, title
		// "Song", artist "Band", album "Live" gives "Song (Band, Live)". A shareable URI follows
		// after a space. Without a title only the URI is used. A non-empty text is formatted
		// through listening_to; an empty one gives "".
		String text = "";
		if (audioItem != null)
		{
			String title = audioItem.title;
			String artist = audioItem.artist;
			String album = audioItem.album;
			String year = audioItem.year;
			if ((title != null) && (title.length() > 0))
			{
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				text = title;
				if (hasArtist || hasAlbum || hasYear)
				{
					text += " (";
					if (hasArtist)
					{
						text += artist;
						if (hasAlbum)
							text += ", " + album;
						if (hasYear)
							text += ", " + year;
					}
					else if (hasAlbum)
					{
						text += album;
						if (hasYear)
							text += ", " + year;
					}
					else if (hasYear)
						text += year;
					text += ")";
				}
				// Only items for which isRemote is true get their URI appended, so "Song (Band)"
				// for a remote track becomes "Song (Band) " followed by the URI.
				if (audioItem.isRemote())
				{
					if (text.length() > 0)
						text += " ";
					text += audioItem.uri;
				}
			}
			else
			{
				// Without a title the URI is used whether or not the item is remote.
				String uri = audioItem.uri;
				if ((uri != null) && (uri.length() > 0))
					text = audioItem.uri;
			}
		}
		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Always gives "audio_event"; the callers in this class call it without using the result.
	 */
	private static String getAnalyticsEventName()
	{
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

		this.setToolbarTitle(R.string.Audio252306_activity_title);

		// The music controls are inflated into the stub; an inflated id of -1 lets the inflated
		// view keep the id from its own layout. If inflation gives no view the stub is hidden.
		ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
		}

		// Play and pause may already be cached by updatePlayPauseButtons, so they are looked up
		// only when missing. All control buttons report to this activity's onClick.
		if (this.playButton == null)
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		ImageButton ib;
		ib = (ImageButton)this.findViewById(R.id.prev);
		if (ib != null)
			ib.setOnClickListener(this);
		ib = (ImageButton)this.findViewById(R.id.next);
		if (ib != null)
			ib.setOnClickListener(this);
		ib = (ImageButton)this.findViewById(R.id.indicator_shuffle);
		if (ib != null)
			ib.setOnClickListener(this);
		ib = (ImageButton)this.findViewById(R.id.indicator_repeat);
		if (ib != null)
			ib.setOnClickListener(this);

		// The layout must contain the recycler; later code uses this.recyclerView without a null
		// check.
		this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
		this.recyclerView.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);

		if (this.appColor == -1)
			this.appColor = AppNameProvider.getAppNameResId(this);

		// These locals exist only to choose the playlist max age below: a dialog that was open or
		// loading forces a fresh load.
		boolean showingTrackInfo = false;
		boolean gettingTrackInfo = false;
		// Keys must match those written in onSaveInstanceState.
		if (savedInstanceState != null)
		{
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = this.showingTrackInfo;
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = this.pendingItem != null;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			// The restored title is shown at once, before the service is bound.
			if (this.statusText != null)
				this.setTrackTitle(this.statusText);
			this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent startingIntent = this.getIntent();
		boolean fromNotification = false;
		if (startingIntent != null)
		{
			// The extra is honored only on first creation; a recreated activity gets -1 so a
			// rotation does not start the track again.
			this.autoPlayTrack = (savedInstanceState == null) ? startingIntent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = startingIntent.getBooleanExtra("fromNotification", false);
		}

		// A recreated activity or one opened from the notification does not auto-play, so
		// returning to the screen does not restart playback.
		this.autoPlayOnStart = (savedInstanceState == null) && !fromNotification;

		// When the playlist manager is not loading or expanding a list, expandable lists load
		// asynchronously and the others are built at once from the resource arrays.
		if (!Audio252306_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Decided from the track type and file arrays together.
			this.playlistExpandable =
				Playlist.isExpandable(this, R.array.Audio252306_track_types, R.array.Audio252306_track_files);
			if (this.playlistExpandable)
			{
				// The playlist is loaded asynchronously; show the Refresh action until it arrives.
				this.needRefreshAction = true;

				// A max age of 0 forces a reload when track info was being shown.
				long maxAgeMillis = (showingTrackInfo || gettingTrackInfo) ? 0 : 1000 * 24 * 60 * 60;
				// The result comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
				// the receiver call expandPlaylist.
				this.loadPlaylist(maxAgeMillis);
			}
			else
			{
				// path, source, shuffle mode, repeat mode and id are the same values that
				// expandPlaylist uses, so the playlist built here and one expanded by the manager
				// carry matching settings.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.path = "Audio252306/playlist_732749_417767_252306";
				builder = builder.addTracks(this, R.array.Audio252306_track_files, R.array.Audio252306_track_titles, R.array.Audio252306_track_descriptions, R.array.Audio252306_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = this.getShuffleMode();
				builder.repeatMode = this.getRepeatMode();
				builder.id = this.getClass().getName();
				this.playlist = builder.build();
				// The service is usually not bound yet at this point, so the auto-play part of
				// setupRecyclerAdapter normally waits for onServiceConnected.
				this.setupRecyclerAdapter();
			}
		}
		else
		{
			// The manager is busy and will broadcast the playlist; only a fresh start recomputes
			// the flags, a recreated activity keeps the restored ones.
			if (savedInstanceState == null)
			{
				this.playlistExpandable = this.needRefreshAction =
					Playlist.isExpandable(this, R.array.Audio252306_track_types, R.array.Audio252306_track_files);
			}
			// A running expansion shows the refresh spinner, or records it as pending until the
			// menu exists.
			if (Audio252306_PlaylistManager.isExpanding(this))
				this.showRefreshAction();
		}

		// Let the volume keys change the media volume:
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// onDelayedAdLoad repeats this call into the same layout.
		AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));

		Display d = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null)
			this.lastRotation = d.getRotation();

		// -1 makes applyToolbarTheme take the active color from the toolbar theme.
		this.applyToolbarTheme(-1);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Written only when non-null; onCreate reads a missing key back as null.
		if (this.pendingItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", this.pendingItem);
		savedInstanceState.putString("LastBad7Html", this.lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read live from the dialog only while it shows; otherwise no value
		// is written and onCreate restores 0.
		if (this.showingTrackInfo && (this.trackInfoView != null))
		{
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				this.trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
		savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		savedInstanceState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Set before the superclass call; onPause resets it to false.
		this.retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Empty override that does not call the superclass, so nothing runs here when the user leaves
	 * the activity.
	 */
	@Override protected void onUserLeaveHint() {}

	/**
	 * Saves the list position and playback state when leaving this activity.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Stores the first fully visible row and the playlist state each time the activity is
		// paused; setupRecyclerAdapter scrolls back to that row.
		this.savePlaybackState();

		this.retainingInstance = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Refreshed on every start so a changed preference applies without recreating the
		// activity.
		this.playerType = PodcastPreferences.getPlayerType(this);

		// Binding alone with BIND_AUTO_CREATE creates the service if needed but does not start
		// playback; playback commands go through startService elsewhere.
		if (!this.serviceBound && !this.bindRequested)
		{
			this.bindRequested = true;
			Intent pbPlayerIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null, this, AudioService.class);
			pbPlayerIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
			this.bindService(pbPlayerIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are registered with the local broadcast manager, so only broadcasts from
		// inside this process arrive. Each is registered only when missing; onStop unregisters and
		// nulls them so the next onStart registers fresh ones.
		if (this.audioServiceReceiver == null)
		{
			IntentFilter stateFilter = new IntentFilter(
				"com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
			stateFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
			stateFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
			stateFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
			stateFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
			stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new AudioServiceReceiver();
			if (this.audioServiceReceiver != null)
				this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, stateFilter);
		}
		if (this.ringtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter(
				"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new SetRingtoneReceiver();
			if (this.ringtoneReceiver != null)
				this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
		}
		if (this.playlistReceiver == null)
		{
			IntentFilter playlistFilter = new IntentFilter(
				"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new PlaylistManagerReceiver();
			if (this.playlistReceiver != null)
				this.localBroadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
		}
		// The service may still be unbound here, in which case the controls are reset to the
		// no-track state until onServiceConnected redraws them.
		this.refreshPlayerState();
	}

	@Override
	public void onItemClick(int position)
	{
		// Negative positions, such as a row that no longer has an adapter position, are ignored.
		if (position < 0)
			return;

		this.playTrackAt(position);

		getAnalyticsEventName();
		this.getActivityTitleForAnalytics();
	}

	/**
	 * Builds the per-track menu. The group id encodes the action and the item id the track
	 * position; onContextItemSelected reads both back. Track info is offered only for a non-null
	 * item, and the ringtone entry only on devices with telephony.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position)
	{
		if ((this.playlist != null) && this.playlist.isValidIndex(position))
		{
			AudioItem audioItem = this.playlist.getItem(position);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (this.ringtoneMenuEnabled && this.hasTelephony())
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			if (this.notificationMenuEnabled)
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			if (this.alarmMenuEnabled)
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);

			if (this.shareMenuEnabled)
				menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Audio252306_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Audio";
	}

	@Override
	public void onClick(View view)
	{
		if (view == null)
			return;
		int id = view.getId();
		// Play hands the whole playlist to the service and starts it with the current index, or 0
		// without a playlist; startService keeps playback running after the binding ends.
		if (id == R.id.play)
		{
			if (this.audioService != null)
			{
				this.audioService.setPlaylist(this.playlist);
				this.audioService.startIndex = 0;
				Intent audioIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
				audioIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
					this.playlist != null ? this.playlist.getCurrentIndex() : 0);
				audioIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
				this.startService(audioIntent);
				getAnalyticsEventName();
				this.getActivityTitleForAnalytics();
			}
		}
		else if (id == R.id.pause)
		{
			if (this.audioService != null)
				this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
		}
		else if (id == R.id.stop)
		{
			if (this.audioService != null)
				this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
		}
		else if (id == R.id.prev)
		{
			// When the service is playing this playlist the command goes to it. Otherwise only the
			// local current index moves and the list is redrawn, without starting playback.
			if (this.isPlayingThisPlaylist())
			{
				this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
				return;
			}
			if (this.playlist != null)
			{
				this.playlist.previous();
				RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.next)
		{
			if (this.isPlayingThisPlaylist())
			{
				this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				return;
			}
			if (this.playlist != null)
			{
				this.playlist.advance(Playlist.AdvanceMode.MANUAL);
				RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.indicator_shuffle)
		{
			// Toggles: SEQUENTIAL turns shuffle on, any other mode turns it off.
			if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
			else
				this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
		}
		else if (id == R.id.indicator_repeat)
		{
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
			switch (this.getRepeatMode())
			{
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
	 * The item id is the track position and the group id the action. Groups 1 to 3 set a ringtone,
	 * notification or alarm sound; on API 23 and later without settings access the user is first
	 * sent to the system settings, and onActivityResult continues with the same values.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = item.getItemId();
		Intent serviceIntent;
		if (position != -1)
		{
			switch (item.getGroupId())
			{
			case 1:
				if (this.ringtoneMenuEnabled)
				{
					if (this.canWriteSettings())
						this.setRingtoneWithPermission(1, position);
					else
						this.requestSettingsWriteAccess(1, position);
				}
				return true;
			case 2:
				if (this.notificationMenuEnabled)
				{
					if (this.canWriteSettings())
						this.setRingtoneWithPermission(2, position);
					else
						this.requestSettingsWriteAccess(2, position);
				}
				return true;
			case 3:
				if (this.alarmMenuEnabled)
				{
					if (this.canWriteSettings())
						this.setRingtoneWithPermission(3, position);
					else
						this.requestSettingsWriteAccess(3, position);
				}
				return true;
			case 4:
				if (this.shareMenuEnabled)
				{
					// Share the track description through Android's share activity.
					Intent shareIntent = null;
					if (this.playlist != null)
					{
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null)
						{
							String text = this.buildNowPlayingText(audioItem);
							if (text.length() == 0)
								text = getString(R.string.listening_to, AppNameProvider.getAppName(this, this.appColor));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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
					if (shareIntent != null)
						this.startActivity(shareIntent);
				}
				return true;
			// Track info: only stores the item and opens progress dialog 3; onPrepareDialog starts
			// the actual load.
			case 6:
				if (this.playlist != null)
				{
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null)
					{
						audioItem.type.isLiveStream();
						this.pendingItem = audioItem;
						this.showDialog(3);
					}
				}
				return true;
			// Cache and play: builds a PLAY intent for the service with the track index, playlist
			// id, manager prefix, title and a pending load intent for the playlist file, wraps it
			// as a PendingIntent and gives it to the download so playback starts when the file is
			// cached. Live streams and non-cacheable items are skipped.
			case 11:
			{
				if (this.playlist != null)
				{
					AudioItem audioItem = this.playlist.getItem(position);
					if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream())
					{
						// A fresh request code per PendingIntent keeps the play and load intents
						// from replacing each other or earlier ones.
						int rqs = IdGenerator.next();
						Playlist p = this.playlist;
						String title = audioItem.title;
						serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY", null, this, AudioService.class);
						serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", position);
						serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
						if (p != null)
							serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", p.id);
						serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX", Audio252306_PlaylistManager.getActionPrefix());
						if ((title != null) && !title.isEmpty())
							serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", title);
						Intent buildIntent = Audio252306_PlaylistManager.createLoadIntent(this, "Audio252306_playlist.json");
						serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), buildIntent, 0));
						PendingIntent autoActionIntent = PendingIntent.getService(this, rqs, serviceIntent, 0);
						if (autoActionIntent != null)
						{
							if (this.cacheService != null)
							{
								this.cacheService.download(audioItem.uri, false, true, autoActionIntent);
							}
							else
							{
								// Without a bound cache service the same download is requested by
								// starting AudioCacheService, carrying the auto-play PendingIntent
								// as an extra.
								serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", audioItem.uri);
								serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
								serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", autoActionIntent);
								this.startService(serviceIntent);
							}
							getAnalyticsEventName();
							this.getActivityTitleForAnalytics();
						}
						else
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
				return true;
			}
			// Cache only: same download without an auto-play intent.
			case 12:
			{
				if (this.playlist != null)
				{
					AudioItem audioItem = this.playlist.getItem(position);
					if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream())
					{
						if (this.cacheService != null)
						{
							this.cacheService.download(audioItem.uri);
						}
						else
						{
							serviceIntent = new Intent(
								"com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null,
								this.getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", audioItem.uri);
							serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
							this.startService(serviceIntent);
						}
					}
				}
				return true;
			}
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13:
			{
				if ((this.playlist != null) && (this.cacheService != null))
				{
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null)
						this.cacheService.cancelDownload(audioItem.uri);
				}
				return true;
			}
			case 14:
			case 15:
				this.playTrackAt(position);

				getAnalyticsEventName();
				this.getActivityTitleForAnalytics();
				return true;
			// Pause acts only when the selected row is the service's current track in this same
			// playlist.
			case 16:
			{
				boolean wasThisTrack = (this.audioService != null) && (this.playlist != null)
					&& this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
				if (wasThisTrack)
				{
					this.audioService.startIndex = 0;
					this.audioService.setAutoPlay(false);
					serviceIntent = new Intent(this.audioService.getPauseAction(),
						null, this, this.audioService.getClass());
					this.startService(serviceIntent);
				}
				return true;
			}
			case 17:
			{
				boolean wasThisTrack = (this.audioService != null) && (this.playlist != null)
					&& this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
				if (wasThisTrack)
				{
					this.audioService.startIndex = 0;
					this.audioService.setAutoPlay(false);
					serviceIntent = new Intent(this.audioService.getStopAction(),
						null, this, this.audioService.getClass());
					this.startService(serviceIntent);
				}
				return true;
			}
			// Rewind: for the current track the service seeks to 0; for any track with a bound
			// cache service the cached percentage is reset to 0. The list is redrawn only when
			// something changed.
			case 18:
			{
				boolean refreshNeeded = false;
				if ((this.audioService != null) && (this.playlist != null))
				{
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))
					{
						this.audioService.startIndex = 0;
						this.audioService.setAutoPlay(false);
						this.audioService.seekTo(0);
						if (this.cacheService != null)
							this.cacheService.setPercentage(this.playlist.getUrl(position), 0);
						refreshNeeded = true;
					}
					else if (this.cacheService != null)
					{
						this.cacheService.setPercentage(this.playlist.getUrl(position), 0);
						refreshNeeded = true;
					}

					if (refreshNeeded)
					{
						RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				return true;
			}
			// Remove from cache, directly through the bound service or by starting it with a
			// DELETE intent.
			case 19:
			{
				if (this.playlist != null)
				{
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null)
					{
						if (this.cacheService != null)
						{
							this.cacheService.deleteFromCache(audioItem.uri);
						}
						else
						{
							serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE", null,
								this.getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", audioItem.uri);
							this.startService(serviceIntent);
						}
					}
				}
				return true;
			}
			default:
				return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Saves an expandable playlist only when the manager is idle, so the save does not overlap
		// a running save or expand.
		if (this.playlistExpandable)
		{
			boolean alreadyRunning = Audio252306_PlaylistManager.isSavingOrExpanding(this);
			if (!alreadyRunning)
				this.savePlaylist();
		}

		// Cancelling lets the running reconciliation loop stop at its next isCancelled check.
		if (this.cacheTask != null)
		{
			this.cacheTask.cancel(true);
			this.cacheTask = null;
		}

		// Unbinding also covers a bind that was requested but has not connected yet; both flags
		// are reset so onStart binds again.
		if (this.serviceBound || this.bindRequested)
		{
			this.unbindService(this.audioConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (this.audioServiceReceiver != null)
		{
			this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null)
		{
			this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null)
		{
			this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// Cached views are dropped so the next refreshPlayerState looks them up again and rewrites
		// the title.
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshAction();
	}

	@Override
	protected void onDestroy()
	{
		// A metadata task still running would otherwise report to a destroyed activity.
		if (this.loadTask != null)
		{
			this.loadTask.cancel(true);
			this.loadTask = null;
		}

		this.pendingItem = null;
		if (this.blinkTimer != null)
			this.blinkTimer.stop();
		this.audioService = null;

		super.onDestroy();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// On return, an expandable playlist is refreshed from the manager's last status: EXPANDED
		// expands again, SAVED loads the saved file with a max age of one day (24 × 60 × 60 × 1000
		// = 86,400,000 ms). Any other status does nothing.
		if (this.playlistExpandable)
		{
			AdManager.refresh();
			PlaylistStatus s = Audio252306_PlaylistManager.readStatus(this);
			if (s == PlaylistStatus.EXPANDED)
				this.expandPlaylist();
			else if (s == PlaylistStatus.SAVED)
				this.loadPlaylist(24 * 60 * 60 * 1000);
		}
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

	@Override
	protected void setContentView()
	{
		this.setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Applies the colors from the toolbar palette swatch.
	 * @param toolbarColor background color for the music controls, or -1 if none.
	 * @param activeColor color for the active views.
	 */
	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int activeColor)
	{
		if (toolbarColor != -1)
		{
			this.toolbarColor = toolbarColor;
			LinearLayout musicControls = (LinearLayout)this.findViewById(R.id.music_controls);
			if (musicControls != null)
				musicControls.setBackgroundColor(this.toolbarColor);
		}
		this.applyToolbarTheme(activeColor);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 50 is the return from the system write-settings screen. If access was granted
		// the stored request resumes; if not, it is dropped.
		if (requestCode == 50)
		{
			if (this.canWriteSettings())
			{
				if ((this.pendingRequestCode != -1) && (this.pendingRingtoneType != -1))
					this.setRingtoneWithPermission(this.pendingRequestCode, this.pendingRingtoneType);
			}
			else
			{
				this.pendingRequestCode = -1;
				this.pendingRingtoneType = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Request codes 1 to 3 come from setRingtoneWithPermission. An empty result array, as
		// after a cancelled request, sets nothing. The pending values are cleared in every case,
		// including codes passed to the superclass.
		switch (requestCode)
		{
		case 1:
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				this.setRingtoneForItem(this.pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				this.setRingtoneForItem(this.pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				this.setRingtoneForItem(this.pendingRingtoneType, RingtoneManager.TYPE_ALARM);
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		this.pendingRequestCode = -1;
		this.pendingRingtoneType = -1;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Checks the submenu entry that matches the persisted shuffle mode; any mode other than
		// SEQUENTIAL checks the "on" entry.
		MenuItem  mi = menu.findItem(R.id.shuffle_mode);
		if (mi != null)
		{
			SubMenu submenu = mi.getSubMenu();
			if (submenu != null)
			{
				int itemId;
				Playlist.ShuffleMode mode = this.getShuffleMode();
				itemId = (mode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				{
					mi = submenu.findItem(itemId);
					if (mi != null)
						mi.setChecked(true);
				}
			}
		}

		mi = menu.findItem(R.id.repeat_mode);
		if (mi != null)
		{
			SubMenu submenu = mi.getSubMenu();
			if (submenu != null)
			{
				Playlist.RepeatMode mode = this.getRepeatMode();
				// Defaults to the "off" entry for OFF and any other repeat mode.
				int itemId = R.id.repeat_mode_off;
				{
					switch (mode)
					{
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						break;
					}
				}
				{
					mi = submenu.findItem(itemId);
					if (mi != null)
						mi.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share action is pinned to the toolbar with its icon; otherwise it is removed from
		// the menu.
		if (this.shareActionVisible)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		// The Refresh item exists only for manager-backed playlists; a spinner requested before
		// the menu existed is shown now.
		if (this.needRefreshAction)
		{
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.refreshPending)
				this.showRefreshAction();
		}
		else
		{
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items left unprocessed go to the superclass; the shuffle entries change the mode but are
		// still passed on.
		boolean isProcessed = true;

		switch (item.getItemId())
		{
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		case R.id.refresh:
			this.savePlaybackState();
			this.expandPlaylist();

			getAnalyticsEventName();
			this.getActivityTitleForAnalytics();
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null)
				this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			else
				isProcessed = false;
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null)
				this.setRepeatMode(Playlist.RepeatMode.OFF, null);
			else
				isProcessed = false;
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null)
				this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			else
				isProcessed = false;
			break;
		case R.id.share:
			// Share text comes from the service when it has a track, using its now-playing text
			// unless that is the no_track string and appending the URI of a remote item. Without
			// one it comes from the playlist's current item; if all of that is empty it names the
			// app.
			String nowPlayingText = "";
			if ((this.audioService != null) && this.audioService.hasTrack())
			{
				String title = this.audioService.getNowPlayingText();
				if ((title != null) && (title.length() > 0) && !title.equals(this.getString(R.string.no_track)))
					nowPlayingText = getString(R.string.listening_to, title);
				AudioItem audioItem = this.audioService.getCurrentItem();
				if ((audioItem != null) && audioItem.isRemote())
				{
					if (nowPlayingText.length() > 0)
						nowPlayingText += " ";
					nowPlayingText += audioItem.uri;
				}
			}
			else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
				nowPlayingText = this.buildNowPlayingText(this.playlist.getCurrentItem());
			if (nowPlayingText.length() == 0)
				nowPlayingText = getString(R.string.listening_to, AppNameProvider.getAppName(this, this.appColor));
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
			this.startActivity(shareIntent);
			break;
		case R.id.shuffle_mode_off:
			this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			isProcessed = false;
			break;
		case R.id.shuffle_mode_on:
			this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			isProcessed = false;
			break;
		case R.id.stop:
			if (this.audioService != null)
				this.startService(new Intent(this.audioService.getStopAction(),
					null, this, this.audioService.getClass()));
			break;
		default:
			isProcessed = false;
			break;
		}
		if (!isProcessed)
			if (!super.onOptionsItemSelected(item))
				return false;
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		// Track info dialog. Both OK and cancel clear showingTrackInfo, so a recreated activity
		// does not show the dialog again.
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView)
					 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					 {
						 @Override
						 public void onClick(DialogInterface dialog, int which)
						 {
							 Audio252306.this.showingTrackInfo = false;
						 }
					 }
					   )
					 .setOnCancelListener(new DialogInterface.OnCancelListener()
					 {
						 @Override
						 public void onCancel(DialogInterface dialog)
						 {
							 Audio252306.this.showingTrackInfo = false;
						 }
					 }
					   )
					 .create();
			break;
		// Indeterminate progress dialog while the info loads. Cancelling stops the task and
		// removes the dialog, so the next showDialog(3) builds a new one and onPrepareDialog runs
		// again.
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if (Audio252306.this.loadTask != null)
					{
						Audio252306.this.loadTask.cancel(true);
						Audio252306.this.loadTask = null;
						Audio252306.this.pendingItem = null;
						Audio252306.this.removeDialog(3);
					}
				}
			}
										   );
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		// Each section (artist, album, year, stream data, description) is shown with its heading
		// and separator only when its text is non-empty, and hidden entirely otherwise.
		case 2:
			if (this.showingTrackInfo && (this.trackInfoView != null))
			{
				TextView tv;
				tv = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (tv != null)
					tv.setText((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0) ?
					this.trackInfoTitle : this.getString(R.string.track_has_no_title));
				View titleView = this.trackInfoView.findViewById(R.id.artist_heading);
				View lineView = this.trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
				{
					if (titleView != null)
						titleView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(this.trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (titleView != null)
						titleView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				titleView = this.trackInfoView.findViewById(R.id.album_heading);
				lineView = this.trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
				{
					if (titleView != null)
						titleView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(this.trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (titleView != null)
						titleView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				titleView = this.trackInfoView.findViewById(R.id.year_heading);
				lineView = this.trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
				{
					if (titleView != null)
						titleView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(this.trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (titleView != null)
						titleView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				// Here the heading sits in lineView and the separator in titleView; both always
				// get the same visibility, so the swap has no effect on the result.
				lineView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				titleView = this.trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
				{
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (titleView != null)
						titleView.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(this.trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (titleView != null)
						titleView.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				lineView = this.trackInfoView.findViewById(R.id.description_heading);
				titleView = this.trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
				{
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (titleView != null)
						titleView.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(this.trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Restore the saved scroll position once the layout is done.
							scrollView.post(new Runnable()
							{
								@Override
								public void run()
								{
									scrollView.scrollTo(0, Audio252306.this.trackInfoScrollY);
								}
							}
										   );
						}
					}
				}
				else
				{
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (titleView != null)
						titleView.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
		{
			// Starts the load for the pending item. A live stream is queried only when its URI
			// differs from lastBadHtml, otherwise the dialog opens at once with empty metadata.
			final AudioItem itemToLoad = this.pendingItem;
			if (itemToLoad != null)
			{
				if (itemToLoad.type.isLiveStream())
				{
					if (this.hasNewLastBadHtml(itemToLoad.uri))
					{
						this.pendingItem = itemToLoad;
						StreamInfoTask shoutcastTask = new StreamInfoTask(new Audio252306StreamCallback(this, itemToLoad));
						this.loadTask = shoutcastTask;
						shoutcastTask.execute(new String[]{itemToLoad.uri});
					}
					else
					{
						this.onTrackInfoLoaded(itemToLoad, TrackMetadata.empty());
					}
					break;
				}
				this.pendingItem = itemToLoad;
				TrackInfoCallback metaListener = new Audio252306InfoLoadedCallback(this, itemToLoad);
				if (itemToLoad.isAsset())
				{
					AssetMetadataTask task = new AssetMetadataTask(metaListener);
					this.loadTask = task;
					try
					{
						String uriString = itemToLoad.uri;
						// Assets are opened relative to the playlist folder: folder "music" and
						// uri "a.mp3" give "music/a.mp3"; an empty or missing folder uses the uri
						// alone.
						String folder = (this.playlist != null) ? this.playlist.folder : null;
						String assetPath = (folder != null) && !"".equals(folder) ? folder + "/" + uriString : uriString;
						task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
						this.loadTask = null;
						this.pendingItem = null;
						if (this.handler != null)
							this.handler.post(new Audio252306InfoFallback(this, itemToLoad));
					}
				}
				else
				{
					FileMetadataTask task = new FileMetadataTask(metaListener);
					this.loadTask = task;
					task.execute(new String[]{itemToLoad.uri});
				}
			}
			else
			{
				// No pending item, for example after a cancel, posts the error runnable.
				if (this.handler != null)
					this.handler.post(new Audio252306InfoErrorRunnable(this));
			}
			break;
		}
		default:
			break;
		}
	}

	private boolean hasNewLastBadHtml(String uriString)
	{
		// True for a non-null URI that differs from lastBadHtml; with lastBadHtml null every
		// non-null URI gives true.
		return (uriString != null) && !uriString.equals(this.lastBadHtml);
	}

	private boolean isCachedFilePresent(String path)
	{
		// Needs a bound cache service and a non-empty path, and checks the file at the service's
		// cached location.
		return (this.cacheService != null) && (path != null) && (path.length() > 0)
			&& new File(this.cacheService.getCachedFilePath(path)).exists();
	}

	/**
	 * Redraws the controls from the service. The seek bar is looked up again each time because
	 * onStop drops it. When the service is not on this playlist, everything is reset to 0:00 and
	 * the no-track title.
	 */
	private void refreshPlayerState()
	{
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
		{
			if ((this.audioService != null) && this.isPlayingThisPlaylist())
			{
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack())
				{
					// The seek bar range is the track duration, so progress values are positions
					// in the same unit the service reports.
					this.seekBar.setMax(this.audioService.getDuration());
					// The title is replaced only when no title view is cached, no status exists,
					// or the status is the no_track string, so an error text set by a broadcast is
					// kept.
					if ((this.trackTitleView == null) ||
						(this.statusText == null) ||
						this.statusText.equals(this.getString(R.string.no_track)))
							this.setTrackTitle(this.audioService.getNowPlayingText());
					int currentTrackTimeMillis = this.audioService.getPosition();
					String currentTrackTimeSeconds;
					if (currentTrackTimeMillis != -1)
					{
						this.seekBar.setProgress(currentTrackTimeMillis);
						currentTrackTimeSeconds = TimeFormatter.format(currentTrackTimeMillis);
					}
					else
					{
						this.seekBar.setProgress(0);
						currentTrackTimeSeconds = "0:00";
					}
					this.setCurrentTimeText(currentTrackTimeSeconds);
					int totalTrackTimeMilliseconds = this.audioService.getDuration();
					String totalTimeSeconds;
					if (totalTrackTimeMilliseconds != -1)
						totalTimeSeconds = TimeFormatter.format(totalTrackTimeMilliseconds);
					else
						totalTimeSeconds = "0:00";
					this.setTotalTimeText(totalTimeSeconds);

					// Starts the one-second progress loop when playing.
					if (this.audioService.isPlaying())
						this.seekBar.postDelayed(this.progressUpdater, 1000);
				}
				else
				{
					this.seekBar.setProgress(0);
				}
				// The listener is replaced on each refresh. Only user moves seek, and only when
				// this playlist is playing; the time text follows the thumb either way.
				this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					/**
					 * Seeks the current track when the user moves the seek bar.
					 * @param seekBar The seek bar
					 * @param progress The position of the seek bar
					 * @param fromUser Whether the user changed the seek bar
					 */
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						if (fromUser && (Audio252306.this.audioService != null))
						{
							if (Audio252306.this.isPlayingThisPlaylist())
								Audio252306.this.audioService.seekTo(progress);
							Audio252306.this.setCurrentTimeText(TimeFormatter.format(progress));
						}
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
				}
								   );

				this.updatePlayPauseButtons(this.audioService.isPlaying());
			}
			else
			{
				this.seekBar.setEnabled(false);
				this.seekBar.setProgress(0);

				this.updatePlayPauseButtons(false);
				this.setCurrentTimeText("0:00");
				this.setTotalTimeText("0:00");

				this.setTrackTitle(this.getString(R.string.no_track));
				this.stopBlinkingText();
				RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	private void updateShuffleIcon(Playlist.ShuffleMode mode)
	{
		ImageButton ib = (ImageButton)this.findViewById(R.id.indicator_shuffle);
		if (ib != null)
		{
			switch (mode)
			{
			case SEQUENTIAL:
				ib.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				ib.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
				break;
			// SHUFFLE keeps the current drawable and only recolors it.
			case SHUFFLE:
				ib.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				ib.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				ib.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Applies a shuffle mode to the local and the service playlist, updates the icon, persists it
	 * under "PLAYLIST_MODE" with a synchronous commit and shows the message if any.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message)
	{
		if (this.playlist != null)
		{
			this.playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
				this.playlist.shuffle();
		}
		Playlist audioServicePlaylist = null;
		if (this.audioService != null)
			audioServicePlaylist = this.audioService.getPlaylist();
		if (audioServicePlaylist != null)
		{
			audioServicePlaylist.shuffleMode = mode;
			// The service playlist is shuffled only when it is not already in the same order as
			// the local one. If the service adopted this very playlist instance, the local shuffle
			// above already reordered it, hasSameOrder is true and it is not shuffled a second
			// time.
			if (mode == Playlist.ShuffleMode.SHUFFLE)
			{
				if (this.playlist == null)
					audioServicePlaylist.shuffle();
				else if (!audioServicePlaylist.hasSameOrder(this.playlist))
					audioServicePlaylist.shuffle();
			}
		}
		this.updateShuffleIcon(mode);
		SharedPreferences prefs = this.getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
			this.showToast(message);
	}

	private void updateRepeatIcon(Playlist.RepeatMode mode)
	{
		ImageView ib = (ImageView)this.findViewById(R.id.indicator_repeat);
		if (ib != null)
		{
			switch (mode)
			{
			case OFF:
				ib.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				ib.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
				break;
			// ONE_TRACK uses its own drawable; OFF and ALL_TRACKS share the plain repeat icon and
			// differ only in color.
			case ONE_TRACK:
				ib.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				ib.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
				break;
			case ALL_TRACKS:
				ib.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				ib.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				ib.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				ib.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				ib.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Applies the repeat mode to the service and the local playlist, updates the icon and persists
	 * it under "REPEAT_MODE".
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message)
	{
		if (this.audioService != null)
			this.audioService.setRepeatMode(mode);
		if (this.playlist != null)
			this.playlist.repeatMode = mode;
		this.updateRepeatIcon(mode);
		SharedPreferences prefs = this.getPrefs();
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
			this.showToast(message);
	}

	private void playTrackAt(int position)
	{
		// The current index moves even when nothing can be played.
		if (this.playlist != null)
			this.playlist.setCurrentIndex(position);

		PlaylistAdapter recyclerAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
		// The item is read from the adapter, so the position must be inside the adapter's list;
		// without an item or a service the method stops here.
		AudioItem audioItem = recyclerAdapter != null ? (AudioItem)recyclerAdapter.getItem(position) : null;
		if ((audioItem != null) && (this.audioService != null))
		{
			this.audioService.setPlaylist(this.playlist);
			this.audioService.startIndex = 0;
			this.audioService.setAutoPlay(false);

			Intent audioIntent = new Intent(this.audioService.getPlayAction(),
				null, this, this.audioService.getClass());
			audioIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", position);

			startService(audioIntent);
			// Dropping the title view makes refreshPlayerState look it up again and write the new
			// track's title.
			this.trackTitleView = null;
			// When not bound yet, the play intent itself is used to bind; onServiceConnected then
			// redraws the controls.
			if (!this.serviceBound)
			{
				this.bindRequested = true;
				this.bindService(audioIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				this.refreshPlayerState();
		}
	}

	private void setTrackTitle(String text)
	{
		// The text is stored even when no title view exists, so refreshPlayerState and
		// onSaveInstanceState see it.
		this.statusText = text;

		if (this.trackTitleView == null)
			this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		if (this.trackTitleView != null)
			this.trackTitleView.setText(text);
	}

	private void setCurrentTimeText(String text)
	{
		if (this.currentTimeView == null)
			this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
		if (this.currentTimeView != null)
			this.currentTimeView.setText(text);
	}

	private void setTotalTimeText(String text)
	{
		if (this.totalTimeView == null)
			this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
		if (this.totalTimeView != null)
			this.totalTimeView.setText(text);
	}

	/**
	 * Clears the loading state at once and posts the UI part on the handler, which closes the
	 * progress dialog, fills the track info fields and opens dialog 2.
	 */
	void onTrackInfoLoaded(final AudioItem itemToLoad, final TrackMetadata info)
	{
		this.loadTask = null;
		this.pendingItem = null;

		if (this.handler != null)
			this.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Audio252306.this.removeDialog(3);

				String eol = System.getProperty("line.separator");
				String shoutcastMeta = "";
				// info is compared by reference with TrackMetadata.empty(). Only a real result
				// adds the song title and listener counts.
				if ((info != null) && (info != TrackMetadata.empty()))
				{
					// With a song title from the stream, the dialog title becomes the track title,
					// two line breaks, then the song title.
					Audio252306.this.trackInfoTitle = (info.getSongTitle().length() > 0) ?
						(itemToLoad.title + eol + eol + info.getSongTitle()) : itemToLoad.title;
					// A status of 0 is shown as offline and any other value as online.
					shoutcastMeta += (info.status != 0) ? Audio252306.this.getString(R.string.metadata_status_online) :
						Audio252306.this.getString(R.string.metadata_status_offline);
					// Listener counts and bitrate follow on separate lines, each through its
					// formatted string resource.
					shoutcastMeta += eol + Audio252306.this.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
					shoutcastMeta += eol + Audio252306.this.getString(R.string.metadata_peak_listeners, info.peakListeners);
					shoutcastMeta += eol + Audio252306.this.getString(R.string.metadata_max_listeners, info.maxListeners);
					shoutcastMeta += eol + Audio252306.this.getString(R.string.metadata_bitrate, info.bitrate);
				}
				else
					Audio252306.this.trackInfoTitle = itemToLoad.title;
				Audio252306.this.trackInfoShoutcast = shoutcastMeta;
				Audio252306.this.trackInfoArtist = "";
				Audio252306.this.trackInfoAlbum = "";
				Audio252306.this.trackInfoYear = "";
				Audio252306.this.trackInfoDescription = itemToLoad.description;

				Audio252306.this.trackInfoScrollY = 0;
				Audio252306.this.showingTrackInfo = true;
				Audio252306.this.showDialog(2);

				Audio252306.this.hasNewLastBadHtml(itemToLoad.uri);
			}
		}
							 );
	}

	/**
	 * Points the service at the given playlist, keeping its current track when it is the same playlist.
	 */
	private void reapplyPlaylist(Playlist newPlaylist)
	{
		if ((this.audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// When the service already plays an equal playlist only its player state is
				// carried over. A different playlist makes the method return without touching the
				// service.
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(this.playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					// The service's current index is trusted only when it points at the item the
					// service is playing; otherwise the item is searched in the new list by
					// identity, then by URI. For example, a current track at index 3 of the old
					// list that moved to index 5 ends up at 5.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem()))
					{
						AudioItem currentItem = this.audioService.getCurrentItem();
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
				newPlaylist.playerState = this.audioService.getState();
			}
			// A service that had no playlist also gets the new one here.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.startIndex = 0;
		}
	}

	private void savePlaylist()
	{
		Intent serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.action.SAVE", null, this, Audio252306_PlaylistManager.class);
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252306_playlist.json");
		// The playlist is passed to the manager through its static current playlist, which must be
		// set before the service starts.
		Audio252306_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(serviceIntent);
	}

	private void loadPlaylist(long maxAgeMillis)
	{
		Intent serviceIntent;
		serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.action.LOAD", null, this, Audio252306_PlaylistManager.class);
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252306_playlist.json");
		// The max age is passed to the manager along with the file name.
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(serviceIntent);
	}

	private void expandPlaylist()
	{
		Intent serviceIntent;
		serviceIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio252306_PlaylistManager.class);
		// The template gets the same settings as the playlist built in onCreate but no tracks; the
		// manager adds them from the resource arrays passed below, saves afterwards and broadcasts
		// PLAYLIST_EXPANDED.
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.path = "Audio252306/playlist_732749_417767_252306";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = this.getShuffleMode();
		builder.repeatMode = this.getRepeatMode();
		builder.id = this.getClass().getName();
		Audio252306_PlaylistManager.setCurrentPlaylist(builder.build());
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID", R.array.Audio252306_track_files);
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio252306_track_titles);
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio252306_track_descriptions);
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio252306_track_types);
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252306_playlist.json");
		serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		this.startService(serviceIntent);
		this.showRefreshAction();
	}

	private void setupRecyclerAdapter()
	{
		if (this.recyclerView == null)
			return;
		// The adapter is created once; later calls only swap its playlist.
		if (this.recyclerView.getAdapter() == null)
		{
			this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio252306));
		}
		else
		{
			PlaylistAdapter recyclerAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
			if (recyclerAdapter != null)
				recyclerAdapter.setPlaylist(this.playlist);
		}

		// Scroll back to the saved list position.
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			// Row stored by savePlaybackState in this activity's own preferences, not in the
			// shared ones from getPrefs; 0 when nothing is stored.
			int listIndex = prefs.getInt("listIndex", 0);
			if (this.layoutManager != null)
				this.layoutManager.scrollToPosition(listIndex);
		}

		if ((this.playlist != null) && (this.audioService != null))
		{
			// Same auto-play rule as onServiceConnected: an explicit track wins, and play starts
			// only when the service is stopped or paused on another playlist.
			if (this.autoPlayTrack >= 0)
			{
				boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist))
					this.playTrackAt(this.autoPlayTrack);
				this.autoPlayTrack = -1;
			}
			else
			{
				if (!this.autoPlayOnStart)
					return;
				boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist))
					this.playTrackAt(0);
			}
			// Reached after either branch, so the explicit-track path also consumes
			// autoPlayOnStart.
			this.autoPlayOnStart = false;
		}
	}

	private SharedPreferences getPrefs()
	{
		// Named preferences file holding the shuffle and repeat modes; any activity that opens the
		// same name reads the same values.
		return this.getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", MODE_PRIVATE);
	}

	private Playlist.RepeatMode getRepeatMode()
	{
		SharedPreferences prefs = this.getPrefs();
		Playlist.RepeatMode mode;
		if (prefs != null)
			mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		else
			mode = null;
		if (mode == null)
		{
			if (this.playlist != null)
				return this.playlist.repeatMode;
			if (this.audioService != null)
				return this.audioService.getRepeatMode();
			mode = Playlist.RepeatMode.OFF;
		}
		return mode;
	}

	private Playlist.ShuffleMode getShuffleMode()
	{
		SharedPreferences prefs = this.getPrefs();
		Playlist.ShuffleMode mode;
		if (prefs != null)
			mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
		else
			mode = null;
		if (mode == null)
		{
			if (this.playlist != null)
				return this.playlist.shuffleMode;
			if (this.audioService != null)
				return this.audioService.getShuffleMode();
			mode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	private void savePlaybackState()
	{
		if (this.layoutManager == null)
			return;
		// -1, for example with an empty list or no row fully visible, is stored as 0.
		int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
		if (listIndex == -1)
			listIndex = 0;
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);

				// Player state and current index are stored only when a playlist exists; the list
				// row is stored either way.
				if (this.playlist != null)
				{
					editor.putString("playerState", this.playlist.playerState.name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	private boolean isPlayingThisPlaylist()
	{
		// Guard used across the class: true only when the service's playlist is the same playlist
		// as this activity's.
		return (this.audioService != null) && (this.playlist != null) &&
			   this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	private void applyToolbarTheme(int color)
	{
		// With -1 the active color is the toolbar theme's text color; if the theme attribute
		// resolves to 0 the previous active color stays.
		if (color == -1)
		{
			// No color given, so take it from the toolbar theme.
			int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarTheme));
				this.activeColor = color;
			}
		}
		else
		{
			this.activeColor = color;
		}
		// The inactive color is a dimmed form of the active one when the toolbar theme resolves,
		// otherwise equal to it. Shuffle and repeat start inactive here; their update methods
		// recolor them per mode.
		this.inactiveColor = this.activeColor;

		{
			int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
				this.inactiveColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, toolbarTheme), this.activeColor);
		}

		ImageView iv = (ImageView)this.findViewById(R.id.play);
		if (iv != null)
			iv.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView)this.findViewById(R.id.pause);
		if (iv != null)
			iv.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		TextView tv = (TextView)this.findViewById(R.id.track_title);
		if (tv != null)
			tv.setTextColor(this.activeColor);
		tv = (TextView)this.findViewById(R.id.time_current);
		if (tv != null)
			tv.setTextColor(this.activeColor);
		iv = (ImageView)this.findViewById(R.id.prev);
		if (iv != null)
			iv.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView)this.findViewById(R.id.next);
		if (iv != null)
			iv.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView)this.findViewById(R.id.indicator_shuffle);
		if (iv != null)
			iv.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView)this.findViewById(R.id.indicator_repeat);
		if (iv != null)
			iv.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
		tv = (TextView)this.findViewById(R.id.time_total);
		if (tv != null)
			tv.setTextColor(this.activeColor);
	}

	private boolean canWriteSettings()
	{
		// On API 23 and later changing system sounds needs the user-granted settings access;
		// earlier versions always allow it.
		if (Build.VERSION.SDK_INT >= 23)
			return Settings.System.canWrite(this);
		else
			return true;
	}

	private void setRingtoneWithPermission(int requestCode, int ringtoneType)
	{
		// Values are stored first because the permission paths finish in other callbacks.
		this.pendingRequestCode = requestCode;
		this.pendingRingtoneType = ringtoneType;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			// When a rationale is due, a confirm dialog comes first; OK requests the permission
			// with the stored request code, any other choice or a cancel clears the pending
			// values. The result arrives in onRequestPermissionsResult.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				this.showConfirmDialog(this.getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audio252306.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Audio252306.this.pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								Audio252306.this.pendingRequestCode = -1;
								Audio252306.this.pendingRingtoneType = -1;
								break;
							}
						}
					},
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							Audio252306.this.pendingRequestCode = -1;
							Audio252306.this.pendingRingtoneType = -1;
						}
					}
				);
			}
			else
				ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
		}
		else
		{
			// Permission is already granted, so the request code maps straight to its
			// RingtoneManager type and the pending values are cleared.
			switch (requestCode)
			{
			case 1:
				this.setRingtoneForItem(ringtoneType, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				this.setRingtoneForItem(ringtoneType, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				this.setRingtoneForItem(ringtoneType, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}
			this.pendingRequestCode = -1;
			this.pendingRingtoneType = -1;
		}
	}

	private void requestSettingsWriteAccess(int requestCode, int ringtoneType)
	{
		this.pendingRequestCode = requestCode;
		this.pendingRingtoneType = ringtoneType;

		this.showConfirmDialog(this.getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
					case DialogInterface.BUTTON_POSITIVE:
						// Opens the system screen for this package's settings access; the result
						// returns to onActivityResult as request 50.
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
						Audio252306.this.startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						Audio252306.this.pendingRequestCode = -1;
						Audio252306.this.pendingRingtoneType = -1;
						break;
					}
				}
			},
			new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					Audio252306.this.pendingRequestCode = -1;
					Audio252306.this.pendingRingtoneType = -1;
				}
			}
		);
	}

	private void showRefreshAction()
	{
		// Without a menu item yet the request is only recorded; onCreateOptionsMenu shows it
		// later. With the item, its action view is expanded.
		this.refreshPending = this.refreshItem == null;
		if (this.refreshItem != null)
		{
			MenuItemCompat.expandActionView(this.refreshItem);
		}
	}

	private void hideRefreshAction()
	{
		if (this.refreshItem != null)
			MenuItemCompat.collapseActionView(this.refreshItem);
		this.refreshPending = false;
	}

	private boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager counts as telephony present; only a phone type of NONE
		// counts as absent.
		boolean hasTelephony = (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return hasTelephony;
	}

	private String getRingtoneTypeName(int ringtoneType)
	{
		int resId;
		switch (ringtoneType)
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
			// Only the three RingtoneManager types are accepted; the callers in this class pass
			// nothing else.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resId);
	}

	private void setRingtoneForItem(int position, int ringtoneType)
	{
		// Needs mounted external storage, a valid index and a non-live track; a ringtone also
		// needs telephony. The work runs in SetRingtoneService, which reports through broadcasts
		// to SetRingtoneReceiver.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (this.playlist != null)
			{
				AudioItem item = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						if (!this.hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						else
						{
							// The service does the work and broadcasts the result.
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", item);
							serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
							serviceIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							this.startService(serviceIntent);
						}
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	}

	private void showToast(String message)
	{
		if ((message != null) && (message.length() > 0))
		{
			// One Toast is reused, so a new message replaces the one on screen instead of queuing
			// behind it.
			if (this.toast == null)
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (this.toast != null)
			{
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener yesNoListener,
								   DialogInterface.OnCancelListener cancelListener)
	{
		// The same listener serves both buttons and tells them apart by the which argument.
		Dialog dialog = new AlertDialog.Builder(this).setMessage(message)
			.setPositiveButton(android.R.string.ok, yesNoListener)
			.setNegativeButton(android.R.string.cancel, yesNoListener)
			.setOnCancelListener(cancelListener)
			.create()
		;

		dialog.show();
	}

	/**
	 * Shows or hides the play and pause buttons as appropriate.
	 * @param isPlaying true to show the pause button only, false to show the play button only.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// A playing service on another playlist still shows the play button here.
		isPlaying = isPlaying && this.isPlayingThisPlaylist();

		if (this.playButton == null)
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		if (this.playButton != null)
		{
			if (isPlaying)
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		}
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (this.pauseButton != null)
		{
			if (isPlaying)
				this.pauseButton.setVisibility(View.VISIBLE);
			else
				this.pauseButton.setVisibility(View.GONE);
		}
	}

	private void startBlinkingText()
	{
		if (this.blinkTimer != null)
			this.blinkTimer.start();
	}

	void stopBlinkingText()
	{
		// Forces the text visible so it is not left hidden mid-blink; does nothing before the time
		// view has been looked up.
		if ((this.blinkTimer != null) && (this.currentTimeView != null))
		{
			this.blinkTimer.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both ringtone results are accepted but nothing happens on either.
	 */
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

	/**
	 * Receives playback broadcasts from the AudioService and updates the controls
	 * when the service is playing this activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Broadcasts about any other playlist are ignored, so the controls reflect only this
			// activity's playlist.
			if (!Audio252306.this.isPlayingThisPlaylist())
				return;
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
				intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
				// The state extra must be a PlaybackState name; valueOf rejects anything else.
				AudioService.PlaybackState ps = AudioService.PlaybackState.valueOf(state);
				switch (ps)
				{
				case Preparing:
				{
					// Preparing shows the pause button and resets time to 0:00 before the track
					// has a position.
					if (Audio252306.this.audioService != null)
						Audio252306.this.setTrackTitle(Audio252306.this.audioService.getNowPlayingText());
					Audio252306.this.updatePlayPauseButtons(true);
					Audio252306.this.stopBlinkingText();
					if (Audio252306.this.seekBar != null)
						Audio252306.this.seekBar.setProgress(0);
					Audio252306.this.setCurrentTimeText("0:00");
					break;
				}
				case Stopped:
					if (Audio252306.this.seekBar == null)
						Audio252306.this.seekBar = (SeekBar)Audio252306.this.findViewById(R.id.seekbar);
					if (Audio252306.this.seekBar != null)
						Audio252306.this.seekBar.setProgress(0);
					Audio252306.this.setCurrentTimeText("0:00");
					Audio252306.this.updatePlayPauseButtons(false);
					Audio252306.this.stopBlinkingText();
					// Stopped clears the title unless it already reads no_track.
					if ((Audio252306.this.statusText != null) &&
						!Audio252306.this.statusText.equals(getString(R.string.no_track)))
							Audio252306.this.setTrackTitle("");
					break;
				case Playing:
					// Playing redraws everything, which also restarts the one-second progress
					// loop.
					Audio252306.this.refreshPlayerState();
					Audio252306.this.updatePlayPauseButtons(true);
					Audio252306.this.stopBlinkingText();
					break;
				case Paused:
					Audio252306.this.updatePlayPauseButtons(false);
					Audio252306.this.startBlinkingText();
					break;
				default:
					break;
				}
				// Every state change redraws the list.
				RecyclerView.Adapter adapter = Audio252306.this.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action))
			{
				if (Audio252306.this.seekBar != null)
				{
					// A missing position extra moves the bar to 0.
					int seekPosition = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
					Audio252306.this.seekBar.setProgress(seekPosition);
					Audio252306.this.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// An empty or missing text shows no_track; a non-empty text is cleared while the
				// service is stopped and the title is not already no_track.
				String nowPlayingText = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
				if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
				{
					// Clear the title when playback has stopped.
					if (
						(Audio252306.this.audioService != null) &&
						(Audio252306.this.audioService.getState() == AudioService.PlaybackState.Stopped) &&
						(Audio252306.this.statusText != null) &&
						!Audio252306.this.statusText.equals(getString(R.string.no_track))
					   )
						nowPlayingText = "";
				}
				else
					nowPlayingText = getString(R.string.no_track);
				Audio252306.this.setTrackTitle(nowPlayingText);
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					Audio252306.this.setTrackTitle(errorMessage);
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		/**
		 * onReceive has an empty body, so any broadcast delivered here is dropped.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Hand the new playlist to the service only if it has none or already plays this one.
				boolean updateService = (Audio252306.this.audioService != null)
					&& ((Audio252306.this.audioService.getPlaylist() == null)
						|| Audio252306.this.audioService.getPlaylist().isSamePlaylist(Audio252306.this.playlist));

				// Persisted modes override whatever the loaded playlist carried.
				Playlist.RepeatMode repeatMode = Audio252306.this.getRepeatMode();
				Playlist.ShuffleMode mode = Audio252306.this.getShuffleMode();
				Playlist loadedPlaylist = Audio252306_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					Audio252306.this.playlist = loadedPlaylist;
					Audio252306.this.playlist.repeatMode = repeatMode;
					Audio252306.this.playlist.shuffleMode = mode;
					// reapplyPlaylist runs before setupRecyclerAdapter, so a possible auto-play in
					// the adapter setup sees the service already pointing at the loaded list.
					Audio252306.this.reapplyPlaylist(Audio252306.this.playlist);
					Audio252306.this.setupRecyclerAdapter();
					Audio252306.this.updateShuffleIcon(Audio252306.this.getShuffleMode());
					Audio252306.this.updateRepeatIcon(Audio252306.this.getRepeatMode());
					// The loaded playlist is saved back after being applied.
					Audio252306.this.savePlaylist();

					if (updateService)
					{
						Audio252306.this.audioService.setPlaylist(Audio252306.this.playlist);
						Audio252306.this.audioService.startIndex = 0;
					}
					Audio252306.this.refreshPlayerState();

					if ((Audio252306.this.audioService != null) && isPlayingThisPlaylist() &&
						(Audio252306.this.audioService.getState() == AudioService.PlaybackState.Paused))
						Audio252306.this.startBlinkingText();
				}
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				Audio252306.this.expandPlaylist();
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same hand-off as for a loaded playlist, without a save here because
				// expandPlaylist already asked the manager to save after expanding. The spinner is
				// hidden even when no playlist came back.
				boolean updateService = (Audio252306.this.audioService != null)
					&& ((Audio252306.this.audioService.getPlaylist() == null)
						|| Audio252306.this.audioService.getPlaylist().isSamePlaylist(Audio252306.this.playlist));

				Playlist.RepeatMode repeatMode = Audio252306.this.getRepeatMode();
				Playlist.ShuffleMode mode = Audio252306.this.getShuffleMode();

				Playlist loadedPlaylist = Audio252306_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					Audio252306.this.playlist = loadedPlaylist;
					Audio252306.this.playlist.repeatMode = repeatMode;
					Audio252306.this.playlist.shuffleMode = mode;
					Audio252306.this.reapplyPlaylist(Audio252306.this.playlist);
					Audio252306.this.setupRecyclerAdapter();
					Audio252306.this.updateShuffleIcon(Audio252306.this.getShuffleMode());
					Audio252306.this.updateRepeatIcon(Audio252306.this.getRepeatMode());

					if (updateService)
					{
						Audio252306.this.audioService.setPlaylist(Audio252306.this.playlist);
						Audio252306.this.audioService.startIndex = 0;
					}
				}
				Audio252306.this.hideRefreshAction();
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252306.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String state = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
				// The status extra must be a PlaylistStatus name. Only an expand error hides the
				// spinner; load and save errors change nothing.
				if (state != null)
					switch (PlaylistStatus.valueOf(state))
					{
					case ERROR_SAVING:
					case ERROR_LOADING:
						break;
					case ERROR_EXPANDING:
						Audio252306.this.hideRefreshAction();
						break;
					default:
						break;
					}
			}
		}
	}

	/**
	 * Brings the cache states of the playlist items in line with the files on disk
	 * and the current playback state.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		/**
		 * Must be set before execute, because doInBackground and onPostExecute read the playlist,
		 * services and recycler through it.
		 */
		Audio252306 activity;

		@Override
		protected Object doInBackground(Object[] objects)
		{
			Playlist playlist = activity.playlist;
			boolean changed = false;
			if ((playlist != null) && (activity.cacheService != null))
			{
				boolean storageAvailable = CacheSettings.isCacheEnabled();
				boolean networkAvailable = CacheSettings.isQueueEnabled();
				if (activity.audioService != null)
				{
					boolean playingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// When the service plays another playlist the current item is the empty item,
					// so no row counts as current.
					AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int size = activity.playlist.size();
					for (int i = 0; (i < size) && !isCancelled(); i++)
					{
						AudioItem audioItem = activity.playlist.getItem(i);
						if (audioItem == null)
							continue;
						String uri = audioItem.uri;
						boolean isCurrent = audioItem.isSameAs(currentItem);
						if (activity.cacheService.contains(uri))
						{
							CacheItem cacheItem = activity.cacheService.getItem(uri);
							// A row marked downloaded whose file is gone, or whose storage is
							// disabled, loses the mark. A row in DOWNLOADED state without the mark
							// gets it when the file exists and is reset to NONE otherwise.
							if (cacheItem.downloaded)
							{
								if (!(storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)))
								{
									activity.cacheService.setCached(uri, false);
									changed = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
							{
								if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName))
									activity.cacheService.setCached(uri, true);
								else
									activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
								changed = true;
							}
							CacheItem.CacheState status = cacheItem.state;
							// Queued rows are downloaded when the queue is enabled; rows left
							// PLAYING or STREAMING that are not the service's current track become
							// STOPPED.
							if (networkAvailable && (status == CacheItem.CacheState.QUEUED))
							{
								if (audioItem.isCacheable() && !audioItem.type.isLiveStream())
									activity.cacheService.download(audioItem.uri);
							}
							else if (((status == CacheItem.CacheState.PLAYING) || (status == CacheItem.CacheState.STREAMING))
								&& (!playingThisPlaylist || !isCurrent))
							{
								activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
								changed = true;
							}
						}
						// The current track's row follows the service: STREAMING or PLAYING while
						// playing, PAUSED while paused.
						if (playingThisPlaylist && isCurrent)
						{
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
									activity.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
								else
									activity.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
								changed = true;
							}
							else if (activity.audioService.isPaused())
							{
								activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
				else
				{
					// Without the audio service only the downloaded marks are reconciled with the
					// files on disk.
					int size = activity.playlist.size();
					for (int i = 0; (i < size) && !isCancelled(); i++)
					{
						AudioItem audioItem = activity.playlist.getItem(i);
						if (audioItem == null)
							continue;
						String uri = audioItem.uri;
						if (activity.cacheService.contains(uri))
						{
							CacheItem cacheItem = activity.cacheService.getItem(uri);
							if (cacheItem.downloaded)
							{
								if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName))
									continue;
								activity.cacheService.setCached(uri, false);
							}
							else
							{
								if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
									continue;
								if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName))
									activity.cacheService.setCached(uri, true);
								else
									activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
							}
							changed = true;
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				AudioCacheService service = activity.cacheService;
			}
			// The result tells onPostExecute whether any row changed.
			return new Boolean(changed);
		}

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected void onPostExecute(Object result)
		{
			Boolean changed = (Boolean)result;
			// Runs on the UI thread; the list is redrawn only when the task was not cancelled and
			// some row changed.
			if (!isCancelled() && changed && (activity.recyclerView != null))
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
}
