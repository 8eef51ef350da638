package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Reads a track's size and tags from its file or URL. It blocks, so callers run it off the main
 * thread.
 */
final class TrackLookup {
    /** The track cannot be opened. */
    static final int ERROR_UNREADABLE = -1;
    /** The server answered with an HTTP error. */
    static final int ERROR_HTTP = -2;
    /** The track's tags cannot be read. */
    static final int ERROR_NO_TAGS = -3;

    interface TrackLookupListener {
        void onTrackInfo(TrackInfo info);

        void onError(String url, int status);
    }

    private TrackLookup() {
    }

    /**
     * Tells the listener what it found, or why it failed; returns the info, or null on failure.
     */
    static TrackInfo lookup(String url, TrackLookupListener listener) {
        TrackInfo info = new TrackInfo();
        boolean remote = url.startsWith("http:") || url.startsWith("https:");
        try {
            if (remote) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                int code = connection.getResponseCode();
                info.fileSize = connection.getContentLengthLong();
                connection.disconnect();
                if (code >= 400) {
                    listener.onError(url, ERROR_HTTP);
                    return null;
                }
            } else {
                File file = new File(url);
                if (!file.isFile()) {
                    throw new FileNotFoundException(url);
                }
                info.fileSize = file.length();
            }
        } catch (IOException e) {
            listener.onError(url, ERROR_UNREADABLE);
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (remote) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            info.details = new TrackDetails(retriever);
        } catch (RuntimeException e) {
            listener.onError(url, ERROR_NO_TAGS);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // nothing left to free
            }
        }
        listener.onTrackInfo(info);
        return info;
    }
}
