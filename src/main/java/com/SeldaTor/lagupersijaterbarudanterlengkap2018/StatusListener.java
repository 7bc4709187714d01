package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * Told by an AudioCacheMap each time the state of one of its entries changes.
 */
public interface StatusListener {
    void onStatusChanged(String key, CacheItem.CacheState status);
}
