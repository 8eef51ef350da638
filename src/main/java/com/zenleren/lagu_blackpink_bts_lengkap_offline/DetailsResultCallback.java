/*
 * Takes the track details fetched for one audio item and copies them, with the item's title and
 * file size, into the owner's fields. It then pauses playback, stops progress updates and shows
 * dialog 2.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

final class DetailsResultCallback implements DetailsCallback {
	final Audioplayer_1593757989_7d77ab424b owner;
	final AudioItem item;

	DetailsResultCallback(Audioplayer_1593757989_7d77ab424b owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onDetails(TrackDetails details) {
		owner.removeDialog(3);
		owner.pausePlayback();
		owner.detailsTitle = this.item.title;
		// A null result still opens dialog 2, and channel, date and duration are set to empty
		// strings so they don't keep an earlier item's values.
		if (details != null) {
			owner.detailsChannelTitle = details.channelTitle;
			owner.detailsPublishedDate = details.publishedDate;
			owner.detailsDuration = details.duration;
		} else {
			owner.detailsChannelTitle = "";
			owner.detailsPublishedDate = "";
			owner.detailsDuration = "";
		}
		owner.detailsInfo = "";
		owner.detailsFileSize = this.item.fileSize;
		owner.setPausedPlayPauseButton();
		owner.showingDetails = true;
		owner.stopProgressUpdates();
		owner.showDialog(2);
		}
}
