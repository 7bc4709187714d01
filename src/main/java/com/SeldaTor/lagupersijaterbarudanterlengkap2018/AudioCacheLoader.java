package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a cache file from the app's private files into a new AudioCacheMap, registers the map
 * with AudioCacheService under the file's name, then replies LOADED, FILE_NOT_FOUND or ERROR.
 * Each reply carries FILENAME and echoes MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME");
        Intent reply = new Intent();
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FILENAME",fileName);
        reply.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.MERGE_AND_DELETE",false));
        try {
            AudioCacheMap cacheMap = new AudioCacheMap(null);
            InputStream in = openFileInput(fileName);
            try {
                cacheMap.load(in);
            } finally {
                in.close();
            }
            // The service looks the map up by name when the reply arrives.
            AudioCacheService.putCacheMap(fileName,cacheMap);
            reply.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheLoader.broadcast.LOADED");
        } catch (FileNotFoundException e) {
            reply.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
        } catch (IOException e) {
            reply.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.AudioCacheLoader.broadcast.ERROR");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
