/*
 * Runs playlist load, expand and save requests one at a time on a worker thread, recording each
 * step's status both in a field and in shared preferences and reporting outcomes through local
 * broadcasts. A load reads a file through a PlaylistLoader, checks its age, hands the result to
 * AudioService and publishes it as the static current playlist. An expand builds a new playlist
 * from four string-array resources seeded with the current playlist's metadata, and can then save
 * it. A cancel request is handled on the main thread in onStartCommand: it flags the cancelled
 * field, the loader and the expander, and the worker checks these between steps. The static
 * helpers let other components read the persisted status without binding to the service.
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

public class Audio252302_PlaylistManager extends IntentService {

	/**
	 * Shared-preferences file that holds the last status under KEY_STATUS; getPrefsName returns
	 * this name with a trailing dot.
	 */
	private static final String PREFS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";

	static final String ACTION_SAVE = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.action.SAVE";

	private static final String ACTION_LOAD = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.action.LOAD";
	private static final String EXTRA_FILENAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	private static final String ACTION_EXPAND = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.action.EXPAND";
	private static final String EXTRA_FILES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String ACTION_CANCEL = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.action.CANCEL";
	
	static final String BROADCAST_ERROR = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_STATUS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS";
	
	static final String BROADCAST_PLAYLIST_LOADED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252302.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String EXTRA_PLAYLIST_ID = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread; broadcasts report this value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives each service instance; it is set after a successful load or expand
	 * and is read by the save and expand actions.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * A new loader is assigned for each load and each save, so the main thread cancels whichever
	 * one is current.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	/**
	 * Only ever set to true in this class, so it also affects any intents still queued on the same
	 * instance.
	 */
	private volatile boolean cancelled = false;

	private LocalBroadcastManager broadcastManager = null;

	public Audio252302_PlaylistManager() {
		super("Audio252302_PlaylistManager");
	}

	/**
	 * Returns UNKNOWN when no status is stored; valueOf throws IllegalArgumentException if the
	 * stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the persisted value, so the answer reflects the last status written, even by an
	 * earlier run.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Creates an intent that starts this service to load the playlist stored in the given file,
	 * whatever its age.
	 *
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// The explicit component makes the intent reach this service only; no data URI is set.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio252302_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// An age limit of 0 turns off the freshness check in loadPlaylist and replaces the one-day
		// default that onHandleIntent would otherwise apply.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillisecs) {
		Playlist result = null;
		this.loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load, so the age is measured from when loading started. Example:
				// timestamp 5000 ms before now with a limit of 86400000 gives 5000, which is
				// accepted. A negative age counts as stale unless the limit is 0 or less.
				final long currentTimeMillis = System.currentTimeMillis();
				this.loader.load(this, filename);
				// A cancelled or failed load returns null and leaves the status as LOADING;
				// onHandleIntent then reports either a cancellation or NOT_LOADED carrying that
				// status.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long loadTimeMillis = currentTimeMillis - loader.timestamp;
					// A maximum age of zero or less means that any age is accepted
					if (maxPlaylistAgeMillisecs <= 0l || loadTimeMillis >= 0l && loadTimeMillis <= maxPlaylistAgeMillisecs) {
						// AudioService receives the playlist before onHandleIntent stores it in
						// currentPlaylist and broadcasts it.
						result = this.loader.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						this.setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * commit writes synchronously, so the static status readers see the new value before the next
	 * step runs; this blocks the worker thread, not the UI thread.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		final SharedPreferences preferences = this.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast sent by onHandleIntent and broadcastError goes through this manager, so
		// it must be set before any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is left running so a save in progress can finish; an expander
		// is cancelled whatever the status.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				// stopSelf leads to onDestroy, which repeats the cancel checks for the loader and
				// the expander.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * @see IntentService
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents arrive one at a time, in order, on the single worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent the limit defaults to one day: 24 × 60 × 60 × 1000 =
				// 86400000 ms.
				final long maxPlaylistAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A missing or empty filename gives ERROR_LOADING without creating a loader.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMillisecs);
					// A cancel from any of the three sources turns even a loaded playlist into
					// CANCELLED_LOADING and leaves currentPlaylist unchanged.
					if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								final Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Published before the broadcast, so receivers of PLAYLIST_LOADED
								// can read it through getCurrentPlaylist.
								currentPlaylist = playlist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcast);
							}
						} else {
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries whatever status loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING after a failed load.
							broadcast.putExtra(EXTRA_STATUS, this.status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Captured once into a local that shadows the static field, so the expansion works
				// from the playlist that was current when it started.
				Playlist currentPlaylist = Audio252302_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
					String playlistId = currentPlaylist.id;
					// Each id defaults to 0, which names no resource, so getStringArray would
					// throw Resources.NotFoundException; callers must supply all four.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename suppresses the save here; a missing filename passes
					// this check, and savePlaylist then turns it into ERROR_SAVING.
					boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that arrived before expansion starts skips building altogether.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else {
						if (currentPlaylist != null) {
							Resources resources = this.getResources();
							if (resources != null) {
								// Seeded with the current playlist's id and title; artwork and
								// description are copied below so the expanded playlist keeps
								// them.
								this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
								if (this.expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									this.expander.artwork = currentPlaylist.artwork;
									this.expander.id = currentPlaylist.title;
									this.expander.id = currentPlaylist.title;
									this.expander.description = currentPlaylist.description;
									// Runs on the worker thread; a cancel from onStartCommand may
									// mark the expander cancelled during this call, and the check
									// below reports it.
									playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// A cancelled expander wins over a built playlist: the result is discarded and
					// currentPlaylist keeps its old value.
					if (this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist != null) {
							this.setStatus(PlaylistStatus.EXPANDED);
							// Receives the expanded result, which is stored in currentPlaylist
							// below.
							AudioService.onPlaylistExpanded(playlist);
							if (playlist != null) {
								final Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								Audio252302_PlaylistManager.currentPlaylist = playlist;
								broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcast);
							}
							// Saving happens after the EXPANDED broadcast, so receivers see
							// EXPANDED first and then SAVED or an error.
							if (save) {
								savePlaylist(playlist, filename);
							}
						} else {
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// There is no current playlist to expand from, so the error carries neither a
					// filename nor an id.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current at this moment; a null playlist ends as
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Checks its inputs, then saves through a fresh loader that wraps the playlist; with the
	 * status set to SAVING, onDestroy leaves this loader uncancelled.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					this.loader.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					final Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcast);
				} catch (IOException e) {
					e.printStackTrace();
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		} else {
			// Reached for a null playlist or a null or empty filename.
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Each error broadcast carries the current status name, so receivers can tell which operation
	 * failed; the filename and id are added only when they are known.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Returns the preferences name followed by a dot.
	 */
	public static String getPrefsName() {
		return PREFS + ".";
	}
}
