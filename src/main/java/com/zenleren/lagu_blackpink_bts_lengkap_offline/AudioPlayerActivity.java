/*
 * Base player screen that each module subclasses with its own PlaylistManager and string arrays.
 * onCreate registers for the manager's playlist broadcasts, starts the load and binds
 * AudioCacheService. A PLAYLIST_NOT_LOADED reply leads to expandPlaylist; a loaded or expanded
 * reply copies getPlaylist's tracks into the list. A tap runs play, which builds a fresh
 * MediaPlayer, asks the cache to download a track it lacks and plays from getDownloadPath. A
 * prepared player starts and refreshes the progress bar every 500 ms until it is paused, completes
 * or the screen is destroyed.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A player screen: lists the tracks of its module's playlist, plays a tapped track and shows a
 * long-pressed track's details in dialog 2, with dialog 3 showing while they are looked up. A
 * tapped track is kept in the offline cache, and played from there once it is kept.
 */
abstract class AudioPlayerActivity extends Activity {
    /**
     * Prefix of the manager's action and broadcast names; onCreate listens for actionPrefix +
     * "broadcast.PLAYLIST_LOADED" and the other replies.
     */
    private final String actionPrefix;
    private final String extraPrefix;
    private final Class<?> playlistManager;
    /**
     * Read by index in expandPlaylist as files, titles, descriptions and types, so it must hold at
     * least four ids.
     */
    private final int[] trackArrays;
    /**
     * The concrete subclass's name, so each screen gets its own playlist and file, such as
     * "Audioplayer_1593757989_7d77ab424b.playlist".
     */
    final String playlistId = getClass().getSimpleName();
    /** The file that the screen's PlaylistManager saves its playlist to. */
    final String playlistFile = playlistId + ".playlist";
    /** The offline cache's index, shared by both screens, beside the cache folder audio_cache. */
    static final String CACHE_FILE = "audio.cache";

