package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the 7.html status page of a live stream's Shoutcast v1 server on a worker thread and
 * hands the parsed line to a TrackCallback on the main thread. execute() takes the stream URL.
 */
public class StreamInfoTask extends InfoLoadTask<String, TrackMetadata> {

    /**
     * onError gets the URL given to execute() and a code: -1 the page could not be fetched,
     * -3 its line could not be read, -2 the task was cancelled. After -1 or -3, onMetadata follows
     * with TrackMetadata.empty(), so the screen stops waiting.
     */
    public interface TrackCallback {
        void onMetadata(TrackMetadata metadata);

        void onError(String url, int code);
    }

    private static final int ERROR_FETCH = -1;
    private static final int ERROR_CANCELLED = -2;
    private static final int ERROR_BAD_LINE = -3;

    private final TrackCallback callback;
    private String url;
    private int errorCode;

    public StreamInfoTask(TrackCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackMetadata doInBackground(String... urls) {
        url = urls[0];
        String page;
        try {
            page = fetch(new URL(new URL(url), "/7.html"));
        } catch (IOException e) {
            errorCode = ERROR_FETCH;
            return null;
        }
        // The page is one line between HTML tags:
        // currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle
        // The song title may itself hold commas, so it takes the rest of the line.
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            errorCode = ERROR_BAD_LINE;
            return null;
        }
        try {
            return new TrackMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            errorCode = ERROR_BAD_LINE;
            return null;
        }
    }

    private static String fetch(URL pageUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) pageUrl.openConnection();
        try {
            // Shoutcast v1 sends the status page only to browsers; other clients get the audio.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + pageUrl);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                StringBuilder page = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    page.append(line);
                }
                return page.toString();
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (metadata == null) {
            callback.onError(url, errorCode);
            metadata = TrackMetadata.empty();
        }
        callback.onMetadata(metadata);
    }

    @Override
    protected void onCancelled() {
        // The screen cancelled and waits no more, so only the code goes back.
        callback.onError(url, ERROR_CANCELLED);
    }
}
