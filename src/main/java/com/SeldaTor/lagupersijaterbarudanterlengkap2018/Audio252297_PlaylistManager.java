/*
 * An IntentService that loads, expands and saves one playlist on its worker thread and reports
 * each outcome through local broadcasts. Callers start it with LOAD, EXPAND or SAVE intents, which
 * onHandleIntent runs one at a time. Each step writes a status to a volatile field and to shared
 * preferences, so the static helpers can query progress from other components. EXPAND and SAVE
 * work on the static loadedPlaylist, which a successful load or expand replaces. CANCEL is acted
 * on in onStartCommand on the main thread, which marks the current loader or expander as cancelled
 * while onHandleIntent may still be busy.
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

/**********************************************************************************************************************/
// PlaylistManager
/**********************************************************************************************************************/

public class Audio252297_PlaylistManager extends IntentService
{

    /******************************************************************************************************************/
    // Defines
    /******************************************************************************************************************/

    public static final String ACTION_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252297.PlaylistManager.";
    /**
     * Extra keys use their own prefix, which differs from ACTION_PREFIX, so callers must use these
     * constants rather than building keys from getActionPrefix.
     */
    private static final String EXTRA_PREFIX = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.";

    /**
     * Request actions; onHandleIntent handles the first three, and onStartCommand acts on CANCEL.
     */
    public static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Result actions are sent through LocalBroadcastManager, so only receivers registered in this
     * app's process get them.
     */
    public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * The preferences file is named after ACTION_PREFIX without its trailing dot.
     */
    private static final String SHARED_PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    private static final String SHARED_PREFS_KEY_PLAYLIST_STATUS = "STATUS";

    public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 86400000 milliseconds = 24 hours
    /**
     * A max age of 0 or less makes loadPlaylist accept a file of any age.
     */
    private static final long NO_MAX_AGE_MILLISECS = 0;

    /******************************************************************************************************************/
    // Fields
    /******************************************************************************************************************/

    private static Playlist loadedPlaylist = null;

    /**
     * These are volatile because onStartCommand writes to them on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent and not cleared anywhere in this class, so it stays true for the rest
     * of this service instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Created in onCreate; every broadcast method needs it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Setting this field goes through setStatus, which also persists the value for readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /******************************************************************************************************************/
    // Constructors
    /******************************************************************************************************************/

    public Audio252297_PlaylistManager()
    {

	super("Audio252297_PlaylistManager");

	return;

    }

    /**
     * Passes NO_MAX_AGE_MILLISECS, so a load started this way skips the freshness check.
     */
    static Intent createLoadIntent(Context context, String filename)
    {

	Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audio252297_PlaylistManager.class);

