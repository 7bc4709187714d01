package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.os.Environment;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache entries of one cache file, keyed by track URI. Setters create a missing entry.
 * AudioCacheSaver and AudioCacheUpdater read a map on their worker thread while the service
 * changes it on the main thread, so the entries sit in a ConcurrentHashMap.
 */
public class AudioCacheMap {

    // Stands for "no map"; the service replaces it with a map of its own.
    public static final AudioCacheMap EMPTY = new AudioCacheMap(null);

    private final Map<String,CacheItem> items = new ConcurrentHashMap<>();

    // Set and cleared by AudioCacheService, because a map can outlive the service in its registry.
    MapEventListener listener;
    StatusListener statusListener;

    public interface MapEventListener {
        // fileName is the key whose file was deleted, filePath the file.
        void onFileDeleted(String fileName, String filePath, boolean success);
    }

    public AudioCacheMap(MapEventListener listener) {
        this.listener = listener;
    }

    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key,item);
        }
        return item;
    }

    // The status listener hears only real changes.
    public void setStatus(String key, CacheItem.CacheState status) {
        CacheItem item = item(key);
        if (item.state != status) {
            item.state = status;
            if (statusListener != null) {
                statusListener.onStatusChanged(key,status);
            }
        }
    }

    // NONE for an unknown key.
    public CacheItem.CacheState getStatus(String key) {
        return getItem(key).state;
    }

    public void setCached(String key, boolean cached) {
        item(key).downloaded = cached;
    }

    public boolean isCached(String key) {
        return getItem(key).downloaded;
    }

    // "" for an unknown key or one with no file assigned.
    public String getPath(String key) {
        return getItem(key).fileName;
    }

    // A file replaced by a new path is deleted, because the map no longer knows of it. The
    // listener is told either way.
    public void setPath(String key, String path) {
        CacheItem item = item(key);
        String oldPath = item.fileName;
        item.fileName = path;
        if (oldPath.length()>0 && !oldPath.equals(path) && new File(oldPath).exists()) {
            boolean success = new File(oldPath).delete();
            if (listener != null) {
                listener.onFileDeleted(key,oldPath,success);
            }
        }
    }

    public void setPercentage(String key, int percentage) {
        item(key).percentage = percentage;
    }

    // The app's own folder on external storage, the one Context.getExternalFilesDir(
    // Environment.DIRECTORY_MUSIC) gives; the map has no Context to ask for it.
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.SeldaTor.lagupersijaterbarudanterlengkap2018/files/" + Environment.DIRECTORY_MUSIC).getPath();
    }

    // A path in the cache directory named after the URI's file, that no file and no other entry
    // has yet. For example "song.mp3", then "1_song.mp3", "2_song.mp3".
    public String newPath(String key) {
        String name = URLUtil.guessFileName(key, null, null);
        File file = new File(getDirectory(), name);
        for (int i = 1; file.exists() || isPathTaken(key, file.getPath()); i++) {
            file = new File(getDirectory(), i + "_" + name);
        }
        return file.getPath();
    }

    private boolean isPathTaken(String key, String path) {
        for (Map.Entry<String,CacheItem> entry : items.entrySet()) {
            if (!entry.getKey().equals(key) && path.equals(entry.getValue().fileName)) {
                return true;
            }
        }
        return false;
    }

    public boolean contains(String key) {
        return items.containsKey(key);
    }

    // CacheItem.empty() for an unknown key; that entry is not added to the map.
    public CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    // Takes in every entry of other. An entry of other replaces one under the same key.
    public void merge(AudioCacheMap other) {
        items.putAll(other.items);
    }

    // Reads entries written by save() into this map.
    void load(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(in));
        int count = data.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = new CacheItem();
            String key = data.readUTF();
            item.state = CacheItem.CacheState.valueOf(data.readUTF());
            item.downloaded = data.readBoolean();
            item.fileName = data.readUTF();
            item.percentage = data.readInt();
            items.put(key,item);
        }
    }

    // Writes the entry count, then key, state name, cached flag, path and percentage of each.
    void save(OutputStream out) throws IOException {
        ArrayList<Map.Entry<String,CacheItem>> entries = new ArrayList<>(items.entrySet());
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(out));
        data.writeInt(entries.size());
        for (Map.Entry<String,CacheItem> entry : entries) {
            CacheItem item = entry.getValue();
            data.writeUTF(entry.getKey());
            data.writeUTF(item.state.name());
            data.writeBoolean(item.downloaded);
            data.writeUTF(item.fileName);
            data.writeInt(item.percentage);
        }
        data.flush();
    }
}
