/*
 * Opens dialog 2 for one audio item without fetched details. It pauses playback, stops progress
 * updates, blanks channel, date, duration and info, and keeps only the item's title and file size.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

final class ShowDetailsRunnable implements Runnable {
	final Audioplayer_1593757989_7d77ab424b owner;
	final AudioItem item;

	ShowDetailsRunnable(Audioplayer_1593757989_7d77ab424b owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.pausePlayback();
		owner.stopProgressUpdates();
		owner.detailsTitle = this.item.title;
		owner.detailsChannelTitle = "";
		owner.detailsPublishedDate = "";
		owner.detailsDuration = "";
		owner.detailsInfo = "";
		owner.detailsFileSize = this.item.fileSize;
		owner.setPausedPlayPauseButton();
		owner.showingDetails = true;
		owner.showDialog(2);
	}
}
