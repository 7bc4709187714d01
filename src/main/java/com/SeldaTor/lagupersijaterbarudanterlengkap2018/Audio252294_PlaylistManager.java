/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one request at a
 * time, and reports each outcome through local broadcasts. Each step writes a PlaylistStatus both
 * to a volatile field and to private SharedPreferences, so the static readStatus helpers can
 * answer from any context. A loaded or expanded playlist is kept in the static currentPlaylist,
 * which EXPAND and SAVE read, so those two depend on an earlier LOAD or setCurrentPlaylist. A
 * CANCEL intent is acted on in onStartCommand by flagging the running loader or expander instead
 * of waiting in the queue.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import static com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio252294_PlaylistManager extends IntentService {
	/**
	 * PREFS is both the SharedPreferences file name and the root of the action and broadcast
	 * names, so changing it also means a status stored under the old name is no longer read.
	 */
	static final String PREFS = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252294.PlaylistManager";
	static final String STATUS = "STATUS";
	static final String ACTION_PREFIX = PREFS + ".action.";
	static final String BROADCAST_PREFIX = PREFS + ".broadcast.";
	/**
	 * Extra keys use a different root from PREFS, so they do not share the action prefix.
	 */
	static final String EXTRA_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.";
	
	static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

	static final String PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	static final String PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	static final String ERROR = BROADCAST_PREFIX + "ERROR";
	
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	
	/**
	 * Read as a long in milliseconds; zero or a negative value turns the staleness check in
	 * loadPlaylist off.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	/**
	 * Ignored when EXTRA_FILENAME is an empty string, so the expansion is then not saved.
	 */
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	/**
	 * Mirrors the value last passed to setStatus; every broadcast from this class that carries
	 * EXTRA_STATUS reports its name.
	 */
	private volatile PlaylistStatus	status = UNKNOWN;
	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives a single service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	public Audio252294_PlaylistManager() {
		super("Audio252294_PlaylistManager");
	}
	
	/**
	 * Returns UNKNOWN when nothing was stored yet; a stored string must be a PlaylistStatus
	 * constant name, since valueOf throws for anything else.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS)) {
				String s = prefs.getString(STATUS, UNKNOWN.name());
				status = PlaylistStatus.valueOf(s);
			}
		}
		return status;
	}

	/**
	 * These helpers read the persisted status, so they report the last step written even when no
	 * service instance exists.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == LOADING || status == EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == SAVING || status == EXPANDING);
	}

	/**
	 * Returns the common root of ACTION_PREFIX and BROADCAST_PREFIX, so matching on it covers both
	 * actions and broadcasts.
	 */
	static public String getActionPrefix() {
		return PREFS + ".";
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
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// When status is SAVING the loader is left alone, so a write in progress is not marked
		// cancelled when the service is destroyed.
		if (status != SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		if (intent != null) {
			action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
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
        return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action, filename, playlistId;
		Playlist playlist, expandedPlaylist;
		long maxAge;
		int filesResId, titlesResId, descriptionsResId, trackTypesResId;
		String[] files, titles, descriptions, trackTypes;
		Resources resources;
		boolean saveAfterExpanding;
		
		if (intent != null) {
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is one day: 1000 × 60 × 60 × 24 = 86,400,000 ms.
				maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L*60L*60L*24L);
				// The error broadcast carries the filename only when it is non-null, so an empty
				// string is sent but a missing name is not.
				if (filename == null || "".equals(filename)) {
					setStatus(ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				playlist = loadPlaylist(filename, maxAge);
				// Cancellation is checked after loadPlaylist returns, so a cancelled load reports
				// CANCELLED_LOADING even if a playlist was produced, and currentPlaylist is left
				// unchanged.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						Intent playlist_loaded_intent = new Intent();
						playlist_loaded_intent.setAction(PLAYLIST_LOADED);
						playlist_loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced before the broadcast, so receivers calling
						// getCurrentPlaylist see the new playlist.
						currentPlaylist = playlist;
						playlist_loaded_intent.putExtra(EXTRA_FILENAME, filename);
						playlist_loaded_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(playlist_loaded_intent);
					}
					return;
				}
				// Reached with the status left by loadPlaylist, such as STALE, NOT_FOUND or
				// ERROR_LOADING, which the EXTRA_STATUS extra passes on so receivers can tell the
				// causes apart.
				Intent playlist_not_loaded_intent = new Intent();
				playlist_not_loaded_intent.setAction(PLAYLIST_NOT_LOADED);
				playlist_not_loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
				playlist_not_loaded_intent.putExtra(EXTRA_STATUS, status.name());
				playlist_not_loaded_intent.putExtra(EXTRA_FILENAME, filename);
				localBroadcastManager.sendBroadcast(playlist_not_loaded_intent);
				return;
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(EXPANDING);
				// Without a current playlist the request ends in ERROR_EXPANDING with no extras
				// besides the status.
				playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				playlistId = playlist.id;
				// Each ID defaults to 0 when absent and must name a string array resource for
				// getStringArray to succeed.
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename still lets the extra through; savePlaylist then rejects it with
				// ERROR_SAVING after the expansion has been broadcast.
				saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				expandedPlaylist = null;
				if (cancelled) {
					setStatus(CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else if (playlist != null) {
					resources = getResources();
					if (resources != null) {
						// The expander is stored in the field before expand runs, so a CANCEL
						// arriving meanwhile can call cancel() on it.
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							files = resources.getStringArray(filesResId);
							titles = resources.getStringArray(titlesResId);
							descriptions = resources.getStringArray(descriptionsResId);
							trackTypes = resources.getStringArray(trackTypesResId);
							// The source's description, category, author and artwork are copied
							// onto the expander before expand, since its constructor takes only id
							// and title.
							Playlist.PlaylistExpander playlistExpander = expander;
							playlistExpander.description = playlist.description;
							playlistExpander.category = playlist.category;
							playlistExpander.author = playlist.author;
							playlistExpander.artwork = playlist.artwork;
							expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Checked after expand returns, so a cancelled expansion reports
				// CANCELLED_EXPANDING instead of publishing the result.
				if (expander != null && expander.isCancelled()) {
					setStatus(CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expandedPlaylist != null) {
					setStatus(EXPANDED);
					// AudioService is told before currentPlaylist is replaced and before
					// PLAYLIST_EXPANDED goes out.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent playlist_loaded_intent = new Intent();
						playlist_loaded_intent.setAction(PLAYLIST_EXPANDED);
						playlist_loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						playlist_loaded_intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						localBroadcastManager.sendBroadcast(playlist_loaded_intent);
					}
					// Saving runs after the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED
					// first and then PLAYLIST_SAVED or ERROR.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else {
					setStatus(ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
				return;
			}
			else if (ACTION_SAVE.equals(action)) {
				// Saves currentPlaylist; with no playlist or no filename, savePlaylist ends in
				// ERROR_SAVING.
				setStatus(SAVING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
				return;
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is done in onStartCommand
				return;
			}
		}
	}
	
	/**
	 * Returns null with status STALE, NOT_FOUND or ERROR_LOADING; when the loader reports
	 * cancelled or failed it returns null without changing the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		long age, currentTime;
		
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		try {
			// The clock is read before load, so time spent loading does not count toward the age.
			currentTime = System.currentTimeMillis();
			loader.load(this,  filename);
			if (loader.isCancelled() || loader.hasFailed()) {
				return null;
			}
			age = loader.timestamp;
			age = currentTime - age;
			// Example: a timestamp 5,000 ms before currentTime with maxAge 86,400,000 gives age
			// 5,000 and passes; a timestamp later than currentTime gives a negative age and counts
			// as STALE.
			if (maxAge > 0) {
				if (age < 0 || age > maxAge) {
					setStatus(STALE);
					return null;
				}
			}
			playlist = loader.getPlaylist(this);
			setStatus(FRESH);
			AudioService.onPlaylistLoaded(playlist);
			return playlist;
		}
		catch (FileNotFoundException e) {
			setStatus(NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(ERROR_LOADING);
		}
		return null;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		Intent result_intent;
		
		// Checked before the loader is replaced, so invalid input leaves the previous loader field
		// as it was.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(SAVING);
		// The loader field now wraps this playlist, so a CANCEL or onDestroy acts on this save.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(SAVED);
			result_intent = new Intent();
			result_intent.setAction(PLAYLIST_SAVED);
			result_intent.addCategory(Intent.CATEGORY_DEFAULT);
			result_intent.putExtra(EXTRA_FILENAME, filename);
			localBroadcastManager.sendBroadcast(result_intent);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The field is set first because broadcastError reads status, so callers must call setStatus
	 * before broadcastError.
	 */
	private void setStatus(PlaylistStatus status) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		
		this.status = status;
		prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS, status.name());
				// commit writes synchronously, so a readStatus call made right after sees the new
				// value.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent result_intent = new Intent();
		result_intent.setAction(ERROR);
		result_intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Lets receivers tell the cause apart, for example CANCELLED_LOADING against
		// ERROR_LOADING.
		result_intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			result_intent.putExtra(EXTRA_FILENAME, filename);	
		}
		if (playlistId != null) {
			result_intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(result_intent);
	}
	
	/**
	 * Max age 0 turns the staleness check off, so the file loads however old its timestamp is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent result;
		
		result = new Intent(Audio252294_PlaylistManager.ACTION_LOAD, null, context, Audio252294_PlaylistManager.class);
		result.putExtra(Audio252294_PlaylistManager.EXTRA_FILENAME, filename);
		result.putExtra(Audio252294_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}
}
