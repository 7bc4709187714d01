package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of an audio file on a worker thread and hands them to a TrackInfoCallback on
 * the main thread, null when the file cannot be read or has no tags. execute() takes a file path
 * or a URL.
 */
public class FileMetadataTask extends InfoLoadTask<String, TrackInfo> {

    private final TrackInfoCallback callback;

    public FileMetadataTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... sources) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A path is opened by the app itself; a URL is read by the media framework.
            if (sources[0].startsWith("/")) {
                retriever.setDataSource(sources[0]);
            } else {
                retriever.setDataSource(sources[0], new HashMap<String, String>());
            }
            return TrackInfo.from(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        callback.onTrackInfo(info);
    }
}
