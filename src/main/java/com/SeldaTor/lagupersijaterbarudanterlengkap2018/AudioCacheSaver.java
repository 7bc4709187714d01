package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the map AudioCacheService registered under FILENAME to the app's private file of that
 * name, then replies SAVED or ERROR with FILENAME. Started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    // The notification a cache file writer shows while it runs in the foreground, on the
    // "audio_cache" channel that AudioCacheService creates.
    static Notification buildNotification(Context context) {
        return new NotificationCompat.Builder(context.getApplicationContext(),"audio_cache")
                .setContentTitle(context.getString(R.string.status_saving_cache))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setOngoing(true)
                .setShowWhen(false)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground at once.
        startForeground(R.id.audio_cache_saver_notification, buildNotification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME");
        Intent reply = new Intent("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheSaver.broadcast.ERROR");
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME",fileName);
        AudioCacheMap cacheMap = AudioCacheService.getCacheMap(fileName);
        if (cacheMap != null) {
            try {
                OutputStream out = openFileOutput(fileName, MODE_PRIVATE);
                try {
                    cacheMap.save(out);
                } finally {
                    out.close();
                }
                reply.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheSaver.broadcast.SAVED");
            } catch (IOException ignore) {}
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
