package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a finished download in a cache file that is not the current one: the entry KEY gets
 * the file PATH, the cached flag and DOWNLOADED in the map registered under
 * AUDIO_CACHE_FILENAME (or read from that file), and the map is written back. Replies SAVED or
 * ERROR with the request's extras. Started as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_updater_notification, AudioCacheSaver.buildNotification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.KEY");
        Intent reply = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheUpdater.broadcast.ERROR");
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // KEY, PATH, AUTOPLAY and AUTOPLAY_INTENT go back to the service.
        reply.putExtras(intent);
        try {
            AudioCacheMap cacheMap = AudioCacheService.getCacheMap(fileName);
            if (cacheMap == null) {
                cacheMap = new AudioCacheMap(null);
                try {
                    InputStream in = openFileInput(fileName);
                    try {
                        cacheMap.load(in);
                    } finally {
                        in.close();
                    }
                } catch (FileNotFoundException ignore) {
                    // A cache file not saved yet starts empty.
                }
            }
            cacheMap.setPath(key,intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PATH"));
            cacheMap.setCached(key,true);
            cacheMap.setStatus(key,CacheItem.CacheState.DOWNLOADED);
            OutputStream out = openFileOutput(fileName, MODE_PRIVATE);
            try {
                cacheMap.save(out);
            } finally {
                out.close();
            }
            reply.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheUpdater.broadcast.SAVED");
        } catch (IOException ignore) {}
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
