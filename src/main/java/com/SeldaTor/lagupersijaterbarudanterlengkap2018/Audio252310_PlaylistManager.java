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

/**
 * This Service manages the loading, expanding, and saving of playlists.
 * 
 * <p>
 * This Service can receive CANCEL action Intents while a playlist is loading or
 * expanding, to cancel the loading/expanding.
 * 
 * This Service is responsible for updating the PlaylistManager status when the
 * loading, expanding, or saving of a playlist is started, and after the
 * operation has been completed, cancelled, or otherwise failed.
 * 
 * This Service is also responsible for broadcasting ERROR Intents when the
 * loading, expanding, or saving of a playlist fails or is cancelled.
 * 
 * <p>
 * The current playlist status is saved to a SharedPreferences file, which can
 * be read by any Activity at any time, and the current Playlist instance is
 * kept in a static field, which can be read by any Activity at any time.
 */
public class Audio252310_PlaylistManager extends IntentService {
	// Key Intent extras
	private static final String ACTION_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.";
	/**
	 * Extra keys use this prefix, which differs from ACTION_PREFIX, so senders must use the EXTRA_
	 * constants rather than rebuild the strings.
	 */
	private static final String EXTRA_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.";
	/** Name of the SharedPreferences file holding the status */
	private static final String PREFERENCES_NAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager";
	/** SharedPreferences key of the saved status */
	private static final String KEY_STATUS = "STATUS";
	/**
	 * LOAD, EXPAND and SAVE run one at a time on the worker thread in arrival order; CANCEL is
	 * also acted on at once in onStartCommand.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String BROADCAST_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252310.PlaylistManager.broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	/**
	 * Always carries EXTRA_STATUS; EXTRA_FILENAME and EXTRA_PLAYLIST_ID are added only when known.
	 */
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	/**
	 * Key Intent Extra used to specify the file name of the playlist to load,
	 * or to save the playlist under.
	 */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	/**
	 * The Intent extra used to specify the max age (in milliseconds) for a
	 * playlist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	/**
	 * String-array resource ids read by EXPAND; a missing extra reads as 0, which getStringArray
	 * rejects with Resources.NotFoundException.
	 */
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	/**
	 * Key Intent Extra used to specify the status of the PlaylistManager in
	 * local BROADCAST_PLAYLIST_NOT_LOADED and BROADCAST_ERROR Intents.
	 */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	/**
	 * Key Intent Extra used to specify the playlist id in local
	 * BROADCAST_PLAYLIST_LOADED, BROADCAST_PLAYLIST_EXPANDED, BROADCAST_ERROR
	 * Intents.
	 */
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	/**
	 * Only an empty-string filename turns saving off; a missing filename still attempts the save
	 * and ends in ERROR_SAVING.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	// Private data
	/**
	 * Flag is set as soon as a CANCEL Intent is received. Flag is checked after
	 * loading and before expanding a playlist.
	 */
	private volatile boolean cancelRequested;
	/** Local broadcast manager */
	private LocalBroadcastManager broadcastManager;
	/** The loader instance used to load or save the current playlist */
	private volatile Playlist.PlaylistLoader loader;
	/** The expander instance used to expand playlists */
	private volatile Playlist.PlaylistExpander expander;
	/** The current playlist status */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/** The currently loaded/expanded playlist */
	private static Playlist currentPlaylist;

	public Audio252310_PlaylistManager() {
		super("Audio252310_PlaylistManager");
	}

