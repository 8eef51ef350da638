/*
 * Player screen whose playlist is its PlaylistManager's current playlist. A long press opens the
 * details directly for the track in failedUrl, and otherwise looks the track up under dialog 3.
 * onTrackInfoLoaded stores the found size on the item and asks the TrackInfo for the details that
 * fill the dialog's fields.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.content.Intent;
import android.text.format.Formatter;

/**
 * Player screen of module 1593757989; its details dialog shows the track's channel, publishing
 * date, duration and file size.
 */
public class Audioplayer_1593757989_7d77ab424b extends AudioPlayerActivity {
    String detailsChannelTitle;
    String detailsPublishedDate;
    String detailsDuration;
    String detailsInfo;
    long detailsFileSize;
    boolean showingDetails;
    /** The last track whose lookup cannot succeed; its details open without a lookup. */
    String failedUrl;

    public Audioplayer_1593757989_7d77ab424b() {
        // The four array ids are given in the order files, titles, descriptions, types, which
        // expandPlaylist reads by index.
        super(Audioplayer_1593757989_7d77ab424b_PlaylistManager.actionPrefix(),
                "com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.",
                Audioplayer_1593757989_7d77ab424b_PlaylistManager.class,
                R.array.audioplayer_1593757989_7d77ab424b_files, R.array.audioplayer_1593757989_7d77ab424b_titles,
                R.array.audioplayer_1593757989_7d77ab424b_descriptions, R.array.audioplayer_1593757989_7d77ab424b_types);
    }

    @Override
    Intent createLoadIntent() {
        return Audioplayer_1593757989_7d77ab424b_PlaylistManager.createLoadIntent(this, playlistFile);
    }

    @Override
    Playlist getPlaylist() {
        return Audioplayer_1593757989_7d77ab424b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setPlaylist(Playlist playlist) {
        Audioplayer_1593757989_7d77ab424b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    void showDetails(AudioItem item) {
        // A track already known to fail opens its details at once, with no lookup and no dialog 3.
        if (item.file.equals(failedUrl)) {
            new ShowDetailsRunnable(this, item).run();
        } else {
            lookUp(item.file, new TrackLookupCallback(this, item), new ShowUnableToastRunnable(this));
        }
    }

    void onTrackInfoLoaded(AudioItem item, TrackInfo info) {
        // The item keeps the looked-up size even before its details arrive.
        item.fileSize = info.fileSize;
        info.getDetails(new DetailsResultCallback(this, item));
    }

    @Override
    String[] detailsLines() {
        // A size of 0 gives an empty string, which detailsMessage drops. A positive size such as
        // 1500000 is shown as a readable size by Formatter.
        return new String[] {detailsChannelTitle, detailsPublishedDate, detailsDuration, detailsInfo,
                detailsFileSize > 0 ? Formatter.formatFileSize(this, detailsFileSize) : ""};
    }
}
