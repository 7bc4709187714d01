package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * One entry of an AudioCacheMap: the cache state of a track, whether its file is kept in the
 * cache, and where that file is. The map keys entries by track URI.
 */
public class CacheItem {

    // The states a track goes through in the cache. Downloads set QUEUED, DOWNLOADING,
    // DOWNLOADED, CANCELLED or ERROR, and READY once a file is found in the cache or removed from
    // it. The screens set PLAYING, STREAMING, PAUSED and STOPPED, and NONE to clear a state.
    public enum CacheState {
        NONE,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        CANCELLED,
        ERROR,
        READY,
        PLAYING,
        STREAMING,
        PAUSED,
        STOPPED
    }

    public CacheState state = CacheState.NONE;
    // True while the file at fileName is kept as the cached copy of the track.
    public boolean downloaded;
    // Absolute path of the track's file in the cache directory, or "" before one is assigned.
    public String fileName = "";
    public int percentage;

    // A fresh entry in state NONE, not part of any map.
    public static CacheItem empty() {
        return new CacheItem();
    }
}
