/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, one request at a
 * time. The actions LOAD, EXPAND and SAVE are handled there, and each reports its result as a
 * local broadcast. The playlist being worked on is kept in a static field that outlives each
 * service instance. EXPAND and SAVE work on whatever a prior LOAD or setCurrentPlaylist left in
 * that field. Every status change is also written to shared preferences, so other components can
 * check progress through readStatus without binding; CANCEL is acted on in onStartCommand rather
 * than queued behind running work.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.SeldaTor.lagupersijaterbarudanterlengkap2018.Playlist.PlaylistExpander;
import com.SeldaTor.lagupersijaterbarudanterlengkap2018.Playlist.PlaylistLoader;
import com.SeldaTor.lagupersijaterbarudanterlengkap2018.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio252271_PlaylistManager extends IntentService {
	public static final String ACTION_PREFIX =
			"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252271.PlaylistManager.";
	public static final String EXTRA_PREFIX =
			"com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.";

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in int arithmetic before widening; it
	 * applies when a LOAD intent carries no max-age extra.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 24 hours

	/**
	 * onHandleIntent dispatches on these actions; CANCEL has its effect in onStartCommand instead.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process get them.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	/**
	 * Name of the preferences file where setStatus stores the status name under STATE_STATUS.
	 */
	public static final String STATE_PREFIX =
			"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252271.PlaylistManager";
	public static final String STATE_STATUS = "STATUS";

	/**
	 * Static because IntentService stops once its queue is empty, and a later EXPAND or SAVE
	 * request needs the playlist that an earlier instance loaded.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
	 * on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set by onStartCommand and never cleared by this class, so any later request handled by the
	 * same instance also sees it.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Audio252271_PlaylistManager() {
		super("Audio252271_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio252271_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist accept a saved file of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Compares the loader's saved timestamp with the clock read before loading. For example, with
	 * a 24-hour limit, a file saved 2 hours ago is FRESH and is returned, while one saved 30 hours
	 * ago is STALE and null is returned. A timestamp in the future gives a negative age and is
	 * STALE unless the limit is non-positive.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		playlistLoader = new PlaylistLoader();
		if (playlistLoader != null) {
			PlaylistStatus status = null;

			try {
				// Read before the load so that the read's own duration does not count toward the
				// playlist's age.
				long currentMillisecs = System.currentTimeMillis();

				playlistLoader.load(this, filename);

				// If the loader was cancelled or failed without throwing, status stays null and
				// the LOADING status set earlier remains on record.
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long ageMillisecs = currentMillisecs
							- playlistLoader.timestamp;

					// A non-positive maximum age accepts a saved playlist of any age
					if (maxAgeMillisecs <= 0
							|| (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
						playlist = playlistLoader.getPlaylist(this);
						status = PlaylistStatus.FRESH;
					} else {
						status = PlaylistStatus.STALE;
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is an expected case, so unlike other IOExceptions it is not
				// logged.
				status = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
			if (status != null) setStatus(status);
			// AudioService is told only about fresh playlists; stale or failed loads leave it
			// untouched.
			if (status == PlaylistStatus.FRESH) AudioService.onPlaylistLoaded(playlist);
		}
		return playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Every broadcast in this class goes through this instance, so it must exist before any
		// intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				Playlist playlist = null;

				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Callers that omit the extra get the 24-hour default, while createLoadIntent
				// passes 0 for any age.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillisecs);

					// CANCEL may have flagged the service, the loader or the expander, so all
					// three are checked.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
							(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent loadedIntent = new Intent();

							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast so that receivers calling
							// getCurrentPlaylist see the new playlist.
							currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}
						return;
					} else {
						// EXTRA_STATUS carries whatever loadPlaylist recorded, such as STALE,
						// NOT_FOUND or ERROR_LOADING; after a failure that did not throw, it is
						// still LOADING.
						final Intent notLoadedIntent = new Intent();

						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
						return;
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// With no current playlist this goes straight to ERROR_EXPANDING and broadcasts no
				// playlist id.
				final Playlist playlist = currentPlaylist;
				String playlistId = null;
				Playlist expandedPlaylist = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String filename = null;
				boolean saveAfterExpanding = false;

				if (playlist != null) {
					playlistId = playlist.id;
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs both the flag and a non-empty name. A null filename passes this
					// test, but savePlaylist then rejects it and reports ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						if (playlist != null) {
							final Resources resources = getResources();

							if (resources != null) {
								// The constructor only takes the id and title, so the remaining
								// metadata is copied below to keep it on the expanded playlist.
								playlistExpander = new PlaylistExpander(playlist.id,
										playlist.title);
								if (playlistExpander != null) {
									// The four string arrays come from the resource ids in the
									// intent and are handed to expand together.
									final String[] files = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descriptions = resources.
											getStringArray(descriptionsResId);
									final String[] trackTypes = resources.
											getStringArray(trackTypesResId);

									playlistExpander.author = playlist.author;
									playlistExpander.artwork = playlist.artwork;
									playlistExpander.description = playlist.description;
									playlistExpander.category = playlist.category;

									expandedPlaylist = playlistExpander.expand(files, titles,
											descriptions, trackTypes).build();
								}
							}
						}
					}
					// Checked after expansion because a CANCEL arriving on the main thread during
					// expand marks the expander cancelled.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told before the broadcast and before any save.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							final Intent expandedIntent = new Intent();

							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the static playlist so that a later SAVE writes the
							// expanded version.
							currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(expandedIntent);
						}
						// Runs on the same thread, so the status goes EXPANDED, then SAVING, then
						// SAVED or ERROR_SAVING.
						if (saveAfterExpanding) savePlaylist(expandedPlaylist, filename);
						return;
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever is current; a null playlist or a missing filename ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (playlistLoader != null) playlistLoader.state =
						LoaderState.CANCELLED;
				if (playlistExpander != null) playlistExpander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while the status is SAVING, so destroying the service does not
		// cancel a save.
		if (status != PlaylistStatus.SAVING && playlistLoader != null &&
				(playlistLoader.isLoading() || playlistLoader.isSaving())) playlistLoader.state =
				LoaderState.CANCELLED;
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) playlistExpander.cancel();
		super.onDestroy();
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored; valueOf throws IllegalArgumentException if the
	 * stored name matches no constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(STATE_PREFIX, Context.MODE_PRIVATE);
		String statusName = null;

		if (sharedPreferences != null && sharedPreferences.contains(STATE_STATUS)) {
			statusName = sharedPreferences.getString(STATE_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	/**
	 * commit() writes synchronously, so once this returns, a readStatus call elsewhere sees the
	 * new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences sharedPreferences = getSharedPreferences(STATE_PREFIX, Context.MODE_PRIVATE);

		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();

			if (editor != null) {
				editor.putString(STATE_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Each of these helpers reads the persisted status, not the instance field, so it works from
	 * any component in the app.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * The status extra is taken from the field, so callers set the status first. Filename and id
	 * extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent errorIntent = new Intent();

		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) errorIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(errorIntent);
	}

	/**
	 * A null playlist, null filename or empty filename skips the save. Like an IOException, which
	 * is logged, it falls through to ERROR_SAVING; only a successful save returns early.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				final Intent savedIntent = new Intent();

				savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(savedIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
}