	intent.putExtra(EXTRA_FILENAME, filename);
	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, NO_MAX_AGE_MILLISECS);

	return(intent);

    }

    /**
     * Returns the playlist only when the load finishes uncancelled, without failing, and the file
     * is young enough, and then it also marks FRESH and notifies AudioService. Otherwise it
     * returns null, with status STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the loader
     * was cancelled or failed without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {

	Playlist playlist = null;

	loader = new Playlist.PlaylistLoader();

	if(loader != null)
	{

	    try
	    {

		// The clock is read before loading, so the time spent loading does not count toward the
		// file's age.
		long loadStartedMillisecs = System.currentTimeMillis();

		loader.load(this, filename);

		if((!loader.isCancelled()) && (!loader.hasFailed()))
		{

		    // Example: load started at 1,000,000,000 and the file was stamped 999,000,000, so the
		    // age is 1,000,000 ms, which is within the default 86,400,000. A stamp later than the
		    // start gives a negative age, which is rejected whenever a limit applies.
		    long fileAgeMillisecs = loadStartedMillisecs - loader.timestamp;

		    if((maxAgeMillisecs <= 0) || ((fileAgeMillisecs >= 0) && (fileAgeMillisecs <= maxAgeMillisecs)))
		    {

			playlist = loader.getPlaylist(this);

			setStatus(PlaylistStatus.FRESH);

			AudioService.onPlaylistLoaded(playlist);

		    }

		    else
		    {

			setStatus(PlaylistStatus.STALE);

		    }

		}

	    }

	    catch(FileNotFoundException fnfe)
	    {

		setStatus(PlaylistStatus.NOT_FOUND);

	    }

	    catch(IOException ioe)
	    {

		ioe.printStackTrace();

		setStatus(PlaylistStatus.ERROR_LOADING);

	    }

	}

	return(playlist);

    }

    /**
     * Reads the persisted status rather than the instance field, so it works from any component
     * even when no service instance exists. It returns UNKNOWN if the key is absent, and valueOf
     * throws IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {

	PlaylistStatus status = PlaylistStatus.UNKNOWN;
	SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

	if((sharedPrefs != null) && (sharedPrefs.contains(SHARED_PREFS_KEY_PLAYLIST_STATUS)))
	{

	    status = PlaylistStatus.valueOf(sharedPrefs.getString(SHARED_PREFS_KEY_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));

	}

	return(status);

    }

    public static String getActionPrefix()
    {

	return(ACTION_PREFIX);

    }

    /**
     * Writes the same static field that broadcastLoadedPlaylist and broadcastExpandedPlaylist
     * overwrite.
     */
    static void setLoadedPlaylist(Playlist playlist)
    {

	loadedPlaylist = playlist;

	return;

    }

    /**
     * A null playlist or a null or empty filename goes straight to ERROR_SAVING and an error
     * broadcast. On success it reports SAVED and returns early, and an IOException falls through
     * to the same error path.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {

	if((playlist != null) && (filename != null) && (!"".equals(filename)))
	{

	    setStatus(PlaylistStatus.SAVING);
	    // Replaces the loader field, so onDestroy and a cancel act on this save loader.
	    loader = new Playlist.PlaylistLoader(playlist);

	    if(loader != null)
	    {

		try
		{

		    loader.save(this, filename);

		    setStatus(PlaylistStatus.SAVED);

		    Intent intent = new Intent();

		    intent.setAction(ACTION_PLAYLIST_SAVED);
		    intent.addCategory(Intent.CATEGORY_DEFAULT);
		    intent.putExtra(EXTRA_FILENAME, filename);

		    broadcastManager.sendBroadcast(intent);

		    return;

		}

		catch(IOException ioe)
		{

		    ioe.printStackTrace();

		}

	    }

	    else
	    {

		return;

	    }

	}

	// Reached for invalid arguments or after an IOException.
	setStatus(PlaylistStatus.ERROR_SAVING);
	broadcastError(filename, null);

	return;

    }

    /**
     * commit writes synchronously, so a readStatus call made right after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus newStatus)
    {

	status = newStatus;

	SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

	if(sharedPrefs != null)
	{

	    SharedPreferences.Editor editor = sharedPrefs.edit();

	    if(editor != null)
	    {

		editor.putString(SHARED_PREFS_KEY_PLAYLIST_STATUS, newStatus.name());
		editor.commit();

	    }

	}

	return;

    }

    /**
     * The current status name goes into the broadcast so receivers can tell which failure or
     * cancel happened. The filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {

	Intent intent = new Intent();

	intent.setAction(ACTION_PLAYLIST_ERROR);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra(EXTRA_STATUS, status.name());

	if(filename != null)
	{

	    intent.putExtra(EXTRA_FILENAME, filename);

	}

	if(playlistId != null)
	{

	    intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

	}

	broadcastManager.sendBroadcast(intent);

	return;

    }

    static Playlist getLoadedPlaylist()
    {

	return(loadedPlaylist);

    }

    static boolean isExpanding(ContextWrapper context)
    {

	return(readStatus(context) == PlaylistStatus.EXPANDING);

    }

    /**
     * Like isExpanding and isSavingOrExpanding, this reflects the last status any instance
     * persisted.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {

	PlaylistStatus status = readStatus(context);

	boolean isLoadingOrExpanding = ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));

	return(isLoadingOrExpanding);

    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {

	PlaylistStatus status = readStatus(context);

	boolean isSavingOrExpanding = ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));

	return(isSavingOrExpanding);

    }

    /******************************************************************************************************************/
    // Service Methods
    /******************************************************************************************************************/

    @Override
    public void onCreate()
    {

	super.onCreate();

	// Needed before any intent is handled, because every result is sent through this manager.
	broadcastManager = LocalBroadcastManager.getInstance(this);

	return;

    }

    @Override
    public void onDestroy()
    {

	// While status is SAVING the loader is left alone; otherwise a loader that is still loading or
	// saving is marked cancelled directly through its state field.
	if((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isLoading()) || (loader.isSaving())))
	{

	    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

	}

	if((expander != null) && ((expander.isRunning()) || (expander.isPending())))
	{

	    expander.cancel();

	}

	super.onDestroy();

	return;

    }

    @Override
    protected void onHandleIntent(Intent intent)
    {

	if(intent != null)
	{

	    String action = intent.getAction();

	    if(ACTION_LOAD_PLAYLIST.equals(action))
	    {

		// Persisting LOADING first lets isLoadingOrExpanding report it while the load runs.
		setStatus(PlaylistStatus.LOADING);

		String filename = intent.getStringExtra(EXTRA_FILENAME);
		// A missing extra means a 24 hour limit.
		long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

		if((filename != null) && (!"".equals(filename)))
		{

		    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

		    // Any of three cancel flags, set from onStartCommand, turns the result into
		    // CANCELLED_LOADING even if a playlist was returned.
		    if((!cancelled) && ((loader == null) || (!loader.isCancelled())) && ((expander == null) || (!expander.isCancelled())))
		    {

			if(playlist != null)
			{

			    broadcastLoadedPlaylist(playlist, filename);

			}

			else
			{

			    // The status that loadPlaylist left is carried along: STALE, NOT_FOUND,
			    // ERROR_LOADING, or LOADING after a silent failure.
			    Intent broadcast = new Intent();

			    broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
			    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    broadcast.putExtra(EXTRA_STATUS, status.name());
			    broadcast.putExtra(EXTRA_FILENAME, filename);

			    broadcastManager.sendBroadcast(broadcast);

			}

		    }

		    else
		    {

			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);

		    }

		}

		else
		{

		    // A null or empty filename.
		    setStatus(PlaylistStatus.ERROR_LOADING);
		    broadcastError(filename, null);

		}

	    }

	    else if(ACTION_EXPAND_PLAYLIST.equals(action))
	    {

		setStatus(PlaylistStatus.EXPANDING);

		Playlist loadedPlaylist = Audio252297_PlaylistManager.getLoadedPlaylist();

		if(loadedPlaylist != null)
		{

		    String loadedPlaylistId = loadedPlaylist.id;
		    // Missing ids default to 0, which is not a valid resource id, so getStringArray below
		    // would throw Resources.NotFoundException; callers must supply all four.
		    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    String filename = intent.getStringExtra(EXTRA_FILENAME);

		    // A null filename passes the empty check, so with the flag set, savePlaylist gets null
		    // and reports ERROR_SAVING.
		    boolean saveAfterExpanding = ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));

		    Playlist playlist = null;

		    if(!cancelled)
		    {

			Resources resources = getResources();

			if(resources != null)
			{

			    // The expander starts from the loaded playlist's id and title and copies its
			    // description, artwork, author and category before the four parallel resource
			    // arrays are added.
			    expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);

			    if(expander != null)
			    {

				String[] filesList = resources.getStringArray(filesResId);
				String[] titlesList = resources.getStringArray(titlesResId);
				String[] descriptionsList = resources.getStringArray(descriptionsResId);
				String[] trackTypesList = resources.getStringArray(trackTypesResId);

				expander.description = loadedPlaylist.description;
				expander.artwork = loadedPlaylist.artwork;
				expander.author = loadedPlaylist.author;

				expander.category = loadedPlaylist.category;

				Playlist.PlaylistExpander expandedPlaylistBuilder = expander.expand(filesList, titlesList, descriptionsList, trackTypesList);

				playlist = expandedPlaylistBuilder.build();

			    }

			}

		    }

		    else
		    {

			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, loadedPlaylist.id);

		    }

		    if(status == PlaylistStatus.CANCELLED_EXPANDING)
		    {

			// The cancel has already been reported above.

		    }

		    else if((expander == null) || (!expander.isCancelled()))
		    {

			// The playlist stays null when getResources returned null.
			if(playlist != null)
			{

			    setStatus(PlaylistStatus.EXPANDED);
			    // AudioService is told first, then the broadcast replaces loadedPlaylist, and only
			    // then is the expanded playlist saved if requested.
			    AudioService.onPlaylistExpanded(playlist);
			    broadcastExpandedPlaylist(playlist);

			    if(saveAfterExpanding)
			    {

				savePlaylist(playlist, filename);

			    }

			}

			else
			{

			    setStatus(PlaylistStatus.ERROR_EXPANDING);
			    broadcastError(null, loadedPlaylistId);

			}

		    }

		    else
		    {

			// The expander was cancelled from onStartCommand while it was running.
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, loadedPlaylistId);

		    }

		}

		else
		{

		    // Nothing has been loaded yet, so the error carries neither a filename nor an id.
		    setStatus(PlaylistStatus.ERROR_EXPANDING);
		    broadcastError(null, null);

		}

	    }

	    else if(ACTION_SAVE_PLAYLIST.equals(action))
	    {

		// savePlaylist sets SAVING again when its arguments are valid.
		setStatus(PlaylistStatus.SAVING);
		savePlaylist(Audio252297_PlaylistManager.getLoadedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));

	    }

	    else if(ACTION_CANCEL.equals(action))
	    {

		// Do nothing; cancelling is handled in onStartCommand
	
	    }

	}

	return;

    }

    /**
     * Runs on the main thread when the intent arrives, before it is queued, so a cancel takes
     * effect even while onHandleIntent is busy. The cancel intent itself still gets queued and
     * reaches the empty branch.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

	if((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
	{

	    cancelled = true;

	    if(loader != null)
	    {

		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

	    }

	    if(expander != null)
	    {

		expander.cancel();

	    }

	    stopSelf();

	}

	return(super.onStartCommand(intent, flags, startId));

    }

    /**
     * Storing the playlist in the static field lets a later EXPAND or SAVE intent find it.
     */
    private void broadcastLoadedPlaylist(Playlist playlist, String filename)
    {

	if(playlist != null)
	{

	    Intent intent = new Intent();

	    intent.setAction(ACTION_PLAYLIST_LOADED);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);

	    if(playlist != null)
	    {

		loadedPlaylist = playlist;

		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

		broadcastManager.sendBroadcast(intent);

	    }

	}

	return;

    }

    /**
     * Replaces the stored playlist with the expanded one, so a later SAVE writes the expanded
     * version.
     */
    private void broadcastExpandedPlaylist(Playlist playlist)
    {

	if(playlist != null)
	{

	    Intent intent = new Intent();

	    intent.setAction(ACTION_PLAYLIST_EXPANDED);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);

	    if(playlist != null)
	    {

		loadedPlaylist = playlist;

		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

		broadcastManager.sendBroadcast(intent);

	    }

	}

	return;

    }

}
