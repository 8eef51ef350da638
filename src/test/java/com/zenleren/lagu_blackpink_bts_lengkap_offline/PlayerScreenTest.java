package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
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
import java.util.List;

/**
 * The two player screens, each started from the launcher with the real Application.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private final Host host = new Host();

    @After
    public void stopHost() {
        host.stop();
    }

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
        return shadowOf(((ImageButton) screen.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId();
    }

    /** Adds a track to the playlist that the screen saved in its file. */
    private static void addToSavedPlaylist(AudioPlayerActivity screen, AudioItem track) throws IOException {
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.read(Host.app(), screen.playlistFile);
        Playlist playlist = loader.toPlaylist(Host.app());
        playlist.tracks.add(track);
        new Playlist.PlaylistLoader(playlist).write(Host.app(), screen.playlistFile);
    }

    private static File song(String name) throws IOException {
        File file = new File(Host.app().getFilesDir(), name);
        assertTrue(file.createNewFile());
        return file;
    }

    /** Dialog 2, once it shows; dialog 3 is a ProgressDialog. */
    private AlertDialog awaitDetails() {
        host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void listsPlaysAndShowsDetails(Class<? extends AudioPlayerActivity> type, int titlesArray, String... detailLines)
            throws IOException {
        String[] titles = Host.app().getResources().getStringArray(titlesArray);
        ActivityController<? extends AudioPlayerActivity> controller = launch(type, titles.length);
        AudioPlayerActivity screen = controller.get();
        RecyclerView list = list(screen);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }

        String first = screen.getPlaylist().tracks.get(0).file;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(180000, 0));
        list.getChildAt(0).performClick();
        host.until(() -> playPauseIcon(screen) == android.R.drawable.ic_media_pause);
        screen.findViewById(R.id.play_pause).performClick();
        assertEquals(android.R.drawable.ic_media_play, playPauseIcon(screen));

        File tagged = song("tagged.mp3");
        addToSavedPlaylist(screen, new AudioItem(tagged.getPath(), "Tagged song", "A song with tags", "audio/mpeg"));
        controller.pause().stop().destroy();
        String path = tagged.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_AUTHOR, "The channel");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DATE, "20200712");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The artist");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The album");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_GENRE, "Pop");

        AudioPlayerActivity next = launch(type, titles.length + 1).get();
        list(next).getChildAt(titles.length).performLongClick();
        ShadowAlertDialog details = shadowOf(awaitDetails());
        assertEquals("Tagged song", details.getTitle().toString());
        assertEquals(String.join("\n", detailLines), details.getMessage().toString());
    }

    @Test
    public void screen1593757989ListsPlaysAndShowsDetails() throws IOException {
        listsPlaysAndShowsDetails(Audioplayer_1593757989_7d77ab424b.class, R.array.audioplayer_1593757989_7d77ab424b_titles,
                "The channel", "20200712", "03:05");
    }

    @Test
    public void screen1593769830ListsPlaysAndShowsDetails() throws IOException {
        listsPlaysAndShowsDetails(Audioplayer_1593769830_6914dfaf78.class, R.array.audioplayer_1593769830_6914dfaf78_titles,
                "The artist", "The album", "Pop", "A song with tags");
    }

    @Test
    public void aTrackThatCannotBeReadShowsTheToastThenItsDetailsWithoutLookup() throws IOException {
        File untagged = song("untagged.mp3");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(untagged.getPath()), new IllegalArgumentException("no tags"));
        String unable = Host.app().getString(R.string.unable_to_get_track_info);
        for (Class<? extends AudioPlayerActivity> type : List.of(Audioplayer_1593757989_7d77ab424b.class, Audioplayer_1593769830_6914dfaf78.class)) {
            Playlist playlist = new Playlist(type.getSimpleName());
            playlist.tracks.add(new AudioItem(new File(Host.app().getFilesDir(), "missing.mp3").getPath(), "Missing song", "", ""));
            playlist.tracks.add(new AudioItem(untagged.getPath(), "Untagged song", "", ""));
            new Playlist.PlaylistLoader(playlist).write(Host.app(), type.getSimpleName() + ".playlist");
            RecyclerView list = list(launch(type, 2).get());
            for (int i = 0; i < 2; i++) {
                ShadowToast.reset();
                list.getChildAt(i).performLongClick();
                host.until(() -> unable.equals(ShadowToast.getTextOfLatestToast()));

                list.getChildAt(i).performLongClick();
                AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
                assertFalse(details instanceof ProgressDialog);
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(details.isShowing());
                assertEquals(playlist.tracks.get(i).title, shadowOf(details).getTitle().toString());
                details.dismiss();
            }
        }
    }
}
