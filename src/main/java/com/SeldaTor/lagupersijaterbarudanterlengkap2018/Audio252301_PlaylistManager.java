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
 * Runs playlist commands one at a time on the IntentService worker thread. Results and failures go
 * out as local broadcasts, and each status change is also written to shared preferences so other
 * components can read it with loadStatus().
 */
public class Audio252301_PlaylistManager extends IntentService {

  private LocalBroadcastManager broadcastManager;   

  /**
   * onStartCommand sets this on the main thread and the worker thread reads it. Nothing here
   * clears it, so it stays set for the rest of this service instance.
   */
  private volatile boolean cancelled;                         // Set if action explicitly cancelled

  /**
   * Static so the playlist outlives the service instance, which is destroyed once its queue is
   * empty. ACTION_EXPAND and ACTION_SAVE read it from here.
   */
  private static Playlist sharedPlaylist;                        // Used to store loaded / expanded playlist
  /**
   * Volatile because onStartCommand and onDestroy reach these from the main thread while the
   * worker is using them.
   */
  private volatile Playlist.PlaylistLoader   playlistLoader;  // Used to load or save a serialised playlist
  private volatile Playlist.PlaylistExpander playlistExpander;   // Used to expand a new playlist

  // Keeps status of the playlist.
  // Must only be set using method setStatus()
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  private static final String ACTION_PREFIX   = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.action.";
  private static final String PREFS_NAME      = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager";


  // Actions handled by this service:
  public  static final String ACTION_LOAD               = ACTION_PREFIX + "LOAD";              // Uses EXTRA_FILENAME, EXTRA_MAX_AGE_MILLISECS
  public  static final String ACTION_EXPAND             = ACTION_PREFIX + "EXPAND";            // Uses EXTRA_FILES_RES_ID, EXTRA_TITLES_RES_ID, EXTRA_DESCRIPTIONS_RES_ID, EXTRA_TRACK_TYPES_RES_ID, EXTRA_SAVE_AFTER_EXPANDING, EXTRA_FILENAME
  private static final String ACTION_SAVE               = ACTION_PREFIX + "SAVE";              // Uses EXTRA_FILENAME
  public  static final String ACTION_CANCEL             = ACTION_PREFIX + "CANCEL";


  // Broadcast messages that might be sent
  private static final String BROADCAST_PREFIX          = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.broadcast.";    // Broadcast prefix
  public  static final String BROADCAST_PLAYLIST_LOADED      = BROADCAST_PREFIX + "PLAYLIST_LOADED";        // Uses plus: EXTRA_FILENAME, EXTRA_PLAYLIST_ID
  public  static final String BROADCAST_PLAYLIST_NOT_LOADED  = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";    // Uses plus: EXTRA_FILENAME, EXTRA_STATUS
  public  static final String BROADCAST_PLAYLIST_EXPANDED    = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";      // Uses plus: EXTRA_PLAYLIST_ID
  public  static final String BROADCAST_PLAYLIST_SAVED       = BROADCAST_PREFIX + "PLAYLIST_SAVED";         // Uses plus: EXTRA_FILENAME
  public  static final String BROADCAST_ERROR                = BROADCAST_PREFIX + "ERROR";                  // Uses plus: EXTRA_STATUS, optional EXTRA_FILENAME, EXTRA_PLAYLIST_ID


  // Parameters that are passed into the command.
  public static final String EXTRA_FILENAME                 = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILENAME";                	// Filename of playlist
  public static final String EXTRA_PLAYLIST_ID              = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.PLAYLIST_ID";               	// ID of playlist (not the filename)
  public static final String EXTRA_STATUS                   = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.STATUS";                    	// Status of Playlist
  public static final String EXTRA_FILES_RES_ID             = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.FILES_RES_ID";              	// String array resource id representing files of playlist
  public static final String EXTRA_TITLES_RES_ID            = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TITLES_RES_ID";             	// Titles array string resource id representing titles of playlist items 
  public static final String EXTRA_DESCRIPTIONS_RES_ID      = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.DESCRIPTIONS_RES_ID";       	// Descriptions array string resource id representing descriptions of playlist items
  public static final String EXTRA_TRACK_TYPES_RES_ID       = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.TRACK_TYPES_RES_ID";        	// Track types array string resource id representing track types of playlist items
  public static final String EXTRA_MAX_AGE_MILLISECS        = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.MAX_AGE_MILLISECS";          	// Maximum age in milliseconds before playlist considered stale
  public static final String EXTRA_SAVE_AFTER_EXPANDING     = "com.SeldaTor.lagupersijaterbarudanterlengkap2018.PlaylistManager.extra.SAVE_AFTER_EXPANDING";       // If set, save playlist after expanding it



