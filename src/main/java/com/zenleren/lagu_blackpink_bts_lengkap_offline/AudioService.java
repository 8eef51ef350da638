package com.zenleren.lagu_blackpink_bts_lengkap_offline;

/**
 * Keeps the playlist that playback uses, as the PlaylistManagers report it.
 */
final class AudioService {
    static volatile Playlist playlist;

    private AudioService() {
    }

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }
}
