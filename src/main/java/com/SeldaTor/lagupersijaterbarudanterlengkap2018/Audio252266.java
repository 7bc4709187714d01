/*
 * Shows a list of audio tracks in a RecyclerView with a bar of transport controls. Playback is
 * driven by intents sent to a bound AudioService, and the screen mirrors that service's state from
 * local broadcasts. The playlist is either built directly from resource arrays or, when the
 * resources can be expanded, requested from Audio252266_PlaylistManager, which answers with
 * broadcasts that PlaylistManagerReceiver handles. The playlist, audioService and cacheService
 * fields are shared by the adapter callbacks, both menus, the dialogs and the receivers. Call
 * order matters: onStart binds the service and registers the receivers, then the connection
 * callback hands over the playlist and runs any pending auto-play, and finally onStop unbinds,
 * unregisters and saves an expandable list.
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
 * Implements the control-bar click handler and the adapter's row click and context menu callbacks,
 * so taps and long presses on rows come back here carrying the row position, which is also the
 * playlist index.
 */
public class Audio252266 extends AndromoActivity
	implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Joined to the lowercased activity type by getEventName, which gives "audio_event".
	 */
	private static final String EVENT_EVENT_NAME = "event";

	// context menu groups, the first three are also used as permission request codes
	private static final int CONTEXT_RINGTONE = 1;
	private static final int CONTEXT_NOTIFICATION = 2;
	private static final int CONTEXT_ALARM = 3;
	/**
	 * Each context menu item uses one of these values as its group id and the track's playlist
	 * index as its item id. onContextItemSelected switches on the group and reads the index back
	 * from the item id, so group values must stay distinct from one another.
	 */
	private static final int CONTEXT_SHARE = 4;
	private static final int CONTEXT_TRACK_INFO = 6;
	private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_DOWNLOAD = 12;
	private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_PLAY = 14;
	private static final int CONTEXT_PLAY_ALT = 15;
	private static final int CONTEXT_PAUSE = 16;
	private static final int CONTEXT_STOP = 17;
	private static final int CONTEXT_REWIND = 18;
	private static final int CONTEXT_DELETE_DOWNLOAD = 19;

	/**
	 * Ids for the activity's managed dialogs. onCreateDialog builds each one once, and
	 * onPrepareDialog refills it each time showDialog is called. DIALOG_ITEM_INFO has the same
	 * value as CONTEXT_NOTIFICATION, but the two are only compared in separate switches.
	 */
	static final int DIALOG_ITEM_INFO = 2;
	static final int DIALOG_GETTING_ITEM_INFO = 3;

	/**
	 * Request code for the system write-settings screen, matched in onActivityResult to resume a
	 * pending ringtone request.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * CHECK_THEME tells applyThemeColors to read the active tint from the toolbar theme instead of
	 * using a given color. CLEAR_SWATCH is the window swatch value that onToolbarSwatchReady
	 * treats as no color.
	 */
	private static final int CHECK_THEME = -1;
	private static final int CLEAR_SWATCH = -1;

	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000). It is passed as the maximum age
	 * when the saved playlist file is loaded.
	 */
	private static final long HARD_REFRESH_INTERVAL = 86400000L;

	/**
	 * Keys for onSaveInstanceState. onCreate reads the same keys back, so the track info dialog,
	 * the status line, the refresh spinner request and the expandable flag survive recreation.
	 */
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_LAST_BAD_7_HTML = "LastBad7Html";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_TRACK_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_SCROLL = "TrackInfoScrollY";
	private static final String STATE_STATUS_TEXT = "StatusText";
	private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Extra keys put on intents for the playback, cache and ringtone services. A value is only
	 * found by code that reads the exact same string.
	 */
	private static final String EXTRA_TRACK_INDEX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYER_TYPE";
	private static final String EXTRA_PLAYLIST_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_ID";
	private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_MANAGER_PREFIX";
	private static final String EXTRA_TITLE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TITLE";
	private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PLAYLIST_LOAD_INTENT";
	private static final String EXTRA_FROM_URI = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI";
	private static final String EXTRA_AUTOPLAY = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY";
	private static final String EXTRA_AUTOPLAY_INTENT = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT";
	private static final String EXTRA_STATE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATE";
	private static final String EXTRA_SEEK_POSITION = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.SEEK_POSITION";
	private static final String EXTRA_NOW_PLAYING_TEXT = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.NOW_PLAYING_TEXT";
	private static final String EXTRA_ERROR_MESSAGE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE";

	private static final String ACTION_PLAY = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.PLAY";
	private static final String ACTION_START_PLAYBACK_SERVICE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.audio.action.START";
	private static final String ACTION_CACHE_AUDIO_FILE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD";
	private static final String ACTION_DELETE_CACHED_FILE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE";

	/**
	 * Actions that onStart registers AudioServiceReceiver for, and on which that receiver
	 * dispatches.
	 */
	private static final String BROADCAST_STATE_CHANGED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.STATE_CHANGED";
	private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.NOW_PLAYING_TEXT_CHANGED";
	private static final String BROADCAST_POSITION_CHANGED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.POSITION_CHANGED";
	private static final String BROADCAST_TRACK_CHANGED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.TRACK_CHANGED";
	private static final String BROADCAST_ERROR = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.broadcast.ERROR";

	/**
	 * The first two are the actions SetRingtoneReceiver is registered for. The extras are the keys
	 * setRingtone puts on the SetRingtoneService intent.
	 */
	private static final String BROADCAST_RINGTONE_SET = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_SET";
	private static final String BROADCAST_RINGTONE_ERROR = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.ERROR";
	private static final String EXTRA_AUDIO_ITEM = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_ITEM";
	private static final String EXTRA_AUDIO_FOLDER = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.AUDIO_FOLDER";
	private static final String EXTRA_RINGTONE_TYPE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.SetRingtoneService.RINGTONE_TYPE";

	/**
	 * loadPlaylist, savePlaylist and expandPlaylist send the actions, and PlaylistManagerReceiver
	 * handles the result broadcasts that onStart registers it for.
	 */
	private static final String ACTION_LOAD_AUDIO_PLAYLIST = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252266.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE_AUDIO_PLAYLIST = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252266.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND_AUDIO_PLAYLIST = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252266.PlaylistManager.action.EXPAND";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252266.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252266.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252266.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252266.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_ERROR = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252266.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_AUDIO_PLAYLIST_FILENAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_AUDIO_STATUS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS";

	/**
	 * Shared by every instance. isParentReachable asks it whether the parent screen can be
	 * reached, passing the "material" key.
	 */
	private static AndromoActivity.ActivityReachabilityChecker parentChecker = new AndromoActivity.ActivityReachabilityChecker();
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The list the adapter shows. It is replaced wholesale when the manager broadcasts a loaded or
	 * expanded list. onServiceConnected also swaps in the service's own instance when both
	 * describe the same playlist.
	 */
	private Playlist playlist;
	/**
	 * True when the track resources can be expanded. The list then comes from the playlist manager
	 * and is saved in onStop; otherwise onCreate builds it directly.
	 */
	private boolean playlistExpandable;
	/**
	 * Set on a first launch that did not come from a notification. Whichever of onServiceConnected
	 * or refreshList first finds both a playlist and a service clears it, playing track 0 if the
	 * service is free.
	 */
	private boolean startPlayPending;
	private boolean retainingInstance;

	/**
	 * Track index taken from the "AutoPlayTrack" launch extra, or -1 for none. It takes priority
	 * over startPlayPending and is reset to -1 after the first auto-play attempt, whether or not
	 * playback started.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Set from the binder in onServiceConnected and cleared only in onDestroy, so it can stay
	 * non-null after onStop has unbound. Callers check it for null rather than relying on
	 * serviceBound.
	 */
	private AudioService audioService;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Reconciles the cache state of every playlist item with the cached files
	 * and with the current playback state.
	 */
	final class PlaylistCacheTask extends AsyncTask {
		Audio252266 host;

		@Override
		protected final Object doInBackground(Object[] params) {
			// Becomes true whenever an item's cache status is rewritten. onPostExecute redraws the
			// list only in that case.
			boolean cacheChanged = false;

			// Without both a playlist and a cache service nothing is checked, and the result is
			// false.
			if (host.playlist != null && host.cacheService != null) {
				// storeOnSd is false when caching is disabled. Every downloaded entry then counts
				// as having a bad path below and is marked not cached.
				boolean storeOnSd = CacheSettings.isCacheEnabled();
				boolean doAutoCache = CacheSettings.isQueueEnabled();

				// With a playback service, items also have their playing, streaming, paused or
				// stopped state reconciled. The else branch further down only checks cached files.
				if (host.audioService != null) {
					boolean playingThisPlaylist = host.playlist.isSamePlaylist(host.audioService.getPlaylist());
					// When another playlist is playing, items are compared with AudioItem.empty()
					// instead of the service's current item. Every later use of itemIsPaused is
					// also guarded by playingThisPlaylist.
					AudioItem pausedItem = playingThisPlaylist ? host.audioService.getCurrentItem() : AudioItem.empty();

					int itemCount = host.playlist.size();
					for (int index = 0; index < itemCount; ++index) {
						// Checked once per item, so cancel(true) from onStop ends the loop between
						// items. The item being processed still finishes its updates.
						if (isCancelled()) break;
						AudioItem audioItem = host.playlist.getItem(index);
						if (audioItem != null) {
							boolean itemIsPaused = audioItem.isSameAs(pausedItem);
							String onlineFilePath = audioItem.uri;
							// Only items the cache service already has an entry for are reconciled
							// here. Items without an entry skip to the playback-state step.
							if (host.cacheService.contains(onlineFilePath)) {
								CacheItem cacheItem = host.cacheService.getItem(onlineFilePath);
								// A downloaded entry is reset to not cached when its file is gone,
								// or when it cannot be located because caching is off or it has no
								// file name. For example, with caching disabled badPath is true,
								// so every downloaded item in the list is reset.
								if (cacheItem.downloaded) {
									boolean badPath = !storeOnSd || host.cacheService == null || cacheItem.fileName == null || cacheItem.fileName.length() <= 0;
									boolean fileMissing = false;
									if (!badPath) {
										String cachePath = host.cacheService.getCachedFilePath(cacheItem.fileName);
										File cacheFile = new File(cachePath);
										boolean fileExists = cacheFile.exists();
										if (fileExists) {
											fileMissing = false;
										} else {
											fileMissing = true;
										}
									}
									if (badPath || fileMissing) {
										host.cacheService.setCached(onlineFilePath, false);
										cacheChanged = true;
									}
								} else {
									// The entry is not flagged as downloaded but its state says
									// DOWNLOADED. If the file exists, the flag is restored with
									// setCached(true); otherwise the state drops to NONE. Either
									// way the list is redrawn.
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										if (storeOnSd && host.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											String cachePath = host.cacheService.getCachedFilePath(cacheItem.fileName);
											File cacheFile = new File(cachePath);
											if (cacheFile.exists())
												host.cacheService.setCached(onlineFilePath, true);
											else
												host.cacheService.setStatus(onlineFilePath, CacheItem.CacheState.NONE);
										} else
											host.cacheService.setStatus(onlineFilePath, CacheItem.CacheState.NONE);
										cacheChanged = true;
									}
								}
								CacheItem.CacheState state = cacheItem.state;
								// With queueing enabled, entries still QUEUED are sent to download
								// again. Only cacheable items that are not live streams qualify.
								if (doAutoCache && state == CacheItem.CacheState.QUEUED) {
									if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
										// queue the download again
										host.cacheService.download(audioItem.uri);
									}
								} else {
									// An entry still marked PLAYING or STREAMING becomes STOPPED
									// unless it is the service's current item on this same list.
									// This clears indicators left over from earlier playback.
									if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
										if (!playingThisPlaylist || !itemIsPaused) {
											host.cacheService.setStatus(onlineFilePath, CacheItem.CacheState.STOPPED);
											cacheChanged = true;
										}
									}
								}
							}
							// The current item of this list takes the service's live state:
							// STREAMING or PLAYING while playing, PAUSED while paused. In any
							// other service state its status is left as is. This step runs even
							// when the cache had no entry for the item.
							if (playingThisPlaylist && itemIsPaused) {
								if (host.audioService.isPlaying()) {
									if (host.audioService.isStreaming())
										host.cacheService.setStatus(onlineFilePath, CacheItem.CacheState.STREAMING);
									else
										host.cacheService.setStatus(onlineFilePath, CacheItem.CacheState.PLAYING);
									cacheChanged = true;
								} else {
									if (host.audioService.isPaused()) {
										host.cacheService.setStatus(onlineFilePath, CacheItem.CacheState.PAUSED);
										cacheChanged = true;
									}
								}
							}
						}
					}
				} else {
					// No playback service is connected, so only the file checks from the branch
					// above run and playback states are left alone.
					int itemCount = host.playlist.size();
					for (int index = 0; index < itemCount; ++index) {
						if (isCancelled()) break;
						AudioItem audioItem = host.playlist.getItem(index);
						if (audioItem != null) {
							String onlineFilePath = audioItem.uri;

							if (host.cacheService.contains(onlineFilePath)) {
								CacheItem cacheItem = host.cacheService.getItem(onlineFilePath);
								if (cacheItem.downloaded) {
									boolean badPath = !storeOnSd || host.cacheService == null || cacheItem.fileName == null || cacheItem.fileName.length() <= 0;
									boolean fileMissing = false;
									if (!badPath) {
										String cachePath = host.cacheService.getCachedFilePath(cacheItem.fileName);
										File cacheFile = new File(cachePath);
										boolean fileExists = cacheFile.exists();
										if (fileExists) {
											fileMissing = false;
										} else {
											fileMissing = true;
										}
									}
									if (badPath || fileMissing) {
										host.cacheService.setCached(onlineFilePath, false);
										cacheChanged = true;
									}
								} else {
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										if (storeOnSd && host.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											String cachePath = host.cacheService.getCachedFilePath(cacheItem.fileName);
											File cacheFile = new File(cachePath);
											if (cacheFile.exists())
												host.cacheService.setCached(onlineFilePath, true);
											else
												host.cacheService.setStatus(onlineFilePath, CacheItem.CacheState.NONE);
										} else
											host.cacheService.setStatus(onlineFilePath, CacheItem.CacheState.NONE);
										cacheChanged = true;
									}
								}
							}
						}
					}
				}
			} else {
				if (host.playlist != null) {
					if (host.cacheService != null);
				}
			}
			// Boxed so onPostExecute can unbox it.
			return new Boolean(cacheChanged);
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean iCache = (Boolean) result;
			// Only an uncancelled run that changed something redraws the list, and only when an
			// adapter is attached.
			if (!isCancelled() && iCache) {
				if (host.recyclerView != null) {
					RecyclerView.Adapter adapter = host.recyclerView.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	private PlaylistCacheTask cacheTask;

	private View infoDialogView;

	int infoScrollY;
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	boolean showingTrackInfo;
	AudioItem pendingItem;
	InfoLoadTask infoLoadTask;
	volatile String lastBadHtml;

	private MenuItem refreshItem;
	private boolean refreshAnimating;
	private boolean refreshNeeded;

	/**
	 * cache service handle
	 */
	private AudioCacheService cacheService;

	/**
	 * handle connection to background audio service
	 */
	private ServiceConnection playbackConnection = new ServiceConnection() {
		// Runs after a bindService call from onStart or playTrack connects. It adopts the service,
		// syncs the controls, shares the playlist and then runs any pending auto-play.
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			// The binder carries a reference to the service. The checks below treat a null result
			// as no service, which skips the hand-over and auto-play.
			audioService = (AudioService) binder.serviceReference.get();
			serviceBound = true;
			// The controls are refreshed before the playlist hand-over. At this point
			// isPlayingThisPlaylist compares against whatever list the service already held.
			refreshPlaybackUi();
			if (audioService != null && isPlayingThisPlaylist()) {
				// When reconnecting to a paused session of this list, the current-time label
				// starts blinking again.
				if (audioService.getState() == AudioService.PlaybackState.Paused) {
					if (blinker != null) blinker.start();
				}
			}
			// hand the current playlist to the playback service
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// A service with no list, or an empty one, receives this playlist without
				// auto-play. If the service already holds the same playlist, the activity adopts
				// the service's instance and gives it to the adapter, so both share one current
				// index and state. A different list in the service is left untouched.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
				} else {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) adapter.setPlaylist(servicePlaylist);
					}
				}
				// Auto-play waits until the playlist has been handed over. An explicit
				// autoPlayTrack wins over startPlayPending, and both are cleared so playback
				// starts only once. As in refreshList, the service is not interrupted
				// when it is playing, or is paused on this same list.
				boolean canAutoPlay = audioService.isStopped() ||
						(audioService.isPaused() && !isPlayingThisPlaylist());
				// For example, a launch with AutoPlayTrack 3 while the service is stopped plays
				// track 3. If the service is playing this list instead, the request is only
				// cleared.
				if (autoPlayTrack >= 0) {
					if (canAutoPlay) playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					startPlayPending = false;
				} else if (startPlayPending) {
					if (canAutoPlay) playTrack(0);
					startPlayPending = false;
				}
			}
			// Icons follow the stored preferences, whatever modes the adopted service playlist
			// carried.
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// audioService is kept here, so code that only checks it for null still reaches the
			// last service.
			serviceBound = false;
		}
	};

	/**
	 * handle connection to audio cache service
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			cacheService = (AudioCacheService) binder.serviceReference.get();
			cacheBound = true;
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.makeCurrent("Audio252266_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			pendingConnection = null;
		}
	};

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;

	/**
	 * Each tick flips the current-time label between visible and invisible. It is started when
	 * playback pauses, and resetBlinker stops it and leaves the label visible.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Copies the service position to the seek bar and time label, then reschedules itself one
	 * second later while the service is still playing. After a pause or stop it therefore ends on
	 * its own.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null && seekBar != null) {
				int position = audioService.getPosition();
				// A position of -1 means none is known, and it is shown as 0:00.
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				} else {
					seekBar.setProgress(position);
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	private TextView trackTitleView;
	private String statusText;

	/**
	 * bindRequested records that bindService was called and a connection may still be pending.
	 * onStop unbinds when either flag is set, so a bind that never connected is still released.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean cacheBound;

	// for ringtone context menu
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Controls the toolbar share action in onCreateOptionsMenu, independently of the per-track
	 * share item.
	 */
	private boolean shareActionEnabled = true;

	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One toast reused by showToast, so rapid mode changes replace its text instead of queueing
	 * several toasts.
	 */
	private Toast toast = null;

	/**
	 * Default tints until applyThemeColors, which onCreate calls, replaces them from the theme or
	 * the toolbar swatch.
	 */
	private int activeColor = -536870913;
	private int inactiveColor = -536870913;
	private int toolbarColor;

	private boolean blinkVisible = false;
	private final Handler handler = new Handler();

	/**
	 * Ringtone request remembered across the permission dialog, the settings screen and their
	 * callbacks; -1 means nothing is pending. The paths that finish or abandon the request reset
	 * both fields.
	 */
	private int pendingType = -1;
	private int pendingTrackIndex = -1;

	private InfoLoadTask pendingConnection;

	/**
	 * Resource id of the app name, looked up once in onCreate and used for the fallback share
	 * text.
	 */
	int appVariant = -1;
	private int lastRotation = -1;

	@Override
	public final void onItemClick(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position >= 0) {
			playTrack(position);
			getEventName();
			getActivityTitleForAnalytics();
		}
	}

	private static String getEventName() {
		return "Audio".toLowerCase() + "_" + EVENT_EVENT_NAME;
	}

	/**
	 * Builds the long-press menu for one row. Every entry's item id is the track index, which is
	 * how onContextItemSelected knows the chosen track. An invalid index leaves the menu empty,
	 * and the ringtone, notification, alarm and share entries each depend on their enable flag.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, final int menuTrackIndex) {
		if (playlist != null && playlist.isValidIndex(menuTrackIndex)) {
			AudioItem item = playlist.getItem(menuTrackIndex);
			// A null item still gets a menu with a generic header, but without the track info
			// entry.
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(CONTEXT_TRACK_INFO, menuTrackIndex, 0,
						R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneMenuEnabled) {
				// don't show ringtone ui on devices with no phone
				if (hasTelephony()) {
					menu.add(CONTEXT_RINGTONE, menuTrackIndex, 0,
							R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationMenuEnabled) {
				menu.add(CONTEXT_NOTIFICATION, menuTrackIndex, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(CONTEXT_ALARM, menuTrackIndex, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(CONTEXT_SHARE, menuTrackIndex, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Sets a track as ringtone, notification or alarm sound once storage write permission is held.
	 * type is one of the first three context groups and also serves as the permission request
	 * code, so onRequestPermissionsResult can tell which sound to set. The track index waits in
	 * pendingTrackIndex.
	 */
	private void setRingtoneWithPermission(int type, int trackIndex) {
		pendingType = type;
		pendingTrackIndex = trackIndex;

		// see if we have permission
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// After an earlier refusal the explanation dialog comes first, and only its OK button
			// repeats the request. Cancel, back or any other button drops the pending request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// explain why we need permission
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Audio252266.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingType);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										pendingType = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								pendingType = -1;
								pendingTrackIndex = -1;
							}
						});
			} else {
				// The request code is the type itself, matching the cases in
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						type);
			}
		} else {
			// Permission is already held, so the sound is set at once and the pending state is
			// cleared. Any type other than the three groups does nothing.
			switch (type) {
				case CONTEXT_RINGTONE:
					setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case CONTEXT_NOTIFICATION:
					setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case CONTEXT_ALARM:
					setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingType = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Dispatches on the group id and reads the track index from the item id. An id of -1 and
	 * unknown groups go to the base class. Every handled group returns true, even when a guard
	 * inside skipped the action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int trackIndex = item.getItemId();
		if (trackIndex == -1)
			return super.onContextItemSelected(item);
		Intent intent;
		switch (item.getGroupId()) {
			// Stores the item and shows the wait dialog. onPrepareDialog then starts the task that
			// fetches the item's details.
			case CONTEXT_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						boolean playerStream = audioItem.type.isLiveStream();
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_ITEM_INFO);
					}
				}
				break;
			case CONTEXT_RINGTONE:
				if (ringtoneMenuEnabled) {
					// From Android 6.0, changing system sounds also needs the write-settings
					// grant. Without it the user is first sent to the settings screen, and the
					// request resumes in onActivityResult.
					if (canWriteSettings()) {
						setRingtoneWithPermission(CONTEXT_RINGTONE, trackIndex);
					} else {
						setRingtoneAfterSettingsPermission(CONTEXT_RINGTONE, trackIndex);
					}
				}
				break;
			case CONTEXT_NOTIFICATION:
				if (notificationMenuEnabled) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(CONTEXT_NOTIFICATION, trackIndex);
					} else {
						setRingtoneAfterSettingsPermission(CONTEXT_NOTIFICATION, trackIndex);
					}
				}
				break;
			case CONTEXT_ALARM:
				if (alarmMenuEnabled) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(CONTEXT_ALARM, trackIndex);
					} else {
						setRingtoneAfterSettingsPermission(CONTEXT_ALARM, trackIndex);
					}
				}
				break;
			case CONTEXT_SHARE:
				intent = null;
				if (shareMenuEnabled) {
					int errorMessageId = 0;
					if (playlist != null) {
						final AudioItem currentItem = playlist.getItem(trackIndex);
						if (currentItem != null) {
							// describeItem returns an empty string when the item has neither title
							// nor uri. The share text then falls back to a line naming the app.
							String shareText = describeItem(currentItem);
							if (shareText.length() == 0)
								shareText = getString(R.string.listening_to,
										AppNameProvider.getAppName(this, appVariant));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else
							errorMessageId = R.string.error_could_not_get_selected_item;
					} else
						errorMessageId = R.string.error_no_playlist;
					if (errorMessageId != 0)
						Toast.makeText(this, errorMessageId, Toast.LENGTH_LONG).show();
					else {
						if (intent != null)
							startActivity(intent);
					}
				}
				break;
			case CONTEXT_PLAY:
			case CONTEXT_PLAY_ALT:
				playTrack(trackIndex);
				getEventName();
				getActivityTitleForAnalytics();
				break;
			case CONTEXT_PAUSE:
				// Pause, stop and rewind reach the service only when it is playing this list and
				// the row is the playlist's current track.
				if (audioService != null && playlist != null) {
					boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (playingThisPlaylist && playlist.isCurrentIndex(trackIndex)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case CONTEXT_STOP:
				if (audioService != null && playlist != null) {
					boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (playingThisPlaylist && playlist.isCurrentIndex(trackIndex)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case CONTEXT_REWIND:
				if (audioService != null && playlist != null) {
					boolean processed = false;
					boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (playingThisPlaylist && playlist.isCurrentIndex(trackIndex)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						// Rewind seeks the service to 0 and resets the cached progress percentage.
						// For a track that is not current, only the percentage is reset, and only
						// when a cache service is connected.
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setPercentage(playlist.getUrl(trackIndex), 0);
						}
						processed = true;
					} else {
						if (cacheService != null) {
							cacheService.setPercentage(playlist.getUrl(trackIndex), 0);
							processed = true;
						}
					}
					if (processed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;
			case CONTEXT_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						boolean playerStream = audioItem.type.isLiveStream();
						// Only cacheable, non-live items are downloaded. Without a connected cache
						// service, the same request is sent as an intent to AudioCacheService.
						if (audioItem.isCacheable() && !playerStream) {
							if (cacheService != null) {
								cacheService.download(audioItem.uri);
							} else {
								// no cache service connected, let the service handle the request
								intent = new Intent(ACTION_CACHE_AUDIO_FILE,
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra(EXTRA_FROM_URI, audioItem.uri);
								intent.putExtra(EXTRA_AUTOPLAY, false);
								startService(intent);
							}
						}
					}
				}
				break;
			case CONTEXT_CANCEL_DOWNLOAD:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			// Builds a pending intent asking AudioService to play this track from this playlist,
			// with a nested pending intent that loads the saved playlist file. It is attached to
			// the download request as its auto-play intent. Each PendingIntent gets a new request
			// code from IdGenerator, so it does not match and replace an earlier one for the same
			// action.
			case CONTEXT_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						boolean playerStream = audioItem.type.isLiveStream();
						if (audioItem.isCacheable() && !playerStream) {
							int requestCode = IdGenerator.next();
							final Playlist playlistForAction = playlist;
							String trackTitle = audioItem.title;
							Intent playbackIntent = new Intent(ACTION_PLAY,
									null, this, AudioService.class);
							playbackIntent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
							playbackIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
							if (playlistForAction != null)
								playbackIntent.putExtra(EXTRA_PLAYLIST_ID, playlistForAction.id);
							playbackIntent.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX, Audio252266_PlaylistManager.getActionPrefix());
							if (trackTitle != null && !trackTitle.isEmpty())
								playbackIntent.putExtra(EXTRA_TITLE, trackTitle);
							Intent playlistLoadIntent = Audio252266_PlaylistManager.createLoadIntent(this, "Audio252266_playlist.json");
							playbackIntent.putExtra(EXTRA_PLAYLIST_LOAD_INTENT,
									PendingIntent.getService(this, IdGenerator.next(), playlistLoadIntent, 0));
							PendingIntent playbackPendingIntent = PendingIntent.getService(this, requestCode, playbackIntent, 0);

							if (playbackPendingIntent != null) {
								if (cacheService != null) {
									cacheService.download(audioItem.uri, false, true, playbackPendingIntent);
								} else {
									// no cache service connected, let the service handle the request
									intent = new Intent(ACTION_CACHE_AUDIO_FILE,
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra(EXTRA_FROM_URI, audioItem.uri);
									intent.putExtra(EXTRA_AUTOPLAY, true);
									intent.putExtra(EXTRA_AUTOPLAY_INTENT, playbackPendingIntent);
									startService(intent);
								}
								getEventName();
								getActivityTitleForAnalytics();
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;
			// Removes the track's cached file, directly when the cache service is connected and
			// through an intent otherwise.
			case CONTEXT_DELETE_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteFromCache(audioItem.uri);
						} else {
							// no cache service connected, let the service handle the request
							intent = new Intent(ACTION_DELETE_CACHED_FILE,
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra(EXTRA_FROM_URI, audioItem.uri);
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Asks the user to grant write-settings on the system screen for this package. The type and
	 * track wait in the pending fields until onActivityResult checks the grant; declining clears
	 * them.
	 */
	private void setRingtoneAfterSettingsPermission(final int type, final int trackIndex) {
		pendingType = type;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.SeldaTor.lagupersijaterbarudanterlengkap2018"));
								startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingType = -1;
								pendingTrackIndex = -1;
								break;
						}

					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	/**
	 * Inflates the control bar, wires the buttons and list, and restores saved state. It then
	 * either builds the playlist directly or asks the playlist manager for it. Playback waits for
	 * the service connection that onStart makes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audio252266_activity_title);

		// Inflating replaces the stub with the control layout. With NO_ID, the inflated view keeps
		// the id from its own layout.
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.music_controls);
			controlStub.setInflatedId(View.NO_ID);
			View controlPane = controlStub.inflate();
			if (controlPane == null) controlStub.setVisibility(View.GONE);
		}

		// cache view references to avoid searching the view hierarchy
		// for them later
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null)
			prev.setOnClickListener(this);
		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null)
			next.setOnClickListener(this);
		ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffle != null)
			shuffle.setOnClickListener(this);
		ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeat != null)
			repeat.setOnClickListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appVariant == -1) appVariant = AppNameProvider.getAppNameResId(this);

		// True when the info dialog was open or its details were still being fetched. The playlist
		// is then loaded with a maximum age of 0 further down.
		boolean restoringTrackInfo = false;

		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_7_HTML);
			// A restored pending item means the wait dialog was showing. When that managed dialog
			// is shown again, onPrepareDialog restarts the fetch for this item.
			pendingItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
			if (pendingItem != null) {
				restoringTrackInfo = true;
			}
			infoTitle = savedInstanceState.getString(STATE_TRACK_TITLE);
			infoAlbum = savedInstanceState.getString(STATE_TRACK_ALBUM);
			infoArtist = savedInstanceState.getString(STATE_TRACK_ARTIST);
			infoYear = savedInstanceState.getString(STATE_TRACK_YEAR);
			infoShoutcast = savedInstanceState.getString(STATE_TRACK_SHOUTCAST);
			infoDescription = savedInstanceState.getString(STATE_TRACK_DESCRIPTION);
			infoScrollY = savedInstanceState.getInt(STATE_TRACK_SCROLL, 0);

			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			// Puts the previous status line back into the title view.
			if (statusText != null) setTrackTitle(statusText);

			refreshAnimating = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
			refreshNeeded = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);

			playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
		}

		Intent intent = getIntent();
		boolean fromNotification = false;
		if (intent != null) {
			// Auto-play from the launch intent happens only on a first creation, so a recreated
			// screen does not start the track again.
			autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// A fresh launch plays from track 0 once the service and playlist are ready, unless it
		// came from a notification.
		startPlayPending = savedInstanceState == null && !fromNotification;
		// When the manager is not already loading or expanding, decide here how the playlist is
		// obtained. Otherwise a request is in flight and its broadcast will deliver the list.
		if (!Audio252266_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio252266_track_types,
					R.array.Audio252266_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// A normal start accepts a saved file up to a day old; while the info dialog is
				// being restored, 0 is passed instead.
				long loadTime = !showingTrackInfo && !restoringTrackInfo ? HARD_REFRESH_INTERVAL : 0L;
				loadPlaylist(loadTime);
			} else {
				// Non-expandable resources are turned into the playlist at once, using the stored
				// shuffle and repeat modes and the class name as the playlist id.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.path = "Audio252266/playlist_732749_417767_252266";
				Playlist.PlaylistExpander tracks = expander.addTracks(this,
						R.array.Audio252266_track_files,
						R.array.Audio252266_track_titles,
						R.array.Audio252266_track_descriptions,
						R.array.Audio252266_track_types);
				tracks.source = Playlist.PlaylistSource.AUTOMATIC;
				tracks.shuffleMode = getShuffleMode();
				tracks.repeatMode = getRepeatMode();
				tracks.id = getClass().getName();
				playlist = tracks.build();
				refreshList();

			}
		} else {
			// On recreation the saved flag is kept; only a first creation works it out from the
			// resources.
			if (savedInstanceState == null) {
				refreshNeeded = playlistExpandable =
						Playlist.isExpandable(this,
								R.array.Audio252266_track_types,
								R.array.Audio252266_track_files);
			}
			// Shows the refresh spinner again if an expansion is still running.
			if (Audio252266_PlaylistManager.isExpanding(this))
				startRefreshAnimation();
		}

		// Hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		applyThemeColors(CHECK_THEME);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio252266_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void onToolbarSwatchReady(int windowSwatch, int toolbarSwatch) {
		// CLEAR_SWATCH leaves the control bar background unchanged; any other window swatch also
		// colors it. The toolbar swatch always becomes the active tint.
		if (windowSwatch != CLEAR_SWATCH) {
			toolbarColor = windowSwatch;
			LinearLayout controlBar = (LinearLayout) findViewById(R.id.music_controls);
			if (controlBar != null) controlBar.setBackgroundColor(toolbarColor);
		}
		applyThemeColors(toolbarSwatch);
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands the whole playlist to the service and starts at the playlist's current
			// index, or 0 with no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(EXTRA_PLAYER_TYPE, 0);
					startService(intent);
					getEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Prev and next go through the service while it plays this list. Otherwise only
				// the highlighted index moves and the list is redrawn, without starting playback.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(Playlist.AdvanceMode.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.indicator_shuffle) {
				// Shuffle toggles between its two modes. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS
				// and back to OFF.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat) {
				switch (getRepeatMode()) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Takes activeColor from the toolbar theme's text color, or uses the given swatch.
	 * inactiveColor is derived as a dimmed version when the theme attribute resolves. Play, pause,
	 * arrows and times get the active tint; shuffle and repeat get the inactive tint until their
	 * update methods recolor them.
	 */
	private void applyThemeColors(int checkThemeSwatches) {
		if (checkThemeSwatches == CHECK_THEME) {
			int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				activeColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, theme));
			}
		} else
			activeColor = checkThemeSwatches;
		// If the theme attribute does not resolve, the inactive tint equals the active one.
		inactiveColor = activeColor;
		int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (theme != 0) {
			inactiveColor = ThemeUtils.getDimmedColor(ThemeUtils.obtainTheme(this, theme), activeColor);
		}
		ImageView playBut = (ImageView) findViewById(R.id.play);
		if (playBut != null) playBut.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		ImageView pauseBut = (ImageView) findViewById(R.id.pause);
		if (pauseBut != null) pauseBut.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) trackTitle.setTextColor(activeColor);
		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) currentTime.setTextColor(activeColor);
		ImageView arrowP = (ImageView) findViewById(R.id.prev);
		if (arrowP != null) arrowP.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		ImageView arrowN = (ImageView) findViewById(R.id.next);
		if (arrowN != null) arrowN.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) totalTime.setTextColor(activeColor);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Checks that external storage is mounted, the index is valid, the item is not a live stream
	 * and, for ringtones, that the device has a phone. It then hands the item, the playlist folder
	 * and the type to SetRingtoneService. Each failed check shows a long toast instead.
	 */
	private void setRingtone(int trackIndex, int type) {
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			int errorMessageId = 0;
			if (playlist != null) {
				AudioItem currentItem = null;
				if (playlist.isValidIndex(trackIndex))
					currentItem = playlist.getItem(trackIndex);
				if (currentItem != null) {
					if (currentItem.type.isLiveStream()) {
						Toast.makeText(Audio252266.this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Audio252266.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra(EXTRA_AUDIO_ITEM, currentItem);
						intent.putExtra(EXTRA_AUDIO_FOLDER, playlist.folder);
						intent.putExtra(EXTRA_RINGTONE_TYPE, type);
						startService(intent);
					}
				} else errorMessageId = R.string.error_could_not_get_selected_item;
			} else errorMessageId = R.string.error_no_playlist;
			if (errorMessageId != 0) {
				Toast.makeText(Audio252266.this, errorMessageId, Toast.LENGTH_LONG).show();
			}
		} else
			Toast.makeText(Audio252266.this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)),
					Toast.LENGTH_LONG).show();
	}

	/**
	 * A missing TelephonyManager counts as having telephony, so only a device reporting
	 * PHONE_TYPE_NONE is treated as phoneless.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean hasTelephony = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasTelephony;
	}

	/**
	 * The view is looked up on first use and cached; onStop does not clear it.
	 */
	private void setCurrentTime(String timeString) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(timeString);
	}

	private void setTotalTime(String timeString) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(timeString);
	}

	/**
	 * Always sets the current index. The play intent is sent only when the adapter has an item at
	 * that position and the service is connected. If the binding was lost, the same intent is also
	 * used to bind again, and onServiceConnected refreshes the controls.
	 */
	private void playTrack(final int trackIndex) {
		if (playlist != null) playlist.setCurrentIndex(trackIndex);
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
			startService(intent);
			// Cleared so the next refreshPlaybackUi looks the view up again and rewrites the title
			// from the service.
			trackTitleView = null;
			if (serviceBound)
				refreshPlaybackUi();
			else {
				bindRequested = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Throws IllegalArgumentException for any type other than the three RingtoneManager constants
	 * that the callers pass.
	 */
	private String getRingtoneTypeLabel(int type) {
		int typeId;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				typeId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(typeId);
	}

	/**
	 * Both buttons share one click listener, which tells them apart by the which argument. Back or
	 * an outside touch goes to the cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_WRITE_SETTINGS:
				// the settings screen gives no result, so check whether we can write now
				boolean hasPermission = canWriteSettings();
				if (hasPermission) {
					// Resumes the pending request, which may still stop to ask for storage
					// permission.
					if (pendingType != -1 && pendingTrackIndex != -1)
						setRingtoneWithPermission(pendingType, pendingTrackIndex);
				} else {
					pendingType = -1;
					pendingTrackIndex = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Before Android 6.0 there is no such grant, so the result is true there.
	 */
	private boolean canWriteSettings() {
		boolean hasPermission = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			hasPermission = Settings.System.canWrite(this);
		return hasPermission;
	}

	/**
	 * Codes 1 to 3 are the context groups passed from setRingtoneWithPermission, and a grant sets
	 * that sound for the remembered track. The pending fields are cleared after every result,
	 * including other request codes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case CONTEXT_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case CONTEXT_NOTIFICATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case CONTEXT_ALARM:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share action is pinned to the toolbar with its icon when enabled, and removed
		// otherwise.
		if (shareActionEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else
			menu.removeItem(R.id.share);
		// The refresh item stays only for expandable playlists, and its reference lets start and
		// stop of the refresh animation expand or collapse its action view. An animation requested
		// before the menu existed starts here.
		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshAnimating)
				startRefreshAnimation();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menuInflater, menu, false);
	}

	/**
	 * Attaches the adapter on the first call and swaps the playlist into it afterwards. It also
	 * restores the saved scroll row and runs a pending auto-play when the service is connected.
	 * Auto-play is skipped while the service is playing, or paused on this list, so an ongoing
	 * session is not interrupted; the pending flags are cleared either way.
	 */
	private void refreshList() {
		if (recyclerView == null) return;
		if (recyclerView.getAdapter() == null)
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio252266));
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) adapter.setPlaylist(playlist);
		}

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		final int listIndex;
		if (preferences != null) {
			// Row saved by savePlaylistState, or 0 when none was saved.
			listIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null) layoutManager.scrollToPosition(listIndex);
		}
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !playingThisPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				startPlayPending = false;
			} else if (startPlayPending) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !playingThisPlaylist)) {
					playTrack(0);
				}
				startPlayPending = false;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds once per start; bindRequested stays set until onStop, so repeated calls do not
		// bind twice. BIND_AUTO_CREATE creates the service if it is not running.
		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;
				Intent intent = new Intent(ACTION_START_PLAYBACK_SERVICE,
						null, this, AudioService.class);
				intent.putExtra(EXTRA_PLAYER_TYPE, 0);
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			}
		}
		// Receivers are created and registered only while null. onStop unregisters them and nulls
		// them, so each start registers one of each.
		if (audioServiceReceiver == null) {
			IntentFilter iF = new IntentFilter(BROADCAST_STATE_CHANGED);
			iF.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
			iF.addAction(BROADCAST_POSITION_CHANGED);
			iF.addAction(BROADCAST_TRACK_CHANGED);
			iF.addAction(BROADCAST_ERROR);
			iF.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, iF);
		}
		if (ringtoneReceiver == null) {
			IntentFilter iF = new IntentFilter(BROADCAST_RINGTONE_SET);
			iF.addAction(BROADCAST_RINGTONE_ERROR);
			iF.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				localBroadcastManager.registerReceiver(ringtoneReceiver, iF);
		}
		if (playlistReceiver == null) {
			IntentFilter iF = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
			iF.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
			iF.addAction(BROADCAST_PLAYLIST_SAVED);
			iF.addAction(BROADCAST_PLAYLIST_EXPANDED);
			iF.addAction(BROADCAST_PLAYLIST_ERROR);
			iF.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				localBroadcastManager.registerReceiver(playlistReceiver, iF);
		}
		// Resets or fills the controls right away; a later connection fills them again.
		refreshPlaybackUi();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Saves scroll position and player state each time the screen goes to the background.
		super.onPause();
		savePlaylistState();
		retainingInstance = false;
	}

	/**
	 * Writes to the activity's private preferences: the first fully visible row, or 0 if none,
	 * and, with a playlist, its player state name and current index. commit() writes
	 * synchronously.
	 */
	private void savePlaylistState() {
		if (layoutManager != null) {
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

				if (listIndex == RecyclerView.NO_POSITION)
					listIndex = 0;
				SharedPreferences.Editor editor = preferences.edit();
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
	}

	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding. Then it
		// cancels the cache task, unbinds, unregisters every receiver and drops view references so
		// the next start looks them up again.
		if (playlistExpandable && !Audio252266_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (serviceBound || bindRequested) {
			unbindService(playbackConnection);
			serviceBound = false;
			bindRequested = false;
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
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	@Override
	protected void onDestroy() {
		// audioService is only dropped here, not in onStop, so the reference survives while the
		// screen is stopped.
		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		pendingItem = null;
		if (blinker != null) blinker.stop();
		audioService = null;
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id until removeDialog. The info layout is kept in infoDialogView for
		// onPrepareDialog and onSaveInstanceState. OK or cancel on the info dialog clears
		// showingTrackInfo.
		Dialog dialog;
		switch (id) {
			case DIALOG_ITEM_INFO:
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				infoDialogView = layoutInflater.inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
						.setView(infoDialogView)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										showingTrackInfo = false;
									}
								}
						)
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public final void onCancel(DialogInterface dialog) {
										showingTrackInfo = false;
									}
								}
						)
						.create();
				break;
			case DIALOG_GETTING_ITEM_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								// Cancelling the wait dialog stops the fetch and removes the
								// dialog, so a later request builds a fresh one.
								if (infoLoadTask != null) {
									infoLoadTask.cancel(true);
									infoLoadTask = null;
									pendingItem = null;
									removeDialog(DIALOG_GETTING_ITEM_INFO);
								}
							}
						}
				);
				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (pendingItem != null)
			savedInstanceState.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
		savedInstanceState.putString(STATE_LAST_BAD_7_HTML, lastBadHtml);
		savedInstanceState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is open; otherwise it is
		// not written at all.
		if (showingTrackInfo && infoDialogView != null) {
			View scroller = infoDialogView.findViewById(R.id.scrollview);
			if (scroller != null) {
				infoScrollY = scroller.getScrollY();
				savedInstanceState.putInt(STATE_TRACK_SCROLL, infoScrollY);
			}
		}
		savedInstanceState.putString(STATE_TRACK_TITLE, infoTitle);
		savedInstanceState.putString(STATE_TRACK_ALBUM, infoAlbum);
		savedInstanceState.putString(STATE_TRACK_ARTIST, infoArtist);
		savedInstanceState.putString(STATE_TRACK_YEAR, infoYear);
		savedInstanceState.putString(STATE_TRACK_SHOUTCAST, infoShoutcast);
		savedInstanceState.putString(STATE_TRACK_DESCRIPTION, infoDescription);
		savedInstanceState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, refreshAnimating);
		savedInstanceState.putBoolean(STATE_NEED_REFRESH_ACTION, refreshNeeded);
		savedInstanceState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(STATE_STATUS_TEXT, statusText);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries matching the stored shuffle and repeat modes. Repeat falls
		// back to the off entry for OFF and any other value.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				int shuffleItemId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
						R.id.shuffle_mode_off :
						R.id.shuffle_mode_on;
				shuffleItem = subMenu.findItem(shuffleItemId);
				if (shuffleItem != null) shuffleItem.setChecked(true);
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				int repeatItemId = R.id.repeat_mode_off;
				switch (getRepeatMode()) {
					case ONE_TRACK:
						repeatItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatItemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				repeatItem = subMenu.findItem(repeatItemId);
				if (repeatItem != null) repeatItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Runs every time a managed dialog is shown, including after restoration. For the info dialog
	 * it fills the views from the info fields; for the wait dialog it starts the task that
	 * produces them.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_ITEM_INFO:
				if (showingTrackInfo && infoDialogView != null) {
					TextView textView = (TextView) infoDialogView.findViewById(R.id.title_text);
					if (textView != null) {
						// A missing or empty title shows the track_has_no_title text. Each section
						// below is hidden completely, heading and divider included, when its field
						// is empty.
						String title = infoTitle != null && infoTitle.length() > 0 ?
								infoTitle :
								getString(R.string.track_has_no_title);
						textView.setText(title);
					}

					View artistHeadingLabel = infoDialogView.findViewById(R.id.artist_heading);
					View artistHeadingLine = infoDialogView.findViewById(R.id.artist_line);
					TextView artist = (TextView) infoDialogView.findViewById(R.id.artist_text);
					if (infoArtist != null && infoArtist.length() > 0) {
						if (artistHeadingLabel != null) artistHeadingLabel.setVisibility(View.VISIBLE);
						if (artistHeadingLine != null) artistHeadingLine.setVisibility(View.VISIBLE);
						if (artist != null) {
							artist.setText(infoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingLabel != null) artistHeadingLabel.setVisibility(View.GONE);
						if (artistHeadingLine != null) artistHeadingLine.setVisibility(View.GONE);
						if (artist != null) artist.setVisibility(View.GONE);
					}

					View albumHeadingLabel = infoDialogView.findViewById(R.id.album_heading);
					View albumHeadingLine = infoDialogView.findViewById(R.id.album_line);
					TextView album = (TextView) infoDialogView.findViewById(R.id.album_text);
					if (infoAlbum != null && infoAlbum.length() > 0) {
						if (albumHeadingLabel != null) albumHeadingLabel.setVisibility(View.VISIBLE);
						if (albumHeadingLine != null) albumHeadingLine.setVisibility(View.VISIBLE);
						if (album != null) {
							album.setText(infoAlbum);
							album.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingLabel != null) albumHeadingLabel.setVisibility(View.GONE);
						if (albumHeadingLine != null) albumHeadingLine.setVisibility(View.GONE);
						if (album != null) album.setVisibility(View.GONE);
					}

					View yearHeadingLabel = infoDialogView.findViewById(R.id.year_heading);
					View yearHeadingLine = infoDialogView.findViewById(R.id.year_line);
					TextView year = (TextView) infoDialogView.findViewById(R.id.year_text);
					if (infoYear != null && infoYear.length() > 0) {
						if (yearHeadingLabel != null) yearHeadingLabel.setVisibility(View.VISIBLE);
						if (yearHeadingLine != null) yearHeadingLine.setVisibility(View.VISIBLE);
						if (year != null) {
							year.setText(infoYear);
							year.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingLabel != null) yearHeadingLabel.setVisibility(View.GONE);
						if (yearHeadingLine != null) yearHeadingLine.setVisibility(View.GONE);
						if (year != null) year.setVisibility(View.GONE);

					}

					View shoutcastHeadingLabel = infoDialogView.findViewById(R.id.shoutcast_heading);
					View shoutcastHeadingLine = infoDialogView.findViewById(R.id.shoutcast_line);
					TextView shoutcast = (TextView) infoDialogView.findViewById(R.id.shoutcast_text);
					if (infoShoutcast != null && infoShoutcast.length() > 0) {
						if (shoutcastHeadingLabel != null) shoutcastHeadingLabel.setVisibility(View.VISIBLE);
						if (shoutcastHeadingLine != null) shoutcastHeadingLine.setVisibility(View.VISIBLE);
						if (shoutcast != null) {
							shoutcast.setText(infoShoutcast);
							shoutcast.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeadingLabel != null) shoutcastHeadingLabel.setVisibility(View.GONE);
						if (shoutcastHeadingLine != null) shoutcastHeadingLine.setVisibility(View.GONE);
						if (shoutcast != null) shoutcast.setVisibility(View.GONE);

					}

					View descriptionHeadingLabel = infoDialogView.findViewById(R.id.description_heading);
					View descriptionHeadingLine = infoDialogView.findViewById(R.id.description_line);
					TextView description = (TextView) infoDialogView.findViewById(R.id.description_text);
					if (infoDescription != null && infoDescription.length() > 0) {
						if (descriptionHeadingLabel != null)
							descriptionHeadingLabel.setVisibility(View.VISIBLE);
						if (descriptionHeadingLine != null)
							descriptionHeadingLine.setVisibility(View.VISIBLE);
						if (description != null) {
							description.setText(infoDescription);
							description.setVisibility(View.VISIBLE);
							// The scroll is posted so it runs after layout has measured the new
							// text. The restored offset is applied only when a description is
							// shown.
							final ScrollView scrollView = (ScrollView) infoDialogView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(
										new Runnable() {
											@Override
											public final void run() {
												scrollView.scrollTo(0, infoScrollY);
											}
										}
								);
							}
						}
					} else {
						if (descriptionHeadingLabel != null)
							descriptionHeadingLabel.setVisibility(View.GONE);
						if (descriptionHeadingLine != null)
							descriptionHeadingLine.setVisibility(View.GONE);
						if (description != null) description.setVisibility(View.GONE);

					}
				}
				break;
			case DIALOG_GETTING_ITEM_INFO:
				final AudioItem playlistItem = pendingItem;
				if (playlistItem != null) {
					// Live streams are queried with StreamInfoTask unless this uri equals
					// lastBadHtml. In that case the dialog opens at once with empty metadata.
					if (playlistItem.type.isLiveStream()) {
						if (isDifferentFromLastBad(playlistItem.uri)) {
							pendingItem = playlistItem;
							StreamInfoTask streamTask = new StreamInfoTask(new AudioTrackCallback(this, playlistItem));
							infoLoadTask = streamTask;
							streamTask.execute(new String[]{playlistItem.uri});
						} else
							// failed on this one already
							showTrackInfo(playlistItem, TrackMetadata.empty());
					} else {
						pendingItem = playlistItem;
						TrackInfoCallback listener = new Audio252266TrackInfoResultCallback(this, playlistItem);
						// Bundled assets are opened relative to the playlist folder. For example,
						// folder "music" and uri "a.mp3" open "music/a.mp3", while a null or empty
						// folder uses the uri alone.
						if (playlistItem.isAsset()) {
							AssetMetadataTask assetTask = new AssetMetadataTask(listener);
							infoLoadTask = assetTask;
							try {
								String filename = playlistItem.uri;
								String audioFolder = playlist != null ? playlist.folder : null;
								String fullFileName = audioFolder == null || "".equals(audioFolder) ? filename : audioFolder + "/" + filename;
								assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fullFileName)});
							} catch (IOException e) {
								// The pending fields are cleared and
								// Audio252266ShowTrackInfoRunnable is posted to the handler
								// instead of starting a task.
								e.printStackTrace();
								infoLoadTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new Audio252266ShowTrackInfoRunnable(this, playlistItem));
								}
							}
						} else {
							FileMetadataTask fileTask = new FileMetadataTask(listener);
							infoLoadTask = fileTask;
							fileTask.execute(new String[]{playlistItem.uri});
						}
					}
				} else if (handler != null) {
					// no item to get data for, dismiss the progress dialog on the UI thread
					handler.post(new Audio252266TrackInfoErrorRunnable(this));
				}
				break;
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, passing hardRefreshInterval as the
	 * maximum age in milliseconds. A PLAYLIST_NOT_LOADED answer makes PlaylistManagerReceiver
	 * expand the resources instead.
	 */
	private void loadPlaylist(long hardRefreshInterval) {
		Intent intent = new Intent(ACTION_LOAD_AUDIO_PLAYLIST,
				null, this, Audio252266_PlaylistManager.class);
		intent.putExtra(EXTRA_AUDIO_PLAYLIST_FILENAME, "Audio252266_playlist.json");
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, hardRefreshInterval);
		startService(intent);
	}

	/**
	 * The playlist is handed over through the manager's static slot before the service starts,
	 * since the intent carries only the file name.
	 */
	private void savePlaylist() {
		Intent intent = new Intent(ACTION_SAVE_AUDIO_PLAYLIST,
				null, this, Audio252266_PlaylistManager.class);
		intent.putExtra(EXTRA_AUDIO_PLAYLIST_FILENAME, "Audio252266_playlist.json");
		Audio252266_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}

	/**
	 * If the menu item does not exist yet, refreshAnimating records the request so
	 * onCreateOptionsMenu can start it later. Once the action view has been expanded, the flag is
	 * false.
	 */
	private void startRefreshAnimation() {
		boolean wantsAnimation = true;
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			wantsAnimation = false;
		}
		refreshAnimating = wantsAnimation;
	}

	private void stopRefreshAnimation() {
		if (refreshItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		refreshAnimating = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Shuffle items set processed to false after changing the mode, so the base class also
		// sees them. Repeat items do the same only when there is no playlist.
		boolean processed = true;
		switch (menuItem.getItemId()) {
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				processed = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				processed = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				else
					processed = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				else
					processed = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				else
					processed = false;
				break;
			// Saves the scroll row, then asks the manager to expand the resources again; the
			// result arrives as PLAYLIST_EXPANDED.
			case R.id.refresh:
				savePlaylistState();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				break;
			// Prefers what the service is playing: its now-playing text, plus the uri when the
			// item is remote. Otherwise the playlist's current track is described. If neither
			// yields text, a line naming the app is shared.
			case R.id.share: {
				String message = "";
				if (audioService != null && audioService.hasTrack()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
						message = getString(R.string.listening_to, title);
					AudioItem streamItem = audioService.getCurrentItem();
					if (streamItem != null && streamItem.isRemote()) {
						String url = streamItem.uri;
						if (message.length() > 0) message += " ";
						message += url;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem currentItem = playlist.getCurrentItem();
					String shareText = describeItem(currentItem);
					if (shareText.length() > 0) {
						message = shareText;
					}
				}
				if (message.length() == 0) {
					message = getString(R.string.listening_to, AppNameProvider.getAppName(this, appVariant));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(intent);
				break;
			}
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			// This entry always answers with the no-current-track message.
			case R.id.goto_current_track:
				Toast.makeText(Audio252266.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default:
				processed = false;
				break;
		}
		if (!processed) {
			processed = super.onOptionsItemSelected(menuItem);
		}
		return processed;
	}

	/**
	 * Builds "title (album, artist, year)" from the non-empty parts and appends the uri for remote
	 * items. For example, title "A", artist "B", no album or year and remote uri "u" give "A (B)
	 * u". Without a title only the uri is used, and with neither the result is empty.
	 */
	private String describeItem(AudioItem currentItem) {
		String shareText = "";
		if (currentItem != null) {
			String title = currentItem.title;
			if (title != null && title.length() > 0) {
				String album = currentItem.album;
				String artist = currentItem.artist;
				String shoutcast = currentItem.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasShoutcast = shoutcast != null && shoutcast.length() > 0;
				if (hasAlbum || hasArtist || hasShoutcast) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", ";
							title += artist;
						}
						if (hasShoutcast) {
							title += ", ";
							title += shoutcast;
						}
					} else if (hasArtist) {
						title += artist;
						if (hasShoutcast) {
							title += ", ";
							title += shoutcast;
						}
					} else if (hasShoutcast) {
						title += shoutcast;
					}
					title += ")";
				}
				if (currentItem.isRemote()) {
					String url = currentItem.uri;
					if (title.length() > 0) title += " ";
					title += url;
				}
				shareText = title;
			} else {
				String url = currentItem.uri;
				if (url != null && url.length() > 0)
					shareText = currentItem.uri;
			}
		}
		// A non-empty result is wrapped in the listening_to string.
		String message = shareText.length() > 0 ? getString(R.string.listening_to, shareText) : "";
		return message;
	}

	/**
	 * A null uri counts as not different, so the stream query is skipped for it.
	 */
	private boolean isDifferentFromLastBad(String playlistItemUrl) {
		boolean isDifferentStream;
		if (playlistItemUrl != null) {
			isDifferentStream = !playlistItemUrl.equals(lastBadHtml);
		} else isDifferentStream = false;
		return isDifferentStream;
	}

	/**
	 * Clears the fetch state at once, so a state save after this no longer restores the wait
	 * dialog. It then posts to the handler, which removes the wait dialog, fills the info fields
	 * and shows the info dialog.
	 */
	void showTrackInfo(final AudioItem playlistItem, final TrackMetadata metadata) {
		infoLoadTask = null;
		pendingItem = null;
		// dismiss the wait dialog and show the track data dialog
		if (handler != null) {
			handler.post(
					new Runnable() {
						@Override
						public final void run() {
							removeDialog(DIALOG_GETTING_ITEM_INFO);
							// Metadata other than the empty instance sets the title to the item
							// title plus the current song, separated by a blank line. The status
							// text then lists the online state, listener counts and bitrate.
							// Otherwise only the item's title is used.
							if (metadata != null && metadata != TrackMetadata.empty()) {
								String lineBreak = System.getProperty("line.separator");
								String streamName = playlistItem.title;
								String songTitle = metadata.getSongTitle();
								if (songTitle.length() > 0)
									streamName = playlistItem.title + lineBreak + lineBreak + metadata.getSongTitle();

								infoTitle = streamName;

								// Any nonzero status counts as online.
								boolean onlineStream = metadata.status != 0;

								String streamStatus = getString(onlineStream ?
										R.string.metadata_status_online :
										R.string.metadata_status_offline
								);

								String listeners = getString(
										R.string.metadata_current_listeners,
										metadata.currentListeners, metadata.uniqueListeners) + lineBreak +
										getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineBreak +
										getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineBreak +
										getString(R.string.metadata_bitrate, metadata.bitrate);

								String shoutcastSpiel = streamStatus + lineBreak + listeners;
								infoShoutcast = shoutcastSpiel;
							} else {
								// use the default title for this stream
								String title = playlistItem.title;
								infoTitle = title;

								infoShoutcast = "";
							}

							// Artist, album and year are always blanked here, so only title,
							// status and description appear, and the dialog opens scrolled to the
							// top.
							infoArtist = "";
							infoAlbum = "";
							infoYear = "";
							infoDescription = playlistItem.description;
							infoScrollY = 0;
							showingTrackInfo = true;
							showDialog(DIALOG_ITEM_INFO);
							isDifferentFromLastBad(playlistItem.uri);
						}
					}
			);
		}
	}

	/**
	 * Seeds the manager with an expander carrying the same path, modes and id as the direct build
	 * in onCreate. It passes the track resource arrays and asks for the result to be saved. The
	 * spinner runs until PLAYLIST_EXPANDED, ERROR_EXPANDING or onStop stops it.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent(ACTION_EXPAND_AUDIO_PLAYLIST,
				null, getApplicationContext(), Audio252266_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.path = "Audio252266/playlist_732749_417767_252266";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.id = getClass().getName();
		Audio252266_PlaylistManager.setLoadedPlaylist(expander.build());
		intent.putExtra(EXTRA_FILES_RES_ID, R.array.Audio252266_track_files);
		intent.putExtra(EXTRA_TITLES_RES_ID, R.array.Audio252266_track_titles);
		intent.putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio252266_track_descriptions);
		intent.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Audio252266_track_types);
		intent.putExtra(EXTRA_AUDIO_PLAYLIST_FILENAME, "Audio252266_playlist.json");
		intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
		startService(intent);
		startRefreshAnimation();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to an expandable list re-reads the manager's last status. An expanded list is
		// expanded again, and a saved one is reloaded with the one-day age limit.
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus playlistStatusObject = Audio252266_PlaylistManager.readStatus(this);
			if (playlistStatusObject == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatusObject == PlaylistStatus.SAVED)
				loadPlaylist(HARD_REFRESH_INTERVAL);
		}
	}

	/**
	 * When the service plays this list, the seek bar, times, title and buttons are synced with it.
	 * Otherwise everything resets to 0:00 and the no-track title. The seek bar's max is the
	 * service duration, so progress uses the same units as getPosition.
	 */
	private void refreshPlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int seekMax = audioService.getDuration();
					seekBar.setMax(seekMax);
					// The title is rewritten only when the view reference was dropped, no text was
					// set, or the no-track text is showing. A title delivered by broadcast is
					// therefore not overwritten.
					if (trackTitleView == null ||
							statusText == null ||
							statusText.equals(getString(R.string.no_track))) {
						String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}
					int seekPosition = audioService.getPosition();
					String currentTime;
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						currentTime = TimeFormatter.format(seekPosition);
					} else {
						seekBar.setProgress(0);
						currentTime = "0:00";
					}
					setCurrentTime(currentTime);
					int trackLength = audioService.getDuration();
					String endTime;
					if (trackLength != -1)
						endTime = TimeFormatter.format(trackLength);
					else
						endTime = "0:00";
					setTotalTime(endTime);
					// Starts the once-a-second updater only while playing; it then reschedules
					// itself.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				} else
					seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(
						new SeekBar.OnSeekBarChangeListener() {
							@Override
							public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								// Only user drags seek, and only during this list's playback.
								// Programmatic setProgress calls arrive with fromUser false and
								// are ignored.
								if (fromUser && audioService != null) {
									if (isPlayingThisPlaylist())
										audioService.seekTo(progress);
									setCurrentTime(TimeFormatter.format(progress));
								}
							}

							@Override
							public final void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public final void onStopTrackingTouch(SeekBar seekBar) {
							}
						}
				);

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// not playing this playlist, reset the controls
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				resetBlinker();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		// the pause button is only shown while this playlist is playing
		boolean isPlayingThisPlaylist = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (isPlayingThisPlaylist) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlayingThisPlaylist) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing until the time view has been looked up, since blinking only affects that view.
	 */
	void resetBlinker() {
		// stop blinker, set visible
		if (blinker != null) {
			if (currentTimeView != null) {
				blinker.stop();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * statusText keeps the last text even when the view is missing, so it can be saved and
	 * restored.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	private void showToast(String message) {
		// Null or empty messages are ignored; the single toast is created lazily and its text
		// replaced.
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Hands the loaded playlist to the playback service, keeping the track
	 * the service is positioned on when both lists are the same.
	 */
	private void syncServicePlaylist(Playlist loadedPlaylist) {
		if (audioService != null && loadedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// When the service holds something other than the activity's current list, the
				// loaded list is handed over only if it is the same playlist. A different list
				// makes the method return and leaves the service alone.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) return;
					// The service's index is kept if it still points at its current item.
					// Otherwise that item is looked up in the loaded list, first as an item and
					// then by uri. For example, a service on index 5 whose item now sits at 7 in
					// the loaded list selects 7.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = loadedPlaylist.indexOf(currentItem);
							if (trackIndex == -1)
								trackIndex = loadedPlaylist.indexOfUri(currentItem.uri);
						} else
							trackIndex = -1;
					}
					if (loadedPlaylist.isValidIndex(trackIndex))
						loadedPlaylist.setCurrentIndex(trackIndex);
				}
				// The loaded list takes over the service's playback state before replacing the
				// service's list.
				loadedPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.startIndex = 0;
		}
	}

	/**
	 * Applies the mode to the activity and service playlists. The service list is reshuffled only
	 * when its order differs from the activity's, or there is no activity list. The mode name is
	 * then saved and an optional toast shown.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
		}
		Playlist servicePlaylist = null;
		if (audioService != null) servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist))
					servicePlaylist.shuffle();
		}
		updateShuffleIcon(mode);
		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * The stored name wins. mode stays null only when preferences are unavailable, and then the
	 * playlist's, the service's or SEQUENTIAL is used. valueOf throws if the stored name matches
	 * no constant.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = null;
		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			String shuffleModeName = preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			mode = Playlist.ShuffleMode.valueOf(shuffleModeName);
		}
		if (mode == null) {
			if (playlist != null)
				mode = playlist.shuffleMode;
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Updates the service, the playlist and the icon, then saves the mode name and optionally
	 * toasts.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.repeatMode = mode;
		updateRepeatIcon(mode);
		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = null;
		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			String repeatModeName = preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			mode = Playlist.RepeatMode.valueOf(repeatModeName);
		}
		if (mode == null) {
			if (playlist != null)
				mode = playlist.repeatMode;
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = Playlist.RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * A named file separate from the activity-private preferences that savePlaylistState writes.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * OFF shows the plain icon with the inactive tint, ONE_TRACK the single-track icon with the
	 * active tint, and ALL_TRACKS the plain icon with the active tint once the final filter is
	 * applied.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			int iconScheme = inactiveColor;
			switch (repeatMode) {
				case OFF:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iconScheme = inactiveColor;
					break;

				case ONE_TRACK:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					iconScheme = activeColor;
					break;
				case ALL_TRACKS:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iconScheme = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
					repeatIcon.setColorFilter(iconScheme);
					iconScheme = activeColor;
					break;
				default:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iconScheme = inactiveColor;
					break;
			}
			repeatIcon.setColorFilter(iconScheme, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Only the tint shows the mode: active for SHUFFLE, inactive otherwise.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			int iconScheme = inactiveColor;
			switch (shuffleMode) {
				case SHUFFLE:
					iconScheme = activeColor;
					break;
				case SEQUENTIAL:
				default:
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					break;
			}
			shuffleButton.setColorFilter(iconScheme, PorterDuff.Mode.SRC_IN);
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// only broadcasts for this playlist are handled
			if (isPlayingThisPlaylist()) {
				if (BROADCAST_STATE_CHANGED.equals(action)) {
					String state = intent.getStringExtra(EXTRA_STATE);
					intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
					AudioService.PlaybackState pState = AudioService.PlaybackState.valueOf(state);
					switch (pState) {
						case Preparing:
							if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
							updatePlayPauseButtons(true);
							resetBlinker();
							if (seekBar != null) seekBar.setProgress(0);
							setCurrentTime("0:00");
							break;

						case Playing:
							refreshPlaybackUi();
							updatePlayPauseButtons(true);
							resetBlinker();
							break;

						case Paused:
							updatePlayPauseButtons(false);
							if (blinker != null) blinker.start();
							break;

						// Stopping clears the title to empty unless it already shows the no-track
						// text.
						case Stopped:
							if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
							if (seekBar != null) seekBar.setProgress(0);
							setCurrentTime("0:00");
							updatePlayPauseButtons(false);
							resetBlinker();

							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								setTrackTitle("");
							}
							break;

						default:
							break;
					}
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else if (BROADCAST_POSITION_CHANGED.equals(action)) {
					if (seekBar != null) {
						int seekPosition = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					}
				} else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
					// An empty title becomes the no-track text. A non-empty title arriving while
					// the service is stopped is blanked, unless the title currently shown is the
					// no-track text.
					String newTitle = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
					if (newTitle == null || newTitle.length() == 0) {
						newTitle = getString(R.string.no_track);
					} else {
						if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								newTitle = "";
							}
						}
					}
					setTrackTitle(newTitle);
				} else if (BROADCAST_TRACK_CHANGED.equals(action)) {
				} else if (BROADCAST_ERROR.equals(action)) {
					String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
					if (errorMessage != null) {
						setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!BROADCAST_RINGTONE_SET.equals(action)) {
				BROADCAST_RINGTONE_ERROR.equals(action);
			}
		}
	}

	/**
	 * Adopts a loaded or expanded playlist with the stored modes, hands it to the service and
	 * redraws the list and icons. A missing saved list triggers an expansion, and an expansion
	 * error stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
				// Computed before the playlist is replaced, so it compares with the previous list;
				// a service with no list also counts.
				boolean playingThisPlaylist = audioService != null &&
					(audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(Audio252266.this.playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loaded = Audio252266_PlaylistManager.getLoadedPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();

					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					// A freshly loaded list is saved back at once through the manager.
					savePlaylist();
					// syncServicePlaylist may have returned early for a different list. This hands
					// the new list over anyway when the service had no list or the previous one.
					if (playingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					refreshPlaybackUi();
					if (audioService != null && isPlayingThisPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinker != null) blinker.start();
					}
				}
			} else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
				expandPlaylist();
			} else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
				boolean playingThisPlaylist = audioService != null &&
					(audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(Audio252266.this.playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loaded = Audio252266_PlaylistManager.getLoadedPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					if (playingThisPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}
				stopRefreshAnimation();
			} else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {

			} else if (BROADCAST_PLAYLIST_ERROR.equals(action)) {
				String status = intent.getStringExtra(EXTRA_AUDIO_STATUS);
				if (status != null) {
					// valueOf throws if the status string matches no PlaylistStatus constant.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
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
}
