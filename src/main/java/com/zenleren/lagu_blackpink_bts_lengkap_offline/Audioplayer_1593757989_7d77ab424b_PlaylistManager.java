/*
 * Runs playlist load, expand and save requests one at a time on the worker thread of an
 * IntentService, reports each outcome as an in-process broadcast, and records a status that other
 * components can read back. A LOAD request reads a file through a Playlist.PlaylistLoader and
 * checks its timestamp against a maximum age. If accepted, the playlist goes to AudioService and
 * into a static current playlist. An EXPAND request passes that current playlist and four
 * string-array resources to a Playlist.PlaylistExpander and may then save the result, while SAVE
 * writes the current playlist as it stands. A CANCEL request is caught on the main thread in
 * onStartCommand and flags whichever loader or expander is active, so the worker reports a
 * cancelled status.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1593757989_7d77ab424b_PlaylistManager extends IntentService
{
	/**
	 * Set in onCreate; every broadcast in this class goes through it, so receivers must register
	 * with the same LocalBroadcastManager.
	 */
	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so a playlist stored by one service instance is still the input for a later EXPAND
	 * or SAVE after the service has been destroyed and recreated.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy on the main
	 * thread read it to cancel a run in progress.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Holds the last value passed to setStatus; broadcastError sends it as the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL request and never cleared, so it affects every later request handled by
	 * this instance.
	 */
	private volatile boolean cancelled;

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	public Audioplayer_1593757989_7d77ab424b_PlaylistManager()
	{
		super("Audioplayer_1593757989_7d77ab424b_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// During SAVING the loader wraps the playlist being written, so it is left alone; a load
		// still pending or running is marked cancelled.
		if(status != PlaylistStatus.SAVING)
		{
			if(loader != null && (loader.isPending() || loader.isRunning())) loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}

		if(expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();

		super.onDestroy();
	}

	public static String actionPrefix()
	{
		return "com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager.";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			// onStartCommand runs on the main thread before the intent is queued, so a CANCEL
			// takes effect while a long LOAD or EXPAND is still inside onHandleIntent.
			if("com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager.action.CANCEL".equals(intent.getAction()))
			{
				cancelled = true;

				if(loader != null) loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				if(expander != null) expander.cancel();

				// Stopping the service leads to onDestroy, which checks the loader and expander
				// again.
				stopSelf();
			}
		}

		// The CANCEL intent is still queued, so it also reaches onHandleIntent, where it does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			final String action = intent.getAction();

			if("com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.FILENAME");
				// Without the extra, the limit is one day; createLoadIntent sends 0 instead, which
				// turns the age check off in loadPlaylist.
				final long maxAgeMillisecs = intent.getLongExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 3600 * 1000L/*default one day*/);
				// A missing filename is omitted from the error broadcast; an empty one is sent as
				// is.
				if(filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked only after loadPlaylist returns, because a CANCEL
					// can arrive from the main thread while the read is in progress; a playlist
					// that was read is then discarded.
					if(cancelled ||
							(loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						// A null result with no cancellation leaves the reason in status, for
						// example STALE or NOT_FOUND as set by loadPlaylist, and receivers get it
						// as the STATUS extra.
						if(playlist == null)
						{
							final Intent bintent = new Intent();
							bintent.setAction("com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							bintent.addCategory(Intent.CATEGORY_DEFAULT);
							bintent.putExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.STATUS", status.name());
							bintent.putExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.FILENAME", filename);

							broadcaster.sendBroadcast(bintent);
						}
						else
						{
							if(playlist != null)
							{
								final Intent bintent = new Intent();
								bintent.setAction("com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager.broadcast.PLAYLIST_LOADED");
								bintent.addCategory(Intent.CATEGORY_DEFAULT);

								// Set the module level playlist
								currentPlaylist = playlist;

								bintent.putExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.FILENAME", filename);
								bintent.putExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

								broadcaster.sendBroadcast(bintent);
							}
						}
					}
				}
			}
			else if("com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// Works on a snapshot, so the output is built from the playlist that was current
				// when the request started.
				Playlist oldPlaylist = currentPlaylist;

				if(oldPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					String origPlaylistId = oldPlaylist.id;
					// Each resource id defaults to 0 when its extra is absent and is passed
					// unchecked to getStringArray.
					int filesResid = intent.getIntExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResid = intent.getIntExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResid = intent.getIntExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResid = intent.getIntExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.FILENAME");
					// A null filename still passes this test, so SAVE_AFTER_EXPANDING can be
					// honoured and savePlaylist then reports ERROR_SAVING; only an empty string
					// forces no save.
					boolean save = !"".equals(filename) ? intent.getBooleanExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;

					// A CANCEL that has already arrived skips building the expander and reading
					// resources.
					if(cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
					}
					else
					{
						Resources res = getResources();
						if(res != null)
						{
							// Stored in the field before expand runs, so onStartCommand or
							// onDestroy can cancel it part-way through.
							expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.tracks);
							if(expander != null)
							{
								String[] files = res.getStringArray(filesResid);
								String[] titles = res.getStringArray(titlesResid);
								String[] descriptions = res.getStringArray(descriptionsResid);
								String[] trackTypes = res.getStringArray(typesResid);

								// The new playlist keeps the old one's title, author, description
								// and settings.
								expander.title = oldPlaylist.title;
								expander.author = oldPlaylist.author;
								expander.description = oldPlaylist.description;
								expander.settings = oldPlaylist.settings;
								playlist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancelled expander wins over any playlist it produced, and the error
					// carries the id captured before the expansion.
					if(expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylistId);
					}
					else
					{
						if(playlist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService gets the expanded playlist, before currentPlaylist is
							// replaced and the broadcast is sent.
							AudioService.onPlaylistExpanded(playlist);

							if(playlist != null)
							{
								final Intent bintent = new Intent();
								bintent.setAction("com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								bintent.addCategory(Intent.CATEGORY_DEFAULT);

								// Set the module level playlist
								currentPlaylist = playlist;

								bintent.putExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

								broadcaster.sendBroadcast(bintent);
							}

							// Saving comes after the EXPANDED broadcast, and savePlaylist then
							// replaces the EXPANDED status with SAVED or ERROR_SAVING.
							if(save)
								savePlaylist(playlist, filename);
						}
						else if(!cancelled)
						{
							// Reached only when nothing was cancelled; if the cancelled flag was
							// set, the cancel error was already broadcast above and no second one
							// is sent.
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, origPlaylistId);
						}
					}
				}
			}
			else if("com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever playlist is current; if none is current, savePlaylist reports
				// ERROR_SAVING.
				Playlist oldPlaylist = currentPlaylist;
				String filename = intent.getStringExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.FILENAME");
				savePlaylist(oldPlaylist, filename);
			}
			else if("com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager.action.CANCEL".equals(action))
			{
				// This case is handled in the onStartCommand handler.
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		// Stays null unless the file was read without error or cancellation and passed the age
		// check; status records which case applied.
		Playlist playlist = null;

		// Assigned to the field before reading, so a CANCEL from the main thread can reach this
		// loader mid-read.
		loader = new Playlist.PlaylistLoader();
		if(loader != null)
		{
			try
			{
				// Taken before the read, so time spent reading does not count toward the age.
				long now = System.currentTimeMillis();

				loader.read(this, filename);
				if(!loader.isCancelled() && !loader.hasError())
				{
					long age = (now - loader.timestamp);
					if(maxAgeMillisecs > 0)
					{
						// A timestamp in the future gives a negative age and counts as stale too.
						// With the default limit of 86,400,000 ms, a file stamped 90,000,000 ms
						// ago is STALE and null is returned.
						if(age < 0 || age > maxAgeMillisecs)
						{
							setStatus(PlaylistStatus.STALE);
						}
						else
						{
							playlist = loader.toPlaylist(this);
							setStatus(PlaylistStatus.FRESH);

							// AudioService receives the playlist before onHandleIntent stores it
							// as current and sends PLAYLIST_LOADED.
							AudioService.onPlaylistLoaded(playlist);
						}
					}
					else
					{
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if(loader.hasError())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// A missing playlist, or a null or empty filename, is reported as an error without
		// touching storage.
		if(playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);

			// Replaces the field with a loader wrapping the playlist; since status is SAVING,
			// onDestroy does not cancel it.
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader == null)
			{
				return;
			}
			else
			{
				try
				{
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);

					broadcastSaved(filename);
				}
				catch(IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	// In order to make our status fetchable when we're not connected to this
	// service (which we may not be) therefore keep the status in a special
	// location, to be fetched whenever requested.
	private void setStatus(PlaylistStatus status)
	{
		// Updated before writing preferences, and broadcastError reads this field, so an error
		// broadcast right after carries the new value.
		this.status = status;

		putStatus("STATUS", status);
	}

	private void putStatus(String key, PlaylistStatus value)
	{
		// commit() writes synchronously, so getStatus called from another component sees the value
		// as soon as setStatus returns.
		SharedPreferences prefs = getSharedPreferences("com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager", MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	static PlaylistStatus getStatus(ContextWrapper context)
	{
		// Returned when no status has been stored yet in these preferences.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences("com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager", MODE_PRIVATE);
		if(prefs != null)
		{
			if(prefs.contains("STATUS"))
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		// These helpers read the stored value rather than the field, so callers need no running
		// instance or binding.
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Intent createLoadIntent(Context context, String filename)
	{
		// An explicit intent aimed at this service; the max age of 0 makes loadPlaylist accept a
		// file of any age.
		Intent intent = new Intent("com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager.action.LOAD", null, context, Audioplayer_1593757989_7d77ab424b_PlaylistManager.class);
		intent.putExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);//=disables the staleness check

		return intent;
	}

	private void broadcastSaved(String filename)
	{
		final Intent intent = new Intent();

		intent.setAction("com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.FILENAME", filename);

		broadcaster.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId)
	{
		final Intent intent = new Intent();

		// Every failure uses this one action; the STATUS extra tells receivers which failure, and
		// a null filename or playlist id is left out.
		intent.setAction("com.sampledev.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593757989_7d77ab424b.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) intent.putExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.FILENAME", filename);
		if(playlistId != null) intent.putExtra("com.sampledev.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		broadcaster.sendBroadcast(intent);
	}
}
