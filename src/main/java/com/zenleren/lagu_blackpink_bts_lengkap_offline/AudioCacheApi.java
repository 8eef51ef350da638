package com.zenleren.lagu_blackpink_bts_lengkap_offline;

/**
 * The offline cache that AudioCacheService serves to bound clients.
 */
public interface AudioCacheApi {
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheStatus status);
    }
}
