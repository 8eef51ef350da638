/*
 * Runs playlist jobs one intent at a time on a background worker: loading a saved playlist from a
 * file, adding tracks from string-array resources to the shared playlist, and saving it to a file.
 * Results go out as local broadcasts that carry a filename, a status name or a playlist id. The
 * playlist object itself passes through a static field. Each step stores the current
 * PlaylistStatus in a volatile field and in shared preferences, so static helpers such as
 * readStatus can report progress to any component that has a context. A cancel intent takes effect
 * at once in onStartCommand, and the worker checks the cancel flags after each blocking call
 * returns.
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
 * An {@link IntentService} subclass for managing playlists in the background.
 */
public class Audioplayer_1593769830_6914dfaf78_PlaylistManager extends IntentService {

    // Volatile because the worker thread writes it while other threads read it.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Volatile because onStartCommand and onDestroy read these on the main
    // thread while the worker thread replaces them.
    private volatile Playlist.PlaylistLoader playlistStore;
    /**
     * Only an expand job sets this. It keeps the last expander, so a load job also checks whether
     * that expander was cancelled.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * A cancel intent sets this on the main thread. The worker reads it before and after each load
     * or expansion.
     */
    private volatile boolean cancelled;

    // Broadcasts stay within the app.
    private LocalBroadcastManager localBroadcastManager;

    // The playlist is handed over through this field; broadcasts carry only its id.
    private static Playlist sharedPlaylist;

