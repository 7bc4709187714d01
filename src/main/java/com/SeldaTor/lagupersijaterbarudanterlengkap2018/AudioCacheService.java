/*
 * Keeps an in-memory map of audio items, keyed by source URI, that records each item's state,
 * cached flag and local path, and leaves all file work to other services started by intents:
 * AudioCacheLoader, AudioCacheSaver, AudioCacheUpdater and FileDownloader. Their results come back
 * as local broadcasts, handled by four inner receivers that onCreate registers and onDestroy
 * removes, and the service rebroadcasts them to clients under its own action names. The current
 * map is named by currentName. The static cacheMaps registry publishes maps by file name, so a map
 * can be handed to a save or picked up after a load. savingFile and loadingFile hold back repeated
 * saves and loads of the same name, and lastChangeTime against lastSaveTime decides whether a save
 * is needed. Downloads are counted in activeDownloads and tracked in the downloading set, and the
 * service stays in the foreground with a progress notification until that count falls back to
 * zero.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every CacheController method delegates to the current cacheMap and falls back to an empty answer
 * (no-op, false, "" or CacheItem.empty()) when the map is null, which is the state after
 * onDestroy.
 */
@SuppressWarnings({
        "unused",
        "WeakerAccess"
})

// Service to manage the cache

public class AudioCacheService extends Service implements CacheController {

    // Caches
    private static Map<String,AudioCacheMap> cacheMaps;

    // Listeners
    private StatusListener externalStatusListener;
    // Turns the map's file-deletion outcome into a client broadcast: DELETED with the name and
    // path on success, otherwise ERROR with a localized message built from the path. The
    // constructor, setCurrent and the merge-and-delete branch install it on maps, and onDestroy
    // detaches it.
    private AudioCacheMap.MapEventListener mapEventListener = new AudioCacheMap.MapEventListener() {
        @Override
        public final void onFileDeleted(String fileName, String filePath, boolean success) {
            // The success flag picks which of the two broadcasts goes out; both carry fileName so
            // clients can match the event to an item.
            if (success) {
                broadcastDeleted(fileName,filePath);
            } else {
                broadcastFileError(fileName,getString(R.string.unable_to_delete_file,filePath));
            }
        }
    };
    // Built with the deletion listener at construction time; onCreate then attaches
    // statusListener. setCurrent and the loader receiver replace this reference, and onDestroy
    // sets it to null.
    AudioCacheMap cacheMap = new AudioCacheMap(mapEventListener);
    // Installed as the statusListener of whichever map is current. Each state change stamps
    // lastChangeTime, sends a STATUS_CHANGE broadcast, then notifies the optional external
    // listener.
    private StatusListener statusListener = new StatusListener() {
        @Override
        public final void onStatusChanged(String key, CacheItem.CacheState status) {
            // Stamping the time here is what makes hasChanged() true. Example: last save at 1000
            // ms and a status change at 1500 ms gives 1500 > 1000, so the next saveIfChanged
            // writes the map; without the stamp, status changes would never be saved.
            lastChangeTime = System.currentTimeMillis();
							/* Status change */
            Intent intent = new Intent();
            intent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The state travels as the enum constant's name, for example "READY", with the item
            // key in the FILE extra.
            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.STATUS",status.name());
            intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILE",key);
            broadcastManager.sendBroadcast(intent);
            // Broadcast first, direct callback second; a null external listener just means only
            // broadcast clients hear the change.
            if (externalStatusListener != null) {
                externalStatusListener.onStatusChanged(key,status);
            }
        }
    };

    // Receivers
    private AudioCacheSaverReceiver saverReceiver;
    // Like saverReceiver, these receivers stay null until onCreate registers them and are reset to
    // null in onDestroy; onCreate's null checks keep a receiver from being registered twice.
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    // Broadcaster
    LocalBroadcastManager broadcastManager;

    // Save/Load management
    private String currentName = "";
    // Name whose save is in flight, or "" when none. startSaver refuses to start a second save of
    // the same name, and the saver receiver ignores results for any other name and clears this
    // when the matching result arrives.
    private String savingFile;
    // Name whose plain load is in flight, or "". startLoader skips a name equal to it, and the
    // loader receiver clears it on a matching LOADED, CANCELLED, FILE_NOT_FOUND or ERROR.
    private String loadingFile;
    // Name of a load waiting for a save to finish. Each saver result (SAVED, CANCELLED or ERROR)
    // starts its load and clears it, and startLoader clears it when it loads that name directly.
    private String pendingName = "";
    // Set when the saver confirms a save of savingFile; hasChanged compares it with
    // lastChangeTime.
    private long lastSaveTime;
    // Stamped on every status change and after each load or merge; it is newer than lastSaveTime
    // exactly when unsaved changes exist.
    private long lastChangeTime;

