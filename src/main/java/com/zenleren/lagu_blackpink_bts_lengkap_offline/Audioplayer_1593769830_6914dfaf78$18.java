package com.zenleren.lagu_blackpink_bts_lengkap_offline;

final class Audioplayer_1593769830_6914dfaf78$18 implements Runnable
{
	final Audioplayer_1593769830_6914dfaf78 this$0;
	final AudioItem val$item;
	
	Audioplayer_1593769830_6914dfaf78$18(Audioplayer_1593769830_6914dfaf78 this$0, AudioItem item)
	{
		this.this$0 = this$0;
		this.val$item = item;
	}

	@Override
	public final void run()
	{
		// Shows details with only the item's title and description. The other fields are cleared
		// so none carry over from a previous item.
		this$0.removeDialog(3);
		this$0.initReplayTimerOptions();
		this$0.initVolumeButtons();
		this$0.detailsTitle = val$item.title;
		this$0.detailsArtist = "";
		this$0.detailsAlbum = "";
		this$0.detailsGenre = "";
		this$0.detailsComment = "";
		this$0.detailsDescription = val$item.description;
		this$0.resetSeekTimes();
		this$0.detailsReady = true;
		this$0.showDialog(2);
	}
}
