package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches a URL into a file on the calling thread. A partial file is removed when the fetch
 * fails or is stopped, so that an existing file always means a finished download.
 */
public final class FileFetcher {

    public interface DownloadListener {
        // Returns true when the download should stop.
        boolean reportProgress(long progressBytes);

        // Number of bytes between progress reports.
        int getChunkSize();

        // Called once the total size is known; 0 when the server does not say.
        void setTotalBytes(long totalBytes);
    }

    private FileFetcher() {
    }

    public static void download(String fromUri, File toFile, String acceptHeader,
            Collection<String> unacceptableMimeTypes, DownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        boolean complete = false;
        try {
            if (acceptHeader != null) connection.setRequestProperty("Accept", acceptHeader);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode + " for " + fromUri);
            }

            // The MIME type is compared without its parameters, e.g. "text/html; charset=utf-8".
            String contentType = connection.getContentType();
            if ((contentType != null) && (unacceptableMimeTypes != null)) {
                String mimeType = contentType.split(";")[0].trim().toLowerCase();
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable MIME type " + mimeType + " for " + fromUri);
                }
            }

            long totalBytes = Math.max(connection.getContentLength(), 0);
            if (listener != null) listener.setTotalBytes(totalBytes);

            File parent = toFile.getParentFile();
            if ((parent != null) && !parent.exists()) parent.mkdirs();

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(toFile);
            try {
                byte[] buffer = new byte[8192];
                long bytesRead = 0;
                long nextReport = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    bytesRead += count;
                    if ((listener != null) && (bytesRead >= nextReport)) {
                        if (listener.reportProgress(bytesRead)) return;
                        nextReport = bytesRead + listener.getChunkSize();
                    }
                }
                complete = true;
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
            if (!complete) toFile.delete();
        }
    }
}
