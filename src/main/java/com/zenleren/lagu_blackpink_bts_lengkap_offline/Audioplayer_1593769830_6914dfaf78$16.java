package com.zenleren.lagu_blackpink_bts_lengkap_offline;

final class Audioplayer_1593769830_6914dfaf78$16 implements TrackLookup.TrackLookupListener
{
	final Audioplayer_1593769830_6914dfaf78 this$0;
	final AudioItem val$item;
	
	Audioplayer_1593769830_6914dfaf78$16(Audioplayer_1593769830_6914dfaf78 this$0, AudioItem item)
	{
		this.this$0 = this$0;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo ti)
	{
		this$0.onTrackInfoReceived(val$item, ti);
	}

	@Override
	public final void onError(String errorMsg, int errorCode)
	{
		// Only codes -3 and -1 store their message in lookupErrorMessage. Any other error leaves
		// it unchanged.
		if(errorCode == -3 || errorCode == -1)
			this$0.lookupErrorMessage = errorMsg;
	}
}
