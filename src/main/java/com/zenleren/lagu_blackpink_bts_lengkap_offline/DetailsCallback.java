package com.zenleren.lagu_blackpink_bts_lengkap_offline;

/**
 * Receives a track's details on the main thread.
 */
interface DetailsCallback {
    void onDetails(TrackDetails details);
}
