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
 * Loads, expands and saves a single shared playlist, one request at a time on a worker thread.
 * Results go out as in-process broadcasts, and each status change is also written to shared
 * preferences so other components can query it.
 */
public class Audioplayer_1593748953_e530bde39f_PlaylistManager extends IntentService {
	
	
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Static, so it outlives this service instance. Only a successful load or expand replaces it,
	 * and SAVE and EXPAND read it.
	 */
	private static Playlist currentPlaylist;

	// State used for cancelling the loading or expanding of playlists.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand and onDestroy write these on the main thread while
	 * onHandleIntent reads them on the worker thread. Nothing resets cancelled, so after a CANCEL
	 * every later LOAD or EXPAND in this instance reports cancelled.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	

	static Playlist getPlaylist() {
		return currentPlaylist;
	}


	public Audioplayer_1593748953_e530bde39f_PlaylistManager() {
		super("Audioplayer_1593748953_e530bde39f_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Every broadcast goes through this, so it must be set before any intent is handled.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel any load or expander operations in progress.
		
		if(status != PlaylistStatus.SAVING) { 
			// The loader field is reused for saving, so while SAVING it is left alone and a save
			// can finish writing.
			if((this.loader != null) && (this.loader.isPending() || this.loader.isRunning())) {
				this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		if((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		
		super.onDestroy();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The CANCEL intent stops any loader or expander in progress.
		if ((intent != null) && CANCEL.equals(intent.getAction())) {
			// The flag is set as well as the loader and expander state, so a request that has not
			// yet created them still sees the cancel when checked.
			cancelled = true;
			
			if(this.loader != null)
				this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			if(this.expander != null) 
				this.expander.cancel();
			
			stopSelf();
		}

		// CANCEL is still queued, so it also reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	* This method is invoked on the worker thread with a request to process.
	* Only one Intent is processed at a time, but the processing happens on a
	* worker thread that runs independently from other application logic.
	* So, if this code takes a long time, it will hold up other requests to
	* the same IntentService, but it will not hold up anything else.
	*
	* @param intent The value passed to {@link
	*               Context#startService(Intent)}.
	*/
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default max age is 24 * 60 * 60 * 1000 = 86,400,000 ms. createLoadIntent
				// passes 0, which turns the age check off.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				// A null filename gives an ERROR with no filename extra. An empty one carries the
				// empty string.
				if ((filename == null) || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
				// Cancellation is checked after loading returns. A cancelled load reports
				// CANCELLED_LOADING even if a playlist was built, and currentPlaylist keeps its
				// old value.
				if (this.cancelled || ((this.loader != null) && this.loader.isCancelled()) || ((this.expander != null) && this.expander.isCancelled())) {
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					
				} else if (playlist != null) { 
					
					if(playlist != null) {
						
						Intent notifyLoad = new Intent();
						notifyLoad.setAction(Audioplayer_1593748953_e530bde39f_PlaylistManager.PLAYLIST_LOADED);
						notifyLoad.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Set before the broadcast so receivers calling getPlaylist() see the new
						// playlist.
						currentPlaylist = playlist;
						
						notifyLoad.putExtra(EXTRA_FILENAME, filename);
						notifyLoad.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						
						this.broadcaster.sendBroadcast(notifyLoad);
					}
				} else  {
					// Broadcast that the loading of the playlist did not succeed.
					
					Intent notifyLoad = new Intent();
					notifyLoad.setAction(Audioplayer_1593748953_e530bde39f_PlaylistManager.PLAYLIST_NOT_LOADED);
					notifyLoad.addCategory(Intent.CATEGORY_DEFAULT);
					
					// The status tells receivers why: NOT_FOUND, STALE or ERROR_LOADING.
					notifyLoad.putExtra(EXTRA_STATUS, this.status.name());
					notifyLoad.putExtra(EXTRA_FILENAME, filename);
					
					this.broadcaster.sendBroadcast(notifyLoad);
				}
				
			} else if (EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				
				// Expansion starts from the current playlist. With none loaded, ERROR_EXPANDING is
				// broadcast with neither filename nor id.
				Playlist newPlaylist = currentPlaylist;
				
				String oldPlaylistId = null;
				String newPlaylistId = null;
				
				if (newPlaylist != null) {
					oldPlaylistId = newPlaylist.id;
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
					return;
				}
				// A missing extra yields 0, which is never a valid resource id, so getStringArray
				// would throw.
				int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				
				// If SAVE_AFTER_EXPANDING is set and the FILENAME extra is not empty,
				// save the new playlist once expanded.
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test. savePlaylist then rejects it and broadcasts
				// ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

				if (this.cancelled) { 
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylistId);

				} else if (newPlaylist != null) {
					// Expand this playlist.
					Resources resources = getResources();
					if (resources != null) {
						// The new playlist keeps the current id, name, description, category,
						// source and artwork. Only the tracks come from the resource arrays.
						this.expander = new Playlist.PlaylistExpander(newPlaylist.id, newPlaylist.name);
						if (this.expander != null) {
							String[] files = resources.getStringArray(filesId);
							String[] titles = resources.getStringArray(titlesId);
							String[] descriptions = resources.getStringArray(descriptionsId);
							String[] trackTypes = resources.getStringArray(trackTypesId);
							
							this.expander.description = newPlaylist.description;
							this.expander.category = newPlaylist.category;
							this.expander.source = newPlaylist.source;
							this.expander.artwork = newPlaylist.artwork;
							
							// This runs synchronously on the worker thread, and a CANCEL from
							// onStartCommand can stop it part-way.
							playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				if ((this.expander != null) && this.expander.isCancelled()) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					
					// Broadcast that expanding the playlist was cancelled part-way through.
					broadcastError(null, oldPlaylistId);
					
				} else if (playlist != null) {
					this.setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					
					// Broadcast that expanding the playlist has completed
					
					Intent notifyExpanded = new Intent();
					notifyExpanded.setAction(Audioplayer_1593748953_e530bde39f_PlaylistManager.PLAYLIST_EXPANDED);
					notifyExpanded.addCategory(Intent.CATEGORY_DEFAULT);
					
					newPlaylistId = playlist.id;
					// Set before broadcasting so receivers see the expanded playlist. Success
					// carries the new id, while errors carry the old one.
					currentPlaylist = playlist;
					
					notifyExpanded.putExtra(EXTRA_PLAYLIST_ID, newPlaylistId);
					
					this.broadcaster.sendBroadcast(notifyExpanded);
					
					// Save the playlist.
					if (saveAfterExpanding) {
						// The save comes after the EXPANDED broadcast, so receivers learn of the
						// expansion before PLAYLIST_SAVED or the save's ERROR.
						savePlaylist(playlist, filename);
					}
				} else if (!this.cancelled) {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);

					// Broadcast that expanding the playlist did not succeed.
					broadcastError(null, oldPlaylistId);
				}
				
				
			} else if (SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Save the playlist.
				savePlaylist(Audioplayer_1593748953_e530bde39f_PlaylistManager.currentPlaylist, filename);
			} else if (CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	// Load the specified playlist filename.
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		// Kept in the field so the main thread can cancel it through onStartCommand or onDestroy.
		this.loader = new Playlist.PlaylistLoader();

		if (this.loader != null) {
			try {
				// The time is taken before reading, so time spent loading does not count toward
				// the file's age.
				long currentTime = System.currentTimeMillis();
				this.loader.read(this, filename);
				if (this.loader.isCancelled() || this.loader.hasError()) {
					// Loading was cancelled or failed
					if (this.loader.hasError()) {
						this.setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
					
				} else {
					long dataAge = currentTime - this.loader.timestamp;
					// If max age is 0 or less, any timestamp is accepted. Otherwise a future
					// timestamp (negative age) is also treated as stale. Example: with max
					// 86,400,000 ms, data 90,000,000 ms old gives STALE and null.
					if (((maxAgeMilliSecs <= 0) || (dataAge >= 0 && dataAge <= maxAgeMilliSecs))) {
						playlist = this.loader.toPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						
						// AudioService hears of the load here, before onHandleIntent's cancel
						// check, so it is told even when the request later reports
						// CANCELLED_LOADING.
						AudioService.onPlaylistLoaded(playlist);
						
					} else {
						// Data is stale.
						this.setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Give up if the file is not found.
				this.setStatus(PlaylistStatus.NOT_FOUND);
				return null;
			} catch (IOException e) {
				// Give up if we have an IO error reading the file.
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
		}

		return playlist;
	}

	// Save the specified playlist.
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader == null) {
				return;
			}
			try {
				this.loader.write(this, filename);
				this.setStatus(PlaylistStatus.SAVED);
				
				// Broadcast that playlist was saved
				broadcastSaved(filename);
				
				// Returning skips the error path. Every other outcome, including a null playlist
				// or filename, ends in ERROR_SAVING.
				return;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		this.setStatus(PlaylistStatus.ERROR_SAVING);

		// Broadcast error.
		broadcastError(filename, null);
	}

	/**
	 * Every action and broadcast name is built from this, so it must stay the same for senders and
	 * receivers.
	 */
	public static String getActionPrefix() {
	    return "com.example.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593748953_e530bde39f.PlaylistManager.";
	}
	
	// Keeps the status in memory and in the shared preferences.
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	
	private void saveStatus(String statusKey, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences("com.example.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593748953_e530bde39f.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(statusKey, status.name());
				// commit writes synchronously, so readStatus sees the new value once setStatus
				// returns. The preferences name must match readStatus.
				editor.commit();
			}
		}
	}

	/**
	 * Returns the last status any instance persisted. It survives process death, so LOADING can
	 * linger if the service was killed mid-operation.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = context.getSharedPreferences("com.example.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593748953_e530bde39f.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			String statusKey = "STATUS";
			if (settings.contains(statusKey)) {
				// valueOf throws if the stored name is no longer a PlaylistStatus constant.
				status = PlaylistStatus.valueOf(settings.getString(statusKey, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context).equals(PlaylistStatus.EXPANDING);
	}



	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status.equals(PlaylistStatus.LOADING) || status.equals(PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status.equals(PlaylistStatus.SAVING) || status.equals(PlaylistStatus.EXPANDING);
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(LOAD, null, context, Audioplayer_1593748953_e530bde39f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Max age 0 turns the staleness check off, so a file of any age is accepted.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
				
		return intent;
	}



	// The following intents and broadcasts are used to load, expand and save
	// playlists asynchronously from a service, and to learn when an
	// operation has completed.

	
	static final String EXTRA_STATUS = "com.example.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.STATUS";
	static final String EXTRA_FILENAME = "com.example.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.example.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.example.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.example.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_PLAYLIST_ID = "com.example.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


	// Used to load a playlist file from disk asynchronously.
	// If the file is loaded and is not too old, the resulting playlist is
	// stored in currentPlaylist and PLAYLIST_LOADED is broadcast.
	// Otherwise currentPlaylist remains unchanged and PLAYLIST_NOT_LOADED
	// or ERROR is broadcast.
	public static final String LOAD = getActionPrefix() + "action.LOAD";
	
	// Used to expand the current playlist from string array resources asynchronously.
	// On success the currentPlaylist is replaced with the expanded one and
	// PLAYLIST_EXPANDED is broadcast; otherwise ERROR is broadcast.
	public static final String EXPAND = getActionPrefix() + "action.EXPAND";
	
	// Used to save the current playlist to disk asynchronously.
	// On success PLAYLIST_SAVED is broadcast; otherwise ERROR is broadcast.
	public static final String SAVE = getActionPrefix() + "action.SAVE";
	
	// Used to cancel any in-progress operations.
	public static final String CANCEL = getActionPrefix() + "action.CANCEL";
	
	// Broadcast that a playlist file was not loaded successfully.
	// The status of the operation and the filename are attached.
	public static final String PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	
	// Broadcast that the new playlist has successfully been loaded from a
	// persisted file.
	public static final String PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	
	// Broadcast that the expanding of the current playlist has been completed
	// in memory.
	public static final String PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	
	// Broadcast that the currentPlaylist was successfully saved to the specified
	// file.
	public static final String PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	

	
	public static final String ERROR = getActionPrefix() + "broadcast.ERROR";


	
	
	/**
	 * The status extra is always attached. Filename and playlist id are added only when non-null,
	 * so receivers must handle their absence.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent notifyError = new Intent();
		notifyError.setAction(ERROR);
		notifyError.addCategory(Intent.CATEGORY_DEFAULT);
		
		notifyError.putExtra(EXTRA_STATUS , this.status.name());
		
		if(filename != null)
			notifyError.putExtra(EXTRA_FILENAME, filename);
		
		if(playlistId != null)
			notifyError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		this.broadcaster.sendBroadcast(notifyError);
	}

	private void broadcastSaved(String filename) {
		Intent notifySaved = new Intent();
		notifySaved.setAction(PLAYLIST_SAVED);
		notifySaved.addCategory(Intent.CATEGORY_DEFAULT);
		
		notifySaved.putExtra(EXTRA_FILENAME, filename);
		
		this.broadcaster.sendBroadcast(notifySaved);
		
	}
}
