package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.os.Environment;

/**
 * The conditions the audio cache works under.
 */
public final class CacheSettings {

    private CacheSettings() {
    }

    // Cached files live on external storage (AudioCacheMap.getDirectory), so the cache is usable
    // only while that storage is mounted, as it is on a device by default.
    public static boolean isCacheEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Items left queued are queued again while the cache is usable.
    public static boolean isQueueEnabled() {
        return isCacheEnabled();
    }
}
