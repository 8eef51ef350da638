package com.zenleren.lagu_blackpink_bts_lengkap_offline;

final class Audioplayer_1593769830_6914dfaf78$17 implements DetailsCallback
{
	final Audioplayer_1593769830_6914dfaf78 this$0;
	final AudioItem val$item;
	
	Audioplayer_1593769830_6914dfaf78$17(Audioplayer_1593769830_6914dfaf78 this$0, AudioItem item)
	{
		this.this$0 = this$0;
		this.val$item = item;
	}

	@Override
	public final void onDetails(TrackDetails tdetails)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		this$0.removeDialog(3);
		
		this$0.initReplayTimerOptions();
		
		this$0.detailsTitle = val$item.title;
		// Without details, artist, album and genre become empty strings, so no value from a
		// previous item remains.
		if(tdetails != null)
		{
			this$0.detailsArtist = tdetails.artist;
			this$0.detailsAlbum = tdetails.album;
			this$0.detailsGenre = tdetails.genre;
		}
		else
		{
			this$0.detailsArtist = "";
			this$0.detailsAlbum = "";
			this$0.detailsGenre = "";
		}
		this$0.detailsComment = "";
		this$0.detailsDescription = val$item.description;
		this$0.resetSeekTimes();
		// Set only after every details field is filled and before showDialog(2).
		this$0.detailsReady = true;
		
		this$0.initVolumeButtons();
		this$0.showDialog(2);
	}
}
