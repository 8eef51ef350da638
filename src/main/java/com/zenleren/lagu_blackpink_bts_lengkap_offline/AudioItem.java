package com.zenleren.lagu_blackpink_bts_lengkap_offline;

/**
 * One track of a playlist.
 */
final class AudioItem {
    final String title;
    final String description;
    /** The track's file path or URL. */
    final String file;
    final String type;
    /** In bytes; 0 until the track has been looked up. */
    long fileSize;

    AudioItem(String file, String title, String description, String type) {
        this.file = file;
        this.title = title;
        this.description = description;
        this.type = type;
    }
}
