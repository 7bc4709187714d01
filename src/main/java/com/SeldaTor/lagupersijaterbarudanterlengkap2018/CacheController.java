package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.PendingIntent;

/**
 * The calls a bound client makes on the audio cache. Every key is a track URI.
 */
public interface CacheController {
    void setPercentage(String key, int percentage);

    void setStatus(String key, CacheItem.CacheState status);

    void setCached(String key, boolean cached);

    boolean download(String from, boolean overwrite, boolean autoPlay, PendingIntent autoPlayIntent);

    boolean download(String from);

    // Loads fileName, folds the current entries into it, makes it current and deletes the file.
    void mergeAndDelete(String fileName);

    // Saves the current map under its name, then loads fileName and makes it current.
    void makeCurrent(String fileName);

    void cancelDownload(String from);

    boolean deleteFromCache(String uri);

    CacheItem getItem(String key);

    boolean contains(String key);

    boolean isCached(String key);

    String getPath(String key);
}