    /**
     * The worker calls this after a successful load or expansion. Save and expand jobs read this
     * field rather than an extra, so it must be set before those intents run.
     */
    static void setSharedPlaylist(final Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * Returns null until something has set the playlist.
     */
    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Load a saved playlist from a file.
     */
    private static final String ACTION_LOAD =
            getActionPrefix() + "action.LOAD";

    /**
     * Expand the shared playlist with tracks from resource arrays.
     */
    private static final String ACTION_EXPAND =
            getActionPrefix() + "action.EXPAND";

    /**
     * Save the shared playlist to a file.
     */
    static final String ACTION_SAVE =
            getActionPrefix() + "action.SAVE";

    /**
     * Cancel loading or expanding.
     */
    static final String ACTION_CANCEL =
            getActionPrefix() + "action.CANCEL";

    /**
     * Local broadcasts reporting the result.
     */
    static final String BROADCAST_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    /**
     * EXTRA_STATUS holds STALE, NOT_FOUND or ERROR_LOADING, depending on how loadPlaylist ended.
     */
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Carries only EXTRA_PLAYLIST_ID. The expanded playlist itself is read with getSharedPlaylist.
     */
    static final String BROADCAST_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    /**
     * Carries EXTRA_FILENAME of the file that was written.
     */
    static final String BROADCAST_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    /**
     * Carries EXTRA_STATUS with the status name at send time, plus the filename or playlist id
     * when known.
     */
    static final String BROADCAST_ERROR =
            getActionPrefix() + "broadcast.ERROR";

    /**
     * Intent extras.
     */
    static final String EXTRA_STATUS =
            "com.samplepub.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.STATUS";
    static final String EXTRA_FILENAME =
            "com.samplepub.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long in milliseconds. Zero or a negative value turns off the age check in
     * loadPlaylist.
     */
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.samplepub.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Ignored when the filename extra is the empty string.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.samplepub.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_PLAYLIST_ID =
            "com.samplepub.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Resource ids of string arrays, which are passed in this order to PlaylistExpander.expand.
     * Each id is 0 when its extra is absent.
     */
    static final String EXTRA_FILES_RES_ID =
            "com.samplepub.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "com.samplepub.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.samplepub.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.samplepub.lagu_blackpink_bts_lengkap_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Shared preferences.
     */
    private static final String PREF_FILE =
            "com.samplepub.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593769830_6914dfaf78.PlaylistManager";
    /**
     * Key under which setStatus stores the status enum name in PREF_FILE.
     */
    private static final String PREF_STATUS =
            "STATUS";

    /**
     * IntentService needs a no-argument constructor. The name passed to the superclass labels the
     * worker thread.
     */
    public Audioplayer_1593769830_6914dfaf78_PlaylistManager() {
        super("Audioplayer_1593769830_6914dfaf78_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created once per service instance, before any intent reaches onHandleIntent, so the
        // worker can broadcast without a null check.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop the loader unless a save is in progress.
        if (status != PlaylistStatus.SAVING &&
            playlistStore != null &&
            (playlistStore.isPending() || playlistStore.isRunning()) ) {

            // Skipped while SAVING, because playlistStore then holds the loader that is writing
            // the file.
            playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
        }

        if (playlistExpander != null &&
            (playlistExpander.isRunning() || playlistExpander.isPending()) ) {
            // Flags the expander so that a blocking expand call can return early.
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here because onHandleIntent runs only after the
        // queued intents before it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Set before the workers are flagged, so a job that has not created its loader or
                // expander yet still sees the cancel when it checks.
                cancelled = true;
                // The fields may still be null if no work has started yet.
                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf without a start id stops the service even if intents are still queued.
                // onDestroy then cancels any loader or expander that is running.
                stopSelf();
            }
        }
        // The superclass still queues the cancel intent, which is why onHandleIntent has an empty
        // branch for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before the file is read, so isLoadingOrExpanding reports true for the
                // whole read.
                setStatus(PlaylistStatus.LOADING);

                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                final long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                            86400000L);

                // A missing or empty filename fails at once. broadcastError leaves out the
                // filename extra when it is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist =
                        loadPlaylist(filename, maxAgeMillisecs);

                // Checked after the blocking load because the main thread may set a cancel flag
                // while loadPlaylist runs. A cancelled expander from an earlier job also counts
                // here.
                if (cancelled ||
                    (playlistStore != null && playlistStore.isCancelled()) ||
                    (playlistExpander != null && playlistExpander.isCancelled())) {

                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(filename, null);
                    return;
                }

                // A null result without cancellation means the file was stale, missing or
                // unreadable. The status extra tells which.
                if (playlist == null) {

                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The loaded playlist is handed over through the static field;
                    // the broadcast carries only its id.
                    setSharedPlaylist(playlist);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion takes its source from the static field, not from an extra, so
                // something must have set it first.
                final Playlist playlist = sharedPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final int filesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                final boolean saveAfterExpanding;
                // Only the empty string turns saving off here. A null filename keeps the extra's
                // value, and savePlaylist then rejects it with ERROR_SAVING.
                if ("".equals(filename)) {
                    saveAfterExpanding = false;
                } else {
                    saveAfterExpanding =
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }

                Playlist expandedPlaylist = null;
                // A cancel that arrived before this job began skips expansion. expandedPlaylist
                // stays null, so the !cancelled test below skips the ERROR_EXPANDING branch.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlist.id);
                } else if (playlist != null) {
                    final Resources r = getResources();
                    if (r != null) {
                        // Each job creates a new expander and stores it in the field, so a cancel
                        // from the main thread reaches the expander that is running now.
                        playlistExpander =
                                new Playlist.PlaylistExpander(playlist.id,
                                                              playlist.name);
                        if (playlistExpander != null) {
                            // The expander takes the URL and file suffixes, base URL and media
                            // type from the source playlist.
                            final String baseUrl = playlist.baseUrl;
                            final String urlSuffix = playlist.urlSuffix;
                            final String fileSuffix = playlist.fileSuffix;
                            final String mediaType = playlist.mediaType;
                            final String[] expansions =
                                    r.getStringArray(filesResId);
                            final String[] titles =
                                    r.getStringArray(titlesResId);
                            final String[] descriptions =
                                    r.getStringArray(descriptionsResId);
                            final String[] trackTypeNames =
                                    r.getStringArray(trackTypesResId);

                            playlistExpander.baseUrl = baseUrl;
                            playlistExpander.urlSuffix = urlSuffix;
                            playlistExpander.fileSuffix = fileSuffix;
                            playlistExpander.mediaType = mediaType;

                            // Blocking call; returns early if playlistExpander is cancelled.
                            expandedPlaylist =
                                    playlistExpander.expand(expansions, titles, descriptions, trackTypeNames)
                                                    .build();
                        }
                    }
                }

                // Checked before the result, so a cancelled expansion broadcasts
                // CANCELLED_EXPANDING even if build still produced a playlist.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlist.id);
                    return;
                }

