package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.content.Intent;
import android.media.AudioManager;

/**
 * Player screen of module 1593769830; its details dialog shows the track's artist, album, genre
 * and description. Its callbacks are the classes Audioplayer_1593769830_6914dfaf78$16 to $19.
 */
public class Audioplayer_1593769830_6914dfaf78 extends AudioPlayerActivity {
    String detailsArtist;
    String detailsAlbum;
    String detailsGenre;
    String detailsComment;
    String detailsDescription;
    boolean detailsReady;
    /** The last track whose lookup cannot succeed; its details open without a lookup. */
    String lookupErrorMessage;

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
        if (item.file.equals(lookupErrorMessage)) {
            new Audioplayer_1593769830_6914dfaf78$18(this, item).run();
        } else {
            lookUp(item.file, new Audioplayer_1593769830_6914dfaf78$16(this, item),
                    new Audioplayer_1593769830_6914dfaf78$19(this));
        }
    }

    void onTrackInfoReceived(AudioItem item, TrackInfo info) {
        item.fileSize = info.fileSize;
        info.getDetails(new Audioplayer_1593769830_6914dfaf78$17(this, item));
    }

    /**
     * Sets the progress timer going afresh: the pending update is dropped and, while a track
     * plays, the updates start again.
     */
    void initReplayTimerOptions() {
        stopProgressUpdates();
        if (playerPrepared && player.isPlaying()) {
            progressHandler.post(progressUpdater);
        }
    }

    /** Shows the player's current position and length on the bar, and 0 when nothing is loaded. */
    void resetSeekTimes() {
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
}
