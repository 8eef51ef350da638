package com.zenleren.lagu_blackpink_bts_lengkap_offline;

/**
 * Keeps the last playlist that a PlaylistManager reports to it after a load or an expansion.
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
