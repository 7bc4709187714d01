/*
 * An IntentService that downloads one file per queued intent on its worker thread and reports each
 * stage through local broadcasts. onHandleIntent reads the source URI, target path and options
 * from the intent extras, then downloadFile resolves the target file, holds a Wi-Fi lock and hands
 * the transfer to FileFetcher with a ProgressReporter that broadcasts progress. A cancel intent is
 * checked on the main thread in onStartCommand, which, when it matches the current URI and
 * timestamp, sets the shared stopped flag and the reporter's cancelled flag, which reportProgress
 * hands back to FileFetcher; onDestroy sets the same flags. Each broadcast copies the extras of
 * the intent it is given.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * currentUri and timestamp describe the running download; onHandleIntent writes them on the
     * worker thread and onStartCommand reads them on the main thread, hence volatile.
     */
    private volatile String currentUri;
    private volatile long timestamp;
    /**
     * Set by a matching cancel or by onDestroy and never cleared within this instance, so once
     * true any later download here ends with a cancelled broadcast instead of a finished one.
     */
    private volatile boolean stopped;

    LocalBroadcastManager broadcastManager;
    /**
     * Replaced for each download before the fetch starts, so a cancel from the main thread can
     * flag the one currently in use.
     */
    volatile ProgressReporter reporter;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Bridges FileFetcher's callbacks to progress broadcasts and answers each progress report with
     * the cancelled flag.
     */
    private final class ProgressReporter implements FileFetcher.DownloadListener {
        /**
         * Written from the main thread by onStartCommand or onDestroy and read on the download
         * thread, hence volatile.
         */
        volatile boolean cancelled;

        private String fromUri;
        private long totalBytes;
        /**
         * A copy of the request intent made in downloadFile; its extras ride along on every
         * progress broadcast.
         */
        private Intent originalIntent;

        ProgressReporter(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        /**
         * Broadcasts nothing once cancelled; the return value is true exactly when the download
         * was cancelled.
         */
        @Override public final boolean reportProgress(long progressBytes) {
            if (!cancelled) {
                broadcastProgress(this.fromUri, progressBytes, this.totalBytes, this.originalIntent);
            }
            return cancelled;
        }

        @Override public final int getChunkSize() {
            // Chunk is 5% of the total with a 2 MiB floor: a 100 MiB total gives 5 MiB, a 10 MiB
            // total gives 512 KiB so the floor of 2 MiB wins, and while totalBytes is still 0 the
            // result is 2 MiB.
            return Math.max((int) (this.totalBytes * 0.05), 2 * 1024 * 1024);
        }

        @Override public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }

    // Downloads a single file, returns the local file the file was downloaded to if successful, or null otherwise.
    private File downloadFile(String fromUri, String toPath, String acceptHeader,
            Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {

        // onHandleIntent has already rejected null values, so this only guards other callers; null
        // means no finished broadcast.
        if ((fromUri == null) || (toPath == null)) return null;

        File file = new File(toPath);
        // When the target is an existing directory, the file name is guessed from the URI alone
        // and the file placed inside it; otherwise toPath itself is the file.
        if (file.isDirectory()) {
            String fileName = URLUtil.guessFileName(fromUri, null, null);
            if (fileName == null) {
                // Thrown before the try block and unchecked, so it escapes onHandleIntent without
                // any error broadcast.
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            file = new File(file, fileName);
        }

        // Make sure this file doesn't already exist, if overwrites are disabled
        if ((!overwrite) && file.exists()) {
            // An existing file counts as success: onHandleIntent broadcasts it as downloaded with
            // no network access.
            return file;
        }

        WifiManager.WifiLock wifiLock = null;

        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            // A full-mode Wi-Fi lock keeps the radio active during the transfer; the finally block
            // releases it.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

            // Make sure the wifi lock is not reference counted
            if (wifiLock != null) {
                wifiLock.setReferenceCounted(false);

                // If the wifi lock can't be acquired, still perform the download.
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException ex) {
                    ex.printStackTrace();
                }
            }

            // Broadcast that we're downloading this file, so UI's aware
            broadcastDownloading(fromUri, file.getAbsolutePath(), originalIntent);

            // Perform the download
            this.reporter = new ProgressReporter(fromUri, new Intent(originalIntent));
            // The reporter was stored in the field just above before this call, so a cancel
            // arriving during the fetch can flag it.
            FileFetcher.download(fromUri, file, acceptHeader, unacceptableMimeTypes, this.reporter);
        } catch (IOException ex) {
            // Only IOException is turned into an error broadcast; the null return then stops
            // onHandleIntent from sending a finished broadcast.
            ex.printStackTrace();

            // Broadcast that an error occurred
            broadcastError(fromUri, ex.getMessage(), originalIntent);
            return null;
        } finally {
            // With reference counting off, one release frees the lock however many acquires ran;
            // isHeld skips the release when acquire failed.
            if ((wifiLock != null) && wifiLock.isHeld()) wifiLock.release();
        }

        // onHandleIntent checks stopped before using this result, so a cancelled run is reported
        // as cancelled, not downloaded.
        return file;
    }

    // Broadcasts that we're currently downloading a file
    private void broadcastDownloading(String fromUri, String toPath, Intent originalIntent) {
        // Request extras are copied first, so FROM_URI and TO_PATH put afterwards replace
        // same-named request extras; TO_PATH here is the resolved file path, not the requested
        // directory.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.DOWNLOADING");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sent once per progress report; totalBytes is what setTotalBytes last stored, or 0 if it was
     * never called.
     */
    private void broadcastProgress(String fromUri, long bytesDownloaded, long totalBytes, Intent originalIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.PROGRESS");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.PROGRESS_BYTES", bytesDownloaded);
        broadcastIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TOTAL_BYTES", totalBytes);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    // Broadcasts that an uncaught error occurred downloading a file
    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
        // Carries either an exception message or the invalid-parameters string; FROM_URI is null
        // when the request lacked it.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    // Broadcasts that the file download was cancelled
    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This one also checks getExtras for null, since onStartCommand passes it the cancel
        // intent, which can carry no extras.
        if ((originalIntent != null) && (originalIntent.getExtras() != null)) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override public void onCreate() {
        super.onCreate();

        // Every broadcast method dereferences this, so it must be set before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override public void onDestroy() {
        // Flags the stop before teardown so a fetch still running on the worker thread sees the
        // cancel through the reporter.
        this.stopped = true;

        if (this.reporter != null) {
            this.reporter.cancelled = true;
        }

        super.onDestroy();
    }

    /**
     * IntentService runs this on one worker thread, one intent at a time in arrival order, so at
     * most one download is active and the fields describe it.
     */
    @Override protected void onHandleIntent(final Intent intent) {
        // Cancellation requests are handled in onStartCommand and are not downloads.
        if ("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
        this.currentUri = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI");
        // A missing timestamp reads as 0, which turns off the age check in onStartCommand.
        this.timestamp = intent.getLongExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TIMESTAMP", 0);
        String toDirectory = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true, so without this extra an existing file is fetched again.
        boolean overwrite = intent.getBooleanExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.OVERWRITE", true);

        // An invalid request is reported here as an error, so downloadFile's own null check is not
        // reached for these values.
        if ((this.currentUri == null) || (toDirectory == null)) {
            broadcastError(this.currentUri, this.getString(R.string.error_invalid_parameters), intent);
            return;
        }

        // Null comes back only after an error that was already broadcast, so the branches below
        // add nothing in that case.
        File downloadedFile = downloadFile(this.currentUri, toDirectory, acceptHeader, unacceptableMimeTypes, overwrite, intent);
        // stopped is tested before the result, so a download cancelled mid-transfer, or finishing
        // just as the cancel arrived, is reported as cancelled.
        if (stopped) {
            // If we were stopped, broadcast that we were cancelled
            broadcastCancelled(this.currentUri, intent);
        } else if (downloadedFile != null) {
            // Download was successful
            broadcastFinishedDownload(this.currentUri, downloadedFile.getAbsolutePath(), intent);
        }
    }

    // Broadcasts that a file was successfully downloaded
    private void broadcastFinishedDownload(String fromUri, String toPath, Intent originalIntent) {
        // TO_PATH is the absolute path of the result, which for a directory target includes the
        // guessed file name.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Runs on the main thread for every start, even while a download runs on the worker thread,
     * which is how a cancel reaches a running download.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if ((action != null) && action.equals("com.SeldaTor.lagupersijaterbarudanterlengkap2018.FileDownloader.action.CANCEL")) {
                // We received a cancellation request
                String requestedUri = intent.getStringExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.FROM_URI");
                long requestedTimestamp = intent.getLongExtra("com.SeldaTor.lagupersijaterbarudanterlengkap2018.extra.TIMESTAMP", 0);

                boolean correctTimestamp = true;
                // The age check applies only when both stamps are set: with the current download
                // stamped 1000, a cancel stamped 900 is ignored, one stamped 1000 or 1200 is
                // honored, and one stamped 0 always passes.
                if ((requestedTimestamp != 0) && (this.timestamp != 0)) {
                    // Ignore requests older than the current download
                    correctTimestamp = requestedTimestamp >= this.timestamp;
                }

                // A cancel without FROM_URI stops whatever is running and skips the age check; a
                // non-empty URI must equal currentUri and pass the age check; an empty URI never
                // matches.
                if ((requestedUri == null) || ((requestedUri.length() > 0) && requestedUri.equals(this.currentUri) && correctTimestamp)) {
                    // The cancellation request matches what we're currently downloading, honor it
                    this.stopped = true;

                    if (this.reporter != null) {
                        this.reporter.cancelled = true;
                    }

                    // The cancel intent's extras ride along here, not the download request's,
                    // while FROM_URI is set to the current download's URI.
                    broadcastCancelled(this.currentUri, intent);
                    stopSelf();
                }
            }
        }

        // Every intent, cancels included, still goes to the superclass, which queues it for
        // onHandleIntent, where cancels are discarded.
        return super.onStartCommand(intent, flags, startId);
    }
}
