/*
 * Copies a track's tags out of a MediaMetadataRetriever the caller has already pointed at a
 * source. Each missing tag becomes an empty string, so the dialogs never see null.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.media.MediaMetadataRetriever;
import android.text.format.DateUtils;

/**
 * A track's tags, as the details dialogs show them.
 */
final class TrackDetails {
    final String channelTitle;
    final String publishedDate;
    /** As minutes and seconds, e.g. 3:25. */
    final String duration;
    final String artist;
    final String album;
    final String genre;

    TrackDetails(MediaMetadataRetriever retriever) {
        channelTitle = tag(retriever, MediaMetadataRetriever.METADATA_KEY_AUTHOR);
        publishedDate = tag(retriever, MediaMetadataRetriever.METADATA_KEY_DATE);
        String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The retriever reports milliseconds, and integer division drops the fraction before
        // formatting: 205900 ms becomes 205 seconds, which formats as three minutes and 25
        // seconds. A missing duration becomes empty.
        duration = millis != null ? DateUtils.formatElapsedTime(Long.parseLong(millis) / 1000) : "";
        artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        genre = tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE);
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value != null ? value : "";
    }
}
