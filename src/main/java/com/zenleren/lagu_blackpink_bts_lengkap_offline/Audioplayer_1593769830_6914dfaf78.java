/*
 * Player screen for one module that shows a track's details in dialog 2. For a track whose URL is
 * in failedUrl, the dialog opens at once with blank tag fields; for any other track, a lookup runs
 * first and its details fill the dialog. Playlist loading and the shared playlist are handed to
 * the module's PlaylistManager through the constructor and three overrides. The callbacks are
 * static nested classes that hold the activity as owner and write its details fields before they
 * show the dialog.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

/**
 * Player screen of module 1593769830; its details dialog shows the track's artist, album, genre
 * and description.
 */
public class Audioplayer_1593769830_6914dfaf78 extends AudioPlayerActivity {
    /**
     * These five fields are the lines detailsLines returns, in this order; both ways of opening
     * the dialog fill all five before showDialog(2).
     */
    String detailsArtist;
    String detailsAlbum;
    String detailsGenre;
    String detailsComment;
    String detailsDescription;
    /**
     * Set to true only after the fields are filled; nothing in this class sets it back to false.
     */
    boolean detailsReady;
    /** The last track whose lookup cannot succeed; its details open without a lookup. */
    String failedUrl;

    public Audioplayer_1593769830_6914dfaf78() {
        super(Audioplayer_1593769830_6914dfaf78_PlaylistManager.getActionPrefix(),
                "com.samplepub.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.",
                Audioplayer_1593769830_6914dfaf78_PlaylistManager.class,
                R.array.audioplayer_1593769830_6914dfaf78_files, R.array.audioplayer_1593769830_6914dfaf78_titles,
                R.array.audioplayer_1593769830_6914dfaf78_descriptions, R.array.audioplayer_1593769830_6914dfaf78_types);
    }

    @Override
    Intent createLoadIntent() {
        return Audioplayer_1593769830_6914dfaf78_PlaylistManager.createLoadIntent(this, playlistFile);
    }

    @Override
    Playlist getPlaylist() {
        return Audioplayer_1593769830_6914dfaf78_PlaylistManager.getSharedPlaylist();
    }

    @Override
    void setPlaylist(Playlist playlist) {
        Audioplayer_1593769830_6914dfaf78_PlaylistManager.setSharedPlaylist(playlist);
    }

    @Override
    void showDetails(AudioItem item) {
        // While failedUrl is null, equals returns false, so the first request for any track runs
        // the lookup.
        if (item.file.equals(failedUrl)) {
            new ShowDetailsRunnable(this, item).run();
        } else {
            // Track info goes to TrackLookupCallback, which can set failedUrl on an error; the
            // runnable removes dialog 3 and shows the unable-to-get-track-info toast.
            lookUp(item.file, new TrackLookupCallback(this, item), new ShowUnableToastRunnable(this));
        }
    }

    void onTrackInfoReceived(AudioItem item, TrackInfo info) {
        // The size is copied into the AudioItem before the details are requested, so the item
        // keeps it even when the details come back null.
        item.fileSize = info.fileSize;
        info.getDetails(new DetailsResultCallback(this, item));
    }

    /**
     * Sets the progress timer going afresh: the pending update is dropped and, while a track
     * plays, the updates start again.
     */
    void initReplayTimerOptions() {
        stopProgressUpdates();
        // playerPrepared is checked first, so isPlaying is asked only of a prepared player.
        if (playerPrepared && player.isPlaying()) {
            progressHandler.post(progressUpdater);
        }
    }

    /** Shows the player's current position and length on the bar, and 0 when nothing is loaded. */
    void resetSeekTimes() {
        // For a prepared player with a duration of 180000 ms at position 5000, the bar gets max
        // 180000 and progress 5000; an unprepared player gives 0 and 0.
        progressBar.setMax(playerPrepared ? player.getDuration() : 0);
        progressBar.setProgress(playerPrepared ? player.getCurrentPosition() : 0);
    }

    /** The volume buttons set the music volume. */
    void initVolumeButtons() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    String[] detailsLines() {
        return new String[] {detailsArtist, detailsAlbum, detailsGenre, detailsComment, detailsDescription};
    }

    static final class TrackLookupCallback implements TrackLookup.TrackLookupListener {
        final Audioplayer_1593769830_6914dfaf78 owner;
        final AudioItem item;

        TrackLookupCallback(Audioplayer_1593769830_6914dfaf78 owner, AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo info) {
            owner.onTrackInfoReceived(item, info);
        }

        @Override
        public final void onError(String url, int status) {
            // Only ERROR_NO_TAGS and ERROR_UNREADABLE record the url in failedUrl. Any other status
            // leaves it unchanged.
            if (status == TrackLookup.ERROR_NO_TAGS || status == TrackLookup.ERROR_UNREADABLE)
                owner.failedUrl = url;
        }
    }

    static final class DetailsResultCallback implements DetailsCallback {
        final Audioplayer_1593769830_6914dfaf78 owner;
        final AudioItem item;

        DetailsResultCallback(Audioplayer_1593769830_6914dfaf78 owner, AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void onDetails(TrackDetails details) {
            // Dialog 3 is removed before the fields change, and dialog 2 is shown last, after
            // detailsReady is set.
            owner.removeDialog(3);

            owner.initReplayTimerOptions();

            owner.detailsTitle = item.title;
            if (details != null) {
                owner.detailsArtist = details.artist;
                owner.detailsAlbum = details.album;
                owner.detailsGenre = details.genre;
            } else {
                owner.detailsArtist = "";
                owner.detailsAlbum = "";
                owner.detailsGenre = "";
            }
            // The comment line is empty here whether or not details arrived.
            owner.detailsComment = "";
            owner.detailsDescription = item.description;
            owner.resetSeekTimes();
            owner.detailsReady = true;

            owner.initVolumeButtons();
            owner.showDialog(2);
        }
    }

    static final class ShowDetailsRunnable implements Runnable {
        final Audioplayer_1593769830_6914dfaf78 owner;
        final AudioItem item;

        ShowDetailsRunnable(Audioplayer_1593769830_6914dfaf78 owner, AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void run() {
            // Runs the same steps as onDetails with null details, except that fileSize stays as it
            // was because no lookup runs.
            owner.removeDialog(3);
            owner.initReplayTimerOptions();
            owner.initVolumeButtons();
            owner.detailsTitle = item.title;
            owner.detailsArtist = "";
            owner.detailsAlbum = "";
            owner.detailsGenre = "";
            owner.detailsComment = "";
            owner.detailsDescription = item.description;
            owner.resetSeekTimes();
            owner.detailsReady = true;
            owner.showDialog(2);
        }
    }

    static final class ShowUnableToastRunnable implements Runnable {
        final Audioplayer_1593769830_6914dfaf78 owner;

        ShowUnableToastRunnable(Audioplayer_1593769830_6914dfaf78 owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            // Dialog 3 is removed first, so it does not stay open behind the toast.
            owner.removeDialog(3);
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
