/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread, and reports each
 * outcome through local broadcasts and a status name kept in shared preferences. onHandleIntent
 * dispatches on the intent action. Load goes through loadPlaylist, which checks the stored
 * timestamp against a maximum age. Expand builds a new playlist from four resource string arrays
 * and may then call savePlaylist, while save writes the static currentPlaylist. Cancel intents are
 * caught in onStartCommand, which runs on the main thread, so they can flag the loader and
 * expander while a job is still running. Other classes read progress through the static status
 * helpers, which read back what setStatus committed.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio252276_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance and is shared with the static getter and
	 * setter; a successful load or expand replaces it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and change the loader
	 * or expander while the worker thread is using them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;
	/**
	 * In-memory copy of the last value given to setStatus; broadcasts put its name under
	 * STATUS_EXTRA.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent; it is checked after a load finishes and before an expansion
	 * starts.
	 */
	private volatile boolean cancelled;

	public static final String ACTION_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252276.PlaylistManager.";
	public static final String PLAYLIST_MANAGER_ERROR_BROADCAST = ACTION_PREFIX + "broadcast.ERROR";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	/**
	 * Same key string as FILENAME_EXTRA, so a filename stored under either key is read by both.
	 */
	private static final String LOAD_FILENAME_EXTRA = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME";
	private static final String LOAD_MAX_AGE_MILLISECS_EXTRA = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String PLAYLIST_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String EXPAND_FILES_RES_ID_EXTRA = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXPAND_TITLES_RES_ID_EXTRA = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXPAND_DESCRIPTIONS_RES_ID_EXTRA = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXPAND_TRACK_TYPES_RES_ID_EXTRA = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXPAND_SAVE_AFTER_EXPANDING_EXTRA = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String PLAYLIST_EXPANDED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String PLAYLIST_SAVED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String STATUS_EXTRA = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS";
	private static final String FILENAME_EXTRA = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME";
	public static final String PLAYLIST_ID_EXTRA = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID";

	private static final String SHARED_PREFS_NAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018"
			+ ".Audio252276.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";

	static Intent createLoadIntent(Context context, String filename) {
		Intent serviceIntent = new Intent(ACTION_LOAD, null, context,
				Audio252276_PlaylistManager.class);
		serviceIntent.putExtra(LOAD_FILENAME_EXTRA, filename);
		// Zero turns off the age check in loadPlaylist, which needs a positive maximum, so a
		// playlist loaded this way is never STALE.
		serviceIntent.putExtra(LOAD_MAX_AGE_MILLISECS_EXTRA, 0L);
		return serviceIntent;
	}

	public Audio252276_PlaylistManager() {
		super("Audio252276_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here rather than in onHandleIntent, because queued intents would only
		// reach the worker after the current job had finished.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;

			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null)
				expander.cancel();

			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A loader is not flagged cancelled when the status is SAVING, so destroying the service
		// does not interrupt a save in progress.
		if ((status != PlaylistStatus.SAVING) && (loader != null)
				&& ((loader.isLoading()) || (loader.isSaving()))) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if ((expander != null)
				&& ((expander.isPending()) || (expander.isRunning())))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			String filename = intent
					.getStringExtra(LOAD_FILENAME_EXTRA);
			// defaults to one day
			long maxAgeMillisecs = intent.getLongExtra(
					LOAD_MAX_AGE_MILLISECS_EXTRA, 86400000L);
			Playlist playlist = null;
			// broadcastError leaves out a null filename, so the error broadcast carries a filename
			// extra only for an empty string.
			if ((filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				playlist = loadPlaylist(filename, maxAgeMillisecs);

				// Cancellation is checked after loading returns, so even a playlist that loaded is
				// dropped and reported as CANCELLED_LOADING. A cancelled expander left from
				// earlier work counts too.
				if ((cancelled)
						|| ((this.loader != null) && (this.loader
								.isCancelled()))
						|| ((this.expander != null) && (this.expander
								.isCancelled()))) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}

				else if (playlist == null) {
					// The status here is whatever loadPlaylist left. For example, an old file
					// gives STALE and a missing file gives NOT_FOUND, while a loader that failed
					// without throwing leaves LOADING.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
					broadcastIntent.addCategory("android.intent.category.DEFAULT");

					broadcastIntent.putExtra(STATUS_EXTRA, status.name());

					broadcastIntent.putExtra(FILENAME_EXTRA, filename);
					this.broadcaster.sendBroadcast(broadcastIntent);
				} else if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST);
					broadcastIntent.addCategory("android.intent.category.DEFAULT");
					currentPlaylist = playlist;
					broadcastIntent.putExtra(FILENAME_EXTRA, filename);
					// This literal equals PLAYLIST_ID_EXTRA.
					broadcastIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

					this.broadcaster.sendBroadcast(broadcastIntent);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// Expansion works on the static playlist, so a load or setCurrentPlaylist must have
			// set it first; otherwise this reports ERROR_EXPANDING.
			Playlist playlist = currentPlaylist;
			String playlistId = null;

			if (playlist != null)
				playlistId = playlist.id;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else {
				// Each id defaults to 0, which is not a valid resource id, and getStringArray
				// throws Resources.NotFoundException for it. Callers must supply all four ids.
				int filesResId = intent.getIntExtra(
						EXPAND_FILES_RES_ID_EXTRA, 0);
				int titlesResId = intent.getIntExtra(
						EXPAND_TITLES_RES_ID_EXTRA, 0);
				int descriptionsResId = intent.getIntExtra(
						EXPAND_DESCRIPTIONS_RES_ID_EXTRA, 0);
				int trackTypesResId = intent.getIntExtra(
						EXPAND_TRACK_TYPES_RES_ID_EXTRA, 0);
				String filename = intent
						.getStringExtra(FILENAME_EXTRA);
				boolean save = false;
				// A null filename with the flag set still gives save true, because "".equals(null)
				// is false; savePlaylist then reports ERROR_SAVING.
				if (("".equals(filename))
						|| (!intent.getBooleanExtra(
						EXPAND_SAVE_AFTER_EXPANDING_EXTRA, false)))
					save = false;
				else {
					save = true;
				}
				Playlist expandedPlaylist = null;

				// This early return happens before an expander is created, so the playlist id
				// comes from the loaded playlist.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						this.expander = new Playlist.PlaylistExpander(
								playlist.id, playlist.title);

						if (this.expander != null) {
							String[] files = resources
									.getStringArray(filesResId);
							String[] titles = resources
									.getStringArray(titlesResId);
							String[] descriptions = resources
									.getStringArray(descriptionsResId);
							String[] trackTypes = resources
									.getStringArray(trackTypesResId);

							// carry the playlist's own properties over to the expanded copy
							this.expander.author = playlist.author;
							this.expander.description = playlist.description;
							this.expander.artwork = playlist.artwork;
							this.expander.link = playlist.link;

							// The four arrays go straight to the expander. build produces a new
							// Playlist, and the current one is left unchanged until it is swapped
							// below.
							expandedPlaylist = expander.expand(files, titles,
									descriptions, trackTypes).build();
						}
					}
				}
				// A cancel that arrives during expand discards any result that was built.
				if ((this.expander != null) && (this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService receives the expanded copy; currentPlaylist switches to it
						// only below.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
							broadcastIntent.addCategory("android.intent.category.DEFAULT");
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, expandedPlaylist.id);

							this.broadcaster.sendBroadcast(broadcastIntent);

							// Saving runs after the expanded broadcast, so listeners see EXPANDED
							// first. A failed save then leaves the status at ERROR_SAVING.
							if (save) {
								savePlaylist(expandedPlaylist, filename);
							}

						}

					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// This saves whatever playlist is current. If none is set, or no filename is given,
			// savePlaylist reports ERROR_SAVING.
			savePlaylist(currentPlaylist,
					intent.getStringExtra(FILENAME_EXTRA));
		} else

			// cancelling is handled in onStartCommand
			ACTION_CANCEL.equals(action);
	}

	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader == null) {
			return null;
		}
		try {
			Playlist playlist;
			long currentTime;
			// The time is taken before loading, so the time spent reading the file does not add to
			// the age.
			currentTime = System.currentTimeMillis();
			this.loader.load(this, filename);

			if ((this.loader.isCancelled()) || (this.loader.hasFailed()))
				return null;
			long playlistAge = currentTime
					- this.loader.timestamp;

			// For example, with a one-day maximum of 86400000 and a timestamp two days old, the
			// age is 172800000, which is larger, so the result is STALE and null. A timestamp in
			// the future gives a negative age and is also STALE.
			if ((maxAgeInMilliSecs > 0L)
					&& ((playlistAge < 0L) || (playlistAge > maxAgeInMilliSecs))) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			playlist = this.loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService is told only about fresh loads; stale or failed loads return before
			// this point.
			AudioService.onPlaylistLoaded(playlist);
			return playlist;
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return null;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader lets onStartCommand mark this save's loader when a cancel
			// arrives.
			this.loader = new Playlist.PlaylistLoader(playlist);

			if (this.loader != null)
				try {
					this.loader.save(this, filename);

					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_SAVED_BROADCAST);
					broadcastIntent.addCategory("android.intent.category.DEFAULT");

					broadcastIntent.putExtra(FILENAME_EXTRA, filename);
					this.broadcaster.sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reads the committed preference, so any component can query progress without binding to the
	 * service. It returns UNKNOWN only when no status has been written yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				SHARED_PREFS_NAME, 0);
		if ((prefs != null) && (prefs.contains(STATUS_KEY))) {
			status = PlaylistStatus.valueOf(prefs.getString(
					STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * commit writes synchronously, so getStatus called after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, 0);
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			editor.putString(STATUS_KEY, status.name());
			editor.commit();
		}
	}

	/**
	 * The broadcast carries the current status name; filename and playlist id are added only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_MANAGER_ERROR_BROADCAST);
		broadcastIntent.addCategory("android.intent.category.DEFAULT");

		broadcastIntent.putExtra(STATUS_EXTRA, status.name());

		if (filename != null) {
			broadcastIntent.putExtra(FILENAME_EXTRA, filename);
		}

		if (playlistId != null) {
			broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}

		this.broadcaster.sendBroadcast(broadcastIntent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
