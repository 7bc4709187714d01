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
 * Acts as the click listener for every transport and indicator button wired in onCreate, and as
 * both the item-click and the context-menu listener of the PlaylistAdapter, which is why
 * refreshPlaylistAdapter passes this three times.
 */
public class Audio252315 extends AndromoActivity implements View.OnClickListener,
		PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * These request codes double as the values kept in pendingRequestCode;
	 * requestStoragePermission and onRequestPermissionsResult map 1, 2 and 3 to TYPE_RINGTONE,
	 * TYPE_NOTIFICATION and TYPE_ALARM, so they must stay distinct from each other and from
	 * REQUEST_WRITE_SETTINGS.
	 */
	private static final int RINGTONE_REQUEST_CODE = 1;
	private static final int NOTIFICATION_REQUEST_CODE = 2;
	private static final int ALARM_REQUEST_CODE = 3;

	/**
	 * Request code for the system write-settings screen opened by requestWriteSettingsPermission;
	 * onActivityResult matches it to decide whether the ringtone request continues with the
	 * storage permission step.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * Ids handed to showDialog and removeDialog; onCreateDialog builds each dialog once and
	 * onPrepareDialog fills it or starts its work before every showing.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * LIST_INDEX_KEY, PLAYER_STATE_KEY and CURRENT_TRACK_KEY go to the activity's own preferences
	 * through savePreferences; the other keys in these two groups name entries of the
	 * instance-state Bundle written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String PLAYER_STATE_KEY = "playerState";
	private static final String TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String LAST_BAD_HTML_KEY = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String CURRENT_TRACK_KEY = "currentTrack";
	private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
	private static final String NEEDS_REFRESH_BUTTON_KEY = "NeedRefreshAction";
	private static final String IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";

	/**
	 * Both keys live in the shared PREFS_NAME store and hold enum constant names; getRepeatMode
	 * and getShuffleMode parse them with valueOf, so only names of existing constants may be
	 * written under them.
	 */
	static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

	/**
	 * Asset path given to every PlaylistExpander built here, in onCreate and in expandPlaylist, so
	 * both ways of building the list describe the same content.
	 */
	private static final String CONTENT_DIR = "Audio252315/playlist_732749_417767_252315";
	/**
	 * One file name shared by the load, save and expand requests and by the deferred load intent
	 * of the download-and-play action, so all of them read and write the same saved playlist.
	 */
	static final String PLAYLIST_FILENAME = "Audio252315_playlist.json";
	/**
	 * Cache file that cacheConnection selects once the cache service is connected.
	 */
	static final String CACHE_FILENAME = "Audio252315_cache.dat";
	static final String PREFS_NAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity";

	private static boolean enabled = true;
	/**
	 * Shared by every instance; isParentReachable asks it whether the parent screen can be
	 * reached.
	 */
	private static AndromoActivity.ActivityReachabilityChecker activityHelper =
			new AndromoActivity.ActivityReachabilityChecker();
	private int controlsColor;
	/**
	 * Mirrors the last text passed to setTrackTitle, error messages included; several handlers
	 * compare it with the no_track string to tell an idle title from a message that should stay,
	 * and it is saved across recreation.
	 */
	private String statusText;
	/**
	 * Set when audioConnection connects and cleared only in onDestroy, so it can outlive a
	 * disconnect; each use checks it for null first.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private boolean cacheBound;
	private AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask cacheTask;
	/**
	 * Inflated by onCreateDialog for DIALOG_TRACK_INFO and reused by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * True when the track resources need the playlist manager to expand them; it decides whether
	 * the list is built synchronously or loaded, whether onStop saves it and whether onRestart
	 * reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set on a fresh launch that did not come from a notification; onServiceConnected or
	 * refreshPlaylistAdapter, whichever first finds both a playlist and a service, consumes it by
	 * starting track 0 at most once.
	 */
	private boolean autoPlayPending;
	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	/**
	 * The refresh menu item, or null before the options menu exists or when needRefreshAction
	 * removed it.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made before the refresh item existed so onCreateOptionsMenu can
	 * start it; it is saved so a spinner survives recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Read by onCreateOptionsMenu to keep or remove the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * The list this screen shows; it can be replaced by the playlist manager's broadcasts or by
	 * the service's own instance when onServiceConnected finds the same list there.
	 */
	private Playlist playlist;
	private CacheController connectionHelper;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 until onCreate resolves it through AppNameProvider; used as the subject of shared text
	 * when nothing else can be described.
	 */
	int stationId = -1;
	/**
	 * Hold the ringtone request and its row while a permission step is in flight; -1 in both means
	 * nothing pending, and every dialog exit, permission result or denied settings result resets
	 * them.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created lazily by showToast and reused for every later message.
	 */
	private Toast toast = null;
	/**
	 * onCreate ends by calling applyToolbarTheme, which overwrites both colors before the
	 * indicators are tinted by the service callbacks.
	 */
	private int playingColor = -536870913;
	private int inactiveColor = -536870913;
	/**
	 * serviceStarted marks that a bind was requested and serviceBound that the connection arrived;
	 * onStop unbinds when either is set, so a bind that is still pending is released too.
	 */
	private boolean serviceBound = false;
	private boolean serviceStarted = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareInContextEnabled = true;
	private boolean shareInToolbarEnabled = true;
	/**
	 * Flipped by each blinkTimer tick to alternate the current-time text between visible and
	 * invisible.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created with the activity on the main thread, so runnables posted to it, such as the
	 * track-info dialog work, run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured once in onCreate.
	 */
	private int rotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none; it takes
	 * precedence over autoPlayPending and is reset to -1 once used.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Connection to AudioService: on connect it aligns the service's playlist with this screen's,
	 * runs any pending auto-play and redraws both indicators; on disconnect it only clears
	 * serviceBound.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className,
		                                     IBinder service) {
			// The binder carries a reference to the service, not the service itself; if that
			// reference is empty, audioService becomes null and the checks below skip the playlist
			// exchange and auto-play.
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			serviceBound = true;

			// Runs before the playlist exchange so the seek bar, title and buttons first show
			// whatever the service is already doing.
			refreshPlaybackUi();

			// A service paused on this very list resumes the blinking time display that marks a
			// pause.
			if (audioService != null && isPlayingCurrentPlaylist() &&
					audioService.getState() == AudioService.PlaybackState.Paused) {

				if (blinkTimer != null) {
					blinkTimer.start();
				}
			}

			if (playlist != null && audioService != null) {
				Playlist oldPlaylist = audioService.getPlaylist();

				// A service with no list takes this screen's list. startIndex 0 and no auto-play
				// mean nothing starts playing on its own.
				if (oldPlaylist == null || oldPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
				} else {
					// Adopting the service's instance makes this screen and the service share one
					// object, so current index, order and modes stay in step, and the adapter is
					// repointed to it; when the lists differ the service keeps its own list
					// untouched.
					if (playlist.isSamePlaylist(oldPlaylist)) {
						playlist = oldPlaylist;

						audioService.startIndex = 0;
						audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

						if (adapter != null) {
							adapter.setPlaylist(oldPlaylist);
						}
					}
				}

				// Auto-play waits for the binding because playTrack needs the service. An explicit
				// track from the launch intent wins over the default of track 0, and both flags
				// are cleared so it runs once. As in refreshPlaylistAdapter, playback starts only
				// when the service is stopped, or paused on a different playlist.
				boolean canAutoPlay = audioService.isStopped() ||
						(audioService.isPaused() && !isPlayingCurrentPlaylist());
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

			// Both indicators are drawn from the stored preferences, which take precedence over
			// the modes carried by either playlist.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected
				(ComponentName className) {
			// The audioService field is left as it is; only onDestroy clears it.
			serviceBound = false;
		}
	};

	/**
	 * Connection to AudioCacheService; on connect it asks the service to mergeAndDelete a file
	 * named "audio_cache.dat" and then to makeCurrent CACHE_FILENAME, in that order.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className,
		                                     IBinder service) {
			cacheService =
					(AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;

			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.makeCurrent(CACHE_FILENAME);
		}

		@Override
		public final void onServiceDisconnected
				(ComponentName className) {
			// Losing the cache service also drops connectionHelper.
			cacheBound = false;
			connectionHelper = null;
		}
	};

	/**
	 * Synchronizes the cached items with the playlist items.
	 */
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Owner screen whose playlist and services are read; it must be assigned before execute,
		 * since doInBackground dereferences it without a check.
		 */
		Audio252315 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean changed = false;

			// Without a playlist or a bound cache service nothing is reconciled and the result is
			// false.
			if (activity.playlist != null && activity.cacheService != null) {
				boolean cacheEnabled = CacheSettings.isCacheEnabled();
				boolean queueEnabled = CacheSettings.isQueueEnabled();

				if (activity.audioService != null) {
					// isPlaying means the service holds this screen's list; only then is the
					// service's current item compared against each row, otherwise
					// AudioItem.empty() is.
					boolean isPlaying =
							activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					AudioItem current = isPlaying
							? activity.audioService.getCurrentItem() : AudioItem
							.empty();

					for (int i = 0, count = activity.playlist.size();
					     i < count; i++) {

						// Checked for every item so cancel(true) from onStop ends the loop early;
						// a cancelled AsyncTask calls onCancelled instead of onPostExecute, so a
						// partial result never reaches the list.
						if (isCancelled()) {
							break;
						}

						AudioItem item = activity.playlist.getItem(i);

						if (item != null) {
							String url = item.uri;
							boolean isCurrent = item.isSameAs(current);

							if (activity.cacheService.contains(url)) {
								CacheItem cacheItem =
										activity.cacheService.getItem(url);

								// A record flagged as downloaded keeps the flag only while caching
								// is enabled and its non-empty file name exists under
								// getCachedFilePath. Example: caching switched off for a
								// downloaded track gives setCached(url, false) and changed = true.
								if (cacheItem.downloaded) {
									if (!(cacheEnabled &&
											activity.cacheService != null &&
											cacheItem.fileName != null &&
											cacheItem.fileName.length() > 0 &&
											(new File(activity.cacheService.getCachedFilePath
															(cacheItem.fileName)))
													.exists())) {
										activity.cacheService.setCached(url, false);
										changed = true;
									}
								}

								else if (cacheItem.state ==
										CacheItem.CacheState.DOWNLOADED) {
									// A record in DOWNLOADED state without the downloaded flag is
									// settled here: an existing file sets the flag, anything else
									// resets the state to NONE, and both outcomes count as a
									// change.
									if (cacheEnabled &&
											activity.cacheService != null &&
											cacheItem.fileName != null &&
											cacheItem.fileName.length() > 0 &&
											(new File(activity.cacheService
															.getCachedFilePath(cacheItem.fileName)))
													.exists()) {

										activity.cacheService.setCached(url, true);
									} else {
										activity.cacheService.setStatus(url, CacheItem.CacheState
												.NONE);
									}

									changed = true;
								}

								// Queued downloads are started only while queueing is enabled and
								// the item is cacheable and not a live stream.
								CacheItem.CacheState state = cacheItem.state;

								if (queueEnabled &&
										state == CacheItem.CacheState.QUEUED) {
									if (item.isCacheable() && !item.type
											.isLiveStream()) {

										activity.cacheService.download(item.uri);
									}
								}

								else if ((state == CacheItem.CacheState.PLAYING ||
										state == CacheItem.CacheState.STREAMING) &&
										!(isPlaying &&
												isCurrent)) {

									// A record still showing PLAYING or STREAMING for a row that
									// is not the service's current track in this list is moved to
									// STOPPED, so old play states do not linger on other rows.
									activity.cacheService.setStatus(url,
											CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}

							// The current row's state follows the service: STREAMING or PLAYING
							// while playing, depending on isStreaming, and PAUSED while paused;
							// any other service state skips the update through continue.
							if (isPlaying && isCurrent) {
								CacheItem.CacheState state;

								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										state =
												CacheItem.CacheState.STREAMING;
									} else {
										state = CacheItem.CacheState.PLAYING;
									}

								} else if (activity.audioService.isPaused
										()) {
									state = CacheItem.CacheState.PAUSED;

								} else {
									continue;
								}

								activity.cacheService.setStatus(url, state);
								changed = true;
							}
						}
					}
				} else {
					// Without the audio service only the downloaded-file checks run; play states
					// are left as they are.
					for (int i = 0, count = activity.playlist.size();
					     i < count; i++) {

						if (isCancelled()) {
							break;
						}

						AudioItem item = activity.playlist.getItem(i);

						if (item != null) {
							String url = item.uri;

							if (activity.cacheService.contains(url)) {
								CacheItem cacheItem =
										activity.cacheService.getItem(url);

								if (cacheItem.downloaded) {
									if (!(cacheEnabled &&
											activity.cacheService != null &&
											cacheItem.fileName != null &&
											cacheItem.fileName.length() > 0 &&
											(new File(activity.cacheService
															.getCachedFilePath(cacheItem.fileName)))
													.exists())) {
										activity.cacheService.setCached(url, false);

										changed = true;
									}
								} else if (cacheItem.state ==
										CacheItem.CacheState.DOWNLOADED) {
									if (cacheEnabled &&
											activity.cacheService != null &&
											cacheItem.fileName != null &&
											cacheItem.fileName.length() > 0 &&
											(new File(activity.cacheService
															.getCachedFilePath(cacheItem.fileName)))
													.exists()) {

										activity.cacheService.setCached(url, true);
									} else {
										activity.cacheService.setStatus(url, CacheItem.CacheState
												.NONE);
									}

									changed = true;
								}
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}

			// Boxed because the task uses raw types, so the result travels as Object and
			// onPostExecute casts it back.
			return new Boolean(changed);
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The list is redrawn only when this run changed something and the task was not
			// cancelled in the meantime.
			boolean changed = ((Boolean)result).booleanValue();

			if (!isCancelled() && changed &&
					activity.recyclerView != null) {

				RecyclerView.Adapter adapter =
						activity.recyclerView.getAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Drives the paused display: each tick flips the current-time text between visible and
	 * invisible. It is started by a pause on this list and stopped through stopBlinking, which
	 * also leaves the text visible.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(
						blinkVisible ? View.VISIBLE : View.INVISIBLE
				);

				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * SetRingtoneReceiver is a BroadcastReceiver that listens for
	 * ringtone status changes.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean success = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET"
					.equals(action);
			boolean error = !success &&
					"com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR".equals(action);
		}
	}

	/**
	 * PlaylistManagerReceiver is a BroadcastReceiver that listens for
	 * playlist action status changes.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A saved playlist was read: it replaces the screen's list, keeps the stored modes,
			// goes to the service, the adapter and the indicators, and is written back to disk.
			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {

				// Computed before the playlist field is replaced, so it compares the service's
				// list with the old one: true when the service has no list or plays this screen's
				// list, in which case the service is pointed at the new list after the swap.
				boolean forceRestart = audioService != null && (
						audioService.getPlaylist() == null || audioService
								.getPlaylist().isSamePlaylist(playlist)
				);

				// The stored modes are read first and copied onto the loaded list, so the user's
				// choice overrides whatever modes the list was saved with.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// The manager hands the playlist over through a static slot, not inside the
				// broadcast; expandPlaylist and savePlaylist fill the same slot before their
				// requests.
				Playlist newPlaylist = Audio252315_PlaylistManager.getLoadedPlaylist();

				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Runs while the playlist field already refers to the new list, and tries to
					// keep the service's current track selected in it.
					reattachPlaylist(playlist);

					refreshPlaylistAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// Writes the merged list back so the stored modes are saved with it.
					savePlaylist();

					if (forceRestart) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}

					// Refreshed after the service has the new list so the controls show the final
					// state.
					refreshPlaybackUi();

					if (audioService != null &&
							isPlayingCurrentPlaylist() &&
							audioService.getState() ==
									AudioService.PlaybackState.Paused) {

						if (blinkTimer != null) {
							blinkTimer.start();
						}
					}
				}

			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {

				// No saved list could be used, so one is expanded from the track resources, which
				// also starts the refresh spinner.
				expandPlaylist();

			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {

				// The expanded branch repeats the loaded branch without saving, since
				// expandPlaylist asked the manager to save after expanding, and it stops the
				// spinner even when no new list arrived.
				boolean forceRestart = audioService != null && (
						audioService.getPlaylist() == null || audioService
								.getPlaylist().isSamePlaylist(playlist)
				);

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Audio252315_PlaylistManager.getLoadedPlaylist();

				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					reattachPlaylist(playlist);

					refreshPlaylistAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if (forceRestart) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}

				stopRefreshAnimation();

			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {

				// Not doing anything here.

			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.broadcast.ERROR"
					.equals(action)) {

				// The status extra carries a PlaylistStatus name; only ERROR_EXPANDING stops the
				// spinner, since expanding is the step that started it, and loading or saving
				// errors need no reaction here.
				String statusText = intent.getStringExtra(
						"com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS"
				);

				if (statusText != null) {
					PlaylistStatus status =
							PlaylistStatus.valueOf(statusText);

					switch (status) {
						case ERROR_LOADING:
						case ERROR_SAVING:
						default:
							break;

						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
					}
				}
			}
		}

	}

	/**
	 * AudioServiceReceiver is a BroadcastReceiver that listens for
	 * audio playback status changes.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts about a list other than this screen's are dropped, so these controls
			// never show another screen's playback.
			if (!isPlayingCurrentPlaylist()) {
				return;
			}

			if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra(
						"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE"
				);

				intent.getIntExtra(
						"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE", 0
				);

				// The state extra must hold a PlaybackState name, because valueOf throws on null
				// or on an unknown name.
				switch (AudioService.PlaybackState.valueOf(stateName)) {
					// A track being prepared: title from the service, pause button shown, blinking
					// stopped and progress reset to 0:00.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(
								audioService.getNowPlayingText());
						}

						updatePlayPauseButtons(true);
						stopBlinking();

						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						setCurrentTimeText("0:00");
						break;

					case Stopped:
						// onStop clears the seekBar field, so it is looked up again before the
						// reset.
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.seekbar
							);
						}

						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						stopBlinking();

						// On stop, any title other than the no_track text is cleared to an empty
						// string.
						if (statusText != null && !statusText.equals(
								getString(
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.no_track
								)
							)) {

							setTrackTitle("");
						}
						break;

					case Playing:
						// Playing rereads duration and position and starts the once-a-second
						// progress polling.
						refreshPlaybackUi();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;

					case Paused:
						updatePlayPauseButtons(false);

						// Paused shows the play button and starts blinking the time text.
						if (blinkTimer != null) {
							blinkTimer.start();
						}

						break;

					default:
						break;
				}

				// Every state change redraws all rows.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED"
					.equals(action)) {

				if (seekBar != null) {
					// The position is in the same units as the bar's maximum, which
					// refreshPlaybackUi takes from getDuration.
					int currentPosition =
							intent.getIntExtra(
								"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION", 0
							);

					seekBar.setProgress(currentPosition);
					setCurrentTimeText(
							TimeFormatter.format(currentPosition));
				}
			} else if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {

				String nowPlayingText =
						intent.getStringExtra(
								"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT"
						);

				// A missing or empty text becomes the no_track string; a non-empty one is blanked
				// while the service is stopped and the title shows something other than no_track.
				if (nowPlayingText == null ||
						nowPlayingText.length() == 0) {

					nowPlayingText =
							getString(
								com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.no_track
							);
				} else {
					// Make sure the audio service's error message is not overwritten
					if (audioService != null &&
							audioService.getState() ==
								AudioService.PlaybackState.Stopped &&
							statusText != null &&
							!statusText.equals(
								getString(
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.no_track
								)
							)) {

						 nowPlayingText = "";
					}
				}

				setTrackTitle(nowPlayingText);

			} else if (!"com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED".equals(action)
					&& "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR".equals(action)) {

				// Only ERROR reaches this branch; TRACK_CHANGED is excluded and needs no handling
				// here. The message goes through setTrackTitle, so statusText records it and the
				// Stopped and text-change checks treat it as more than the no_track text.
				String errorMessage =
						intent.getStringExtra(
								"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE"
						);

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
	 * Polls the service position and updates the bar and time text, then reposts itself one second
	 * later only while the service is playing, so a pause or stop ends the loop; refreshPlaybackUi
	 * starts it.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int currentPosition =
							audioService.getPosition();

					// getPosition reports -1 when there is no position, which shows as 0:00.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(
								TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}

			}
		}
	};

	/**
	 * Builds the share text for one item. With title "T", artist "A", album "B" and year "Y" the
	 * result is "T (A, B, Y)". Without an artist it is "T (B, Y)", and with only a title it is
	 * just "T". A shareable URL is appended after a space. Without a title the URL alone is used,
	 * and with neither the text is empty. A non-empty text is wrapped in the listening_to string;
	 * an empty one is returned as "".
	 */
	private String describeItem(AudioItem item) {
		String description = "";

		if (item != null) {
			String title = item.title;

			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;

				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;

				if (haveArtist || haveAlbum || haveYear) {
					description = title + " (";

					if (haveArtist) {
						description += artist;

						if (haveAlbum) {
							description += ", " + album;
						}

						if (haveYear) {
							description += ", " + year;
						}
					} else {
						if (haveAlbum) {
							description += album;

							if (haveYear) {
								description += ", " + year;
							}
						} else {
							if (haveYear) {
								description += year;
							}
						}
					}

					description += ")";
				} else {
					description = title;
				}

				if (item.isRemote()) {
					if (description.length() > 0) {
						description += " ";
					}

					description += item.uri;
				}
			} else {
				String url = item.uri;

				if (url != null && url.length() > 0) {
					description = item.uri;
				}
			}
		}

		return (description.length() > 0) ?
		   this.getString(
			   com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.listening_to,
			   description
		   ) : "";
	}

	/**
	 * The shared PREFS_NAME store holds the shuffle and repeat modes; it is separate from
	 * getPreferences, the activity-private store used for scroll position and track state.
	 */
	private SharedPreferences getPrefs() {
		return
		    getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	}

	/**
	 * Resolution order: the name stored in preferences, defaulting to OFF when absent; without a
	 * preferences object, the playlist's mode, then the service's, then OFF.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		SharedPreferences prefs = getPrefs();
		Playlist.RepeatMode mode = null;

		if (prefs != null) {
			mode =
				Playlist.RepeatMode.
					valueOf(
						prefs.
							getString(
								REPEAT_MODE_KEY,
								Playlist.RepeatMode.OFF.name()
							)
					);
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Same resolution as getRepeatMode, with SEQUENTIAL as the default.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		SharedPreferences prefs = getPrefs();
		Playlist.ShuffleMode mode = null;

		if (prefs != null) {
			mode =
				Playlist.ShuffleMode.
					valueOf(
						prefs.
							getString(
								PLAYLIST_MODE_KEY,
								Playlist.ShuffleMode.SEQUENTIAL.name()
							)
					);
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * True only when the service reference exists, this screen has a list and the service's list
	 * is the same one by isSamePlaylist; most controls and broadcasts are gated on it.
	 */
	private boolean isPlayingCurrentPlaylist() {
		boolean isPlayingCurrentPlaylist;

		isPlayingCurrentPlaylist =
				audioService != null && playlist != null &&
				playlist.isSamePlaylist(
						audioService.getPlaylist()
				);

		return isPlayingCurrentPlaylist;
	}

	/**
	 * Before API 23 this always returns true; from API 23 on, Settings.System.canWrite decides.
	 */
	private boolean canWriteSettings() {
		boolean canWriteSettings = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(this)) {
				canWriteSettings = false;
			}
		}

		return canWriteSettings;
	}

	/**
	 * Reports no phone only when the telephony service exists and says PHONE_TYPE_NONE, so a
	 * missing manager counts as capable. The result hides the ringtone menu entry and blocks
	 * setting a ringtone.
	 */
	private boolean isPhoneCapable() {
		boolean isPhoneCapable = true;
		TelephonyManager telephonyManager =
				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			if (telephonyManager.
						getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {

				isPhoneCapable = false;
			}
		}


		return isPhoneCapable;
	}

	/**
	 * Records the request so the asynchronous permission result can finish it. Permission missing
	 * with a rationale shows a confirm dialog, missing without one requests it directly, and
	 * already granted sets the sound at once and clears the pending values.
	 */
	private void requestStoragePermission(int requestCode, int trackIndex) {
		this.pendingRequestCode = requestCode;
		this.pendingTrackIndex = trackIndex;

		if (ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// OK issues the system request with the stored code and onRequestPermissionsResult
				// finishes the job; Cancel, any other button or a cancelled dialog clears the
				// pending request.
				showConfirmDialog(
					this.getString(
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.file_save_permission_request
					),

					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick
								(DialogInterface dialog,
								 int which) {
							switch (which) {

								case
									DialogInterface.BUTTON_POSITIVE:
									// Invoke the normal request permissions dialog.
									ActivityCompat.
										requestPermissions(
											Audio252315.this,
											new String []
												{ android.Manifest.permission.
													WRITE_EXTERNAL_STORAGE },
											pendingRequestCode);

									break;

								default:
								case DialogInterface.
										BUTTON_NEGATIVE:
									pendingRequestCode = -1;
									pendingTrackIndex = -1;
									break;
							}
						}
					},

					new DialogInterface.
									OnCancelListener() {
						@Override
						public final void onCancel
								(DialogInterface dialog) {
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
						}
					}
				);

			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{ android.Manifest.permission.
								WRITE_EXTERNAL_STORAGE }, requestCode);
			}
		} else {
			// Example: ALARM_REQUEST_CODE with track 5 calls setRingtone(5, TYPE_ALARM). Unknown
			// codes set nothing but still clear the pending values below.
			switch (requestCode) {
				case RINGTONE_REQUEST_CODE:
					setRingtone(trackIndex,
							RingtoneManager.TYPE_RINGTONE);

					break;

				case NOTIFICATION_REQUEST_CODE:
					setRingtone(trackIndex,
							RingtoneManager.TYPE_NOTIFICATION);

					break;

				case ALARM_REQUEST_CODE:
					setRingtone(trackIndex,
							RingtoneManager.TYPE_ALARM);

					break;

				default:
					break;
			}

			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * One click listener serves both OK and Cancel and tells them apart by the which argument; the
	 * cancel listener covers a dismissal by cancel, such as the back key.
	 */
	private void showConfirmDialog(String message,
	                               DialogInterface.
	                                 OnClickListener clickListener,
	                               DialogInterface.
	                                 OnCancelListener cancelListener) {

		final AlertDialog.Builder builder =
				new AlertDialog.Builder(
						this);

		builder.setMessage(message).
				setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener);

		final AlertDialog dialog =
				builder.create();


		dialog.show();
	}

	/**
	 * Null or empty messages are ignored; a single Toast is created once and reused, with its text
	 * replaced for each message.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shown when writing system settings is not allowed: OK opens the system screen for this
	 * package under REQUEST_WRITE_SETTINGS, and onActivityResult continues with the storage step
	 * if the permission was granted there; other exits clear the pending request.
	 */
	private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
		this.pendingRequestCode = requestCode;
		this.pendingTrackIndex = trackIndex;

		showConfirmDialog(
			this.getString(
				com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.write_settings_permission_request
			),

			new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog,
				                          int which) {
					switch (which) {

						case DialogInterface.BUTTON_POSITIVE:
							// Launch settings dialog to grant permission
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse(
									"package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
							startActivityForResult(intent,
									REQUEST_WRITE_SETTINGS);

							break;

						default:
						case DialogInterface.
								BUTTON_NEGATIVE:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							break;
					}
				}
			},

			new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
				}
			}
		);
	}

	/**
	 * Builds "audio_event".
	 */
	private static String getEventName() {
		return "Audio".
			toLowerCase() + "_event";
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for the ringtone type only, that the device has a phone; each
	 * failure shows a long toast and returns. Otherwise SetRingtoneService receives the item, the
	 * playlist folder and the type.
	 */
	private void setRingtone(int trackIndex, int ringtoneType) {
		String externalStorageState =
				Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.
				equals(externalStorageState)) {

			if (playlist != null) {
				AudioItem selectedItem =
						playlist.isValidIndex(trackIndex)
								? playlist.getItem(
										trackIndex)
								: null;

				if (selectedItem != null) {
					if (selectedItem.type.isLiveStream()) {
						String ringtoneTypeText =
								getRingtoneTypeName(ringtoneType);

						Toast.makeText(this, getString(
							com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.unable_to_set_live_stream,
								ringtoneTypeText),
								Toast.LENGTH_LONG).show();

						return;
					}

					if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string
								.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();

						return;
					}

					Intent intent = new Intent(this,
							SetRingtoneService.class);

					intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM",
							selectedItem);

					intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER",
							playlist.folder);

					intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE",
							ringtoneType);

					startService(intent);
				} else {
					Toast.makeText(this,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();

					return;
				}
			} else {
				Toast.makeText(this,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();

				return;
			}
		} else {
			String ringtoneTypeText =
					getRingtoneTypeName(ringtoneType);

			Toast.makeText(this, getString(
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.unable_to_set_no_external_storage,
						ringtoneTypeText),
					Toast.LENGTH_LONG).show();
			return;
		}
	}

	/**
	 * Maps the three RingtoneManager types used here to display strings; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString
						(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString
						(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.
								notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString
						(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException
						("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * Expanding the refresh item's action view shows the spinner; without the item, the request
	 * waits in startProgressWhenReady until onCreateOptionsMenu replays it.
	 */
	private void startRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		} else {
			// Remember to start the animation once the refresh item exists.
			startProgressWhenReady = true;
		}
	}

	/**
	 * The flag is cleared even without the item so a later menu creation does not start an
	 * outdated spinner.
	 */
	private void stopRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}

		startProgressWhenReady = false;
	}

	/**
	 * Does nothing until currentTimeView has been looked up.
	 */
	void stopBlinking() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the playback controls from the service. While it plays this screen's list the bar
	 * is enabled, sized to the duration, positioned and wired for seeking; otherwise everything
	 * resets to an idle no_track state.
	 */
	private void refreshPlaybackUi() {
		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar) findViewById(
				com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.seekbar
		);

		if (seekBar != null) {
			if (audioService != null &&
					isPlayingCurrentPlaylist()) {

				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// The bar's range is the track duration, in the same units as
					// getPosition and seekTo.
					seekBar.
							setMax(audioService.getDuration());

					// The title is replaced only when no title view is cached, nothing was set, or
					// it shows no_track; playTrack clears trackTitleView to force the new track's
					// text in, while an error message otherwise stays.
					if (trackTitleView == null ||
							statusText == null ||
							statusText.equals(
								getString(
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.no_track
								)
							)) {

						setTrackTitle(
							audioService.getNowPlayingText());
					}

					int currentPosition =
						audioService.getPosition();

					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(
								TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int totalPosition =
							audioService.getDuration();

					// A duration of -1 shows as 0:00.
					setTotalTimeText((totalPosition != -1)
						? TimeFormatter.format(totalPosition) : "0:00");

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// Installed again on every refresh; only user drags seek, and only while this list
				// is playing, but the time text follows the thumb either way.
				seekBar.setOnSeekBarChangeListener(
					new SeekBar.OnSeekBarChangeListener() {
						@Override
						public final void onProgressChanged
								(SeekBar seekBar, int progress, boolean fromUser) {
							if (fromUser && audioService != null) {
								if (isPlayingCurrentPlaylist()) {
									audioService.seekTo(progress);
								}
								setCurrentTimeText(TimeFormatter.format(progress));
							}
						}

						@Override
						public final void onStartTrackingTouch(
								SeekBar seekBar) {
							// nothing to do
						}

						@Override
						public final void onStopTrackingTouch(
								SeekBar seekBar) {
							// nothing to do
						}
					}
				);

				updatePlayPauseButtons(
					audioService.isPlaying()
				);
			} else {
				// Service missing or busy with another list: the bar is disabled and zeroed, the
				// play button shown, both times reset, the title set to no_track and every row
				// redrawn.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);

				updatePlayPauseButtons(false);

				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(
					getString(
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.no_track
					)
				);

				stopBlinking();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Exactly one of the two buttons ends up visible. Example: the service plays a different
		// list, so showPause is false and play is shown even though playing is true.
		boolean showPause =
				playing && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(
					com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.play
			);
		}

		if (playButton != null) {
			if (showPause) {
				playButton.
						setVisibility(View.GONE);
			} else {
				playButton.
						setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(
					com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.pause
			);
		}

		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);

			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when none is, plus the playlist's player state name
	 * and current index; refreshPlaylistAdapter later scrolls back to that row. Nothing is written
	 * before the layout manager exists.
	 */
	private void savePreferences() {
		if (layoutManager != null) {
			int index =
				this.layoutManager.
						findFirstCompletelyVisibleItemPosition();

			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);

			if (settings != null) {
				SharedPreferences.Editor prefsEditor = settings.edit();

				if (prefsEditor != null) {
					prefsEditor.putInt(LIST_INDEX_KEY, index);

					if (playlist != null) {
						prefsEditor.
								putString(PLAYER_STATE_KEY,
										playlist.playerState.name());
						prefsEditor.putInt(CURRENT_TRACK_KEY,
								playlist.getCurrentIndex());
					}

					// commit writes synchronously and returns after the write.
					prefsEditor.commit();
				}
			}
		}
	}

	/**
	 * Asks the playlist manager service to read PLAYLIST_FILENAME with maxAgeMillis as the maximum
	 * age; PlaylistManagerReceiver handles the LOADED or NOT_LOADED broadcast that follows.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent getLoadIntent =
				new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.action.LOAD",
						null, Audio252315.this, Audio252315_PlaylistManager.class);

		getLoadIntent.
				putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
						PLAYLIST_FILENAME);

		getLoadIntent.
				putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMillis);

		startService(getLoadIntent);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The track-info dialog state, its texts and the status title are saved here and restored by
	 * onCreate under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// A fetch still in progress is saved as its item so onCreate can mark the info as pending.
		if (pendingItem != null) {
			outState.putParcelable(TRACK_INFO_KEY, pendingItem);
		}

		outState.putString(LAST_BAD_HTML_KEY, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(
					com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.scrollview);

			if (scrollView != null) {
				// The dialog's scroll offset is read at save time so onPrepareDialog can scroll
				// back after recreation.
				trackInfoScrollY = scrollView.getScrollY();

				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}

		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

		// The spinner request, the refresh-item flag and the expandable flag survive recreation
		// too.
		outState.putBoolean(START_PROGRESS_KEY, startProgressWhenReady);
		outState.putBoolean(NEEDS_REFRESH_BUTTON_KEY, needRefreshAction);
		outState.putBoolean(IS_EXPANDABLE_KEY, playlistExpandable);

		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Call this to open a sharing activity. Invoke from UI thread.
	 */
	private void share() {
		String shareText = "";

		// If we're playing something, get the title and possibly the url
		if (audioService != null &&
				audioService.hasTrack()) {

			// Something is playing: the share text is listening_to with the now-playing text,
			// unless that text is empty or equals no_track.
			String playingTitle =
					audioService.getNowPlayingText();

			if (playingTitle != null &&
					playingTitle.length() > 0 &&
					!playingTitle.equals(
						getString(
							com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.no_track
						)
					)) {

				shareText =
					getString(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.
								listening_to,
							playingTitle);
			}

			AudioItem item =
					audioService.getCurrentItem();

			// A remote item's URI follows after a space. Example: now-playing text "Song" and URI
			// "U" give the listening_to text for "Song", then " U".
			if (item != null && item.isRemote()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}

				String url = item.uri;
				shareText += url;
			}
		} else {
			// Nothing playing. Check if Playlist has selection.
			if (playlist != null &&
					playlist.getCurrentIndex() != -1) {
				// With no service track the selected row is described instead; -1 means no
				// selection.
				shareText = describeItem(playlist.getCurrentItem());
			}
		}

		// If nothing is playing or selected, share the station.
		if (shareText.length() == 0) {
			shareText =
				getString(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string
							.listening_to,
						AppNameProvider.getAppName(this, stationId));
		}

		// Sent as an ACTION_SEND intent with type text/plain.
		Intent shareIntent =
				new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		Audio252315.this.startActivity(shareIntent);
	}

	/**
	 * True while the track-info dialog should be visible; set by showTrackInfo, cleared by its OK
	 * or cancel, and saved across recreation.
	 */
	boolean showingTrackInfo;

	/**
	 * Content of the track-info dialog, written by showTrackInfo or restored in onCreate, and read
	 * by onPrepareDialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * pendingItem is the row whose info is being fetched and infoTask the fetch itself, kept so a
	 * cancel can stop it.
	 */
	AudioItem pendingItem;
	InfoLoadTask infoTask;
	/**
	 * The live-stream URI that isNewHtml compares against; volatile so a write made on another
	 * thread is seen here.
	 */
	volatile String lastBadHtml;

	/**
	 * Callback of the metadata tasks: it clears the task references, then posts to the main-thread
	 * handler so the progress dialog is removed and the info dialog shown on the UI thread.
	 */
	void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
		infoTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					String shoutcast = "";

					removeDialog(DIALOG_GETTING_TRACK_INFO);

					// Non-empty metadata puts the song title under the item title after two line
					// separators, e.g. "Station", two separators, "Song", and builds a block of
					// status, current and unique listeners, peak, maximum and bitrate lines.
					if (metadata != null && metadata != TrackMetadata.empty()) {
						String lineSeparator =
								System.getProperty("line.separator");

						if (metadata.getSongTitle().length() > 0) {
							trackInfoTitle = item.title +
									lineSeparator + lineSeparator +
									metadata.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}

						shoutcast +=
								getString(
									(metadata.status != 0) ?
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.metadata_status_online :
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.metadata_status_offline
								);

						shoutcast += lineSeparator;

						shoutcast +=
								getString(
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.metadata_current_listeners,
									metadata.currentListeners,
									metadata.uniqueListeners
								);

						shoutcast += lineSeparator;

						shoutcast +=
								getString(
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.metadata_peak_listeners,
									metadata.peakListeners
								);

						shoutcast +=
								lineSeparator;

						shoutcast +=
								getString(
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.metadata_max_listeners,
									metadata.maxListeners
								);

						shoutcast +=
								lineSeparator;

						shoutcast +=
								getString(
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.
											metadata_bitrate,
									metadata.bitrate
								);
					} else {
						trackInfoTitle = item.title;
					}

					// Artist, album and year are emptied so onPrepareDialog hides those sections,
					// and the scroll position restarts at the top.
					trackInfoShoutcast = shoutcast;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;

					showDialog(DIALOG_TRACK_INFO);
					isNewHtml(item.uri);
				}
			});

		}
	}

	/**
	 * True for any non-null string other than lastBadHtml; onPrepareDialog uses it to decide
	 * whether a live stream is queried.
	 */
	private boolean isNewHtml(String html) {
		return html != null &&
				!html.equals(lastBadHtml);
	}

	/**
	 * SEQUENTIAL resets the icon and tints it with inactiveColor; SHUFFLE keeps the current icon
	 * and tints it with playingColor.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleIndicatorView =
				(ImageButton) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.
						indicator_shuffle);

		if (shuffleIndicatorView != null) {
			int color;

			switch (shuffleMode) {
				case SEQUENTIAL:
					shuffleIndicatorView.setImageDrawable(getResources().
							getDrawable(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.drawable.ic_shuffle_black_24dp));
					color = inactiveColor;
					break;

				case SHUFFLE:
					color = playingColor;
					break;

				default:
					shuffleIndicatorView.setImageDrawable(getResources().
							getDrawable(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.drawable.ic_shuffle_black_24dp));
					shuffleIndicatorView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}

			shuffleIndicatorView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies the mode to this screen's list and to the service's list, persists it and optionally
	 * shows a toast; switching to SEQUENTIAL reorders neither list here.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.shuffleMode = playlistMode;

			if (playlistMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist audioPlaylist = null;

		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}

		if (audioPlaylist != null) {
			audioPlaylist.shuffleMode = playlistMode;

			if (playlistMode == Playlist.ShuffleMode.SHUFFLE) {
				// The service's list is not shuffled again when hasSameOrder says it matches
				// ours, which was already shuffled above.
				if (playlist == null || !audioPlaylist.hasSameOrder(playlist)) {
					audioPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playlistMode);

		// Saved in the shared store so getShuffleMode returns it on later calls and launches.
		SharedPreferences prefs = getPrefs();

		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString(PLAYLIST_MODE_KEY, playlistMode.name());
				prefsEditor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Sets the mode on the service and on the playlist, each only when present, then redraws the
	 * indicator, persists the mode and optionally shows a toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs = getPrefs();

		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString(REPEAT_MODE_KEY, repeatMode.name());
				prefsEditor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Every title change goes through here so statusText stays in step with the view.
	 */
	private void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Looked up on first use and cached; nothing happens while the layout lacks the view.
	 */
	private void setTotalTimeText(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView =
					(TextView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Same lazy lookup; blinkTimer and stopBlinking rely on the field this fills.
	 */
	private void setCurrentTimeText(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView =
					(TextView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * OFF draws the repeat icon with inactiveColor, ONE_TRACK the repeat-one icon with
	 * playingColor and ALL_TRACKS the repeat icon with playingColor.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView repeatIndicatorView =
				(ImageView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.
						indicator_repeat);

		if (repeatIndicatorView != null) {
			switch (repeatMode) {
				default:
				case OFF:
					repeatIndicatorView.setImageDrawable(getResources().
							getDrawable(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.drawable.ic_repeat_black_24dp));

					repeatIndicatorView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

					break;

				case ONE_TRACK:

					repeatIndicatorView.setImageDrawable(getResources().
							getDrawable(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.drawable.ic_repeat_one_black_24dp));

					repeatIndicatorView.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);

					break;

				case ALL_TRACKS:

					repeatIndicatorView.setImageDrawable(getResources().
							getDrawable(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.drawable.ic_repeat_black_24dp));

					repeatIndicatorView.setColorFilter(ThemeUtils.
							resolveColor(Audio252315.this,com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.attr.colorPrimary));

					repeatIndicatorView.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);

					break;
			}
		}
	}

	/**
	 * -1 means no explicit color, so the toolbar theme's text color becomes playingColor when that
	 * theme resolves. inactiveColor starts equal to playingColor and is dimmed from it when the
	 * theme exists; buttons and times get playingColor, both indicators inactiveColor.
	 */
	private void applyToolbarTheme(int toolbarColor) {
		if (toolbarColor == -1) {
			int theme =
					ThemeUtils.resolveResourceId(this, com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.attr.toolbar_theme);

			if (theme != 0) {
				this.playingColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, theme));
			}
		} else {
			this.playingColor = toolbarColor;
		}

		// Apply color filter to all toolbar and indicator icons
		inactiveColor = playingColor;

		int theme =
				ThemeUtils.
						resolveResourceId(this, com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.attr.toolbar_theme);

		if (theme != 0) {
			inactiveColor =
				ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, theme), playingColor);
		}

		ImageView playIcon =
				(ImageView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.
						play);

		if (playIcon != null) {
			playIcon.
					setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseIcon =
				(ImageView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.
						pause);

		if (pauseIcon != null) {
			pauseIcon.
					setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
		}

		TextView trackTitle =
				(TextView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.track_title);

		if (trackTitle != null) {
			trackTitle.setTextColor(playingColor);
		}

		TextView currentTime =
				(TextView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.time_current);

		if (currentTime != null) {
			currentTime.setTextColor(playingColor);
		}

		ImageView prevIcon =
				(ImageView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.
						prev);

		if (prevIcon != null) {
			prevIcon.
					setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView nextIcon =
				(ImageView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.next);

		if (nextIcon != null) {
			nextIcon.
					setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView shuffleIndicatorView =
				(ImageView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.indicator_shuffle);

		if (shuffleIndicatorView != null) {
			shuffleIndicatorView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView repeatIndicatorView =
				(ImageView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.indicator_repeat);

		if (repeatIndicatorView != null) {
			repeatIndicatorView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		TextView totalTime =
				(TextView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.time_total);

		if (totalTime != null) {
			totalTime.setTextColor(playingColor);
		}
	}

	/**
	 * Call this to start playing a track. Invoke from UI thread.
	 */
	private void playTrack(int position) {
		// The index is set before the item lookup so the list handed to the service already points
		// at the chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// Without an adapter, an item at that position or a service, nothing plays.
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = null;

		if (adapter != null) {
			item = (AudioItem) adapter.getItem(position);
		}

		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;
				audioService.setAutoPlay(false);

				Intent intent =
						new Intent(audioService.getPlayAction(), null, Audio252315.this,
								audioService.getClass());

				// The play action carries the row as TRACK_INDEX, and startService delivers it
				// whether or not the service is bound yet.
				intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
						position);

				startService(intent);

				// Clearing the cached title view makes the next refreshPlaybackUi replace the
				// title with the new track's text.
				trackTitleView = null;

				// Not bound yet: the same intent binds the service and onServiceConnected
				// refreshes; bound: the controls refresh now.
				if (!serviceBound) {
					serviceStarted = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);

				} else {
					refreshPlaybackUi();
				}
			}
		}
	}

	/**
	 * Hands the new playlist to the audio service, keeping the current track where possible.
	 */
	private void reattachPlaylist(Playlist newPlaylist) {
		// Does nothing without a service or a new list.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();

			if (oldPlaylist != null) {
				Playlist.prepare();

				// An old list equal to the screen's list skips index mapping; otherwise the
				// service's list must be the same playlist as the new one, or the method returns
				// and the service is left untouched.
				if (!oldPlaylist.isEqualTo(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// The old list's current index is kept only if it still points at the
					// service's current item; otherwise the item is searched in the new list,
					// first as an item, then by URI. Example: the service plays the item at 4 and
					// the new list holds it at 6, so 6 becomes current.
					int newIndex = oldPlaylist.getCurrentIndex();

					if (newIndex == -1 || !AudioItem.areSame(
							oldPlaylist.getItem(newIndex),
							audioService.getCurrentItem())) {

						AudioItem current = audioService.getCurrentItem();

						if (current != null) {
							newIndex = newPlaylist.indexOf(current);

							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(current.uri);
							}
						} else {
							newIndex = -1;
						}
					}

					// Make sure the index is sane.
					if (newPlaylist.isValidIndex(newIndex)) {
						// An index outside the new list, -1 included, leaves its current index
						// unchanged.
						newPlaylist.setCurrentIndex(newIndex);
					}
				}

				// The new list takes over the service's playback state whenever the service had a
				// list.
				newPlaylist.playerState = audioService.getState();
			}

			// Runs whenever both exist, including when the service had no list at all.
			audioService.setPlaylist(newPlaylist);
			audioService.startIndex = 0;
		}
	}

	/**
	 * Binds the audio service and registers the three local receivers, each only if not already
	 * done, then redraws the controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// Binding uses the START action with PLAYER_TYPE 0 and BIND_AUTO_CREATE, so the service is
		// created if needed; serviceStarted blocks a second bind while the first is pending.
		if (!serviceBound && !serviceStarted) {
			serviceStarted = true;

			Intent intent =
					new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START",
							null, Audio252315.this, AudioService.class);

			intent.putExtra(
				"com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE",
				0
			);

			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver listens for its actions in the default category through
		// LocalBroadcastManager, so only broadcasts sent within this app's process arrive; onStop
		// unregisters them and resets the fields.
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter
					= new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED");
			{
				audioFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED");
				audioFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED");
				audioFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED");
				audioFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR");
				audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			}

			audioServiceReceiver = new AudioServiceReceiver();

			if (audioServiceReceiver != null) {
				localBroadcastManager.
						registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter =
				new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET");
			{
				ringtoneFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR");
				ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			}

			ringtoneReceiver =
					new SetRingtoneReceiver();

			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter playlistFilter =
				new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.broadcast.PLAYLIST_LOADED");
			{
				playlistFilter.
						addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				playlistFilter.
						addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.broadcast.PLAYLIST_SAVED");
				playlistFilter.
						addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				playlistFilter.
						addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.broadcast.ERROR");
				playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			}

			playlistReceiver =
					new PlaylistManagerReceiver();

			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
			}
		}

		// Redraws with whatever service state is known now; a new binding redraws again in
		// onServiceConnected.
		refreshPlaybackUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause so a later refreshPlaylistAdapter can restore the scroll position.
		savePreferences();
		retainingInstance = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable list is saved when leaving, except while the manager is itself saving or
		// expanding.
		if (playlistExpandable &&
				!Audio252315_PlaylistManager
						.isSavingOrExpanding(this)) {

			savePlaylist();
		}

		// Cancelled so the task stops touching this activity once it is stopped.
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// If the service was also started with startService, as playTrack and the play button do,
		// unbinding leaves it running.
		if (serviceBound || serviceStarted) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceStarted = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped so the next onStart and refresh look them up again.
		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable lists consult the manager: EXPANDED re-expands the resources, SAVED
		// reloads the file with a maximum age of 86400000 ms, one day.
		if (playlistExpandable) {
			AdManager.refresh();

			PlaylistStatus status =
					Audio252315_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks a configuration-change recreation; onPause clears the flag again.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onDestroy()
	{
		// A running metadata fetch is cancelled and the blink timer stopped so neither acts on
		// this activity after it is destroyed.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingItem = null;

		if (blinkTimer != null) {
			blinkTimer.stop();
		}

		audioService = null;

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the write-settings request is handled here: if granted, the recorded ringtone
		// request continues with the storage permission step; if not, it is dropped.
		if (requestCode == REQUEST_WRITE_SETTINGS &&
				canWriteSettings()) {

			// Both pending values must still be set, since a dialog exit may already have cleared
			// them.
			if (pendingRequestCode != -1 &&
					pendingTrackIndex != -1) {

				requestStoragePermission(pendingRequestCode, pendingTrackIndex);
			}
		}
		else if (requestCode == REQUEST_WRITE_SETTINGS) {

			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}

		// super sees every result, this one included.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Codes 1 to 3 set the matching sound when the first result is granted, other codes go to
		// super, and the pending values are cleared in every case after the switch.
		switch (requestCode) {
			case RINGTONE_REQUEST_CODE:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case NOTIFICATION_REQUEST_CODE:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case ALARM_REQUEST_CODE:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Wires the controls, restores saved state, reads the launch extras, then builds the playlist
	 * here or asks the manager for it, and finally sets up ads and colors; the service binding
	 * waits for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtained first because onStart registers every receiver through it.
		localBroadcastManager =
			LocalBroadcastManager.getInstance(
				this
			);

		setToolbarTitle(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.Audio252315_activity_title);

		// The controls stub is inflated with the music_controls layout; setInflatedId(NO_ID) keeps
		// the ids the layout itself defines, which the lookups below depend on.
		ViewStub audioControls =
				(ViewStub) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.
						music_controls);

		if (audioControls != null) {
			audioControls.setLayoutResource(
					com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.layout.music_controls);
			audioControls.setInflatedId(View.NO_ID);
			View inflated = audioControls.inflate();

			if (inflated == null) {
				audioControls.setVisibility(View.GONE);
			}
		}

		// Buttons missing from the layout are skipped; every present one routes its clicks to
		// onClick.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(
					com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.play
			);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(
					com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.pause
			);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton =
				(ImageButton) findViewById(
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.prev
				);

		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton =
				(ImageButton) findViewById(
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.next
				);

		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleIndicatorView =
				(ImageButton) findViewById(
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.indicator_shuffle
				);

		if (shuffleIndicatorView != null) {
			shuffleIndicatorView.setOnClickListener(this);
		}

		ImageButton repeatIndicatorView =
				(ImageButton) findViewById(
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.indicator_repeat
				);

		if (repeatIndicatorView != null) {
			repeatIndicatorView.setOnClickListener(this);
		}

		// The recycler and layout manager are set up before the playlist because
		// refreshPlaylistAdapter and savePreferences rely on them.
		recyclerView = (RecyclerView) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (stationId == -1) {
			stationId =
				AppNameProvider.getAppNameResId(this);
		}

		boolean fromNotification = false;
		boolean trackInfoPending;

		// Recreation restores the dialog state and texts; a pending fetch item also counts as
		// pending info, and a saved title is shown at once.
		if (savedInstanceState != null) {
			trackInfoPending =
					savedInstanceState
							.getBoolean(SHOWING_TRACK_INFO_KEY);

			showingTrackInfo = trackInfoPending;

			lastBadHtml =
					savedInstanceState
							.getString(LAST_BAD_HTML_KEY);

			pendingItem = (AudioItem) savedInstanceState
					.getParcelable(TRACK_INFO_KEY);

			if (pendingItem != null) {
				trackInfoPending = true;
			}

			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady =
					savedInstanceState.getBoolean(START_PROGRESS_KEY);

			needRefreshAction =
					savedInstanceState.getBoolean(NEEDS_REFRESH_BUTTON_KEY);

			playlistExpandable =
					savedInstanceState.getBoolean(IS_EXPANDABLE_KEY);
		} else {
			trackInfoPending = false;
		}

		Intent intent = getIntent();

		if (intent != null) {
			// The auto-play track is read only on a fresh launch, so recreation after rotation
			// does not restart playback; a launch from a notification also leaves autoPlayPending
			// false.
			autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra
					("fromNotification", false);
		}

		autoPlayPending =
				(savedInstanceState == null) && !fromNotification;

		// When the manager is not already busy, the resources decide: expandable lists are loaded
		// asynchronously with the refresh action enabled, others are built right here.
		if (!Audio252315_PlaylistManager
				.isLoadingOrExpanding(this)) {

			playlistExpandable =
				Playlist.isExpandable(
					this,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.array.Audio252315_track_types,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.array.Audio252315_track_files
				);

			if (playlistExpandable) {
				// Initialize playlist asynchronously (load or expand as needed)
				needRefreshAction = true;
				// The maximum age is 86400000 ms, one day, unless the track-info dialog is showing
				// or pending, in which case 0 is passed.
				loadPlaylist((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
			} else {
				// Initialize playlist synchronously.
				Playlist.PlaylistExpander expander =
					new Playlist.PlaylistExpander(this);

				// The synchronous list is built from the files, titles, descriptions and types
				// arrays with the stored modes and the class name as id, then shown; auto-play
				// waits for the service when it is not bound yet.
				expander.path = CONTENT_DIR;
				Playlist.PlaylistExpander expander1 = expander.addTracks(
						this,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.array.Audio252315_track_files,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.array.Audio252315_track_titles,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.array.Audio252315_track_descriptions,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.array.Audio252315_track_types
				);

				expander1.source = Playlist.PlaylistSource.AUTOMATIC;
				expander1.shuffleMode = getShuffleMode();
				expander1.repeatMode = getRepeatMode();
				expander1.id = getClass().getName();
				playlist = expander1.build();

				refreshPlaylistAdapter();
			}

		} else {

				// Manager busy: the expandable flag is recomputed only on a fresh launch, and a
				// running expansion restarts the spinner; the list arrives later with the
				// manager's broadcast.
				if (savedInstanceState == null) {
					playlistExpandable =
							Playlist.isExpandable(this,
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.array.Audio252315_track_types,
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.array.Audio252315_track_files);

					needRefreshAction = playlistExpandable;
				}

				if (Audio252315_PlaylistManager
						.isExpanding(this)) {
					startRefreshAnimation();
				}
			}

		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout adArea =
				(LinearLayout) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.contentAdLayout);

		AdManager.loadContentAd(this, adArea);

		Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (disp != null) {
			rotation = disp.
							getRotation();
		}

		// -1 makes applyToolbarTheme take its colors from the toolbar theme.
		applyToolbarTheme(-1);
	}

	/**
	 * Asks the playlist manager to expand the playlist.
	 */
	private void expandPlaylist() {
		// Builds a playlist from the content path, source, stored modes and class id, puts it in
		// the manager's static slot, then starts the manager with the four resource array ids and
		// SAVE_AFTER_EXPANDING; the PLAYLIST_EXPANDED or ERROR broadcast stops the spinner started
		// here.
		Intent getPlaylistIntent =
				new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.action.EXPAND",
						null, getApplicationContext(), Audio252315_PlaylistManager.class);

		Playlist.PlaylistExpander expander =
			new Playlist.PlaylistExpander(this);

		expander.path = CONTENT_DIR;
		expander.source =
				Playlist.PlaylistSource.AUTOMATIC;

		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.id = getClass().getName();

		Audio252315_PlaylistManager.setLoadedPlaylist(expander.build());

		getPlaylistIntent.
				putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID",
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.array.
								Audio252315_track_files);

		getPlaylistIntent.
				putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID",
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.array.
								Audio252315_track_titles);

		getPlaylistIntent.
				putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.array.
								Audio252315_track_descriptions);

		getPlaylistIntent.
				putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.array.
								Audio252315_track_types);

		getPlaylistIntent.
				putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
						PLAYLIST_FILENAME);

		getPlaylistIntent.
				putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
						true);

		startService(getPlaylistIntent);

		startRefreshAnimation();
	}

	/**
	 * Save the current playlist (asynchronously) to disk.
	 */
	private void savePlaylist() {
		// The list travels through the manager's static slot, filled just before the SAVE request
		// is sent; PLAYLIST_SAVED needs no reaction.
		Intent getSaveIntent =
				new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.action.SAVE",
						null, Audio252315.this, Audio252315_PlaylistManager.class);

		getSaveIntent.
				putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME",
						PLAYLIST_FILENAME);

		Audio252315_PlaylistManager.setLoadedPlaylist(playlist);

		startService(getSaveIntent);
	}

	/**
	 * Shows the playlist in the recycler, scrolls back to the saved row and then runs any pending
	 * auto-play, the same way onServiceConnected does.
	 */
	private void refreshPlaylistAdapter() {
		if (recyclerView == null) {
			return;
		}

		// The first call creates the adapter with this activity as all three listeners; later
		// calls only repoint it to the current list.
		if (recyclerView.getAdapter() == null) {
			recyclerView
					.setAdapter(new PlaylistAdapter(
							this, this, this, playlist,
							com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.layout.audio_list_row_audio252315));

		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		SharedPreferences settings =
				getPreferences(MODE_PRIVATE);

		if (settings != null) {
			int index = settings
					.getInt(LIST_INDEX_KEY, 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}

		boolean forceRestart;

		// Without a playlist or a service both auto-play flags stay set for onServiceConnected.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				forceRestart = playlist.isSamePlaylist(audioService.getPlaylist());

				// Playback starts only when the service is stopped, or paused on a different list.
				// Example: service paused on this list with autoPlayPending set gives no playback,
				// and the flag is still cleared.
				if (audioService.isStopped() ||
						(audioService.isPaused() && !forceRestart)) {

					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				forceRestart = (playlist.isSamePlaylist(audioService.getPlaylist()));

				if (audioService.isStopped() ||
						(audioService.isPaused() && !forceRestart)) {

					playTrack(0);
				}

			} else {
				// Neither an explicit track nor a pending start: returning leaves autoPlayPending
				// as it is.
				return;
			}

			autoPlayPending = false;
		}
	}

	/**
	 * DIALOG_TRACK_INFO gets an AlertDialog around a freshly inflated view that onPrepareDialog
	 * fills; DIALOG_GETTING_TRACK_INFO an indeterminate progress dialog whose cancel stops the
	 * fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;

		switch (id) {
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater
						.from(this)
						.inflate(
								com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.layout.
										audio_track_info,
								null);

				final AlertDialog.Builder builder =
						new AlertDialog.Builder(
								this);

				{
					builder.setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).
							setPositiveButton(android.R.string.ok, new DialogInterface.
									OnClickListener() {
								@Override
								public final void onClick(
										DialogInterface dialog,
										int which) {

									// Closing by OK or cancel clears showingTrackInfo so a
									// recreation does not reopen the dialog.
									showingTrackInfo = false;
								}
							}).
									setOnCancelListener(new DialogInterface.
											OnCancelListener() {
										@Override
										public final void onCancel
												(DialogInterface dialog) {
											showingTrackInfo = false;
										}
									});
				}

				dialog = builder.create();
				break;

			case DIALOG_GETTING_TRACK_INFO:

				ProgressDialog progressDialog =
					new ProgressDialog(
						this
					);

				dialog = progressDialog;

				progressDialog.setMessage(
					getString(
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.getting_track_info
					)
				);

				progressDialog.setIndeterminate(true);

				progressDialog.
						setOnCancelListener(
							new DialogInterface.
									OnCancelListener() {
								@Override
								public final void onCancel
										(DialogInterface dialog) {
									// Cancelling drops the fetch and its item and removes the
									// dialog so it is rebuilt next time.
									if (infoTask != null) {
										infoTask
												.cancel(true);

										infoTask = null;
										pendingItem = null;

										removeDialog(DIALOG_GETTING_TRACK_INFO);
									}
								}
							}
						);
				break;

			default:
				return super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Runs before each showing: DIALOG_TRACK_INFO copies the stored texts into the view,
	 * DIALOG_GETTING_TRACK_INFO starts the fetch that ends in showTrackInfo.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_TRACK_INFO:

				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView textView;

						textView =
								(TextView) trackInfoView.findViewById
										(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.
												title_text);
						if (textView != null) {
							String title = "";

							// An empty title falls back to the track_has_no_title string.
							if (trackInfoTitle != null &&
									trackInfoTitle.length() > 0) {

								title = trackInfoTitle;
							} else {
								title = getString(
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.
											track_has_no_title
								);
							}

							textView.setText(title);
						}

						// Each optional section, artist first, shows heading, divider and text
						// only when its text is non-empty and hides all three otherwise; album,
						// year, shoutcast and description repeat the pattern.
						View headingView, lineView;

						headingView = trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.
								R.id.artist_heading);

						lineView = trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.
								R.id.artist_line);

						textView = (TextView) trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.artist_text);

						if (trackInfoArtist != null &&
								trackInfoArtist.length() > 0) {

							if (headingView != null) {
								headingView.setVisibility(View.VISIBLE);
							}

							if (lineView != null) {
								lineView.setVisibility(View.VISIBLE);
							}

							if (textView != null) {
								textView.setText(trackInfoArtist);
								textView.setVisibility(View.VISIBLE);
							}
						} else {
							if (headingView != null) {
								headingView.setVisibility(View.GONE);
							}

							if (lineView != null) {
								lineView.setVisibility(View.GONE);
							}

							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}

						headingView = trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.
								R.id.album_heading);

						lineView = trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.
								R.id.album_line);

						textView = (TextView) trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.album_text);

						if (trackInfoAlbum != null &&
								trackInfoAlbum.length() > 0) {

							if (headingView != null) {
								headingView.setVisibility(View.VISIBLE);
							}

							if (lineView != null) {
								lineView.setVisibility(View.VISIBLE);
							}

							if (textView != null) {
								textView.setText(trackInfoAlbum);
								textView.setVisibility(View.VISIBLE);
							}
						} else {
							if (headingView != null) {
								headingView.setVisibility(View.GONE);
							}

							if (lineView != null) {
								lineView.setVisibility(View.GONE);
							}

							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}

						headingView = trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.
								R.id.year_heading);

						lineView = trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.
								R.id.year_line);

						textView = (TextView) trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.year_text);

						if (trackInfoYear != null &&
								trackInfoYear.length() > 0) {

							if (headingView != null) {
								headingView.setVisibility(View.VISIBLE);
							}

							if (lineView != null) {
								lineView.setVisibility(View.VISIBLE);
							}

							if (textView != null) {
								textView.setText(trackInfoYear);
								textView.setVisibility(View.VISIBLE);
							}
						} else {
							if (headingView != null) {
								headingView.setVisibility(View.GONE);
							}

							if (lineView != null) {
								lineView.setVisibility(View.GONE);
							}

							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}

						headingView = trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.
								R.id.shoutcast_heading);

						lineView = trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.
								R.id.shoutcast_line);

						textView = (TextView) trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.shoutcast_text);

						if (trackInfoShoutcast != null &&
								trackInfoShoutcast.length() > 0) {

							if (headingView != null) {
								headingView.setVisibility(View.VISIBLE);
							}

							if (lineView != null) {
								lineView.setVisibility(View.VISIBLE);
							}

							if (textView != null) {
								textView.setText(trackInfoShoutcast);
								textView.setVisibility(View.VISIBLE);
							}
						} else {
							if (headingView != null) {
								headingView.setVisibility(View.GONE);
							}

							if (lineView != null) {
								lineView.setVisibility(View.GONE);
							}

							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}

						headingView = trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.
								R.id.
								description_heading);

						lineView = trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.
								R.id.description_line);

						textView = (TextView) trackInfoView.findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.description_text);

						if (trackInfoDescription != null &&
								trackInfoDescription.length() > 0) {

							if (headingView != null) {
								headingView.setVisibility(View.VISIBLE);
							}

							if (lineView != null) {
								lineView.setVisibility(View.VISIBLE);
							}

							if (textView != null) {
								textView.setText(trackInfoDescription);
								textView.setVisibility(View.VISIBLE);

							} else {
								break;
							}
						} else {
							if (headingView != null) {
								headingView.setVisibility(View.GONE);
							}

							if (lineView != null) {
								lineView.setVisibility(View.GONE);
							}

							if (textView != null) {
								textView.setVisibility(View.GONE);
							}

							break;
						}

						// Reached only when a description is shown: an empty description or a
						// missing text view breaks out of the switch before this point, so the
						// scroll position is restored only then.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
								com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.scrollview);

						if (scrollView != null) {
							// Posted so the scroll runs after layout, when the content height is
							// known.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				break;

			case DIALOG_GETTING_TRACK_INFO:
				{
				// A live stream is queried through StreamInfoTask only when its URI differs from
				// lastBadHtml; otherwise showTrackInfo runs at once with empty metadata.
				if (pendingItem != null) {
					if (pendingItem.type.isLiveStream()) {
						if (isNewHtml(pendingItem.uri)) {
							AudioItem item = pendingItem;
							AudioTrackListener listener =
									new AudioTrackListener(Audio252315.this, item);

							StreamInfoTask task =
									new StreamInfoTask(listener);

							infoTask = task;
							task.execute(new String[]{item.uri});
						} else {
							showTrackInfo(pendingItem, TrackMetadata.empty());
						}
					} else {
						AudioItem item = pendingItem;

						// Assets are read through an AssetFileDescriptor and other items by URI
						// through FileMetadataTask; the callback reports back to this activity for
						// this item.
						TrackInfoCallback callback =
								new Audio252315TrackInfoListener(Audio252315.this, item);

						if (item.isAsset()) {
							AssetMetadataTask task =
									new AssetMetadataTask(callback);

							// Save a reference so the task can be cancelled.
							infoTask = task;

							try {
								String url = item.uri;
								// The asset path is the URI, prefixed with the playlist folder and
								// a slash when there is a folder. Example: folder "songs" and URI
								// "a.mp3" give "songs/a.mp3".
								String audioFilesFolder = playlist != null ? playlist.folder : null;
								String fileName;

								if (audioFilesFolder == null ||
										"".equals(audioFilesFolder)) {

									fileName = url;
								} else {
									fileName = audioFilesFolder + "/" + url;
								}

								AssetFileDescriptor descriptor =
										getAssets().openFd(fileName);

								task.execute(new AssetFileDescriptor[]{descriptor});
							} catch (IOException ioe) {
								// An asset that cannot be opened ends the fetch and posts the
								// fallback runnable instead.
								ioe.printStackTrace();

								infoTask = null;
								pendingItem = null;

								if (handler != null) {
									handler.post(new Audio252315TrackInfoFallback(Audio252315.this, item));
								}
							}
						} else {
							FileMetadataTask task =
									new FileMetadataTask(callback);

							infoTask = task;

							task.execute(new String[]{ item.uri });
						}
					}
				} else {
					// Without an item the error runnable is posted.
					if (handler != null) {
						handler.post(new Audio252315TrackInfoErrorTask(Audio252315.this));
					}
				}
				}
				break;
		}
	}

	/**
	 * Negative positions are ignored; any other position plays that row.
	 */
	@Override
	public final void onItemClick(int position) {
		// Check the data range.
		if (position < 0) {
			return;
		}

		playTrack(position);

		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * -1 leaves the controls bar background unchanged; textColor is passed as is, and -1 there
	 * makes applyToolbarTheme fall back to the theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
		if (toolbarColor != -1) {
			this.controlsColor = toolbarColor;

			LinearLayout controlsBar =
					(LinearLayout) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.music_controls);

			if (controlsBar != null) {
				controlsBar.setBackgroundColor(this.controlsColor);
			}
		}

		applyToolbarTheme(textColor);
	}

	@Override
	protected void setContentView() {
		setContentView(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.layout.audio_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout adArea =
				(LinearLayout) findViewById(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.
						contentAdLayout);

		AdManager.loadContentAd(this, adArea);
	}

	/**
	 * Builds the row menu: each entry's item id is the row index, read back by
	 * onContextItemSelected, and the group id picks the action: 6 info, 1 ringtone, 2
	 * notification, 3 alarm, 4 share. An invalid row gets no entries at all.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int menuItemId) {
		if (playlist != null &&
				playlist.isValidIndex(menuItemId)) {

			AudioItem selectedItem = playlist.getItem(menuItemId);

			if (selectedItem != null) {
				menu.setHeaderTitle(
					selectedItem.title
				);

				menu.add(6,
						menuItemId,
						0,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(
					com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.
							string.audio_context_menu_title
				);
			}

			// The ringtone entry appears only on devices with a phone.
			if (ringtoneEnabled && isPhoneCapable()) {
				menu.add(1,
						menuItemId,
						0,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2,
						menuItemId,
						0,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3,
						menuItemId,
						0,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.audio_context_menu_alarm_sound);
			}

			if (shareInContextEnabled) {
				menu.add(4,
						menuItemId,
						0,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Reads the row from the item id and the action from the group id; id -1 and unknown groups go
	 * to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int trackIndex = item.getItemId();

		if (trackIndex == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			// Sound assignments need the write-settings permission first; with it the storage
			// permission follows, and both paths end in setRingtone.
			case 1:
				if (this.ringtoneEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(RINGTONE_REQUEST_CODE, trackIndex);

					} else {
						requestWriteSettingsPermission(RINGTONE_REQUEST_CODE, trackIndex);
					}
				}
				return true;

			case 2:
				if (this.notificationEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(NOTIFICATION_REQUEST_CODE, trackIndex);

					} else {
						requestWriteSettingsPermission(NOTIFICATION_REQUEST_CODE, trackIndex);
					}
				}
				return true;

			case 3:
				if (this.alarmEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(ALARM_REQUEST_CODE, trackIndex);

					} else {
						requestWriteSettingsPermission(ALARM_REQUEST_CODE, trackIndex);
					}
				}
				return true;

			case 4:
				if (this.shareInContextEnabled) {
					// Create and send the context menu share intent.
					final String PLAIN_TEXT_TYPE = "text/plain";
					String shareText = null;
					Intent intent = null;
					AudioItem selectedItem;

					if (playlist != null) {
						if ((selectedItem = playlist.getItem(trackIndex)) != null) {
							shareText = describeItem(selectedItem);

							// describeItem gives "" for an item with neither title nor URI, and
							// then the station name is shared instead.
							if (shareText.length() == 0) {
								shareText = getString(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.listening_to,
										AppNameProvider.getAppName(this, stationId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType(PLAIN_TEXT_TYPE);
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;

			case 6:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);

					if (selectedItem != null) {
						selectedItem.type.isLiveStream();

						// onPrepareDialog of the progress dialog starts the fetch for pendingItem.
						pendingItem = selectedItem;

						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}

				return true;

			// Download then play: the PLAY request is wrapped in a PendingIntent that the cache
			// service fires when the file is available. Each PendingIntent gets its own request
			// code from IdGenerator.next().
			case 11:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);

					// Only cacheable items that are not live streams are downloaded.
					if (selectedItem != null &&
							selectedItem.isCacheable() &&
							!selectedItem.type.isLiveStream()) {

						int requestId = IdGenerator.next();

						Playlist selectedPlaylist = playlist;

						String title = selectedItem.title;
						Intent intent;

						intent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY",
								null,
								this,
								AudioService.class);

						// The play request carries the row, player type 0, the playlist id, the
						// manager's action prefix, the title when non-empty and a pending load of
						// the saved playlist.
						intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
								trackIndex);

						intent.
								putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE",
										0);

						if (selectedPlaylist != null) {
							intent.
									putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID",
											selectedPlaylist.id);
						}

						intent.
								putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX",
										Audio252315_PlaylistManager.getActionPrefix());

						if (title != null && !title.isEmpty()) {
							intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE",
									title);
						}

						Intent loadIntent =
								Audio252315_PlaylistManager.createLoadIntent(this,
										PLAYLIST_FILENAME);

						intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this,
										IdGenerator.next(),
										loadIntent,
										0));

						PendingIntent onAvailablePendingIntent;

						onAvailablePendingIntent =
							PendingIntent.getService(this,
									requestId,
									intent,
									0
							);

						// When no PendingIntent can be created a toast is shown and nothing is
						// downloaded.
						if (onAvailablePendingIntent == null) {
							Toast.makeText(Audio252315.this,
								com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.
										error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
							return true;
						}

						// A bound cache service is called directly; otherwise the cache service is
						// started with a DOWNLOAD action, the URI, AUTOPLAY true and the pending
						// play.
						if (cacheService != null) {
							cacheService.download(selectedItem.uri,
									false, true, onAvailablePendingIntent);

						} else {
							// Cache service not bound: download and play when available.
							Intent cacheIntent =
									new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);

							cacheIntent.
									putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
											selectedItem.uri);

							cacheIntent.
									putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",
											true);

							cacheIntent.
									putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT",
											onAvailablePendingIntent);

							startService(cacheIntent);
						}

						getEventName();
						getActivityTitleForAnalytics();
					}
				}

				return true;

			case 12:
				if (playlist != null) {
					AudioItem selectedItem =
							playlist.getItem(trackIndex);

					if (selectedItem != null &&
							selectedItem.isCacheable() &&
							!selectedItem.type.isLiveStream()) {

						// Download only, with no playback request attached.
						if (cacheService != null) {
							cacheService.download(selectedItem.uri);

						} else {
							// Cache service not bound: download without playing.
							Intent cacheIntent =
									new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);

							cacheIntent.
									putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
											selectedItem.uri);

							cacheIntent.
									putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",
											false);

							startService(cacheIntent);
						}
					}
				}

				return true;

			case 13:
				// Cancelling needs a bound cache service; without one the request does nothing.
				if (playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist.
							getItem(trackIndex);

					if (selectedItem != null) {
						cacheService.cancelDownload(
								selectedItem.uri);
					}
				}

				return true;

			// Both groups play the row.
			case 14:
			case 15:
				playTrack(trackIndex);

				getEventName();
				getActivityTitleForAnalytics();

				return true;

			// Pause here and stop below act only when the row is the current track of the
			// service's list, which must be this list; any other row is ignored.
			case 16:
				if (audioService != null && this.playlist != null) {
					if (this.playlist.isSamePlaylist(
							audioService.getPlaylist()) &&
							this.playlist.
									isCurrentIndex(trackIndex)) {

						audioService.startIndex = 0;
						audioService.setAutoPlay(false);

						Intent pauseIntent =
								new Intent(audioService.getPauseAction(),
										null, Audio252315.this,
										audioService.getClass());

						startService(pauseIntent);
					}
				}
				return true;

			case 17:
				if (audioService != null && this.playlist != null) {
					if (this.playlist.isSamePlaylist(
							audioService.getPlaylist()) &&
							this.playlist.
									isCurrentIndex(trackIndex)) {

						audioService.startIndex = 0;
						audioService.setAutoPlay(false);

						Intent stopIntent =
								new Intent(audioService.getStopAction(),
										null, Audio252315.this,
										audioService.getClass());

						startService(stopIntent);
					}
				}
				return true;

			// The current row of the playing list seeks to 0 and resets its cache percentage;
			// other rows only reset the percentage, and only with a bound cache service; the list
			// is redrawn after either.
			case 18:
				if (audioService != null && this.playlist != null) {
					boolean changed = false;

					if (this.playlist.isSamePlaylist(
							audioService.getPlaylist()) &&
							this.playlist.
									isCurrentIndex(trackIndex)) {

						audioService.startIndex = 0;
						audioService.
								setAutoPlay(false);

						audioService.seekTo(0);

						if (cacheService != null) {
							cacheService.
								setPercentage(this.playlist.getUrl(trackIndex), 0);
						}

						changed = true;
					} else if (cacheService != null) {
						cacheService.
							setPercentage(this.playlist.getUrl(trackIndex), 0);

						changed = true;
					}

					if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();

						if (adapter != null) {
							adapter.
								notifyDataSetChanged();
						}
					}
				}
				return true;

			// A bound cache service deletes directly; otherwise the cache service is started with
			// a DELETE action and the URI.
			case 19:
				if (playlist != null) {
					AudioItem selectedItem =
							playlist.getItem(trackIndex);

					if (selectedItem != null) {
						if (cacheService != null) {
							cacheService.deleteFromCache(selectedItem.uri);

						} else {
							// Cache service not bound: ask it to delete asynchronously.
							Intent cacheIntent =
									new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE",
											null, getApplicationContext(),
											AudioCacheService.class);

							cacheIntent.
									putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",
											selectedItem.uri);

							startService(cacheIntent);
						}
					}
				}

				return true;

			default:
				return super.onContextItemSelected(item);
		}
	}

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString
			(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.Audio252315_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Parent class names come from a resource array.
	 */
	@Override
	public String[] getParentClassNamesArray()  {
		return getResources().
				getStringArray(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}

	/**
	 * Share is pinned to the toolbar with its icon or removed; the refresh item is kept only with
	 * needRefreshAction, and a spinner requested earlier starts once the item is found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.
		inflate(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.
				menu.audio_list_options_menu, menu);

		if (shareInToolbarEnabled) {
			MenuItem item = menu.findItem(com.SeldaTor.lagupersijaterbarudanterlengkap2018.
					R.id.share);

			if (item != null) {
				item.
					setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				item.
						setShowAsAction(MenuItem.
								SHOW_AS_ACTION_ALWAYS);

				item.setIcon(
					com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.share);
		}

		if (needRefreshAction) {
			refreshItem = menu.findItem(com.SeldaTor.lagupersijaterbarudanterlengkap2018.
					R.id.refresh);

			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshItem = null;
			menu.removeItem(com.SeldaTor.lagupersijaterbarudanterlengkap2018.
					R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Populate shuffle menu selection
		MenuItem shuffleMenuItem = menu.
				findItem(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.shuffle_mode);

		if (shuffleMenuItem != null) {
			SubMenu submenu = shuffleMenuItem.
					getSubMenu();

			if (submenu != null) {
				MenuItem item =
						submenu.findItem(
								(getShuffleMode() ==
										Playlist.ShuffleMode.SEQUENTIAL
										? com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.
										shuffle_mode_off
										: com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.
										shuffle_mode_on));

				if (item != null) {
					item.
							setChecked(true);
				}
			}
		}

		// Populate repeat mode menu selection
		MenuItem repeatModeMenuItem =
				menu.findItem(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.
						repeat_mode);

		if (repeatModeMenuItem != null) {
			SubMenu submenu = repeatModeMenuItem.
					getSubMenu();

			if (submenu != null) {
				Playlist.RepeatMode repeatMode =
						getRepeatMode();

				int
					repeatModeMenuItemId =
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.repeat_mode_off;

				switch (repeatMode) {
					default:
					case OFF:
						repeatModeMenuItemId =
								com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						repeatModeMenuItemId =
								com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						repeatModeMenuItemId =
								com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.repeat_mode_all;
						break;
				}

				MenuItem item =
						submenu.findItem(repeatModeMenuItemId);

				if (item != null) {
					item.
							setChecked(true);
				}

			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Repeat entries act only with a playlist; shuffle entries apply their mode but leave handled
	 * false, so super decides the return value, as for unmatched ids.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items

		boolean handled = false;

		switch (item.getItemId()) {
			default:
				break;

			case com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;

			case com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;

			case com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.repeat_mode_off:
				if (playlist != null) {
					final Playlist.RepeatMode repeatMode =
							Playlist.RepeatMode.OFF;

					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;

			case com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.repeat_mode_single:
				if (playlist != null) {
					final Playlist.RepeatMode repeatMode =
							Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;

			case com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.repeat_mode_all:
				if (playlist != null) {
					final Playlist.RepeatMode repeatMode =
							Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;

			case com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.stop:
				if (audioService != null) {
					Intent stopIntent =
							new Intent(audioService.getStopAction(),
									null, Audio252315.this,
									audioService.getClass());
					startService(stopIntent);
				}

				handled = true;
				break;

			case com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.goto_current_track:
				Toast.makeText(this,
						com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.no_current_track,
						Toast.LENGTH_LONG).show();

				handled = true;
				break;

			// The scroll position is saved before re-expanding so the refreshed list can scroll
			// back.
			case com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.refresh:
				savePreferences();
				expandPlaylist();

				getEventName();
				getActivityTitleForAnalytics();

				handled = true;
				break;

			case com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.share:
				share();
				handled = true;
				break;
		}

		if (!handled) {
			if (super.onOptionsItemSelected(item)) {
				return true;

			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Both are created in onCreate before any playlist is shown.
	 */
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Called when a view has been clicked.
	 *
	 * @param v The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		// Each control is matched by view id; null views are ignored.
		if (v != null) {
			int viewId = v.getId();

			if (viewId == com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.play) {
				if (audioService != null) {
					// Play hands this screen's list to the service and plays its current index, or
					// 0 without a list; that index may be -1 when nothing is selected.
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;

					Intent playIntent =
							new Intent(audioService.getPlayAction(),
									null, Audio252315.this,
									audioService.getClass());

					playIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);

					playIntent.
							putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE",
									0);

					startService(playIntent);

					getEventName();
					getActivityTitleForAnalytics();
				}

			} else if (viewId == com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent =
							new Intent(audioService.getPauseAction(),
									null, Audio252315.this,
									audioService.getClass());

					startService(pauseIntent);
				}

			} else if (viewId == com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.stop) {
				if (audioService != null) {
					Intent stopIntent =
							new Intent(audioService.getStopAction(),
									null, Audio252315.this,
									audioService.getClass());

					startService(stopIntent);
				}

			} else if (viewId == com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.prev) {
				// Previous and next go to the service while it plays this list; otherwise they
				// only move this list's selection and redraw the rows.
				if (isPlayingCurrentPlaylist()) {
					Intent prevIntent =
							new Intent(audioService.getPrevAction(),
									null, Audio252315.this,
									audioService.getClass());

					startService(prevIntent);

				} else {
					if (playlist != null) {
						playlist.previous();

						RecyclerView.Adapter adapter =
								recyclerView.getAdapter();

						if (adapter != null) {
							adapter.
								notifyDataSetChanged();
						}

					} else {
						Toast.makeText(this,
								com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent nextIntent =
							new Intent(audioService.getNextAction(),
									null, Audio252315.this,
									audioService.getClass());

					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.advance(Playlist.AdvanceMode.MANUAL);

						RecyclerView.Adapter adapter =
								recyclerView.getAdapter();

						if (adapter != null) {
							adapter.
								notifyDataSetChanged();
						}

					} else {
						Toast.makeText(this,
								com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.indicator_shuffle) {
				// The indicator toggles between SEQUENTIAL and SHUFFLE and announces the new mode
				// in a toast.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
						getString(
								com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.audio_shuffle_is_on
						)
					);
				} else {
					setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
						getString(
								com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.audio_shuffle_is_off
						)
					);
				}
			} else if (viewId == com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.id.indicator_repeat) {
				Playlist.RepeatMode repeatMode =
						getRepeatMode();

				// The indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, announcing
				// each mode in a toast.
				switch (repeatMode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
							getString(
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.
											repeating_current_song
							)
						);

						break;

					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
									getString(com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string
										.repeating_all_songs)
						);

						break;

					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF,
							getString(
									com.SeldaTor.lagupersijaterbarudanterlengkap2018.R.string.repeat_is_off
							)
						);

						break;

					default:
						break;
				}
			}
		}
	}
}