    private ImageButton playPauseButton;
    ProgressBar progressBar;
    private final List<AudioItem> tracks = new ArrayList<>();
    private final TrackAdapter adapter = new TrackAdapter();
    /**
     * Null before the first tap, after a failed setDataSource and after onDestroy; each play
     * replaces it.
     */
    MediaPlayer player;
    /** Whether the player has prepared its track, so that its position and length can be read. */
    boolean playerPrepared;
    final Handler progressHandler = new Handler();
    final Runnable progressUpdater = this::updateProgress;
    /**
     * Stays null until the binding connects; play then streams the track's own file or URL and
     * asks for no download.
     */
    private AudioCacheService cache;
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder service) {
            cache = ((ServiceBinder<AudioCacheService>) service).getService();
            cache.selectFile(CACHE_FILE);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cache = null;
        }
    };
    String detailsTitle;

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both PLAYLIST_LOADED and PLAYLIST_EXPANDED take the else branch. The list is
            // replaced rather than added to, so a repeated broadcast does not double the tracks.
            if (intent.getAction().endsWith("PLAYLIST_NOT_LOADED")) {
                expandPlaylist();
            } else {
                tracks.clear();
                tracks.addAll(getPlaylist().tracks);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * trackArrays: the string arrays of the tracks' files, titles, descriptions and types.
     */
    AudioPlayerActivity(String actionPrefix, String extraPrefix, Class<?> playlistManager, int... trackArrays) {
        this.actionPrefix = actionPrefix;
        this.extraPrefix = extraPrefix;
        this.playlistManager = playlistManager;
        this.trackArrays = trackArrays;
    }

    /** The intent that asks the screen's PlaylistManager for its saved playlist. */
    abstract Intent createLoadIntent();

    abstract Playlist getPlaylist();

    abstract void setPlaylist(Playlist playlist);

    /** Shows the track's details in dialog 2. */
    abstract void showDetails(AudioItem item);

    /** The lines of dialog 2 below its title. */
    abstract String[] detailsLines();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player);
        DetachingRecyclerView trackList = findViewById(R.id.track_list);
        trackList.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        trackList.setAdapter(adapter);
        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(view -> togglePlayback());
        progressBar = findViewById(R.id.progress);

        // The receiver is registered before the load is started, so the manager's reply always has
        // a receiver.
        IntentFilter filter = new IntentFilter(actionPrefix + "broadcast.PLAYLIST_LOADED");
        filter.addAction(actionPrefix + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(actionPrefix + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(createLoadIntent());
        // Binding finishes later, on onServiceConnected; tracks tapped before that play without
        // the cache.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    /**
     * With no saved playlist, a new one is expanded from the screen's string arrays and saved.
     */
    private void expandPlaylist() {
        // An empty playlist with this screen's id becomes the current one before the manager is
        // asked to expand the string arrays.
        setPlaylist(new Playlist(playlistId));
        Intent intent = new Intent(actionPrefix + "action.EXPAND", null, this, playlistManager);
        intent.putExtra(extraPrefix + "FILES_RES_ID", trackArrays[0]);
        intent.putExtra(extraPrefix + "TITLES_RES_ID", trackArrays[1]);
        intent.putExtra(extraPrefix + "DESCRIPTIONS_RES_ID", trackArrays[2]);
        intent.putExtra(extraPrefix + "TRACK_TYPES_RES_ID", trackArrays[3]);
        intent.putExtra(extraPrefix + "FILENAME", playlistFile);
        intent.putExtra(extraPrefix + "SAVE_AFTER_EXPANDING", true);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        // The pending progress update is removed before the player is released, since
        // updateProgress reads the player and would fail on a released or null one.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        unbindService(cacheConnection);
        stopProgressUpdates();
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private void play(AudioItem item) {
        // The previous player is released first, so only one MediaPlayer holds resources at a
        // time.
        if (player != null) {
            player.release();
        }
        stopProgressUpdates();
        player = new MediaPlayer();
        // Stays false until onPrepared, so a subclass reading the position or length can tell the
        // player is not ready yet.
        playerPrepared = false;
        player.setOnPreparedListener(prepared -> {
            playerPrepared = true;
            resumePlayback();
        });
        player.setOnCompletionListener(completed -> {
            setPausedPlayPauseButton();
            stopProgressUpdates();
        });
        // getDownloadPath returns the URI until the item is downloaded and its file exists. The
        // first play of a track streams it while the download is requested.
        if (cache != null && !cache.isCached(item.file)) {
            cache.download(item.file);
        }
        try {
            player.setDataSource(cache == null ? item.file : cache.getDownloadPath(item.file));
            player.prepareAsync();
        } catch (IOException e) {
            // After a failed setDataSource the player is null, so the play/pause button does
            // nothing until another track is tapped.
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    private void togglePlayback() {
        // Before any track is tapped there is nothing to toggle.
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            pausePlayback();
            setPausedPlayPauseButton();
            stopProgressUpdates();
        } else {
            resumePlayback();
        }
    }

    private void resumePlayback() {
        player.start();
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        progressHandler.post(progressUpdater);
    }

    void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    void setPausedPlayPauseButton() {
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
    }

    void stopProgressUpdates() {
        progressHandler.removeCallbacks(progressUpdater);
    }

    /**
     * Reschedules itself every 500 ms, and only removeCallbacks ends the chain. With a 180000 ms
     * track at 90000 ms, the bar shows half full.
     */
    private void updateProgress() {
        progressBar.setMax(player.getDuration());
        progressBar.setProgress(player.getCurrentPosition());
        progressHandler.postDelayed(progressUpdater, 500);
    }

    /**
     * Shows dialog 3 and looks the track up off the main thread; onFailure runs on the main
     * thread when the lookup fails.
     */
    void lookUp(String url, TrackLookup.TrackLookupListener listener, Runnable onFailure) {
        // Dialog 3 is shown before the thread starts. A null result from lookup means failure and
        // posts onFailure to the main thread; on success the listener must close dialog 3 itself.
        showDialog(3);
        new Thread(() -> {
            if (TrackLookup.lookup(url, listener) == null) {
                runOnUiThread(onFailure);
            }
        }).start();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 2) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(detailsTitle).setMessage(detailsMessage())
                    .setPositiveButton(android.R.string.ok, null).create();
            // the dialog is kept and shown again for the next track's details
            dialog.setOnShowListener(shown -> {
                dialog.setTitle(detailsTitle);
                dialog.setMessage(detailsMessage());
            });
            return dialog;
        }
        if (id == 3) {
            // Indeterminate and without text; removeDialog(3) discards it, so the next
            // showDialog(3) builds a new one.
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setIndeterminate(true);
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    private String detailsMessage() {
        List<String> lines = new ArrayList<>();
        // Empty and null lines are skipped, so {"Artist", "", null, "Genre"} becomes
        // "Artist\nGenre".
        for (String line : detailsLines()) {
            if (!TextUtils.isEmpty(line)) {
                lines.add(line);
            }
        }
        return TextUtils.join("\n", lines);
    }

    private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The two-line system row shows the title in text1 and the description in text2.
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AudioItem item = tracks.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.title);
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.description);
            // Listeners are set again on every bind because rows are recycled; each lambda keeps
            // the track bound at that moment.
            holder.itemView.setOnClickListener(view -> play(item));
            holder.itemView.setOnLongClickListener(view -> {
                showDetails(item);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
