package com.zenleren.lagu_blackpink_bts_lengkap_offline;

final class TrackLookupCallback implements TrackLookup.TrackLookupListener {
	final Audioplayer_1593757989_7d77ab424b owner;
	final AudioItem item;

	TrackLookupCallback(Audioplayer_1593757989_7d77ab424b owner, AudioItem item) {
		this.owner = owner; this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.onTrackInfoLoaded(item, info);
		}

	@Override
	public final void onError(String url, int status) {
		// Only ERROR_NO_TAGS and ERROR_UNREADABLE record the url in failedUrl. Any other status is
		// ignored.
		if ((status == TrackLookup.ERROR_NO_TAGS) || (status == TrackLookup.ERROR_UNREADABLE)) {
			owner.failedUrl = url;
		}
	}
}
