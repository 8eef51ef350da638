package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.widget.Toast;

final class Audioplayer_1593769830_6914dfaf78$19 implements Runnable
{
	final Audioplayer_1593769830_6914dfaf78 this$0;
	
	Audioplayer_1593769830_6914dfaf78$19(Audioplayer_1593769830_6914dfaf78 this$0)
	{
		this.this$0 = this$0;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is removed before the failure toast so it does not stay open.
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
