/*
 * An IntentService that loads, expands and saves a single playlist on its worker thread. It
 * records each step as a PlaylistStatus, stored both in a field and in SharedPreferences, and
 * reports results as local broadcasts. A load reads a file through Playlist.PlaylistLoader,
 * applies an age limit and stores the result in a static shared playlist. An expand builds a new
 * playlist from four string-array resources and the shared playlist's metadata, and a save writes
 * the shared playlist, so both need an earlier load or setSharedPlaylist. A cancel intent is
 * handled in onStartCommand, so it can interrupt work already running.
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

public class Audio252303_PlaylistManager extends IntentService {
	private static final String PACKAGE_NAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018";
	private static final String APP_NAME = "Audio252303";
	private static final String SERVICE_NAME = PACKAGE_NAME + "." + APP_NAME + ".PlaylistManager";
	private static final String PREFS_NAME = SERVICE_NAME;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000; the long literal keeps later multiplications by a number
	 * of days in long arithmetic.
	 */
	private static final long MILLISECS_PER_DAY = 24L * 60 * 60 * 1000;
	private static final int DEFAULT_MAX_AGE_DAYS = 1;
	/**
	 * Used only when a load intent lacks the max-age extra; createLoadIntent always sets 0, which
	 * turns the age check off.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = MILLISECS_PER_DAY * DEFAULT_MAX_AGE_DAYS;
	
	private static final String LOAD_ACTION = SERVICE_NAME + ".action.LOAD";
	private static final String SAVE_ACTION = SERVICE_NAME + ".action.SAVE";
	private static final String EXPAND_ACTION = SERVICE_NAME + ".action.EXPAND";
	private static final String CANCEL_ACTION = SERVICE_NAME + ".action.CANCEL";
	
	private static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";

	private static final String BROADCAST_PLAYLIST_LOADED = SERVICE_NAME + ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = SERVICE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = SERVICE_NAME + ".broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_SAVED = SERVICE_NAME + ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = SERVICE_NAME + ".broadcast.PLAYLIST_EXPANDED";


	/**
	 * Static so it outlives the service instance; the expand and save actions read it, and a load
	 * or expand replaces it.
	 */
	private static Playlist sharedPlaylist;   
	
	private LocalBroadcastManager broadcaster;
	
	/**
	 * These fields are written on the worker thread and read on the main thread by onStartCommand
	 * and onDestroy, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by the cancel action and never cleared in this class, so later loads and expands on the
	 * same instance report cancellation.
	 */
	private volatile boolean cancelled;
	
	public Audio252303_PlaylistManager() {
		super("Audio252303_PlaylistManager");
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored yet. Because the status is read from preferences, it
	 * reflects the last updateStatus even after the service has stopped. valueOf throws if the
	 * stored string names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = 
				contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return(status);
	}
	
	public static String getActionPrefix() { return(SERVICE_NAME + "."); }

	static Playlist getSharedPlaylist() { return(sharedPlaylist); }
	static void setSharedPlaylist(Playlist playlist) { Audio252303_PlaylistManager.sharedPlaylist = playlist; }
	
	/**
	 * EXPANDING counts as loading here, and also as saving below, because an expand may end by
	 * saving.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return(readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * The max age of 0 makes loadPlaylist accept a playlist of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(LOAD_ACTION, null, context, Audio252303_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return(intent);
	}
	
	/**
	 * Returns null when the loader is cancelled or fails, when the playlist is stale, when the
	 * file is missing, or on an I/O error. The last three cases also set a status; a cancel or
	 * failure leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// Kept in a field so onStartCommand and onDestroy can mark it cancelled during the load.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the load's own duration does not count
				// toward the age. For example, with a max of 86,400,000, a timestamp 1,000 ms
				// before now is accepted, while one 5 ms after now gives age -5 and is rejected as
				// STALE.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// a positive max age rejects playlists that are too old or dated in the future
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						playlist = null;
						updateStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fnfe) {
				playlist = null;
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				playlist = null;
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return(playlist);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
    public void onDestroy() {
    	// A loader is not cancelled while the status is SAVING, so a save in progress runs to
    	// completion; otherwise a loading or saving loader is marked cancelled.
    	if (status != PlaylistStatus.SAVING) {
    		if (loader != null && (loader.isLoading() || loader.isSaving())) {
    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}    		
    	}
    	if (expander != null && (expander.isRunning() || expander.isPending())) {
    		expander.cancel();
    	}
    	super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			if (LOAD_ACTION.equals(action)) {
				// Setting LOADING first makes isLoading true for observers for the whole load.
				updateStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);	

				if (filename == null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				} 

				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Cancellation can come from the flag, the loader or a leftover expander; any of
				// them turns the result into CANCELLED_LOADING with an error broadcast.
				if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
					if (playlist != null) {
						if (playlist != null) {
							Intent bi = new Intent();
							bi.setAction(BROADCAST_PLAYLIST_LOADED);
							bi.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is set before the broadcast is sent, so
							// receivers can fetch it by the id they receive.
							setSharedPlaylist(playlist);
							bi.putExtra(EXTRA_FILENAME, filename);
							bi.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(bi);	
						}
					} else {
						Intent bi = new Intent();
						bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						bi.addCategory(Intent.CATEGORY_DEFAULT);
						// The status name tells receivers why nothing was loaded: STALE,
						// NOT_FOUND, ERROR_LOADING, or LOADING if the loader failed or was
						// cancelled.
						bi.putExtra(EXTRA_STATUS, status.name());
						bi.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(bi);
					}
				} else {
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			} else if (EXPAND_ACTION.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getSharedPlaylist();
				if (playlist != null) {
					String playlistId = playlist.id;
					Playlist expanded = null;
					// Each extra must be a real string-array id, because getStringArray throws
					// Resources.NotFoundException for an id that does not exist, including the
					// default 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					boolean save = (false == "".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// Stored in the field so a cancel can reach it; it copies the source
							// playlist's id, title and metadata.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] playlistFiles = res.getStringArray(filesResId);
								String[] playlistTitle = res.getStringArray(titlesResId);
								String[] playlistDescription = res.getStringArray(descResId);
								String[] playlistTrackType = res.getStringArray(trackTypesResId);

								expander.description = playlist.description;
								expander.artwork = playlist.artwork;
								expander.author = playlist.author;
								expander.link = playlist.link;

								expanded = expander.expand(playlistFiles, playlistTitle, playlistDescription, playlistTrackType).build();
							}
						}
					}
					// Cancellation during expansion is detected through the expander itself, not
					// the flag.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expanded != null) {
							// The order is status, AudioService, then the shared playlist and
							// broadcast, and finally the save. A save moves the status on to
							// SAVING and then to SAVED or ERROR_SAVING.
							updateStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(expanded);
							if (expanded != null) {
								Intent bi = new Intent();
								bi.setAction(BROADCAST_PLAYLIST_EXPANDED);
								bi.addCategory(Intent.CATEGORY_DEFAULT);
								setSharedPlaylist(expanded);
								bi.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
								broadcaster.sendBroadcast(bi);	
							}
							if (save) {
								savePlaylist(expanded, filename);
							}					
						} else {
							updateStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}						
					} 
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (SAVE_ACTION.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// savePlaylist handles a null shared playlist by reporting ERROR_SAVING.
				savePlaylist(getSharedPlaylist(), filename);
			} else if (CANCEL_ACTION.equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}

	/**
	 * Ends with exactly one broadcast. It sends a saved broadcast on success; a null playlist, a
	 * null or empty filename, or an IOException all fall through to ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			// Replaces any load-time loader, so cancel and onDestroy now act on the saving one.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					Intent bi = new Intent();
					bi.setAction(BROADCAST_PLAYLIST_SAVED);
					bi.addCategory(Intent.CATEGORY_DEFAULT);
					bi.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(bi);	
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit writes synchronously, so readStatus in another component sees the new status as soon
	 * as this returns.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", this.status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent bi = new Intent();
		bi.setAction(BROADCAST_ERROR);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers get the current status name, plus a filename or playlist id only when one is
		// known.
		bi.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bi.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			bi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(bi);	
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (CANCEL_ACTION.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return(super.onStartCommand(intent, flags, startId));
	}
	
}