  // Methods to generate / issue commands
  static Intent createLoadIntent(Context context, String filename) {          
    Intent intent = new Intent(ACTION_LOAD, null, context, Audio252301_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // Cast to long so getLongExtra finds it; an int extra would make it return its default
    // instead. 0 turns the age check in loadPlaylist off.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
    return intent;
  }
  
  // Constructor must exist and take no parameters
  public Audio252301_PlaylistManager() {
    // IntentService uses this name for its worker thread. The system creates the service through
    // this no-argument constructor.
    super("Audio252301_PlaylistManager");
  }


  @Override  
  public void onCreate() {
    super.onCreate();
    // Must exist before any command is handled, because every broadcast goes through it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  

  /**
   * While status is SAVING, playlistLoader is the one writing the file, so it is not marked
   * cancelled. Any other pending or running loader is.
   */
  @Override
  public void onDestroy() {    
    // This call to onDestroy is automatically called when processing of scheduled commands
    // has completed.
         
    if (status != PlaylistStatus.SAVING) {
      // If we were cancelled or failed, there may still be an active loader in the background
      if (this.playlistLoader != null && (this.playlistLoader.isLoading()||this.playlistLoader.isSaving())) {
        this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
      
    if (this.playlistExpander != null && (this.playlistExpander.isPending()||this.playlistExpander.isRunning())) {
      this.playlistExpander.cancel();
    }
        
    super.onDestroy();
  }
  

  
  // Handles issued commands on the service's background thread. Errors are
  // broadcast to the caller.
  @Override
  protected void onHandleIntent(Intent intent) {
    // Called on the worker thread, one intent at a time, in arrival order.
    String filename;
    long   maxAgeMillisecs;    
    String action;
    Playlist playlist = null;
    String[] fileNames, titles, descriptions, trackTypesStr;

    if (intent != null) {
      action = intent.getAction();

      // A loaded or expanded playlist is kept in sharedPlaylist
      if (ACTION_LOAD.equals(action)) {
        /**** LOAD ****/
        setStatus(PlaylistStatus.LOADING);
        filename = intent.getStringExtra(EXTRA_FILENAME);
        // The default applies only when the extra is absent: 1000*60*60*24 = 86,400,000 ms, which
        // fits in an int. createLoadIntent always sets 0.
        maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

        // A null or empty name sends an error with status ERROR_LOADING. A null name is left out
        // of the broadcast.
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else {
          // Load playlist
          playlist = loadPlaylist(filename, maxAgeMillisecs);

          // Treated as cancelled if the flag is set or either worker reports cancellation. The
          // expander may be left over from an earlier expand on this instance.
          if (!this.cancelled && (this.playlistLoader == null  || !this.playlistLoader.isCancelled()) && (this.playlistExpander == null  || !this.playlistExpander.isCancelled())) {
            // Did we find and load the specified playlist?
            if (playlist == null) {
              // Not found. Broadcast it along with the status
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The status here comes from loadPlaylist: NOT_FOUND, STALE or ERROR_LOADING. It
              // stays LOADING if the loader failed without throwing.
              broadcastIntent.putExtra(EXTRA_STATUS,   status.name());
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastManager.sendBroadcast(broadcastIntent);              
            }
            else {
              // Broadcast playlist loaded message
              broadcastPlaylistLoaded(filename, playlist);              
            }
          }
          else {
            // Cancelled... Tell caller
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
      }
      else if (ACTION_EXPAND.equals(action)) {
        /**** EXPAND ****/
        setStatus(PlaylistStatus.EXPANDING);

        // Get playlist from previously loaded or generated playlist
        Playlist sourcePlaylist = sharedPlaylist;

        // There is nothing to expand, so this returns before any extras are read.
        if (sourcePlaylist == null) {
          // Expanding, but no playlist loaded or generated
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }

        // Captured first so the cancel and error broadcasts below can name the playlist even when
        // expansion yields null.
        String playlistId = sourcePlaylist.id;
        
        // All four ids must be supplied. A missing one stays 0, and getStringArray(0) throws
        // Resources.NotFoundException.
        int filesResId          = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId         = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId   = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId     = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        filename                = intent.getStringExtra(EXTRA_FILENAME);
        // Saves only with a non-empty name and the flag set. A null name passes this test, but
        // savePlaylist then reports ERROR_SAVING.
        boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                
        // A cancel that arrived before expansion starts means no expander is created for this run.
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, sourcePlaylist.id);
          playlist = null;
          return;
        } else {
          Resources resources = getResources();
          
          // If we failed to get resource objects
          if (resources == null) {
            playlist = null;
          } 
          else {
            // A new expander for each command, so the cancel check below refers to this run. It
            // copies the source playlist's metadata.
            this.playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
            if (this.playlistExpander != null) {
              fileNames         = resources.getStringArray(filesResId);
              titles            = resources.getStringArray(titlesResId);
              descriptions      = resources.getStringArray(descriptionsResId);
              trackTypesStr     = resources.getStringArray(trackTypesResId);
              this.playlistExpander.description  = sourcePlaylist.description;
              this.playlistExpander.category     = sourcePlaylist.category;
              this.playlistExpander.author       = sourcePlaylist.author;
              this.playlistExpander.artwork      = sourcePlaylist.artwork;
              playlist = this.playlistExpander.expand(fileNames, titles, descriptions, trackTypesStr).build(); // Get new playlist
            }
            else playlist = null;
          }
        }

        // If cancelled, broadcast the cancelled message
        if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
          // A cancel during expand() wins over any returned playlist.
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
        } else {
          if (playlist != null) {
            // Expanding succeeded. Update status, tell AudioService and broadcast an expanded message.
            setStatus(PlaylistStatus.EXPANDED);            
            // AudioService receives the expanded playlist, which also becomes sharedPlaylist
            // inside broadcastPlaylistExpanded.
            AudioService.onPlaylistExpanded(playlist);

            // Broadcast expanded message            
            broadcastPlaylistExpanded(playlist);
            
            // Runs after the expanded broadcast, so status moves EXPANDED, then SAVING, then SAVED
            // or ERROR_SAVING.
            if (saveAfterExpanding) savePlaylist(playlist, filename);
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
      }
      else if (ACTION_SAVE.equals(action)) {
        /**** SAVE ****/
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever is shared at this moment. Null gives ERROR_SAVING.
        playlist = this.sharedPlaylist;
        savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
      }
      else if (ACTION_CANCEL.equals(action)) {
        /**** CANCEL ****/
        // Handled in onStartCommand
      }
    }
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      // Check for cancel command
      if (ACTION_CANCEL.equals(intent.getAction())) {
        // This runs on the main thread, so the cancel reaches a command the worker is still
        // running.
        this.cancelled = true;
        // Tell loader / expander to exit...
        if (this.playlistLoader != null) this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; 
        if (this.playlistExpander != null)  this.playlistExpander.cancel(); 
        // Shutdown service (will call onDestroy)
        stopSelf();  
      }
    }
    // Queues every intent for onHandleIntent, CANCEL included, where CANCEL does nothing.
    return super.onStartCommand(intent, flags, startId); // Ensure command issued processed
  }



  // Load playlist from file. Returns null if it is not found, too old, cancelled or could not be loaded.
  private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        
    // Kept in the field so onStartCommand and onDestroy can cancel it mid-load.
    this.playlistLoader = new Playlist.PlaylistLoader();
    if (this.playlistLoader != null) {
      try {
        // Time is taken before loading, so load duration does not count toward the age.
        long currentTimeMillis = System.currentTimeMillis();

        this.playlistLoader.load(this, filename);
  
        // Did loading actually happen - it should unless cancelled!
        if (this.playlistLoader.isCancelled() || this.playlistLoader.hasFailed()) {
          // No...
          return null;
        }
        
        // Check age of playlist
        long age = currentTimeMillis - this.playlistLoader.timestamp;
        
        // maxAge <= 0 means no limit. A negative age (timestamp in the future) counts as stale.
        // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms old, the result is STALE
        // and null.
        if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
          Playlist playlist = this.playlistLoader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          
          // sharedPlaylist is set later, in broadcastPlaylistLoaded.
          AudioService.onPlaylistLoaded(playlist);
          
          return playlist;
        } else {
          // Playlist too old...
          setStatus(PlaylistStatus.STALE);
        }

      } catch (FileNotFoundException e) {
        // This catch must stay before IOException, since FileNotFoundException is a subclass.
        setStatus(PlaylistStatus.NOT_FOUND);
      } 
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    // Reached when the playlist is stale or an exception was caught.
    return null;
  }

  
  
  // Save the playlist and set status.
  // NB: This method only saves playlist. It does not set the in-memory value static variable playlist 
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
    else {
      setStatus(PlaylistStatus.SAVING);
  
      // Create loader using old playlist
      this.playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (this.playlistLoader == null) {
        return;
      }
      try {
        // Replaces playlistLoader with one wrapping the playlist being saved.
        this.playlistLoader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);

        // Broadcast saved message
        broadcastPlaylistSaved(filename);

        // Returns so the error path below runs only after an IOException.
        return;

      } catch (IOException e) {
        e.printStackTrace();
      }
      
      // Error on save
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }


  
  // Update playlist status and save it in the shared preferences
  private void setStatus(PlaylistStatus status) {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    // The field is set before the preference so broadcastError picks up the new value.
    this.status = status;  

    // Save status for perusal by service / activity 
    prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      editor = prefs.edit();
      if (editor != null) {
        editor.putString("STATUS", status.name());
        // commit() writes synchronously. That is acceptable because setStatus is only reached from
        // the worker thread, and loadStatus sees the new value right away.
        editor.commit();
      }
    }
  }


  
  // Get playlist status
  static PlaylistStatus loadStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      // valueOf throws on an unknown name. Only setStatus writes "STATUS", always with an enum
      // name.
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }


  // Can be used to find if currently loading or expanding playlist
  static boolean isLoadingOrExpanding(ContextWrapper context) {    
    PlaylistStatus status = loadStatus(context);
    // Reads the persisted value, so it works without a running service instance.
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }  
  
  // Can be used to find if currently expanding playlist
  static boolean isExpanding(ContextWrapper context) {    
    PlaylistStatus status = loadStatus(context);
    return status == PlaylistStatus.EXPANDING;
  }


  // Can be used to find if currently saving or expanding playlist
  static boolean isSavingOrExpanding(ContextWrapper context) {    
    PlaylistStatus status = loadStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }
  
  
  // Get a reference to the last playlist loaded or generated
  static Playlist getSharedPlaylist() { return sharedPlaylist; }
  

  // Set a reference to the last playlist loaded or generated
  static void setSharedPlaylist(Playlist playlist) { sharedPlaylist = playlist; }


  // Broadcast message indicating that the playlist was loaded and keep it as the shared playlist
  private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
    if (playlist != null) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // Set before sending, so receivers calling getSharedPlaylist see the new playlist.
      sharedPlaylist = playlist;
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(broadcastIntent);
    }
  }


  // Broadcast message indicating that the playlist was expanded and keep it as the shared playlist
  private void broadcastPlaylistExpanded(Playlist playlist) {
    if (playlist != null) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      sharedPlaylist = playlist;
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(broadcastIntent);
    }
  }


  // Broadcast message indicating that the playlist was saved
  private void broadcastPlaylistSaved(String filename) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcastIntent);
  }


  // Broadcast an error along with the current status
  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Callers set the status before calling, so the broadcast carries the failure reason.
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(broadcastIntent);
  }
  
  
  
  // Prefix shared by the actions and broadcasts of this service
  static public String getPrefix() {
    // Matches ACTION_PREFIX and BROADCAST_PREFIX up to their last segment. The EXTRA_ keys use a
    // different prefix and do not start with this.
    return "com.SeldaTor.lagupersijaterbarudanterlengkap2018.Audio252301.PlaylistManager.";
  }

  
} // End of class