	/**
	 * Get the Intent to broadcast to this Service to load the specified
	 * playlist.
	 * 
	 * @param context
	 *            - An instance of the current application's context.
	 * @param filename
	 *            - The filename of the playlist to load.
	 * @return An Intent with the LOAD action and the specified filename.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		// Max age 0 skips the staleness check, whereas an intent without this extra gets the
		// one-day default in onHandleIntent.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audio252310_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Load the specified playlist.
	 * 
	 * @param filename
	 *            - The filename of the playlist to load.
	 * @param maxAgeMillisec
	 *            - The maximum age of the playlist, in milliseconds. If
	 *            maxAgeMillisec <= 0, loads the playlist without checking for
	 *            staleness.
	 * @return The loaded Playlist, or NULL if there is an error, if loading
	 *         was cancelled or failed, or if the playlist has gone stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
		Playlist playlist = null;
		// Kept in a field so onStartCommand and onDestroy can cancel it from the main thread while
		// it runs here.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			PlaylistStatus errorStatus = null;
			try {
				// Taken before load(), so the age is measured from when loading began.
				long checkTime = System.currentTimeMillis();
				loader.load(this, filename);
				// Cancelled or failed loads return null without setting a status; onHandleIntent
				// decides between CANCELLED_LOADING and NOT_LOADED.
				if (loader.isCancelled() || loader.hasFailed()) {
					playlist = null;
				} else {
					// Example: lastModified 1000 ms before checkTime gives age 1000, fresh for any
					// max age of 1000 or more. A negative age is stale unless the max age is 0 or
					// less.
					long playlistAge = checkTime - loader.timestamp;
					if (maxAgeMillisec <= 0 || //
							playlistAge >= 0 && playlistAge <= maxAgeMillisec) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					}
				}
			} catch (FileNotFoundException error) {
				playlist = null;
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException error) {
				playlist = null;
				error.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			// The status is written once here, after the catches, so each failure leaves exactly
			// one status.
			if (errorStatus != null) {
				setStatus(errorStatus);
			}
		}
		return playlist;
	}

	/**
	 * Read the last known status of the PlaylistManager from the
	 * SharedPreferences file.
	 * 
	 * @param context
	 *            - The context from which to read the SharedPreferences file.
	 * @return The last known status of the PlaylistManager. If the last status
	 *         is not saved in the SharedPreferences, returns
	 *         PlaylistStatus.UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains(KEY_STATUS)) {
				// The stored string must be a PlaylistStatus constant name, otherwise valueOf
				// throws IllegalArgumentException.
				status = PlaylistStatus.valueOf(settings.getString(KEY_STATUS,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Get the PlaylistManager service action prefix.
	 * 
	 * @return The PlaylistManager action prefix.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Set the current Playlist instance.
	 * 
	 * @param playlist
	 *            - The playlist to set as the current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so the playlist outlives this Service instance for as long as the process lives.
		currentPlaylist = playlist;
	}

	/**
	 * Saves the specified playlist to a file with the specified filename.
	 * 
	 * @param playlist
	 *            - The playlist to save.
	 * @param filename
	 *            - The filename of the file to which to save the playlist.
	 */

	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = true;
		// A null playlist, or a null or empty filename, ends in ERROR_SAVING without passing
		// through SAVING.
		if (playlist == null || filename == null || "".equals(filename)) {
			saved = false;
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				// No loader instance -- cannot save the playlist
				return;
			} else {
				try {
					loader.save(this, filename);
				} catch (IOException error) {
					// Error saving the playlist
					saved = false;
					error.printStackTrace();
				}
			}
		}
		if (!saved) {
			// Set before broadcastError because that method reads the status field for
			// EXTRA_STATUS.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVED);
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			// The saved filename is echoed so receivers can match the broadcast to their request.
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Set the status of the PlaylistManager.
	 * 
	 * The current status variable is updated, and the new status is saved to
	 * the SharedPreferences file, so that Activities can determine whether the
	 * PlaylistManager is busy.
	 * 
	 * @param status
	 *            - The current status of the PlaylistManager instance.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is updated first because broadcastError reads it, not the stored preference.
		this.status = status;
		// commit() writes synchronously, so Activities calling readStatus see the new status at
		// once.
		SharedPreferences settings = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor preferencesEditor = settings.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString(KEY_STATUS, status.name());
				// Commit all the changes to SharedPreferences
				preferencesEditor.commit();
			}
		}
	}

	/**
	 * Broadcast a local ERROR Intent.
	 * 
	 * @param filename
	 *            - An optional String filename attached to the ERROR Intent.
	 * @param playlistId
	 *            - An optional String playlist id attached to the ERROR Intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports whatever status was last set, so callers set the error status before calling
		// this.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	/**
	 * Get the currently loaded/expanded playlist.
	 * 
	 * @return The currently loaded/expanded playlist, or NULL if no playlist
	 *         has been loaded/expanded yet.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Check if the PlaylistManager is busy expanding a playlist.
	 * 
	 * @param context
	 *            - The context from which to read the SharedPreferences file.
	 * @return TRUE if the status of the PlaylistManager is
	 *         PlaylistStatus.EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// These helpers read the stored preference, not the field, so they work without a Service
		// instance.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Check if the PlaylistManager is busy loading or expanding a playlist.
	 * 
	 * @param context
	 *            - The context from which to read the SharedPreferences file.
	 * @return TRUE if the status of the PlaylistManager is
	 *         PlaylistStatus.LOADING or PlaylistStatus.EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Check if the PlaylistManager is busy expanding or saving a playlist.
	 * 
	 * @param context
	 *            - The context from which to read the SharedPreferences file.
	 * @return TRUE if the status of the PlaylistManager is
	 *         PlaylistStatus.SAVING or PlaylistStatus.EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be created here because every branch of onHandleIntent may broadcast.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only loading or expanding by the loader is
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				// Cancel loading only.
				// If the PlaylistManager is saving a playlist, we want to
				// complete the saving operation.
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			// The expander is cancelled whatever the status, including while saving.
			if ((expander.isRunning() || expander.isPending())) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load the specified playlist
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default max age is one day
				long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// LOADING is already stored, so an empty request still moves the status to
				// ERROR_LOADING before returning.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisec);
					// Cancellation wins over the result: even a loaded playlist is dropped and
					// reported as CANCELLED_LOADING.
					if (cancelRequested || loader != null && loader.isCancelled() || //
							expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								final Intent loadedIntent = new Intent();
								loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before the broadcast so receivers calling
								// getCurrentPlaylist get this playlist.
								currentPlaylist = playlist;
								loadedIntent.putExtra(EXTRA_FILENAME, filename);
								loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(loadedIntent);
							}
						} else {
							final Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Status here is whatever loadPlaylist set, such as STALE, NOT_FOUND
							// or ERROR_LOADING.
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(notLoadedIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expand the loaded playlist
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works only on the static current playlist, so a LOAD must have
				// succeeded earlier in this process.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					// Get the resource IDs from the Intent
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then reports ERROR_SAVING.
					boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The loaded playlist's track arrays are handed to the expander
								// before the resource arrays are applied through expand.
								expander.fileSet = playlist.fileSet;
								expander.titleSet = playlist.titleSet;
								expander.descriptionSet = playlist.descriptionSet;
								expander.trackTypeSet = playlist.trackTypeSet;
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					if (expander != null && expander.isCancelled()) {
						// Expander was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// Make the expanded playlist available to the
							// AudioService
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if (expandedPlaylist != null) {
								final Intent expandedIntent = new Intent();
								expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before the broadcast so receivers see the expanded
								// playlist.
								currentPlaylist = expandedPlaylist;
								expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcastManager.sendBroadcast(expandedIntent);
							}
							if (savePlaylist) {
								// Runs after the EXPANDED broadcast, so the status goes EXPANDED,
								// then SAVING, then SAVED or ERROR_SAVING.
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// No playlist loaded -- nothing to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Save the current playlist
				setStatus(PlaylistStatus.SAVING);
				// Saves the static current playlist; with none loaded the result is ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Overridden so that a CANCEL Intent cancels the running loading/expanding
	 * operations at once, instead of waiting in the queue of onHandleIntent.
	 * 
	 * @param intent
	 *            - The Intent by means of which the Service was started.
	 * @param flags
	 *            - Additional data about the start request.
	 * @param startId
	 *            - The start ID corresponding to the request to start execution
	 *            of the Service.
	 * @return The result of the super method.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// This runs on the main thread while onHandleIntent runs on the worker thread,
				// which is why these fields are volatile.
				cancelRequested = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping leads to onDestroy, which cancels the loader and expander a second
				// time.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued through super, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
