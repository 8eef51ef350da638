/*
 * Downloads files one request at a time on a background worker thread and reports each stage
 * through local broadcasts. onStartCommand sees every intent first on the main thread and acts on
 * CANCEL at once: it sets the shared volatile cancelled flag and the listener's stopped flag.
 * onHandleIntent takes download requests, resolves the target file, holds a Wi-Fi lock and passes
 * the transfer to ChunkedDownloader with a listener that broadcasts progress. Each broadcast
 * carries the request intent's extras plus the source URI, so receivers can match it to their
 * request.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass that downloads files on a separate handler thread
 * and reports its state through local broadcasts.
 */
public class FileDownloader extends IntentService {
    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Source URI and start timestamp of the current download; written on the worker thread and
     * read by onStartCommand on the main thread, hence volatile.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    /**
     * Set by a matching cancel or by onDestroy and not cleared anywhere in this class.
     */
    private volatile boolean cancelled;
    LocalBroadcastManager broadcastManager;
    /**
     * Listener of the current download; onStartCommand and onDestroy set its stopped flag to halt
     * progress reporting.
     */
    BroadcastProgressListener progressListener;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Tells the running download to stop before the service goes away.
        cancelled = true;
        if (progressListener != null) {
            progressListener.stopped = true;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.action.CANCEL")) {
                    final String uri = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI");
                    final long ts = intent.getLongExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TIMESTAMP", 0);
                    // if timestamps were provided, check if the one provided as a parameter is more recent than the timestamp when we started
                    final boolean canceled = ts == 0 || timestamp == 0 || ts >= timestamp;
                    // A null URI cancels whatever is running. Otherwise the URI must equal the
                    // current one and the cancel must be no older than the download's start.
                    // Example: a download started at timestamp 1000 is cancelled by ts 1000, 1500
                    // or 0, but not by 900.
                    if (uri == null || (uri.length() > 0 && uri.equals(fromUri) && canceled)) {
                        cancelled = true;
                        if (progressListener != null) {
                            progressListener.stopped = true;
                        }
                        sendCancelled(fromUri, intent);
                        // Ends the service once the cancel has been broadcast.
                        stopSelf();
                    }
                }
            }
        }
        // The cancel intent is still passed on, so it is queued and reaches onHandleIntent, which
        // skips it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL was handled in onStartCommand and is no download request.
        if ("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        // expect parameters
        fromUri = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI");
        // Defaults to 0 when absent, which lets any cancel for this URI match.
        timestamp = intent.getLongExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TIMESTAMP", 0);

        String toPath = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.UNACCEPTABLE_MIME_TYPES");
        // Defaults to true; only an explicit false keeps an existing file.
        boolean overwrite = intent.getBooleanExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.OVERWRITE", true);

        if (fromUri != null && toPath != null) {
            File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // The cancelled flag takes precedence over the result, so a cancelled run broadcasts
            // CANCELLED even when downloadFile returned a file. A null file means ERROR was
            // already sent.
            if (cancelled) {
                sendCancelled(fromUri, intent);
            } else if (file != null) {
                sendCompleted(fromUri, file.getAbsolutePath(), intent);
            }
        } else {
            // fromUri may be null here, and the error broadcast carries it as it is.
            sendError(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    /**
     * Returns the target file when it was downloaded, or when it already exists and overwrite is
     * off. Returns null after an IOException, which is first reported as ERROR. For a directory
     * path, a file name is guessed from the URI.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent intent) {
        if (fromUri != null && toPath != null) {
            File file = new File(toPath);
            if (file.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    throw new java.lang.IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                file = new File(file, filename);
            }
            // The existing file counts as the result and is later broadcast as DOWNLOADED without
            // any transfer.
            if (!overwrite && file.exists()) {
                return file;
            }
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
            try {
                if (wifiLock != null) {
                    // The lock is not reference counted, so the single release in finally frees
                    // it.
                    wifiLock.setReferenceCounted(false);
                    try {
                        // A failed acquire is only logged, and the download goes ahead without the
                        // lock.
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }

                sendDownloading(fromUri, file.getAbsolutePath(), intent);

                // Keeps a copy of the intent so that progress broadcasts carry its extras.
                this.progressListener = new BroadcastProgressListener(fromUri, new Intent(intent));
                ChunkedDownloader.download(fromUri, file, acceptHeader, unacceptableMimeTypes, this.progressListener);
                return file;
            } catch (IOException e) {
                e.printStackTrace();
                sendError(fromUri, e.getMessage(), intent);
            } finally {
                // The isHeld check skips the release when acquiring failed.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }

        return null;
    }

    /**
     * Each sender copies the request's extras first, then sets its own keys, so these override any
     * extras with the same name.
     */
    private void sendDownloading(String fromUri, String toPath, Intent intent) {
        Intent i = new Intent();
        i.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.DOWNLOADING");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            i.putExtras(intent.getExtras());
        }
        i.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI", fromUri);
        i.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(i);
    }

    private void sendProgress(String fromUri, long bytes, long totalBytes, Intent intent) {
        Intent i = new Intent();
        i.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.PROGRESS");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            i.putExtras(intent.getExtras());
        }
        i.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI", fromUri);
        i.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.PROGRESS_BYTES", bytes);
        i.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TOTAL_BYTES", totalBytes);
        broadcastManager.sendBroadcast(i);
    }

    private void sendCompleted(String fromUri, String toPath, Intent intent) {
        Intent i = new Intent();
        i.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.DOWNLOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            i.putExtras(intent.getExtras());
        }
        i.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI", fromUri);
        i.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(i);
    }

    private void sendCancelled(String fromUri, Intent intent) {
        Intent i = new Intent();
        i.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.CANCELLED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            i.putExtras(intent.getExtras());
        }
        i.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(i);
    }

    private void sendError(String fromUri, String errorMessage, Intent intent) {
        Intent i = new Intent();
        i.setAction("com.songdev.lagu_blackpink_bts_lengkap_offline.FileDownloader.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            i.putExtras(intent.getExtras());
        }
        i.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.FROM_URI", fromUri);
        i.putExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Turns ChunkedDownloader callbacks into PROGRESS broadcasts and carries the stop flag that a
     * cancel sets from the main thread.
     */
    final class BroadcastProgressListener implements ChunkedDownloader.ProgressListener {

        private String uri;
        private long totalBytes;
        private Intent originalIntent;
        volatile boolean stopped;

        BroadcastProgressListener(String uri, Intent originalIntent) {
            this.uri = uri;
            this.originalIntent = originalIntent;
        }

        /**
         * 5% of the total, with a floor of 2 MB. A 100 MB total gives 5 MB; a 10 MB total gives
         * 0.5 MB, so 2 MB is used. A total of 0, before setTotalBytes is called, also gives 2 MB.
         */
        @Override
        public final int getChunkSize() {
            // broadcast progress every 5%, but at least every 2 MB
            return Math.max((int)((double)totalBytes * 0.05), 2 * 1024 * 1024);
        }

        @Override
        public final void setTotalBytes(final long totalBytes) {
            this.totalBytes = totalBytes;
        }

        /**
         * Sends progress unless stopped and returns the stop flag, so the downloader sees a cancel
         * at its next progress call.
         */
        @Override
        public final boolean onProgress(final long bytes) {
            if (!stopped) {
                sendProgress(uri, bytes, totalBytes, originalIntent);
            }
            return stopped;
        }
    }
}
