/*
 * Loads, expands and saves a playlist one request at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in a
 * field and in private SharedPreferences, so other components can poll it through the static
 * readStatus helpers without a service instance. The static loadedPlaylist links the actions: a
 * successful LOAD or EXPAND stores its result there, and later EXPAND and SAVE requests read it.
 * CANCEL is caught in onStartCommand on the main thread, so it can flag the loader or expander
 * that the worker is running at that moment.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving playlist data.
 */
public class Audio252315_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager.";
	private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast" + ".";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String EXTRA_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	private static final String PREFS_NAME = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252315.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";
	
	/**
	 * Static so the playlist survives after the service stops itself once its queue is empty; it
	 * is shared by every instance in the process.
	 */
	private static Playlist loadedPlaylist = null;
	
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile = null;
	private volatile Playlist.PlaylistExpander playlistExpander = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set to true by CANCEL and never reset within this instance, so a LOAD or EXPAND still queued
	 * in the same instance also ends as cancelled.
	 */
	private volatile boolean cancelled = false;
	
	private LocalBroadcastManager broadcastManager;

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist; without this extra,
	 * onHandleIntent would default to one day.
	 */
	static Intent createLoadIntent(Context context, String playlistFile) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio252315_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFile);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored; a stored string that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (pref != null && pref.contains(PREF_STATUS)) {
			currentStatus = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return currentStatus;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	public Audio252315_PlaylistManager() {
		super(Audio252315_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Runs on the main thread before the intent joins the worker queue, so a cancel takes effect
	 * while another intent is still being handled; the cancel intent is still passed to super and
	 * reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A save is not interrupted here: the loader is only cancelled when the current status is
		// not SAVING.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day when the extra is absent; 0 disables the age check.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (playlistFile != null && !"".equals(playlistFile)) {
					Playlist playlist = loadPlaylist(playlistFile, maxAge);
					// Checked after loadPlaylist returns, because a CANCEL may have arrived on the
					// main thread while the load was running.
					if (cancelled || this.playlistFile != null && this.playlistFile.isCancelled() || this.playlistExpander != null && this.playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFile, null);
					} else {
						if (playlist != null) {
							broadcastPlaylistLoad(playlist, playlistFile);
						} else {
							// The broadcast carries the reason left by loadPlaylist: STALE,
							// NOT_FOUND, ERROR_LOADING, or LOADING when the loader was cancelled
							// or failed without throwing.
							Intent bIntent = new Intent();
							bIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							bIntent.addCategory(Intent.CATEGORY_DEFAULT);
							bIntent.putExtra(EXTRA_STATUS, status.name());
							bIntent.putExtra(EXTRA_FILENAME, playlistFile);
							broadcastManager.sendBroadcast(bIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFile, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Relies on an earlier LOAD or EXPAND in this process; if none has succeeded, the
				// result is ERROR_EXPANDING with neither a filename nor an id.
				Playlist playlist = loadedPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					// An absent extra yields id 0, which getStringArray below cannot resolve.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					final boolean saveExpandedPlaylist;
					// An empty filename turns saving off; a null filename still follows the flag,
					// and savePlaylist then rejects it with ERROR_SAVING.
					if ("".equals(filename)) {
						saveExpandedPlaylist = false;
					} else {
						saveExpandedPlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						if (playlist != null) {
							Resources resources = this.getResources();
							if (resources != null) {
								// The new playlist keeps the loaded playlist's id, title, author,
								// link, description and artwork, and gains the four resource
								// arrays passed to expand.
								playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
								if (playlistExpander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									playlistExpander.author = playlist.author;
									playlistExpander.link = playlist.link;
									playlistExpander.description = playlist.description;
									playlistExpander.artwork = playlist.artwork;
									expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// The expander can be cancelled from the main thread while expand runs, so its
					// flag decides the outcome ahead of the result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						// Order matters: the status becomes EXPANDED first,
						// broadcastPlaylistExpand replaces loadedPlaylist, and only then does the
						// optional save run, which moves the status on to SAVING and then SAVED or
						// ERROR_SAVING and sends its own broadcast.
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(expandedPlaylist);
							broadcastPlaylistExpand(expandedPlaylist);
							if (saveExpandedPlaylist) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist the last load or expand stored; if none exists,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(loadedPlaylist, playlistFile);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * The current time is taken before loading, and age is that time minus the file's timestamp.
	 * Example: with maxAge 86,400,000 and a timestamp 25 hours earlier, age is 90,000,000, which
	 * exceeds maxAge, so the result is STALE and null. A timestamp in the future gives a negative
	 * age and is also stale; a maxAge of 0 or less accepts any age.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			PlaylistStatus loadStatus;
			try {
				final long currentTime = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long age = currentTime - playlistFile.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					playlist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
				// a cancelled or failed load leaves the status untouched
				return playlist;
			} catch (FileNotFoundException e) {
				// This catch must come before the IOException catch because FileNotFoundException
				// is a subclass of it; Java rejects the reverse order.
				loadStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				loadStatus = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(loadStatus);
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field so that a CANCEL or onDestroy arriving during the save acts on
		// this loader.
		playlistFile = new Playlist.PlaylistLoader(playlist);
		if (playlistFile != null) {
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSave(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * The field is updated first because the broadcast helpers read it. commit writes
	 * synchronously, so a readStatus call made right after this sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Receivers tell error causes apart by EXTRA_STATUS; the filename and id extras are added only
	 * when known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Besides broadcasting, this stores the playlist as loadedPlaylist, and that stored playlist
	 * is what later EXPAND and SAVE requests use.
	 */
	private void broadcastPlaylistLoad(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistExpand(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * A null filename sends nothing, but savePlaylist has already rejected null filenames before
	 * it calls this.
	 */
	private void broadcastPlaylistSave(String filename) {
		if (filename != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			broadcastManager.sendBroadcast(intent);
		}
	}

}
