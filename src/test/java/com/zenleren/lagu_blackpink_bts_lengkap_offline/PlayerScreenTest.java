/*
 * Drives the player screens through Robolectric activity controllers, with a Host that records the
 * AudioCache DOWNLOADED broadcast and starts the services the screens ask for. launch() opens a
 * screen as the launcher does and waits until the list has the expected rows. The helpers read the
 * play/pause icon, the details dialog and the playlist file the screen saved. Tests cover listing,
 * play and pause, details built from tag metadata, keeping a streamed track in the cache for
 * offline play, and tracks whose metadata cannot be read.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/**
 * The two player screens, each started from the launcher with the real Application.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private static final String DOWNLOADED = "com.songdev.lagu_blackpink_bts_lengkap_offline.AudioCache.broadcast.DOWNLOADED";
    private final Host host = new Host(DOWNLOADED);

    @After
    public void stopHost() {
        host.stop();
    }

    /**
     * Both the adapter count and the laid-out child count must reach the number of tracks before
     * rows can be clicked by index; until keeps running services and the main looper while it
     * waits.
     */
    private <T extends AudioPlayerActivity> ActivityController<T> launch(Class<T> screen, int tracks) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(Host.app(), screen);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.track_list);
        host.until(() -> list.getAdapter().getItemCount() == tracks && list.getChildCount() == tracks);
        return controller;
    }

    private static RecyclerView list(AudioPlayerActivity screen) {
        return screen.findViewById(R.id.track_list);
    }

    private static int playPauseIcon(AudioPlayerActivity screen) {
        // The resource id the icon drawable was created from; tests compare it with ic_media_pause
        // while playing and ic_media_play while paused.
        return shadowOf(((ImageButton) screen.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId();
    }

    /** Adds a track to the playlist that the screen saved in its file. */
    private static void addToSavedPlaylist(AudioPlayerActivity screen, AudioItem track) throws IOException {
        // Reads the file back, appends the track and writes it again, so the next launch of that
        // screen expects one more row.
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.read(Host.app(), screen.playlistFile);
        Playlist playlist = loader.toPlaylist(Host.app());
        playlist.tracks.add(track);
        new Playlist.PlaylistLoader(playlist).write(Host.app(), screen.playlistFile);
    }

    /** Leaves the device with no active network, so that no tapped track is downloaded. */
    private static void disconnect() {
        // With a null active network, the tapped remote tracks cannot start a download.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static File song(String name) throws IOException {
        File file = new File(Host.app().getFilesDir(), name);
        // createNewFile fails on an existing file, so each name can be used once per test; the
        // file is empty.
        assertTrue(file.createNewFile());
        return file;
    }

    /** Dialog 2, once it shows; dialog 3 is a ProgressDialog. */
    private AlertDialog awaitDetails() {
        // ProgressDialog extends AlertDialog, so it must be excluded by name; the dialog must also
        // be showing, not just created.
        host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Returns the screen started again, showing the details of the track added last. */
    private AudioPlayerActivity listsPlaysAndShowsDetails(Class<? extends AudioPlayerActivity> type, int titlesArray,
                                                          String... detailLines) throws IOException {
        // Disconnects before launch so that tapping the first track starts no download.
        disconnect();
        String[] titles = Host.app().getResources().getStringArray(titlesArray);
        ActivityController<? extends AudioPlayerActivity> controller = launch(type, titles.length);
        AudioPlayerActivity screen = controller.get();
        RecyclerView list = list(screen);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }

        String first = screen.getPlaylist().tracks.get(0).file;
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; 180000 ms
        // gives the first track a three-minute length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(180000, 0));
        list.getChildAt(0).performClick();
        // Tapping a row starts playback asynchronously, so the test waits for the pause icon; the
        // play/pause tap then switches the icon back at once.
        host.until(() -> playPauseIcon(screen) == android.R.drawable.ic_media_pause);
        screen.findViewById(R.id.play_pause).performClick();
        assertEquals(android.R.drawable.ic_media_play, playPauseIcon(screen));

        File tagged = song("tagged.mp3");
        addToSavedPlaylist(screen, new AudioItem(tagged.getPath(), "Tagged song", "A song with tags", "audio/mpeg"));
        // The track is added after the screen saved its playlist, and the screen is then destroyed
        // so the next launch reads the changed file.
        controller.pause().stop().destroy();
        String path = tagged.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_AUTHOR, "The channel");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DATE, "20200712");
        // 185000 ms is 3 minutes 5 seconds, which the first screen shows as 03:05.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The artist");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The album");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_GENRE, "Pop");

        AudioPlayerActivity next = launch(type, titles.length + 1).get();
        // Index titles.length is the row after the array's tracks, which is the added tagged
        // track.
        list(next).getChildAt(titles.length).performLongClick();
        ShadowAlertDialog details = shadowOf(awaitDetails());
        assertEquals("Tagged song", details.getTitle().toString());
        // Lines are joined with \n and must match exactly, order included.
        assertEquals(String.join("\n", detailLines), details.getMessage().toString());
        return next;
    }

    @Test
    public void screen1593757989ListsPlaysAndShowsDetails() throws IOException {
        // This screen shows the author, the date string as stored (20200712) and the duration
        // formatted from 185000 ms.
        listsPlaysAndShowsDetails(Audioplayer_1593757989_7d77ab424b.class, R.array.audioplayer_1593757989_7d77ab424b_titles,
                "The channel", "20200712", "03:05");
    }

    @Test
    public void screen1593769830ListsPlaysAndShowsDetails() throws IOException {
        // This screen shows artist, album and genre, then the description given to the AudioItem.
        AudioPlayerActivity screen = listsPlaysAndShowsDetails(Audioplayer_1593769830_6914dfaf78.class,
                R.array.audioplayer_1593769830_6914dfaf78_titles, "The artist", "The album", "Pop", "A song with tags");
        awaitDetails().dismiss();

        // this screen keeps playing while a playing track's details show, and its bar goes on moving
        RecyclerView list = list(screen);
        // The last row and the playlist entry at the same index are the tagged track added above.
        View tagged = list.getChildAt(list.getChildCount() - 1);
        AudioItem track = screen.getPlaylist().tracks.get(list.getChildCount() - 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.file), new ShadowMediaPlayer.MediaInfo(185000, 0));
        tagged.performClick();
        host.until(() -> playPauseIcon(screen) == android.R.drawable.ic_media_pause);
        tagged.performLongClick();
        awaitDetails().dismiss();
        ProgressBar bar = screen.findViewById(R.id.progress);
        int shown = bar.getProgress();
        // Two seconds of looper time let the progress updates run; the bar must have moved while
        // the player kept playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.player.isPlaying());
        assertTrue(bar.getProgress() > shown);
    }

    @Test
    public void aTappedTrackIsKeptInTheCacheAndThenPlaysFromItOffline() throws Exception {
        // try-with-resources closes the server even when an assert fails.
        try (TrackServer server = new TrackServer()) {
            Class<Audioplayer_1593757989_7d77ab424b> type = Audioplayer_1593757989_7d77ab424b.class;
            String uri = server.url("/song.mp3");
            Playlist playlist = new Playlist(type.getSimpleName());
            playlist.tracks.add(new AudioItem(uri, "Served song", "", "audio/mpeg"));
            // Written under the class's simple name plus .playlist, the file the test expects the
            // screen to load at launch.
            new Playlist.PlaylistLoader(playlist).write(Host.app(), type.getSimpleName() + ".playlist");
            // Media info is registered for the remote URI for the first play; the offline play
            // below registers the kept path instead.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(180000, 0));
            ActivityController<Audioplayer_1593757989_7d77ab424b> controller = launch(type, 1);
            list(controller.get()).getChildAt(0).performClick();
            host.until(() -> playPauseIcon(controller.get()) == android.R.drawable.ic_media_pause);
            // The TO_PATH of the cache's DOWNLOADED broadcast is where the copy was kept.
            File kept = new File(host.await(DOWNLOADED).getStringExtra("com.songdev.lagu_blackpink_bts_lengkap_offline.extra.TO_PATH"));
            assertEquals(host.cache.getCachePath(), kept.getParent());
            assertEquals(TrackServer.SONG.length, kept.length());

            // The screen is destroyed and the cache service replaced, as after the last unbind, so
            // the second launch must find the kept copy through a new AudioCacheService.
            controller.pause().stop().destroy();
            host.replaceCache();
            disconnect();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
            AudioPlayerActivity next = launch(type, 1).get();
            list(next).getChildAt(0).performClick();
            host.until(() -> playPauseIcon(next) == android.R.drawable.ic_media_pause);
            // With no network, the player must be playing from the kept file's path, not from the
            // server URI.
            assertEquals(DataSource.toDataSource(kept.getPath()), shadowOf(next.player).getDataSource());
        }
    }

    @Test
    public void aTrackThatCannotBeReadShowsTheToastThenItsDetailsWithoutLookup() throws IOException {
        File untagged = song("untagged.mp3");
        // The untagged file exists but its metadata lookup throws; the other track's file does not
        // exist at all.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(untagged.getPath()), new IllegalArgumentException("no tags"));
        String unable = Host.app().getString(R.string.unable_to_get_track_info);
        for (Class<? extends AudioPlayerActivity> type : List.of(Audioplayer_1593757989_7d77ab424b.class, Audioplayer_1593769830_6914dfaf78.class)) {
            Playlist playlist = new Playlist(type.getSimpleName());
            playlist.tracks.add(new AudioItem(new File(Host.app().getFilesDir(), "missing.mp3").getPath(), "Missing song", "", ""));
            playlist.tracks.add(new AudioItem(untagged.getPath(), "Untagged song", "", ""));
            new Playlist.PlaylistLoader(playlist).write(Host.app(), type.getSimpleName() + ".playlist");
            RecyclerView list = list(launch(type, 2).get());
            for (int i = 0; i < 2; i++) {
                // Resetting means until can only match a toast raised by this long click.
                ShadowToast.reset();
                list.getChildAt(i).performLongClick();
                host.until(() -> unable.equals(ShadowToast.getTextOfLatestToast()));

                // A second long click on the same row must open the details AlertDialog right
                // away, not a ProgressDialog, titled with the track's own title.
                list.getChildAt(i).performLongClick();
                AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
                assertFalse(details instanceof ProgressDialog);
                // One idle of the main looper must be enough for the dialog to show.
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(details.isShowing());
                assertEquals(playlist.tracks.get(i).title, shadowOf(details).getTitle().toString());
                details.dismiss();
            }
        }
    }
}