                if ( expandedPlaylist != null ) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist. The shared field is then
                    // replaced with it.
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist is handed over through the static field;
                    // the broadcast carries only its id.
                    setSharedPlaylist(expandedPlaylist);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    localBroadcastManager.sendBroadcast(broadcastIntent);

                    // The save runs on the worker after the expanded broadcast is sent, and writes
                    // the playlist just placed in the static field.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else if (!cancelled) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlist.id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // A null static playlist or a missing filename makes savePlaylist report
                // ERROR_SAVING.
                final Playlist playlist = sharedPlaylist;
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancel is handled in onStartCommand.
            }
        }
    }

    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        // The field is replaced before the read, so onDestroy and a cancel intent can reach this
        // loader while read blocks.
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // Captured before the read, so the time spent reading does not count toward the
                // file's age.
                final long requestTime = System.currentTimeMillis();
                playlistStore.read(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasError()) {
                    // A file saved longer ago than maxAgeMillisecs, or in the
                    // future, is stale.
                    final long ageMillisecs =
                            requestTime - playlistStore.timestamp;

                    // Example: with maxAgeMillisecs 1000 and a timestamp 1500 ms before
                    // requestTime, the age of 1500 exceeds the limit and the result is STALE. A
                    // timestamp 200 ms after requestTime gives an age of -200, which is also
                    // STALE.
                    if (maxAgeMillisecs > 0 &&
                        (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        final Playlist playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before the result is returned, so it receives the
                        // playlist even if the caller's later cancel check discards it.
                        AudioService.onPlaylistLoaded(playlist);
                        return playlist;
                    }
                } else if (playlistStore.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException fnf) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // A missing playlist, or a null or empty filename, is reported as an ERROR broadcast and
        // nothing is written.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Set again here because an expand job calls this directly while the status is EXPANDED,
        // and onDestroy checks for SAVING to leave the writer alone.
        setStatus(PlaylistStatus.SAVING);

        // The new loader wraps the playlist and replaces the field, so onDestroy sees the writer
        // rather than an earlier reader.
        playlistStore = new Playlist.PlaylistLoader(playlist);
        if (playlistStore != null) {
            try {
                playlistStore.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (final IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void setStatus(final PlaylistStatus status) {
        // The field serves onDestroy and broadcastError. The preference copy serves readStatus in
        // other components.
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(final String statusKey, final PlaylistStatus status) {
        final SharedPreferences pref =
                getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        if (pref != null) {
            final SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(statusKey, status.name());
                // commit writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored. A stored name must match a PlaylistStatus
     * constant, or valueOf throws.
     */
    static PlaylistStatus readStatus(final ContextWrapper caller) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences pref =
                caller.getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        if (pref != null && pref.contains(PREF_STATUS) ) {
            status = PlaylistStatus.valueOf( pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()) );
        }

        return status;
    }

    /**
     * Reflects the last stored status, which stays EXPANDING if the service stops in the middle of
     * an expansion.
     */
    static boolean isExpanding(final ContextWrapper caller) {
        return readStatus(caller) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper caller) {
        final PlaylistStatus result = readStatus(caller);
        return result == PlaylistStatus.LOADING || result == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper caller) {
        final PlaylistStatus result = readStatus(caller);
        return result == PlaylistStatus.SAVING || result == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds an explicit intent for this service. A max age of 0 turns off the staleness check, so
     * any file that reads without error is loaded.
     */
    static Intent createLoadIntent(Context packageContext, String playlistFile) {
        final Intent serviceIntent = new Intent(ACTION_LOAD,
                                                null,
                                                packageContext,
                                                Audioplayer_1593769830_6914dfaf78_PlaylistManager.class);
        serviceIntent.putExtra(EXTRA_FILENAME, playlistFile);
        serviceIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return serviceIntent;
    }

    private void broadcastSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * EXTRA_STATUS takes the field's current value, so every caller sets the status before calling
     * this.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Common prefix for every action and broadcast name. The extras use a separate literal prefix.
     */
    public static String getActionPrefix() {
        return "com.samplepub.lagu_blackpink_bts_lengkap_offline.Audioplayer_1593769830_6914dfaf78.PlaylistManager.";
    }
}
