/*
 * Runs as an IntentService that loads, expands and saves one shared playlist on a worker thread
 * and reports each outcome as a local broadcast. Callers send an action intent, such as the one
 * built by createLoadIntent. onHandleIntent dispatches on the action: loading and saving go
 * through Playlist.PlaylistLoader, and expanding goes through Playlist.PlaylistExpander fed from
 * string-array resources. Every step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so the static query methods can check progress from other components. The
 * loaded or expanded playlist is kept in the static currentPlaylist, which later EXPAND and SAVE
 * requests work on. A cancel is acted on in onStartCommand, which sets flags that the worker
 * checks.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio252311_PlaylistManager extends IntentService {
	
	// IntentService interface
	private static final String ACTION_PREFIX = 
		"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager.";
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Result actions are sent only through LocalBroadcastManager with CATEGORY_DEFAULT, so
	 * receivers must register with the local manager.
	 */
	private static final String BROADCAST_PREFIX = 
		ACTION_PREFIX + "broadcast.";
	
	public static final String PLAYLIST_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_LOADED";	
	public static final String PLAYLIST_EXPANDED =
		BROADCAST_PREFIX + "PLAYLIST_EXPANDED";	
	public static final String PLAYLIST_SAVED =
		BROADCAST_PREFIX + "PLAYLIST_SAVED";	
	public static final String PLAYLIST_NOT_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";	
	public static final String ERROR =
		BROADCAST_PREFIX + "ERROR";	
	
	/**
	 * Extra keys use a different prefix from the action strings.
	 */
	public static final String EXTRA_PREFIX =
		"com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.";	
	/**
	 * Read only for LOAD; when the extra is absent the default is one day, and a value of 0 or
	 * less turns off the staleness check.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS =
		EXTRA_PREFIX + "MAX_AGE_MILLISECS";	
	public static final String EXTRA_STATUS =
		EXTRA_PREFIX + "STATUS";	
	/**
	 * Resource IDs of four string arrays that EXPAND passes to the expander in the order files,
	 * titles, descriptions, types; a missing extra reads as 0.
	 */
	public static final String EXTRA_FILES_RES_ID =
		EXTRA_PREFIX + "FILES_RES_ID";	
	public static final String EXTRA_TITLES_RES_ID =
		EXTRA_PREFIX + "TITLES_RES_ID";	
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";	
	public static final String EXTRA_TRACK_TYPES_RES_ID =
		EXTRA_PREFIX + "TRACK_TYPES_RES_ID";	
	public static final String EXTRA_FILENAME =
		EXTRA_PREFIX + "FILENAME";	
	public static final String EXTRA_PLAYLIST_ID =
		EXTRA_PREFIX + "PLAYLIST_ID";	
	/**
	 * Honoured only when EXPAND succeeds; the expanded playlist is then saved under
	 * EXTRA_FILENAME.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";	
	
	/**
	 * LOAD and EXPAND are private; LOAD intents are built with createLoadIntent.
	 */
	private static final String ACTION_LOAD = 
		ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = 
		ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = 
		ACTION_PREFIX + "action.SAVE";
	/**
	 * Acted on in onStartCommand, not in the worker queue.
	 */
	public static final String ACTION_CANCEL = 
		ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * Name of the preferences file that holds the status string under the key below.
	 */
	public static final String PLAYLIST_STATUS_PREFIX =
		"com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252311.PlaylistManager";
	
	private static final String PLAYLIST_STATUS_PREF =
		"STATUS";
	
	// static state
	private static Playlist currentPlaylist;	
	
	// instance members

	private volatile Playlist.PlaylistLoader myLoader;
	/**
	 * The worker thread writes these, and onStartCommand and onDestroy read them on the main
	 * thread.
	 */
	private volatile Playlist.PlaylistExpander myExpander;
	/**
	 * Last value passed to setStatus; broadcasts copy its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Only ever set to true, so after one cancel every later LOAD or EXPAND handled by this
	 * instance reports a cancellation.
	 */
	private volatile boolean cancelled;
	
	public Audio252311_PlaylistManager() {
		super("Audio252311_PlaylistManager");
	}
	
	/**
	 * Max age 0 makes loadPlaylist skip the staleness check, so any readable file is accepted
	 * whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context,
				Audio252311_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}
	
	/**
	 * Returns the playlist only when the load neither failed nor was cancelled and the file is
	 * fresh. Otherwise it returns null and sets STALE, NOT_FOUND or ERROR_LOADING; after a failure
	 * or cancel it leaves the status unchanged. Example: with maxAgeMillis 86,400,000 and a
	 * timestamp 90,000,000 ms before now, the age exceeds the limit, so the status is STALE and
	 * the result is null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		myLoader = new Playlist.PlaylistLoader();
		if (myLoader != null) {
			try {
				// Time is taken before loading, so the age is measured from the start of the
				// request.
				long now = System.currentTimeMillis();
				myLoader.load(this, filename);
				if (myLoader.isCancelled() || myLoader.hasFailed()) {
					// error or cancelled
				}
				else {
					// A negative age means the stored timestamp is later than now; it also counts
					// as stale when a limit is set.
					long age = now - myLoader.timestamp;
					if ((maxAgeMillis > 0)
							&& ((age < 0) || (age > maxAgeMillis)))
						setStatus(PlaylistStatus.STALE);
					else {
						
						// file loaded, not error or cancelled, not stale
						result = myLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// always tell AudioService about new playlist 
						AudioService.onPlaylistLoaded(result);						
					}
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Reads the status that setStatus persisted, and returns UNKNOWN when nothing has been stored
	 * yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
			PLAYLIST_STATUS_PREFIX, Context.MODE_PRIVATE);
		if ((prefs != null)
				&& prefs.contains(PLAYLIST_STATUS_PREF))
			result = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS_PREF, 
				PlaylistStatus.UNKNOWN.name()));
		return result;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * commit writes to storage synchronously, so a getStatus call right after this one already
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(
				PLAYLIST_STATUS_PREFIX, Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(PLAYLIST_STATUS_PREF, 
						newStatus.name());
				edit.commit();
			}
		}
	}

	/**
	 * Returns true while EXPANDING as well as while SAVING.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * A null playlist, or a null or empty filename, yields ERROR_SAVING and an error broadcast
	 * without touching storage. Otherwise the playlist is wrapped in a new loader and saved, and
	 * success moves the status from SAVING to SAVED and broadcasts PLAYLIST_SAVED with the
	 * filename.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if ((p == null) 
				|| (filename == null)
				|| ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// Replacing myLoader makes a cancel that arrives during the save target this loader.
			myLoader = new Playlist.PlaylistLoader(p);
			if (myLoader != null) {
				try {
					myLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent resultIntent = new Intent();
					resultIntent.setAction(PLAYLIST_SAVED);
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					resultIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(resultIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	    // manager for local broadcasts
	    broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Any running load or save is cancelled unless the status is SAVING, so a save in progress is
	 * left to finish; a pending or running expansion is always cancelled.
	 */
	@Override
	public void onDestroy() {
		if ((status != PlaylistStatus.SAVING) 
					&& (myLoader != null)
					&& (myLoader.isLoading() || myLoader.isSaving())) {
			myLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((myExpander != null)
				&& (myExpander.isPending() || myExpander.isRunning())) {
			myExpander.cancel();
		}
		super.onDestroy();
	}

	// runs in a worker thread
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService hands intents over one at a time in arrival order, so a LOAD queued before
		// an EXPAND finishes, and sets currentPlaylist, before the EXPAND starts.
		if (intent != null) {
	    	String action = intent.getAction();
	    	if (ACTION_LOAD.equals(action)) {
	    		// PLAYLIST_NOT_LOADED later carries whatever status loadPlaylist left, for example
	    		// STALE or NOT_FOUND.
	    		setStatus(PlaylistStatus.LOADING);
	    		String filename = intent.getStringExtra(EXTRA_FILENAME);
	    		// The default is 24 × 60 × 60 × 1000 = 86,400,000 ms.
	    		long maxAgeMillis = 
	    				intent.getLongExtra(
	    						EXTRA_MAX_AGE_MILLISECS, 
	    						24L * 60L * 60L * 1000L);
	    		if ((filename == null)
	    				|| ("".equals(filename))) {
	    			setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
	    		}
	    		else {
		    		// load the playlist file
					Playlist p = loadPlaylist(filename, maxAgeMillis);
					// A cancel is checked before the result, so a cancelled request reports
					// CANCELLED_LOADING even when a playlist was returned.
					if (cancelled
							|| ((myLoader != null) && myLoader.isCancelled())
							|| ((myExpander != null) && myExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (p == null) {
						// broadcast not loaded
						Intent resultIntent = new Intent();
						resultIntent.setAction(PLAYLIST_NOT_LOADED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						resultIntent.putExtra(EXTRA_STATUS, 
								status.name());
						resultIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(resultIntent);
					}
					else {
						// broadcast loaded
						if (p != null) {
							Intent resultIntent = new Intent();
							resultIntent.setAction(PLAYLIST_LOADED);
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before the broadcast, so receivers that call
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = p;
							resultIntent.putExtra(EXTRA_FILENAME, 
									filename);
							resultIntent.putExtra(EXTRA_PLAYLIST_ID, 
									p.id);
							broadcastManager.sendBroadcast(resultIntent);
						}
					}
	    		}
	    	}
	    	else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Takes a local copy of the static playlist so the whole expansion works on one
				// playlist.
				Playlist current = currentPlaylist;
				if (current != null) {
		    		String id = current.id;
					int filesResId = 
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = 
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = 
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = 
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = 
							intent.getStringExtra(EXTRA_FILENAME);
					// Requires the SAVE_AFTER_EXPANDING extra and a filename that is not empty.
					boolean saveAfterExpanding = 
							(!"".equals(filename) 
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist expandedPlaylist = null;
					boolean cancelReported = false;
				    // A cancel that arrived before expansion began is reported here;
				    // cancelReported stops a second report below.
				    if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						cancelReported = true;
				    }
				    else if (current != null) {
				    	Resources resources = getResources();
						if (resources != null) {
							// The expander keeps the current playlist's id and title, and the
							// lines below copy over its description, author, category and
							// language.
							myExpander = 
								new Playlist.PlaylistExpander(
										current.id,
										current.title);
							if (myExpander != null) {
				
								// expand the current playlist
						    	String[] files = 
						    			resources.getStringArray(filesResId);
						    	String[] titles = 
						    			resources.getStringArray(titlesResId);
						    	String[] descriptions = 
						    			resources.getStringArray(descriptionsResId);
						    	String[] types = 
						    			resources.getStringArray(typesResId);
						    	myExpander.description = current.description;
								myExpander.author = current.author;
								myExpander.category = current.category;
								myExpander.language = current.language;
						    	expandedPlaylist = 
						    			myExpander.expand(files, titles, 
						    					descriptions, types).build();
							}
						}
				    }
					
					if (cancelReported) {
						// cancelled before expanding, already reported
					}
					else if ((myExpander != null) && myExpander.isCancelled()) {
						// cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
					else {
						if (expandedPlaylist != null) {
							
							// tell AudioService the playlist was expanded
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the expanded playlist.
							// currentPlaylist is switched to the expanded one below.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							
					    	// broadcast expanded
					    	if (expandedPlaylist != null) {
								Intent resultIntent = new Intent();
								resultIntent.setAction(PLAYLIST_EXPANDED);
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist switches to the expanded playlist before the
								// broadcast, so receivers and a later SAVE see it.
								currentPlaylist = expandedPlaylist;
								resultIntent.putExtra(EXTRA_PLAYLIST_ID, 
										expandedPlaylist.id);
								broadcastManager.sendBroadcast(resultIntent);
					    	}
							
							// save after expanding
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, id);
						}
					}
				}
				else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
	    	}
	    	else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
	    		String filename = 
						intent.getStringExtra(EXTRA_FILENAME);
	    		savePlaylist(currentPlaylist, filename);
	    	}
	    	else if (ACTION_CANCEL.equals(action)) {
	    		// handled in onStartCommand
	    	}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches the loader and
	 * expander while the worker is still busy. The cancel intent is still passed to super, and
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (myLoader != null) {
				myLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (myExpander != null) {
				myExpander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * EXTRA_STATUS comes from the status field, so each caller calls setStatus before it calls
	 * this method.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(ERROR);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(EXTRA_STATUS, 
				status.name());
		if (filename != null)
			resultIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null)
			resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		broadcastManager.sendBroadcast(resultIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true while EXPANDING as well as while LOADING.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING));
	}
}
