package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.os.Handler;
import android.os.Looper;

/**
 * What TrackLookup found out about a track.
 */
final class TrackInfo {
    /** In bytes; -1 when the server does not say. */
    long fileSize;
    TrackDetails details;

    /**
     * Hands the track's details to the callback on the main thread.
     */
    void getDetails(final DetailsCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onDetails(details));
    }
}
