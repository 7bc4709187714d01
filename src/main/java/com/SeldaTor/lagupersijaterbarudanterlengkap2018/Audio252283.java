/*
 * Shows one bundled audio playlist in a list and drives playback through a bound AudioService,
 * with per-track actions for track info, setting a ringtone, notification or alarm sound, sharing,
 * and caching. The playlist is either built directly from resource arrays or loaded, expanded and
 * saved by Audio252283_PlaylistManager, whose results come back as local broadcasts handled by
 * PlaylistManagerReceiver. Player state, position and now-playing text also arrive as local
 * broadcasts, and AudioServiceReceiver turns them into seek bar, time, title and play/pause
 * updates. The `playlist` and `service` fields are shared by almost every method, and
 * syncServicePlaylist and onServiceConnected keep the service's copy of the list aligned with this
 * screen's. onStart binds the player and registers the receivers; onStop saves the playlist,
 * unbinds and unregisters them, so broadcast handling only happens between the two.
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

public class Audio252283 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Background pass that reconciles the cache service's records for each playlist URL with the
	 * files on disk and with the player's current state. It returns a Boolean telling whether any
	 * record was changed, and onPostExecute redraws the list only in that case.
	 */
	final class PlaylistCacheTask extends AsyncTask {

		/**
		 * Activity whose playlist, player service and cache service the task reads and updates;
		 * its fields are read from the worker thread.
		 */
		Audio252283 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist currentPlaylist = activity.playlist;
			boolean changed = false;
			if (currentPlaylist != null && activity.cacheService != null) {
				// When caching is disabled, storageAvailable is false, so each record flagged as
				// downloaded is treated as having no file and is unflagged.
				boolean storageAvailable = CacheSettings.isCacheEnabled();
				boolean autoDownload = CacheSettings.isQueueEnabled();
				if (activity.service != null) {
					// When this screen's list is not the one the service plays, currentItem is
					// AudioItem.empty(), so no row counts as the current track.
					boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.service.getPlaylist());
					AudioItem currentItem = isCurrentPlaylist ? activity.service.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					changed = false;
					// isCancelled() is checked on each pass so that onStop's cancel ends the walk
					// between items.
					for (int index = 0; index < count && !isCancelled(); index++) {
						AudioItem audioItem = activity.playlist.getItem(index);
						if (audioItem != null) {
							String url = audioItem.uri;
							boolean isCurrentItem = audioItem.isSameAs(currentItem);
							if (activity.cacheService.contains(url)) {
								CacheItem cacheItem = activity.cacheService.getItem(url);
								if (cacheItem.downloaded) {
									// A record flagged as downloaded whose file is gone, or whose
									// cache is disabled, loses the flag.
									if (!(storageAvailable && isCachedFileAvailable(activity, cacheItem.fileName))) {
										activity.cacheService.setCached(url, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (storageAvailable && isCachedFileAvailable(activity, cacheItem.fileName)) {
										activity.cacheService.setCached(url, true);
									} else {
										activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// With queueing enabled, a QUEUED record starts downloading,
								// except for items that are not cacheable or are live streams.
								if (autoDownload && state == CacheItem.CacheState.QUEUED) {
									if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
										activity.cacheService.download(audioItem.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
										&& (!isCurrentPlaylist || !isCurrentItem)) {
									activity.cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The current track's record mirrors the service: playing a stream
							// gives STREAMING, playing otherwise gives PLAYING, and paused gives
							// PAUSED. When the service is neither playing nor paused, continue
							// leaves the record as it is and sets no change.
							if (isCurrentPlaylist && isCurrentItem) {
								AudioCacheService audioCacheService;
								CacheItem.CacheState newState;
								if (activity.service.isPlaying()) {
									if (activity.service.isStreaming()) {
										audioCacheService = activity.cacheService;
										newState = CacheItem.CacheState.STREAMING;
									} else {
										audioCacheService = activity.cacheService;
										newState = CacheItem.CacheState.PLAYING;
									}
								} else {
									if (!activity.service.isPaused()) {
										continue;
									}
									audioCacheService = activity.cacheService;
									newState = CacheItem.CacheState.PAUSED;
								}
								audioCacheService.setStatus(url, newState);
								changed = true;
							}
						}
					}
				} else {
					// Same file checks as above, without any play-state handling. The continue
					// statements skip the change flag when the flag already matches the file or
					// the record is in neither case.
					int count = activity.playlist.size();
					changed = false;
					for (int index = 0; index < count && !isCancelled(); index++) {
						AudioItem audioItem = activity.playlist.getItem(index);
						if (audioItem != null) {
							String url = audioItem.uri;
							if (activity.cacheService.contains(url)) {
								CacheItem cacheItem = activity.cacheService.getItem(url);
								if (cacheItem.downloaded) {
									if (storageAvailable && isCachedFileAvailable(activity, cacheItem.fileName)) {
										continue;
									}
									activity.cacheService.setCached(url, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (storageAvailable && isCachedFileAvailable(activity, cacheItem.fileName)) {
										activity.cacheService.setCached(url, true);
									} else {
										activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService audioCacheService = activity.cacheService;
			}
			return new Boolean(changed);
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object obj) {
			// Runs on the UI thread. A cancelled task, an unchanged cache or a missing list view
			// leaves the rows as they are.
			Boolean changed = (Boolean) obj;
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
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
	 * Handles the replies of Audio252283_PlaylistManager to LOAD, EXPAND and SAVE requests. The
	 * new playlist is read from the manager's static current playlist, not from the intent.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean updateService = true;
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// By operator precedence this reads service == null || (the service holds a
				// playlist && it is a different one). So the service is handed the reloaded list
				// only when it is bound and holds no playlist or this same one, and a service
				// playing another screen's list keeps it.
				if (service == null || service.getPlaylist() != null && !service.getPlaylist().isSamePlaylist(playlist)) {
					updateService = false;
				}
				// Repeat and shuffle are taken from the saved preferences before the list is
				// replaced, so the user's last choice wins over the modes stored with the loaded
				// list.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loaded = Audio252283_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// syncServicePlaylist runs before the list view is refreshed so the reloaded
					// list already carries the service's current index and player state when the
					// rows are drawn.
					syncServicePlaylist(Audio252283.this, playlist);
					refreshList();
					updateModeIndicators(Audio252283.this);
					// Saving right after loading writes the list back with the preference modes
					// applied above.
					savePlaylistToService();
					if (updateService) {
						service.setPlaylist(playlist);
						service.startIndex = 0;
					}
					refreshPlayerControls();
					// After a reload while the service is paused on this list, the elapsed time
					// goes back to blinking.
					if (service != null && isPlayingCurrentPlaylist() && service.getState() == AudioService.PlaybackState.Paused) {
						startTimeBlink(Audio252283.this);
					}
				}
				return;
			}
			// No usable saved copy exists, so the list is rebuilt from the resource arrays; that
			// reply arrives later as PLAYLIST_EXPANDED.
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
				return;
			}
			// Handled like PLAYLIST_LOADED but without the save step, since expandPlaylist asks
			// the manager to save after expanding. The refresh animation stops even when no
			// playlist came back.
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				if (service == null || service.getPlaylist() != null && !service.getPlaylist().isSamePlaylist(playlist)) {
					updateService = false;
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist expanded = Audio252283_PlaylistManager.getCurrentPlaylist();
				if (expanded != null) {
					playlist = expanded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(Audio252283.this, playlist);
					refreshList();
					updateModeIndicators(Audio252283.this);
					if (updateService) {
						service.setPlaylist(playlist);
						service.startIndex = 0;
					}
				}
				stopRefreshAnimation();
				return;
			}
			// Only the ERROR action gets past this test. Its STATUS extra names a PlaylistStatus,
			// and an expansion error stops the refresh animation. PlaylistStatus.valueOf throws
			// IllegalArgumentException for a name that is not a constant.
			if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_SAVING:
						case ERROR_LOADING:
							break;
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							return;
						default:
							return;
					}
				}
			}
		}
	}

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
	 * Receives the player's local broadcasts. Everything is dropped unless the service holds this
	 * screen's playlist, so playback started elsewhere does not move these controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingCurrentPlaylist())
				return;
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE");
				intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the name of a PlaybackState constant; Enum.valueOf
				// throws on a null or unknown name.
				switch (AudioService.PlaybackState.valueOf(state)) {
					// While preparing, the pause button is already shown and the position is reset
					// to 0:00, so the bar does not show the previous track's position.
					case Preparing:
						if (service != null)
							setTrackTitle(service.getNowPlayingText());
						updatePlayPauseButtons(true);
						stopTimeBlink();
						if (progressBar != null)
							progressBar.setProgress(0);
						setCurrentTimeText("0:00");
						break;
					// On stop the title is blanked, unless it already reads no_track.
					case Stopped:
						resetProgress(Audio252283.this);
						updatePlayPauseButtons(false);
						stopTimeBlink();
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;
					case Playing:
						refreshPlayerControls();
						updatePlayPauseButtons(true);
						stopTimeBlink();
						break;
					// While paused the elapsed time blinks to show that playback is held.
					case Paused:
						updatePlayPauseButtons(false);
						startTimeBlink(Audio252283.this);
						break;
					default:
						break;
				}
				// Rows are redrawn after each state change so that the play state shown per row
				// follows the service. recyclerView is set in onCreate, before any receiver is
				// registered in onStart.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				return;
			}
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED".equals(action)) {
				if (progressBar != null) {
					// The same SEEK_POSITION value is used as seek bar progress and as the text
					// passed to TimeFormatter, so both units match the bar's maximum set from
					// service.getDuration().
					int position = intent.getIntExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0);
					progressBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
				return;
			}
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes no_track. A real text is blanked while the
				// service is stopped, unless the title already reads no_track.
				if (text != null && text.length() != 0) {
					if (service != null && service.getState() == AudioService.PlaybackState.Stopped && statusText != null
							&& !statusText.equals(getString(R.string.no_track)))
						text = "";
				} else {
					text = getString(R.string.no_track);
				}
				setTrackTitle(text);
				return;
			}
			// Only the ERROR action gets through; its message replaces the track title when
			// present.
			if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action)
					&& "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
				if (message != null)
					setTrackTitle(message);
			}
		}
	}

	private static boolean defaultEnabled = true;
	/**
	 * Shared by all instances; isParentReachable asks it whether the parent screen of the
	 * "material" link can be reached.
	 */
	private static AndromoActivity.ActivityReachabilityChecker parentLinkChecker = new AndromoActivity.ActivityReachabilityChecker();
	/**
	 * Last toolbar swatch colour, used as the background of the music controls bar.
	 */
	private int toolbarColor;
	/**
	 * Text last passed to setTrackTitle. It is saved in the instance state and compared with
	 * no_track to decide whether a new now-playing text should replace it.
	 */
	private String statusText;
	/**
	 * Player service from playerConnection; null before the first connection and after onDestroy,
	 * so each use is null-checked.
	 */
	private AudioService service;
	private AudioServiceReceiver serviceReceiver;
	private boolean cacheBound;
	/**
	 * Cache service from cacheConnection. While it is null, the cache actions in
	 * onContextItemSelected start AudioCacheService with DOWNLOAD or DELETE intents instead.
	 */
	private AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Local broadcast channel; the three receivers are registered on it in onStart and removed in
	 * onStop.
	 */
	private LocalBroadcastManager broadcastManager;
	private Audio252283.PlaylistCacheTask cacheTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog; captured in onSaveInstanceState and reapplied when
	 * the description is shown again.
	 */
	int trackInfoScrollY;
	/**
	 * The trackTitle to trackDescription fields hold the track info dialog's text;
	 * applyTrackMetadata fills them, onPrepareDialog reads them and they survive recreation
	 * through the bundle.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Item whose info is being fetched for the progress dialog; it is saved in the bundle so the
	 * fetch can restart after recreation.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata loader; cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	InfoLoadTask trackInfoTask;
	/**
	 * URL compared by isNewBadUrl; volatile so a write from another thread is seen by the UI
	 * thread.
	 */
	volatile String lastBadUrl;
	/**
	 * True when the track resources need expansion through the playlist manager; then loading,
	 * saving and refresh go through that manager instead of building the list in onCreate.
	 */
	private boolean playlistExpandable;
	/**
	 * Set on a fresh launch that did not come from a notification. Whichever of refreshList or
	 * onServiceConnected first has both a playlist and a service starts track 0 and clears it.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh action of the options menu; null before the menu exists or when the refresh item was
	 * removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a refresh animation requested before the menu existed, so onCreateOptionsMenu can
	 * start it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is open; its buttons and cancel listener clear it.
	 */
	boolean showingTrackInfo;
	/**
	 * The list this screen shows. It can differ from the service's playlist when the service plays
	 * another list.
	 */
	private Playlist playlist;
	private InfoLoadTask pendingLoader;
	private SeekBar progressBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 until onCreate asks AppNameProvider; passed to getAppName for the share text fallback.
	 */
	int colorIndex;
	/**
	 * The pendingRequestCode and pendingRingtoneType pair keeps the chosen action (1 ringtone, 2
	 * notification sound, 3 alarm) and the track index across permission dialogs and the settings
	 * screen; -1 means none is pending.
	 */
	private int pendingRequestCode;
	private int pendingRingtoneType;
	private PlayerType playerType;
	private Toast toast = null;
	/**
	 * The normalColor and tintColor pair gives the full and the dimmed colour for the control
	 * icons; applyToolbarColors replaces both.
	 */
	private int normalColor;
	private int tintColor;
	/**
	 * serviceBound is true while the player connection is up; serviceBindRequested is true once
	 * bindService was called. Together they stop a second bind and tell onStop whether to unbind.
	 */
	private boolean serviceBound;
	private boolean serviceBindRequested;
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareMenuEnabled;
	/**
	 * Visibility to apply on the next blink tick; toggled on each tick.
	 */
	private boolean timeBlinkOn;
	/**
	 * Built in the constructor, so it posts to the thread that creates the activity; track info
	 * work is posted through it.
	 */
	private final Handler handler;
	private int lastRotation;
	/**
	 * Track index from the AutoPlayTrack launch extra, or -1. It is consumed by the first
	 * auto-play attempt.
	 */
	private int autoPlayTrack;
	private ServiceConnection playerConnection;
	private ServiceConnection cacheConnection;
	private BlinkTimer timeBlinker;
	private Runnable progressUpdater;

	/**
	 * The connections and runnables are created once per instance, so the same ServiceConnection
	 * objects are used for bindService and unbindService.
	 */
	public Audio252283() {
		colorIndex = -1;
		pendingRequestCode = -1;
		pendingRingtoneType = -1;
		playerType = PlayerType.STREAM;
		normalColor = 0xdfffffff;
		tintColor = 0xdfffffff;
		serviceBound = false;
		serviceBindRequested = false;
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareEnabled = true;
		shareMenuEnabled = true;
		timeBlinkOn = false;
		handler = new Handler();
		lastRotation = -1;
		autoPlayTrack = -1;
		playerConnection = new ServiceConnection() {
			@Override
			public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
				// The binder must be a ServiceBinder. serviceReference may yield null, which is why
				// service is checked below.
				service = (AudioService) ((ServiceBinder) ibinder).serviceReference.get();
				serviceBound = true;
				refreshPlayerControls();
				if (service != null && isPlayingCurrentPlaylist() && service.getState() == AudioService.PlaybackState.Paused) {
					startTimeBlink(Audio252283.this);
				}
				// When the service already holds a non-empty copy of this playlist, the activity
				// adopts the service's instance so both share one current index and state. An
				// empty or missing service list is replaced by this one, and a different non-empty
				// list is left playing.
				if (playlist != null && service != null) {
					Playlist servicePlaylist = service.getPlaylist();
					if (servicePlaylist != null && servicePlaylist.size() != 0) {
						if (playlist.isSamePlaylist(servicePlaylist)) {
							playlist = servicePlaylist;
							service.startIndex = 0;
							service.setAutoPlay(false);
							PlaylistAdapter playlistadapter = (PlaylistAdapter) recyclerView.getAdapter();
							if (playlistadapter != null) {
								playlistadapter.setPlaylist(servicePlaylist);
							}
						}
					} else {
						service.setPlaylist(playlist);
						service.startIndex = 0;
						service.setAutoPlay(false);
					}
					// A track requested through the AutoPlayTrack extra wins over the pending
					// start at track 0. Both flags are cleared so playback is triggered only once.
					// As in refreshList, a track plays only when the service is stopped, or
					// paused on another playlist.
					boolean canAutoPlay = service.isStopped() || service.isPaused() && !isPlayingCurrentPlaylist();
					if (autoPlayTrack >= 0) {
						if (canAutoPlay) {
							playTrackAt(autoPlayTrack);
						}
						autoPlayTrack = -1;
						autoPlayPending = false;
					} else if (autoPlayPending) {
						if (canAutoPlay) {
							playTrackAt(0);
						}
						autoPlayPending = false;
					}
				}
				updateModeIndicators(Audio252283.this);
			}

			@Override
			public final void onServiceDisconnected(ComponentName componentname) {
				serviceBound = false;
			}
		};
		// Both calls run on each connect, before the cache actions of this screen can reach the
		// service through cacheService.
		cacheConnection = new ServiceConnection() {
			@Override
			public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
				cacheService = (AudioCacheService) ((ServiceBinder) ibinder).serviceReference.get();
				cacheBound = true;
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.makeCurrent("Audio252283_cache.dat");
			}

			@Override
			public final void onServiceDisconnected(ComponentName componentname) {
				cacheBound = false;
				// A disconnect drops the pending loader along with the bound flag.
				pendingLoader = null;
			}
		};
		// Each tick flips the elapsed-time view between visible and invisible; stopTimeBlink stops
		// the timer and forces it visible.
		timeBlinker = new BlinkTimer(new Runnable() {
			@Override
			public final void run() {
				if (currentTimeView != null) {
					TextView textview = currentTimeView;
					int visibility;
					if (timeBlinkOn) {
						visibility = View.VISIBLE;
					} else {
						visibility = View.INVISIBLE;
					}
					textview.setVisibility(visibility);
					timeBlinkOn = !timeBlinkOn;
				}
			}
		});
		// Reposts itself every 1000 ms only while the service is playing, so pausing ends the
		// loop. onStop nulls progressBar, which also stops it. A position of -1 means the service
		// has none, and the time shows 0:00.
		progressUpdater = new Runnable() {
			@Override
			public final void run() {
				if (service != null) {
					if (progressBar != null) {
						int position = service.getPosition();
						if (position != -1) {
							progressBar.setProgress(position);
							setCurrentTimeText(TimeFormatter.format(position));
						} else {
							progressBar.setProgress(position);
							setCurrentTimeText("0:00");
						}
						if (service.isPlaying())
							progressBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		};
	}

	/**
	 * Builds the share text for one item. With no title it falls back to the URL, or to empty when
	 * there is none. A title is followed by any of artist, album and year in brackets, separated
	 * by commas. Title "T", artist "A" and year "Y" give "T (A, Y)"; album "B" alone gives "T
	 * (B)". Remote items get a space and their URL appended. A non-empty result is wrapped in the
	 * listening_to string; an empty one, as for a null item, is returned as "".
	 */
	private String describeTrack(AudioItem audioitem) {
		String text = "";
		if (audioitem != null) {
			String title = audioitem.title;
			if (title == null || title.length() <= 0) {
				String url = audioitem.uri;
				if (url != null && url.length() > 0) {
					text = audioitem.uri;
				}
			} else {
				String artist = audioitem.artist;
				String album = audioitem.album;
				String year = audioitem.year;
				boolean hasArtist;
				boolean hasAlbum;
				boolean hasYear;
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				} else {
					hasArtist = false;
				}
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				} else {
					hasAlbum = false;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				} else {
					hasYear = false;
				}
				text = title;
				if (hasArtist || hasAlbum || hasYear) {
					text = (new StringBuilder()).append(title).append(" (").toString();
					if (hasArtist) {
						text = (new StringBuilder()).append(text).append(artist).toString();
						if (hasAlbum) {
							text = (new StringBuilder()).append(text).append(", ").append(album).toString();
						}
						if (hasYear) {
							text = (new StringBuilder()).append(text).append(", ").append(year).toString();
						}
					} else {
						if (hasAlbum) {
							text = (new StringBuilder()).append(text).append(album).toString();
							if (hasYear) {
								text = (new StringBuilder()).append(text).append(", ").append(year).toString();
							}
						} else {
							if (hasYear) {
								text = (new StringBuilder()).append(text).append(year).toString();
							}
						}
					}
					text = (new StringBuilder()).append(text).append(")").toString();
				}
				title = text;
				if (audioitem.isRemote()) {
					if (text.length() > 0) {
						text = (new StringBuilder()).append(text).append(" ").toString();
					}
					title = (new StringBuilder()).append(text).append(audioitem.uri).toString();
				}
				text = title;
			}
		}
		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Request codes map to ringtone types as 1→1, 2→2 and 3→4, the same mapping as
	 * onRequestPermissionsResult. With storage permission granted the ringtone starts at once;
	 * otherwise a rationale dialog or the system prompt comes first, and
	 * onRequestPermissionsResult finishes the job using pendingRingtoneType.
	 */
	private void setRingtoneWithPermission(int requestCode, int itemIndex) {
		pendingRequestCode = requestCode;
		pendingRingtoneType = itemIndex;
		// 0 is PackageManager.PERMISSION_GRANTED, so this branch runs when storage write access is
		// missing.
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialoginterface, int which) {
						switch (which) {
							// -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE;
							// only the positive button keeps the pending request for the system
							// prompt.
							case -2:
								pendingRequestCode = -1;
								pendingRingtoneType = -1;
								return;
							case -1:
								ActivityCompat.requestPermissions(Audio252283.this, new String[] {
									"android.permission.WRITE_EXTERNAL_STORAGE"
								}, pendingRequestCode);
								return;
							default:
								pendingRequestCode = -1;
								pendingRingtoneType = -1;
								return;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialoginterface) {
						pendingRequestCode = -1;
						pendingRingtoneType = -1;
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[] {
				"android.permission.WRITE_EXTERNAL_STORAGE"
			}, requestCode);
			return;
		}
		switch (requestCode) {
			case 1:
				startSetRingtone(itemIndex, 1);
				break;
			case 2:
				startSetRingtone(itemIndex, 2);
				break;
			case 3:
				startSetRingtone(itemIndex, 4);
				break;
			default:
				break;
		}
		pendingRequestCode = -1;
		pendingRingtoneType = -1;
	}

	/**
	 * Asks the manager to load the saved JSON playlist if it is no older than maxAge milliseconds.
	 * The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. Callers pass 86400000,
	 * which is 24 hours, or 0.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.action.LOAD", null, this, Audio252283_PlaylistManager.class);
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252283_playlist.json");
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Fills the track info fields on the given activity. With metadata, a non-empty song title is
	 * appended after two line breaks: item "Radio" and song "Hit" give "Radio", a blank line, then
	 * "Hit". The shoutcast text lists status, current and unique listeners, peak, maximum and
	 * bitrate on separate lines. Artist, album and year are always cleared, so the dialog hides
	 * those rows.
	 */
	static void applyTrackMetadata(Audio252283 audio, AudioItem item, TrackMetadata metadata) {
		String shoutcast;
		// The second test is an identity comparison with the object TrackMetadata.empty() returns.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			audio.trackTitle = metadata.getSongTitle().length() > 0 ? item.title + separator + separator + metadata.getSongTitle() : item.title;
			// A nonzero status is shown as online.
			shoutcast = new StringBuilder()
					.append(audio.getString(metadata.status != 0
							? R.string.metadata_status_online
							: R.string.metadata_status_offline))
					.append(separator)
					.append(audio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(separator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.peakListeners))).append(separator)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.maxListeners))).append(separator)
					.append(audio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.bitrate))).toString();
		} else {
			audio.trackTitle = item.title;
			shoutcast = "";
		}
		audio.trackShoutcast = shoutcast;
		audio.trackArtist = "";
		audio.trackAlbum = "";
		audio.trackYear = "";
		audio.trackDescription = item.description;
	}

	/**
	 * Loader callbacks can end up here, so the dialog work is posted to the handler. The progress
	 * dialog is removed before the fields are filled and the info dialog opens scrolled to the
	 * top.
	 */
	void showTrackInfo(final AudioItem audioitem, final TrackMetadata trackmetadata) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(3);
					applyTrackMetadata(Audio252283.this, audioitem, trackmetadata);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewBadUrl(audioitem.uri);
				}
			});
		}
	}

	/**
	 * Sequential mode shows the dimmed tint colour and shuffle shows the full colour.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shufflemode) {
		ImageButton imagebutton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (imagebutton != null) {
			int color;
			switch (shufflemode) {
				case SEQUENTIAL:
					imagebutton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = tintColor;
					break;
				case SHUFFLE:
					color = normalColor;
					break;
				default:
					imagebutton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					imagebutton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			imagebutton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * The mode goes to both this screen's playlist and the service's, shuffling each when turned
	 * on, and is saved under PLAYLIST_MODE with a synchronous commit so getShuffleMode reads it
	 * back at once. A non-empty message is shown as a toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shufflemode, String s) {
		if (playlist != null) {
			playlist.shuffleMode = shufflemode;
			if (shufflemode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (service != null) {
			servicePlaylist = service.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shufflemode;
			// Skipped when hasSameOrder reports that the service holds this same list, which was
			// just shuffled above.
			if (shufflemode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(shufflemode);
		SharedPreferences sharedpreferences = getPrefs();
		if (sharedpreferences != null) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shufflemode.name());
				editor.commit();
			}
		}
		if (s != null && s.length() > 0) {
			showToast(s);
		}
	}

	/**
	 * Off is drawn dimmed; one-track uses the repeat-one icon. One-track and all-tracks end with
	 * the full colour.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatmode) {
		ImageView imageview = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageview != null) {
			int color;
			switch (repeatmode) {
				case OFF:
					imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = tintColor;
					break;
				case ONE_TRACK:
					imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = normalColor;
					break;
				case ALL_TRACKS:
					imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageview.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = normalColor;
					break;
				default:
					imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageview.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			imageview.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * The service gets the mode through its own setter, while this screen's playlist gets the
	 * field directly. The choice is saved under REPEAT_MODE so getRepeatMode and the indicators
	 * read it back.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatmode, String s) {
		if (service != null) {
			service.setRepeatMode(repeatmode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatmode;
		}
		updateRepeatIndicator(repeatmode);
		SharedPreferences sharedpreferences = getPrefs();
		if (sharedpreferences != null) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatmode.name());
				editor.commit();
			}
		}
		if (s != null && s.length() > 0) {
			showToast(s);
		}
	}

	/**
	 * One listener serves both buttons, so each caller branches on the button constant it
	 * receives.
	 */
	private void showConfirmDialog(String s, DialogInterface.OnClickListener onclicklistener,
			DialogInterface.OnCancelListener oncancellistener) {
		new AlertDialog.Builder(this).setMessage(s).setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).setOnCancelListener(oncancellistener).create().show();
	}

	/**
	 * The pause button is shown only when playing is true and the service holds this playlist;
	 * otherwise the play button is. The buttons are looked up lazily because onStop does not keep
	 * them.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause;
		if (playing && isPlayingCurrentPlaylist()) {
			showPause = true;
		} else {
			showPause = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
				return;
			}
			pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * False without a cache service or with a null or empty file name; otherwise true only when
	 * the service's path for that name exists on disk.
	 */
	static boolean isCachedFileAvailable(Audio252283 audio, String fileName) {
		return audio.cacheService != null && fileName != null && fileName.length() > 0
				&& new File(audio.cacheService.getCachedFilePath(fileName)).exists();
	}

	/**
	 * True for a non-null URL that differs from lastBadUrl; onPrepareDialog uses it to decide
	 * whether a live stream's info is fetched.
	 */
	private boolean isNewBadUrl(String s) {
		return s != null && !s.equals(lastBadUrl);
	}

	/**
	 * After confirmation, opens the system screen that grants this package WRITE_SETTINGS, with
	 * request code 50; onActivityResult resumes the pending ringtone action from there.
	 */
	private void requestWriteSettings(int requestCode, int itemIndex) {
		pendingRequestCode = requestCode;
		pendingRingtoneType = itemIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialoginterface, int which) {
				switch (which) {
					case -2:
						pendingRequestCode = -1;
						pendingRingtoneType = -1;
						return;
					case -1:
						Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
						startActivityForResult(intent, 50);
						return;
					default:
						pendingRequestCode = -1;
						pendingRingtoneType = -1;
						return;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialoginterface) {
				pendingRequestCode = -1;
				pendingRingtoneType = -1;
			}
		});
	}

	/**
	 * Hands newPlaylist to the service and carries the service's position and player state over.
	 * Without a service playlist the list is handed over as is. When the service list is a
	 * different playlist, the method returns and the service keeps it. When it equals the
	 * activity's current list, the index lookup is skipped.
	 */
	static void syncServicePlaylist(Audio252283 audio, Playlist newPlaylist) {
		if (audio.service != null && newPlaylist != null) {
			Playlist servicePlaylist = audio.service.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(audio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service playlist's own index is used only while it points, in the new
					// list, at the item the service is playing. Otherwise the item is looked up in the new
					// list, first by equality and then by URL. Example: the service is on the item
					// at index 3, a reload moves that item to index 5, so 5 becomes the new
					// current index.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !newPlaylist.isValidIndex(index) || !AudioItem.areSame(newPlaylist.getItem(index), audio.service.getCurrentItem())) {
						AudioItem currentItem = audio.service.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state so the rows can show it.
				newPlaylist.playerState = audio.service.getState();
			}
			audio.service.setPlaylist(newPlaylist);
			audio.service.startIndex = 0;
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the previous one instead of queueing behind
	 * it.
	 */
	private void showToast(String s) {
		if (s != null && s.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(s);
				toast.show();
			}
		}
	}

	/**
	 * -1 means the colour comes from the text colour of the toolbar theme. The tint is a dimmed
	 * version from the same theme; without that theme attribute tint equals normal. Playback
	 * controls and times get the full colour, while the shuffle and repeat indicators get the
	 * tint.
	 */
	private void applyToolbarColors(int color) {
		if (color == -1) {
			int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeId));
				normalColor = color;
			}
		} else {
			normalColor = color;
		}
		tintColor = normalColor;
		int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			tintColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, themeId), normalColor);
		}
		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setTextColor(normalColor);
		}
		TextView currentView = (TextView) findViewById(R.id.time_current);
		if (currentView != null) {
			currentView.setTextColor(normalColor);
		}
		ImageView prevView = (ImageView) findViewById(R.id.prev);
		if (prevView != null) {
			prevView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextView = (ImageView) findViewById(R.id.next);
		if (nextView != null) {
			nextView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			shuffleView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			repeatView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalView = (TextView) findViewById(R.id.time_total);
		if (totalView != null) {
			totalView.setTextColor(normalColor);
		}
	}

	/**
	 * i is the track index and j the ringtone type: 1 ringtone, 2 notification sound, 4 alarm.
	 * Checks run in order: external storage mounted, playlist present, valid item, not a live
	 * stream, and telephony for a ringtone. Each failure shows a long toast and stops; on success
	 * SetRingtoneService gets the item, the playlist folder and the type.
	 */
	private void startSetRingtone(int i, int j) {
		Intent intent;
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if (!"mounted".equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(j)), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem audioitem = null;
		if (playlist.isValidIndex(i)) {
			audioitem = playlist.getItem(i);
		}
		if (audioitem == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		if (audioitem.type.isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(j)), Toast.LENGTH_LONG).show();
			return;
		}
		if (!hasTelephony() && j == 1) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}
		intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM", audioitem);
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE", j);
		startService(intent);
	}

	private void setTotalTimeText(String s) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(s);
		}
	}

	/**
	 * The local playlist moves to index first. Playback starts only when the adapter has an item
	 * there and a service is bound; the service then gets the list and a play intent with
	 * TRACK_INDEX. titleView is dropped so the next title update looks the view up again. When not
	 * bound, it binds and onServiceConnected refreshes the controls.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && service != null) {
			service.setPlaylist(playlist);
			service.startIndex = 0;
			service.setAutoPlay(false);
			Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
			intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", index);
			startService(intent);
			titleView = null;
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, playerConnection, 1);
				return;
			}
			refreshPlayerControls();
		}
	}

	private void setCurrentTimeText(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}

	/**
	 * Always returns "audio_event".
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Takes a ringtone type, not a request code: 1 ringtone, 2 notification sound, 4 alarm. Any
	 * other value, such as request code 3, throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		int resId;
		if (type != 4) {
			switch (type) {
				case 1:
					resId = R.string.ringtone;
					break;
				case 2:
					resId = R.string.notification_sound;
					break;
				default:
					throw new IllegalArgumentException("Invalid type: " + type);
			}
		} else {
			resId = R.string.alarm_sound;
		}
		return getString(resId);
	}

	/**
	 * statusText is recorded even when the view cannot be found, so later checks against no_track
	 * still work.
	 */
	private void setTrackTitle(String s) {
		statusText = s;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(s);
		}
	}

	/**
	 * Puts a playlist built without tracks, carrying the path, saved modes and this class name as
	 * id, into the manager, then asks it to expand the resource arrays into that list and save the
	 * result as Audio252283_playlist.json. The reply arrives as PLAYLIST_EXPANDED or ERROR, and
	 * the refresh animation runs until then.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio252283_PlaylistManager.class);
		Playlist.PlaylistExpander playlistexpander = new Playlist.PlaylistExpander(this);
		playlistexpander.path = "Audio252283/playlist_732749_417767_252283";
		playlistexpander.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistexpander.shuffleMode = getShuffleMode();
		playlistexpander.repeatMode = getRepeatMode();
		playlistexpander.id = getClass().getName();
		Audio252283_PlaylistManager.setCurrentPlaylist(playlistexpander.build());
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID", R.array.Audio252283_track_files);
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio252283_track_titles);
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio252283_track_descriptions);
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio252283_track_types);
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252283_playlist.json");
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then scrolls
	 * to the row saved by savePlaylistState. Auto-play follows, and only when both playlist and
	 * service exist; otherwise the flags wait for onServiceConnected.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio252283));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		SharedPreferences sharedpreferences = getPreferences(0);
		if (sharedpreferences != null) {
			int listIndex = sharedpreferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
		if (playlist != null && service != null) {
			if (autoPlayTrack >= 0) {
				boolean isCurrent = playlist.isSamePlaylist(service.getPlaylist());
				// A requested track plays only if the service is stopped, or is paused on a
				// different playlist, so an active session is not interrupted. The request is
				// consumed either way.
				if (service.isStopped() || service.isPaused() && !isCurrent) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				if (!autoPlayPending) {
					return;
				}
				boolean isCurrent = playlist.isSamePlaylist(service.getPlaylist());
				if (service.isStopped() || service.isPaused() && !isCurrent) {
					playTrackAt(0);
				}
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Holds REPEAT_MODE and PLAYLIST_MODE; the list position and player state go to the activity's
	 * own getPreferences(0) file instead.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", 0);
	}

	/**
	 * The stored name defaults to OFF. The fallback to the playlist, then the service, then OFF is
	 * reached only when no preferences object is returned. valueOf throws for a stored name that
	 * is not a RepeatMode constant.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		SharedPreferences sharedpreferences = getPrefs();
		Playlist.RepeatMode repeatmode;
		if (sharedpreferences != null) {
			repeatmode = Playlist.RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		} else {
			repeatmode = null;
		}
		if (repeatmode == null) {
			if (playlist != null) {
				return playlist.repeatMode;
			}
			if (service != null) {
				return service.getRepeatMode();
			}
			repeatmode = Playlist.RepeatMode.OFF;
		}
		return repeatmode;
	}

	/**
	 * Same lookup as getRepeatMode, with PLAYLIST_MODE defaulting to SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		SharedPreferences sharedpreferences = getPrefs();
		Playlist.ShuffleMode shufflemode;
		if (sharedpreferences != null) {
			shufflemode = Playlist.ShuffleMode.valueOf(sharedpreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
		} else {
			shufflemode = null;
		}
		if (shufflemode == null) {
			if (playlist != null) {
				return playlist.shuffleMode;
			}
			if (service != null) {
				return service.getShuffleMode();
			}
			shufflemode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shufflemode;
	}

	/**
	 * Stores the first fully visible row, with -1 for an empty list stored as 0. With a playlist
	 * it also stores the player state and the current track index.
	 */
	private void savePlaylistState() {
		if (layoutManager != null) {
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == -1) {
				position = 0;
			}
			SharedPreferences sharedpreferences = getPreferences(0);
			if (sharedpreferences != null) {
				SharedPreferences.Editor editor = sharedpreferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", position);
					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * True whenever the service holds the same playlist, whether it is playing, paused or stopped.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return service != null && playlist != null && playlist.isSamePlaylist(service.getPlaylist());
	}

	/**
	 * From API 23 the WRITE_SETTINGS grant must be checked; earlier versions grant it at install
	 * time.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * True when there is no TelephonyManager or the phone type is not PHONE_TYPE_NONE (0). A
	 * device reporting type 0 cannot take a ringtone here.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
		return telephonyManager == null || telephonyManager.getPhoneType() != 0;
	}

	/**
	 * Expands the refresh action view; before the menu exists the request is remembered for
	 * onCreateOptionsMenu.
	 */
	private void startRefreshAnimation() {
		boolean flag;
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			flag = false;
		} else {
			flag = true;
		}
		startProgressWhenReady = flag;
	}

	static void resetProgress(Audio252283 audio) {
		if (audio.progressBar == null) {
			audio.progressBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.progressBar != null) {
			audio.progressBar.setProgress(0);
		}
		audio.setCurrentTimeText("0:00");
	}

	/**
	 * Collapses the refresh action view and drops any animation request not yet started.
	 */
	private void stopRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * The seek bar is looked up again on each call because onStop nulls it. When the service does
	 * not hold this playlist, the controls are disabled and reset to no_track and 0:00. Otherwise
	 * the bar's maximum becomes the duration, -1 for position or duration shows 0:00, and the
	 * progress loop starts while playing. A new seek listener is set on each call.
	 */
	private void refreshPlayerControls() {
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		if (progressBar != null) {
			if (service == null || !isPlayingCurrentPlaylist()) {
				progressBar.setEnabled(false);
				progressBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopTimeBlink();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				progressBar.setEnabled(true);
				if (service.hasTrack()) {
					progressBar.setMax(service.getDuration());
					if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(service.getNowPlayingText());
					}
					int position = service.getPosition();
					if (position != -1) {
						progressBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						progressBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = service.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (service.isPlaying()) {
						progressBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					progressBar.setProgress(0);
				}
				progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
						// Only user drags seek, and only when the service plays this playlist;
						// otherwise just the time label follows the thumb.
						if (fromUser && service != null) {
							if (isPlayingCurrentPlaylist()) {
								service.seekTo(progress);
							}
							setCurrentTimeText(TimeFormatter.format(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar seekbar) {
					}

					@Override
					public final void onStopTrackingTouch(SeekBar seekbar) {
					}
				});
				updatePlayPauseButtons(service.isPlaying());
			}
		}
	}

	/**
	 * Hands the playlist to the manager through its static current playlist, then asks it to write
	 * Audio252283_playlist.json; the reply is PLAYLIST_SAVED or ERROR.
	 */
	private void savePlaylistToService() {
		Intent intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.action.SAVE", null, this, Audio252283_PlaylistManager.class);
		intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME", "Audio252283_playlist.json");
		Audio252283_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void startTimeBlink(Audio252283 audio) {
		if (audio.timeBlinker != null) {
			audio.timeBlinker.start();
		}
	}

	/**
	 * Leaves the time visible so blinking never stops on the hidden phase; nothing happens until
	 * the time view has been looked up.
	 */
	void stopTimeBlink() {
		if (timeBlinker != null && currentTimeView != null) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both indicators follow the saved preferences rather than the playlist fields.
	 */
	static void updateModeIndicators(Audio252283 audio) {
		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	@Override
	public final void onItemClick(int i) {
		// Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
		if (i < 0) {
			return;
		}
		playTrackAt(i);
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * The group id names the action and the item id carries the track index; onContextItemSelected
	 * decodes both. Groups: 6 track info (only for a non-null item), 1 ringtone (also needs
	 * telephony), 2 notification sound, 3 alarm, 4 share.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu contextmenu, int i) {
		if (playlist != null && playlist.isValidIndex(i)) {
			AudioItem audioitem = playlist.getItem(i);
			if (audioitem != null) {
				contextmenu.setHeaderTitle(audioitem.title);
				contextmenu.add(6, i, 0, R.string.audio_context_menu_track_info);
			} else {
				contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				contextmenu.add(1, i, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				contextmenu.add(2, i, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				contextmenu.add(3, i, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				contextmenu.add(4, i, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio252283_activity_title);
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
	 * Delegates to the shared checker with the "material" link type.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentLinkChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void onActivityResult(int i, int i1, Intent intent) {
		// 50 is the request code from requestWriteSettings. When the grant was given, the pending
		// action restarts at setRingtoneWithPermission so the storage permission is checked next;
		// otherwise it is dropped.
		if (i == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingRingtoneType != -1)
					setRingtoneWithPermission(pendingRequestCode, pendingRingtoneType);
			} else {
				pendingRequestCode = -1;
				pendingRingtoneType = -1;
			}
		}
		super.onActivityResult(i, i1, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Play hands the playlist to the service and starts its current index, or 0 without a
	 * playlist. Prev and next go to the service when it holds this list; otherwise they only move
	 * this list's selection and redraw. Shuffle toggles, and repeat cycles OFF to ONE_TRACK to
	 * ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view == null)
			return;
		int i = view.getId();
		if (i == R.id.play) {
			if (service != null) {
				service.setPlaylist(playlist);
				service.startIndex = 0;
				Intent intent1 = new Intent(service.getPlayAction(), null, this, service.getClass());
				intent1.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent1.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
				startService(intent1);
				getEventName();
				getActivityTitleForAnalytics();
				return;
			}
		} else if (i == R.id.pause) {
			if (service != null) {
				startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
				return;
			}
		} else if (i == R.id.stop) {
			if (service != null) {
				startService(new Intent(service.getStopAction(), null, this, service.getClass()));
				return;
			}
		} else if (i == R.id.prev) {
			if (isPlayingCurrentPlaylist()) {
				startService(new Intent(service.getPrevAction(), null, this, service.getClass()));
				return;
			}
			if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter3 = recyclerView.getAdapter();
				if (adapter3 != null)
					adapter3.notifyDataSetChanged();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		} else if (i == R.id.next) {
			if (isPlayingCurrentPlaylist()) {
				startService(new Intent(service.getNextAction(), null, this, service.getClass()));
				return;
			}
			if (playlist != null) {
				playlist.advance(Playlist.AdvanceMode.MANUAL);
				RecyclerView.Adapter adapter1 = recyclerView.getAdapter();
				if (adapter1 != null)
					adapter1.notifyDataSetChanged();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		} else if (i == R.id.indicator_shuffle) {
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				return;
			}
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			return;
		} else if (i == R.id.indicator_repeat) {
			Playlist.RepeatMode repeatmode = getRepeatMode();
			switch (repeatmode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					return;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					return;
				default:
					return;
			}
		}
	}

	/**
	 * An item id of -1 goes to the superclass. Groups 1 to 3 need WRITE_SETTINGS first and storage
	 * access after that. Group 4 shares, and groups 11 to 19 are cache and playback actions on the
	 * row. Each path that leaves the switch with break outer returns true at the end, whether or
	 * not it acted.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId != -1) {
			int groupId = item.getGroupId();
			if (groupId != 6) {
				Intent intent = null;
				boolean restarted = false;
				outer: switch (groupId) {
					case 1:
						if (ringtoneEnabled) {
							if (canWriteSettings()) {
								setRingtoneWithPermission(1, itemId);
								return true;
							}
							requestWriteSettings(1, itemId);
							return true;
						}
						break;
					case 2:
						if (notificationEnabled) {
							if (canWriteSettings()) {
								setRingtoneWithPermission(2, itemId);
								return true;
							}
							requestWriteSettings(2, itemId);
							return true;
						}
						break;
					case 3:
						if (alarmEnabled) {
							if (canWriteSettings()) {
								setRingtoneWithPermission(3, itemId);
								return true;
							}
							requestWriteSettings(3, itemId);
							return true;
						}
						break;
					case 4:
						if (shareEnabled) {
							if (playlist != null) {
								AudioItem selected = playlist.getItem(itemId);
								if (selected != null) {
									String description = describeTrack(selected);
									// An item that describes to an empty text is shared as the
									// listening_to text with the app name.
									String text = description.length() == 0
											? getString(R.string.listening_to, AppNameProvider.getAppName(this, colorIndex)) : description;
									intent = new Intent("android.intent.action.SEND");
									intent.setType("text/plain");
									intent.putExtra("android.intent.extra.TEXT", text);
								} else {
									Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							}
							if (intent != null) {
								startActivity(intent);
								return true;
							}
						}
						break;
					default: {
						Intent cacheIntent;
						Intent controlIntent;
						switch (groupId) {
							case 11:
								if (playlist != null) {
									AudioItem selected = playlist.getItem(itemId);
									if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
										// Download then play: the play intent and the
										// playlist-load intent become PendingIntents with separate
										// ids from IdGenerator, so they do not reuse each other's
										// PendingIntent. The play intent names the playlist,
										// manager prefix and title so the service can find the
										// track when the download ends.
										int requestCode = IdGenerator.next();
										Playlist current = playlist;
										String title = selected.title;
										Intent playIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY", null, this, AudioService.class);
										playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX", itemId);
										playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
										if (current != null) {
											playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID", current.id);
										}
										playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX", Audio252283_PlaylistManager.getActionPrefix());
										if (title != null && !title.isEmpty()) {
											playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE", title);
										}
										Intent loadIntent = Audio252283_PlaylistManager.createLoadIntent(this, "Audio252283_playlist.json");
										playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
												PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
										PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
										if (autoplayIntent != null) {
											if (cacheService != null) {
												cacheService.download(selected.uri, false, true, autoplayIntent);
												break;
											}
											// Without a bound cache service the same request goes
											// out as a DOWNLOAD intent with AUTOPLAY set and the
											// play PendingIntent attached.
											Intent downloadIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
											downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", selected.uri);
											downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", true);
											downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", autoplayIntent);
											startService(downloadIntent);
											break;
										}
										Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
										return true;
									}
								}
								break outer;
							case 12:
								if (playlist != null) {
									AudioItem selected = playlist.getItem(itemId);
									if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
										if (cacheService != null) {
											cacheService.download(selected.uri);
											return true;
										}
										cacheIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", selected.uri);
										cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY", false);
										startService(cacheIntent);
										return true;
									}
								}
								break outer;
							case 13:
								if (playlist != null && cacheService != null) {
									AudioItem selected = playlist.getItem(itemId);
									if (selected != null) {
										cacheService.cancelDownload(selected.uri);
										return true;
									}
								}
								break outer;
							case 14:
							case 15:
								// Groups 14 and 15 both play the row; this break leads to the
								// analytics calls and return true.
								playTrackAt(itemId);
								break;
							case 16:
								// Pause and stop act only when the row is the current track of the
								// playlist the service holds.
								if (service != null && playlist != null
										&& playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
									service.startIndex = 0;
									service.setAutoPlay(false);
									controlIntent = new Intent(service.getPauseAction(), null, this, service.getClass());
									startService(controlIntent);
									return true;
								}
								break outer;
							case 17:
								if (service != null && playlist != null
										&& playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
									service.startIndex = 0;
									service.setAutoPlay(false);
									controlIntent = new Intent(service.getStopAction(), null, this, service.getClass());
									startService(controlIntent);
									return true;
								}
								break outer;
							case 18:
								// Restart: on the service's current row it seeks to 0 and resets
								// the cache percentage; on other rows it only resets the
								// percentage when the cache service is bound. The rows are redrawn
								// only after one of these happened.
								if (service != null && playlist != null) {
									if (playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
										service.startIndex = 0;
										service.setAutoPlay(false);
										service.seekTo(0);
										if (cacheService != null) {
											cacheService.setPercentage(playlist.getUrl(itemId), 0);
										}
										restarted = true;
									} else if (cacheService != null) {
										cacheService.setPercentage(playlist.getUrl(itemId), 0);
										restarted = true;
									}
									if (restarted) {
										RecyclerView.Adapter adapter = recyclerView.getAdapter();
										if (adapter != null) {
											adapter.notifyDataSetChanged();
											return true;
										}
									}
								}
								break outer;
							case 19:
								if (playlist != null) {
									AudioItem selected = playlist.getItem(itemId);
									if (selected != null) {
										if (cacheService != null) {
											cacheService.deleteFromCache(selected.uri);
											return true;
										}
										cacheIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
										cacheIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", selected.uri);
										startService(cacheIntent);
										return true;
									}
								}
								break outer;
							default:
								return super.onContextItemSelected(item);
						}
						getEventName();
						getActivityTitleForAnalytics();
						return true;
					}
				}
			} else if (playlist != null) {
				AudioItem selected = playlist.getItem(itemId);
				if (selected != null) {
					selected.type.isLiveStream();
					pendingItem = selected;
					showDialog(3);
				}
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Order: inflate the controls stub and wire buttons, set up the list, restore the saved state,
	 * read the launch extras, then load, expand or build the playlist. The ad, display rotation
	 * and control colours are set up last.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audio252283_activity_title);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID makes the inflated layout keep its own id, which onToolbarSwatchReady
			// looks up as music_controls.
			stub.setInflatedId(-1);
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (colorIndex == -1) {
			colorIndex = AppNameProvider.getAppNameResId(this);
		}
		boolean restoringTrackInfo;
		if (bundle != null) {
			restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadUrl = bundle.getString("LastBad7Html");
			pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				restoringTrackInfo = true;
			}
			trackTitle = bundle.getString("TrackInfoTitle");
			trackAlbum = bundle.getString("TrackInfoAlbum");
			trackArtist = bundle.getString("TrackInfoArtist");
			trackYear = bundle.getString("TrackInfoYear");
			trackShoutcast = bundle.getString("TrackInfoShoutcast");
			trackDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		Intent intent = getIntent();
		boolean fromNotification;
		if (intent != null) {
			// AutoPlayTrack is honoured only on a fresh launch, so recreation after a rotation
			// does not start playback again.
			autoPlayTrack = bundle == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		} else {
			fromNotification = false;
		}
		autoPlayPending = bundle == null && !fromNotification;
		// When the manager is already loading or expanding, no second request is sent and the
		// reply is awaited. Only the expandable flags are computed, and the refresh animation runs
		// for an expansion.
		if (!Audio252283_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio252283_track_types, R.array.Audio252283_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A saved copy up to 86400000 ms (24 hours) old is accepted. When the track info
				// dialog is open or being restored, 0 is passed as the age instead.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// A list that needs no expansion is built in place from the resource arrays and
				// shown at once.
				Playlist.PlaylistExpander playlistexpander = new Playlist.PlaylistExpander(this);
				playlistexpander.path = "Audio252283/playlist_732749_417767_252283";
				Playlist.PlaylistExpander resourceExpander = playlistexpander.addTracks(this,
						R.array.Audio252283_track_files,
						R.array.Audio252283_track_titles,
						R.array.Audio252283_track_descriptions,
						R.array.Audio252283_track_types);
				resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = getRepeatMode();
				resourceExpander.id = getClass().getName();
				playlist = resourceExpander.build();
				refreshList();
			}
		} else {
			if (bundle == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio252283_track_types, R.array.Audio252283_track_files);
			}
			if (Audio252283_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}
		// 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
		setVolumeControlStream(3);
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
		applyToolbarColors(-1);
	}

	/**
	 * Dialog 2 shows the track info fields; dialog 3 is the indeterminate progress shown while
	 * they load. Cancelling dialog 3 cancels the loader and removes the dialog so it is built
	 * fresh next time.
	 */
	@Override
	protected Dialog onCreateDialog(int i) {
		switch (i) {
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialoginterface, int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialoginterface) {
								showingTrackInfo = false;
							}
						})
						.create();
			case 3: {
				ProgressDialog progressdialog = new ProgressDialog(this);
				progressdialog.setMessage(getString(R.string.getting_track_info));
				progressdialog.setIndeterminate(true);
				progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialoginterface) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				});
				return progressdialog;
			}
			default:
				return super.onCreateDialog(i);
		}
	}

	/**
	 * 2 is MenuItem.SHOW_AS_ACTION_ALWAYS. The refresh item is kept only when the list can be
	 * refreshed, and a refresh animation requested before the menu existed starts here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuinflater = getMenuInflater();
		menuinflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem menuitem = menu.findItem(R.id.share);
			if (menuitem != null) {
				menuitem.setShowAsAction(2);
				if (menuitem != null) {
					menuitem.setShowAsAction(2);
					menuitem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menuinflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * The loader and blink timer are stopped and the service reference dropped; the binding itself
	 * ends in onStop.
	 */
	@Override
	protected void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (timeBlinker != null) {
			timeBlinker.stop();
		}
		pendingItem = null;
		service = null;
		super.onDestroy();
	}

	/**
	 * The shuffle items leave handled false, so after changing the mode they are also passed to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		boolean handled;
		switch (menuitem.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.refresh:
				savePlaylistState();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.share: {
				String s = "";
				// Share text comes from the service's now-playing text when it has a track, plus
				// the URL for a remote item. Otherwise it comes from describeTrack on this list's
				// current item, and the fallback is the listening_to text with the app name.
				if (service != null && service.hasTrack()) {
					String nowPlaying = service.getNowPlayingText();
					if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
						s = getString(R.string.listening_to, nowPlaying);
					}
					AudioItem currentItem = service.getCurrentItem();
					if (currentItem != null && currentItem.isRemote()) {
						if (s.length() > 0) {
							s = s + " ";
						}
						s = s + currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					s = describeTrack(playlist.getCurrentItem());
				}
				String text = s.length() == 0
						? getString(R.string.listening_to, AppNameProvider.getAppName(this, colorIndex)) : s;
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", text);
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.stop:
				if (service != null) {
					startService(new Intent(service.getStopAction(), null, this, service.getClass()));
				}
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		if (!handled) {
			return super.onOptionsItemSelected(menuitem);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The list position and player state are saved on each pause so refreshList can scroll
		// back.
		savePlaylistState();
		retainingInstance = false;
	}

	/**
	 * For dialog 2, each info row and its heading are shown only when its text is non-empty. The
	 * description scroll offset is applied by a post so it runs after layout. For dialog 3 a
	 * loader is started for pendingItem, or an error toast is posted when there is none.
	 */
	@Override
	protected void onPrepareDialog(int i, Dialog dialog) {
		super.onPrepareDialog(i, dialog);
		if (i == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(trackTitle != null && trackTitle.length() > 0 ? trackTitle : getString(R.string.track_has_no_title));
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
						final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							scroller.post(new Runnable() {
								@Override
								public final void run() {
									scroller.scrollTo(0, trackInfoScrollY);
								}
							});
						}
						return;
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
				return;
			}
		} else if (i == 3) {
			final AudioItem audioitem = pendingItem;
			if (audioitem != null) {
				// A live stream whose URL differs from lastBadUrl gets a StreamInfoTask; otherwise
				// it goes straight to the dialog with empty metadata.
				if (audioitem.type.isLiveStream()) {
					if (isNewBadUrl(audioitem.uri)) {
						pendingItem = audioitem;
						StreamInfoTask streaminfotask = new StreamInfoTask(new Audio252283StreamCallback(this, audioitem));
						trackInfoTask = streaminfotask;
						streaminfotask.execute(new String[] {
							audioitem.uri
						});
						return;
					}
					showTrackInfo(audioitem, TrackMetadata.empty());
					return;
				}
				pendingItem = audioitem;
				TrackInfoCallback tagListener = new Audio252283InfoLoadedCallback(this, audioitem);
				if (audioitem.isAsset()) {
					AssetMetadataTask assetTask = new AssetMetadataTask(tagListener);
					trackInfoTask = assetTask;
					try {
						String url = audioitem.uri;
						String folder = playlist != null ? playlist.folder : null;
						// Asset paths are prefixed with the playlist folder when one is set:
						// folder "music" and uri "a.mp3" give "music/a.mp3".
						String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
						assetTask.execute(new AssetFileDescriptor[] {
							getAssets().openFd(path)
						});
						return;
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new Audio252283InfoFallback(this, audioitem));
						}
						return;
					}
				}
				// Any other item is read by FileMetadataTask from its URI.
				FileMetadataTask fileTask = new FileMetadataTask(tagListener);
				trackInfoTask = fileTask;
				fileTask.execute(new String[] {
					audioitem.uri
				});
				return;
			}
			if (handler != null) {
				handler.post(new TrackInfoErrorToast(this));
			}
		}
	}

	/**
	 * Checks the submenu entries matching the saved shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
		if (menuitem != null) {
			SubMenu submenu = menuitem.getSubMenu();
			if (submenu != null) {
				MenuItem checkedItem = submenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu submenu1 = repeatItem.getSubMenu();
			if (submenu1 != null) {
				Playlist.RepeatMode repeatmode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (repeatmode) {
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem checkedItem = submenu1.findItem(id);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// grantResults is empty when the request was interrupted, so length is checked
				// before index 0.
				if (grantResults.length > 0 && grantResults[0] == 0) {
					startSetRingtone(pendingRingtoneType, 1);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == 0) {
					startSetRingtone(pendingRingtoneType, 2);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == 0) {
					startSetRingtone(pendingRingtoneType, 4);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending action is cleared in each case, granted or not.
		pendingRequestCode = -1;
		pendingRingtoneType = -1;
	}

	/**
	 * Runs only for expandable lists. An EXPANDED status means the list must be expanded again; a
	 * SAVED status reloads it, accepting a copy up to 24 hours old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus playliststatus = Audio252283_PlaylistManager.readStatus(this);
			if (playliststatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (playliststatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Each key written here is read back in onCreate. The scroll offset of the info dialog is
	 * captured only while that dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (pendingItem != null) {
			bundle.putParcelable("GettingTrackInfo", pendingItem);
		}
		bundle.putString("LastBad7Html", lastBadUrl);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackTitle);
		bundle.putString("TrackInfoAlbum", trackAlbum);
		bundle.putString("TrackInfoArtist", trackArtist);
		bundle.putString("TrackInfoYear", trackYear);
		bundle.putString("TrackInfoShoutcast", trackShoutcast);
		bundle.putString("TrackInfoDescription", trackDescription);
		bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// playerType is reread from PodcastPreferences on each start.
		playerType = PodcastPreferences.getPlayerType(this);
		Intent intent;
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0);
			// 1 is Context.BIND_AUTO_CREATE, so binding creates the player service if it is not
			// running.
			bindService(intent, playerConnection, 1);
		}
		// Each receiver is registered once per start; onStop unregisters it and nulls the field,
		// so the next onStart registers it again.
		if (serviceReceiver == null) {
			IntentFilter intentfilter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
			intentfilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentfilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
			intentfilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
			intentfilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
			intentfilter.addCategory("android.intent.category.DEFAULT");
			serviceReceiver = new AudioServiceReceiver();
			if (serviceReceiver != null) {
				broadcastManager.registerReceiver(serviceReceiver, intentfilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentfilter1 = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
			intentfilter1.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
			intentfilter1.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentfilter1);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentfilter2 = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentfilter2.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentfilter2.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentfilter2.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentfilter2.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252283.PlaylistManager.broadcast.ERROR");
			intentfilter2.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentfilter2);
			}
		}
		// The controls are refreshed at once, even before the service connects, so they start in
		// the reset state.
		refreshPlayerControls();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio252283_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistToService();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		// Unbinds when a bind was requested even if the connection never came up, so the binding
		// started in onStart or playTrackAt is always released.
		if (serviceBound || serviceBindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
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
		// Dropping the seek bar and title view ends the progress loop and makes the next start
		// look the views up again.
		titleView = null;
		progressBar = null;
		stopRefreshAnimation();
	}

	/**
	 * i is the background colour, with -1 meaning none; j is passed on to applyToolbarColors,
	 * where -1 means use the theme's text colour.
	 */
	@Override
	protected void onToolbarSwatchReady(int i, int j) {
		if (i != -1) {
			toolbarColor = i;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColors(j);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}
}