    // Notification
    private NotificationManager notificationManager;
    // Created lazily and reused, so startForeground and every progress update change one
    // notification rather than making new ones.
    private NotificationCompat.Builder notificationBuilder;

    // Download management
    private int activeDownloads;
    // URIs queued or in flight. Created lazily and set back to null when it empties, so isQueued
    // checks for null.
    private Set<String> downloading;

    // Static, so every instance in the process shares one registry. A null map removes the key,
    // which matters because ConcurrentHashMap rejects null values; a null or empty key is ignored.
    public static void putCacheMap(String key, AudioCacheMap map) {
        if (key != null && key.length()>0) {
            if (cacheMaps == null) {
                // Created on first put; a concurrent map lets other threads read and write it
                // without extra locking.
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (map != null) {
                    cacheMaps.put(key,map);
                } else {
                    cacheMaps.remove(key);
                }
            }
        }
    }

    // Returns null for a null or empty key, before any map was put, and for names not registered.
    public static AudioCacheMap getCacheMap(String key) {
        if (key != null && key.length()>0 && cacheMaps != null) {
            return cacheMaps.get(key);
        }
        return null;
    }

    // Saves the current map under currentName only when hasChanged() holds; startSaver drops the
    // request when currentName is empty or a save of that name is already running.
    private void saveIfChanged() {
        if (hasChanged()) {
            System.currentTimeMillis();
            startSaver(currentName,cacheMap);
        }
    }

