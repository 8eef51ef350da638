package com.zenleren.lagu_blackpink_bts_lengkap_offline;

/**
 * One entry of the offline cache: where a track's file lies and how far its download got.
 */
public final class CacheItem {
    public enum CacheStatus {
        READY,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        CANCELLED,
        ERROR
    }

    /** The file's name inside the cache directory; empty until one is given. */
    public String fileName = "";
    public int size;
    public CacheStatus status = CacheStatus.READY;
    public boolean downloaded;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
