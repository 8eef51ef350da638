/*
 * Closes dialog 3 and shows a long toast saying track info could not be got; playback and the
 * details fields are left as they are.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.widget.Toast;

final class ShowUnableToastRunnable implements Runnable {
	final Audioplayer_1593757989_7d77ab424b owner;

	ShowUnableToastRunnable(Audioplayer_1593757989_7d77ab424b owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