    // Writes a persistent flag "notfound_" plus the name into the private "AudioCacheService"
    // preferences. mergeAndDelete reads it so a file that was already merged, or is known to be
    // missing, is not loaded again. apply() stores it without blocking the caller.
    private static void markNotFound(Context context, String fileName) {
        if (fileName != null && fileName.length()>0) {
            SharedPreferences prefs =
                    context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_"+fileName,true);
                    editor.apply();
                }
            }
        }
    }

    // Publishes the map in the static registry under fileName before starting AudioCacheSaver,
    // because the intent carries only the name. Example: while savingFile is "a", a second request
    // for "a" is dropped until a SAVED, CANCELLED or ERROR for "a" clears savingFile, whereas a
    // request for "b" starts at once and replaces savingFile.
    private void startSaver(String fileName, AudioCacheMap cacheMap) {
        if (fileName != null && fileName.length()>0 && cacheMap != null &&
                (!fileName.equals(savingFile))) {
            Intent saveIntent =
                    new Intent(this, AudioCacheSaver.class);
            putCacheMap(fileName,cacheMap);
            saveIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME",fileName);
            savingFile = fileName;
            // Uses a foreground-service start, so the save can begin even when the app is not in
            // the foreground on newer Android versions.
            ContextCompat.startForegroundService(this,saveIntent);
        }
    }

    // Adopts fileName as the current cache. If no map is registered under that name, either a
    // fresh map (merge false, or no current map) or the existing current map (merge true) is
    // registered under it and a load is started to fill it. If a map is registered, it gets this
    // service's listeners, absorbs the current items when merge is set and it is a different
    // object, and becomes current. Example: makeCurrent("b") with "a" current saves "a", then
    // setCurrent("b", false) finds no "b", registers a new empty map and starts loading "b".
    private void setCurrent(String fileName, boolean merge) {
        AudioCacheMap cacheMap = getCacheMap(fileName);
        if(cacheMap == null) {
            if (!merge || this.cacheMap == null) {
                this.cacheMap = new AudioCacheMap(mapEventListener);
            }
            // Attaching the status listener before the map is registered means its state changes
            // are rebroadcast from the start.
            this.cacheMap.statusListener = statusListener;
            putCacheMap(fileName,this.cacheMap);
            startLoader(fileName);
        } else {
            cacheMap.listener=mapEventListener;
            cacheMap.statusListener = statusListener;
            // The identity check keeps a map from being merged into itself when the registered map
            // is already the current one.
            if (merge && this.cacheMap != null && (cacheMap != this.cacheMap)) {
                // Put previous cacheItems into the new one
                cacheMap.merge(this.cacheMap);
            }
            this.cacheMap = cacheMap;
        }
        // currentName changes on both paths, so later saves, downloads and loader results are
        // matched against the new name.
        currentName = fileName;
    }

    // Strictly greater: a change stamped in the same millisecond as the last save does not count
    // as unsaved.
    private boolean hasChanged() {
        return lastChangeTime>lastSaveTime;
    }

    // Uses the "audio_cache" channel, which onCreate creates on API 26+. Ongoing and alert-once
    // settings make repeated progress updates refresh quietly instead of alerting again.
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),"audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    // Saves the current map under an arbitrary name; startSaver ignores a null or empty name.
    private void saveTo(String fileName) {
        startSaver(fileName,cacheMap);
    }

    // A duplicate URI leaves the set unchanged, because it is a set.
    private void addDownloading(String from) {
        if (downloading == null) {
            downloading = new ArraySet<>();
        }
        downloading.add(from);
    }

    // Broadcaster for AudioCache events
    final void broadcastError() {
        // Generic ERROR broadcast with an empty FILE extra and no message, used when no file name
        // or message is at hand.
        Intent intent = new Intent();
        intent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILE","");
        broadcastManager.sendBroadcast(intent);
    }

    // Starts AudioCacheLoader with a plain startService unless that name is already loading; a
    // null or empty name is ignored. Clearing a matching pendingName stops the saver receiver from
    // loading the same name a second time.
    final void startLoader(String fileName) {
        if (fileName != null && fileName.length()>0 &&
                (!fileName.equals(loadingFile))) {
            Intent loadIntent =
                    new Intent(this, AudioCacheLoader.class);
            loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME",fileName);
            loadingFile = fileName;
            startService(loadIntent);
            if (fileName.equals(pendingName)) {
                pendingName = "";
            }
        }

    }

    // Like setStatus and setCached below, forwards to the current map and does nothing when the
    // map is null.
    @Override
    public final void setPercentage(String key, int percentage) {
        if (cacheMap != null) {
            cacheMap.setPercentage(key,percentage);
        }
    }

    @Override
    public final void setStatus(String key, CacheItem.CacheState status) {
        if (cacheMap != null) {
            cacheMap.setStatus(key,status);
        }
    }

    // Tells clients a download finished, with the source URI and the local path; used by the
    // downloader and updater receivers.
    final void broadcastDownloaded(String from, String to) {
        Intent intent = new Intent();
        intent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",from);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TO_PATH",to);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public final void setCached(String key, boolean notify) {
        if (cacheMap != null) {
            cacheMap.setCached(key,notify);
        }
    }

    // Returns true when the URI is already queued, is already cached with its file present, or a
    // download was started, and false when there is no map, the URI is null or empty, or caching
    // is disabled. Example: with overwrite false and a cached item whose file exists, the item is
    // marked READY and ALREADY_IN_CACHE is sent; if the file is gone, a new download starts
    // instead.
    @Override
    public final boolean download(String from, boolean overwrite, boolean autoPlay, PendingIntent autoPlayIntent) {
        // Checked first, so repeated requests for the same URI neither start a second
        // FileDownloader run nor count twice in activeDownloads.
        if (isQueued(from)) {
            return true;
        }

        if (cacheMap != null &&
                from != null && from.length()>0) {
            if (!overwrite && cacheMap.isCached(from)) {
                // Already in cache
                String to = cacheMap.getPath(from);
                // The file can disappear outside this code, so the cached flag alone is not
                // trusted.
                if (new File(to).exists()) {
                    // Set status
                    cacheMap.setStatus(from, CacheItem.CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",from);
                    intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TO_PATH",to);
                    broadcastManager.sendBroadcast(intent);
                    return true;
                }
            }

            // Global cache enabled
            if (CacheSettings.isCacheEnabled()) {
                // Use FileDownloader to perform the actual download
                Intent downloadIntent =
                        new Intent(this, FileDownloader.class);
                // QUEUED is set before any work so status clients see the request at once.
                cacheMap.setStatus(from, CacheItem.CacheState.QUEUED);
                // Create directory if needed
                File cacheDir = new File(cacheMap.getDirectory());
                //noinspection ResultOfMethodCallIgnored
                cacheDir.mkdirs();
                // Assign a file path
                String to = cacheMap.newPath(from);
                // Track the path
                cacheMap.setPath(from, to);
                // Go ahead
                downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",from);
                // The path is read back from the map after setPath, so the downloader writes to
                // exactly the path the map tracks.
                downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TO_PATH",cacheMap.getPath(from));
                downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ACCEPT_HEADER","audio/*");
                downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",autoPlay);
                // The current cache name travels with the download; when results come back, the
                // downloader receiver compares it with currentName to tell whether the download
                // belongs to the map that is now current.
                downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUDIO_CACHE_FILENAME",currentName);
                downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TIMESTAMP",System.currentTimeMillis());
                if (autoPlayIntent != null) {
                    downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT", autoPlayIntent);
                }
                downloadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.OVERWRITE", false);
                // Reject HTML responses
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                downloadIntent.putStringArrayListExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.UNACCEPTABLE_MIME_TYPES",unacceptableMimeTypes);

                // Keep the service in the foreground while downloading
                Notification notification = getNotificationBuilder()
                        .setContentText("")
                        .build();
                // Counted before startForeground; each finished, cancelled or failed download
                // decrements it, and the foreground state ends when it reaches zero.
                activeDownloads++;
                // Uses the same notification id as the progress updates, so they replace this
                // notification instead of adding new ones.
                startForeground(R.id.audio_download_notification, notification);
                startService(downloadIntent);

                // Recorded after the download starts, so later download() calls see it through
                // isQueued and the receivers can match its results.
                addDownloading(from);
                return true;
            }
        }
        return false;
    }

    // Also used by the map's deletion listener, where the first argument is a file name rather
    // than a URI.
    final void broadcastDeleted(String from, String to) {
        Intent intent = new Intent();
        intent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",from);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TO_PATH",to);
        broadcastManager.sendBroadcast(intent);
    }

    /* Load another cache file to merge it into the current one and delete it */

    @Override
    public final void mergeAndDelete(String fileName) {
        // Loads another cache file with MERGE_AND_DELETE set; the loader receiver then merges it
        // into the current map and deletes it. Names flagged by markNotFound, and the current name
        // itself, are skipped.
        if (fileName.length()>0) {
            if (fileName.length() > 0) {
                SharedPreferences prefs =
                        getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                boolean not_found = false;
                if (prefs != null) {
                    not_found = prefs.getBoolean("notfound_" + fileName, false);
                }
                if (!not_found && (!fileName.equals(currentName))) {
                    Intent loadIntent =
                            new Intent(this, AudioCacheLoader.class);
                    loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME", fileName);
                    loadIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.MERGE_AND_DELETE", true);
                    startService(loadIntent);
                }
            }
        }
    }

    // Broadcaster for AudioCache file errors
    final void broadcastFileError(String fileName, String errorMessage) {
        // Same ERROR action as broadcastError, but with a message and the related file or URI so
        // clients can report which item failed.
        Intent intent = new Intent();
        intent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE",errorMessage);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILE",fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /* Make current */

    @Override
    public final void makeCurrent(String fileName) {
        // Three cases. The same name as now does nothing. With no current name, setCurrent merges,
        // so items gathered before any name was set carry over. Otherwise the current map is
        // published under its name and saved, then the new name becomes current without merging.
        // When cacheMap is null, the switch happens directly.
        if (fileName.length()>0) {
            if (cacheMap != null) {
                if (fileName.equals(currentName)) {
                    // Do nothing, already current
                    return;
                }
                if (currentName == null || currentName.length() <= 0) {
                    setCurrent(fileName,true);
                    return;
                }
                // Registering before saveTo keeps the outgoing map reachable under its name after
                // the current reference moves to another map.
                putCacheMap(currentName,cacheMap);
                saveTo(currentName);
            }
            setCurrent(fileName,false);
        }
    }

    // False for a null URI or when nothing is being tracked.
    final boolean isQueued(String from) {
        return (downloading != null && from != null && downloading.contains(from));
    }

    @Override
    public final boolean download(String from) {
        // Shorthand for a download without overwrite or autoplay.
        return download(from,false,false,null);
    }

    @Override
    public final void cancelDownload(String from) {
        // Only QUEUED or DOWNLOADING items get a CANCEL request. The state becomes CANCELLED
        // later, when FileDownloader answers with its CANCELLED broadcast; the cache name lets
        // that receiver match the result.
        if (cacheMap != null && from != null && from.length()>0) {
            CacheItem.CacheState state = cacheMap.getStatus(from);
            if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING) {
                Intent intent =
                        new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",from);
                intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TIMESTAMP",System.currentTimeMillis());
                intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUDIO_CACHE_FILENAME",currentName);
                startService(intent);
            }
        }
    }

    // Returns true whenever the current map has the URI cached, even if its path is empty and
    // nothing is deleted, and false otherwise or when caching is disabled. An existing file is
    // deleted in the background; a missing file just resets the item to uncached and READY, with
    // no broadcast.
    @Override
    public final boolean deleteFromCache(final String uri) {
        if (cacheMap != null && uri != null && uri.length()>0 && CacheSettings.isCacheEnabled()) {
            if (cacheMap.isCached(uri)) {
                // This will work only for the current audio cache map
                final String path = cacheMap.getPath(uri);
                if (path != null && path.length()>0) {
                    if (new File(path).exists()) {
                        // The callback updates the map only after deletion succeeds, so a failed
                        // delete leaves the item cached and sends ERROR instead.
                        FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                            @Override
                            public final void onDeleted(boolean success) {
                                if (success) {
                                    cacheMap.setCached(uri,false);
                                    cacheMap.setStatus(uri,CacheItem.CacheState.READY);
                                    broadcastDeleted(uri,path);
                                } else {
                                    broadcastFileError(uri,getString(R.string.unable_to_delete_file,path));
                                }
                            }
                        });
                        // Deletion runs asynchronously, so this method returns true before the
                        // file is gone.
                        deleteTask.execute(path);
                    } else {
                        cacheMap.setCached(uri,false);
                        cacheMap.setStatus(uri,CacheItem.CacheState.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    // Gives CacheItem.empty() instead of null when there is no map, so callers need no null check.
    @Override
    public final CacheItem getItem(String key) {
        if (cacheMap != null) {
            return cacheMap.getItem(key);
        }
        return CacheItem.empty();
    }

    @Override
    public final boolean contains(String fileName) {
        if (cacheMap != null) {
            return cacheMap.contains(fileName);
        }
        return false;
    }

    @Override
    public final boolean isCached(String key) {
        if (cacheMap != null) {
            return cacheMap.isCached(key);
        }
        return false;
    }

    // Gives "" when there is no map.
    @Override
    public final String getPath(String key) {
        if (cacheMap != null) {
            return cacheMap.getPath(key);
        }
        return "";
    }

    // Where a cached file lives: an absolute path as it is, a bare name under the cache directory.
    public final String getCachedFilePath(String fileName) {
        if (cacheMap == null) {
            return "";
        }
        // Example: "song.mp3" with cache directory D gives D/song.mp3, while "/sdcard/x.mp3" comes
        // back unchanged.
        return new File(fileName).isAbsolute() ? fileName : new File(cacheMap.getDirectory(), fileName).getPath();
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME",fileName);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind to reach this service through the generic ServiceBinder.
        return new ServiceBinder<>(this);
    }

    // Sends the CANCELLED action; the saver receiver also uses it when a save is cancelled.
    final void broadcastLoadCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME",fileName);
        broadcastManager.sendBroadcast(intent);
    }

    // The broadcast manager is set up first because the listeners and receivers below send through
    // it, and the notification channel is created before any startForeground can use it.
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only on API 26 and later. Low importance, hidden on the lock
        // screen, and no badge, lights or vibration keep download progress unobtrusive.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The shared EMPTY instance is replaced with a fresh map, so this service's status
        // listener is never attached to EMPTY.
        if (cacheMap==null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(mapEventListener);
        }
        cacheMap.statusListener = statusListener;
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, intentFilter);
                // A restarted service starts with no save in flight, so saver results left over
                // from before are ignored.
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, intentFilter);
                // Likewise, no load is assumed in flight after creation.
                loadingFile = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    // Receivers are unregistered first, so no broadcast reaches a map that is about to be dropped.
    // The pending save starts while cacheMap is still set, because startSaver takes the current
    // map. Listeners are cleared last, so the map kept in the registry no longer calls back into
    // this service.
    @Override
    public void onDestroy() {
        // Unregister receivers
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Save before destroy
        saveIfChanged();

        // Reset listeners
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.listener = null;
        }
        cacheMap = null;

        // End of destroy
        super.onDestroy();
    }

    // Nothing beyond the default handling.
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    // Maps FileDownloader broadcasts onto the current map. isCurrentReceiver is true when the
    // download was started for the cache that is still current. Otherwise an event is applied only
    // if the current map contains the URI, and finished downloads are also forwarded to
    // AudioCacheUpdater for the cache file they belong to.
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String cacheFileName =
                    intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrentReceiver =
                    cacheFileName != null && cacheFileName.equals(currentName);

            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String from = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI");
                if (from != null && from.length()>0) {
                    // Adding the URI here lets isQueued report downloads this instance did not
                    // start through download().
                    if (isCurrentReceiver || cacheMap.contains(from)) {
                        String to = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TO_PATH");
                        cacheMap.setStatus(from,CacheItem.CacheState.DOWNLOADING);
                        // Save in downloading set too
                        addDownloading(from);
                        Intent intentDownloading = new Intent();
                        intentDownloading.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.broadcast.DOWNLOADING");
                        intentDownloading.addCategory(Intent.CATEGORY_DEFAULT);
                        intentDownloading.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI",from);
                        intentDownloading.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TO_PATH",to);
                        broadcastManager.sendBroadcast(intentDownloading);
                    }
                }
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String from = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI");
                if (from != null && from.length()>0) {
                    if (isCurrentReceiver || cacheMap.contains(from)) {
                        String to = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TO_PATH");
                        // Marked cached before DOWNLOADED, so status clients see a cached item
                        // when the state arrives.
                        cacheMap.setCached(from,true);
                        cacheMap.setStatus(from,CacheItem.CacheState.DOWNLOADED);
                        if (intent.getBooleanExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",false)) {
                            // An autoplay PendingIntent that was cancelled meanwhile is skipped
                            // silently.
                            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT");
                            if (autoPlayIntent != null) {
                                try {
                                    autoPlayIntent.send();
                                } catch (PendingIntent.CanceledException ignore) {}
                            }
                        }
                        // Computed before the URI leaves the set, because isQueued would be false
                        // afterwards.
                        boolean decrementActive = isCurrentReceiver || isQueued(from);
                        if (downloading != null) {
                            downloading.remove(from);
                            if (downloading.isEmpty()) {
                                downloading = null;
                            }
                        }
                        broadcastDownloaded(from,to);

                        // Update notification with remaining downloads
                        if (decrementActive) {
                            // Example: with 2 active, a finish leaves 1 and the notification
                            // stays; the next finish reaches 0, saves the map with the new entry
                            // and removes the notification.
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                // Save the cache map with the new entry
                                saveIfChanged();
                                // Remove notification if all downloads are finished

                                stopForeground(true);
                            }
                        }
                    }
                    // Mark as downloaded in the cache file the download belongs to
                    if (!isCurrentReceiver) {
                        // The download was started for a different cache name, so
                        // AudioCacheUpdater records it in that file. It gets the original extras
                        // plus the cache name, key and path, and is started with a
                        // foreground-service start.
                        String to = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TO_PATH");
                        if (cacheFileName != null && cacheFileName.length()>0 &&
                                from != null && from.length()>0 &&
                                to != null && to.length()>0) {
                            Intent updateIntent = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                updateIntent.putExtras(intent.getExtras());
                            }
                            updateIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUDIO_CACHE_FILENAME",cacheFileName);
                            updateIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.KEY",from);
                            updateIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PATH",to);
                            ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                        }
                    }
                }
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String from = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI");
                if (from != null && from.length()>0) {
                    if (isCurrentReceiver || cacheMap.contains(from)) {
                        // Missing extras default to 0; both values become ints for the
                        // notification progress bar.
                        long progressBytes = intent.getLongExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PROGRESS_BYTES",0);
                        long totalBytes = intent.getLongExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TOTAL_BYTES",0);
                        String to = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TO_PATH");
                        String text = "";
                        if (to != null) {
                            // Shows only the file name. Example: "/data/cache/a1.mp3" gives
                            // "a1.mp3"; a backslash is the fallback separator, and a path with
                            // neither separator is shown whole.
                            int lastSlash = to.lastIndexOf('/');
                            if (lastSlash<0) {
                                lastSlash = to.lastIndexOf('\\');
                            }
                            if (lastSlash>=0) {
                                text = to.substring(lastSlash+1);
                            } else {
                                text = to;
                            }
                        }
                        Notification notification = getNotificationBuilder()
                                .setContentText(text)
                                .setProgress((int) totalBytes, (int) progressBytes, false)
                                .build();

                        // Same id as startForeground, so this updates the foreground notification
                        // in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String from = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI");
                if (from != null && from.length() > 0) {
                    if (isCurrentReceiver || cacheMap.contains(from)) {
                        // Called by fileDownloader when stopping a download
                        cacheMap.setStatus(from, CacheItem.CacheState.CANCELLED);

                        // Computed before removal from the set, for the same reason as
                        // decrementActive.
                        boolean from_queue = isCurrentReceiver || isQueued(from);
                        if (from_queue) {
                            // Update notification with remaining downloads
                            if (downloading != null) {
                                downloading.remove(from);
                                if (downloading.isEmpty()) {
                                    downloading = null;
                                }
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                // Save the cache map with the canceled download
                                saveIfChanged();
                                // Remove notification if all downloads are finished

                                stopForeground(true);
                            }
                        }
                    }
                }
            }
            // Failures carry the downloader's message when there is one; otherwise the generic
            // error broadcast goes out.
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.ERROR".equals(action)) {
                String from = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI");
                if (from != null && from.length()>0) {
                    if (isCurrentReceiver || cacheMap.contains(from)) {
                        cacheMap.setStatus(from,CacheItem.CacheState.ERROR);

                        String errorMessage = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length()>0) {
                            Intent intentError = new Intent();
                            intentError.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.broadcast.ERROR");
                            intentError.addCategory(Intent.CATEGORY_DEFAULT);
                            intentError.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE",errorMessage);
                            intentError.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILE",from);
                            broadcastManager.sendBroadcast(intentError);
                        } else {
                            broadcastError();
                        }

                        // Same bookkeeping as for cancellation: remove from the set, decrement,
                        // and save and stop the foreground state at zero.
                        boolean from_queue = isCurrentReceiver || isQueued(from);
                        if (from_queue) {
                            // Update notification with remaining downloads
                            if (downloading != null) {
                                downloading.remove(from);
                                if (downloading.isEmpty()) {
                                    downloading = null;
                                }
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                // Save the cache map with the failed download
                                saveIfChanged();
                                // Remove notification if all downloads are finished

                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    // Handles AudioCacheSaver results only for the name in savingFile, so stale results are
    // ignored. Each matching result clears savingFile and then starts any pending load.
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFile)) {
                    // Stamping the save time makes hasChanged() false until the next status
                    // change.
                    lastSaveTime = System.currentTimeMillis();
                    Intent intentSaved = new Intent();
                    intentSaved.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.broadcast.SAVED");
                    intentSaved.addCategory(Intent.CATEGORY_DEFAULT);
                    intentSaved.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME",fileName);
                    broadcastManager.sendBroadcast(intentSaved);
                    savingFile = "";
                    if (pendingName != null && pendingName.length()>0) {
                        startLoader(pendingName);
                        pendingName = "";
                    }
                }
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFile)) {
                    // A cancelled save is reported with the same CANCELLED broadcast used for
                    // cancelled loads.
                    broadcastLoadCancelled(fileName);
                    savingFile = "";
                    if (pendingName != null && pendingName.length()>0) {
                        startLoader(pendingName);
                        pendingName = "";
                    }
                }
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFile)) {
                    broadcastError();
                    savingFile = "";
                    if (pendingName != null && pendingName.length()>0) {
                        startLoader(pendingName);
                        pendingName = "";
                    }
                }
            }
        }
    }

    // Handles AudioCacheLoader results. MERGE_AND_DELETE marks loads started by mergeAndDelete;
    // all other loads are plain loads checked against currentName or loadingFile.
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME");
                if (fileName != null && fileName.length()>0) {
							/* Results from where? */
                    if (intent.getBooleanExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.MERGE_AND_DELETE", false)) {
								/* Merge and delete from file */
                        AudioCacheService service = AudioCacheService.this;
                        boolean success = false;
                        if (fileName!=null && fileName.length()>0 &&
                                (!fileName.equals(currentName))) {
								    /* Set current excluding saving */
                            AudioCacheMap cacheMap = getCacheMap(fileName);
                            if (cacheMap != null) {
                                if (cacheMap != null) {
                                    cacheMap.listener=service.mapEventListener;
                                    cacheMap.statusListener = service.statusListener;
                                    if (cacheMap != service.cacheMap && service.cacheMap != null) {
                                        // Put previous cacheItems into the new one
                                        cacheMap.merge(service.cacheMap);
                                    }
                                    service.cacheMap = cacheMap;
                                    // Re-registering under currentName makes the current name's
                                    // registry entry point at the merged map.
                                    putCacheMap(service.currentName, service.cacheMap);
                                }
		    	    		   	  // Delete file
                                File file = service.getFileStreamPath(fileName);
                                final String filePath = file.getAbsolutePath();
                                if (file.exists()) {
                                    FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public final void onDeleted(boolean success) {
                                        }
                                    });
                                    deleteTask.execute(filePath);
                                }
		    	    			  /* Avoid subsequent loads */
                                markNotFound(service,fileName);
                                if (fileName != null && fileName.length()>0) {
                                    if (cacheMaps != null) {
                                        // Dropped so the loaded file's name no longer resolves to
                                        // the merged map that is now current.
                                        cacheMaps.remove(fileName);
                                    }
                                }
                                success = true;
                            }
                        }
                        if (success) {
                            // Stamping the change time ensures the merged result is saved by the
                            // next saveIfChanged.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    } else {
							/* Normal load */
                        if (fileName.equals(currentName)) {
                            // setCurrent with merge adopts the map registered under the name and
                            // merges the current items into it when it is a different object; if
                            // nothing is registered, it keeps the current map and starts a load.
                            setCurrent(fileName, true);
                            if (fileName.equals(pendingName)) {
                                pendingName = "";
                            }
							   /* Broadcast to clients */
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                            loadingFile = "";
                        }
                    }
                }
            } else if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME");
                // Only the load that is in flight is reported as cancelled.
                if (fileName != null && fileName.equals(loadingFile)) {
                    broadcastLoadCancelled(fileName);
                    loadingFile = "";
                }
            } else if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME");
					/* Results from where? */
                if (intent.getBooleanExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.MERGE_AND_DELETE", false)) {
						/* Merge from file */
                    markNotFound(AudioCacheService.this,fileName);
                } else {
							/* Normal load */
                    if (fileName != null && fileName.equals(loadingFile)) {
                        broadcastError();
                        loadingFile = "";
                    }
                }
            } else if("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME");
					/* Errors while merging are ignored */
                if (!intent.getBooleanExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.MERGE_AND_DELETE", false)
                        && fileName != null && fileName.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }
            }
        }
    }

    // Dispatches intent actions: START and SET_ITEM do nothing, SAVE_CACHE and LOAD_CACHE default
    // to the current name, and DOWNLOAD and DELETE call the same methods as bound clients.
    // Example: SAVE_CACHE with ONLY_IF_CHANGED and no change since the last save starts nothing.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.START")) {
				/* Nothing to do on START */
        } else if (action.equals("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME");
            // With neither an extra nor a current name, fileName stays null or empty, and saveTo
            // ignores it.
            if (fileName == null || fileName.length() == 0) {
						/* Save to current */
                if (currentName != null && currentName.length()>0) {
                    fileName = currentName;
                }
            }
            if (intent.getBooleanExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ONLY_IF_CHANGED",false)) {
                if (hasChanged()) {
                    saveTo(fileName);
                }
            } else {
                saveTo(fileName);
            }

        } else if (action.equals("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME");
            // startLoader likewise ignores a null or empty name.
            if (fileName == null || fileName.length() == 0) {
						/* Load current */
                if (currentName != null && currentName.length()>0) {
                    fileName = currentName;
                }
            }
            startLoader(fileName);
        } else if (action.equals("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.SET_ITEM")) {
				/* Nothing to do on SET_ITEM */
        } else if (action.equals("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DOWNLOAD")) {
            String from = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.OVERWRITE",false);
            boolean autoplay = intent.getBooleanExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT");
            // A null or empty FROM_URI makes download() return false without starting anything.
            download(from,overwrite,autoplay,autoplayIntent);
        } else if (action.equals("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCache.action.DELETE")) {
            String from = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI");
            deleteFromCache(from);
        }
        // Not sticky, so the system does not recreate the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Nothing beyond the default handling; downloads in progress are left as they are.
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again later.
        return true;
    }

    // Handles AudioCacheUpdater results for downloads that were recorded in a cache file other
    // than the current one. If the key is still tracked, it is removed and activeDownloads is
    // decremented, ending the foreground state at zero.
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.KEY");
                if (key != null && key.length()>0) {
                    String path = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PATH");
                    // Autoplay fires after the record is saved, using the PendingIntent copied in
                    // from the original download extras.
                    if (intent.getBooleanExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY",false)) {
                        PendingIntent autoPlayIntent = intent.getParcelableExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try {
                                autoPlayIntent.send();
                            } catch (PendingIntent.CanceledException ignore) {}
                        }
                    }
                    // Stop foreground if all downloads are finished
                    if (isQueued(key)) {
                        // Broadcast to clients
                        downloading.remove(key);
                        if (downloading.isEmpty()) {
                            downloading = null;
                        }

                        // Both branches broadcast DOWNLOADED; only a tracked key also affects the
                        // counter and the notification.
                        broadcastDownloaded(key,path);

                        // Update notification with remaining downloads
                        activeDownloads--;
                        // Reaching zero saves any pending changes and removes the notification, as
                        // in the downloader receiver.
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            // Save the cache map with the new entry
                            saveIfChanged();
                            // Remove notification

                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key,path);
                    }
                }
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.KEY");
                // Untracked keys are ignored, so each download decrements the counter at most
                // once.
                if (key != null && key.length()>0 && isQueued(key)) {
                    // Update notification with remaining downloads
                    downloading.remove(key);
                    if (downloading.isEmpty()) {
                        downloading = null;
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        // Save the cache map without canceled downloads
                        saveIfChanged();
                        // Remove notification

                        stopForeground(true);
                    }
                }
            }
            if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.KEY");
                // Same bookkeeping as cancellation; the failure itself is not rebroadcast to
                // clients.
                if (key != null && key.length()>0 && isQueued(key)) {
                    // Update notification with remaining downloads
                    downloading.remove(key);
                    if (downloading.isEmpty()) {
                        downloading = null;
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        // Save the cache map without aborted downloads
                        saveIfChanged();
                        // Remove notification

                        stopForeground(true);
                    }
                }
            }
        }
    }
}
